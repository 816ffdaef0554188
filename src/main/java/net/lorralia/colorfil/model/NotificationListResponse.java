/*
 * Notification list reply: a total count plus Notification2 entries under list, with BaseResponse
 * status fields.
 */
package net.lorralia.colorfil.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class NotificationListResponse extends BaseResponse {
    @SerializedName("total")
    public int total;
    @SerializedName("list")
    public ArrayList<Notification2> notiArrayList;
}
