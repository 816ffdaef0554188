package net.lorralia.colorfil.Server;

import net.lorralia.colorfil.util.http.GetRequest;

/**
 * This class represents a request to get update info.
 */
public class NeedUpdateRequest extends GetRequest {
    public NeedUpdateRequest() {
        urlString = "https://cdn.example/Production/Update.Google";
    }
}
