/*
 * One coupon kind inside MyPageInfo.couponArrayList, with count, use and value as ints and key,
 * code and name as strings.
 */
package net.lorralia.colorfil.model;

import com.google.gson.annotations.SerializedName;

public class CouponType {
    @SerializedName("count")
    public int count;
    @SerializedName("use")
    public int use;
    @SerializedName("key")
    public String key;
    @SerializedName("code")
    public String code;
    @SerializedName("name")
    public String name;
    @SerializedName("value")
    public int value;
}
