/*
 * Wires CommentActivity's views and click handlers through Butter Knife. The constructor looks up
 * each required view in the source view and stores it in the target's fields. It attaches
 * debounced listeners that call goHideInput and goCommentAdd. unbind reverses this by nulling the
 * target's fields and detaching both listeners, and it may run only once.
 */
package net.lorralia.colorfil.activity.comment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.lorralia.colorfil.R;
import net.lorralia.colorfil.util.CustomEditText;

public class CommentActivity_ViewBinding implements Unbinder {
  private CommentActivity target;

  private View hideInputView;

  private View commentInputView;

  public CommentActivity_ViewBinding(CommentActivity target) {
    // This form searches the activity's whole decor view, so the content view must already be set;
    // a missing required view makes Butter Knife throw.
    this(target, target.getWindow().getDecorView());
  }

  public CommentActivity_ViewBinding(final CommentActivity target, View source) {
    this.target = target;

    View view;
    target.mIVmainPurchase = Utils.findRequiredViewAsType(source, R.id.iv_purchase, "field 'mIVmainPurchase'", ImageView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view_list, "field 'mRecyclerView'", RecyclerView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'mProgressBar'", ProgressBar.class);
    target.mETcomment = Utils.findRequiredViewAsType(source, R.id.et_comment, "field 'mETcomment'", CustomEditText.class);
    view = Utils.findRequiredView(source, R.id.view_hide_input, "field 'mHideInputView' and method 'goHideInput'");
    target.mHideInputView = view;
    // The view is also kept on the binding, so unbind can detach its listener after the target
    // field is nulled.
    hideInputView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.goHideInput();
      }
    });
    target.mRLroot = Utils.findRequiredViewAsType(source, R.id.rl_root, "field 'mRLroot'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.iv_comment_input, "method 'goCommentAdd'");
    // This view has no target field; the binding's own reference is the only way unbind can reach
    // it.
    commentInputView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.goCommentAdd();
      }
    });
  }

  @Override
  public void unbind() {
    CommentActivity target = this.target;
    // The target is nulled on the first call, so a second unbind throws instead of clearing the
    // fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIVmainPurchase = null;
    target.mRecyclerView = null;
    target.mProgressBar = null;
    target.mETcomment = null;
    target.mHideInputView = null;
    target.mRLroot = null;

    hideInputView.setOnClickListener(null);
    hideInputView = null;
    commentInputView.setOnClickListener(null);
    commentInputView = null;
  }
}
