package net.lorralia.colorfil.Server;

import net.lorralia.colorfil.util.http.GetRequest;

/**
 * This class represents a request to get Thumbnail.list.
 */
public class ThumItemRequest extends GetRequest {
    public ThumItemRequest() {
        urlString = RequestURL.thumbnailListUrl;
    }
}
