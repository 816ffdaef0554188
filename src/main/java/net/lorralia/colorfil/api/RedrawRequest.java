/*
 * Multipart POST to the redraw address carrying only the post's pk.
 */
package net.lorralia.colorfil.api;

import net.lorralia.colorfil.util.http.MultipartRequest;

public class RedrawRequest extends MultipartRequest {
    public RedrawRequest(int post_pk) {
        super();
        this.urlString = AppConfig.POSTS_REDRAW_URL;
        addPart("post_pk", String.valueOf(post_pk));
    }
}
