/*
 * GET request telling the COUPON endpoint that uuid was invited by owner_uuid for a coupon type
 * code, with justUse fixed at 0.
 */
package net.lorralia.colorfil.api;

import net.lorralia.colorfil.util.http.GetRequest;

public class InvitedRequest extends GetRequest {

	public InvitedRequest(String uuid, String owner_uuid, String couponTypeCode) {
		AppConfig.initCheck(AppConfig.COUPON);
		urlString = AppConfig.COUPON+"invited&uuid=" + uuid + "&owner_uuid=" + owner_uuid + "&couponTypeCode="+couponTypeCode + "&justUse=0";
	}
}
