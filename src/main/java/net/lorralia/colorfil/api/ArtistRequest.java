/*
 * Builds a GET request for the ARTISTS_LIST address, loading the stored config first if needed.
 */
package net.lorralia.colorfil.api;

import net.lorralia.colorfil.util.http.GetRequest;

public class ArtistRequest extends GetRequest {

    public ArtistRequest() {
        AppConfig.initCheck(AppConfig.ARTISTS_LIST);

        this.urlString = AppConfig.ARTISTS_LIST;
    }
}
