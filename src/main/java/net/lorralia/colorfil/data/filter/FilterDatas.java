/*
 * Builds three FilterItem arrays, for filters, textures and edits, with 11, 19 and 5 entries, each
 * time an instance is created. Each entry pairs an icon drawable, a localized label, an int kind,
 * a kind-specific int value and a float. The arrays are public instance fields, so every new
 * FilterDatas rebuilds all 35 items, and callers can replace or change them.
 */
package net.lorralia.colorfil.data.filter;

import net.lorralia.colorfil.App;
import net.lorralia.colorfil.R;
import net.lorralia.colorfil.model.filter.FilterItem;

/**
 * Every label is resolved through App.getContext().getString when an instance is built. App.getContext() must return
 * a ready context by then, and a later locale change does not update an instance that already
 * exists. The third FilterItem argument decides what the fourth holds, so a new entry must keep
 * the pair consistent.
 */
public class FilterDatas {

  /**
   * Here kind 0 has value 0, kind 1 takes an R.raw resource, kind 2 an R.drawable image, and kind
   * 3 an inline hex literal rather than a resource id. A consumer must therefore read the kind
   * before resolving the value. The labels skip filter_05, so array position and name number
   * differ from index 4 on: filterItems[4] uses filter_06 and filterItems[10] uses filter_12.
   */
  public FilterItem[] filterItems = {
      new FilterItem(R.drawable.ib_filter_01_none, App.getContext().getString(R.string.filter_01), 0, 0, 0f),
      new FilterItem(R.drawable.ib_filter_02_blue, App.getContext().getString(R.string.filter_02), 1, R.raw.blue, 0f),
      new FilterItem(R.drawable.ib_filter_03_dot, App.getContext().getString(R.string.filter_03), 2, R.drawable.img_filter_dot, 0f),
      new FilterItem(R.drawable.ib_filter_04_lighter, App.getContext().getString(R.string.filter_04), 1, R.raw.lighter, 0f),
      new FilterItem(R.drawable.ib_filter_06_rainbow, App.getContext().getString(R.string.filter_06), 2, R.drawable.img_filter_rainbow, 0f),
      new FilterItem(R.drawable.ib_filter_07_vivid, App.getContext().getString(R.string.filter_07), 1, R.raw.vivid, 0f),
      new FilterItem(R.drawable.ib_filter_08_white, App.getContext().getString(R.string.filter_08), 3, 0xffffff, 0f),
      new FilterItem(R.drawable.ib_filter_09_lightgray, App.getContext().getString(R.string.filter_09), 3, 0xc1c1c1, 0f),
      new FilterItem(R.drawable.ib_filter_10_deepgray, App.getContext().getString(R.string.filter_10), 3, 0x747474, 0f),
      new FilterItem(R.drawable.ib_filter_11_film, App.getContext().getString(R.string.filter_11), 1, R.raw.film, 0f),
      new FilterItem(R.drawable.ib_filter_12_vintage, App.getContext().getString(R.string.filter_12), 1, R.raw.vintage, 0f)
  };

  /**
   * The first entry is kind 4 with value 0. Every other entry is kind 5 or 8, and both kinds take
   * an R.drawable image; stone, pixel, gradient, sketchbook, knit and carpet are the kind 8
   * entries. Labels run filter_texture_01 to _19, so each label number is the index plus one. The
   * trailing comma after the last entry adds no element.
   */
  public FilterItem[] textureItems = {
      new FilterItem(R.drawable.ib_texture_00_none, App.getContext().getString(R.string.filter_texture_01), 4, 0, 0f),
      new FilterItem(R.drawable.ib_texture_01_canvas, App.getContext().getString(R.string.filter_texture_02), 5, R.drawable.img_texture_canvas, 0f),
      new FilterItem(R.drawable.ib_texture_02_brush, App.getContext().getString(R.string.filter_texture_03), 5, R.drawable.img_texture_brush, 0f),
      new FilterItem(R.drawable.ib_texture_03_drop, App.getContext().getString(R.string.filter_texture_04), 5, R.drawable.img_texture_drop, 0f),
      new FilterItem(R.drawable.ib_texture_04_jean, App.getContext().getString(R.string.filter_texture_05), 5, R.drawable.img_texture_jean, 0f),
      new FilterItem(R.drawable.ib_texture_05_leather, App.getContext().getString(R.string.filter_texture_06), 5, R.drawable.img_texture_leather, 0f),
      new FilterItem(R.drawable.ib_texture_06_metal, App.getContext().getString(R.string.filter_texture_07), 5, R.drawable.img_texture_metal, 0f),
      new FilterItem(R.drawable.ib_texture_07_paper, App.getContext().getString(R.string.filter_texture_08), 5, R.drawable.img_texture_paper, 0f),
      new FilterItem(R.drawable.ib_texture_08_pool, App.getContext().getString(R.string.filter_texture_09), 5, R.drawable.img_texture_pool, 0f),
      new FilterItem(R.drawable.ib_texture_09_stone, App.getContext().getString(R.string.filter_texture_10), 8, R.drawable.img_texture_stone, 0f),
      new FilterItem(R.drawable.ib_texture_10_crack, App.getContext().getString(R.string.filter_texture_11), 5, R.drawable.img_texture_crack, 0f),
      new FilterItem(R.drawable.ib_texture_11_wall, App.getContext().getString(R.string.filter_texture_12), 5, R.drawable.img_texture_wall, 0f),
      new FilterItem(R.drawable.ib_texture_12_wood, App.getContext().getString(R.string.filter_texture_13), 5, R.drawable.img_texture_wood, 0f),
      new FilterItem(R.drawable.ib_texture_13_pixel, App.getContext().getString(R.string.filter_texture_14), 8, R.drawable.img_texture_pixel, 0f),
      new FilterItem(R.drawable.ib_texture_14_gradient, App.getContext().getString(R.string.filter_texture_15), 8, R.drawable.img_texture_gradient, 0f),
      new FilterItem(R.drawable.ib_texture_15_notebook, App.getContext().getString(R.string.filter_texture_16), 5, R.drawable.img_texture_notebook, 0f),
      new FilterItem(R.drawable.ib_texture_16_sketchbook, App.getContext().getString(R.string.filter_texture_17), 8, R.drawable.img_texture_sketchbook, 0f),
      new FilterItem(R.drawable.ib_texture_17_knit, App.getContext().getString(R.string.filter_texture_18), 8, R.drawable.img_texture_knit, 0f),
      new FilterItem(R.drawable.ib_texture_18_carpet, App.getContext().getString(R.string.filter_texture_19), 8, R.drawable.img_texture_carpet, 0f),
  };

  /**
   * Every edit entry is kind 6 with value 0, so only the icon, the label and the float tell them
   * apart; in order, the floats are 1, 1.5, 2, 90 and 0.
   */
  public FilterItem[] editItems = {
          new FilterItem(R.drawable.ib_edit_01_satuation, App.getContext().getString(R.string.filter_edit_01), 6, 0, 1f),
          new FilterItem(R.drawable.ib_edit_02_brightness, App.getContext().getString(R.string.filter_edit_02), 6, 0, 1.5f),
          new FilterItem(R.drawable.ib_edit_03_contrast, App.getContext().getString(R.string.filter_edit_03), 6, 0, 2f),
          new FilterItem(R.drawable.ib_edit_04_hue, App.getContext().getString(R.string.filter_edit_04), 6, 0, 90f),
          new FilterItem(R.drawable.ib_edit_05_vignette, App.getContext().getString(R.string.filter_edit_05), 6, 0, 0f)
  };
}
