package net.lorralia.colorfil.Server;

import net.lorralia.colorfil.util.http.GetRequest;

/**
 * This class represents a request to get the package info.
 */
public class ThumZipUrlRequest extends GetRequest {
    public ThumZipUrlRequest() {
        urlString = RequestURL.packageUrl;
    }
}
