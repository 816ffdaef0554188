/*
 * Keeps one shared list of popular item ids behind a lazily created singleton.
 */
package net.lorralia.colorfil.model;

import java.util.ArrayList;

public class PopularItems {

    private static PopularItems instance;
    private ArrayList<Integer> popularIds;

    private PopularItems() {
    }

    public static PopularItems getInstance() {
        if (instance == null) {
            instance = new PopularItems();
        }

        return instance;
    }

    public void setPopularIds(ArrayList<Integer> popularIds) {
        // Null or empty input is ignored, so the earlier list survives. getPopularIds returns null
        // until a non-empty list has been set, and the stored list is the caller's own object.
        if (popularIds == null || popularIds.size() <= 0) return;

        this.popularIds = popularIds;
    }

    public ArrayList<Integer> getPopularIds() {
        return popularIds;
    }
}
