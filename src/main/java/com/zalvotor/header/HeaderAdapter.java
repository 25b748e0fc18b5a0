/*
 * Describes what HeaderItemDecoration needs from an adapter: a group ID for each position, a way
 * to create and bind header view holders, and the range of positions that take part in grouping.
 */
package com.zalvotor.header;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * An adapter whose items fall into groups, each shown under one sticky header. Positions are the
 * adapter's own; the first headerCount() of them (the adapter's header views) and those from
 * getCount() on have no group.
 */
public interface HeaderAdapter {

    /** The group of the item at position. Items of one group must be adjacent. */
    long getHeaderId(int position);

    RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent);

    void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position);

    /** The adapter's header views plus the grouped items. */
    int getCount();

    /** The adapter's header views, which come before the grouped items. */
    int headerCount();
}
