package net.lorralia.colorfil.util.gesture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import net.lorralia.colorfil.util.TouchManager.log.TouchManagerLogManager;
import net.lorralia.colorfil.util.TouchManager.scrollerproxy.ScrollerProxy;

/**
 * Reads touches on one view and moves, scales and turns the images of its control targets
 * together: drag and fling pan, pinch zooms between the fitted size and MAX_ZOOM times it, and a
 * tap is reported in the image's own pixel coordinates. The image is turned about its origin, so
 * a tap is reported turned with it.
 */
public class GestureTouchManager implements View.OnTouchListener {

    private static final String TAG = "GestureTouchManager";
    private static final float MAX_ZOOM = 10f;

    public interface OnClickListener {
        void onClick(int x, int y);
    }

    public interface OnTouchStartEndListener {
        void onTouchStart();

        void onTouchEnd(boolean isPinch);

        void onScaling();
    }

    private final View touchView;
    private final List<ImageView> targets = new ArrayList<>();
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private final ScrollerProxy scroller;

    private OnClickListener clickListener;
    private OnTouchStartEndListener touchStartEndListener;
    private boolean gestureMode;
    private boolean pinched;

    private float mMinScale = 1f;
    private float mMaxScale = MAX_ZOOM;
    private float scale = 1f;
    private float transX, transY, rotation;
    private int flingLastX, flingLastY;

    public GestureTouchManager(View touchView) {
        this.touchView = touchView;
        Context context = touchView.getContext();
        scroller = ScrollerProxy.getScroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (!pinched && clickListener != null) {
                    clickListener.onClick((int) ((e.getX() - transX) / scale), (int) ((e.getY() - transY) / scale));
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (gestureMode) {
                    transX -= distanceX;
                    transY -= distanceY;
                    apply();
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (gestureMode && !pinched) {
                    fling((int) velocityX, (int) velocityY);
                }
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (!gestureMode) {
                    return false;
                }
                pinched = true;
                GestureTouchManager.this.onScale(scale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                if (touchStartEndListener != null) {
                    touchStartEndListener.onScaling();
                }
                return true;
            }
        });
        touchView.setOnTouchListener(this);
    }

    /**
     * The target shows its image through the manager's matrix from now on.
     */
    public void addControlTarget(View target) {
        if (target instanceof ImageView) {
            ((ImageView) target).setScaleType(ImageView.ScaleType.MATRIX);
            targets.add((ImageView) target);
        }
    }

    /**
     * Turns on drag, fling and pinch; until then only taps are reported.
     */
    public void enableGestureMode() {
        gestureMode = true;
    }

    public void setOnClickListener(OnClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnTouchStartEndListener(OnTouchStartEndListener listener) {
        this.touchStartEndListener = listener;
    }

    /**
     * proportion is image pixels per view pixel at the size where the image fits; the smallest
     * scale is the one that fits it.
     */
    public void initPinchScale(float proportion) {
        if (proportion > 0) {
            mMinScale = 1f / proportion;
            mMaxScale = mMinScale * MAX_ZOOM;
        }
    }

    public float getMinScale() {
        return mMinScale;
    }

    /**
     * Sets the scale (kept between the smallest and largest) about the view point (focusX, focusY).
     */
    public void onScale(float newScale, float focusX, float focusY) {
        float target = Math.max(mMinScale, Math.min(mMaxScale, newScale));
        float factor = target / scale;
        transX = focusX - (focusX - transX) * factor;
        transY = focusY - (focusY - transY) * factor;
        scale = target;
        apply();
    }

    /**
     * Turns the image by degrees about its origin.
     */
    public void rotateTest(float degrees) {
        rotation = degrees;
        apply();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            scroller.forceFinished(true);
            pinched = false;
            if (touchStartEndListener != null) {
                touchStartEndListener.onTouchStart();
            }
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && touchStartEndListener != null) {
            touchStartEndListener.onTouchEnd(pinched);
        }
        return true;
    }

    /**
     * Image pixels to view pixels. The drawable may be sized in other units than its bitmap's
     * pixels: the first factor maps them back.
     */
    private Matrix buildMatrix(float pixelsPerUnit) {
        Matrix matrix = new Matrix();
        matrix.setScale(pixelsPerUnit, pixelsPerUnit);
        matrix.postRotate(rotation);
        matrix.postScale(scale, scale);
        matrix.postTranslate(transX, transY);
        return matrix;
    }

    /**
     * The image's bounds in view pixels, or null before a target shows an image.
     */
    private RectF contentRect() {
        Drawable drawable = targets.isEmpty() ? null : targets.get(0).getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return null;
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth() * pixelsPerUnit(drawable),
                drawable.getIntrinsicHeight() * pixelsPerUnit(drawable));
        buildMatrix(1f).mapRect(rect);
        return rect;
    }

    private float pixelsPerUnit(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null && drawable.getIntrinsicWidth() > 0) {
                return bitmap.getWidth() / (float) drawable.getIntrinsicWidth();
            }
        }
        return 1f;
    }

    /**
     * Keeps the image on screen (centred on an axis where it is smaller than the view) and shows
     * every target through the new matrix.
     */
    private void apply() {
        RectF rect = contentRect();
        if (rect != null) {
            int width = touchView.getWidth();
            int height = touchView.getHeight();
            transX += offsetInto(rect.left, rect.right, width);
            transY += offsetInto(rect.top, rect.bottom, height);
        }
        for (ImageView target : targets) {
            Drawable drawable = target.getDrawable();
            target.setImageMatrix(buildMatrix(drawable == null ? 1f : pixelsPerUnit(drawable)));
        }
    }

    private static float offsetInto(float start, float end, int size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        } else if (start > 0) {
            return -start;
        } else if (end < size) {
            return size - end;
        }
        return 0;
    }

    private void fling(int velocityX, int velocityY) {
        RectF rect = contentRect();
        if (rect == null) {
            return;
        }
        int minX = Math.min(0, Math.round(touchView.getWidth() - rect.right));
        int maxX = Math.max(0, Math.round(-rect.left));
        int minY = Math.min(0, Math.round(touchView.getHeight() - rect.bottom));
        int maxY = Math.max(0, Math.round(-rect.top));
        TouchManagerLogManager.getLogger().d(TAG, "fling " + velocityX + "," + velocityY);
        flingLastX = 0;
        flingLastY = 0;
        scroller.fling(0, 0, velocityX, velocityY, minX, maxX, minY, maxY, 0, 0);
        touchView.postOnAnimation(flingStep);
    }

    private final Runnable flingStep = new Runnable() {
        @Override
        public void run() {
            if (scroller.isFinished() || !scroller.computeScrollOffset()) {
                return;
            }
            transX += scroller.getCurrX() - flingLastX;
            transY += scroller.getCurrY() - flingLastY;
            flingLastX = scroller.getCurrX();
            flingLastY = scroller.getCurrY();
            apply();
            touchView.postOnAnimation(this);
        }
    };
}
