/*
 * Connects InspirationActivity's tab layout and pager fields and its toolbar search area to the
 * activity. It clears them again on unbind, which may run only once.
 */
package net.lorralia.colorfil.activity.inspiration;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.lorralia.colorfil.R;
import net.lorralia.colorfil.view.slidingtab.SlidingTabLayout;

public class InspirationActivity_ViewBinding implements Unbinder {
  private InspirationActivity target;

  private View searchButton;

  public InspirationActivity_ViewBinding(InspirationActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public InspirationActivity_ViewBinding(final InspirationActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType both finds and casts the view. It fails if the id is absent or the
    // view has a different type.
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'mTabLayout'", SlidingTabLayout.class);
    target.mPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'mPager'", ViewPager.class);
    // Taps on the toolbar search area invoke profileInfoRetry, as the description string records.
    view = Utils.findRequiredView(source, R.id.rl_toolbar_search, "method 'profileInfoRetry'");
    searchButton = view;
    // The debounced listener ignores rapid repeat taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.profileInfoRetry();
      }
    });
  }

  @Override
  public void unbind() {
    InspirationActivity target = this.target;
    // Calling unbind twice throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTabLayout = null;
    target.mPager = null;

    // Clearing the listener removes the view's reference to the activity through the click
    // handler.
    searchButton.setOnClickListener(null);
    searchButton = null;
  }
}
