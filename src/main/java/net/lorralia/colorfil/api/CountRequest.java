package net.lorralia.colorfil.api;

import net.lorralia.colorfil.util.http.GetRequest;
import net.lorralia.colorfil.util.preferences.AppPreferences;

public class CountRequest extends GetRequest {

    public CountRequest(String os, int pk) {
        AppConfig.initCheck(AppConfig.COUNT);
        // The book parameter is added only when pk is positive; zero or less asks without a book.
        if (pk > 0) {
            urlString = AppConfig.COUNT + os + "&os=android&uuid=" + AppPreferences.getInstance().getUid() + "&book=" + pk;
        } else {
            urlString = AppConfig.COUNT + os + "&os=android&uuid=" + AppPreferences.getInstance().getUid();
        }
    }
}
