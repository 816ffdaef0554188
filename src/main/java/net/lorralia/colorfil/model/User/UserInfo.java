/*
 * Extends BasicResult, so one JSON object yields both the code and the nested user object.
 */
package net.lorralia.colorfil.model.User;

import com.google.gson.annotations.SerializedName;

import net.lorralia.colorfil.model.BasicResult;

public class UserInfo extends BasicResult {
    @SerializedName("user")
    public User user;
}
