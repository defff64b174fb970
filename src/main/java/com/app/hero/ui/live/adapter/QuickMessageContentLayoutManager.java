/*
 * Lays out RecyclerView items in wrapped rows and scrolls them vertically. measureRects measures
 * each child and places it to the right of the previous one, or at the start of a new row when it
 * would pass the available width. It stores the rectangles per position in an ItemCache and sums
 * the row heights into contentHeight. fillLayout then attaches only the items whose cached
 * rectangle meets the visible window shifted by scrollOffset and recycles the rest.
 * onLayoutChildren runs measure then fill, and scrollVerticallyBy clamps the offset before filling
 * again.
 */
package com.app.hero.ui.live.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class QuickMessageContentLayoutManager extends RecyclerView.LayoutManager {

    /**
     * Content-coordinate rectangle for each adapter position, rebuilt by measureRects; ItemCache
     * supplies an empty Rect on first access.
     */
    private ItemCache<Rect> rectCache;
    /**
     * Pixels scrolled from the top, kept by scrollVerticallyBy between 0 and contentHeight minus
     * the available height.
     */
    private int scrollOffset;
    private int contentHeight;

    public QuickMessageContentLayoutManager(Context context) {
        setAutoMeasureEnabled(true);
        rectCache = new ItemCache<Rect>(
                new ItemCache.Factory<Rect>() {
                    @Override
                    public Rect get() {
                        return new Rect();
                    }
                });
    }

    private void fillLayout(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getItemCount() <= 0 || state.isPreLayout()) {
            return;
        }

        // The visible window in content coordinates; with an offset of 100 and an available height
        // of 400 it spans 100 to 500.
        Rect displayRect = new Rect(
                0,
                scrollOffset,
                getAvailableWidth(),
                getAvailableHeight() + scrollOffset);

        for (int i = 0; i < getItemCount(); i++) {
            Rect itemRect = rectCache.get(i);
            View childView = recycler.getViewForPosition(i);
            if (Rect.intersects(displayRect, itemRect)) {
                // Set up view and add to layout
                addView(childView);
                measureChild(childView, 0, 0);

                int left = itemRect.left;
                // Converts to screen position: an item with top 250 at offset 100 is laid out at
                // 150.
                int top = itemRect.top - scrollOffset;
                int right = itemRect.right;
                int bottom = itemRect.bottom - scrollOffset;

                layoutDecorated(childView, left, top, right, bottom);
            } else {
                removeAndRecycleView(childView, recycler);
            }
        }
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);

        // Clamp the scroll to the content bounds
        if (scrollOffset + dy < 0) {
            dy = -scrollOffset;
        } else if (scrollOffset + dy > contentHeight - getAvailableHeight()) {
            // With contentHeight 900, available height 400, offset 450 and dy 100, the limit is
            // 500, so dy becomes 50.
            dy = contentHeight - getAvailableHeight() - scrollOffset;
        }

        // Offset children for scrolling
        offsetChildrenVertical(-dy);
        scrollOffset += dy;

        fillLayout(recycler, state);

        // Returning the clamped amount tells RecyclerView how much scrolling was actually
        // consumed.
        return dy;
    }

    public void resetScroll() {
        scrollOffset = 0;
        removeAllViews();
    }

    public void measureRects(RecyclerView.Recycler recycler) {
        // The rectangles and the height are rebuilt from scratch on every full layout.
        contentHeight = 0;
        rectCache.clear();

        int row_width = 0;
        int row_height = 0;
        int other_width = 0;
        int other_height = 0;

        int row_available_width = getAvailableWidth();

        for (int i = 0; i < getItemCount(); i++) {
            Rect rect = rectCache.get(i);

            View child = recycler.getViewForPosition(i);
            measureChild(child, 0, 0);
            other_width = getDecoratedMeasuredWidth(child);
            other_height = getDecoratedMeasuredHeight(child);

            if (i == 0) {
                row_width = other_width;
                row_height = other_height;
                rect.set(0, 0, row_width, row_height);
                continue;
            }

            if (i > 0) {
                measureChild(recycler.getViewForPosition(i - 1), 0, 0);

                // Wrap to a new row when the item does not fit after the previous one
                if (rectCache.get(i - 1).right + other_width > row_available_width) {
                    // With a width of 300, a previous right edge of 250 and an 80-wide item, 330
                    // exceeds 300, so the item starts a new row at x 0 below the previous row.
                    rect.set(0,
                            rectCache.get(i - 1).top + row_height,
                            other_width,
                            rectCache.get(i - 1).top + row_height + other_height);

                    // Only finished rows add to contentHeight; the last row is added after the
                    // loop.
                    contentHeight += row_height;
                    row_height = other_height;
                } else {
                    rect.set(rectCache.get(i - 1).right,
                            rectCache.get(i - 1).top, rectCache.get(i - 1).right + other_width,
                            rectCache.get(i - 1).top + other_height);

                    // A row is as tall as its tallest item, and the next row's top is based on
                    // that height.
                    if (row_height <= other_height) {
                        row_height = other_height;
                    }
                }
            }
        }
        contentHeight += row_height;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Pre-layout passes are skipped, so no predictive item animations are produced.
        if (getItemCount() <= 0 || state.isPreLayout()) {
            return;
        }

        detachAndScrapAttachedViews(recycler);

        measureRects(recycler);

        fillLayout(recycler, state);
    }

    private int getAvailableWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int getAvailableHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollVertically() {
        // Vertical scrolling is offered only when the rows are taller than the space inside the
        // padding.
        return contentHeight > getAvailableHeight();
    }
}
