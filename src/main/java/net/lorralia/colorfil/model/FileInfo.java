/*
 * JSON-mapped file description: its url plus int size and time values.
 */
package net.lorralia.colorfil.model;

import com.google.gson.annotations.SerializedName;

public class FileInfo {
    @SerializedName("url")
    public String url;
    @SerializedName("size")
    public int size;
    @SerializedName("time")
    public int time;
}
