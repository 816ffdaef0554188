package net.lorralia.colorfil.Server;

import net.lorralia.colorfil.util.http.GetRequest;

/**
 * This class represents a request to get discount info.
 */
public class SalePurchaseRequest extends GetRequest {
    public SalePurchaseRequest() {
        urlString = "https://cdn.example/Production/Discount";
    }
}
