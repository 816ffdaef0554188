/*
 * One notification read by Gson, with app-filled fields for post and profile image URLs and styled
 * text. Unlike Comment and Post it is not Serializable. Two static helpers map an id under
 * AppConfig.IMAGE_URL to a profile image URL or a small post image URL ending in _s.image.
 */
package net.lorralia.colorfil.model;

import android.text.SpannableStringBuilder;

import com.google.gson.annotations.SerializedName;

import net.lorralia.colorfil.api.AppConfig;

public class Notification2 {
    @SerializedName("pk")
    public int pk;
    @SerializedName("t_pk")
    public int postOrUserPk;
    @SerializedName("desc")
    public NotificationDesc desc;
    @SerializedName("type")
    public int type;
    @SerializedName("su_nk")
    public String userNick;
    @SerializedName("su_subs")
    public int isSubscription;
    @SerializedName("c_tm")
    public String createDate;

    public String postImage;
    public String profileImage;
    public SpannableStringBuilder spContent;

    public boolean isProgressbar = false;

    public Notification2() {

    }

    /**
     * Null, empty or case-insensitive "null" ids give null; id 42 gives base +
     * "/profile/42.image".
     */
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
     * Same null, empty and "null" checks as the profile helper; id 7 gives base +
     * "/posts/7_s.image", with a slash added only when the base lacks one.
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
