package net.lorralia.colorfil.api;

import net.lorralia.colorfil.util.http.GetRequest;
import net.lorralia.colorfil.util.preferences.AppPreferences;

public class CountRequest extends GetRequest {

    public CountRequest(String paintingId, int bookId) {
        AppConfig.initCheck(AppConfig.COUNT);
        // The book parameter is added only when bookId is positive; zero or less asks without a book.
        if (bookId > 0) {
            urlString = AppConfig.COUNT + paintingId + "&os=android&uuid=" + AppPreferences.getInstance().getUid() + "&book=" + bookId;
        } else {
            urlString = AppConfig.COUNT + paintingId + "&os=android&uuid=" + AppPreferences.getInstance().getUid();
        }
    }
}
