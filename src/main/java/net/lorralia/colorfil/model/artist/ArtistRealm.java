/*
 * Realm-stored form of an artist, keyed by id as primary key. Artist.save writes fields through
 * the realmSet$ methods. getOriginal copies them back into a plain Artist, with the sheets and
 * books lists handed over as the same objects rather than rebuilt. Each realmGet$/realmSet$ pair
 * reads or writes its field directly. The constructor attaches a Realm context only when the
 * instance is a RealmObjectProxy.
 */
package net.lorralia.colorfil.model.artist;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

import net.lorralia.colorfil.model.book.BookRealm;
import net.lorralia.colorfil.model.painting.PaintingItemForRealm;

public class ArtistRealm extends RealmObject {

	/**
	 * Primary key: ArtistBuilder.build and Artist.save look rows up by it, and createObject sets
	 * it when a row is first inserted.
	 */
	@PrimaryKey
	public int id;
	public int popular;
	public String nick;
	public String profileImage;
	public String coverImage;
	public String sns;
	public String portfolio;
	public String shop;
	public String intro;
	/**
	 * Receives Artist.state through save, which can be -1 when that Artist came from build's empty
	 * branch.
	 */
	public int state;
	/**
	 * Holds the time the caller passed to buildForAPI, stored by Artist.save.
	 */
	public long newTime;
	public RealmList<PaintingItemForRealm> sheets;
	public RealmList<BookRealm> books;

	public ArtistRealm() {
		// Managed proxies need their Realm context attached on creation
		if (this instanceof RealmObjectProxy) {
			((RealmObjectProxy) this).realm$injectObjectContext();
		}
	}

	/**
	 * Builds a new Artist from this row's fields; isNewArtist, isNewItem and paintingItemArrayList
	 * keep their defaults.
	 */
	public Artist getOriginal() {
		final Artist artistItem = new Artist();
		artistItem.id = realmGet$id();
		artistItem.nick = realmGet$nick();
		artistItem.popular = realmGet$popular();
		artistItem.profileImage = realmGet$profileImage();
		artistItem.coverImage = realmGet$coverImage();
		artistItem.sns = realmGet$sns();
		artistItem.portfolio = realmGet$portfolio();
		artistItem.shop = realmGet$shop();
		artistItem.intro = realmGet$intro();
		artistItem.state = realmGet$state();
		artistItem.newTime = realmGet$newTime();
		// The Artist receives this row's own RealmList objects, not copies.
		artistItem.paintingItems = realmGet$sheets();
        artistItem.bookItems = realmGet$books();
		return artistItem;
	}


	public int realmGet$id() {
		return id;
	}

	public void realmSet$id(int value) {
		id = value;
	}

	public int realmGet$popular() {
		return popular;
	}

	public void realmSet$popular(int value) {
		popular = value;
	}

	public String realmGet$nick() {
		return nick;
	}

	public void realmSet$nick(String value) {
		nick = value;
	}

	public String realmGet$profileImage() {
		return profileImage;
	}

	public void realmSet$profileImage(String value) {
		profileImage = value;
	}

	public String realmGet$coverImage() {
		return coverImage;
	}

	public void realmSet$coverImage(String value) {
		coverImage = value;
	}

	public String realmGet$sns() {
		return sns;
	}

	public void realmSet$sns(String value) {
		sns = value;
	}

	public String realmGet$portfolio() {
		return portfolio;
	}

	public void realmSet$portfolio(String value) {
		portfolio = value;
	}

	public String realmGet$shop() {
		return shop;
	}

	public void realmSet$shop(String value) {
		shop = value;
	}

	public String realmGet$intro() {
		return intro;
	}

	public void realmSet$intro(String value) {
		intro = value;
	}

	public int realmGet$state() {
		return state;
	}

	public void realmSet$state(int value) {
		state = value;
	}

	public long realmGet$newTime() {
		return newTime;
	}

	public void realmSet$newTime(long value) {
		newTime = value;
	}

	/**
	 * Returns the raw RealmList type; getOriginal assigns it to Artist's typed paintingItems
	 * field.
	 */
	public RealmList realmGet$sheets() {
		return sheets;
	}

	public void realmSet$sheets(RealmList value) {
		sheets = value;
	}

    public RealmList realmGet$books() {
        return books;
    }

    public void realmSet$books(RealmList value) {
        books = value;
    }
}
