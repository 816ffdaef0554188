/*
 * Form POST for a post's comment list; the form carries post_pk and, optionally, a page number.
 */
package net.lorralia.colorfil.api;

import net.lorralia.colorfil.util.http.FormPostRequest;

public class CommentListRequest extends FormPostRequest {
    public CommentListRequest(String uuid, int post_pk, int page) {
        super();
        this.urlString = AppConfig.POSTS_COMMENT_LIST_URL;

        addPart("post_pk", String.valueOf(post_pk));
        // The page field is left out when page is zero or negative.
        if (page > 0)
            addPart("page", String.valueOf(page));
    }
}
