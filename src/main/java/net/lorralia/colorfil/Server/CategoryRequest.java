package net.lorralia.colorfil.Server;

import net.lorralia.colorfil.util.http.GetRequest;

/**
 * This class represents a request to get Category.list.
 */
public class CategoryRequest extends GetRequest {
    public CategoryRequest() {
        urlString = RequestURL.categoryListUrl;
    }
}
