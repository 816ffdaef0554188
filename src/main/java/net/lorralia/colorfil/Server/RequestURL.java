/*
 * Builds the endpoint strings once, in the static initializer that runs when the class is first
 * used, by appending fixed suffixes to AppInfo.getServerUrl(). baseUrl is the bare server URL that
 * callers extend themselves.
 */
package net.lorralia.colorfil.Server;

import net.lorralia.colorfil.util.AppInfo;

/**
 * This class holds URL constants.
 */
public class RequestURL {
    public static final String categoryListUrl;
    public static final String baseUrl;
    public static final String versionUrl;
    public static final String supportUrl;
    public static final String packageUrl;
    public static final String thumbnailListUrl;

    static {
        categoryListUrl = AppInfo.getServerUrl() + "Category.list";
        baseUrl = AppInfo.getServerUrl();
        versionUrl = AppInfo.getServerUrl() + "Version";
        supportUrl = AppInfo.getServerUrl() + "Support";
        packageUrl = AppInfo.getServerUrl() + "Package";
        thumbnailListUrl = AppInfo.getServerUrl() + "Thumbnail.list";
    }
}
