/*
 * Handles headset and media-button broadcasts unless the "KURO_OK_START_LINE_CONTROL" preference
 * is 0. Only key-up events count. For each one, onReceive measures how long the key was held and
 * how long it has been since the previous key-up, then posts these values to a main-looper
 * handler. The handler maps them to PlayerManager calls. The only state kept between broadcasts is
 * lastEventTime.
 */
package com.app.hero.ui.onlineplay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;

import app.util2.PrefsHelper;

import app.overlay.PlayerManager;

/*
 *  耳机控制 
 */
public class LineControlReceiver extends BroadcastReceiver {
	
	private final String keyCodeKey = "key_code";
	private final String longClickTimeKey = "long_click_time";
	private final String doubleClickTimeKey = "double_click_time";
	
	/**
	 * A press held strictly longer than 500 ms counts as a long click.
	 */
	private final int longClickThreshold = 500;
	/**
	 * For the headset hook, a gap of under 1000 ms since the previous key-up counts as a double
	 * click.
	 */
	private final int doubleClickThreshold = 1000;
	
	/**
	 * Holds the event time of the previous key-up, in the same uptime milliseconds as KeyEvent. It
	 * starts at 0, so the first gap equals the full uptime and is normally far above 1000.
	 */
	private long lastEventTime = 0;
	
	/**
	 * The player calls run on the main thread because the handler uses the main looper.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
        	switch (msg.what) {
			case 0:
				Bundle data = msg.getData();
				int keyCode = data.getInt(keyCodeKey);
				long longClickTime = data.getLong(longClickTimeKey);
				long doubleClickTime = data.getLong(doubleClickTimeKey);
				
				/**
				 *  先去检查按键的类型
				 */
				boolean isLongClick = longClickTime > longClickThreshold ? true : false;
				switch (keyCode) {
					case KeyEvent.KEYCODE_MEDIA_NEXT:
						/**
						 *  下一首
						 */
						if (!isLongClick) {
							PlayerManager.getInstance().playNextSong();
						}
						
						break;
					case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
						/**
						 *  上一首
						 */
						if (!isLongClick) {
							PlayerManager.getInstance().playPreviousSong();
						}
						break;
					case KeyEvent.KEYCODE_HEADSETHOOK:
						/**
						 *  下一首或者开始播放
						 */
						if (isLongClick) {
							PlayerManager.getInstance().playNextSong();
						} else {
							// Example: short hook presses released at 10000 and 10600 give a gap
							// of 600, so the second press skips to the next song. The first press
							// of the pair has already called resumeOrStart.
							if (doubleClickTime < doubleClickThreshold) {
								PlayerManager.getInstance().playNextSong();
							} else {
								PlayerManager.getInstance().resumeOrStart();
							}
						}
						break;

					default:
						break;
				}
				
				break;

			default:
				super.handleMessage(msg);
				break;
			}
        }
    };
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// The preference defaults to 1, so only an explicit 0 turns line control off.
		if (PrefsHelper.getIntPref("KURO_OK_START_LINE_CONTROL", 1) == 0) {
			return ;
		}
		
		String action = intent.getAction();
		if (!Intent.ACTION_MEDIA_BUTTON.equals(action)) {
			return ;
		}
		
		KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
		if (event == null) {
			return ;
		}
		
		int eventAction = event.getAction();
		// Key-down events are dropped, so each press is handled once and its full hold time is
		// known.
		if (eventAction != KeyEvent.ACTION_UP) {
			return ;
		}
		
		int keyCode = event.getKeyCode();
		
		/**
		 *  事件上升时间和事件数值 得出时间差  也就是长按时长
		 */
		long longClickTime = event.getEventTime() - event.getDownTime();
		
		/**
		 *  与上一次按键事件的时间间隔，用于判断连击
		 */
		long doubleClickTime = event.getEventTime() - lastEventTime;
		
		// This is updated for every key-up of any key, so the gap can span two different keys.
		lastEventTime = event.getEventTime();
		
		/**
		 *  发送消息到消息队列里面
		 */
		Message message = Message.obtain();
		message.what = 0;
		Bundle data = new Bundle();
		data.putInt(keyCodeKey, keyCode);
		data.putLong(longClickTimeKey, longClickTime);
		data.putLong(doubleClickTimeKey, doubleClickTime);
		message.setData(data);
		handler.sendMessage(message);
		
		//广播终止，后面的Receiver不会调用到
		if (keyCode == KeyEvent.KEYCODE_MEDIA_NEXT || keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS
				|| keyCode == KeyEvent.KEYCODE_HEADSETHOOK) {
			// Stops later receivers from getting an ordered broadcast, and only for the three keys
			// handled above. Other keys pass on.
			abortBroadcast();
		}
	}

}
