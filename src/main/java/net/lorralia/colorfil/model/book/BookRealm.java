/*
 * Realm-stored form of a book, keyed by id as primary key. Book.save writes fields through the
 * realmSet$ methods. getOriginal copies every stored field, newTime included, back into a new
 * Book. Each accessor pair reads or writes its field directly, and the constructor attaches a
 * Realm context only for a RealmObjectProxy instance.
 */
package net.lorralia.colorfil.model.book;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

public class BookRealm extends RealmObject {

    /**
     * Primary key that BookBuilder.build and Book.save use to find the row.
     */
    @PrimaryKey
    public int id;
    public String name;
    public long version;
    public int category;
    public int state;
    public int artist;
    /**
     * Stores BookItem's recommend value as passed on through Book.check.
     */
    public int check;
    public String thumbUrl;
    public String nameTextColor;
    public String nameBgColor;
    /**
     * getOriginal reads this, but Book.save leaves it as stored; it changes only through
     * realmSet$newTime.
     */
    public long newTime;
    /**
     * Stored as one String rather than as a list of rows.
     */
    public String paintingItemList;

    public BookRealm() {
        // Managed proxies need their Realm context attached on creation
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Returns a new Book holding copied values; bookSheetItemArrayList stays null and the ad
     * fields keep their defaults.
     */
    public Book getOriginal() {
        final Book bookItem = new Book();

        bookItem.id = realmGet$id();
        bookItem.name = realmGet$name();
        bookItem.version = realmGet$version();
        bookItem.artist = realmGet$artist();
        bookItem.category = realmGet$category();
        bookItem.thumbUrl = realmGet$thumbUrl();
        bookItem.state = realmGet$state();
        bookItem.check = realmGet$check();
        bookItem.nameBgColor = realmGet$nameBgColor();
        bookItem.nameTextColor = realmGet$nameTextColor();
        bookItem.paintingItemList = realmGet$paintingItemList();
        bookItem.newTime = realmGet$newTime();
        return bookItem;
    }



    public int realmGet$id() {
        return id;
    }

    public void realmSet$id(int value) {
        this.id = value;
    }

    public String realmGet$name() {
        return name;
    }

    public void realmSet$name(String value) {
        this.name = value;
    }

    public long realmGet$version() {
        return version;
    }

    public void realmSet$version(long value) {
        this.version = value;
    }

    public int realmGet$category() {
        return category;
    }

    public void realmSet$category(int value) {
        this.category = value;
    }

    public int realmGet$state() {
        return state;
    }

    public void realmSet$state(int value) {
        this.state = value;
    }

    public int realmGet$artist() {
        return artist;
    }

    public void realmSet$artist(int value) {
        this.artist = value;
    }

    public int realmGet$check() {
        return check;
    }

    public void realmSet$check(int value) {
        this.check = value;
    }

    public String realmGet$thumbUrl() {
        return thumbUrl;
    }

    public void realmSet$thumbUrl(String value) {
        this.thumbUrl = value;
    }

    public String realmGet$nameTextColor() {
        return nameTextColor;
    }

    public void realmSet$nameTextColor(String value) {
        this.nameTextColor = value;
    }

    public String realmGet$nameBgColor() {
        return nameBgColor;
    }

    public void realmSet$nameBgColor(String value) {
        this.nameBgColor = value;
    }

    public long realmGet$newTime() {
        return newTime;
    }

    public void realmSet$newTime(long value) {
        this.newTime = value;
    }

    public String realmGet$paintingItemList() {
        return paintingItemList;
    }

    public void realmSet$paintingItemList(String value) {
        this.paintingItemList = value;
    }
}
