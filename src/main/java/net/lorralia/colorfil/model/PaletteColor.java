/*
 * One palette entry: a single int color, optional pattern ids, and color lists as strings and as
 * ints.
 */
package net.lorralia.colorfil.model;

public class PaletteColor {
    public int color = -1; // set white for background
    public String patternResourceId = null;
    public String patternGalleryId = null;
    public String[] colors;
    public int[] intColors;

    public PaletteColor() {

    }
}
