/*
 * Declares getter and setter pairs for an item model's stored fields: strings for link and three
 * URLs; ints for check, state, category and adState; longs for version and four time values; and
 * booleans for two download flags and an unzip flag. id is the only field with a getter but no
 * setter, so callers cannot change it through this interface.
 */
package io.realm;

public interface PaintingItemForRealmRealmProxyInterface {
    /**
     * Here id is a String, unlike the int id of the category interface.
     */
    public String realmGet$id();
    public int realmGet$check();
    public void realmSet$check(int value);
    public String realmGet$link();
    public void realmSet$link(String value);
    public String realmGet$thumbUrl();
    public void realmSet$thumbUrl(String value);
    public String realmGet$imgUrl();
    public void realmSet$imgUrl(String value);
    public String realmGet$paintingUrl();
    public void realmSet$paintingUrl(String value);
    public int realmGet$state();
    public void realmSet$state(int value);
    public int realmGet$category();
    public void realmSet$category(int value);
    public long realmGet$version();
    public void realmSet$version(long value);
    public int realmGet$adState();
    public void realmSet$adState(int value);
    public long realmGet$adTime();
    public void realmSet$adTime(long value);
    public long realmGet$newTime();
    public void realmSet$newTime(long value);
    public long realmGet$localDownloadTime();
    public void realmSet$localDownloadTime(long value);
    public boolean realmGet$isImgDownloadComplete();
    public void realmSet$isImgDownloadComplete(boolean value);
    public boolean realmGet$isPaintingDownloadComplete();
    public void realmSet$isPaintingDownloadComplete(boolean value);
    public boolean realmGet$isUnzip();
    public void realmSet$isUnzip(boolean value);
    public long realmGet$localUnZipTime();
    public void realmSet$localUnZipTime(long value);
}
