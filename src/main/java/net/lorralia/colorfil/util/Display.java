/*
 * Static helpers report the screen width, height and density, and read an image file's pixel width
 * without decoding its pixels. A further helper checks whether the current display rotation
 * disagrees with the configured orientation. The size and density queries go through the
 * application-level context App.mContext or App.getContext(), while the orientation check uses the
 * Activity passed in.
 */
package net.lorralia.colorfil.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.view.Surface;
import android.view.WindowManager;

import net.lorralia.colorfil.App;

public class Display {

  @SuppressWarnings("deprecation")
  public static int getDisplayWidth() {
    WindowManager window_manager = (WindowManager) App.mContext.getSystemService(Context.WINDOW_SERVICE);
    return window_manager.getDefaultDisplay().getWidth();
  }

  @SuppressWarnings("deprecation")
  public static int getDisplayHeight() {
    WindowManager window_manager = (WindowManager) App.mContext.getSystemService(Context.WINDOW_SERVICE);
    return window_manager.getDefaultDisplay().getHeight();
  }

  public static int getImageWidth(String file_path) {
    int width = 0;
    try {
      BitmapFactory.Options options = new BitmapFactory.Options();
      // inJustDecodeBounds makes decodeFile fill only outWidth and outHeight without allocating
      // pixels; width stays 0 only when an exception is thrown.
      options.inJustDecodeBounds = true;
      BitmapFactory.decodeFile(file_path, options);
      width = options.outWidth;
    }
    catch (Exception e) {
    }
    return width;
  }

  public static int getDensityDpi() {

    return App.getContext().getResources().getDisplayMetrics().densityDpi;
  }

  public static boolean isOrientationMismatch(Activity activity) {
    WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
    Configuration conf = activity.getResources().getConfiguration();
    int rotation = wm.getDefaultDisplay().getRotation();
    boolean isRotation0or180 = (rotation == Surface.ROTATION_0) || (rotation == Surface.ROTATION_180);
    // The result is true for landscape at rotation 0 or 180, or for portrait at 90 or 270; for
    // example, ROTATION_90 with ORIENTATION_PORTRAIT returns true.
    boolean isLand = (isRotation0or180 && conf.orientation == Configuration.ORIENTATION_LANDSCAPE);
    boolean isPortrait = ((rotation == Surface.ROTATION_90) || (rotation == Surface.ROTATION_270))
        && conf.orientation == Configuration.ORIENTATION_PORTRAIT;
    return isLand || isPortrait;
  }
}
