package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import java.io.InputStream;

/**
 * Stand-in for GPUImage's view. The library draws the filtered image with OpenGL, which
 * Robolectric lacks, and a renderer is not rebuilt: this view holds the filter it is given,
 * shows the image as it is, and hands the image back, scaled to the asked size, on capture.
 */
public class GPUImageView extends ImageView {
    private GPUImageFilter filter;
    private volatile Bitmap image;

    public GPUImageView(Context context) {
        super(context);
    }

    public void setImage(Uri uri) {
        try {
            if ("file".equals(uri.getScheme())) {
                image = BitmapFactory.decodeFile(uri.getPath());
            } else {
                InputStream in = getContext().getContentResolver().openInputStream(uri);
                image = BitmapFactory.decodeStream(in);
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        setImageBitmap(image);
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
        requestRender();
    }

    public GPUImageFilter getFilter() {
        return filter;
    }

    public void requestRender() {
        postInvalidate();
    }

    /**
     * Returns the shown image at width x height, or null while there is no image.
     */
    public Bitmap capture(int width, int height) throws InterruptedException {
        Bitmap shown = image;
        if (shown == null) {
            return null;
        }
        return Bitmap.createScaledBitmap(shown, width, height, true);
    }
}
