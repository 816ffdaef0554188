/*
 * Draws a horizontal seek bar whose value runs from absMin to absMax (default -100 to 100) and
 * fills the track between value zero and the thumb. The position is held as normalizedValue in
 * 0..1. Touch x is converted into it by positionToNormalized, and it is turned back into a real
 * value by normalizedToValue for the listener, the label and getProgress. A drag begins when a
 * touch lands on the thumb, or moves beyond the touch slop; a release away from the thumb still
 * seeks there. The touch handlers share the pressed, dragging, activePointerId and touchX fields.
 */
package net.lorralia.colorfil.util.seekbar;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import net.lorralia.colorfil.R;

public class StartPointSeekBar extends View {
    /**
     * Copies of the MotionEvent pointer-up action and the pointer-index mask and shift, used to
     * decode the action word in onPointerUp.
     */
    public final static int ACTION_POINTER_UP = 0x6, ACTION_POINTER_INDEX_MASK  = 0xff00,
            ACTION_POINTER_INDEX_SHIFT = 0x8;
    public final static int INVALID_POINTER_ID = 255;
    /**
     * A single paint is shared by all instances; onDraw sets its color before each use.
     */
    private final static Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final static int defaultColor = Color.argb(255, 51, 181, 229);
    private double absMin;
    private double absMax;
    /**
     * Thumb position as a fraction of the track, 0 at the left end and 1 at the right.
     */
    private double normalizedValue = 0;
    private boolean notifyOnMove = true;
    private boolean dragging;
    private boolean pressed;
    private int activePointerId = INVALID_POINTER_ID;
    private float touchX;
    private OnValueChangeListener listener;
    private Rect textBounds;
    private Paint textPaint;
    private final Bitmap thumbNormal, thumbPressed;
    private final int inactiveColor;
    private final int activeColor;
    private int textSize;
    private final int textColor;
    private final float thumbWidth;
    private final float thumbHalfWidth;
    private final float thumbHalfHeight;
    private final float barHalfHeight;
    /**
     * Equal to half the thumb width, so the thumb stays inside the view at both ends of the track.
     */
    private final float padding;
    private int touchSlop;

    public StartPointSeekBar(Context context) {
        this(context, null);
    }

    public StartPointSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StartPointSeekBar(Context context,
                             AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        Resources res = getResources();

        // styleable indices: 0 inactive color, 1 active color, 2 max, 3 min,
        // 4 text color, 5 text size, 6 normal thumb, 7 pressed thumb
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.StartPointSeekBar, defStyleAttr, 0);
        Drawable thumb = array.getDrawable(6);
        if(thumb == null) {
            thumb = res.getDrawable(R.drawable.seek_thumb_normal);
        }
        // Both thumb drawables must be BitmapDrawable, otherwise this cast throws
        // ClassCastException.
        thumbNormal = ((BitmapDrawable) thumb).getBitmap();

        thumb = array.getDrawable(7);
        if(thumb == null) {
            thumb = res.getDrawable(R.drawable.seek_thumb_pressed);
        }
        thumbPressed = ((BitmapDrawable) thumb).getBitmap();

        absMin = (double) array.getFloat(3, -100);
        absMax = (double) array.getFloat(2, 100);

        inactiveColor = array.getColor(0, Color.GRAY);
        activeColor = array.getColor(1, defaultColor);

        textSize = array.getDimensionPixelSize(5, dpToPx(14));
        textColor = array.getColor(4, Color.GRAY);
        array.recycle();

        thumbWidth = thumbNormal.getWidth();
        thumbHalfWidth = 0.5f * thumbWidth;
        thumbHalfHeight = 0.5f * thumbNormal.getHeight();
        // Used as the full bar thickness in onDraw; for example, a 40px thumb gives a half height
        // of 20 and a 4px bar.
        barHalfHeight = 0.2f * thumbHalfHeight;
        padding = thumbHalfWidth;

        setFocusable(true);
        setFocusableInTouchMode(true);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

        textBounds = new Rect();
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
    }

    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, dp, getResources().getDisplayMetrics());
    }

    public void setAbsoluteMinMaxValue(double minValue, double maxValue) {
        absMin = minValue;
        absMax = maxValue;
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The natural height leaves room for the thumb plus three text heights. Any
        // non-UNSPECIFIED mode, including EXACTLY, can only shrink this height, never grow it.
        int height = thumbNormal.getHeight() + textSize * 3;
        int width = 200;

        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        }

        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }

        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled())
            return false;

        int pointerIndex;

        int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:
                // Remember where the motion event started
                activePointerId = event.getPointerId(event.getPointerCount() - 1);
                pointerIndex = event.findPointerIndex(activePointerId);
                touchX = event.getX(pointerIndex);

                // A press that misses the thumb is handed to View, and its return value decides
                // whether the rest of the gesture reaches this view.
                if (isTouchOnThumb(touchX)) {
                    pressed = true;
                } else {
                    pressed = false;
                    return super.onTouchEvent(event);
                }
                setPressed(true);
                invalidate();
                startDragging();
                updateFromEvent(event);
                requestParentNoIntercept();
                break;
            case MotionEvent.ACTION_UP:
                if(dragging) {
                    updateFromEvent(event);
                    stopDragging();
                    setPressed(false);
                } else { //Touch up when we never crossed the touch slop threshold should be interpreted as a tap-seek to that location.
                    startDragging();
                    updateFromEvent(event);
                    stopDragging();
                }
                pressed = false;
                invalidate();
                if(listener != null) {
                    // The listener is notified on every release, whether it ends a drag or a
                    // tap-seek.
                    listener.onOnSeekBarValueChange(this, normalizedToValue(normalizedValue));
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // A move counts only if the press began on the thumb. Before the slop is crossed
                // the thumb does not move, yet the listener below is still notified with the
                // unchanged value.
                if(pressed) {
                    if(dragging) {
                        updateFromEvent(event);
                    } else {
                        pointerIndex = event.findPointerIndex(activePointerId);
                        final float x = event.getX(pointerIndex);

                        if (Math.abs(x - touchX) > touchSlop) {
                            setPressed(true);
                            invalidate();
                            startDragging();
                            updateFromEvent(event);
                            requestParentNoIntercept();
                        }
                    }

                    if (notifyOnMove) {
                        if(listener != null) {
                            listener.onOnSeekBarValueChange(this, normalizedToValue(normalizedValue));
                        }
                    }
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                if(dragging) {
                    stopDragging();
                    setPressed(false);
                }
                pressed = false;
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_DOWN: {
                // The newest pointer takes over tracking, and its x becomes the reference for the
                // slop check.
                final int index = event.getPointerCount() - 1;
                touchX = event.getX(index);
                activePointerId = event.getPointerId(index);
                invalidate();
                break;
            }
            case ACTION_POINTER_UP:
                onPointerUp(event);
                invalidate();
                break;
        }
        return true;
    }

    private void onPointerUp(MotionEvent event) {
        // The pointer index sits in bits 8 to 15 of the action word. For example, action 0x0106
        // gives index 1.
        final int pointerIndex = (event.getAction() & ACTION_POINTER_INDEX_MASK) >> ACTION_POINTER_INDEX_SHIFT;
        final int pointerId = event.getPointerId(pointerIndex);

        if (pointerId == activePointerId) {
            // This was our active pointer going up. Choose a new
            // active pointer and adjust accordingly.
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            touchX = event.getX(newPointerIndex);
            activePointerId = event.getPointerId(newPointerIndex);
        }
    }

    private void requestParentNoIntercept() {
        if (getParent() != null)
            getParent().requestDisallowInterceptTouchEvent(true);
    }

    private void updateFromEvent(MotionEvent ev) {
        int pointerIndex = ev.findPointerIndex(activePointerId);
        float x = ev.getX(pointerIndex);
        setNormalizedValue(positionToNormalized(x));
    }

    private double positionToNormalized(float x) {
        // A view no wider than the two paddings has no usable track, so returning 0 avoids
        // dividing by zero or a negative span.
        if (getWidth() <= 2 * padding)
            return 0d;
        // position within box: from padding to width - padding, and from 0 to 1
        double result = ((x - padding) / (getWidth() - 2f * padding));
        // Clamps to [0, 1]. For example, width 300 and padding 20 map x=160 to 140/260 ≈ 0.54.
        return Math.min(1, Math.max(0, result));
    }

    private double normalizedToValue(double normalized) {
        return absMin + normalized * (absMax - absMin);
    }

    private double valueToNormalized(double value) {
        // A zero-width range maps every value to 0 instead of dividing by zero.
        if (0 == absMax - absMin)
            return 0.;
        return (value - absMin) / (absMax - absMin);
    }

    public void setNormalizedValue(double normalized) {
        // Only the lower bound is clamped here, and the listener is not notified.
        normalizedValue = Math.max(0, normalized);
        invalidate();
    }

    /**
     * Throws if progress lies outside [absMin, absMax]. The listener is not notified.
     */
    public void setProgress(double progress) {
        double value = valueToNormalized(progress);
        if (progress > absMax || progress < absMin) {
            throw new IllegalArgumentException("Value should be in the middle of max and min value");
        }
        normalizedValue = value;
        invalidate();
    }

    public int getProgress() {
        // Truncates the value toward zero and adds 50. For example, -37.8 becomes -37 and then 13.
        return (int) normalizedToValue(normalizedValue) + 50;
    }

    void startDragging() {
        dragging = true;
    }

    void stopDragging() {
        dragging = false;
    }

    private boolean isTouchOnThumb(float x) {
        return isThumbAt(x, normalizedValue);
    }

    private boolean isThumbAt(float x, double normalizedThumbValue) {
        // A touch counts as on the thumb when it is within half the thumb width of the thumb's
        // center.
        return Math.abs(x - normalizedToX(normalizedThumbValue)) <= thumbHalfWidth;
    }

    private float normalizedToX(double normalizedValue) {
        return (float) (padding + normalizedValue * (getWidth() - 2 * padding));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // draw inactive bar
        RectF rect = new RectF(padding,
                0.5f * (getHeight() - barHalfHeight),
                getWidth() - padding,
                0.5f * (getHeight() + barHalfHeight));

        paint.setColor(inactiveColor);
        canvas.drawRect(rect, paint);

        // The active segment spans from the x of value zero to the thumb, on whichever side the
        // thumb lies. For example, in -100..100 a thumb at -50 (normalized 0.25) fills from 0.25
        // to 0.5.
        if (normalizedToX(valueToNormalized(0.)) < normalizedToX(normalizedValue)) {
            Log.d("View", "thumb: right");
            rect.left = normalizedToX(valueToNormalized(0.));
            rect.right = normalizedToX(normalizedValue);
        } else {
            Log.d("View", "thumb: left");
            rect.right = normalizedToX(valueToNormalized(0.));
            rect.left = normalizedToX(normalizedValue);
        }

        paint.setColor(activeColor);
        canvas.drawRect(rect, paint);

        drawThumb(normalizedToX(normalizedValue), pressed, canvas);
        Log.d("View", "thumb: " + normalizedToValue(normalizedValue));
        drawProgressText(normalizedToX(normalizedValue), canvas);
    }

    private void drawThumb(float screenCoord, boolean pressed, Canvas canvas) {
        canvas.drawBitmap(pressed ? thumbPressed : thumbNormal, screenCoord - thumbHalfWidth,
                0.5f * getHeight() - thumbHalfHeight, paint);
    }

    private void drawProgressText(float screenCoord, Canvas canvas) {
        int startValue = (int) normalizedToValue(normalizedValue);

        String progressText = startValue + "";

        // Short numbers get leading spaces so the digits line up under the thumb. A single digit
        // gets two spaces, and two characters (for example "-5") get one.
        if(progressText.length() == 1) {
            progressText = "  " + startValue;
        } else if(progressText.length() == 2) {
            progressText = " " + startValue;
        }

        textPaint.getTextBounds(progressText, 0, progressText.length(), textBounds);

        // The text starts at the thumb's left edge, with its baseline one text size above the
        // vertical center.
        canvas.drawText(progressText, screenCoord - thumbHalfWidth, 0.5f * getHeight() - textSize, textPaint);
    }

    public interface OnValueChangeListener {
        /**
         * The value passed is in absolute units between absMin and absMax, not normalized.
         */
        void onOnSeekBarValueChange(StartPointSeekBar bar, double value);
    }

    public void setOnSeekBarChangeListener(OnValueChangeListener listener) {
        this.listener = listener;
    }
}
