/*
 * Sets per-item offsets for a two-column section list. A few leading positions get no offset at
 * all. Every later item gets inner spacing plus an extra margin on its outer side, and only
 * position 0 gets a top offset. The header flag and the first two section counts from the
 * constructor decide which leading positions are exempt and where the grid begins. With the
 * special-row flag, every ninth grid item takes the extra margin on both sides.
 */
package net.lorralia.colorfil.activity.main;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import net.lorralia.colorfil.App;
import net.lorralia.colorfil.R;

public class GridItemDecoration extends RecyclerView.ItemDecoration {

    private int topOffset = 0;
    private int firstSectionCount = 0;
    private int secondSectionCount = 0;
    private int thirdSectionCount = 0;
    private boolean hasHeader = false;

    /**
     * Column count used by the parity check; no shown code changes it from 2.
     */
    private int spanCount = 2;
    private boolean hasSpecialRow = false;

    private int spacing;

    /**
     * 생성자
     */
    public GridItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    /**
     * 생성자
     */
    public GridItemDecoration(int spacing, int top) {
        this.spacing = spacing;
        this.topOffset = top;
    }

    /**
     * 생성자
     */
    public GridItemDecoration(Context context, int spanRes, boolean hasHeader,
                              int first, int second, int third, boolean hasLastRow) {
        // Only the spacing comes from the dimension resource here; the top offset stays 0 with
        // this constructor.
        this(context.getResources().getDimensionPixelSize(spanRes));
        this.hasHeader = hasHeader;
        this.firstSectionCount = first;
        this.secondSectionCount = second;
        this.thirdSectionCount = third;
        this.hasSpecialRow = hasLastRow;
    }

    /**
     * 리소스 ID를 통한 생성자
     */
    public GridItemDecoration(Context context, int spanRes, int topRes) {
        this(context.getResources().getDimensionPixelSize(spanRes),
                context.getResources().getDimensionPixelSize(topRes));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int index = parent.getChildLayoutPosition(view);

        boolean noSpacing = false;
        // Positions 0 to 3 may be exempt: 0 always; 1 unless both section counts are 0; 2 with a
        // header like 1, without a header unless either count is 0; 3 only with a header and both
        // counts nonzero. With no header, first=2 and second=0, position 2 gets spacing.
        switch (index) {
            case 0:
                noSpacing = true;
                break;
            case 1:
                noSpacing = !(firstSectionCount == 0 && secondSectionCount == 0);
                break;
            case 2:
                if (hasHeader) {
                    noSpacing = !(firstSectionCount == 0 && secondSectionCount == 0);
                } else {
                    noSpacing = !(firstSectionCount == 0 || secondSectionCount == 0);
                }
                break;
            case 3:
                noSpacing = hasHeader && firstSectionCount != 0 && secondSectionCount != 0;
                break;
            default:
                noSpacing = false;
                break;
        }

        if (noSpacing) {
            outRect.set(0, 0, 0, 0);
        } else {
            applyHorizontalSpacing(outRect, index);
        }

        // Runs after the horizontal choice, so position 0 still gets topOffset although its sides
        // were zeroed; every other position has its top reset to 0.
        if (parent.getChildLayoutPosition(view) == 0) {
            outRect.top = topOffset;
        } else {
            outRect.top = 0;
        }
    }

    private void applyHorizontalSpacing(Rect rect, int index) {
        int headerCount = hasHeader ? 1 : 0;
        // The grid index g is the position minus the header, both section counts and one more; a
        // header with counts 3 and 4 puts position 8 at g = 0. A negative g leaves the rect as the
        // superclass set it.
        index -= (headerCount + firstSectionCount + secondSectionCount + 1);
        if (index > -1) {
            if (index > 0) {
                // With special rows, g = 8, 17, 26 and so on, where g + 1 is a multiple of 9, get
                // the extra margin on both sides.
                if (hasSpecialRow && (index + 1) % 9 == 0) {
                    rect.left = spacing + App.getContext().getResources().getDimensionPixelSize(R.dimen.section_recyclerView_grid);
                    rect.right = spacing + App.getContext().getResources().getDimensionPixelSize(R.dimen.section_recyclerView_grid);
                } else if ((index - (hasSpecialRow ? index / 9 : 0)) % spanCount == 0) {
                    rect.left = spacing + App.getContext().getResources().getDimensionPixelSize(R.dimen.section_recyclerView_grid);
                    rect.right = spacing;
                } else {
                    rect.left = spacing;
                    rect.right = spacing + App.getContext().getResources().getDimensionPixelSize(R.dimen.section_recyclerView_grid);
                }
            } else {
                // At g = 0 the expression is 0, so the first grid item always takes the
                // left-column margins.
                if ((index - (hasSpecialRow ? index / 9 : 0)) % spanCount == 0) {
                    rect.left = spacing + App.getContext().getResources().getDimensionPixelSize(R.dimen.section_recyclerView_grid);
                    rect.right = spacing;
                } else {
                    rect.left = spacing;
                    rect.right = spacing + App.getContext().getResources().getDimensionPixelSize(R.dimen.section_recyclerView_grid);
                }
            }
        }
    }
}
