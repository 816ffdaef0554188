/*
 * User entry that Gson can read from several reply shapes, since the id, nick and photo fields
 * each accept alternate JSON keys. getResoureForType builds a profile image URL from an id.
 */
package net.lorralia.colorfil.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import net.lorralia.colorfil.api.AppConfig;

public class FriendUser implements Serializable {
    /**
     * Gson reads u_pk, d_pk or pk into this field and writes it back as u_pk; if several of these
     * keys appear, the last one parsed wins.
     */
    @SerializedName(alternate = {"d_pk", "pk"}, value = "u_pk")
    public int userPk;
    @SerializedName(alternate = {"u_nk", "nick"}, value = "u_nick")
    public String userNick;
    @SerializedName(alternate = {"u_i", "photo"}, value = "profileImage")
    public String userProfileImage;
    @SerializedName("c_tm")
    public String createDate;
    @SerializedName("u_subs")
    public int isSubscription;
    @SerializedName("prof_pub")
    public int isProfileVisible = 1;
    @SerializedName("prof_prob")
    public int isProfileValidated;
    @SerializedName("following")
    public int isFollowing;

    public boolean isProgressbar = false;

    public FriendUser() {

    }

    /**
     * Null, empty or case-insensitive "null" ids give null; id 42 gives base +
     * "/profile/42.image", with a slash added only when the base lacks one.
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
        url += "profile/" + id + ".image";
        return url;
    }

}
