/*
 * HSV colour picker, drawn as a rounded saturation/value rectangle above a hue bar, each with a
 * circular thumb. Hue, saturation and value are the only colour state: onDraw paints from them,
 * touch drags rewrite them, and getSelectedColor converts them to a colour. The rectangles are
 * laid out in onWindowFocusChanged from the current size and screen density. Until that has run,
 * drawing skips every part, and touches are consumed but change nothing. setColor updates the
 * state without requesting a redraw.
 */
package net.lorralia.colorfil.view.palette;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerView extends View {

    private Context context;

    private Paint huePaint, satPaint;

    /**
     * These starting values are replaced in init.
     */
    private float hue = 360;
    private float saturation = 0;
    private float value = 0;

    private Shader hueShader, satShader, valShader;

    private OnColorChangeListener colorChangeListener;

    // Dimensions for saturation-value bar
    private int[] satValOffset = new int[2];
    private int[] satValSize = new int[2];
    private RectF satValRect;

    // Dimensions for hue bar
    private int[] hueBarOffset = new int[2];
    private int[] hueBarSize = new int[2];
    private RectF hueRect;

    // Dimensions for hue area
    private int[] hueAreaOffset = new int[2];
    private int[] hueAreaSize = new int[2];
    private RectF hueAreaRect;

    // Which bar is dragged
    private final int modeNone = 0;
    private final int modeSatVal = 1;
    private final int modeHue = 2;
    private int dragMode;

    private Paint thumbPaint;
    private int satThumbRadius, satThumbInnerRadius;
    private int hueThumbRadius, hueThumbInnerRadius;

    public ColorPickerView(Context context) {
        super(context);
        init(context);
    }

    public ColorPickerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ColorPickerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ColorPickerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        this.context = context;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Drawing for this view uses software rendering; the saturation/value area is painted
            // with a ComposeShader.
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }

        satPaint = new Paint();
        huePaint = new Paint();
        thumbPaint = new Paint();

        // Start at hue 269, saturation 0.607 and value 0.937.
        hue = 269;
        saturation = .607f;
        value = .937f;

        satPaint.setAntiAlias(true);
        huePaint.setAntiAlias(true);
        thumbPaint.setAntiAlias(true);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        // Padding is 16dp on the left, top and right and 8dp at the bottom. It is set before the
        // content size is read, so the widths and heights below already exclude it.
        setPadding((int)(16 * dm.density), (int)(16 * dm.density),(int)(16 * dm.density), (int)(8 * dm.density));
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();

        int barWidth = (int) (48 * dm.density);
        int offset = (int) (12 * dm.density);

        hueAreaSize[0] = width;
        hueAreaSize[1] = barWidth;

        satValSize[0] = width;
        // The saturation/value area takes whatever height remains after the 48dp hue area and the
        // 12dp gap. At density 2 with an 800 px view, the inner height is 752, minus 96 and 24,
        // which leaves 632.
        satValSize[1] = height - hueAreaSize[1] - offset;

        hueBarSize[0] = width;
        hueBarSize[1] = (int) (12 * dm.density);

        satThumbRadius = (int) (24 * dm.density);
        satThumbInnerRadius = satThumbRadius - (int) (2 * dm.density);

        hueThumbRadius = (int) (20 * dm.density);
        hueThumbInnerRadius = hueThumbRadius - (int) (2 * dm.density);

        satValOffset[0] = getPaddingLeft();
        satValOffset[1] = getPaddingTop();

        hueAreaOffset[0] = getPaddingLeft();
        hueAreaOffset[1] = satValOffset[1] + satValSize[1] + offset;

        int hueOffset = (int) (4 * dm.density);

        hueBarOffset[0] = hueAreaOffset[0] + (hueAreaSize[0] - hueBarSize[0]) / 2;
        // The bar sits above the bottom of the hue area by the hue thumb radius plus 4dp. At
        // density 2 this is 96 − 40 − 8, so the bar starts 48 px below the area's top.
        hueBarOffset[1] = hueAreaOffset[1] + hueAreaSize[1] - hueThumbRadius - hueOffset;

        satValRect = new RectF(satValOffset[0], satValOffset[1], satValOffset[0] + satValSize[0], satValOffset[1] + satValSize[1]);
        hueAreaRect = new RectF(hueAreaOffset[0], hueAreaOffset[1], hueAreaOffset[0] + hueAreaSize[0], hueAreaOffset[1] + hueAreaSize[1]);
        hueRect = new RectF(hueBarOffset[0], hueBarOffset[1], hueBarOffset[0] + hueBarSize[0], hueBarOffset[1] + hueBarSize[1]);
        // The layout runs on every focus change. The shaders are cleared so drawSatVal and drawHue
        // rebuild their gradients against the new rectangles.
        valShader = null;
        hueShader = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawColor(Color.WHITE);

        drawSatVal(canvas);
        drawHue(canvas);

        drawSatValThumb(canvas);
        drawHueThumb(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (satValRect == null) return true;
        if (hueAreaRect == null) return true;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Hits inside the rectangles are checked first, then the thumbs' square hit boxes,
                // which can reach outside the rectangles.
                if (satValRect.contains(event.getX(), event.getY())) {
                    dragMode = modeSatVal;
                } else if (hueAreaRect.contains(event.getX(), event.getY())) {
                    dragMode = modeHue;
                } else if (isTouchingSatVal(event.getX(), event.getY())) {
                    dragMode = modeSatVal;
                } else if (isTouchingHue(event.getX(), event.getY())) {
                    dragMode = modeHue;
                } else {
                    dragMode = modeNone;
                    // Returning false on ACTION_DOWN declines the gesture, so its later events are
                    // not delivered here.
                    return false;
                }
            // ACTION_DOWN has no break, so it falls through and the touched point sets the colour
            // at once.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
                if (dragMode == modeSatVal) {
                    updateSatVal(event.getX(), event.getY());
                } else if (dragMode == modeHue) {
                    updateHue(event.getX());
                }
                invalidate();
                break;
        }
        return true;
    }

    public void setOnColorChangeListener(OnColorChangeListener onColorChangeListener) {
        colorChangeListener = onColorChangeListener;
    }

    /**
     * Color.colorToHSV yields hue in 0 to 360 and saturation and value in 0 to 1, the same ranges
     * the drawing code uses.
     */
    public void setColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);

        hue = hsv[0];
        saturation = hsv[1];
        value = hsv[2];
    }

    public int getSelectedColor() {
        return Color.HSVToColor(new float[]{hue, saturation, value});
    }

    private void drawSatVal(Canvas canvas) {
        if (satValRect == null) {
            return;
        }

        if (valShader == null) {
            // The vertical white-to-black value gradient depends only on the rectangle, so it is
            // built once per layout. The horizontal white-to-pure-hue gradient changes with hue
            // and is rebuilt on every draw. Multiplying the two gives white at the top left, the
            // pure hue at the top right and black along the bottom.
            valShader = new LinearGradient(satValRect.left, satValRect.top, satValRect.left, satValRect.bottom, Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
        }

        satShader = new LinearGradient(satValRect.left, satValRect.top, satValRect.right, satValRect.top, Color.WHITE, Color.HSVToColor(new float[]{hue, 1, 1}), Shader.TileMode.CLAMP);
        ComposeShader shader = new ComposeShader(valShader, satShader, PorterDuff.Mode.MULTIPLY);

        satPaint.setShader(shader);
        canvas.drawRoundRect(satValRect, 60, 60, satPaint);
    }

    private void drawHue(Canvas canvas) {
        if (hueRect == null) {
            return;
        }

        if (hueShader == null) {
            // The hue gradient does not depend on the current hue, so it is built once per layout
            // and kept on the paint.
            hueShader = new LinearGradient(hueRect.left, hueRect.top, hueRect.right, hueRect.top, buildHueColors(), null, Shader.TileMode.CLAMP);
            huePaint.setShader(hueShader);
        }

        canvas.drawRoundRect(hueRect, 20, 20, huePaint);
    }

    private void drawSatValThumb(Canvas canvas) {
        if (satValRect == null) {
            return;
        }

        // Saturation maps left to right and value maps bottom to top. With width 600, saturation
        // 0.5 puts the thumb 300 px from the left edge.
        int x = (int) (satValOffset[0] + saturation * satValSize[0]);
        int y = (int) (satValOffset[1] + (1 - value) * satValSize[1]);

        thumbPaint.setColor(Color.WHITE);
        canvas.drawCircle(x, y, satThumbRadius, thumbPaint);

        thumbPaint.setColor(getSelectedColor());
        canvas.drawCircle(x, y, satThumbInnerRadius, thumbPaint);
    }

    private void drawHueThumb(Canvas canvas) {
        if (hueRect == null) {
            return;
        }

        // Hue runs reversed, with 360 at the left and 0 at the right. With width 600, hue 269
        // gives 600 − 448.3, so x is about 151 plus the bar's left offset.
        int x = (int) (hueBarSize[0] - hue * hueBarSize[0] / 360 + hueBarOffset[0]);
        int y = (int) (hueBarOffset[1] + hueBarSize[1] / 2f);

        thumbPaint.setColor(Color.WHITE);
        canvas.drawCircle(x, y, hueThumbRadius, thumbPaint);

        thumbPaint.setColor(Color.HSVToColor(new float[]{hue, 1, 1}));
        canvas.drawCircle(x, y, hueThumbInnerRadius, thumbPaint);
    }

    private int[] buildHueColors() {
        // There are 361 stops, running from hue 360 at index 0 down to hue 0 at index 360. This
        // matches the reversed mapping used by the thumb and by updateHue, and the null positions
        // spread the stops evenly.
        int[] hueColors = new int[361];

        int count = 0;
        for (int i = hueColors.length - 1; i >= 0; i--, count++) {
            hueColors[count] = Color.HSVToColor(new float[]{i, 1, 1});
        }

        return hueColors;
    }

    private boolean isTouchingSatVal(float x, float y) {
        if (satValRect == null) {
            return false;
        }

        int cX = (int) (satValOffset[0] + saturation * satValSize[0]);
        int cY = (int) (satValOffset[1] + (1 - value) * satValSize[1]);

        // The hit area is an open square of side 2 × satThumbRadius centred on the thumb.
        return (x > cX -satThumbRadius && x < cX + satThumbRadius && y > cY - satThumbRadius && y < cY + satThumbRadius);
    }

    private boolean isTouchingHue(float x, float y) {
        if (hueRect == null) {
            return false;
        }

        int cX = (int) (hueBarSize[0] - hue * hueBarSize[0] / 360 + hueBarOffset[0]);
        int cY = (int) (hueBarOffset[1] + hueBarSize[1] / 2f);

        return (x > cX - hueThumbRadius && x < cX + hueThumbRadius && y > cY - hueThumbRadius && y < cY + hueThumbRadius);
    }

    private void updateSatVal(float x, float y) {
        if (satValRect == null) {
            return;
        }

        // A touch outside the rectangle is clamped to its nearest edge, so saturation and value
        // stay within 0 to 1.
        float eX = x < satValRect.left ? 0 : x > satValRect.right ? satValRect.width() : x - satValRect.left;
        float eY = y < satValRect.top ? 0 : y > satValRect.bottom ? satValRect.height() : y - satValRect.top;

        // With width 600, an eX of 150 gives saturation 0.25. An eY of 0 gives value 1.
        saturation = (1.f / satValRect.width()) * eX;
        value =  1 - (1.f / satValRect.height()) * eY;

        if (colorChangeListener != null) {
            colorChangeListener.onSatValChange(saturation, value);
        }
    }

    private void updateHue(float x) {
        if (hueRect == null) {
            return;
        }

        float e = x < hueRect.left ? 0 : x > hueRect.right ? hueRect.width() : x - hueRect.left;

        // A touch at the left edge gives 360, one at the right edge gives 0, and one in the middle
        // gives 180.
        hue = 360 - e * 360 / hueRect.width();

        if (colorChangeListener != null) {
            colorChangeListener.onHueChange(hue);
        }
    }

    /**
     * Either method is called after each touch update that changes its values, including down and
     * up events, with the newly stored values.
     */
    public interface OnColorChangeListener {
        void onHueChange(float hue);
        void onSatValChange(float sat, float val);
    }
}
