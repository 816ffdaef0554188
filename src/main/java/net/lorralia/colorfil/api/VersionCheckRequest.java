package net.lorralia.colorfil.api;

import net.lorralia.colorfil.util.http.GetRequest;

public class VersionCheckRequest extends GetRequest {
    public VersionCheckRequest() {
        // The server's resource version is the "version" of its config (AppConfig.VERSION holds
        // the number, not an address).
        this.urlString = new ConfigRequest().urlString;
    }
}
