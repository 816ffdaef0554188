/*
 * Scroller that scales the length of every startScroll animation by a factor; after
 * setScrollDurationFactor is called, each later scroll uses the new factor.
 */
package net.lorralia.colorfil.util.ViewPager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class ScrollerCustomDuration extends Scroller {

    private double mScrollFactor = 1;

    public ScrollerCustomDuration(Context context) {
        super(context);
    }

    public ScrollerCustomDuration(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    @SuppressLint("NewApi")
    public ScrollerCustomDuration(Context context, Interpolator interpolator, boolean flywheel) {
        super(context, interpolator, flywheel);
    }

    public void setScrollDurationFactor(double scrollFactor) {
        // Only positive factors are stored; zero or a negative value is ignored and the previous
        // factor stays.
        if (mScrollFactor != scrollFactor && scrollFactor > 0) {
            mScrollFactor = scrollFactor;
        }
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // For example, 250 ms with a factor of 2.0 becomes 500 ms, and 250 with 1.5 truncates to
        // 375.
        super.startScroll(startX, startY, dx, dy, (int) (duration * mScrollFactor));
    }

}
