/*
 * Reply carrying an int read from p_pk, unlike IdResponse, which reads pk.
 */
package net.lorralia.colorfil.model;

import com.google.gson.annotations.SerializedName;

public class PostIdResponse extends BaseResponse {
    @SerializedName("p_pk")
    public int pk;
}
