/*
 * Supplies the view drawn as a RecyclerView sticky header, keeping one view per header id. On a
 * cache miss it creates a holder from the HeaderAdapter and binds it for the requested position.
 * It then measures the view against the parent's size and padding and lays it out at its own
 * origin. The view is never added to the parent.
 */
package com.zalvotor.header;

import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.zalvotor.header.HeaderAdapter;
import com.zalvotor.header.util.LayoutOrientation;

/**
 * The implementation of the {@link HeaderViewProvider} interface.
 * It creates a VH from the header adapter and measures, lays out, and caches it.
 */
public class StickyHeaderViewProvider implements HeaderViewProvider {
    /**
     * A later position whose header id is already cached gets the stored view without being bound
     * again.
     */
    private final LongSparseArray<View> viewCache = new LongSparseArray<>();
    private final HeaderAdapter adapter;
    private final LayoutOrientation orientation;

    public StickyHeaderViewProvider(HeaderAdapter adapter, LayoutOrientation orientation) {
        this.adapter = adapter;
        this.orientation = orientation;
    }

    @Override
    public View getHeaderView(RecyclerView parent, int position) {
        final long headerId = adapter.getHeaderId(position);
        View header = viewCache.get(headerId);
        if (header == null) {
            final RecyclerView.ViewHolder holder = adapter.onCreateHeaderViewHolder(parent);
            adapter.onBindHeaderViewHolder(holder, position);
            header = holder.itemView;

            ViewGroup.LayoutParams lp = header.getLayoutParams();
            // getChildMeasureSpec reads lp.width and lp.height, so a header without params gets
            // WRAP_CONTENT.
            if (lp == null) {
                lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                header.setLayoutParams(lp);
            }

            int widthSpec;
            int heightSpec;

            // Vertical lists fix the width and leave the height free; horizontal lists do the
            // reverse.
            if (orientation.getOrientation(parent) == RecyclerView.VERTICAL) {
                widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
                heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);
            } else {
                widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.UNSPECIFIED);
                heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.EXACTLY);
            }

            // For example, width 1080 with 16 px padding per side gives MATCH_PARENT EXACTLY 1048,
            // or WRAP_CONTENT AT_MOST 1048.
            final int childWidth = ViewGroup.getChildMeasureSpec(widthSpec, parent.getPaddingLeft() + parent.getPaddingRight(), lp.width);
            final int childHeight = ViewGroup.getChildMeasureSpec(heightSpec, parent.getPaddingTop() + parent.getPaddingBottom(), lp.height);

            header.measure(childWidth, childHeight);

            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());

            viewCache.put(headerId, header);
        }
        return header;
    }
}
