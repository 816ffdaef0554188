/*
 * Maps JSON keys to public fields through Gson's SerializedName and offers two orderings. The
 * natural order is by primary key, and the comparator puts entries whose check is 1 after all
 * others.
 */
package net.lorralia.colorfil.Server;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Comparator;

/**
 * This class implement model of server data.
 */
public class Item implements Serializable, Comparable {

    @SerializedName(value = "pk")
    public int primaryKey;

    @SerializedName(value = "image")
    public String image;

    @SerializedName(value = "thumbnail")
    public String thumbnail;

    @SerializedName(value = "categoryPk")
    public int categoryKey;

    @SerializedName(value = "state")
    public int state;

    @SerializedName(value = "area")
    public String area;

    @SerializedName(value = "link")
    public String link;

    @SerializedName(value = "check")
    public int check;

    @SerializedName(value = "version")
    public long version;

    /**
     * Casts the argument to Item, so comparing against any other type throws ClassCastException.
     */
    @Override
    public int compareTo(Object other) {
        return compareByPrimaryKey((Item)other);
    }

    /**
     * Returns the key difference, so 5 against 3 gives 2 and the lower key sorts first.
     */
    public int compareByPrimaryKey(Item other) {
        return primaryKey - other.primaryKey;
    }

    // Items with check == 1 sort after the others; ties are ordered by primary key
    public static final Comparator<Item> checkedFirst = new Comparator<Item>() {
        @Override
        public int compare(Item lhs, Item rhs) {
            return compareForDisplay(lhs, rhs);
        }

        // For example, lhs with check 1 and key 2 against rhs with check 0 and key 9 gives 1, so
        // lhs goes after; when both or neither have check 1, the key difference decides.
        public int compareForDisplay(Item lhs, Item rhs) {
            int result = 0;
            if (lhs.check == 1) {
                if (rhs.check == 1) {
                    result = lhs.primaryKey - rhs.primaryKey;
                } else {
                    result = 1;
                }
            } else {
                if (rhs.check == 1) {
                    result = -1;
                } else {
                    result = lhs.primaryKey - rhs.primaryKey;
                }
            }
            return result;
        }
    };



}
