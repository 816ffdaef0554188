/*
 * Carries one artist's profile between the API, the Realm database and callers. ArtistBuilder
 * either loads a stored ArtistRealm row by id and copies it through getOriginal, or fills a new
 * instance from a parsed ArtistItem, turning image keys into CMS URLs. save writes the instance's
 * scalar fields back into the row with the same id, creating that row if absent. build and save
 * each open and close their own default Realm, so neither needs an open Realm from the caller.
 */
package net.lorralia.colorfil.model.artist;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;

import java.io.Serializable;
import java.util.ArrayList;

import net.lorralia.colorfil.api.AppConfig;
import net.lorralia.colorfil.model.book.BookRealm;
import net.lorralia.colorfil.model.painting.PaintingItem;
import net.lorralia.colorfil.model.painting.PaintingItemForRealm;

public class Artist implements Serializable {

	public static final int STATE_VISIBLE = 0;
	public static final int STATE_NO_VISIBLE = 1;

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
	 * Starts at -1, so an instance from build's empty branch has a state equal to neither
	 * STATE_VISIBLE nor STATE_NO_VISIBLE.
	 */
	public int state = -1;
	public long newTime;
	public boolean isNewArtist;
	public boolean isNewItem;
	/**
	 * Filled only by ArtistRealm.getOriginal with the stored row's lists; buildForAPI leaves both
	 * lists null.
	 */
	public RealmList<PaintingItemForRealm> paintingItems;
    public RealmList<BookRealm> bookItems;

	public ArrayList<PaintingItem> paintingItemArrayList;

	protected Artist() {
	}

	public static class ArtistBuilder {

		public Artist build(final int artistPk) {
			Realm realm = Realm.getDefaultInstance();
			RealmResults<ArtistRealm> results = realm.where(ArtistRealm.class).equalTo("id", artistPk).findAll();
			Artist artistItem;
			// With no row for the id, the result is an empty Artist whose id is 0 and state is -1.
			if (results.size() > 0) {
				ArtistRealm realmItem = results.get(0);
				artistItem = realmItem.getOriginal();
			} else {
				artistItem = new Artist();
			}
			realm.close();
			return artistItem;
		}

		public Artist buildForAPI(ArtistItem item, long newTime) {
			Artist artist = new Artist();
			artist.id = item.id;
			artist.nick = item.nick;
			artist.popular = item.popular;
			artist.profileImage = getResoureForType(item.profileImage);
			artist.coverImage = getResoureForType(item.coverImage);
			artist.sns = item.sns;
			artist.portfolio = item.portfolio;
			artist.shop = item.shop;
			artist.intro = item.intro;
			artist.newTime = newTime;
			// state takes the API's invsb value as is, with no mapping onto STATE_VISIBLE or
			// STATE_NO_VISIBLE.
			artist.state = item.invisible;
			return artist;
		}

		/**
		 * Null or the text "null" in any case yields null. Otherwise a key such as abc becomes
		 * CMS_IMAGE_URL plus "/users/abc.image", and the slash is added only when the base lacks a
		 * trailing one.
		 */
		public String getResoureForType(String res) {
			if (res == null) return null;
			if ("null".equalsIgnoreCase(res)) return null;
			String url = AppConfig.CMS_IMAGE_URL;
			if (!url.endsWith("/")) url += "/";
			url += "users/" + res + ".image";
			return url;
		}

	}

	public void save() {
		final Realm realm = Realm.getDefaultInstance();
		realm.beginTransaction();
		RealmResults<ArtistRealm> results = realm.where(ArtistRealm.class).equalTo("id", this.id).findAll();
		ArtistRealm row;
		// A missing row is created with this id as its primary key inside the open transaction, so
		// a first save inserts and later saves update the same row.
		if (results.size() == 0) {
			row = realm.createObject(ArtistRealm.class, this.id);
		} else {
			row = results.first();
		}

		row.realmSet$nick(this.nick);

		row.realmSet$popular(this.popular);
		row.realmSet$profileImage(this.profileImage);
		row.realmSet$coverImage(this.coverImage);
		row.realmSet$sns(this.sns);
		row.realmSet$portfolio(this.portfolio);
		row.realmSet$shop(this.shop);
		row.realmSet$intro(this.intro);
		row.realmSet$state(this.state);
		row.realmSet$newTime(this.newTime);
		// Only the scalar fields reach the row; paintingItems, bookItems and paintingItemArrayList
		// are not written.
		realm.copyToRealmOrUpdate(row);
        realm.commitTransaction();

        realm.close();
	}

}
