/*
 * GingerScroller variant whose computeScrollOffset ignores scrollPending and calls the inherited
 * OverScroller's computeScrollOffset once per call.
 */
package net.lorralia.colorfil.util.TouchManager.scrollerproxy;

import android.annotation.TargetApi;
import android.content.Context;

@TargetApi(14)
public class IcsScroller extends GingerScroller {
    public IcsScroller(Context context) {
        super(context);
    }

    @Override
    public boolean computeScrollOffset() {
        return scroller.computeScrollOffset();
    }
}
