/*
 * Gives every item in a RecyclerView the same left offset and no right or bottom offset, and adds
 * a top offset only to the item at layout position 0. The constructors take pixel values directly
 * or read them from dimension resources.
 */
package net.lorralia.colorfil.activity.main;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class MarginItemDecoration extends RecyclerView.ItemDecoration {

    private int leftOffset;
    /**
     * Defaults to 0, so the single-offset constructors give the first item no top offset.
     */
    private int topOffset = 0;

    /**
     * 생성자
     */
    public MarginItemDecoration(int offset) {
        this.leftOffset = offset;
    }

    /**
     * 생성자
     */
    public MarginItemDecoration(int offset, int firstOffset) {
        this.leftOffset = offset;
        this.topOffset = firstOffset;
    }

    /**
     * 리소스 ID를 통한 생성자
     */
    public MarginItemDecoration(Context context, int resId) {
        this(context.getResources().getDimensionPixelSize(resId));
    }

    /**
     * 리소스 ID를 통한 생성자
     */
    public MarginItemDecoration(Context context, int resId, int firstResId) {
        this(context.getResources().getDimensionPixelSize(resId),
                context.getResources().getDimensionPixelSize(firstResId));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // set() also zeroes the top, right and bottom; the top is then restored for position 0
        // only.
        outRect.set(leftOffset, 0, 0, 0);

        if (parent.getChildLayoutPosition(view) == 0) {
            outRect.top = topOffset;
        } else {
            outRect.top = 0;
        }
    }
}
