/*
 * Comment list reply: a total count plus the returned Comment entries under list, with
 * BaseResponse status fields.
 */
package net.lorralia.colorfil.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CommentListResponse extends BaseResponse {
    @SerializedName("total")
    public int total;
    @SerializedName("list")
    public ArrayList<Comment> commentArrayList;
}
