/*
 * Form POST reporting a user profile with a numeric reason type; the free-text reason is added
 * only when non-null.
 */
package net.lorralia.colorfil.api;

import net.lorralia.colorfil.util.http.FormPostRequest;

public class ProfileReport extends FormPostRequest {
    public ProfileReport(String uuid, int bad_user_pk, int reason_type, String reason) {
        super();
        this.urlString = AppConfig.USER_REPORT_URL;

        addPart("uuid", uuid);
        addPart("bad_user_pk", String.valueOf(bad_user_pk));
        addPart("reason_type", String.valueOf(reason_type));
        if (reason != null)
            addPart("reason", reason);
    }
}
