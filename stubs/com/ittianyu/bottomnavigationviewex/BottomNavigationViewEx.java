package com.ittianyu.bottomnavigationviewex;

import android.content.Context;
import android.support.design.bottomnavigation.LabelVisibilityMode;
import android.support.design.widget.BottomNavigationView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Stand-in for BottomNavigationViewEx (not served): the design library's BottomNavigationView
 * with the few extra setters the app calls, done through the design library's own API.
 */
public class BottomNavigationViewEx extends BottomNavigationView {

    private float textSizeSp = -1;
    private boolean animation = true;

    public BottomNavigationViewEx(Context context) {
        super(context);
    }

    public BottomNavigationViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomNavigationViewEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Icon size in dp; the design library draws square icons, so the larger side is used. */
    public BottomNavigationViewEx setIconSize(float width, float height) {
        float dp = Math.max(width, height);
        setItemIconSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics()));
        return this;
    }

    /** Label size in sp, for the selected and the unselected label alike. */
    public BottomNavigationViewEx setTextSize(float sp) {
        textSizeSp = sp;
        applyLabels();
        return this;
    }

    /** Without animation the selected label keeps the unselected label's size. */
    public BottomNavigationViewEx enableAnimation(boolean enable) {
        animation = enable;
        applyLabels();
        return this;
    }

    /** Without shifting mode every item shows its label. */
    public BottomNavigationViewEx enableShiftingMode(boolean enable) {
        setLabelVisibilityMode(enable ? LabelVisibilityMode.LABEL_VISIBILITY_SELECTED
                : LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
        return this;
    }

    /** Without item shifting the selected item does not move sideways. */
    public BottomNavigationViewEx enableItemShiftingMode(boolean enable) {
        setItemHorizontalTranslationEnabled(enable);
        return this;
    }

    private void applyLabels() {
        ViewGroup menuView = (ViewGroup) getChildAt(0);
        for (int i = 0; i < menuView.getChildCount(); i++) {
            View item = menuView.getChildAt(i);
            TextView small = item.findViewById(android.support.design.R.id.smallLabel);
            TextView large = item.findViewById(android.support.design.R.id.largeLabel);
            if (small == null || large == null) continue;
            if (textSizeSp > 0) {
                small.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
                large.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
            }
            if (!animation) large.setTextSize(TypedValue.COMPLEX_UNIT_PX, small.getTextSize());
        }
    }
}
