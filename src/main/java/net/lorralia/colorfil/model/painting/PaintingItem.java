/*
 * Models one colouring painting. It keeps the painting's metadata, drives its image and archive
 * downloads and its unzip through the PaintingFileManager singleton, and stores its state in a
 * Realm PaintingItemForRealm record keyed by id. The download and unzip methods register a
 * file-manager listener first, then pass the outcome on to this item's own OnFinishListener, and a
 * successful unzip stores the item at once. save() writes only newer versions, while
 * saveWithoutVersionCheck() overwrites whatever record exists. The nested Builder creates items
 * from a stored record plus local files, from a gallery save id, or from an API content item whose
 * resource URLs are built from the configured image host.
 */
package net.lorralia.colorfil.model.painting;

import io.realm.RealmResults;
import io.realm.Realm;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

import net.lorralia.colorfil.App;
import net.lorralia.colorfil.model.ContentItem;
import net.lorralia.colorfil.model.LinkInfo;
import net.lorralia.colorfil.model.StoreItem;
import net.lorralia.colorfil.model.artist.AdInfo;
import net.lorralia.colorfil.model.book.Book;
import net.lorralia.colorfil.util.painting.file.PaintingFileManager;

/**
 * Plain serializable painting model; saveId and the File fields are filled only by Builder, never
 * by PaintingItemForRealm.getOriginal().
 */
public class PaintingItem extends ContentItem implements Serializable {
    public String id;
    public String saveId;
    public String title;
    public int artist;
    public String categoryName;
    public String categoryUrl;

    public boolean isNew;
    /**
     * Set true by unzip() only when unzipPainting returns a positive value; Builder.buildForAPI()
     * starts it at false.
     */
    public boolean isUnzip;
    /**
     * Set true only by the downloadImage() listener or read back from storage; while it is false,
     * both image download methods fetch again.
     */
    public boolean isImgDownloadComplete;
    public boolean isPaintingDownloadComplete;

    public String imgUrl;
    public String link;
    public String paintingUrl;

    public File img;
    public File imgSave;
    public File painting;
    public File thumb;

    /**
     * Holds the positive value unzipPainting returned on the last successful unzip.
     */
    public long localUnZipTime;
    public long localDownloadTime;
    public long adTime;
    public long newTime;
    public int listType;

    public String link2;
    public String linkImage;
    public String linkImage2;

    public int areas;
    public int newException;

    /** artist **/
    public AdInfo artistDetailHeaderItem;

    /**
     * Receives the relayed results and may be null, because every call site checks it before use.
     */
    public OnFinishListener mListener;

    /** ad **/
    public static final int STATE_AD_FREE = 1;
    /**
     * These are the values for adState; Builder.buildForAPI() leaves adState at 0, which matches
     * none of them.
     */
    public static final int STATE_AD_LIMIT = 2;
    public static final int STATE_AD_RESERVE = 3;

    /**
     * Persisted only by saveWithoutVersionCheck(), not by save().
     */
    public int adState;
    public StoreItem ads;

    public com.google.android.gms.ads.formats.NativeAppInstallAdView adView;
    public boolean isNativeAdview = false;
    public int adviewWidth = 0;
    public int adviewHeight = 0;

    public ArrayList<LinkInfo> linkArray;
    public int bookId;
    public Book bookItem;

    public ArrayList<? extends ContentItem> itemsList;

    public boolean isBanner = false;
    public int adposition = 0;

    /**
     * Callbacks for this item; onUnzipFail receives the zero or negative result of unzipPainting
     * rather than a real file length.
     */
    public interface OnFinishListener {
        void onUnzipComplete();
        void onFinish(boolean isSuccess);
        void onImageDownloaded();
        void onUnzipFail(long fileLength);
    }

    public void setOnFinishListener(OnFinishListener mListener) {
        this.mListener = mListener;
    }

    public PaintingItem() {
        super();
    }

    /**
     * Starts an async fetch only when the image is not yet marked complete; it registers no
     * listener, so neither isImgDownloadComplete nor mListener is updated from here.
     */
    public void downloadAsync(boolean flush) {
        PaintingFileManager paintingFileManager = PaintingFileManager.getInstance();

        if (!this.isImgDownloadComplete) {
            paintingFileManager.downloadImageAsync(id, flush);
        }
    }

    public void downloadImage() {
        PaintingFileManager paintingFileManager = PaintingFileManager.getInstance();
        // The listener is registered before the download starts so the completion can reach this
        // item; it sets the complete flag before notifying mListener, so the listener already sees
        // it as true.
        paintingFileManager.setOnFinishListener(new PaintingFileManager.PaintingFileListener() {
            @Override
            public void onImageDownloaded() {
                isImgDownloadComplete = true;
                if (mListener != null)
                    mListener.onImageDownloaded();
            }

            public void onOOM() {}
            public void onFinish(boolean isSuccess) {}
            public void onFileFailed(int fileLength) {}
            public void onMakepainting(String path) {}
        });

        // Downloads whenever the image is not marked complete. When it is, a non-empty image file
        // ends the call with onImageDownloaded() and no download; otherwise it downloads again.
        if (!this.isImgDownloadComplete) {
            paintingFileManager.downloadImage(id);
        } else if (paintingFileManager.isDownloadExist(id)) {
            if (mListener != null)
                mListener.onImageDownloaded();
        } else {
            paintingFileManager.downloadImage(id);
        }
    }

    /**
     * Follows the same three cases as downloadImage() but for the painting archive, reporting
     * onFinish(true) at once when it is marked complete and isDownloadZipExist(id) is true;
     * isPaintingDownloadComplete is never set here.
     */
    public void downloadPainting() {
        PaintingFileManager paintingFileManager = PaintingFileManager.getInstance();
        paintingFileManager.setOnFinishListener(new PaintingFileManager.PaintingFileListener() {
            @Override
            public void onFinish(boolean isSuccess) {
                if (mListener != null)
                    mListener.onFinish(isSuccess);
            }

            public void onOOM() {}
            public void onImageDownloaded() { }
            public void onFileFailed(int fileLength) {}
            public void onMakepainting(String path) {}
        });
        if (!this.isPaintingDownloadComplete) {
            paintingFileManager.downloadPainting(id);
        } else if (paintingFileManager.isDownloadZipExist(id)) {
            if (mListener != null)
                mListener.onFinish(true);
        } else {
            paintingFileManager.downloadPainting(id);
        }
    }

    public void unzip() {
        PaintingFileManager paintingFileManager = PaintingFileManager.getInstance();

        // A positive result means success and is also kept as the unzip time; zero or a negative
        // value means failure and is passed through unchanged.
        long result = paintingFileManager.unzipPainting(id);
        if (result > 0) {
            this.isUnzip = true;
            localUnZipTime = result;
            // Stored without the version check so the unzip flag persists even when the stored
            // record has the same or a newer version, and before mListener is told.
            saveWithoutVersionCheck();
            if (mListener != null)
                mListener.onUnzipComplete();
        } else {
            if (mListener != null)
                mListener.onUnzipFail(result);
        }
    }

    /**
     * The query runs outside a transaction, so the early returns only need to close the Realm; the
     * transaction opens only once a write is certain.
     */
    public void save() {
        Realm realm = Realm.getDefaultInstance();
        RealmResults<PaintingItemForRealm> results = realm.where(PaintingItemForRealm.class).equalTo("id", this.id).findAll();

        PaintingItemForRealm obj;
        boolean isNew = false;

        if (results.size() == 0) {
            // A painting with no stored record is written only if its state is at least
            // App.SHOW_ITEM_STATE.
            if (this.state < App.SHOW_ITEM_STATE) {
                realm.close();
                return;
            }
            isNew = true;
            realm.beginTransaction();
            obj = realm.createObject(PaintingItemForRealm.class, this.id);
        } else {
            obj = results.first();
            // Only a strictly newer version is written: with version 5 stored, an item at 5 is
            // skipped and an item at 6 is written.
            if (this.version <= obj.version) {
                realm.close();
                return;
            }
            isNew = false;
            realm.beginTransaction();
        }

        // A null or empty URL keeps the stored value instead of blanking it.
        if (imgUrl != null && imgUrl.length() != 0) {
            obj.imgUrl = imgUrl;
        }

        if (paintingUrl != null && paintingUrl.length() != 0) {
            obj.paintingUrl = paintingUrl;
        }

        if (thumbUrl != null && thumbUrl.length() != 0) {
            obj.thumbUrl = thumbUrl;
        }

        // Unlike saveWithoutVersionCheck(), this does not write adState, the links, the link
        // images, areas or newException.
        obj.version = this.version;
        obj.state = this.state;
        obj.category = this.category;
        obj.isUnzip = this.isUnzip;
        obj.isImgDownloadComplete = this.isImgDownloadComplete;
        obj.isPaintingDownloadComplete = this.isPaintingDownloadComplete;
        obj.localDownloadTime = this.localDownloadTime;
        obj.localUnZipTime = this.localUnZipTime;
        obj.check = this.check;
        obj.adTime = this.adTime;
        // newTime is only written when the record is first created
        if (isNew)
            obj.newTime = this.newTime;
        realm.copyToRealmOrUpdate(obj);
        realm.commitTransaction();
        realm.close();
    }


    /**
     * Opens the transaction before the lookup and writes each copied field as is, so null URLs
     * replace stored ones and newTime is overwritten even on an existing record.
     */
    public void saveWithoutVersionCheck() {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        RealmResults<PaintingItemForRealm> results = realm.where(PaintingItemForRealm.class).equalTo("id", this.id).findAll();

        PaintingItemForRealm obj;

        if (results.size() == 0) {
            obj = realm.createObject(PaintingItemForRealm.class, this.id);
        } else {
            obj = results.first();
        }

        obj.imgUrl = this.imgUrl;
        obj.paintingUrl = this.paintingUrl;
        obj.thumbUrl = this.thumbUrl;

        obj.version = this.version;
        obj.state = this.state;
        obj.category = this.category;
        obj.isUnzip = this.isUnzip;
        obj.isImgDownloadComplete = this.isImgDownloadComplete;
        obj.isPaintingDownloadComplete = this.isPaintingDownloadComplete;
        obj.localDownloadTime = this.localDownloadTime;
        obj.localUnZipTime = this.localUnZipTime;
        obj.check = this.check;
        obj.adTime = this.adTime;
        obj.adState = this.adState;
        obj.link = this.link;
        obj.newTime = this.newTime;

        obj.link2 = this.link2;
        obj.linkImage = this.linkImage;
        obj.linkImage2 = this.linkImage2;
        obj.areas = this.areas;

        obj.newException = this.newException;

        realm.copyToRealmOrUpdate(obj);
        realm.commitTransaction();
        realm.close();
    }


    public boolean checkFileValid() {
        return true;
    }

    /**
     * The TYPE constants choose the folder and extension in getResoureForType.
     */
    public static class Builder {
        private static final int TYPE_IMG = 0;
        private static final int TYPE_ZIP = 1;
        private static final int TYPE_THUMB = 2;

        /**
         * Returns null when no record has this id; the Realm is closed only after getOriginal()
         * has copied the data into a plain object, so the returned item stays usable.
         */
        public PaintingItem build(String id) {
            Realm realm = Realm.getDefaultInstance();

            RealmResults<PaintingItemForRealm> results = realm.where(PaintingItemForRealm.class).equalTo("id", id).findAll();
            if (results.size() > 0) {
                PaintingItem paintingItem = results.get(0).getOriginal();

                PaintingFileManager paintingFileManager = PaintingFileManager.getInstance();
                paintingItem.saveId = paintingFileManager.getLastSaveId(id);

                // img is looked up by id, imgSave by the latest save id and thumb by thumbUrl.
                paintingItem.img = paintingFileManager.loadDownloadImageFile(id);
                paintingItem.imgSave = paintingFileManager.loadSaveImageFile(paintingItem.saveId);
                paintingItem.thumb = paintingFileManager.loadDownloadThumbImageFile(paintingItem.thumbUrl);
                realm.close();

                return paintingItem;
            } else {
                realm.close();
                return null;
            }
        }

        /**
         * Opens no Realm of its own, so realmItem must still be readable for this call, which
         * means its Realm stays open if it is a managed object.
         */
        public PaintingItem build(PaintingItemForRealm realmItem) {
            PaintingItem paintingItem = realmItem.getOriginal();

            PaintingFileManager paintingFileManager = PaintingFileManager.getInstance();
            paintingItem.saveId = paintingFileManager.getLastSaveId(realmItem.id);

            paintingItem.img = paintingFileManager.loadDownloadImageFile(realmItem.id);
            paintingItem.imgSave = paintingFileManager.loadSaveImageFile(paintingItem.saveId);
            paintingItem.thumb = paintingFileManager.loadDownloadThumbImageFile(paintingItem.thumbUrl);

            return paintingItem;
        }

        /**
         * Finds the painting behind a gallery save, then replaces the latest save id and image
         * with the requested save, so an older save can be shown.
         */
        public PaintingItem buildMyGallery(String saveId) {
            PaintingFileManager paintingFileManager = PaintingFileManager.getInstance();

            String id =  paintingFileManager.getOriginalId(saveId);
            PaintingItem paintingItem = build(id);

            if (paintingItem == null)
                return null;

            paintingItem.saveId = saveId;
            paintingItem.imgSave = paintingFileManager.loadSaveImageFile(saveId);

            return paintingItem;
        }

        /**
         * Builds an item that is not yet stored; all download and unzip flags start false so the
         * download methods fetch everything, and adState stays 0.
         */
        public PaintingItem buildForAPI(net.lorralia.colorfil.api.ContentItem item, long adTime, long newTime) {
            PaintingItem paintingItem = new PaintingItem();
            paintingItem.id = String.valueOf(item.pk);
            paintingItem.imgUrl = getResoureForType(TYPE_IMG, item.file);               //imgUrl
            paintingItem.paintingUrl = getResoureForType(TYPE_ZIP, item.file);          //paintingUrl
            paintingItem.thumbUrl = getResoureForType(TYPE_THUMB, item.file);           //thumbUrl

            paintingItem.version = item.version;                                           // version
            paintingItem.state = item.state;                                               // state
            paintingItem.artist = item.artistPk;                                           //artist
            paintingItem.category = item.categoryPk;                                       //category

            paintingItem.isUnzip = false;                                                   //isUnzip
            paintingItem.isImgDownloadComplete = false;                                     //isImgDownloadComplete
            paintingItem.isPaintingDownloadComplete = false;

            paintingItem.check = item.check;
            paintingItem.link = item.link;

            paintingItem.adTime = adTime;
            paintingItem.newTime = newTime;

            paintingItem.link2 = item.link2;
            // Link images use the TYPE_IMG folder and extension.
            paintingItem.linkImage = getResoureForType(TYPE_IMG, item.linkImage);
            paintingItem.linkImage2 = getResoureForType(TYPE_IMG, item.linkImage2);
            paintingItem.areas = item.areas;

            paintingItem.newException = item.newException;
            return paintingItem;
        }

        /**
         * Returns null for null or any letter case of "null"; otherwise it joins the base URL,
         * folder, name and extension, so base "B" with name "42" gives "B/zip/42.zip" for TYPE_ZIP
         * and "B/thumb/42.image" for TYPE_THUMB, and an unknown type gets no folder or extension.
         */
        private String getResoureForType(int type, String resourceFileName) {
            if (resourceFileName == null) {
                // method에서 null값은 획득 실패로 간주하도록 처리함.
                return null;
            } else if ("null".equalsIgnoreCase(resourceFileName)) {
                // "null" 문자열도 null값과 같이 처리함.
                return null;
            }

            String fileName = "";
            String extension = "";
            String resourceUrl = net.lorralia.colorfil.api.AppConfig.IMAGE_URL;

            // Adds the separator only when the configured base lacks one, which avoids a doubled
            // slash.
            if (!net.lorralia.colorfil.api.AppConfig.IMAGE_URL.endsWith("/")) {
                resourceUrl += "/";
            }

            if (type == TYPE_IMG) {
                fileName = "img/";
                extension = ".image";
            } else if (type == TYPE_ZIP) {
                fileName = "zip/";
                extension = ".zip";
            } else if (type == TYPE_THUMB) {
                fileName = "thumb/";
                extension = ".image";
            }

            return resourceUrl + fileName + resourceFileName + extension;
        }
    }
}
