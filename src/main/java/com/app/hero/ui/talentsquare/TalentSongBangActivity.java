/*
 * Shows a paged list of songs for the user id passed in the intent: that user's own songs (type 1)
 * or favorites (type 2). The viewer can delete entries when viewing their own list. Pages are
 * fetched on plain threads and reported to handler8 on the main looper, which updates the
 * progress, footer and empty views and merges pages into songs. Paging moves through pageIndex,
 * noMoreData and loadingNext: scrolling to the footer or tapping its retry text requests pageIndex
 * + 1, and only a successful append advances the index. Deleting goes from long-click to option
 * menu to confirm dialog, then to a WeakAsyncTask whose result code removes the row at
 * selectedPosition.
 */
package com.app.hero.ui.talentsquare;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.context.SwipeBackBaseActivity;
import com.app.hero.ui.onlineplayer.OnlinePlayerActivity;

import app.emoji.bean.ScanOptions;

import app.ui.dialog.IndexSelectListener;
import app.ui.dialog.DialogResultListener;
import app.ui.dialog.IosAlertDialog;
import app.ui.dialog.IosListDialog;

import java.util.ArrayList;

import app.ui.adapter4.SongListAdapter;

import api.AccountApi;
import api.SocialApi;

import app.talent.model.SongDraft;

import app.task.WeakAsyncTask;

import app.util2.AppUtils;
import app.util2.ToastDialogHelper;

import app.download2.AccountDbManager;

import app.error.NetworkException;
import app.error.DataFetchException;

public class TalentSongBangActivity extends SwipeBackBaseActivity implements
		View.OnClickListener, AbsListView.OnScrollListener,
		AdapterView.OnItemLongClickListener {
	private LinearLayout footerLayout;
	private TextView footerText;
	/**
	 * Message codes for handler8. The first-page thread sends LOAD_OK, EMPTY, NET_ERROR or
	 * DATA_FAIL; the next-page thread sends APPEND_OK, APPEND_FAIL or LOAD_FAIL.
	 */
	private final int MSG_LOAD_OK = 1, MSG_APPEND_OK = 2, MSG_EMPTY = 13,
			MSG_NET_ERROR = 4, MSG_APPEND_FAIL = 7, MSG_LOAD_FAIL = 11,
			MSG_DATA_FAIL = 12;
	/**
	 * Last page merged into songs, starting at 1; loadFirstPage fetches this page and loadNextPage
	 * the one after it.
	 */
	private int pageIndex = 1;
	private int listType = 1;
	private String userId = null, currentUserId = null;
	/**
	 * Set once a page returns fewer than AppUtils.textSizeSmall items, the page size passed to the
	 * API; it stops scroll-triggered loading and hides the footer.
	 */
	private boolean noMoreData = false;
	/**
	 * Prevents overlapping next-page threads; cleared by APPEND_OK, APPEND_FAIL and LOAD_FAIL.
	 */
	private boolean loadingNext = false;

	private LinearLayout listViewLayout = null, noSongLayout = null;
	private TextView searchResultTip = null, tipText = null;
	private LinearLayout progressLayout = null;
	private AccountApi songPager = null;
	private ArrayList<SongDraft> songs = null;
	private SongListAdapter songAdapter = null;
	private View footerView = null;
	

	/**
	 * Starts the delete task. The pre-execute step shows a loading dialog whose cancel action
	 * cancels this builder, the background step calls buildDeleteMessage, and handleTaskResult
	 * applies the outcome.
	 */
	private void runLoadTask() {
		WeakAsyncTask.AsyncBuilder<TalentSongBangActivity, Message> builder = WeakAsyncTask.factory.create(this);
		builder.setPreExecute(hostActivity -> runTaskWithCancel(builder, hostActivity)).setAsyncExec(TalentSongBangActivity::buildLoadMessageFor)
		.setDoneCallback(TalentSongBangActivity::handleTaskResult).start();
	}

	private Handler handler8 = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {

			// Fetch threads can post after teardown, so messages are dropped once destroyed is
			// set.
			if (destroyed) {
				return;
			}
			switch (msg.what) {
			// First page merged: the footer spinner stays shown for further loading unless the
			// page was already short, then the list or empty state is refreshed.
			case MSG_LOAD_OK:
				progressLayout.setVisibility(View.GONE);
				footerLayout.setVisibility(View.VISIBLE);
				footerText.setVisibility(View.GONE);
				if (noMoreData) {
					footerLayout.setVisibility(View.GONE);
				}
				refreshList();
				break;
			case MSG_APPEND_OK:
				loadingNext = false;
				// appendPage merges the rows and advances pageIndex before the footer is reset, so
				// the noMoreData check below already reflects this page.
				appendPage(msg);
				progressLayout.setVisibility(View.GONE);
				footerLayout.setVisibility(View.VISIBLE);
				footerText.setVisibility(View.GONE);
				if (noMoreData) {
					footerLayout.setVisibility(View.GONE);
				}
				refreshList();
				break;
			case MSG_EMPTY:
				searchResultTip.setText(AppUtils
						.getStringRes(R.string.get_data_fail));
				progressLayout.setVisibility(View.GONE);
				updateEmptyVisibility();
				break;
			case MSG_NET_ERROR:
				progressLayout.setVisibility(View.GONE);
				searchResultTip.setText(AppUtils
						.getStringRes(R.string.net_error));
				updateEmptyVisibility();
				break;
			case MSG_DATA_FAIL:
				ToastDialogHelper.showFailToast(getResources().getString(
						R.string.get_data_fail));
				searchResultTip.setText(AppUtils
						.getStringRes(R.string.get_data_fail));
				progressLayout.setVisibility(View.GONE);
				updateEmptyVisibility();
				break;
			// A network failure on a later page hides the footer spinner and shows the
			// tap-to-retry text. With footerLayout gone, scrolling no longer triggers loading
			// until onClick retries.
			case MSG_APPEND_FAIL:
				loadingNext = false;
				ToastDialogHelper.showWarningToast(getResources().getString(
						R.string.net_error));
				footerLayout.setVisibility(View.GONE);
				footerText.setVisibility(View.VISIBLE);
				break;
			// Covers a null next page or a DataFetchException. Only the toast is shown and the
			// footer is left visible, so a later scroll asks for the same page again.
			case MSG_LOAD_FAIL:
				loadingNext = false;
				ToastDialogHelper.showFailToast(getResources().getString(
						R.string.get_data_fail));
				break;
			}

		}
	};

	/**
	 * Row chosen by long-click; the delete flow reads these after the dialogs close.
	 */
	private int selectedPosition = 0;
	private String selectedSongName = null, selectedSongId = null;
	private int selectedType = 1;
	private final int NO_POSITION = -1;

	/**
	 * Only the first menu entry (index 0) starts deletion; other entries do nothing here.
	 */
	IndexSelectListener menuListener = new IndexSelectListener() {

		public void onIndexSelected(int index) {
			if (index == 0)
				showDeleteConfirm();
		}
	};

	/**
	 * Confirm dialog titled with the selected name; result 1 starts the delete task. On the
	 * own-songs list the prompt depends on selectedType (2, 3, or any other value), while the
	 * favorites list always uses one prompt.
	 */
	private void showDeleteConfirm() {
		IosAlertDialog dialog = new IosAlertDialog(this,
				new DialogResultListener() {

					@Override
					public void onResult(int result) {
						if (result == 1) {
							runLoadTask();
						}
					}
				});
		dialog.enableBothButtons();
		dialog.setTitle(selectedSongName);
		if (listType == 1) {
			if (selectedType == 2) {
				dialog.setMessage(AppUtils.getStringRes(R.string.del_prompt));
			} else if (selectedType == 3) {
				dialog.setMessage(AppUtils
						.getStringRes(R.string.del_file_prompt));
			} else {
				dialog.setMessage(AppUtils
						.getStringRes(R.string.del_current_song));
			}
		} else {
			dialog.setMessage(AppUtils
					.getStringRes(R.string.is_del_current_song));
		}
		dialog.show();
	}

	private static void cancelTask(WeakAsyncTask.AsyncBuilder builder) {
		builder.cancel();
	}
	
	/**
	 * Runs before the background step; the cancel lambda captures the builder, so cancelling the
	 * dialog cancels the pending task.
	 */
	private static void runTaskWithCancel(WeakAsyncTask.AsyncBuilder builder, TalentSongBangActivity hostActivity) {
		hostActivity.showLoadingDialog(()->cancelTask(builder));
	}
	
	/**
	 * Forwards to buildDeleteMessage on the host, which is the only background work this task
	 * does.
	 */
	private static Message buildLoadMessageFor(TalentSongBangActivity hostActivity) {
		return hostActivity.buildDeleteMessage();
	}

	/**
	 * Background step: what carries the API's result code, which handleDeleteResult reads as 0 for
	 * success and 1 for failure, and a NetworkException sets -1. Own songs are removed with
	 * deleteRec and favorites with delFavorite.
	 */
	private Message buildDeleteMessage() {
		Message msg = Message.obtain();
		msg.what = -1000;
		try {
			if (listType == 1) {
				msg.what = SocialApi.getInstance().deleteRec(currentUserId, selectedSongId);
			} else {
				msg.what = SocialApi.getInstance().delFavorite(currentUserId, selectedSongId);
			}
		} catch (NetworkException e) {
			e.printStackTrace();
			msg.what = -1;
		}
		return msg;
	}
	
	/**
	 * Fetches page pageIndex with AppUtils.textSizeSmall items per page. A listType other than 1
	 * or 2 returns null, which loadFirstPage reports as MSG_EMPTY.
	 */
	private ArrayList<SongDraft> fetchSongsPage() throws DataFetchException, NetworkException {
		ArrayList<SongDraft> pager = null;
		switch (listType) {
		case 1:
			pager = songPager.loadMySongs(userId, pageIndex, AppUtils.textSizeSmall);
			break;
		case 2:
			pager = songPager.getFavoriteSongs(userId, pageIndex, AppUtils.textSizeSmall);
			break;
		}
		return pager;
	}
	
	/**
	 * Asks for one page ahead without changing pageIndex, so a failed fetch retries the same page
	 * number. Example: after page 1 this asks for page 2, and appendPage then sets pageIndex to 2.
	 */
	private ArrayList<SongDraft> fetchNextPage() throws DataFetchException, NetworkException {
		ArrayList<SongDraft> pager = null;
		switch (listType) {
		case 1:
			pager = songPager.loadMySongs(userId, pageIndex + 1,
					AppUtils.textSizeSmall);
			break;
		case 2:
			pager = songPager.getFavoriteSongs(userId, pageIndex + 1,
					AppUtils.textSizeSmall);
			break;
		}
		return pager;
	}
	
	/**
	 * Code 0 removes the row at selectedPosition from songs and refreshes the adapter, switching
	 * to the empty view when no rows remain. Codes 1 and -1 only show a toast, and any other code,
	 * such as the -1000 placeholder, is ignored.
	 */
	private void handleDeleteResult(Message msg) {
		if (destroyed) {
			return;
		}
		if (msg == null) {
			return;
		}

		switch (msg.what) {
		case 0:
			songs.remove(selectedPosition);
			songAdapter.notifyDataSetChanged();
			if (songs == null || songs.size() <= 0) {
				showEmptyState(true);
				updateEmptyVisibility();
			}
			ToastDialogHelper.showSuccessToast(AppUtils
					.getStringRes(R.string.del_succ));
			break;
		case 1:
			ToastDialogHelper.showFailToast(AppUtils
					.getStringRes(R.string.del_fail));
			break;
		case -1:
			ToastDialogHelper.showWarningToast(HeroApplication.getInstance().getResources()
					.getString(R.string.net_error));
			break;
		}
	}

	private void initViews() {
		songPager = new AccountApi();

		progressLayout = (LinearLayout) findViewById(R.id.progressLayout);
		progressLayout.setVisibility(View.VISIBLE);
		listViewLayout = (LinearLayout) findViewById(R.id.listViewLayout);
		noSongLayout = (LinearLayout) findViewById(R.id.no_song);
		searchResultTip = (TextView) findViewById(R.id.searchResultTip);

		// 只有查看自己的列表时才允许长按删除
		if (currentUserId != null && currentUserId.trim().length() > 0
				&& currentUserId.equals(userId)) {
			getListView().setOnItemLongClickListener(this);
		}
		getListView().setOnScrollListener(this);
		initFooter();

	}

	/**
	 * The footer row is added to the list, so it counts in getCount and sits at position
	 * songs.size(); the click handlers and the scroll check rely on that.
	 */
	private void initFooter() {
		footerView = LayoutInflater.from(this).inflate(
				R.layout.footer_more_view, null);
		footerLayout = (LinearLayout) footerView
				.findViewById(R.id.moreLayout);
		footerLayout.setVisibility(View.VISIBLE);
		footerText = (TextView) footerView.findViewById(R.id.moreTxt);
		footerText.setOnClickListener(this);
		getListView().addFooterView(footerView);
	}

	private void initTitle() {
		TextView titleView = (TextView) findViewById(R.id.titleTV);
		switch (listType) {
		case 1:
			titleView.setText(AppUtils.getStringRes(R.string.song_name_str));
			break;
		case 2:
			titleView.setText(AppUtils
					.getStringRes(R.string.favorite_name_str));
			break;
		}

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
	 * Done callback for the delete task: skipped once the activity is finishing or destroyed,
	 * otherwise the loading dialog is dismissed before the result is applied.
	 */
	private static void handleTaskResult(TalentSongBangActivity hostActivity, Message resultMessage) {
		if (hostActivity.isFinishing() || hostActivity.destroyed) {
			return;
		}
		hostActivity.dismissLoadingDialog();
		hostActivity.handleDeleteResult(resultMessage);
	}

	/**
	 * Fetches the first page on a new thread, which merges the rows into songs before notifying
	 * handler8. A null page is reported as MSG_EMPTY, while an empty page goes through
	 * MSG_LOAD_OK.
	 */
	private void loadFirstPage() {

		progressLayout.setVisibility(View.VISIBLE);

		new Thread() {
			public void run() {
				try {

					ArrayList<SongDraft> pager = fetchSongsPage();
					if (pager != null) {
						if (songs == null) {
							songs = new ArrayList<SongDraft>();
						}
						// A page shorter than the requested size is treated as the last one, so
						// further loading stops.
						if (pager.size() < AppUtils.textSizeSmall) {
							noMoreData = true;
						}
						if (pager != null && pager.size() > 0) {
							songs.addAll(pager);
						}
						handler8.sendEmptyMessage(MSG_LOAD_OK);
					} else {
						handler8.sendEmptyMessage(MSG_EMPTY);
					}
				} catch (NetworkException e1) {
					handler8.sendEmptyMessage(MSG_NET_ERROR);
				} catch (DataFetchException e) {
					handler8.sendEmptyMessage(MSG_DATA_FAIL);
				}
			}
		}.start();
	}

	private void loadNextPage() {
		if (loadingNext) {
			return;
		}
		loadingNext = true;
		new Thread() {
			public void run() {
				try {

					ArrayList<SongDraft> pager = fetchNextPage();
                     // Nothing is posted once the activity has been destroyed.
                     if (destroyed) {
						return;
					}
					if (pager == null) {
						handler8.sendEmptyMessage(MSG_LOAD_FAIL);
					} else {
						Message msg = Message.obtain();
						msg.what = MSG_APPEND_OK;
						msg.obj = pager;
						handler8.sendMessage(msg);
					}
				} catch (NetworkException e1) {
					handler8.sendEmptyMessage(MSG_APPEND_FAIL);
				} catch (DataFetchException e) {
					handler8.sendEmptyMessage(MSG_LOAD_FAIL);
				}
			}
		}.start();
	}

	/**
	 * fromServer false means no list was received and shows the network error text. True shows the
	 * owner a prompt for the list type and other viewers a generic no-data text. The owner check
	 * re-reads the current user id into a local that shadows the field.
	 */
	private void showEmptyState(boolean fromServer) {
		if (fromServer) {
			String currentUserId = AccountDbManager.getInstance()
					.getCurrentUserId();
			if (currentUserId != null && currentUserId.equals(userId)) {
				switch (listType) {
				case 1:
					searchResultTip.setText(AppUtils
							.getStringRes(R.string.no_upload_share_song));
					break;
				case 2:
					searchResultTip.setText(AppUtils
							.getStringRes(R.string.find_good_song_favorite));
					break;
				}
			} else {
				searchResultTip.setText(AppUtils
						.getStringRes(R.string.no_data));
			}
		} else {
			searchResultTip.setText(getResources().getString(
					R.string.net_error));
		}
	}

	private void showList() {
		listViewLayout.setVisibility(View.VISIBLE);
		noSongLayout.setVisibility(View.GONE);
	}

	/**
	 * Records the long-pressed row for the delete flow. The caller passes the item's artist as the
	 * name shown in the confirm title, its title as the id sent to the delete call, and its
	 * version as the type that picks the prompt.
	 */
	private void showSongMenu(int selectedPosition, String singerName,
			String songName, int songType) {
		this.selectedPosition = selectedPosition;
		selectedSongName = singerName;
		selectedSongId = songName;
		selectedType = songType;
		IosListDialog iosListDialog = new IosListDialog(this, menuListener);
		// Each list type takes its entries from its own string array, each wrapped with its index
		// so menuListener can match index 0.
		if (listType == 1) {
			ArrayList<ScanOptions> items = new ArrayList<ScanOptions>();
			String[] itemStrs = AppUtils
					.getStringArray2(R.array.TBA_MENU_MYSONG);
			for (int index = 0; index < itemStrs.length; index++) {
				items.add(new ScanOptions(index, itemStrs[index]));
			}
			iosListDialog.setItems(items);
		} else {
			ArrayList<ScanOptions> items = new ArrayList<ScanOptions>();
			String[] itemStrs = AppUtils
					.getStringArray2(R.array.TBA_MENU_FAVORITE);
			for (int index = 0; index < itemStrs.length; index++) {
				items.add(new ScanOptions(index, itemStrs[index]));
			}
			iosListDialog.setItems(items);
		}
		iosListDialog.show();
	}

	/**
	 * Switches from the list to the empty view; the visibility checks make a repeat call harmless
	 * when the empty view is already showing.
	 */
	private void updateEmptyVisibility() {
		if (noSongLayout != null && noSongLayout.getVisibility() == View.GONE) {
			noSongLayout.setVisibility(View.VISIBLE);
		}
		if (listViewLayout != null
				&& listViewLayout.getVisibility() == View.VISIBLE) {
			listViewLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Runs on the main thread for APPEND_OK. A null or short page sets noMoreData, non-empty rows
	 * are appended, and pageIndex advances even for an empty page.
	 */
	private void appendPage(Message msg) {
		if (msg == null) {
			return;
		}
		@SuppressWarnings("unchecked")
		ArrayList<SongDraft> result = (ArrayList<SongDraft>) msg.obj;
		if (result == null || (result.size() < AppUtils.textSizeSmall)) {
			noMoreData = true;
		}
		if (result != null && result.size() > 0) {
			if (songs == null) {
				songs = new ArrayList<SongDraft>();
			}
			songs.addAll(result);
		}
		pageIndex++;
	}

	/**
	 * Null songs means the first load never produced a list, so the network error text is shown;
	 * an empty list gets the server empty prompt. The adapter is created once, and later refreshes
	 * hand it the same list.
	 */
	private void refreshList() {
		if (songs == null) {
			showEmptyState(false);
			return;
		}
		if (songs.size() <= 0) {
			showEmptyState(true);
		} else {
			showList();
			if (songAdapter == null) {
				songAdapter = new SongListAdapter(this, 1, songs, getListView(), null);
				setListAdapter(songAdapter);
			} else {
				songAdapter.setSongs(songs);
				songAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		// Taps on the footer row, at position songs.size(), fall past the last song and are
		// ignored. Example: with 20 songs the footer is position 20, and 20 > 19 returns.
		if (position > songs.size() - 1) {
			return;
		}
		OnlinePlayerActivity.start(this, songs.get(position).getTitle(), false);
	}

	@Override
	public void onClick(View v) {
		// Only the footer retry text has this listener, so a tap requests the next page.
		if (footerText == v) {
			loadNextPage();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Intent extras and the current user id must be read before initViews and initTitle, which
		// use listType and compare currentUserId with userId to enable long-click deletion.
		listType = getIntent().getIntExtra("type", 1);
		userId = getIntent().getStringExtra("user_id");
		setContentView(R.layout.talent_mysong_layout);

		currentUserId = AccountDbManager.getInstance().getCurrentUserId();

		initViews();
		initTitle();
		loadFirstPage();

	}

	@Override
	protected void onDestroy() {
		// Pending API requests are cancelled before the activity is torn down.
		if (songPager != null) {
			songPager.cancelRequests();
			songPager = null;
		}
		super.onDestroy();
		AppUtils.unbindLayout(findViewById(R.id.rootLayout));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// A long-press on the footer row is consumed but does nothing; the owner check repeats the
		// one in initViews.
		if (position > songs.size() - 1) {
			return true;
		}
		if (currentUserId != null && currentUserId.trim().length() > 0
				&& currentUserId.equals(userId)) {
			showSongMenu(position, songs.get(position).getArtist(), songs
					.get(position).getTitle(), songs.get(position).getVersion());
		}
		return true;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loading starts on a scroll-state change while the last row (the footer) is in view and
		// the footer spinner is visible. APPEND_FAIL hides that spinner, so after a failure only
		// the retry text can load again.
		if (noMoreData) {
			return;
		}
		// 滚动到底部且底部栏可见时加载下一页
		if (view.getLastVisiblePosition() == view.getCount() - 1) {
			if (footerLayout.getVisibility() == View.VISIBLE) {
				loadNextPage();
			}
		}
	}
}
