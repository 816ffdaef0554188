/*
 * GET request asking the COUPON endpoint to obtain a coupon for a uuid, with justUse fixed at 0.
 */
package net.lorralia.colorfil.api;

import net.lorralia.colorfil.util.http.GetRequest;

public class CouponObtainRequest extends GetRequest {

    public CouponObtainRequest(String uuid, String coupon) {
        AppConfig.initCheck(AppConfig.COUPON);
        urlString = AppConfig.COUPON + "obtain&uuid=" + uuid + "&coupon=" + coupon + "&justUse=0";
    }
}
