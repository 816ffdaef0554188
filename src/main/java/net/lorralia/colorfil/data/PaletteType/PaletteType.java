/*
 * Declares an empty class with no fields, constructors or methods.
 */
package net.lorralia.colorfil.data.PaletteType;

public class PaletteType {
}
