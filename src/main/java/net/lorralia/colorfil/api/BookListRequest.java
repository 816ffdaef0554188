/*
 * Builds a GET request for the BOOK_LIST address, loading the stored config first if needed.
 */
package net.lorralia.colorfil.api;

import net.lorralia.colorfil.util.http.GetRequest;

public class BookListRequest extends GetRequest {

    public BookListRequest() {
        AppConfig.initCheck(AppConfig.BOOK_LIST);

        this.urlString = AppConfig.BOOK_LIST;
    }
}
