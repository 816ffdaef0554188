package net.lorralia.colorfil.Server;

import net.lorralia.colorfil.util.Network.GetResultRequest;

/**
 * This class represents a request to get the item list of a category.
 */
public class ItemsRequest extends GetResultRequest {
    public ItemsRequest(int categoryKey) {
        url = RequestURL.baseUrl + categoryKey + ".list";
    }
}
