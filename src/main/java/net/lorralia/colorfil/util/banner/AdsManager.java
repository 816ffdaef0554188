/*
 * Keeps one shared list of store items that is loaded from saved preferences or fetched over the
 * network, and filters it into cached selections by type, state, market, country, language and
 * whether the promoted app is already installed. The constructor behind getInstance loads the
 * saved JSON. requestAdsList later swaps in a fresh list on a background thread, clears all seven
 * cached selections and saves the raw response. Each getter locks the instance and rebuilds its
 * cache from adsList only when that cache is null, so setting a cache to null forces it to be
 * recomputed on the next call. Selections are ordered by StoreItem's natural ordering, and the
 * single-item getters take the first element after sorting.
 */
package net.lorralia.colorfil.util.banner;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import net.lorralia.colorfil.api.AdsFetcher;
import net.lorralia.colorfil.model.StoreItem;
import net.lorralia.colorfil.util.LocaleUtil;
import net.lorralia.colorfil.util.json.JsonUtils;
import net.lorralia.colorfil.util.preferences.AppPreferences;

import java.util.ArrayList;
import java.util.Collections;

import io.fabric.sdk.android.Fabric;
import okhttp3.Response;

public class AdsManager {

    /**
     * These type constants are compared case-insensitively against StoreItem.type, as are the
     * literal "popup" and "banner" types used below.
     */
    public final static String TYPE_TEMPLATE = "template";
    public final static String TYPE_TEMPLATE_BOOK = "templ_bk";
    public final static String TYPE_ARTIST_BANNER = "artrm_bnr";
    private static AdsManager instance;
    /**
     * adsList is the source for every selection, and the other lists are caches derived from it;
     * null means not built yet, while an empty list means built with no matches.
     */
    private ArrayList<StoreItem> adsList, templateAds, templateBookAds, bannerAds, artistBannerAds;
    /**
     * Single chosen items are cached the same way, but they stay null when nothing matches, so
     * their filter runs again on every call until something qualifies.
     */
    private StoreItem popupAd, defaultBannerAd, artistBannerAd;
    private OnAdsListener onAdsListener;
    private Gson gson;

    private AdsManager() {
        initAds();
    }

    public static AdsManager getInstance() {
        // Created lazily on the first call, and the constructor immediately tries to load the list
        // saved in preferences.
        if (instance == null) instance = new AdsManager();
        return instance;
    }

    public void setOnAdsListener(OnAdsListener onAdsListener) {
        this.onAdsListener = onAdsListener;
    }

    private void initAds() {
        setAdsList();
    }

    private Gson getGson() {
        if (gson == null) gson = new Gson();
        return gson;
    }

    /**
     * Checks only that a non-empty string is stored; it does not check that the string is valid
     * JSON.
     */
    public boolean isExistAdsList() {
        String str = AppPreferences.getInstance().getAdsList();
        if (str == null) return false;
        return str.length() > 0;
    }

    /**
     * Loads at most once, while adsList is null; invalid stored JSON leaves adsList null, so the
     * next getter call tries again.
     */
    public synchronized void setAdsList() {
        if (adsList == null) {
            String data = AppPreferences.getInstance().getAdsList();
            if (JsonUtils.isJSONValid(data)) {
                adsList = getGson().fromJson(data, new TypeToken<ArrayList<StoreItem>>() {}.getType());
            }
        }
    }

    /**
     * Returns at once, and the new list and the cache reset take effect only when the background
     * thread finishes.
     */
    public void requestAdsList() {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    AdsFetcher fetcher = new AdsFetcher();
                    try {
                        Response res = fetcher.run();
                        // The body is read before the success check, so a failed response still
                        // has its body consumed.
                        String resultStr = res.body().string();
                        if (res.isSuccessful() && JsonUtils.isJSONValid(resultStr)) {
                            ArrayList<StoreItem> parsed = getGson().fromJson(resultStr, new TypeToken<ArrayList<StoreItem>>() {}.getType());
                            // Locks the same monitor as the synchronized getters, so no getter can
                            // observe the new list with stale caches half cleared.
                            synchronized (AdsManager.this) {
                                adsList = parsed;
                                // The caches are cleared and the response is persisted only when
                                // Gson produced a non-null list.
                                if (adsList != null) {
                                    // drop cached selections so they are rebuilt from the new list
                                    popupAd = null;
                                    defaultBannerAd = null;
                                    templateAds = null;
                                    templateBookAds = null;
                                    bannerAds = null;
                                    artistBannerAd = null;
                                    artistBannerAds = null;
                                    // The raw JSON is saved so that setAdsList can restore this
                                    // list after a restart.
                                    AppPreferences.getInstance().setAdsList(resultStr);
                                    AppPreferences.getInstance().removeShowPopup();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } catch (InternalError e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the first sorted item of type "popup" with state of at least 3 that passes every
     * filter; the result is null when nothing qualifies.
     */
    public synchronized StoreItem getPopup() {
        if (popupAd == null) {
            setAdsList();
            if (adsList == null) return popupAd;
            ArrayList<StoreItem> data = new ArrayList<>();
            for (StoreItem adsInfo : adsList) {
                if ("popup".equalsIgnoreCase(adsInfo.type) && adsInfo.state >= 3) {
                    if (isMarketMatch(adsInfo) && isCountryMatch(adsInfo) && isLanguageMatch(adsInfo) && !isAppInstalled(adsInfo.appId)) {
                        data.add(adsInfo);
                    }
                }
            }
            if (data.size() > 0) {
                Collections.sort(data);
                popupAd = data.get(0);
            }
        }
        return popupAd;
    }

    /**
     * Same rules as getPopup but for "banner" items, and only those with categoryPk 0 count as the
     * default.
     */
    public synchronized StoreItem getDefaultBanner() {
        if (defaultBannerAd == null) {
            setAdsList();
            if (adsList == null) return defaultBannerAd;
            ArrayList<StoreItem> data = new ArrayList<>();
            for (StoreItem adsInfo : adsList) {
                if ("banner".equalsIgnoreCase(adsInfo.type) && adsInfo.state >= 3) {
                    if (adsInfo.categoryPk == 0 && isMarketMatch(adsInfo) && isCountryMatch(adsInfo) && isLanguageMatch(adsInfo) && !isAppInstalled(adsInfo.appId)) {
                        data.add(adsInfo);
                    }
                }
            }
            if (data.size() > 0) {
                Collections.sort(data);
                defaultBannerAd = data.get(0);
            }
        }
        return defaultBannerAd;
    }

    /**
     * Unlike getDefaultBanner this keeps banners of every category, so callers can look one up by
     * categoryPk; an empty result is cached and not rebuilt until requestAdsList clears it.
     */
    public synchronized ArrayList<StoreItem> getBannerAds() {
        if (bannerAds == null) {
            setAdsList();
            if (adsList == null) return bannerAds;
            bannerAds = new ArrayList<>();
            for (StoreItem adsInfo : adsList) {
                if ("banner".equalsIgnoreCase(adsInfo.type) && adsInfo.state >= 3) {
                    if (isMarketMatch(adsInfo) && isCountryMatch(adsInfo) && isLanguageMatch(adsInfo) && !isAppInstalled(adsInfo.appId)) {
                        bannerAds.add(adsInfo);
                    }
                }
            }
            if (bannerAds.size() > 1) {
                Collections.sort(bannerAds);
            }
        }
        return bannerAds;
    }

    /**
     * Returns the first banner in sorted order whose categoryPk equals the argument, or null when
     * the list is unavailable or nothing matches.
     */
    public synchronized StoreItem getBanner(int banner) {
        bannerAds = getBannerAds();
        if (bannerAds == null) return null;
        for(StoreItem item : bannerAds) {
            if(item.categoryPk == banner) return item;
        }
        return null;
    }

    /**
     * Runs the same lookup as getBanner but only reports whether a match exists.
     */
    public synchronized boolean isExitBanner(int banner) {
        bannerAds = getBannerAds();
        if (bannerAds == null) return false;
        for(StoreItem item : bannerAds) {
            if(item.categoryPk == banner) return true;
        }
        return false;
    }

    /**
     * Filters items of the artist banner type with the same state and audience checks and caches
     * the sorted list.
     */
    public synchronized ArrayList<StoreItem> getArtistBannerAds() {
        if (artistBannerAds == null) {
            setAdsList();
            if (adsList == null) return artistBannerAds;
            artistBannerAds = new ArrayList<>();
            for (StoreItem adsInfo : adsList) {
                if (TYPE_ARTIST_BANNER.equalsIgnoreCase(adsInfo.type) && adsInfo.state >= 3) {
                    if (isMarketMatch(adsInfo) && isCountryMatch(adsInfo) && isLanguageMatch(adsInfo) && !isAppInstalled(adsInfo.appId)) {
                        artistBannerAds.add(adsInfo);
                    }
                }
            }
            if (artistBannerAds.size() > 1) {
                Collections.sort(artistBannerAds);
            }
        }
        return artistBannerAds;
    }

    /**
     * Returns the first sorted artist banner, applying the same filters as getArtistBannerAds but
     * caching only the single item.
     */
    public synchronized StoreItem getArtistBanner() {
        if (artistBannerAd == null) {
            setAdsList();
            if (adsList == null) return artistBannerAd;
            ArrayList<StoreItem> data = new ArrayList<>();
            for (StoreItem adsInfo : adsList) {
                if (TYPE_ARTIST_BANNER.equalsIgnoreCase(adsInfo.type) && adsInfo.state >= 3) {
                    if (isMarketMatch(adsInfo) && isCountryMatch(adsInfo) && isLanguageMatch(adsInfo) && !isAppInstalled(adsInfo.appId)) {
                        data.add(adsInfo);
                    }
                }
            }
            if (data.size() > 0) {
                Collections.sort(data);
                artistBannerAd = data.get(0);
            }
        }
        return artistBannerAd;
    }

    /**
     * Builds the cache of template items that getNativeAds(int) filters by category.
     */
    private synchronized ArrayList<StoreItem> getTemplateAds() {
        if (templateAds == null) {
            setAdsList();
            if (adsList == null) return templateAds;
            templateAds = new ArrayList<>();
            for (StoreItem adsInfo : adsList) {
                if (TYPE_TEMPLATE.equalsIgnoreCase(adsInfo.type) && adsInfo.state >= 3) {
                    if (isMarketMatch(adsInfo) && isCountryMatch(adsInfo) && isLanguageMatch(adsInfo) && !isAppInstalled(adsInfo.appId)) {
                        templateAds.add(adsInfo);
                    }
                }
            }
            if (templateAds.size() > 1) {
                Collections.sort(templateAds);
            }
        }
        return templateAds;
    }

    /**
     * Builds the cache of book template items that getNativeAdsForBook filters by category.
     */
    private synchronized ArrayList<StoreItem> getTemplateBookAds() {
        if (templateBookAds == null) {
            setAdsList();
            if (adsList == null) return templateBookAds;
            templateBookAds = new ArrayList<>();
            for (StoreItem adsInfo : adsList) {
                if (TYPE_TEMPLATE_BOOK.equalsIgnoreCase(adsInfo.type) && adsInfo.state >= 3) {
                    if (isMarketMatch(adsInfo) && isCountryMatch(adsInfo) && isLanguageMatch(adsInfo) && !isAppInstalled(adsInfo.appId)) {
                        templateBookAds.add(adsInfo);
                    }
                }
            }
            if (templateBookAds.size() > 1) {
                Collections.sort(templateBookAds);
            }
        }
        return templateBookAds;
    }

    /**
     * Returns null only when no list could be loaded; otherwise it returns a new, possibly empty
     * list of template ads for this category, so callers may modify it without touching the cache.
     */
    public synchronized ArrayList<StoreItem> getNativeAds(int category) {
        templateAds = getTemplateAds();
        if (templateAds == null) return null;
        ArrayList<StoreItem> tempList = new ArrayList<>();
        tempList.addAll(templateAds);
        // This local list shadows the adsList field within this method.
        ArrayList<StoreItem> adsList = new ArrayList<>();
        try {
            for (StoreItem adsInfo : tempList) {
                if (adsInfo.categoryPk == category) {
                    adsList.add(adsInfo);
                }
            }
            if (adsList.size() > 1) {
                Collections.sort(adsList);
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            if (Fabric.isInitialized()) {
                Crashlytics.logException(e);
            }
        }
        return adsList;
    }

    /**
     * Works like getNativeAds(int) for book templates, but without the exception handling.
     */
    public synchronized ArrayList<StoreItem> getNativeAdsForBook(int category) {
        templateBookAds = getTemplateBookAds();
        if (templateBookAds == null) return null;
        ArrayList<StoreItem> tempList = new ArrayList<>();
        tempList.addAll(templateBookAds);
        ArrayList<StoreItem> adsList = new ArrayList<>();
        for (StoreItem adsInfo : tempList) {
            if (adsInfo.categoryPk == category) {
                adsList.add(adsInfo);
            }
        }
        if (adsList.size() > 1) {
            Collections.sort(adsList);
        }
        return adsList;
    }

    /**
     * Builds a fresh result on every call with no caching, and returns an empty list rather than
     * null when nothing is loaded; type must be non-null because its equalsIgnoreCase is called.
     */
    public synchronized ArrayList<StoreItem> getNativeAds(int category, String type) {
        ArrayList<StoreItem> itemList = new ArrayList<>();
        setAdsList();
        if (adsList == null) return itemList;
        for (StoreItem adsInfo : adsList) {
            if (type.equalsIgnoreCase(adsInfo.type) && adsInfo.state >= 3) {
                if (isMarketMatch(adsInfo) && isCountryMatch(adsInfo) && isLanguageMatch(adsInfo) && !isAppInstalled(adsInfo.appId)) {
                    itemList.add(adsInfo);
                }
            }
        }
        if (itemList.size() > 1) {
            Collections.sort(itemList);
        }
        ArrayList<StoreItem> adsList = new ArrayList<>();
        // The category filter runs after the sort, so the second sort below only reorders a subset
        // that is already in order.
        for (StoreItem adsInfo : itemList) {
            if (adsInfo.categoryPk == category) {
                adsList.add(adsInfo);
            }
        }
        if (adsList.size() > 1) {
            Collections.sort(adsList);
        }
        return adsList;
    }

    // exptCountry == 1 treats the listed countries as excluded
    private boolean isCountryMatch(StoreItem info) {
        // With a null country list the item never matches. In exclusion mode the loop stops at the
        // first entry that is either "all" or the user's country: for user "US", ["US","all"]
        // gives false and ["all","US"] gives true, while a list naming neither gives true. In
        // inclusion mode, "all" or the user's country must appear, otherwise the result stays
        // false.
        boolean result = false;
        if (info == null) return result;
        ArrayList<String> countries = info.country;
        int exptCountry = info.exptCountry;
        if (countries == null) return result;
        String country = LocaleUtil.getCountry();
        if (exptCountry == 1) {
            result = true;
            for (String str : countries) {
                if ("all".equalsIgnoreCase(str)) return true;
                if (country.equalsIgnoreCase(str)) return false;
            }
        } else {
            for (String str : countries) {
                if ("all".equalsIgnoreCase(str)) return true;
                if (country.equalsIgnoreCase(str)) return true;
            }
        }
        return result;
    }

    // exptLanguage == 1 treats the listed languages as excluded
    private boolean isLanguageMatch(StoreItem info) {
        // Applies the same rules as isCountryMatch to languages: a null list fails, and in
        // exclusion mode whichever of "all" or the user's language appears first decides the
        // result.
        boolean result = false;
        if (info == null) return result;
        ArrayList<String> languages = info.language;
        int exptLanguage = info.exptLanguage;
        if (languages == null) return result;
        String language = LocaleUtil.getLanguage();
        if (exptLanguage == 1) {
            result = true;
            for (String str : languages) {
                if ("all".equalsIgnoreCase(str)) return true;
                if (language.equalsIgnoreCase(str)) return false;
            }
        } else {
            for (String str : languages) {
                if ("all".equalsIgnoreCase(str)) return true;
                if (language.equalsIgnoreCase(str)) return true;
            }
        }
        return result;
    }

    private boolean isMarketMatch(StoreItem info) {
        boolean result = false;
        if (info == null) return result;
        // Matches only a market of "all" or "android", ignoring case; a null market fails.
        return info.market != null && ("all".equalsIgnoreCase(info.market) || "android".equalsIgnoreCase(info.market));
    }

    /**
     * A null appId counts as not installed, so an item without an app id is never filtered out by
     * this check.
     */
    private boolean isAppInstalled(String appId) {
        boolean isInstalled = false;
        if (appId != null) {
            isInstalled = LocaleUtil.isPackageInstalled(appId);
        }
        return isInstalled;
    }

    /**
     * Declares no methods; it is only the type that setOnAdsListener stores.
     */
    public interface OnAdsListener {

    }
}
