/*
 * Binds CouponActivity's view fields and click handlers to views found under one root view, and
 * unbind undoes that binding. The constructor fills four activity fields by view id. It then finds
 * three clickable views and gives each a debouncing listener that calls one activity method. Those
 * views are kept here only so unbind can detach their listeners later. unbind may run once per
 * binding; a second call throws.
 */
package net.lorralia.colorfil.activity.Coupon;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.lorralia.colorfil.R;

public class CouponActivity_ViewBinding implements Unbinder {
  private CouponActivity activity;

  private View closeButton;

  private View inviteButton;

  private View inputCouponButton;

  /**
   * The activity's window decor view serves as the lookup root, so the content view must already
   * be set or the required lookups below will fail.
   */
  public CouponActivity_ViewBinding(CouponActivity activity) {
    this(activity, activity.getWindow().getDecorView());
  }

  public CouponActivity_ViewBinding(final CouponActivity activity, View view) {
    this.activity = activity;

    activity.mLLdynamicCoupon = Utils.findRequiredViewAsType(view, R.id.ll_dynamic_coupon, "field 'mLLdynamicCoupon'", LinearLayout.class);
    activity.mLLsub = Utils.findRequiredViewAsType(view, R.id.ll_sub, "field 'mLLsub'", LinearLayout.class);
    activity.mTVinvite = Utils.findRequiredViewAsType(view, R.id.tv_invite, "field 'mTVinvite'", TextView.class);
    activity.mProgressBar = Utils.findRequiredViewAsType(view, R.id.progressBar, "field 'mProgressBar'", ProgressBar.class);
    // The description string is only used in the exception Butter Knife throws when the id is not
    // found, so it names the handler that could not be wired.
    View target = Utils.findRequiredView(view, R.id.btn_close, "method 'close'");
    closeButton = target;
    target.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        activity.close();
      }
    });
    target = Utils.findRequiredView(view, R.id.ll_invite, "method 'onInviteClick'");
    inviteButton = target;
    target.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        activity.onInviteClick();
      }
    });
    target = Utils.findRequiredView(view, R.id.ll_input_coupon, "method 'onInputCouponClik'");
    inputCouponButton = target;
    target.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        activity.onInputCouponClik();
      }
    });
  }

  @Override
  public void unbind() {
    // The activity is copied to a local before the field is nulled, so the rest of unbind still
    // reaches it while any later call hits the guard and throws.
    CouponActivity activity = this.activity;
    if (activity == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.activity = null;

    activity.mLLdynamicCoupon = null;
    activity.mLLsub = null;
    activity.mTVinvite = null;
    activity.mProgressBar = null;

    // Clearing each listener drops the anonymous listener's reference to the activity, so the
    // views no longer hold the activity once unbound.
    closeButton.setOnClickListener(null);
    closeButton = null;
    inviteButton.setOnClickListener(null);
    inviteButton = null;
    inputCouponButton.setOnClickListener(null);
    inputCouponButton = null;
  }
}
