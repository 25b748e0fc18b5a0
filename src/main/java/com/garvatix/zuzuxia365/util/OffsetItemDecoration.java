/*
 * Adds a fixed top gap to RecyclerView items whose layout position is at least fromPosition.
 * Earlier items stay flush.
 */
package com.garvatix.zuzuxia365.util;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class OffsetItemDecoration extends RecyclerView.ItemDecoration {

    //item之间的间隙
    private final int spacing;

    private final int fromPosition;

    public OffsetItemDecoration(int spacing, int fromPosition){
        this.spacing = spacing;
        this.fromPosition = fromPosition;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // With fromPosition 1, the first item gets no gap and each later item is pushed down by
        // spacing.
        if(parent.getChildLayoutPosition(view)>=fromPosition) {
            outRect.top = spacing;
        }
    }
}
