/*
 * Gson model holding a version string for each platform, read from the "android" and "iOS" keys.
 */
package net.lorralia.colorfil.api;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AppVersionInfo implements Serializable {

    @SerializedName("android")
    public String android;
    @SerializedName("iOS")
    public String ios;
}
