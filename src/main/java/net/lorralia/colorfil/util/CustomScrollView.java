/*
 * A ScrollView that reports when scrolling starts and ends. The first scroll change after an idle
 * period fires onStartScroll and posts a checker. Every scroll change refreshes lastScrollTime.
 * The checker re-posts itself until no change has arrived for over 200 ms, then fires onEndScroll
 * and returns the view to idle.
 */
package net.lorralia.colorfil.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {

    /**
     * -1 means idle. Otherwise it holds the wall-clock time in milliseconds of the latest scroll
     * change.
     */
    private long lastScrollTime = -1;
    private ScrollListener scrollListener;

    public void setOnEndScrollListener(ScrollListener callback){
        scrollListener = callback;
    }

    public CustomScrollView(Context context) {
        this(context, null);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if(lastScrollTime == -1) {
            notifyStartScroll();
            postDelayed(new ScrollEndChecker(), 200);
        }
        lastScrollTime = System.currentTimeMillis();
    }

    private void notifyStartScroll() {
        if(scrollListener != null) {
            scrollListener.onStartScroll();
        }
    }

    private void notifyEndScroll() {
        if(scrollListener != null) {
            scrollListener.onEndScroll();
        }
    }

    private class ScrollEndChecker implements Runnable {
        @Override
        public void run() {
            // For example, with the last change at t=0 and a check at t=200, the gap of 200 is not
            // above 200, so the next check comes near t=400.
            if(System.currentTimeMillis() - lastScrollTime > 200) {
                lastScrollTime = -1;
                notifyEndScroll();
            } else {
                postDelayed(this, 200);
            }
        }
    }

    public interface ScrollListener {
        void onStartScroll();
        void onEndScroll();
    }
}
