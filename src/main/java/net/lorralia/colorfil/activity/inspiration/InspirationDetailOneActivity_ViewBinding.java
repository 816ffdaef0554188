/*
 * View binding for InspirationDetailOneActivity that assigns its progress bar, recycler view and
 * comment edit text, and sends clicks on the comment input icon to goCommentAdd.
 */
package net.lorralia.colorfil.activity.inspiration;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.lorralia.colorfil.R;
import net.lorralia.colorfil.util.CustomEditText;

public class InspirationDetailOneActivity_ViewBinding implements Unbinder {
  private InspirationDetailOneActivity target;

  private View commentInputView;

  public InspirationDetailOneActivity_ViewBinding(InspirationDetailOneActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public InspirationDetailOneActivity_ViewBinding(final InspirationDetailOneActivity target,
      View source) {
    this.target = target;

    View view;
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'mProgressBar'", ProgressBar.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view_list, "field 'mRecyclerView'", RecyclerView.class);
    target.mETcomment = Utils.findRequiredViewAsType(source, R.id.et_comment, "field 'mETcomment'", CustomEditText.class);
    // The click listener is debounced, so a burst of taps calls goCommentAdd only once. The view
    // is kept so that unbind can detach the listener.
    view = Utils.findRequiredView(source, R.id.iv_comment_input, "method 'goCommentAdd'");
    commentInputView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goCommentAdd();
      }
    });
  }

  @Override
  public void unbind() {
    InspirationDetailOneActivity target = this.target;
    // A second unbind throws, because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProgressBar = null;
    target.mRecyclerView = null;
    target.mETcomment = null;

    // Removing the listener drops its reference to the activity before the view field is cleared.
    commentInputView.setOnClickListener(null);
    commentInputView = null;
  }
}
