package net.lorralia.colorfil.util.http;

import android.util.Log;

import java.io.IOException;

import net.lorralia.colorfil.util.AppInfo;
import net.lorralia.colorfil.util.Network.OkhttpClientManager;

import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Util for doing an uncached GET request to server
 */
public class GetRequest {
    private final OkHttpClient client = OkhttpClientManager.getInstance().getClient();
    public String urlString;

    /**
     * urlString must be set first. noCache makes OkHttp refuse an unvalidated cached response. Non-2xx
     * responses are returned, not thrown. The caller must close the Response.
     */
    public Response run() throws IOException {
        Request request = new Request.Builder().cacheControl(new CacheControl.Builder().noCache().build()).url(urlString)
                .build();

        Response response = null;
        try {
            response = client.newCall(request).execute();
            // Logs only in debuggable builds.
            if (AppInfo.isDebuggable())
                Log.e("test", "response " + response.isSuccessful() + " " + urlString + " get");

        } catch (IOException e) {
            throw e;
        }
        return response;
    }
}
