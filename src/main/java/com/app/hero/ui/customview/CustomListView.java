package com.app.hero.ui.customview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * A ListView whose header can hold a lyric view: touches that land on the lyric view while it is
 * shown go to it instead of scrolling the list.
 */
public class CustomListView extends ListView {

    private View lrcView;
    private final Rect lrcRect = new Rect();

    public CustomListView(Context context) {
        super(context);
    }

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setLrcView(View lrcView) {
        this.lrcView = lrcView;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (lrcView != null && lrcView.getVisibility() == View.VISIBLE && lrcView.isShown()
                && lrcView.getGlobalVisibleRect(lrcRect)
                && lrcRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
