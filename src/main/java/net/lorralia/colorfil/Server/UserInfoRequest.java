package net.lorralia.colorfil.Server;

import net.lorralia.colorfil.App;
import net.lorralia.colorfil.util.http.FormPostRequest;

/**
 * This class represents a request to get user info.
 */
public class UserInfoRequest extends FormPostRequest {

    public UserInfoRequest() {
        urlString = "http://api.example/standby/sandbox/get-user-info";
        addPart("uuid", App.getUUID());
    }
}
