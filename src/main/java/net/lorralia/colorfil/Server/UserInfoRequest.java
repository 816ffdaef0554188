package net.lorralia.colorfil.Server;

import net.lorralia.colorfil.App;
import net.lorralia.colorfil.util.Network.PostRequest;

/**
 * This class represents a request to get user info.
 */
public class UserInfoRequest extends PostRequest {

    public UserInfoRequest() {
        url = "http://api.example/standby/sandbox/get-user-info";
        addParam("uuid", App.getUuid());
    }
}
