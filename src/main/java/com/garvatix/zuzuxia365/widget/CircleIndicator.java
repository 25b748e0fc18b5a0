/*
 * Draws one dot per adapter item of whichever pager was attached last, as a row centred in the
 * view, with the current item's dot in the accent colour. The setters record the pager, drop the
 * other one and register listeners that only call invalidate(), so onDraw always reads the count
 * and position fresh from the pager. For a RecyclerViewPager the current page is worked out from
 * the children's positions, so the highlight moves as soon as another page's centre is nearer,
 * before the scroll settles.
 */
package com.garvatix.zuzuxia365.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.garvatix.zuzuxia365.R;
import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;

/**
 * A row of dots, one per page of a pager, centred in the view; the current page's dot is in the
 * accent colour. It follows a RecyclerViewPager or a ViewPager, including changes of its pages.
 */
public class CircleIndicator extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float gap;
    private final int selectedColor;
    /**
     * Translucent grey for the pages that are not current.
     */
    private final int normalColor = Color.parseColor("#80CCCCCC");

    /**
     * Only one of these two is non-null at a time; each setter clears the other.
     */
    private RecyclerView recyclerViewPager;
    private ViewPager viewPager;

    public CircleIndicator(Context context) {
        this(context, null);
    }

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        gap = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        selectedColor = ContextCompat.getColor(context, R.color.colorAccent);
    }

    /** Follows pager's pages, and their number as its adapter (if set by now) changes. */
    public void setRecyclerViewPager(RecyclerViewPager pager) {
        this.recyclerViewPager = pager;
        this.viewPager = null;
        // onScrolled fires throughout a drag, so the highlight is re-evaluated while the pages
        // move.
        pager.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                invalidate();
            }
        });
        // An adapter set on the pager after this call is not observed, so the adapter should be in
        // place first.
        if (pager.getAdapter() != null) {
            pager.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    invalidate();
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    invalidate();
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    invalidate();
                }
            });
        }
        invalidate();
    }

    /** Follows pager's pages, and their number as its adapter (if set by now) changes. */
    public void setViewPager(ViewPager pager) {
        this.viewPager = pager;
        this.recyclerViewPager = null;
        // Only page selection triggers a redraw here, so the dot changes when ViewPager picks a
        // new page, not during a drag.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                invalidate();
            }
        });
        if (pager.getAdapter() != null) {
            pager.getAdapter().registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    invalidate();
                }
            });
        }
        invalidate();
    }

    /**
     * 0 when no pager or no adapter is attached, which makes onDraw draw nothing.
     */
    private int pageCount() {
        if (recyclerViewPager != null && recyclerViewPager.getAdapter() != null) {
            return recyclerViewPager.getAdapter().getItemCount();
        }
        if (viewPager != null && viewPager.getAdapter() != null) {
            return viewPager.getAdapter().getCount();
        }
        return 0;
    }

    /** For a RecyclerViewPager, the page whose centre is nearest the pager's centre. */
    private int currentPage() {
        // A ViewPager reports its own current item; only the RecyclerViewPager needs the search
        // below, and onDraw reaches this only after pageCount() found an attached pager.
        if (viewPager != null) {
            return viewPager.getCurrentItem();
        }
        boolean horizontal = recyclerViewPager.getLayoutManager().canScrollHorizontally();
        // The pager's midpoint along its scroll axis, in the same coordinates as the children's
        // edges.
        int center = horizontal ? recyclerViewPager.getWidth() / 2 : recyclerViewPager.getHeight() / 2;
        // Stays 0 when no child has an adapter position.
        int current = 0;
        int nearest = Integer.MAX_VALUE;
        for (int i = 0; i < recyclerViewPager.getChildCount(); i++) {
            View child = recyclerViewPager.getChildAt(i);
            int childCenter = horizontal ? (child.getLeft() + child.getRight()) / 2 : (child.getTop() + child.getBottom()) / 2;
            int position = recyclerViewPager.getChildAdapterPosition(child);
            // Children without an adapter position are skipped, and the strict < lets the earlier
            // child win a tie; e.g. with center 540, a child centred at 200 (340 away) loses to
            // one centred at 740 (200 away).
            if (position != RecyclerView.NO_POSITION && Math.abs(childCenter - center) < nearest) {
                nearest = Math.abs(childCenter - center);
                current = position;
            }
        }
        return current;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = pageCount();
        if (count == 0) {
            return;
        }
        int current = currentPage();
        // Total row width: e.g. 3 dots of radius 6px with a 16px gap give 3 * 12 + 2 * 16 = 68px.
        float width = count * 2 * radius + (count - 1) * gap;
        // The first dot's centre sits one radius in from the row's left edge, which is centred in
        // the view.
        float x = (getWidth() - width) / 2 + radius;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == current ? selectedColor : normalColor);
            canvas.drawCircle(x, y, radius, paint);
            // Moves one dot diameter plus a gap to the next centre.
            x += 2 * radius + gap;
        }
    }
}
