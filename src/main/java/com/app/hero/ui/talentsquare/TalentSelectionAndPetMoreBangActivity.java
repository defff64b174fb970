/*
 * Shows a list of recommended entries fetched from TalentBangLoader, and opens a detail screen
 * when one is tapped. onCreate sets the layout and calls loadData, which wires the header and list
 * and starts a WeakAsyncTask. The task's pre-execute step shows the progress view and its
 * background step fetches the list and packs the outcome into a Message. Its done step hides
 * progress and dispatches that Message on the host. The dispatch stores the fetched list in
 * bangItems, which both the adapter and the item-click handler read. The static helpers take the
 * activity as a parameter so the task builder can call them through method references.
 */
package com.app.hero.ui.talentsquare;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.context.SwipeBackActivity;

import java.util.ArrayList;

import api.TalentBangLoader;

import app.util2.AppUtils;

import app.talent.model.SongDetail;

import app.pay.PayOrderManager;
import app.pay.SongPayListener;

import app.download2.AccountDbManager;

import app.error.NetworkException;

import app.task.WeakAsyncTask;

/**
 * 精选更多界面
 * 
 */
public class TalentSelectionAndPetMoreBangActivity extends SwipeBackActivity
		implements SongPayListener, View.OnClickListener,
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

	private String userId = null;
	private final int MODE_NEW = 1;
	private final int MODE_HOT = 2;
	private final int MODE_FAVORITE = 3;
	private ListView listView = null;

	private BangAdapter adapter = null;

	private boolean loading = false;
	/**
	 * Created on first use by fetchBangs and reused for later fetches.
	 */
	private TalentBangLoader bangService = null;
	private ArrayList<SongDetail> bangItems = null;

	/**
	 * Runs as the task's background step and encodes the outcome in what: 3 with the list in obj
	 * when the loader returned one, 2 when it returned null, 1 on NetworkException.
	 * dispatchMessage has no case for the -1000 placeholder.
	 */
	private Message buildLoadMessage() {

		Message msg = Message.obtain();
		msg.what = -1000;
		try {
			ArrayList<SongDetail> pager = fetchBangs();
			if (pager == null) {
				msg.what = 2;
			} else {
				msg.what = 3;
				msg.obj = pager;
			}

		} catch (NetworkException e) {
			e.printStackTrace();
			msg.what = 1;
		}

		return msg;
	}
	
	/**
	 * A NetworkException from the loader passes up to buildLoadMessage, which turns it into code
	 * 1.
	 */
	private ArrayList<SongDetail> fetchBangs() throws NetworkException{
		if (bangService == null) {
			bangService = new TalentBangLoader();
		}
		return bangService.getMoreBangList();
	}

	
	private void initListView() {
		listView = (ListView) findViewById(R.id.lvContent);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);
	}

	private void initHeader() {
		TextView titleView = (TextView) findViewById(R.id.titleTV);
		titleView.setText(AppUtils
				.getStringRes(R.string.talent_bottom_more_recomment));

		View topLeftLayout = findViewById(R.id.topLeftLayout);
		topLeftLayout.setVisibility(View.VISIBLE);
		topLeftLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Done callback: the result is dropped if the activity is finishing or already destroyed, so
	 * no views are touched after teardown; otherwise progress is hidden before the message is
	 * applied.
	 */
	private static void  deliverResult(TalentSelectionAndPetMoreBangActivity hostActivity, Message msg) {
		if (hostActivity.isFinishing() || hostActivity.destroyed) {
			return;
		}
		hostActivity.hideProgress();
		hostActivity.dispatchMessage(msg);
	}
	
	private void dispatchMessage(Message msg) {
		if (msg == null) {
			return;
		}
		switch (msg.what) {
		case 1:
			showNetError();
			break;
		case 2:
			showGetDataError();
			break;
		case 3:
			// The list is stored before it is shown, because showBangList and onItemClick read
			// bangItems rather than the message.
			bangItems = (ArrayList<SongDetail>) msg.obj;
			showBangList(bangItems);
			break;
		}
	}

	/**
	 * Reads bangItems, not its parameter; a null or empty list shows the empty text instead. The
	 * adapter is built once, around the bangItems list it sees first.
	 */
	private void showBangList(Object data) {

		if (bangItems == null || bangItems.size() <= 0) {
			showEmpty();
			return;
		}

		if (adapter == null) {
			adapter = new BangAdapter(bangItems, this);
		}
		listView.setAdapter(adapter);

		View listViewLayout = findViewById(R.id.listViewLayout);
		listViewLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Each error view shows the tvError text and hides the list layout; deliverResult has already
	 * hidden the progress view.
	 */
	private void showGetDataError() {

		TextView errorTV = (TextView) findViewById(R.id.tvError);
		errorTV.setVisibility(View.VISIBLE);
		errorTV.setText(AppUtils.getStringRes(R.string.get_data_fail));

		View progressLayout = findViewById(R.id.listViewLayout);
		progressLayout.setVisibility(View.GONE);
	}

	/**
	 * Pre-execute step: shows the spinner and hides the list until the result arrives.
	 */
	private void showProgress() {
		View progressLayout = findViewById(R.id.progressLayout);
		progressLayout.setVisibility(View.VISIBLE);
		progressLayout = findViewById(R.id.listViewLayout);
		progressLayout.setVisibility(View.GONE);
	}

	private void hideProgress() {
		View progressLayout = findViewById(R.id.progressLayout);
		progressLayout.setVisibility(View.GONE);

	}

	private void showNetError() {

		TextView errorTV = (TextView) findViewById(R.id.tvError);
		errorTV.setVisibility(View.VISIBLE);
		errorTV.setText(AppUtils.getStringRes(R.string.net_error));

		View progressLayout = findViewById(R.id.listViewLayout);
		progressLayout.setVisibility(View.GONE);
	}

	private void showEmpty() {

		TextView errorTV = (TextView) findViewById(R.id.tvError);
		errorTV.setVisibility(View.VISIBLE);
		errorTV.setText(AppUtils.getStringRes(R.string.live_room_no_favourite_room));

		View progressLayout = findViewById(R.id.listViewLayout);
		progressLayout.setVisibility(View.GONE);
	}

	/**
	 * initListView must run before the task completes, because showBangList uses the listView
	 * field it sets.
	 */
	private void loadData() {
		userId = AccountDbManager.getInstance().getCurrentUserId();
		initHeader();
		initListView();
		WeakAsyncTask.AsyncBuilder<TalentSelectionAndPetMoreBangActivity, Message> builder = WeakAsyncTask.factory.create(this);
		builder.setPreExecute(TalentSelectionAndPetMoreBangActivity::showLoading).setAsyncExec(TalentSelectionAndPetMoreBangActivity::buildLoadMessageFor)
		.setDoneCallback(TalentSelectionAndPetMoreBangActivity::deliverResult).start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.talent_square_bottom_more_layout);
		loadData();
	}

	@Override
	public void onClick(View v) {
	}


	/**
	 * 榜单列表适配器
	 */
	private class BangAdapter extends BaseAdapter {

		private ArrayList<SongDetail> items = null;
		private Activity context = null;

		public BangAdapter(ArrayList<SongDetail> muv, Activity context) {
			items = muv;
			this.context = context;
		}

		public int getCount() {
			return (items == null) ? 0 : items.size();
		}

		public Object getItem(int position) {
			return items.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			ViewHolder holder = null;
			if (convertView == null) {

				view = LayoutInflater.from(context).inflate(
						R.layout.talent_all_bang_listview_item_layout, null);
				holder = new ViewHolder();
				// 名字
				holder.nameView = (TextView) view
						.findViewById(R.id.tv_bangName);

				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}

			SongDetail armv = items.get(position);

			holder.nameView.setText(armv.getTitle());
			return view;
		}

		private class ViewHolder {
			TextView nameView;
		}

		/**
		 * Adapter notifications must reach the list on the main thread: on that thread the base
		 * method runs at once, and from any other thread the call is posted to the main thread.
		 */
		public void notifyDataSetChanged() {

			if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
				super.notifyDataSetChanged();
			} else {
				HeroApplication
						.postToMainThread(() -> notifyDataChangedNow());
			}

		}
		
		/**
		 * Calls the base implementation directly, so the posted call does not pass through the
		 * thread check again.
		 */
		private void notifyDataChangedNow() {
			super.notifyDataSetChanged();
		}

	}

	@Override
	public void onSongSelected(String songId) {

	}


	@Override
	protected void onResume() {
		super.onResume();
		// onSongSelected is empty here, so resuming only checks for a pending payment and shows
		// its verification dialog.
		onSongSelected(null);

		if(PayOrderManager.getInstance().isPayPending()) {
			PayOrderManager.getInstance().showVerifyDialog();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Looks up the tapped row in bangItems by position and passes its duration and title to
		// the detail screen; nothing happens while the list is null or empty.
		if (bangItems != null && bangItems.size() > 0) {
			TalentSquareDetailBangActivity.launch(this,
					bangItems.get(position).getDuration(),
					bangItems.get(position).getTitle());
		}
	}
	
	/**
	 * Method-reference targets for the task builder; each forwards to the instance method on the
	 * host passed in.
	 */
	private static void showLoading(TalentSelectionAndPetMoreBangActivity hostActivity) {
		hostActivity.showProgress();
	}
	private static Message buildLoadMessageFor(TalentSelectionAndPetMoreBangActivity hostActivity) {
		return hostActivity.buildLoadMessage();
	}
}
