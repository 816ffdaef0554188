/*
 * Gson model of one content entry, filled by the serialized names, with two orderings: compareTo
 * sorts by pk alone, and PK_COMPARATOR puts every item whose check equals 1 after the others,
 * sorting by pk within each group.
 */
package net.lorralia.colorfil.api;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Comparator;

public class ContentItem implements Serializable, Comparable<ContentItem> {
    @SerializedName("pk")
    public int pk;

    @SerializedName("image")
    public String image;

    @SerializedName("thumbnail")
    public String thumbnail;

    /**
     * Filled from whichever of "name1", "categoryPk" or "category_pk" is in the JSON, so payloads
     * that use any of these keys all deserialize.
     */
    @SerializedName(value = "name1", alternate = {"categoryPk", "category_pk"})
    public int categoryPk;

    @SerializedName("user_pk")
    public int artistPk;

    @SerializedName("file_name")
    public String file;

    @SerializedName("areas")
    public int areas;

    @SerializedName("version")
    public long version;

    @SerializedName("state")
    public int state;
    @SerializedName("link")
    public String link;
    @SerializedName("link_image")
    public String linkImage;

    @SerializedName("link2")
    public String link2;
    @SerializedName("link_image2")
    public String linkImage2;

    @SerializedName("new_exp")
    public int newException;

    /**
     * Filled from "name2", "check" or "recommend"; PK_COMPARATOR treats only the value 1 as
     * recommended.
     */
    @SerializedName(value = "name2", alternate = {"check", "recommend"})
    public int check;

    @Override
    public int compareTo(ContentItem another) {
        // The sign of the pk difference sets the order, e.g. pk 3 against pk 7 returns -4, so the
        // lower pk sorts first.
        return this.pk - another.pk;
    }

    /**
     * Example: (pk 5, check 1), (pk 2, check 0) and (pk 9, check 0) sort as 2, 9, 5.
     */
    public static final Comparator<ContentItem> PK_COMPARATOR = new Comparator<ContentItem>() {
        @Override
        public int compare(ContentItem lhs, ContentItem rhs) {
            if (lhs.check == 1) {
                if (rhs.check == 1) {
                    return lhs.pk - rhs.pk; // both recommended items orderBy PK value
                } else {
                    return 1; // recommended item sorts after a non-recommended one
                }
            } else {
                if (rhs.check == 1) {
                    return -1;
                } else {
                    return lhs.pk - rhs.pk; // both not recommended items orderBy PK value
                }
            }
        }
    };
}
