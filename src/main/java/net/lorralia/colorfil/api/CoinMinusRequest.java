/*
 * Form POST that sends this device's UUID and a type number to the COIN_MINUS address, loading the
 * stored config first if that address is empty.
 */
package net.lorralia.colorfil.api;

import net.lorralia.colorfil.App;
import net.lorralia.colorfil.util.http.FormPostRequest;

public class CoinMinusRequest extends FormPostRequest {
    public CoinMinusRequest(int typeNo) {
        AppConfig.initCheck(AppConfig.COIN_MINUS);
        this.urlString = AppConfig.COIN_MINUS;
        addPart("uuid", App.getUUID());
        addPart("typeNo", String.valueOf(typeNo));
    }
}
