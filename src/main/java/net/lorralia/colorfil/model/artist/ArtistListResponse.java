/*
 * Gson target for the artist list reply, holding recommended artist ids and the full artist
 * records.
 */
package net.lorralia.colorfil.model.artist;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ArtistListResponse {
	@SerializedName("recommend")
	public ArrayList<RecommendedArtist> recommendArtistItemArrayList;

	@SerializedName("artists")
	public ArrayList<ArtistItem> artistItemArrayList;
}
