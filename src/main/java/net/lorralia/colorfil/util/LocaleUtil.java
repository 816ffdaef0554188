package net.lorralia.colorfil.util;

import android.content.pm.PackageManager;

import java.util.Locale;

import net.lorralia.colorfil.App;

/**
 * Device locale, app version and build facts that requests and screens read without a Context.
 */
public class LocaleUtil {

    public static boolean getIsDebug() {
        return AppInfo.isDebuggable();
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    public static String getVersionCode() {
        return AppInfo.getVersionCode();
    }

    public static String getVersionName() {
        return AppInfo.getVersionName();
    }

    /**
     * False when the package is not installed or the lookup fails.
     */
    public static boolean isPackageInstalled(String packageName) {
        try {
            App.getContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
