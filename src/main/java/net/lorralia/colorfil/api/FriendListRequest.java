/*
 * Form POST listing the users that d_pk follows or that follow d_pk, picked by passing
 * TYPE_FOLLOWING or TYPE_FOLLOWER.
 */
package net.lorralia.colorfil.api;

import net.lorralia.colorfil.util.http.FormPostRequest;

public class FriendListRequest extends FormPostRequest {

	public static final String TYPE_FOLLOWING = "following";
	public static final String TYPE_FOLLOWER = "follower";

	public FriendListRequest(int d_pk, String type, int myPk, int page, int countPerPage) {
		urlString = AppConfig.FRIENDS_URL;
		addPart("type", type);
		addPart("d_pk", String.valueOf(d_pk));
		// my_pk, page and count_per_page are each sent only when positive, so passing 0 for any of
		// them leaves that field out of the form.
		if (myPk > 0) {
			addPart("my_pk", String.valueOf(myPk));
		}
		if (page > 0) {
			addPart("page", String.valueOf(page));
		}
		if (countPerPage > 0) {
			addPart("count_per_page", String.valueOf(countPerPage));
		}
	}
}
