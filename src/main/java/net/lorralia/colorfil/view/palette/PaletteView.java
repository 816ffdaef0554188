/*
 * Draws a paged color palette of up to eleven circles per page, six on a top row and five offset
 * below, and turns taps on them into selection callbacks. The host supplies the page arrays
 * through setColorPalette, then drives a page change by calling setTransformPageValue with
 * per-page offsets and setPage; onDraw reads those offsets to slide circles between their slots
 * and points at the middle of the left and right edges. onSizeChanged computes the slot centers
 * that onDraw uses, while handleTap recomputes the same grid as hit boxes, so the two layouts must
 * change together. White entries act as blank slots: they are painted light grey with a plus icon
 * and report through OnBlankClickListener instead of selecting.
 */
package net.lorralia.colorfil.view.palette;

import android.annotation.TargetApi;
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

import net.lorralia.colorfil.App;
import net.lorralia.colorfil.R;
import net.lorralia.colorfil.util.math.GradientMath;

public class PaletteView extends View {

    /**
     * Tap callbacks: onPick gets the newly selected color, onMorePick fires when the already
     * selected slot is tapped again (just before onPick), onNext reports a tap on the left (false)
     * or right (true) edge strip, and onTouch fires on every touch-down.
     */
    public interface OnColorPickListener {
        void onPick(int color);

        void onMorePick(int page, int item, int color);

        void onNext(boolean upper);

        void onTouch();
    }

    /**
     * Receives the page and slot of a tapped white entry; such taps leave the selection unchanged.
     */
    public interface OnBlankClickListener {
        void onBlackClick(int page, int item);
    }

    private OnColorPickListener colorPickListener;
    private OnBlankClickListener blankClickListener;

    /**
     * Indexed [page][slot]; a slot index also indexes centers, so a page may hold at most eleven
     * entries.
     */
    private int[][] colors;
    private Bitmap plusIcon;
    private int defaultRadius, selectRadius, marginLeftRight, marginTopBottom;
    /**
     * Slot centers in pixels, filled by onSizeChanged: indices 0 to 5 are the top row, 6 to 10 the
     * shifted second row.
     */
    private int[][] centers = new int[11][2];
    private Paint paint;
    /**
     * Page shown at rest; it picks which colors fill the slots when an offset is zero and which
     * neighbor the slide branches draw.
     */
    private int page = 0;

    /**
     * One offset per page, written by setTransformPageValue; onDraw skips pages whose offset lies
     * outside [-1, 1] and reads the sign as a slide direction. It is null until setColorPalette
     * runs, so that call must come before the first draw.
     */
    private float[] pageOffsets;
    /**
     * -1 means nothing selected; the ring is drawn only where both this and selectedPage match the
     * slot being painted.
     */
    private int selectedPosition = -1;
    private int selectedPage = -1;
    /**
     * When true, onTouchEvent returns false and the view gives up the whole gesture.
     */
    private boolean touchDisabled = false;

    /**
     * In recommend mode white slots are still drawn grey but without the plus icon.
     */
    private boolean recommend = false;

    //기록용
    private float downX, downY;

    public PaletteView(Context context) {
        super(context);
        init();
    }

    public PaletteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        //Initialize with the attributes.
        init();
    }

    public PaletteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        //Initialize with the attributes and defStyle.
        init();
    }

    @TargetApi(21)
    public PaletteView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        //Initialize with the attributes and defStyles.
        init();
    }

    public void setIsRecommend(boolean value) {
        recommend = value;
        invalidate();
    }

    /**
     * The metrics are read only from an Activity context. The built-in palette is two pages of
     * nine. onDraw draws colors[0].length items per page, so every page needs at least that many.
     */
    private void init() {
        DisplayMetrics dm = new DisplayMetrics();
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
        }

        // Sizes come from the application context's dimension resources; radius and margins feed
        // both onSizeChanged's centers and handleTap's hit boxes.
        defaultRadius = App.getContext().getResources().getDimensionPixelSize(R.dimen.paletteview_default_radius);
        selectRadius = App.getContext().getResources().getDimensionPixelSize(R.dimen.paletteview_select_radius);
        marginLeftRight = App.getContext().getResources().getDimensionPixelSize(R.dimen.paletteview_margin_left_right);
        marginTopBottom = App.getContext().getResources().getDimensionPixelSize(R.dimen.paletteview_margin_top_bottom);
        paint = new Paint();
        paint.setAntiAlias(true);
        setPaintColor(Color.BLUE);

        plusIcon = BitmapFactory.decodeResource(getResources(), R.drawable.img_color_plus);

        // Built-in palette, shown until setColorPalette replaces it; pageOffsets stays null here.
        colors = new int[][]{{Color.parseColor("#E64968"), Color.parseColor("#FED602"), Color.parseColor("#14CCAB"), Color.parseColor("#8563DE"), Color.parseColor("#EB58B4"), Color.parseColor("#FE8029")
                , Color.parseColor("#82CF16"), Color.parseColor("#00B9ED"), Color.parseColor("#C26CE1")}
                , {Color.parseColor("#ED742B"), Color.parseColor("#8A6026"), Color.parseColor("#DFEECE"), Color.parseColor("#252C78"), Color.parseColor("#F6D90C"), Color.parseColor("#F8A519")
                , Color.parseColor("#DE2172"), Color.parseColor("#75BB3A"), Color.parseColor("#00AFD9")}
        };


    }

    /**
     * Afterwards plusIcon is null, yet onDraw reads its size for each white slot when recommend is
     * false, so call this only once such slots will no longer be drawn.
     */
    public void destoryImage() {
        if (plusIcon != null) {
            plusIcon.recycle();
            plusIcon = null;
        }
    }

    /**
     * Moves the selection ring without calling any listener, unlike a tap through pickItem.
     */
    public void setSelectItem(int item, int page) {
        selectedPosition = item;
        selectedPage = page;
        invalidate();
    }

    /**
     * Clears only the slot; selectedPage keeps its value, but no ring is drawn because no slot
     * index equals -1.
     */
    public void setClearSelected() {
        selectedPosition = -1;
        invalidate();
    }

    /**
     * Always rebuilds pageOffsets so page i starts at offset i: page 0 sits at rest, page 1 at 1,
     * and pages 2 and up fall outside [-1, 1] and are not drawn until new offsets arrive. No
     * redraw is requested.
     */
    public void setColorPalette(int[][] colors, int item, int page) {
        this.colors = colors;

        this.pageOffsets = new float[colors.length];
        for (int i = 0; i < pageOffsets.length; i++)
            pageOffsets[i] = i;

        selectedPosition = item;
        selectedPage = page;
    }

    /**
     * Passing the same array object again keeps the current offsets, so an in-place edit does not
     * reset a slide in progress; a new array resets them as the three-argument form does.
     * Selection is untouched and no redraw is requested.
     */
    public void setColorPalette(int[][] colors) {
        if (this.colors != colors) {
            this.colors = colors;

            this.pageOffsets = new float[colors.length];
            for (int i = 0; i < pageOffsets.length; i++)
                pageOffsets[i] = i;
        }
    }

    /**
     * Calls before a palette is set, or for a page past the end, are ignored.
     */
    public void setTransformPageValue(int page, float offset) {
        if (pageOffsets == null)
            return;
        if (page >= pageOffsets.length)
            return;

        pageOffsets[page] = offset;
        invalidate();
    }

    /**
     * Changes only which page is treated as current; offsets stay as they are.
     */
    public void setPage(int page) {
        this.page = page;
        invalidate();
    }

    public int getPage() {
        return page;
    }

    public int getSelectPage() {
        return selectedPage;
    }

    public int getSelectPosition() {
        return selectedPosition;
    }

    /**
     * The listener hears only about a change to the selected slot. The value passed is read from
     * the page argument.
     */
    public void setColor(int page, int item, int color) {
        // A page or item outside the array throws here, before any listener call.
        colors[page][item] = color;
        if (selectedPage == page && selectedPosition == item && colorPickListener != null)
            colorPickListener.onPick(colors[page][item]);
        invalidate();
    }

    /**
     * Returns the live array, so writes through it skip the redraw that setColor requests.
     */
    public int[][] getColorPalette() {
        return colors;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // White background; white entries are later painted grey by setPaintColor so they stay
        // visible against it.
        canvas.drawColor(Color.WHITE);
        try {
            // Each page with an offset in [-1, 1] draws one set of slots; with the built-in two
            // pages at offsets 0 and 1, page 0 takes the at-rest branch and page 1 the positive
            // branch.
            for (int i = 0; i < pageOffsets.length; i++) {
                if (pageOffsets[i] < -1 || pageOffsets[i] > 1)
                    continue;

                for (int j = 0; j < colors[0].length; j++) {
                    // Negative offset: the current page moves from its slots toward the left
                    // mid-edge by the fraction -offset, while any other page in range shows the
                    // page after it coming from the right mid-edge.
                    if (pageOffsets[i] < 0) {
                        if (i == page) {
                            setPaintColor(colors[i][j]);
                            // GradientMath.calculate writes the drawn point into the shared
                            // tmpPoint from a start point, an end point and the fraction.
                            GradientMath.calculate(centers[j][0], centers[j][1], 0, getHeight() / 2, -pageOffsets[i], tmpPoint);
                            canvas.drawCircle(tmpPoint[0], tmpPoint[1], defaultRadius, paint);

                            // Translucent white ring over the selected slot; its alpha of 130
                            // keeps setPaintColor from turning it grey.
                            if (j == selectedPosition && i == selectedPage) {
                                setPaintColor(Color.argb(130, 255, 255, 255));
                                canvas.drawCircle(tmpPoint[0], tmpPoint[1], selectRadius, paint);
                            }


                            // White entries get the plus icon centered on their circle unless the
                            // view is in recommend mode.
                            if (colors[i][j] == Color.WHITE) {
                                if (!recommend) {
                                    int icon_x = (int) (tmpPoint[0] - (plusIcon.getWidth() / 2));
                                    int icon_y = (int) (tmpPoint[1] - (plusIcon.getHeight() / 2));
                                    canvas.drawBitmap(plusIcon, icon_x, icon_y, null);
                                }
                            }

                        } else {
                            if ((i - 1) >= colors.length)
                                return;
                            // Colors come from the next page, so the selection test below compares
                            // selectedPage with i + 1.
                            setPaintColor(colors[i + 1][j]);
                            GradientMath.calculate(getWidth(), getHeight() / 2, centers[j][0], centers[j][1], -pageOffsets[i], tmpPoint);
                            canvas.drawCircle(tmpPoint[0], tmpPoint[1], defaultRadius, paint);

                            if (j == selectedPosition && i + 1 == selectedPage) {
                                setPaintColor(Color.argb(130, 255, 255, 255));
                                canvas.drawCircle(tmpPoint[0], tmpPoint[1], selectRadius, paint);
                            }


                            if (colors[i + 1][j] == Color.WHITE) {
                                if (!recommend) {
                                    int icon_x = (int) (tmpPoint[0] - (plusIcon.getWidth() / 2));
                                    int icon_y = (int) (tmpPoint[1] - (plusIcon.getHeight() / 2));
                                    canvas.drawBitmap(plusIcon, icon_x, icon_y, null);
                                }

                            }

                        }
                    } else if (pageOffsets[i] > 0) {
                        if (i == page) {
                            // Page 0 has no previous page, and this return ends the whole draw
                            // rather than skipping one slot.
                            if (i == 0)
                                return;
                            setPaintColor(colors[i - 1][j]);
                            GradientMath.calculate(0, getHeight() / 2, centers[j][0], centers[j][1], pageOffsets[i], tmpPoint);
                            canvas.drawCircle(tmpPoint[0], tmpPoint[1], defaultRadius, paint);

                            if (j == selectedPosition && i - 1 == selectedPage) {
                                setPaintColor(Color.argb(130, 255, 255, 255));
                                canvas.drawCircle(tmpPoint[0], tmpPoint[1], selectRadius, paint);
                            }

                            if (colors[i - 1][j] == Color.WHITE) {
                                if (!recommend) {
                                    int icon_x = (int) (tmpPoint[0] - (plusIcon.getWidth() / 2));
                                    int icon_y = (int) (tmpPoint[1] - (plusIcon.getHeight() / 2));
                                    canvas.drawBitmap(plusIcon, icon_x, icon_y, null);
                                }

                            }

                        } else {
                            setPaintColor(colors[i][j]);
                            GradientMath.calculate(centers[j][0], centers[j][1], getWidth(), getHeight() / 2, pageOffsets[i], tmpPoint);
                            canvas.drawCircle(tmpPoint[0], tmpPoint[1], defaultRadius, paint);

                            if (j == selectedPosition && i == selectedPage) {
                                setPaintColor(Color.argb(130, 255, 255, 255));
                                canvas.drawCircle(tmpPoint[0], tmpPoint[1], selectRadius, paint);
                            }


                            if (colors[i][j] == Color.WHITE) {
                                if (!recommend) {
                                    int icon_x = (int) (tmpPoint[0] - (plusIcon.getWidth() / 2));
                                    int icon_y = (int) (tmpPoint[1] - (plusIcon.getHeight() / 2));
                                    canvas.drawBitmap(plusIcon, icon_x, icon_y, null);
                                }

                            }

                        }
                    } else {
                        // Offset zero: the current page's colors sit exactly on the slot centers,
                        // whichever page i is.
                        setPaintColor(colors[page][j]);
                        tmpPoint[0] = centers[j][0];
                        tmpPoint[1] = centers[j][1];
                        canvas.drawCircle(tmpPoint[0], tmpPoint[1], defaultRadius, paint);

                        if (j == selectedPosition && i == selectedPage) {
                            setPaintColor(Color.argb(130, 255, 255, 255));
                            canvas.drawCircle(tmpPoint[0], tmpPoint[1], selectRadius, paint);
                        }


                        if (colors[i][j] == Color.WHITE) {
                            if (!recommend) {
                                int icon_x = (int) (tmpPoint[0] - (plusIcon.getWidth() / 2));
                                int icon_y = (int) (tmpPoint[1] - (plusIcon.getHeight() / 2));
                                canvas.drawBitmap(plusIcon, icon_x, icon_y, null);
                            }

                        }

                        // A circle centered on the left edge hints at the previous page; half of
                        // it lies outside the view, and every j paints the same spot, so the last
                        // slot's color is the one left showing.
                        if (i > 0 && page > 0) {
                            setPaintColor(colors[i - 1][j]);
                            canvas.drawCircle(0, getHeight() / 2, defaultRadius, paint);
                        }

                        // Likewise at the right edge for the page after i.
                        if ((colors.length - i) > 1) {
                            setPaintColor(colors[i + 1][j]);
                            canvas.drawCircle(getWidth(), getHeight() / 2, defaultRadius, paint);
                        }
                    }

                    // prev holds from page 2 onward and next holds when at least two pages follow
                    // i; with the built-in two pages neither ever holds.
                    boolean prev = ((i - 1) > 0);
                    boolean next = ((pageOffsets.length - i) > 2);

                    if (prev) {
                        // A return here, like the one below, ends drawing for every remaining page
                        // and slot.
                        if ((page - 1) < 0)
                            return;
                        setPaintColor(colors[page - 1][j]);
                        // The previous page's slots start one view width to the left and move
                        // toward the left mid-edge by the page offset.
                        GradientMath.calculate(centers[j][0] - getWidth(), centers[j][1], 0, getHeight() / 2, pageOffsets[i], tmpPoint);
                        canvas.drawCircle(tmpPoint[0], tmpPoint[1], defaultRadius, paint);

                        if (j == selectedPosition && page - 1 == selectedPage) {
                            setPaintColor(Color.argb(130, 255, 255, 255));
                            canvas.drawCircle(tmpPoint[0], tmpPoint[1], selectRadius, paint);
                        }


                        if (colors[page - 1][j] == Color.WHITE) {
                            if (!recommend) {
                                int icon_x = (int) (tmpPoint[0] - (plusIcon.getWidth() / 2));
                                int icon_y = (int) (tmpPoint[1] - (plusIcon.getHeight() / 2));
                                canvas.drawBitmap(plusIcon, icon_x, icon_y, null);
                            }

                        }

                    }

                    if (next) {
                        if (page + 1 >= colors.length)
                            return;
                        setPaintColor(colors[page + 1][j]);
                        // The next page's slots start one view width to the right and move toward
                        // the right mid-edge by the negated offset.
                        GradientMath.calculate(centers[j][0] + getWidth(), centers[j][1], getWidth(), getHeight() / 2, -pageOffsets[i], tmpPoint);
                        canvas.drawCircle(tmpPoint[0], tmpPoint[1], defaultRadius, paint);

                        if (j == selectedPosition && page + 1 == selectedPage) {
                            setPaintColor(Color.argb(130, 255, 255, 255));
                            canvas.drawCircle(tmpPoint[0], tmpPoint[1], selectRadius, paint);
                        }


                        if (colors[page + 1][j] == Color.WHITE) {
                            if (!recommend) {
                                int icon_x = (int) (tmpPoint[0] - (plusIcon.getWidth() / 2));
                                int icon_y = (int) (tmpPoint[1] - (plusIcon.getHeight() / 2));
                                canvas.drawBitmap(plusIcon, icon_x, icon_y, null);
                            }

                        }

                    }
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            // An index error ends this frame with whatever was drawn so far and is only printed.
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();

            // Any other failure is also sent to Crashlytics, but only once Fabric has been
            // initialized.
            if (Fabric.isInitialized())
                Crashlytics.logException(ex);
        }
    }

    /**
     * One buffer shared by every calculate call in onDraw, so each point is drawn before the next
     * call overwrites it.
     */
    private float[] tmpPoint = new float[2];

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Takes the sizes the specs carry regardless of their mode.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // centers are laid out from the first circle's center, so the span is one radius narrower on each side
        int totalWidth = 5 * (defaultRadius * 2) + 5 * marginLeftRight;
        int totalHeight = (defaultRadius * 2) + marginTopBottom;
        // With radius 20, margin 10 and width 400, totalWidth is 200 + 50 = 250 and startX is 75,
        // the first center; handleTap computes 290 and 55, the left edge of that circle, so its
        // box (55, 95) is centered on 75.
        int startX = (w - totalWidth) / 2;
        // startY is the top row's center height; handleTap's startY sits one radius higher, at
        // that row's top edge.
        int startY = (h - totalHeight) / 2;

        int count = 0;
        // Top row: six centers, each a diameter plus a margin from the previous one.
        for (int i = 0; i < 6; i++) {
            int x = startX + i * (defaultRadius * 2) + (i * marginLeftRight);

            centers[count][0] = x;
            centers[count][1] = startY;

            count++;
        }

        // The second row shifts right by half the center spacing, landing midway between top
        // circles, and down by a diameter plus the vertical margin; its five centers fill indices
        // 6 to 10.
        startX += marginLeftRight / 2 + defaultRadius;
        startY += (defaultRadius * 2) + marginTopBottom;

        for (int i = 0; i < 5; i++) {
            int x = startX + i * (defaultRadius * 2) + (i * marginLeftRight);
            centers[count][0] = x;
            centers[count][1] = startY;
            count++;
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Declining ACTION_DOWN here also means the rest of the gesture is not delivered to this
        // view.
        if (touchDisabled)
            return false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();

                // onTouch fires on every press, even one that later moves too far to count as a
                // tap.
                if (colorPickListener != null)
                    colorPickListener.onTouch();

                break;

            case MotionEvent.ACTION_MOVE:
                break;


            case MotionEvent.ACTION_UP:
                float upX = event.getX();
                float upY = event.getY();

                // A tap is an UP within 30 pixels of the DOWN on both axes; a 40-pixel sideways
                // drag picks nothing.
                if (Math.abs(upX - downX) < 30 && Math.abs(upY - downY) < 30) {
                    handleTap(event);
                }


                break;
        }

        // Consuming every event keeps the gesture's MOVE and UP coming to this view.
        return true;
    }

    private void handleTap(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        // Same grid as onSizeChanged, but these start values mark the top-left corner of the first
        // hit box, one radius left of and above the first center.
        int totalWidth = 6 * (defaultRadius * 2) + 5 * marginLeftRight;
        int totalHeight = 2 * (defaultRadius * 2) + marginTopBottom;
        int startX = (getWidth() - totalWidth) / 2;
        int startY = (getHeight() - totalHeight) / 2;


        int count = 0;

        // Edge strips one radius wide, reaching two radii above and below the vertical middle, ask
        // the host to change page; the slot tests below still run afterwards.
        if (x > 0 && x < defaultRadius) { //left
            if (getHeight() / 2 - defaultRadius * 2 < y && y < getHeight() / 2 + defaultRadius * 2) {
                if (colorPickListener != null)
                    colorPickListener.onNext(false);
            }
        } else if (getWidth() - defaultRadius < x && x < getWidth()) { //right
            if (getHeight() / 2 - defaultRadius * 2 < y && y < getHeight() / 2 + defaultRadius * 2) {
                if (colorPickListener != null)
                    colorPickListener.onNext(true);
            }
        }


        // Boxes are open intervals, so a tap exactly on a box edge picks nothing.
        if (y > startY && y < startY + defaultRadius * 2) {
            for (int i = 0; i < 6; i++) {
                int draw_x = startX + i * (defaultRadius * 2) + (i * marginLeftRight);

                if (x > draw_x && x < draw_x + defaultRadius * 2) {
                    pickItem(count);
                }

                count++;
            }
        }

        // second row starts at item 6
        count = 6;
        // Same shift as the second row in onSizeChanged.
        startX += marginLeftRight / 2 + defaultRadius;
        startY += (defaultRadius * 2) + marginTopBottom;

        if (y > startY && y < startY + defaultRadius * 2) {
            for (int i = 0; i < 5; i++) {
                int draw_x = startX + i * (defaultRadius * 2) + (i * marginLeftRight);

                if (x > draw_x && x < draw_x + defaultRadius * 2) {
                    pickItem(count);
                }

                count++;
            }
        }


    }

    private void pickItem(int item) {
        // Slots beyond the page's entries do nothing; with the built-in nine colors, taps on slots
        // 9 and 10 are ignored.
        if (item >= colors[page].length)
            return;
        // A white entry is a blank slot: it reports to the blank listener and leaves the selection
        // as it was.
        if (colors[page][item] == Color.WHITE) {
            if (blankClickListener != null)
                blankClickListener.onBlackClick(page, item);
        } else {

            // Tapping the slot already selected sends onMorePick first and then the normal onPick
            // below, so the host gets both.
            if (selectedPosition == item && selectedPage == page)
                if (colorPickListener != null)
                    colorPickListener.onMorePick(page, item, colors[page][item]);

            selectedPosition = item;
            selectedPage = page;

            invalidate();

            if (colorPickListener != null)
                colorPickListener.onPick(colors[page][item]);
        }
    }

    private void setPaintColor(int color) {
        // Only opaque white is swapped for light grey (230, 230, 230) so it shows on the white
        // background; translucent white such as the selection ring passes through unchanged.
        if (color == Color.WHITE)
            color = Color.rgb(230, 230, 230);

        paint.setColor(color);
    }

    // setting
    public void setOnColorPickListener(OnColorPickListener colorPickListener) {
        this.colorPickListener = colorPickListener;
    }

    public void setOnBlankClickListener(OnBlankClickListener blankClickListener) {
        this.blankClickListener = blankClickListener;
    }
}
