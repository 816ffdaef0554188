package net.lorralia.colorfil.Server;

import net.lorralia.colorfil.util.Network.GetResultRequest;

/**
 * This class represents a request to get Thumbnail.list.
 */
public class ThumItemRequest extends GetResultRequest {
    public ThumItemRequest() {
        url = RequestURL.thumbnailListUrl;
    }
}
