/*
 * Status fields shared by every reply that extends it; message accepts messageName, message or msg
 * keys.
 */
package net.lorralia.colorfil.model;

import com.google.gson.annotations.SerializedName;

public class BaseResponse {
    @SerializedName("result")
    public int sucess;

    @SerializedName("code")
    public int code;

    @SerializedName(value = "messageName", alternate = {"message", "msg"})
    public String message;
}
