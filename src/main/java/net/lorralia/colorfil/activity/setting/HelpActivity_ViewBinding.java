/*
 * Fills HelpActivity's title and content fields from the layout for ButterKnife and clears them
 * again on unbind.
 */
package net.lorralia.colorfil.activity.setting;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.lorralia.colorfil.R;

public class HelpActivity_ViewBinding implements Unbinder {
    private HelpActivity target;

    public HelpActivity_ViewBinding(HelpActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public HelpActivity_ViewBinding(HelpActivity target, View source) {
        this.target = target;

        // Throws when either id is missing or is not a TextView.
        target.mTVtitle= Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTVtitle'", TextView.class);
        target.mTVcontent= Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'mTVcontent'", TextView.class);
    }

    @Override
    public void unbind() {
        // Keeps the target in a local before nulling the field so its views can still be cleared;
        // a second unbind throws.
        HelpActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTVtitle=null;
        target.mTVcontent=null;

    }
}
