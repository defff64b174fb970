package com.app.hero.ui.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A song's download ring: a grey ring, and while the download runs ({@link #startDowning()})
 * an arc of progress / max over it, with a small square in the centre when that is switched on.
 * After {@link #stopDowning()} (a download that waits or is paused) only the ring is drawn.
 */
public class RoundProgressBar extends View {

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    private int max = 100;
    private int progress;
    private boolean downing;
    private boolean showCenterRect = true;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = 2 * getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(stroke);
        ringPaint.setColor(0xFFDDDDDD);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setColor(0xFFFF5A5A);
    }

    public void setMax(int max) {
        this.max = max > 0 ? max : 100;
        postInvalidate();
    }

    public int getProgress() {
        return progress;
    }

    /** Clamped to [0, max]; may be called off the UI thread. */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(progress, max));
        postInvalidate();
    }

    public void setDowning(boolean downing) {
        this.downing = downing;
        postInvalidate();
    }

    public void startDowning() {
        setDowning(true);
    }

    public void stopDowning() {
        setDowning(false);
    }

    public void setIsShowCenterRect(boolean show) {
        this.showCenterRect = show;
        postInvalidate();
    }

    public void setRoundProgressColor(int color) {
        progressPaint.setColor(color);
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) - ringPaint.getStrokeWidth() / 2;
        if (radius <= 0) {
            return;
        }
        canvas.drawCircle(cx, cy, radius, ringPaint);
        if (!downing) {
            return;
        }
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawArc(oval, -90, 360f * progress / max, false, progressPaint);
        if (showCenterRect) {
            float half = radius / 3;
            progressPaint.setStyle(Paint.Style.FILL);
            canvas.drawRect(cx - half, cy - half, cx + half, cy + half, progressPaint);
            progressPaint.setStyle(Paint.Style.STROKE);
        }
    }
}
