/*
 * Looks up the activity's views by id under a root view and fills its bound fields with them. It
 * attaches debounced click listeners that call the sort toggle and the close method. unbind nulls
 * every bound field and detaches both listeners. A second unbind throws.
 */
package net.lorralia.colorfil.activity.inspiration;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.lorralia.colorfil.R;

// Generated code from Butter Knife. Do not modify!
public class InspirationPopupActivity_ViewBinding implements Unbinder {
  private InspirationPopupActivity target;

  /**
   * The two clickable views are kept only so that unbind can remove their listeners.
   */
  private View sortView;

  private View closeView;

  public InspirationPopupActivity_ViewBinding(InspirationPopupActivity target) {
    // By default the lookup starts from the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public InspirationPopupActivity_ViewBinding(final InspirationPopupActivity target,
      View source) {
    this.target = target;

    View view;
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view_list, "field 'mRecyclerView'", RecyclerView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'mProgressBar'", ProgressBar.class);
    target.mLLnoImage = Utils.findRequiredViewAsType(source, R.id.ll_no_image, "field 'mLLnoImage'", LinearLayout.class);
    target.mLLroot = Utils.findRequiredViewAsType(source, R.id.ll_root, "field 'mLLroot'", LinearLayout.class);
    // The sort view is both a field and a click target, so it is found once and then cast.
    view = Utils.findRequiredView(source, R.id.ll_sort, "field 'mLLsort' and method 'goSort'");
    target.mLLsort = Utils.castView(view, R.id.ll_sort, "field 'mLLsort'", LinearLayout.class);
    sortView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.goSort();
      }
    });
    target.mIVsort = Utils.findRequiredViewAsType(source, R.id.iv_sort, "field 'mIVsort'", ImageView.class);
    target.mTVsort = Utils.findRequiredViewAsType(source, R.id.tv_sort, "field 'mTVsort'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_close, "method 'close'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.close();
      }
    });
  }

  @Override
  public void unbind() {
    InspirationPopupActivity target = this.target;
    // The cleared target marks the binding as used; unbinding it again throws
    // IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mProgressBar = null;
    target.mLLnoImage = null;
    target.mLLroot = null;
    target.mLLsort = null;
    target.mIVsort = null;
    target.mTVsort = null;

    sortView.setOnClickListener(null);
    sortView = null;
    closeView.setOnClickListener(null);
    closeView = null;
  }
}
