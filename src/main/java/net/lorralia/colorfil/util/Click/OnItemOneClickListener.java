/*
 * Abstract item-click listener that declares a private last-click time starting at 0 and leaves
 * onItemClick to subclasses.
 */
package net.lorralia.colorfil.util.Click;

import android.widget.AdapterView;

public abstract class OnItemOneClickListener implements AdapterView.OnItemClickListener {
    private long lastClickTime = 0;
}
