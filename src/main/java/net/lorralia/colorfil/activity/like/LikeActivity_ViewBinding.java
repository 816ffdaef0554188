/*
 * Binds three views of a LikeActivity to its fields and clears them again. The one-argument
 * constructor searches the window's decor view, so it finds views anywhere in the activity; the
 * two-argument one searches any given root. Each lookup is required, so a missing id or a view of
 * the wrong type fails while binding.
 */
package net.lorralia.colorfil.activity.like;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.lorralia.colorfil.R;

public class LikeActivity_ViewBinding implements Unbinder {
  private LikeActivity target;

  public LikeActivity_ViewBinding(LikeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LikeActivity_ViewBinding(LikeActivity target, View source) {
    this.target = target;

    target.mIVmainPurchase = Utils.findRequiredViewAsType(source, R.id.iv_purchase, "field 'mIVmainPurchase'", ImageView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view_list, "field 'mRecyclerView'", RecyclerView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'mProgressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    LikeActivity target = this.target;
    // unbind may be called only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so the check above catches any later call.
    this.target = null;

    // The fields are nulled so the activity no longer holds the views.
    target.mIVmainPurchase = null;
    target.mRecyclerView = null;
    target.mProgressBar = null;
  }
}
