package net.lorralia.colorfil.api;

import net.lorralia.colorfil.util.http.FormPostRequest;

/**
 * Form POST searching users by nick; uuid is sent only when non-null and len only when positive.
 */
public class SearchRequest extends FormPostRequest {
    public SearchRequest(String uuid, String nick, int len) {
        super();
        this.urlString = AppConfig.USER_SEARCH_URL;

        if (uuid != null)
            addPart("uuid", uuid);
        addPart("nick", nick);
        if (len > 0)
            addPart("len", String.valueOf(len));
    }
}
