/*
 * A ViewPager that gives up touch interception while the giftItemLongClick preference is true, so
 * child views keep the whole gesture; otherwise it intercepts as a normal ViewPager.
 */
package com.app.hero.ui.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import app.util2.PrefsHelper;

public class ParentViewPager extends ViewPager  {

    public ParentViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 父级滚动条不能抢占事件
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // The preference is read again on every intercepted event.
        if(PrefsHelper.getBooleanPref("giftItemLongClick", false))
            return false;
        else
            return super.onInterceptTouchEvent(ev);
    }
}
