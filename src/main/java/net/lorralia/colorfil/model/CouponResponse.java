/*
 * Coupon reply carrying a key/value string pair and, under info, a MyPageInfo holding the coupon
 * types.
 */
package net.lorralia.colorfil.model;

import com.google.gson.annotations.SerializedName;

public class CouponResponse extends BaseResponse {
    @SerializedName("key")
    public String key;
    @SerializedName("value")
    public String value;
    @SerializedName("info")
    public MyPageInfo myCouponList;
}
