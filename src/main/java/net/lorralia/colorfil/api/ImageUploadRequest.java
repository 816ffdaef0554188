/*
 * Multipart POST that uploads a JPEG file under the field userfile, with the file name image.jpg,
 * together with uuid and item_pk.
 */
package net.lorralia.colorfil.api;

import java.io.File;

import net.lorralia.colorfil.util.http.MultipartRequest;

public class ImageUploadRequest extends MultipartRequest {

	public ImageUploadRequest(File imageFile, String uuid, String itemPk) {
		super();
		this.urlString = AppConfig.POSTS_UPLOAD_URL;
		addFormDataPart("userfile", "image.jpg", imageFile, MEDIA_TYPE_JPEG);
		addPart("uuid", uuid);
		addPart("item_pk", itemPk);
	}

}
