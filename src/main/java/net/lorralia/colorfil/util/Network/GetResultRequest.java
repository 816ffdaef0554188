package net.lorralia.colorfil.util.Network;

import android.util.Log;

import java.io.IOException;

import net.lorralia.colorfil.util.AppInfo;

import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Util for doing an uncached GET request to server
 */
public class GetResultRequest {
    private final OkHttpClient client = OkhttpClientManager.getInstance().getClient();
    public String url;

    /**
     * url must be set first. noCache makes OkHttp refuse an unvalidated cached response. Non-2xx
     * responses are returned, not thrown. The caller must close the Response.
     */
    public Response execute2() throws IOException {
        Request request = new Request.Builder().cacheControl(new CacheControl.Builder().noCache().build()).url(url)
                .build();

        Response response = null;
        try {
            response = client.newCall(request).execute();
            // Logs only in debuggable builds.
            if (AppInfo.isDebuggable())
                Log.e("test", "response " + response.isSuccessful() + " " + url + " get");

        } catch (IOException e) {
            throw e;
        }
        return response;
    }
}
