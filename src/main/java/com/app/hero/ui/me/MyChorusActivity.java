/*
 * Shows the current user's chorus recordings in two tabs, loading them page by page through
 * UserSpaceService on WeakAsyncTask background jobs. Each background step only builds a Message,
 * and handleMessage11 applies it on the main thread to the shared lists partSongs and leaderSongs,
 * the footer and the count text. A row must be selected through a long click or an adapter
 * callback before delete, priority or photo-status actions run, because those read the selected*
 * fields. The sort popup fetches its options the first time it opens, blocks the other controls
 * while it is shown, and reloads the first page when an option is picked. Results from the search
 * screen return through onActivityResult, which removes rows, reapplies sort keys and updates
 * photo flags.
 */
package com.app.hero.ui.me;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import api.SocialApi;

import app.download2.AccountDbManager;
import app.emoji.bean.ErrorInfo;
import app.emoji.bean.ErrorResult;
import app.emoji.bean.RawResponse;
import app.emoji.bean.ScanOptions;
import app.error.DataFetchException;
import app.error.NetworkException;
import app.http.UserSpaceService;
import app.listener.ItemActionCallback;
import app.model4.ContentGroup;
import app.model5.SongRequest;
import app.order.Item;
import app.overlay.PlayerManager;
import app.task.WeakAsyncTask;
import app.ui.adapter.ChorusListAdapter;
import app.ui.adapter.SongOrderAdapter;
import app.ui.adapter4.SelectionState;
import app.ui.dialog.IndexSelectListener;
import app.ui.dialog.IosListDialog;
import app.ui.dialog.PositionCallback;
import app.ui.dialog.PriorityDialog;
import app.util2.AppUtils;
import app.util2.DeviceInfo;
import app.util2.EditTextUtil;
import app.util2.ToastDialogHelper;

import com.app.hero.ui.R;
import com.app.hero.ui.context.ScreenAdapter;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.customview.CustomEditText;
import com.app.hero.ui.customview.CustomListView;
import com.app.hero.ui.customview.DrawableClickListener;
import com.app.hero.ui.onlineplayer.OnlinePlayerActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import keyboard.KeyboardUtil;

/**
 * Besides being the screen, the activity is itself the click, scroll, row click and long-click
 * listener and the row callback passed to ChorusListAdapter, so each of those events is routed
 * through methods of this class.
 */
public class MyChorusActivity extends SwipeBackActivity implements View.OnClickListener, AbsListView.OnScrollListener,
		AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener, ItemActionCallback {

	/**
	 * Read in init before the first load, then sent as both user arguments of getChorusList, as
	 * the owner in deleteRec, and into every request built by playAll.
	 */
	private String userId = null;// 用户ID

	// UI控件
	private ListView songListView = null;// Listview控件
	/**
	 * Created lazily by showList on the first non-empty page and reused across tabs, so handlers
	 * that call notifyDataSetChanged on it depend on at least one list having been shown.
	 */
	private ChorusListAdapter listAdapter = null;// ListView适配器
	/**
	 * While visible, footerLayout is the loading state of the footer, and onScrollStateChanged
	 * loads more only in that state; footerMoreText is shown instead after a failed load-more and
	 * acts as a retry button.
	 */
	private LinearLayout footerLayout;
	private View footerView;// 底部View
	private TextView footerMoreText;// 底部View的加载更多
	private LinearLayout progressLayout = null;// 加载数据进度
	private TextView errorText = null;// 加载错误信息
	private LinearLayout infoLayout = null;// 歌单的相关信息
	private RelativeLayout playAllLayout = null;// 播放全部的布局
	private TextView countText = null;// 共XX首歌曲
	private CustomEditText queryEdit = null;

	// 标题栏
	private View topLeftLayout = null;
	private View topRightLayout = null;
	private TextView topRightText = null;// 编辑
	/**
	 * Toggled by the top-right button and copied into the adapter's selectMode; resetForTab turns
	 * it off again.
	 */
	private boolean isEditMode = false;// 是否为编辑状态

	private RelativeLayout orderLayout;
	private ImageView orderIcon;
	/**
	 * Tracks whether the sort arrow points up; it is flipped by the sort button, an option pick,
	 * the back key and a tap on the popup, and the popup's dismiss listener acts only while it is
	 * still true.
	 */
	private boolean isOrderOpen = false; // 是否打开排序弹窗
	/**
	 * Sent with every list request; an option pick replaces it with that option's code, and
	 * showList replaces it with SocialApi's totalCount after each non-empty first page.
	 */
	private int currentSortType = -1; // 默认-1
	/** 删除歌曲dialog */
	private Dialog exitDialog = null;
	/**
	 * The dialog and its view are built once in showDeleteDialog and reused; its message and
	 * button listeners are rebound on every show.
	 */
	private View exitDialogView = null;
	/**
	 * Tapping the drawable of queryEdit starts a search; showOrderPopup detaches this listener,
	 * and closeOrderPopup or restoreListenersDelayed attaches it again.
	 */
	DrawableClickListener clearClickListener = new DrawableClickListener() {
		@Override
		public void onDrawableClick(DrawableClickListener.DrawableClickEvent event) {
			startSearch();
		}
	};

	/**
	 * A new IosListDialog replaces this field each time showSongMenu runs.
	 */
	private IosListDialog menuDialog = null;

	/**
	 * Begin Task Processing
	 */

	private Message buildOrderMessage() {
		// Runs on the worker thread and fills orderItems there; showOrderPopup reads it later on
		// the main thread. A non-zero code passes the server message in obj, while a null result
		// or NetworkException leaves obj null, so handleMessage11 falls back to its default text.
		Message msg = Message.obtain();
		try {
			ErrorResult result = dataManager.getSortList(currentTab);
			if (result != null) {
				if (result.code == 0) {
					orderItems = result.errors;
					msg.what = MSG_ORDER_SUCCESS;
				} else {
					msg.what = MSG_ORDER_FAILED;
					msg.obj = result.message;
				}
			} else {
				msg.what = MSG_ORDER_FAILED;
			}
		} catch (NetworkException e) {
			msg.what = MSG_ORDER_FAILED;
		}
		return msg;
	}

	// 设置歌曲照片显示状态的请求
	private Message buildStatusMessage(int isPublish) {
		// Sends the photo status for selectedSongId, using 1 from menu option 3 and 0 from option
		// 4. Every exception, not only network ones, becomes MSG_STATUS_FAILED.
		Message msg = Message.obtain();
		try {
			// 调用接口返回
			RawResponse response = dataManager.setPhotoStatus(selectedSongId, isPublish);
			if (response != null) {
				if (response.code == 0) {
					msg.what = MSG_STATUS_SUCCESS;
				} else {
					msg.what = MSG_STATUS_FAILED;
					msg.obj = response.message;
				}
			} else {
				msg.what = MSG_STATUS_FAILED;
			}

		} catch (Exception e) {
			msg.what = MSG_STATUS_FAILED;
		}
		return msg;
	}

	// 在线程中设置歌曲状态
	private void setSongStatus(int isPublish) {

		// The progress layout is shown before the request and hidden afterwards. The done callback
		// does nothing once the activity is finishing or destroyed, so no view is touched after
		// teardown.
		WeakAsyncTask
				.TaskChain
				.<MyChorusActivity, Message>with(this)
				.setPreExecute(
						(activity) -> {
							activity.progressLayout.setVisibility(View.VISIBLE);
						})
				.setAsyncExec((activity) -> activity.buildStatusMessage(isPublish))
				.setDoneCallback(
						(activity, msg) -> {
							if (!activity.isFinishing() && !activity.destroyed) {
								activity.progressLayout.setVisibility(View.GONE);
								activity.handleMessage11(msg);
							}
						}).start();
	}

	// 跳转到搜索结果页
	private void startSearch() {
		// Input that is empty or only whitespace shows a warning and sends nothing. The search
		// screen is opened for a result with type 3 when currentTab is 5 and 2 otherwise, and
		// onActivityResult applies whatever it returns.
		String mInputStr = queryEdit.getText().toString();
		if ((mInputStr == null) || (mInputStr.trim().length() <= 0)) {
			ToastDialogHelper.showWarningToast(AppUtils.getStringRes(com.app.hero.ui.R.string.please_enter_search_content));
			return;
		}

		// 调用搜索
		MyChorusSearchResultActivity.launchForResult(MyChorusActivity.this, mInputStr, currentTab == 5 ? 3 : 2, 1);
	}

	/**
	 * 弹出歌曲菜单 void
	 */
	private void showSongMenu() {

		// The indices match the ScanOptions ids from buildMenuItems: 1 deletes, 2 sets priority, 3
		// sends status 1 and 4 sends status 0. Only one of 3 and 4 is offered for a given song.
		IndexSelectListener mListener = new IndexSelectListener() {
			@Override
			public void onIndexSelected(int index) {
				if (index == 1) {
					showDeleteDialog();
				} else if (index == 2) {
					showPriorityDialog();
				} else if (index == 3) {
					setSongStatus(1);

				} else if (index == 4) {
					setSongStatus(0);
				}
			}
		};
		menuDialog = new IosListDialog(this, mListener);
		menuDialog.setItems(buildMenuItems());
		menuDialog.show();
	}

	/**
	 * list菜单项
	 * 
	 * @return ArrayList<ScanOptions>
	 */
	private ArrayList<ScanOptions> buildMenuItems() {
		// A selectable song gets option 3 and any other song, including a null selectedSong, gets
		// option 4 built with the extra true argument. MSG_STATUS_SUCCESS flips selectable, so the
		// next menu for that song offers the other option.
		ArrayList<ScanOptions> items = new ArrayList<ScanOptions>();
		items.add(new ScanOptions(1, "删除"));
		items.add(new ScanOptions(2, "优先级"));
		// 根据selectable来决定照片选项显示什么内容
		if (selectedSong != null && selectedSong.selectable) {
			items.add(new ScanOptions(3, "只显示我的照片（已关闭）"));
		} else {
			items.add(new ScanOptions(4, "只显示我的照片", true));
		}
		return items;
	}

	/**
	 * 初始化底部
	 */
	private void initFooter() {
		// 底部加载更多布局
		footerView = LayoutInflater.from(this).inflate(
				com.app.hero.ui.R.layout.footer_more_view, null);

		// 更多布局
		footerLayout = (LinearLayout) footerView.findViewById(com.app.hero.ui.R.id.moreLayout);
		// The footer starts in its loading state, so the first scroll to the bottom can trigger
		// loadMore.
		footerLayout.setVisibility(View.VISIBLE);

		footerMoreText = (TextView) footerView.findViewById(com.app.hero.ui.R.id.moreTxt);
		footerMoreText.setOnClickListener(this);
	}

	/**
	 * 初始化View
	 */
	private void initViews() {
		// The footer must be inflated first because addFooterView below attaches it.
		initFooter();

		songListView = (ListView) findViewById(com.app.hero.ui.R.id.lvContent);
		errorText = (TextView) findViewById(com.app.hero.ui.R.id.tvError);
		progressLayout = (LinearLayout) findViewById(com.app.hero.ui.R.id.progress);
		infoLayout = (LinearLayout) findViewById(com.app.hero.ui.R.id.llInfo);
		playAllLayout = (RelativeLayout) findViewById(com.app.hero.ui.R.id.relPlayAll);
		countText = (TextView) findViewById(com.app.hero.ui.R.id.clear_tv);
		queryEdit = (CustomEditText) findViewById(com.app.hero.ui.R.id.queryEdit);

		queryEdit.setDrawableClickListener(clearClickListener);

		EditTextUtil.setInputType(queryEdit, 1);
		EditTextUtil.setImeOptions(queryEdit, 3);
		// The keyboard action runs the same search as the drawable tap.
		EditTextUtil.setActionListener(queryEdit, new EditTextUtil.EditTextActionListener() {
			@Override
			public void onAction() {
				startSearch();
			}
		});

		// 歌单内容
		songListView.addFooterView(footerView);
		// The activity takes scroll events in order to hide the keyboard and start paging at the
		// bottom of the list.
		songListView.setOnScrollListener(this);
		songListView.setOnItemClickListener(this);
		songListView.setOnItemLongClickListener(this);

		// 播放全部
		playAllLayout.setOnClickListener(this);
		// 我唱的 我发起的
		partTab = (TextView) findViewById(com.app.hero.ui.R.id.my_part_Tv);
		leaderTab = (TextView) findViewById(com.app.hero.ui.R.id.my_leader_Tv);
		partTab.setOnClickListener(this);
		leaderTab.setOnClickListener(this);
		// Can run only after both tab views above are assigned.
		updateTabStyle();
		// 排序
		orderIcon = (ImageView) findViewById(com.app.hero.ui.R.id.order_Iv);
		orderLayout = (RelativeLayout) findViewById(com.app.hero.ui.R.id.order_layout);
		orderLayout.setVisibility(View.VISIBLE);
		orderLayout.setOnClickListener(this);
		updateOrderIcon();
	}

	/**
	 * 初始化歌单数据并从网上取数据<BR>
	 * 需要在主线程运行
	 * 
	 * void
	 */

	private void loadFirstPage() {
		// The isLoading guard stops overlapping first-page loads. It is cleared in the finally
		// block of buildFirstPageMessage on the worker thread, not in the done callback. The page
		// counter, the end flag and the footer are reset before the request.
		if (isLoading) {
			return;
		}
		pageIndex = 1;
		isLoading = true;
		isLoadEnd = false;
		footerLayout.setVisibility(View.VISIBLE);

		WeakAsyncTask
				.TaskChain
				.<MyChorusActivity, Message>with(this)
				.setPreExecute(
						(activity) -> {
							activity.progressLayout.setVisibility(View.VISIBLE);
						})
				.setAsyncExec((activity) -> activity.buildFirstPageMessage())
				.setDoneCallback(
						(activity, msg) -> {
							if (!activity.isFinishing() && !activity.destroyed) {
								activity.progressLayout.setVisibility(View.GONE);
								activity.handleMessage11(msg);
							}
						}).start();
	}

	/**
	 * 在线程中加载更多
	 * 
	 * void
	 */
	private void loadMore() {

		if (isLoading) {
			return;
		}
		isLoading = true;
		// Unlike the first-page load, this shows no progress layout, and isLoading is cleared in
		// the done callback even when the activity is finishing. It requests pageIndex + 1, and
		// only appendList advances pageIndex, so a failed page is requested again on retry.
		WeakAsyncTask.TaskChain.<MyChorusActivity, Message>with(this).setAsyncExec((activity) -> activity.buildMorePageMessage())
				.setDoneCallback((activity, msg) -> {
					activity.isLoading = false;
					if (!activity.isFinishing() && !activity.destroyed) {
						activity.handleMessage11(msg);
					}
				}).start();
	}

	/**
	 * 关闭排序弹窗并恢复各控件的事件
	 * 
	 * @return void
	 */

	private void closeOrderPopup() {
		// Undoes each change showOrderPopup made: it reattaches the listeners and re-enables swipe
		// and focus. Every caller sets isOrderOpen to false first, so the dismiss listener does
		// nothing and restoring happens only here.
		topLeftLayout.setOnClickListener(this);
		topRightLayout.setOnClickListener(this);
		playAllLayout.setOnClickListener(this);
		queryEdit.setDrawableClickListener(clearClickListener);
		orderLayout.setOnClickListener(this);
		this.setSwipeEnabled(true);
		queryEdit.setFocusable(true);
		queryEdit.setFocusableInTouchMode(true);
		queryEdit.requestFocus();
		queryEdit.findFocus();
		// orderPopup stays null until the sort options have been shown once.
		if (orderPopup != null) {
			orderPopup.dismiss();
		}
	}

	private Message buildDeleteMessage() {
		Message msg = Message.obtain();
		// -1000 matches no case in handleMessage11, so a deleteRec result other than -1, 0 or 1 is
		// dropped without feedback. Results -1 and NetworkException reuse the priority
		// network-error code, which shows the same network warning toast.
		msg.what = -1000;
		try {
			// 调用接口返回
			int result = SocialApi.getInstance().deleteRec(userId, selectedSongId);
			if (result == -1) {// 网络异常
				msg.what = MSG_PRIORITY_NET_ERROR;
			} else if (result == 0) {
				msg.what = MSG_DELETE_SUCCESS;
			} else if (result == 1) {
				msg.what = MSG_DELETE_FAILED;
			}
		} catch (NetworkException e) {
			msg.what = MSG_PRIORITY_NET_ERROR;
		}
		return msg;
	}

	/**
	 * Runs on the worker thread and writes pageInfo, isLoadEnd and the current tab's list there.
	 * The list is replaced by a fresh ArrayList, which showList then hands to the adapter. A null
	 * group gives a null list and MSG_LOAD_FAILED, NetworkException gives MSG_NET_ERROR and
	 * DataFetchException gives MSG_LOAD_FAILED. The finally block clears isLoading on every path,
	 * including uncaught exceptions.
	 */
	private Message buildFirstPageMessage() {
		ContentGroup group = null;
		ArrayList<Item> list = null;
		Message msg = Message.obtain();
		msg.what = -1000;

		try {
			// 调用接口返回
			group = dataManager.getChorusList(userId, userId, pageIndex,
					AppUtils.textSizeSmall, currentTab, currentSortType);
			// isLoadEnd is set as soon as pageInfo reports isSelectAll as false, which hides the
			// footer once the list is shown.
			if (group != null) {
				list = group.getItems();
				pageInfo = group.getSource();
				if (pageInfo != null && !pageInfo.isSelectAll()) {
					isLoadEnd = true;
				}
			}
			if (list != null) {
				if (currentTab == PART_TYPE) {
					partSongs = new ArrayList<Item>();
					partSongs.addAll(list);
				} else {
					leaderSongs = new ArrayList<Item>();
					leaderSongs.addAll(list);
				}
				msg.what = MSG_LOAD_SUCCESS;
			} else {
				msg.what = MSG_LOAD_FAILED;
			}
		} catch (NetworkException e) {
			msg.what = MSG_NET_ERROR;
			e.printStackTrace();
		} catch (DataFetchException e) {
			msg.what = MSG_LOAD_FAILED;
			e.printStackTrace();
		} finally {
			isLoading = false;
		}
		return msg;
	}

	/**
	 * Unlike the first-page build, the new items are not touched here; they travel in msg.obj, and
	 * appendList adds them on the main thread. With pageIndex 2, for example, page 3 is requested.
	 * The caller loadMore, not this method, clears isLoading.
	 */
	private Message buildMorePageMessage() {
		ContentGroup group = null;
		ArrayList<Item> list = null;
		Message msg = Message.obtain();
		msg.what = -1000;

		try {
			// 调用接口返回
			group = dataManager.getChorusList(userId, userId, pageIndex + 1,
					AppUtils.textSizeSmall, currentTab, currentSortType);
			if (group != null) {
				list = group.getItems();
				pageInfo = group.getSource();
				if (pageInfo != null && !pageInfo.isSelectAll()) {
					isLoadEnd = true;
				}
			}
			if (list != null) {
				msg.what = MSG_LOAD_MORE;
				msg.obj = list;
			} else {
				msg.what = MSG_LOAD_MORE_FAILED;
			}
		} catch (NetworkException e) {
			msg.what = MSG_LOAD_MORE_NET_ERROR;
			e.printStackTrace();
		} catch (DataFetchException e) {
			msg.what = MSG_LOAD_MORE_FAILED;
			e.printStackTrace();
		}
		return msg;
	}

	/**
	 * Sends the chosen priority for selectedSongId with the fixed third argument 2. A result of 0
	 * means success, any other value means failure, and NetworkException gives the network-error
	 * code.
	 */
	protected Message buildPriorityMessage(int priority) {
		// On success the done callback gives the selected item the new sort key and re-sorts the
		// current tab's list in place by Item's natural ordering. This happens on the main thread,
		// before the adapter is refreshed.
		Message msg = Message.obtain();
		msg.what = -1000;
		try {
			// 调用接口返回
			int result = dataManager.setPriority(selectedSongId, priority, 2);
			if (result != 0) {
				msg.what = MSG_PRIORITY_FAILED;
			} else {
				msg.what = MSG_PRIORITY_SUCCESS;
			}
		} catch (NetworkException e) {
			msg.what = MSG_PRIORITY_NET_ERROR;
		}

		return msg;
	}

	/**
	 * 状态相关
	 */
	private final int PART_TYPE = 5;
	/**
	 * Besides marking the tab, 5 and 4 are sent unchanged as the type argument of getChorusList
	 * and getSortList; startSearch maps them to 3 and 2.
	 */
	private final int LEADER_TYPE = 4;
	/** 首页加载成功 */
	private final int MSG_LOAD_SUCCESS = 0;
	/** 首页加载失败 */
	private final int MSG_LOAD_FAILED = 1;
	/** 首页加载网络异常 */
	private final int MSG_NET_ERROR = 2;
	/** 更多加载成功 */
	private final int MSG_LOAD_MORE = 3;
	/** 更多加载网络异常 */
	private final int MSG_LOAD_MORE_NET_ERROR = 4;
	/** 更多加载失败 */
	private final int MSG_LOAD_MORE_FAILED = 5;
	/** 删除成功 */
	private final int MSG_DELETE_SUCCESS = 6;
	/** 删除失败 */
	private final int MSG_DELETE_FAILED = 7;
	/** ----------------优先级 start----------------- */
	private final int MSG_PRIORITY_SUCCESS = 23;
	/**
	 * Message codes have meaning only inside handleMessage11; each must differ from the others and
	 * from -1000, the value a build method leaves when no branch applies.
	 */
	private final int MSG_PRIORITY_FAILED = 24;
	private final int MSG_PRIORITY_NET_ERROR = 25;
	/** ----------------优先级 end----------------- */

	private final int MSG_STATUS_SUCCESS = 26;
	private final int MSG_STATUS_FAILED = 27;

	/**
	 * Index into the current tab's list, set together with selectedSong; the delete and status
	 * success handlers index the list with it when their result arrives.
	 */
	private int selectedPosition = 0;// list点击位置

	/**
	 * Number of the last page added: 1 after a first load, and appendList increases it after each
	 * load-more that returns a list.
	 */
	private int pageIndex = 1;
	/**
	 * Guards both loaders and blocks tab switching while a request is running.
	 */
	private boolean isLoading = false;// 正在加载中
	/**
	 * Set when the server's page info says so or when a page comes back shorter than
	 * AppUtils.textSizeSmall; it stops scroll paging and hides both footer views.
	 */
	private boolean isLoadEnd = false;// 加载结束

	/**
	 * The selected song's sort key; PriorityDialog opens at this value, and picking the same value
	 * again skips the network call.
	 */
	private int selectedChorusId = 0;// 优先级设置的合唱的优先级
	private String selectedSongId = null;// 条目被选中的songID
	private String selectedSongName = null;// 条目被选择的歌名
	/**
	 * Page info from the most recent response; its selectedIndex is shown as the song count and is
	 * lowered after deletions.
	 */
	private SelectionState pageInfo = null;// 歌曲集信息
	private Item selectedSong = null;// 选中的item

	/**
	 * Each list stays null until that tab's first successful load; resetForTab clears the list of
	 * the tab being entered.
	 */
	private ArrayList<Item> partSongs = null;// 我唱的集合
	private ArrayList<Item> leaderSongs = null;// 我发起的集合

	/**
	 * Created in init before the first load, and used only from background jobs.
	 */
	private UserSpaceService dataManager = null;// 数据处理

	/**
	 * Nickname and head URL are looked up by playAll the first time they are needed and then
	 * reused.
	 */
	private String userName = null;// 用户昵称
	private String userHead = null;// 用户头像

	private TextView partTab = null;
	private TextView leaderTab = null;
	/**
	 * Decides which list every handler reads or changes, so it may change only through the tab
	 * clicks, which are blocked during a load.
	 */
	private int currentTab = PART_TYPE; // 标志当前tab：合唱part--5，合唱group--4

	/**
	 * 根据当前的tab更新样式,当前tab要增大字号和变换颜色
	 */
	private void updateTabStyle() {
		// The active tab gets size 18 and the red color, and the other tab gets 16 and gray.
		if (currentTab == PART_TYPE) {
			partTab.setTextSize(18);
			leaderTab.setTextSize(16);
			partTab.setTextColor(AppUtils.getColorCompat(R.color.TextColorred1));
			leaderTab.setTextColor(AppUtils.getColorCompat(R.color.talent_square_tv_gray));
		} else {
			partTab.setTextSize(16);
			leaderTab.setTextSize(18);
			partTab.setTextColor(AppUtils.getColorCompat(R.color.talent_square_tv_gray));
			leaderTab.setTextColor(AppUtils.getColorCompat(R.color.TextColorred1));
		}
	}

	/**
	 * 切换tab的时候要重置各种标志和清空数据
	 */
	private void resetForTab() {
		// Called after currentTab has already changed, so it clears the list of the tab being
		// entered while the list of the tab left stays as it was. Emptying the adapter removes the
		// old rows before the reload finishes, and the sort popup is closed so its blocked
		// listeners come back.
		pageIndex = 1; // 重置页数
		isLoadEnd = false; // 重置isLoadEnd
		if (queryEdit != null) {
			// 清空搜索框
			queryEdit.setText("");
			KeyboardUtil.hideKeyboard(queryEdit, this);
		}
		// 清空当前数据
		if (currentTab == PART_TYPE) {
			if (partSongs != null) {
				partSongs.clear();
				partSongs = null;
			}
		} else {
			if (leaderSongs != null) {
				leaderSongs.clear();
				leaderSongs = null;
			}
		}
		isEditMode = false;
		topRightText.setText("编辑"); // 编辑状态置为false，变成编辑
		// The adapter may still be null when no list has been shown yet.
		if (listAdapter != null) {
			listAdapter.selectMode = isEditMode;
			listAdapter.setItems(null);
			listAdapter.notifyDataSetChanged();
		}
		errorText.setVisibility(View.GONE);

		isOrderOpen = false; // 排序状态是否打开重置
		updateOrderIcon(); // 更新图标
		closeOrderPopup(); // 关闭popupWindow

	}

	private void showLoadFailed() {
		errorText.setVisibility(View.VISIBLE);
		errorText.setText(AppUtils.getStringRes(R.string.get_data_fail));
	}

	/**
	 * 加载更多失败时更新底部
	 */
	private void showLoadMoreError(int type) {
		// The loading footer is swapped for the retry text, and because onScrollStateChanged loads
		// only while footerLayout is visible, paging waits until the text is tapped.
		footerLayout.setVisibility(View.GONE);
		footerMoreText.setVisibility(View.VISIBLE);
		if (type == MSG_LOAD_MORE_FAILED) {
			footerMoreText.setText(AppUtils.getStringRes(R.string.load_data_fail_again_try));
			ToastDialogHelper.showFailToast(AppUtils.getStringRes(R.string.loading_fail_str));
		} else if (type == MSG_LOAD_MORE_NET_ERROR) {
			footerMoreText.setText(AppUtils.getStringRes(R.string.net_error_str));
			ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.net_error));
		}
	}

	/**
	 * The unchecked cast holds because only buildMorePageMessage sends MSG_LOAD_MORE with an
	 * object, and it is always an ArrayList of Item. The current tab's list already exists at this
	 * point, because a first page must have loaded before the footer could trigger paging.
	 */
	private void appendList(Message msg) {
		if (msg != null && msg.obj != null) {
			ArrayList<Item> list = (ArrayList<Item>) msg.obj;
			// For example, with textSizeSmall at 20 a page of 7 items ends paging, while a full
			// page of 20 keeps the footer.
			if (list == null || list.size() < AppUtils.textSizeSmall) {
				isLoadEnd = true;
			}
			hideFooterIfEnd();
			if (list != null && list.size() > 0) {
				// 根据当前的tab添加数据
				if (currentTab == PART_TYPE) {
					partSongs.addAll(list);
				} else {
					leaderSongs.addAll(list);
				}
				listAdapter.notifyDataSetChanged();
			}
			// The counter advances even when the page was empty.
			pageIndex++;
		}
	}

	private void showNetError() {
		errorText.setVisibility(View.VISIBLE);
		errorText.setText(AppUtils.getStringRes(R.string.net_error));
	}

	/**
	 * The local isEmpty becomes true only when the current list has at least one item, and only in
	 * that case is the list view filled and shown; otherwise showEmptyView has already run.
	 */
	private void showList() {
		// 判断空集合
		boolean isEmpty = false;

		// 判断空集合
		if (currentTab == PART_TYPE) {
			if (partSongs == null || partSongs.size() <= 0) {
				showEmptyView();
			} else {
				isEmpty = true;
			}
		} else {
			if (leaderSongs == null || leaderSongs.size() <= 0) {
				showEmptyView();
			} else {
				isEmpty = true;
			}
		}

		if (isEmpty) {

			// 列表显示正常视图
			topRightLayout.setVisibility(View.VISIBLE);
			// Later list requests and the sort popup use this value as the selected sort.
			currentSortType = SocialApi.getInstance().totalCount;

			// setAdapter is called again every time, even when the adapter already exists.
			if (listAdapter == null) {
				listAdapter = new ChorusListAdapter(this, songListView, this);
			}

			if (currentTab == PART_TYPE) {
				listAdapter.setItems(partSongs);
			} else {
				listAdapter.setItems(leaderSongs);
			}
			songListView.setAdapter(listAdapter);
			infoLayout.setVisibility(View.VISIBLE);
			playAllLayout.setVisibility(View.VISIBLE);
			queryEdit.setVisibility(View.VISIBLE);
			if (pageInfo != null) {
				// pageInfo's selectedIndex is used as the total, so a value of 12 shows 共12首歌曲.
				countText.setText(String.format("共%1$d首歌曲", pageInfo.getSelectedIndex()));
			}
		}
		// 加载结束时隐藏加载更多按钮
		hideFooterIfEnd();
	}

	/**
	 * Only the info area and the edit button are hidden; the adapter keeps whatever it had.
	 */
	private void showEmptyView() {
		errorText.setVisibility(View.VISIBLE);
		errorText.setText(AppUtils.getStringRes(R.string.me_no_share_song));
		infoLayout.setVisibility(View.GONE);
		topRightLayout.setVisibility(View.GONE);
	}

	/**
	 * The dialog is built once, but its text and both button listeners are set again on every
	 * call, so confirming always deletes the song selected most recently. Confirming dismisses the
	 * dialog and then starts deleteSong.
	 */
	private void showDeleteDialog() {
		if (exitDialog == null) {
			exitDialogView = LayoutInflater.from(this)
					.inflate(R.layout.exit_record_dialog, null, false);
			exitDialog = new Dialog(this, R.style.PlayerDialogStyle);
			exitDialog.setCancelable(false);
			exitDialog.setCanceledOnTouchOutside(false);
			exitDialog.setContentView(exitDialogView);
		}

		TextView exitBackTips = (TextView) exitDialogView.findViewById(R.id.exit_back_tips);
		exitBackTips.setText("您确认要删除作品《" + selectedSongName + "》？");
		Button ensureBtn = (Button) exitDialogView.findViewById(R.id.ensure_exit_record_btn);
		ensureBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				exitDialog.dismiss();
				deleteSong();
			}
		});

		RelativeLayout cancelRel = (RelativeLayout) exitDialogView
				.findViewById(R.id.exit_record_rel);
		cancelRel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				exitDialog.dismiss();
			}
		});

		exitDialog.show();
		// The width is set after show(), and comes to the screen width minus 100 scaled units.
		WindowManager.LayoutParams params = exitDialog.getWindow().getAttributes();
		params.width = ScreenAdapter.screenWidth - ScreenAdapter.scaleIntToPx(100);
		exitDialog.getWindow().setAttributes(params);
	}

	/**
	 * 显示选中歌曲的优先级弹框
	 */
	private void showPriorityDialog() {
		// When the chosen value equals the current sort key, a success message goes straight to
		// uiHandler, which only refreshes the list and shows the success toast, with no request
		// made.
		PositionCallback callback = new PositionCallback() {
			@Override
			public void onPosition(int position) {
				// 判断修改的优先级是不是和之前相同
				if (position == selectedChorusId) {
					uiHandler.sendEmptyMessage(MSG_PRIORITY_SUCCESS);
					return;
				}

				// The builder is kept in a local so that cancelling the loading dialog can cancel
				// this same task.
				WeakAsyncTask.AsyncBuilder<MyChorusActivity, Message> builder = WeakAsyncTask.TaskChain.<MyChorusActivity, Message>with(MyChorusActivity.this);
				builder.setPreExecute(
						(activity) -> {
							activity.showLoadingDialog(() -> {
								builder.cancel();
							});
						})
						.setAsyncExec((activity) -> activity.buildPriorityMessage(position))
						.setDoneCallback(
								(activity, msg) -> {
									if (!activity.isFinishing() && !activity.destroyed) {
										activity.progressLayout.setVisibility(View.GONE);
										activity.dismissLoadingDialog();
										if (msg != null && msg.what == MSG_PRIORITY_SUCCESS) {
											// 保存到本地并重新排序
											activity.selectedSong.setSortKey(position);
											if (activity.currentTab == PART_TYPE) {
												Collections.sort(activity.partSongs);
											} else {
												Collections.sort(activity.leaderSongs);
											}
										}
										activity.handleMessage11(msg);
									}
								}).start();
			}
		};
		PriorityDialog priorityDialog = new PriorityDialog(MyChorusActivity.this, selectedChorusId,
				callback);
		priorityDialog.setTitle(AppUtils.getStringRes(R.string.setring_priority));
		priorityDialog.show();
	}

	/**
	 * This method only hides the footer; it becomes visible again through loadFirstPage or the
	 * retry tap.
	 */
	private void hideFooterIfEnd() {

		if (isLoadEnd) {
			footerLayout.setVisibility(View.GONE);
			footerMoreText.setVisibility(View.GONE);
		}
	}

	/**
	 * Bound to the main looper and used only for the same-priority shortcut; messages that arrive
	 * after destroyed is set are dropped.
	 */
	private Handler uiHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (destroyed) {
				return;
			}
			handleMessage11(msg);
		}
	};

	/**
	 * Every result passes through here on the main thread; a null message, -1000 and unknown codes
	 * do nothing.
	 */
	private void handleMessage11(Message msg) {
		if (msg == null) {
			return;
		}

		switch (msg.what) {
		case MSG_ORDER_SUCCESS:
			showOrderPopup();
			break;
		// A null or blank server message falls back to the default text, and the arrow is reset so
		// the next tap fetches again.
		case MSG_ORDER_FAILED: {
			isOrderOpen = false;
			updateOrderIcon();
			String error = (String) msg.obj;
			ToastDialogHelper.showFailToast(error == null || error.trim().length() == 0 ? "排序列表获取失败" : error);
			break;
		}
		case MSG_LOAD_SUCCESS:
			// 显示列表
			showList();
			break;
		case MSG_LOAD_FAILED:
			// 加载失败
			showLoadFailed();
			break;
		case MSG_NET_ERROR:
			showNetError();
			break;
		case MSG_LOAD_MORE: // 加载更多成功时取出msg.obj加到列表
			appendList(msg);
			break;
		case MSG_LOAD_MORE_NET_ERROR:
			showLoadMoreError(MSG_LOAD_MORE_NET_ERROR);
			break;
		case MSG_LOAD_MORE_FAILED:
			showLoadMoreError(MSG_LOAD_MORE_FAILED);
			break;
		// The row at selectedPosition is removed and the count goes down by one, so 5 becomes 4.
		// The empty view appears when the list has no rows left.
		case MSG_DELETE_SUCCESS:
			// 从列表中移除
			if (currentTab == PART_TYPE) {
				partSongs.remove(selectedPosition);
			} else {
				leaderSongs.remove(selectedPosition);
			}
			pageInfo.setSelectedIndex(pageInfo.getSelectedIndex() - 1);
			countText.setText(String.format("共%1$d首歌曲", pageInfo.getSelectedIndex()));
			if (currentTab == PART_TYPE) {
				if (partSongs.size() <= 0) {
					showEmptyView();
				}
			} else if (leaderSongs.size() <= 0) {
				showEmptyView();
			}
			listAdapter.notifyDataSetChanged();
			ToastDialogHelper.showSuccessToast(AppUtils.getStringRes(R.string.del_succ));
			break;
		case MSG_DELETE_FAILED:
			ToastDialogHelper.showFailToast(getResources().getString(R.string.del_fail));
			break;
		// The real priority success and the same-value shortcut both end here; any re-sort has
		// already been done by the done callback.
		case MSG_PRIORITY_SUCCESS:
			listAdapter.notifyDataSetChanged();
			ToastDialogHelper.showSuccessToast(getResources().getString(R.string.seting_priority_succ));
			break;
		case MSG_PRIORITY_FAILED:
			ToastDialogHelper.showFailToast(getResources().getString(R.string.setting_priority_fail));
			break;
		case MSG_PRIORITY_NET_ERROR:
			ToastDialogHelper.showWarningToast(getResources().getString(R.string.net_error));
			break;
		// 照片显示状态设置结果
		case MSG_STATUS_SUCCESS:
			// Only the local flag is flipped, and the list is not refreshed here.
			if (currentTab == PART_TYPE) {
				partSongs.get(selectedPosition).selectable = !partSongs.get(selectedPosition).selectable;
			} else {
				leaderSongs.get(selectedPosition).selectable = !leaderSongs.get(selectedPosition).selectable;
			}
			ToastDialogHelper.showSuccessToast("设置成功");
			break;
		case MSG_STATUS_FAILED: {
			String error = (String) msg.obj;
			ToastDialogHelper.showFailToast(error == null || error.trim().length() == 0 ? "设置失败" : error);
			break;
		}
		default:
			break;
		}
	}

	private PopupWindow orderPopup = null;
	private View orderPopupView = null;
	private CustomListView orderListView = null;
	/** 排序条件获取状态 */
	private final int MSG_ORDER_SUCCESS = 1818;
	private final int MSG_ORDER_FAILED = 1919;
	/** 排序条件 */
	private ArrayList<ErrorInfo> orderItems = null;
	/**
	 * Picking an option stores its code as the sort type and turns isOrderOpen off before closing,
	 * so the dismiss listener does not restore listeners a second time. loadFirstPage then reloads
	 * with the new sort unless a load is already in progress.
	 */
	AdapterView.OnItemClickListener orderItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg3) {
			if (orderItems != null) {
				currentSortType = orderItems.get(position).code; // 更新当前排序条件
				isOrderOpen = !isOrderOpen;
				updateOrderIcon();
				closeOrderPopup();

				loadFirstPage(); // 刷新
			}
		}
	};

	/**
	 * The bar height is the top_bar_h dimension plus the status bar height, and the top padding
	 * equals the status bar height; a 48 px bar with a 24 px status bar becomes 72 px tall.
	 */
	private void initTopBar() {
		RelativeLayout topLayout = (RelativeLayout) findViewById(com.app.hero.ui.R.id.topLayout);
		LinearLayout.LayoutParams topLayParams = (LinearLayout.LayoutParams) topLayout
				.getLayoutParams();
		topLayParams.height = AppUtils.getDimensionPixels(com.app.hero.ui.R.dimen.top_bar_h)
				+ DeviceInfo.getStatusBarHeight(this);

		topLayout.setPadding(0, DeviceInfo.getStatusBarHeight(this), 0, 0);

		topLeftLayout = findViewById(com.app.hero.ui.R.id.topLeftLayout);
		topLeftLayout.setVisibility(View.VISIBLE);
		topLeftLayout.setOnClickListener(this);
		topRightLayout = findViewById(com.app.hero.ui.R.id.topRightLayout);
		// The edit button stays hidden until showList has a non-empty list.
		topRightLayout.setVisibility(View.GONE);
		topRightText = (TextView) findViewById(com.app.hero.ui.R.id.topRightTV);
		topRightText.setVisibility(View.VISIBLE);
		topRightText.setText("编辑");
		topRightLayout.setOnClickListener(this);
	}

	/**
	 * The up arrow shows while isOrderOpen is true, and the down arrow otherwise.
	 */
	private void updateOrderIcon() {
		if (isOrderOpen) {
			orderIcon.setImageResource(com.app.hero.ui.R.drawable.my_status_more_up);
		} else {
			orderIcon.setImageResource(com.app.hero.ui.R.drawable.my_status_more_down);
		}
	}

	/**
	 * A null or empty option list resets the arrow and shows a failure toast instead of the popup.
	 * The popup and its view are created once, but the adapter is rebuilt on each show so the
	 * current sort type is highlighted.
	 */
	private void showOrderPopup() {
		if (orderItems == null || orderItems.size() <= 0) {
			isOrderOpen = false;
			updateOrderIcon();
			ToastDialogHelper.showFailToast("排序列表获取失败");
			return;
		}
		if (orderPopup == null) {
			orderPopup = new PopupWindow();
			orderPopupView = LayoutInflater.from(this)
					.inflate(com.app.hero.ui.R.layout.song_order_layout, null);
			orderListView = (CustomListView) orderPopupView
					.findViewById(com.app.hero.ui.R.id.song_order_listView);

			orderListView.setOnItemClickListener(orderItemClickListener);
		}

		SongOrderAdapter adapter = new SongOrderAdapter(this, orderItems, currentSortType);
		orderListView.setAdapter(adapter);

		// A tap on the popup's root view closes it the same way the back key does.
		orderPopupView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (orderPopup.isShowing()) {
					isOrderOpen = !isOrderOpen;
					updateOrderIcon();
					closeOrderPopup();
				}
			}
		});

		// Acts only while isOrderOpen is still true, which means the popup closed by itself rather
		// than through closeOrderPopup; restoring is then delayed through restoreListenersDelayed.
		orderPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				if (isOrderOpen) {
					isOrderOpen = !isOrderOpen;
					updateOrderIcon();
					restoreListenersDelayed();
				}
			}
		});

		orderPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		orderPopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		ColorDrawable cd = new ColorDrawable(0x77000000);
		orderPopup.setBackgroundDrawable(cd);
		orderPopup.setOutsideTouchable(true);// 设置非PopupWindow区域可触摸
		orderPopup.setTouchable(true);// 设置PopupWindow可触摸

		orderPopup.setContentView(orderPopupView);
		// While the popup is open, the top buttons, play-all, the search drawable, the sort
		// button, swipe-back and edit focus are all switched off, and closeOrderPopup and
		// restoreListenersDelayed turn each of them back on.
		topLeftLayout.setOnClickListener(null);
		topRightLayout.setOnClickListener(null);
		playAllLayout.setOnClickListener(null);
		queryEdit.setDrawableClickListener(null);
		orderLayout.setOnClickListener(null);
		this.setSwipeEnabled(false);
		queryEdit.setFocusable(false);
		if (queryEdit != null) {
			KeyboardUtil.hideKeyboard(queryEdit, this);
		}
		orderPopup.setAnimationStyle(com.app.hero.ui.R.style.popupwindow_style);
		orderPopup.showAsDropDown(orderLayout);

	}

	/** 重新绑定事件 */
	private void restoreListenersDelayed() {
		// 使用Handler延迟重新绑定事件
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			// Reapplies the same listeners, swipe and focus settings as closeOrderPopup, without
			// dismissing, because the popup is already gone; it runs on the main looper 100 ms
			// after the dismissal.
			@Override
			public void run() {
				MyChorusActivity.this.setSwipeEnabled(true);
				MyChorusActivity.this.topLeftLayout.setOnClickListener(MyChorusActivity.this);
				MyChorusActivity.this.topRightLayout.setOnClickListener(MyChorusActivity.this);
				MyChorusActivity.this.playAllLayout.setOnClickListener(MyChorusActivity.this);
				MyChorusActivity.this.queryEdit.setDrawableClickListener(clearClickListener);
				MyChorusActivity.this.orderLayout.setOnClickListener(MyChorusActivity.this);
				MyChorusActivity.this.queryEdit.setFocusable(true);
				MyChorusActivity.this.queryEdit.setFocusableInTouchMode(true);
				MyChorusActivity.this.queryEdit.requestFocus();
				MyChorusActivity.this.queryEdit.findFocus();
			}
		}, 100); // 延迟100毫秒
	}

	/**
	 * The order matters: dataManager and userId must exist before loadFirstPage starts, and the
	 * top-bar views must exist before showList or closeOrderPopup touch them.
	 */
	private void init() {
		// 初始化DataManager
		dataManager = new UserSpaceService();

		// 获得当前用户信息
		userId = AccountDbManager.getInstance().getCurrentUserId();

		// 构建标题
		
		initTopBar();
		
		// 初始化控件
		initViews();
		
		// 初始化数据信息并从网上获取
		loadFirstPage();

	}

	/**
	 * List长按每一项item，显示歌曲菜单
	 * 
	 * @param position
	 *            int 选择元素所在的位置
	 */
	private void showItemMenu(int position) {
		// The bounds check also rejects a long click on the footer row; with 10 songs the footer
		// is at position 10 and gets no menu. The selection is stored before the menu opens
		// because the later actions read it.
		ArrayList<Item> songs = currentTab == PART_TYPE ? partSongs : leaderSongs;
		if (songs == null || position < 0 || position >= songs.size()) {
			return;
		}
		selectedPosition = position;

		// 取得选中的歌曲
		if (currentTab == PART_TYPE) {
			selectedSong = partSongs.get(position);
		} else {
			selectedSong = leaderSongs.get(position);
		}

		selectedSongId = selectedSong.getProductCode();
		selectedChorusId = selectedSong.getSortKey();
		selectedSongName = selectedSong.getProductName();

		// The listener is attached after construction with setListener; option 0 opens priority
		// and option 1 opens delete.
		IosListDialog dialog = new IosListDialog(this, null);
		IndexSelectListener listener = new IndexSelectListener() {
			@Override
			public void onIndexSelected(int index) {
				switch (index) {
				case 0:
					// 优先级
					showPriorityDialog();
					break;
				case 1:
					// 删除
					showDeleteDialog();
					break;
				}
			}
		};

		ArrayList<ScanOptions> items = new ArrayList<ScanOptions>();
		items.add(new ScanOptions(0, AppUtils
				.getStringRes(R.string.setring_priority)));
		items.add(new ScanOptions(1, AppUtils
				.getStringRes(R.string.del_song)));
		dialog.setItems(items);
		dialog.setListener(listener);
		dialog.show();
	}

	/**
	 * Removes every row whose product code appears in removeSongs, then lowers the shown count by
	 * the number of rows removed, never below zero; for example, 3 minus 5 gives 0.
	 */
	private void removeSongs(ArrayList<String> removeSongs) {
		int removeCount = 0;
		try {
			// 从后往前遍历列表，删除返回的歌曲
			if (currentTab == PART_TYPE) {
				if (partSongs != null && partSongs.size() > 0) {
					// Walking from the end means that removing index i never shifts a row not yet
					// visited; the inner break stops at the first matching id.
					for (int i = partSongs.size() - 1; i >= 0; i--) {
						for (int j = 0; j < removeSongs.size(); j++) {
							String songId = removeSongs.get(j);
							if (songId != null) {
								if (songId.equals(partSongs.get(i).getProductCode())) {
									partSongs.remove(i);
									removeCount++;
									break;
								}
							}
						}
					}
				}
			} else {
				if (leaderSongs != null && leaderSongs.size() > 0) {
					for (int i = leaderSongs.size() - 1; i >= 0; i--) {
						for (int j = 0; j < removeSongs.size(); j++) {
							String songId = removeSongs.get(j);
							if (songId != null) {
								if (songId.equals(leaderSongs.get(i).getProductCode())) {
									leaderSongs.remove(i);
									removeCount++;
									break;
								}
							}
						}
					}
				}
			}

		} catch (Exception e) {
		}

		// An exception during the removal is swallowed, and the rows removed up to that point
		// still reduce the count.
		int newCount = pageInfo.getSelectedIndex() - removeCount;
		if (newCount < 0) {
			newCount = 0;
		}
		pageInfo.setSelectedIndex(newCount);
		countText.setText(String.format("共%1$d首歌曲", pageInfo.getSelectedIndex()));

		if (currentTab == PART_TYPE) {
			if (partSongs.size() <= 0) {
				showEmptyView();
			}
		} else {
			if (leaderSongs.size() <= 0) {
				showEmptyView();
			}
		}
	}

	// 在线程中删除选中的歌曲
	private void deleteSong() {
		// selectedSongId is read only when the job runs. Cancelling the loading dialog cancels the
		// job through the captured builder.
		WeakAsyncTask.AsyncBuilder<MyChorusActivity, Message> builder = WeakAsyncTask.TaskChain.<MyChorusActivity, Message>with(this);
		builder.setPreExecute(
				(activity) -> {
					activity.showLoadingDialog(() -> {
						builder.cancel();
					});
				})
				.setAsyncExec((activity) -> activity.buildDeleteMessage())
				.setDoneCallback(
						(activity, msg) -> {
							if (!activity.isFinishing() && !activity.destroyed) {
								activity.dismissLoadingDialog();
								activity.handleMessage11(msg);
							}
						}).start();
	}

	// 播放选中的歌曲
	private void playSong(int position) {
		// Only the upper bound is checked; a tap on the footer row, whose position equals the list
		// size, does nothing.
		if (currentTab == PART_TYPE) {
			if (partSongs != null && position < partSongs.size()) {
				OnlinePlayerActivity.start(this, partSongs.get(position).getProductCode(), false);
			}
		} else {
			if (leaderSongs != null && position < leaderSongs.size()) {
				OnlinePlayerActivity.start(this, leaderSongs.get(position).getProductCode(), false);
			}
		}
	}

	// 播放全部
	private void playAll() {
		// Each row is turned into a SongRequest with toShipment, and the user id, nickname, head
		// URL and product code are put into it through the setters shown. The whole list is then
		// handed to PlayerManager, and nothing happens when the list is null or empty.
		if (currentTab == PART_TYPE) {
			if (partSongs != null && partSongs.size() > 0) {
				ArrayList<SongRequest> list = new ArrayList<SongRequest>();
				// The account lookups run only on the first playAll, and their values are cached
				// in the fields.
				if (userName == null) {
					userName = AccountDbManager.getInstance().getNickName(AccountDbManager.getInstance().getCurrentUserId());
				}
				if (userHead == null) {
					userHead = AccountDbManager.getInstance().getHeadUrl(AccountDbManager.getInstance().getCurrentUserId());
				}
				for (int i = 0; i < partSongs.size(); i++) {
					Item item = partSongs.get(i);
					SongRequest request = item.toShipment();
					request.setCoverPath(userId);
					request.setCoverUrl(userName);
					request.setLabel(userHead);
					request.setName(item.getProductCode());
					list.add(request);
				}
				PlayerManager.getInstance().playSongList(this, list);
			}
		} else {
			if (leaderSongs != null && leaderSongs.size() > 0) {
				ArrayList<SongRequest> list = new ArrayList<SongRequest>();
				if (userName == null) {
					userName = AccountDbManager.getInstance().getNickName(AccountDbManager.getInstance().getCurrentUserId());
				}
				if (userHead == null) {
					userHead = AccountDbManager.getInstance().getHeadUrl(AccountDbManager.getInstance().getCurrentUserId());
				}
				for (int i = 0; i < leaderSongs.size(); i++) {
					Item item = leaderSongs.get(i);
					SongRequest request = item.toShipment();
					request.setCoverPath(userId);
					request.setCoverUrl(userName);
					request.setLabel(userHead);
					request.setName(item.getProductCode());
					list.add(request);
				}
				PlayerManager.getInstance().playSongList(this, list);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// A footer tap counts only while the retry text is visible; it starts loadMore and puts
		// the footer back in its loading state.
		if (footerMoreText == v && footerMoreText.getVisibility() == View.VISIBLE) {
			loadMore();
			footerLayout.setVisibility(View.VISIBLE);
			footerMoreText.setVisibility(View.GONE);
		} else if (v == playAllLayout) {
			playAll();
		} else if (v.getId() == R.id.topLeftLayout) {
			this.finish();
		} else if (v.getId() == R.id.topRightLayout) {
			// Entering edit mode hides the soft keyboard; in both directions the adapter's
			// selectMode is updated and the list redrawn.
			if (!isEditMode) {
				isEditMode = true;
				topRightText.setText("完成");
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(queryEdit.getWindowToken(), 0);
			} else {
				isEditMode = false;
				topRightText.setText("编辑");
			}
			if (listAdapter != null) {
				listAdapter.selectMode = isEditMode;
				listAdapter.notifyDataSetChanged();
			}
		} else if (v.getId() == R.id.my_part_Tv) {

			// Tab switches are ignored during any load, because buildFirstPageMessage picks the
			// list to fill from currentTab and a switch in mid-load would send the rows to the
			// other tab.
			if (currentTab == PART_TYPE || isLoading) {
				return;
			}
			currentTab = PART_TYPE;
			// 更新样式
			updateTabStyle();
			resetForTab();
			loadFirstPage(); // tab改变重新load一下
		} else if (v.getId() == R.id.my_leader_Tv) {
			if (currentTab == LEADER_TYPE || isLoading) {
				return;
			}
			currentTab = LEADER_TYPE;
			updateTabStyle();
			resetForTab();
			loadFirstPage(); // tab改变重新load一下
		} else if (v.getId() == R.id.order_layout) {
			// The arrow flips before anything else. On the first open the options are fetched in
			// the background, and a MSG_ORDER_SUCCESS result opens the popup; later opens reuse
			// orderItems.
			isOrderOpen = !isOrderOpen;
			updateOrderIcon();
			if (isOrderOpen) {
				if (orderItems != null && orderItems.size() > 0) {
					showOrderPopup();
				} else {
					WeakAsyncTask
							.TaskChain
							.<MyChorusActivity, Message>with(this)
							.setAsyncExec((activity) -> activity.buildOrderMessage())
							.setDoneCallback(
									(activity, msg) -> {
										if (!activity.isFinishing() && !activity.destroyed) {
											activity.handleMessage11(msg);
										}
									}).start();
				}
			} else {
				// The sort button's listener is removed while the popup shows, so this branch runs
				// only when the flag was open and the popup was not showing.
				closeOrderPopup();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 播放
		playSong(position);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Returning true consumes the long press, so onItemClick does not also start playback.
		showItemMenu(position);
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before init, because init looks up every view.
		setContentView(R.layout.my_chorus_activity_layout);
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 取消绑定
		AppUtils.unbindLayout(findViewById(R.id.rootLayout));
		if (listAdapter != null) {
			listAdapter = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// While the popup is showing, back closes it and returns without calling
			// super.onKeyDown.
			if (orderPopup != null && orderPopup.isShowing()) {
				isOrderOpen = !isOrderOpen;
				updateOrderIcon();
				closeOrderPopup();
				// 不执行系统默认操作，不销毁掉
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int arg1) {
		// Any scroll state change hides the keyboard; paging is considered only while more pages
		// remain.
		if (queryEdit != null) {
			KeyboardUtil.hideKeyboard(queryEdit, this);
		}
		if (isLoadEnd) {
			return;
		}
		// The last visible position reaches count - 1 only when the footer row is on screen; with
		// 20 songs plus the footer, count is 21 and position 20 must be visible.
		if ((view.getLastVisiblePosition() == view.getCount() - 1)
				&& footerLayout.getVisibility() == View.VISIBLE) {
			loadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int arg1, int arg2, int arg3) {
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	// 条目删除回调
	@Override
	public void onDeleteClick(int position) {
		// 删除
		selectedPosition = position;

		// 取得选中的歌曲
		if (currentTab == PART_TYPE) {
			// Adapter row callback: records the row as the selection and then asks for
			// confirmation through the delete dialog.
			selectedSong = partSongs.get(position);
		} else {
			selectedSong = leaderSongs.get(position);
		}

		selectedSongId = selectedSong.getProductCode();
		selectedChorusId = selectedSong.getSortKey();
		selectedSongName = selectedSong.getProductName();
		showDeleteDialog();
	}

	@Override
	public void onMoreClick(int position) {
		// 显示歌曲菜单
		selectedPosition = position;

		// 取得选中的歌曲
		if (currentTab == PART_TYPE) {
			// Records the row as the selection, then opens the menu whose photo option depends on
			// that row's selectable flag.
			selectedSong = partSongs.get(position);
		} else {
			selectedSong = leaderSongs.get(position);
		}

		selectedSongId = selectedSong.getProductCode();
		selectedChorusId = selectedSong.getSortKey();
		selectedSongName = selectedSong.getProductName();
		showSongMenu();

	}

	@Override
	public void onPriorityClick(int position) {
		// 优先级
		selectedPosition = position;

		// 取得选中的歌曲
		if (currentTab == PART_TYPE) {
			// Records the row as the selection, then opens the priority dialog at that row's
			// current sort key.
			selectedSong = partSongs.get(position);
		} else {
			selectedSong = leaderSongs.get(position);
		}

		selectedSongId = selectedSong.getProductCode();
		selectedChorusId = selectedSong.getSortKey();
		selectedSongName = selectedSong.getProductName();
		showPriorityDialog();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode is not checked; any OK result that carries data is read for three extras:
		// removed ids, new priorities and photo status changes.
		if (resultCode == RESULT_OK && data != null) {
			ArrayList<String> removeSongs = data.getStringArrayListExtra("RESULT_DATA");

			if (removeSongs != null && removeSongs.size() > 0) {
				// 移除
				removeSongs(removeSongs);
				listAdapter.notifyDataSetChanged();
			}
			// 优先级设置后的更新
			ArrayList<String> recordInfo = data.getStringArrayListExtra("RECORD_INFO");
			if (recordInfo != null && recordInfo.size() > 0) {
				try {
					for (int i = 0; i < recordInfo.size(); i++) {
						String songId = null;
						String priority = null;
						// Each entry has the form id&&priority. An entry that does not split into
						// exactly two parts leaves songId null, so it matches no row.
						String[] info = recordInfo.get(i).split("&&");
						if (info != null && info.length == 2) {
							songId = info[0];
							priority = info[1];
						}
						// The current list is re-sorted after each entry. An exception, such as a
						// priority that is not a number, skips the remaining entries, but the list
						// is still refreshed.
						if (currentTab == PART_TYPE) {
							for (int j = 0; j < partSongs.size(); j++) {
								Item item = partSongs.get(j);
								if (item.getProductCode().equals(songId)) {
									item.setSortKey(Integer.parseInt(priority));
									partSongs.set(j, item);
								}
							}
							Collections.sort(partSongs);
						} else {
							for (int j = 0; j < leaderSongs.size(); j++) {
								Item item = leaderSongs.get(j);
								if (item.getProductCode().equals(songId)) {
									item.setSortKey(Integer.parseInt(priority));
									leaderSongs.set(j, item);
								}
							}
							Collections.sort(leaderSongs);
						}
					}
				} catch (Exception e) {
				}

				listAdapter.notifyDataSetChanged();
			}

			// Every song id in chorusPhotoStatusMap updates the matching rows of the current tab.
			Bundle dataBundle = data.getBundleExtra("bundleData");
			if (dataBundle != null) {
				@SuppressWarnings("unchecked")
				HashMap<String, Integer> statusChangeSong = (HashMap<String, Integer>) dataBundle
						.get("chorusPhotoStatusMap");
				if (statusChangeSong != null) {
					for (String songId : statusChangeSong.keySet()) {
						// Status 0 makes selectable true and any other value makes it false, the
						// same pairing used by the menu, where a selectable row offers option 3,
						// which sends status 1.
						int status = statusChangeSong.get(songId);
						boolean showMyPhoto = false;
						if (status == 0) {
							showMyPhoto = true;
						} else {
							showMyPhoto = false;
						}
						if (currentTab == PART_TYPE) {
							for (int j = 0; j < partSongs.size(); j++) {
								Item item = partSongs.get(j);
								if (item.getProductCode().equals(songId)) {
									item.selectable = showMyPhoto;
									partSongs.set(j, item);
								}
							}
						} else {
							for (int j = 0; j < leaderSongs.size(); j++) {
								Item item = leaderSongs.get(j);
								if (item.getProductCode().equals(songId)) {
									item.selectable = showMyPhoto;
									leaderSongs.set(j, item);
								}
							}
						}
					}
				}
			}

		}

	}

}
