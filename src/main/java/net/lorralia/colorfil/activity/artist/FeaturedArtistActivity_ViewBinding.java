/*
 * Binds FeaturedArtistActivity's list and progress bar fields from its layout, and nulls both on
 * unbind.
 */
package net.lorralia.colorfil.activity.artist;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.lorralia.colorfil.R;

public class FeaturedArtistActivity_ViewBinding implements Unbinder {
  private FeaturedArtistActivity target;

  @UiThread
  public FeaturedArtistActivity_ViewBinding(FeaturedArtistActivity target) {
    // Uses the window's decor view as the lookup root, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FeaturedArtistActivity_ViewBinding(FeaturedArtistActivity target, View source) {
    this.target = target;

    // A required lookup throws when the id is missing or the view has the wrong type.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv, "field 'mRecyclerView'", RecyclerView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'mProgressBar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FeaturedArtistActivity target = this.target;
    // Unbinding twice throws, because the target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mProgressBar = null;
  }
}
