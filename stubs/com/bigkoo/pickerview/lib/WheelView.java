/*
 * Stand-in for Android-PickerView (com.bigkoo:pickerview): the scrolling wheel the options picker
 * shows, one per level. Callers only name DividerType; the rest serves the picker in this stand-in.
 */
package com.bigkoo.pickerview.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewCompat;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of text items. The item in the middle band is the selected one; a drag or fling
 * always settles on a whole item, and the listener hears the index once the wheel stops.
 */
public class WheelView extends View {

    /** FILL draws the middle band's lines across the whole wheel, WRAP only under the text. */
    public enum DividerType {
        FILL, WRAP
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int index);
    }

    private static final int VISIBLE_ITEMS = 7;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Scroller scroller;
    private VelocityTracker velocityTracker;
    private List<String> items = new ArrayList<>();
    private float textSize;
    private int itemHeight;
    private int textColorCenter = 0xFF2A2A2A;
    private int textColorOut = 0xFFA8A8A8;
    private int dividerColor = 0xFFD5D5D5;
    private DividerType dividerType = DividerType.FILL;
    /** Scroll distance from the first item, in pixels. */
    private float offsetY;
    private float lastY;
    private int currentItem;
    /** True from the finger's release until the wheel has come to rest. */
    private boolean settling;
    private final int minFlingVelocity;
    private OnItemSelectedListener listener;

    public WheelView(Context context) {
        super(context);
        scroller = new Scroller(context);
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
        paint.setTextAlign(Paint.Align.CENTER);
        setTextSize(18);
    }

    public void setItems(List<String> items) {
        this.items = items == null ? new ArrayList<String>() : items;
        scroller.forceFinished(true);
        settling = false;
        setCurrentItem(0);
    }

    public void setCurrentItem(int index) {
        currentItem = Math.max(0, Math.min(index, items.size() - 1));
        offsetY = currentItem * itemHeight;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Text size in sp; the item height follows it. */
    public void setTextSize(float sp) {
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
        itemHeight = (int) (textSize * 2.2f);
        offsetY = currentItem * itemHeight;
        requestLayout();
    }

    public void setTextColorCenter(int color) {
        textColorCenter = color;
        invalidate();
    }

    public void setDividerColor(int color) {
        dividerColor = color;
        invalidate();
    }

    public void setDividerType(DividerType type) {
        dividerType = type;
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), itemHeight * VISIBLE_ITEMS);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        float center = getHeight() / 2f;
        float available = width - textSize;
        for (int i = 0; i < items.size(); i++) {
            // Items are drawn flat here, evenly spaced down the view, unlike the library's wheel,
            // which lays them on a curved drum and squeezes them toward the top and bottom edges.
            float y = center + i * itemHeight - offsetY;
            if (y < -itemHeight || y > getHeight() + itemHeight) continue;
            String text = items.get(i);
            paint.setTextSize(textSize);
            float textWidth = paint.measureText(text);
            // long names shrink to fit the wheel's width
            if (textWidth > available) paint.setTextSize(textSize * available / textWidth);
            paint.setColor(Math.abs(y - center) < itemHeight / 2f ? textColorCenter : textColorOut);
            canvas.drawText(text, width / 2f, y - (paint.descent() + paint.ascent()) / 2f, paint);
        }
        float left = 0, right = width;
        if (dividerType == DividerType.WRAP && !items.isEmpty()) {
            paint.setTextSize(textSize);
            float half = Math.min(paint.measureText(items.get(currentItem)), available) / 2f + textSize / 2f;
            left = width / 2f - half;
            right = width / 2f + half;
        }
        paint.setColor(dividerColor);
        canvas.drawLine(left, center - itemHeight / 2f, right, center - itemHeight / 2f, paint);
        canvas.drawLine(left, center + itemHeight / 2f, right, center + itemHeight / 2f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(event);
        int maxOffset = Math.max(0, (items.size() - 1) * itemHeight);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                settling = false;
                lastY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                offsetY = Math.max(0, Math.min(maxOffset, offsetY + lastY - event.getY()));
                lastY = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                int velocity = (int) velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                int start = (int) offsetY;
                if (Math.abs(velocity) > minFlingVelocity) {
                    scroller.fling(0, start, 0, -velocity, 0, 0, 0, maxOffset);
                    // the fling ends on a whole item
                    scroller.setFinalY(Math.round(scroller.getFinalY() / (float) itemHeight) * itemHeight);
                } else {
                    scroller.startScroll(0, start, 0, Math.round(offsetY / itemHeight) * itemHeight - start);
                }
                settling = true;
                ViewCompat.postOnAnimation(this, settle);
                break;
        }
        return true;
    }

    /** Moves the wheel one animation frame on; when it comes to rest, its item is selected. */
    private final Runnable settle = new Runnable() {
        @Override
        public void run() {
            if (!settling) return;
            if (scroller.computeScrollOffset()) {
                offsetY = scroller.getCurrY();
                invalidate();
                if (!scroller.isFinished()) {
                    ViewCompat.postOnAnimation(WheelView.this, this);
                    return;
                }
            }
            settling = false;
            int index = Math.round(offsetY / itemHeight);
            if (index != currentItem && index < items.size()) {
                currentItem = index;
                if (listener != null) listener.onItemSelected(index);
            }
        }
    };
}
