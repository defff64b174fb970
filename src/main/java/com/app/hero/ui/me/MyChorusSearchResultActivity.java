package com.app.hero.ui.me;

import app.listener.ItemActionCallback;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.async.function.Consumer;
import app.download2.AccountDbManager;
import app.emoji.bean.RawResponse;
import app.emoji.bean.ScanOptions;
import app.error.DataFetchException;
import app.error.NetworkException;
import app.http.UserSpaceService;
import app.order.Item;
import app.task.WeakAsyncTask;
import app.ui.adapter.ChorusListAdapter;
import app.ui.dialog.IndexSelectListener;
import app.ui.dialog.IosListDialog;
import app.ui.dialog.PositionCallback;
import app.ui.dialog.PriorityDialog;
import app.util2.AppUtils;
import app.util2.ToastDialogHelper;

import com.app.hero.ui.R;
import com.app.hero.ui.context.ScreenAdapter;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.onlineplayer.OnlinePlayerActivity;

import api.SocialApi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Search result page for the song list. The page loads the search result into
 * the list and supports paging, song playing, deletion, setting as priority
 * and the photo display setting.
 */
public class MyChorusSearchResultActivity extends SwipeBackActivity implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener, ItemActionCallback {

	/**
	 * The message that load initial result success.
	 */
	private final int MSG_RESULT_LOADED = 0;

	/**
	 * The message no result when loading initial result.
	 */
	private final int MSG_EMPTY_RESULT = 1;

	/**
	 * The message that failed to to retrieve the result due to network error
	 * when loading the initial result.
	 */
	private final int MSG_NET_ERROR = 2;

	/**
	 * The message that load next page result is success.
	 */
	private final int MSG_MORE_LOADED = 3;

	/**
	 * The message that load next page result is failed due to network error.
	 */
	private final int MSG_MORE_NET_ERROR = 4;

	/**
	 * The message that load next page result is failed.
	 */
	private final int MSG_MORE_FAILED = 5;

	/**
	 * The message that delete is successful.
	 */
	private final int MSG_DELETED = 6;

	/**
	 * The message delete song but the result shows server failed.
	 */
	private final int MSG_DELETE_FAIL_NOTICE = 7;

	/**
	 * New message codes only need to differ from each other and from -1000.
	 */
	private final int MSG_PRIORITY_SET = 23;

	private final int MSG_PRIORITY_FAILED = 24;

	private final int MSG_SERVER_ERROR = 25;

	private final int MSG_PHOTO_SHOWN = 26;

	private final int MSG_PHOTO_FAILED = 27;

	// Index of selected item in result list for operation.
	private int selectedIndex = 0;

	// Current page number.
	private int currentPage = 1;

	private String userId = null;

	// Flag of load data in background.
	private boolean loadingMore = false;

	// Flag indicates if already retrieved the last page.
	private boolean endReached = false;

	private String selectedSongId = null;

	// The ordering number of song to set priority.
	private int selectedItemNo = 0;

	private String selectedSongName = null;

	private Item selectedItem = null;

	// Search result list.
	private ArrayList<Item> resultList = null;

	// ID of deleted songs(start with this search process).
	private ArrayList<String> deletedSongIds = null;

	private ArrayList<String> settingRecords = null;

	private HashMap<String, Integer> photoStatusMap = null;

	private UserSpaceService searchService = null;

	private ChorusListAdapter resultAdapter = null;

	private String keyword = null;

	private LinearLayout progressLayout = null;

	// Component of result list.
	private ListView resultListView = null;

	private TextView errorText = null;

	private LinearLayout infoLayout = null;
	// Footer view for loading next page data.
	private LinearLayout loadMoreLayout = null;

	private TextView loadMoreText = null;

	private View footerView = null;

	private View rightLayout = null;

	private boolean editMode = false;

	private Dialog optionDialog = null;

	private View optionDialogView = null;

	private int searchType = 0;

	/** 异步加载时，处理加载返回 */
	private Handler messageHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Messages arriving after the activity is destroyed are dropped so they never touch
			// released views.
			if (MyChorusSearchResultActivity.this.destroyed) {
				return;
			}
			MyChorusSearchResultActivity.this.dispatchMessage(msg);
		}
	};

	private IosListDialog itemMenu = null;

	/**
	 * The callback function for loading initial data.
	 */
	private static void handleLoadDone(MyChorusSearchResultActivity ctx, Message msg) {
		// When the activity is finishing, the progress layout is left as is and the message is
		// dropped.
		if (ctx.isFinishing() || ctx.destroyed) {
			return;
		}
		ctx.progressLayout.setVisibility(View.GONE);
		ctx.dispatchMessage(msg);
	}

	private static void handleNextPage(MyChorusSearchResultActivity ctx, Message msg) {
		if (ctx.isFinishing() || ctx.destroyed) {
			return;
		}
		ctx.dispatchMessage(msg);
		// Cleared on the main thread only after the page has been appended and currentPage
		// advanced.
		ctx.loadingMore = false;
	}

	/**
	 * This function actually will run on background thread.
	 * 
	 */
	private Message loadFirstPage() {
		Message msg = Message.obtain();
		// -1000 matches no case in dispatchMessage, so a message left at this value is ignored
		// there.
		msg.what = -1000;
		// Load data from network.
		try {

			// Requests one page of AppUtils.textSizeSmall items, with userId passed for both user
			// arguments.
			ArrayList<Item> resultItems = searchService.searchSongs(userId, userId, currentPage, AppUtils.textSizeSmall, keyword, this.searchType);
			if (resultItems != null) {// Success
				// resultList is only assigned on success, and MSG_RESULT_LOADED is only set after
				// that, so showResultList can read it.
				resultList = new ArrayList<Item>();

				if (resultItems.size() < AppUtils.textSizeSmall) {
					// Last page, do not load any more.
					endReached = true;
				}

				resultList.addAll(resultItems);

				msg.what = MSG_RESULT_LOADED;
			} else {
				msg.what = MSG_EMPTY_RESULT;
			}

		} catch (NetworkException e) {
			// Failed to complete due to network error.
			msg.what = MSG_NET_ERROR;

			e.printStackTrace();

		} catch (DataFetchException ex) {
			// Failed due to invalid data retrieved from server.
			msg.what = MSG_EMPTY_RESULT;

			// Invalid data is shown to the user as an empty result, not as an error.
			ex.printStackTrace();
		}

		return msg;
	}

	/**
	 * Load next page of search result(this function will run on background
	 * thread, so any change of data structure will be delayed to perform in
	 * main thread).
	 */
	private Message loadNextPage() {
		Message msg = Message.obtain();
		msg.what = -1000;

		try {
			// The page asked for is always currentPage + 1, and currentPage only advances in
			// appendResults on the main thread, so a failed load leaves it unchanged and a retry
			// asks for the same page.
			ArrayList<Item> resultItems = searchService.searchSongs(userId, userId, currentPage + 1, AppUtils.textSizeSmall, keyword, searchType);

			if (resultItems != null) {// Success
				msg.what = MSG_MORE_LOADED;
				msg.obj = resultItems;
			} else {
				msg.what = MSG_MORE_FAILED;
			}
		} catch (NetworkException e) {
			// Failed to load result due to network error, user can try
			// again at the end of the list.
			msg.what = MSG_MORE_NET_ERROR;
			e.printStackTrace();
		} catch (DataFetchException ex) {
			// Failed to retrieve the data from server, user can try
			// later.
			msg.what = MSG_MORE_FAILED;
			ex.printStackTrace();
		}

		return msg;
	}

	private Message setPriorityMessage(int priority) {
		Message msg = Message.obtain();
		msg.what = -1000;

		try {
			int result = searchService.setPriority(selectedSongId, priority, 2); // 0成功；其他失败
			if (result == 0) {
				// The new sort key, the record and the re-sort are applied on the main thread when
				// MSG_PRIORITY_SET is handled, before the adapter is refreshed.
				msg.obj = selectedItem;
				msg.arg1 = priority;
				msg.what = MSG_PRIORITY_SET;
			} else {
				msg.what = MSG_PRIORITY_FAILED;
			}

		} catch (NetworkException e) {
			msg.what = MSG_SERVER_ERROR;
		}

		return msg;
	}

	private Message deleteSongMessage() {

		Message msg = Message.obtain();
		msg.what = -1000;

		try {
			int result = SocialApi.getInstance().deleteRec(userId, selectedSongId);

			// Any result other than 0, 1 or -1 keeps -1000 and shows nothing.
			switch (result) {
				case 0: {
					msg.what = MSG_DELETED;
					break;
				}
				case 1: {
					msg.what = MSG_DELETE_FAIL_NOTICE;
					break;
				}
				case -1: {
					msg.what = MSG_SERVER_ERROR;
				}
			}

		} catch (NetworkException ex) {
			msg.what = MSG_SERVER_ERROR;
		}

		return msg;
	}

	/**
	 * Process the message.
	 * 
	 */
	private void dispatchMessage(Message msg) {
		if (msg == null) {
			return;
		}

		switch (msg.what) {
			case MSG_RESULT_LOADED:
				showResultList();
				break;
			case MSG_EMPTY_RESULT:
				showEmptyState();
				break;
			case MSG_NET_ERROR:
				showNetError();
				break;
			case MSG_MORE_LOADED:
				appendResults(msg);
				break;
			case MSG_MORE_NET_ERROR:
				showLoadError(MSG_MORE_NET_ERROR);
				break;
			case MSG_MORE_FAILED:
				showLoadError(MSG_MORE_FAILED);
				break;
			case MSG_DELETE_FAIL_NOTICE: {
				ToastDialogHelper.showFailToast(getResources().getString(R.string.del_fail));
				break;
			}
			// This relies on selectedIndex still pointing at the item chosen when the delete
			// started. The ID must be read before the item is removed.
			case MSG_DELETED:
				// Mark the ID of deleted song.
				addDeletedSong(resultList.get(selectedIndex).getProductCode());

				// Remove the deleted song from the result list.
				resultList.remove(selectedIndex);

				ToastDialogHelper.showSuccessToast(AppUtils.getStringRes(R.string.del_succ));

				// Deleting the last item closes the page, and finish() hands the deleted IDs back
				// to the caller.
				if (resultList.size() > 0) {

					resultAdapter.notifyDataSetChanged();

				} else {
					finish();
				}
				break;
			case MSG_PRIORITY_SET:
				if (msg.obj != null) {
					Item prioritizedItem = (Item) msg.obj;
					prioritizedItem.setSortKey(msg.arg1);
					// Each entry is the product code, then "&&", then the new key, so code "A7" set
					// to 3 gives "A7&&3". Every successful change adds an entry, so one song can
					// appear more than once. showPriorityDialog creates settingRecords before any
					// priority task starts.
					settingRecords.add(prioritizedItem.getProductCode() + "&&" + prioritizedItem.getSortKey());
					Collections.sort(resultList);
				}
				resultAdapter.notifyDataSetChanged();
				ToastDialogHelper.showSuccessToast(getResources().getString(R.string.seting_priority_succ));
				break;
			case MSG_PRIORITY_FAILED:
				ToastDialogHelper.showFailToast(getResources().getString(R.string.setting_priority_fail));
				break;

			case MSG_SERVER_ERROR: {
				ToastDialogHelper.showWarningToast(getResources().getString(R.string.net_error)); // 自定义toast
				break;
			}
			case MSG_PHOTO_SHOWN:
				// The local toggle decides the new state, not the server response, and the
				// recorded value always equals the status that was sent. For example, a selectable
				// item shows menu entry 3, which sends 1; the toggle makes it unselectable and 1
				// is recorded.
				resultList.get(selectedIndex).selectable = !resultList.get(selectedIndex).selectable;
				if (resultList.get(selectedIndex).selectable) {
					recordPhotoStatus(selectedSongId, 0);
				} else {
					recordPhotoStatus(selectedSongId, 1);
				}
				ToastDialogHelper.showSuccessToast("设置成功");
				break;
			case MSG_PHOTO_FAILED:
				String message = (String) msg.obj;
				// A null or blank server message falls back to a generic failure text.
				if (message == null || message.trim().length() == 0) {
					message = "设置失败";
				}
				ToastDialogHelper.showFailToast(message);
				break;
		}
	}

	private void setPhotoStatus(final int status) {
		WeakAsyncTask.Companion.<MyChorusSearchResultActivity, Message>from(this)
				.setPreExecute((ctx) -> {
					ctx.progressLayout.setVisibility(View.VISIBLE);
				})
				.setAsyncExec((ctx) -> {
					return ctx.setPhotoStatusMessage(status);
				})
				.setDoneCallback((ctx, msg) -> {
					if (ctx.isFinishing() || ctx.destroyed) {
						return;
					}
					ctx.progressLayout.setVisibility(View.GONE);
					ctx.dispatchMessage(msg);
				})
				.start();
	}

	private Message setPhotoStatusMessage(int status) {
		Message msg = Message.obtain();
		try {
			RawResponse response = searchService.getPhotoStatus(selectedSongId, status);
			if (response != null) {
				if (response.code == 0) {
					msg.what = MSG_PHOTO_SHOWN;
				} else {
					msg.what = MSG_PHOTO_FAILED;
					msg.obj = response.message;
				}
			} else {
				msg.what = MSG_PHOTO_FAILED;
			}
		} catch (Exception ex) {
			msg.what = MSG_PHOTO_FAILED;
		}
		return msg;
	}

	/**
	 * Setting the result into the list, if result list is empty, show no data
	 * prompts in screen.
	 */
	private void showResultList() {
		// An empty list from the server still arrives as MSG_RESULT_LOADED. It gets the same empty
		// text as MSG_EMPTY_RESULT, and the edit button stays hidden.
		if (resultList != null && resultList.size() <= 0) {
			errorText.setVisibility(View.VISIBLE);
			if (keyword != null && keyword.length() > 0) {
				errorText.setText(String.format(AppUtils.getStringRes(R.string.no_search_result_mysong), keyword));
			} else {
				errorText.setText(AppUtils.getStringRes(R.string.no_search_with_content));
			}
			infoLayout.setVisibility(View.GONE);
			rightLayout.setVisibility(View.GONE);
		} else {
			rightLayout.setVisibility(View.VISIBLE);
			// Show results in screen.
			if (resultAdapter == null) {
				resultAdapter = new ChorusListAdapter(this, resultListView, this);
			}

			// The adapter is created once and kept, and the current list is handed to it on every
			// call.
			resultAdapter.setItems(resultList);
			resultListView.setAdapter(resultAdapter);
			infoLayout.setVisibility(View.VISIBLE);
		}

		hideLoadMore();
	}

	/**
	 * Show the case the result is empty.
	 */
	private void showEmptyState() {
		// Show no data message in screen.
		errorText.setVisibility(View.VISIBLE);
		if (keyword != null && keyword.length() > 0) {
			errorText.setText(String.format(AppUtils.getStringRes(R.string.no_search_result_mysong), keyword));
		} else {
			errorText.setText(AppUtils.getStringRes(R.string.no_search_with_content));
		}
	}

	/**
	 * Helper function to hide the load more footer if already retrieved all
	 * result.
	 */
	private void hideLoadMore() {
		// This only ever hides. Once endReached is set the footer is never shown again.
		if (endReached) {
			loadMoreLayout.setVisibility(View.GONE);
			loadMoreText.setVisibility(View.GONE);
		}
	}

	/**
	 * Append new result to the UI list.
	 */
	@SuppressWarnings("unchecked")
	private void appendResults(Message msg) {

		// Only MSG_MORE_LOADED reaches here. The cast relies on loadNextPage putting the list from
		// searchSongs into obj.
		if (msg == null || msg.obj == null) {
			return;
		}

		ArrayList<Item> updates = (ArrayList<Item>) msg.obj;

		// A page shorter than AppUtils.textSizeSmall is the last one. With that value at 20, a
		// page of 20 keeps paging and a page of 19 stops it. When the last page happens to be
		// full, one more request returns fewer items, possibly 0, before the footer hides.
		if (updates == null || updates.size() < AppUtils.textSizeSmall) {
			// End of pages.
			endReached = true;
		}

		hideLoadMore();

		if (updates != null && updates.size() > 0) {

			resultList.addAll(updates);

			resultAdapter.notifyDataSetChanged();
		}

		// This advances even when the page came back empty.
		currentPage++;
	}

	/**
	 * Show network error in the screen.
	 */
	private void showNetError() {
		errorText.setVisibility(View.VISIBLE);
		errorText.setText(AppUtils.getStringRes(R.string.net_error));
	}

	/**
	 * Load the next page in background unless a load is already running.
	 */
	private void loadMore() {
		if (loadingMore) {
			return;
		}

		loadingMore = true;

		WeakAsyncTask.Companion.<MyChorusSearchResultActivity, Message>from(this).setAsyncExec((ctx) -> {
			return ctx.loadNextPage();
		}).setDoneCallback((ctx, msg) -> {
			handleNextPage(ctx, msg);
		}).start();
	}

	private void showPriorityDialog() {
		if (settingRecords == null) {
			settingRecords = new ArrayList<String>();
		}

		PositionCallback callback = new PositionCallback() {

			@Override
			public void onPosition(final int position) {
				// Choosing the current position skips the server and reports success directly. No
				// entry is added to settingRecords in that case.
				if (position == selectedItemNo) {
					messageHandler.sendEmptyMessage(MSG_PRIORITY_SET);
					return;
				}

				WeakAsyncTask.AsyncBuilder<MyChorusSearchResultActivity, Message> builder = WeakAsyncTask.Companion.from(MyChorusSearchResultActivity.this);
				builder.setPreExecute((Consumer<MyChorusSearchResultActivity>) (ctx) -> {
							ctx.showLoadingDialog(() -> {
								builder.cancel();
							});
						}).setAsyncExec((ctx) -> {
							return ctx.setPriorityMessage(position);
						}).setDoneCallback((ctx, msg) -> {
							if (ctx.isFinishing() || ctx.destroyed) {
								return;
							}
							ctx.dismissLoadingDialog();
							ctx.dispatchMessage(msg);
						}).start();

			}
		};

		PriorityDialog singleSelectionDialog = new PriorityDialog(this, selectedItemNo, callback);
		singleSelectionDialog.setTitle(AppUtils.getStringRes(R.string.setring_priority));
		singleSelectionDialog.show();

	}

	private void showItemMenu() {
		IndexSelectListener listener = new IndexSelectListener() {

			@Override
			public void onIndexSelected(int index) {

				// These indexes match the ids in buildMenuItems: 1 deletes, 2 sets priority, 3
				// sends status 1 and 4 sends status 0. Only one of 3 and 4 is ever listed,
				// depending on selectable.
				if (index == 1) {
					showDeleteDialog();
				} else if (index == 2) {
					showPriorityDialog();
				} else if (index == 3) {
					setPhotoStatus(1);
				} else if (index == 4) {
					setPhotoStatus(0);
				}
			}
		};
		itemMenu = new IosListDialog(this, listener);
		itemMenu.setItems(buildMenuItems());
		itemMenu.show();
	}

	private void showDeleteDialog() {

		// The dialog is built once and reused. Its text and click listeners are reset on every
		// call so they refer to the currently selected song.
		if (optionDialog == null) {
			optionDialogView = LayoutInflater.from(this).inflate(R.layout.exit_record_dialog, null, false);

			optionDialog = new Dialog(this, R.style.PlayerDialogStyle);
			optionDialog.setCancelable(false);
			optionDialog.setCanceledOnTouchOutside(false);
			optionDialog.setContentView(optionDialogView);
		}

		TextView tv = (TextView) optionDialogView.findViewById(R.id.exit_back_tips);
		tv.setText("您确认要删除作品《" + selectedSongName + "》？");

		Button deleteBtn = (Button) optionDialogView.findViewById(R.id.ensure_exit_record_btn);
		deleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				optionDialog.dismiss();

				WeakAsyncTask.AsyncBuilder<MyChorusSearchResultActivity, Message> builder = WeakAsyncTask.Companion.from(MyChorusSearchResultActivity.this);
				builder.setPreExecute((Consumer<MyChorusSearchResultActivity>) (ctx) -> {
							ctx.showLoadingDialog(() -> {
								builder.cancel();
							});
						}).setAsyncExec((ctx) -> {
							return ctx.deleteSongMessage();
						}).setDoneCallback((ctx, msg) -> {
							if (ctx.isFinishing() || ctx.destroyed) {
								return;
							}
							ctx.dismissLoadingDialog();
							ctx.dispatchMessage(msg);
						}).start();
			}
		});

		// 取消按钮
		RelativeLayout backLayout = (RelativeLayout) optionDialogView.findViewById(R.id.exit_record_rel);
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				optionDialog.dismiss();
			}
		});

		optionDialog.show();
		WindowManager.LayoutParams p = optionDialog.getWindow().getAttributes(); // 获取对话框当前的参数值
		// The dialog width is the screen width minus a scaled 100. If 100 scales to 150 px on a
		// 1080 px screen, the dialog is 930 px wide.
		p.width = ScreenAdapter.screenWidth - ScreenAdapter.scaleIntToPx(100);
		optionDialog.getWindow().setAttributes(p); // 设置生效
	}

	private ArrayList<ScanOptions> buildMenuItems() {
		ArrayList<ScanOptions> models = new ArrayList<ScanOptions>();
		models.add(new ScanOptions(1, "删除"));
		models.add(new ScanOptions(2, "优先级"));
		if (this.selectedItem != null && this.selectedItem.selectable) {
			models.add(new ScanOptions(3, "只显示我的照片（已关闭）"));
		} else {
			models.add(new ScanOptions(4, "只显示我的照片", true));
		}

		return models;
	}

	/**
	 * show item operation listener.
	 */
	private void showItemOptions(int itemIndex) {
		if (resultList == null || itemIndex >= resultList.size()) {
			return;
		}
		selectedIndex = itemIndex;

		selectedItem = resultList.get(itemIndex);
		selectedSongId = selectedItem.getProductCode();

		selectedItemNo = selectedItem.getSortKey();

		selectedSongName = selectedItem.getProductName();

		IosListDialog dialog = new IosListDialog(this, null);
		IndexSelectListener listener = new IndexSelectListener() {

			@Override
			public void onIndexSelected(int index) {
				// This menu uses its own ids, with 0 for priority and 1 for delete, unlike
				// showItemMenu.
				switch (index) {
					case 0:// 优先级排序
						showPriorityDialog();
						break;
					case 1:// 删除
						showDeleteDialog();
						break;
				}
			}
		};

		ArrayList<ScanOptions> models = new ArrayList<ScanOptions>();
		models.add(new ScanOptions(0, AppUtils.getStringRes(R.string.setring_priority)));
		models.add(new ScanOptions(1, AppUtils.getStringRes(R.string.del_song)));
		dialog.setItems(models);
		dialog.setListener(listener);
		dialog.show();
	}

	/**
	 * Start the search result page for the keyword and search type.
	 */
	public static void launchForResult(Activity activity, String keyword, int searchType, int requestCode) {
		Intent intent = new Intent(activity, MyChorusSearchResultActivity.class);
		// These extra keys must match the ones read in initData.
		intent.putExtra("KEY_WORD", keyword);
		intent.putExtra("searchType", searchType);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Add the deleted song ID into the list.
	 */
	private void addDeletedSong(String songId) {
		if (deletedSongIds == null) {
			deletedSongIds = new ArrayList<String>();
		}

		deletedSongIds.add(songId);
	}

	/**
	 * Initialize the footer(the load more section at the bottom of the list)
	 */
	private void initFooter() {
		// 初始化footer
		footerView = LayoutInflater.from(this).inflate(R.layout.footer_more_view, null);
		loadMoreLayout = (LinearLayout) footerView.findViewById(R.id.moreLayout);
		loadMoreLayout.setVisibility(View.VISIBLE);
		loadMoreText = (TextView) footerView.findViewById(R.id.moreTxt);
		loadMoreText.setOnClickListener(this);
	}

	/**
	 * Set listeners on UI component.
	 */
	private void initViews() {
		initFooter();

		// 初始化ListView
		resultListView = (ListView) findViewById(R.id.lvContent);
		errorText = (TextView) findViewById(R.id.tvError);
		progressLayout = (LinearLayout) findViewById(R.id.progress);
		infoLayout = (LinearLayout) findViewById(R.id.llInfo);

		// The footer is added before any adapter is set, which ListView on older Android versions
		// requires. setAdapter is only called later, in showResultList.
		resultListView.addFooterView(footerView);
		resultListView.setOnScrollListener(this);
		resultListView.setOnItemClickListener(this);
		resultListView.setOnItemLongClickListener(this);
	}

	private void loadData() {
		WeakAsyncTask.Companion.<MyChorusSearchResultActivity, Message>from(this).setPreExecute((ctx) -> {
			ctx.progressLayout.setVisibility(View.VISIBLE);
		}).setAsyncExec((ctx) -> {
			return ctx.loadFirstPage();
		})
				.setDoneCallback((ctx, msg) -> {
					handleLoadDone(ctx, msg);
				}).start();
	}

	/**
	 * initialize the title bar.
	 */
	private void initTitleBar() {
		TextView title = (TextView) findViewById(R.id.titleTV);
		title.setText(R.string.search_result);

		View backLayout = findViewById(R.id.topLeftLayout);
		backLayout.setVisibility(View.VISIBLE);
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		rightLayout = findViewById(R.id.topRightLayout);
		rightLayout.setVisibility(View.GONE);
		final TextView rightText = (TextView) findViewById(R.id.topRightTV);
		rightText.setVisibility(View.VISIBLE);
		rightText.setText("编辑");
		rightLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!editMode) {
					editMode = true;
					rightText.setText("完成");
				} else {
					editMode = false;
					rightText.setText("编辑");
				}
				if (resultAdapter != null) {
					// The adapter reads selectMode when it refreshes. Before results arrive there
					// is no adapter, and the mode lives only in editMode.
					resultAdapter.selectMode = editMode;
					resultAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Initialize the members.
	 */
	private void initData() {
		Intent intent = getIntent();
		keyword = intent.getStringExtra("KEY_WORD");
		searchType = intent.getIntExtra("searchType", 0);

		// Create search service.
		searchService = new UserSpaceService();

		userId = AccountDbManager.getInstance().getCurrentUserId();

		// The title bar comes first because showResultList uses rightLayout. initViews must also
		// run before loadData starts the first request.
		initTitleBar();

		initViews();

		loadData();
	}

	/** 显示加载出错 */
	private void showLoadError(int msgType) {
		// Hiding the spinner layout also stops onScrollStateChanged from loading. The visible text
		// then acts as the retry button handled in onClick.
		loadMoreLayout.setVisibility(View.GONE);
		loadMoreText.setVisibility(View.VISIBLE);

		if (msgType == MSG_MORE_FAILED) {
			loadMoreText.setText(AppUtils.getStringRes(R.string.load_data_fail_again_try));
			ToastDialogHelper.showFailToast(AppUtils.getStringRes(R.string.loading_fail_str));
		} else if (msgType == MSG_MORE_NET_ERROR) {
			loadMoreText.setText(AppUtils.getStringRes(R.string.net_error_str));
			ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.net_error));
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_mysong_search_result_layout);

		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK: {
				// Back goes through finish() so the result intent is always set.
				exitActivity();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Open player to play the song.
	 */
	private void openPlayer(int itemIndex) {
		// The upper bound keeps a tap on the footer row, whose position equals resultList.size(),
		// from opening the player.
		if (resultList != null && itemIndex < resultList.size()) {
			OnlinePlayerActivity.start(this, resultList.get(itemIndex).getProductCode(), false);
		}
	}

	/**
	 * exit activity.
	 */
	private void exitActivity() {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		AppUtils.unbindLayout(findViewById(R.id.rootLayout));

		if (resultAdapter != null) {
			resultAdapter = null;
		}

	}

	/**
	 * Return the result back by setting the result list in return data.
	 */
	@Override
	public void finish() {
		Intent data = new Intent();
		// Each of the three values stays null if the user never took that action on this page.
		data.putExtra("RESULT_DATA", deletedSongIds);
		data.putExtra("RECORD_INFO", settingRecords);
		Bundle bundle = new Bundle();
		bundle.putSerializable("chorusPhotoStatusMap", photoStatusMap);
		data.putExtra("bundleData", bundle);
		setResult(RESULT_OK, data);
		super.finish();
	}

	/**
	 * Once item is clicked, means to load more data and in the button, the user
	 * can retry loading data when error happened. <br>
	 * View must always be the loadMoreText.
	 */
	@Override
	public void onClick(View view) {
		if (loadMoreText == view) {
			if (loadMoreText.getVisibility() == View.VISIBLE) {
				loadMore();
				// Swapping back to the spinner lets the scroll handler trigger loads again.
				loadMoreLayout.setVisibility(View.VISIBLE);
				loadMoreText.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The scrolling state change handler, when scrolling to the bottom of the
	 * list, will try to load more data.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (endReached) {
			return;
		}

		// The footer is counted, so this fires only when the footer row is in view, and only while
		// the spinner layout is visible. After a load error that layout is hidden, so only a tap
		// on loadMoreText retries.
		if (view.getLastVisiblePosition() == view.getCount() - 1 && loadMoreLayout.getVisibility() == View.VISIBLE) {
			// At the bottom of list, so load next page data if current
			// result not finishes.
			loadMore();
		}
	}

	/**
	 * This function must be overrides even it does nothing.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		openPlayer(position);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		showItemOptions(position);
		return true;
	}

	@Override
	public void onPriorityClick(int position) {
		// The selected* fields must be set before a dialog opens, because the background tasks
		// read those fields rather than the position.
		selectedIndex = position;

		selectedItem = resultList.get(selectedIndex);
		selectedSongId = selectedItem.getProductCode();

		selectedItemNo = selectedItem.getSortKey();

		selectedSongName = selectedItem.getProductName();

		showPriorityDialog();
	}

	@Override
	public void onDeleteClick(int position) {
		selectedIndex = position;

		selectedItem = resultList.get(selectedIndex);
		selectedSongId = selectedItem.getProductCode();

		selectedItemNo = selectedItem.getSortKey();

		selectedSongName = selectedItem.getProductName();

		showDeleteDialog();
	}

	@Override
	public void onMoreClick(int position) {
		selectedIndex = position;

		selectedItem = resultList.get(selectedIndex);
		selectedSongId = selectedItem.getProductCode();

		selectedItemNo = selectedItem.getSortKey();

		selectedSongName = selectedItem.getProductName();

		showItemMenu();
	}

	private void recordPhotoStatus(String chorusId, int photoStatus) {
		if (photoStatusMap == null) {
			photoStatusMap = new HashMap<String, Integer>();
		}
		photoStatusMap.put(chorusId, photoStatus);
	}

}
