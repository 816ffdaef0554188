/*
 * Multipart POST to the posts hide address, carrying the user's uuid and the post's pk.
 */
package net.lorralia.colorfil.api;

import net.lorralia.colorfil.util.http.MultipartRequest;

public class DeletePostRequest extends MultipartRequest {
    public DeletePostRequest(String uuid, int post_pk) {
        super();
        this.urlString = AppConfig.POSTS_HIDE_URL;
        addPart("uuid", uuid);
        addPart("post_pk", String.valueOf(post_pk));
    }
}
