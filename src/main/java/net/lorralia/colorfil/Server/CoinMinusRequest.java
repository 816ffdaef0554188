package net.lorralia.colorfil.Server;

import net.lorralia.colorfil.App;
import net.lorralia.colorfil.util.Network.PostRequest;

/**
 * This class represents a request to subtract coins.
 */
public class CoinMinusRequest extends PostRequest {

    public CoinMinusRequest(int typeno) {
        url = "http://api.example/standby/sandbox/coin/minus";
        addParam("uuid", App.getUuid());
        addParam("typeNo", String.valueOf(typeno));
    }
}
