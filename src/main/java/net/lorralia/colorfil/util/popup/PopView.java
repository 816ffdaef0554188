/*
 * Shows an inflated layout in a PopupWindow docked at the bottom of the screen while animating a
 * target view behind it. start runs animateIn, which shrinks, fades, tilts and lifts the target
 * over duration milliseconds, then opens the popup at popupHeight. That height is half the screen
 * unless setPopViewHeight changes it first. Every dismissal plays animateOut through the popup's
 * dismiss listener to restore the target. popupWindow exists only after start, and useBackground
 * decides both the popup background and whether the back key dismisses it.
 */
package net.lorralia.colorfil.util.popup;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import net.lorralia.colorfil.R;

public class PopView {
    /**
     * Read when the popup is built and again on each back key press; the five-argument constructor
     * can set it to false.
     */
    boolean useBackground = true;
    private View target;
    private View contentView;
    /**
     * Milliseconds used for both the in and out AnimatorSets.
     */
    private long duration = 400;
    private int screenHeight;
    private int popupHeight;
    private Activity activity;
    PopupWindow popupWindow;


    /**
     * The target view must exist in the activity's current layout; contentView is inflated with no
     * parent so the PopupWindow can own it.
     */
    public PopView(Context context, Activity activity, int targetViewResID, int contentViewResID) {
        this.activity = activity;
        target = activity.findViewById(targetViewResID);
        contentView = LayoutInflater.from(context).inflate(contentViewResID, null);
        Point screenSize = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(screenSize);
        screenHeight = screenSize.y;
        // The default popup height is half the display height by integer division: a 1920-pixel
        // screen gives 960.
        popupHeight = screenHeight / 2;
    }

    public PopView(Context context, Activity activity, int targetViewResID, int contentViewResID, boolean enableBackground) {
        this.activity = activity;
        target = activity.findViewById(targetViewResID);
        contentView = LayoutInflater.from(context).inflate(contentViewResID, null);
        Point screenSize = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(screenSize);
        screenHeight = screenSize.y;
        popupHeight = screenHeight / 2;
        this.useBackground = enableBackground;
    }

    /**
     * Returns the inflated content so the caller can bind its child views; each call builds and
     * shows a new PopupWindow.
     */
    public View start() {
        animateIn();
        return contentView;
    }

    public View getView() {
        return contentView;
    }

    public void resume() {
        // Call only after start(); popupWindow is null until then.
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
            animateOut();
        }
    }

    private void animateIn() {
        // h is the root view's height; the lift is -(h / 20) in integer pixels, so a 1920-pixel
        // root moves the target up 96.
        int h = target.getRootView().getHeight();
        ObjectAnimator t1 = ObjectAnimator.ofFloat(target, "scaleX", 1.0f, 0.9f);
        ObjectAnimator t2 = ObjectAnimator.ofFloat(target, "scaleY", 1.0f, 0.9f);
        ObjectAnimator t3 = ObjectAnimator.ofFloat(target, "alpha", 1.0f, 0.5f);
        ObjectAnimator t7 = ObjectAnimator.ofFloat(target, "rotationX", 0.0f, 8.0f);
        // t7 and t8 both drive rotationX: t8 starts 200 ms after t7, so the target tilts toward 8
        // degrees and is pulled back to 0 while t7 is still running.
        ObjectAnimator t8 = ObjectAnimator.ofFloat(target, "rotationX", 8.0f, 0.0f);
        t8.setStartDelay(200);
        ObjectAnimator t6 = ObjectAnimator.ofFloat(target, "translationY", 0.0f, -(h / 20));
        AnimatorSet set = new AnimatorSet();
        set.playTogether(t1, t2, t3, t7, t8, t6);
        set.setDuration(duration);
        set.start();
        // The popup opens at once and does not wait for the animation to finish.
        showPopup();
    }

    private void showPopup() {
        // Width fills the parent and height is popupHeight; the final true makes the popup
        // focusable so it receives key events.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, popupHeight, true);
        if (useBackground) {
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
        }
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.showScalingAnimation);
        // Whatever closes the popup, the target is animated back by animateOut.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                animateOut();
            }
        });
        // Lets the content view take focus so its key listener sees the back key.
        popupWindow.getContentView().setFocusableInTouchMode(true);

        popupWindow.getContentView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The back key is always consumed but only dismisses when useBackground is true,
                // so with it false the popup must be closed another way.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (useBackground)
                        popupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });
        // Anchored to the bottom edge with zero x and y offsets.
        popupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Plays the reverse of animateIn's scale, alpha and lift over the same duration, but repeats
     * the same 0 to 8 to 0 tilt rather than undoing it.
     */
    final void animateOut() {
        int h = target.getRootView().getHeight();
        ObjectAnimator t1 = ObjectAnimator.ofFloat(target, "scaleX", 0.9f, 1.0f);
        ObjectAnimator t2 = ObjectAnimator.ofFloat(target, "scaleY", 0.9f, 1.0f);
        ObjectAnimator t3 = ObjectAnimator.ofFloat(target, "alpha", 0.5f, 1.0f);
        ObjectAnimator t7 = ObjectAnimator.ofFloat(target, "rotationX", 0.0f, 8.0f);
        ObjectAnimator t8 = ObjectAnimator.ofFloat(target, "rotationX", 8.0f, 0.0f);
        t8.setStartDelay(200);
        ObjectAnimator t6 = ObjectAnimator.ofFloat(target, "translationY", -(h / 20), 0.0f);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(t1, t2, t3, t7, t8, t6);
        set.setDuration(duration);
        set.start();
    }

    /**
     * Changes nothing before start; afterwards it only affects the back key, because the
     * background was decided when the popup was built.
     */
    public void setbIsOutsideDimiss() {
        if (popupWindow != null) {
            this.useBackground = true;
        }
    }

    public long getDuration() {
        return duration;
    }

    public void setPopViewHeight(int popupHeight) {
        // Takes effect on the next start(); an open popup keeps its size.
        this.popupHeight = popupHeight;
    }
}
