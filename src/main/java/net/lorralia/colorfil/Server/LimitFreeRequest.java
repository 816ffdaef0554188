package net.lorralia.colorfil.Server;

import net.lorralia.colorfil.util.http.GetRequest;

/**
 * This class represents a request to get limited free info.
 */
public class LimitFreeRequest extends GetRequest {
    public LimitFreeRequest() {
        urlString = "https://cdn.example/Production/LimitFree";
    }
}
