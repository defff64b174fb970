/*
 * Builds one holder per adapter position up front, with no recycling, and adds each centred;
 * placing is then done only through translation, scale and z relative to the selection. Any data
 * change runs the registered observer, which rebuilds every holder. A horizontal drag past the
 * touch slop is taken from the children and, on release, steps the selection by one. Touch start
 * and end are reported around the normal dispatch.
 */
package com.app.hero.ui.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A horizontal cover flow: the selected item sits in the middle on top, its neighbours to either
 * side are scaled down by the scale ratio. A horizontal swipe moves the selection by one; each
 * change of the top item is reported to the on-top listener.
 */
public class CoverFlowView extends FrameLayout {

    public interface OnViewTouchedListener {
        void onTouchStart();

        void onTouchEnd();
    }

    public interface OnViewOnTopListener {
        void onViewOnTop(int position, View view);
    }

    private CustomAdapter adapter;
    private final SparseArray<CustomAdapter.CustomViewHolder> holders = new SparseArray<>();
    /**
     * Kept as one instance because registering checks for an equal observer, and a new method
     * reference would not equal the old one, so unregistering would fail.
     */
    private final Runnable dataObserver = this::rebuild;
    private OnViewTouchedListener touchedListener;
    private OnViewOnTopListener onTopListener;
    private float scaleRatio = 0.5f;
    private int selection = 0;
    private float downX;
    private final int touchSlop;

    public CoverFlowView(Context context) {
        this(context, null);
    }

    public CoverFlowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(CustomAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterObserver(dataObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerObserver(dataObserver);
        }
        // A new adapter always starts at its first item; no on-top callback fires here.
        selection = 0;
        rebuild();
    }

    public CustomAdapter getAdapter() {
        return adapter;
    }

    public void setScaleRatio(float scaleRatio) {
        this.scaleRatio = scaleRatio;
        layoutCovers();
    }

    public void setOnViewTouchedListener(OnViewTouchedListener listener) {
        this.touchedListener = listener;
    }

    public void setOnViewOnTopListener(OnViewOnTopListener listener) {
        this.onTopListener = listener;
    }

    public int getSelection() {
        return selection;
    }

    /** Moves the given position to the top; animate makes the neighbours slide into place. */
    public void setSelection(int position, boolean animate) {
        int count = adapter == null ? 0 : adapter.getItemCount();
        if (count == 0) {
            return;
        }
        // Clamps into range: with 3 items, 5 becomes 2 and -1 becomes 0, so a swipe past either
        // end leaves the selection unchanged.
        selection = Math.max(0, Math.min(position, count - 1));
        layoutCovers(animate);
        CustomAdapter.CustomViewHolder top = holders.get(selection);
        if (onTopListener != null && top != null) {
            onTopListener.onViewOnTop(selection, top.getItemView());
        }
    }

    /**
     * Needed because the adapter is used as a raw type.
     */
    @SuppressWarnings("unchecked")
    private void rebuild() {
        removeAllViews();
        holders.clear();
        int count = adapter == null ? 0 : adapter.getItemCount();
        for (int i = 0; i < count; i++) {
            CustomAdapter.CustomViewHolder holder = adapter.onCreateViewHolder(this, adapter.getItemViewType(i));
            adapter.onBindViewHolder(holder, i);
            holders.put(i, holder);
            addView(holder.getItemView(), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    android.view.Gravity.CENTER));
        }
        // Keeps the selection valid after the data shrinks; with no items it becomes 0.
        if (selection >= count) {
            selection = Math.max(0, count - 1);
        }
        layoutCovers();
    }

    private void layoutCovers() {
        layoutCovers(false);
    }

    private void layoutCovers(boolean animate) {
        // Zero before the first layout, so every cover sits at the centre until onSizeChanged lays
        // them out again.
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        for (int i = 0; i < holders.size(); i++) {
            int position = holders.keyAt(i);
            View view = holders.valueAt(i).getItemView();
            int offset = position - selection;
            // The scale falls toward scaleRatio with distance: at 0.5, offset 1 gives 0.5 + 0.5 /
            // 2 = 0.75 and offset 2 gives about 0.667.
            float scale = offset == 0 ? 1f : scaleRatio + (1f - scaleRatio) / (Math.abs(offset) + 1);
            // Each step of offset moves by width * (1 + scaleRatio) / 4: a 1000 px width at 0.5
            // gives 375 px, so offset -1 sits at -375.
            float x = offset * width * (1f + scaleRatio) / 4f;
            // Covers more than two steps away are hidden but still placed, so they slide in
            // correctly when the selection moves.
            view.setVisibility(Math.abs(offset) <= 2 ? View.VISIBLE : View.INVISIBLE);
            if (animate) {
                view.animate().translationX(x).scaleX(scale).scaleY(scale).setDuration(200).start();
            } else {
                view.setTranslationX(x);
                view.setScaleX(scale);
                view.setScaleY(scale);
            }
            // Farther covers get a lower z so nearer ones draw over them.
            view.setTranslationZ(-Math.abs(offset));
        }
        CustomAdapter.CustomViewHolder top = holders.get(selection);
        if (top != null) {
            // Also moves the top cover last in child order; the holder map is keyed by position,
            // so that reorder does not affect it.
            top.getItemView().bringToFront();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutCovers();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // Start is reported before the children see the down event, and end after the up or cancel
        // has been dispatched.
        if (action == MotionEvent.ACTION_DOWN && touchedListener != null) {
            touchedListener.onTouchStart();
        }
        boolean handled = super.dispatchTouchEvent(ev);
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && touchedListener != null) {
            touchedListener.onTouchEnd();
        }
        return handled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Recorded here as well, because when a child takes the down event onTouchEvent never
            // sees it.
            downX = ev.getX();
        }
        // Only a move past the slop is intercepted, so taps still reach the covers.
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > touchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                // Returning true keeps the rest of the gesture coming here when no child took the
                // down event.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float dx = ev.getX() - downX;
                if (Math.abs(dx) > touchSlop) {
                    // A finger moving left (dx < 0) selects the next item; a cancel past the slop
                    // counts as a swipe too.
                    setSelection(dx < 0 ? selection + 1 : selection - 1, true);
                }
                return true;
            default:
                return true;
        }
    }
}
