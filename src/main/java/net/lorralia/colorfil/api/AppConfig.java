/*
 * Holds the app's server addresses and settings as static fields that the request classes read
 * when they are built. Most list addresses start empty. applyConfig fills them from a JSON config
 * parsed with Gson and saves that JSON to AppPreferences, so isExistConfig can restore it on a
 * later start. initCheck lets a request reload the stored config while an address is empty; the
 * caller must read its field again afterwards, because the argument is only a copy of the string.
 * The posts, device, friends and popular addresses are fixed from DEFAULT_API when the class
 * loads.
 */
package net.lorralia.colorfil.api;

import com.google.gson.Gson;

import net.lorralia.colorfil.util.preferences.AppPreferences;

public class AppConfig {

    public static final String CONFIG_URL = "https://resources.example/res_production/Config.json";

    public static String DEBUG_URL = "";

    /**
     * Set only by applyConfig, which always gives it a trailing slash. CATEGORY, ITEMS, POPULAR,
     * LIMIT_FREE, ADS_LIST, BOOK_LIST and ARTISTS_LIST are built by appending config paths to it.
     */
    public static String BASE_URL = "";
    public static String CATEGORY = "";
    public static String ITEMS = "";
    public static String POPULAR = "";
    public static String LIMIT_FREE = "";
    public static String ADS_LIST = "";
    public static String BOOK_LIST = "";
    public static String ARTISTS_LIST = "";
    public static String COUNT = "";
    public static String VERSION = "";
    public static String NEED_UPDATE = "";
    public static String SALE_PURCHASE = "";
    public static String COUPON = "";
    public static String SUPPORT = "";
    public static String BASE_COIN_URL = "";
    public static String USER_INFO = "";
    public static String COIN_PRICE_TYPE = "";
    public static String COIN_PLUS = "";
    public static String COIN_MINUS = "";

    public static final String THUM_LIST = "Thumbnail.list";
    public static final String THUM_ZIP = "Package";

    public static String CMS_IMAGE_URL = "http://cms.example/";

    public static String IMAGE_URL = "http://resources.example/";
    public static String DEFAULT_API = "https://manager.example/api/app/app/";
    public static String CONTINEW_UPLOAD_URL = "https://www.partner.example/mng/upload.mng.php";
    public static String CONTINEW_EDIT_URL = "https://www.partner.example/custom/app.php";

    /**
     * These are concatenated once, when the class initializes, so assigning DEFAULT_API later does
     * not change them.
     */
    public static String POSTS_UPLOAD_URL = DEFAULT_API + "posts/add";
    public static String POSTS_HIDE_URL = DEFAULT_API + "posts/hide";
    public static String POSTS_LIST_URL = DEFAULT_API + "posts/gets";
    public static String POSTS_LIKE_URL = DEFAULT_API + "posts/like";
    public static String POSTS_UNLIKE_URL = DEFAULT_API + "posts/unlike";
    public static String POSTS_LIKE_LIST_URL = DEFAULT_API + "posts/like_list";
    public static String POSTS_REDRAW_URL = DEFAULT_API + "posts/redraw";
    public static String POSTS_REPORT_URL = DEFAULT_API + "posts/report";
    public static String POSTS_COMMENT_ADD_URL = DEFAULT_API + "posts/comment/add";
    public static String POSTS_COMMENT_DELETE_URL = DEFAULT_API + "posts/comment/delete";
    public static String POSTS_COMMENT_LIST_URL = DEFAULT_API + "posts/comment/gets";
    public static String POSTS_COMMENT_REPORT_URL = DEFAULT_API + "posts/comment/report";
    public static String POSTS_INFO_URL = DEFAULT_API + "posts/info";

    public static String POSTS_FOLLOWING_URL = DEFAULT_API + "posts/following_list";

    public static String USER_INFO_URL = DEFAULT_API + "device/info";
    public static String USER_INFO_MODIFY_URL = DEFAULT_API + "device/modify";
    public static String USER_HAS_NICK_URL = DEFAULT_API + "device/has_nick";
    public static String USER_REPORT_URL = DEFAULT_API + "device/profile/report";
    public static String USER_SEARCH_URL = DEFAULT_API + "device/search";

    public static String FRIENDS_URL = DEFAULT_API + "friends/gets";
    public static String FRIENDS_FOLLOW_URL = DEFAULT_API + "friends/follow";
    public static String FRIENDS_UNFOLLOW_URL = DEFAULT_API + "friends/unfollow";

    public static String NOTIFICATION_LIST_URL = DEFAULT_API + "notifications/gets";

    public static String GOOGLE_TRANSLATE_URL = "https://translation.googleapis.com/language/translate/v2";
    public static String POPULAR_POST_DAILY_LIST_URL = DEFAULT_API + "popular/posts";
    public static String POPULAR_USER_DAILY_LIST_URL = DEFAULT_API + "popular/users";

    /**
     * They stay 0 and empty until a config containing configSaveColors is applied.
     */
    public static int AREA_COLOR_SAVE_TIME;
    public static int AREA_COLOR_SAVE_REQUEST_SIZE;
    public static String AREA_COLOR_SAVE_URL = "";

    /**
     * A stored string of 10 characters or fewer counts as absent. The result is true whenever the
     * string is long enough, even if applyConfig then finds no base_url and changes nothing.
     */
    public static boolean isExistConfig() {
        String config = AppPreferences.getInstance().getConfig();
        if (config == null) return false;
        if(config.length() > 10) {
            applyConfig(config);
            return true;
        }
        return false;
    }

    public static void setConfig(String config) {
        applyConfig(config);
    }

    /**
     * Fields are overwritten, and the raw JSON saved, only when the JSON parses and has a
     * base_url; otherwise the current values stay. Example: a base_url of "res" becomes "res/", so
     * a categroy_list of "cat.json" gives CATEGORY "res/cat.json".
     */
    private static void applyConfig(String config) {
        if (config != null && config.length() > 10) {
            ConfigResponse appConfig = new Gson().fromJson(config, ConfigResponse.class);
            if (appConfig != null) {
                if(appConfig.base_url != null) {
                    AppPreferences.getInstance().setConfig(config);

                    BASE_URL = appConfig.base_url;
                    if (!BASE_URL.endsWith("/")) {
                        BASE_URL += "/";
                    }

                    CATEGORY = BASE_URL + appConfig.categroy_list;
                    ITEMS = BASE_URL + appConfig.items;
                    POPULAR = BASE_URL + appConfig.popular;
                    LIMIT_FREE = BASE_URL + appConfig.limit_free;
                    ADS_LIST = BASE_URL + appConfig.ads_list;

                    // These values are copied as given and are not joined to BASE_URL.
                    COUNT = appConfig.count;
                    VERSION = appConfig.version;
                    // needUpdate is optional. When it is absent, NEED_UPDATE keeps its earlier value.
                    if (appConfig.needUpdate != null) {
                        NEED_UPDATE = appConfig.needUpdate.android;
                    }
                    SALE_PURCHASE = appConfig.discount;
                    COUPON = appConfig.coupon;
                    BOOK_LIST = BASE_URL + appConfig.book_list;
                    ARTISTS_LIST = BASE_URL + appConfig.artists_list;

                    if (appConfig.configSaveColors != null) {
                        // The save URL is the config's url with "colorfil" appended directly, with
                        // no separator added.
                        AREA_COLOR_SAVE_URL = appConfig.configSaveColors.url + "colorfil";
                        AREA_COLOR_SAVE_TIME = appConfig.configSaveColors.time;
                        AREA_COLOR_SAVE_REQUEST_SIZE = appConfig.configSaveColors.size;
                    }

                }
            } else {
                // When the JSON parses to null, the stored config is applied again instead.
                isExistConfig();
            }
        }
    }

    /**
     * require is the current value of the caller's address field, and a null value throws on
     * length(). Example: AdsFetcher passes ADS_LIST while it is still "", the stored config fills
     * ADS_LIST, and AdsFetcher then reads the field again.
     */
    public static void initCheck(String require) {
        if (require.length() == 0 || BASE_URL.length() == 0) {
            AppConfig.isExistConfig();
        }
    }
}
