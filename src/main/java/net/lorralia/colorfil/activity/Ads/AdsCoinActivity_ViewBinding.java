/*
 * Connects AdsCoinActivity's view fields and click handlers to its layout by id, and undoes the
 * connection in unbind. Four views take clicks: btn_use (mLLuse) calls onCoinUse, btn_ad_offer_nas
 * (mRLoffer) calls onOfferNas, btn_ad_free (mRLad) calls onAdClick, and btn_close calls close.
 * Each click goes through a DebouncingOnClickListener, which drops rapid repeated clicks. Seven
 * further fields are display views that are assigned once, and the four clickable views are kept
 * in fields so unbind can detach their listeners after clearing the activity's fields.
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

public class AdsCoinActivity_ViewBinding implements Unbinder {
  private AdsCoinActivity target;

  private View useView;

  private View offerView;

  private View adFreeView;

  private View closeView;

  public AdsCoinActivity_ViewBinding(AdsCoinActivity target) {
    // Uses the window's decor view as the lookup root, so the activity's content view has to be
    // set before this constructor runs.
    this(target, target.getWindow().getDecorView());
  }

  public AdsCoinActivity_ViewBinding(final AdsCoinActivity target, View source) {
    this.target = target;

    target.mIVimage = Utils.findRequiredViewAsType(source, R.id.iv_image, "field 'mIVimage'", ImageView.class);
    target.mTVcoin = Utils.findRequiredViewAsType(source, R.id.tv_coin, "field 'mTVcoin'", TextView.class);
    target.mTVuse = Utils.findRequiredViewAsType(source, R.id.tv_use, "field 'mTVuse'", TextView.class);
    // The found view is both cast to LinearLayout for mLLuse and given the click listener; if the
    // layout holds another type, castView fails and names mLLuse.
    View view = Utils.findRequiredView(source, R.id.btn_use, "field 'mLLuse' and method 'onCoinUse'");
    target.mLLuse = Utils.castView(view, R.id.btn_use, "field 'mLLuse'", LinearLayout.class);
    useView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCoinUse();
      }
    });
    // The local view variable is reused for each clickable lookup; the earlier view is already
    // held in useView.
    view = Utils.findRequiredView(source, R.id.btn_ad_offer_nas, "field 'mRLoffer' and method 'onOfferNas'");
    target.mRLoffer = Utils.castView(view, R.id.btn_ad_offer_nas, "field 'mRLoffer'", RelativeLayout.class);
    offerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOfferNas();
      }
    });
    // The ad-free button is bound the same way as in AdsActivity's binding: mRLad as a
    // RelativeLayout that calls onAdClick.
    view = Utils.findRequiredView(source, R.id.btn_ad_free, "field 'mRLad' and method 'onAdClick'");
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
    target.mTVcoinContent = Utils.findRequiredViewAsType(source, R.id.tv_coin_content, "field 'mTVcoinContent'", TextView.class);
    // The id tv_use_coin fills mTVcoinPrice, while tv_use fills mTVuse, so ids and field names do
    // not pair by name.
    target.mTVcoinPrice = Utils.findRequiredViewAsType(source, R.id.tv_use_coin, "field 'mTVcoinPrice'", TextView.class);
    // The close button gets no field; it is kept only in closeView so its listener can be removed.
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
    AdsCoinActivity target = this.target;
    // unbind may run only once; a second call finds target null and throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIVimage = null;
    target.mTVcoin = null;
    target.mTVuse = null;
    target.mLLuse = null;
    target.mRLoffer = null;
    target.mRLad = null;
    target.mTVad = null;
    target.mProgressBar = null;
    target.mTVcoinContent = null;
    target.mTVcoinPrice = null;

    // Listeners are detached through the views held here rather than through the activity fields,
    // which are already null.
    useView.setOnClickListener(null);
    useView = null;
    offerView.setOnClickListener(null);
    offerView = null;
    adFreeView.setOnClickListener(null);
    adFreeView = null;
    closeView.setOnClickListener(null);
    closeView = null;
  }
}
