/*
 * Gson target for one book record from the API, mapping keys such as pk, user_pk, cate_pk and
 * recommend onto fields that BookBuilder.buildForAPI copies into a Book.
 */
package net.lorralia.colorfil.model.book;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class BookItem {
    @SerializedName("pk")
    public int id;
    @SerializedName("version")
    public long version;
    @SerializedName("state")
    public int state;
    @SerializedName("user_pk")
    public int artist;
    @SerializedName("name")
    public String name;
    @SerializedName("img")
    public String thumbUrl;
    @SerializedName("cate_pk")
    public int category;
    @SerializedName("bgc")
    public String nameBgColor;
    @SerializedName("txtc")
    public String nameTextColor;
    @SerializedName("recommend")
    public int check;
    @SerializedName("items")
    public ArrayList<BookSheetItem> bookSheetItemArrayList;
    /**
     * Has no SerializedName, so Gson reads it under the key paintingItemList.
     */
    public String paintingItemList;
}
