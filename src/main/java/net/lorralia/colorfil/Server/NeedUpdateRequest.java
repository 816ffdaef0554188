package net.lorralia.colorfil.Server;

import net.lorralia.colorfil.util.Network.GetResultRequest;

/**
 * This class represents a request to get update info.
 */
public class NeedUpdateRequest extends GetResultRequest {
    public NeedUpdateRequest() {
        url = "https://cdn.example/Production/Update.Google";
    }
}
