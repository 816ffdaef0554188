package net.lorralia.colorfil.Server;

import net.lorralia.colorfil.util.http.GetRequest;

/**
 * This class represents a request to get support info.
 */
public class SupportRequest extends GetRequest {
    public SupportRequest() {
        urlString = RequestURL.supportUrl;
    }
}
