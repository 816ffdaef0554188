/*
 * Realm table behind PaintAreaColor, keyed by the millisecond-based value from
 * PaintAreaColor.nextKey; getOriginal copies all ten fields, key included, into a detached
 * PaintAreaColor.
 */
package net.lorralia.colorfil.model.painting;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class PaintAreaColorForRealm extends RealmObject {
    @PrimaryKey
    public long date;
    public String paintingId;
    public int areaIndex;
    public int poX;
    public int poY;
    public int beginColorDecimal;
    public int endColorDecimal;
    public String type;
    public String patternId;
    /**
     * The -1 default shows only on rows written without setting group; PaintAreaColor.save always
     * sets it.
     */
    public int group = -1;

    public PaintAreaColor getOriginal() {
        PaintAreaColor obj = new PaintAreaColor();

        obj.date = date;
        obj.paintingId = paintingId;
        obj.areaIndex = areaIndex;
        obj.poX = poX;
        obj.poY = poY;
        obj.beginColorDecimal = beginColorDecimal;
        obj.endColorDecimal = endColorDecimal;
        obj.type = type;
        obj.patternId = patternId;
        obj.group = group;

        return obj;
    }


}
