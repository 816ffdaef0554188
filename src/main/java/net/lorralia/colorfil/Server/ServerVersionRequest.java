package net.lorralia.colorfil.Server;

import net.lorralia.colorfil.util.Network.GetResultRequest;

/**
 * This class represents a request to get server version.
 */
public class ServerVersionRequest extends GetResultRequest {
    public ServerVersionRequest() {
        url = RequestURL.versionUrl;
    }
}
