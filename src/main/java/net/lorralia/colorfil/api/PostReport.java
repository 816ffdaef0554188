/*
 * Multipart POST reporting a post with a numeric reason type; the free-text reason is added only
 * when non-null.
 */
package net.lorralia.colorfil.api;

import net.lorralia.colorfil.util.http.MultipartRequest;

public class PostReport extends MultipartRequest {
    public PostReport(String uuid, int post_pk, int reason_type, String reason) {
        super();
        this.urlString = AppConfig.POSTS_REPORT_URL;
        addPart("uuid", uuid);
        addPart("post_pk", String.valueOf(post_pk));
        addPart("reason_type", String.valueOf(reason_type));
        if (reason != null) {
            addPart("reason", reason);
        }
    }
}
