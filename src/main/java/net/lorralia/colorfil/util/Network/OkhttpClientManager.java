package net.lorralia.colorfil.util.Network;

import okhttp3.OkHttpClient;

/**
 * GetRequest and FormPostRequest both take their client from here. They therefore share one
 * OkHttpClient and its connection pool. The client uses the default builder settings.
 */
public class OkhttpClientManager {
    private static OkhttpClientManager instance;
    private OkHttpClient client;

    public static OkhttpClientManager getInstance() {
        if (instance == null) {
            instance = new OkhttpClientManager();
        }

        return instance;
    }

    private OkhttpClientManager() {
        ensureClient();
    }

    public OkHttpClient getClient() {
        ensureClient();
        return client;
    }

    private void ensureClient() {
        if (client == null) {
            client = new OkHttpClient().newBuilder().build();
        }
    }
}
