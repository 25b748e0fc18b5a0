/*
 * Item decoration adding a bottom gap to every item at or past a given layout position.
 */
package com.garvatix.zuzuxia365.util;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Adds bottom spacing to items at layout position fromPosition and later, so leading header rows
 * get none; 0 spaces every item.
 */
public class BottomSpacingDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;

    private final int fromPosition;

    public BottomSpacingDecoration(int spacing, int fromPosition) {
        this.spacing = spacing;
        this.fromPosition = fromPosition;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // For example, with fromPosition 1, the header at position 0 gets no gap and positions 1,
        // 2, and so on get spacing. A view with no position yet reports -1, so it gets none.
        if (parent.getChildLayoutPosition(view) >= fromPosition) {
            outRect.bottom = spacing;
        }
    }
}
