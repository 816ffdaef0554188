/*
 * Form POST for one post's details; uuid is added only when non-null.
 */
package net.lorralia.colorfil.api;

import net.lorralia.colorfil.util.http.FormPostRequest;

public class PostDetailRequest extends FormPostRequest {
    public PostDetailRequest(String uuid, int post_pk) {
        super();
        this.urlString = AppConfig.POSTS_INFO_URL;

        addPart("post_pk", String.valueOf(post_pk));
        if (uuid != null) {
            addPart("uuid", uuid);
        }
    }
}
