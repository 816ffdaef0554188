/*
 * Form POST that deletes a comment, identified by its pk, for the user's uuid and the post.
 */
package net.lorralia.colorfil.api;

import net.lorralia.colorfil.util.http.FormPostRequest;

public class CommentDeleteRequest extends FormPostRequest {
    public CommentDeleteRequest(String uuid, int pk, int post_pk) {
        super();
        this.urlString = AppConfig.POSTS_COMMENT_DELETE_URL;

        addPart("uuid", uuid);
        addPart("pk", String.valueOf(pk));
        addPart("post_pk", String.valueOf(post_pk));
    }
}
