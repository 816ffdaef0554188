/*
 * Connects GiftActivity's layout views to its field and click handlers, and undoes that on unbind.
 * The constructor looks up three required ids and stores the Lottie view in the activity's field.
 * It keeps each view so that its listener can be removed later. unbind may run only once.
 */
package net.lorralia.colorfil.activity.event;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;

import net.lorralia.colorfil.R;

public class GiftActivity_ViewBinding implements Unbinder {
  private GiftActivity target;

  private View animationView;

  private View giftButton;

  private View closeButton;

  public GiftActivity_ViewBinding(GiftActivity target) {
    // This constructor uses the window's decor view as the search root, so it works only after the
    // activity's content view has been set.
    this(target, target.getWindow().getDecorView());
  }

  public GiftActivity_ViewBinding(final GiftActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with the given description if the id is missing from the layout.
    view = Utils.findRequiredView(source, R.id.animation_view, "field 'mLottieAnimationView' and method 'onTouchAnimationView'");
    target.mLottieAnimationView = Utils.castView(view, R.id.animation_view, "field 'mLottieAnimationView'", LottieAnimationView.class);
    animationView = view;
    // The debouncing listener swallows rapid repeat clicks, so a double tap triggers the handler
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTouchAnimationView();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_btn_gift, "method 'onGetGift'");
    giftButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onGetGift();
      }
    });
    // The close button still goes through close(), so it is ignored during the first second.
    view = Utils.findRequiredView(source, R.id.btn_close, "method 'close'");
    closeButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.close();
      }
    });
  }

  @Override
  public void unbind() {
    GiftActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLottieAnimationView = null;

    // Removing the listeners drops the views' references to the activity held by the anonymous
    // click handlers.
    animationView.setOnClickListener(null);
    animationView = null;
    giftButton.setOnClickListener(null);
    giftButton = null;
    closeButton.setOnClickListener(null);
    closeButton = null;
  }
}
