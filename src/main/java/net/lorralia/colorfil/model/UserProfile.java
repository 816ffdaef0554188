/*
 * Profile reply extending BaseResponse with email, nick, photo, intro and follow data, plus
 * locally filled count strings and translation text. getResoureForType turns an id into a profile
 * image URL.
 */
package net.lorralia.colorfil.model;

import com.google.gson.annotations.SerializedName;

import net.lorralia.colorfil.api.AppConfig;

public class UserProfile extends BaseResponse {
    @SerializedName("u_email")
    public String userEmail;
    @SerializedName("u_nk")
    public String userNick;
    @SerializedName("u_photo")
    public String userProfileImage;
    @SerializedName("u_intro")
    public String intro;
    @SerializedName("u_subs")
    public int isSubscription;
    /**
     * isValidated reads prof_prob here, the key Comment maps to isProfileValidated.
     */
    @SerializedName("prof_prob")
    public int isValidated;
    @SerializedName("following")
    public int isFollowing;
    /**
     * No default of 1 here, so a missing prof_pub leaves isVisible at 0.
     */
    @SerializedName("prof_pub")
    public int isVisible;
    @SerializedName("following_cnt")
    public int following;
    @SerializedName("follower_cnt")
    public int follower;

    public String followingString;
    public String followerString;

    public String translateContent;

    /**
     * Null, empty or case-insensitive "null" ids give null; id 42 gives base +
     * "/profile/42.image".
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
