/*
 * Builds a form POST to the coin-minus endpoint that sends App.getUUID() as uuid and the given
 * type number, as text, as typeNo.
 */
package net.lorralia.colorfil.Server;

import net.lorralia.colorfil.App;
import net.lorralia.colorfil.util.http.FormPostRequest;

/**
 * This class represents a request to subtract coins.
 */
public class CoinMinusRequest extends FormPostRequest {

    public CoinMinusRequest(int typeno) {
        urlString = "http://api.example/standby/sandbox/coin/minus";
        addPart("uuid", App.getUUID());
        addPart("typeNo", String.valueOf(typeno));
    }
}
