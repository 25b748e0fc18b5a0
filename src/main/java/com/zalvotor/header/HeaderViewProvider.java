/*
 * Implemented by StickyHeaderViewProvider, which HeaderItemDecoration asks for every header it
 * sizes or draws.
 */
package com.zalvotor.header;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Gives the measured and laid-out header view for the group of an adapter position.
 */
public interface HeaderViewProvider {

    View getHeaderView(RecyclerView parent, int position);
}
