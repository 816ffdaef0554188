/*
 * A Glide bitmap transformation that draws the source through a clamped bitmap shader onto a
 * pooled bitmap of the same size. It fills a rounded rectangle inset by the margin, and for the
 * TOP type it then squares off the bottom corners. equals, hashCode and updateDiskCacheKey all
 * depend on radius, margin and corner type, so Glide's memory and disk caches keep results apart
 * whenever any of the three differs.
 */
package net.lorralia.colorfil.util.transform;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Rounds the corners of an image (all of them, or the top two) with the given radius, inside the
 * given margin. A radius of half the image size or more gives a round avatar.
 */
public class ProfileTransformation extends BitmapTransformation {
    /**
     * This prefix goes into both hashCode and the disk cache key, so those values cannot match a
     * different transformation class that uses the same numbers.
     */
    private static final String ID = "net.lorralia.colorfil.util.transform.ProfileTransformation";

    public enum CornerType {
        ALL, TOP
    }

    private final int radius;
    private final int margin;
    private final CornerType cornerType;

    public ProfileTransformation(int radius, int margin, CornerType cornerType) {
        this.radius = radius;
        this.margin = margin;
        this.cornerType = cornerType;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        // The result keeps the source's own width and height, and outWidth and outHeight are not
        // used.
        Bitmap bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setHasAlpha(true);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // With CLAMP tiling, each pixel inside the shape shows the source pixel at the same
        // position, and everything outside the shape stays transparent.
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        Canvas canvas = new Canvas(bitmap);
        float right = width - margin;
        float bottom = height - margin;
        // On a 200 by 200 source with margin 10 and radius 20, the shape runs from (10, 10) to
        // (190, 190) with corners of radius 20.
        canvas.drawRoundRect(new RectF(margin, margin, right, bottom), radius, radius, paint);
        // Drawing a plain rectangle over the lowest radius-high band hides the rounded bottom
        // corners; with the example numbers, the band runs from y 170 to 190. Math.max keeps the
        // band inside the top margin when the radius is larger than the shape.
        if (cornerType == CornerType.TOP) {
            // square bottom corners
            canvas.drawRect(new RectF(margin, Math.max(margin, bottom - radius), right, bottom), paint);
        }
        // This detaches the canvas so it no longer holds a reference to the bitmap being returned.
        canvas.setBitmap(null);
        return bitmap;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ProfileTransformation)) {
            return false;
        }
        ProfileTransformation other = (ProfileTransformation) o;
        // These three fields must stay the same as the ones used in hashCode and
        // updateDiskCacheKey, or the caches could hand back a bitmap made with other settings.
        return other.radius == radius && other.margin == margin && other.cornerType == cornerType;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() + radius * 10000 + margin * 100 + cornerType.ordinal();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The key text is the ID followed by radius, margin and corner type separated by commas,
        // written as UTF-8 bytes.
        messageDigest.update((ID + radius + "," + margin + "," + cornerType).getBytes(Charset.forName("UTF-8")));
    }
}
