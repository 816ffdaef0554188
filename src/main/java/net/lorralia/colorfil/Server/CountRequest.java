package net.lorralia.colorfil.Server;

import net.lorralia.colorfil.util.http.GetRequest;

/**
 * This class represents a request to get the used count of an item.
 */
public class CountRequest extends GetRequest {
    public CountRequest(String packageId) {
        urlString = "https://count-api.example/production/useditem?item=" + packageId;
    }
}
