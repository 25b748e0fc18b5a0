/*
 * Item decoration adding fixed top and bottom gaps to every item.
 */
package com.garvatix.zuzuxia365.util;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Gives every item top spacing above it and bottom spacing below it.
 */
public class TopBottomSpacingDecoration extends RecyclerView.ItemDecoration {

    private final int top;
    private final int bottom;

    public TopBottomSpacingDecoration(int top, int bottom) {
        this.top = top;
        this.bottom = bottom;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Neighbours get both values between them: top 4 and bottom 6 make a 10px gap.
        outRect.top = top;
        outRect.bottom = bottom;
    }
}
