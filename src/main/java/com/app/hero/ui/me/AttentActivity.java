/*
 * Shows a paged list of the users that the given user follows, and lets the signed-in user remove
 * entries from their own list one at a time or in batches. Each load or delete request is built
 * with WeakAsyncTask. Its work step returns a Message, and the done callback passes that Message
 * to handleResult, which switches on the code in what. The users list and the selected flag list
 * stay index-aligned: selected is the same list object as the adapter's checkedStates, so toggling
 * a row, select-all and delete all edit that one shared state. Loading more pages depends on
 * pageIndex, noMoreData and loadingMore, which together stop duplicate or needless requests.
 */
package com.app.hero.ui.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.download2.AccountDbManager;
import app.ui.adapter.AttentionListAdapter;
import app.emoji.bean.RawResponse;
import app.emoji.bean.ScanOptions;
import app.ui.dialog.IndexSelectListener;
import app.ui.dialog.IosListDialog;
import app.ui.dialog.RecordDialog;
import app.error.DataFetchException;
import app.error.NetworkException;
import app.http.UserSpaceService;
import app.talent.model.ProfileInfo;
import app.task.WeakAsyncTask;
import app.util2.AppUtils;
import app.util2.ToastDialogHelper;

import com.app.hero.ui.R;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.talentspace.UserSpaceInfoActivity;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The activity is its own listener for button and footer clicks, list scrolling, row taps and row
 * long presses.
 */
public class AttentActivity extends SwipeBackActivity implements View.OnClickListener,AbsListView.OnScrollListener,AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener{
	/**
	 * Result codes carried in Message.what and dispatched by handleResult. The loaders start each
	 * message at -1000, which matches no case, so handleResult drops such a message without
	 * changing the screen.
	 */
	private final int MSG_FIRST_PAGE_OK = 0;
	private final int MSG_FIRST_PAGE_FAIL = 1;
	private final int MSG_FIRST_PAGE_NET_ERROR = 2;
	private final int MSG_MORE_OK = 3;
	private final int MSG_MORE_NET_ERROR = 4;
	private final int MSG_MORE_FAIL = 5;
	private final int MSG_DELETE_OK = 6;
	private final int MSG_DELETE_FAIL = 7;
	private final int MSG_NET_ERROR_TOAST = 25;

	private ListView 			listView;
	private LinearLayout 		listLayout;
	private TextView 			errorText;
	private LinearLayout 		progress;

	private boolean 			loadingMore ;
	/**
	 * Last page successfully shown, starting at 1. A load-more request asks for pageIndex + 1 and
	 * only advances this counter on success, so a retry after a failure asks for the same page
	 * again.
	 */
	private int 				pageIndex = 1;
	/**
	 * Set once the service reports hasMore as false. It hides the footer and makes scroll events
	 * stop triggering loads.
	 */
	private boolean 			noMoreData = false;

	private ArrayList<ProfileInfo> users = null;
	
	/**
	 * One flag per entry in users at the same index. The adapter is given this same list as
	 * checkedStates.
	 */
	private ArrayList<Boolean>  selected = null;

	private UserSpaceService					apiClient = null;
	private AttentionListAdapter                adapter = null;
	private LinearLayout 						footerMoreLayout;
	private TextView 							footerMoreText;
	private View 								footerView ;
	private String 								userId =  null;
	private String 								currentUserId =  null;

	private View                                editButtonLayout = null;
	private TextView                            editText = null;
	/**
	 * True while batch-edit mode is on. In this mode row taps toggle checks instead of opening the
	 * user's space, and long presses do nothing.
	 */
	private boolean                             editMode = false;
	private boolean                             allSelected = false;
	private LinearLayout                        batchEditLayout = null;
	private Button                              deleteBtn;
	private Button                              selectAllBtn;
	
	private RecordDialog                        confirmDialog = null;
	private RecordDialog.RecordDialogListener   dialogListener = null;
	// Row whose check state is reset when the confirm dialog is cancelled
	private int                                 confirmPosition;
	
	/**
	 * Marks a delete started from the long-press menu. deleteSelected then sends pendingKeys and
	 * pendingIds instead of scanning the checked rows.
	 */
	private boolean                             singleDelete = false;
	/**
	 * Values captured from the long-pressed user, avatar URL as the key and getCity as the id, for
	 * a single removal.
	 */
	private String                              pendingKeys = null;
	private String                              pendingIds = null;
	
	/**
	 * Handles a successful first page. With a non-empty list, it rebuilds the selection flags to
	 * one false per user, binds them and the users to the adapter, and reveals the edit button.
	 */
	private void showAttentList(){
		if(users !=null && users.size()<=0){
			showEmptyView();
		}else{
			if(editButtonLayout!=null){
				editButtonLayout.setVisibility(View.VISIBLE);
			}
			if(selected != null){
				selected.clear();
			}
			// Rebuilding here keeps selected the same size as users. Later index lookups in
			// deleteSelected and handleResult rely on that.
			for(int i=0;i<users.size();i++){
				selected.add(false);
			}
			if(adapter ==null){
				adapter = new AttentionListAdapter(AttentActivity.this,listView);
			}
			adapter.checkedStates = selected;
			adapter.setItems(users);
			listView.setAdapter(adapter);
			listLayout.setVisibility(View.VISIBLE);
		}
		// Hides the footer now if the first page was already the last one.
		hideLoadMoreIfEnd();
	}

	private void showGetDataFail(){
		errorText.setVisibility(View.VISIBLE);
		errorText.setText(AppUtils.getStringRes(R.string.get_data_fail));
	}
	private void hideLoadMoreIfEnd() {
		if (noMoreData) {
			footerMoreLayout.setVisibility(View.GONE);
			footerMoreText.setVisibility(View.GONE);
		}
	}
	/**
	 * Handles a MSG_MORE_OK result by appending the new page to users and extending the selection
	 * flags to match.
	 */
	private void appendMoreItems(Message msg){
		if(msg ==null||msg.obj ==null){
			return;
		}
		ArrayList<ProfileInfo> moreUsers = (ArrayList<ProfileInfo>) msg.obj;
		// A missing list or a false hasMore marks the end of paging before the footer check runs.
		if(moreUsers == null || !apiClient.hasMore){
			noMoreData = true;
		}
		hideLoadMoreIfEnd();
		if(moreUsers!=null&&moreUsers.size()>0){
			users.addAll(moreUsers);
			// Keeps the existing checks and adds an unchecked flag for each new user.
			for(int i=selected.size();i<users.size();i++){
				selected.add(false);
			}
			// The newly added rows start unchecked, so any earlier select-all state no longer
			// holds and its button label is reset.
			if(allSelected){
				allSelected = false;
				selectAllBtn.setText("全选");
			}
			if(adapter.checkedStates != null){
				adapter.checkedStates = null;
			}
			adapter.checkedStates = selected;
			adapter.notifyDataSetChanged();
		}
		// Runs even when the page was empty. For example, after page 2 arrives the counter becomes
		// 2 and the next request asks for page 3.
		pageIndex++;
	}

	private void showNetError(){
		errorText.setVisibility(View.VISIBLE);
		errorText.setText(AppUtils.getStringRes(R.string.net_error));
	}

	/**
	 * Opens a one-item menu for a long-pressed row. Choosing it checks that row and opens the
	 * delete confirmation in single-delete mode.
	 */
	private void showRemoveMenu(final int position) {
		if (users == null || position >= users.size()) {
			return;
		}
		ProfileInfo user = users.get(position);
		pendingKeys = user.getAvatarUrl();
		pendingIds = user.getCity();
		
		IndexSelectListener l = new IndexSelectListener() {
			@Override
			public void onIndexSelected(int index) {
				switch (index) {
				// Index 0 is the only entry that createRemoveMenuItems adds. Checking the row lets
				// the MSG_DELETE_OK handling remove it like a batch selection.
				case 0:
					singleDelete = true;
					adapter.checkedStates.set(position, true);
					showDeleteConfirm(position);
					break;
				case 1:
					singleDelete = false;
					adapter.checkedStates.set(position, false);
				default:
					break;
				}
			}
		};
		IosListDialog itemMenu = new IosListDialog(this, l);
		itemMenu.setItems(createRemoveMenuItems());
		itemMenu.show();
	}
	
	/**
	 * Shows the shared confirmation dialog. The listener and dialog are created once and reused,
	 * and position is kept only so that a cancelled single delete can uncheck that row.
	 */
	private void showDeleteConfirm(final int position) {
		confirmPosition = position;
		if(null == dialogListener){
			dialogListener = new RecordDialog.RecordDialogListener() {
				@Override
				public void onConfirm() {
					confirmDialog.dismiss();
					deleteSelected();
				}
				@Override
				public void onCancel(boolean isConfirm) {
					confirmDialog.dismiss();
					// Unchecks the row only for a single delete, so cancelling a batch delete
					// keeps the user's selections.
					if(singleDelete&&adapter.checkedStates.size()>confirmPosition){
						adapter.checkedStates.set(confirmPosition, false);
					}
					singleDelete = false;
				}
			};
		}
		if(confirmDialog == null){
			confirmDialog =new RecordDialog(this,dialogListener,1);
		}
		confirmDialog.setEnsureText("确定");
		confirmDialog.setTipText("您确定要删除所选的关注的人吗？");
		confirmDialog.show();
	}
	
	private void showEmptyView(){
		errorText.setVisibility(View.VISIBLE);
		errorText.setText(AppUtils.getStringRes(R.string.attent_her));
		listLayout.setVisibility(View.GONE);
		if(editButtonLayout!=null){
			editButtonLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Starts this screen for the given user id, which initData later reads back from the user_id
	 * extra.
	 */
	public static void launch(Activity parentActivity, String userId) {
		Intent intent = new Intent(parentActivity,
				AttentActivity.class);
		intent.putExtra("user_id", userId);
		parentActivity.startActivity(intent);
	}
	/**
	 * Runs the removal off the main thread. The pre-execute step shows a loading dialog that can
	 * cancel this builder, and the result goes through onDeleteDone.
	 */
	private void sendDeleteRequest(final String keys,final String ids){
		WeakAsyncTask.AsyncBuilder<AttentActivity, Message> builder = WeakAsyncTask.factory.create(this);
		builder.setPreExecute(strongRef->{
			runCancelable(builder, strongRef);
		}).setAsyncExec(strongRef -> {
			return requestDeleteInBackground(keys, ids, strongRef);
			}).setDoneCallback((strongRef, msg) -> {
				onDeleteDone(strongRef, msg);
		}).start();
	}
	
	/**
	 * In batch mode it joins the key and id of each checked user into pipe-separated strings. In
	 * single mode it sends the values captured by showRemoveMenu.
	 */
	private void deleteSelected(){
		if(!singleDelete){
			StringBuffer keys = new StringBuffer();
			StringBuffer ids = new StringBuffer();
			for (int i = 0; i < adapter.checkedStates.size(); i++) {
				if (adapter.checkedStates.get(i)) {
					// Users are only collected while the two lists have equal length, so a
					// mismatch sends nothing for those rows.
					if((users!=null)&&(users.size()==adapter.checkedStates.size())){
						ProfileInfo user = users.get(i);
						keys.append(user.getAvatarUrl()+"|");
						ids.append(user.getCity()+"|");
					}
				}
			}
			// Drops the trailing separator. For example, checked users with keys a and b build
			// "a|b|", which becomes "a|b". With no rows checked, both strings become null.
			String str_keys = (keys.toString()==null||keys.toString().trim().equals(""))?null:keys.toString().substring(0,keys.toString().length()-1);
			String str_ids = (ids.toString()==null||ids.toString().trim().equals(""))?null:ids.toString().substring(0,ids.toString().length()-1);
			sendDeleteRequest(str_keys,str_ids);
		}else{
			singleDelete = false;
			sendDeleteRequest(pendingKeys,pendingIds);
		}
	}
	
	/**
	 * Runs as the async step of the first-page task. It fetches page pageIndex and stores a fresh
	 * users list only when the service returns one.
	 */
	private Message loadFirstPageInBackground(){
		Message msg = Message.obtain();
		msg.what = -1000;
		try {
			// A null list becomes MSG_FIRST_PAGE_FAIL, as does a DataFetchException. A
			// NetworkException gets its own code so the screen can show a network message.
			ArrayList<ProfileInfo> friendsList = apiClient.fetchUsers(userId,pageIndex, AppUtils.textSizeSmall);
			if (friendsList != null) {
				users = new ArrayList<ProfileInfo>();
				if (!apiClient.hasMore) {
					noMoreData = true;
				}
				users.addAll(friendsList);
				msg.what = MSG_FIRST_PAGE_OK;
			} else {
				msg.what = MSG_FIRST_PAGE_FAIL;
			}
		} catch (NetworkException e) {
			msg.what = MSG_FIRST_PAGE_NET_ERROR;
			e.printStackTrace();
		} catch (DataFetchException e) {
			msg.what = MSG_FIRST_PAGE_FAIL;
			e.printStackTrace();
		}
		return msg;
	}
	
	/**
	 * Fetches the next page without touching users. The list travels in msg.obj, and
	 * appendMoreItems merges it on the callback side.
	 */
	private Message loadMoreInBackground(){
		Message msg = Message.obtain();
		msg.what = -1000;
		try {
			ArrayList<ProfileInfo> friendsList = apiClient.fetchUsers(userId,pageIndex + 1, AppUtils.textSizeSmall);
			if (friendsList != null) {
				msg.what = MSG_MORE_OK;
				msg.obj = friendsList;
			} else {
				msg.what = MSG_MORE_FAIL;
			}
		} catch (NetworkException e) {
			msg.what = MSG_MORE_NET_ERROR;
			e.printStackTrace();
		} catch (DataFetchException e) {
			msg.what = MSG_MORE_FAIL;
			e.printStackTrace();
		}
		return msg;
	}
	
	/**
	 * Builds the long-press menu with a single remove entry at index 0.
	 */
	private ArrayList<ScanOptions> createRemoveMenuItems() {
		ArrayList<ScanOptions> removeMenu = new ArrayList<ScanOptions>();
		removeMenu.add(new ScanOptions(0, "移除关注"));
		return removeMenu;
	}
	
	private void bindBottomButtons(){
		selectAllBtn = (Button)findViewById(R.id.select_all_btn);
    	deleteBtn = (Button)findViewById(R.id.delete_btn);
    	Button  finishBtn = (Button)findViewById(R.id.finish_btn);
    	selectAllBtn.setOnClickListener(this);
    	deleteBtn.setOnClickListener(this);
    	finishBtn.setOnClickListener(this);
	}
	
	/**
	 * Finds the list screen's views and attaches the load-more footer. The footer must be created
	 * first because addFooterView needs it.
	 */
	private void bindListViews(){
		createFooterView();
		listView = (ListView) findViewById(R.id.lvContent);
		errorText = (TextView) findViewById(R.id.tvError);
		batchEditLayout = (LinearLayout) findViewById(R.id.batch_edit_layout);
		progress = (LinearLayout) findViewById(R.id.progress);
		listLayout = (LinearLayout) findViewById(R.id.listViewLayout);
		
		// The footer becomes the list's last item, so getCount includes it, and tapping it reaches
		// onItemClick with position equal to users.size().
		listView.addFooterView(footerView);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
	}
	
	private void createFooterView(){
		LayoutInflater inflater = LayoutInflater.from(this);
		footerView = inflater.inflate(R.layout.footer_more_view, null);
		footerMoreLayout = (LinearLayout) footerView.findViewById(R.id.moreLayout);
		footerMoreLayout.setVisibility(View.VISIBLE);
		footerMoreText = (TextView) footerView.findViewById(R.id.moreTxt);
		footerMoreText.setOnClickListener(this);
	}
	
	private void initTitleBar(){
		TextView title = (TextView) findViewById(R.id.titleTV);
		title.setText(R.string.attent_name_str);
		View layout = findViewById(R.id.topLeftLayout);
		layout.setVisibility(View.VISIBLE);
		layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// The edit button is set up only when the viewed user is the signed-in user.
		if(userId!=null&&userId.equals(currentUserId)){
			initEditButton();
		}
	}
	
	/**
	 * The edit button starts hidden until a non-empty list is shown. While edit mode is on it
	 * stays unclickable, and the finish button turns it back on.
	 */
	private void initEditButton(){
		editText = (TextView) findViewById(R.id.topRightTV);
		editText.setVisibility(View.VISIBLE);
		editText.setText("编辑");
		editButtonLayout = findViewById(R.id.topRightLayout);
		editButtonLayout.setVisibility(View.GONE);
		editButtonLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!editMode){
					editMode = true;
					editButtonLayout.setClickable(false);
					editText.setTextColor(0x77FB5976);
					batchEditLayout.setVisibility(View.VISIBLE);
					if(adapter!=null){
						adapter.selectMode = true;
						adapter.notifyDataSetChanged();
					}
				}
			}
		});
	}

	/**
	 * Setup order matters: selected, apiClient and the two user ids must exist before the views
	 * are bound and the first-page task reads them.
	 */
	private void initData(){
		selected = new ArrayList<Boolean>();
		apiClient = new UserSpaceService();
		userId = getIntent().getStringExtra("user_id");
		currentUserId = AccountDbManager.getInstance().getCurrentUserId();
		initTitleBar();
		bindListViews();
		bindBottomButtons();
		
		WeakAsyncTask.AsyncBuilder<AttentActivity, Message> firstPageLoading = WeakAsyncTask.factory.create(this);
		firstPageLoading.setPreExecute(strongRef->{
			showProgress(strongRef);
		})
		.setAsyncExec(strongRef -> {
			return loadFirstPageTask(strongRef);
			})
			.setDoneCallback((strongRef, msg) -> {
				onFirstPageDone(strongRef, msg);
		}).start();
	}
//------------------------callbacks-------------------------------------------------------------------------------------------------
	
	private static void onDeleteDone(AttentActivity weakRef, Message msg){
		// Skips the UI update once the activity is finishing or its destroyed flag is set, so a
		// late result does not touch views being torn down.
		if (weakRef.isFinishing() || weakRef.destroyed) {
			return;
		}
		weakRef.dismissLoadingDialog();
		weakRef.handleResult(msg);
	}
	
	private static void onFirstPageDone(AttentActivity weakRef, Message msg){
		if (weakRef.isFinishing() || weakRef.destroyed) {
			return;
		}
		weakRef.progress.setVisibility(View.GONE);
		weakRef.handleResult(msg);
	}
	/**
	 * Result callback for a load-more task, clearing loadingMore before any other check.
	 */
	private static void onMorePageDone(AttentActivity weakRef, Message msg){
		// Cleared on every delivered outcome, so a failed load never blocks later loads.
		weakRef.loadingMore = false;
		if (weakRef.isFinishing() || weakRef.destroyed) {
			return;
		}
		weakRef.handleResult(msg);
	}
	
	private void loadMore() {
		// Prevents concurrent page loads. The flag is set here on the main thread and cleared
		// when the task's result is delivered.
		if (loadingMore) {
			return;
		}else{
			loadingMore = true;
			WeakAsyncTask.AsyncBuilder<AttentActivity, Message> loadingMore = WeakAsyncTask.factory.create(this);
			loadingMore.setAsyncExec(strongRef -> {
				return loadMoreTask(strongRef);
			}).setDoneCallback((strongRef, msg) -> {
				onMorePageDone(strongRef, msg);
			}).start();
		}
	}
	
	/**
	 * Replaces the footer spinner with tappable retry text and a toast. The wording differs
	 * between a data failure and a network error.
	 */
	private void showLoadMoreError(int state) {
		footerMoreLayout.setVisibility(View.GONE);
		footerMoreText.setVisibility(View.VISIBLE);
		if (state == MSG_MORE_FAIL) {
			footerMoreText.setText(AppUtils.getStringRes(R.string.load_data_fail_again_try));
			ToastDialogHelper.showFailToast(AppUtils.getStringRes(R.string.loading_fail_str));
		} else if (state == MSG_MORE_NET_ERROR) {
			footerMoreText.setText(AppUtils.getStringRes(R.string.net_error_str));
			ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.net_error));
		}
	}
	
	/**
	 * Central dispatcher on msg.what for every task result. A null message or an unmatched code
	 * does nothing.
	 */
	private void handleResult(Message msg){
		if(msg == null){
			return;
		}
		switch(msg.what){
		case MSG_FIRST_PAGE_OK:
			showAttentList();
			break;
		case MSG_FIRST_PAGE_FAIL:
			showGetDataFail();
			break;
		case MSG_FIRST_PAGE_NET_ERROR:
			showNetError();
			break;
		case MSG_MORE_OK:
			appendMoreItems(msg);
			break;
		case MSG_MORE_FAIL:
			showLoadMoreError(MSG_MORE_FAIL);
			break;
		case MSG_MORE_NET_ERROR:
			showLoadMoreError(MSG_MORE_NET_ERROR);
			break;
		case MSG_DELETE_OK:
			if(adapter.checkedStates!=null&&adapter.checkedStates.size()>0){
			// Walks backwards so that removing a user does not shift the indexes still to be
			// checked. The iterator pass then removes the same checked flags, which keeps both
			// lists aligned.
			for (int i = adapter.checkedStates.size() - 1; i >=0 ; i--) {
				if (adapter.checkedStates.get(i)) {
					users.remove(users.get(i));
				}
			}
			if(adapter.checkedStates!=null){
				for(Iterator<Boolean> it = adapter.checkedStates.iterator();it.hasNext();){
					if(it.next()){
						it.remove(); 
					}
				}
			}
		}
		// Runs for every successful delete. An emptied list switches to the empty view and hides
		// the batch-edit bar.
		if(users.size()<=0){
			showEmptyView();
			batchEditLayout.setVisibility(View.GONE);
		}
		adapter.notifyDataSetChanged();
		ToastDialogHelper.showSuccessToast("取消关注成功");
		
		// Any flags left are cleared so the remaining rows show as unchecked, and the delete count
		// goes back to zero.
		if(adapter.checkedStates!=null&&adapter.checkedStates.size()>0){
			for (int i = 0; i < adapter.checkedStates.size(); i++) {
				adapter.checkedStates.set(i, false);
			}
		}
		deleteBtn.setText("删除（0）");
			break;
		// Uses the server message from requestDelete when it has visible text, and a fixed
		// fallback otherwise.
		case MSG_DELETE_FAIL:
			String err = (String)msg.obj;
			if(err ==null||err.trim().length()==0){
				err = "删除失败";
			}
			ToastDialogHelper.showFailToast(err);
			break;
		case MSG_NET_ERROR_TOAST:
			ToastDialogHelper.showWarningToast(getResources().getString(R.string.net_error));
			break;
		}
	}
	/**
	 * Opens the tapped user's space using the value from getCity. Out-of-range positions, such as
	 * the footer row, are ignored.
	 */
	private void openUserSpace(int position) {
		if (users != null && position < users.size()) {
			ProfileInfo u = users.get(position);
			UserSpaceInfoActivity.launch(this, u.getCity());
		}
	}
	
	/**
	 * Sends the removal for currentUserId with the joined keys and ids. A response code of 0 means
	 * success; any other code becomes MSG_DELETE_FAIL with the server message attached.
	 */
	protected Message requestDelete(String keys,String ids){
		Message msg = Message.obtain();
		msg.what = -1000;
		RawResponse result = apiClient.removeAttention(currentUserId, 1, keys, ids);
		if(result!=null){
			if(result.code == 0){
				msg.what = MSG_DELETE_OK;
			}else{
				msg.obj = result.message;
				msg.what = MSG_DELETE_FAIL;
			}
		}else{
			msg.what = MSG_DELETE_FAIL;
		}
		return msg;
	}
	@Override
	public void onClick(View view) {
		// The footer text is only visible after a load-more error, so tapping it works as a retry
		// and brings back the spinner.
		if(footerMoreText == view) {
			if (footerMoreText.getVisibility() == View.VISIBLE) {
				loadMore();
				footerMoreLayout.setVisibility(View.VISIBLE);
				footerMoreText.setVisibility(View.GONE);
			}
		}else{
			if(view.getId() == R.id.select_all_btn){
				if(adapter.checkedStates!=null&&adapter.checkedStates.size()>0){
					if (!allSelected) {
						allSelected = true;
						selectAllBtn.setText("反选");
						// Select-all checks every row, so the delete count shown equals the size
						// of the flag list.
						deleteBtn.setText("删除（" + adapter.checkedStates.size() + "）");
					} else {
						allSelected = false;
						selectAllBtn.setText("全选");
						deleteBtn.setText("删除（0）");
					}
					for (int i = 0; i < adapter.checkedStates.size(); i++) {
						adapter.checkedStates.set(i, allSelected);
					}
					adapter.notifyDataSetChanged();
				}
			}else if(view.getId() == R.id.delete_btn){
				 // Counts the checked rows first so that a delete with nothing selected shows a
				 // warning instead of the dialog.
				 if (adapter.checkedStates != null && adapter.checkedStates.size() > 0) {
					 int nSelect = 0;
					 for (int i = 0; i < adapter.checkedStates.size(); i++) {
						 if (adapter.checkedStates.get(i)) {
							 nSelect++;
						 }
					 }
					 if (nSelect == 0) {
						 ToastDialogHelper.showFailToast("请选择要删除的用户！");
					 } else {
						 // Position 0 is passed only to satisfy the dialog's signature. In batch
						 // mode singleDelete is false, so a cancel leaves row 0 as it was.
						 showDeleteConfirm(0);
					 }
                 }
			}
			else if(view.getId() == R.id.finish_btn){
				// Leaves edit mode, restoring the edit button, hiding the batch bar and clearing
				// all checks.
				editMode = false;
				allSelected = false;
				selectAllBtn.setText("全选");
				editButtonLayout.setClickable(true);
				editText.setTextColor(AppUtils.getColorCompat(R.color.TextColorred1));
				adapter.selectMode = false;
				if(adapter!=null){
					adapter.notifyDataSetChanged();
				}
				batchEditLayout.setVisibility(View.GONE);
				deleteBtn.setText("删除（0）");
				if(adapter.checkedStates!=null&&adapter.checkedStates.size()>0){
					for (int i = 0; i < adapter.checkedStates.size(); i++) {
						adapter.checkedStates.set(i, false);
					}
				}
			}
		}
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Once paging has ended, scrolling never starts a request.
		if (noMoreData) {
			return;
		}
		// The last visible position is the footer when the list is scrolled to the bottom.
		// Requiring the spinner to be visible keeps scroll events from loading after an error,
		// when the retry text is showing instead.
		if (view.getLastVisiblePosition() == view.getCount() - 1) {
			if (footerMoreLayout.getVisibility() == View.VISIBLE) {
				loadMore();
			}
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_attention_layout);
		initData();
	}
	
	private static void cancelRequest(WeakAsyncTask.AsyncBuilder<AttentActivity, Message> builder){
		builder.cancel();
	}
	
	/**
	 * Shows a loading dialog whose cancel action cancels the given builder's task.
	 */
	private static void runCancelable(WeakAsyncTask.AsyncBuilder<AttentActivity, Message> builder, AttentActivity weakRef){
		weakRef.showLoadingDialog(() ->{
			cancelRequest(builder);
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private static Message requestDeleteInBackground(String keys,String ids, AttentActivity weakRef){
		return weakRef.requestDelete(keys, ids);
	}
	
	/**
	 * Unbinds the root layout's views and drops the adapter reference when the activity is
	 * destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppUtils.unbindLayout(findViewById(R.id.rootLayout));
		if(adapter!=null){
			adapter = null;
		}
	}
	/**
	 * Pre-execute step of the first-page task, shown until onFirstPageDone hides it.
	 */
	private static void showProgress(AttentActivity weakRef){
		weakRef.progress.setVisibility(View.VISIBLE);
	}
	
	private static Message loadFirstPageTask(AttentActivity weakRef){
		return weakRef.loadFirstPageInBackground();
	}
	
	private static Message loadMoreTask(AttentActivity weakRef){
		return weakRef.loadMoreInBackground();
	}
	
	/**
	 * Outside edit mode a tap opens the user's space. In edit mode it toggles that row's check,
	 * then recounts the checked rows to update the select-all label and the delete count.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (!editMode) {
			openUserSpace(position);
		} else{
			// This excludes the footer row, whose position equals the size of the flag list.
			if (position >= adapter.checkedStates.size()) {
				return;
			}
			if(!adapter.checkedStates.get(position)){
				adapter.checkedStates.set(position, true);
			}else{
				adapter.checkedStates.set(position, false);
			}
			adapter.notifyDataSetChanged();
			
			int nSelect = 0;
			for (int i = 0; i < adapter.checkedStates.size(); i++) {
				if (adapter.checkedStates.get(i)) {
					nSelect++;
				}
			}
			// For example, with 3 rows all checked, nSelect is 3, so the button switches to its
			// deselect label and the delete button shows 3.
			if(nSelect == adapter.checkedStates.size()){
				allSelected = true;
				selectAllBtn.setText("反选");
			}else{
				allSelected = false;
				selectAllBtn.setText("全选");
			}
			deleteBtn.setText("删除（" + nSelect + "）");
		}
	}
	
	/**
	 * A long press opens the remove menu only outside edit mode and only on the signed-in user's
	 * own list. Returning true consumes the press so no tap follows.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		if (!editMode) {
			if (userId != null && userId.equals(currentUserId)) {
				showRemoveMenu(position);
				return true;
			}
		}
		return false;
	}
}
