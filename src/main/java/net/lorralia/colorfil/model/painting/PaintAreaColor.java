/*
 * Records the color set on one area of a painting and saves it through Realm as a
 * PaintAreaColorForRealm row. save upserts by paintingId and areaIndex, and Builder.build reads
 * the same pair back. The date field is filled only on load; save never writes it, because new
 * rows take their key from nextKey.
 */
package net.lorralia.colorfil.model.painting;

import io.realm.RealmResults;
import io.realm.Realm;

import java.io.Serializable;
import java.util.Date;

public class PaintAreaColor implements Serializable {
    public String paintingId;
    public int areaIndex;
    public int poX;
    public int poY;
    public int beginColorDecimal;
    public int endColorDecimal;
    public String type;
    public String patternId;
    public int group;


    public long date;

    /**
     * Last key handed out, shared by all threads and guarded by the class lock of nextKey.
     */
    private static long lastKey;

    public static synchronized long nextKey() {
        // If the clock reads 1000 and lastKey is already 1000, the key becomes 1001, so calls
        // within one millisecond still get rising, distinct keys.
        long key = Math.max(new Date().getTime(), lastKey + 1);
        lastKey = key;
        return key;
    }

    public void save() {
        Realm realm = Realm.getDefaultInstance();
        try {
            realm.beginTransaction();
            RealmResults<PaintAreaColorForRealm> results = realm.where(PaintAreaColorForRealm.class)
                    .equalTo("paintingId", paintingId).equalTo("areaIndex", areaIndex)
                    .findAll();
            PaintAreaColorForRealm realmObject = null;
            if (results.size() == 0) {
                // New rows are keyed by the current time in milliseconds, moved forward when
                // needed to stay unique; the date field of this object is not used for it.
                realmObject = realm.createObject(PaintAreaColorForRealm.class, nextKey());
            } else {
                // The key is not the paintingId and areaIndex pair, so the query could match
                // several rows; only the first is updated.
                realmObject = results.first();
            }

            realmObject.paintingId = paintingId;
            realmObject.areaIndex = areaIndex;
            realmObject.poX = poX;
            realmObject.poY = poY;
            realmObject.beginColorDecimal = beginColorDecimal;
            realmObject.endColorDecimal = endColorDecimal;
            realmObject.type = type;
            realmObject.patternId = patternId;
            realmObject.group = group;

            realm.copyToRealmOrUpdate(realmObject);
            realm.commitTransaction();
        } finally {
            // Still open only when a step above threw before commit; cancelling drops the partial
            // edits before the instance is closed.
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            realm.close();
        }
    }


    public static class Builder {
        public PaintAreaColor build(String paintingId, int areaIndex) {
            PaintAreaColor obj = null;
            Realm realm = Realm.getDefaultInstance();
            RealmResults<PaintAreaColorForRealm> results = realm.where(PaintAreaColorForRealm.class)
                    .equalTo("paintingId", paintingId).equalTo("areaIndex", areaIndex).findAll();
            if (results.size() > 0) {
                // getOriginal copies the row into a plain object, so the result stays usable after
                // realm.close.
                obj = results.get(0).getOriginal();
            } else {
                // The arguments are not copied in, so this object has a null paintingId and
                // areaIndex 0 until the caller sets them.
                obj = new PaintAreaColor();
            }
            realm.close();
            return obj;
        }

    }


}
