/*
 * Item decoration adding a fixed gap on the left of each item.
 */
package com.garvatix.zuzuxia365.util;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Puts spacing to the left of every item, for horizontal lists.
 */
public class LeftSpacingDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;

    public LeftSpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The first item is offset too, so the list starts with a gap as well.
        outRect.left = spacing;
    }
}
