/*
 * Multipart upload of one PNG file under the field colorfil_image with the fixed filename
 * image.png, plus a colorfil_ip text part.
 */
package net.lorralia.colorfil.api;

import java.io.File;

import net.lorralia.colorfil.util.http.MultipartRequest;

public class ImageUploadRequest2 extends MultipartRequest {

    public ImageUploadRequest2(File imageFile, String colorfil_ip) {
        urlString = AppConfig.CONTINEW_UPLOAD_URL;

        addFormDataPart("colorfil_image", "image.png", imageFile, MEDIA_TYPE_PNG);

        addPart("colorfil_ip", colorfil_ip);
    }
}
