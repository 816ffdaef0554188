/*
 * View binding for InspirationDetailListActivity. The one-argument constructor uses the window's
 * decor view as the lookup root and assigns the recycler view and progress bar, failing if either
 * id is missing or has the wrong type. unbind clears both fields and the target, so a second call
 * throws IllegalStateException.
 */
package net.lorralia.colorfil.activity.inspiration;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.lorralia.colorfil.R;

public class InspirationDetailListActivity_ViewBinding implements Unbinder {
    private InspirationDetailListActivity target;

    public InspirationDetailListActivity_ViewBinding(InspirationDetailListActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public InspirationDetailListActivity_ViewBinding(InspirationDetailListActivity target, View source) {
        this.target = target;

        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view_list, "field 'mRecyclerView'", RecyclerView.class);
        target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'mProgressBar'", ProgressBar.class);
    }

    @Override
    public void unbind() {
        InspirationDetailListActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerView = null;
        target.mProgressBar = null;
    }
}
