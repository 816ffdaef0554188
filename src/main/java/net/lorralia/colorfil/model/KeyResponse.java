/*
 * Reply adding one string read from the key field.
 */
package net.lorralia.colorfil.model;

import com.google.gson.annotations.SerializedName;

public class KeyResponse extends BaseResponse {
    @SerializedName("key")
    public String key;
}
