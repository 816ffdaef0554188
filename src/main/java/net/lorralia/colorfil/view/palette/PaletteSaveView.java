/*
 * Draws one colour swatch as a filled circle centered in a square view, with a translucent white
 * circle of the select radius over it while selected. setColor and setSelected store state and
 * invalidate, and onDraw reads that state; onSizeChanged creates a full-size bitmap that onDraw
 * draws last.
 */
package net.lorralia.colorfil.view.palette;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import net.lorralia.colorfil.App;
import net.lorralia.colorfil.R;

public class PaletteSaveView extends View {

    private Paint fillPaint;
    private Paint ringPaint;
    private Bitmap bitmap;

    private boolean selected = false;
    /**
     * -2 marks no colour set, and onDraw paints red in that case; setColor(-2) gives the same red.
     */
    private int color = -2;

    private int defaultRadius;
    private int selectRadius;

    public PaletteSaveView(Context context) {
        super(context);

        init();
    }

    public PaletteSaveView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public PaletteSaveView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    private void init() {
        defaultRadius = App.getContext().getResources().getDimensionPixelSize(R.dimen.paletteview_default_radius);
        selectRadius = App.getContext().getResources().getDimensionPixelSize(R.dimen.paletteview_select_radius);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setDither(true);

        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setDither(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // Both sides take the smaller offered size, so the view stays square: 120 × 80 gives 80 ×
        // 80.
        int size = Math.min(width, height);

        this.setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT);

        int x = getWidth() / 2;
        int y = getHeight() / 2;

        if (color == -2) {
            fillPaint.setColor(Color.RED);
        }
        else {
            fillPaint.setColor(color);
        }

        canvas.drawCircle(x, y, defaultRadius, fillPaint);

        // The select circle is filled over the swatch, and its alpha of 130 lets the colour show
        // through.
        if(selected) {
            ringPaint.setColor(Color.argb(130, 255, 255, 255));
            canvas.drawCircle(x, y, selectRadius, ringPaint);
        }

        canvas.drawBitmap(bitmap, 0, 0, null);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Rebuilt at each size change to match the view; onDraw needs it to exist.
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    }

    /* Public APIs */

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
        invalidate();
    }
}
