package net.lorralia.colorfil.Server;

import net.lorralia.colorfil.util.Network.GetResultRequest;

/**
 * This class represents a request to get coin price info.
 */
public class CoinPriceInfoRequest extends GetResultRequest {
    public CoinPriceInfoRequest() {
        url = "http://api.example/standby/sandbox/get-price-type";
    }
}
