/*
 * Multipart POST that likes a post on behalf of the given uuid.
 */
package net.lorralia.colorfil.api;

import net.lorralia.colorfil.util.http.MultipartRequest;

public class LikeRequest extends MultipartRequest {
    public LikeRequest(String uuid, int post_pk) {
        super();
        this.urlString = AppConfig.POSTS_LIKE_URL;
        addPart("uuid", uuid);
        addPart("post_pk", String.valueOf(post_pk));
    }
}
