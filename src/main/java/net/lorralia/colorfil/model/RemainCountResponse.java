/*
 * Reply adding one int read from the remain key.
 */
package net.lorralia.colorfil.model;

import com.google.gson.annotations.SerializedName;

public class RemainCountResponse extends BaseResponse {

    @SerializedName("remain")
    public int remain;

}
