/*
 * Serializable home-screen section: a title, an image resource id, a list type, a banner flag and
 * items of any ContentItem subclass.
 */
package net.lorralia.colorfil.model;

import java.io.Serializable;
import java.util.ArrayList;

public class HomeSection implements Serializable {
    public String title;
    public int imageRes;
    public int listType;

    public boolean isBanner;

    /**
     * The wildcard type lets callers read items as ContentItem but add nothing except null.
     */
    public ArrayList<? extends ContentItem> itemsList;

    public HomeSection() {

    }

    public HomeSection(String title, int resId, ArrayList<? extends ContentItem> itemsList) {
        this.title = title;
        this.imageRes = resId;
        this.itemsList = itemsList;
    }
}
