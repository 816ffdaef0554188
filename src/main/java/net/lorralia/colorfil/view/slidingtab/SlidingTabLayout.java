/*
 * setViewPager registers an inner listener on the pager and builds one centred TextView per
 * adapter page inside a private TabStrip, a LinearLayout. As the pager scrolls, the listener
 * passes the page and its fraction to TabStrip.setSelectedPosition, which redraws the indicator,
 * and also scrolls this HorizontalScrollView. Only after that does it forward the event to the
 * optional outside listener. The indicator and divider colour arrays live in the strip and are
 * read on every draw. setDistributeEvenly only affects tabs created afterwards, so it has to be
 * called before setViewPager.
 */
package net.lorralia.colorfil.view.slidingtab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.lorralia.colorfil.R;

/**
 * Tab strip for a ViewPager: one text tab per page, titled by the adapter's getPageTitle, with an
 * indicator under the current page that follows the pager while it scrolls. Tapping a tab moves
 * the pager there. The strip scrolls sideways when the tabs do not fit, unless they are
 * distributed evenly.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * This gap is left between the scroll edge and the tab being moved to, so part of the tab
     * before it stays in view.
     */
    private static final int TITLE_OFFSET_DIPS = 24;
    private static final int TAB_PADDING_DIPS = 16;
    private static final int TAB_TEXT_SIZE_SP = 14;

    private final TabStrip tabStrip;
    /**
     * titleOffset is the 24 dp gap in pixels, worked out once when the view is built.
     */
    private final int titleOffset;

    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * One listener instance serves the whole life of the view, so setViewPager can detach it from
     * an old pager before attaching it to a new one.
     */
    private final InternalViewPagerListener internalListener = new InternalViewPagerListener();
    /**
     * This flag is read only in populateTabStrip, so tabs that already exist keep the layout they
     * were given.
     */
    private boolean distributeEvenly;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // Fill-viewport stretches the strip to at least the scroll view's width, which is what
        // lets weighted tabs share the full width.
        setFillViewport(true);

        // dp truncates the product, so at density 1.5 this gives 36 px.
        titleOffset = dp(TITLE_OFFSET_DIPS);
        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    /**
     * Indicator colour per tab position, repeating when there are fewer colours than tabs.
     */
    public void setSelectedIndicatorColors(int... colors) {
        // The strip reads the array when it draws, so invalidating is enough for new colours to
        // show.
        tabStrip.indicatorColors = colors;
        tabStrip.invalidate();
    }

    public void setDividerColors(int... colors) {
        tabStrip.dividerColors = colors;
        tabStrip.invalidate();
    }

    /**
     * The listener hears the pager's changes after the strip has followed them.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    public void setViewPager(ViewPager viewPager) {
        // Old tabs are removed first, so the strip is rebuilt from scratch on every call,
        // including one with null that leaves it empty.
        tabStrip.removeAllViews();

        // Without this, a pager that was replaced would still move the indicator.
        if (this.viewPager != null) this.viewPager.removeOnPageChangeListener(internalListener);
        this.viewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(internalListener);
            populateTabStrip();
        }
    }

    private void populateTabStrip() {
        final PagerAdapter adapter = viewPager.getAdapter();
        // With no adapter yet, the strip stays empty and no tab is marked selected.
        if (adapter == null) return;

        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tabView = createTabView(getContext());
            tabView.setText(adapter.getPageTitle(i));
            if (distributeEvenly) {
                // Each tab gets width 0 and weight 1, so all tabs get the same width whatever
                // their titles are.
                tabStrip.addView(tabView, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
            } else {
                tabStrip.addView(tabView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            }

            final int position = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selecting the page through the pager sends the usual listener callbacks, and
                    // those update the strip.
                    viewPager.setCurrentItem(position);
                }
            });
        }
        // The indicator starts under the pager's current page with no offset.
        int current = viewPager.getCurrentItem();
        tabStrip.setSelectedPosition(current, 0f);
        // This guards the case where the current item has no tab, such as item 0 when the adapter
        // has no pages.
        if (current < tabStrip.getChildCount()) tabStrip.getChildAt(current).setSelected(true);
    }

    private TextView createTabView(Context context) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TAB_TEXT_SIZE_SP);
        // The colour state list lets the text colour change with the selected state set in
        // populateTabStrip and onPageSelected.
        textView.setTextColor(getResources().getColorStateList(R.color.collection_tab_text));
        textView.setSingleLine(true);
        int padding = dp(TAB_PADDING_DIPS);
        textView.setPadding(padding, 0, padding, 0);
        return textView;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Child positions are known once attached, so the strip jumps to the current tab with no
        // offset.
        if (viewPager != null) scrollToTab(viewPager.getCurrentItem(), 0);
    }

    /**
     * Keeps the tab being moved to a little in from the left edge.
     */
    private void scrollToTab(int tabIndex, int positionOffset) {
        // Indexes with no tab are ignored, so callbacks for pages outside the strip never scroll
        // it.
        if (tabIndex < 0 || tabIndex >= tabStrip.getChildCount()) return;

        View selectedChild = tabStrip.getChildAt(tabIndex);
        int targetScrollX = selectedChild.getLeft() + positionOffset;
        // Only the first tab at rest scrolls to 0. Otherwise the gap is taken off: at density 2,
        // with a tab at left 300 and no offset, this gives 300 - 48 = 252.
        if (tabIndex > 0 || positionOffset > 0) targetScrollX -= titleOffset;
        scrollTo(targetScrollX, 0);
    }

    private int dp(int value) {
        // The result truncates: 3 dp at density 1.5 gives 4 px, and 1 dp at density 0.75 gives 0.
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {
        /**
         * This remembers the last scroll state so onPageSelected can tell a drag or settle apart
         * from a jump made while idle.
         */
        private int scrollState = ViewPager.SCROLL_STATE_IDLE;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (position >= 0 && position < tabStrip.getChildCount()) {
                tabStrip.setSelectedPosition(position, positionOffset);
                View selectedTitle = tabStrip.getChildAt(position);
                // The scroll follows the pager in step: for page 2 at fraction 0.5 with a
                // 160-pixel tab, this is that tab's left plus 80, minus titleOffset.
                scrollToTab(position, (int) (positionOffset * selectedTitle.getWidth()));
            }
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // The state is stored before forwarding, so later callbacks see the current value.
            scrollState = state;
            if (pageChangeListener != null) pageChangeListener.onPageScrollStateChanged(state);
        }

        @Override
        public void onPageSelected(int position) {
            // While idle (a tab tap or setCurrentItem) no scroll callbacks move the strip.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                tabStrip.setSelectedPosition(position, 0f);
                scrollToTab(position, 0);
            }
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                // Exactly one tab ends up selected, and every other tab is cleared.
                tabStrip.getChildAt(i).setSelected(position == i);
            }
            if (pageChangeListener != null) pageChangeListener.onPageSelected(position);
        }
    }

    /**
     * The row of tabs. Draws a thin bottom line, the indicator under the selected tab (blended
     * towards the next one while the pager is between pages) and dividers between tabs.
     */
    private static class TabStrip extends LinearLayout {
        private static final int INDICATOR_DIPS = 3;
        private static final int BORDER_DIPS = 1;
        /**
         * These colours are used when the setters have not been called. The divider default is
         * black at low alpha.
         */
        private static final int DEFAULT_INDICATOR_COLOR = 0xFF33B5E5;
        private static final int DEFAULT_DIVIDER_COLOR = 0x20000000;

        int[] indicatorColors = {DEFAULT_INDICATOR_COLOR};
        int[] dividerColors = {DEFAULT_DIVIDER_COLOR};

        private final Paint paint = new Paint();
        private final int indicatorHeight;
        private final int borderHeight;
        private int selectedPosition;
        private float selectionOffset;

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw unless this is turned off, and the indicator and dividers
            // are drawn there.
            setWillNotDraw(false);
            float density = getResources().getDisplayMetrics().density;
            indicatorHeight = (int) (INDICATOR_DIPS * density);
            borderHeight = (int) (BORDER_DIPS * density);
        }

        void setSelectedPosition(int position, float offset) {
            selectedPosition = position;
            selectionOffset = offset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int height = getHeight();
            int childCount = getChildCount();

            // The bottom line always uses the default divider colour and takes no notice of
            // dividerColors.
            paint.setColor(DEFAULT_DIVIDER_COLOR);
            canvas.drawRect(0, height - borderHeight, getWidth(), height, paint);

            if (childCount > 0 && selectedPosition < childCount) {
                View selected = getChildAt(selectedPosition);
                int left = selected.getLeft();
                int right = selected.getRight();
                int color = colorAt(indicatorColors, selectedPosition);

                // The indicator only moves towards the next tab while between pages and when a
                // next tab exists; the last tab stays put.
                if (selectionOffset > 0f && selectedPosition < childCount - 1) {
                    int nextColor = colorAt(indicatorColors, selectedPosition + 1);
                    // The offset weights the next colour: at 0.25 the result is a quarter next
                    // colour and three quarters current colour. Blending is skipped when both
                    // colours are the same.
                    if (color != nextColor) color = blend(nextColor, color, selectionOffset);
                    View next = getChildAt(selectedPosition + 1);
                    // Both edges move linearly: with the current tab at left 0, the next at left
                    // 200 and offset 0.25, left becomes 50.
                    left = (int) (selectionOffset * next.getLeft() + (1f - selectionOffset) * left);
                    right = (int) (selectionOffset * next.getRight() + (1f - selectionOffset) * right);
                }

                paint.setColor(color);
                canvas.drawRect(left, height - indicatorHeight, right, height, paint);
            }

            // Dividers take up the middle half of the height: a 48-pixel strip draws them from 12
            // to 36.
            int dividerTop = height / 4;
            // The loop stops one short, so no divider is drawn after the last tab.
            for (int i = 0; i < childCount - 1; i++) {
                View child = getChildAt(i);
                paint.setColor(colorAt(dividerColors, i));
                canvas.drawRect(child.getRight(), dividerTop, child.getRight() + borderHeight, height - dividerTop, paint);
            }
        }

        private static int colorAt(int[] colors, int position) {
            // Colours repeat by modulo: with 3 colours, position 4 uses colors[1].
            return colors[position % colors.length];
        }

        private static int blend(int color1, int color2, float ratio) {
            float inverse = 1f - ratio;
            float r = Color.red(color1) * ratio + Color.red(color2) * inverse;
            float g = Color.green(color1) * ratio + Color.green(color2) * inverse;
            float b = Color.blue(color1) * ratio + Color.blue(color2) * inverse;
            // Color.rgb always gives full alpha, so a translucent colour becomes opaque while it
            // is being blended.
            return Color.rgb((int) r, (int) g, (int) b);
        }
    }
}
