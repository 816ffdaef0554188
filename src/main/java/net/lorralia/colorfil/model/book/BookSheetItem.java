/*
 * Gson target for one book entry, holding its own pk, the book's book_pk and the item's item_pk.
 */
package net.lorralia.colorfil.model.book;

import com.google.gson.annotations.SerializedName;

public class BookSheetItem {
    @SerializedName("pk")
    public int pk;
    @SerializedName("book_pk")
    public int bookPk;
    @SerializedName("item_pk")
    public int itemPk;
}
