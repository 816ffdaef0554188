/*
 * Post list reply without a total count, unlike PagedPostResponse.
 */
package net.lorralia.colorfil.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PostListResponse extends BaseResponse {
    @SerializedName("list")
    public ArrayList<Post> postArrayList;
}
