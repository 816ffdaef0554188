/*
 * Realm table for PaintingCategory with one row per id, written by PaintingCategory.save.
 * getOriginal rebuilds a plain PaintingCategory from a row and passes the stored name through
 * checkLocalString, which swaps a known category name for its display string from the app's
 * resources. Image fields hold the URLs built by save, while the link fields keep the raw text.
 */
package net.lorralia.colorfil.model.painting;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import net.lorralia.colorfil.App;
import net.lorralia.colorfil.R;

public class PaintingCategoryForRealm extends RealmObject {

    /**
     * Mirrors PaintingCategory.id; save looks the row up first because Realm's createObject
     * rejects a primary key that already exists.
     */
    @PrimaryKey
    public int id;

    /**
     * Kept as received; localization happens only on read, in getOriginal.
     */
    public String name;


    /**
     * One of the STATE_ codes in PaintingCategory, stored without checks.
     */
    public int state;

    public int index;

    /**
     * Full URL from PaintingCategory.save, or null when the source id was null or the text null.
     */
    public String image;

    // social media
    public String facebook;
    public String twitter;
    public String instagram;
    public String youtube;

    // self site link
    public String site;
    public String site2;

    /**
     * URL forms, built the same way as image.
     */
    public String siteImage2;

    public String siteImage;

    public int continew;


    /**
     * Copies every stored field and changes only name; the result is a plain object that stays
     * usable after the Realm instance is closed.
     */
    public PaintingCategory getOriginal() {

        PaintingCategory object = new PaintingCategory();

        object.id = id;


        // A name that matches no check string comes back unchanged.
        object.name = checkLocalString(name);

        object.state = state;
        object.index = index;

        object.image = image;

        object.facebook = facebook;
        object.twitter = twitter;
        object.instagram = instagram;
        object.youtube = youtube;

        object.site = site;
        object.site2 = site2;

        object.siteImage = siteImage;
        object.siteImage2 = siteImage2;

        object.continew = continew;

        return object;
    }


    // 알려진 카테고리 이름이면 로컬 string 리소스의 이름으로 바꾼다
    public String checkLocalString(String string) {

        String target = string;

        // Example: an input equal to the message check string, in any letter case, returns the
        // message display string and skips the remaining tests.
        if (App.getContext().getString(R.string.main_page_category_check_message).equalsIgnoreCase(string)) {
            target = App.getContext().getString(R.string.main_page_category_message);
        } else if (App.getContext().getString(R.string.main_page_category_check_mandalas).equalsIgnoreCase(string)) {
            target = App.getContext().getString(R.string.main_page_category_mandalas);
        } else if (App.getContext().getString(R.string.main_page_category_check_animal).equalsIgnoreCase(string)) {
            target = App.getContext().getString(R.string.main_page_category_animal);
        } else if (App.getContext().getString(R.string.main_page_category_check_object).equalsIgnoreCase(string)) {
            target = App.getContext().getString(R.string.main_page_category_object);
        } else if (App.getContext().getString(R.string.main_page_category_check_florals).equalsIgnoreCase(string)) {
            target = App.getContext().getString(R.string.main_page_category_florals);
        } else if (App.getContext().getString(R.string.main_page_category_check_cat).equalsIgnoreCase(string)) {
            target = App.getContext().getString(R.string.main_page_category_cat);
        } else if (App.getContext().getString(R.string.main_page_category_check_alphabet).equalsIgnoreCase(string)) {
            target = App.getContext().getString(R.string.main_page_category_alphabet);
        } else if (App.getContext().getString(R.string.main_page_category_check_number).equalsIgnoreCase(string)) {
            target = App.getContext().getString(R.string.main_page_category_number);
        } else if (App.getContext().getString(R.string.main_page_category_check_lowpolys).equalsIgnoreCase(string)) {
            target = App.getContext().getString(R.string.main_page_category_lowpolys);

        } else if (App.getContext().getString(R.string.main_page_category_check_lifesyle).equalsIgnoreCase(string)) {
            target = App.getContext().getString(R.string.main_page_category_lifesyle);
        } else if (App.getContext().getString(R.string.main_page_category_check_fantasy).equalsIgnoreCase(string)) {
            target = App.getContext().getString(R.string.main_page_category_fantasy);
        } else if (App.getContext().getString(R.string.main_page_category_check_patterns).equalsIgnoreCase(string)) {
            target = App.getContext().getString(R.string.main_page_category_patterns);
        } else if (App.getContext().getString(R.string.main_page_category_check_places).equalsIgnoreCase(string)) {
            target = App.getContext().getString(R.string.main_page_category_places);
        } else if (App.getContext().getString(R.string.main_page_category_check_food).equalsIgnoreCase(string)) {
            target = App.getContext().getString(R.string.main_page_category_food);
        } else if (App.getContext().getString(R.string.main_page_category_check_sea_life).equalsIgnoreCase(string)) {
            target = App.getContext().getString(R.string.main_page_category_sea_life);
        } else if (App.getContext().getString(R.string.main_page_category_check_people).equalsIgnoreCase(string)) {
            target = App.getContext().getString(R.string.main_page_category_people);

        } else if (App.getContext().getString(R.string.main_page_category_check_art).equalsIgnoreCase(string)) {
            target = App.getContext().getString(R.string.main_page_category_art);
        } else if (App.getContext().getString(R.string.main_page_category_check_diy).equalsIgnoreCase(string)) {
            target = App.getContext().getString(R.string.main_page_category_diy);
        } else if (App.getContext().getString(R.string.main_page_category_check_fashion).equalsIgnoreCase(string)) {
            target = App.getContext().getString(R.string.main_page_category_fashion);
        } else if (App.getContext().getString(R.string.main_page_category_check_brand).equalsIgnoreCase(string)) {
            target = App.getContext().getString(R.string.main_page_category_brand);
        } else if (App.getContext().getString(R.string.main_page_category_check_cardgame).equalsIgnoreCase(string)) {
            target = App.getContext().getString(R.string.main_page_category_cardgame);
        } else if (App.getContext().getString(R.string.main_page_category_check_cultural).equalsIgnoreCase(string)) {
            target = App.getContext().getString(R.string.main_page_category_cultural);
        }


        // Names without a matching branch fall through unchanged, so such categories keep their
        // stored name.
        return target;
    }


}
