package net.lorralia.colorfil.Server;

import net.lorralia.colorfil.util.http.GetRequest;

/**
 * This class represents a request to get coin price info.
 */
public class CoinPriceInfoRequest extends GetRequest {
    public CoinPriceInfoRequest() {
        urlString = "http://api.example/standby/sandbox/get-price-type";
    }
}
