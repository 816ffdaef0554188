package net.lorralia.colorfil.Server;

import net.lorralia.colorfil.util.http.GetRequest;

/**
 * This class represents a request to get thum zip.
 */
public class ThumZipRequest extends GetRequest {
    public ThumZipRequest(String url_for_zip) {
        urlString = url_for_zip;
    }
}
