package net.lorralia.colorfil.Server;

import net.lorralia.colorfil.util.Network.GetResultRequest;

/**
 * This class represents a request to get the package info.
 */
public class ThumZipUrlRequest extends GetResultRequest {
    public ThumZipUrlRequest() {
        url = RequestURL.packageUrl;
    }
}
