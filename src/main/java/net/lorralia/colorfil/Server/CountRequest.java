package net.lorralia.colorfil.Server;

import net.lorralia.colorfil.util.Network.GetResultRequest;

/**
 * This class represents a request to get the used count of an item.
 */
public class CountRequest extends GetResultRequest {
    public CountRequest(String packageId) {
        url = "https://count-api.example/production/useditem?item=" + packageId;
    }
}
