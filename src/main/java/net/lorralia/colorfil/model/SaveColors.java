/*
 * Wraps a single public mutable int field, savedColor, with no behaviour.
 */
package net.lorralia.colorfil.model;

public class SaveColors {
    public int savedColor;
}
