/*
 * Shows the signed-in user's status feed, a recommended list, a comment list or, with no user, a
 * system list, all in one swipe-to-refresh ListView with paging and group filtering. Each load
 * runs on a WeakAsyncTask chain: a background method builds a Message whose what code
 * handleMessage dispatches on completion, and the completion handlers drop the result once the
 * activity is finishing or destroyed. The fetch methods read currentTab, currentGroup and
 * pageIndex and set noMoreData, while the display methods advance pageIndex and keep per-group
 * pages in listCache and per-tab lists in cachedStatusList, recommendList and commentList, so a
 * tab or group switch can skip the network. initAll, called from onCreate, creates groupManager,
 * dataLoader and listCache, which later methods use without null checks. Deleting, album playback
 * and link routing reuse the same Message dispatch.
 */
package com.app.hero.ui.talentspace;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.karaoke.playlist.PlaybackController;
import app.listener.TextCallback;
import app.room.callback.TextListener;
import app.ui.dialog.GroupCenterPopup;
import app.ui.dialog.IndexSelectListener;
import app.ui.dialog.IosAlertDialog;
import app.ui.dialog.IosListDialog;
import app.ui.adapter4.HomeContentAdapter;
import app.http.ListEventListener;
import app.http.UserSpaceService;
import app.http.TalentSpaceNavigator;
import app.report.PageSource;
import app.report.SongLogManager;
import app.pay.PayOrderManager;
import app.message2.MessageManager;
import app.util2.AppUtils;
import app.util2.CacheKeys;
import app.util2.DataCacheUtil;
import app.util2.PrefsHelper;
import app.util2.ToastDialogHelper;
import app.model5.SongRequest;
import app.overlay.PlayerManager;
import app.order.Item;
import app.order.Order;
import app.order.SectionInfo;
import app.order.UserSelection;
import app.emoji.bean.ScanOptions;
import app.emoji.bean.UserProfile;
import app.download2.AccountDbManager;
import app.error.NetworkException;
import app.error.DataFetchException;
import app.task.WeakAsyncTask;
import api.AlbumApi;
import api.SocialApi;

import com.app.hero.ui.R;
import com.app.hero.ui.album.AlbumThumbCommentDetailActivity;
import com.app.hero.ui.album.song.AlbumDetailActivity;
import com.app.hero.ui.context.ActivityStackManager;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.customview.CustomListView;
import com.app.hero.ui.customview.CustomSwipeRefreshLayout;
import com.app.hero.ui.live.LiveMainActivity;
import com.app.hero.ui.onlineplayer.OnlinePlayerActivity;
import com.app.hero.ui.service.GetNewMsgCountService;
import com.app.hero.ui.webview.WebViewOfBrowseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Activity display my statuses
 */
public class MyStatusActivity extends SwipeBackActivity implements
		View.OnClickListener, TextCallback, ListEventListener, TextListener,
		GroupCenterPopup.GroupCenterListener, AbsListView.OnScrollListener,
		PlaybackController {

	private View footerView = null;
	/**
	 * The footer layout's visibility doubles as the load-more switch: onScrollStateChanged only
	 * calls loadMore while it is visible, and updateLoadingFooter hides it once noMoreData is set.
	 */
	private LinearLayout footerMoreLayout = null;
	private TextView footerMoreText = null;

	private CustomSwipeRefreshLayout swipeRefreshLayout = null;
	private ListView listView = null;
	private HomeContentAdapter statusAdapter = null;
	/**
	 * The same instance is handed to HomeContentAdapter, so new data is cleared and copied into it
	 * rather than assigned, keeping the adapter's reference valid.
	 */
	private ArrayList<Order> statusList = null;
	/**
	 * Last list shown on the status tab, on the recommend tab and on the comment tab; switchTab
	 * redisplays these without a fetch, and removeDeletedItem and onDestroy null them.
	 */
	private ArrayList<Order> cachedStatusList = null;
	private ArrayList<Order> recommendList = null;
	private ArrayList<Order> commentList = null;
	private IosAlertDialog deleteDialog = null;

	/**
	 * Set by the fetch code when the server's flag or a short page marks the end; cleared on every
	 * reset of pageIndex to 1.
	 */
	private boolean noMoreData = false;
	/**
	 * Guards loadMore and reset against overlapping loads, and makes the tab clicks in onClick
	 * return early while a load runs.
	 */
	private boolean loading = false;
	/**
	 * One-based page already shown; load-more asks for pageIndex + 1, and appendStatusList
	 * increments it only after a non-empty page arrives.
	 */
	private int pageIndex = 1;

	private View topRightView = null;

	private TextView groupNameText = null;
	private TextView hotText = null;
	private TextView commentText = null;
	private ImageView groupIcon = null;

	private ImageView allIcon = null;
	private ImageView hotIcon = null;
	private ImageView commentIcon = null;

	private LinearLayout progressLayout = null;
	private RelativeLayout groupNameLayout = null;
	
	private LinearLayout selectLayout = null;

	private TextView errorTipView = null;
	private GroupCenterPopup groupPopup = null;
	private MsgReceiver msgReceiver = null;

	private UserSpaceService groupManager = null;
	/**
	 * Starts as the "all" string, which getSelectedGroup turns into null so the first status load
	 * is unfiltered.
	 */
	private String currentGroup = HeroApplication.getInstance().getResources().getString(R.string.all_str); // init with
																	// all
	private Map<String, SectionInfo> listCache = null;
	/**
	 * Together with sId, names the row to delete; onDeleteClick fills them from the row's
	 * getMobile and getTitle, the delete-all menu sets "0" and "-1".
	 */
	private String statusLastId = null;
	private String sId = null;
	/**
	 * Row index that removeDeletedItem removes after a single delete succeeds.
	 */
	private int selectedPosition;

	/** 通过决定layout的显示 和单独页面显示样式 包括标题栏 */
	private static final int TAB_STATUS = 1;
	private static final int TAB_SECOND = 2;
	private static final int TAB_COMMENT = 3;
	private static final int TAB_FOURTH = 4;
	private static final int TAB_FIFTH = 5;
	private static final int TAB_SIXTH = 6;
	private static final int TAB_SEVENTH = 7;
	private static final int TAB_EIGHTH = 8;
	private static final int TAB_NINTH = 9;

	private String userId = null;

	// data loading calls
	private TalentSpaceNavigator dataLoader = null;
	/**
	 * Picks between removing one row and clearing the whole list in removeDeletedItem;
	 * onDeleteClick sets it false, the delete-all menu true.
	 */
	private boolean deleteAll = false;

	private AlbumApi albumLoader = null;
	private ArrayList<Item> albumList = null;

	/**
	 * Row last tapped in onItemSelected; syncPlayingState reads it after the album detail arrives.
	 * It stays -1 until a row is tapped.
	 */
	private int argItemPos = -1;
	private String relatedAlbumId = null;
	private Order currentClickItem = null;// 当前点击的项

	/**
	 * In this code the tab takes TAB_STATUS, TAB_FIFTH (recommend), TAB_COMMENT, or TAB_FOURTH
	 * when no user id exists at start-up.
	 */
	private int currentTab = TAB_STATUS;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_home_page_layout);
		initAll();

	}

	/**
	 * init title bar
	 * 
	 */
	private void initTitleBar() {
		// With a user id the title reads status_name_str; without one it shows the recommend title
		// and hides the bar layout.
		TextView title = (TextView) findViewById(R.id.titleTV);
		if (userId != null && userId.length() > 0) {
			title.setText(R.string.status_name_str);
		} else {
			title.setText(AppUtils.getStringRes(R.string.recommend_trends));
			findViewById(R.id.barLayout).setVisibility(
					View.GONE);
		}
		View leftBtn = findViewById(R.id.topLeftLayout);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MyStatusActivity.this.finish();
			}
		});

		topRightView = findViewById(R.id.topRightLayout);
		// Hidden here; cacheList shows it only for the literal group "我的分享", where its click opens
		// the delete-all menu.
		topRightView.setVisibility(View.GONE);

		View topRightImg = findViewById(R.id.topRightDel);
		topRightImg.setVisibility(View.VISIBLE);

		groupNameLayout = (RelativeLayout) findViewById(R.id.llGroupName);
		allIcon = (ImageView) findViewById(R.id.iv_all);
		hotIcon = (ImageView) findViewById(R.id.iv_hot);
		commentIcon = (ImageView) findViewById(R.id.iv_comment);
		groupNameText = (TextView) findViewById(R.id.tvGroupName);
		hotText = (TextView) findViewById(R.id.tv_hot);
		commentText = (TextView) findViewById(R.id.tv_comment);
		groupIcon = (ImageView) findViewById(R.id.ivGroupIcon);

		// These targets and the group-name layout all route to onClick, which ignores them while
		// loading is set.
		findViewById(R.id.ll_group).setOnClickListener(this);
		findViewById(R.id.rl_recom).setOnClickListener(this);
		findViewById(R.id.rl_comment).setOnClickListener(this);
		groupNameLayout.setOnClickListener(this);

	}

	private void onDeleteDialogChoice(int whichButton) {
		// Only button 1 starts the delete; every choice closes the dialog, which showDeleteConfirm
		// keeps for reuse.
		if (whichButton == 1) {
			runDelete();
		}
		deleteDialog.dismiss();
	}

	// true when the last item reports no further page
	private boolean hasMoreData(ArrayList<Order> list) {
		// Returns true only for lists of two or more items whose last item's isExpress() (more pages) is false.
		// Callers then set noMoreData. Null, empty and single-item lists return false, so paging
		// stays open for them.
		if (list != null && list.size() >= 0 && list.size() > 1) {
			if (list.get(list.size() - 1).isExpress()) {
				return false;
			}
			return true;
		}
		return false;
	}

	private void loadStatuses(boolean refresh) {
		// Shows the progress layout on the main thread, runs loadPageFromNetwork in the background
		// and hands the Message to handleRefreshMessage; both flag values launch the same chain.
		WeakAsyncTask.TaskChain.<MyStatusActivity, Message>on(this)
				.preExecute(MyStatusActivity::showProgressForRefresh)
				.doInBackground(MyStatusActivity::loadPageTask)
				.onDone(MyStatusActivity::handleRefreshMessage).launch();
	}

	private void loadMore() {
		// Keeps a second load-more from starting while one is running. handleLoadMoreMessage clears
		// the flag on the main thread, once the page is applied.
		if (!noMoreData && !loading) {
			loading = true;
			WeakAsyncTask.TaskChain.<MyStatusActivity, Message>on(this)
					.preExecute(MyStatusActivity::showProgressForLoadMore)
					.doInBackground(MyStatusActivity::loadMoreTask)
					.onDone(MyStatusActivity::handleLoadMoreMessage).launch();
		}
	}

	/**
	 * These static adapters receive the activity from the task chain as a parameter instead of
	 * capturing it, and forward to the matching instance method.
	 */
	private static Message deleteTask(MyStatusActivity activity) {
		return activity.deleteStatus();
	}

	private static Message loadPageTask(MyStatusActivity activity) {
		return activity.loadPageFromNetwork();
	}

	private static Message loadMoreTask(MyStatusActivity activity) {
		return activity.loadMoreInBackground();
	}

	private static Message albumDetailTask(Order item,
			MyStatusActivity activity) {
		return activity.loadAlbumDetail(item.getDeliveryName());
	}

	/**
	 * Only the page-load and load-more chains have a pre-execute step, so only they show and later
	 * hide the progress layout.
	 */
	private static void showProgressForRefresh(MyStatusActivity activity) {
		activity.showProgress();
	}

	private static void showProgressForLoadMore(MyStatusActivity activity) {
		activity.showProgress();
	}

	private static void handleRefreshMessage(MyStatusActivity activity,
			Message result) {
		if (!activity.isFinishing() && !activity.destroyed) {
			activity.hideProgress();
			activity.handleMessage(result);
		}
	}

	private static void handleLoadMoreMessage(MyStatusActivity activity,
			Message result) {
		// Cleared before the liveness check so the flag is released even when the result is
		// dropped for a finishing activity.
		activity.loading = false;
		if (!activity.isFinishing() && !activity.destroyed) {
			activity.hideProgress();
			activity.handleMessage(result);
		}
	}

	private static void handleDeleteMessage(MyStatusActivity activity,
			Message result) {
		if (!activity.isFinishing() && !activity.destroyed) {
			activity.handleMessage(result);
		}
	}

	private static void handleDetailMessage(MyStatusActivity activity,
			Message result) {
		if (!activity.isFinishing() && !activity.destroyed) {
			activity.handleMessage(result);
		}
	}

	private Message deleteStatus() {
		// The try and catch paths both overwrite the initial -1000: a count of 0 gives 6, which
		// removes the row and shows the success toast, while any other count or an exception gives
		// 7, the failure toast. The comment tab sends only sId; other tabs also send userId and
		// statusLastId, so the delete-all values "-1" and "0" reach getCountByKey.
		Message message = Message.obtain();
		message.what = -1000;
		if (dataLoader == null) {
			dataLoader = new TalentSpaceNavigator();
		}
		try {
			if (currentTab == TAB_COMMENT) {
				int result = dataLoader.getCount(String.valueOf(sId));
				if (result == 0) {
					message.what = 6;
				} else {
					message.what = 7;
				}
			} else {
				int result = dataLoader.getCountByKey(userId, sId, statusLastId);
				if (result == 0) {
					message.what = 6;
				} else {
					message.what = 7;
				}
			}
		} catch (Exception e) {
			message.what = 7;
		}
		return message;
	}

	private ArrayList<ScanOptions> buildCommentMenu() {
		// One entry at index 0, which onIndexSelected turns into the confirm dialog; only its
		// label depends on the tab.
		ArrayList<ScanOptions> list = new ArrayList<ScanOptions>();
		if (currentTab == TAB_COMMENT) {
			list.add(new ScanOptions(0, AppUtils
					.getStringRes(R.string.del_comment)));
		} else {
			list.add(new ScanOptions(0, AppUtils
					.getStringRes(R.string.del_share)));
		}
		return list;
	}

	private ArrayList<ScanOptions> buildDeleteMenu() {
		// One entry at index 0, which showMoreMenu maps to deleting every status.
		ArrayList<ScanOptions> list = new ArrayList<ScanOptions>();
		list.add(new ScanOptions(0, "删除我分享的所有动态"));
		return list;
	}

	private void showDeleteConfirm() {

		// Built once with a fixed title and message, then reused for each later single-row delete.
		if (deleteDialog == null) {
			deleteDialog = new IosAlertDialog(this,
					this::onDeleteDialogChoice);
			deleteDialog.setTitle(AppUtils
					.getStringRes(R.string.dia_prompt_str));
			deleteDialog.setMessage(AppUtils.getStringRes(R.string.is_del_current_share));
			deleteDialog.enableBothButtons();
		}
		if (deleteDialog != null) {
			deleteDialog.show();
		}
	}

	private void showMoreMenu() {
		IndexSelectListener listener = new IndexSelectListener() {
			@Override
			public void onIndexSelected(int index) {
				if (index == 0) {
					// The delete-all values are sent straight to runDelete, without the confirm
					// dialog used for single rows; deleteAll makes removeDeletedItem clear the
					// whole list on success.
					MyStatusActivity.this.sId = "-1";
					MyStatusActivity.this.statusLastId = "0";
					MyStatusActivity.this.deleteAll = true;
					MyStatusActivity.this.runDelete();
				}
			}
		};
		IosListDialog dialog = new IosListDialog(this, listener);
		dialog.setItems(buildDeleteMenu());
		dialog.show();
	}

	private ArrayList<UserSelection> buildGroupList() {
		// Two fixed entries come first, then groupManager's groups; with groups A and B the popup
		// shows my_share, my_system, A, B.
		ArrayList<UserSelection> list = new ArrayList<UserSelection>();
		UserSelection my = new UserSelection();
		my.setGroupName(AppUtils.getStringRes(R.string.my_share));
		list.add(my);
		UserSelection system = new UserSelection();
		system.setGroupName(AppUtils.getStringRes(R.string.my_system));
		list.add(system);
		if (groupManager.getGroups() != null
				&& groupManager.getGroups().size() > 0) {
			list.addAll(groupManager.getGroups());
		}
		return list;
	}

	private Message loadPageFromNetwork() {
		// fetchPage fills the list for the current tab; when it returns null on the recommend tab,
		// the cached recommend file is parsed instead, and hasMoreData decides the end flag for
		// that cached copy.
		Message message = Message.obtain();
		try {
			ArrayList<Order> list = fetchPage();
			if (list != null) {
				message.what = 1;// need update view
				message.obj = list;
			} else {
				if (currentTab == TAB_FIFTH) {
					String bangCache = CacheKeys.AccountInfo.getRecommendCachePath();
					DataCacheUtil cache = DataCacheUtil.INSTANCE;
					if (cache.fileExists(bangCache) && currentTab == TAB_FIFTH) {
						list = loadLocalList(bangCache);
					}
					if (list != null) {
						if (hasMoreData(list)) {
							noMoreData = true;
						}
						message.what = 1;// need update view
						message.obj = list;
					} else {
						message.what = 2;// no data
					}
				} else {
					message.what = 2;// no data
				}
			}
			// After a status-tab load the stored new-status count for this user is reset to "0"
			// and message type 5 marked read, so refreshNewMessageBadge hides the banner.
			if (list != null && userId != null && currentTab == TAB_STATUS) {
				AppUtils.saveTaggedValue("KURO_OK_NEW_STATUS_NUM",
						userId, "0");
				MessageManager.getInstance().markTypeRead(5);
			}
			message.what = 1;// need update view
		} catch (Exception e) {
			message.what = 2;
		} finally {
			// Runs on the background thread; loadStatuses never sets the flag, but clearing it
			// here re-enables the tab clicks once any page load ends.
			loading = false;
		}
		return message;
	}

	private ArrayList<Order> fetchPage() throws NetworkException,
			DataFetchException {
		ArrayList<Order> list = null;
		if (currentTab == TAB_FOURTH) {
			Object[] objs = dataLoader.fetchComments(
					"0", 1, pageIndex, AppUtils.textSizeSmall, "1", null);
			if (objs[2] != null && ((Boolean) objs[2]) == false) {
				noMoreData = true;
			}
			if (objs != null && objs.length > 1) {
				if (objs[1] != null) {
					list = (ArrayList<Order>) objs[1];
				}
			}
		} else if (currentTab == TAB_STATUS) {
			if (getSelectedGroup() != null
					&& getSelectedGroup().equals(
							AppUtils
									.getStringRes(R.string.my_share))) {
				// The "my share" group pages through SocialApi and treats a short page as the
				// last: with a page size of 20, a page of 12 rows sets noMoreData.
				list = SocialApi.getInstance().getUserStatusList(
						userId, pageIndex, AppUtils.textSizeSmall, "0");
				if (list != null && list.size() < AppUtils.textSizeSmall) {
					noMoreData = true;
				}
			} else {
				Object[] objs = dataLoader.fetchComments(
						userId, 1, pageIndex, AppUtils.textSizeSmall, "1",
						getSelectedGroup());
				if (objs != null && objs.length == 4) {
					if (objs[1] != null) {
						list = (ArrayList<Order>) objs[1];
					}

					if (objs[3] != null) {
						// Only the status and comment branches store a last id, and only from page
						// loads, never from load-more.
						saveStatusLastId((String) objs[3]);
					}
					if (objs[2] != null && ((Boolean) objs[2]) == false) {
						noMoreData = true;
					}
				}
			}
		} else if (currentTab == TAB_FIFTH) {
			// The recommend tab gets its end flag from hasMoreData's rule on the last row, not
			// from a server flag.
			list = dataLoader.fetchUserSpaces(pageIndex, AppUtils.textSizeSmall);
			if (hasMoreData(list)) {
				noMoreData = true;
			}
		} else {// TAB_COMMENT
			Object[] objs = dataLoader.fetchComments(
					userId, 2, pageIndex, AppUtils.textSizeSmall, "1", null);
			if (objs != null && objs.length == 4) {
				if (objs[1] != null) {
					list = (ArrayList<Order>) objs[1];
				}
				if (objs[0] != null) {
					saveCommentLastId((String) objs[0]);
				}
				if (objs[2] != null && ((Boolean) objs[2]) == false) {
					noMoreData = true;
				}
			}
		}
		return list;
	}

	private ArrayList<Order> loadLocalList(String thumbCommentCache) {
		// Reads the cached text and parses it with parseRecordList2; any exception is printed and
		// null returned, which the caller treats as no cached data.
		ArrayList<Order> list = null;
		try {
			String cache = DataCacheUtil.INSTANCE
					.readText(thumbCommentCache);
			list = SocialApi.getInstance().parseRecordList2(cache);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	private Message loadListInBackground() {
		// Pull-to-refresh path: always asks for page 1 whatever pageIndex holds, and the recommend
		// tab here uses getRecommendRecordList rather than fetchUserSpaces.
		Message message = Message.obtain();
		try {
			if (currentTab == TAB_FOURTH) {
				Object[] results = dataLoader.fetchComments(
						"0", 1, 1, AppUtils.textSizeSmall, "1", null);
				message.obj = (ArrayList<Order>) results[1];
			} else if (currentTab == TAB_STATUS) {
				if (getSelectedGroup() != null
						&& getSelectedGroup().equals(
								AppUtils
										.getStringRes(R.string.my_share))) {
					ArrayList<Order> recordList = SocialApi
							.getInstance().getUserStatusList(
									userId, 1, AppUtils.textSizeSmall, "0");
					message.obj = recordList;
				} else {
					Object[] results = dataLoader.fetchComments(
							userId, 1, 1, AppUtils.textSizeSmall, "1",
							getSelectedGroup());
					if (results != null && results.length == 4) {
						if (results[3] != null) {
							saveStatusLastId((String) results[3]);
						}
						if (results[1] != null) {
							message.obj = (ArrayList<Order>) results[1];
						}
					}
				}
			} else if (currentTab == TAB_FIFTH) {
				ArrayList<Order> recordList = SocialApi
						.getInstance().getRecommendRecordList(1,
								AppUtils.textSizeSmall);
				message.obj = recordList;
			} else if (currentTab == TAB_COMMENT) {
				Object[] results = dataLoader.fetchComments(
						userId, 2, 1, AppUtils.textSizeSmall, "1", null);
				ArrayList<Order> commentList = null;
				if (results != null) {
					if (results[1] != null) {
						commentList = (ArrayList<Order>) results[1];
					}
					if (results[0] != null) {
						saveCommentLastId((String) results[0]);
					}
				}
				message.obj = commentList;
			}

			// Both paths report 5, so handleMessage always stops the refresh spinner; when the
			// fetch failed obj stays null and replaceStatusList leaves the rows on screen.
			message.what = 5;
		} catch (Exception e) {
			message.what = 5;// no date for update system
		} finally {
			loading = false;
		}
		return message;
	}

	private Message loadMoreInBackground() {
		// A null page gives 4, which puts the retry text in the footer; any non-null page, even an
		// empty one, gives 3, and appendStatusList shows the same retry text for an empty page
		// without advancing pageIndex.
		Message message = Message.obtain();
		try {
			ArrayList<Order> recordList = fetchNextPage();
			if (recordList == null) {
				message.what = 4;// load more date error
			} else {
				message.what = 3;// append more date
				message.obj = recordList;
			}
		} catch (Exception e) {
			message.what = 4;// load more date error
		}
		return message;
	}

	private ArrayList<Order> fetchNextPage() throws NetworkException,
			DataFetchException {
		ArrayList<Order> list = null;
		if (currentTab == TAB_FOURTH) {
			Object[] objs = dataLoader.fetchComments(
					"0", 1, pageIndex + 1, AppUtils.textSizeSmall, "1", null);
			if (objs != null && objs.length == 4) {
				if (objs[2] != null && ((Boolean) objs[2]) == false) {
					noMoreData = true;
				}
			}
			if (objs != null && objs.length > 1) {
				if (objs[1] != null) {
					list = (ArrayList<Order>) objs[1];
				}
			}
		} else if (currentTab == TAB_STATUS) {
			if (getSelectedGroup() != null
					&& getSelectedGroup().equals(
							AppUtils
									.getStringRes(R.string.my_share))) {
				list = SocialApi.getInstance().getUserStatusList(
						userId, pageIndex + 1, AppUtils.textSizeSmall, "0");
				if (list != null && list.size() < AppUtils.textSizeSmall) {
					noMoreData = true;
				}
			} else {
				// Group-filtered status pages send getLastId(), the getMobile value of the last
				// shown row, as the cursor instead of the "1" used for first pages.
				Object[] objs = dataLoader.fetchComments(
						userId, 1, pageIndex + 1, AppUtils.textSizeSmall,
						getLastId(), getSelectedGroup());
				if (objs != null && objs.length == 4) {
					if (objs[2] != null && ((Boolean) objs[2]) == false) {
						noMoreData = true;
					}
				}

				if (objs != null && objs.length == 4) {
					if (objs[1] != null) {
						list = (ArrayList<Order>) objs[1];
					}
				}
			}
		} else if (currentTab == TAB_FIFTH) {
			list = dataLoader.fetchUserSpaces(pageIndex + 1, AppUtils.textSizeSmall);
			if (hasMoreData(list)) {
				noMoreData = true;
			}
		} else {
			Object[] objs = dataLoader.fetchComments(
					userId, 2, pageIndex + 1, AppUtils.textSizeSmall, "1", null);
			if (objs != null && objs.length == 4) {
				if (objs[2] != null && ((Boolean) objs[2]) == false) {
					noMoreData = true;
				}
			}
			if (objs != null && objs.length == 4) {
				if (objs[1] != null) {
					list = (ArrayList<Order>) objs[1];
				}
			}
		}
		return list;
	}

	@Override
	public void onNameChanged(String urlAddress, String url) {
		// Routes a tapped link: an empty url plays urlAddress, a player url plays the text after
		// "id=" (for "...?id=42" that is "42"), album and image patterns open their detail pages,
		// and anything else opens the web view.
		if (url != null && url.trim().length() > 0) {
			if (AppUtils.isPlayerUrl(url)) {
				if (url.contains("id=")) {
					String id = url.substring(url.indexOf("id=") + 3);

					if (id != null && id.trim().length() > 0) {
						/* 获取code 跳转到播放器页面 */
						OnlinePlayerActivity.start(this, id, false);
					} else {
						openWebView(url);
					}
				} else {
					openWebView(url);
				}
			} else if (url.contains("http://app.example/album/u/p")) {
				// Checks the top activity's class so a second copy is not started when that detail
				// page is already in front.
				if (ActivityStackManager.getInstance()
						.getTopActivity().getClass() != AlbumDetailActivity.class) {
					// The id is the url's tail from a fixed offset, normalised through
					// AppUtils.toNumericId before being sent as the albumId extra.
					String albumId = url.substring(28,
							url.length());
					albumId = albumId != null ? AppUtils
							.toNumericId(albumId) : "";
					Intent albumIntent = new Intent(this,
							AlbumDetailActivity.class);
					albumIntent.putExtra("albumId", albumId);
					albumIntent.putExtra("userId", userId);
					startActivity(albumIntent);
				}
			} else if (url.contains("http://app.example/img/u/p")) {
				if (ActivityStackManager.getInstance()
						.getTopActivity().getClass() != AlbumThumbCommentDetailActivity.class) {
					String albumThumbId = url.substring(
							26, url.length());
					albumThumbId = albumThumbId != null ? AppUtils
							.toNumericId(albumThumbId) : null;

					Intent albumThumbIntent = new Intent(this,
							AlbumThumbCommentDetailActivity.class);
					albumThumbIntent.putExtra("albumId", albumThumbId);
					startActivity(albumThumbIntent);
				}
			} else {
				openWebView(url);
			}
		} else {
			OnlinePlayerActivity.start(this, urlAddress, false);
		}
	}

	private void openWebView(String address) {
		// Uses the same top-activity check as the album links and passes the url as key_url with
		// key_ui_type 0.
		if (ActivityStackManager.getInstance().getTopActivity()
				.getClass() != WebViewOfBrowseActivity.class) {
			Intent webIntent = new Intent(this,
					WebViewOfBrowseActivity.class);
			webIntent.putExtra("key_url", address);// 跳转的url
			webIntent.putExtra("key_ui_type", 0);
			startActivity(webIntent);
		}
	}

	@Override
	public void onMessage(String code) {
		// Blank or null codes are ignored; anything else opens the online player.
		if (code != null && code.trim().length() > 0) {
			/* 获取code 跳转到播放器页面 */
			OnlinePlayerActivity.start(this, code, false);
		}
	}

	@Override
	public void onItemSelected(ListView listView4, int selection) {
		if (statusList != null && statusList.size() > selection) {
			argItemPos = selection;
			Order item = statusList.get(selection);
			currentClickItem = item;
			if (item != null) {
				/* 判断是否是专辑处理 */
				if (item.isVerified()) {
					relatedAlbumId = item.getDeliveryName();
					PlayerManager.getInstance().pendingPlaylistId = item
							.getDeliveryName();

					if (item.getQuantity() == 4 || item.getQuantity() == 8) {
						PlayerManager.getInstance().pendingSongKey = item.getAddressLine1();
					} else {
						PlayerManager.getInstance().pendingSongKey = item.getZipCode();
					}
					WeakAsyncTask.TaskChain.<MyStatusActivity, Message>on(this)
							.doInBackground(activity -> albumDetailTask(item, activity))
							.onDone(MyStatusActivity::handleDetailMessage)
							.launch();
				} else {
					PlayerManager.getInstance().pendingPlaylistId = null;
					SongRequest song = PlayerManager.getInstance()
							.getCurrentSong();
					if (song != null && item.getDeliveryName() != null
							&& item.getDeliveryName().equals(song.getName())) {
						if (PlayerManager.getInstance().getPlayState() == 2) {
							PlayerManager.getInstance().pauseSong();
						} else if (PlayerManager.getInstance()
								.getPlayState() == 1) {
							PlayerManager.getInstance().resumePlayback();
						} else if (PlayerManager.getInstance()
								.getPlayState() == 4) {
							return;
						} else {
							PlayerManager.getInstance().playSongDirect(item.toShipment());
						}
					} else {
						PlayerManager.getInstance().playSongDirect(item.toShipment());
					}
				}
			}
		}
	}

	private Message loadAlbumDetail(String albumId) {
		// The local userId is the signed-in account id, not the field. A found album replaces
		// albumList with its getFriends() list and reports 8; any exception reports 9, which
		// handleMessage turns into a failure toast with a default text.
		Message message = Message.obtain();
		if (albumLoader == null) {
			albumLoader = new AlbumApi();
		}
		try {
			String userId = AccountDbManager.getInstance().getCurrentUserId();
			UserProfile albumObj = albumLoader.getAlbumDetail(albumId, userId);
			if (albumObj != null) {
				if (albumList != null) {
					albumList.clear();
				}
				albumList = albumObj.getFriends();
				message.what = 8;
			} else {
				message.obj = albumObj.getRegion();
				message.what = 9;
			}
		} catch (Exception e) {
			message.what = 9;// get album detail fail
		}
		return message;
	}

	/**
	 * 同步到播放器的状态
	 */
	private void syncPlayingState() {
		// playAllAudios tags every queued song's token with the album id, so a match between the
		// current song's token and the tapped row's delivery name means this album is already
		// queued: state 2 resets playback, state 4 leaves it, and any other state or a mismatch
		// queues the whole album again.
		if (statusList != null && statusList.size() > argItemPos) {
			SongRequest pItemObj = PlayerManager.getInstance()
					.getCurrentSong();
			String selectedId = pItemObj != null ? pItemObj.token : null;
			String clickId = statusList.get(argItemPos).getDeliveryName();
			if (clickId != null && clickId.equals(selectedId)) {// 说明点击和选中是同一个id
				if (PlayerManager.getInstance().getPlayState() == 2) {
					PlayerManager.getInstance().resetPlayback();
				} else if (PlayerManager.getInstance().getPlayState() == 4) {
					return;
				} else {
					playAllAudios();// play all
				}
			} else {
				playAllAudios();// play all
			}
		}
	}

	private void playAllAudios() {
		// Each album item becomes a SongRequest tagged with relatedAlbumId and given the tapped
		// row's cover path, cover url and label; the playlist is cleared before the new list
		// starts.
		if (albumList != null && albumList.size() > 0) {
			ArrayList<SongRequest> songList = new ArrayList<SongRequest>();
			for (int i = 0; i < albumList.size(); i++) {
				SongRequest pObj = albumList.get(i).toShipment();
				pObj.token = relatedAlbumId;
				if (currentClickItem != null) {
					pObj.setCoverPath(currentClickItem.getAddressLine1());
					pObj.setCoverUrl(currentClickItem.getAddressLine2());
					pObj.setLabel(currentClickItem.getCompany());
				}
				songList.add(pObj);
			}
			PlayerManager.getInstance().clearPlaylist();
			PlayerManager.getInstance().playSongListWithFlag(this, songList,
					false);
		}
	}

	@Override
	public void onDeleteClick(ListView listView4, int selection) {
		// Stores the row's delete keys and position, then shows the one-entry menu; picking it
		// opens the confirm dialog, whose button 1 runs the delete.
		if (statusList == null || statusList.size() <= selection) {
			return;
		}
		Order item = statusList.get(selection);
		if (item != null) {
			sId = item.getTitle();
			statusLastId = item.getMobile();
			selectedPosition = selection;
			deleteAll = false;
			IosListDialog dialog = new IosListDialog(this,
					this::onIndexSelected);
			dialog.setItems(buildCommentMenu());
			dialog.show();
		}
	}

	private void onIndexSelected(int index) {
		if (index == 0) {
			showDeleteConfirm();
		}
	}

	@Override
	public void onItemLongClick(ListView listView4, int selection) {
		if (statusList == null || statusList.size() <= selection) {
			return;
		}
		Order item = statusList.get(selection);
		if (item == null) {
			return;
		}
		// Only rows whose quantity is not 1 and whose multiplier is 1 open their content through
		// dataLoader.
		if (item.getQuantity() != 1) {
			if (item.multiplier == 1) {
				dataLoader.openStatusContent(this, item,
						item.getQuantity());
			}
		}
	}

	@Override
	public void onGroupSelected(String group) {
		// user click same group no need to refresh
		if (group != null && group.equals(currentGroup)) {
			return;
		}
		// The my_attent entry is stored and shown as the "all" string, so both share one listCache
		// entry and getSelectedGroup sends no group for either.
		currentGroup = group;
		if (group.trim().equals(
				AppUtils.getStringRes(R.string.my_attent))) {
			currentGroup = AppUtils
					.getStringRes(R.string.all_str);
			groupNameText.setText(AppUtils
					.getStringRes(R.string.all_str));
		} else {
			groupNameText.setText(group.trim());
		}
		// Groups only filter the status tab, so picking one from the recommend tab returns to
		// status.
		if (currentTab == TAB_FIFTH) {
			currentTab = TAB_STATUS;
		}
		noMoreData = false;
		pageIndex = 1;

		showLoadingState();

		// An uncached group is fetched from page 1; a cached one restores its page index and end
		// flag, so SectionInfo(3, true, rows) shows those rows with pageIndex 3 and the footer
		// hidden, and a cached empty list shows the empty tip.
		if (!listCache.containsKey(currentGroup)) {
			showProgress();
			loadStatuses(true);
		} else {
			ArrayList<Order> statuses = null;
			if (listCache.containsKey(currentGroup)) {
				SectionInfo sinfo = listCache.get(currentGroup);
				if (sinfo.isEnabled()) {
					noMoreData = true;
				}
				pageIndex = sinfo.getIndex();
				if (sinfo.getItems() != null && sinfo.getItems().size() > 0) {
					statuses = sinfo.getItems();
				}
			}
			showStatusList(statuses);
			updateTabState();
		}
	}

	private void showLoadingState() {
		// Stops any pull spinner and replaces the list with the loading text until showStatusList
		// or showEmptyTip swaps the views back.
		swipeRefreshLayout.setRefreshing(false);
		findViewById(R.id.listview_layout).setVisibility(
				View.GONE);
		errorTipView.setVisibility(View.VISIBLE);
		errorTipView.setText("正在加载...");
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Forwards the scroll state to the adapter, then starts load-more when the last position,
		// which includes the footer row, is on screen and the footer is showing; loadMore's own
		// flags drop repeats.
		if (null != statusAdapter) {
			statusAdapter.onPageSelected(scrollState);
		}
		if (view.getLastVisiblePosition() == view.getCount() - 1) {
			if (footerMoreLayout != null
					&& footerMoreLayout.getVisibility() == View.VISIBLE) {
				loadMore();
			}
		}
	}

	@Override
	public void onAlbumClick(ListView listView4,
			int position) {
		if ((statusList != null && statusList.size() > position)
				&& (ActivityStackManager.getInstance()
						.getTopActivity().getClass() != AlbumDetailActivity.class)) {
			Order item = statusList.get(position);
			Intent intent = new Intent(this,
					AlbumDetailActivity.class);
			String userId = "";
			if (item.getQuantity() == 4) { // 我的分享
				if ("我的分享".equals(currentGroup)) {
					userId = AccountDbManager.getInstance()
							.getCurrentUserId();
				} else {
					userId = item.getAddressLine1();
				}
			} else {
				userId = item.getZipCode();
			}
			intent.putExtra("userId", userId);
			intent.putExtra("albumId", item.getDeliveryName());
			startActivity(intent);
		}
	}

	private void showMyHomeTitle() {
		String strTilte = AppUtils
				.getStringRes(R.string.MyHome_str);
		TextView tvTitle = (TextView) findViewById(R.id.title);
		if (tvTitle != null) {
			tvTitle.setText(strTilte);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Binds this activity as the player's view for as long as it is in front; onPause unbinds
		// it.
		PlayerManager.getInstance().bindPlaybackView(this);

		refreshGroupName();
		
		// Loads only when no user id existed before, returning at once otherwise, so a normal
		// resume costs no network call.
		loadUserIdAndRefresh();

		if (PayOrderManager.getInstance().isPayPending()) {
			PayOrderManager.getInstance().showVerifyDialog();
		}
		if (statusAdapter != null) {
			statusAdapter.notifyDataSetChanged();
		}

		SongLogManager.INSTANCE.setMode(PageSource.DYNAMIC);
	}

	/**
	 * 状态如果有变化需要刷新组名title
	 */
	private void refreshGroupName() {
		// When groups were edited elsewhere, the current group is kept if it still exists or is
		// "all". Otherwise the view falls back to "all" and reloads. The early return leaves
		// AppUtils.taskRunning set.
		if (currentTab == TAB_STATUS) {
			groupNameLayout.setVisibility(View.VISIBLE);
			// Acts only while AppUtils.taskRunning is true; this method and initAll only ever
			// clear it.
			if (AppUtils.taskRunning) {
				ArrayList<UserSelection> groupList = groupManager.getGroups();
				if (groupList != null && groupList.size() > 0) {
					for (int i = 0; i < groupList.size(); i++) {
						// Keeps the current group when any listed group has its name or it is
						// "all"; with an empty group list the check is skipped and even "all"
						// falls through to a reload.
						if (groupList.get(i).getGroupName().equals(currentGroup)
								|| currentGroup
										.equals(HeroApplication.getInstance().getResources()
												.getString(R.string.all_str))) {
							return;
						}
					}
				}
				// init with all when the current group has delete
				// any other group name

				currentGroup = HeroApplication.getInstance().getResources()
						.getString(R.string.all_str);
				if (groupPopup != null) {
					groupPopup.setSelectedName(currentGroup);
				}
				AppUtils.taskRunning = false;
				groupNameText.setText(currentGroup.trim());
				pageIndex = 1;
				noMoreData = false;
				showLoadingState();
				loadStatuses(false);
			}
		}
	}

	/**
	 * 返回userId 和刷新列表 是统一处理
	 */
	private void loadUserIdAndRefresh() {
		if (userId == null||userId.trim().length()<=0) {
			// Runs only when userId was empty, then shows the tab bar, rebuilds the title and
			// loads the status tab when an account id is now available.
			userId = AccountDbManager.getInstance().getCurrentUserId();
		}else{
			return ;
		}
		if (userId != null && userId.trim().length() > 0) {
			showSelectLayout();
			// init title
			initTitleBar();
			currentTab = TAB_STATUS;
			loadStatuses(false);
		}
	}

	private void showSelectLayout() {
		// Reveals the tab bar and brings the tab highlight and badges in line with currentTab.
		selectLayout = (LinearLayout) findViewById(R.id.selectLayout);
		selectLayout.setVisibility(View.VISIBLE);

		updateTabState();
	}

	private void cacheList(ArrayList<Order> list) {
		// The status tab stores the caller's list, not statusList, so pages appended later never
		// reach the cache. Once a group's entry records the end it stays ended: an entry with
		// isEnabled true and noMoreData false is saved as true. The system tab stores nothing.
		if (currentTab == TAB_STATUS) {
			cachedStatusList = list;
			if (listCache.get(currentGroup) == null) {
				listCache.put(currentGroup, new SectionInfo(pageIndex,
						noMoreData, cachedStatusList));
			} else {
				listCache.put(
						currentGroup,
						new SectionInfo(pageIndex, listCache.get(currentGroup)
								.isEnabled() ? true : noMoreData, cachedStatusList));
			}
			// The delete-all button only applies to the literal group "我的分享"; every other group
			// and tab hides it and drops its listener.
			if (currentTab == TAB_STATUS
					&& currentGroup.equals("我的分享")) {

				topRightView.setVisibility(View.VISIBLE);
				topRightView.setOnClickListener(this);
			} else {
				topRightView.setVisibility(View.GONE);
				topRightView.setOnClickListener(null);
			}

		} else if (currentTab == TAB_FIFTH) {
			recommendList = list;
			topRightView.setVisibility(View.GONE);
			topRightView.setOnClickListener(null);
		} else if (currentTab == TAB_COMMENT) {
			commentList = list;
			topRightView.setVisibility(View.GONE);
			topRightView.setOnClickListener(null);
		}
	}

	private void initSwipeRefresh() {
		swipeRefreshLayout.setColorSchemeResources(R.color.titleBarRed);
		swipeRefreshLayout.setProgressBackgroundColorSchemeColor(0xfffafafa);
		// A pull gesture goes to reset, which reloads page 1 for the current tab.
		swipeRefreshLayout.setOnRefreshListener(() -> reset());
	}

	private void reset() {
		// Page index and end flag are reset before the loading check, so a pull during a running
		// load resets them without starting a second fetch.
		pageIndex = 1;
		noMoreData = false;
		if (!loading) {
			loading = true;
			WeakAsyncTask
					.TaskChain
					.<MyStatusActivity, Message>on(this)
					.doInBackground(MyStatusActivity::loadListTask)
					.onDone(MyStatusActivity::handleListResult).launch();
		}
	}

	private static Message loadListTask(MyStatusActivity activity) {
		return activity.loadListInBackground();
	}

	private static void handleListResult(MyStatusActivity activity,
			Message result) {
		if (!activity.isFinishing() && !activity.destroyed) {
			activity.handleMessage(result);
		}
	}

	private void showStatusList(ArrayList<Order> statuses) {
		// Non-empty data is cached, copied into statusList and bound to an adapter created once
		// with this activity as every listener; null or empty data shows the tab's empty tip, and
		// the footer is updated either way.
		if (statuses != null && statuses.size() > 0) {
			showListLayout();
			cacheList(statuses);
			if (statusList == null) {
				statusList = new ArrayList<Order>();
			}
			statusList.clear();
			statusList.addAll(statuses);

			if (statusAdapter == null) {
				statusAdapter = new HomeContentAdapter(this, listView,
						statusList, this, this, this, true,  false);

				listView.setAdapter(statusAdapter);
			} else {
				statusAdapter.notifyDataSetChanged();
			}

			// scroll to top and cancel any pending touch
			if (listView != null) {
				// Returns to the first row and sends ACTION_CANCEL so a touch already under way
				// does not act on the new rows.
				listView.setSelection(0);
				listView.dispatchTouchEvent(MotionEvent.obtain(
						SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
						MotionEvent.ACTION_CANCEL, 0, 0, 0));
			}
		} else {
			showEmptyTip();
		}
		updateLoadingFooter();
	}

	private void updateLoadingFooter() {
		// set loading footer
		footerMoreText.setText("正在加载...");
		footerMoreLayout.setVisibility(View.VISIBLE);
		if (noMoreData) {
			footerMoreLayout.setVisibility(View.GONE);
		}
	}

	private void appendStatusList(ArrayList<Order> statuses) {
		// pageIndex advances only for a non-empty page; an empty or null page leaves the retry
		// text, and tapping it in onClick loads the same page again.
		if (statuses != null && statuses.size() > 0) {
			if (statusList == null) {
				statusList = new ArrayList<Order>();
			}
			statusList.addAll(statuses);

			if (statusAdapter != null) {
				statusAdapter.notifyDataSetChanged();
			}
			pageIndex++;
			updateLoadingFooter();
		} else {
			footerMoreText.setText("加载失败，点击重试");
		}
	}

	private void handleMessage(Message msg) {
		// Runs on the main thread through the onDone handlers. Codes 1 and 3 show or append rows,
		// 2 shows the empty tip, 4 the footer retry text, 5 ends a pull-to-refresh, 6 and 7 finish
		// a delete, 8 and 9 finish an album detail load.
		if (msg == null) {
			return;
		}
		switch (msg.what) {
		case 1:
			showMyHomeTitle();
			showStatusList((ArrayList<Order>) msg.obj);
			refreshNewMessageBadge();
			break;
		case 2:
			showEmptyTip();
			break;
		case 3:
			showMyHomeTitle();
			appendStatusList((ArrayList<Order>) msg.obj);
			break;
		case 4:
			footerMoreText.setText("加载失败，点击重试");
			break;
		case 5:
			swipeRefreshLayout.setRefreshing(false);
			if (currentTab == TAB_STATUS) {
				// A refreshed status or comment tab also zeroes its stored unread count and
				// redraws the badges before the rows are replaced.
				AppUtils.saveTaggedValue("KURO_OK_NEW_STATUS_NUM",
						userId, "0");
				MessageManager.getInstance().markTypeRead(5);
				refreshNewMessageBadge();
			}

			if (currentTab == TAB_COMMENT) {// 这里需要同步评论的数量了
				AppUtils.saveCommentCount(0);
				refreshNewMessageBadge();
			}
			replaceStatusList((ArrayList<Order>) msg.obj);
			break;
		case 6:
			removeDeletedItem();
			// After a delete the per-user status cache file is removed along with the in-memory
			// caches.
			String strCahce = CacheKeys.AccountInfo.getStatusCachePrefix() + userId;
			DataCacheUtil cache = DataCacheUtil.INSTANCE;
			if (cache.fileExists(strCahce)) {
				cache.deleteFile(strCahce);
			}
			ToastDialogHelper.showSuccessToast(getResources().getString(
					R.string.del_succ));
			break;
		case 7:
			ToastDialogHelper.showFailToast(getResources().getString(
					R.string.del_fail));
			break;
		case 8:
			syncPlayingState();// 同步播放器
			break;
		case 9:
			String tip = (String) msg.obj;
			tip = (tip != null && tip.trim().length() > 0) ? tip : "专辑信息获取失败";
			ToastDialogHelper.showFailToast(tip);
			break;
		default:
			break;
		}
	}

	private void refreshNewMessageBadge() {
		TextView viewById = (TextView) findViewById(R.id.newStatusTextView);
		String strStatusNewNum = AppUtils.getSavedValueFor("KURO_OK_NEW_STATUS_NUM",
				userId);
		// The stored count parsed with parseIntSafe drives the banner, which only shows on
		// TAB_STATUS and switches the "all" arrow drawable.
		int newStatusCount = AppUtils.parseIntSafe(strStatusNewNum);
		boolean showStatusCounts = newStatusCount > 0 && currentTab == 1;
		if (showStatusCounts) {
			viewById.setVisibility(View.VISIBLE);
			viewById.setText(String
					.format(AppUtils.getStringRes(R.string.have_new_dynamic),
							newStatusCount));
			allIcon.setImageResource(R.drawable.my_all_bang_arrow1);
			allIcon.setVisibility(View.VISIBLE);
			hotIcon.setVisibility(View.GONE);
			commentIcon.setVisibility(View.GONE);
		} else {
			viewById.setVisibility(View.GONE);
			if (currentTab == TAB_STATUS) {
				allIcon.setImageResource(R.drawable.my_all_bang_arrow);
				allIcon.setVisibility(View.VISIBLE);
				hotIcon.setVisibility(View.GONE);
				commentIcon.setVisibility(View.GONE);
			}
		}
		if (AppUtils.getPushCommentCount() > 0) {
			TextView newCommentTV = (TextView) findViewById(R.id.newCommentTV);
			newCommentTV.setVisibility(View.VISIBLE);
			newCommentTV.setText("99+");
			// Counts above 99 show "99+", others the number: 150 shows "99+", 7 shows "7".
			if (AppUtils.getPushCommentCount() > 99) {
				newCommentTV.setText("99+");
			} else {
				newCommentTV.setText(AppUtils.getPushCommentCount() + "");
			}
		} else {
			TextView newCommentTV = (TextView) findViewById(R.id.newCommentTV);
			newCommentTV.setVisibility(View.GONE);
		}
	}

	private void showEmptyTip() {
		// Each tab has its own empty text; a tab not listed leaves the tip null.
		String tip = null;
		if (currentTab == TAB_FOURTH) {
			tip = AppUtils.getStringRes(R.string.no_system_info);
		} else if (currentTab == TAB_STATUS) {
			tip = "分享您的录音作品可增加关注度哦！";
		} else if (currentTab == TAB_FIFTH) {
			tip = AppUtils.getStringRes(R.string.no_recomment_bang_list);
		} else if (currentTab == TAB_COMMENT) {
			tip = AppUtils.getStringRes(R.string.no_comment_info);
		}

		findViewById(R.id.listview_layout).setVisibility(View.GONE);
		errorTipView.setVisibility(View.VISIBLE);
		errorTipView.setText(tip);
	}

	private void showListLayout() {
		errorTipView.setVisibility(View.GONE);
		findViewById(R.id.listview_layout).setVisibility(
				View.VISIBLE);
	}

	private void replaceStatusList(ArrayList<Order> statuses) {
		// Unlike showStatusList it leaves view visibility and scroll untouched and creates no
		// adapter; null or empty data keeps the current rows.
		if (statuses != null && statuses.size() > 0) {
			cacheList(statuses);
			if (statusList == null) {
				statusList = new ArrayList<Order>();
			}
			statusList.clear();
			statusList.addAll(statuses);

			if (statusAdapter != null) {
				statusAdapter.setItems(statusList);
				statusAdapter.notifyDataSetChanged();
			}
		}
		updateLoadingFooter();
	}

	private void removeDeletedItem() {
		// Every per-group and per-tab cache is dropped, so the next group pick or tab switch
		// fetches from the network.
		if (listCache != null) {
			listCache.clear();
		}
		clearCachedLists();

		if (statusList == null || statusAdapter == null) {
			return;
		}

		if (!deleteAll) {
			// selectedPosition was stored by onDeleteClick when the delete menu opened.
			statusList.remove(selectedPosition);
			statusAdapter.notifyDataSetChanged();
		} else {
			statusList.clear();
			statusAdapter.notifyDataSetChanged();
		}

		// An emptied list hides the delete-all button in the "我的分享" group and shows the empty tip.
		if (statusList.size() <= 0) {
			if (currentTab == TAB_STATUS
					&& currentGroup.equals("我的分享")) {
				topRightView.setVisibility(View.GONE);
			}
			showEmptyTip();
		}
	}

	private void updateTabState() {
		// Dims the two inactive tab labels and shows only the active tab's arrow; opening the
		// comment tab also clears its badge.
		allIcon.setImageResource(R.drawable.my_all_bang_arrow);

		if (currentTab == TAB_STATUS) {
			groupNameText.setTextColor(getResources().getColor(
					R.color.TextColorBlack));
			hotText.setTextColor(getResources().getColor(
					R.color.TextColorDullGray2));
			commentText.setTextColor(getResources().getColor(
					R.color.TextColorDullGray2));
			allIcon.setVisibility(View.VISIBLE);
			hotIcon.setVisibility(View.GONE);
			commentIcon.setVisibility(View.GONE);
		} else if (currentTab == TAB_FIFTH) {
			groupNameText.setTextColor(getResources().getColor(
					R.color.TextColorDullGray2));
			hotText.setTextColor(getResources().getColor(
					R.color.TextColorBlack));
			commentText.setTextColor(getResources().getColor(
					R.color.TextColorDullGray2));

			allIcon.setVisibility(View.GONE);
			hotIcon.setVisibility(View.VISIBLE);
			commentIcon.setVisibility(View.GONE);
		} else {
			groupNameText.setTextColor(getResources().getColor(
					R.color.TextColorDullGray2));
			hotText.setTextColor(getResources().getColor(
					R.color.TextColorDullGray2));
			commentText.setTextColor(getResources().getColor(
					R.color.TextColorBlack));
			allIcon.setVisibility(View.GONE);
			hotIcon.setVisibility(View.GONE);
			commentIcon.setVisibility(View.VISIBLE);
			clearCommentBadge();

		}
		// 回复状态数量
		refreshNewMessageBadge();
	}

	private void clearCommentBadge() {
		TextView newCommentTV = (TextView) findViewById(R.id.newCommentTV);
		// Runs only while the badge is visible: it hides it, zeroes the stored comment count and
		// updates the community tag.
		if (newCommentTV.getVisibility() == View.VISIBLE) {
			newCommentTV.setVisibility(View.GONE);
			AppUtils.saveCommentCount(0);

			MessageManager.getInstance().updateCommunityTag();
		}
	}

	@Override
	public void onClick(View v) {
		// The top-right view is matched by identity before the id switch and opens the delete-all
		// menu.
		if (v == topRightView) {
			showMoreMenu();
			return;
		}
		switch (v.getId()) {
		case R.id.llGroupName:

			if (loading) {
				return;
			}
			if (currentTab != TAB_STATUS) { // 切换回到我分享的组名称
				switchTab(TAB_STATUS, cachedStatusList);
			}
			break;
		case R.id.ll_group:
			if (loading) {
				return;
			}
			if (currentTab == TAB_FIFTH || currentTab == TAB_COMMENT) {
				switchTab(TAB_STATUS, cachedStatusList);
			} else {
				// On the status tab the group row opens the popup with a fresh group list and
				// flips the arrow up; onDismissed flips it back.
				if (groupPopup == null) {
					groupPopup = new GroupCenterPopup(this, this);
				}
				groupPopup.setGroups(buildGroupList());
				groupPopup.refreshList();
				groupPopup.showAt(groupIcon);
				groupIcon.setImageResource(R.drawable.my_status_more_up);
			}
			break;
		case R.id.moreTxt:
			// The footer text is tappable on every tab used here; the tap restores the loading
			// text and retries the next page.
			if ((currentTab == TAB_FOURTH && footerMoreText
					.getVisibility() == View.VISIBLE)
					|| (currentTab == TAB_STATUS && footerMoreText
							.getVisibility() == View.VISIBLE)
					|| (currentTab == TAB_FIFTH && footerMoreText
							.getVisibility() == View.VISIBLE)
					|| (currentTab == TAB_COMMENT && footerMoreText
							.getVisibility() == View.VISIBLE)) {
				footerMoreText.setText("正在加载...");
				footerMoreLayout.setVisibility(View.VISIBLE);
				loadMore();
			}
			break;
		case R.id.rl_recom:
			if (loading) {
				return;
			}
			if (currentTab != TAB_FIFTH) {
				switchTab(TAB_FIFTH, recommendList);
			}
			break;
		case R.id.rl_comment:
			if (loading) {
				return;
			}
			if (currentTab != TAB_COMMENT) {
				MessageManager.getInstance().markTypeRead(1);
				switchTab(TAB_COMMENT, commentList);
			}

			break;
		default:
			break;
		}
	}

	/**
	 * 切换显示的列表
	 * 
	 * @param tab
	 */
	private void switchTab(int tab, ArrayList<Order> list) {
		// A cached list is shown at once with pageIndex 1 and paging reopened, so after earlier
		// appends the next load-more asks for page 2 again; with no cached list the current tab is
		// fetched.
		if (currentTab == tab) {
			return;
		}

		pageIndex = 1;
		noMoreData = false;
		currentTab = tab;
		showLoadingState();
		if (list == null || list.size() <= 0 || "".equals(currentGroup)) {
			if("我的分享".equals(currentGroup)){
				loadStatuses(true);
			}else {
				loadStatuses(false);
			}
		} else {
			showStatusList(list);
		}
		updateTabState();
	}

	/**
	 * View ONClick
	 */
	@Override
	public void onViewAction(View view, String url) {
		// dataLoader is created on demand before opening the user space for the tapped url.
		if (dataLoader == null) {
			dataLoader = new TalentSpaceNavigator();
		}
		dataLoader.openUserSpace(this, url);
	}

	@Override
	public void stop() {

	}

	@Override
	public void setVolume(int volume) {

	}

	@Override
	public void setMuted(boolean muted) {
		// The only playback callback here with a body; it repaints the rows.
		if (statusAdapter != null) {
			statusAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void play() {

	}

	@Override
	public void playItem(SongRequest pItemObj) {

	}

	@Override
	public void next() {

	}

	@Override
	public void restart() {

	}

	@Override
	public void onTitleChanged(String title) {

	}

	@Override
	public void seekTo(int msec) {

	}

	@Override
	public void pause() {

	}

	public void runDelete() {
		// No progress is shown for a delete; the result goes to handleDeleteMessage, which
		// dispatches code 6 or 7.
		WeakAsyncTask.TaskChain.<MyStatusActivity, Message>on(this)
				.doInBackground(MyStatusActivity::deleteTask)
				.onDone(MyStatusActivity::handleDeleteMessage).launch();
	}

	private void saveStatusLastId(String sId) {
		// Stored per user under a key prefixed by the user id, written whenever a status first
		// page returns a last id.
		AppUtils
				.saveTaggedValue(userId + "TALENT_SPACE_MY_HOMEPAGE_STATUS_LASTID",
						userId, sId);
	}

	private void saveCommentLastId(String sId) {
		AppUtils.saveTaggedValue(
				userId + "TALENT_SPACE_MY_HOMEPAGE_COMMENTS_LASTID_V2",
				userId, sId);
	}

	private void clearCachedLists() {
		if (cachedStatusList != null) {
			cachedStatusList.clear();
			cachedStatusList = null;
		}
		if (recommendList != null) {
			recommendList.clear();
			recommendList = null;
		}
		if (commentList != null) {
			commentList.clear();
			commentList = null;
		}
	}

	private String getLastId() {
		// Status tab cursor for the next page is the getMobile value of the last shown row; an
		// empty list or any other tab gives "1".
		if (currentTab == TAB_STATUS) {
			if (statusList != null && statusList.size() > 0) {
				return statusList.get((statusList.size() - 1)).getMobile();
			}
		}
		return "1";
	}

	private String getSelectedGroup() {
		// Returns null for the my_attent and "all" names, meaning no group filter is sent to
		// fetchComments.
		if (currentGroup.equals(HeroApplication.getInstance().getResources()
				.getString(R.string.my_attent))
				|| currentGroup.equals(HeroApplication.getInstance().getResources()
						.getString(R.string.all_str))) {
			return null;
		}
		return currentGroup;
	}

	private void initFooter() {
		// The footer starts hidden and only appears once updateLoadingFooter runs after the first
		// list; a tap on its text is handled in onClick.
		footerView = LayoutInflater.from(this).inflate(
				R.layout.footer_more_view, null);
		footerMoreLayout = (LinearLayout) footerView
				.findViewById(R.id.moreLayout);
		footerMoreLayout.setVisibility(View.GONE);
		footerMoreText = (TextView) footerView
				.findViewById(R.id.moreTxt);
		footerMoreText.setOnClickListener(this);

	}

	private void initViews() {
		initFooter();
		progressLayout = (LinearLayout) findViewById(R.id.progress);
		errorTipView = (TextView) findViewById(R.id.errorTipView);
		swipeRefreshLayout = (CustomSwipeRefreshLayout) findViewById(R.id.status_swiperefreshlayout);
		initSwipeRefresh();
		// The footer is added here, before showStatusList sets the adapter, the order ListView
		// needs for footers on older platform releases.
		listView = (CustomListView) findViewById(R.id.status_listview);
		listView.setOnScrollListener(this);
		listView.addFooterView(footerView, null, false);
	}

	private void showProgress() {
		progressLayout.setVisibility(View.VISIBLE);
	}

	private void hideProgress() {
		progressLayout.setVisibility(View.GONE);
	}

	@Override
	public void finish() {
		// Every exit reports RESULT_OK to the caller.
		setResult(RESULT_OK);
		super.finish();
	}

	private void registerMsgReceiver() {
		// Each matching broadcast redraws the badges; the receiver is unregistered in onDestroy,
		// and the service is started alongside it.
		msgReceiver = new MsgReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.welrafen.status_new_msg");
		registerReceiver(msgReceiver, filter);

		Intent getNewMsgCntService = new Intent(HeroApplication.getInstance(),
				GetNewMsgCountService.class);
		getNewMsgCntService.setPackage(getPackageName());
		HeroApplication.getInstance().startService(getNewMsgCntService);
	}

	public class MsgReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			refreshNewMessageBadge();
		}
	}

	@Override
	public void onUrlChanged(String code) {
		UserSpaceInfoActivity.launch(this, code);
	}

	@Override
	public void onDismissed() {
		groupIcon.setImageResource(R.drawable.my_status_more_down);
	}

	/**
	 * 初始化
	 */
	public void initAll() {
		// Views are built before the first loadStatuses because its pre-execute step uses
		// progressLayout. With no user id the screen starts on TAB_FOURTH, whose fetch sends the
		// fixed user "0".
		userId = AccountDbManager.getInstance().getCurrentUserId();
		groupManager = new UserSpaceService();
		dataLoader = new TalentSpaceNavigator();
		listCache = new HashMap<String, SectionInfo>();
		showMyHomeTitle();
		initTitleBar();
		initViews();
		PrefsHelper.removePref(AppUtils.getStringRes(R.string.SP_KEY_STATUS_BANG));
		AppUtils.taskRunning = false;
		registerMsgReceiver();

		if (userId != null && userId.trim().length() > 0) {
			showSelectLayout();
		} else {
			currentTab = TAB_FOURTH;
			currentGroup = HeroApplication.getInstance().getResources()
					.getString(R.string.all_str);
		}

		pageIndex = 1;
		noMoreData = false;
		loadStatuses(true);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Drops the player's link to this activity so player callbacks stop while it is in the
		// background.
		PlayerManager.getInstance().bindPlaybackView(null);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the receiver registered in initAll, then the adapter and every held list.
		unregisterReceiver(msgReceiver);
		AppUtils.unbindLayout(findViewById(R.id.rootLayout));

		if (null != statusAdapter) {
			statusAdapter.reset();
		}
		if (null != statusList) {
			statusList.clear();
			statusList = null;
		}
		clearCachedLists();
	}

	@Override
	public void onRoomLinkClick(String arg) {
		LiveMainActivity.enterLiveRoom(MyStatusActivity.this, arg);
	}

	@Override
	public void onEditGroup() {
		// When the editor closes, onResume's refreshGroupName checks the current group against
		// groupManager's list while AppUtils.taskRunning is set.
		groupManager.openGroupEditor(this);
	}
}
