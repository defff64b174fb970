/*
 * Shows a grid of chorus participants, either the two items passed in by the caller or a list
 * fetched on a worker thread by rec id. The worker thread reports its outcome through a
 * main-looper handler, which hides the progress layout and then shows the grid or an error text.
 * Tapping a cell opens that entry's user space page. On lists longer than 25 entries, a count line
 * appears when scrolling stops at the last cell.
 */
package com.app.hero.ui.chorus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.talentspace.UserSpaceInfoActivity;

import java.util.ArrayList;

import api.ChorusRepository;

import app.chorus.adapter.ChorusPartakeAdapter;
import app.error.DataFetchException;
import app.error.NetworkException;
import app.model.RankedItem;
import app.util2.AppUtils;
import app.util2.ToastDialogHelper;

public class ChorusPartakeActivity extends SwipeBackActivity implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
	/**
	 * Message codes posted from the loader thread to the handler: 1 means success, 2 a network
	 * error, 3 any other failure.
	 */
	private final int MSG_LOAD_OK = 1;
	private final int MSG_NET_ERROR = MSG_LOAD_OK+1;
	private final int MSG_LOAD_FAIL = MSG_NET_ERROR+1;
	
	private TextView msgView = null;
	private TextView moreText = null;
	private GridView gridView = null;
	/**
	 * The loader thread assigns this list and the UI thread reads it; the adapter wraps whichever
	 * list exists when showData first runs.
	 */
	private ArrayList<RankedItem> chorusList = null;
	private ChorusPartakeAdapter adapter = null;
	private String recId = null;
	private RankedItem chorusOne = null;
	private RankedItem chorusTwo = null;
	/**
	 * Taken from chorusTwo's rank and left at 0 when no second item is passed; the value 2 skips
	 * network loading.
	 */
	private int chorusMode = 0;

	/** 读取传入的参数 */
	private void readIntentExtras() {
		Intent intent = getIntent();
		recId = intent.getStringExtra("INTENT_KEY_RECID");
		chorusOne = (RankedItem)intent.getSerializableExtra("INTENT_KEY_CHORUSE_ONE");
		chorusTwo = (RankedItem)intent.getSerializableExtra("INTENT_KEY_CHORUSE_TWO");
		
		if(null != chorusTwo) {
			chorusMode = chorusTwo.getRank();
		}
		
		// These views are looked up here, so this must run after setContentView; moreText stays
		// hidden until scrolling shows it.
		msgView = (TextView)findViewById(R.id.listMsgView);
		moreText = (TextView)findViewById(R.id.moreText);
		moreText.setVisibility(View.GONE);
	}
	
	/** 初始化GridVIew */
	private void initGridView() {
		gridView = (GridView)findViewById(R.id.gvChorusPartake);
		gridView.setOnItemClickListener(this);
		gridView.setOnScrollListener(this);
	}

	private void initTitleBar() {
		TextView titleTV = (TextView)findViewById(R.id.titleTV);
		titleTV.setText(AppUtils.getStringRes(R.string.chorus_partake_btn_str));
		
		View topLeftLayout = findViewById(R.id.topLeftLayout);
		topLeftLayout.setVisibility(View.VISIBLE);
		topLeftLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void loadData() {
		// In mode 2 the grid holds just the two passed-in items, at positions 0 and 1, with no
		// fetch and no progress layout.
		if(chorusMode == 2) {
			if(null == chorusList) {
				chorusList = new ArrayList<RankedItem>();
			}
			
			chorusList.add(0, chorusOne);
			chorusList.add(1, chorusTwo);
			
			showData();
			return;
		}
		
		showLoading();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// This runs off the main thread, so results reach the views only through
					// handler messages.
					chorusList = ChorusRepository.getInstance().getChorusUserList(recId);
					
					// If the activity was destroyed during the fetch, no message is sent at all.
					if(destroyed) {
						return;
					}
					
					// A null result is treated as a failure, the same as a DataFetchException.
					if(null == chorusList) {
						handler.sendEmptyMessage(MSG_LOAD_FAIL);
					}else {
						handler.sendEmptyMessage(MSG_LOAD_OK);
					}
				} catch (NetworkException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(MSG_NET_ERROR);
				} catch (DataFetchException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(MSG_LOAD_FAIL);
				}
			}
		}).start();
	}

	/**
	 * Bound to the main looper, so handleMessage runs on the UI thread whichever thread posts the
	 * message.
	 */
	Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive after destruction are dropped so views are not touched.
			if(destroyed) {
				return;
			}
			
			switch (msg.what) {
			case MSG_LOAD_OK:
				hideLoading();
				showData();
				break;
			case MSG_NET_ERROR:
				hideLoading();
				showError(getResources().getString(R.string.net_error));
				break;
			case MSG_LOAD_FAIL:
				hideLoading();
				showError(AppUtils.getStringRes(R.string.get_data_fail));
				break;
			default:
				break;
			}
		}
	};
	
	private void showData() {
		gridView.setVisibility(View.VISIBLE);
		// The adapter is created once over chorusList; later calls only refresh it.
		if(null == adapter) {
			adapter = new ChorusPartakeAdapter(chorusList, this, gridView);
			gridView.setAdapter(adapter);
		}else {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * The extra keys here must match those read in readIntentExtras; passing a null chorusTwo
	 * leaves chorusMode at 0, so the list is fetched.
	 */
	public static void start(Activity context, String recId, RankedItem chorusOne, RankedItem chorusTwo) {
		Intent intent = new Intent(context,ChorusPartakeActivity.class);
		intent.putExtra("INTENT_KEY_RECID", recId);
		intent.putExtra("INTENT_KEY_CHORUSE_ONE", chorusOne);
		intent.putExtra("INTENT_KEY_CHORUSE_TWO", chorusTwo);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chorus_details_partake_layout);
		// Order matters: the views must be inflated before lookup, and gridView must be set before
		// loadData calls showLoading or showData.
		readIntentExtras();
		initTitleBar();
		initGridView();
		loadData();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppUtils.unbindLayout(findViewById(R.id.rootLayout));
	}
	
	private void showLoading() {
		gridView.setVisibility(View.GONE);
		LinearLayout progressLayout = (LinearLayout)findViewById(R.id.progressLayout);
		progressLayout.setVisibility(View.VISIBLE);
	}
	
	private void hideLoading() {
		LinearLayout progressLayout = (LinearLayout)findViewById(R.id.progressLayout);
		progressLayout.setVisibility(View.GONE);
	}
	
	private void showError(String errorMsg) {
		gridView.setVisibility(View.GONE);
		msgView.setVisibility(View.VISIBLE);
		msgView.setText(errorMsg);
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		String text = "";
		// With 25 or fewer entries, or no list yet, the count line stays hidden.
		if(chorusList == null || chorusList.size() <= 25) {
			moreText.setVisibility(View.GONE);
			return;
		}else {
			
			// For example, with 30 entries and a last visible position of 29, which equals 30 - 1,
			// the count text is built from the count string, then 30, then the info string.
			if(view.getLastVisiblePosition() == view.getCount() - 1) {
				text = AppUtils.getStringRes(R.string.count) + chorusList.size() + AppUtils.getStringRes(R.string.partake_num_info);
				moreText.setText(text);
				moreText.setVisibility(View.VISIBLE);
			}else {
				moreText.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The tapped position indexes chorusList directly, and the item's category value is passed
		// on as the id of the user space to open.
		openUserSpace(chorusList.get(position).getCategory());
	}
	
	/** 打开用户空间 */
	private void openUserSpace(String recId) {
		// A null, empty or whitespace-only id shows a warning toast instead of opening the page.
		if (null != recId && recId.trim().length() > 0) {
			UserSpaceInfoActivity.launch(ChorusPartakeActivity.this, recId);
		} else {
			ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.song_no_loading_succ));
		}
	}
}
