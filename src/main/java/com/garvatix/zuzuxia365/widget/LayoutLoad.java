/*
 * Overlays a white panel that absorbs touches and holds two centred columns, a spinner with a
 * label and an image with a retry label, only one of which shows at a time. showLoading() and
 * showError() make the panel visible and switch between the columns; showContent() hides the whole
 * panel and leaves the columns as they were. A tap on the error column reaches the listener given
 * to setOnRetryListener, if one has been set.
 */
package com.garvatix.zuzuxia365.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garvatix.zuzuxia365.R;

/**
 * Covers a list while it loads (a spinner) or after it failed (a tap-to-retry message), and goes
 * away once the content is there. It starts out showing the spinner, unless the layout hides it.
 */
public class LayoutLoad extends FrameLayout {

    public interface OnRetryListener {
        void onRetry();
    }

    private final LinearLayout loadingView;
    private final LinearLayout errorView;
    /**
     * May stay null; taps on the error column are then ignored.
     */
    private OnRetryListener retryListener;

    public LayoutLoad(Context context) {
        this(context, null);
    }

    public LayoutLoad(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Opaque, so the covered list does not show through.
        setBackgroundColor(Color.WHITE);
        // Swallows touches, so the list underneath cannot be used while it is covered.
        setClickable(true);

        loadingView = column(context);
        loadingView.addView(new ProgressBar(context));
        loadingView.addView(label(context, "加载中..."));
        // Both columns get the same centred params, so they occupy one spot and their visibility
        // decides which one shows.
        addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        errorView = column(context);
        ImageView errorImage = new ImageView(context);
        errorImage.setImageResource(R.mipmap.nodata);
        errorView.addView(errorImage);
        errorView.addView(label(context, "加载失败，点击重试"));
        // Only the error column reacts for retry; a tap elsewhere on the panel is swallowed by the
        // clickable frame and does nothing.
        errorView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (retryListener != null) {
                    retryListener.onRetry();
                }
            }
        });
        addView(errorView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        // The spinner state, keeping the layout's own visibility (activity_brand starts it gone).
        loadingView.setVisibility(VISIBLE);
        errorView.setVisibility(GONE);
    }

    /** Called when the error message is tapped. */
    public void setOnRetryListener(OnRetryListener listener) {
        this.retryListener = listener;
    }

    public void showLoading() {
        // The panel itself is shown too, since showContent() may have hidden it.
        setVisibility(VISIBLE);
        loadingView.setVisibility(VISIBLE);
        errorView.setVisibility(GONE);
    }

    public void showError() {
        setVisibility(VISIBLE);
        loadingView.setVisibility(GONE);
        errorView.setVisibility(VISIBLE);
    }

    /** Uncovers the list. */
    public void showContent() {
        // The columns keep their visibility; the next showLoading() or showError() sets both
        // anyway.
        setVisibility(GONE);
    }

    private static LinearLayout column(Context context) {
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER_HORIZONTAL);
        return column;
    }

    private static TextView label(Context context, String text) {
        TextView label = new TextView(context);
        label.setText(text);
        label.setTextColor(Color.parseColor("#999999"));
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // Top padding only, so the label sits 12dp below the spinner or image, converted to pixels
        // for the density.
        label.setPadding(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                context.getResources().getDisplayMetrics()), 0, 0);
        return label;
    }
}
