/*
 * Serializable base for home list items, defining state codes 1 to 4 as STATE_ constants beside
 * the state field.
 */
package net.lorralia.colorfil.model;

import java.io.Serializable;

public class ContentItem implements Serializable {
    public static final int STATE_REGIST = 1;
    public static final int STATE_STANDBY = 2;
    public static final int STATE_FREE = 3;
    public static final int STATE_SELLING = 4;


    public int category;
    public long version;
    public String thumbUrl;
    public int check;
    public int state;
    public ContentItem() {
    }


}
