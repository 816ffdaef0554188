/*
 * Multipart POST that modifies the device's profile. Only uuid is always sent.
 */
package net.lorralia.colorfil.api;

import java.io.File;

import net.lorralia.colorfil.util.http.MultipartRequest;

public class NickUpdateRequest extends MultipartRequest {
    public NickUpdateRequest(String uuid, String name, String email, File imageFile, String nick, String intro) {
        super();
        this.urlString = AppConfig.USER_INFO_MODIFY_URL;
        addPart("uuid", uuid);
        // Each optional field is added only when non-null, so the form carries just the values
        // passed. A given image goes up as the JPEG profileImage.jpg under userfile.
        if (name != null)
            addPart("name", name);
        if (email != null)
            addPart("email", email);
        if (nick != null)
            addPart("nick", nick);
        if(imageFile != null)
            addFormDataPart("userfile", "profileImage.jpg", imageFile, MEDIA_TYPE_JPEG);
        if(intro != null)
            addPart("intro", intro);
    }
}
