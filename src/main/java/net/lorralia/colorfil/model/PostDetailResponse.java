/*
 * Reply holding one Post under info, plus status fields.
 */
package net.lorralia.colorfil.model;

import com.google.gson.annotations.SerializedName;

public class PostDetailResponse extends BaseResponse {
    @SerializedName("info")
    public Post postInfo;
}
