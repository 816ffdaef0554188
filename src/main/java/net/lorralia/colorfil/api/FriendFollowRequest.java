/*
 * Form POST to the follow endpoint, sending the caller's uuid and the target's od_pk as text.
 */
package net.lorralia.colorfil.api;

import net.lorralia.colorfil.util.http.FormPostRequest;

public class FriendFollowRequest extends FormPostRequest {

	public FriendFollowRequest(String my_uuid, int od_pk) {
		urlString = AppConfig.FRIENDS_FOLLOW_URL;
		addPart("uuid", my_uuid);
		addPart("od_pk", String.valueOf(od_pk));
	}
}
