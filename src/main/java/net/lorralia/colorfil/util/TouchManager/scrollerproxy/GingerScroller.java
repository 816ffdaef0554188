/*
 * Adapts android.widget.OverScroller to the ScrollerProxy calls, so fling, stop and position
 * queries all go straight to one OverScroller built from the given Context. The scroller field is
 * protected so that IcsScroller can reuse the same instance with its own computeScrollOffset.
 */
package net.lorralia.colorfil.util.TouchManager.scrollerproxy;

import android.annotation.TargetApi;
import android.content.Context;
import android.widget.OverScroller;

@TargetApi(9)
public class GingerScroller extends ScrollerProxy {
    protected final OverScroller scroller;
    private boolean scrollPending = false;

    public GingerScroller(Context context) {
        scroller = new OverScroller(context);
    }

    @Override
    public boolean computeScrollOffset() {
        if (scrollPending) {
            scroller.computeScrollOffset();

            scrollPending = false;
        }
        
        // True while the fling is still moving; callers read getCurrX and getCurrY after this call
        // to get the updated position.
        return scroller.computeScrollOffset();
    }

    @Override
    public void fling(int startX, int startY, int velocityX, int velocityY,
            int minX, int maxX, int minY, int maxY, int overX, int overY) {
        // overX and overY let the fling run past the min and max bounds by that many pixels before
        // it springs back.
        scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY,
                maxY, overX, overY);
    }

    @Override
    public void forceFinished(boolean finished) {
        scroller.forceFinished(finished);
    }

    @Override
    public int getCurrX() {
        return scroller.getCurrX();
    }

    @Override
    public int getCurrY() {
        return scroller.getCurrY();
    }

    @Override
    public boolean isFinished(){
        return scroller.isFinished();
    }
}
