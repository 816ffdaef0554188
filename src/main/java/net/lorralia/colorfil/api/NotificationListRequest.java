/*
 * Form POST listing notifications for a uuid; the page field is added only when page is positive.
 */
package net.lorralia.colorfil.api;

import net.lorralia.colorfil.util.http.FormPostRequest;

public class NotificationListRequest extends FormPostRequest {

	public NotificationListRequest(String uuid, int page) {
		urlString = AppConfig.NOTIFICATION_LIST_URL;
		addPart("uuid", uuid);
		if (page > 0) {
			addPart("page", String.valueOf(page));
		}
	}
}
