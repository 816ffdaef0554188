/*
 * Stores app settings and timestamps in the private "AppProperty" SharedPreferences file through
 * one lazily created instance that shares a single editor. Every set method copies its value into
 * a field, puts it under its key and commits. Most getters reread preferences on each call and
 * refresh the field, while getSaveColors and getUuid return the field once it is non-null. Missing
 * keys read as true for firstInstall, notificationEnable and tutorial, false for mozbiEnable and
 * saleShow, -1 for the check times and 0 for resourceVersion and lastVisit.
 */
package net.lorralia.colorfil.util.PropertyManager;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;

import net.lorralia.colorfil.App;
import net.lorralia.colorfil.model.painting.ColorRecommend;

public class AppProperty {
    private static AppProperty instance = null;
    /**
     * Opened when the instance is built, so App.getContext() must already return a context; all
     * writers share the editor below.
     */
    private SharedPreferences preferences = App.getContext().getSharedPreferences("AppProperty", Context.MODE_PRIVATE);
    private SharedPreferences.Editor editor = preferences.edit();

    private boolean firstInstall;
    private long resourceVersion;
    private boolean mozbiEnable;
    private boolean notificationEnable;
    private long lastVisit;
    private String saveColors;

    private long saveCheck;
    private long saleShowCheck;
    private int fullAd;
    private boolean saleShow;

    private long colorRecommendCheck; // color recommend check time
    private long colorThemeCheck; // color theme check time
    private long colorCustomCheck; // 색상 custom check time

    private boolean tutorial;
    private String uuid;

    public static AppProperty getInstance() {
        if (instance == null) {
            instance = new AppProperty();
        }

        return instance;
    }

    private AppProperty() {

    }

    public void setFirstInstall(boolean firstInstall) {
        this.firstInstall = firstInstall;

        editor.putBoolean("firstInstall", this.firstInstall);
        // commit writes synchronously, so the value is stored when the setter returns.
        editor.commit();
    }

    public boolean isFirstInstall() {
        // A missing key reads as true, so a fresh install reports firstInstall until it is set to
        // false.
        firstInstall = preferences.getBoolean("firstInstall", true);

        return firstInstall;
    }

    public void setResourceVersion(long resourceVersion) {
        this.resourceVersion = resourceVersion;

        editor.putLong("resourceVersion", this.resourceVersion);
        editor.commit();
    }

    /**
     * 현재 리소스 버전.
     */
    public long getResourceVersion() {
        // Returns 0 when no version has been stored.
        resourceVersion = preferences.getLong("resourceVersion", 0);

        return resourceVersion;
    }

    public void setMozbiEnable(boolean mozbiEnable) {
        this.mozbiEnable = mozbiEnable;

        editor.putBoolean("mozbiEnable", this.mozbiEnable);
        editor.commit();
    }

    public boolean isMozbiEnable() {
        // Off unless explicitly enabled; MozibiManager.init returns early while this is false.
        mozbiEnable = preferences.getBoolean("mozbiEnable", false);

        return mozbiEnable;
    }

    public void setNotificationEnable(boolean notificationEnable) {
        this.notificationEnable = notificationEnable;

        editor.putBoolean("notificationEnable", this.notificationEnable);
        editor.commit();
    }

    public void setSaveColors(String saveColors) {
        this.saveColors = saveColors;
        editor.putString("saveColors", this.saveColors);
        editor.commit();
    }

    public boolean isNotificationEnable() {
        notificationEnable = preferences.getBoolean("notificationEnable", true);

        return notificationEnable;
    }

    public void setLastVisit(long lastVisit) {
        this.lastVisit = lastVisit;

        editor.putLong("lastVisit", this.lastVisit);
        editor.commit();
    }

    public long getLastVisit() {
        lastVisit = preferences.getLong("lastVisit", 0);

        return lastVisit;
    }

    public void saveInt(String key, int value) {
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * Any caller-given key works here; a missing key returns -1, which looks the same as a stored
     * -1.
     */
    public int getInt(String key) {
        return preferences.getInt(key, -1);
    }


    /**
     * Unlike most getters this caches: once the field is non-null it is returned without rereading
     * preferences, and setSaveColors keeps the field in step. While the stored value is null, each
     * call reads again.
     */
    public String getSaveColors() {
        if (saveColors != null) {
            return saveColors;
        } else {
            saveColors = preferences.getString("saveColors", null);
            return saveColors;
        }
    }

    public void setSaveCheck(long saveCheck) {
        this.saveCheck = saveCheck;
        editor.putLong("saveCheck", this.saveCheck);
        editor.commit();
    }

    public long getSaveCheck() {
        // Returns -1 when never set; the color check times below use the same default.
        saveCheck = preferences.getLong("saveCheck", -1);
        return saveCheck;
    }

    public void setFullAd(int fullAd) {
        this.fullAd = fullAd;
        // Stored under "fullAD", which differs in case from the field name; the getter reads the
        // same key.
        editor.putInt("fullAD", this.fullAd);
        editor.commit();
    }

    public int getFullAd() {
        // The fallback is the current field, which is 0 until setFullAd runs in this process.
        fullAd = preferences.getInt("fullAD", fullAd);
        return fullAd;
    }

    public void setSaleShowCheck(long saleShowCheck) {
        this.saleShowCheck = saleShowCheck;
        editor.putLong("saleShowCheck", this.saleShowCheck);
        editor.commit();
    }

    public long getSaleShowCheck() {
        saleShowCheck = preferences.getLong("saleShowCheck", -1);
        return saleShowCheck;
    }

    public void setSaleShow(boolean saleShow) {
        this.saleShow = saleShow;
        editor.putBoolean("saleShow", this.saleShow);
        editor.commit();
    }

    public boolean isSaleShow() {
        saleShow = preferences.getBoolean("saleShow", false);
        return saleShow;
    }

    public void setColorRecommendCheck(long colorRecommendCheck) {
        this.colorRecommendCheck = colorRecommendCheck;
        editor.putLong("colorRecommendCheck", this.colorRecommendCheck);
        editor.commit();
    }

    /**
     * color recommend check time
     */
    public long getColorRecommendCheck() {
        colorRecommendCheck = preferences.getLong("colorRecommendCheck", -1);
        return colorRecommendCheck;
    }

    /**
     * color theme check time
     */
    public void setColorThemeCheck(long colorThemeCheck) {
        this.colorThemeCheck = colorThemeCheck;
        editor.putLong("colorThemeCheck", this.colorThemeCheck);
        editor.commit();
    }

    public long getColorThemeCheck() {
        colorThemeCheck = preferences.getLong("colorThemeCheck", -1);
        return colorThemeCheck;
    }

    /**
     * 색상 custom check time
     */
    public void setColorCustomCheck(long colorCustomCheck) {
        this.colorCustomCheck = colorCustomCheck;
        editor.putLong("colorCustomCheck", this.colorCustomCheck);
        editor.commit();
    }

    public long getColorCustomCheck() {
        colorCustomCheck = preferences.getLong("colorCustomCheck", -1);
        return colorCustomCheck;
    }

    /**
     * Each color at index i goes to row i / 11, column i % 11; for example i = 13 writes key
     * Palette:Favorite:1:2. A null list writes nothing.
     */
    public void saveFavoritePalette(List<ColorRecommend> helpColors) {
        int colorSaveCount = 0;
        if (helpColors == null) {
            return;
        }
        for (int i = 0; i < helpColors.size(); i++) {
            int row = i / 11;
            int col = i % 11;
            editor.putInt("Palette:Favorite:" + row + ":" + col, helpColors.get(i).color);
            colorSaveCount++;
        }
        // Fills the remaining slots up to 44 with -1: five colors leave slots 5 to 43, 39 keys,
        // set to -1. A list of 44 or more skips this loop, and items past index 43 go to rows 4
        // and up.
        for (int i = colorSaveCount; i < 44; i++) {
            int row = i / 11;
            int col = i % 11;
            editor.putInt("Palette:Favorite:" + row + ":" + col, -1);
        }
        // One commit stores every palette key together.
        editor.commit();
    }

    public void setTutorial(boolean tutorial) {
        this.tutorial = tutorial;
        editor.putBoolean("tutorial", this.tutorial);
        editor.commit();
    }

    /**
     * app tutorial
     */
    public boolean isTutorial() {
        // A missing key reads as true, like firstInstall.
        tutorial = preferences.getBoolean("tutorial", true);
        return tutorial;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
        editor.putString("uuid", this.uuid);
        editor.commit();
    }

    /**
     * Cached the same way as getSaveColors: a non-null field is returned without rereading
     * preferences.
     */
    public String getUuid() {
        if (uuid != null) {
            return uuid;
        } else {
            uuid = preferences.getString("uuid", null);
            return uuid;
        }
    }
}
