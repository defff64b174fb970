// Stand-in: the wheel widget that the wheel view recycler and listeners are written against. It
// holds the adapter and the cyclic flag that its callers read; it draws and scrolls nothing.
package com.app.hero.ui.label.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import app.wheel.WheelAdapter;

public class WheelView extends LinearLayout {
    private WheelAdapter viewAdapter;
    private boolean cyclic = false;

    public WheelView(Context context) {
        super(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WheelAdapter getViewAdapter() {
        return viewAdapter;
    }

    public void setViewAdapter(WheelAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
    }

    public boolean isCyclic() {
        return cyclic;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }
}
