package net.lorralia.colorfil.Server;

import net.lorralia.colorfil.util.Network.GetResultRequest;

/**
 * This class represents a request to get thum zip.
 */
public class ThumZipRequest extends GetResultRequest {
    public ThumZipRequest(String url_for_zip) {
        url = url_for_zip;
    }
}
