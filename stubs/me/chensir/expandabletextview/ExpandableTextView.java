/*
 * Stand-in for ExpandableTextView (me.chensir.expandabletextview): text cut to a few lines with a
 * 展开/收起 switch under it.
 */
package me.chensir.expandabletextview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows at most three lines of its text. When the text runs longer, 展开 appears under it and
 * opens the whole text; 收起 closes it again.
 */
public class ExpandableTextView extends LinearLayout {

    private static final int COLLAPSED_LINES = 3;

    private final TextView textView;
    private final TextView toggle;
    private boolean expanded;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        textView = new TextView(context);
        addView(textView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        toggle = new TextView(context);
        toggle.setText("展开");
        toggle.setTextColor(Color.GRAY);
        toggle.setGravity(Gravity.END);
        toggle.setVisibility(GONE);
        addView(toggle, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        toggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                expanded = !expanded;
                toggle.setText(expanded ? "收起" : "展开");
                requestLayout();
            }
        });
    }

    /** Sets the text, collapsed. */
    public void setText(CharSequence text) {
        expanded = false;
        toggle.setText("展开");
        textView.setText(text);
    }

    /** Measures the full text first: only text longer than the limit gets the switch and the cut. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        textView.setMaxLines(Integer.MAX_VALUE);
        toggle.setVisibility(GONE);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (textView.getLineCount() <= COLLAPSED_LINES) return;
        toggle.setVisibility(VISIBLE);
        if (!expanded) textView.setMaxLines(COLLAPSED_LINES);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
