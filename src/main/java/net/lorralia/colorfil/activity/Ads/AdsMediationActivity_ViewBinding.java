/*
 * Binds AdsMediationActivity's annotated fields and click handlers. The constructor looks up each
 * required view under a root view, casts it into the activity's package-visible fields, and routes
 * three clickable views to the activity's handlers through debouncing listeners. The clickable
 * views are also kept here so that unbind can detach their listeners, null every bound field and
 * cut the link to the activity.
 */
package net.lorralia.colorfil.activity.Ads;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.lorralia.colorfil.R;

public class AdsMediationActivity_ViewBinding implements Unbinder {
  private AdsMediationActivity target;

  /**
   * Kept only so unbind can remove their click listeners.
   */
  private View purchaseButton;
  private View adFreeButton;
  private View closeButton;

  /**
   * Uses the window's decor view as the root, so every id is searched across the whole activity
   * layout.
   */
  public AdsMediationActivity_ViewBinding(AdsMediationActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each lookup fails fast if the id is missing or has the wrong type. The description string
   * names the field or method for that error message.
   */
  public AdsMediationActivity_ViewBinding(final AdsMediationActivity target, View source) {
    this.target = target;

    View view;
    target.mIVimage = Utils.findRequiredViewAsType(source, R.id.iv_image, "field 'mIVimage'", ImageView.class);
    target.mTVtitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTVtitle'", TextView.class);
    target.mTVcontent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'mTVcontent'", TextView.class);
    target.mIVmainPurchase = Utils.findRequiredViewAsType(source, R.id.iv_purchase, "field 'mIVmainPurchase'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.ll_btn_purchase, "field 'mLLbtnPurchase' and method 'onBtnPurchase'");
    target.mLLbtnPurchase = Utils.castView(view, R.id.ll_btn_purchase, "field 'mLLbtnPurchase'", LinearLayout.class);
    purchaseButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBtnPurchase();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_ad_free, "field 'mRLad' and method 'onAdClick'");
    target.mRLad = Utils.castView(view, R.id.btn_ad_free, "field 'mRLad'", RelativeLayout.class);
    adFreeButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAdClick();
      }
    });
    target.mTVad = Utils.findRequiredViewAsType(source, R.id.tv_ad, "field 'mTVad'", TextView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'mProgressBar'", ProgressBar.class);
    // The close button is bound only for its click and has no field in the activity.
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
    AdsMediationActivity target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIVimage = null;
    target.mTVtitle = null;
    target.mTVcontent = null;
    target.mIVmainPurchase = null;
    target.mLLbtnPurchase = null;
    target.mRLad = null;
    target.mTVad = null;
    target.mProgressBar = null;

    // Clearing the listeners drops their references to the activity, which they captured as
    // target.
    purchaseButton.setOnClickListener(null);
    purchaseButton = null;
    adFreeButton.setOnClickListener(null);
    adFreeButton = null;
    closeButton.setOnClickListener(null);
    closeButton = null;
  }
}
