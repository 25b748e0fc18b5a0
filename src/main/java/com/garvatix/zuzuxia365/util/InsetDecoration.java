/*
 * Item decoration giving every item at or past a given layout position an equal inset on the left,
 * right and top.
 */
package com.garvatix.zuzuxia365.util;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Insets items at layout position fromPosition and later from the list's left and right edges and
 * from the item above; 0 insets every item.
 */
public class InsetDecoration extends RecyclerView.ItemDecoration {

    private final int inset;

    private final int fromPosition;

    public InsetDecoration(int inset, int fromPosition) {
        this.inset = inset;
        this.fromPosition = fromPosition;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildLayoutPosition(view) >= fromPosition) {
            // The bottom is 0, so two neighbours are separated by one inset, not two; with inset
            // 10 each item gets 10px on the left, right and top.
            outRect.set(inset, inset, inset, 0);
        }
    }
}
