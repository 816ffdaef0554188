/*
 * Resizes Android bitmaps in several ways: fitting the longer side to a limit, matching a target
 * width or height while keeping the aspect ratio, or stretching to an exact size. The scaling is
 * done either by `Bitmap.createScaledBitmap`, by drawing through a scale `Matrix` onto a new
 * canvas, or by `Bitmap.createBitmap` with a matrix. The methods share no state and can be called
 * in any order.
 */
package net.lorralia.colorfil.util.bitmap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.widget.Toast;

import net.lorralia.colorfil.App;

public class BitmapUtils {

	/**
	 * Shrinks only the longer side to maxResolution and scales the other side by the same rate.
	 * For example, 4000x3000 with a limit of 1000 gives a rate of 0.25 and a result of 1000x750.
	 * Square images take the height branch. When the longer side already fits, the size is
	 * unchanged.
	 */
	public Bitmap resizeBitmapImage(Bitmap source, int maxResolution)
	{
		int width = source.getWidth();
		int height = source.getHeight();
		int newWidth = width;
		int newHeight = height;
		float rate = 0.0f;

		if(width > height)
		{
			if(maxResolution < width)
			{
				rate = maxResolution / (float) width;
				newHeight = (int) (height * rate);
				newWidth = maxResolution;
			}
		}
		else
		{
			if(maxResolution < height)
			{
				rate = maxResolution / (float) height;
				newWidth = (int) (width * rate);
				newHeight = maxResolution;
			}
		}

		return Bitmap.createScaledBitmap(source, newWidth, newHeight, true);
	}

	// resize width
	public static Bitmap resizeWantedWidth(Bitmap bmp, int newWidth) {
		int width = bmp.getWidth();
		int height = bmp.getHeight();

		// The percent steps reduce to newWidth / width. For example, width 800 and newWidth 400
		// give 8, then 50, then 0.5, so a height of 600 becomes 300.
		float onePercentWidth = (float)width / 100;
		float newPercent = (float)newWidth / onePercentWidth;
		float onePercentResult = newPercent / 100;

		int newHeight = (int)(height * onePercentResult);

        try {
            return Bitmap.createScaledBitmap(bmp, (int)(width * onePercentResult), newHeight, true);
        } catch (OutOfMemoryError e) {
            // On an out-of-memory error the user sees a toast and the caller gets null, so callers
            // must check the result.
            Toast.makeText(App.getContext(), "Out Of Memory Error", Toast.LENGTH_LONG).show();
            return null;
        }
	}

	// resize height
	public static Bitmap resizeWantedHeight(Bitmap bmp, int newHeight) {
		int width = bmp.getWidth();
		int height = bmp.getHeight();

		// Same percent arithmetic as the width variant, but keyed on height; this one does not
		// catch OutOfMemoryError.
		float onePercentHeight = (float)height / 100;
		float newPercent = (float)newHeight / onePercentHeight;
		float onePercentResult = newPercent / 100;

		int newWidth = (int)(width * onePercentResult);

		return Bitmap.createScaledBitmap(bmp, newWidth, (int)(height * onePercentResult), true);
	}
	
	// resize width, height
	public static Bitmap scaleBitmap(Bitmap bitmapToScale, int newWidth, int newHeight) {
		// create a matrix for the manipulation
		Matrix matrix = new Matrix();

		// The output always has exactly the requested size in ARGB_8888, so the aspect ratio is
		// not preserved.
		Bitmap outputBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);

		float scaleX = newWidth / (float)bitmapToScale.getWidth();
		float scaleY = newHeight / (float)bitmapToScale.getHeight();
		matrix.setScale(scaleX, scaleY, 0, 0);

		Canvas canvas = new Canvas(outputBitmap);
		canvas.setMatrix(matrix);
		// FILTER_BITMAP_FLAG gives bilinear filtering while the matrix scales the source from the
		// origin.
		canvas.drawBitmap(bitmapToScale, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));

		return outputBitmap;
	}
	
	/**
	 * Stretches to exactly newWidth x newHeight. The source is recycled only when the caller gives
	 * it up and `createBitmap` returned a new object; recycling a bitmap that was handed back as
	 * the result would leave it unusable.
	 */
	public static Bitmap getResizedBitmap(Bitmap image, int newWidth, int newHeight, boolean keepOriginal) {
        int width = image.getWidth();
        int height = image.getHeight();
        
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);

        Bitmap resizedBitmap = Bitmap.createBitmap(image, 0, 0, width, height, matrix, true);
        
        if (!keepOriginal && resizedBitmap != image) {
        	image.recycle();
        }
        
        return resizedBitmap;
    }
    	
    public static Bitmap getResizedBitmap(Bitmap image, float scaleWidth, float scaleHeight, boolean keepOriginal) {
        int width = image.getWidth();
        int height = image.getHeight();

        Matrix matrix = new Matrix();
        // The float arguments are divided by the source size, so they act as target pixel sizes.
        // For example, 200f on a 400-pixel-wide image gives a 0.5 horizontal scale.
        matrix.postScale(scaleWidth/width, scaleHeight/height);

        Bitmap resizedBitmap = Bitmap.createBitmap(
            image, 0, 0, width, height, matrix, true);
        if (!keepOriginal && resizedBitmap != image) {
        	image.recycle();
        }
        
        return resizedBitmap;
    }

}
