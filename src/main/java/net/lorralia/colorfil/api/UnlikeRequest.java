/*
 * Multipart POST that removes a like from a post for the given uuid.
 */
package net.lorralia.colorfil.api;

import net.lorralia.colorfil.util.http.MultipartRequest;

public class UnlikeRequest extends MultipartRequest {
    public UnlikeRequest(String uuid, int post_pk) {
        super();
        this.urlString = AppConfig.POSTS_UNLIKE_URL;
        addPart("uuid", uuid);
        addPart("post_pk", String.valueOf(post_pk));
    }
}
