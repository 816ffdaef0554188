package net.lorralia.colorfil.Server;

import net.lorralia.colorfil.util.Network.GetResultRequest;

/**
 * This class represents a request to get the popular list.
 */
public class PopularRequest extends GetResultRequest {

    public PopularRequest() {
        url = "https://cdn.example/Production/Popular.list";
    }
}
