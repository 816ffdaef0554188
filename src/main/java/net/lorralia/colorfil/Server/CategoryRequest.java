package net.lorralia.colorfil.Server;

import net.lorralia.colorfil.util.Network.GetResultRequest;

/**
 * This class represents a request to get Category.list.
 */
public class CategoryRequest extends GetResultRequest {
    public CategoryRequest() {
        url = RequestURL.categoryListUrl;
    }
}
