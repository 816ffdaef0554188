/*
 * Connects AdsActivity's view fields and click handlers to the inflated layout and releases them
 * in unbind. The constructor looks up each required view by id and assigns it to the activity's
 * field; btn_ad_free becomes mRLad and calls onAdClick, and btn_close calls close. Both handlers
 * go through a DebouncingOnClickListener, which drops rapid repeated clicks. The two clickable
 * views are kept in fields so unbind can remove their listeners.
 */
package net.lorralia.colorfil.activity.Ads;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.lorralia.colorfil.R;

public class AdsActivity_ViewBinding implements Unbinder {
  private AdsActivity target;

  private View adFreeView;

  private View closeView;

  public AdsActivity_ViewBinding(AdsActivity target) {
    // Uses the window's decor view as the root, so the content view must already be set;
    // AdsActivity binds right after setContentView.
    this(target, target.getWindow().getDecorView());
  }

  public AdsActivity_ViewBinding(final AdsActivity target, View source) {
    this.target = target;

    target.mIVimage = Utils.findRequiredViewAsType(source, R.id.iv_image, "field 'mIVimage'", ImageView.class);
    target.mTVtitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTVtitle'", TextView.class);
    // One lookup serves both the field and the click listener; the description string names both
    // in the error raised if the view is missing.
    View view = Utils.findRequiredView(source, R.id.btn_ad_free, "field 'mRLad' and method 'onAdClick'");
    target.mRLad = Utils.castView(view, R.id.btn_ad_free, "field 'mRLad'", RelativeLayout.class);
    adFreeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAdClick();
      }
    });
    target.mTVad = Utils.findRequiredViewAsType(source, R.id.tv_ad, "field 'mTVad'", TextView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'mProgressBar'", ProgressBar.class);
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
    AdsActivity target = this.target;
    // unbind works only once; a second call finds target null and throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIVimage = null;
    target.mTVtitle = null;
    target.mRLad = null;
    target.mTVad = null;
    target.mProgressBar = null;

    // Listeners are removed through the views held here, because the activity's fields were
    // cleared above.
    adFreeView.setOnClickListener(null);
    adFreeView = null;
    closeView.setOnClickListener(null);
    closeView = null;
  }
}
