// Stand-in for the swipe-to-load layout library (not served by the registry): only the members the
// app calls. Lifting a finger while the target view cannot scroll further down starts loading
// more: the footer shows and the listener is told, until the owner calls setLoadingMore(false).
package com.aspsine.swipetoloadlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class SwipeToLoadLayout extends FrameLayout {
    private View targetView;
    private View footerView;
    private OnLoadMoreListener loadMoreListener;
    private boolean loadMoreEnabled;
    private boolean loadingMore;

    public SwipeToLoadLayout(Context context) {
        super(context);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTargetView(View view) {
        targetView = view;
    }

    public void setLoadMoreFooterView(View view) {
        if (footerView != null) {
            removeView(footerView);
        }
        footerView = view;
        if (view != null) {
            if (view.getParent() == null) {
                addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                        android.view.Gravity.BOTTOM));
            }
            view.setVisibility(loadingMore ? VISIBLE : GONE);
        }
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
    }

    public boolean isLoadMoreEnabled() {
        return loadMoreEnabled;
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    /** true shows the footer and tells the listener once; false hides the footer. */
    public void setLoadingMore(boolean loading) {
        if (loading && (!loadMoreEnabled || loadingMore)) {
            return;
        }
        loadingMore = loading;
        if (footerView != null) {
            footerView.setVisibility(loading ? VISIBLE : GONE);
        }
        if (loading && loadMoreListener != null) {
            loadMoreListener.onLoadMore();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = super.dispatchTouchEvent(ev);
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && loadMoreEnabled && !loadingMore
                && targetView != null && !targetView.canScrollVertically(1)) {
            setLoadingMore(true);
        }
        return handled;
    }
}
