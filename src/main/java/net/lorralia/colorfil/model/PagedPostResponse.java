/*
 * Post list reply with a total; totalString has no annotation, so Gson maps it by the name
 * totalString.
 */
package net.lorralia.colorfil.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PagedPostResponse extends BaseResponse {
    public String totalString;
    @SerializedName("total")
    public int total;
    @SerializedName("list")
    public ArrayList<Post> postArrayList;
}
