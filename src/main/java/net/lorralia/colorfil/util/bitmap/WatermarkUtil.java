package net.lorralia.colorfil.util.bitmap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Lays one image over another without moving it: the overlay's top-left corner sits on the base's.
 */
public class WatermarkUtil {

    /**
     * Returns a new bitmap the size of base, with base drawn and overlay on top of it at (0, 0).
     */
    public static Bitmap overlayMarkSameNoMove(Bitmap base, Bitmap overlay) {
        return overlayMarkSameNoMove(base, overlay, false);
    }

    /**
     * With scaleToBase the overlay is stretched to the base's size, so images whose sizes differ
     * still line up; otherwise it is drawn at its own size.
     */
    public static Bitmap overlayMarkSameNoMove(Bitmap base, Bitmap overlay, boolean scaleToBase) {
        Bitmap result = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(base, 0, 0, null);
        if (scaleToBase) {
            canvas.drawBitmap(overlay, null, new Rect(0, 0, base.getWidth(), base.getHeight()),
                    new Paint(Paint.FILTER_BITMAP_FLAG));
        } else {
            canvas.drawBitmap(overlay, 0, 0, null);
        }
        return result;
    }
}
