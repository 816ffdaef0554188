package net.lorralia.colorfil.util.Json;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class JsonUtil {

    private static final Gson gson = new Gson();

    /**
     * Only JsonSyntaxException gives false; any other exception from Gson propagates to the
     * caller.
     */
    public static boolean isJson(String jsonString) {
        try {
            gson.fromJson(jsonString, Object.class);
        } catch (JsonSyntaxException ex) {
            return false;
        }
        return true;
    }
}
