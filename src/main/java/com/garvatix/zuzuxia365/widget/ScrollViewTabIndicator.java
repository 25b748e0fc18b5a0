/*
 * Builds equal-width text tabs, one per title, each tied by index to a section view inside a
 * NestedScrollView. Tapping a tab smooth-scrolls until that section's top lies one bar height
 * below the scroll view's top, and every scroll change recolours the tabs to mark the last section
 * that has passed that line. Section offsets are recomputed from the view tree on each use, so
 * they follow later layout changes.
 */
package com.garvatix.zuzuxia365.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvatix.zuzuxia365.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of tabs over a scroll view, one per section. A tab scrolls its section up to just below
 * this bar; scrolling marks the tab of the section that has reached the bar.
 */
public class ScrollViewTabIndicator extends LinearLayout {
    private final List<TextView> tabs = new ArrayList<>();
    /**
     * Replaced by setupWithScrollView; tab i looks up index i here, so it needs at least as many
     * entries as there are titles.
     */
    private List<View> sections = new ArrayList<>();
    /**
     * Starts at -1 so the first select(0) is not skipped by the same-index check.
     */
    private int selected = -1;

    public ScrollViewTabIndicator(Context context) {
        this(context, null);
    }

    public ScrollViewTabIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Builds one tab per title for the section view at the same index (a descendant of
     * scrollView), and takes over scrollView's scroll listener, passing every change on to
     * listener first.
     */
    public void setupWithScrollView(final NestedScrollView scrollView,
                                    final NestedScrollView.OnScrollChangeListener listener,
                                    List<String> titles, List<View> sections) {
        this.sections = sections;
        // Clears any earlier tabs before building the new row.
        removeAllViews();
        tabs.clear();
        for (int i = 0; i < titles.size(); i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(titles.get(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Subtracts the bar's height so the section lands just below it; e.g. a
                    // section top of 1200 and a 120px bar scroll to 1080.
                    scrollView.smoothScrollTo(0, sectionTop(scrollView, index) - getHeight());
                }
            });
            // Width 0 with weight 1 splits the bar's width evenly among the tabs.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            tabs.add(tab);
        }
        select(0);
        // A scroll view holds a single such listener, so this replaces any earlier one; the given
        // listener gets the calls instead.
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Called first and unconditionally, so listener must not be null.
                listener.onScrollChange(v, scrollX, scrollY, oldScrollX, oldScrollY);
                int current = 0;
                // Keeps the last section whose top has reached the line, which assumes sections
                // are in top-to-bottom order; e.g. with tops 0, 900 and 2000, a 100px bar and
                // scrollY 850, sections 0 and 1 pass (-100 and 800) but 2 (1900) does not, so 1 is
                // marked.
                for (int i = 0; i < ScrollViewTabIndicator.this.sections.size(); i++) {
                    if (sectionTop(v, i) - getHeight() <= scrollY) {
                        current = i;
                    }
                }
                // Runs on every scroll step but recolours only when the marked section changes.
                select(current);
            }
        });
    }

    /**
     * Fades the tabs: 0 is invisible (and out of the way of touches), 255 opaque.
     */
    public void setTabsAlpha(float alpha) {
        // Maps 0..255 onto View's 0..1 alpha; e.g. 128 gives about 0.5.
        setAlpha(alpha / 255f);
        // INVISIBLE keeps the bar's space in the layout but stops it from drawing or taking taps.
        setVisibility(alpha > 0 ? VISIBLE : INVISIBLE);
    }

    private void select(int index) {
        if (index == selected) {
            return;
        }
        selected = index;
        for (int i = 0; i < tabs.size(); i++) {
            // The accent colour is looked up on each select; every other tab gets dark grey.
            tabs.get(i).setTextColor(i == index
                    ? ContextCompat.getColor(getContext(), R.color.colorAccent)
                    : Color.parseColor("#333333"));
        }
    }

    /** The section's top in scrollView's content. */
    private int sectionTop(NestedScrollView scrollView, int index) {
        View view = sections.get(index);
        int top = 0;
        // Adds each view's top relative to its parent up the tree until it reaches scrollView, so
        // the section must be a descendant of it.
        while (view != null && view != scrollView) {
            top += view.getTop();
            view = (View) view.getParent();
        }
        return top;
    }
}
