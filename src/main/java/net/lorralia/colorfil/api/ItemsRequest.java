/*
 * GET request whose URL is the ITEMS base, passed to initCheck first.
 */
package net.lorralia.colorfil.api;

import net.lorralia.colorfil.util.http.GetRequest;

public class ItemsRequest extends GetRequest {

    public ItemsRequest(int os) {
        AppConfig.initCheck(AppConfig.ITEMS);
        urlString = AppConfig.ITEMS;
    }
}
