package net.lorralia.colorfil.util.BottomNavigation;

import android.app.Activity;
import android.support.design.widget.BottomNavigationView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import net.lorralia.colorfil.R;

/**
 * Puts a small dot badge, with an optional short text, over one item of the bottom bar, and takes
 * it off again. An item carries at most one badge.
 */
public class BottomNavigationHelper {

    private static final String BADGE_TAG = "bottomBadge";

    public static void showBadge(Activity activity, BottomNavigationView navigation, int itemId, String text) {
        ViewGroup itemView = getItemView(navigation, itemId);
        if (itemView == null) return;

        TextView badge = (TextView) itemView.findViewWithTag(BADGE_TAG);
        if (badge == null) {
            badge = new TextView(activity);
            badge.setTag(BADGE_TAG);
            badge.setBackgroundResource(R.drawable.badge_dot);
            badge.setGravity(Gravity.CENTER);
            badge.setTextColor(activity.getResources().getColor(R.color.white));
            badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);

            int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, activity.getResources().getDisplayMetrics());
            // Top centre of the item, moved right so it sits on the icon's upper right corner.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            params.topMargin = size / 2;
            params.leftMargin = size * 3 / 2;
            itemView.addView(badge, params);
        }
        badge.setText(text);
        badge.setVisibility(View.VISIBLE);
    }

    public static void removeBadge(BottomNavigationView navigation, int itemId) {
        ViewGroup itemView = getItemView(navigation, itemId);
        if (itemView == null) return;

        View badge = itemView.findViewWithTag(BADGE_TAG);
        if (badge != null) itemView.removeView(badge);
    }

    /**
     * The bar's first child holds one item view per menu item, in menu order.
     */
    private static ViewGroup getItemView(BottomNavigationView navigation, int itemId) {
        if (navigation == null) return null;
        Menu menu = navigation.getMenu();
        ViewGroup menuView = (ViewGroup) navigation.getChildAt(0);
        for (int i = 0; i < menu.size() && i < menuView.getChildCount(); i++) {
            if (menu.getItem(i).getItemId() == itemId) return (ViewGroup) menuView.getChildAt(i);
        }
        return null;
    }
}
