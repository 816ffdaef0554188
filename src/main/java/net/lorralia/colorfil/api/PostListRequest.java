/*
 * Form POST for a page of posts, selected by type and pk, with optional paging and sorting fields.
 */
package net.lorralia.colorfil.api;

import android.util.Log;

import net.lorralia.colorfil.util.http.FormPostRequest;

public class PostListRequest extends FormPostRequest {
    public PostListRequest(String type, String uuid, int pk, int page, int count_per_page, String sort_type) {
        super();
        this.urlString = AppConfig.POSTS_LIST_URL;

        addPart("type", type);
        // A null uuid is still sent, as an empty string, and is logged as an error.
        if (uuid != null) {
            addPart("uuid", uuid);
        } else {
            addPart("uuid", "");
            Log.e("test", "uuid no");
        }
        addPart("pk", String.valueOf(pk));
        // page and count_per_page are sent only when positive, and sort_type only when non-null.
        if (page > 0)
            addPart("page", String.valueOf(page));
        if (count_per_page > 0)
            addPart("count_per_page", String.valueOf(count_per_page));
        if (sort_type != null)
            addPart("sort_type", sort_type);
    }
}
