/*
 * Binds the activity's recycler view and progress bar fields to views looked up by id under a root
 * view, the window's decor view by default, and sets them back to null on unbind.
 */
package net.lorralia.colorfil.activity.more;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.lorralia.colorfil.R;

public class MoreDetailActivity_ViewBinding implements Unbinder {
  private MoreDetailActivity target;

  public MoreDetailActivity_ViewBinding(MoreDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MoreDetailActivity_ViewBinding(MoreDetailActivity target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view_list, "field 'mRecyclerView'", RecyclerView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'mProgressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    MoreDetailActivity target = this.target;
    // A second unbind throws, because the target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mProgressBar = null;
  }
}
