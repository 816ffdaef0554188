/*
 * GET request whose URL is the LIMIT_FREE base, passed to AppConfig.initCheck first.
 */
package net.lorralia.colorfil.api;

import net.lorralia.colorfil.util.http.GetRequest;

public class LimitFreeRequest extends GetRequest {

    public LimitFreeRequest() {
        AppConfig.initCheck(AppConfig.LIMIT_FREE);
        urlString = AppConfig.LIMIT_FREE;
    }
}
