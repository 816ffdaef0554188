/*
 * GET request to the COUPON endpoint's my_list action that reports the uuid, the default locale,
 * the app version code and name, and the subscription state as subs 1 or 0.
 */
package net.lorralia.colorfil.api;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.Locale;

import net.lorralia.colorfil.App;
import net.lorralia.colorfil.util.LocaleUtil;
import net.lorralia.colorfil.util.http.GetRequest;

public class MyListRequest extends GetRequest {

    public MyListRequest(String uuid) {
        AppConfig.initCheck(AppConfig.COUPON);

        String firebaseToken = FirebaseInstanceId.getInstance().getToken();
        // When getToken returns null, the token parameter is left out instead of being sent as the
        // text "null"; every other parameter is the same in both branches.
        if(firebaseToken != null) {
            urlString = AppConfig.COUPON + "my_list&uuid=" + uuid + "&os=android&language=" + Locale.getDefault().toString() + "&token=" + firebaseToken + "&v_code=" + LocaleUtil.getVersionCode() + "&v_name=" + LocaleUtil.getVersionName() + "&subs=" + (App.hasSubscription ? 1 : 0);
        } else {
            urlString = AppConfig.COUPON + "my_list&uuid=" + uuid + "&os=android&language=" + Locale.getDefault().toString() + "&v_code=" + LocaleUtil.getVersionCode() + "&v_name=" + LocaleUtil.getVersionName() + "&subs=" + (App.hasSubscription ? 1 : 0);
        }
    }
}
