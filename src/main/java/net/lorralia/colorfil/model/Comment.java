/*
 * Describes one comment as read by Gson, plus fields the app fills for display, such as a profile
 * image URL, translation text and a progress-row flag. The static helper turns a profile image id
 * into a URL under AppConfig.IMAGE_URL.
 */
package net.lorralia.colorfil.model;

import android.text.SpannableStringBuilder;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import net.lorralia.colorfil.api.AppConfig;

/**
 * Serializable, so it can travel in a Bundle. The local SpannableStringBuilder field is transient
 * and is not carried along.
 */
public class Comment implements Serializable {
    @SerializedName("pk")
    public int pk;
    @SerializedName("d_pk")
    public int userPk;
    @SerializedName("u_nk")
    public String userNick;
    @SerializedName("u_i")
    public String userProfileImage;
    /**
     * Defaults to 1 when the JSON lacks prof_pub, because Gson builds the object through the
     * no-arg constructor and keeps field initializers.
     */
    @SerializedName("prof_pub")
    public int isProfileVisible = 1;
    @SerializedName("prob")
    public int isValidated;
    @SerializedName("prof_prob")
    public int isProfileValidated;
    @SerializedName("cont")
    public String content;
    @SerializedName("c_tm")
    public String createDate;
    @SerializedName("pub")
    public int isVisible = 1;
    public String profileImage;
    public boolean isProgressbar = false;

    public String translateContent;
    public transient SpannableStringBuilder spContent;
    public int transType;

    public Comment() {
    }

    /**
     * Returns null for a null, empty or case-insensitive "null" id; otherwise adds a slash to the
     * base only if missing, so id 42 gives base + "/profile/42.image".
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
}
