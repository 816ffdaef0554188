/*
 * Defines the app's preset catalogues: colour filters, textures, edit adjustments and outline
 * colours, each an array of FilterItem built with the same six-argument constructor. The third
 * argument is one of the TYPE_ codes declared here, and it goes with what the fourth argument
 * carries: a raw resource id, a drawable image id, or an RGB colour. Textures and outlines each
 * come in two forms. The remote form keeps every entry of the plain form in the same order and
 * inserts further entries whose last argument is true. All arrays are instance fields, so each new
 * FilterPresets resolves its display names through App.getContext() while it is being constructed.
 */
package net.lorralia.colorfil.filter;

import android.graphics.Color;

import net.lorralia.colorfil.App;
import net.lorralia.colorfil.R;
import net.lorralia.colorfil.model.filter.FilterItem;

/**
 * Every field is initialised inline, so construction does all the work. It builds 8 + 19 + 27 + 5
 * + 5 + 36 = 100 FilterItem objects and makes one getString call per item. An instance therefore
 * cannot be created before App.getContext() can supply strings, and each extra instance repeats
 * that whole cost.
 */
public class FilterPresets {

	/**
	 * Type of the first entry in filterList and in both outline lists, so one code covers both the
	 * no-filter and the no-outline choice. Its fourth argument is 0 in filterList but 0xffffff in
	 * the outline lists, so that value differs by list.
	 */
	public static final int TYPE_FILTER_NONE = 0;
	/**
	 * Every entry of this type puts an R.raw resource id in the fourth argument, not a drawable:
	 * blue, lighter, vivid, film and vintage.
	 */
	public static final int TYPE_FILTER_DEFAULT = 1;
	/**
	 * Entries of this type carry an R.drawable image id in the fourth argument. They sit in
	 * filterList beside TYPE_FILTER_DEFAULT entries, and there only the type code tells a drawable
	 * id apart from a raw id.
	 */
	public static final int TYPE_FILTER_TEXTURE = 2;
	/**
	 * Used only in the two outline lists, where the fourth argument is an RGB int with no alpha
	 * byte. For example, Color.parseColor("#dbdbdb") in the first argument gives 0xFFDBDBDB, but
	 * the fourth argument is 0x00DBDBDB. Black passes 0 there, so a zero on a line entry is a real
	 * colour, not an empty slot.
	 */
	public static final int TYPE_FILTER_LINE = 3;
	/**
	 * First slot of both texture lists, with 0 in the resource position where every other texture
	 * entry has an image id. Keeping it at index 0 in both lists means index 0 is the no-texture
	 * choice in either one.
	 */
	public static final int TYPE_TEXTURE_NONE = 4;
	/**
	 * The most common texture code: twelve entries in textureList and sixteen in textureRemoteList
	 * use it, each with an img_texture drawable as its fourth argument.
	 */
	public static final int TYPE_TEXTURE = 5;
	/**
	 * Only editList uses this code, and every edit entry uses it. The five edits are therefore
	 * told apart by position and by their fifth argument, not by type.
	 */
	public static final int TYPE_EDIT = 6;
	public static final int TYPE_TEXTURE_HARD_LIGHT = 7;
	/**
	 * Second texture code, used by six entries in textureList and ten in textureRemoteList. An
	 * entry keeps the same code in both lists; for example, stone is an overlay in each.
	 */
	public static final int TYPE_TEXTURE_OVERLAY = 8;
	
	
	/**
	 * Eight entries, starting with the no-filter choice, which has 0 in the resource slot.
	 * Raw-resource entries and drawable-texture entries are mixed in one array, so the type code
	 * decides how the fourth argument is meant. Every entry passes 0 as the fifth argument and
	 * false as the last.
	 */
	public FilterItem[] filterList = 
	{
		new FilterItem(R.drawable.ib_filter_01_none, App.getContext().getString(R.string.filter_01), TYPE_FILTER_NONE,0,0,false),
		new FilterItem(R.drawable.ib_filter_02_blue, App.getContext().getString(R.string.filter_02),TYPE_FILTER_DEFAULT,R.raw.blue,0,false),
		new FilterItem(R.drawable.ib_filter_03_dot, App.getContext().getString(R.string.filter_03),TYPE_FILTER_TEXTURE,R.drawable.img_filter_dot,0,false),
		new FilterItem(R.drawable.ib_filter_04_lighter, App.getContext().getString(R.string.filter_04),TYPE_FILTER_DEFAULT,R.raw.lighter,0,false),
		new FilterItem(R.drawable.ib_filter_06_rainbow, App.getContext().getString(R.string.filter_06),TYPE_FILTER_TEXTURE,R.drawable.img_filter_rainbow,0,false),
		new FilterItem(R.drawable.ib_filter_07_vivid, App.getContext().getString(R.string.filter_07),TYPE_FILTER_DEFAULT,R.raw.vivid,0,false),
		new FilterItem(R.drawable.ib_filter_11_film, App.getContext().getString(R.string.filter_11),TYPE_FILTER_DEFAULT,R.raw.film,0,false),
		new FilterItem(R.drawable.ib_filter_12_vintage, App.getContext().getString(R.string.filter_12),TYPE_FILTER_DEFAULT,R.raw.vintage,0,false),
	};
	
	/**
	 * Nineteen entries, starting with the TYPE_TEXTURE_NONE slot. Each of the rest pairs a
	 * thumbnail drawable with the full texture image. No entry here has a true last argument,
	 * which is what separates this list from textureRemoteList.
	 */
	public FilterItem[] textureList = 
		{
			new FilterItem(R.drawable.ib_texture_00_none, App.getContext().getString(R.string.filter_texture_01),TYPE_TEXTURE_NONE,0,0,false),
	     new FilterItem(R.drawable.ib_texture_01_canvas, App.getContext().getString(R.string.filter_texture_02),TYPE_TEXTURE,R.drawable.img_texture_canvas,0,false),
	     new FilterItem(R.drawable.ib_texture_02_brush, App.getContext().getString(R.string.filter_texture_03), TYPE_TEXTURE, R.drawable.img_texture_brush, 0, false),
	     new FilterItem(R.drawable.ib_texture_03_drop, App.getContext().getString(R.string.filter_texture_04),TYPE_TEXTURE,R.drawable.img_texture_drop,0,false),
		new FilterItem(R.drawable.ib_texture_04_jean, App.getContext().getString(R.string.filter_texture_05),TYPE_TEXTURE,R.drawable.img_texture_jean,0,false),
		new FilterItem(R.drawable.ib_texture_05_leather, App.getContext().getString(R.string.filter_texture_06),TYPE_TEXTURE,R.drawable.img_texture_leather,0,false),
		new FilterItem(R.drawable.ib_texture_06_metal, App.getContext().getString(R.string.filter_texture_07),TYPE_TEXTURE,R.drawable.img_texture_metal,0,false),
	     new FilterItem(R.drawable.ib_texture_07_paper, App.getContext().getString(R.string.filter_texture_08),TYPE_TEXTURE,R.drawable.img_texture_paper,0,false),
		new FilterItem(R.drawable.ib_texture_08_pool, App.getContext().getString(R.string.filter_texture_09),TYPE_TEXTURE,R.drawable.img_texture_pool,0,false),
	     new FilterItem(R.drawable.ib_texture_09_stone, App.getContext().getString(R.string.filter_texture_10), TYPE_TEXTURE_OVERLAY, R.drawable.img_texture_stone, 0, false),
		new FilterItem(R.drawable.ib_texture_10_crack, App.getContext().getString(R.string.filter_texture_11),TYPE_TEXTURE,R.drawable.img_texture_crack,0,false),
		new FilterItem(R.drawable.ib_texture_11_wall, App.getContext().getString(R.string.filter_texture_12),TYPE_TEXTURE,R.drawable.img_texture_wall,0,false),
		new FilterItem(R.drawable.ib_texture_12_wood, App.getContext().getString(R.string.filter_texture_13),TYPE_TEXTURE,R.drawable.img_texture_wood,0,false),
		new FilterItem(R.drawable.ib_texture_13_pixel, App.getContext().getString(R.string.filter_texture_14),TYPE_TEXTURE_OVERLAY,R.drawable.img_texture_pixel,0,false),
	     new FilterItem(R.drawable.ib_texture_14_gradient, App.getContext().getString(R.string.filter_texture_15),TYPE_TEXTURE_OVERLAY,R.drawable.img_texture_gradient,0,false),
		    new FilterItem(R.drawable.ib_texture_15_notebook, App.getContext().getString(R.string.filter_texture_16),TYPE_TEXTURE,R.drawable.img_texture_notebook,0,false),
		    new FilterItem(R.drawable.ib_texture_16_sketchbook, App.getContext().getString(R.string.filter_texture_17),TYPE_TEXTURE_OVERLAY,R.drawable.img_texture_sketchbook,0,false),
		    new FilterItem(R.drawable.ib_texture_17_knit, App.getContext().getString(R.string.filter_texture_18),TYPE_TEXTURE_OVERLAY,R.drawable.img_texture_knit,0,false),
		    new FilterItem(R.drawable.ib_texture_18_carpet, App.getContext().getString(R.string.filter_texture_19),TYPE_TEXTURE_OVERLAY,R.drawable.img_texture_carpet,0,false),
		};
	
	/**
	 * Twenty-seven entries: all nineteen from textureList in the same relative order, each still
	 * passing false, plus eight entries passing true (bokeh, land, sand, lowpoly, paint,
	 * watercolor, leaf, pebble). Because those eight are interleaved, positions differ between the
	 * lists. Jean is index 4 in textureList but index 5 here, after bokeh. An index taken from one
	 * list therefore points at a different texture in the other, and a shared texture has to be
	 * added to both arrays.
	 */
	public FilterItem[] textureRemoteList = 
		{
			new FilterItem(R.drawable.ib_texture_00_none, App.getContext().getString(R.string.filter_texture_01),TYPE_TEXTURE_NONE,0,0,false),
	     new FilterItem(R.drawable.ib_texture_01_canvas, App.getContext().getString(R.string.filter_texture_02),TYPE_TEXTURE,R.drawable.img_texture_canvas,0,false),
	     new FilterItem(R.drawable.ib_texture_02_brush, App.getContext().getString(R.string.filter_texture_03),TYPE_TEXTURE,R.drawable.img_texture_brush,0,false),
	     new FilterItem(R.drawable.ib_texture_03_drop, App.getContext().getString(R.string.filter_texture_04),TYPE_TEXTURE,R.drawable.img_texture_drop,0,false),
	     new FilterItem(R.drawable.ib_texture_19_bokeh, App.getContext().getString(R.string.filter_texture_20),TYPE_TEXTURE_OVERLAY,R.drawable.img_texture_bokeh,0,true),
		new FilterItem(R.drawable.ib_texture_04_jean, App.getContext().getString(R.string.filter_texture_05),TYPE_TEXTURE,R.drawable.img_texture_jean,0,false),
	     new FilterItem(R.drawable.ib_texture_20_land, App.getContext().getString(R.string.filter_texture_21), TYPE_TEXTURE, R.drawable.img_texture_land, 0, true),
		new FilterItem(R.drawable.ib_texture_05_leather, App.getContext().getString(R.string.filter_texture_06),TYPE_TEXTURE,R.drawable.img_texture_leather,0,false),
		new FilterItem(R.drawable.ib_texture_06_metal, App.getContext().getString(R.string.filter_texture_07),TYPE_TEXTURE,R.drawable.img_texture_metal,0,false),
	     new FilterItem(R.drawable.ib_texture_24_sand, App.getContext().getString(R.string.filter_texture_25),TYPE_TEXTURE,R.drawable.img_texture_sand,0,true),

		new FilterItem(R.drawable.ib_texture_07_paper, App.getContext().getString(R.string.filter_texture_08),TYPE_TEXTURE,R.drawable.img_texture_paper,0,false),
		new FilterItem(R.drawable.ib_texture_08_pool, App.getContext().getString(R.string.filter_texture_09),TYPE_TEXTURE,R.drawable.img_texture_pool,0,false),

	     new FilterItem(R.drawable.ib_texture_09_stone, App.getContext().getString(R.string.filter_texture_10),TYPE_TEXTURE_OVERLAY,R.drawable.img_texture_stone,0,false),
		new FilterItem(R.drawable.ib_texture_10_crack, App.getContext().getString(R.string.filter_texture_11),TYPE_TEXTURE,R.drawable.img_texture_crack,0,false),

		new FilterItem(R.drawable.ib_texture_11_wall, App.getContext().getString(R.string.filter_texture_12),TYPE_TEXTURE,R.drawable.img_texture_wall,0,false),
	     new FilterItem(R.drawable.ib_texture_22_lowpoly, App.getContext().getString(R.string.filter_texture_23),TYPE_TEXTURE_OVERLAY,R.drawable.img_texture_lowpoly,0,true),
	     new FilterItem(R.drawable.ib_texture_23_paint, App.getContext().getString(R.string.filter_texture_24),TYPE_TEXTURE_OVERLAY,R.drawable.img_texture_paint,0,true),

		new FilterItem(R.drawable.ib_texture_12_wood, App.getContext().getString(R.string.filter_texture_13),TYPE_TEXTURE,R.drawable.img_texture_wood,0,false),
		new FilterItem(R.drawable.ib_texture_13_pixel, App.getContext().getString(R.string.filter_texture_14),TYPE_TEXTURE_OVERLAY,R.drawable.img_texture_pixel,0,false),

	     new FilterItem(R.drawable.ib_texture_14_gradient, App.getContext().getString(R.string.filter_texture_15),TYPE_TEXTURE_OVERLAY,R.drawable.img_texture_gradient,0,false),
		    new FilterItem(R.drawable.ib_texture_15_notebook, App.getContext().getString(R.string.filter_texture_16),TYPE_TEXTURE,R.drawable.img_texture_notebook,0,false),
	     new FilterItem(R.drawable.ib_texture_25_watercolor, App.getContext().getString(R.string.filter_texture_26),TYPE_TEXTURE_OVERLAY,R.drawable.img_texture_watercolor,0,true),

		    new FilterItem(R.drawable.ib_texture_16_sketchbook, App.getContext().getString(R.string.filter_texture_17),TYPE_TEXTURE_OVERLAY,R.drawable.img_texture_sketchbook,0,false),
		    new FilterItem(R.drawable.ib_texture_17_knit, App.getContext().getString(R.string.filter_texture_18),TYPE_TEXTURE_OVERLAY,R.drawable.img_texture_knit,0,false),
		    new FilterItem(R.drawable.ib_texture_18_carpet, App.getContext().getString(R.string.filter_texture_19),TYPE_TEXTURE_OVERLAY,R.drawable.img_texture_carpet,0,false),
	     new FilterItem(R.drawable.ib_texture_21_leaf, App.getContext().getString(R.string.filter_texture_22), TYPE_TEXTURE, R.drawable.img_texture_leaf, 0, true),
	     new FilterItem(R.drawable.ib_texture_26_pebble, App.getContext().getString(R.string.filter_texture_27),TYPE_TEXTURE,R.drawable.img_texture_pebble,0,true),
		};
	
	/**
	 * Five TYPE_EDIT entries with 0 in the resource slot. This is the only array whose fifth
	 * argument is not always 0; it takes 1, 1.5, 2, 90 and 0 in order. Reordering entries changes
	 * which value goes with which name and thumbnail.
	 */
	public FilterItem[] editList = 
	{
		new FilterItem(R.drawable.ib_edit_01_satuation, App.getContext().getString(R.string.filter_edit_01),TYPE_EDIT,0,1.f,false),
		new FilterItem(R.drawable.ib_edit_02_brightness, App.getContext().getString(R.string.filter_edit_02), TYPE_EDIT, 0, 1.5f, false),
		new FilterItem(R.drawable.ib_edit_03_contrast, App.getContext().getString(R.string.filter_edit_03), TYPE_EDIT, 0, 2f, false),
		new FilterItem(R.drawable.ib_edit_04_hue, App.getContext().getString(R.string.filter_edit_04),TYPE_EDIT,0,90.f,false),
		new FilterItem(R.drawable.ib_edit_05_vignette, App.getContext().getString(R.string.filter_edit_05),TYPE_EDIT,0,0,false),
	};
	
	// Line entries pass their colour as the thumbnail and again as the line colour value.
	public FilterItem[] outlineList = 
	{
		new FilterItem(R.drawable.ib_texture_00_none, App.getContext().getString(R.string.outline_01),TYPE_FILTER_NONE,0xffffff,0,false),
		new FilterItem(Color.parseColor("#ffffff"), App.getContext().getString(R.string.outline_02),TYPE_FILTER_LINE,0xffffff,0,false),
		new FilterItem(Color.parseColor("#dbdbdb"), App.getContext().getString(R.string.outline_03),TYPE_FILTER_LINE,0xdbdbdb,0,false),
		new FilterItem(Color.parseColor("#a9a9a9"), App.getContext().getString(R.string.outline_04),TYPE_FILTER_LINE,0xa9a9a9,0,false),
		new FilterItem(Color.parseColor("#000000"), App.getContext().getString(R.string.outline_06), TYPE_FILTER_LINE,0,0,false),
	};

	/**
	 * Thirty-six entries. They begin with the five from outlineList in the same order, each with
	 * false, plus a mid grey, 6b6b6b, with true. Six colour ramps of five shades follow. In every
	 * ramp the three lighter shades pass true and the two darker pass false, giving 19 true and 17
	 * false in total. Indices shift as they do for textures: black is index 4 in outlineList but
	 * index 5 here.
	 */
	public FilterItem[] outlineRemoteList =
		{
			new FilterItem(R.drawable.ib_texture_00_none, App.getContext().getString(R.string.outline_01),TYPE_FILTER_NONE,0xffffff,0,false),
			new FilterItem(Color.parseColor("#ffffff"), App.getContext().getString(R.string.outline_02),TYPE_FILTER_LINE,0xffffff,0,false),
			new FilterItem(Color.parseColor("#dbdbdb"), App.getContext().getString(R.string.outline_03),TYPE_FILTER_LINE,0xdbdbdb,0,false),
			new FilterItem(Color.parseColor("#a9a9a9"), App.getContext().getString(R.string.outline_04),TYPE_FILTER_LINE,0xa9a9a9,0,false),
			new FilterItem(Color.parseColor("#6b6b6b"), App.getContext().getString(R.string.outline_05),TYPE_FILTER_LINE,0x6b6b6b,0,true),
			new FilterItem(Color.parseColor("#000000"), App.getContext().getString(R.string.outline_06), TYPE_FILTER_LINE,0,0,false),


			new FilterItem(Color.parseColor("#fddfdf"), App.getContext().getString(R.string.outline_07), TYPE_FILTER_LINE,0xfddfdf,0,true),
			new FilterItem(Color.parseColor("#fcb2b2"), App.getContext().getString(R.string.outline_08), TYPE_FILTER_LINE,0xfcb2b2,0,true),
			new FilterItem(Color.parseColor("#ff7676"), App.getContext().getString(R.string.outline_09), TYPE_FILTER_LINE,0xff7676,0,true),
			new FilterItem(Color.parseColor("#dc0f0f"), App.getContext().getString(R.string.outline_10), TYPE_FILTER_LINE,0xdc0f0f,0,false),
			new FilterItem(Color.parseColor("#9d1f31"), App.getContext().getString(R.string.outline_11), TYPE_FILTER_LINE,0x9d1f31,0,false),

			new FilterItem(Color.parseColor("#fff6c5"), App.getContext().getString(R.string.outline_12), TYPE_FILTER_LINE,0xfff6c5,0,true),
			new FilterItem(Color.parseColor("#ffd45f"), App.getContext().getString(R.string.outline_13), TYPE_FILTER_LINE,0xffd45f,0,true),
			new FilterItem(Color.parseColor("#ff973a"), App.getContext().getString(R.string.outline_14), TYPE_FILTER_LINE,0xff973a,0,true),
			new FilterItem(Color.parseColor("#d5761a"), App.getContext().getString(R.string.outline_15), TYPE_FILTER_LINE,0xd5761a,0,false),
			new FilterItem(Color.parseColor("#884006"), App.getContext().getString(R.string.outline_16), TYPE_FILTER_LINE,0x884006,0,false),

			new FilterItem(Color.parseColor("#ccff69"), App.getContext().getString(R.string.outline_17), TYPE_FILTER_LINE,0xccff69,0,true),
			new FilterItem(Color.parseColor("#8ccf4b"), App.getContext().getString(R.string.outline_18), TYPE_FILTER_LINE,0x8ccf4b,0,true),
			new FilterItem(Color.parseColor("#62a75f"), App.getContext().getString(R.string.outline_19), TYPE_FILTER_LINE,0x62a75f,0,true),
			new FilterItem(Color.parseColor("#3e7019"), App.getContext().getString(R.string.outline_20), TYPE_FILTER_LINE,0x3e7019,0,false),
			new FilterItem(Color.parseColor("#023e06"), App.getContext().getString(R.string.outline_21), TYPE_FILTER_LINE,0x023e06,0,false),

			new FilterItem(Color.parseColor("#f2ceff"), App.getContext().getString(R.string.outline_22), TYPE_FILTER_LINE,0xf2ceff,0,true),
			new FilterItem(Color.parseColor("#de9afa"), App.getContext().getString(R.string.outline_23), TYPE_FILTER_LINE,0xde9afa,0,true),
			new FilterItem(Color.parseColor("#cf52f8"), App.getContext().getString(R.string.outline_24), TYPE_FILTER_LINE,0xcf52f8,0,true),
			new FilterItem(Color.parseColor("#a110c0"), App.getContext().getString(R.string.outline_25), TYPE_FILTER_LINE,0xa110c0,0,false),
			new FilterItem(Color.parseColor("#5e0072"), App.getContext().getString(R.string.outline_26), TYPE_FILTER_LINE,0x5e0072,0,false),

			new FilterItem(Color.parseColor("#b2f0ff"), App.getContext().getString(R.string.outline_27), TYPE_FILTER_LINE,0xb2f0ff,0,true),
			new FilterItem(Color.parseColor("#50cff3"), App.getContext().getString(R.string.outline_28), TYPE_FILTER_LINE,0x50cff3,0,true),
			new FilterItem(Color.parseColor("#0094d3"), App.getContext().getString(R.string.outline_29), TYPE_FILTER_LINE,0x0094d3,0,true),
			new FilterItem(Color.parseColor("#006e91"), App.getContext().getString(R.string.outline_30), TYPE_FILTER_LINE,0x006e91,0,false),
			new FilterItem(Color.parseColor("#164867"), App.getContext().getString(R.string.outline_31), TYPE_FILTER_LINE,0x164867,0,false),

			new FilterItem(Color.parseColor("#ffc3ea"), App.getContext().getString(R.string.outline_32), TYPE_FILTER_LINE,0xffc3ea,0,true),
			new FilterItem(Color.parseColor("#ff8bc9"), App.getContext().getString(R.string.outline_33), TYPE_FILTER_LINE,0xff8bc9,0,true),
			new FilterItem(Color.parseColor("#ff37a7"), App.getContext().getString(R.string.outline_34), TYPE_FILTER_LINE,0xff37a7,0,true),
			new FilterItem(Color.parseColor("#d40c7c"), App.getContext().getString(R.string.outline_35), TYPE_FILTER_LINE,0xd40c7c,0,false),
			new FilterItem(Color.parseColor("#8f005c"), App.getContext().getString(R.string.outline_36), TYPE_FILTER_LINE,0x8f005c,0,false),
		};
}
