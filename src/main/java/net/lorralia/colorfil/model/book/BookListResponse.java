/*
 * Gson target for the book list reply, holding main recommended entries and the full book records.
 */
package net.lorralia.colorfil.model.book;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class BookListResponse {
	@SerializedName("main_recommend")
	public ArrayList<RecommendedBook> mainRecommendBookItemArrayList;

    @SerializedName("books")
	public ArrayList<BookItem> bookItemArrayList;
}
