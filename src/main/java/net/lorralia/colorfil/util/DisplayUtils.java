/*
 * Static helpers for screen size, dp/pixel conversion, image dimensions and the device's natural
 * orientation, mostly reached through the application context held by App. The bitmap helpers
 * decode only the image header, so they learn the size without loading pixels.
 */
package net.lorralia.colorfil.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.WindowManager;

import net.lorralia.colorfil.App;

public class DisplayUtils {

    /**
     * Reads the default display through App.mContext, while the other helpers use
     * App.getContext().
     */
    public static final int getDisplayWidth() {
        return ((WindowManager) App.mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
    }

    public static final int getDisplayHeight() {
        return ((WindowManager) App.mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
    }

    /**
     * With inJustDecodeBounds set, decodeFile fills outWidth without creating a bitmap. A file
     * that cannot be decoded leaves -1 there, and only a thrown exception gives 0.
     */
    public static final int getBitmapWidth(String filePath) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);
            return options.outWidth;
        } catch (Exception e) {
            return 0;
        }
    }

    public static final int getBitmapWidth(int resource) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(App.getContext().getResources(), resource, options);
            return options.outWidth;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Uses the same header-only decode as getBitmapWidth but returns outHeight: -1 when decoding
     * fails, 0 on an exception.
     */
    public static final int getBitmapHeight(String filePath) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);
            return options.outHeight;
        } catch (Exception e) {
            return 0;
        }
    }

    public static final int getBitmapHeight(int resource) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(App.getContext().getResources(), resource, options);
            return options.outHeight;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Divides by the display density, so at density 2.0, 100 pixels become 50 dp.
     */
    public static final float DPFromPixel(int pixel) {
        float scale = App.getContext().getResources().getDisplayMetrics().density;
        return pixel / scale;
    }

    /**
     * Multiplies by the density, so 16 dp at density 3.0 is 48 pixels, returned as a float without
     * rounding.
     */
    public static final float pixelFromDP(int dp) {
        float scale = App.getContext().getResources().getDisplayMetrics().density;
        return dp * scale;
    }

    public static final int getDensityDpi() {
        DisplayMetrics metrics = App.getContext().getResources().getDisplayMetrics();
        return metrics.densityDpi;
    }

    /**
     * Compares the current rotation with the current orientation. If the screen is landscape at 0
     * or 180 degrees of rotation, or portrait at 90 or 270, the device's natural orientation is
     * landscape.
     */
    public static boolean isDeviceDefaultOrientationLandscape(Activity activity)
    {
        WindowManager windowManager =  (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Configuration config = activity.getResources().getConfiguration();
        int rotation = windowManager.getDefaultDisplay().getRotation();

        boolean isDefaultOrientationLandscape = false;
        if( ((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) &&
                config.orientation == Configuration.ORIENTATION_LANDSCAPE)

                ||

                ((rotation == Surface.ROTATION_90  || rotation == Surface.ROTATION_270) &&
                        config.orientation == Configuration.ORIENTATION_PORTRAIT))
        {
            isDefaultOrientationLandscape = true;
        }

        return isDefaultOrientationLandscape;
    }
}
