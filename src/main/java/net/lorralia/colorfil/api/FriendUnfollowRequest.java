/*
 * Form POST to the unfollow endpoint, with the same uuid and od_pk fields as the follow request.
 */
package net.lorralia.colorfil.api;

import net.lorralia.colorfil.util.http.FormPostRequest;

public class FriendUnfollowRequest extends FormPostRequest {

	public FriendUnfollowRequest(String my_uuid, int od_pk) {
		urlString = AppConfig.FRIENDS_UNFOLLOW_URL;
		addPart("uuid", my_uuid);
		addPart("od_pk", String.valueOf(od_pk));
	}
}
