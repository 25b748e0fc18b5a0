/*
 * Draws light grey divider bars between RecyclerView rows. getItemOffsets reserves dividerHeight
 * below every row except the last, and onDraw paints a bar into that gap for each visible child,
 * spanning the parent's width inside its horizontal padding.
 */
package com.garvatix.zuzuxia365.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    //item之间的间隙
    private final int dividerHeight;
    private Paint paint;

    public DividerItemDecoration(int dividerHeight){
        this.dividerHeight = dividerHeight;

        paint = new Paint();
        paint.setColor(0xffeeeeee);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The last adapter position gets no bottom offset, and its top is set to zero, so it
        // reserves no space.
        if(parent.getChildLayoutPosition(view)==parent.getAdapter().getItemCount()-1){
            outRect.top = 0;
        }else {
            outRect.bottom = dividerHeight;
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {

        //绘制分割线
        int childCount = parent.getChildCount();
        int left = parent.getPaddingLeft();
        int right = parent.getWidth()-parent.getPaddingRight();

        for (int i = 0; i<childCount; i++){

            View child = parent.getChildAt(i);
            int top;
            int bottom;
            // For the last item the bar is drawn in the band just above its top, which is the gap
            // the previous row reserved below itself.
            if(parent.getChildLayoutPosition(child)==parent.getAdapter().getItemCount()-1){

                top = child.getTop()-dividerHeight;
                bottom = child.getTop();
            }else {
                top = child.getBottom();
                bottom = child.getBottom()+dividerHeight;
            }
            c.drawRect(left, top, right, bottom, paint);
        }
    }
}
