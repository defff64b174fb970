/*
 * Shows a paged list of a user's fans, lets the signed-in owner remove fans one at a time or in
 * batches, and opens a fan's space on tap. Each network call runs through a WeakAsyncTask whose
 * async step returns an android Message. A static done callback checks that the activity is still
 * alive, then passes the Message to dispatchMessage, which switches on its what code to update the
 * views. fansList and checkedList are index-aligned: the adapter reads checkedList as its
 * checkedStates, and load, append and delete each keep one Boolean per fan. The edit button and
 * the long-press menu are set up only when the viewed user id equals the current account id.
 */
package com.app.hero.ui.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.download2.AccountDbManager;
import app.emoji.bean.RawResponse;
import app.emoji.bean.ScanOptions;
import app.error.DataFetchException;
import app.error.NetworkException;
import app.http.UserSpaceService;
import app.message2.MessageStore;
import app.task.WeakAsyncTask;
import app.talent.model.ProfileInfo;
import app.ui.adapter.FansListAdapter;
import app.ui.dialog.IndexSelectListener;
import app.ui.dialog.IosListDialog;
import app.ui.dialog.RecordDialog;
import app.util2.AppUtils;
import app.util2.EditTextUtil;
import app.util2.ToastDialogHelper;

import com.app.hero.ui.R;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.customview.CustomEditText;
import com.app.hero.ui.customview.DrawableClickListener;
import com.app.hero.ui.talentspace.UserSpaceInfoActivity;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Acts as its own click, scroll, item-click and item-long-click listener; onClick tells the footer
 * text and the three bottom buttons apart.
 */
public class FansActivity extends SwipeBackActivity implements
		OnClickListener, OnScrollListener,
		android.widget.AdapterView.OnItemLongClickListener,
		android.widget.AdapterView.OnItemClickListener {

	/**
	 * These are the what codes for Messages handed to dispatchMessage: 0 to 2 answer the first
	 * load, 3 to 5 the load-more task, and 6 and 7 the delete task.
	 */
	private final int msgLoadSuccess = 0;
	private final int msgLoadFailed = 1;
	private final int msgNetError = 2;
	private final int msgAppendFans = 3;
	private final int msgMoreNetError = 4;
	private final int msgMoreFailed = 5;
	private final int msgDeleteSuccess = 6;//删除成功
	private final int msgDeleteFailed = 7;//删除失败
	private final int msgToastNetError = 25;//网络访问失败，网络错误异常

	/**
	 * This is the last page merged into fansList; load-more requests pageIndex + 1 and appendFans
	 * then increments it, so pages go 1, 2, 3.
	 */
	private int pageIndex = 1;
	private String userId = null;
	/**
	 * Set by loadMore and cleared in handleMoreResult, so at most one load-more task runs at a
	 * time.
	 */
	private boolean loadingMore = false;
	/**
	 * Set once the service reports no more pages; it stops scroll-triggered loading and lets
	 * hideMoreFooter hide the footer.
	 */
	private boolean endReached = false;

	private ArrayList<ProfileInfo> fansList = null;
	/**
	 * Holds one Boolean per fan, in the same order as fansList. The same list object is handed to
	 * the adapter as checkedStates, so toggles made through either reference are shared.
	 */
	private ArrayList<Boolean> checkedList = null;
	private UserSpaceService dataService = null;

	private FansListAdapter fansAdapter = null;
	/**
	 * Captured by showFanMenu for the single-delete path and read later by performDelete.
	 */
	private String selectedUserId = null;
	private String selectedUserName = null;
	private int selectedPosition = 0;

	private LinearLayout progressLayout = null;
	private ListView listView = null;
	private LinearLayout infoLayout = null;
	private TextView errorText = null;
	private CustomEditText queryEdit = null;
	private View footerView = null;
	private LinearLayout moreLayout = null;
	private TextView moreText = null;

	private String ownUserId = null;
	private View editLayout = null;
	private TextView editButtonText = null;
	/**
	 * True between tapping the edit button and the finish button; it turns item taps into check
	 * toggles and suppresses the long-press menu.
	 */
	private boolean editMode;
	private boolean allSelected;
	private LinearLayout batchEditLayout = null;
	private Button selectAllButton = null;
	private Button deleteButton = null;
	private RecordDialog confirmDialog = null;
	private RecordDialog.RecordDialogListener dialogListener = null;
	/**
	 * True while a long-press delete awaits confirmation; performDelete uses it to delete only the
	 * selected fan instead of every checked row.
	 */
	private boolean pendingSingleDelete = false;

	/**
	 * The size check also skips the footer row, whose position equals fansList.size().
	 */
	private void openUserSpace(int position) {
		if (fansList != null && position < fansList.size()) {
			UserSpaceInfoActivity.start(this, fansList.get(position).getCity());
		}
	}

	/**
	 * The id given here becomes userId, which decides whose fans are loaded and whether the edit
	 * controls appear.
	 */
	public static void start(Activity activity, String otherUserId) {
		Intent intent = new Intent(activity, FansActivity.class);
		intent.putExtra("user_id", otherUserId);
		activity.startActivity(intent);
	}

	private void showLoadError() {
		errorText.setVisibility(View.VISIBLE);
		errorText.setText(AppUtils.getStringRes(R.string.get_data_fail));
	}

	private void showNetError() {
		errorText.setVisibility(View.VISIBLE);
		errorText.setText(AppUtils.getStringRes(R.string.net_error));
	}

	/**
	 * Also hides the edit button, since there is nothing to select.
	 */
	private void showEmpty() {
		errorText.setVisibility(View.VISIBLE);
		errorText.setText(AppUtils.getStringRes(R.string.you_no_fans));
		infoLayout.setVisibility(View.GONE);
		if (editLayout != null) {
			editLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Handles msgLoadSuccess. It rebuilds checkedList with one false per fan, points a new or
	 * reused adapter at it, and sends an empty result to showEmpty instead.
	 */
	private void showFansList() {
		if (fansList == null || fansList.size() > 0) {
			if (editLayout != null) {
				editLayout.setVisibility(View.VISIBLE);
			}
			if (checkedList != null) {
				checkedList.clear();
			}
			for (int i = 0; i < fansList.size(); i++) {
				checkedList.add(false);
			}
			if (fansAdapter == null) {
				fansAdapter = new FansListAdapter(this, listView);
			}
			fansAdapter.checkedStates = checkedList;
			fansAdapter.setItems(fansList);
			listView.setAdapter(fansAdapter);
			infoLayout.setVisibility(View.VISIBLE);
			// reportFirstFan reads the first fan, so it must stay after fansList is known to hold
			// fans.
			reportFirstFan();
		} else {
			showEmpty();
		}
		// Runs on both branches, so a single-page result drops the footer at once.
		hideMoreFooter();
	}

	/**
	 * Only hides the footer; nothing here shows it again, so once endReached is set the footer
	 * stays gone.
	 */
	private void hideMoreFooter() {
		if (endReached) {
			moreLayout.setVisibility(View.GONE);
			moreText.setVisibility(View.GONE);
		}
	}

	/**
	 * The last page is recognised either when the service reports no more pages or when the result
	 * is null, even if that page still brought items. The selection keeps its checks and gets an
	 * unchecked entry for each new fan. For example, 20 fans plus 20 appended gives 20 more false
	 * entries.
	 */
	@SuppressWarnings("unchecked")
	private void appendFans(Message paramMessage) {
		if (paramMessage != null && paramMessage.obj != null) {
			ArrayList<ProfileInfo> items = (ArrayList<ProfileInfo>) paramMessage.obj;
			if (items == null || !dataService.hasMore) {
				endReached = true;
			}
			hideMoreFooter();
			if (items != null && items.size() > 0) {
				fansList.addAll(items);
				for (int i = checkedList.size(); i < fansList.size(); i++) {
					checkedList.add(false);
				}
				// Select-all no longer holds once unchecked fans arrive, so the button returns to
				// its select-all label.
				if (allSelected) {
					allSelected = false;
					selectAllButton.setText("全选");
				}
				if (fansAdapter.checkedStates != null) {
					fansAdapter.checkedStates = null;
				}
				fansAdapter.checkedStates = checkedList;
				fansAdapter.notifyDataSetChanged();
			}
			// Increments even when the page held no items, so the next request moves past it.
			pageIndex++;
		}
	}

	/**
	 * Passes userId and the first fan's getAvatarUrl value to MessageStore.setText, so fansList
	 * must hold at least one fan.
	 */
	private void reportFirstFan() {
		MessageStore ms = new MessageStore();
		ms.setText(userId, fansList.get(0).getAvatarUrl());
	}

	/**
	 * Opens the owner's long-press menu. It records the fan's values and position in the selected
	 * fields, then offers a single remove entry at index 0.
	 */
	private void showFanMenu(final int paramInt) {
		if (fansList == null || paramInt >= fansList.size()) {
			return;
		}
		ProfileInfo item = fansList.get(paramInt);
		selectedUserId = item.getAvatarUrl();
		selectedUserName = item.getCity();
		selectedPosition = paramInt;
		IndexSelectListener listener = new IndexSelectListener() {
			@Override
			public void onIndexSelected(int index) {
				switch (index) {
					case 0:
						pendingSingleDelete = true;
						// Checking the row means the delete-success path, which removes every
						// checked row, drops this fan too; onCancel unchecks it again.
						fansAdapter.checkedStates.set(paramInt, true);
						confirmDelete(paramInt);
						break;
					case 1:
						pendingSingleDelete = false;
						fansAdapter.checkedStates.set(paramInt, false);
						break;
					default:
						break;
				}
			}
		};
		IosListDialog dialog = new IosListDialog(this, listener);
		dialog.setItems(buildMenuItems());
		dialog.show();
	}

	/**
	 * Creates the listener and the dialog on first use and reuses both afterwards; confirming
	 * dismisses the dialog and runs performDelete.
	 */
	private void confirmDelete(final int paramInt) {
		if (dialogListener == null) {
			dialogListener = new RecordDialog.RecordDialogListener() {
				@Override
				public void onConfirm() {
					confirmDialog.dismiss();
					performDelete();
				}

				@Override
				public void onCancel(boolean isCanceledOnTouchOutside) {
					confirmDialog.dismiss();
					if (pendingSingleDelete) {
						// the listener is reused, so use the position of the current single delete
						fansAdapter.checkedStates.set(selectedPosition, false);
					}
					pendingSingleDelete = false;
				}
			};
		}
		if (confirmDialog == null) {
			confirmDialog = new RecordDialog(this, dialogListener, 1);
		}
		confirmDialog.setEnsureText("确定");
		confirmDialog.setTipText("您确定要删除所选的粉丝吗？");
		confirmDialog.show();
	}

	/**
	 * The batch path joins the ids and names of the checked rows with '|' and trims the trailing
	 * separator. For example, checks on rows 0 and 2 with ids a, b, c give "a|c". Rows are added
	 * only while fansList and checkedStates have the same size, and with no match both strings
	 * stay null.
	 */
	private void performDelete() {
		if (!pendingSingleDelete) {
			StringBuffer ids = new StringBuffer();
			StringBuffer names = new StringBuffer();
			for (int i = 0; i < fansAdapter.checkedStates.size(); i++) {
				if (fansAdapter.checkedStates.get(i)) {
					if (fansList != null) {
						if (fansList.size() == fansAdapter.checkedStates
								.size()) {
							ProfileInfo onlineUser = fansList
									.get(i);
							ids.append(onlineUser.getAvatarUrl() + "|");
							names.append(onlineUser.getCity() + "|");
						}
					}
				}
			}
			String idStr = null;
			String nameStr = null;
			if (ids.toString() != null && !ids.toString().trim().equals("")) {
				idStr = ids.toString().substring(0, ids.toString().length() - 1);
			}
			if (names.toString() != null && !names.toString().trim().equals("")) {
				nameStr = names.toString().substring(0, names.toString().length() - 1);
			}
			deleteFans(idStr, nameStr);
		} else {
			// Clears the flag before the task starts; the fan's row stays checked, so
			// msgDeleteSuccess removes it.
			pendingSingleDelete = false;
			deleteFans(selectedUserId, selectedUserName);
		}
	}

	/**
	 * Maps the service reply to a Message. Code 0 becomes msgDeleteSuccess; any other code becomes
	 * msgDeleteFailed with the reply's message in obj, and a null reply becomes msgDeleteFailed
	 * with no obj.
	 */
	private Message requestDelete(String objUserIds, String objUserNames) {
		Message msg = Message.obtain();
		// -1000 matches no case in dispatchMessage; every branch below replaces it, and loadFans
		// does the same.
		msg.what = -1000;
		RawResponse response = dataService.removeFans(ownUserId, 0, objUserIds, objUserNames);
		if (response != null) {
			if (response.code == 0) {
				msg.what = msgDeleteSuccess;
			} else {
				msg.obj = response.message;
				msg.what = msgDeleteFailed;
			}
		} else {
			msg.what = msgDeleteFailed;
		}
		return msg;
	}

	/**
	 * Handles the first page load. A non-null page replaces fansList with a new list. A null page
	 * or a DataFetchException gives msgLoadFailed, and a NetworkException gives msgNetError; in
	 * those cases fansList is left untouched.
	 */
	private Message loadFans() {
		Message msg = Message.obtain();
		msg.what = -1000;
		try {
			// Uses pageIndex as it is, which is still 1 on the first load.
			ArrayList<ProfileInfo> items = dataService.loadFansPage(userId, pageIndex, AppUtils.textSizeSmall);
			if (items != null) {
				fansList = new ArrayList<ProfileInfo>();
				if (!dataService.hasMore) {
					endReached = true;
				}
				fansList.addAll(items);
				msg.what = msgLoadSuccess;
			} else {
				msg.what = msgLoadFailed;
			}
		} catch (NetworkException e) {
			msg.what = msgNetError;
			e.printStackTrace();
		} catch (DataFetchException e) {
			msg.what = msgLoadFailed;
			e.printStackTrace();
		}
		return msg;
	}

	/**
	 * Input that is only whitespace counts as empty and shows just a warning toast.
	 */
	private void startSearch() {
		String keyword = queryEdit.getText().toString();
		if (keyword != null && keyword.trim().length() > 0) {
			MySongSearchResultActivity.start(this, keyword, "TYPE_SONG");
		} else {
			ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.please_enter_search_content));
		}
	}

	/**
	 * Builds the single menu entry with 0, matching the index that showFanMenu's listener treats
	 * as remove.
	 */
	private ArrayList<ScanOptions> buildMenuItems() {
		ArrayList<ScanOptions> result = new ArrayList<ScanOptions>();
		result.add(new ScanOptions(0, AppUtils.getStringRes(R.string.home_remove_fans)));
		return result;
	}

	/**
	 * Needs the layout set in onCreate; onClick tells these buttons apart by view id.
	 */
	private void bindBottomButtons() {
		selectAllButton = (Button) findViewById(R.id.select_all_btn);
		deleteButton = (Button) findViewById(R.id.delete_btn);
		Button finishButton = (Button) findViewById(R.id.finish_btn);
		selectAllButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		finishButton.setOnClickListener(this);
	}

	/**
	 * initFooter must run first because footerView is added to the list below.
	 */
	private void initListView() {
		initFooter();
		listView = (ListView) findViewById(R.id.lvContent);
		errorText = (TextView) findViewById(R.id.tvError);
		progressLayout = (LinearLayout) findViewById(R.id.progress);
		infoLayout = (LinearLayout) findViewById(R.id.llInfo);
		batchEditLayout = (LinearLayout) findViewById(R.id.batch_edit_layout);
		findViewById(R.id.play_all_root_layout).setVisibility(View.GONE);
		queryEdit = (CustomEditText) findViewById(R.id.queryEdit);
		queryEdit.setDrawableClickListener(new DrawableClickListener() {
			@Override
			public void onDrawableClick(DrawableClickListener.DrawableClickEvent event) {
				startSearch();
			}
		});
		EditTextUtil.setInputType(queryEdit, 1);
		EditTextUtil.setImeOptions(queryEdit, 3);
		EditTextUtil.setActionListener(queryEdit, new EditTextUtil.EditTextActionListener() {
			@Override
			public void onAction() {
				startSearch();
			}
		});
		// With the footer added, getCount includes it, so the footer sits at position
		// fansList.size(); onScrollStateChanged and the item handlers rely on that.
		listView.addFooterView(footerView);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);
		// Long-press is wired only when the list belongs to the signed-in account.
		if (userId != null) {
			if (userId.equals(AccountDbManager.getInstance().getCurrentUserId())) {
				listView.setOnItemLongClickListener(this);
			}
		}
	}

	/**
	 * moreLayout is the footer state in which scrolling to the bottom loads more; moreText is
	 * shown after a failure and loads again when tapped.
	 */
	private void initFooter() {
		footerView = LayoutInflater.from(this).inflate(R.layout.footer_more_view, null);
		moreLayout = (LinearLayout) footerView.findViewById(R.id.moreLayout);
		moreLayout.setVisibility(View.VISIBLE);
		moreText = (TextView) footerView.findViewById(R.id.moreTxt);
		moreText.setOnClickListener(this);
	}

	/**
	 * Also sets ownUserId, so it must run before anything compares against it; the edit button is
	 * created only for the owner's own list.
	 */
	private void initTitle() {
		TextView title = (TextView) findViewById(R.id.titleTV);
		title.setText(R.string.fans_name_str);
		View leftLayout = findViewById(R.id.topLeftLayout);
		leftLayout.setVisibility(View.VISIBLE);
		leftLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		ownUserId = AccountDbManager.getInstance().getCurrentUserId();
		if (userId != null && userId.equals(ownUserId)) {
			initEditButton();
		}
	}

	/**
	 * editLayout starts hidden and becomes visible in showFansList when there are fans. Entering
	 * edit mode makes it unclickable until the finish button restores it, and puts the adapter
	 * into select mode.
	 */
	private void initEditButton() {
		editButtonText = (TextView) findViewById(R.id.topRightTV);
		editButtonText.setVisibility(View.VISIBLE);
		editButtonText.setText("编辑");
		editLayout = findViewById(R.id.topRightLayout);
		editLayout.setVisibility(View.GONE);
		editLayout.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				if (!editMode) {
					editMode = true;
					editLayout.setClickable(false);
					editButtonText.setTextColor(0x77fb5976);
					batchEditLayout.setVisibility(View.VISIBLE);
					if (fansAdapter != null) {
						fansAdapter.selectMode = true;
						fansAdapter.notifyDataSetChanged();
					}
				}
			}
		});
	}

	/**
	 * Order matters here. userId is read from the intent before initTitle and initListView compare
	 * it with the current account, and checkedList and dataService must exist before the load task
	 * runs.
	 */
	private void initPage() {
		checkedList = new ArrayList<Boolean>();
		dataService = new UserSpaceService();
		userId = getIntent().getStringExtra("user_id");
		initTitle();
		initListView();
		bindBottomButtons();
		// The pre-execute step shows the progress view, the async step calls loadFans, and
		// handleLoadResult hides the progress view and dispatches the result.
		WeakAsyncTask.factory.<FansActivity, Message>create(this)
				.setPreExecute((activity) -> {
					showProgress(activity);
				})
				.setAsyncExec((activity) -> loadInBackground(activity))
				.setDoneCallback((activity, msg) -> handleLoadResult(activity, msg))
				.start();
	}

	/**
	 * Does nothing if the activity is finishing or destroyed; otherwise it closes the loading
	 * dialog opened in deleteFans before dispatching.
	 */
	private static void handleDeleteResult(FansActivity activity, Message paramMessage) {
		if (activity.isFinishing() || activity.destroyed) {
			return;
		}
		activity.dismissLoadingDialog();
		activity.dispatchMessage(paramMessage);
	}

	private static void handleLoadResult(FansActivity activity, Message paramMessage) {
		if (activity.isFinishing() || activity.destroyed) {
			return;
		}
		activity.progressLayout.setVisibility(View.GONE);
		activity.dispatchMessage(paramMessage);
	}

	private static void handleMoreResult(FansActivity activity, Message paramMessage) {
		// loadingMore is cleared before the liveness check, so the guard is released even when the
		// result is dropped.
		activity.loadingMore = false;
		if (activity.isFinishing() || activity.destroyed) {
			return;
		}
		activity.dispatchMessage(paramMessage);
	}

	private void loadMore() {
		// Calls made while a page is in flight return early.
		if (loadingMore) {
			return;
		}
		loadingMore = true;
		WeakAsyncTask.factory.<FansActivity, Message>create(this)
				.setAsyncExec((activity) -> loadMoreInBackground(activity))
				.setDoneCallback((activity, msg) -> handleMoreResult(activity, msg))
				.start();
	}

	/**
	 * Switches the footer to its retry text and shows a toast matching the failure; any other code
	 * only switches the footer.
	 */
	private void showFooterState(int code) {
		moreLayout.setVisibility(View.GONE);
		moreText.setVisibility(View.VISIBLE);
		if (code == msgMoreFailed) {
			moreText.setText(AppUtils.getStringRes(R.string.load_data_fail_again_try));
			ToastDialogHelper.showFailToast(AppUtils.getStringRes(R.string.loading_fail_str));
		} else if (code == msgMoreNetError) {
			moreText.setText(AppUtils.getStringRes(R.string.net_error_str));
			ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.net_error));
		}
	}

	/**
	 * Runs from each task's done callback; a null message is ignored.
	 */
	private void dispatchMessage(Message paramMessage) {
		if (paramMessage == null) {
			return;
		}
		switch (paramMessage.what) {
			case msgLoadSuccess:
				showFansList();
				break;
			case msgLoadFailed:
				showLoadError();
				break;
			case msgNetError:
				showNetError();
				break;
			case msgAppendFans:
				appendFans(paramMessage);
				break;
			case msgMoreNetError:
				showFooterState(msgMoreNetError);
				break;
			case msgMoreFailed:
				showFooterState(msgMoreFailed);
				break;
			case msgDeleteSuccess:
				if (fansAdapter.checkedStates != null && fansAdapter.checkedStates.size() > 0) {
					// Walks from the end so removing fan i does not shift the indexes still to be
					// checked. For example, checks of false, true, false, true remove index 3 and
					// then index 1, leaving two fans.
					for (int i = fansAdapter.checkedStates.size() - 1; i >= 0; i--) {
						if (fansAdapter.checkedStates.get(i)) {
							fansList.remove(i);
						}
					}
					if (fansAdapter.checkedStates != null) {
						// Then drops the checked flags themselves, so checkedStates stays the same
						// length as the shortened fansList.
						for (Iterator<Boolean> iterator = fansAdapter.checkedStates.iterator(); iterator.hasNext();) {
							boolean checked = (boolean)iterator.next();
							if (checked) {
								iterator.remove();
							}
						}
					}
				}
				if (fansList.size() <= 0) {
					showEmpty();
					batchEditLayout.setVisibility(View.GONE);
				}
				fansAdapter.notifyDataSetChanged();
				ToastDialogHelper.showSuccessToast("删除粉丝成功");
				// Leaves every remaining row unchecked for the next selection.
				if (fansAdapter.checkedStates != null && fansAdapter.checkedStates.size() > 0) {
					for (int i = 0; i < fansAdapter.checkedStates.size(); i++) {
						fansAdapter.checkedStates.set(i, false);
					}
				}
				deleteButton.setText("删除（0）");
				break;
			case msgDeleteFailed:
				ToastDialogHelper.showFailToast(getResources().getString(R.string.del_fail));
				break;
			case msgToastNetError:
				ToastDialogHelper.showWarningToast(getResources().getString(R.string.net_error));
				break;
			default:
				break;
		}
	}

	@Override
	public void onClick(View v) {
		// The footer text acts only while it is visible, that is after a failed page; it starts
		// loadMore and switches the footer back to its loading state.
		if (moreText == v) {
			if (moreText.getVisibility() == View.VISIBLE) {
				loadMore();
				moreLayout.setVisibility(View.VISIBLE);
				moreText.setVisibility(View.GONE);
			}
			return;
		}
		if (v.getId() == R.id.select_all_btn) {
			if (fansAdapter != null && fansAdapter.checkedStates != null && fansAdapter.checkedStates.size() > 0) {
				// Toggles between all checked and none. With 5 fans the delete label becomes
				// 删除（5）, and the second press sets it back to 删除（0）.
				if (!allSelected) {
					allSelected = true;
					selectAllButton.setText("反选");
					deleteButton.setText("删除（" + fansAdapter.checkedStates.size() + "）");
				} else {
					allSelected = false;
					selectAllButton.setText("全选");
					deleteButton.setText("删除（0）");
				}
				for (int i = 0; i < fansAdapter.checkedStates.size(); i++) {
					fansAdapter.checkedStates.set(i, allSelected);
				}
				fansAdapter.notifyDataSetChanged();
			}
		} else if (v.getId() == R.id.delete_btn) {
			if (fansAdapter == null || fansAdapter.checkedStates == null || fansAdapter.checkedStates.size() <= 0) {
				return;
			}
			// Counts the checks so an empty selection shows a toast instead of the confirm dialog.
			int num = 0;
			for (int i = 0; i < fansAdapter.checkedStates.size(); i++) {
				if (fansAdapter.checkedStates.get(i)) {
					num = num + 1;
				}
			}
			if (num != 0) {
				confirmDelete(0);
			} else {
				ToastDialogHelper.showFailToast("请选择要删除的用户！");
			}
		} else if (v.getId() == R.id.finish_btn) {
			// Leaves edit mode, clears every check and label, and makes the edit button clickable
			// again.
			editMode = false;
			allSelected = false;
			selectAllButton.setText("全选");
			editLayout.setClickable(true);
			editButtonText.setTextColor(AppUtils.getColorCompat(R.color.TextColorred1));
			fansAdapter.selectMode = false;
			fansAdapter.notifyDataSetChanged();
			batchEditLayout.setVisibility(View.GONE);
			deleteButton.setText("删除（0）");
			if (fansAdapter.checkedStates != null && fansAdapter.checkedStates.size() > 0) {
				for (int i = 0; i < fansAdapter.checkedStates.size(); i++) {
					fansAdapter.checkedStates.set(i, false);
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_mysong_layout);
		initPage();
	}

	/**
	 * Drops the adapter reference after unbinding the layout; the task callbacks test destroyed
	 * before touching any view.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppUtils.unbindLayout(findViewById(R.id.rootLayout));
		if (fansAdapter != null) {
			fansAdapter = null;
		}
	}

	/**
	 * Outside edit mode a tap opens the fan's space; inside it, the tap toggles the row's check
	 * and recounts. The size guard skips the footer row. When every row is checked, allSelected
	 * turns true: with 3 fans and 3 checks the button shows 反选 and the label shows 删除（3）.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (!editMode) {
			openUserSpace(position);
			return;
		}
		if (position >= fansAdapter.checkedStates.size()) {
			return;
		}
		if (!fansAdapter.checkedStates.get(position)) {
			fansAdapter.checkedStates.set(position, true);
		} else {
			fansAdapter.checkedStates.set(position, false);
		}
		fansAdapter.notifyDataSetChanged();
		int count = 0;
		for (int i = 0; i < fansAdapter.checkedStates.size(); i++) {
			if (fansAdapter.checkedStates.get(i)) {
				count = count + 1;
			}
		}
		if (count == fansAdapter.checkedStates.size()) {
			allSelected = true;
			selectAllButton.setText("反选");
		} else {
			allSelected = false;
			selectAllButton.setText("全选");
		}
		deleteButton.setText("删除（" + count + "）");
	}

	/**
	 * Repeats the owner test made when the listener was wired; in edit mode it returns false, so
	 * the menu does not open.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		if (!editMode && userId != null && userId.equals(ownUserId)) {
			showFanMenu(position);
			return true;
		}
		return false;
	}

	/**
	 * Loads the next page when the last visible position is the last one, which is the footer, and
	 * the footer is in its loading state. After a failure moreLayout is gone, so only tapping the
	 * retry text reloads.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (endReached) {
			return;
		}
		if (view.getLastVisiblePosition() == view.getCount() - 1 && moreLayout.getVisibility() == View.VISIBLE) {
			loadMore();
		}
	}

	/**
	 * Required by OnScrollListener; paging is driven from onScrollStateChanged alone.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	/**
	 * The result goes through handleDeleteResult, which closes the loading dialog shown in the
	 * pre-execute step.
	 */
	private void deleteFans(String objUserIds, String objUserNames) {
		WeakAsyncTask.AsyncBuilder<FansActivity, Message> task = WeakAsyncTask.factory.create(this);
		task.setPreExecute((activity) -> {
					// cancelling the loading dialog cancels the delete task
					activity.showLoadingDialog(() -> {
						task.cancel();
					});
				})
				.setAsyncExec((activity) -> deleteInBackground(objUserIds, objUserNames, activity))
				.setDoneCallback((activity, msg) -> handleDeleteResult(activity, msg))
				.start();
	}

	private static Message deleteInBackground(String objUserIds, String objUserNames, FansActivity activity) {
		return activity.requestDelete(objUserIds, objUserNames);
	}

	private static void showProgress(FansActivity activity) {
		activity.progressLayout.setVisibility(View.VISIBLE);
	}

	private static Message loadInBackground(FansActivity activity) {
		return activity.loadFans();
	}

	/**
	 * Requests pageIndex + 1 without changing pageIndex; appendFans advances it only after the
	 * page arrives. The page list travels in msg.obj, and a null page becomes msgMoreFailed.
	 */
	private static Message loadMoreInBackground(FansActivity activity) {
		Message msg = Message.obtain();
		try {
			msg.obj = activity.dataService.loadFansPage(activity.userId, activity.pageIndex + 1, AppUtils.textSizeSmall);
			msg.what = msg.obj != null ? activity.msgAppendFans : activity.msgMoreFailed;
		} catch (NetworkException e) {
			msg.what = activity.msgMoreNetError;
			e.printStackTrace();
		} catch (DataFetchException e) {
			msg.what = activity.msgMoreFailed;
			e.printStackTrace();
		}
		return msg;
	}

	/**
	 * Only defers to the superclass.
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}

}
