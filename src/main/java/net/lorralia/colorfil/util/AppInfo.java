/*
 * Reads this app's own package metadata through the PackageManager of App.getContext() to report
 * the version name, the version code and the debuggable flag. It also supplies a fixed server base
 * URL. Each lookup swallows NameNotFoundException and falls back to a default value.
 */
package net.lorralia.colorfil.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import net.lorralia.colorfil.App;

public class AppInfo {

    public static String getVersionName() {

        // Stays null if the package lookup throws, so callers must handle a null name.
        String version = null;
        try {
            PackageInfo pInfo = App.getContext().getPackageManager().getPackageInfo(App.getContext().getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return version;
    }

    public static String getVersionCode() {
        String versioncode = null;
        try {
            PackageInfo pInfo = App.getContext().getPackageManager().getPackageInfo(App.getContext().getPackageName(), 0);
            // Concatenating with an empty string turns the int code into text, for example 12
            // becomes "12".
            versioncode = pInfo.versionCode + "";
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versioncode;
    }

    public static boolean isDebuggable() {

        boolean debuggable = false;
        try {
            ApplicationInfo appinfo = App.getContext().getPackageManager().getApplicationInfo(App.getContext().getPackageName(), 0);
            // Masks the flags with FLAG_DEBUGGABLE; any nonzero result means the bit is set, and
            // otherwise the result is false.
            debuggable = ((appinfo != null) && (0 != (appinfo.flags & ApplicationInfo.FLAG_DEBUGGABLE)));
        } catch (PackageManager.NameNotFoundException e) {
        }
        return debuggable;
    }

    public static String getServerUrl() {
        try {
            ApplicationInfo appinfo = App.getContext().getPackageManager().getApplicationInfo(App.getContext().getPackageName(), 0);
            if (appinfo != null && (appinfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return "https://resource.studio.example/Production/";
    }
}
