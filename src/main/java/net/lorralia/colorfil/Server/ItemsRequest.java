package net.lorralia.colorfil.Server;

import net.lorralia.colorfil.util.http.GetRequest;

/**
 * This class represents a request to get the item list of a category.
 */
public class ItemsRequest extends GetRequest {
    public ItemsRequest(int categoryKey) {
        urlString = RequestURL.baseUrl + categoryKey + ".list";
    }
}
