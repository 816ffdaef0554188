/*
 * Builds a GET request for the POPULAR address, loading the stored config first if needed.
 */
package net.lorralia.colorfil.api;

import net.lorralia.colorfil.util.http.GetRequest;

public class ArtistListRequest extends GetRequest {
    public ArtistListRequest() {
        AppConfig.initCheck(AppConfig.POPULAR);
        urlString = AppConfig.POPULAR;
    }
}
