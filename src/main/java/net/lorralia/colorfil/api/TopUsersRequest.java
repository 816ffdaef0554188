/*
 * Form POST for the daily popular users list; uuid is added only when non-null.
 */
package net.lorralia.colorfil.api;

import net.lorralia.colorfil.util.http.FormPostRequest;

public class TopUsersRequest extends FormPostRequest {
    public TopUsersRequest(String uuid) {
        super();
        this.urlString = AppConfig.POPULAR_USER_DAILY_LIST_URL;
        if (uuid != null) {
            addPart("uuid", uuid);
        }
    }
}
