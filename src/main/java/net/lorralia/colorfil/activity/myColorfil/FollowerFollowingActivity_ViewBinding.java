/*
 * Wires three views of the FollowerFollowingActivity layout (purchase icon, list and progress bar)
 * into the activity's fields on construction, and unbind sets them back to null. Each lookup fails
 * with an exception naming the field if the id is missing or the view has another class, so the
 * layout must hold all three before binding.
 */
package net.lorralia.colorfil.activity.myColorfil;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.lorralia.colorfil.R;

public class FollowerFollowingActivity_ViewBinding implements Unbinder {
  private FollowerFollowingActivity target;

  /**
   * Searches the window's decor view, so the activity's content view must already be set when this
   * constructor runs.
   */
  public FollowerFollowingActivity_ViewBinding(FollowerFollowingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public FollowerFollowingActivity_ViewBinding(FollowerFollowingActivity target, View source) {
    this.target = target;

    target.mIVmainPurchase = Utils.findRequiredViewAsType(source, R.id.iv_purchase, "field 'mIVmainPurchase'", ImageView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view_list, "field 'mRecyclerView'", RecyclerView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'mProgressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    FollowerFollowingActivity target = this.target;
    // The first unbind nulls target, so a second call fails here instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIVmainPurchase = null;
    target.mRecyclerView = null;
    target.mProgressBar = null;
  }
}
