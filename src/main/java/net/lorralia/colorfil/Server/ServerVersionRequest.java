package net.lorralia.colorfil.Server;

import net.lorralia.colorfil.util.http.GetRequest;

/**
 * This class represents a request to get server version.
 */
public class ServerVersionRequest extends GetRequest {
    public ServerVersionRequest() {
        urlString = RequestURL.versionUrl;
    }
}
