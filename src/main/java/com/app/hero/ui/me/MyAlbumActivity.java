/*
 * Shows the current user's albums in a paged list with a load-more footer, a batch-edit mode for
 * deleting several albums, and a long-press delete menu. Network calls run in WeakAsyncTask
 * background steps that return a Message. A done callback posts that Message to the UI thread,
 * where handleResult uses its what code to rebuild, append to or prune the list. Selection lives
 * in each LocalSong's downloaded flag plus selectedCount and allSelected, which the click handlers
 * and toggleSelectAll keep in step. Paging uses pageIndex, pageResult and noMoreData, and onResume
 * reloads from page one when the static needRefresh flag is set.
 */
package com.app.hero.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.album.song.AlbumDetailActivity;
import com.app.hero.ui.album.song.MakeAlbumActivity;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.customview.CustomListView;

import api.AlbumApi;

import app.download2.AccountDbManager;
import app.emoji.bean.LocalSong;
import app.emoji.bean.ScanOptions;
import app.emoji.bean.TrackList;
import app.error.NetworkException;
import app.task.WeakAsyncTask;
import app.ui.dialog.IndexSelectListener;
import app.ui.dialog.IosListDialog;
import app.ui.dialog.RecordDialog;
import app.util2.AppUtils;
import app.util2.ToastDialogHelper;

import app.ui.adapter.AlbumListAdapter;

import java.util.ArrayList;

public class MyAlbumActivity extends SwipeBackActivity implements
		View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {
	private final int MAX_DISPLAY_ACCOUNTS = 1;
	/**
	 * Message.what codes read by handleResult; the first-page load reports with the literal 1
	 * instead.
	 */
	private final int MSG_REFRESH = 2;
	private final int MSG_DONE = 3;
	private final int MSG_ERROR = 4;
	private LinearLayout footerMoreLayout;
	private TextView footerMoreText;
	private LinearLayout loadingLayout = null;
	private TextView noDataTextView;
	private LinearLayout batchEditLayout;
	private CustomListView albumListView;
	private Button selectAllButton;
	private Button deleteButton;
	private LinearLayout topRightLayout;
	private TextView topRightTV;
	private View footerView = null;
	/**
	 * Backing list shared with the adapter; fetchFirstPage replaces it, appendPage extends it and
	 * removeSelectedAlbums prunes it.
	 */
	private ArrayList<LocalSong> albums;

	private AlbumListAdapter albumAdapter;
	private String userId;
	private TrackList pageResult;
	/**
	 * Number of the last page merged into albums, starting at 1; fetchNextPage asks for the page
	 * after it.
	 */
	private int pageIndex;
	private String pageTitle;
	private boolean batchMode;
	private boolean allSelected;
	/**
	 * Count of marked albums, adjusted by hand in onItemClick and toggleSelectAll rather than
	 * recounted from the list.
	 */
	private int selectedCount;
	private RecordDialog confirmDialog;
	/**
	 * Row chosen from the long-press menu, or -1 when none is pending.
	 */
	private int pendingDeletePosition;
	private boolean noMoreData;
	private boolean loadingMore;
	/**
	 * Public and static so it can be set without an instance; onResume clears it and reloads from
	 * page one.
	 */
	public static boolean needRefresh = false;

	public MyAlbumActivity() {
		albums = null;
		pageResult = null;
		loadingLayout = null;
		albumListView = null;
		batchEditLayout = null;
		noDataTextView = null;
		topRightLayout = null;
		topRightTV = null;
		selectAllButton = null;
		deleteButton = null;
		albumAdapter = null;
		footerView = null;
		userId = null;
		pageIndex = 1;
		pageTitle = "";
		batchMode = false;
		allSelected = false;
		selectedCount = 0;
		confirmDialog = null;
		pendingDeletePosition = -1;
		noMoreData = false;
		loadingMore = false;
	}

	private void initTitleBar() {
		((TextView) findViewById(R.id.titleTV)).setText("专辑");
		View topLeftView = findViewById(R.id.topLeftLayout);
		topLeftView.setVisibility(View.VISIBLE);
		topLeftView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		topRightTV = (TextView) findViewById(R.id.topRightTV);
		topRightTV.setVisibility(View.VISIBLE);
		topRightTV.setText("编辑");
		topRightLayout = (LinearLayout) findViewById(R.id.topRightLayout);
		// The edit button starts hidden; showListView reveals it once albums exist.
		topRightLayout.setVisibility(View.GONE);
		topRightLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Entering batch mode disables and dims the edit button so it cannot fire again;
				// finish_btn in onClick restores it.
				if (!batchMode) {
					batchMode = true;
					topRightLayout.setClickable(false);
					topRightTV.setTextColor(0x77FB5976);
					batchEditLayout.setVisibility(View.VISIBLE);
					if (albumAdapter != null) {
						albumAdapter.setEditMode(batchMode);
						albumAdapter.notifyDataSetChanged();
					}
				}
			}
		});
	}

	private void initViews() {
		initFooter();
		loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);
		noDataTextView = (TextView) findViewById(R.id.no_data_tv);
		batchEditLayout = (LinearLayout) findViewById(R.id.batch_edit_layout);
		selectAllButton = (Button) findViewById(R.id.select_all_btn);
		deleteButton = (Button) findViewById(R.id.delete_btn);
		selectAllButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);

		albumListView = (CustomListView) findViewById(R.id.lv_album);
		// The footer is added as not selectable, so it is not treated as an album row, but it
		// still counts toward getCount in the scroll check.
		albumListView.addFooterView(footerView, null, false);
		albumListView.setOnItemClickListener(this);
		albumListView.setOnItemLongClickListener(this);
		albumListView.setOnScrollListener(this);
		findViewById(R.id.make_album_layout).setOnClickListener(
				MyAlbumActivity.this);
		findViewById(R.id.finish_btn).setOnClickListener(
				MyAlbumActivity.this);
	}

	/**
	 * Fetches the first page off the UI thread; the done callback hides the loading view and posts
	 * the result, which handleResult receives with what 1.
	 */
	private void loadData() {
		WeakAsyncTask.factory.<MyAlbumActivity, Message>create(this)
				.setPreExecute(activity -> { onFirstLoadStart(activity); })
				.setAsyncExec(activity -> fetchFirstPageTask(activity))
				.setDoneCallback((activity, result) -> { onDeleteTaskDone(activity, result); })
				.start();
	}

	private static void onFirstLoadStart(MyAlbumActivity activity) {
		activity.showLoading();
	}

	private static Message fetchFirstPageTask(MyAlbumActivity activity) {
		return activity.fetchFirstPage();
	}

	private static void onMoreLoadStart(MyAlbumActivity activity) {
		activity.showLoading();
	}

	private static Message fetchNextPageTask(MyAlbumActivity activity) {
		return activity.fetchNextPage();
	}

	private void initFooter() {
		footerView = LayoutInflater.from(this).inflate(R.layout.footer_more_view, null);
		footerMoreLayout = (LinearLayout) footerView.findViewById(R.id.moreLayout);
		// The footer stays invisible until updateFooter runs after a list is shown, so the scroll
		// check cannot request another page before the first arrives.
		footerMoreLayout.setVisibility(View.INVISIBLE);
		footerMoreText = (TextView) footerView.findViewById(R.id.moreTxt);
		footerMoreText.setOnClickListener(this);
	}

	private void showLoading() {
		loadingLayout.setVisibility(View.VISIBLE);
	}

	private void hideLoading() {
		loadingLayout.setVisibility(View.GONE);
	}

	/**
	 * Runs on the UI thread through postResult.
	 */
	private void handleResult(Message msg) {
		switch (msg.what) {
		case MSG_REFRESH:
			appendPage(msg);
			break;
		case MSG_DONE:
			removeSelectedAlbums();
			break;
		case MSG_ERROR:
			String message = (String) msg.obj;
			// A null or blank server reply, including a network failure where obj stays null,
			// falls back to a fixed failure text.
			if ((message == null) || (message.trim().length() == 0)) {
				message = "删除专辑失败";
			}
			ToastDialogHelper.showFailToast(message);
			break;
		// First-page result: a missing or empty list shows the empty view; otherwise the list and
		// adapter are refreshed.
		case 1:
			if ((albums != null) && (albums.size() > 0)) {
				showListView();
				showAlbumList();
			} else {
				showEmptyView();
			}
			break;
		}
	}

	private void showListView() {
		topRightLayout.setVisibility(View.VISIBLE);
		noDataTextView.setVisibility(View.GONE);
		albumListView.setVisibility(View.VISIBLE);
	}

	private void showEmptyView() {
		topRightLayout.setVisibility(View.GONE);
		batchEditLayout.setVisibility(View.GONE);
		albumListView.setVisibility(View.GONE);
		noDataTextView.setVisibility(View.VISIBLE);
	}

	private void showAlbumList() {
		// A disabled page result marks the end of paging, and updateFooter then hides the footer.
		if ((pageResult != null) && (!pageResult.isEnabled()))
			noMoreData = true;
		topRightLayout.setVisibility(View.VISIBLE);
		// The adapter is built once; later loads hand it albums again because fetchFirstPage
		// replaces the list object.
		if (albumAdapter == null) {
			albumAdapter = new AlbumListAdapter(this, albums, albumListView,
					null, pageTitle, MAX_DISPLAY_ACCOUNTS);
			albumAdapter.setOptionEnabled(false);
			albumListView.setAdapter(albumAdapter);
		} else {
			albumAdapter.setData(albums);
			albumAdapter.notifyDataSetChanged();
		}
		updateFooter();
	}

	private void updateFooter() {
		footerMoreLayout.setVisibility(View.VISIBLE);
		footerMoreText.setVisibility(View.VISIBLE);
		if (noMoreData) {
			footerMoreLayout.setVisibility(View.GONE);
			footerMoreText.setVisibility(View.GONE);
		}
	}

	/**
	 * pageIndex advances even when the page is empty, and an empty or missing track list also ends
	 * paging. Example: with pageIndex 1, fetchNextPage requests page 2, its tracks are appended
	 * and pageIndex becomes 2.
	 */
	private void appendPage(Message msg) {
		if (msg == null) {
			return;
		}
		if ((pageResult != null) && (!pageResult.isEnabled())) {
			noMoreData = true;
		}
		ArrayList<LocalSong> moreAlbums = (ArrayList<LocalSong>) msg.obj;
		if ((moreAlbums != null) && (moreAlbums.size() > 0)) {
			// Appends into the same list the adapter holds, so notifyDataSetChanged is enough.
			albums.addAll(moreAlbums);
			if (albumAdapter != null) {
				albumAdapter.notifyDataSetChanged();
			}
		} else {
			noMoreData = true;
		}
		pageIndex += 1;
		updateFooter();
	}

	/**
	 * Flips allSelected and sets every album's downloaded flag, used here as the selection mark,
	 * to match it; selectedCount becomes the list size or 0. Other methods force allSelected to
	 * true and then call this to clear every mark.
	 */
	private void toggleSelectAll() {
		if (allSelected) {
			allSelected = false;
		} else {
			allSelected = true;
		}
		try {
			if (albums != null) {
				if (allSelected) {
					selectedCount = albums.size();
				} else {
					selectedCount = 0;
				}
				for (int i = 0; i < albums.size(); i++) {
					if (allSelected) {
						albums.get(i).setDownloaded(true);
					} else {
						albums.get(i).setDownloaded(false);
					}
				}
			}
		} catch (Exception e) {
		}
		if (allSelected) {
			selectAllButton.setText("反选");
		} else {
			selectAllButton.setText("全选");
		}
		deleteButton.setText("删除（" + selectedCount + "）");
		if (albumAdapter != null) {
			albumAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Recomputes allSelected from the marks but leaves selectedCount as the caller set it; an
	 * empty list counts as all selected because 0 equals 0.
	 */
	private void refreshSelectAllState() {
		try {
			if (albums != null) {
				int count = 0;
				for (int i = 0; i < albums.size(); i++) {
					if (albums.get(i).isDownloaded()) {
						count++;
					}
				}
				if (count == albums.size()) {
					allSelected = true;
				} else {
					allSelected = false;
				}
			}
		} catch (Exception e) {
		}
		if (allSelected) {
			selectAllButton.setText("反选");
		} else {
			selectAllButton.setText("全选");
		}
		deleteButton.setText("删除（" + selectedCount + "）");
		if (albumAdapter != null) {
			albumAdapter.notifyDataSetChanged();
		}
	}

	private void removeSelectedAlbums() {
		if (albums != null) {
			// Walks backward so each removal only shifts rows that were already visited.
			for (int i = albums.size() - 1; i >= 0; i--) {
				try {
					if (albums.get(i).isDownloaded()) {
						albums.remove(i);
					}
				} catch (Exception e) {
				}
			}
			if (albums.size() <= 0) {
				showEmptyView();
			}
		}
		// Forcing true and then toggling clears any leftover marks, zeroes selectedCount and
		// resets both button labels.
		allSelected = true;
		toggleSelectAll();
		if (albumAdapter != null) {
			albumAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * A server reply of "0" means success (MSG_DONE). Any other reply is carried as obj with
	 * MSG_ERROR for the toast, and a NetworkException gives MSG_ERROR with no obj.
	 */
	private Message deleteAlbums(String ids) {
		Message msg = Message.obtain();
		try {
			AlbumApi api = new AlbumApi();
			String result = api.deleteAlbum(userId, ids);
			if ((result != null) && result.equals("0")) {
				msg.what = MSG_DONE;
			} else {
				msg.what = MSG_ERROR;
				msg.obj = result;
			}
		} catch (NetworkException e) {
			msg.what = MSG_ERROR;
		}
		return msg;
	}

	/**
	 * Runs on the background thread and reports with what 1 whether the fetch succeeds, returns
	 * null or throws; handleResult then chooses between the list and the empty view from albums.
	 */
	private Message fetchFirstPage() {
		Message msg = Message.obtain();
		try {
			AlbumApi api = new AlbumApi();
			TrackList result = api.getAlbumListForZoom(userId, pageIndex);
			pageResult = result;
			if (pageResult != null) {
				pageTitle = pageResult.getTitle();
				if (albums != null) {
					final ArrayList<LocalSong> oldAlbums = albums;
					// The old list is cleared on the UI thread because the adapter may still be
					// drawing from it; albums then points at the new page's tracks.
					runOnUiThread(() -> {
						oldAlbums.clear();
						if (albumAdapter != null) {
							albumAdapter.notifyDataSetChanged();
						}
					});
				}
				albums = pageResult.getTracks();
				msg.what = 1;
			} else {
				msg.what = 1;
			}
		} catch (NetworkException e) {
			msg.what = 1;
		}
		return msg;
	}

	/**
	 * Requests the page after pageIndex without changing it; appendPage advances pageIndex once
	 * the result is applied. On a NetworkException what stays 0, which handleResult does not
	 * handle.
	 */
	private Message fetchNextPage() {
		Message msg = Message.obtain();
		try {
			AlbumApi api = new AlbumApi();
			TrackList result = api.getAlbumListForZoom(userId, pageIndex + 1);
			pageResult = result;
			if (pageResult != null) {
				msg.what = MSG_REFRESH;
				msg.obj = pageResult.getTracks();
			} else {
				msg.what = MSG_REFRESH;
			}
		} catch (NetworkException e) {
		}
		return msg;
	}

	/**
	 * Joins the titles of marked albums with '|' and drops the trailing separator, so titles a and
	 * b give "a|b"; with nothing marked it returns null. The title also serves as the album id, as
	 * onItemClick sends it as albumId.
	 */
	private String collectSelectedIds() {
		StringBuffer buf = new StringBuffer();
		if (albums != null) {
			for (int i = 0; i < albums.size(); i++) {
				try {
					LocalSong album = albums.get(i);
					if ((album != null) && (album.isDownloaded())) {
						buf.append(album.getTitle() + "|");
					}
				} catch (Exception e) {
				}
			}
		}
		if ((buf.toString() == null) || (buf.toString().trim().equals(""))) {
			return null;
		}
		return buf.toString().substring(0, buf.toString().length() - 1);
	}

	/**
	 * The menu has a single entry at index 0; choosing it marks that one album so
	 * collectSelectedIds picks it up, then asks for confirmation.
	 */
	private void showItemMenu(int position) {
		this.pendingDeletePosition = position;
		IndexSelectListener indexSelectListener = new IndexSelectListener() {
			@Override
			public void onIndexSelected(int index) {
				if (index == 0) {
					albums.get(pendingDeletePosition).setDownloaded(true);
					confirmDelete();
				}
			}
		};
		IosListDialog dialog = new IosListDialog(this, indexSelectListener);
		dialog.setItems(buildDeleteMenu());
		dialog.show();
	}

	private ArrayList<ScanOptions> buildDeleteMenu() {
		ArrayList<ScanOptions> list = new ArrayList<ScanOptions>();
		list.add(new ScanOptions(0, "删除"));
		return list;
	}

	private void confirmDelete() {
		RecordDialog.RecordDialogListener listener = new RecordDialog.RecordDialogListener() {
			@Override
			public void onCancel(boolean ensureTag) {
				confirmDialog.dismiss();
				// undo the selection made from the long-press menu
				if (pendingDeletePosition != -1) {
					albums.get(pendingDeletePosition).setDownloaded(false);
					pendingDeletePosition = -1;
				}
			}

			@Override
			public void onConfirm() {
				confirmDialog.dismiss();
				// The album's mark stays set so collectSelectedIds still includes the row.
				pendingDeletePosition = -1;
				WeakAsyncTask.factory.<MyAlbumActivity, Message>create(MyAlbumActivity.this).setPreExecute(
								activity -> { showLoadingTask(activity); })
						.setAsyncExec(activity -> deleteSelectedAlbums(activity))
						.setDoneCallback((activity, result) -> { onDeleteTaskDone(activity, result); })
						.start();
			}
		};
		// The dialog is built only once, so only the first listener is attached; that listener
		// reads the fields when clicked, so reusing it behaves the same.
		if (confirmDialog == null) {
			confirmDialog = new RecordDialog(this, listener, 1);
			confirmDialog.setEnsureText("确定");
			confirmDialog.setTipText("您确定要删除所选的专辑吗？");
			confirmDialog.show();
		} else {
			confirmDialog.show();
		}
	}

	private static void showLoadingTask(MyAlbumActivity activity) {
		activity.showLoading();
	}

	private static Message deleteSelectedAlbums(MyAlbumActivity activity) {
		return activity.deleteAlbums(activity.collectSelectedIds());
	}

	/**
	 * Shared done callback for the first-page load and for deletion; it drops the result when the
	 * activity is finishing or destroyed.
	 */
	private static void onDeleteTaskDone(MyAlbumActivity activity, Message result) {
		if (activity.isFinishing() || activity.destroyed) {
			return;
		}
		activity.hideLoading();
		activity.postResult(result);
	}

	private static void onMoreTaskDone(MyAlbumActivity activity, Message result) {
		if (activity.isFinishing() || activity.destroyed) {
			return;
		}
		activity.hideLoading();
		activity.postResult(result);
		// Cleared on the UI thread after the result is handled, whether or not the request
		// succeeded, so a later scroll can try again.
		activity.runOnUiThread(() -> { activity.loadingMore = false; });
	}

	private void postResult(Message result) {
		if (destroyed) {
			return;
		}
		// A null result is dropped; handleResult is posted to the UI thread because it touches
		// views and the shared list.
		if (result == null) {
			return;
		}
		runOnUiThread(() -> handleResult(result));
	}

	private void onDeleteClicked() {
		// Only batch-mode taps and select-all raise selectedCount, so it blocks an empty delete.
		if (selectedCount == 0) {
			ToastDialogHelper.showFailToast("请选择要删除的专辑");
			return;
		}
		confirmDelete();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.make_album_layout) {
			Intent intent = new Intent(MyAlbumActivity.this,
					MakeAlbumActivity.class);
			startActivity(intent);
		} else if (v.getId() == R.id.select_all_btn) {
			toggleSelectAll();
		} else if (v.getId() == R.id.delete_btn) {
			onDeleteClicked();
		} else if (v.getId() == R.id.finish_btn) {
			// Leaving batch mode re-enables the edit button, restores its color and, through the
			// forced toggle, clears every mark.
			batchMode = false;
			topRightLayout.setClickable(true);
			topRightTV.setTextColor(AppUtils
					.getColorCompat(R.color.TextColorred1));
			batchEditLayout.setVisibility(View.GONE);
			allSelected = true;
			toggleSelectAll();
			if (albumAdapter != null) {
				albumAdapter.setEditMode(batchMode);
				albumAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_album_activity_layout);
		// userId must be set before loadData, since each fetch and delete sends it.
		userId = AccountDbManager.getInstance().getCurrentUserId();
		initTitleBar();
		initViews();
		loadData();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// No paging after the last page or during batch edit.
		if (noMoreData) {
			return;
		}
		if (batchMode) {
			return;
		}

		// getCount() includes the footer, so this fires when the footer scrolls into view.
		// loadingMore blocks a second request until the fetchNextPage result has been handled.
		if ((view.getLastVisiblePosition() == view.getCount() - 1)
				&& (footerMoreLayout.getVisibility() == View.VISIBLE)
				&& !loadingMore) {
			loadingMore = true;
			WeakAsyncTask.factory.<MyAlbumActivity, Message>create(MyAlbumActivity.this).setPreExecute(
							activity -> { onMoreLoadStart(activity); })
					.setAsyncExec(activity -> fetchNextPageTask(activity))
					.setDoneCallback((activity, result) -> { onMoreTaskDone(activity, result); })
					.start();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes albums directly; any exception is swallowed.
		try {
			if (batchMode) {
				// In batch mode a tap flips the mark and moves selectedCount by one, then
				// refreshes the buttons.
				albums.get(position).setDownloaded(
						!albums.get(position).isDownloaded());
				if (albums.get(position).isDownloaded()) {
					selectedCount++;
				} else {
					selectedCount--;
				}
				refreshSelectAllState();
			} else {
				LocalSong album = albums.get(position);
				if (album != null) {
					Intent intent = new Intent(MyAlbumActivity.this,
							AlbumDetailActivity.class);
					intent.putExtra("albumId", album.getTitle());
					intent.putExtra("userId", userId);
					startActivity(intent);
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Opens the delete menu only outside batch mode; returning true consumes the press, so no
		// item click follows.
		if (!batchMode) {
			showItemMenu(position);
			return true;
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (needRefresh) {
			needRefresh = false;
			// Resets paging so the reload starts at page 1 and the footer can appear again.
			pageIndex = 1;
			noMoreData = false;
			loadData();
		}
	}
}
