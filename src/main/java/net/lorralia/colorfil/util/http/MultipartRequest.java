package net.lorralia.colorfil.util.http;

import java.io.File;
import java.io.IOException;

import net.lorralia.colorfil.util.Network.OkhttpClientManager;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Util for doing a multipart form POST request to server, with text parts and file parts.
 */
public class MultipartRequest {
    public static final MediaType MEDIA_TYPE_JPEG = MediaType.parse("image/jpeg");
    public static final MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");

    private final OkHttpClient client = OkhttpClientManager.getInstance().getClient();
    private final MultipartBody.Builder bodyBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
    public String urlString;

    public void addPart(String key, String value) {
        bodyBuilder.addFormDataPart(key, value);
    }

    public void addFormDataPart(String name, String fileName, File file, MediaType mediaType) {
        bodyBuilder.addFormDataPart(name, fileName, RequestBody.create(mediaType, file));
    }

    /**
     * urlString and at least one part must be set first. The caller must close the Response.
     */
    public Response run() throws IOException {
        Request request = new Request.Builder().url(urlString).post(bodyBuilder.build()).build();
        return client.newCall(request).execute();
    }
}
