/*
 * Holds no state; HeaderItemDecoration asks it on every offset and draw pass, so a change of the
 * layout manager's orientation is seen on the next layout.
 */
package com.zalvotor.header.util;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Reads the scroll direction of a RecyclerView from its LinearLayoutManager (GridLayoutManager
 * included); any other layout manager fails the cast.
 */
public class LayoutOrientation {

    /** RecyclerView.VERTICAL or RecyclerView.HORIZONTAL. */
    public int getOrientation(RecyclerView parent) {
        return ((LinearLayoutManager) parent.getLayoutManager()).getOrientation();
    }
}
