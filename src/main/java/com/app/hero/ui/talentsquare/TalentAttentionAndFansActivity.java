/*
 * Shows a paged list of profiles, either the accounts a user follows (type 1) or that user's fans
 * (type 2), chosen by the "type" and "user_id" intent extras. onCreate reads the extras, builds
 * the views and footer, then loadData fetches the first page on a WeakAsyncTask. Scrolling to the
 * footer, or tapping its text, calls loadMore for the next page. Each background step returns a
 * Message, and handleListResult maps its what code to list, footer or empty-state changes. When
 * the signed-in user views their own fans, a long press opens a menu whose confirmed entry deletes
 * that fan and removes the row from dataList.
 */
package com.app.hero.ui.talentsquare;

import android.os.Bundle;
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
import com.app.hero.ui.talentspace.UserSpaceInfoActivity;

import app.emoji.bean.ScanOptions;

import app.ui.dialog.DialogResultListener;
import app.ui.dialog.IndexSelectListener;
import app.ui.dialog.IosAlertDialog;
import app.ui.dialog.IosListDialog;

import java.util.ArrayList;

import app.ui.adapter4.FriendInviteAdapter;

import api.AccountApi;
import api.SocialApi;

import app.task.WeakAsyncTask;

import app.util2.AppUtils;
import app.util2.ToastDialogHelper;

import app.talent.model.ProfileInfo;

import app.download2.AccountDbManager;

import app.error.NetworkException;
import app.error.DataFetchException;

public class TalentAttentionAndFansActivity extends SwipeBackBaseActivity implements
		View.OnClickListener, AbsListView.OnScrollListener,
		AdapterView.OnItemLongClickListener {
	/**
	 * These result codes travel in Message.what from the fetch methods to handleListResult. The
	 * initial -1000 stays when no branch assigns a code and matches no case, so such a result
	 * changes nothing on screen.
	 */
	private final int refreshSucceeded = 1;
	private final int loadMoreSucceeded = 2;
	private final int noDataCode = 13, networkErrorCode = 4, loadFailedCode = 7,
			deleteFailedCode = 11;
	/**
	 * Set once a page returns fewer rows than AppUtils.textSizeSmall. From then on,
	 * scroll-triggered loads stop and the footer's progress layout stays hidden.
	 */
	private boolean noMoreData = false;
	/**
	 * Blocks overlapping next-page requests. It is set before the task starts and cleared first
	 * thing in its done callback, even when the activity is finishing.
	 */
	private boolean loadingMore = false;
	private String userId = null;	
	private String loginUserId = null;
	/**
	 * pageIndex is the last page merged into dataList. It starts at 1 and only appendPage advances
	 * it.
	 */
	private int listType = 1,pageIndex=1;
	private LinearLayout progressLayout = null;
	private LinearLayout moreLayout;
	private LinearLayout listViewLayout, emptyLayout;
	private TextView tipText;
	private AccountApi apiClient = null;
	private ArrayList<ProfileInfo> dataList = null;
	private FriendInviteAdapter adapter = null;
	private View footerView = null;
	private TextView moreText;
	/**
	 * showItemMenu fills removePosition and the two selected fields. The delete dialog,
	 * requestDelete and handleDeleteResult read them later, so they always describe the row most
	 * recently long-pressed.
	 */
	private int removePosition = 0;
	private String selectedUserId, selectedUserName;
	private final int unknownCode = -1;//删除请求的网络异常

	// 删除粉丝
	IndexSelectListener menuListener = (res) -> {
		// Index 0 is the first entry of the TAF_remove_fans_menu array built in showItemMenu.
		// Every other index does nothing.
		if (res == 0) {
			showDeleteDialog();
		}
	};

	/**
	 * The pre-execute step shows the loading dialog, whose cancel cancels the request. The done
	 * callback does nothing once the activity is finishing or destroyed.
	 */
	private void deleteFan() {
		// The builder is kept in a final local so the loading dialog's cancel action can cancel
		// this same task.
		final WeakAsyncTask.AsyncBuilder<TalentAttentionAndFansActivity, Message> builder = WeakAsyncTask.factory.with(this);
		builder.setPreExecute((TalentAttentionAndFansActivity context) -> {
			context.showLoadingDialog(() -> builder.cancel());
		})
		.setAsyncExec((TalentAttentionAndFansActivity context) -> {
			return context.requestDelete();
		}).setDoneCallback((TalentAttentionAndFansActivity context, Message message) -> {
			if (context.isFinishing() || context.destroyed) {
				return;
			}
			context.dismissLoadingDialog();
			context.handleDeleteResult(message);
		}).start();
	}

	private void showDeleteDialog() {
		IosAlertDialog dialog = new IosAlertDialog(this,
				new DialogResultListener() {
					@Override
					public void onResult(int res) {
						// Only result 1 confirms the deletion. Any other result closes the dialog
						// without a request.
						if (res == 1) {
							deleteFan();
						}
					}
				});
		String title;
		// The title shows selectedUserId, which showItemMenu fills from the row's getRegion().
		title = selectedUserId;
		dialog.setTitle(title);
		String msg = AppUtils.getStringRes(R.string.del_current_song);
		dialog.setMessage(msg);
		dialog.enableBothButtons();
		dialog.show();
	}

	/**
	 * Runs on the background thread. what holds the code from delFans, and handleDeleteResult
	 * handles 0 and 1. A NetworkException gives -1, which equals unknownCode.
	 */
	private Message requestDelete() {
		Message message = Message.obtain();
		message.what = -1000;
		try {
			// The name passed here is selectedUserName, which showItemMenu takes from the row's
			// getCity().
			message.what = SocialApi.getInstance().delFans(loginUserId,
					selectedUserName, null);
		} catch (NetworkException e) {
			e.printStackTrace();
			message.what = -1;
		}
		return message;
	}

	private Message fetchCurrentPage() {
		Message message = Message.obtain();
		message.what = -1000;
		try {
			// This step appends straight into dataList from the background thread. fetchNextPage
			// instead returns its list in message.obj for appendPage to merge on the done
			// callback. pageIndex is not changed here.
			ArrayList<ProfileInfo> list = fetchCurrentPageData();
			if (list != null) {
				if (dataList == null) {
					dataList = new ArrayList<ProfileInfo>();
				}
				// Say the page size is 20. A page of 12 rows sets noMoreData and hides the footer,
				// while a page of exactly 20 leaves it false so another page is tried.
				if (list.size() < AppUtils.textSizeSmall) {
					noMoreData = true;
				}
				// An empty but non-null list still reports refreshSucceeded. refreshAdapter then
				// shows the empty tip, because dataList exists but has no items.
				if (list.size() > 0) {
					dataList.addAll(list);
				}
				message.what = refreshSucceeded;
			} else {
				// A null result and a DataFetchException both lead to noDataCode. A
				// NetworkException leads to networkErrorCode, and both codes end in the empty
				// state.
				message.what = noDataCode;
			}
		} catch (NetworkException e) {
			message.what = networkErrorCode;
		} catch (DataFetchException e) {
			message.what = noDataCode;
		}
		return message;
	}

	/**
	 * 下一页
	 */
	private Message fetchNextPage() {
		Message message = Message.obtain();
		message.what = -1000;
		try {
			// A null list or a DataFetchException gives deleteFailedCode, which shows the retry
			// text. A NetworkException gives loadFailedCode, which shows the network text.
			ArrayList<ProfileInfo> list = fetchNextPageData();
			if(list != null) {
				message.what = loadMoreSucceeded;
				message.obj = list;
			} else {
				message.what = deleteFailedCode;
			}
		} catch (NetworkException e) {
			message.what = loadFailedCode;
		} catch (DataFetchException e) {
			message.what = deleteFailedCode;
		}
		return message;
	}

	private ArrayList<ProfileInfo> fetchCurrentPageData()
			throws DataFetchException, NetworkException {
		ArrayList<ProfileInfo> list = null;
		// Any listType other than 1 or 2 leaves list null, and fetchCurrentPage reports that as
		// noDataCode.
		switch (listType) {
		case 1:
			list = apiClient.getAttentionList(userId, pageIndex, AppUtils.textSizeSmall);
			break;
		case 2:
			list = apiClient.getFansList(userId, pageIndex, AppUtils.textSizeSmall);
			break;
		}
		return list;
	}

	/**
	 * 下一页
	 */
	private ArrayList<ProfileInfo> fetchNextPageData()
			throws DataFetchException, NetworkException {
		ArrayList<ProfileInfo> list = null;
		switch (listType) {
		case 1:
			// Asks for the page after pageIndex. pageIndex only advances once appendPage merges a
			// result, so a failed load retries the same page number.
			list = apiClient.getAttentionList(userId, pageIndex + 1,
					AppUtils.textSizeSmall);
			break;
		case 2:
			list = apiClient.getFansList(userId, pageIndex + 1,
					AppUtils.textSizeSmall);
			break;
		}
		return list;
	}

	private void handleListResult(Message message) {
		// The views touched below are unbound in onDestroy, so a result that arrives late is
		// dropped here.
		if (destroyed) {
			return;
		}
		if (message == null) {
			return;
		}
		switch (message.what) {
		case refreshSucceeded:
			// The footer shows moreLayout (progress) and hides moreText until noMoreData is set.
			moreLayout.setVisibility(View.VISIBLE);
			moreText.setVisibility(View.GONE);
			if (noMoreData) {
				moreLayout.setVisibility(View.GONE);
			}
			refreshAdapter();
			break;
		case loadMoreSucceeded:
			// appendPage must run before refreshAdapter so the adapter gets the merged list and
			// noMoreData reflects this page.
			appendPage(message);
			moreLayout.setVisibility(View.VISIBLE);
			moreText.setVisibility(View.GONE);
			if (noMoreData) {
				moreLayout.setVisibility(View.GONE);
			}
			refreshAdapter();
			break;
		case noDataCode: {
			tipText.setText(AppUtils.getStringRes(R.string.get_data_fail));
			showEmptyState();
			break;
		}
		case networkErrorCode:
			tipText.setText(AppUtils.getStringRes(R.string.net_error));
			showEmptyState();
			break;
		case loadFailedCode:
			// A failed load-more keeps the existing rows and switches the footer to clickable
			// retry text. onScrollStateChanged will not reload while moreLayout is hidden.
			moreLayout.setVisibility(View.GONE);
			moreText.setVisibility(View.VISIBLE);
			moreText.setText(AppUtils.getStringRes(R.string.net_error_str));
			ToastDialogHelper.showWarningToast(AppUtils
					.getStringRes(R.string.net_error));
			break;
		case deleteFailedCode:
			moreLayout.setVisibility(View.GONE);
			moreText.setVisibility(View.VISIBLE);
			moreText.setText(AppUtils
					.getStringRes(R.string.load_data_fail_again_try));
			ToastDialogHelper.showFailToast(getResources().getString(
					R.string.get_data_fail));
			break;
		}
	}

	private void handleDeleteResult(Message message) {
		if (destroyed) {
			return;
		}
		if (message == null) {
			return;
		}
		switch (message.what) {
			case 0: {
				// Removes the row at removePosition from showItemMenu, so this relies on dataList
				// keeping the same order between the long press and this result.
				dataList.remove(removePosition);
				adapter.notifyDataSetChanged();
				// After the last row is removed, the own-fans empty tip is set and listViewLayout
				// is swapped for emptyLayout.
				if (dataList == null || dataList.size() <= 0) {// 弹出没有数据提示
					showEmptyTip(true);
					showEmptyState();
				}
				ToastDialogHelper.showSuccessToast(AppUtils
						.getStringRes(R.string.del_succ));
				break;
			}
			case 1: {
				ToastDialogHelper.showFailToast(AppUtils
						.getStringRes(R.string.del_fail));
				break;
			}
			case unknownCode: {
				ToastDialogHelper.showWarningToast(HeroApplication
						.getInstance().getResources()
						.getString(R.string.net_error));
				break;
			}
		}
	}

	private void initViews() {
		apiClient = new AccountApi();
		progressLayout = (LinearLayout) findViewById(R.id.progressLayout);
		progressLayout.setVisibility(View.VISIBLE);
		listViewLayout = (LinearLayout) findViewById(R.id.listViewLayout);
		emptyLayout = (LinearLayout) findViewById(R.id.no_song);

		tipText = (TextView) findViewById(R.id.searchResultTip);
		// Deletion by long press is wired only on the fans list, and only when the signed-in id is
		// non-blank and equals the viewed user's id. onItemLongClick repeats this check.
		if (listType == 2) {// 粉丝页面本人可以删除粉丝
			String uId = loginUserId;
			if (uId != null && uId.trim().length() > 0) {
				if (uId.equals(userId)) {
					getListView().setOnItemLongClickListener(this);
				}
			}
		}
		getListView().setOnScrollListener(this);
		// The footer is attached here, before refreshAdapter sets the list adapter.
		addFooterView();
	}

	private void addFooterView() {
		footerView = LayoutInflater.from(this).inflate(
				R.layout.footer_more_view, null);
		moreLayout = (LinearLayout) footerView
				.findViewById(R.id.moreLayout);
		moreLayout.setVisibility(View.VISIBLE);
		moreText = (TextView) footerView.findViewById(R.id.moreTxt);
		moreText.setOnClickListener(this);
		getListView().addFooterView(footerView);
	}

	private void initTitleBar() {
		TextView title = (TextView) findViewById(R.id.titleTV);
		// This default title is replaced when listType is 1 or 2.
		title.setText(R.string.k_friend);
		switch (listType) {
		case 1:
			title.setText(AppUtils.getStringRes(R.string.attent_name_str));
			break;
		case 2:
			title.setText(AppUtils.getStringRes(R.string.fans_name_str));
			break;
		default:
			break;
		}
		View topBack = findViewById(R.id.topLeftLayout);
		topBack.setVisibility(View.VISIBLE);
		topBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	private void loadData() {
		// The progress layout shows during the fetch and is hidden in the done callback before the
		// result is handled. Both steps are skipped if the activity is finishing or destroyed.
		WeakAsyncTask.factory.<TalentAttentionAndFansActivity, Message>with(this).setPreExecute((TalentAttentionAndFansActivity context) -> {
			context.progressLayout.setVisibility(View.VISIBLE);
		})
		.setAsyncExec((TalentAttentionAndFansActivity context) -> {
			return context.fetchCurrentPage();
		}).setDoneCallback((TalentAttentionAndFansActivity context, Message message) -> {
			if (context.isFinishing() || context.destroyed) {
				return;
			}
			context.progressLayout.setVisibility(View.GONE);
			context.handleListResult(message);
		}).start();
	}

	private void loadMore() {
		if (loadingMore) {
			return;
		}
		loadingMore = true;
		WeakAsyncTask.factory.<TalentAttentionAndFansActivity, Message>with(this).setAsyncExec((TalentAttentionAndFansActivity context) -> {
			return context.fetchNextPage();
		}).setDoneCallback((TalentAttentionAndFansActivity context, Message message) -> {
			context.loadingMore = false;
			if (context.isFinishing() || context.destroyed) {
				return;
			}
			context.handleListResult(message);
		}).start();
	}

	/**
	 * false shows the network error text. true shows the own-list text when viewing one's own id,
	 * and the generic no-data text otherwise.
	 */
	private void showEmptyTip(boolean isSuccess) {
		if (isSuccess) {
			String curUid = AccountDbManager.getInstance().getCurrentUserId();
			if (userId != null && userId.equals(curUid)) {
				switch (listType) {
				case 1:// 关注列表
					tipText.setText(AppUtils
							.getStringRes(R.string.attent_her));
					break;
				case 2:// 粉丝列表
					tipText.setText(AppUtils
							.getStringRes(R.string.you_no_fans));
					break;
				}
			} else {
				tipText.setText(AppUtils.getStringRes(R.string.no_data));
			}
		} else {
			tipText.setText(getResources().getString(R.string.net_error));
		}
	}

	private void showList() {
		listViewLayout.setVisibility(View.VISIBLE);
		emptyLayout.setVisibility(View.GONE);
	}

	// 删除粉丝
	private void showItemMenu(int position, String roomId, String uName) {
		removePosition = position;
		selectedUserId = roomId;
		selectedUserName = uName;
		String[] menuItemNames = null;
		ArrayList<ScanOptions> menuData = new ArrayList<ScanOptions>();
		IosListDialog dialog = new IosListDialog(this, menuListener);
		menuItemNames = AppUtils
				.getStringArray2(R.array.TAF_remove_fans_menu);
		for (int i = 0; i < menuItemNames.length; i++) {
			ScanOptions item = new ScanOptions(i, menuItemNames[i]);
			menuData.add(item);
		}
		dialog.setItems(menuData);
		dialog.show();
	}

	private void showEmptyState() {
		if (emptyLayout != null && emptyLayout.getVisibility() == View.GONE) {
			emptyLayout.setVisibility(View.VISIBLE);
		}
		if (listViewLayout != null
				&& listViewLayout.getVisibility() == View.VISIBLE) {
			listViewLayout.setVisibility(View.GONE);
		}
	}

	private void openUserSpace(String id, String accountName){
		String uId = loginUserId;
		// Falls back to "0" when no signed-in id is stored. Only id is passed on to
		// UserSpaceInfoActivity.
		if(uId == null || uId.length() <= 0){
			loginUserId = "0";
		}
		UserSpaceInfoActivity.launch(this, id);
	}

	/**
	 * A null list or a short list sets noMoreData. pageIndex is incremented on every non-null
	 * message, so even an empty page advances it, for example from 1 to 2.
	 */
	private void appendPage(Message message) {
		if (message == null) {
			return;
		}
		ArrayList<ProfileInfo> itemslist = (ArrayList<ProfileInfo>) message.obj;
		if (itemslist == null || itemslist.size() < AppUtils.textSizeSmall) {
			noMoreData = true;
		}
		if (itemslist != null && itemslist.size() > 0) {
			if (dataList == null) {
				dataList = new ArrayList<ProfileInfo>();
			}
			dataList.addAll(itemslist);
		}
		pageIndex++;
	}

	/**
	 * The empty tips are chosen first, then overwritten with the own-list text when the viewed
	 * user is the signed-in one. The adapter is created once with dataList, and later refreshes
	 * hand it the current list through setUserList.
	 */
	private void refreshAdapter() {
		if (dataList == null) {
			showEmptyTip(false);
		} else if (dataList.size() <= 0) {
			showEmptyTip(true);
		} else {
			showList();
		}
		String curUid = AccountDbManager.getInstance().getCurrentUserId();
		if (userId != null && userId.equals(curUid)) {
			switch (listType) {
			case 1:// 关注列表
				tipText.setText(AppUtils.getStringRes(R.string.attent_her));
				break;
			case 2:// 粉丝列表
				tipText.setText(AppUtils.getStringRes(R.string.you_no_fans));
				break;
			}
		}
		if (adapter == null) {
			adapter = new FriendInviteAdapter(this, dataList, getListView(),
					null);
			setListAdapter(adapter);
		} else {
			adapter.setUserList(dataList);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Positions past the last data item, such as the footer row, are ignored.
		if (position > dataList.size() - 1) {
			return;
		}
		ProfileInfo item = dataList.get(position);
		// The user space opens with the row's getCity() value as its id. The second argument is
		// built from getEmail() plus the platform and loginUserId.
		if(item != null){
			//open item click event
			openUserSpace(dataList.get(position).getCity(),dataList.get(position).getEmail()+"&platform=2&loginUserId="+loginUserId);
		}			
	}

	// ---------------------------------事件监听---------------------------------------------
	@Override
	public void onClick(View view) {
		// Tapping the footer's retry text starts a load-more, and the loadingMore flag stops
		// duplicate requests.
		if (moreText == view) {
			loadMore();
			return;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// type defaults to 1, the follows list. A missing user_id leaves userId null, which fails
		// every own-list check.
		listType = getIntent().getIntExtra("type", 1);
		userId = getIntent().getStringExtra("user_id");
		setContentView(R.layout.talent_attention_fans_layout);
		// Read before initViews, because initViews uses it to decide whether long-press deletion
		// is wired.
		loginUserId = AccountDbManager.getInstance().getCurrentUserId();
		initViews();
		initTitleBar();
		loadData();
	}

	@Override
	protected void onDestroy() {
		// Outstanding API requests are cancelled and the adapter released before super.onDestroy.
		// The layout is unbound after it.
		if (apiClient != null) {
			apiClient.cancelRequests();
			apiClient = null;
		}
		if (adapter != null) {
			adapter.release();
			adapter = null;
		}
		super.onDestroy();
		AppUtils.unbindLayout(findViewById(R.id.rootLayout));
	}

	// ---------------------------判断keydown事件---------------------------------------
	// 点击返回按钮
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes directly and consumes the event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// ------滚动事件监听------
	@Override
	public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Scroll state is forwarded to the adapter before the load-more check, so it is passed on
		// even after noMoreData is set.
		if(adapter != null) {
			adapter.onScrollStateChanged(scrollState);
		}
		if (noMoreData) {
			return;
		}
		// getCount includes the footer, so this matches when the footer row is the last one
		// visible. A load starts only while moreLayout is visible, which is not the case after a
		// failed load.
		if (view.getLastVisiblePosition() == view.getCount() - 1) {
			if (moreLayout.getVisibility() == View.VISIBLE) {
				loadMore();
			}
		}
	}

	// ---------------------------按菜单键启动菜单---------------------------------------
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	// 删除粉丝
	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		if (listType == 2) {// 粉丝页面本人可以删除粉丝
			String uId = loginUserId;
			if (uId != null && uId.trim().length() > 0) {
				if (uId.equals(userId)) {
					// the footer row has no list item behind it
					if(dataList == null || position >= dataList.size()){
						return true;
					}
					// getRegion() becomes the id shown in the dialog title, and getCity() becomes
					// the name sent to delFans.
					showItemMenu(position, dataList.get(position).getRegion(), dataList.get(position).getCity());
				}
			}
		}
		// Returns true on every path, so the long press is always consumed.
		return true;		
	}
}
