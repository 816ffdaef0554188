package net.lorralia.colorfil.Server;

import net.lorralia.colorfil.util.http.GetRequest;

/**
 * This class represents a request to get the popular list.
 */
public class PopularRequest extends GetRequest {

    public PopularRequest() {
        urlString = "https://cdn.example/Production/Popular.list";
    }
}
