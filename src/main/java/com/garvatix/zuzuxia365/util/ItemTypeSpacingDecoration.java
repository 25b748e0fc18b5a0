/*
 * Gives every RecyclerView item a top offset chosen by its adapter view type. Items of type 1092
 * get headerSpacing, and all others get normalSpacing.
 */
package com.garvatix.zuzuxia365.util;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ItemTypeSpacingDecoration extends RecyclerView.ItemDecoration {

    private final int normalSpacing;
    private final int headerSpacing;

    public ItemTypeSpacingDecoration(int normalSpacing, int headerSpacing){
        this.normalSpacing = normalSpacing;
        this.headerSpacing = headerSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        // Needs an adapter set on the parent, since the view type is read from it for the item's
        // layout position.
        int type = parent.getAdapter().getItemViewType(parent.getChildLayoutPosition(view));
        if(type==1092){
            outRect.top = headerSpacing;
        }else {
            outRect.top = normalSpacing;
        }
    }
}
