/*
 * Form POST for a device profile by d_pk; my_pk is sent only when positive, so zero or a negative
 * value leaves it out.
 */
package net.lorralia.colorfil.api;

import net.lorralia.colorfil.util.http.FormPostRequest;

public class UserProfileRequest extends FormPostRequest {
    public UserProfileRequest(int d_pk, int my_pk) {
        super();
        this.urlString = AppConfig.USER_INFO_URL;

        addPart("d_pk", String.valueOf(d_pk));
        if (my_pk > 0)
            addPart("my_pk", String.valueOf(my_pk));
    }
}
