package net.lorralia.colorfil.util.http;

import java.io.IOException;

import net.lorralia.colorfil.util.Network.OkhttpClientManager;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Util for doing a GET request that, unlike GetRequest, lets a cached response answer.
 */
public class CacheGetRequest {
    private final OkHttpClient client = OkhttpClientManager.getInstance().getClient();
    public String urlString;

    /**
     * urlString must be set first. The caller must close the Response.
     */
    public Response run() throws IOException {
        Request request = new Request.Builder().url(urlString).build();
        return client.newCall(request).execute();
    }
}
