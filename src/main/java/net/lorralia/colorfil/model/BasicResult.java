/*
 * Gson fills code from the JSON "code" key; UserInfo extends this class.
 */
package net.lorralia.colorfil.model;

import com.google.gson.annotations.SerializedName;

public class BasicResult {

    @SerializedName("code")
    public int code;

}
