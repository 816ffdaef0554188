/*
 * Form POST reporting a comment with a numeric reason type; the free-text reason is added only
 * when non-null.
 */
package net.lorralia.colorfil.api;

import net.lorralia.colorfil.util.http.FormPostRequest;

public class CommentReport extends FormPostRequest {
    public CommentReport(String uuid, int comment_pk, int reason_type, String reason) {
        super();
        this.urlString = AppConfig.POSTS_COMMENT_REPORT_URL;

        addPart("uuid", uuid);
        addPart("comment_pk", String.valueOf(comment_pk));
        addPart("reason_type", String.valueOf(reason_type));
        if (reason != null)
            addPart("reason", reason);
    }
}
