/*
 * A GridView that measures tall enough to show all of its rows and disables over-scroll effects on
 * supporting platform versions.
 */
package com.app.hero.ui.customview;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.GridView;

import app.util2.DeviceInfo;

public class MyGridView extends GridView {
	
	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initOverScroll();
	}
	
	private void initOverScroll() {
		if (DeviceInfo.getSdkVersion() >= Build.VERSION_CODES.GINGERBREAD) {
			setOverScrollMode(OVER_SCROLL_NEVER);
		}
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 让 GridView 按全部内容高度展开
		int expandSpec = MeasureSpec.makeMeasureSpec(
				Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can hold, since its top two
		// bits store the mode; AT_MOST then lets the grid report its full content height.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
	
	

}
