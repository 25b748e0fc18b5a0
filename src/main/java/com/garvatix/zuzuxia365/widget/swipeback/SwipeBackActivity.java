/*
 * Sees every touch in dispatchTouchEvent before the activity's views do. A drag that starts within
 * EDGE_DP of the left edge and moves right past the touch slop, more across than down, becomes a
 * swipe: the views get a cancel and the decor view's first child is shifted by the drag. On
 * release that child animates out and finishes the activity, or animates back.
 */
package com.garvatix.zuzuxia365.widget.swipeback;

import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * An activity that a swipe from the left edge finishes. The screen follows the finger; let go
 * past a third of its width it slides out and the activity finishes, otherwise it slides back.
 */
public class SwipeBackActivity extends AppCompatActivity {
    /** How far from the left edge, in dp, a swipe may start. */
    private static final int EDGE_DP = 20;

    private float downX;
    private float downY;
    private boolean fromEdge;
    private boolean swiping;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The first child of the decor view is what moves; it is looked up again on each event.
        View screen = ((ViewGroup) getWindow().getDecorView()).getChildAt(0);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // Converts 20 dp to pixels, for example 60 px on a display density of 3.
                fromEdge = downX < TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, EDGE_DP, getResources().getDisplayMetrics());
                swiping = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (fromEdge && !swiping && dx > ViewConfiguration.get(this).getScaledTouchSlop()
                        && dx > Math.abs(ev.getY() - downY)) {
                    // The swipe starts here: the views under the finger get a cancel.
                    swiping = true;
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (swiping) {
                    // Clamped at 0, so dragging left of the start point never moves the screen
                    // past its resting place.
                    screen.setTranslationX(Math.max(0, dx));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    // Only ACTION_UP can finish the activity; a cancel always slides back. On a
                    // 1080 px wide screen the threshold is 360 px.
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && ev.getX() - downX > screen.getWidth() / 3f) {
                        screen.animate().translationX(screen.getWidth()).setDuration(200).withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                                // Turns off the window transition, since the screen has already
                                // slid out.
                                overridePendingTransition(0, 0);
                            }
                        });
                    } else {
                        screen.animate().translationX(0).setDuration(200);
                    }
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
