/*
 * Wires PurchaseActivity's annotated fields to views in its layout and connects the close and OK
 * views to close() and onOk(), as ButterKnife.bind(this) arranges; unbind reverses all of it. The
 * constructor must run after the content view is set, and unbind may be called only once.
 */
package net.lorralia.colorfil.activity.purchase;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.lorralia.colorfil.R;
import net.lorralia.colorfil.util.DynamicHeightImageView;

public class PurchaseActivity_ViewBinding implements Unbinder {
  private PurchaseActivity target;

  private View closeView;

  private View okView;

  public PurchaseActivity_ViewBinding(PurchaseActivity target) {
    // Views are looked up from the window's decor view, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  public PurchaseActivity_ViewBinding(final PurchaseActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws with a message naming the field if the id is missing or the view is of
    // the wrong type.
    target.mIVmainPurchase = Utils.findRequiredViewAsType(source, R.id.iv_purchase, "field 'mIVmainPurchase'", ImageView.class);
    target.radioButton1 = Utils.findRequiredViewAsType(source, R.id.radioButton1, "field 'radioButton1'", RadioButton.class);
    target.radioButton2 = Utils.findRequiredViewAsType(source, R.id.radioButton2, "field 'radioButton2'", RadioButton.class);
    target.radioButton3 = Utils.findRequiredViewAsType(source, R.id.radioButton3, "field 'radioButton3'", RadioButton.class);
    target.radioGroup = Utils.findRequiredViewAsType(source, R.id.radioGroup, "field 'radioGroup'", RadioGroup.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'mProgressBar'", ProgressBar.class);
    target.mLLprice = Utils.findRequiredViewAsType(source, R.id.ll_price, "field 'mLLprice'", LinearLayout.class);
    target.mTVcontent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'mTVcontent'", TextView.class);
    target.mTVsaleMonth = Utils.findRequiredViewAsType(source, R.id.tv_sale_month, "field 'mTVsaleMonth'", TextView.class);
    target.mTVsaleYear = Utils.findRequiredViewAsType(source, R.id.tv_sale_year, "field 'mTVsaleYear'", TextView.class);
    target.mIVimage = Utils.findRequiredViewAsType(source, R.id.iv_image, "field 'mIVimage'", DynamicHeightImageView.class);
    view = Utils.findRequiredView(source, R.id.btn_close, "method 'close'");
    // Kept so unbind can remove the listener later.
    closeView = view;
    // DebouncingOnClickListener ignores a click that comes too soon after the previous one, so a
    // rapid double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.close();
      }
    });
    // Looked up without a type cast because only a click listener is attached.
    view = Utils.findRequiredView(source, R.id.ll_ok, "method 'onOk'");
    okView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOk();
      }
    });
  }

  @Override
  public void unbind() {
    PurchaseActivity target = this.target;
    // A second call throws, because target is nulled below on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, the activity's view fields read as null, so any code that runs later must check
    // them.
    target.mIVmainPurchase = null;
    target.radioButton1 = null;
    target.radioButton2 = null;
    target.radioButton3 = null;
    target.radioGroup = null;
    target.mProgressBar = null;
    target.mLLprice = null;
    target.mTVcontent = null;
    target.mTVsaleMonth = null;
    target.mTVsaleYear = null;
    target.mIVimage = null;

    // Removing the listeners stops the views from calling into the activity after unbinding.
    closeView.setOnClickListener(null);
    closeView = null;
    okView.setOnClickListener(null);
    okView = null;
  }
}
