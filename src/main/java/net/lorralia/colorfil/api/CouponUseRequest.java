/*
 * GET request asking the COUPON endpoint to use a coupon type code for the given uuid.
 */
package net.lorralia.colorfil.api;

import net.lorralia.colorfil.util.http.GetRequest;

public class CouponUseRequest extends GetRequest {

    public CouponUseRequest(String uuid, String couponTypeCode) {
        AppConfig.initCheck(AppConfig.COUPON);
        urlString = AppConfig.COUPON + "use&uuid=" + uuid + "&couponTypeCode=" + couponTypeCode;
    }
}
