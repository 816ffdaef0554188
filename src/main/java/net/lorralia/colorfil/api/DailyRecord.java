/*
 * Gson model of one day's record: the day and state as strings, with an integer amount.
 */
package net.lorralia.colorfil.api;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DailyRecord implements Serializable {
    @SerializedName("day")
    public String day;
    @SerializedName("state")
    public String state;
    @SerializedName("amount")
    public int amount;
}
