/*
 * A ListView for lyrics that turns off over-scroll and watches vertical drags. A drag of more than
 * 100 px sets a "listViewBeMoved" preference. About 2 s after the finger lifts, that flag is
 * cleared and "currPosition" is reset to 0. Down, move and up events are also forwarded to
 * scrollListener, if one is set, before normal list handling.
 */
package com.app.hero.ui.onlineplayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import app.prefs.PreferenceUtils;
import app.util2.DeviceInfo;

public class OnlinePlayerLrcListView extends ListView {
	private float downY;
	private float moveY;
	private Context context;
	private Handler handler;
	private Runnable restoreRunnable;
	public LyricController scrollListener = null;

	public OnlinePlayerLrcListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
		initScrollMode();
	}

	@SuppressLint("InlinedApi")
	private void initScrollMode() {
		int sdkVersion = DeviceInfo.getSdkVersion();
		// The over-scroll mode setter exists from API level 9 onward.
		if (sdkVersion >= 9) {
			setOverScrollMode(OVER_SCROLL_NEVER);
		}
	}

	private void resetPosition() {
		PreferenceUtils.put(context, "listViewBeMoved", false);
		PreferenceUtils.put(context, "currPosition", 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();

			if (scrollListener != null) {
				scrollListener.onTouchDown(event);
			}

			break;
		case MotionEvent.ACTION_MOVE:
			moveY = event.getY();

			// The distance is measured from the down point in pixels. A large drag cancels any
			// pending reset, so the flag stays set while dragging.
			if (Math.abs(moveY - downY) > 100) {
				if (handler != null && restoreRunnable != null) {
					handler.removeCallbacks(restoreRunnable);
					// Clearing the handler lets the next ACTION_UP schedule a new reset.
					handler = null;
				}
				PreferenceUtils.put(context, "listViewBeMoved", true);
			}

			if (scrollListener != null) {
				scrollListener.onTouchMove(event);
			}
			break;
		case MotionEvent.ACTION_UP:
			// 拖动过列表时，抬起后延迟2秒重置拖动状态
			if ((Boolean) PreferenceUtils.get(context, "listViewBeMoved", false)) {
				// Only one reset is pending at a time; further lifts do nothing while a handler
				// exists.
				if (handler == null) {
					handler = new Handler(Looper.getMainLooper());
					restoreRunnable = () -> resetPosition();
					handler.postDelayed(restoreRunnable, 2000L);
				}
			}

			if (scrollListener != null) {
				scrollListener.resetSwipe();
			}
			break;
		}

		// The list still handles every event, so scrolling behaves normally.
		return super.onTouchEvent(event);
	}
}
