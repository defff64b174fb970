// Stand-in for the emoji keyboard library's inner pager (no registry serves the library): a view
// pager for the pages of one emoji category, placed inside the panel's outer pager.
package com.kx.emojijar.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class ChildViewPager extends ViewPager {

    public ChildViewPager(Context context) {
        super(context);
    }

    public ChildViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
