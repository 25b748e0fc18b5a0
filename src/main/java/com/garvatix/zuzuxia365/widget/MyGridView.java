/*
 * Swaps the height spec for AT_MOST with a huge size, so GridView measures every row and reports
 * their total height whatever height the parent offered.
 */
package com.garvatix.zuzuxia365.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView that is as tall as all its rows, so it can sit inside a scrolling parent without
 * scrolling itself.
 */
public class MyGridView extends GridView {

    public MyGridView(Context context) {
        super(context);
    }

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The largest size a measure spec can carry, so every row is measured and shown.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // The width spec passes through unchanged, so column count and width still follow the
        // parent.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
