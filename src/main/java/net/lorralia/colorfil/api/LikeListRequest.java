/*
 * Form POST for the users who liked a post, with optional paging.
 */
package net.lorralia.colorfil.api;

import android.util.Log;

import net.lorralia.colorfil.util.http.FormPostRequest;

public class LikeListRequest extends FormPostRequest {
    public LikeListRequest(String uuid, int post_pk, int page) {
        super();
        this.urlString = AppConfig.POSTS_LIKE_LIST_URL;

        // A null uuid is still sent, as an empty string, and is logged as an error.
        if (uuid != null) {
            addPart("uuid", uuid);
        } else {
            addPart("uuid", "");
            Log.e("test", "uuid no");
        }
        addPart("post_pk", String.valueOf(post_pk));
        if (page > 0)
            addPart("page", String.valueOf(page));
    }
}
