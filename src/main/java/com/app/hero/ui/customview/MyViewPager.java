/*
 * Gates both touch entry points of a ViewPager on vpCanScroll, so while it is false the pager
 * neither takes touches from its pages nor moves on a drag. Page changes made in code are not
 * affected.
 */
package com.app.hero.ui.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose swiping can be switched off with {@link #setVpCanScroll(boolean)}.
 */
public class MyViewPager extends ViewPager {
    /** Whether swiping moves between pages. */
    public boolean vpCanScroll = true;

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVpCanScroll(boolean canScroll) {
        this.vpCanScroll = canScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return vpCanScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return vpCanScroll && super.onTouchEvent(ev);
    }
}
