package net.lorralia.colorfil.api;

import net.lorralia.colorfil.util.http.GetRequest;

public class VersionCheckRequest extends GetRequest {
    public VersionCheckRequest() {
        AppConfig.initCheck(AppConfig.VERSION);
        // Read after initCheck, since that call may replace VERSION.
        this.urlString = AppConfig.VERSION;
    }
}
