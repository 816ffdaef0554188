/*
 * Form POST that sends this device's UUID and a type number to the COIN_PLUS address, loading the
 * stored config first if that address is empty.
 */
package net.lorralia.colorfil.api;

import net.lorralia.colorfil.App;
import net.lorralia.colorfil.util.http.FormPostRequest;

public class CoinPlusRequest extends FormPostRequest {
    public CoinPlusRequest(int typeNo) {
        AppConfig.initCheck(AppConfig.COIN_PLUS);
        this.urlString = AppConfig.COIN_PLUS;
        addPart("uuid", App.getUUID());
        addPart("typeNo", String.valueOf(typeNo));
    }
}
