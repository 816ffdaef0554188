/*
 * Reply whose only extra field is the int read from pk.
 */
package net.lorralia.colorfil.model;

import com.google.gson.annotations.SerializedName;

public class IdResponse extends BaseResponse {
    @SerializedName("pk")
    public int pk;
}
