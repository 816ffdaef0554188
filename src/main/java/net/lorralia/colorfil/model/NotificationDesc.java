/*
 * Extra notification detail; only the img key is mapped, into image.
 */
package net.lorralia.colorfil.model;

import com.google.gson.annotations.SerializedName;

public class NotificationDesc {
    @SerializedName("img")
    public String image;
}
