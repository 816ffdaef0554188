package net.lorralia.colorfil.Server;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * This class implement model of thumbnail data.
 */
public class ThumItem implements Serializable {

    @SerializedName(value = "pk")
    public int primaryKey;

    @SerializedName(value = "thumbnail")
    public String thumbnail;

}
