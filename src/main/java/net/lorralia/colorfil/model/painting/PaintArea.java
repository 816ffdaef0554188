package net.lorralia.colorfil.model.painting;

/**
 * One fillable area of a painting, as returned by the native PaintAreaLoad-lib. posX and posY are
 * the top-left of the area's bounding box in line-image pixels; paints is the area's mask, row by
 * row, width * height entries, true where the pixel belongs to the area.
 */
public class PaintArea {
    public int id;
    public int posX;
    public int posY;
    public int width;
    public int height;
    public boolean[] paints;

    // The native library creates instances through this constructor and then sets the fields.
    public PaintArea() {
    }
}
