package net.lorralia.colorfil.Server;

import net.lorralia.colorfil.util.http.FormPostRequest;

/**
 * This class represents a request for a configuration value by name.
 */
public class ConfigRequest extends FormPostRequest {

    public ConfigRequest(String name) {
        urlString = "";
        addPart("name", name);
    }
}
