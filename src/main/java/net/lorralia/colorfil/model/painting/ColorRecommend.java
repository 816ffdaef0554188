/*
 * Pairs one color int with a favorite flag, with no behavior.
 */
package net.lorralia.colorfil.model.painting;

public class ColorRecommend {

    public int color;
    public boolean isFavorite;


}
