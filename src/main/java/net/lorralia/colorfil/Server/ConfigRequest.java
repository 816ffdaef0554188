package net.lorralia.colorfil.Server;

import net.lorralia.colorfil.util.Network.PostRequest;

/**
 * This class represents a request for a configuration value by name.
 */
public class ConfigRequest extends PostRequest {

    public ConfigRequest(String name) {
        url = "";
        addParam("name", name);
    }
}
