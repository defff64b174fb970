// Stand-in: the wheel widget that the wheel view recycler and listeners are written against. A
// plain vertical list, with no drawing of its own: it shows the adapter's views for the visible
// items around the current one. A tapped row becomes current (then the clicking listeners hear of
// it), and a drag up or down moves the current item by the rows dragged over, between the
// scrolling listeners' start and finish; each new current item is told to the changing listeners.
package com.app.hero.ui.label.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import app.wheel.WheelAdapter;
import app.wheel2.WheelChangedListener;
import app.wheel2.WheelItemListener;
import app.wheel2.WheelScrollListener;

public class WheelView extends LinearLayout {
    private WheelAdapter viewAdapter;
    private boolean cyclic = false;
    private int currentItem = 0;
    private int visibleItems = 5;
    private float downY;
    private final List<WheelChangedListener> changingListeners = new ArrayList<>();
    private final List<WheelScrollListener> scrollingListeners = new ArrayList<>();
    private final List<WheelItemListener> clickingListeners = new ArrayList<>();

    public WheelView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public WheelAdapter getViewAdapter() {
        return viewAdapter;
    }

    public void setViewAdapter(WheelAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        showItems();
    }

    public boolean isCyclic() {
        return cyclic;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        showItems();
    }

    public int getVisibleItems() {
        return visibleItems;
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        showItems();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /** Selects the item; out-of-range indexes wrap on a cyclic wheel and are ignored otherwise. */
    public void setCurrentItem(int index, boolean animated) {
        int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (!cyclic) {
                return;
            }
            index = ((index % count) + count) % count;
        }
        if (index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        showItems();
        for (WheelChangedListener l : changingListeners) {
            l.onChanged(this, old, index);
        }
    }

    public void addChangingListener(WheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(WheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void addClickingListener(WheelItemListener listener) {
        clickingListeners.add(listener);
    }

    /** Rows for the visible items centred on the current one; slots past a non-cyclic end get the empty view. */
    private void showItems() {
        removeAllViews();
        int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
        if (count == 0) {
            return;
        }
        for (int i = currentItem - visibleItems / 2; i <= currentItem + visibleItems / 2; i++) {
            final int index = cyclic ? ((i % count) + count) % count : i;
            View row = index >= 0 && index < count ? viewAdapter.getView(index, null, this) : viewAdapter.getEmptyView(null, this);
            if (row == null) {
                continue;
            }
            if (index >= 0 && index < count) {
                row.setOnClickListener(v -> {
                    setCurrentItem(index, true);
                    for (WheelItemListener l : clickingListeners) {
                        l.onItemSelected(this, index);
                    }
                });
            }
            addView(row);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        }
        return event.getAction() == MotionEvent.ACTION_MOVE
                && Math.abs(event.getY() - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP && getChildCount() > 0) {
            int rows = Math.round((downY - event.getY()) / (getHeight() / (float) getChildCount()));
            for (WheelScrollListener l : scrollingListeners) {
                l.onScrollingStarted(this);
            }
            int count = viewAdapter.getItemsCount();
            setCurrentItem(cyclic ? currentItem + rows : Math.max(0, Math.min(count - 1, currentItem + rows)));
            for (WheelScrollListener l : scrollingListeners) {
                l.onScrollingFinished(this);
            }
        }
        return true;
    }
}
