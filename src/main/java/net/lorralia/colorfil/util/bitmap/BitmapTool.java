/*
 * Declares an empty class with no fields or methods.
 */
package net.lorralia.colorfil.util.bitmap;

public class BitmapTool {

}
