/*
 * Draws a page of eleven color swatches, six on a top row and five on an offset second row, each
 * filled with a linear or radial gradient. As per-page offsets change, swatches of neighboring
 * palettes slide in and out. onSizeChanged lays out the swatch positions in gridPositions,
 * setColorPalette supplies the palettes and resets pageOffsets, and setTransformPageValue moves
 * one page's offset and redraws. onDraw reads page, the offsets and the selection to place every
 * swatch, using GradientMath.calculate between a grid spot and an edge midpoint. Taps select a
 * swatch or ask for a neighbor page through OnColorPickListener, and paid palettes are routed to a
 * purchase callback.
 */
package net.lorralia.colorfil.view.palette;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;

import net.lorralia.colorfil.App;
import net.lorralia.colorfil.R;
import net.lorralia.colorfil.model.PaletteColor;
import net.lorralia.colorfil.model.Palette;
import net.lorralia.colorfil.util.math.GradientMath;
import net.lorralia.colorfil.util.preferences.AppPreferences;

public class PaletteGradientView extends View {

    private Paint paint;
    private ArrayList<Palette> palettes;

    private int page = 0;
    /**
     * -1 means nothing is selected; a swatch is highlighted only when both selectPosition and
     * selectPage match it.
     */
    private int selectPosition = -1;
    private int selectPage = -1;

    private boolean touchDisabled = false;
    private boolean recommend = false;
    private boolean linearStyle = true;

    private OnColorPickListener pickListener;
    private Bitmap bitmap;

    /**
     * One offset per palette. 0 draws the page in place, the sign chooses which neighbor page and
     * which edge onDraw uses, and values outside [-1, 1] are skipped entirely.
     */
    private float pageOffsets[];

    /**
     * Reused output buffer for GradientMath.calculate, so placing a swatch in onDraw allocates no
     * array.
     */
    private float[] point = new float[2];

    /**
     * Eleven [x, y] pixel positions, indexes 0-5 for the top row and 6-10 for the second, filled
     * by onSizeChanged and used as circle centers in onDraw.
     */
    private int[][] gridPositions = new int[11][2];
    private int defaultRadius, selectRadius, marginLeftRight, marginTopBottom;
    private float downX, downY;
    private OnBlankClickListener blankClickListener;

    public PaletteGradientView(Context context) {
        super(context);
        init();
    }

    public PaletteGradientView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PaletteGradientView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public PaletteGradientView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public void setIsRecommend(boolean recommend) {
        this.recommend = recommend;
        this.invalidate();
    }

    /**
     * Does not call invalidate, so the new style shows on the next redraw.
     */
    public void setType(boolean isLinear) {
        this.linearStyle = isLinear;
    }

    private void init() {
        DisplayMetrics metrics = new DisplayMetrics();
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        }

        // Radii and margins are read once, as whole pixels, from App's context resources.
        defaultRadius = App.getContext().getResources().getDimensionPixelSize(R.dimen.paletteview_default_radius);
        selectRadius = App.getContext().getResources().getDimensionPixelSize(R.dimen.paletteview_select_radius);
        marginLeftRight = App.getContext().getResources().getDimensionPixelSize(R.dimen.paletteview_margin_left_right);
        marginTopBottom = App.getContext().getResources().getDimensionPixelSize(R.dimen.paletteview_margin_top_bottom);

        paint = new Paint();
        paint.setAntiAlias(true);

        // Starts empty, so getColorPalette does not return null before a palette list is set.
        palettes = new ArrayList<>();
    }

    /**
     * Recycles the held bitmap and clears the field, so a second call does nothing.
     */
    public void destoryImage() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    public void setSelectItem(int position, int page) {
        this.selectPosition = position;
        this.selectPage = page;
        invalidate();
    }

    /**
     * Only the position is reset and selectPage keeps its value, but no swatch index equals -1, so
     * no highlight is drawn.
     */
    public void setClearSelected() {
        this.selectPosition = -1;
        invalidate();
    }

    /**
     * Offsets are rebuilt only when a different list instance is passed; passing the same list
     * again keeps the current offsets even if its size changed. Each offset starts at its page
     * index, so pages 0 and 1 are the only ones inside onDraw's [-1, 1] window. No redraw is
     * requested.
     */
    public void setColorPalette(ArrayList<Palette> palettes) {
        if (this.palettes != palettes) {
            this.palettes = palettes;

            this.pageOffsets = new float[palettes.size()];
            for (int i = 0; i < pageOffsets.length; i++) {
                pageOffsets[i] = i;
            }
        }
    }

    /**
     * Always replaces the list, resets every offset to its page index and sets the selection,
     * without requesting a redraw.
     */
    public void setColorPalette(ArrayList<Palette> palettes, int selectPosition, int selectPage) {
        this.palettes = palettes;

        this.pageOffsets = new float[palettes.size()];
        for (int i = 0; i < pageOffsets.length; i++) {
            pageOffsets[i] = i;
        }

        this.selectPosition = selectPosition;
        this.selectPage = selectPage;
    }

    /**
     * Ignored before any palette list is set and for indexes at or past the end of the offsets; a
     * negative index throws.
     */
    public void setTransformPageValue(int index, float value) {
        if (pageOffsets == null) return;
        if (index < pageOffsets.length) {
            pageOffsets[index] = value;
            invalidate();
        }
    }

    public void setPage(int page) {
        this.page = page;
        invalidate();
    }

    public int getPage() {
        return page;
    }

    public int getSelectPage() {
        return this.selectPage;
    }

    public int getSelectPosition() {
        return this.selectPosition;
    }

    /**
     * Writes the color into the model object in place, so every holder of that PaletteColor sees
     * it. If that swatch is selected, onPick fires again with the updated object. Invalid page or
     * position indexes throw from ArrayList.get.
     */
    public void setColor(int page, int position, int color) {
        palettes.get(page).paletteColorArrayList.get(position).color = color;
        if (selectPage == page && selectPosition == position) {
            if (pickListener != null) {
                pickListener.onPick(paletteColorAt(page, position));
            }
        }
        invalidate();
    }

    public ArrayList<Palette> getColorPalette() {
        return this.palettes;
    }

    /**
     * True only for an existing, non-null palette flagged paid; a null list or an index past the
     * end gives false, and a negative index throws.
     */
    public boolean isPaid(int index) {
        if (palettes != null && index < palettes.size()) {
            Palette palette = palettes.get(index);
            if (palette != null && palette.isPaid)
                return true;
        } else {
            return false;
        }
        return false;
    }

    /**
     * -1 marks a missing page or position, which setPaintColor turns into light grey. Only upper
     * bounds are checked, so negative indexes throw.
     */
    private int colorAt(int page, int position) {
        if (palettes == null) return -1;
        if (page < palettes.size()) {
            ArrayList<PaletteColor> colors = palettes.get(page).paletteColorArrayList;
            if (colors != null && position < colors.size()) {
                return colors.get(position).color;
            }
        }
        return -1;
    }

    /**
     * Same lookup as colorAt, but returns the PaletteColor itself, or null when it is missing.
     */
    private PaletteColor paletteColorAt(int page, int position) {
        if (palettes == null) return null;
        if (page < palettes.size()) {
            ArrayList<PaletteColor> colors = palettes.get(page).paletteColorArrayList;
            if (colors != null && position < colors.size()) {
                return colors.get(position);
            }
        }
        return null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawColor(Color.WHITE);

        try {
            // Each page whose offset lies within [-1, 1] draws its share of swatches. The swatch
            // count comes from palette 0 and must not exceed the 11 gridPositions slots.
            for (int j = 0; j < pageOffsets.length; j++) {
                if (pageOffsets[j] < -1 || pageOffsets[j] > 1) continue;
                for (int i = 0; i < palettes.get(0).paletteColorArrayList.size(); i++) {
                    // Negative offset: the current page slides its swatches from the grid toward
                    // the left edge midpoint (0, h/2), and any other page brings in the following
                    // page's swatches from the right edge midpoint.
                    if (pageOffsets[j] < 0) {
                        if (j == page) {
                            setPaintColor(colorAt(j, i));
                            // Gets the start point, end point and the offset's magnitude; the
                            // computed position is read back from point.
                            GradientMath.calculate(gridPositions[i][0], gridPositions[i][1],
                                    0, getHeight() / 2, -pageOffsets[j], point);
                            drawGradient(paletteColorAt(j, i), point[0], point[1]);
                            canvas.drawCircle(point[0], point[1], defaultRadius, paint);

                            // Highlight is a translucent white disc (alpha 130) of selectRadius
                            // over the swatch. The shader is cleared first, because while a shader
                            // is set it would replace the flat color.
                            if (i == selectPosition && j == selectPage) {
                                setPaintColor(Color.argb(130, 255, 255, 255));
                                paint.setShader(null);
                                canvas.drawCircle(point[0], point[1], selectRadius, paint);
                            }
                        } else if (j + 1 < palettes.size()) {
                            setPaintColor(colorAt(j + 1, i));
                            GradientMath.calculate(getWidth(), getHeight() / 2,
                                    gridPositions[i][0], gridPositions[i][1],
                                    -pageOffsets[j], point);
                            drawGradient(paletteColorAt(j + 1, i), point[0], point[1]);
                            canvas.drawCircle(point[0], point[1], defaultRadius, paint);

                            if (i == selectPosition && j + 1 == selectPage) {
                                setPaintColor(Color.argb(130, 255, 255, 255));
                                paint.setShader(null);
                                canvas.drawCircle(point[0], point[1], selectRadius, paint);
                            }
                        } else {
                            // There is no following page, so the whole frame ends here and later
                            // swatches are not drawn.
                            return;
                        }
                    } else if (pageOffsets[j] > 0) {
                        if (j == page) {
                            // Page 0 has no previous page, so the frame stops here.
                            if (j == 0) return;
                            setPaintColor(colorAt(j - 1, i));
                            GradientMath.calculate(0, getHeight() / 2,
                                    gridPositions[i][0], gridPositions[i][1],
                                    pageOffsets[j], point);
                            drawGradient(paletteColorAt(j - 1, i), point[0], point[1]);
                            canvas.drawCircle(point[0], point[1], defaultRadius, paint);

                            if (i == selectPosition && j - 1 == selectPage) {
                                setPaintColor(Color.argb(130, 255, 255, 255));
                                paint.setShader(null);
                                canvas.drawCircle(point[0], point[1], selectRadius, paint);
                            }
                        } else {
                            setPaintColor(colorAt(j, i));
                            GradientMath.calculate(gridPositions[i][0], gridPositions[i][1],
                                    getWidth(), getHeight() / 2,
                                    pageOffsets[j], point);
                            drawGradient(paletteColorAt(j, i), point[0], point[1]);
                            canvas.drawCircle(point[0], point[1], defaultRadius, paint);

                            if (i == selectPosition && j == selectPage) {
                                setPaintColor(Color.argb(130, 255, 255, 255));
                                paint.setShader(null);
                                canvas.drawCircle(point[0], point[1], selectRadius, paint);
                            }
                        }
                    } else {
                        // Offset exactly 0: swatches sit on their grid positions and take page's
                        // colors, whatever j is.
                        setPaintColor(colorAt(page, i));
                        point[0] = gridPositions[i][0];
                        point[1] = gridPositions[i][1];
                        drawGradient(paletteColorAt(page, i), point[0], point[1]);
                        canvas.drawCircle(point[0], point[1], defaultRadius, paint);

                        if (i == selectPosition && j == selectPage) {
                            setPaintColor(Color.argb(130, 255, 255, 255));
                            paint.setShader(null);
                            canvas.drawCircle(point[0], point[1], selectRadius, paint);
                        }

                        // Every swatch of the previous and next page is drawn at the same edge
                        // midpoint, so the last one drawn is the half circle left visible there.
                        // handleTap turns taps on these markers into onNext.
                        if (j > 0 && page > 0) {
                            setPaintColor(colorAt(j - 1, i));
                            drawGradient(paletteColorAt(j - 1, i), 0, getHeight() / 2);
                            canvas.drawCircle(0, getHeight() / 2, defaultRadius, paint);
                        }

                        if (palettes.size() - j > 1) {
                            setPaintColor(colorAt(j + 1, i));
                            drawGradient(paletteColorAt(j + 1, i), getWidth(), getHeight() / 2);
                            canvas.drawCircle(getWidth(), getHeight() / 2, defaultRadius, paint);
                        }
                    }

                    // isLeft holds for j of 2 or more, and isRight for j at least two below the
                    // last index; with five pages that is j 2-4 and j 0-2. Each draws page's
                    // neighbor sliding from one screen width off that side, and a missing neighbor
                    // ends the frame.
                    boolean isLeft = (j - 1 > 0);
                    boolean isRight = (pageOffsets.length - j > 2);

                    if (isLeft) {
                        if (page - 1 >= 0) {
                            setPaintColor(colorAt(page - 1, i));
                            GradientMath.calculate(-getWidth() + gridPositions[i][0],
                                    gridPositions[i][1],
                                    0, getHeight() / 2,
                                    pageOffsets[j], point);
                            drawGradient(paletteColorAt(page - 1, i), point[0], point[1]);
                            canvas.drawCircle(point[0], point[1], defaultRadius, paint);

                            if (i == selectPosition && page - 1 == selectPage) {
                                setPaintColor(Color.argb(130, 255, 255, 255));
                                paint.setShader(null);
                                canvas.drawCircle(point[0], point[1], selectRadius, paint);
                            }
                        } else {
                            return;
                        }
                    }

                    if (isRight) {
                        if (page + 1 < palettes.size()) {
                            setPaintColor(colorAt(page + 1, i));
                            GradientMath.calculate(getWidth() + gridPositions[i][0],
                                    gridPositions[i][1],
                                    getWidth(), getHeight() / 2,
                                    -pageOffsets[j], point);
                            drawGradient(paletteColorAt(page + 1, i), point[0], point[1]);
                            canvas.drawCircle(point[0], point[1], defaultRadius, paint);

                            if (i == selectPosition && page + 1 == selectPage) {
                                setPaintColor(Color.argb(130, 255, 255, 255));
                                paint.setShader(null);
                                canvas.drawCircle(point[0], point[1], selectRadius, paint);
                            }
                        } else {
                            return;
                        }
                    }

                }
            }
        } catch (ArrayIndexOutOfBoundsException aie) {
            // An out-of-range index ends the frame and is only printed.
            aie.printStackTrace();
        } catch (Exception e) {
            // Other failures, such as a null PaletteColor reaching drawGradient, are printed and
            // also logged to Crashlytics once Fabric is initialized.
            e.printStackTrace();
            if (Fabric.isInitialized())
                Crashlytics.logException(e);
        }
    }

    /**
     * Takes the spec sizes as given, whatever their mode, so under wrap_content the view fills all
     * the room its parent offers.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        setMeasuredDimension(width, height);
    }

    /**
     * Columns are 2r + marginLeftRight apart. Example with r 20, both margins 10 and a 400 x 300
     * view: totalRowWidth 250 gives paddingLeft 75, and totalHeight 50 gives paddingTop 125. The
     * top row then has x at 75, 125 … 325 with y 125, and the second row starts at x 100 with y
     * 175.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        int totalRowWidth = defaultRadius * 2 * 5 + marginLeftRight * 5;
        int totalHeight = defaultRadius * 2 + marginTopBottom;

        int paddingTop = (h - totalHeight) / 2;
        int paddingLeft = (w - totalRowWidth) / 2;
        int row = 0;
        int matrixIndex = 0;

        // first row: 6 circles
        for (int i = 0; i < 6; i++, row++, matrixIndex++) {
            int circleRowPos = defaultRadius * 2 * row + paddingLeft + marginLeftRight * row;
            gridPositions[matrixIndex][0] = circleRowPos;
            gridPositions[matrixIndex][1] = paddingTop;
        }

        // second row: 5 circles, shifted half a step to the right
        int gab = defaultRadius + marginLeftRight / 2;
        // gab2 is one row step (2r + marginTopBottom); together with gab it moves the second row
        // one step down and half a column right.
        int gab2 = defaultRadius * 2 + marginTopBottom;


        paddingLeft += gab;
        paddingTop += gab2;

        row = 0;
        for (int i = 0; i < 5; i++, row++, matrixIndex++) {
            int circleRowPos = defaultRadius * 2 * row + paddingLeft + marginLeftRight * row;
            gridPositions[matrixIndex][0] = circleRowPos;
            gridPositions[matrixIndex][1] = paddingTop;
        }
    }

    /**
     * Returning true, including for ACTION_DOWN, keeps this view receiving the rest of the gesture
     * so ACTION_UP arrives. With touchDisabled set, returning false lets events pass on.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchDisabled) return false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.downX = event.getX();
                this.downY = event.getY();
                if (pickListener != null) {
                    pickListener.onTouch();
                }

                break;
            case MotionEvent.ACTION_UP:
                float upX = event.getX();
                float upY = event.getY();
                // Counts as a tap only if the finger moved less than 30 px on each axis between
                // down and up.
                if (Math.abs(upX - downX) < 30 && Math.abs(upY - downY) < 30) {
                    handleTap(event);
                }
                break;
        }
        return true;
    }

    /**
     * Edge tests and row tests are independent, so a single tap can both trigger onNext and select
     * a swatch.
     */
    private void handleTap(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        // Hit boxes are 2r squares whose left and top edges are the computed positions, with
        // exclusive bounds. Example with r 20, margins 10 and a 400 x 300 view: width 290 and
        // height 90 give paddingLeft 55 and paddingTop 105. The top row then accepts y in (105,
        // 145) and x in (55, 95), (105, 145) and so on.
        int toltalRowWidth = defaultRadius * 2 * 6 + marginLeftRight * 5;
        int toltalRowHeight = defaultRadius * 2 * 2 + marginTopBottom;
        int paddingLeft = (getWidth() - toltalRowWidth) / 2;
        int paddingTop = (getHeight() - toltalRowHeight) / 2;
        int matrixIndex = 0;
        int row = 0;
        // Taps within r of the left or right edge, and within 2r of the vertical middle, ask for
        // the previous (false) or next (true) page.
        if (x > 0 && x < defaultRadius) {
            if (getHeight() / 2 - defaultRadius * 2 < y && y < getHeight() / 2 + defaultRadius * 2) {
                if (pickListener != null) pickListener.onNext(false);
            }
        } else if (getWidth() - defaultRadius < x && x < getWidth()) {
            if (getHeight() / 2 - defaultRadius * 2 < y && y < getHeight() / 2 + defaultRadius * 2) {
                if (pickListener != null) pickListener.onNext(true);
            }
        }

        if (y > paddingTop && y < defaultRadius * 2 + paddingTop) {
            for (int i = 0; i < 6; i++, row++, matrixIndex++) {
                int circleRowPos = defaultRadius * 2 * row + paddingLeft + marginLeftRight * row;
                if (x > circleRowPos && x < circleRowPos + defaultRadius * 2) {
                    handleItemClick(matrixIndex);
                }
            }
        }

        int gab = defaultRadius + marginLeftRight / 2;
        int gab2 = defaultRadius * 2 + marginTopBottom;

        paddingLeft += gab;
        paddingTop += gab2;

        // The second row maps to indexes 6-10, matching gridPositions.
        if (y > paddingTop && y < paddingTop + defaultRadius * 2) {
            row = 0;
            matrixIndex = 6;
            for (int i = 0; i < 5; i++, row++, matrixIndex++) {
                int circleRowPos = defaultRadius * 2 * row + paddingLeft + marginLeftRight * row;
                if (x > circleRowPos && x < circleRowPos + defaultRadius * 2) {
                    handleItemClick(matrixIndex);
                }
            }
        }
    }

    private void handleItemClick(int index) {

        // Without a subscription or gift flag, a tap on a paid palette only calls onPurchase and
        // leaves the selection unchanged.
        if (!App.hasSubscription && !AppPreferences.getInstance().getAlreadyGift()) {
            if (palettes != null && page < palettes.size()) {
                Palette p = palettes.get(page);
                if (p.isPaid) {
                    if (pickListener != null) pickListener.onPurchase();
                    return;
                }
            }
        }

        // A repeat tap on the selected swatch also reports onMorePick with its color, before the
        // usual selection update and onPick.
        if (selectPosition == index && selectPage == page) {
            if (pickListener != null) pickListener.onMorePick(page, index, colorAt(page, index));
        }

        selectPosition = index;
        selectPage = page;
        invalidate();
        if (pickListener != null) pickListener.onPick(paletteColorAt(page, index));
    }

    /**
     * -1 from colorAt is painted light grey (230, 230, 230). As an int, -1 is also opaque white,
     * so a stored white is painted grey too. While a shader is set on the paint, only this color's
     * alpha still applies.
     */
    private void setPaintColor(int color) {
        if (color == -1) {
            color = Color.rgb(230, 230, 230);
        }
        paint.setColor(color);
    }

    /**
     * Only installs the shader for a circle centered on the pivot; the caller then draws the
     * circle with it.
     */
    private void drawGradient(PaletteColor paletteColor, float pivotX, float pivotY) {
        if (linearStyle) {
            drawLinear(paletteColor, pivotX, pivotY);
        } else {
            drawRadial(paletteColor, pivotX, pivotY);
        }
    }

    /**
     * Horizontal gradient across the circle's width, from pivotX - r to pivotX + r. Null positions
     * spread intColors evenly, so three colors land at 0, 0.5 and 1, and CLAMP extends the end
     * colors. LinearGradient needs at least two colors.
     */
    private void drawLinear(PaletteColor paletteColor, float pivotX, float pivotY) {
        LinearGradient lg = new LinearGradient(pivotX - defaultRadius, pivotY - defaultRadius,
                pivotX + defaultRadius, pivotY - defaultRadius, paletteColor.intColors, null, Shader.TileMode.CLAMP);
        paint.setShader(lg);
    }

    /**
     * Runs from the pivot outward to radius r and is clamped beyond it; RadialGradient also needs
     * at least two colors and a positive radius.
     */
    private void drawRadial(PaletteColor paletteColor, float pivotX, float pivotY) {
        RadialGradient rg = new RadialGradient(pivotX, pivotY, defaultRadius, paletteColor.intColors, null, Shader.TileMode.CLAMP);
        paint.setShader(rg);
    }


    public void setOnColorPickListener(OnColorPickListener onColorPickListener) {
        this.pickListener = onColorPickListener;
    }

    public void setOnBlankClickListener(OnBlankClickListener onBlankClickListener) {
        this.blankClickListener = onBlankClickListener;
    }

    /**
     * onTouch fires on every press, onPick when a swatch is chosen or its color changes,
     * onMorePick on a repeat tap, onNext from the edge zones and onPurchase for paid palettes.
     */
    public interface OnColorPickListener {
        void onPick(PaletteColor paletteColor);
        void onMorePick(int page, int position, int color);

        void onTouch();

        void onNext(boolean next);

        void onPurchase();
    }

    public interface OnBlankClickListener {
        void onBlackClick(int page, int position);
    }
}
