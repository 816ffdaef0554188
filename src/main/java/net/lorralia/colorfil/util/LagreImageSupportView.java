/*
 * Shows a bitmap at the view's width. A background thread scales it and cuts it into strips at
 * most 2048 pixels high, then the UI thread adds one ImageView per strip. setImageForBitmap starts
 * a load at once. The first onMeasure records the width and, if a bitmap is already set, loads
 * again so the real width is used. The context must be an Activity, because results are posted
 * through runOnUiThread.
 */
package net.lorralia.colorfil.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class LagreImageSupportView extends LinearLayout {

    /**
     * The last measured width. It is 0 until the first measure, and while it is 0 addImageViews
     * adds no strips.
     */
    private int viewWidth;
    private Bitmap sourceBitmap;
    private boolean needsLayout = true;
    private OnFinishListener finishListener;

    public void setOnFinishListener(OnFinishListener listener) {
        finishListener = listener;
    }

    public LagreImageSupportView(Context context) {
        this(context, null);
    }

    public LagreImageSupportView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LagreImageSupportView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setImageForDrawableResource(int resID) {
        Bitmap bitmap = null;
        // The cast assumes the resource is a BitmapDrawable.
        bitmap = ((BitmapDrawable)getResources().getDrawable(resID)).getBitmap();
        if (bitmap != null) {
            setImageForBitmap(bitmap);
        }
    }

    public void setImageForBitmap(Bitmap bitmap) {
        sourceBitmap = bitmap;
        loadScaledImage();
    }

    private void loadScaledImage() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Display dpy = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                    Point screenSize = new Point();
                    dpy.getSize(screenSize);
                    // Uses the screen width until a measured width exists.
                    int imgWidth = viewWidth > 0 ? viewWidth : screenSize.x;
                    float imgHeight;
                    float imgOriginWidth = sourceBitmap.getWidth();
                    float imgOriginHeight = sourceBitmap.getHeight();

                    // zoom reduces to imgWidth divided by the original width. A 2160x6000 image at
                    // width 1080 gives zoom 0.5 and a 1080x3000 scaled bitmap.
                    float zoom = imgWidth/(imgOriginWidth/100) * 1/100;
                    int scaledWidth = Math.round(imgOriginWidth*zoom);
                    imgHeight = Math.round(imgOriginHeight*zoom);

                    final Bitmap loadBitmap = Bitmap.createScaledBitmap(sourceBitmap, scaledWidth, (int)imgHeight, true);

                    // Split the scaled image into strips of at most 2048 pixels height
                    Bitmap[] im = null;
                    int maxHeight = 2048;
                    int partialHeight = maxHeight;
                    // The strip count is the height rounded up to whole 2048-pixel bands. Here
                    // (3000-1)/2048 = 1, so there are two strips of 2048 and 952 pixels, and only
                    // the last strip can be shorter.
                    int partialIndex = (loadBitmap.getHeight() - 1) / maxHeight;
                    im = new Bitmap[partialIndex + 1];
                    for (int i = 0; i < im.length; i++) {
                        if (i == im.length - 1) {
                            partialHeight = loadBitmap.getHeight() - i * maxHeight;
                        }
                        im[i] = Bitmap.createBitmap(loadBitmap, 0, i * maxHeight, imgWidth, partialHeight);
                    }

                    final Bitmap[] finalIm = im;
                    ((Activity)getContext()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            addImageViews(finalIm);
                        }
                    });
                }catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void addImageViews(Bitmap [] images) {
        removeAllViews();
        if (viewWidth == 0) {
            return;
        }
        if (images == null) {
            return;
        }

        try {
            for (int i = 0; i < images.length; i++) {
                ImageView imageView = new ImageView(getContext());
                imageView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                imageView.setImageBitmap(images[i]);
                imageView.setAdjustViewBounds(true);
                imageView.setScaleType(ImageView.ScaleType.MATRIX);
                addView(imageView);
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } finally {
            if (finishListener != null) {
                finishListener.onFinish();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = View.MeasureSpec.getSize(widthMeasureSpec);

        // needsLayout limits the reload to the first measure, and later measures only update
        // viewWidth.
        if (needsLayout) {
            needsLayout = false;
            if (sourceBitmap != null) {
                loadScaledImage();
            }
        }
    }

    /**
     * Removes the strip views only when a bitmap was set, and keeps sourceBitmap.
     */
    public void destory() {
        if (sourceBitmap != null) {
            removeAllViews();
        }
    }

    public interface OnFinishListener {
        void onFinish();
    }
}
