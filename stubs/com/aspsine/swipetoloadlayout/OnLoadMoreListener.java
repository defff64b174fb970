// Stand-in for the swipe-to-load layout library (not served by the registry).
package com.aspsine.swipetoloadlayout;

public interface OnLoadMoreListener {
    void onLoadMore();
}
