/*
 * Form POST sending this device's UUID to the USER_INFO address, loading the stored config first
 * if that address is empty.
 */
package net.lorralia.colorfil.api;

import net.lorralia.colorfil.App;
import net.lorralia.colorfil.util.http.FormPostRequest;

public class UserInfoRequest extends FormPostRequest {
    public UserInfoRequest() {
        AppConfig.initCheck(AppConfig.USER_INFO);
        this.urlString = AppConfig.USER_INFO;
        addPart("uuid", App.getUUID());
    }
}
