/*
 * Reply extending BaseResponse with a user's int d_pk and u_photo string.
 */
package net.lorralia.colorfil.model;

import com.google.gson.annotations.SerializedName;

public class UserSummary extends BaseResponse {
    @SerializedName("d_pk")
    public int userPk;
    @SerializedName("u_photo")
    public String userProfileImage;
}
