package net.lorralia.colorfil.Server;

import net.lorralia.colorfil.util.Network.GetResultRequest;

/**
 * This class represents a request to get limited free info.
 */
public class LimitFreeRequest extends GetResultRequest {
    public LimitFreeRequest() {
        url = "https://cdn.example/Production/LimitFree";
    }
}
