/*
 * Builds a GET request for the SALE_PURCHASE address.
 */
package net.lorralia.colorfil.api;

import net.lorralia.colorfil.util.http.GetRequest;

public class SaleCheckRequest extends GetRequest {
    public SaleCheckRequest() {
        // The second comparison is between two equal literals, so the condition is always true and
        // initCheck always runs.
        if ("sandbox".equalsIgnoreCase("colorfil") || "colorfil".equalsIgnoreCase("colorfil")) {
            AppConfig.initCheck(AppConfig.SALE_PURCHASE);
        }
        this.urlString = AppConfig.SALE_PURCHASE;
    }
}
