/*
 * Gson target for a recommended entry, reading the artist id from user_pk.
 */
package net.lorralia.colorfil.model.artist;

import com.google.gson.annotations.SerializedName;

public class RecommendedArtist {
	@SerializedName("user_pk")
	public int artist;
}
