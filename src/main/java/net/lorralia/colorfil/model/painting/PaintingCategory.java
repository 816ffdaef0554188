/*
 * Describes a painting category parsed by Gson and mirrors it into Realm as a
 * PaintingCategoryForRealm row keyed by id. save upserts the row and rewrites image ids as full
 * URLs under AppConfig.IMAGE_URL. Builder.build reads a row back through getOriginal, while the
 * other builders make local categories with negative ids and resource names, which they do not
 * save. The protected constructor keeps creation inside this package, subclasses and Builder.
 */
package net.lorralia.colorfil.model.painting;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmResults;
import io.realm.Realm;

import net.lorralia.colorfil.App;
import net.lorralia.colorfil.R;
import net.lorralia.colorfil.api.AppConfig;

public class PaintingCategory {

    /**
     * Codes for state; save and build copy state as given without checking it against these.
     */
    public static final int STATE_REGIST = 1;
    public static final int STATE_STANDBY = 2;
    public static final int STATE_FREE = 3;
    public static final int STATE_SELLING = 4;
    @SerializedName("pk")
    public int id;

    @SerializedName("name")
    public String name;

    @SerializedName("state")
    public int state;

    @SerializedName("ordered")
    public int index;

    /**
     * Starts as a resource id from JSON; after save and Builder.build it holds the full URL,
     * because save stores the converted form and getOriginal copies it back as is.
     */
    @SerializedName("image")
    public String image;

    @SerializedName("facebook")
    public String facebook;
    @SerializedName("twitter")
    public String twitter;
    @SerializedName("instagram")
    public String instagram;
    @SerializedName("youtube")
    public String youtube;

    @SerializedName("site")
    public String site;
    @SerializedName("site2")
    public String site2;

    /**
     * The same id-to-URL change as for image applies to both site images.
     */
    @SerializedName("site_image2")
    public String siteImage2;


    @SerializedName("site_image")
    public String siteImage;

    @SerializedName("continew")
    public int continew;


    protected PaintingCategory() {
    }


    public void save() {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        RealmResults<PaintingCategoryForRealm> results = realm.where(PaintingCategoryForRealm.class)
                .equalTo("id", id).findAll();
        PaintingCategoryForRealm realmObject = null;
        // id is the primary key, so at most one row matches; Realm's createObject throws on an
        // existing key, which is why the query runs first.
        if (results.size() == 0) {
            realmObject = realm.createObject(PaintingCategoryForRealm.class, id);
        } else {
            realmObject = results.first();
        }

        realmObject.name = name;
        realmObject.state = state;
        realmObject.index = index;
        // Null or the text null stays null; anything else becomes a URL.
        realmObject.image = getResoureForType(image);
        realmObject.facebook = facebook;
        realmObject.twitter = twitter;
        realmObject.instagram = instagram;
        realmObject.youtube = youtube;
        realmObject.site = site;
        realmObject.site2 = site2;
        realmObject.siteImage = getResoureForType(siteImage);
        realmObject.siteImage2 = getResoureForType(siteImage2);
        realmObject.continew = continew;

        realm.copyToRealmOrUpdate(realmObject);
        realm.commitTransaction();
        realm.close();
    }

    /**
     * With IMAGE_URL base and resourceId 12, the result is base/category/12.image; a base that
     * already ends in a slash gets no second one.
     */
    private String getResoureForType(String resourceId) {
        if (resourceId == null) return null;
        if ("null".equalsIgnoreCase(resourceId)) return null;

        String url = AppConfig.IMAGE_URL;

        if (!url.endsWith("/")) {
            url += "/";
        }

        url += "category/";

        return url + resourceId + ".image";


    }

    public static class Builder {
        /**
         * Returns a detached copy with a localized name, or an empty category with id 0 when none
         * matches, since category_id is not set on it.
         */
        public PaintingCategory build(int category_id) {
            PaintingCategory obj = null;

            Realm realm = Realm.getDefaultInstance();

            RealmResults<PaintingCategoryForRealm> results =
                    realm.where(PaintingCategoryForRealm.class).equalTo("id", category_id).findAll();
            if (results.size() > 0) {

                obj = results.get(0).getOriginal();

            } else {
                obj = new PaintingCategory();
            }

            realm.close();

            return obj;

        }

        /**
         * Local categories use ids -1 popular, -2 my gallery, -3 free, -4 new and -5 library, with
         * names from string resources; all other fields keep their defaults.
         */
        public PaintingCategory buildPopular() {
            PaintingCategory obj = new PaintingCategory();
            obj.id = -1;
            obj.name = App.getContext().getString(R.string.main_page_category_popular);
            return obj;
        }

        public PaintingCategory buildNew() {
            PaintingCategory obj = new PaintingCategory();
            obj.id = -4;
            obj.name = App.getContext().getString(R.string.main_page_category_new);
            return obj;
        }

        public PaintingCategory buildMyGallery() {
            PaintingCategory obj = new PaintingCategory();
            obj.id = -2;
            obj.name = App.getContext().getString(R.string.main_page_category_my_gallery);
            return obj;
        }

        public PaintingCategory buildFree() {
            PaintingCategory obj = new PaintingCategory();
            obj.id = -3;
            obj.name = App.getContext().getString(R.string.main_page_category_free);
            return obj;
        }

        /**
         * This and buildCreator return null, so callers must check the result.
         */
        public PaintingCategory buildRecommend() {
            return null;
        }


        public PaintingCategory buildCreator() {
            return null;
        }

        /**
         * Sets only these four fields; image and link fields stay null, and nothing is stored
         * until save runs.
         */
        public PaintingCategory buildForAPI(int id, String name, int state, int index) {
            PaintingCategory obj = new PaintingCategory();
            obj.id = id;
            obj.name = name;
            obj.state = state;
            obj.index = index;
            return obj;
        }

        public PaintingCategory buildLibrary() {

            PaintingCategory obj = new PaintingCategory();
            obj.id = -5;
            obj.name = App.getContext().getString(R.string.main_page_category_library);
            return obj;
        }


    }
}
