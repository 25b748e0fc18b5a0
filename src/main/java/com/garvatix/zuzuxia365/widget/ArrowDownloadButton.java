/*
 * Draws a grey ring sized to the smaller side of the view, then either a down arrow while progress
 * is 0 or an accent-coloured arc with a percentage label. setProgress() only stores the value and
 * posts a redraw, while reset() calls invalidate() directly and so belongs on the UI thread. All
 * geometry is recomputed in onDraw from the current size, so no layout callback is needed.
 */
package com.garvatix.zuzuxia365.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.garvatix.zuzuxia365.R;

/**
 * A round download progress: a down arrow in a ring before the download starts, then an arc that
 * fills the ring with the percentage in the middle.
 */
public class ArrowDownloadButton extends View {
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private final Path arrow = new Path();
    /**
     * 0 means the arrow state; any other value is drawn as an arc and a label.
     */
    private int progress;

    public ArrowDownloadButton(Context context) {
        this(context, null);
    }

    public ArrowDownloadButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 4dp in pixels for the current density, shared by the ring and the arc, e.g. 8px at
        // density 2.
        float stroke = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(stroke);
        ringPaint.setColor(Color.parseColor("#DDDDDD"));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        // Round caps apply to the arc ends and to the arrow strokes, which use this same paint.
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
        textPaint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
    }

    /** Back to the arrow, with no progress. */
    public void reset() {
        progress = 0;
        // Unlike postInvalidate() in setProgress, invalidate() here has to run on the UI thread.
        invalidate();
    }

    /** progress in percent, 0 to 100. Safe to call from any thread. */
    public void setProgress(int progress) {
        // Not clamped; onDraw computes the sweep straight from this value.
        this.progress = progress;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Takes off the whole stroke width so the ring, whose stroke straddles the circle, stays
        // inside the view; e.g. a 100x80 view with an 8px stroke gives cx 50, cy 40 and radius 32.
        float radius = Math.min(cx, cy) - ringPaint.getStrokeWidth();
        // The same circle as the ring, so the progress arc runs exactly over it.
        arcBounds.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawCircle(cx, cy, radius, ringPaint);
        if (progress == 0) {
            // The shaft runs half a radius up and down from the centre; the head's arms reach a
            // quarter radius to each side of the tip.
            float size = radius / 2;
            // The path is reused across draws, so it is emptied before being rebuilt.
            arrow.reset();
            arrow.moveTo(cx, cy - size);
            arrow.lineTo(cx, cy + size);
            arrow.moveTo(cx - size / 2, cy + size / 2);
            arrow.lineTo(cx, cy + size);
            arrow.lineTo(cx + size / 2, cy + size / 2);
            canvas.drawPath(arrow, progressPaint);
        } else {
            // Starts at -90 degrees (the top) and sweeps clockwise; e.g. progress 25 gives 360 *
            // 25 / 100 = 90 degrees, a quarter of the ring, and the float divisor keeps 1 at 3.6
            // degrees instead of 3.
            canvas.drawArc(arcBounds, -90, 360 * progress / 100f, false, progressPaint);
            // ascent() is negative, so subtracting half of ascent plus descent moves the baseline
            // down by half the text height and centres the digits on cy.
            canvas.drawText(progress + "%", cx, cy - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
        }
    }
}
