/*
 * Searches one of the current user's lists by keyword and shows the hits, with the list chosen by
 * the SEARCH_TYPE extra: works, additions to a chorus pick, cloud backups, favorites, or family
 * space records. Each network step runs as a WeakAsyncTask whose background part returns a
 * Message. The done callback hands that Message to dispatchMessage, which updates the list,
 * footer, error text or toasts. Only the list for the active type is filled, and the click,
 * delete, paging and priority paths read it. Deletions and priority changes are collected in side
 * lists, and finish() returns them to the caller in the result Intent.
 */
package com.app.hero.ui.me;

import app.listener.ItemActionCallback;
import app.ui.adapter.RecordAdapter;
import app.ui.adapter.SongActionListener;
import app.ui.adapter.SongAdapter;
import app.ui.adapter2.CloudSongListAdapter;
import app.family.SongListAdapter;
import app.order.CloudBackSongInfo;
import app.order.Item;
import app.talent.model.SongDraft;
import app.model5.SongRequest;
import app.karaoke.playlist.SongSelectListener;
import app.room.callback.CloudDownloadListener;
import app.overlay.PlayerManager;
import app.download2.AccountDbManager;
import app.download2.CloudRecordDao;
import app.download2.CloudRecordDownloadManager;
import app.download2.RecordDatabase;
import app.http.UserSpaceService;
import app.util2.AppUtils;
import app.util2.ToastDialogHelper;
import app.task.WeakAsyncTask;
import app.error.DataFetchException;
import app.error.NetworkException;
import app.ui.dialog.IndexSelectListener;
import app.ui.dialog.IosListDialog;
import app.ui.dialog.PositionCallback;
import app.ui.dialog.PriorityDialog;
import app.ui.dialog.RecordDialog;
import app.emoji.bean.ScanOptions;
import api.AccountApi;
import api.SocialApi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.onlineplayer.OnlinePlayerActivity;

import java.util.ArrayList;
import java.util.Collections;

public class MySongSearchResultActivity  extends SwipeBackActivity implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, SongActionListener, CloudDownloadListener, AdapterView.OnItemLongClickListener, ItemActionCallback, IndexSelectListener, SongSelectListener {

	private TextView moreText;
	private LinearLayout moreLayout;
	/**
	 * Message codes returned by the background tasks and routed by dispatchMessage. A task starts
	 * with what = -1000, which matches no case, so a result code the task does not map is dropped
	 * without any UI change.
	 */
	private final int MSG_REFRESH_LIST = 0;
	private final int MSG_SHOW_EMPTY = 1;
	private final int MSG_SHOW_LOAD_ERROR = 2;
	private final int MSG_LOAD_MORE_DONE = 3;
	private final int MSG_NET_ERROR = 4;
	private final int MSG_LOAD_FAIL = 5;
	private final int MSG_DELETE_DONE = 6;
	private final int MSG_DELETE_FAIL = 7;
	private final int MSG_PRIORITY_OK = 23;
	private final int MSG_PRIORITY_FAIL = 24;
	private final int MSG_PRIORITY_NET_ERROR = 25;
	/**
	 * Row index in songList that the song menu, the priority click or the delete click last chose.
	 * The MSG_DELETE_DONE handler for TYPE_SONG removes this row.
	 */
	private int selectedIndex = 0;
	/**
	 * Last page number loaded, starting at 1. loadNextPageTask asks for pageIndex + 1, and only
	 * appendResults advances it, so a failed page is asked for again on retry.
	 */
	private int pageIndex = 1;
	private String userId = null;
	private boolean loadingMore = false;
	/**
	 * Set once a page comes back shorter than AppUtils.textSizeSmall, or when the TYPE_ADD_SONG
	 * response flags no further page. After that the footer is hidden and scrolling stops paging.
	 */
	private boolean noMoreData = false;
	private Item selectedSong;
	private String selectedSongId;
	private int selectedPriority;
	private String selectedSongName;
	private ArrayList<Item> songList = null;
	private ArrayList<CloudBackSongInfo> cloudList = null;
	private ArrayList<SongDraft> collectList = null;
	private ArrayList<Item> familyList = null;
	/**
	 * Ids removed in this session, one list per type. They are created on first use and returned
	 * by finish() under RESULT_DATA.
	 */
	private ArrayList<String> deletedSongIds = null;
	private ArrayList<String> deletedCollectIds = null;
	private ArrayList<String> deletedCloudIds = null;
	/**
	 * Holds "productCode&&sortKey" entries written after each successful priority change for
	 * TYPE_SONG. For TYPE_CLOUD, the matching list gets "recordId&&downState" entries in finish().
	 */
	private ArrayList<String> deletedSongRecords = null;
	private ArrayList<String> deletedCloudRecords = null;
	private UserSpaceService songSearchService = null;
	private AccountApi cloudService = null;
	private SocialApi familyService = null;
	private RecordAdapter songAdapter = null;
	private CloudSongListAdapter cloudAdapter = null;
	private SongAdapter collectAdapter = null;
	private SongListAdapter familyAdapter = null;
	private String keyWord = null;
	private String searchType = null;
	private LinearLayout progressLayout;
	private ListView listView;
	private LinearLayout infoLayout;
	private TextView errorText;
	private View footerView;
	private View topRightLayout;
	private TextView topRightText;
	/**
	 * In TYPE_SONG this flips with every tap on the top-right label. In TYPE_COLLECT it is turned
	 * on there and turned off only by finish_btn, and while it is on, item taps toggle selection
	 * instead of opening the item.
	 */
	private boolean editMode = false;
	private RecordDialog confirmDialog = null;
	/**
	 * Index in cloudList chosen by the cloud item menu, read by the play action, the cloud delete
	 * task and its MSG_DELETE_DONE handler.
	 */
	private int cloudSelectedIndex = 0;
	/**
	 * Latest scroll state from onScrollStateChanged. onSeatChanged checks it to skip progress
	 * pushes while the list is moving.
	 */
	private int scrollState=AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
	private LinearLayout batchEditLayout;
	private Button deleteButton;
	private Button selectAllButton;
	private boolean allSelected= false;
	/**
	 * Number of favorites marked for deletion. onItemClick and the long-press menu keep it
	 * current, toggleSelectAll sets it to the full size or 0, and it feeds the delete button label
	 * and the zero check in confirmDelete.
	 */
	private int selectedCount=0;
	private final int ACTION_PLAY = 1;
	private final int ACTION_DELETE = 2;
	/**
	 * Songs already picked for TYPE_ADD_SONG, passed in through BUNDLE_LIST and returned under
	 * listBundle when the top-right label is tapped.
	 */
	private ArrayList<Item> chorusSongs = null;
	/**
	 * Row marked by the long-press favorite menu and still waiting for the confirm dialog. -1
	 * means the delete came from the batch delete button, so cancelling has no single mark to
	 * undo.
	 */
	private int pendingCollectIndex = -1;

	private Handler messageHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (destroyed) return;   // 在主线程判断
			MySongSearchResultActivity.this.dispatchMessage(msg);
		}
	};
	public MySongSearchResultActivity() {
		super();
	}

	/**
	 * When the chosen priority equals the current one, no request is made. The handler posts
	 * MSG_PRIORITY_OK with arg1 left at 0, so the list is redrawn and the success toast shows, but
	 * the list is not sorted.
	 */
	private void setPriority(int priority) {
		if (priority == selectedPriority) {
			messageHandler.sendEmptyMessage(MSG_PRIORITY_OK);
			return;
		}
		WeakAsyncTask.AsyncBuilder<MySongSearchResultActivity, Message> builder = WeakAsyncTask.factory.create(this);
		// Cancelling the loading dialog cancels the request. The same pattern is used by all three
		// delete flows.
		builder.setPreExecute(activity -> dismissThenSetPriority(builder, activity))
			.setAsyncExec(activity -> setPriorityInBackground(priority, activity))
			.setDoneCallback((activity, msg) -> handleResultAndHideProgress(activity, msg))
			.start();
	}
	/**
	 * Shows the loading dialog before the request starts. Its dismiss action cancels the builder,
	 * so closing the dialog cancels the priority request.
	 */
	private static void dismissThenSetPriority(WeakAsyncTask.AsyncBuilder<MySongSearchResultActivity, Message> builder, MySongSearchResultActivity activity) {
		activity.showLoadingDialog(() -> dismissDialog(builder));
	}
	private static Message setPriorityInBackground(int priority, MySongSearchResultActivity activity) {
		return activity.setPriorityTask(priority);
	}
	private static void dismissDialog(WeakAsyncTask.AsyncBuilder<MySongSearchResultActivity, Message> builder) {
		builder.cancel();
	}
	/**
	 * Skips all UI work once the activity is finishing or destroyed, because the views and lists
	 * may already be cleared by onDestroy.
	 */
	private static void handleResultAndHideProgress(MySongSearchResultActivity activity, Message msg) {
		if (activity.isFinishing() || activity.destroyed) {
			return;
		}
		activity.dismissLoadingDialog();
		activity.dispatchMessage(msg);
	}
	/**
	 * Guards against a second page request while one is running; handleLoadMoreDone clears the flag.
	 */
	private void loadNextPage() {
		if (loadingMore) {
			return;
		}
		else {
			loadingMore = true;
		}
		// The background step fetches the next page and the done callback appends it. If the page
		// fails, the footer shows a retry text whose click calls loadNextPage again.
		WeakAsyncTask.factory.<MySongSearchResultActivity, Message>create(this)
			.setAsyncExec(activity -> loadNextPageInBackground(activity))
			.setDoneCallback((activity, msg) -> handleLoadMoreDone(activity, msg))
			.start();
	}
	private static Message loadNextPageInBackground(MySongSearchResultActivity activity) {
		return activity.loadNextPageTask();
	}
	private static void handleLoadMoreDone(MySongSearchResultActivity activity, Message msg) {
		// The flag is cleared before the finishing check, so a page that returns after the user
		// leaves does not leave paging blocked.
		activity.loadingMore = false;
		if (activity.isFinishing() || activity.destroyed) {
			return;
		}
		activity.dispatchMessage(msg);
	}
	/**
	 * Replaces the footer spinner with a retry text and a toast. Tapping that text in onClick
	 * starts loadNextPage again and brings the spinner back.
	 */
	private void showLoadError(int errorType) {
		moreLayout.setVisibility(View.GONE);
		moreText.setVisibility(View.VISIBLE);
		if (errorType == MSG_LOAD_FAIL) {
			moreText.setText(AppUtils.getStringRes(R.string.load_data_fail_again_try));
			ToastDialogHelper.showFailToast(AppUtils.getStringRes(R.string.loading_fail_str));
		}
		else if (errorType == MSG_NET_ERROR) {
			moreText.setText(AppUtils.getStringRes(R.string.net_error_str));
			ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.net_error));
		}
	}
	/**
	 * Single route for every task result on the main thread. A null Message or an unmapped what
	 * value does nothing.
	 */
	private void dispatchMessage(Message msg) {
		if (msg == null) {
			return;
		}
		switch (msg.what) {
				case MSG_REFRESH_LIST:
					updateListView();
					break;
				case MSG_SHOW_EMPTY:
					showNoSearchResult();
					break;
				case MSG_SHOW_LOAD_ERROR:
					showNetworkError();
					break;
				case MSG_LOAD_MORE_DONE:
					appendResults(msg);
					break;
				case MSG_NET_ERROR:
					showLoadError(MSG_NET_ERROR);
					break;
				case MSG_LOAD_FAIL:
					showLoadError(MSG_LOAD_FAIL);
					break;
				case MSG_DELETE_DONE:
					// Removes the row chosen before the confirm dialog opened. Deleting the last
					// remaining row closes the screen, and finish() then returns the deleted ids.
					if ("TYPE_SONG".equals(searchType)) {
						recordDeletedId(songList.get(selectedIndex).getProductCode());
						songList.remove(selectedIndex);
						ToastDialogHelper.showSuccessToast(AppUtils.getStringRes(R.string.del_succ));
						if (songList.size() > 0) {
							songAdapter.notifyDataSetChanged();
						}
						else {
							closeActivity();
						}
						break;
					}
					
					if("TYPE_COLLECT".equals(searchType)){
						// Favorites are deleted in a batch, so the marked rows are removed by
						// their selection flag and not by a single index.
						deleteSelectedCollects();
						break;
					}
					if ("TYPE_CLOUD".equals(searchType)) {
						recordDeletedId(cloudList.get(cloudSelectedIndex).getRecordId());
						ToastDialogHelper.showSuccessToast(AppUtils.getStringRes(R.string.del_succ));
						cloudList.remove(cloudSelectedIndex);
						if (cloudList.size() > 0) {
							cloudAdapter.notifyDataSetChanged();
						}
						else {
							closeActivity();
						}
						break;
					}
					break;
				case MSG_DELETE_FAIL:
					ToastDialogHelper.showFailToast(getResources().getString(R.string.del_fail));
					break;
				case MSG_PRIORITY_OK:
					if (msg.arg1 == 1) {
						// Collections.sort relies on Item's natural ordering, so the list is
						// re-sorted only after a real priority change.
						Collections.sort(songList);
					}
					songAdapter.notifyDataSetChanged();
					ToastDialogHelper.showSuccessToast(getResources().getString(R.string.seting_priority_succ));
					break;
				case MSG_PRIORITY_FAIL:
					ToastDialogHelper.showFailToast(getResources().getString(R.string.setting_priority_fail));
					break;
				case MSG_PRIORITY_NET_ERROR:
					ToastDialogHelper.showWarningToast(getResources().getString(R.string.net_error));
					break;
		}
	}
	
	/**
	 * TYPE_SONG only flips the adapter's delete controls. For TYPE_COLLECT, the top-right listener
	 * is removed and the batch bar shown, and only finish_btn in onClick can undo this.
	 */
	private void toggleEditMode(){
		if ("TYPE_SONG".equals(searchType)) {
			if(editMode==false){
				editMode=true;
				topRightText.setText("完成");
			}else{
				editMode=false;
				topRightText.setText("编辑");
			}
			if (songAdapter != null) {
				songAdapter.editMode=editMode;
				songAdapter.notifyDataSetChanged();
			}
		}else if("TYPE_COLLECT".equals(searchType)){
			if(editMode==false){
				editMode=true;
				topRightLayout.setOnClickListener(null);
				topRightText.setText("完成");
				topRightText.setTextColor(0x77FB5976);
				batchEditLayout.setVisibility(View.VISIBLE);
				if (collectAdapter != null) {
					collectAdapter.editMode=editMode;
					collectAdapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	/**
	 * The first non-null list whose size exceeds index decides the action. Only the active type's
	 * list is filled, so the order of the checks picks by type. The footer row sits at index size,
	 * so a tap on it matches nothing. For example, with 20 rows the footer is position 20 and 20 <
	 * 20 fails.
	 */
	private void openItem(int index) {
		if ((songList != null) && (index < songList.size())) {
			if ("TYPE_SONG".equals(searchType)) {
				OnlinePlayerActivity.start(this, songList.get(index).getProductCode(), false);
			}
			else if ("TYPE_ADD_SONG".equals(searchType)) {
				toggleChorusSong(index);
			}
			return;
		}
		if ((cloudList != null) && (index < cloudList.size())) {
			showCloudItemMenu(index);
			return;
		}
		if ((collectList != null) && (index < collectList.size())) {
			OnlinePlayerActivity.start(this, collectList.get(index).getTitle(), false);
			return;
		}
		// Returns the tapped family record to the caller with result code -1, the value of
		// Activity.RESULT_OK. finish() adds nothing for TYPE_FAMILY, so this result is kept.
		if ("TYPE_FAMILY".equals(searchType) && (familyList != null) && (index < familyList.size())) {
			Item item = familyList.get(index);
			Intent data = new Intent();
			data.putExtra("recordInfo", item);
			setResult(-1, data);
			finish();
			return;
		}
	}
	
	
	/**
	 * Files the id under the list for the active type. Any type outside these three records
	 * nothing.
	 */
	private void recordDeletedId(String id) {
		if ("TYPE_SONG".equals(searchType)) {
			if (deletedSongIds == null) {
				deletedSongIds = new ArrayList<>();
			}
			deletedSongIds.add(id);
		}
		else if ("TYPE_COLLECT".equals(searchType)) {
			if (deletedCollectIds == null) {
				deletedCollectIds = new ArrayList<String>();
			}
			deletedCollectIds.add(id);
		}
		else if ("TYPE_CLOUD".equals(searchType)) {
			if (deletedCloudIds == null) {
				deletedCloudIds = new ArrayList<String>();
			}
			deletedCloudIds.add(id);
		}
	}
	
	/**
	 * Flips allSelected and applies it to every favorite's selection flag and to selectedCount.
	 * Callers reset the selection by setting allSelected to true first, so this call turns it to
	 * false and clears every mark.
	 */
	private void toggleSelectAll(){
		if(allSelected==true){
			allSelected=false;

		}else{
			allSelected=true;
		}
		// Any exception while marking rows is dropped, and the labels are updated anyway.
		try{
			if (collectList != null) {
				if(allSelected){
					selectedCount=collectList.size();
				}else{
					selectedCount=0;
				}

				for (int i = 0; i < collectList.size(); i++) {
					if(allSelected){
						collectList.get(i).explicit=true;
					}else{
						collectList.get(i).explicit=false;
					}
				}
			}
		}catch(Exception e){}
		if(allSelected==true){
			selectAllButton.setText("反选");
		}else{
			selectAllButton.setText("全选");
		}
		deleteButton.setText("删除（"+selectedCount+"）");
		if(collectAdapter!=null){
			collectAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * A null list counts as data available here. Only a loaded but empty list shows the no-result
	 * text and hides the top-right label and info layout.
	 */
	private void updateListView() {
		boolean dataAvailable = true;
		
		if ("TYPE_SONG".equals(searchType) || "TYPE_ADD_SONG".equals(searchType)) {
			dataAvailable = ((songList == null) || (songList.size() > 0));
		}
		else if("TYPE_CLOUD".equals(searchType)){
			dataAvailable = ((cloudList == null) || (cloudList.size() > 0));
		}
		else if("TYPE_COLLECT".equals(searchType)){
			dataAvailable = ((collectList == null) || (collectList.size() > 0));
			
		}
		else if("TYPE_FAMILY".equals(searchType)){
			dataAvailable = ((familyList==null)||familyList.size()>0);
		}
		
		if (!dataAvailable) {
			errorText.setVisibility(View.VISIBLE);
			if ((keyWord==null) || (keyWord.length() <= 0)) {
				errorText.setText(AppUtils.getStringRes(R.string.no_search_with_content));
			}
			else {
				errorText.setText(String.format(AppUtils.getStringRes(R.string.no_search_result_mysong), keyWord));
			}
			if (topRightLayout != null) {
				topRightLayout.setVisibility(View.GONE);
			}
			infoLayout.setVisibility(View.GONE);
		}
		else {
			// Shows the first non-empty list. Each adapter is built once and kept, so later calls
			// only hand it fresh data.
			if ((songList != null) && (songList.size() > 0)) {
				// Must run before the adapter gets the rows, so songs already picked for the
				// chorus are flagged when first drawn.
				markSelectedChorusSongs();
				if (songAdapter == null) {
					songAdapter = new RecordAdapter(this, listView, this);
				}
				if ("TYPE_ADD_SONG".equals(searchType)) {
					songAdapter.showPriority=true;
				}
				songAdapter.setRecords(songList);
				listView.setAdapter(songAdapter);
			}
			else if ((cloudList != null) && (cloudList.size() > 0)) {
				if (cloudAdapter == null) {
					cloudAdapter = new CloudSongListAdapter(this, cloudList, listView);
				}
				listView.setAdapter(cloudAdapter);
			}
			else if ((collectList != null) && (collectList.size() > 0)) {
				if (collectAdapter == null) {
					collectAdapter = new SongAdapter(this, listView, this);
				}
				collectAdapter.setSongs(collectList, true);
				listView.setAdapter(collectAdapter);
			}
			else if ((familyList != null) && (familyList.size() > 0)) {
				if (familyAdapter == null) {
					familyAdapter = new SongListAdapter(this,listView);
				}
				familyAdapter.setSongs(familyList);
				listView.setAdapter(familyAdapter);
			}
			if (topRightLayout != null) {
				topRightLayout.setVisibility(View.VISIBLE);
			}
			infoLayout.setVisibility(View.VISIBLE);
		}
		updateFooter();
	}

	private void showNoSearchResult() {
		errorText.setVisibility(View.VISIBLE);
		if ((keyWord != null) && (keyWord.length() > 0)) {
			errorText.setText(String.format(AppUtils.getStringRes(R.string.no_search_result_mysong), keyWord));
		}
		else {
			errorText.setText(AppUtils.getStringRes(R.string.no_search_with_content));
		}
	}

	/**
	 * Only hides the footer. Nothing here shows it again, because once noMoreData is set it stays
	 * set.
	 */
	private void updateFooter() {
		if (noMoreData) {
			moreLayout.setVisibility(View.GONE);
			moreText.setVisibility(View.GONE);
		}
	}

	/**
	 * Appends a page to the active list. A page shorter than AppUtils.textSizeSmall ends paging.
	 * If that value were 20, a page of 12 rows would set noMoreData and a page of 20 would keep
	 * the footer. pageIndex advances even when the page is empty.
	 */
	private void appendResults(Message msg) {
		if ((msg == null) || (msg.obj == null)) {
			return;
		}
		if ("TYPE_SONG".equals(searchType) || "TYPE_ADD_SONG".equals(searchType)) {
			ArrayList<Item> record = (ArrayList<Item>)msg.obj;
			
			if ((record == null) || (record.size() < AppUtils.textSizeSmall)) {
				noMoreData = true;
			}
			updateFooter();
			if ((record != null) && (record.size() > 0)) {
				songList.addAll(record);
				if ("TYPE_ADD_SONG".equals(searchType)) {
					songAdapter.showPriority=true;
				}
				songAdapter.notifyDataSetChanged();
			}
			pageIndex++;
		}
		else if ("TYPE_CLOUD".equals(searchType)) {
			ArrayList<CloudBackSongInfo> cloudBackSongList = (ArrayList<CloudBackSongInfo>)msg.obj;
			if ((cloudBackSongList == null) || (cloudBackSongList.size() < AppUtils.textSizeSmall)) {
				noMoreData = true;
			}
			updateFooter();
			if ((cloudBackSongList != null) && (cloudBackSongList.size() > 0)) {
				cloudList.addAll(cloudBackSongList);
				cloudAdapter.notifyDataSetChanged();
			}
			pageIndex++;
		}
		else if("TYPE_COLLECT".equals(searchType)) {
			ArrayList<SongDraft> collectResult = (ArrayList<SongDraft>)msg.obj;
			if((collectResult == null) || (collectResult.size() < AppUtils.textSizeSmall)) {
				noMoreData = true;
			}
			updateFooter();
			if((collectResult != null) && (collectResult.size() > 0)) {
				collectList.addAll(collectResult);
				collectAdapter.notifyDataSetChanged();
			}
			pageIndex++;
		}
		else if("TYPE_FAMILY".equals(searchType)){
			ArrayList<Item> result= (ArrayList<Item>)msg.obj;
			if ((result == null)||(result.size() < AppUtils.textSizeSmall)) {
				noMoreData = true;
			}
			updateFooter();
			if ((result != null) && (result.size() > 0)) {
				familyList.addAll(result);
				familyAdapter.notifyDataSetChanged();
			}
			pageIndex++;
		}
	}

	private void showNetworkError() {
		errorText.setVisibility(View.VISIBLE);
		errorText.setText(AppUtils.getStringRes(R.string.net_error));
	}

	/**
	 * setPriorityTask appends to deletedSongRecords without a null check, and priority requests
	 * start only from this dialog's callback, so the list is created here first.
	 */
	private void showPriorityDialog() {
		if (deletedSongRecords == null) {
			deletedSongRecords = new ArrayList<>();
		}
		MySongSearchResultActivity activity = this;
		PositionCallback callback = position -> activity.setPriority(position);
		PriorityDialog dialog = new PriorityDialog(this, selectedPriority,callback);
		dialog.setTitle(AppUtils.getStringRes(R.string.setring_priority));
		dialog.show();
	}
	
	/**
	 * The menu has one option, id 0. Choosing it marks the pressed favorite, counts it, and opens
	 * the confirm dialog. pendingCollectIndex lets onCancel take the mark back.
	 */
	private void showCollectItemMenu(int index){
		if (index >= collectList.size()) {
			return;
		}
		pendingCollectIndex = index;
		IndexSelectListener listener = new IndexSelectListener() {
			@Override
			public void onIndexSelected(int index) {
				if (index == 0) {
					collectList.get(pendingCollectIndex).explicit=true;
					selectedCount++;
					confirmDelete();
				}
			}
		};
		IosListDialog dialog = new IosListDialog(this, listener);
		dialog.setItems(buildDeleteMenuItems());
		dialog.show();
	}

	/**
	 * The option ids 1 and 2 equal ACTION_PLAY and ACTION_DELETE, which this activity's
	 * onIndexSelected switches on for cloudSelectedIndex.
	 */
	private void showCloudItemMenu(int index) {
		cloudSelectedIndex = index;
		IndexSelectListener listener = this;

		IosListDialog dialog = new IosListDialog(this, listener);
		ArrayList<ScanOptions> items = new ArrayList<ScanOptions>();
		items.add(new ScanOptions(1, AppUtils.getStringRes(R.string.MSA_play)));
		items.add(new ScanOptions(2, AppUtils.getStringRes(R.string.MSA_del)));
		dialog.setItems(items);
		dialog.show();
	}

	/**
	 * For TYPE_COLLECT, nothing happens unless at least one favorite is marked.
	 */
	private void confirmDelete() {
		if("TYPE_COLLECT".equals(searchType)){
			if(selectedCount==0){
				ToastDialogHelper.showFailToast("请选择要删除的歌曲！");
				return;
			}
		}
		// The dialog is built once, with the listener from the first call. Later calls only reset
		// the tip text and show it again. The listener reads searchType and the selection fields
		// when the user taps, so it follows the current state.
		RecordDialog.RecordDialogListener dialogActionListener = new RecordDialog.RecordDialogListener() {
			@Override
			public void onCancel(boolean byUser) {
				confirmDialog.dismiss();
				if ("TYPE_COLLECT".equals(searchType) && pendingCollectIndex != -1) {
					collectList.get(pendingCollectIndex).explicit = false;
					selectedCount--;
					pendingCollectIndex = -1;
				}

			}

			@Override
			public void onConfirm() {
				// pendingCollectIndex is cleared before the task starts, so the rows marked for
				// deletion stay marked and deleteSelectedCollects can remove them when the result
				// arrives.
				confirmDialog.dismiss();
				pendingCollectIndex = -1;
				if ("TYPE_SONG".equals(searchType)) {
					WeakAsyncTask.AsyncBuilder<MySongSearchResultActivity, Message> builder = WeakAsyncTask.factory.create(MySongSearchResultActivity.this);
					builder.setPreExecute(activity -> showLoadingForSongDelete(builder, activity))
						.setAsyncExec(activity -> deleteSongInBackground(activity))
						.setDoneCallback((activity, msg) -> onSongDeleteDone(activity, msg))
						.start();
				}else if("TYPE_COLLECT".equals(searchType)){
					WeakAsyncTask.AsyncBuilder<MySongSearchResultActivity, Message> builder = WeakAsyncTask.factory.create(MySongSearchResultActivity.this);
					builder.setPreExecute(activity -> showLoadingForCollectDelete(builder, activity))
						.setAsyncExec(activity -> deleteCollectInBackground(activity))
						.setDoneCallback((activity, msg) -> onCollectDeleteDone(activity, msg))
						.start();
				}else if ("TYPE_CLOUD".equals(searchType)) {
					WeakAsyncTask.AsyncBuilder<MySongSearchResultActivity, Message> builder = WeakAsyncTask.factory.create(MySongSearchResultActivity.this);
					builder.setPreExecute(activity -> showLoadingForCloudDelete(builder, activity))
								 .setAsyncExec(activity -> deleteCloudInBackground(activity))
								 .setDoneCallback((activity, msg) -> onCloudDeleteDone(activity, msg))
								 .start();
				}
			}
			private static void showLoadingForSongDelete(WeakAsyncTask.AsyncBuilder<MySongSearchResultActivity, Message> builder, MySongSearchResultActivity activity) {
				activity.showLoadingDialog(() -> executeSongDelete(builder));
			}

			private static void executeSongDelete(WeakAsyncTask.AsyncBuilder<MySongSearchResultActivity, Message> builder) {
				builder.cancel();
			}
			private static Message deleteSongInBackground(MySongSearchResultActivity activity) {
				return activity.deleteSongTask();
			}

			private static void onSongDeleteDone(MySongSearchResultActivity activity, Message msg) {
				if (activity.isFinishing() || activity.destroyed) {
					return;
				}
				activity.dismissLoadingDialog();
				activity.dispatchMessage(msg);
			}

			private static void showLoadingForCollectDelete(WeakAsyncTask.AsyncBuilder<MySongSearchResultActivity, Message> builder, MySongSearchResultActivity activity) {
				activity.showLoadingDialog(() -> executeCollectDelete(builder));
			}

			// Sends the comma-joined ids of every marked favorite, built by collectSelectedIds, to
			// the server in one request.
			private Message deleteCollectInBackground(MySongSearchResultActivity activity) {
				return activity.setSongPriorityTask(collectSelectedIds());
			}
			private static void executeCollectDelete(WeakAsyncTask.AsyncBuilder<MySongSearchResultActivity, Message> builder) {
				builder.cancel();
			}

			private static void onCollectDeleteDone(MySongSearchResultActivity activity, Message msg) {
				if (activity.isFinishing() || activity.destroyed) {
					return;
				}
				activity.dismissLoadingDialog();
				activity.dispatchMessage(msg);
			}

			private static void showLoadingForCloudDelete(WeakAsyncTask.AsyncBuilder<MySongSearchResultActivity, Message> builder, MySongSearchResultActivity activity) {
				activity.showLoadingDialog(() -> executeCloudDelete(builder));
			}

			private static void executeCloudDelete(WeakAsyncTask.AsyncBuilder<MySongSearchResultActivity, Message> builder) {
				builder.cancel();
			}
			private static Message deleteCloudInBackground(MySongSearchResultActivity activity) {
				return activity.deleteCloudRecordTask();
			}

			private static void onCloudDeleteDone(MySongSearchResultActivity activity, Message msg) {
				if (activity.isFinishing() || activity.destroyed) {
					return;
				}
				activity.dismissLoadingDialog();
				activity.dispatchMessage(msg);
			}
		};
		// The tip text is set per type on every call, because the one shared dialog serves all
		// three delete flows.
		if (confirmDialog == null) {
			confirmDialog = new RecordDialog(this,dialogActionListener,1);
			confirmDialog.setEnsureText("确定");
			confirmDialog.setTipText("您确定要删除所选的歌曲吗？");
			if ("TYPE_SONG".equals(searchType)) {
				confirmDialog.setTipText("您确认要删除作品《" + selectedSongName + "》？");
			}else if("TYPE_COLLECT".equals(searchType)){
				confirmDialog.setTipText("您确定要删除所选的歌曲吗？");
			}
			else if ("TYPE_CLOUD".equals(searchType)) {
				confirmDialog.setTipText("你将彻底删除备份在云空间中的录音！");
			}
			confirmDialog.show();
		}
		else {
			if ("TYPE_SONG".equals(searchType)) {
				confirmDialog.setTipText("您确认要删除作品《" + selectedSongName + "》？");
			}else if("TYPE_COLLECT".equals(searchType)){
				confirmDialog.setTipText("您确定要删除所选的歌曲吗？");
			}
			else if ("TYPE_CLOUD".equals(searchType)) {
				confirmDialog.setTipText("你将彻底删除备份在云空间中的录音！");
			}
			confirmDialog.show();
		}
	}
	/**
	 * Copies the pressed row's id, sort key and name into the selected* fields. The priority
	 * dialog and the delete task read those fields later, after the menu closes.
	 */
	private void showSongItemMenu(int index) {
		if (index >= songList.size()) {
			return;
		}
		selectedIndex = index;
		selectedSong = songList.get(selectedIndex);
		selectedSongId = selectedSong.getProductCode();
		selectedPriority = selectedSong.getSortKey();
		selectedSongName = selectedSong.getProductName();

		IosListDialog dialog = new IosListDialog(this, null);
		IndexSelectListener indexSelectListener = new IndexSelectListener() {

			@Override
			public void onIndexSelected(int index) {
				switch (index) {
					case 0:
						showPriorityDialog();
						break;
					case 1:
						confirmDelete();
						break;
				}
			}
		};
		// Option ids 0 and 1 match the switch cases above: 0 opens the priority dialog and 1 asks
		// to confirm deletion.
		ArrayList<ScanOptions> options = new ArrayList<>();
		options.add(new ScanOptions(0, AppUtils.getStringRes(R.string.setring_priority)));
		options.add(new ScanOptions(1, AppUtils.getStringRes(R.string.del_song)));
		dialog.setItems(options);
		dialog.setListener(indexSelectListener);
		dialog.show();
	}

	/**
	 * The extras match what initData reads. Start TYPE_ADD_SONG only through startWithChorusList,
	 * because initData needs the BUNDLE_LIST bundle for that type.
	 */
	public static void start(Activity activity, String key, String type) {
		Intent intent = new Intent(activity, MySongSearchResultActivity.class);
		intent.putExtra("KEY_WORD", key);
		intent.putExtra("SEARCH_TYPE",type);
		activity.startActivity(intent);
	}

	public static void startForResult(Activity activity, String key, int requestCode,String type) {
		Intent intent = new Intent(activity, MySongSearchResultActivity.class);
		intent.putExtra("KEY_WORD", key);
		intent.putExtra("SEARCH_TYPE",type);
		activity.startActivityForResult(intent, requestCode);
	}
	/**
	 * The bundle wraps the picked list under chorusSongList, and initData reads it back without a
	 * null check.
	 */
	public static void startWithChorusList(Activity activity, String key, ArrayList<Item> chorusSongList, int requestCode, String searchType) {
		Intent intent = new Intent(activity, MySongSearchResultActivity.class);
		intent.putExtra("KEY_WORD", key);
		Bundle args = new Bundle();
		args.putSerializable("chorusSongList", chorusSongList);
		intent.putExtra("BUNDLE_LIST", args);
		intent.putExtra("SEARCH_TYPE",searchType);
		activity.startActivityForResult(intent, requestCode);
	}

	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
						 int visibleItemCount, int totalItemCount) {
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through closeActivity, so the overridden finish() still puts the deleted ids
		// into the result.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			closeActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The loop count is a local that shadows the field and only decides allSelected. The delete
	 * label shows the field selectedCount that onItemClick maintains.
	 */
	private void refreshSelectionState(){
		try{
			if (collectList != null) {
				int selectedCount=0;
				for (int i = 0; i < collectList.size(); i++) {
					if(collectList.get(i).explicit){
						selectedCount++;
					}
				}
				if(selectedCount==collectList.size()){
					allSelected=true;
				}else{
					allSelected=false;
				}
			}
		}catch(Exception e){}
		if(allSelected==true){
			selectAllButton.setText("反选");
		}else{
			selectAllButton.setText("全选");
		}
		deleteButton.setText("删除（"+selectedCount+"）");
		if(collectAdapter!=null){
			collectAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDownloadFinished(CloudBackSongInfo cloudBackSongInfo) {
	}


	@Override
	public void onSongChanged(String data, int mask) {
		// Mask value 4 is the only one handled. It redraws the favorites list when the reported id
		// matches a favorite's title.
		if (mask == 4) {
			refreshCollectItem(data);
		}
	}

	/**
	 * Returns at the first favorite whose title equals itemId. A null or blank id, or an empty
	 * list, is ignored.
	 */
	private void refreshCollectItem(String itemId) {
		if ((collectList == null) || (collectList.size() <= 0) || (itemId == null) || (itemId.trim().length() <= 0)) {
			return;
		}
		
		for (int i = 0; i < collectList.size(); i++) {
			String songId = collectList.get(i).getTitle();
			if (songId.equals(itemId)) {
				if (collectAdapter != null) {
					collectAdapter.notifyDataSetChanged();
				}
				return;
			}
		}
	}

	@Override
	public void onSongRemoved(String data, int mask) {
	}

	@Override
	public void onCacheClick(int position) {
		// Builds a play request from the favorite at position with priority value 2, adds it to
		// the shared playlist, and saves its detail and user entries in RecordDatabase.
		if ((collectList != null) && (collectList.size() > 0)) {
			SongDraft info = collectList.get(position);
			SongRequest bean = info.toSongInfo();
			bean.setPriorityValue(2);
			PlayerManager.getInstance().addToPlaylist(bean);
			RecordDatabase.getInstance().saveRecord(bean.toSongDetail());
			RecordDatabase.getInstance().saveUser(bean.toAddress());
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Stored before the noMoreData check, so onSeatChanged sees the current state even after
		// paging ends.
		this.scrollState = scrollState;
		if (noMoreData) {
			return;
		}
		int lastVisibleItem = view.getLastVisiblePosition();
		int totalItemCount = view.getCount();
		// The footer is the last adapter row. With 20 songs, getCount() is 21 and the footer is
		// position 20, so paging starts once the footer is visible and its spinner layout is
		// shown.
		if ((lastVisibleItem == (totalItemCount - 1)) && (moreLayout.getVisibility() == View.VISIBLE)) {
			loadNextPage();
		}
	}
	
	private void refreshCloudAdapter(){
		if(cloudAdapter != null){
			cloudAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Walks from the end, so removing a row does not shift the rows still to be checked. Every
	 * removed title is recorded for the result.
	 */
	private void deleteSelectedCollects(){
		//从集合里面删除真的数据
		if(collectList!=null){
			for (int i=collectList.size()-1; i>=0; i--) {
				try{
					if(collectList.get(i).explicit){
						recordDeletedId(collectList.get(i).getTitle());
						collectList.remove(i);
					}
				}catch(Exception e){}
			}

			if (collectList.size() > 0) {
			}
			else {
				closeActivity();
				return;
			}
		}
		// Setting allSelected to true and toggling clears every mark, sets selectedCount to 0 and
		// resets the button labels.
		allSelected = true;
		toggleSelectAll();
		if(collectAdapter!=null){
			collectAdapter.notifyDataSetChanged();
		}

	}
	/**
	 * Deletes the cloud copy and then marks the local record through CloudRecordDao. A network
	 * failure maps to MSG_SHOW_LOAD_ERROR, which shows the network error text instead of a toast.
	 */
	private Message deleteCloudRecordTask(){
		Message msg = Message.obtain();
		msg.what = -1000;
		try{
			CloudRecordDownloadManager.getInstance().deleteSong(cloudList.get(cloudSelectedIndex).getRecordId());
			CloudRecordDao.getInstance().markCloud(cloudList.get(cloudSelectedIndex).getRecordId());
			msg.what = MSG_DELETE_DONE;
		}catch(NetworkException e){
			msg.what = MSG_SHOW_LOAD_ERROR;
		}catch(DataFetchException e){
			msg.what = MSG_DELETE_FAIL;
			e.printStackTrace();
		}
		return msg;
	}
	/**
	 * Parses the service reply as an integer code: 0 means deleted and 1 means failed. Any other
	 * code keeps -1000, which dispatchMessage ignores.
	 */
	private Message setSongPriorityTask(String songIdList){
		Message msg = Message.obtain();
		msg.what = -1000;
		String result = songSearchService.deleteFavoriteSongs(userId, songIdList);
		int resultCode = Integer.parseInt(result.trim());
		switch (resultCode) {
			case 0:
				msg.what = MSG_DELETE_DONE;
				break;
			case 1:
				msg.what = MSG_DELETE_FAIL;
				break;
		}
		return msg;
	}
	/**
	 * Fills only the active type's list and replaces it with a fresh ArrayList. A null result from
	 * the chosen call shows the empty message, and so does a DataFetchException.
	 */
	private Message loadFirstPageTask(){
		Message msg = Message.obtain();
		msg.what = -1000;
		
		ArrayList<SongDraft> collectResult = null;
		ArrayList<CloudBackSongInfo> cloudBackSongList = null;
		ArrayList<Item> resultRecord = null;
		ArrayList<Item> familyResult = null;
		try {
			if ("TYPE_SONG".equals(searchType)) {
				resultRecord = songSearchService.searchSongs(userId, userId, pageIndex, AppUtils.textSizeSmall, keyWord);
		    }
		    else if ("TYPE_ADD_SONG".equals(searchType)) {
		    	// The reply must be exactly three non-null slots, or resultRecord stays null and
		    	// the search counts as empty.
		    	Object[] result = familyService.searchSpaceRecordPage(userId, "0", pageIndex, AppUtils.textSizeSmall, keyWord);
		    	// result[1] holds the records, result[2] is 0 when no further page exists
		    	if (result != null && result.length == 3 && result[0] != null && result[1] != null && result[2] != null) {
		    		resultRecord = (ArrayList<Item>) result[1];
		    		if (((Integer) result[2]).intValue() == 0) {
		    			noMoreData = true;
		    		}
		    	}
		    }
		    else if("TYPE_CLOUD".equals(searchType)) {
		    	resultRecord =null;
		    	cloudBackSongList =cloudService.searchSongsFiltered(userId,String.valueOf(pageIndex),keyWord);
		    }
		    else if("TYPE_COLLECT".equals(searchType)) {
		    	resultRecord =null;
		    	collectResult =cloudService.searchFavoriteSongs(userId,String.valueOf(pageIndex),keyWord);
		    }else if("TYPE_FAMILY".equals(searchType)){
		    	familyResult = familyService.searchSpaceRecords(userId,"0",pageIndex,AppUtils.textSizeSmall,keyWord);
		    }
			if ((resultRecord == null) && (cloudBackSongList == null) && (collectResult == null) && (familyResult == null)) {
				msg.what = MSG_SHOW_EMPTY;
			}
			else {
				if ("TYPE_SONG".equals(searchType) || "TYPE_ADD_SONG".equals(searchType)) {
					songList = new ArrayList<>();
					if (resultRecord.size() < AppUtils.textSizeSmall) {
						noMoreData = true;
					}
					songList.addAll(resultRecord);
				}
				else if ("TYPE_CLOUD".equals(searchType)) {
					cloudList = new ArrayList<CloudBackSongInfo>();
					if (cloudBackSongList.size() < AppUtils.textSizeSmall) {
						noMoreData = true;
					}
					cloudList.addAll(cloudBackSongList);
				}
				else if("TYPE_COLLECT".equals(searchType)){
					collectList = new ArrayList<SongDraft>();
					if(collectResult.size() < AppUtils.textSizeSmall){
						noMoreData = true;
					}
					collectList.addAll(collectResult);
				}
				else if ("TYPE_FAMILY".equals(searchType)) {
					familyList = new ArrayList<>();
					if(familyResult.size() < AppUtils.textSizeSmall){
						noMoreData = true;
					}
					familyList.addAll(familyResult);
				}
				msg.what = MSG_REFRESH_LIST;
			}
		}
		catch (NetworkException e) {
			msg.what = MSG_SHOW_LOAD_ERROR;
			e.printStackTrace();
		}
		catch (DataFetchException e) {
			msg.what = MSG_SHOW_EMPTY;
			e.printStackTrace();
		}
		return msg;
	}

	/**
	 * Unlike the first page, results are not merged here. They travel in msg.obj, and
	 * appendResults adds them on the main thread.
	 */
	private Message loadNextPageTask(){
		Message msg = Message.obtain();
		msg.what = -1000;
		ArrayList<SongDraft> collectResult = null;
		ArrayList<CloudBackSongInfo> cloudBackSongList = null;
		ArrayList<Item> resultRecord = null;
		ArrayList<Item> familyResult = null;
		try {
			if ("TYPE_SONG".equals(searchType)) {
				resultRecord = songSearchService.searchSongs(userId, userId, pageIndex + 1, AppUtils.textSizeSmall, keyWord);
		    }
		    else if ("TYPE_ADD_SONG".equals(searchType)) {
		    	Object[] result = familyService.searchSpaceRecordPage(userId, "0", pageIndex + 1, AppUtils.textSizeSmall, keyWord);
		    	// result[1] holds the records, result[2] is 0 when no further page exists
		    	if (result != null && result.length == 3 && result[0] != null && result[1] != null && result[2] != null) {
		    		resultRecord = (ArrayList<Item>) result[1];
		    		if (((Integer) result[2]).intValue() == 0) {
		    			noMoreData = true;
		    		}
		    	}
		    }
		    else if ("TYPE_CLOUD".equals(searchType)) {
		    	resultRecord = null;
		    	cloudBackSongList = cloudService.searchSongsFiltered(userId, String.valueOf(pageIndex+1), keyWord);
		    }
		    else if ("TYPE_COLLECT".equals(searchType)) {
				resultRecord = null;
				collectResult = cloudService.searchFavoriteSongs(userId, String.valueOf(pageIndex+1), keyWord);
		    } else if ("TYPE_FAMILY".equals(searchType)) {
		    	familyResult = familyService.searchSpaceRecords(userId,"0",pageIndex + 1,AppUtils.textSizeSmall,keyWord);
		    }
			// A null page becomes MSG_LOAD_FAIL, so the footer offers a retry rather than ending
			// the list.
			if ((resultRecord == null) && (cloudBackSongList == null) && (collectResult == null) && (familyResult == null)) {
				msg.what = MSG_LOAD_FAIL;
			}
			else {
				msg.what = MSG_LOAD_MORE_DONE;
				if ("TYPE_SONG".equals(searchType) || "TYPE_ADD_SONG".equals(searchType)) {
					msg.obj = resultRecord;
				}
				else if ("TYPE_CLOUD".equals(searchType)) {
					msg.obj = cloudBackSongList;
				}
				else if("TYPE_COLLECT".equals(searchType)){
					msg.obj = collectResult;
				}
				else if("TYPE_FAMILY".equals(searchType)){
					msg.obj = familyResult;
				}
			}
		}
		catch (NetworkException e) {
			msg.what = MSG_NET_ERROR;
			e.printStackTrace();
		}
		catch (DataFetchException e) {
			msg.what = MSG_LOAD_FAIL;
			e.printStackTrace();
		}
		
		return msg;
	}

	/**
	 * On return code 0, the new priority is written into the selected Item, so the list shows it
	 * without reloading. Any other code reports failure.
	 */
	private Message setPriorityTask(int priority) {
		Message msg = Message.obtain();
		msg.what = -1000;
		try {
			int ret = songSearchService.setSongPriority(selectedSongId, priority, 1);
		    if (ret == 0) {
		    	selectedSong.setSortKey(priority);
		    	deletedSongRecords.add(selectedSong.getProductCode() + "&&" + selectedSong.getSortKey());
		    	// Sorting happens on the main thread when MSG_PRIORITY_OK with arg1 set to 1 is
		    	// handled. The item's new priority can move it, so songList follows Item's natural
		    	// order and not the server's page order.
		    	msg.arg1 = 1;
		    	msg.what = MSG_PRIORITY_OK;
		    } else {
		    	msg.what = MSG_PRIORITY_FAIL;
		    }
		}
		catch (NetworkException e) {
			msg.what = MSG_PRIORITY_NET_ERROR;
		}
		return msg;
	}

	/**
	 * Joins the titles of marked favorites with commas and cuts the trailing comma, so titles "a"
	 * and "b" give "a,b". With no marks it returns null.
	 */
	private String collectSelectedIds(){
		StringBuffer buffer = new StringBuffer();
		if (collectList != null) {
			for (int i = 0; i<collectList.size(); i++) {
				try{
					SongDraft generalSongInfo = collectList.get(i);
					if(generalSongInfo!=null&&generalSongInfo.explicit){
						buffer.append(generalSongInfo.getTitle()+",");
					}
				}catch(Exception e){}
			}
		}
		String ids = (buffer.toString() == null || buffer.toString().trim().equals("")) ? null :  buffer.toString().substring(0,buffer.toString().length()- 1);
		return ids;
	}

	private ArrayList<ScanOptions>  buildDeleteMenuItems(){
		ArrayList<ScanOptions> menuItems = new ArrayList<ScanOptions>();
		menuItems.add(new ScanOptions(0, AppUtils.getStringRes(R.string.home_remove_favorite)));
		return menuItems;
	}
	
	/**
	 * initFooter must run first, because footerView must exist before addFooterView. The footer is
	 * also added before updateListView calls setAdapter, which older ListView versions required.
	 */
	private void initViews() {
		initFooter();
		listView = (ListView)findViewById(R.id.lvContent);
		errorText = (TextView)findViewById(R.id.tvError);
		progressLayout = (LinearLayout)findViewById(R.id.progress);
		infoLayout = (LinearLayout)findViewById(R.id.llInfo);
		batchEditLayout=(LinearLayout)findViewById(R.id.batch_edit_layout);
		deleteButton =(Button)findViewById(R.id.delete_btn);
		selectAllButton =(Button)findViewById(R.id.select_all_btn);
		listView.addFooterView(footerView);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		deleteButton.setOnClickListener(this);
		selectAllButton.setOnClickListener(this);
		findViewById(R.id.finish_btn).setOnClickListener(this);
	}

	/**
	 * Services, user id, top bar and views are set up before the first-page task starts, because
	 * its done callback writes to those views.
	 */
	private void initData() {
		Intent intent = getIntent();
		keyWord = intent.getStringExtra("KEY_WORD");
		searchType = intent.getStringExtra("SEARCH_TYPE");
		if ("TYPE_ADD_SONG".equals(searchType)) {
			Bundle dataBundle = intent.getBundleExtra("BUNDLE_LIST");
			chorusSongs = (ArrayList<Item>) dataBundle.getSerializable("chorusSongList");
		}
		
		songSearchService = new UserSpaceService();
		cloudService = new AccountApi();
		familyService = SocialApi.getInstance();
		userId = AccountDbManager.getInstance().getCurrentUserId();
		initTopBar();
		initViews();
		
		WeakAsyncTask.factory.<MySongSearchResultActivity, Message>create(this)
				.setPreExecute((activity) -> showProgress(activity))
				.setAsyncExec((activity) -> { return loadFirstPageInBackground(activity); } )
				.setDoneCallback((activity, msg) -> handleFirstPageDone(activity, msg))
				.start();
	}

	/**
	 * The spinner layout starts visible. onScrollStateChanged pages only while it is visible, and
	 * showLoadError and updateFooter hide it.
	 */
	private void initFooter() {
		footerView = LayoutInflater.from(this).inflate(R.layout.footer_more_view,null);
		moreLayout = (LinearLayout) footerView.findViewById(R.id.moreLayout);
		moreLayout.setVisibility(View.VISIBLE);
		moreText = (TextView) footerView.findViewById(R.id.moreTxt);
		moreText.setOnClickListener(this);
	}

	/**
	 * Flips the row's on-sale flag, which here marks it as picked, and keeps chorusSongs in step
	 * by product code. A null code on either side never matches, so that song is not found when
	 * unpicking.
	 */
	private void toggleChorusSong(int index) {
		// The cap of 10 is checked before the toggle and applies only to picking. It matches the
		// "/10" counter shown in the top bar.
		if (chorusSongs.size() >= 10 && !songList.get(index).isOnSale()) {
			ToastDialogHelper.showFailToast("专辑歌曲数目已达上限");
			return;
		}
		
		Item item = songList.get(index);
		item.setOnSale(!item.isOnSale());
		if (songList.get(index).isOnSale()) {
			boolean exists = false;
			for (int i = chorusSongs.size()-1; i >= 0; i--) {
				Item compareTarget = chorusSongs.get(i);
				if (compareTarget.getProductCode() == null || item.getProductCode() == null) {
				}
				else if (compareTarget.getProductCode().equals(item.getProductCode())) {
					exists = true;
					break;
				}
			}
			// The duplicate check keeps a song already in the passed-in list from being added
			// twice when its row is picked again.
			if (!exists) {
				chorusSongs.add(item);
			}
		}
		else {
			for (int i = chorusSongs.size()-1; i >= 0; i--) {
				Item compareTarget = chorusSongs.get(i);
				if ((compareTarget.getProductCode() == null) || (item.getProductCode() == null)) {
				}
				else if (compareTarget.getProductCode().equals(item.getProductCode())) {
					chorusSongs.remove(i);
					break;
				}
			}
		}
		
		topRightText.setText("确定（" + chorusSongs.size() + "/10）");
		if (songAdapter != null) {
			songAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Matches by product code against every row. Exceptions, such as a null code in chorusSongs,
	 * are dropped so that one bad entry does not stop the marking.
	 */
	private void markSelectedChorusSongs() {
		if ((chorusSongs != null) && (chorusSongs.size() > 0)) {
			if ((songList != null) && (songList.size() > 0)) {
				for (int i = 0; i < songList.size(); i++) {
					for (int j = 0; j < chorusSongs.size(); j++) {
						try {
							String chorusSongId = chorusSongs.get(j).getProductCode();
							String songId = songList.get(i).getProductCode();
							if (chorusSongId.equals(songId)) {
								songList.get(i).setOnSale(true);
								break;
							}
						}
						catch (Exception e) {
						}
					}
				}
				topRightText.setText("确定（" + chorusSongs.size() + "/10）");
			}
		}
	}
	/**
	 * topRightLayout and topRightText are looked up only for TYPE_SONG, TYPE_COLLECT and
	 * TYPE_ADD_SONG. Other types leave them null, which is why updateListView checks
	 * topRightLayout before using it.
	 */
	private void initTopBar(){
		TextView title = (TextView) findViewById(R.id.titleTV);
		title.setText(R.string.search_result);
		View topLeftLayout = findViewById(R.id.topLeftLayout);
		topLeftLayout.setVisibility(View.VISIBLE);
		topLeftLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		if ("TYPE_SONG".equals(searchType) || "TYPE_COLLECT".equals(searchType)) {
			topRightLayout = findViewById(R.id.topRightLayout);
			topRightLayout.setVisibility(View.GONE);
			topRightText = (TextView) findViewById(R.id.topRightTV);
			topRightText.setVisibility(View.VISIBLE);
			topRightText.setText("编辑");
			topRightLayout.setOnClickListener(this);
		}else if ("TYPE_ADD_SONG".equals(searchType)) {
			topRightLayout = findViewById(R.id.topRightLayout);
			topRightLayout.setVisibility(View.GONE);
			topRightText = (TextView) findViewById(R.id.topRightTV);
			topRightText.setVisibility(View.VISIBLE);
			topRightText.setText("确定（0/10）");
			topRightLayout.setOnClickListener(this);
		}
	}

	private static void showProgress(MySongSearchResultActivity activity) {
		activity.progressLayout.setVisibility(View.VISIBLE);
	}

	private static Message loadFirstPageInBackground(MySongSearchResultActivity activity) {
		return activity.loadFirstPageTask();
	}

	/**
	 * The progress layout is hidden before dispatch, so the result views show without the spinner
	 * on top.
	 */
	private static void handleFirstPageDone(MySongSearchResultActivity activity, Message msg) {
		if (activity.isFinishing() || activity.destroyed) {
			return;
		}
		activity.progressLayout.setVisibility(View.GONE);
		activity.dispatchMessage(msg);
	}

	private void closeActivity() {
		finish();
	}

	/**
	 * Adapter delete callback. It fills the same selected* fields as the song menu so that
	 * confirmDelete and deleteSongTask act on this row.
	 */
	@Override
	public void onDeleteClick(int position) {
		selectedIndex = position;
		if ((songList == null) || (songList.size() <= 0)) {
			return;
		}
		selectedSong = songList.get(selectedIndex);
		selectedSongId = selectedSong.getProductCode();
		selectedPriority = selectedSong.getSortKey();
		selectedSongName = selectedSong.getProductName();
		confirmDelete();
	}

	@Override
	public void finish() {
		// Every finish, including back and closing after the last deletion, puts the per-type
		// results into the Intent. TYPE_ADD_SONG and TYPE_FAMILY keep whatever result was set
		// before finish() was called.
		if ("TYPE_SONG".equals(searchType)) {
			Intent intent = new Intent();
			intent.putExtra("RESULT_DATA", deletedSongIds);
			intent.putExtra("RECORD_INFO", deletedSongRecords);
			setResult(-1, intent);
		}
		else if ("TYPE_COLLECT".equals(searchType)) {
			Intent intent = new Intent();
			intent.putExtra("RESULT_DATA", deletedCollectIds);
			setResult(-1, intent);
		}
		else if ("TYPE_CLOUD".equals(searchType)) {
			if (deletedCloudRecords == null) {
				deletedCloudRecords = new ArrayList<>();
			}
			if (cloudList != null) {
				// Every remaining cloud item is reported as "recordId&&downState", for example
				// "s7&&2". The caller gets current download states, not only the deleted ids.
				for(CloudBackSongInfo backSongInfo: cloudList){
					String pair = backSongInfo.getRecordId() + "&&" + backSongInfo.getDownState();
					deletedCloudRecords.add(pair);
				}
			}
			Intent intent = new Intent();
			intent.putExtra("RESULT_DATA", deletedCloudIds);
			intent.putExtra("RECORD_INFO", deletedCloudRecords);
			setResult(-1, intent);
		}
		
		super.finish();
	}
	/**
	 * Return code -1 and NetworkException both map to the network warning toast. A code other than
	 * -1, 0 or 1 keeps -1000 and shows nothing.
	 */
	protected Message deleteSongTask() {
		Message msg = Message.obtain();
		msg.what = -1000;
		try {
			SocialApi recordService = SocialApi.getInstance();
			int ret  = recordService.deleteRec(userId, selectedSongId);
			switch (ret) {
				case -1:
					msg.what = MSG_PRIORITY_NET_ERROR;
					break;
				case 0:
					msg.what = MSG_DELETE_DONE;
					break;
				case 1:
					msg.what = MSG_DELETE_FAIL;
					break;
			}
		}
		catch (NetworkException e) {
			msg.what = MSG_PRIORITY_NET_ERROR;
		}
		return msg;
	}

	@Override
	public void onSeatOccupied(String id, int value) {
		// Matches by record id and stops at the first hit. The adapter is refreshed even when no row
		// matched.
		if(id!=null){
			if (cloudList != null && cloudList.size() > 0) {
				for (int i = 0; i < cloudList.size(); i++) {
					String cloudId = cloudList.get(i).getRecordId();
					if (cloudId.equals(id)) {
						cloudList.get(i).setDownState(value);
						break;
					}
				}
			}
		}
		
		refreshCloudAdapter();
		
	}

	@Override
	public void onSeatChanged(String id, int progress) {
		// Progress is pushed only while the list is idle, so rows are not updated during touch
		// scrolls or flings.
		if (!(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL ||
			  scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING)) {
			if (cloudAdapter != null) {
				cloudAdapter.sendProgress(id, progress);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Retry tap on the footer text: a new page request starts and the spinner takes the text's
		// place.
		if ((moreText == v) && (moreText.getVisibility() == View.VISIBLE)) {
			loadNextPage();
			moreLayout.setVisibility(View.VISIBLE);
			moreText.setVisibility(View.GONE);
		}
		else if(v.getId()==R.id.topRightLayout){
			// In TYPE_ADD_SONG the label confirms the picks. It returns chorusSongs under
			// listBundle with RESULT_OK, and the finish() override adds nothing for this type.
			if("TYPE_ADD_SONG".equals(searchType)){
				Intent intent = new Intent();
				Bundle dataBundle = new Bundle();
				dataBundle.putSerializable("chorusSongList", chorusSongs);
				intent.putExtra("listBundle", dataBundle);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}else{
				toggleEditMode();
			}
		}else if(v.getId()==R.id.select_all_btn){
			toggleSelectAll();
		}else if(v.getId()==R.id.delete_btn){
			confirmDelete();
		}else if(v.getId()==R.id.finish_btn){
			// Leaves favorite edit mode. It restores the top-right listener that toggleEditMode
			// removed and clears all marks through the allSelected-then-toggle reset.
			editMode=false;
			topRightLayout.setOnClickListener(this);
			topRightText.setText("编辑");
			topRightText.setTextColor(AppUtils.getColorCompat(R.color.TextColorred1));
			allSelected=true;
			toggleSelectAll();
			batchEditLayout.setVisibility(View.GONE);
			if (collectAdapter != null) {
				collectAdapter.editMode=editMode;
				collectAdapter.notifyDataSetChanged();
			}
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_mysong_search_result_layout);
		// The download manager listener is set before loading, so download state and progress
		// reach onSeatOccupied and onSeatChanged for cloud rows.
		CloudRecordDownloadManager.getInstance().setListener(this);
		initData();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the playlist view bound in onResume, then empties every list. Task callbacks
		// check destroyed or isFinishing and skip their work.
		AppUtils.unbindLayout(findViewById(R.id.rootLayout));
		PlayerManager.getInstance().bindPlaylistView(null);
		if (songList != null) {
			songList.clear();
			songList = null;
		}
		if (cloudList != null) {
			cloudList.clear();
			cloudList = null;
		}
		if (collectList != null){
			collectList.clear();
			collectList = null;
		}
		if (familyList != null) {
			familyList.clear();
			familyList = null;
		}
		if (deletedSongIds != null) {
			deletedSongIds.clear();
			deletedSongIds = null;
		}
		if (deletedCollectIds != null) {
			deletedCollectIds.clear();
			deletedCollectIds = null;
		}
		if (deletedCloudIds != null) {
			deletedCloudIds.clear();
			deletedCloudIds = null;
		}
		if(deletedSongRecords != null){
			deletedSongRecords.clear();
			deletedSongRecords = null;
		}
		if (deletedCloudRecords != null) {
			deletedCloudRecords.clear();
			deletedCloudRecords = null;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if(editMode){
				// The position < size check skips the footer row. A mark toggles the row's flag,
				// moves selectedCount up or down by one, and refreshes the labels.
				if("TYPE_COLLECT".equals(searchType) && position < collectList.size()){
					collectList.get(position).explicit=!collectList.get(position).explicit;
					if(collectList.get(position).explicit){
						selectedCount++;
					}else{
						selectedCount--;
					}
					refreshSelectionState();
				}
			}else{
				openItem(position);
			}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// No menus in edit mode. Returning false lets the long press go on as a normal press.
		if (editMode) {
			return false;
		}

		if ("TYPE_SONG".equals(searchType)) {
			showSongItemMenu(position);
			return true;
		}
		if ("TYPE_COLLECT".equals(searchType)) {
			showCollectItemMenu(position);
			return true;
		}
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Binds this screen to the shared player on every resume. onDestroy passes null to release
		// it.
		PlayerManager.getInstance().bindPlaylistView(this);
	}

	@Override
	public void onIndexSelected(int which) {
		switch (which) {
			case ACTION_PLAY:
				OnlinePlayerActivity.start(this, cloudList.get(cloudSelectedIndex).getRecordId(), true);
				break;
			case ACTION_DELETE:
				confirmDelete();
				break;
		}
	}

	/**
	 * Adapter priority callback. It selects the row the same way onDeleteClick does, so
	 * setPriority compares against this row's current sort key.
	 */
	@Override
	public void onPriorityClick(int id) {
		selectedIndex = id;
		if ((songList == null) || (songList.size() <= 0)) {
			return;
		}
		selectedSong = songList.get(selectedIndex);
		selectedSongId = selectedSong.getProductCode();
		selectedPriority = selectedSong.getSortKey();
		selectedSongName = selectedSong.getProductName();
		showPriorityDialog();
	}

	@Override
	public void onItemSelected(SongRequest songRequest) {}
	@Override
	public void onMoreClick(int position) {}
}
