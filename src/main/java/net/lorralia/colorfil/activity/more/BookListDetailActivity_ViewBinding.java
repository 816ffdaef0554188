/*
 * Binds the activity's three @BindView fields to views found by id under a root view, which is the
 * window's decor view by default, and clears those fields again on unbind.
 */
package net.lorralia.colorfil.activity.more;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.lorralia.colorfil.R;

public class BookListDetailActivity_ViewBinding implements Unbinder {
    private BookListDetailActivity target;

    public BookListDetailActivity_ViewBinding(BookListDetailActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public BookListDetailActivity_ViewBinding(BookListDetailActivity target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing or the view has the wrong type, and names the
        // field in the message.
        target.mIVmainPurchase = Utils.findRequiredViewAsType(source, R.id.iv_purchase, "field 'mIVmainPurchase'", ImageView.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view_list, "field 'mRecyclerView'", RecyclerView.class);
        target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'mProgressBar'", ProgressBar.class);
    }

    @Override
    public void unbind() {
        BookListDetailActivity target = this.target;
        // A second unbind throws, because target is set to null on the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mIVmainPurchase = null;
        target.mRecyclerView = null;
        target.mProgressBar = null;
    }
}
