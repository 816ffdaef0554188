/*
 * One ranked user read by Gson, with counts, score, follow flag and a list of post strings, plus
 * app-filled fields: a profile URL, formatted count strings and a list of Post objects. Two static
 * helpers build a profile image URL and a small post image URL from an id.
 */
package net.lorralia.colorfil.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import net.lorralia.colorfil.api.AppConfig;

public class TopUser {
    @SerializedName("u_nk")
    public String userNick;
    @SerializedName("u_i")
    public String userProfileImage;
    @SerializedName("u_subs")
    public int isSubscription;
    @SerializedName("d_pk")
    public int userPk;
    @SerializedName("drw_cnt")
    public int drawingCount;
    @SerializedName("prof_prob")
    public int isProfileValidated;
    /**
     * Defaults to 1 when prof_pub is absent, because Gson runs the no-arg constructor.
     */
    @SerializedName("prof_pub")
    public int isProfileVisible = 1;

    @SerializedName("lk_cnt")
    public int likeCount;
    @SerializedName("flwr_cnt")
    public int followerCount;
    @SerializedName("score")
    public int score;
    /**
     * Raw strings from the reply; postsArrayList is a separate field that Gson maps by its own
     * name, not from posts.
     */
    @SerializedName("posts")
    public ArrayList<String> postsStrings;
    @SerializedName("following")
    public int isFollowing;

    public String profileImage;
    public String likeString;
    public String followerString;
    public String drawingString;
    public String commentString;
    public String postString;
    public String totalString;

    public ArrayList<Post> postsArrayList;

    public boolean isProgressbar = false;

    public TopUser() {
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
     * Same null, empty and "null" checks; id 7 gives base + "/posts/7_s.image", with a slash added
     * only when the base lacks one.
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
