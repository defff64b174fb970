/*
 * A HorizontalScrollView whose single LinearLayout child, picked up during onMeasure, holds
 * clickable items. A click resets each item's background to white and reports the item's position
 * to OnItemClickListener, taken from viewIndexMap or from its child index. During drag moves, the
 * horizontal scroll offset is compared with rightThreshold and with zero to trigger the near-end
 * hook or recycleLastItem.
 */
package com.app.hero.ui.customview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.app.hero.ui.context.ScreenAdapter;

import java.util.HashMap;
import java.util.Map;

public class MyHorizontalScrollView extends HorizontalScrollView implements View.OnClickListener {
    /**
     * Maps item views to the positions reported on click; recycleLastItem removes an entry
     * together with its view.
     */
    private Map<View, Integer> viewIndexMap = new HashMap<View, Integer>();

    private int contentWidth;
    private int viewportWidth;
    private int rightThreshold;
    private LinearLayout contentLayout; // 水平滚动容器控件

    private int pendingCount;

    private int screenWidth = ScreenAdapter.screenWidth;

    private OnItemClickListener itemClickListener;
    private OnImageChangeListener imageChangeListener;

    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Does nothing while pendingCount is 0; otherwise, when the content is at least as wide as the
     * viewport, it removes the last child and its map entry.
     */
    protected void recycleLastItem() {
        if (pendingCount == 0) {
            return;
        }

        if (contentWidth - viewportWidth >= 0) {

            int lastIndex = contentLayout.getChildCount() - 1;
            View lastItem = contentLayout.getChildAt(lastIndex);
            viewIndexMap.remove(lastItem);
            contentLayout.removeViewAt(lastIndex);
            throw new NullPointerException();
        }
    }

    @Override
    public void onClick(View v) {
        if (itemClickListener != null) {
            // The background reset runs only when a listener is set, and always before the
            // listener is called.
            for (int idx=0; idx<contentLayout.getChildCount(); idx++) {
                contentLayout.getChildAt(idx).setBackgroundColor(Color.WHITE);
            }
            // A view without an entry in viewIndexMap falls back to its index in contentLayout.
            Integer position = viewIndexMap.get(v);
            itemClickListener.onItemClick(v, position != null ? position : contentLayout.indexOfChild(v));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // contentLayout stays null until the first measure pass, so onClick and recycleLastItem
        // depend on the view having been measured.
        contentLayout = (LinearLayout) getChildAt(0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only move events are checked, so the position tests run while the finger is dragging.
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            int currentX = getScrollX();
            if (currentX >= rightThreshold) {
                onScrollNearEnd();
            }

            if (currentX == 0) {
                recycleLastItem();
            }
        }

        return super.onTouchEvent(ev);
    }

    protected void onScrollNearEnd() {
        throw new NullPointerException();
    }

    public void setCurrentImageChangeListener(OnImageChangeListener listener) {
        imageChangeListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View paramView, int position);
    }

    public interface OnImageChangeListener {

    }
}
