package net.lorralia.colorfil.util.http;

import android.util.Log;

import java.io.IOException;

import net.lorralia.colorfil.util.AppInfo;
import net.lorralia.colorfil.util.Network.OkhttpClientManager;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Util for doing a form POST request to server
 */
public class FormPostRequest {
    public String urlString;
    private final OkHttpClient client = OkhttpClientManager.getInstance().getClient();
    private FormBody.Builder formBuilder;

    /**
     * Posts the parts added so far (an empty form when there are none). urlString must be set.
     * Non-2xx responses are returned. The caller must close the Response.
     */
    public Response run() throws IOException {
        ensureBuilder();
        FormBody body = formBuilder.build();
        Request request = new Request.Builder().url(urlString).post(body).build();
        Response response = null;
        try {
            response = client.newCall(request).execute();
            if (AppInfo.isDebuggable())
                Log.e("test", "response " + response.isSuccessful() + " " + response.code() + " " + urlString + " post");
        } catch (IOException e) {
            throw e;
        }
        return response;
    }

    /**
     * The builder persists across run() calls. Parameters accumulate, so a later run()
     * resends every parameter added earlier.
     */
    public void ensureBuilder() {
        if (formBuilder == null) {
            formBuilder = new FormBody.Builder();
        }
    }

    public void addPart(String key, String value) {
        ensureBuilder();
        // Repeating a key sends each value as a separate form field.
        formBuilder.add(key, value);
    }
}
