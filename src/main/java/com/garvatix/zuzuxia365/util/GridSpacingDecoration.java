/*
 * Adds spacing around the cells of a RecyclerView grid. The first row, positions below spanCount,
 * gets no offsets at all.
 */
package com.garvatix.zuzuxia365.util;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    int spanCount;
    int spacing;

    public GridSpacingDecoration(int spanCount, int spacing) {

        this.spanCount = spanCount;
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        if (parent.getChildLayoutPosition(view) >= spanCount) {
            outRect.top = spacing;

            // Parity is counted from the second row. With spanCount 2, position 2 gets full left
            // and half right spacing, and position 3 gets half left and full right spacing.
            if ((parent.getChildLayoutPosition(view)-spanCount) % 2 == 1) {
                outRect.left = spacing / 2;
                outRect.right = spacing;
            } else {
                outRect.left = spacing;
                outRect.right = spacing / 2;
            }

        }
    }
}
