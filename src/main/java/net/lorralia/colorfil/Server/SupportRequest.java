package net.lorralia.colorfil.Server;

import net.lorralia.colorfil.util.Network.GetResultRequest;

/**
 * This class represents a request to get support info.
 */
public class SupportRequest extends GetResultRequest {
    public SupportRequest() {
        url = RequestURL.supportUrl;
    }
}
