/*
 * Reply holding TopUser entries under list, with no total count.
 */
package net.lorralia.colorfil.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TopUserListResponse extends BaseResponse {
    @SerializedName("list")
    public ArrayList<TopUser> topUserArrayList;
}
