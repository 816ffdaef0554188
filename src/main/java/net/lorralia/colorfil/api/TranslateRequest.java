/*
 * Signed form POST to the Google Cloud Translation v2 endpoint, sending the text q, the target
 * language and the API key as form fields.
 */
package net.lorralia.colorfil.api;

import net.lorralia.colorfil.util.http.SignedFormPostRequest;

public class TranslateRequest extends SignedFormPostRequest {

    public TranslateRequest(String q, String target, String key) {
        super();
        this.urlString = AppConfig.GOOGLE_TRANSLATE_URL;

        addPart("q", q);
        addPart("target", target);
        addPart("key", key);
    }
}
