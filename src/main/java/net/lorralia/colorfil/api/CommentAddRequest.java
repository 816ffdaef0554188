/*
 * Form POST that adds a comment to a post; post_detail_pk is sent under the key post_d_pk.
 */
package net.lorralia.colorfil.api;

import net.lorralia.colorfil.util.http.FormPostRequest;

public class CommentAddRequest extends FormPostRequest {
    public CommentAddRequest(String uuid, int post_pk, int post_detail_pk, String content, String to) {
        super();
        this.urlString = AppConfig.POSTS_COMMENT_ADD_URL;

        addPart("uuid", uuid);
        addPart("post_pk", String.valueOf(post_pk));
        addPart("post_d_pk", String.valueOf(post_detail_pk));
        addPart("content", content);
        // The to field is sent only when given, and is left out of the form rather than sent
        // empty.
        if (to != null) {
            addPart("to", to);
        }
    }
}
