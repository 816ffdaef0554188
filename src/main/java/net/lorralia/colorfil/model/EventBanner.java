/*
 * Serializable banner description in which each of the thirteen string constants equals the name
 * of one of its thirteen fields, for example BTN_TEXT is "btnText", so the constants cover every
 * field. All colors are kept as strings, not ints.
 */
package net.lorralia.colorfil.model;

import java.io.Serializable;

public class EventBanner implements Serializable {
    /**
     * Renaming a field without updating its matching constant breaks this name pairing.
     */
    public static final String LOGO_URL = "logoUrl";
    public static final String EVENT_TEXT = "eventText";
    public static final String TITLE_TEXT = "titleText";
    public static final String CONTENT = "content";
    public static final String IMAGE_URL = "imageUrl";
    public static final String YOUTUBE_LINK = "youtubeLink";
    public static final String BTN_TEXT = "btnText";
    public static final String BTN_LINK = "btnLink";
    public static final String BTN_COLOR = "btnColor";
    public static final String BG_COLOR = "bgColor";
    public static final String BTN_TEXT_COLOR = "btnTextColor";
    public static final String CATEGORY_PK = "categoryPk";
    public static final String CONTENT_COLOR = "contentColor";

    public String logoUrl;
    public String eventText;
    public String titleText;
    public String content;
    public String imageUrl;
    public String youtubeLink;
    public String bgColor;
    public String btnText;
    public String btnLink;
    public String btnColor;
    public String btnTextColor;

    public String contentColor;
    /**
     * The only non-string field; categoryPk is an int.
     */
    public int categoryPk;



}
