/*
 * Builds a form POST that uploads the painted-area colors for a post and item. It is sent to
 * AREA_COLOR_SAVE_URL, which stays empty until a config with configSaveColors is applied.
 */
package net.lorralia.colorfil.api;

import java.util.List;

import net.lorralia.colorfil.model.painting.PaintAreaColorForRealm;
import net.lorralia.colorfil.util.http.FormPostRequest;

public class AreaColorUploadRequest extends FormPostRequest {
    public AreaColorUploadRequest(int post_pk, String itemPk, List<PaintAreaColorForRealm> colorList) {
        super();
        this.urlString = AppConfig.AREA_COLOR_SAVE_URL;


        addPart("post_pk", String.valueOf(post_pk));
        addPart("item_pk", itemPk);

        // Each entry becomes parallel fields indexed by its list position, and a -1 in poX, poY,
        // beginColorDecimal or endColorDecimal is sent as an empty string. Example: entry 0 with
        // poX -1 and poY 12 gives ptx[0] "" and pty[0] "12". A null list sends only post_pk and
        // item_pk.
        if (colorList != null) {
            for (int i = 0; i < colorList.size(); i++) {
                addPart("idx["+i+"]", String.valueOf(colorList.get(i).areaIndex));
                addPart("type["+i+"]", String.valueOf(colorList.get(i).type));
                if (colorList.get(i).poX != -1) {
                    addPart("ptx["+i+"]", String.valueOf(colorList.get(i).poX));
                } else {
                    addPart("ptx["+i+"]", "");
                }
                if (colorList.get(i).poY != -1) {
                    addPart("pty["+i+"]", String.valueOf(colorList.get(i).poY));
                } else {
                    addPart("pty["+i+"]", "");
                }
                if (colorList.get(i).beginColorDecimal != -1) {
                    addPart("bc["+i+"]", String.valueOf(colorList.get(i).beginColorDecimal));
                } else {
                    addPart("bc["+i+"]", "");
                }
                if (colorList.get(i).endColorDecimal != -1) {
                    addPart("ec["+i+"]", String.valueOf(colorList.get(i).endColorDecimal));
                } else {
                    addPart("ec["+i+"]", "");
                }
                addPart("group["+i+"]", String.valueOf(colorList.get(i).group));
            }
        }
    }
}
