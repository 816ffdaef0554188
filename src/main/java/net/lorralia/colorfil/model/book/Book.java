/*
 * Carries one book between the API, the Realm database and callers, alongside fields inherited
 * from ContentItem such as thumbUrl, version, state, category and check. BookBuilder can load a
 * stored BookRealm by id, convert a row the caller holds, or fill a new Book from a parsed
 * BookItem with its image key turned into a URL. save writes the fields back into the row with the
 * same id, creating that row if absent. build by id and save each open and close their own default
 * Realm.
 */
package net.lorralia.colorfil.model.book;

import com.google.android.gms.ads.formats.NativeAppInstallAdView;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.Serializable;
import java.util.ArrayList;

import net.lorralia.colorfil.api.AppConfig;
import net.lorralia.colorfil.model.ContentItem;
import net.lorralia.colorfil.model.StoreItem;

public class Book extends ContentItem implements Serializable {

    public ArrayList<BookSheetItem> bookSheetItemArrayList;
    public int id;
    public int artist;
    public String name;
    public String nameTextColor;
    public String nameBgColor;
    public boolean isNew;
    public long newTime;
    /**
     * A single String copied as is from BookItem and on into BookRealm.
     */
    public String paintingItemList;

    /*광고 */
    public boolean isNativeAdview = false;
    public NativeAppInstallAdView adView;
    public StoreItem ads;
    public int adviewWidth = 0;
    public int adviewHeight = 0;
    public int adposition = 0;
    public int isNeedAdLoading = 0;

    public Book() {
    }

    public static class BookBuilder {
        public Book build(final int bookPk) {
            Realm realm = Realm.getDefaultInstance();
            RealmResults<BookRealm> results = realm.where(BookRealm.class).equalTo("id", bookPk).findAll();
            Book bookItem;
            if (results.size() > 0) {
                BookRealm realmItem = results.get(0);
                bookItem = realmItem.getOriginal();
            } else {
                bookItem = new Book();
            }
            realm.close();
            return bookItem;
        }

        /**
         * Converts a row the caller already holds, without opening or closing a Realm of its own.
         */
        public Book build(final BookRealm realmItem) {
            return realmItem.getOriginal();
        }

        /**
         * bookSheetItemArrayList is not copied, and newTime comes from the caller rather than from
         * the item.
         */
        public Book buildForAPI(BookItem item, long newTime) {
            Book book = new Book();
            book.id = item.id;
            book.thumbUrl = getResoureForType(item.thumbUrl);
            book.version = item.version;
            book.state = item.state;
            book.artist = item.artist;
            book.category = item.category;
            book.check = item.check;
            book.newTime = newTime;
            book.name = item.name;
            book.nameBgColor = item.nameBgColor;
            book.nameTextColor = item.nameTextColor;
            book.paintingItemList = item.paintingItemList;
             return book;
        }

        /**
         * Null or the text "null" in any case yields null. Otherwise a key such as abc becomes
         * IMAGE_URL plus "/books/abc.image", with the slash added only when IMAGE_URL lacks a
         * trailing one. Unlike the artist builder, this uses IMAGE_URL, not CMS_IMAGE_URL.
         */
        public String getResoureForType(String res) {
            if (res == null) return null;
            if ("null".equalsIgnoreCase(res)) return null;
            String url = AppConfig.IMAGE_URL;
            if (!url.endsWith("/")) url += "/";
            url += "books/" + res + ".image";
            return url;
        }

    }

    public void save() {
        final Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        RealmResults<BookRealm> results = realm.where(BookRealm.class).equalTo("id", this.id).findAll();
        BookRealm row;
        // A missing row is created with this id as primary key inside the open transaction; an
        // existing row is updated in place.
        if (results.size() == 0) {
            row = realm.createObject(BookRealm.class, this.id);
        } else {
            row = results.first();
        }
        row.realmSet$name(this.name);
        row.realmSet$nameBgColor(this.nameBgColor);
        row.realmSet$nameTextColor(this.nameTextColor);
        row.realmSet$nameTextColor(this.nameTextColor);
        row.realmSet$paintingItemList(this.paintingItemList);
        row.realmSet$version(this.version);
        row.realmSet$category(this.category);
        row.realmSet$artist(this.artist);
        row.realmSet$state(this.state);
        row.realmSet$check(this.check);
        // newTime is not written here, so the row's stored newTime stays as it was.
        row.realmSet$thumbUrl(this.thumbUrl);
        realm.copyToRealmOrUpdate(row);
        realm.commitTransaction();

        realm.close();
    }

}
