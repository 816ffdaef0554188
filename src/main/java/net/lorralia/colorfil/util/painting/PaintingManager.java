/*
 * Gives one shared, lazily created access point to a native routine that finds the paint area at a
 * point; the native library loads when the class is first initialized.
 */
package net.lorralia.colorfil.util.painting;

import net.lorralia.colorfil.model.painting.PaintArea;

public class PaintingManager {

    //Load library
    static {
        System.loadLibrary("PaintAreaLoad-lib");
    }

    private static PaintingManager instance;

    //private constructor
    private PaintingManager() {}

    public static PaintingManager getInstance() {
        if (instance == null) instance = new PaintingManager();
        return instance;
    }


    public native PaintArea nativeFindPaintArea(int x, int y);

    public PaintArea findPaintArea(int x, int y) {
        return nativeFindPaintArea(x, y);
    }
}
