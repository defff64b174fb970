/*
 * Puts every adapter item into one horizontal row and scrolls it by shifting each child's left
 * edge by scrollOffset on every layout. A GestureDetector fed from dispatchTouchEvent turns drags
 * into scrollBy calls and taps into performItemClick. A new adapter or any data change goes
 * through reset, which drops all children and the offset. The next onLayout rebuilds one child per
 * item and records contentWidth, which bounds later scrolling.
 */
package com.app.hero.ui.customview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A list that lays its adapter's items out in one row, left to right, and scrolls sideways.
 * A tap on an item reaches the item click listener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter adapter;
    /**
     * Pixels of content scrolled past the left edge, kept by scrollBy within 0 to contentWidth
     * minus the view width.
     */
    private int scrollOffset = 0;
    /**
     * Full row width from the last layout; 0 before the first one, so any scroll attempted then
     * stays at 0.
     */
    private int contentWidth = 0;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            reset();
        }

        @Override
        public void onInvalidated() {
            reset();
        }
    };
    private final GestureDetector gestureDetector;

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down lets dispatchTouchEvent return true, so the rest of the
                // gesture keeps reaching this view.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the previous x minus the new x, so dragging left gives a positive
                // value and moves content left.
                scrollBy((int) distanceX);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Child i is item i because onLayout adds one child per item in order; only the x
                // coordinate is checked.
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
                        performItemClick(child, i, adapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        reset();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    private void reset() {
        removeAllViewsInLayout();
        scrollOffset = 0;
        requestLayout();
    }

    private void scrollBy(int dx) {
        // Example: contentWidth 900 and width 400 allow offsets 0 to 500; a drag that would reach
        // 560 stops at 500. Content narrower than the view cannot scroll.
        int maxOffset = Math.max(0, contentWidth - getWidth());
        scrollOffset = Math.max(0, Math.min(maxOffset, scrollOffset + dx));
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (adapter == null) {
            return;
        }
        int height = bottom - top;
        int count = adapter.getCount();
        // Children are built once per data set and reused by position.
        if (getChildCount() != count) {
            // reset always empties the children, so after any data change the count differs and
            // the row is rebuilt here.
            removeAllViewsInLayout();
            for (int i = 0; i < count; i++) {
                View child = adapter.getView(i, null, this);
                LayoutParams params = child.getLayoutParams();
                if (params == null) {
                    params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                }
                addViewInLayout(child, i, params, true);
            }
        }
        int x = -scrollOffset;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Children are measured at every layout, each scroll step included, limited to the
            // view's width and height.
            child.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
            child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        // Adding the offset back gives the row width regardless of the current scroll.
        contentWidth = x + scrollOffset;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = super.dispatchTouchEvent(ev);
        // The detector is evaluated first in the expression, so it sees every event even when a
        // child has already handled it.
        return gestureDetector.onTouchEvent(ev) || handled;
    }
}
