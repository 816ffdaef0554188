/*
 * One post read by Gson, plus fields the app fills for display: image URLs, formatted count
 * strings and UI flags for likes, progress rows, animation and native ads. Three static helpers
 * map an id under AppConfig.IMAGE_URL to a full post image, a profile image or a small post image
 * URL.
 */
package net.lorralia.colorfil.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import net.lorralia.colorfil.api.AppConfig;

public class Post implements Serializable {
    /**
     * Gson reads pkName, pk or p_pk into this field and writes it back as pkName; if several of
     * these keys appear, the last one parsed wins.
     */
    @SerializedName(alternate = {"pk", "p_pk"}, value = "pkName")
    public int pk;
    @SerializedName("d_pk")
    public int userPk;
    @SerializedName("u_nk")
    public String userNick;
    @SerializedName("u_i")
    public String userProfileImage;
    @SerializedName("u_subs")
    public int isSubscription;
    /**
     * Unlike Comment and TopUser, isProfileVisible has no default of 1 here, so a missing prof_pub
     * leaves it 0.
     */
    @SerializedName("prof_pub")
    public int isProfileVisible;
    @SerializedName("prof_prob")
    public int isProfileValidated;
    @SerializedName("c_tm")
    public String createDate;
    @SerializedName("img")
    public String image;
    @SerializedName("lk_cnt")
    public int likeCount;
    @SerializedName("cmt_cnt")
    public int commentCount;
    @SerializedName("drw_cnt")
    public int drawingCount;
    @SerializedName("ilike")
    public int isLiking;
    /**
     * Defaults to 1 when pub is absent, since Gson runs the no-arg constructor and keeps this
     * initializer.
     */
    @SerializedName("pub")
    public int isVisible = 1;
    @SerializedName("prob")
    public int isValidated;
    @SerializedName("item_pk")
    public int itemPk;

    public String thumImage;
    public String fullImage;
    public String profileImage;
    public String likeString;
    public String commentString;
    public String drawingString;

    public boolean isProcessingLike = false;
    public boolean isAddTopPost = false;
    public boolean isProgressbar = false;
    public boolean isNeedAnimation = false;
    public boolean isNativeAdview;
    public int adIndex = 0;

    public Post() {

    }

    /**
     * Null, empty or case-insensitive "null" ids give null; id 42 gives base + "/posts/42.image",
     * with a slash added only when the base lacks one.
     */
    public static String getResoureForType(String id) {
        if (id == null) {
            return null;
        }
        if (id.length() == 0) {
            return null;
        }
        if ("null".equalsIgnoreCase(id)) {
            return null;
        }
        String url = AppConfig.IMAGE_URL;
        if (!url.endsWith("/")) {
            url += "/";
        }
        url += "posts/" + id + ".image";
        return url;
    }

    public static String getProfileResoureForType(String id) {
        if (id == null) {
            return null;
        }
        if (id.length() == 0) {
            return null;
        }
        if ("null".equalsIgnoreCase(id)) {
            return null;
        }
        String url = AppConfig.IMAGE_URL;
        if (!url.endsWith("/")) {
            url += "/";
        }
        url += "profile/" + id + ".image";
        return url;
    }

    /**
     * Differs from getResoureForType only by the _s suffix: id 42 gives base +
     * "/posts/42_s.image".
     */
    public static String getThumResoureForType(String id) {
        if (id == null) {
            return null;
        }
        if (id.length() == 0) {
            return null;
        }
        if ("null".equalsIgnoreCase(id)) {
            return null;
        }
        String url = AppConfig.IMAGE_URL;
        if (!url.endsWith("/")) {
            url += "/";
        }
        url += "posts/" + id + "_s.image";
        return url;
    }
}
