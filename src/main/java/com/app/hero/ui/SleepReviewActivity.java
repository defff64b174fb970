/*
 * Lets the user pick a sleep timer from six durations or switch it off, and shows a live countdown
 * on the chosen row. The choice is kept in shared static fields rather than in this screen.
 * AppUtils.invalidIndex holds the selected row, with -1 meaning off, while AppConstants.sleepMode
 * and sleepEndTime hold the mode number and the end time in epoch seconds. A tap writes these
 * fields and redraws the list. Drawing the selected row with a nonzero mode starts a one-second
 * main-thread timer, which redraws until the end time passes and then resets the fields to off.
 */
package com.app.hero.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.context.SwipeBackActivity;

import java.util.ArrayList;

import download.AppConstants;
import app.util2.AppUtils;
import app.util2.TimeUtils;

public class SleepReviewActivity extends SwipeBackActivity implements AdapterView.OnItemClickListener {

	private ListView sleepListView = null;
	private SleepReviewAdapter adapter = null;
	/**
	 * Holds labels info_1 to info_6 in that order, so list position p shows info_(p+1).
	 */
	private ArrayList<String> items = null;

	private ImageView closeCheckImg = null;
	private LinearLayout closeCountDownLayout = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sleep_review_layout);

		TextView titleTv = (TextView) findViewById(R.id.titleTV);
		titleTv.setText(R.string.sleep_review);
		View leftView = findViewById(R.id.topLeftLayout);
		leftView.setVisibility(View.VISIBLE);
		leftView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});


		closeCheckImg = (ImageView) findViewById(R.id.close_check_img);
		// Any stored selection other than -1 means a timer row is chosen, so the off checkmark is
		// hidden.
		if (AppUtils.invalidIndex != -1) {			
			closeCheckImg.setVisibility(View.INVISIBLE);
		} else {
			closeCheckImg.setVisibility(View.VISIBLE);
		}
		
	
		closeCountDownLayout = (LinearLayout) findViewById(R.id.close_count_down_linear);		
		// Switching off resets all three shared fields and cancels the timer before the redraw, so
		// no row shows as selected or counting.
		closeCountDownLayout.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				AppUtils.invalidIndex = -1;
				AppConstants.sleepMode = 0;
				AppConstants.sleepEndTime = 0;
				closeCheckImg.setVisibility(View.VISIBLE);
				adapter.stopCountDown();
				adapter.notifyDataSetChanged();				
			}
		});
				
		items = new ArrayList<String>();
		items.add(AppUtils.getStringRes(R.string.sleep_review_info_1));
		items.add(AppUtils.getStringRes(R.string.sleep_review_info_2));
		items.add(AppUtils.getStringRes(R.string.sleep_review_info_3));
		items.add(AppUtils.getStringRes(R.string.sleep_review_info_4));
		items.add(AppUtils.getStringRes(R.string.sleep_review_info_5));
		items.add(AppUtils.getStringRes(R.string.sleep_review_info_6));

		adapter = new SleepReviewAdapter(items, this);
		sleepListView = (ListView) findViewById(R.id.sleep_items);
		sleepListView.setAdapter(adapter);
		sleepListView.setOnItemClickListener(this);
	}

	@Override
	protected void onDestroy() {
		// The countdown is stopped here because its runnable reposts itself on the main looper
		// every second.
		sleepListView.clearAnimation();
		sleepListView.setAdapter(null);
		adapter.stopCountDown();
		sleepListView = null;
		adapter = null;
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The tapped position becomes the shared selection before the label is matched.
		AppUtils.invalidIndex = position;
		closeCheckImg.setVisibility(View.INVISIBLE);
		int value = 0;
		String item = items.get(position);
	
		// The label text, not the position, picks the duration in seconds and the mode number. For
		// example, position 2 holds info_3, which gives 1800 seconds and mode 3.
		if (item.length() > 0) {			
		
			if (item.equals(AppUtils.getStringRes(R.string.sleep_review_info_0))) {
				value = 0;
				AppConstants.sleepMode = 0;				
			} else if (item.equals(AppUtils.getStringRes(R.string.sleep_review_info_1))) {
				value = 600;
				AppConstants.sleepMode = 1;
			} else if (item.equals(AppUtils.getStringRes(R.string.sleep_review_info_2))) {
				value = 1200;
				AppConstants.sleepMode = 2;
			} else if (item.equals(AppUtils.getStringRes(R.string.sleep_review_info_3))) {
				value = 1800;
				AppConstants.sleepMode = 3;
			} else if (item.equals(AppUtils.getStringRes(R.string.sleep_review_info_4))) {
				value = 3600;
				AppConstants.sleepMode = 4;
			} else if (item.equals(AppUtils.getStringRes(R.string.sleep_review_info_5))) {
				value = 5400;
				AppConstants.sleepMode = 5;
			} else if (item.equals(AppUtils.getStringRes(R.string.sleep_review_info_6))) {
				value = 7200;
				AppConstants.sleepMode = 6;
			} 
			// Stores the end time in whole epoch seconds. Tapping info_3 when the clock reads 1000
			// seconds stores 2800.
			AppConstants.sleepEndTime = (int) (value + (System.currentTimeMillis() / 1000));
			adapter.notifyDataSetChanged();
		}
	}

	class SleepReviewAdapter extends BaseAdapter {
		private Activity context;
		private ArrayList<String> items;
		/**
		 * Together with countDownTask, this is the single pending timer: startCountDown replaces
		 * both and stopCountDown cancels the pending task.
		 */
		private Handler handler;
		private Runnable countDownTask;
		private TextView stopTimeView;

		public SleepReviewAdapter(ArrayList<String> items, Activity context) {
			this.context = context;
			this.items = items;
		}

		// Refreshes the list every second until the sleep time has passed
		private void startCountDown() {
			// Cancels any timer already pending before making a new one. getView calls this on
			// every redraw of the selected row, so only one task stays queued instead of one per
			// redraw.
			if (handler != null) {
				handler.removeCallbacks(countDownTask);
				handler = null;
			}
			handler = new Handler(Looper.getMainLooper());
			countDownTask = new Runnable() {
				@Override
				public void run() {
					try {
						// The next tick is queued before the time check, so ticks continue until
						// stopCountDown removes the task in the expiry branch.
						handler.postDelayed(countDownTask, 1000);
						long now = (System.currentTimeMillis() / 1000);
						long left = AppConstants.sleepEndTime - now;
						// With left at 0 the row still redraws. Only once now is past the end, for
						// example an end of 2800 and now 2801, are the fields reset to off and the
						// timer stopped.
						if (left >= 0) {
							notifyDataSetChanged();
						} else {
							AppConstants.sleepEndTime = 0;
							AppConstants.sleepMode = 0;
							notifyDataSetChanged();	
							stopCountDown();
							AppUtils.invalidIndex = -1;
							closeCheckImg.setVisibility(View.VISIBLE);
						}											
					} catch (Exception e) {						
						e.printStackTrace();
					}					
				}
			};
			handler.postDelayed(countDownTask, 1000);
		}

		@Override
		public int getCount() {
			// A null list yields zero rows.
			return (items == null) ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SleepItemHolder slp = null;
			if (convertView == null) {
				slp = new SleepItemHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.sleep_review_listview_item_layout, null);
				slp.title = (TextView) convertView.findViewById(R.id.sleep_items_itemInfo_txt);
				slp.stopTime = (TextView) convertView.findViewById(R.id.sleep_items_itemInfo_stopTime_txt);
				slp.icon = (ImageView) convertView.findViewById(R.id.sleep_item_itemInfo_g);
				slp.line = (ImageView) convertView.findViewById(R.id.sub_line);
				convertView.setTag(slp);
			} else {
				slp = ((SleepItemHolder) convertView.getTag());
			}

			// Only the top row hides its divider line.
			if (position == 0) {
				slp.line.setVisibility(View.INVISIBLE);
			} else {
				slp.line.setVisibility(View.VISIBLE);
			}
			
			String item = items.get(position);		
			slp.title.setText(item);
		
			// Only the row at the shared selection shows the check icon, and it shows the
			// remaining time only while a mode is set. For example, an end of 2800 with now at
			// 1005 passes "1795" to the formatter.
			if (position == AppUtils.invalidIndex) {
				slp.icon.setVisibility(View.VISIBLE);	
				if (AppConstants.sleepMode != 0) {
					slp.stopTime.setVisibility(View.VISIBLE);
					long now = (System.currentTimeMillis() / 1000);
					long left = AppConstants.sleepEndTime - now;
					slp.stopTime.setText("倒计时 " +TimeUtils.formatMinutesSeconds(""+left));
					stopTimeView = slp.stopTime;
					startCountDown();
				}				
			} else {
				slp.icon.setVisibility(View.INVISIBLE);
				slp.stopTime.setVisibility(View.INVISIBLE);
			}	
			return convertView;
		}

		class SleepItemHolder {
			public TextView title;
			public TextView stopTime;
			public ImageView icon;
			public ImageView line;
		}

		public void stopCountDown() {
			// Acts only when both fields are set. The handler is cleared so that the next
			// startCountDown creates a new one, while countDownTask keeps its last value.
			if (handler != null && countDownTask != null) {
				handler.removeCallbacks(countDownTask);
				handler = null;
			}
		}

		// Adapter updates must happen on the main thread
		@Override
		public void notifyDataSetChanged() {
			if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
				super.notifyDataSetChanged();
			} else {
				HeroApplication.postToMainThread(()->notifyDataSetChangedOnUi());
			}
		}

		/**
		 * Goes straight to the BaseAdapter version, so the posted call does not repeat the thread
		 * check.
		 */
		private void notifyDataSetChangedOnUi() {
			super.notifyDataSetChanged();
		}
	}
}
