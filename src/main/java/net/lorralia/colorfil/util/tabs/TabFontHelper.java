/*
 * Walks a TabLayout's view tree and sets every TextView found directly inside a tab view to the
 * condensed sans-serif typeface. Only tabs that exist at the time of the call are changed.
 */
package net.lorralia.colorfil.util.tabs;

import android.graphics.Typeface;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class TabFontHelper {
    public static void changeTabsFont(TabLayout tabLayout) {
        if (tabLayout == null) {
            return;
        }

        // The first child is cast to a ViewGroup holding one child per tab. Only direct children
        // of each tab are checked, so a nested TextView is not reached.
        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildsCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));
                }
            }
        }
    }
}
