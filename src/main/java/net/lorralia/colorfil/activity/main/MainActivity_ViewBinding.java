/*
 * Binds `MainActivity`'s tab layout, pager, coin and store views to its fields using Butter Knife
 * helpers, and wires the coin, store and toolbar navigation clicks to `goCoin`, `goStore` and
 * `goHome`. The clickable views are kept in fields so that `unbind` can detach their listeners and
 * null the activity's references; after that, `unbind` cannot be called again.
 */
package net.lorralia.colorfil.activity.main;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.lorralia.colorfil.R;
import net.lorralia.colorfil.view.slidingtab.SlidingTabLayout;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  /**
   * Kept only so `unbind` can remove the click listener from this view.
   */
  private View coinView;

  private View storeView;

  private View naviView;

  public MainActivity_ViewBinding(MainActivity target) {
    // Uses the window's decor view as the lookup root, so the activity's content view must already
    // be set.
    this(target, target.getWindow().getDecorView());
  }

  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'mTabLayout'", SlidingTabLayout.class);
    target.mPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'mPager'", ViewPager.class);
    // One lookup serves both the `mRLcoin` field and the `goCoin` click handler.
    view = Utils.findRequiredView(source, R.id.rl_coin, "field 'mRLcoin' and method 'goCoin'");
    target.mRLcoin = Utils.castView(view, R.id.rl_coin, "field 'mRLcoin'", RelativeLayout.class);
    coinView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goCoin();
      }
    });
    target.mTVcoin = Utils.findRequiredViewAsType(source, R.id.tv_coin, "field 'mTVcoin'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_store, "field 'mIVstore' and method 'goStore'");
    target.mIVstore = Utils.castView(view, R.id.iv_store, "field 'mIVstore'", ImageView.class);
    storeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goStore();
      }
    });
    // The navigation icon gets only a click handler; no field receives it.
    view = Utils.findRequiredView(source, R.id.iv_toolbar_navi, "method 'goHome'");
    naviView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goHome();
      }
    });
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // A second `unbind` throws, because the target was set to null by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTabLayout = null;
    target.mPager = null;
    target.mRLcoin = null;
    target.mTVcoin = null;
    target.mIVstore = null;

    coinView.setOnClickListener(null);
    coinView = null;
    storeView.setOnClickListener(null);
    storeView = null;
    naviView.setOnClickListener(null);
    naviView = null;
  }
}
