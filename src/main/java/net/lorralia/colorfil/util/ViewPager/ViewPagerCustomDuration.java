/*
 * Both constructors look up ViewPager's private scroller and static interpolator by reflection,
 * then install a ScrollerCustomDuration built with that interpolator and keep a reference to it.
 * setScrollDurationFactor forwards its factor to that kept scroller.
 */
package net.lorralia.colorfil.util.ViewPager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.animation.Interpolator;

import java.lang.reflect.Field;

/**
 * ViewPager whose page scroll animation runs through ScrollerCustomDuration, so its duration can be
 * scaled by setScrollDurationFactor.
 */
public class ViewPagerCustomDuration extends ViewPager {

    /**
     * Stays null when the field lookup fails, and setScrollDurationFactor then does nothing.
     */
    private ScrollerCustomDuration mScroller = null;

    public ViewPagerCustomDuration(Context context) {
        super(context);
        postInitViewPager();
    }

    public ViewPagerCustomDuration(Context context, AttributeSet attrs) {
        super(context, attrs);
        postInitViewPager();
    }

    /**
     * Replaces ViewPager's private scroller (field mScroller) and keeps ViewPager's interpolator.
     */
    private void postInitViewPager() {
        try {
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            Field interpolator = ViewPager.class.getDeclaredField("sInterpolator");
            interpolator.setAccessible(true);

            // get(null) works because sInterpolator is static, so no instance is needed.
            mScroller = new ScrollerCustomDuration(getContext(),
                    (Interpolator) interpolator.get(null));
            scroller.set(this, mScroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setScrollDurationFactor(double scrollFactor) {
        if (mScroller != null) {
            mScroller.setScrollDurationFactor(scrollFactor);
        }
    }
}
