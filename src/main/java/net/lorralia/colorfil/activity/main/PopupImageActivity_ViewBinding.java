/*
 * Binds `PopupImageActivity`'s large-image view, scroll view, shop button and progress bar to its
 * fields, and wires the shop and close buttons to `goShop` and `close` through debounced click
 * listeners. `unbind` nulls those fields, detaches both listeners and throws if it is called a
 * second time.
 */
package net.lorralia.colorfil.activity.main;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.lorralia.colorfil.R;
import net.lorralia.colorfil.util.CustomScrollView;
import net.lorralia.colorfil.util.LagreImageSupportView;

public class PopupImageActivity_ViewBinding implements Unbinder {
  private PopupImageActivity target;

  private View shopView;

  private View closeView;

  public PopupImageActivity_ViewBinding(PopupImageActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Every view is looked up under `source`; a missing view makes the required-view helpers fail
   * instead of leaving a null field.
   */
  public PopupImageActivity_ViewBinding(final PopupImageActivity target, View source) {
    this.target = target;

    View view;
    target.mLagreImageSupportView = Utils.findRequiredViewAsType(source, R.id.ll_large_image, "field 'mLagreImageSupportView'", LagreImageSupportView.class);
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'mScrollView'", CustomScrollView.class);
    // The shop view is both assigned to `mLLshop` and used to call `goShop`, so the button the
    // activity fades in and out is also the one that is clicked.
    view = Utils.findRequiredView(source, R.id.ll_btn_shop, "field 'mLLshop' and method 'goShop'");
    target.mLLshop = Utils.castView(view, R.id.ll_btn_shop, "field 'mLLshop'", LinearLayout.class);
    shopView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goShop();
      }
    });
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'mProgressBar'", ProgressBar.class);
    // The close button gets only a click handler, which goes to `close` and is therefore still
    // subject to the activity's one-second delay.
    view = Utils.findRequiredView(source, R.id.btn_close, "method 'close'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.close();
      }
    });
  }

  @Override
  public void unbind() {
    PopupImageActivity target = this.target;
    // Clearing `target` first makes any later call throw instead of touching the activity again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLagreImageSupportView = null;
    target.mScrollView = null;
    target.mLLshop = null;
    target.mProgressBar = null;

    shopView.setOnClickListener(null);
    shopView = null;
    closeView.setOnClickListener(null);
    closeView = null;
  }
}
