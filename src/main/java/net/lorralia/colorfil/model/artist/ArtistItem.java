/*
 * Gson target for one artist record from the API, mapping short JSON keys such as idx, ppl and
 * invsb onto named fields that ArtistBuilder.buildForAPI copies.
 */
package net.lorralia.colorfil.model.artist;

import com.google.gson.annotations.SerializedName;

public class ArtistItem {

	@SerializedName("idx")
	public int id;
	@SerializedName("ppl")
	public int popular;
	@SerializedName("nick")
	public String nick;
	@SerializedName("p_img")
	public String profileImage;
	@SerializedName("c_img")
	public String coverImage;
	@SerializedName("sns")
	public String sns;
	@SerializedName("pf")
	public String portfolio;
	@SerializedName("shop")
	public String shop;
	@SerializedName("intro")
	public String intro;
	@SerializedName("invsb")
	public int invisible;

}
