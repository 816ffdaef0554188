/*
 * Gson target for a main recommended entry, naming a book by book_pk.
 */
package net.lorralia.colorfil.model.book;

import com.google.gson.annotations.SerializedName;

public class RecommendedBook {
    @SerializedName("pk")
    public int pk;
    @SerializedName("book_pk")
    public int bookPk;
}
