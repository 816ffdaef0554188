package net.lorralia.colorfil.Server;

import net.lorralia.colorfil.util.Network.GetResultRequest;

/**
 * This class represents a request to get discount info.
 */
public class SalePurchaseRequest extends GetResultRequest {
    public SalePurchaseRequest() {
        url = "https://cdn.example/Production/Discount";
    }
}
