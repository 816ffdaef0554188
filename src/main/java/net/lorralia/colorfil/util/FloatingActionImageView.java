/*
 * A FloatingActionButton whose onDraw does not call the superclass and draws only a circular
 * version of its bitmap. onDraw copies the drawable's bitmap, or falls back to the noimg resource.
 * It passes that bitmap and the view width to getCroppedBitmap, which scales it and masks it to a
 * circle.
 */
package net.lorralia.colorfil.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;

import net.lorralia.colorfil.R;
import net.lorralia.colorfil.util.bitmap.BitmapUtils;

public class FloatingActionImageView extends FloatingActionButton {
    public FloatingActionImageView(Context context) {
        super(context);
    }

    public FloatingActionImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatingActionImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The radius argument is used as the side length of the square output. The bitmap is scaled so
     * its shorter side equals radius: a 200x100 bitmap with radius 50 gives factor 2 and a 100x50
     * copy. A filled circle of diameter radius is drawn first, then SRC_IN keeps the bitmap's
     * pixels only inside the circle. The pixels are taken from the top-left region, not the
     * centre.
     */
    public static Bitmap getCroppedBitmap(Bitmap bitmap, int radius) {
        Bitmap sbmp;

        if (bitmap.getWidth() != radius || bitmap.getHeight() != radius) {
            float smallest = Math.min(bitmap.getWidth(), bitmap.getHeight());
            float factor = smallest / radius;
            sbmp = BitmapUtils.getResizedBitmap(bitmap, bitmap.getWidth() / factor, bitmap.getHeight() / factor, false);
        } else {
            sbmp = bitmap;
        }

        Bitmap output = Bitmap.createBitmap(radius,
                radius, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, radius + 5, radius + 5);

        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.parseColor("#BAB399"));
        canvas.drawCircle(radius / 2, radius / 2, radius / 2, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(sbmp, rect, rect, paint);

        return output;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }

        int w = getWidth(), h = getHeight();

        // Nothing to draw while the view has no size
        if (w == 0 || h == 0) {
            return;
        }

        // The cast assumes the drawable is a BitmapDrawable, and any other drawable type throws
        // ClassCastException.
        Bitmap sourceBitmap = ((BitmapDrawable) drawable).getBitmap(), destBitmap;

        if (sourceBitmap != null) {
            // The copy is a new mutable ARGB_8888 bitmap, so it is made on every draw.
            destBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        } else {
            BitmapDrawable memoryDrawable;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                memoryDrawable = (BitmapDrawable)getResources().getDrawable(R.drawable.noimg, null);
            }else {
                memoryDrawable = (BitmapDrawable)getResources().getDrawable(R.drawable.noimg);
            }
            if (memoryDrawable != null) {
                destBitmap = memoryDrawable.getBitmap();
            } else {
                destBitmap = null;
            }
        }

        // Only the width sets the crop size, so the circle fills a square as wide as the view,
        // drawn from the top-left corner.
        Bitmap roundBitmap = getCroppedBitmap(destBitmap, w);
        canvas.drawBitmap(roundBitmap, 0, 0, null);
    }
}
