/*
 * Builds a vertical LinearLayout inside the ScrollView, with a header FrameLayout above a content
 * FrameLayout, then resizes the header from dispatchTouchEvent. A downward drag that begins while
 * scrolled to the top becomes a pull: the children get a cancel, the header height becomes its
 * rest height plus half the drag, and on release a ValueAnimator brings it back to rest.
 * setHeaderLayoutParams must first be given a positive height, otherwise every touch goes straight
 * to the ScrollView.
 */
package com.garvatix.zuzuxia365.widget.pullzoomview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * A scroll view whose content is a header (the zoom view) above the scroll content. Pulling down
 * while at the top stretches the header, which grows its zoom view, and letting go shrinks it
 * back. With zoom off it is a plain scroll view with a header.
 */
public class PullToZoomScrollViewEx extends ScrollView {
    /** The header grows by this share of the finger's travel. */
    private static final float PULL_RATIO = 0.5f;

    private final FrameLayout headerContainer;
    private final FrameLayout contentContainer;
    private boolean zoomEnabled = true;
    /**
     * Stays 0 until setHeaderLayoutParams is called; a WRAP_CONTENT or MATCH_PARENT height is
     * negative and likewise leaves zooming off.
     */
    private int headerHeight;
    /**
     * Y of the point the pull is measured from; it moves along with the finger while the content
     * is scrolled, so a later pull counts only travel made at the top.
     */
    private float pullStartY;
    private boolean pulling;

    public PullToZoomScrollViewEx(Context context) {
        this(context, null);
    }

    public PullToZoomScrollViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Lets the content stretch to fill the viewport when it is shorter than the viewport.
        setFillViewport(true);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        headerContainer = new FrameLayout(context);
        contentContainer = new FrameLayout(context);
        root.addView(headerContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        root.addView(contentContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        addView(root, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setZoomEnabled(boolean zoomEnabled) {
        this.zoomEnabled = zoomEnabled;
    }

    /** The header's view; it fills the header. */
    public void setZoomView(View zoomView) {
        headerContainer.removeAllViews();
        headerContainer.addView(zoomView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    public void setScrollContentView(View contentView) {
        contentContainer.removeAllViews();
        contentContainer.addView(contentView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    /** The header's size at rest; its height is where the zoom starts from. */
    public void setHeaderLayoutParams(LinearLayout.LayoutParams params) {
        headerHeight = params.height;
        headerContainer.setLayoutParams(params);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!zoomEnabled || headerHeight <= 0) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pulling = false;
                pullStartY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!pulling && getScrollY() == 0 && ev.getY() > pullStartY) {
                    // The pull starts here: the children get a cancel and the header takes over.
                    pulling = true;
                    pullStartY = ev.getY();
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (pulling) {
                    // Example: with a rest height of 300 and the finger 200 px below the pull
                    // start, the height is 300 + 100 = 400. Dragging back above the start keeps it
                    // at 300 and never below.
                    setHeaderHeight(headerHeight + (int) (Math.max(0, ev.getY() - pullStartY) * PULL_RATIO));
                    // Consumed here, so the ScrollView does not scroll while the header grows.
                    return true;
                }
                // While the content is scrolled, the start point follows the finger, so a pull
                // after returning to the top starts from there.
                if (getScrollY() > 0) {
                    pullStartY = ev.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A release or cancel during a pull is consumed and starts the spring back; the
                // children already got their cancel when the pull began.
                if (pulling) {
                    pulling = false;
                    springBack();
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void setHeaderHeight(int height) {
        headerContainer.getLayoutParams().height = height;
        headerContainer.requestLayout();
    }

    private void springBack() {
        // Animates from the current stretched height to the rest height over 200 ms, laying the
        // header out again on every frame through setHeaderHeight.
        ValueAnimator animator = ValueAnimator.ofInt(headerContainer.getLayoutParams().height, headerHeight);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setHeaderHeight((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }
}
