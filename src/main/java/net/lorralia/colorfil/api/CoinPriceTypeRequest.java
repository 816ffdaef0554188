/*
 * Builds a GET request for the COIN_PRICE_TYPE address, loading the stored config first if needed.
 */
package net.lorralia.colorfil.api;

import net.lorralia.colorfil.util.http.GetRequest;

public class CoinPriceTypeRequest extends GetRequest {
    public CoinPriceTypeRequest() {
        AppConfig.initCheck(AppConfig.COIN_PRICE_TYPE);
        this.urlString = AppConfig.COIN_PRICE_TYPE;
    }
}
