/*
 * Holds a single int color value, with no JSON mapping or behavior.
 */
package net.lorralia.colorfil.model;

public class ColorItem {
    public int color;
}
