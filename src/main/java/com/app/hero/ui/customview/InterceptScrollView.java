/*
 * A NestedScrollView that takes touch gestures from its children only when a move is more vertical
 * than horizontal. It also reports over-scroll at its top or bottom edge and scroll-position
 * changes to optional listeners. onInterceptTouchEvent keeps the previous touch point in lastX and
 * lastY to compute each move's delta, while onOverScrolled updates the atTop and atBottom flags
 * that notifyEdgeReached then reads.
 */
package com.app.hero.ui.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.widget.NestedScrollView;

public class InterceptScrollView extends NestedScrollView {
    /**
     * Set only in onOverScrolled, so the initial value is replaced before notifyEdgeReached first
     * reads it.
     */
    private boolean atTop = true;
    private boolean atBottom = false;
    private OnScanScrollListener scanScrollListener;
    private OnScrollChangedListener scrollChangedListener;
    private int lastX, lastY;
    public InterceptScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public interface OnScanScrollListener {
        void onTopReached();

        void onBottomReached();
    }

    public interface OnScrollChangedListener {
        void onScrollPositionChanged(int scrollX, int scrollY, int oldX, int oldY);
    }

    /**
     * Top takes precedence over bottom; when neither flag is set, such as scrollY 0 with clampedY
     * false, no callback fires.
     */
    private void notifyEdgeReached() {
        if (atTop) {
            if (scanScrollListener != null) {
                scanScrollListener.onTopReached();
            }
        } else if (atBottom) {
            if (scanScrollListener != null) {
                scanScrollListener.onBottomReached();
            }
        }
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean intercept = false;
        int x = (int) event.getX();

        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                intercept = false;
                break;
            }
            case MotionEvent.ACTION_MOVE: {                      //横向滑动为主时不拦截
                int deltaX = x - lastX;
                int deltaY = y - lastY;
                // Ties count as horizontal: deltaX 6 and deltaY -6 give 0, so the child keeps the
                // gesture; deltaX 2 and deltaY 9 give -7, so this view takes it.
                if (Math.abs(deltaX) - Math.abs(deltaY) >= 0) {
                    intercept = false;
                } else {
                    intercept = true;
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                intercept = false;
                break;
            }
            default:
                break;
        }
        // Updated on every action, so the first move's delta is measured from the down point.
        lastX = x;
        lastY = y;
        // The parent implementation still runs so NestedScrollView sees the gesture, but its
        // return value is ignored in favour of the direction test.
        super.onInterceptTouchEvent(event);
        return intercept;
    }
    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        // At offset 0 the view can only be at the top, so clampedY alone decides atTop; a clamp at
        // any other offset is treated as the bottom.
        if (scrollY == 0) {
            this.atTop = clampedY;
            atBottom = false;
        } else {
            atTop = false;
            this.atBottom = clampedY;
        }
        notifyEdgeReached();

    }
    @Override
    protected void onScrollChanged(int scrollX, int scrollY, int oldX, int oldY) {
        super.onScrollChanged(scrollX, scrollY, oldX, oldY);
        if (scrollChangedListener != null) {
            scrollChangedListener.onScrollPositionChanged(scrollX, scrollY, oldX, oldY);
        }
    }


    public void setScanScrollChangedListener(OnScanScrollListener listener) {
        this.scanScrollListener = listener;
    }

    public void setScrollChangedListener(OnScrollChangedListener listener) {
        this.scrollChangedListener = listener;
    }
}
