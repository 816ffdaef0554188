/*
 * One store entry read by Gson, naming an item with its image, link, market and app id, with
 * language and country lists and color strings. Items sort by ordered in ascending order, through
 * both compareTo and PK_COMPARATOR.
 */
package net.lorralia.colorfil.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Comparator;

public class StoreItem implements Comparable<StoreItem> {
    @SerializedName("pk")
    public int pk;
    @SerializedName("category_pk")
    public int categoryPk;
    @SerializedName("image")
    public String image;
    @SerializedName("language")
    public ArrayList<String> language;
    @SerializedName("country")
    public ArrayList<String> country;
    @SerializedName("type")
    public String type;
    @SerializedName("name")
    public String name;
    @SerializedName("link")
    public String link;
    @SerializedName("ordered")
    public int ordered;
    @SerializedName("market")
    public String market;
    @SerializedName("app_id")
    public String appId;
    @SerializedName("state")
    public int state;
    @SerializedName("bgc")
    public String nameBgColor;
    @SerializedName("txtc")
    public String nameTextColor;

    @SerializedName("expt_country")
    public int exptCountry;
    @SerializedName("expt_language")
    public int exptLanguage;

    /**
     * index has no annotation, so Gson maps it by the key index when present.
     */
    public int index;


    @Override
    public int compareTo(StoreItem another) {
        // Subtracts the ordered values, so ordered 3 against 5 gives -2 and this item sorts first.
        return this.ordered - another.ordered;
    }

    /**
     * It compares ordered, not pk, so it gives the same order as compareTo.
     */
    public static final Comparator<StoreItem> PK_COMPARATOR = new Comparator<StoreItem>() {

        @Override
        public int compare(StoreItem lhs, StoreItem rhs) {
            return lhs.ordered - rhs.ordered;
        }
    };

    @Override
    public String toString() {
        return "pk : " + pk + " name : " + name + " type : " + type + " category : " + categoryPk + " country " + country + " appId " + appId;
    }
}
