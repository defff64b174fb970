package com.app.hero.ui.customview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose height follows the height its owner sets with {@link #setScrollHeight(int)};
 * until one is set (0 or less) it measures as a plain ViewPager.
 */
public class AutofitViewPager extends ViewPager {
    private int scrollHeight;

    public AutofitViewPager(Context context) {
        super(context);
    }

    public AutofitViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollHeight(int height) {
        if (scrollHeight != height) {
            scrollHeight = height;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (scrollHeight > 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(scrollHeight, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
