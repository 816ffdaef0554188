/*
 * Draws a palette preview: one large circle at the view's centre in the first colour, ringed by
 * eight smaller circles in the next eight colours. onSizeChanged computes both radii and the nine
 * centre points into positions, and onDraw reads those together with the colours array. onDraw
 * reads indices 0 to 8, so any array passed to setColors needs at least nine entries. setColors
 * does not request a redraw itself.
 */
package net.lorralia.colorfil.view.palette;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;

public class ColorCollectionView extends View {

    private Context context;

    private int[] colors;

    private int childRadius, centerRadius;

    /**
     * Row 0 is the centre point and rows 1 to 8 are the ring points, each stored as {x, y}.
     */
    private int[][] positions = new int[9][2];

    private Paint paint = new Paint();

    public ColorCollectionView(Context context) {
        super(context);
        initColors(context);
    }

    public ColorCollectionView(final Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initColors(context);
    }

    public ColorCollectionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initColors(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ColorCollectionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initColors(context);
    }

    private void initColors(Context context) {
        this.context = context;
        colors = new int[]{
                Color.parseColor("#E64968"),
                Color.parseColor("#FED602"),
                Color.parseColor("#14CCAB"),
                Color.parseColor("#8563DE"),
                Color.parseColor("#EB58B4"),
                Color.parseColor("#FE8029"),
                Color.parseColor("#82CF16"),
                Color.parseColor("#00B9ED"),
                Color.parseColor("#C26CE1"),
        };
    }

    /**
     * Only the reference is stored; the new colours show on the next draw.
     */
    public void setColors(int[] colors) {
        this.colors = colors;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The sizes offered by the parent are taken as the measured size whatever the spec mode.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        // The centre radius is a sixth of the shorter side. A 300 by 300 view gives centerRadius
        // 50 and childRadius 37.
        centerRadius = Math.min(getWidth(), getHeight()) / 3 / 2;
        childRadius = (int) (centerRadius * 0.75f);

        // center point
        positions[0][0] = w / 2;
        positions[0][1] = h / 2;

        // child points
        for (int i = 1; i < 9; i++) {
            // The angle is π/8 + i·π/4, so the eight points sit 45° apart at twice the centre
            // radius from the middle. With y pointing down, a positive sine places a point below
            // the centre.
            positions[i][0] = (int) (positions[0][0] + 2 * centerRadius * Math.cos(0.3926991 + 0.785398 * i));
            positions[i][1] = (int) (positions[0][1] + 2 * centerRadius * Math.sin(0.3926991 + 0.785398 * i));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.TRANSPARENT);

        //center
        int color = colors[0] == Color.WHITE ? Color.rgb(230, 230, 230) : colors[0];
        // A pure white entry is painted light grey (230, 230, 230) instead of white, here and in
        // the loop below.
        paint.setColor(color);
        paint.setAntiAlias(true);
        canvas.drawCircle(positions[0][0], positions[0][1], centerRadius, paint);

        for (int i = 1; i < 9; i++) {
            color = colors[i] == Color.WHITE ? Color.rgb(230, 230, 230) : colors[i];
            paint.setColor(color);
            // Neighbouring ring centres are about 1.53 × centerRadius apart, and each ring circle
            // has radius 0.7125 × centerRadius. Two ring circles therefore span 1.425 ×
            // centerRadius, which leaves a gap between them. They also stay clear of the centre
            // circle: 1 + 0.7125 is less than the distance of 2.
            canvas.drawCircle(positions[i][0], positions[i][1], childRadius * 0.95f, paint);
        }
    }
}
