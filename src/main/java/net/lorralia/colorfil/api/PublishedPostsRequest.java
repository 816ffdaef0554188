/*
 * Form POST for the posts-following list of the given uuid; page is sent only when positive.
 */
package net.lorralia.colorfil.api;

import net.lorralia.colorfil.util.http.FormPostRequest;

public class PublishedPostsRequest extends FormPostRequest {
    public PublishedPostsRequest(String uuid, int page) {
        super();
        this.urlString = AppConfig.POSTS_FOLLOWING_URL;

        addPart("uuid", uuid);
        if (page > 0)
            addPart("page", String.valueOf(page));
    }
}
