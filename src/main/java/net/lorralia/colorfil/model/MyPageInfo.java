/*
 * Profile page data read by Gson: user photo, nick, intro and email, follow counts, coupon usage
 * and times, and coupon types.
 */
package net.lorralia.colorfil.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MyPageInfo {
    @SerializedName("u_photo")
    public String userPhoto;
    @SerializedName("u_nk")
    public String userNick;
    @SerializedName("u_intro")
    public String userIntro;
    @SerializedName("d_pk")
    public int userPk;
    @SerializedName("following_cnt")
    public int following;
    @SerializedName("follower_cnt")
    public int follower;
    @SerializedName("free_cpt_value")
    public int useCouponValue;
    @SerializedName("free_end_time")
    public int endTime;
    @SerializedName("server_time")
    public int serverTime;

    /**
     * Stays null when the JSON lacks coupon_types, since no default list is set.
     */
    @SerializedName("coupon_types")
    public ArrayList<CouponType> couponArrayList;

    @SerializedName("u_email")
    public String userEmail;
}
