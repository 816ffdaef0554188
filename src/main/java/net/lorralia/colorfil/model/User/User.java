/*
 * Gson fills coin from the JSON "coin" key; UserInfo nests this object.
 */
package net.lorralia.colorfil.model.User;

import com.google.gson.annotations.SerializedName;

public class User {
    @SerializedName("coin")
    public int coin;
}
