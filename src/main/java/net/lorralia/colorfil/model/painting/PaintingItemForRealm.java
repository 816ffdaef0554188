/*
 * Defines the Realm record for a stored painting, one per id. It is written by PaintingItem.save()
 * and saveWithoutVersionCheck() and turned back into a plain PaintingItem by getOriginal(). It
 * holds metadata, resource URLs, and download and unzip flags and times, but no local File
 * references.
 */
package net.lorralia.colorfil.model.painting;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class PaintingItemForRealm extends RealmObject {
    /**
     * The equalTo("id") lookups and createObject calls in PaintingItem rely on this key.
     */
    @PrimaryKey
    public String id;

    /**
     * save() compares this with the incoming version and writes only when the incoming one is
     * higher.
     */
    public long version;
    public int state;
    public int artist;
    public int category;

    public String imgUrl;
    public String paintingUrl;
    public String thumbUrl;

    public boolean isUnzip;
    public boolean isImgDownloadComplete;
    public boolean isPaintingDownloadComplete;

    /**
     * Holds the positive result of the last successful unzip.
     */
    public long localUnZipTime;
    public long localDownloadTime;
    public int check;
    public long adTime;

    public long newTime;

    public int adState;

    public String link;

    public String link2;
    public String linkImage;
    public String linkImage2;
    public int areas;

    public int newException;

    /**
     * Copies every stored field into a new PaintingItem; saveId and the File fields stay null
     * until PaintingItem.Builder fills them.
     */
    public PaintingItem getOriginal() {
        PaintingItem paintingItem = new PaintingItem();

        paintingItem.id = this.id;
        paintingItem.version = this.version;
        paintingItem.artist = this.artist;
        paintingItem.category = this.category;

        paintingItem.imgUrl = this.imgUrl;
        paintingItem.paintingUrl = this.paintingUrl;
        paintingItem.thumbUrl = this.thumbUrl;

        paintingItem.isUnzip = this.isUnzip;
        paintingItem.isImgDownloadComplete = this.isImgDownloadComplete;
        paintingItem.isPaintingDownloadComplete = this.isPaintingDownloadComplete;

        paintingItem.state = this.state;
        paintingItem.localUnZipTime = this.localUnZipTime;
        paintingItem.localDownloadTime = this.localDownloadTime;
        paintingItem.check = this.check;
        paintingItem.adTime = this.adTime;
        paintingItem.newTime = this.newTime;
        paintingItem.adState = this.adState;
        paintingItem.link = this.link;

        paintingItem.link2 = this.link2;
        paintingItem.linkImage = this.linkImage;
        paintingItem.linkImage2 = this.linkImage2;
        paintingItem.areas = this.areas;

        paintingItem.newException = this.newException;
        return paintingItem;
    }
}
