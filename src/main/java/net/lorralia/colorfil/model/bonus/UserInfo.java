/*
 * Gson-mapped user fields carried in BonusInfo.user; the two dates stay as unparsed strings.
 */
package net.lorralia.colorfil.model.bonus;

import com.google.gson.annotations.SerializedName;

public class UserInfo {
    @SerializedName("seq")
    public int seq;
    @SerializedName("coin")
    public int coin;
    @SerializedName("status")
    public String status;
    @SerializedName("expire_date")
    public String expireDate;
    @SerializedName("start_date")
    public String startDate;
    @SerializedName("uuid")
    public String uuid;
}
