/*
 * Shifts a color int up or down by 16777216 (2^24), and each method undoes the other.
 */
package net.lorralia.colorfil.util;

public class ColorConverter {

    public static int colorIntToDecimal(int color) {
        return color + 16777216;
    }

    public static int colorDecimalToInt(int color) {
        return color - 16777216;
    }
}
