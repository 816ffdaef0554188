/*
 * Draws an 11-slot grid of pattern thumbnails for the shown page of a paged palette, and turns
 * taps on it into pick, page-turn and purchase callbacks. onSizeChanged lays out the slot centers,
 * six in a top row and five offset below. setPatternPalette and setPatternThum supply colour
 * strings and thumbnail resource ids, both indexed as [page][position]. setTransformPageValue
 * feeds each page's swipe offset, which onDraw uses to slide slots between their centers and the
 * left or right edge midpoint. A short down/up pair becomes a tap: handleTap maps it to an edge
 * zone or a slot index, and handleSlotClick then applies the blank, subscription and reselection
 * rules.
 */
package net.lorralia.colorfil.view.palette;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;
import java.util.Map;

import net.lorralia.colorfil.App;
import net.lorralia.colorfil.R;
import net.lorralia.colorfil.util.math.GradientMath;
import net.lorralia.colorfil.util.bitmap.BitmapUtils;
import net.lorralia.colorfil.util.preferences.AppPreferences;

public class PalettePatternView extends View {

    private Paint paint;
    /**
     * Half the side of each scaled thumbnail; drawSlot scales bitmaps to twice this, and both
     * layout and hit testing are built from it.
     */
    private int defaultRadius;
    /**
     * Radius of the translucent circle drawn over the selected slot.
     */
    private int selectRadius;
    /**
     * Horizontal gap between neighbouring slots and vertical gap between the two rows, read as
     * pixel sizes from dimension resources.
     */
    private int marginLeftRight, marginTopBottom;

    private OnColorPickListener colorPickListener;
    private OnBlankClickListener blankClickListener;

    private int page = 0;                   //show page number
    /**
     * -1 means no selection; slot positions start at 0, so no slot matches it.
     */
    private int selectPosition = -1;        //the position to be selected
    /**
     * The selection is stored with its page, so the highlight appears only on that page's slots,
     * whichever page is shown.
     */
    private int selectPage = -1;            //the selecting page
    /**
     * Touch coordinates from ACTION_DOWN, compared with ACTION_UP to tell a tap from a swipe.
     */
    private float downX, downY;
    private boolean locked = false;
    private boolean recommend = false;


    /**
     * Colour strings indexed [page][position]; a null entry is a blank slot that handleSlotClick
     * can route to the blank listener.
     */
    private String[][] colorPalette;
    /**
     * Drawable resource ids with the same [page][position] indexing, decoded lazily by drawSlot.
     */
    private int[][] patternThumbs;
    /**
     * Slot centers as {x, y}, filled by onSizeChanged: indices 0 to 5 are the top row and 6 to 10
     * the bottom row.
     */
    private int[][] centers = new int[11][2];

    /**
     * One swipe offset per page; onDraw draws only pages whose offset lies in [-1, 1], and 0 means
     * the page is at rest.
     */
    private float[] pageOffsets;

    /**
     * Output buffer that GradientMath.calculate writes an x, y pair into, reused for every slot
     * placed in onDraw.
     */
    private float[] tmpPoint = new float[2];

    private Bitmap cachedBitmap;
    /**
     * Scaled thumbnails keyed by resource id, so each drawable is decoded and scaled once.
     */
    private Map<Integer, Bitmap> bitmapCache;

    public PalettePatternView(Context context) {
        super(context);
        init();
    }

    public PalettePatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PalettePatternView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public PalettePatternView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public void setIsRecommend(boolean recommend) {
        this.recommend = recommend;
        this.invalidate();
    }

    private void init() {
        // The display metrics are read only from an Activity context.
        DisplayMetrics outMetrics = new DisplayMetrics();
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).
                    getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        }

        defaultRadius = App.getContext().getResources().getDimensionPixelSize(R.dimen.paletteview_default_radius);
        selectRadius = App.getContext().getResources().getDimensionPixelSize(R.dimen.paletteview_select_radius);
        marginLeftRight = App.getContext().getResources().getDimensionPixelSize(R.dimen.paletteview_margin_left_right);
        marginTopBottom = App.getContext().getResources().getDimensionPixelSize(R.dimen.paletteview_margin_top_bottom);

        paint = new Paint();
        paint.setAntiAlias(true);

        bitmapCache = new HashMap<>();

        // Starts as an empty array rather than null; pageOffsets stays null until
        // setPatternPalette runs.
        colorPalette = new String[0][];


    }

    /**
     * Recycles the bitmap and drops the reference; a second call does nothing because the field is
     * already null.
     */
    public void destoryImage() {
        if (cachedBitmap != null) {
            cachedBitmap.recycle();
            cachedBitmap = null;
        }
    }

    /**
     * Nulls the cache, so drawSlot, and with it onDraw, must not run after this call; it belongs
     * at teardown.
     */
    public void destoryMap() {
        bitmapCache.clear();
        bitmapCache = null;
    }

    public void setSelectItem(int position, int page) {
        selectPosition = position;
        selectPage = page;
        this.invalidate();
    }

    /**
     * Only the position is reset; selectPage is kept, but with position -1 no slot matches, so the
     * highlight disappears.
     */
    public void setClearSelected() {
        selectPosition = -1;
        this.invalidate();
    }

    public void setPatternPalette(String[][] colorPalette) {
        // Compared by reference: passing the same array again keeps the current offsets, while a
        // new array resets them.
        if (this.colorPalette != colorPalette) {
            this.colorPalette = colorPalette;

            // Each page starts with its index as its offset: page 0 is at rest, page 1 sits at 1,
            // and later pages fall outside [-1, 1] and are not drawn.
            pageOffsets = new float[this.colorPalette.length];
            for (int i = 0; i < pageOffsets.length; i++) {
                pageOffsets[i] = i;
            }
        }
    }

    public void setPatternThum(int[][] patternThumbs) {
        this.patternThumbs = patternThumbs;
    }

    public void setTransformPageValue(int position, float offset) {
        // Offsets that arrive before any palette is set, or for pages beyond it, are ignored.
        if (pageOffsets == null) return;
        if (position >= pageOffsets.length) return;
        pageOffsets[position] = offset;
        this.invalidate();
    }

    public void setPage(int page) {
        this.page = page;
        this.invalidate();
    }

    public int getPage() {
        return this.page;
    }

    public int getSelectPage(){
        return this.selectPage;
    }

    public int getSelectPosition() {
        return this.selectPosition;
    }

    public String[][] getColorPalette() {
        return this.colorPalette;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.WHITE);

        try {

            // Pages whose offset is outside [-1, 1] are skipped entirely.
            for (int p = 0; p < pageOffsets.length; p++) {
                if (pageOffsets[p] < -1 || pageOffsets[p] > 1) continue;
                // The slot count comes from page 0's row, so every page needs at least that many
                // entries in colorPalette and patternThumbs.
                for (int position = 0; position < colorPalette[0].length; position++) {

                    // Negative offset: the shown page moves toward the left and the next page
                    // comes in; -offset grows from 0 to 1 as the swipe goes on.
                    if (pageOffsets[p] < 0) {    //fling to /->
                        if (p == this.page) {
                            // Opaque white restores alpha 255 after a highlight, because
                            // drawBitmap draws with the paint's alpha.
                            paint.setColor(Color.WHITE);
                            // GradientMath.calculate gets the slot center, the left-edge midpoint
                            // (0, height/2) and the progress, and the point it leaves in tmpPoint
                            // is where this slot is drawn.
                            GradientMath.calculate(centers[position][0], centers[position][1], 0,
                                    getHeight() / 2, -pageOffsets[p], tmpPoint);
                            drawSlot(canvas, patternThumbs[p][position], tmpPoint[0], tmpPoint[1]);
                            if (position == selectPosition && p == selectPage) {
                                setHighlightColor();
                                canvas.drawCircle(tmpPoint[0], tmpPoint[1], selectRadius, paint);
                            }
                        } else {
                            if (p - 1 >= colorPalette.length) return;
                            paint.setColor(Color.WHITE);
                            // For another page with a negative offset, the next page's thumbnail
                            // is placed from the right-edge midpoint (width, height/2) and the
                            // slot center, using the same progress.
                            GradientMath.calculate(getWidth(), getHeight() / 2, centers[position][0],
                                    centers[position][1], -pageOffsets[p], tmpPoint);
                            drawSlot(canvas, patternThumbs[p + 1][position], tmpPoint[0], tmpPoint[1]);
                            if (position == selectPosition && p + 1 == selectPage) {
                                setHighlightColor();
                                canvas.drawCircle(tmpPoint[0], tmpPoint[1], selectRadius, paint);
                            }
                        }

                    } else if (pageOffsets[p] > 0) {    //fling to <-\
                        if (p == this.page) {
                            // Page 0 has no previous page; this return ends the whole draw pass
                            // for the frame, not just this slot.
                            if (p == 0) return;
                            paint.setColor(Color.WHITE);
                            // Positive offset on the shown page: the previous page's thumbnail is
                            // placed from the left-edge midpoint and the slot center by the
                            // offset.
                            GradientMath.calculate(0, getHeight() / 2, centers[position][0],
                                    centers[position][1], pageOffsets[p], tmpPoint);
                            drawSlot(canvas, patternThumbs[p - 1][position], tmpPoint[0], tmpPoint[1]);
                            if (position == selectPosition && p - 1 == selectPage) {
                                setHighlightColor();
                                canvas.drawCircle(tmpPoint[0], tmpPoint[1], selectRadius, paint);
                            }
                        } else {
                            paint.setColor(Color.WHITE);
                            // Positive offset on another page: that page's own thumbnail is placed
                            // from its slot center and the right-edge midpoint.
                            GradientMath.calculate(centers[position][0], centers[position][1], getWidth(),
                                    getHeight() / 2, pageOffsets[p], tmpPoint);
                            drawSlot(canvas, patternThumbs[p][position], tmpPoint[0], tmpPoint[1]);
                            if (position == selectPosition && p == selectPage) {
                                setHighlightColor();
                                canvas.drawCircle(tmpPoint[0], tmpPoint[1], selectRadius, paint);
                            }
                        }

                    } else {
                        // Offset 0: slots sit at their resting centers; the thumbnail comes from
                        // the shown page, page, while the highlight test compares p with
                        // selectPage.
                        paint.setColor(Color.WHITE);
                        tmpPoint[0] = centers[position][0];
                        tmpPoint[1] = centers[position][1];

                        drawSlot(canvas, patternThumbs[page][position], tmpPoint[0], tmpPoint[1]);
                        if (position == selectPosition && p == selectPage) {
                            setHighlightColor();
                            canvas.drawCircle(tmpPoint[0], tmpPoint[1], selectRadius, paint);
                        }

                        // The previous page's slots are all drawn on the left-edge midpoint when p
                        // and page are both above 0, and the next page's on the right-edge
                        // midpoint when colorPalette has a page after p.
                        if (p > 0 && page > 0) {
                            paint.setColor(Color.WHITE);
                            drawSlot(canvas, patternThumbs[p - 1][position], 0, getHeight() / 2);
                        }
                        if (colorPalette.length - p > 1) {
                            paint.setColor(Color.WHITE);
                            drawSlot(canvas, patternThumbs[p + 1][position], getWidth(), getHeight() / 2);
                        }
                    }

                    // draw left with left offset
                    boolean left = p - 1 > 0;
                    // draw right with right offset
                    boolean right = pageOffsets.length - p > 2;

                    // left holds only for p of 2 or more, and right only when at least two pages
                    // follow p; each places the page before or after the shown one, starting from
                    // a center shifted a full width off screen, and its return also ends the whole
                    // frame.
                    if (left) {
                        if (page - 1 < 0) return;
                        paint.setColor(Color.WHITE);
                        GradientMath.calculate(-getWidth() + centers[position][0], centers[position][1], 0,
                                getHeight() / 2, pageOffsets[p], tmpPoint);
                        drawSlot(canvas, patternThumbs[page - 1][position], tmpPoint[0], tmpPoint[1]);
                        if (position == selectPosition && page - 1 == selectPage) {
                            setHighlightColor();
                            canvas.drawCircle(tmpPoint[0], tmpPoint[1], selectRadius, paint);
                        }
                    }

                    if (right) {
                        if (page + 1 >= colorPalette.length) return;
                        paint.setColor(Color.WHITE);
                        GradientMath.calculate(getWidth() + centers[position][0], centers[position][1], getWidth(),
                                getHeight() / 2, -pageOffsets[p], tmpPoint);
                        drawSlot(canvas, patternThumbs[page + 1][position], tmpPoint[0], tmpPoint[1]);
                        if (position == selectPosition && page + 1 == selectPage) {
                            setHighlightColor();
                            canvas.drawCircle(tmpPoint[0], tmpPoint[1], selectRadius, paint);
                        }
                    }
                }
            }

        } catch (ArrayIndexOutOfBoundsException e) {
            // An index error stops this frame's drawing and is only printed.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            // Other exceptions are also sent to Crashlytics, but only once Fabric is initialised.
            if (Fabric.isInitialized()) {
                Crashlytics.logException(e);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);

        // The view takes the size the spec offers, whatever the spec's mode.
        this.setMeasuredDimension(sizeWidth, sizeHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Worked layout with radius 20, margin 10 and a 400 × 200 view: width 10·20 + 5·10 = 250
        // and height 50, so left = 75 and top = 75, and the top-row centers are x = 75, 125 … 325
        // at y = 75.
        int viewTotalWidth = defaultRadius * 2 * 5 + marginLeftRight * 5;
        int viewTotalhHeight = defaultRadius * 2 + marginTopBottom;

        int left = (w - viewTotalWidth) / 2;
        int top = (h - viewTotalhHeight) / 2;

        int x = left;
        int y = top;

        int position = 0;

        for (int i = 0; i < 6; i++) {
            int cx = x + (defaultRadius * 2 * i) + (marginLeftRight * i);
            int cy = y;
            centers[position][0] = cx;
            centers[position][1] = cy;
            position++;
        }

        // The bottom row is shifted right by half a margin plus a radius and down by a diameter
        // plus a margin, so with the same numbers its centers are x = 100, 150 … 300 at y = 125.
        x = left + (marginLeftRight / 2 + defaultRadius);
        y = top + (marginTopBottom + defaultRadius * 2);
        for (int i = 0; i < 5; i++) {
            int cx = x + (defaultRadius * 2 * i) + (marginLeftRight * i);
            int cy = y;
            centers[position][0] = cx;
            centers[position][1] = cy;
            position++;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A locked view returns false, so the gesture is not consumed.
        if (locked) return false;

        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                if (colorPickListener != null) this.colorPickListener.onTouch();
                break;
            case MotionEvent.ACTION_UP:
                float upX = event.getX();
                float upY = event.getY();
                // Movement under 30 px on both axes counts as a tap; larger movement produces no
                // callback here.
                if (Math.abs(upX - downX) < 30 && Math.abs(upY - downY) < 30) handleTap(event);
                break;
        }

        // Returning true on ACTION_DOWN is what makes Android deliver the later ACTION_UP to this
        // view.
        return true;
    }

    private void handleTap(MotionEvent event) {
        int x = ((int) event.getX());
        int y = ((int) event.getY());

        // Hit testing builds its own block: with radius 20, margin 10 and a 400 × 200 view, width
        // 12·20 + 5·10 = 290 and height 4·20 + 10 = 90, so left = 55 and top = 55.
        int paletteWidth = defaultRadius * 2 * 6 + marginLeftRight * 5;
        int paletteHeight = defaultRadius * 2 * 2 + marginTopBottom;

        int left = (getWidth() - paletteWidth) / 2;
        int top = (getHeight() - paletteHeight) / 2;

        // A tap within one radius of the left or right edge, and within two radii of the vertical
        // middle, asks for the previous or next page; nothing returns here, so the slot checks
        // below still run.
        if (0 < x && x < defaultRadius) {
            if (getHeight() / 2 - defaultRadius * 2 < y && y < getHeight() / 2 + defaultRadius * 2) {
                if (colorPickListener != null) this.colorPickListener.onNext(false);
            }
        } else if (getWidth() - defaultRadius < x && x < getWidth()) {
            if (getHeight() / 2 - defaultRadius * 2 < y && y < getHeight() / 2 + defaultRadius * 2) {
                if (colorPickListener != null) this.colorPickListener.onNext(true);
            }
        }

        // Top row: with the numbers above, y must lie in (55, 95) and slot i spans x in (55 + 50i,
        // 95 + 50i); bounds are exclusive, so taps in the margins or exactly on an edge hit no
        // slot.
        if (top < y && y < (top + defaultRadius * 2)) {
            int position = 0;
            int cx = ((int) event.getX());
            for (int i = 0; i < 6; i++) {
                int startX = left + (defaultRadius * 2 * i) + (marginLeftRight * i);
                int endX = startX + defaultRadius * 2;

                if (cx > startX && cx < endX) {
                    handleSlotClick(position);
                }
                position++;
            }
        }

        int startX = left + (marginLeftRight / 2 + defaultRadius);
        int startY = top + (marginTopBottom + defaultRadius * 2);
        int endY = startY + defaultRadius * 2;

        // The bottom row lies a diameter plus a margin below the top row, with its slots shifted
        // right by half a margin plus a radius.
        if (startY < y && y < endY) {
            // the second row starts after the six slots of the first row
            int position = 6;
            for (int i = 0; i < 5; i++) {
                startX = left + (marginLeftRight / 2 + defaultRadius) + (defaultRadius * 2 * i) + (marginLeftRight * i);
                int endX = startX + (defaultRadius * 2);

                if (x > startX && x < endX) {
                    handleSlotClick(position);
                }
                position++;
            }
        }
    }

    private void handleSlotClick(int position) {
        // With a blank listener set, a slot whose entry is null goes to that listener, and
        // selection stays unchanged.
        if (colorPalette[page][position] == null && blankClickListener != null) {
            blankClickListener.onBlackClick(page, position);
            return;
        }

        // Without a subscription or the gift flag, a tap on any page after the first only asks the
        // listener to offer a purchase and changes nothing.
        if (!App.hasSubscription && !AppPreferences.getInstance().getAlreadyGift()) {    // free users can only pick from the first page
            if (page > 0) {
                if (this.colorPickListener != null) {
                    this.colorPickListener.onPurchase();
                }
                return;
            }
        }

        // Tapping the slot that is already selected reports onMorePick first, then still
        // re-selects it below and reports onPick.
        if (this.selectPosition == position && this.selectPage == this.page) {
            if (colorPickListener != null) this.colorPickListener.onMorePick(page, position, colorPalette[page][position]);
        }

        // Selection always lands on the page being shown.
        this.selectPosition = position;
        this.selectPage = this.page;
        this.invalidate();

        if (this.colorPickListener != null) this.colorPickListener.onPick(colorPalette[this.page][position]);
    }


    /**
     * Only an exact Color.WHITE, alpha included, is swapped for light grey (230, 230, 230); any
     * other colour passes unchanged.
     */
    private void setPaintColor(int color) {
        if (color == Color.WHITE) {
            color = Color.rgb(230, 230, 230);
        }

        paint.setColor(color);
    }

    /**
     * White at alpha 130, so the thumbnail shows through the highlight circle.
     */
    private void setHighlightColor() {
        setPaintColor(Color.argb(130, 255, 255, 255));
    }

    private void drawSlot(Canvas canvas, int id, float x, float y) {
        Bitmap bitmap;

        // On a miss the resource is decoded and scaled to a square of two radii before it is
        // stored.
        if (bitmapCache.containsKey(id)) {
            bitmap = bitmapCache.get(id);
        } else {
            bitmap = BitmapFactory.decodeResource(App.getContext().getResources(), id);
            bitmap = BitmapUtils.scaleBitmap(bitmap, defaultRadius * 2, defaultRadius * 2);
            bitmapCache.put(id, bitmap);
        }

        // Shifting by one radius centers the square bitmap on (x, y).
        canvas.drawBitmap(bitmap, x - defaultRadius, y - defaultRadius, paint);

    }

    public void setOnColorPickListener(OnColorPickListener listener) {
        this.colorPickListener = listener;
    }

    public void setOnBlankClickListener(OnBlankClickListener listener) {
        this.blankClickListener = listener;
    }

    public interface OnColorPickListener {
        void onMorePick(int page, int position, String color);

        void onPick(String color);

        void onNext(boolean next);

        void onTouch();

        void onPurchase();
    }

    public interface OnBlankClickListener {
        void onBlackClick(int page, int position);
    }

    /**
     * Every page after the first counts as paid, the same page > 0 rule handleSlotClick uses for
     * free users.
     */
    public boolean isPaid(int page) {
        return page > 0 ? true : false;
    }

}
