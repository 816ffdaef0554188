/*
 * This is the same form POST aimed at the coin-plus endpoint, with uuid from App.getUUID() and
 * typeNo sent as text.
 */
package net.lorralia.colorfil.Server;

import net.lorralia.colorfil.App;
import net.lorralia.colorfil.util.http.FormPostRequest;

/**
 * This class represents a request to add coins.
 */
public class CoinPlusRequest extends FormPostRequest {

    public CoinPlusRequest(int typeno) {
        urlString = "http://api.example/standby/sandbox/coin/plus";
        addPart("uuid", App.getUUID());
        addPart("typeNo", String.valueOf(typeno));
    }
}
