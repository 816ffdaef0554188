/*
 * List of palette colors with a paid flag that starts false.
 */
package net.lorralia.colorfil.model;

import java.util.ArrayList;

public class Palette {
    public ArrayList<PaletteColor> paletteColorArrayList;
    public boolean isPaid = false;

    public Palette() {
    }
}
