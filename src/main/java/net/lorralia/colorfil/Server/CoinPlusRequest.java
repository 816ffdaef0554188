package net.lorralia.colorfil.Server;

import net.lorralia.colorfil.App;
import net.lorralia.colorfil.util.Network.PostRequest;

/**
 * This class represents a request to add coins.
 */
public class CoinPlusRequest extends PostRequest {

    public CoinPlusRequest(int typeno) {
        url = "http://api.example/standby/sandbox/coin/plus";
        addParam("uuid", App.getUuid());
        addParam("typeNo", String.valueOf(typeno));
    }
}
