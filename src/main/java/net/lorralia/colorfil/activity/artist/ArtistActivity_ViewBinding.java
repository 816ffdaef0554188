/*
 * Connects ArtistActivity's tab layout, pager and banner view to its fields, and routes banner
 * clicks to onClickBanner. unbind clears each of these and may run only once per binding.
 */
package net.lorralia.colorfil.activity.artist;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.lorralia.colorfil.R;

public class ArtistActivity_ViewBinding implements Unbinder {
  private ArtistActivity target;

  /**
   * Kept so that unbind can remove the click listener it installed.
   */
  private View bannerView;

  @UiThread
  public ArtistActivity_ViewBinding(ArtistActivity target) {
    // Uses the window's decor view as the root for every view lookup.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ArtistActivity_ViewBinding(final ArtistActivity target, View source) {
    this.target = target;

    View view;
    // A required lookup throws if the id is absent or the view has the wrong type, and the quoted
    // text names the field in that error.
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'mTabLayout'", TabLayout.class);
    target.mPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'mPager'", ViewPager.class);
    view = Utils.findRequiredView(source, R.id.iv_expandedImage, "field 'mIVbanner' and method 'onClickBanner'");
    target.mIVbanner = Utils.castView(view, R.id.iv_expandedImage, "field 'mIVbanner'", ImageView.class);
    bannerView = view;
    // The debouncing listener drops clicks that follow too closely on another, so a fast double
    // tap cannot fire two banner intents.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickBanner();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ArtistActivity target = this.target;
    // A second unbind throws instead of nulling the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTabLayout = null;
    target.mPager = null;
    target.mIVbanner = null;

    bannerView.setOnClickListener(null);
    bannerView = null;
  }
}
