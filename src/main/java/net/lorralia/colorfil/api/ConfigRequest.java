/*
 * GET request whose URL is fixed at construction to the production Config.json.
 */
package net.lorralia.colorfil.api;

import net.lorralia.colorfil.util.http.GetRequest;

public class ConfigRequest extends GetRequest {

    public ConfigRequest() {
        urlString = "https://app-server.example/res_production/Config.json";
    }
}
