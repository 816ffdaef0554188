/*
 * Binds nine views from ArtistDetailActivity's layout to its fields: the purchase button, the list
 * and progress bar, the collapsing toolbar, the cover, and the profile image with its container
 * and border. Nothing here installs click handlers. unbind nulls each field and may run only once.
 */
package net.lorralia.colorfil.activity.artist;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.lorralia.colorfil.R;
import net.lorralia.colorfil.util.FloatingActionImageView;

public class ArtistDetailActivity_ViewBinding implements Unbinder {
  private ArtistDetailActivity target;

  @UiThread
  public ArtistDetailActivity_ViewBinding(ArtistDetailActivity target) {
    // Takes views from the window's decor view, so this constructor must run after the activity
    // has set its content view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ArtistDetailActivity_ViewBinding(ArtistDetailActivity target, View source) {
    this.target = target;

    // Each lookup is required, so a layout missing one of these ids fails here at bind time rather
    // than later as a null field.
    target.mIVmainPurchase = Utils.findRequiredViewAsType(source, R.id.iv_purchase, "field 'mIVmainPurchase'", ImageView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv, "field 'mRecyclerView'", RecyclerView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'mProgressBar'", ProgressBar.class);
    target.mCollapsingToolbarLayout = Utils.findRequiredViewAsType(source, R.id.toolbar_layout, "field 'mCollapsingToolbarLayout'", CollapsingToolbarLayout.class);
    // Reads iv_expandedImage, the same id ArtistActivity uses for its banner, but here it is bound
    // as the cover image.
    target.mIVcover = Utils.findRequiredViewAsType(source, R.id.iv_expandedImage, "field 'mIVcover'", ImageView.class);
    target.mProfileImage = Utils.findRequiredViewAsType(source, R.id.fi_profile, "field 'mProfileImage'", FloatingActionImageView.class);
    target.mRLprofile = Utils.findRequiredViewAsType(source, R.id.rl_profile, "field 'mRLprofile'", RelativeLayout.class);
    target.mIVprofile = Utils.findRequiredViewAsType(source, R.id.iv_profile, "field 'mIVprofile'", ImageView.class);
    target.mIVprofileBorder = Utils.findRequiredViewAsType(source, R.id.iv_profile_border, "field 'mIVprofileBorder'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ArtistDetailActivity target = this.target;
    // A second call throws, because the target reference is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this point the activity's view fields are null, so any code that runs after unbinding
    // must not touch them.
    target.mIVmainPurchase = null;
    target.mRecyclerView = null;
    target.mProgressBar = null;
    target.mCollapsingToolbarLayout = null;
    target.mIVcover = null;
    target.mProfileImage = null;
    target.mRLprofile = null;
    target.mIVprofile = null;
    target.mIVprofileBorder = null;
  }
}
