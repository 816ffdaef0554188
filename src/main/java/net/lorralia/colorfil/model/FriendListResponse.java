/*
 * Friend list reply: a total count and the FriendUser entries under list, plus BaseResponse status
 * fields.
 */
package net.lorralia.colorfil.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class FriendListResponse extends BaseResponse {
    @SerializedName("total")
    public int total;
    @SerializedName("list")
    public ArrayList<FriendUser> friendArrayList;
}
