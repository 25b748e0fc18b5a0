/*
 * Works in two passes with RecyclerView. getItemOffsets reserves a header's height (its width when
 * horizontal) before each item that starts a group. onDrawOver walks the laid-out children and
 * draws headers from StickyHeaderViewProvider into those gaps. A group start is found by comparing
 * a position's header ID with the one before it, so getHeaderId must give the same answer on every
 * call.
 */
package com.zalvotor.header;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zalvotor.header.util.LayoutOrientation;

/**
 * Sticky group headers for a {@link HeaderAdapter}. The first item of each group gets room for its
 * header in front of it, and the header is drawn there over the list. The header of the group at
 * the top (left, when horizontal) stays pinned to the edge until the next group's header pushes
 * it out. The adapter's own header views and anything from getCount() on get no header.
 */
public class HeaderItemDecoration extends RecyclerView.ItemDecoration {
    private final HeaderAdapter adapter;
    private final LayoutOrientation orientation = new LayoutOrientation();
    private final HeaderViewProvider headerProvider;

    public HeaderItemDecoration(HeaderAdapter adapter) {
        this.adapter = adapter;
        this.headerProvider = new StickyHeaderViewProvider(adapter, orientation);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (hasHeader(position) && startsGroup(position)) {
            View header = headerProvider.getHeaderView(parent, position);
            if (orientation.getOrientation(parent) == RecyclerView.VERTICAL) {
                // Only the leading side gets an offset; the item's other sides stay at zero.
                outRect.set(0, header.getHeight(), 0, 0);
            } else {
                outRect.set(header.getWidth(), 0, 0, 0);
            }
        }
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        boolean vertical = orientation.getOrientation(parent) == RecyclerView.VERTICAL;
        boolean pinned = false;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (!hasHeader(position)) {
                continue;
            }
            // The first grouped child shown carries the pinned header; after it only group
            // starts draw one.
            boolean first = !pinned;
            if (!first && !startsGroup(position)) {
                continue;
            }
            pinned = true;
            View header = headerProvider.getHeaderView(parent, position);
            // The header's start is the child's top, including any translation from item
            // animations, minus the header height; a child at 250 with a 60 px header draws its
            // header from 190.
            int offset = vertical
                    ? (int) (child.getTop() + child.getTranslationY()) - header.getHeight()
                    : (int) (child.getLeft() + child.getTranslationX()) - header.getWidth();
            if (first) {
                int edge = vertical ? parent.getPaddingTop() : parent.getPaddingLeft();
                // Pins the first header: a child scrolled above the padding would put its header
                // off-screen, so the header is held at the padding edge. With no padding, a
                // computed -40 becomes 0.
                offset = Math.max(offset, edge);
                View next = nextGroupStart(parent, i, adapter.getHeaderId(position));
                if (next != null) {
                    // The next header sits right before its first item; the pinned one ends
                    // where it begins.
                    View nextHeader = headerProvider.getHeaderView(parent, parent.getChildAdapterPosition(next));
                    int nextHeaderStart = vertical
                            ? (int) (next.getTop() + next.getTranslationY()) - nextHeader.getHeight()
                            : (int) (next.getLeft() + next.getTranslationX()) - nextHeader.getWidth();
                    // Pushes the pinned header out: if the next header starts at 50 and this one
                    // is 60 tall, the pinned one is drawn from -10, so its bottom meets the next
                    // header.
                    offset = Math.min(offset, nextHeaderStart - (vertical ? header.getHeight() : header.getWidth()));
                }
            }
            canvas.save();
            if (vertical) {
                // Shifts the canvas so the header's own origin lands at the computed spot; save
                // and restore keep the shift from carrying over to the next header.
                canvas.translate(parent.getPaddingLeft(), offset);
            } else {
                canvas.translate(offset, parent.getPaddingTop());
            }
            header.draw(canvas);
            canvas.restore();
        }
    }

    /** The first child after index that starts a group other than headerId, or null. */
    private View nextGroupStart(RecyclerView parent, int index, long headerId) {
        // Searches only laid-out children, so a next group that is off-screen leaves the pinned
        // header where it is.
        for (int i = index + 1; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (hasHeader(position) && adapter.getHeaderId(position) != headerId) {
                return child;
            }
        }
        return null;
    }

    private boolean hasHeader(int position) {
        // NO_POSITION covers children that are being removed or are not yet bound.
        return position != RecyclerView.NO_POSITION && position >= adapter.headerCount() && position < adapter.getCount();
    }

    private boolean startsGroup(int position) {
        // The first grouped position always starts a group, which also keeps position - 1 from
        // reaching the adapter's own header views.
        return position == adapter.headerCount() || adapter.getHeaderId(position) != adapter.getHeaderId(position - 1);
    }
}
