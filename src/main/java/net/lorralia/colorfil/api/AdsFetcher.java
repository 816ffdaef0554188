/*
 * Builds a GET request for the ads list address, loading the stored config first if needed.
 */
package net.lorralia.colorfil.api;

import net.lorralia.colorfil.util.http.GetRequest;

public class AdsFetcher extends GetRequest {
    public AdsFetcher() {
        AppConfig.initCheck(AppConfig.ADS_LIST);
        urlString = AppConfig.ADS_LIST;
    }
}
