/*
 * Drives a family page: it loads the family's details together with the first page of tab 1, draws
 * a header with cover, level, oil count and a sign-in or join control, and lists one of three
 * share tabs below it in a sticky-header list. List loads run on one single-thread executor and
 * report back through uiHandler message codes, which handleMessage turns into view updates.
 * Per-tab loading flags, noMore flags and page counters keep loads of one tab from overlapping and
 * stop paging once a short page arrives. Account actions such as join, quit, dissolve, sign-in,
 * popularize and cover upload go through runTask, which shows a loading panel, builds a result
 * Message off the main thread and feeds it to the same handleMessage. Pull-to-refresh is done by
 * hand in onTouch by moving the header's top padding, and refreshed pages are merged into the
 * front of the tab list without duplicates.
 */
package com.app.hero.ui.family;

import app.listener.TextCallback;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.karaoke.playlist.PlaybackController;

import com.app.hero.ui.R;
import com.app.hero.ui.album.AlbumPictureBrowserActivity;
import com.app.hero.ui.context.ScreenAdapter;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.customview.RoundAngleImageView;
import com.app.hero.ui.live.LiveMainActivity;
import com.app.hero.ui.onlineplayer.OnlinePlayerActivity;
import com.app.hero.ui.talentspace.UserSpaceInfoActivity;
import com.app.hero.ui.webview.WebViewOfBrowseActivity;

import app.ui.dialog.IndexSelectListener;
import app.ui.dialog.ReportHelper;
import app.ui.dialog.IosAlertDialog;
import app.ui.dialog.DialogResultListener;
import app.ui.dialog.IosListDialog;

import app.emoji.bean.ScanOptions;

import app.export.model.ExportSongInfo;

import app.data.model.ChatInfo;
import app.data.model.SessionState;
import app.data.model.ListQuery;
import app.data.model.SongDetail;
import app.data.model.DownloadTask;
import app.data.model.TagItem;

import app.family.FamilyEventListener;
import app.family.FamilyFeedAdapter;

import app.task.WeakAsyncTask;

import app.async.function.Consumer;

import api.FamilyApi;

import app.download2.ShareController;
import app.download2.ImagePicker;
import app.download2.AccountDbManager;

import app.chat.ChatManager;

import app.error.NetworkException;
import app.error.DataFetchException;

import app.error2.ServerErrorHandler;

import dialog.OptionDialog;
import dialog.OptionListener;

import oauth.WeiboConfig;

import popularize.PopularizeDialog;
import popularize.PopularizeListener;

import app.message2.MessageManager;

import app.overlay.PlayerManager;

import app.room.callback.TextListener;

import app.image.ImageLoader;

import app.util2.AppUtils;
import app.util2.AppUtilsKt;
import app.util2.AppLog;
import app.util2.ToastDialogHelper;
import app.util2.DataCacheUtil;
import app.util2.DeviceInfo;
import app.util2.SongFileUtils;
import app.util2.TextUtil;
import app.util2.NumberBitmap;
import app.util2.ImageUtils;
import app.util2.TimeUtils;
import app.util2.PrefsHelper;

import org.json.JSONException;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import app.model5.SongRequest;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.lang.ref.WeakReference;

/**
 * 家族主界面
 */
public class FamilyInfoActivity extends SwipeBackActivity implements View.OnClickListener, AbsListView.OnScrollListener,
		TextCallback, FamilyEventListener, TextListener, IndexSelectListener, PlaybackController, View.OnTouchListener,
		PopularizeListener, OptionListener {

	/**
	 * Message codes posted to uiHandler and dispatched in handleMessage, mostly as success/failure
	 * pairs: 100–102 first family load, 103–105 full tab reload, 106–108 next-page load, 109
	 * network error for any task, then 110/111 answer, 112/113 sign-in, 114/115 join, 116/117
	 * popularize, 118/119 dissolve, 120/121 buy oil, 122/123 cover, 124/128 quit, 129/130 pull
	 * refresh, 131/132 join state, 133/134 withdraw application, 135/136 popularize status,
	 * 137/138 time change. Codes 0 and 1 are the delete result, and -1000 falls to the default
	 * branch and does nothing.
	 */
	private final int msgCode100 = 100;
	private final int msgCode101 = 101;
	private final int msgCode102 = 102;
	private final int msgCode103 = 103;
	private final int msgCode104 = 104;
	private final int msgCode105 = 105;
	private final int msgCode106 = 106;
	private final int msgCode107 = 107;
	private final int msgCode108 = 108;
	private final int msgCode109 = 109;
	private final int msgCode110 = 110;
	private final int msgCode111 = 111;
	private final int msgCode112 = 112;
	private final int msgCode113 = 113;
	private final int msgCode114 = 114;
	private final int msgCode115 = 115;
	private final int msgCode116 = 116;
	private final int msgCode117 = 117;
	private final int msgCode118 = 118;
	private final int msgCode119 = 119;
	private final int msgCode120 = 120;
	private final int msgCode121 = 121;
	private final int msgCode122 = 122;
	private final int msgCode123 = 123;
	private final int msgCode124 = 124;
	private final int msgCode128 = 128;
	private final int msgCode129 = 129;
	private final int msgCode130 = 130;
	private final int msgCode131 = 131;
	private final int msgCode132 = 132;
	private final int msgCode133 = 133;
	private final int msgCode134 = 134;
	private final int msgCode135 = 135;
	private final int msgCode136 = 136;
	private final int msgCode137 = 137;
	private final int msgCode138 = 138;
	// 记录各个标签是否正在加载数据
	private boolean loadingTabThree = false;
	private boolean loadingTabOne = false;
	private boolean loadingTabTwo = false;
	/**
	 * Set once a tab's last fetched page was shorter than AppUtils.textSizeSmall, the size passed
	 * with each list request. While a tab's flag is set, loadMore returns at once and updateFooter
	 * hides the footer spinner. A full reload of the tab recomputes the flag from page one.
	 */
	private boolean noMoreOne = false;
	private boolean noMoreTwo = false;
	private boolean noMoreThree = false;

	/**
	 * Last page number held for each tab. A full reload resets it to 1 and appendListPage adds one
	 * per appended page, even an empty one; loadMore asks for page + 1 together with the id of the
	 * last held item as cursor.
	 */
	private int pageOne = 1;
	private int pageTwo = 1;
	private int pageThree = 1;
	/**
	 * Shown tab, 1, 2 or 3; the per-tab if/else chains in this class only handle these values. It
	 * changes on the main thread in onPositionAction and switchTab, and the worker runnables read
	 * it to choose what to fetch and whether their result still applies.
	 */
	private int currentTab = 1;
	// 当前用户是否具有创建者或者管理员权限
	private boolean canManage = false;
	// 用于标记当前用户是否已经加入该家族
	private boolean isMember = false;

	private String familyId = null;
	private FamilyApi familyApi = null;// 家族Api
	private LinearLayout loadingLayout = null; // 获取加载进度条
	/**
	 * Set from the "kicked" field of a load-failure JSON in msgCode101. When true, the error
	 * dialog offers quitting the family, and a failed quit (msgCode128) closes the screen anyway.
	 */
	private boolean kicked = false;
	private TextView errorView = null;
	private StickyListHeadersListView stickyListView = null;
	private boolean loadingMore = false; // 记录当前是否正在加载下一页数据
	private View footerView = null; // 上拉界面
	// 关联ListView以及Adapter的缓存列表
	private ArrayList<Object> displayItems = new ArrayList<Object>();

	/**
	 * Family details from the first load or from the setup screen's result. Header binding, menus,
	 * dialogs and the ticker read it, most of them without a null check.
	 */
	private ChatInfo familyInfo = null;
	// 全部动态标签的数据
	private ArrayList<SongDetail> tabOneItems = null;
	// 我的动态标签的数据
	private ArrayList<SongDetail> tabTwoItems = null;
	// 我的消息标签的数据
	private ArrayList<SongDetail> tabThreeItems = null;
	/**
	 * Created by getExecutor as a single-thread executor, so the first load, tab reloads, page
	 * loads and pull refreshes run one at a time in submission order. onDestroy shuts it down.
	 */
	private ExecutorService executor = null;

	/**
	 * Digit renderer for the level badge, built on first use by getLevelBitmap and recycled in
	 * onDestroy.
	 */
	private NumberBitmap numberBitmap = null;

	private LinearLayout footerMoreLayout;
	private TextView footerMoreText;

	private View headerView = null;
	private IosAlertDialog deleteDialog = null;
	private IosAlertDialog pendingDialog = null;

	private ReportHelper reportHelper = null;
	private IosAlertDialog dissolveDialog = null;
	private IosAlertDialog quitDialog = null;
	private String currentUserId = null;

	/**
	 * Row position and id that a pending delete or answer acts on. onStateAction stores a share's
	 * position and id before the delete dialog, and onMemberAction stores a position and a user id
	 * before ANSWER. removeSelectedItem and markSelectedLiked read them when the result arrives.
	 */
	private int selectedPosition;
	private String selectedStatusId;
	private ImagePicker imagePicker = null;
	/**
	 * Bitmap decoded from the picked image. buildCoverMessage uploads it, applyCoverUrl shows it
	 * in the header on success, and onDestroy recycles it.
	 */
	private Bitmap pendingCover = null;
	/**
	 * Request code for FamilySetupActivity, whose result carries a replacement ChatInfo. The share
	 * editor and the detail page use 1001 and 1002.
	 */
	private final int requestCodeBase = 1000;

	/**
	 * Transparent layers added over the window for the fly animations, one for the oil label and
	 * one for the level label, each created by createOverlay on first use.
	 */
	private ViewGroup oilOverlay;
	private ViewGroup levelOverlay;

	private LinearLayout oilAnimStartLayout = null;
	private TextView oilAnimNumView = null;
	private TextView levelAnimView = null;
	/**
	 * Sign-in result kept between applyFamilyLevel and the end of the oil animation, when
	 * applyLevelResult copies its values into the header.
	 */
	private DownloadTask pendingLevelInfo = null;

	private TextView signTextView = null;
	private ImageView signImageView = null;
	private Handler tickHandler = null;
	/**
	 * Copied from familyInfo.startIndex and endIndex after a load, and -1 before that. shareState
	 * picks the menu texts, is toggled by buildJoinStateMessage and allows joining only while 0.
	 * joinState picks between join and withdraw for non-members. The success handlers flip both
	 * the field and the ChatInfo copy so the two stay equal.
	 */
	private int shareState = -1;
	private int joinState = -1;
	/**
	 * Height of the cover left visible below the half that the header's negative top padding
	 * hides; see bindHeader.
	 */
	private final int topPadding = ScreenAdapter.scaleIntToPx(20);
	/**
	 * Time of the last accepted image tap; onViewAction ignores taps within 300 ms of it.
	 */
	private long lastClickTime = 0;
	/**
	 * Results handed across threads by field: buildPopularizeStatusMessage sets sessionState for
	 * msgCode135, and buildPopularizeMessage sets popularizeResult for msgCode117, since those
	 * messages carry no object.
	 */
	private SessionState sessionState = null;
	private ListQuery popularizeResult = null;
	/**
	 * Handler(Callback) binds to the looper of the constructing thread, here the main thread, so
	 * worker threads can send codes and handleMessage runs them on the UI thread. The callback
	 * returns false, so Handler's own handleMessage also runs afterwards.
	 */
	private Handler uiHandler = new Handler(new WeakReference<Handler.Callback>(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			FamilyInfoActivity.this.handleMessage(msg);
			return false;
		}
	}).get());
	/**
	 * Non-null while a menu is open. showMenu refuses to open another while it is set, and
	 * onIndexSelected clears it after handling a choice.
	 */
	private IosListDialog listDialog = null;

	// 菜单来源
	private final int menuTypeMain = 1;
	/**
	 * Menu item ids. They double as the index values onIndexSelected compares against; choosing
	 * the share item (9), for example, calls shareFamily.
	 */
	private final int menuTypeCover = 3;
	// 菜单项
	private final int menuPopularize = 1;
	private final int menuDissolve = 2;
	private final int menuJoinState = 7;
	private final int menuReport = 4;
	private final int menuSetCover = 5;
	private final int menuQuit = 6;
	private final int menuQrCode = 8;
	private final int menuShare = 9;

	// 下拉状态
	private final int dragStatePull = 1;
	/**
	 * dragState takes these values, while onTouch and updateHeaderPadding compare against the
	 * literals 1, 2 and 3. pullRatio matches the divisor 3 that onTouch applies to finger
	 * movement.
	 */
	private final int dragStateRelease = 2;
	private final int dragStateDone = 3;
	private final int pullRatio = 3;

	// 异步任务类型
	private final int POPULARIZE = 1;
	/**
	 * Task types passed to runTask. Each one needs a case in runBackgroundTask to produce its
	 * result Message.
	 */
	private final int QUIT_APPLY = 2;
	private final int DELETE = 3;
	private final int UPLOAD_COVER = 4;
	private final int JOIN_STATE = 5;
	private final int QUIT = 6;
	private final int DISSOLVE = 7;
	private final int POPULARIZE_BUY = 8;
	private final int JOIN = 9;
	private final int SIGN = 10;
	private final int ANSWER = 11;
	private final int POPULARIZE_STATUS = 12;
	private final int TIME_MODIFY = 13;

	/**
	 * Background step for ANSWER. It sends handleJoinRequest for the user id stored by
	 * onMemberAction with the fixed value 1. Sort type 0 becomes msgCode110, which marks the
	 * selected tab-3 row. Any other sort type, a null reply or a data error becomes msgCode111,
	 * carrying the server text when there is one, and a network error becomes msgCode109.
	 */
	private Message buildJoinRequestMessage() {
		Message msg = Message.obtain();
		msg.what = -1000;
		try {
			ListQuery response = familyApi.handleJoinRequest(familyId, currentUserId, selectedStatusId, 1);
			if (response != null) {
				if (response.getSortType() == 0) {
					msg.what = msgCode110;
				} else {
					msg.what = msgCode111;
					msg.obj = response.getKeyword();
				}
			} else {
				msg.what = msgCode111;
			}
		} catch (NetworkException e) {
			msg.what = msgCode109;
		} catch (DataFetchException e) {
			msg.what = msgCode111;
		}
		return msg;
	}

	/**
	 * Copies the shown tab's list into displayItems, the list the adapter draws, or lets
	 * showEmptyTip put one text placeholder there when the list is null or empty. The adapter gets
	 * the membership flag and tab type before the data, so rows are laid out for the right tab.
	 */
	private void showCurrentList() {
		stickyListView.setVisibility(View.VISIBLE);
		if (currentTab == 1) {
			if (tabOneItems != null && tabOneItems.size() > 0) {
				displayItems.clear();
				displayItems.addAll(tabOneItems);
			} else {
				showEmptyTip();
			}
		} else if (currentTab == 2) {
			if (tabTwoItems != null && tabTwoItems.size() > 0) {
				displayItems.clear();
				displayItems.addAll(tabTwoItems);
			} else {
				showEmptyTip();
			}
		} else if (currentTab == 3) {
			if (tabThreeItems != null && tabThreeItems.size() > 0) {
				displayItems.clear();
				displayItems.addAll(tabThreeItems);
			} else {
				showEmptyTip();
			}
		}
		feedAdapter.setBangVisible(isMember);
		feedAdapter.setTabType(currentTab);
		feedAdapter.setItems(displayItems);
		feedAdapter.notifyDataSetChanged();
	}

	/**
	 * Background step for QUIT. Sort type 0 maps to msgCode124, which sets a preference, deletes
	 * chats for the user with kind 3 and closes the screen. Other replies and data errors map to
	 * msgCode128 with the server text, and network errors map to msgCode109.
	 */
	private Message buildQuitMessage() {
		Message msg = Message.obtain();
		msg.what = -1000;
		try {
			ListQuery response = familyApi.quitFamily(familyId, currentUserId);
			if (response != null) {
				if (response.getSortType() == 0) {
					msg.what = msgCode124;
				} else {
					msg.what = msgCode128;
					msg.obj = response.getKeyword();
				}
			} else {
				msg.what = msgCode128;
			}
		} catch (NetworkException e) {
			msg.what = msgCode109;
		} catch (DataFetchException e) {
			msg.what = msgCode128;
		}
		return msg;
	}

	/**
	 * The picker is created once and reused. Its callback passes the chosen file path to
	 * handleSelectedImage, and onActivityResult forwards unmatched request codes to it.
	 */
	private void showImagePicker() {
		if (imagePicker == null) {
			imagePicker = new ImagePicker(this, pathString -> handleSelectedImage(pathString));
		}
		imagePicker.show();
	}

	/**
	 * The reply type decides the outcome. A DownloadTask is the sign-in result and goes to
	 * msgCode112 for the level animation, while a ListQuery is a refusal whose keyword becomes the
	 * msgCode113 toast. Null or any other type also ends in msgCode113, with the default text.
	 */
	private Message buildSignInMessage() {
		Message msg = Message.obtain();
		msg.what = -1000;
		try {
			Object obj = familyApi.signIn(familyId, currentUserId);
			if (obj != null && obj instanceof ListQuery) {
				ListQuery response = (ListQuery) obj;
				msg.what = msgCode113;
				msg.obj = response.getKeyword();
			} else if (obj != null && obj instanceof DownloadTask) {
				DownloadTask info = (DownloadTask) obj;
				msg.what = msgCode112;
				msg.obj = info;
			} else {
				msg.what = msgCode113;
			}
		} catch (NetworkException e) {
			msg.what = msgCode109;
		} catch (DataFetchException e) {
			msg.what = msgCode113;
		}
		return msg;
	}

	/**
	 * Replaces the visible rows with one String, which sits in displayItems where SongDetail items
	 * normally are. A null tab list means the load failed and gives the failure text, while an
	 * empty list gives the no-data text. Both footer views are hidden so no paging is offered.
	 */
	private void showEmptyTip() {
		displayItems.clear();
		footerMoreLayout.setVisibility(View.GONE);
		footerMoreText.setVisibility(View.GONE);
		if (currentTab == 1) {
			if (tabOneItems == null) {
				displayItems.add(AppUtils.getStringRes(R.string.get_data_fail));
			} else {
				displayItems.add(AppUtils.getStringRes(R.string.no_data));
			}
		} else if (currentTab == 2) {
			if (tabTwoItems == null) {
				displayItems.add(AppUtils.getStringRes(R.string.get_data_fail));
			} else {
				displayItems.add(AppUtils.getStringRes(R.string.no_data));
			}
		} else if (currentTab == 3) {
			if (tabThreeItems == null) {
				displayItems.add(AppUtils.getStringRes(R.string.get_data_fail));
			} else {
				displayItems.add(AppUtils.getStringRes(R.string.no_data));
			}
		}
	}

	/**
	 * Background step for TIME_MODIFY. The returned count rides in arg1 to msgCode137, which shows
	 * the fixed success text and writes the count into the oil display. A data error carries its
	 * own message, or a fixed failure text, to msgCode138.
	 */
	private Message buildPopularizeTimeMessage() {
		Message msg = Message.obtain();
		msg.what = -1000;
		try {
			int count = familyApi.getPopularizeTime(familyId, currentUserId);
			msg.arg1 = count;
			msg.what = msgCode137;
			msg.obj = "推广时间修改成功！";
		} catch (NetworkException e) {
			msg.what = msgCode109;
		} catch (DataFetchException e) {
			msg.what = msgCode138;
			if (e.getMessage() != null)
				msg.obj = e.getMessage();
			else
				msg.obj = "推广时间修改失败！";
		}
		return msg;
	}

	/**
	 * Picks the guide image by screen width: below 540 the 480x800 image, 540 to 719 the 540x960
	 * one, 720 to 1079 the 720x1280 one, and 1080 or more the 1080x1920 one. A width of 720, for
	 * example, fails the first test and passes width < 1080.
	 */
	private void setGuideBackground(LinearLayout guideLayout) {
		int bgId = 0;
		if (ScreenAdapter.screenWidth < 720) {
			if (ScreenAdapter.screenWidth < 540) {
				bgId = R.drawable.family_lead_480x800;
			} else {
				bgId = R.drawable.family_lead_540x960;
			}
		} else {
			if (ScreenAdapter.screenWidth < 1080) {
				bgId = R.drawable.family_lead_720x1280;
			} else {
				bgId = R.drawable.family_lead_1080x1920;
			}
		}
		guideLayout.setBackgroundResource(bgId);
	}

	/**
	 * Background step for UPLOAD_COVER, sending pendingCover. On success the returned tag, used as
	 * the new cover path, goes to msgCode122. For non-network exceptions the message is passed to
	 * ServerErrorHandler, and only when that returns true is msgCode123 set; otherwise what stays
	 * -1000 and handleMessage does nothing.
	 */
	private Message buildCoverMessage() {
		Message msg = Message.obtain();
		msg.what = -1000;
		try {
			ListQuery response = familyApi.updateFamilyBanner(familyId, pendingCover);
			if (response != null) {
				if (response.getSortType() == 0) {
					msg.what = msgCode122;
					msg.obj = response.getTag();
				} else {
					msg.what = msgCode123;
					msg.obj = response.getKeyword();
				}
			} else {
				msg.what = msgCode123;
			}
		} catch (NetworkException e) {
			msg.what = msgCode109;
		} catch (Exception e) {
			if (ServerErrorHandler.getInstance().handleErrorMessage(e.getMessage(), false)) {
				msg.what = msgCode123;
			}
		}
		return msg;
	}

	/**
	 * With forceHide the guide is hidden. Otherwise it is shown only to members whose "entered"
	 * preference is still false; tapping the guide sets that preference and calls back here with
	 * true, so it does not come back on later loads.
	 */
	private void updateGuideLayout(boolean forceHide) {
		LinearLayout guideLayout = (LinearLayout) findViewById(R.id.guideLayout);
		if (forceHide) {
			if (guideLayout != null) {
				guideLayout.setVisibility(View.GONE);
			}
		} else if (isMember && !PrefsHelper.getBooleanPref("KURO_OK_IS_ENTERED_FAMILY", false)) {
			setGuideBackground(guideLayout);
			guideLayout.setVisibility(View.VISIBLE);
			guideLayout.setOnClickListener(this);
		}
	}

	/**
	 * Background step for JOIN_STATE. It asks the server for the opposite of shareState: 0 becomes
	 * 1, anything else 0. A reply of "0" gives msgCode131, which flips shareState locally. Any
	 * other reply becomes the failure text of msgCode132, and a network error also ends in
	 * msgCode132, without text.
	 */
	private Message buildJoinStateMessage() {
		Message msg = Message.obtain();
		try {
			String response = familyApi.updateJoinState(currentUserId, familyId, shareState == 0 ? 1 : 0);
			if (response != null) {
				if (response.equals("0")) {
					msg.obj = response;
					msg.what = msgCode131;
				} else {
					msg.obj = response;
					msg.what = msgCode132;
				}
			} else {
				msg.what = msgCode132;
			}
		} catch (NetworkException e) {
			msg.what = msgCode132;
		}
		return msg;
	}

	/**
	 * The dialog is built once and reused. Result 1 starts DELETE for the item stored by
	 * onStateAction, and the dialog is dismissed for any result.
	 */
	private void showDeleteDialog() {
		if (deleteDialog == null) {
			deleteDialog = new IosAlertDialog(this, new DialogResultListener() {
				@Override
				public void onResult(int result) {
					if (result == 1) {
						runTask(DELETE, false, 0);
					}
					deleteDialog.dismiss();
				}
			});
			deleteDialog
					.setButtons(AppUtils.getStringRes(R.string.dia_ok_str), AppUtils.getStringRes(R.string.dia_cancel_str));
			deleteDialog.setTitle(AppUtils.getStringRes(R.string.dia_prompt_str));
			deleteDialog.setMessage(AppUtils.getStringRes(R.string.is_del_current_share));
		}
		if (deleteDialog != null) {
			deleteDialog.show();
		}
	}

	/**
	 * Runs on the executor as the first load. The reply holds the ChatInfo at index 0 and the
	 * first page of tab 1 at index 1, and a short or missing page sets noMoreOne. With family data
	 * the role flags are set here, before msgCode100 binds the header. No family, an empty reply
	 * or a data error ends in msgCode101, the last one with the raw error text so handleMessage
	 * can parse it. Network errors end in msgCode102.
	 */
	private void loadFamilyData() {
		try {
			Object[] objects = familyApi.getFamilyDetailAndShares(familyId, currentUserId, pageOne,
					AppUtils.textSizeSmall, getLastShareId(currentTab));
			if (destroyed) {
				return;
			}
			if (objects != null && objects.length > 0) {
				familyInfo = (ChatInfo) objects[0];
				if (objects[1] != null) {
					tabOneItems = (ArrayList<SongDetail>) objects[1];
				}
				if (tabOneItems == null || tabOneItems.size() < AppUtils.textSizeSmall) {
					noMoreOne = true;
				}
				// 当没有家族数据的时候，返回的familyInfo是null
				if (familyInfo != null) {
					shareState = familyInfo.startIndex;
					joinState = familyInfo.endIndex;
					updateRoleFlags();
					uiHandler.sendEmptyMessage(msgCode100);
				} else {
					uiHandler.sendEmptyMessage(msgCode101);
				}
			} else {
				uiHandler.sendEmptyMessage(msgCode101);
			}
		} catch (NetworkException e) {
			uiHandler.sendEmptyMessage(msgCode102);
		} catch (DataFetchException e) {
			Message msg = new Message();
			msg.what = msgCode101;
			msg.obj = e.getLocalizedMessage();
			uiHandler.sendMessage(msg);
		}
	}

	/**
	 * Built once, so its text keeps the rank and quota values from its first showing. The choice
	 * is handled by onDissolveConfirmed.
	 */
	private void showDissolveDialog() {
		if (dissolveDialog == null) {
			dissolveDialog = new IosAlertDialog(this, result -> onDissolveConfirmed(result));
			dissolveDialog
					.setButtons(AppUtils.getStringRes(R.string.dia_ok_str), AppUtils.getStringRes(R.string.dia_cancel_str));
			dissolveDialog.setTitle(AppUtils.getStringRes(R.string.dia_prompt_str));
			dissolveDialog.setMessage(String.format(AppUtils.getStringRes(R.string.family_dissovle_tip),
					familyInfo.getRank() + "", AppUtils.getCoinOrDiamondText(familyInfo.getQuota())));
		}
		if (dissolveDialog != null) {
			dissolveDialog.show();
		}
	}

	/**
	 * Cursor for the next page: the song id of the last item held for the tab, or "0" when the
	 * list is null or empty, or when that last id is null or blank. For a tab holding items with
	 * ids a, b, c, the next request sends "c".
	 */
	private String getLastShareId(int tabIndex) {
		String refId = "0";
		if (tabIndex == 1) {
			refId = "0";
			if (tabOneItems != null && tabOneItems.size() > 0) {
				refId = tabOneItems.get(tabOneItems.size() - 1).getSongId();
			}
		} else if (tabIndex == 2) {
			refId = "0";
			if (tabTwoItems != null && tabTwoItems.size() > 0) {
				refId = tabTwoItems.get(tabTwoItems.size() - 1).getSongId();
			}
		} else if (tabIndex == 3) {
			refId = "0";
			if (tabThreeItems != null && tabThreeItems.size() > 0) {
				refId = tabThreeItems.get(tabThreeItems.size() - 1).getSongId();
			}
		}
		if (refId == null || refId.trim().length() <= 0) {
			refId = "0";
		}
		return refId;
	}

	/**
	 * Only one menu at a time: while listDialog is set, another tap does nothing. The activity
	 * itself is the selection listener.
	 */
	private void showMenu(int sourceType) {
		if (listDialog != null) {
			return;
		}
		listDialog = new IosListDialog(this, this);
		listDialog.setItems(buildMenuItems(sourceType));
		listDialog.show();
	}

	/**
	 * Main-menu items depend on familyInfo.getSort(). Sort 1 adds popularize, dissolve and join
	 * state; sort 2 adds popularize, quit and join state; sort 3 adds report and quit; any other
	 * sort, including 0 for non-members, adds only report. QR code and share come first in every
	 * main menu. shareState picks which text array is used and whether the join-state item gets
	 * the extra true argument. The cover menu holds the single set-cover entry.
	 */
	private ArrayList<ScanOptions> buildMenuItems(int kindId) {
		ArrayList<ScanOptions> items = new ArrayList<>();
		if (kindId == menuTypeMain) {
			items.add(new ScanOptions(menuQrCode, "二维码"));
			items.add(new ScanOptions(menuShare, "分享"));
			if (familyInfo.getSort() == 1) {
				String[] optionsOne = AppUtils
						.getStringArray2(shareState == 0 ? R.array.family_main_menu : R.array.family_main_menu1);
				items.add(new ScanOptions(menuPopularize, optionsOne[0]));
				items.add(new ScanOptions(menuDissolve, optionsOne[1]));
				if (shareState == 0) {
					items.add(new ScanOptions(menuJoinState, optionsOne[2]));
				} else {
					items.add(new ScanOptions(menuJoinState, optionsOne[2], true));
				}
			} else if (familyInfo.getSort() == 2) {
				String[] optionsTwo = AppUtils
						.getStringArray2(shareState == 0 ? R.array.family_main_menu3 : R.array.family_main_menu5);
				items.add(new ScanOptions(menuPopularize, optionsTwo[0]));
				items.add(new ScanOptions(menuQuit, optionsTwo[1]));
				if (shareState == 0) {
					items.add(new ScanOptions(menuJoinState, optionsTwo[2]));
				} else {
					items.add(new ScanOptions(menuJoinState, optionsTwo[2], true));
				}
			} else if (familyInfo.getSort() == 3) {
				String[] optionsThree = AppUtils.getStringArray2(R.array.family_main_menu4);
				items.add(new ScanOptions(menuReport, optionsThree[0]));
				items.add(new ScanOptions(menuQuit, optionsThree[1]));
			} else {
				String[] optionsFour = AppUtils.getStringArray2(R.array.family_main_menu2);
				items.add(new ScanOptions(menuReport, optionsFour[0]));
			}
		} else if (kindId == menuTypeCover) {
			String[] optionsFive = AppUtils.getStringArray2(R.array.family_setcover_menu);
			items.add(new ScanOptions(menuSetCover, optionsFive[0]));
		}
		return items;
	}

	/**
	 * Used when the first load fails with a network error. The list is hidden so only the error
	 * text is left on screen.
	 */
	private void showErrorView() {
		if (errorView != null && errorView.getVisibility() == View.GONE) {
			errorView.setVisibility(View.VISIBLE);
		}
		if (stickyListView != null && stickyListView.getVisibility() == View.VISIBLE) {
			stickyListView.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds the renderer on first call from the ten drawables family_lv_0 to family_lv_9, placed
	 * at array indexes 0 to 9. A decode failure is swallowed and leaves that slot and all later
	 * slots null. renderNumber then draws the given level from those images.
	 */
	private Bitmap getLevelBitmap(int levelId) {
		if (numberBitmap == null) {
			numberBitmap = new NumberBitmap();
			Bitmap[] levelBitmaps = new Bitmap[10];
			try {
				levelBitmaps[0] = ImageUtils.decodeResourceScaled(R.drawable.family_lv_0);
				levelBitmaps[1] = ImageUtils.decodeResourceScaled(R.drawable.family_lv_1);
				levelBitmaps[2] = ImageUtils.decodeResourceScaled(R.drawable.family_lv_2);
				levelBitmaps[3] = ImageUtils.decodeResourceScaled(R.drawable.family_lv_3);
				levelBitmaps[4] = ImageUtils.decodeResourceScaled(R.drawable.family_lv_4);
				levelBitmaps[5] = ImageUtils.decodeResourceScaled(R.drawable.family_lv_5);
				levelBitmaps[6] = ImageUtils.decodeResourceScaled(R.drawable.family_lv_6);
				levelBitmaps[7] = ImageUtils.decodeResourceScaled(R.drawable.family_lv_7);
				levelBitmaps[8] = ImageUtils.decodeResourceScaled(R.drawable.family_lv_8);
				levelBitmaps[9] = ImageUtils.decodeResourceScaled(R.drawable.family_lv_9);
			} catch (Exception e) {
			}
			numberBitmap.setDigitBitmaps(levelBitmaps);
		}
		return numberBitmap.renderNumber(levelId);
	}

	private void showPopularizeDialog(SessionState sessionState2) {
		PopularizeDialog dialog = new PopularizeDialog(this, sessionState2, this);
		dialog.show();
	}

	/**
	 * The executor is created only when the first load asks for it.
	 */
	private ExecutorService getExecutor() {
		if (executor == null) {
			executor = Executors.newSingleThreadExecutor();
		}
		return executor;
	}

	/**
	 * Like the dissolve dialog, it is built once with the rank and quota text from its first
	 * showing. Result 1 starts QUIT.
	 */
	private void showQuitDialog() {
		if (quitDialog == null) {
			quitDialog = new IosAlertDialog(this, new DialogResultListener() {
				@Override
				public void onResult(int result) {
					if (result == 1) {
						runTask(QUIT, false, 0);
					}
					quitDialog.dismiss();
				}
			});
			quitDialog.setTitle(AppUtils.getStringRes(R.string.dia_prompt_str));
			quitDialog.setButtons(AppUtils.getStringRes(R.string.dia_ok_str), AppUtils.getStringRes(R.string.dia_cancel_str));
			quitDialog.setMessage(String.format(AppUtils.getStringRes(R.string.family_quit_tip), familyInfo.getRank() + "",
					AppUtils.getCoinOrDiamondText(familyInfo.getQuota())));
		}
		if (quitDialog != null) {
			quitDialog.show();
		}
	}

	/**
	 * 根据位置得到当前标签的分享内容。
	 */
	private SongDetail getItemAt(int position) {
		// Indexes the shown tab's list with the adapter position. A negative position or a null
		// list yields null; a position past the end is not checked here.
		if (position >= 0) {
			if (currentTab == 1) {
				if (tabOneItems != null) {
					return tabOneItems.get(position);
				}
			} else if (currentTab == 2) {
				if (tabTwoItems != null) {
					return tabTwoItems.get(position);
				}
			} else if (currentTab == 3) {
				if (tabThreeItems != null) {
					return tabThreeItems.get(position);
				}
			}
		}
		return null;
	}

	private void showRefreshing() {
		View view = headerView.findViewById(R.id.refreshProgressBar);
		view.setVisibility(View.VISIBLE);
	}

	/**
	 * Single dispatch point on the main thread, both for uiHandler messages and for task results
	 * passed on by finishTask. Nothing is done once the screen is destroyed. Codes that carry text
	 * in obj fall back to a string resource when that text is empty.
	 */
	private void handleMessage(Message msg) {
		if (destroyed) {
			return;
		}
		if (msg == null) {
			return;
		}
		switch (msg.what) {
		case 0: // 删除成功
			removeSelectedItem();
			ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.del_succ));
			break;
		case 1: // 删除失败
			ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.del_fail));
			break;
		case msgCode100:
			loadingLayout.setVisibility(View.GONE);
			updateGuideLayout(false);
			bindHeader();
			updateFooter();
			showCurrentList();
			break;
		case msgCode101:
			loadingLayout.setVisibility(View.GONE);
			// A JSON error body can replace the default text with its "m" field and set kicked
			// when "kicked" is 1. Text that is not JSON is logged and the default text is kept.
			// The tag -9999 is what onOptionSelected matches when the user picks an option.
			String errorMessage = AppUtils.getStringRes(R.string.get_data_fail);
			if (msg.obj != null) {
				try {
					JSONObject jsonObj = new JSONObject((String) msg.obj);
					errorMessage = AppUtilsKt.optStringValue(jsonObj, "m");
					kicked = AppUtilsKt.optInt(jsonObj, "kicked") == 1 ? true : false;
				} catch (JSONException e) {
					AppLog.logChunked("jsonParser Error", e.getLocalizedMessage());
				}
			}
			OptionDialog optionDialog = new OptionDialog("温馨提示", errorMessage, this);
			optionDialog.setTag(-9999);
			if (kicked) {
				optionDialog.addOption("退出家族", 0xffff0000);
				optionDialog.addOption("取消", 0xff000000);
			} else {
				optionDialog.addOption("确认", 0xff000000);
			}
			optionDialog.setListener(this);
			optionDialog.show();
			break;

		case msgCode102:
			loadingLayout.setVisibility(View.GONE);
			showErrorView();
			break;

		case msgCode103: // 刷新
			loadingLayout.setVisibility(View.GONE);
			updateFooter();
			showCurrentList();
			break;

		case msgCode104: // 切换的时候
			loadingLayout.setVisibility(View.GONE);
			updateFooter();
			showCurrentList();
			break;

		case msgCode105: // 切换的时候,发生网路异常
			loadingLayout.setVisibility(View.GONE);
			updateFooter();
			showCurrentList();
			break;

		case msgCode106:
			loadingLayout.setVisibility(View.GONE);
			// appendListPage has to run before updateFooter, because it sets the noMore flag that
			// decides whether the footer spinner stays.
			appendListPage(msg);
			updateFooter();
			showCurrentList();
			break;
		case msgCode107: // 加载数据失败
			ToastDialogHelper.showFailToast(getResources().getString(R.string.get_data_fail));
			footerMoreLayout.setVisibility(View.GONE);
			footerMoreText.setVisibility(View.VISIBLE);
			footerMoreText.setText(AppUtils.getStringRes(R.string.load_data_fail_again_try));
			break;

		case msgCode108: // 请求数据异常
			ToastDialogHelper.showWarningToast(getResources().getString(R.string.net_error));
			footerMoreLayout.setVisibility(View.GONE);
			footerMoreText.setVisibility(View.VISIBLE);
			footerMoreText.setText(AppUtils.getStringRes(R.string.net_error_str));
			break;

		case msgCode109:
			ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.net_error));
			break;
		case msgCode110: // 处理成功，更新界面
			markSelectedLiked();
			break;
		case msgCode111:
			String failTxt = (String) msg.obj;
			if (AppUtilsKt.isNotEmptyValue(failTxt)) {
				ToastDialogHelper.showWarningToast(failTxt);
			} else {
				ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.family_handle_fail));
			}
			break;
		case msgCode112:
			DownloadTask result = (DownloadTask) msg.obj;
			applyFamilyLevel(result);
			break;
		case msgCode113:
			String reason = (String) msg.obj;
			if (AppUtilsKt.isNotEmptyValue(reason)) {
				ToastDialogHelper.showWarningToast(reason);
			} else {
				ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.family_sign_fail));
			}
			break;
		case msgCode114:
			// A successful join toggles joinState and the ChatInfo copy, then shows the withdraw
			// text, so the next tap on the sign area takes the QUIT_APPLY branch of onClick.
			if (joinState == 0) {
				familyInfo.endIndex = 1;
				joinState = 1;
			} else {
				familyInfo.endIndex = 0;
				joinState = 0;
			}
			signImageView.setVisibility(View.GONE);
			signTextView.setText("撤回申请");
			ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.family_add_succ));
			break;
		case msgCode115:
			String text = (String) msg.obj;
			if (AppUtilsKt.isNotEmptyValue(text)) {
				ToastDialogHelper.showWarningToast(text);
			} else {
				ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.family_add_fail));
			}
			break;
		case msgCode116:
			onPopularizeSuccess();
			break;
		case msgCode117:
			handlePopularizeResult(popularizeResult, false);
			break;
		case msgCode118:
			// A dissolved family gets the same exit as a quit (msgCode124): the preference flag,
			// deleteChats with the user id and 3, and finish.
			PrefsHelper.putBooleanPref("KURO_OK_IS_DISSOVLE_FAMILY", true);
			ChatManager.getInstance().deleteChats(currentUserId, 3);
			finish();
			break;
		case msgCode119:
			String otherMsg = (String) msg.obj;
			if (AppUtilsKt.isNotEmptyValue(otherMsg)) {
				ToastDialogHelper.showWarningToast(otherMsg);
			} else {
				ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.family_dissovle_fail));
			}
			break;
		case msgCode120:
			onPopularizeSuccess();
			break;
		case msgCode121:
			ListQuery listQuery = (ListQuery) msg.obj;
			handlePopularizeResult(listQuery, true);
			break;
		case msgCode122:
			String coverPath = (String) msg.obj;
			applyCoverUrl(coverPath);
			break;
		case msgCode123:
			String info = (String) msg.obj;
			if (AppUtilsKt.isNotEmptyValue(info)) {
				ToastDialogHelper.showWarningToast(info);
			} else {
				ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.family_updatecover_fail));
			}
			break;
		case msgCode124:
			PrefsHelper.putBooleanPref("KURO_OK_IS_DISSOVLE_FAMILY", true);
			ChatManager.getInstance().deleteChats(currentUserId, 3);
			finish();
			break;
		case msgCode128:
			String message = (String) msg.obj;
			if (AppUtilsKt.isNotEmptyValue(message)) {
				ToastDialogHelper.showWarningToast(message);
			} else {
				ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.family_quit_fail));
			}
			if (kicked) {
				finish();
			}
			break;

		// 刷新结果
		case msgCode129:
			hideRefreshing();
			mergeListResult(msg);
			break;
		case msgCode130:
			hideRefreshing();
			break;
		case msgCode131:
			// Mirrors the toggle sent by buildJoinStateMessage, keeping shareState and
			// familyInfo.startIndex equal so the next menu shows the other option.
			if (shareState == 0) {
				familyInfo.startIndex = 1;
				shareState = 1;
			} else {
				familyInfo.startIndex = 0;
				shareState = 0;
			}
			ToastDialogHelper.showSuccessToast("设置成功");
			break;
		case msgCode132:
			String s = (String) msg.obj;
			if (s == null || s.trim().length() == 0) {
				s = "设置失败";
			}
			ToastDialogHelper.showFailToast(s);
			break;
		case msgCode133:
			if (joinState == 0) {
				familyInfo.endIndex = 1;
				joinState = 1;
			} else {
				familyInfo.endIndex = 0;
				joinState = 0;
			}
			signImageView.setVisibility(View.VISIBLE);
			signImageView.setImageResource(R.drawable.family_join);
			signTextView.setText("加入");
			ToastDialogHelper.showSuccessToast("撤回申请成功");
			break;
		case msgCode134:
			String joinMessage = (String) msg.obj;
			if (joinMessage == null || joinMessage.trim().length() == 0) {
				joinMessage = "撤回申请失败";
			}
			ToastDialogHelper.showFailToast(joinMessage);
			break;
		case msgCode135:
			showPopularizeDialog(sessionState);
			break;
		case msgCode136:
			String status = (String) msg.obj;
			if (!TextUtil.isNotBlank(status)) {
				status = AppUtils.getStringRes(R.string.family_popu_fail);
			}
			ToastDialogHelper.showWarningToast(status);
			break;
		case msgCode137:
			String r = (String) msg.obj;
			ToastDialogHelper.showShortToast(r);
			updateOilCount(msg.arg1);
			break;
		case msgCode138:
			String errmsg = (String) msg.obj;
			ToastDialogHelper.showWarningToast(errmsg);
			break;
		default:
			break;
		}
	}

	/**
	 * Starts the screen for one family; onCreate reads the id back from the "familyId" extra.
	 */
	public static void launch(Activity context, String id) {
		Intent intent = new Intent(context, FamilyInfoActivity.class);
		intent.putExtra("familyId", id);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		familyId = intent.getStringExtra("familyId");
		// The user id has to be read before initData, because startLoadingFamily queues a request
		// that sends it.
		currentUserId = AccountDbManager.getInstance().getCurrentUserId();
		setContentView(R.layout.family_info_layout);
		initData();
	}

	@Override
	protected void onDestroy() {
		// Releases the bitmaps, stops the countdown and shuts the executor down. Shutdown still
		// lets a queued or running load finish. The page and family loads check destroyed after
		// their request, and handleMessage drops messages once the screen is destroyed.
		super.onDestroy();
		if (pendingCover != null) {
			AppUtils.recycleBitmap(pendingCover);
		}
		if (numberBitmap != null) {
			numberBitmap.recycle();
		}
		stopTicker();
		if (executor != null) {
			executor.shutdown();
		}
		AppUtils.unbindLayout(findViewById(R.id.rootLayout));
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Intents delivered to this running instance go to the Weibo configuration's response
		// handler.
		WeiboConfig.getInstance().handleResponse(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled. requestCodeBase (1000) replaces familyInfo with the setup
		// screen's ChatInfo and redraws the header texts. 1001 returns from the share editor and
		// 1002 from a share detail. 32973 goes to the share controller, and any other code goes to
		// the image picker if one exists.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		if (requestCode == requestCodeBase) {
			ChatInfo chatInfo = (ChatInfo) data.getExtras().getSerializable("INTENT_RESULT_DATA");
			if (chatInfo != null) {
				familyInfo = chatInfo;
				refreshHeader();
			}
		} else if (requestCode == 1001) {
			// For tabs 1 and 2 the other tab of the pair is emptied, not nulled, so its next
			// refreshTabList sees size 0 and reloads it; the shown tab is reloaded now. Tab 3 is
			// left as it is.
			if (currentTab == 1 || currentTab == 2) {
				if (currentTab == 1) {
					if (tabTwoItems != null) {
						tabTwoItems.clear();
					}
				} else {
					if (tabOneItems != null) {
						tabOneItems.clear();
					}
				}
				loadTabData();
			}
		} else if (requestCode == 1002) {
			// detail_res 1 reloads only the shown tab. 2 first empties the partner of tab 1 or 2,
			// as in the 1001 branch, and then reloads.
			int res = data.getExtras().getInt("detail_res");
			if (res == 1) {
				loadTabData();
			} else if (res == 2) {
				if (currentTab == 1 || currentTab == 2) {
					if (currentTab == 1) {
						if (tabTwoItems != null) {
							tabTwoItems.clear();
						}
					} else {
						if (tabOneItems != null) {
							tabOneItems.clear();
						}
					}
				}
				loadTabData();
			}
		} else if (requestCode == 32973) {
			if (shareController != null) {
				shareController.onActivityResult(requestCode, resultCode, data);
			}
		} else {
			if (imagePicker != null) {
				imagePicker.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	private void loadTabOnePage() throws NetworkException, DataFetchException {
		// Fetches page 1 of tab 1 with cursor "0" and replaces the whole list. On an exception
		// nothing is assigned, so the tab keeps its earlier list. With a page size of 20, for
		// example, a reply of 8 items sets noMoreOne, while 20 items leave paging on.
		ArrayList<SongDetail> list1 = familyApi.getFamilyShares(currentUserId, familyId, 1, AppUtils.textSizeSmall, "0");
		if (destroyed) {
			return;
		}
		tabOneItems = list1;
		pageOne = 1;
		noMoreOne = tabOneItems == null || tabOneItems.size() < AppUtils.textSizeSmall;
	}

	private void refreshTabList(int aimTab) {
		// A tab that already holds items is shown from memory, scrolled to the top, with its
		// footer reset. An empty or never-loaded tab is fetched by loadTabData instead.
		resetScrollPosition();
		if (aimTab == 2) {
			if (tabTwoItems != null && tabTwoItems.size() > 0) {
				loadingLayout.setVisibility(View.GONE);
				displayItems.clear();
				displayItems.addAll(tabTwoItems);
				feedAdapter.notifyDataSetChanged();
				stickyListView.setSelection(0);
				updateFooter();
			} else {
				loadTabData();
			}
		} else if (aimTab == 1) {
			if (tabOneItems != null && tabOneItems.size() > 0) {
				loadingLayout.setVisibility(View.GONE);
				displayItems.clear();
				displayItems.addAll(tabOneItems);
				feedAdapter.notifyDataSetChanged();
				stickyListView.setSelection(0);
				updateFooter();
			} else {
				loadTabData();
			}
		} else if (aimTab == 3) {
			if (tabThreeItems != null && tabThreeItems.size() > 0) {
				loadingLayout.setVisibility(View.GONE);
				displayItems.clear();
				displayItems.addAll(tabThreeItems);
				feedAdapter.notifyDataSetChanged();
				stickyListView.setSelection(0);
				updateFooter();
			} else {
				loadTabData();
			}
		}
	}

	private void loadTabData() {
		// Full reload of the shown tab on the executor. Codes 103, 104 and 105 all hide the
		// loading view and redraw, so a failed load shows either the earlier list or the
		// empty-state text from showEmptyTip. Here the tab flag is cleared from finally on the
		// worker thread itself.
		if (isLoadingBlocked()) {
			return;
		}
		// 发起网络请求的时候先把旧的脚注隐藏
		footerMoreLayout.setVisibility(View.GONE);
		footerMoreText.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);

		getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				// 记录请求之前的tab
				int tempTab = currentTab;
				markTabLoading(tempTab); // 设置互斥，不允许进行切换和加载操作
				try {
					if (currentTab == 3) {
						loadTabThree();
					} else if (currentTab == 1) {
						loadTabOnePage();
					} else if (currentTab == 2) {
						loadTabTwo();
					}
					// 必须是当前的tab与刚才发给服务器请求的tab一致才能更新数据
					if (currentTab == tempTab) {
						uiHandler.sendEmptyMessage(msgCode103);
					}
				} catch (NetworkException e) {
					if (currentTab == tempTab) {
						uiHandler.sendEmptyMessage(msgCode105);
					}
				} catch (DataFetchException e) {
					if (currentTab == tempTab) {
						uiHandler.sendEmptyMessage(msgCode104);
					}
				} finally {
					clearLoadingFlag(tempTab);// 请求结束之后清除对应tab的加载标志
				}
			}
		});
	}

	private void startLoadingFamily() {
		// The list stays hidden behind the loading view until loadFamilyData's message arrives;
		// msgCode100 shows it again through showCurrentList.
		loadingLayout.setVisibility(View.VISIBLE); // 显示加载界面
		stickyListView.setVisibility(View.GONE); // 隐藏列表
		getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				loadFamilyData();
			}
		});
	}

	private void loadMoreTabOne(int tempTab) throws NetworkException, DataFetchException {
		// Asks for the page after pageOne, with the last held id as cursor. The page is handed to
		// the main thread in msgCode106, with the tab in arg1, instead of being appended here, so
		// only the main thread changes the list. A result for a tab the user has already left is
		// dropped.
		ArrayList<SongDetail> list1 = familyApi.getFamilyShares(currentUserId, familyId, pageOne + 1,
				AppUtils.textSizeSmall, getLastShareId(tempTab));
		if (destroyed) {
			return;
		}
		if (currentTab == tempTab) {
			if (list1 == null) {
				uiHandler.sendEmptyMessage(msgCode107);
			} else {
				Message msg2 = Message.obtain();
				msg2.what = msgCode106;
				msg2.arg1 = tempTab;
				msg2.obj = list1;
				uiHandler.sendMessage(msg2);
			}
		}
	}

	private void loadMore() {
		// loadingMore is one flag shared by all tabs, so only one page load can be pending. It and
		// the tab flag are both cleared from finally, on the main thread, whatever the outcome.
		if ((currentTab == 1 && noMoreOne) || (currentTab == 1 && loadingMore)) {
			return;
		}
		if ((currentTab == 3 && noMoreThree) || (currentTab == 3 && loadingMore)) {
			return;
		}
		if ((currentTab == 2 && noMoreTwo) || (currentTab == 2 && loadingMore)) {
			return;
		}
		if (isLoadingBlocked()) {
			return;
		}
		loadingMore = true;
		getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				// 记录请求之前的tab
				int tempTab = currentTab;
				markTabLoading(tempTab);
				try {
					if (currentTab == 3) {
						loadMoreTabThree(tempTab);
					} else if (currentTab == 1) {
						loadMoreTabOne(tempTab);
					} else if (currentTab == 2) {
						loadMoreTabTwo(tempTab);
					}
				} catch (NetworkException e) {
					if (currentTab == tempTab) {
						uiHandler.sendEmptyMessage(msgCode108);
					}
				} catch (DataFetchException e) {
					if (currentTab == tempTab) {
						uiHandler.sendEmptyMessage(msgCode107);
					}
				} finally {
					// Cleared on the main thread after the page's message, so a scroll meanwhile
					// cannot ask for the same page again.
					uiHandler.post(() -> {
						loadingMore = false;
						clearLoadingFlag(tempTab);
					});
				}
			}
		});
	}

	private void loadMoreTabThree(int tempTab) throws NetworkException, DataFetchException {
		// Same flow as loadMoreTabOne for tab 3, using getShareComments and pageThree.
		ArrayList<SongDetail> list1 = familyApi.getShareComments(currentUserId, familyId, pageThree + 1,
				AppUtils.textSizeSmall, getLastShareId(tempTab));
		if (destroyed) {
			return;
		}
		if (currentTab == tempTab) {
			if (list1 == null) {
				uiHandler.sendEmptyMessage(msgCode107);
			} else {
				Message msg2 = Message.obtain();
				msg2.what = msgCode106;
				msg2.arg1 = tempTab;
				msg2.obj = list1;
				uiHandler.sendMessage(msg2);
			}
		}
	}

	private void loadMoreTabTwo(int tempTab) throws DataFetchException, NetworkException {
		// Same flow as loadMoreTabOne for tab 2, whose list comes from deleteShareByUser with
		// pageTwo.
		ArrayList<SongDetail> list1 = familyApi.deleteShareByUser(currentUserId, familyId, pageTwo + 1,
				AppUtils.textSizeSmall, getLastShareId(tempTab));
		if (destroyed) {
			return;
		}
		if (currentTab == tempTab) {
			if (list1 == null) {
				uiHandler.sendEmptyMessage(msgCode107);
			} else {
				Message msg2 = Message.obtain();
				msg2.what = msgCode106;
				msg2.arg1 = tempTab;
				msg2.obj = list1;
				uiHandler.sendMessage(msg2);
			}
		}
	}

	private void loadTabThree() throws DataFetchException, NetworkException {
		// Replaces tab 3 with its first page and resets pageThree and noMoreThree, by the same
		// rules as loadTabOnePage.
		ArrayList<SongDetail> list1 = familyApi.getShareComments(currentUserId, familyId, 1, AppUtils.textSizeSmall,
				"0");
		if (destroyed) {
			return;
		}
		tabThreeItems = list1;
		pageThree = 1;
		noMoreThree = tabThreeItems == null || tabThreeItems.size() < AppUtils.textSizeSmall;
	}

	private void loadTabTwo() throws NetworkException, DataFetchException {
		// Replaces tab 2 with its first page from deleteShareByUser and resets pageTwo and
		// noMoreTwo, by the same rules as loadTabOnePage.
		ArrayList<SongDetail> list1 = familyApi.deleteShareByUser(currentUserId, familyId, 1, AppUtils.textSizeSmall,
				"0");
		if (destroyed) {
			return;
		}
		tabTwoItems = list1;
		pageTwo = 1;
		noMoreTwo = tabTwoItems == null || tabTwoItems.size() < AppUtils.textSizeSmall;
	}

	private void initData() {
		// The API object and the list views have to exist before startLoadingFamily uses them,
		// hence this order.
		familyApi = new FamilyApi();
		initTitleBar();
		initListView();
		startLoadingFamily();
	}

	private void initTitleBar() {
		// The bar grows by the status bar height and pads its top by the same amount, so its
		// content sits below the status bar.
		RelativeLayout topLayout = (RelativeLayout) findViewById(R.id.topLayout);
		((LinearLayout.LayoutParams) topLayout.getLayoutParams()).height = AppUtils.getDimensionPixels(R.dimen.top_bar_h)
				+ DeviceInfo.getStatusBarHeight(this);
		topLayout.setPadding(0, DeviceInfo.getStatusBarHeight(this), 0, 0);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void markTabLoading(int tabIndex) {
		// Called on worker threads when a load starts. isLoadingBlocked reads these flags on the
		// main thread to refuse a second load of the same tab.
		if (tabIndex == 1) {
			loadingTabOne = true;
		} else if (tabIndex == 3) {
			loadingTabThree = true;
		} else if (tabIndex == 2) {
			loadingTabTwo = true;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Unbinds this screen from the player while it is hidden; onResume binds it again.
		PlayerManager.getInstance().bindPlaybackView(null);
	}

	private void initListView() {
		// 上拉显示更多数据
		initFooter();
		stickyListView = (StickyListHeadersListView) findViewById(R.id.listView);
		stickyListView.setOnScrollListener(this);
		stickyListView.setOnTouchListener(this);
		stickyListView.addFooterView(footerView, null, false);
		headerView = LayoutInflater.from(this).inflate(R.layout.family_info_head_layout, null);
		stickyListView.addHeaderView(headerView);
		feedAdapter = new FamilyFeedAdapter(this, stickyListView, this, this, this, canManage);
		stickyListView.setAdapter(feedAdapter);
		loadingLayout = (LinearLayout) findViewById(R.id.progress);
		// 页面错误提示
		errorView = (TextView) findViewById(R.id.errorMsgView);
	}

	@Override
	public void onTextAction(String uid) {
	}

	private FamilyFeedAdapter feedAdapter;

	@Override
	public void onTitleChanged(String uid) {
		UserSpaceInfoActivity.launch(this, uid);
	}

	private void playFlyAnimation(final View clickView, View targetView, final boolean isOil) {
		// Moves clickView out of its parent into an overlay at the same window position, then
		// translates it toward the target. A start at (100, 400) and a target at (300, 200), for
		// example, give deltaX 200 and deltaY -197, the extra 3 pixels lowering the end point. The
		// level label also adds half the target's width to deltaX. When the move ends the view is
		// hidden, and only for the oil label does applyLevelResult update the header.
		ViewGroup animationRootView;
		if (isOil) {
			if (oilOverlay == null) {
				oilOverlay = createOverlay();
			}
			animationRootView = oilOverlay;
		} else {
			if (levelOverlay == null) {
				levelOverlay = createOverlay();
			}
			animationRootView = levelOverlay;
		}
		int[] startPos = new int[2];
		int[] endPos = new int[2];
		clickView.getLocationInWindow(startPos);
		targetView.getLocationInWindow(endPos);
		ViewGroup container = (ViewGroup) clickView.getParent();
		container.removeView(clickView);
		View flyingView = attachToGroup(animationRootView, clickView, startPos);
		int deltaX = endPos[0] - startPos[0];
		int deltaY = endPos[1] - startPos[1] + 3;
		if (!isOil) {
			deltaX += targetView.getWidth() / 2;
		}
		TranslateAnimation moveAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.ABSOLUTE, deltaX, Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, deltaY);
		moveAnim.setDuration(1000);
		AnimationSet animationSet = new AnimationSet(false);
		animationSet.setFillAfter(false);
		animationSet.addAnimation(moveAnim);
		flyingView.startAnimation(animationSet);
		moveAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			private void hideAndMaybeRefresh(View view, boolean shouldRefresh) {
				view.setVisibility(View.GONE);
				if (shouldRefresh) {
					applyLevelResult();
				}
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (isFinishing() || destroyed) {
					return;
				}
				runOnUiThread(() -> hideAndMaybeRefresh(clickView, isOil));
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
	}

	private void updateFooter() {
		// INVISIBLE instead of GONE keeps the footer's height while hiding the spinner.
		// onScrollStateChanged pages only while the spinner is VISIBLE, so a tab with no more data
		// stops loading on scroll.
		footerMoreLayout.setVisibility(View.VISIBLE);
		footerMoreText.setVisibility(View.GONE);
		if (currentTab == 1 && noMoreOne) {
			footerMoreLayout.setVisibility(View.INVISIBLE);
		}
		if (currentTab == 3 && noMoreThree) {
			footerMoreLayout.setVisibility(View.INVISIBLE);
		}
		if (currentTab == 2 && noMoreTwo) {
			footerMoreLayout.setVisibility(View.INVISIBLE);
		}
	}

	private void showPopularizeAnimation(int oilCount, int levelUp) {
		// Fills the animation labels with the oil amount and the new level, then flies the oil
		// label to the oil icon and the level label to the level text. The label views are looked
		// up once and cached; after the first run they live in the overlays, not in the header.
		if (oilAnimStartLayout == null) {
			oilAnimStartLayout = (LinearLayout) headerView.findViewById(R.id.oilAnimatioinStartLayout);
		}
		if (oilAnimNumView == null) {
			oilAnimNumView = (TextView) headerView.findViewById(R.id.oilAnimationNumView);
		}
		if (levelAnimView == null) {
			levelAnimView = (TextView) headerView.findViewById(R.id.levAnimationView);
		}
		oilAnimNumView.setText(oilCount + "");
		oilAnimStartLayout.setVisibility(View.VISIBLE);
		levelAnimView.setText(levelUp + "");
		levelAnimView.setVisibility(View.VISIBLE);
		ImageView oilView = (ImageView) headerView.findViewById(R.id.oilImage);
		TextView levelView = (TextView) headerView.findViewById(R.id.familyLvCountView);
		playFlyAnimation(oilAnimStartLayout, oilView, true);
		playFlyAnimation(levelAnimView, levelView, false);
	}

	private void initFooter() {
		// The retry text is clickable; onClick turns it back into the spinner and calls loadMore.
		footerView = LayoutInflater.from(this).inflate(R.layout.footer_more_view, null);
		footerMoreLayout = (LinearLayout) footerView.findViewById(R.id.moreLayout);
		footerMoreLayout.setVisibility(View.VISIBLE);
		footerMoreText = (TextView) footerView.findViewById(R.id.moreTxt);
		footerMoreText.setOnClickListener(this);
	}

	private void startTicker() {
		// removeCallbacks before post keeps a single countdown running even when bindHeader or
		// applyLevelResult calls this again. The first tick runs as soon as the main loop reaches
		// it, then one follows every second.
		if (tickHandler == null) {
			tickHandler = new Handler(Looper.getMainLooper());
		}
		tickHandler.removeCallbacks(tickerRunnable);
		tickHandler.post(tickerRunnable);
	}

	private void bindHeader() {
		// Fills the header from familyInfo once the family has loaded. The cover is as tall as the
		// screen is wide, and the top padding of -screenWidth/2 + topPadding hides its upper half
		// until a pull moves it down. On a 1080-pixel-wide screen the oil block gets a top margin
		// of 540 + 77 = 617 and the set-cover button 540 + 216 = 756.
		ImageView rightEdit = (ImageView) findViewById(R.id.editBtn);
		if (isMember) {
			rightEdit.setVisibility(View.VISIBLE);
			rightEdit.setOnClickListener(this);
		} else {
			rightEdit.setVisibility(View.GONE);
		}
		ImageView rightImageView = (ImageView) findViewById(R.id.topRightBtn);
		rightImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMenu(menuTypeMain);
			}
		});
		TextView nameTextView = (TextView) findViewById(R.id.title);
		nameTextView.setText(familyInfo.getUrl());
		headerView.setPadding(0, -ScreenAdapter.screenWidth / 2 + topPadding, 0, 0);
		ImageView coverView = (ImageView) headerView.findViewById(R.id.coverImageView);
		int coverSide = coverView.getLayoutParams().height = ScreenAdapter.screenWidth;

		String filePath = DataCacheUtil.INSTANCE.getAppImagePath(familyInfo.getPath());
		ImageLoader.loadWithViewSize(coverView, familyInfo.getPath(), filePath, R.drawable.family_info_bg);

		View progressBar = headerView.findViewById(R.id.refreshProgressBar);
		RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams2.topMargin = ScreenAdapter.screenWidth / 2;
		progressBar.setLayoutParams(layoutParams2);
		progressBar.setVisibility(View.GONE);
		LinearLayout oilInfoLayout = (LinearLayout) headerView.findViewById(R.id.oilInfoLayout);
		TextView headerButton = (TextView) headerView.findViewById(R.id.setCoverView);
		oilInfoLayout.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		layoutParams3.topMargin = coverSide / 2 + coverSide / 14;
		oilInfoLayout.setLayoutParams(layoutParams3);
		TextView oilCountView = (TextView) headerView.findViewById(R.id.oilCountView);
		TextView oilCanCountView = (TextView) headerView.findViewById(R.id.oilCanCountView);
		// The oil count is split at 1000: 2345 shows 345 in oilCountView and 2 in oilCanCountView.
		// updateOilCount and applyLevelResult use the same split.
		oilCountView.setText(familyInfo.getCount() % 1000 + "");
		oilCanCountView.setText(familyInfo.getCount() / 1000 + "");
		oilInfoLayout.setOnClickListener(this);
		// Only sorts 1 and 2 can tap the cover, and the set-cover button appears only while no
		// cover path is set.
		if (canManage) {
			coverView.setOnClickListener(this);
			if (AppUtilsKt.isNotEmptyValue(familyInfo.getPath())) {
				headerButton.setVisibility(View.GONE);
			} else {
				headerButton.setVisibility(View.VISIBLE);
				headerButton.setOnClickListener(this);
				RelativeLayout.LayoutParams layoutParams4 = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				layoutParams4.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
				layoutParams4.topMargin = coverSide / 2 + coverSide / 5;
				headerButton.setLayoutParams(layoutParams4);
			}
		} else {
			headerButton.setVisibility(View.GONE);
		}
		RoundAngleImageView iconImageView = (RoundAngleImageView) headerView.findViewById(R.id.familyIconView);
		filePath = DataCacheUtil.INSTANCE.getAppImagePath(familyInfo.getCover());
		ImageLoader.loadWithPlaceholder(iconImageView, familyInfo.getCover(), filePath, R.drawable.user_default_icon);
		iconImageView.setOnClickListener(this);
		TextView nameView = (TextView) headerView.findViewById(R.id.familyNameView);
		nameView.setText(familyInfo.getUrl());
		if (AppUtilsKt.isNotEmptyValue(familyInfo.getExtra())) {
			TextView dscriptionView = (TextView) headerView.findViewById(R.id.family_detail_id);
			dscriptionView.setVisibility(View.VISIBLE);
			dscriptionView.setText(AppUtilsKt.joinValues("房间号 ", familyInfo.getExtra()));
		}
		ImageView levelIndicator = (ImageView) headerView.findViewById(R.id.familyLvView);
		levelIndicator.setImageBitmap(getLevelBitmap(AppUtils.parseIntSafe(familyInfo.getVersion())));
		TextView levelTextView = (TextView) headerView.findViewById(R.id.familyLvCountView);
		if (isMember) {
			// 只对家族成员显示
			levelTextView.setVisibility(View.VISIBLE);
			if (AppUtilsKt.isNotEmptyValue(familyInfo.getText())) {
				levelTextView.setText(familyInfo.getText());
			} else {
				levelTextView.setText("(" + familyInfo.getLevel() + "/" + familyInfo.getDuration() + ")");
			}
		} else {
			levelTextView.setVisibility(View.GONE);
		}
		TextView countTextView = (TextView) headerView.findViewById(R.id.familyCountView);
		countTextView.setText("(" + familyInfo.getPage() + "/" + familyInfo.getMaxCount() + ")");
		ImageView popularizeIndicator = (ImageView) headerView.findViewById(R.id.popuImageView);
		if (familyInfo.isFavorite()) {
			popularizeIndicator.setVisibility(View.VISIBLE);
		} else {
			popularizeIndicator.setVisibility(View.GONE);
		}
		LinearLayout rankLayout = (LinearLayout) headerView.findViewById(R.id.rankLayout);
		rankLayout.setOnClickListener(this);
		TextView rankTextView = (TextView) headerView.findViewById(R.id.familyRankView);
		rankTextView.setText(familyInfo.getArtist());
		signImageView = (ImageView) headerView.findViewById(R.id.signImageview);
		signTextView = (TextView) headerView.findViewById(R.id.signTextView);
		LinearLayout signLayout = (LinearLayout) headerView.findViewById(R.id.signLayout);
		LinearLayout infoLayout = (LinearLayout) headerView.findViewById(R.id.infoLayout);
		LinearLayout roomLayout = (LinearLayout) headerView.findViewById(R.id.roomLayout);
		TextView playTextView = (TextView) headerView.findViewById(R.id.roomTextView);
		playTextView.setText(String.format(AppUtils.getStringRes(R.string.family_live_room), familyInfo.getPlayCount()));
		signImageView.setVisibility(View.VISIBLE);
		// A member whose ChatInfo is selected can sign in now; a member who cannot yet sees a
		// countdown driven by the ticker. A non-member sees the closed text when shareState is 1,
		// otherwise join when joinState is 0, or withdraw.
		if (isMember) {
			if (familyInfo.isSelected()) {
				signImageView.setImageResource(R.drawable.family_sign);
				signTextView.setText(R.string.family_sign);
			} else {
				signImageView.setImageResource(R.drawable.count_time);
				startTicker();
			}
		} else {
			if (shareState == 1) {
				signImageView.setVisibility(View.GONE);
				signTextView.setText("闭关修炼中");
			} else {
				if (joinState == 0) {
					signImageView.setImageResource(R.drawable.family_join);
					signTextView.setText(R.string.family_join);
				} else {
					signImageView.setVisibility(View.GONE);
					signTextView.setText("撤回申请");
				}
			}
		}
		signLayout.setOnClickListener(this);
		infoLayout.setOnClickListener(this);
		roomLayout.setOnClickListener(this);
		TextView descriptionView = (TextView) headerView.findViewById(R.id.dcriptionView);
		if (AppUtilsKt.isNotEmptyValue(familyInfo.getSource())) {
			descriptionView.setVisibility(View.VISIBLE);
			descriptionView.setText(AppUtilsKt.joinValues("公告:", familyInfo.getSource()));
		} else {
			descriptionView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks are told apart by view, with the footer retry text matched by identity first. The
		// sign area follows the states bindHeader drew: members sign in only when selected,
		// non-members join only when joinState and shareState are both 0, and they withdraw when
		// joinState is not 0.
		if (v == footerMoreText && footerMoreText.getVisibility() == View.VISIBLE) {
			footerMoreText.setVisibility(View.GONE);
			footerMoreLayout.setVisibility(View.VISIBLE);
			loadMore();
		} else if (v.getId() == R.id.allStatusBangLayout) {
			onPositionAction(1);
		} else if (v.getId() == R.id.myStatusBangLayout) {
			onPositionAction(2);
		} else if (v.getId() == R.id.myMsgBangLayout) {
			onPositionAction(3);
		} else if (v.getId() == R.id.editBtn) {
			FamilyShareActivity.start(this, familyId, 1001);
		} else if (v.getId() == R.id.oilInfoLayout) {
			openWebViewPage2(familyInfo.getTitle());
		} else if (v.getId() == R.id.coverImageView || v.getId() == R.id.setCoverView) {
			showMenu(menuTypeCover);
		} else if (v.getId() == R.id.familyIconView) {
			FamilySetupActivity.familyWithinfo(this, familyInfo, requestCodeBase);
		} else if (v.getId() == R.id.signLayout) {
			if (isMember) {
				if (familyInfo.isSelected()) {
					runTask(SIGN, false, 0);
				}
			} else {
				if (joinState == 0) {
					if (shareState == 0) {
						runTask(JOIN, false, 0);
					}
				} else {
					runTask(QUIT_APPLY, false, 0);
				}
			}
		} else if (v.getId() == R.id.infoLayout) {
			FamilySetupActivity.familyWithinfo(this, familyInfo, requestCodeBase);
		} else if (v.getId() == R.id.roomLayout) {
			onRoomLinkClick(familyInfo.getExtra());
		} else if (v.getId() == R.id.rankLayout) {
			openWebViewPage2(familyInfo.getAlbum());
		} else if (v.getId() == R.id.guideLayout) {
			PrefsHelper.putBooleanPref("KURO_OK_IS_ENTERED_FAMILY", true);
			updateGuideLayout(true);
		}
	}

	@Override
	public void onNameChanged(String name, String porfileUrl) {
		// A player link opens in the player with everything after its first "id=" as the share id,
		// so "...?id=abc" gives "abc". Links without "id=", with nothing after it, or failing the
		// player check open in the web view. An empty link plays by name instead.
		if (AppUtilsKt.isNotEmptyValue(porfileUrl)) {
			if (AppUtils.isPlayerUrl(porfileUrl)) {
				if (porfileUrl.contains("id=")) {
					String shareId = porfileUrl.substring(porfileUrl.indexOf("id=") + 3);
					if (shareId != null && shareId.trim().length() > 0) {
						OnlinePlayerActivity.start(this, shareId, false);
					} else {
						openWebViewPage(porfileUrl);
					}
				} else {
					openWebViewPage(porfileUrl);
				}
			} else {
				openWebViewPage(porfileUrl);
			}
		} else {
			OnlinePlayerActivity.start(this, name, false);
		}
	}

	private void openWebViewPage(String url) {
		Intent intent = new Intent(this, WebViewOfBrowseActivity.class);
		intent.putExtra("key_url", url);
		intent.putExtra("key_ui_type", 0);
		startActivity(intent);
	}

	private void openWebViewPage2(String url) {
		Intent intent = new Intent(this, WebViewOfBrowseActivity.class);
		intent.putExtra("key_url", url);
		intent.putExtra("key_ui_type", 0);
		startActivity(intent);
	}

	@Override
	public void onMemberAction(int position, String userId) {
		// Keeps the row position and user id for the ANSWER task; on success markSelectedLiked
		// updates that row in tab 3.
		selectedPosition = position;
		selectedStatusId = userId;
		runTask(ANSWER, false, 0);
	}

	@Override
	public void onIndexSelected(int index) {
		// Compares the choice against the numeric menu ids of buildMenuItems. The report helper is
		// set up once with this family's id and reused.
		if (index == 9) {
			shareFamily();
		} else if (index == 8) {
			openQrCode();
		} else if (index == 2) {
			showDissolveDialog();
		} else if (index == 1) {
			runTask(POPULARIZE_STATUS, true, 0);
		} else if (index == 6) {
			showQuitDialog();
		} else if (index == 4) {
			if (reportHelper == null) {
				reportHelper = new ReportHelper(FamilyInfoActivity.this);
				reportHelper.setReportArgs(currentUserId, null, 2, 2, "0", familyId, null, "0");
			}
			reportHelper.showReportDialog();
		} else if (index == 5) {
			showImagePicker();
		} else if (index == 7) {
			runTask(JOIN_STATE, false, 0);
		}
		listDialog = null;
	}

	@Override
	public void onOptionSelected(int tag, String text) {
		// Handles only the -9999 dialog raised for msgCode101: the quit option runs QUIT, and
		// either the cancel or the confirm option closes the screen.
		if (tag == -9999) {
			if (AppUtilsKt.isEqualValue(text, "退出家族")) {
				runTask(QUIT, false, 0);
			} else if (AppUtilsKt.isEqualValue(text, "取消") || AppUtilsKt.isEqualValue(text, "确认")) {
				finish();
			}
		}
	}

	@Override
	public void onViewAction(View imageView, int position, int imageIndex) {
		// Each image tag of the share becomes an entry for the picture browser. The browser also
		// gets the screen rectangles of this row's images and starts at the tapped image.
		SongDetail ebsInfo = getItemAt(position);
		if (ebsInfo != null) {
			ArrayList<TagItem> images = ebsInfo.getTags();
			if (System.currentTimeMillis() - lastClickTime > 300) {
				lastClickTime = System.currentTimeMillis();
				if (images != null && images.size() > 0) {
					ArrayList<ExportSongInfo> songInfos = new ArrayList<ExportSongInfo>();
					ArrayList<Rect> rectList = feedAdapter.getImageRects(position);
					for (int j = 0; j < images.size(); j++) {
						songInfos.add(new ExportSongInfo("0", images.get(j).getTagId(), images.get(j).getTagName(),
								"0", false));
					}
					AlbumPictureBrowserActivity.launch(this, songInfos, rectList, imageIndex, false, "0", 3);
				}
			}
		}
	}

	@Override
	public void onRoomLinkClick(String roomNum) {
		LiveMainActivity.enterLiveRoom(this, roomNum);
	}

	@Override
	public void onPositionAction(int index) {
		// Tapping the shown tab does nothing. Opening tab 3 resets the saved new-message count to
		// 0.
		if (currentTab == index) {
			return;
		}
		if (index == 3) {
			MessageManager.saveNewFamilyMsgNum(0);
		}
		currentTab = index;
		switchTab(index);
		notifyAdapter();
	}

	@Override
	public void onCountAction(int position) {
		// totalCount 1 or 2 with a description opens that description as a web page. Otherwise the
		// detail page opens unless the rating is 1, 2, 3 or 8, or is 6 with a nonzero like count,
		// or is 4 or 5 with download url "0". Rating 5 with url "0" does nothing, for example,
		// while any other url opens the detail, which reports back with request code 1002. The
		// item is used without a null check.
		SongDetail item = getItemAt(position);
		if ((item.getTotalCount() == 1 || item.getTotalCount() == 2)
				&& AppUtilsKt.isNotEmptyValue(item.getDescription())) {
			openWebViewPage2(item.getDescription());
		} else if ((item.getRating() != 6 || item.getLikeCount() == 0) && item.getRating() != 3
				&& item.getRating() != 8 && item.getRating() != 2 && item.getRating() != 1
				&& (item.getRating() != 5 && item.getRating() != 4 || !"0".equals(item.getDownloadUrl()))) {
			FamilyStatusContentActivity.openDetailForResult(this, item.getSongId(), familyId, currentTab == 3, item,
					1002);
		}
	}

	@Override
	public void onSelectAction(int position) {
		// A share whose album equals the current song's name switches playback by play state: 2
		// pauses, 1 resumes, 4 leaves it as it is, and anything else starts the share again. Any
		// other share is played directly.
		SongDetail shareInfo = getItemAt(position);
		if (shareInfo != null) {
			SongRequest currentSong = PlayerManager.getInstance().getCurrentSong();
			if (currentSong != null && shareInfo.getAlbum() != null && shareInfo.getAlbum().equals(currentSong.getName())) {
				if (PlayerManager.getInstance().getPlayState() == 2) {
					PlayerManager.getInstance().pauseSong();
				} else if (PlayerManager.getInstance().getPlayState() == 1) {
					PlayerManager.getInstance().resumePlayback();
				} else if (PlayerManager.getInstance().getPlayState() == 4) {
					return;
				} else {
					PlayerManager.getInstance().playSongDirect(shareInfo.toModel());
				}
			} else {
				PlayerManager.getInstance().playSongDirect(shareInfo.toModel());
			}
		}
	}

	/**
	 * 弹出删除所选分享的确认框。
	 */
	@Override
	public void onStateAction(int position) {
		SongDetail shareInfo = getItemAt(position);
		if (shareInfo != null) {
			selectedStatusId = shareInfo.getSongId();
			selectedPosition = position;
			showDeleteDialog();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滑动到list的底部时加载下一页
		if (view.getLastVisiblePosition() == view.getCount() - 1) {
			if (view.getCount() >= AppUtils.textSizeSmall) {
				if (footerMoreLayout != null && footerMoreLayout.getVisibility() == View.VISIBLE) {
					// 自动加载下一页数据
					loadMore();
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	/**
	 * Pull-to-refresh state: dragging is set when a touch starts or moves while row 0 is at the
	 * top, dragStartY is the finger y at that moment, and dragState is 1 (pulling), 2 (past the
	 * release threshold) or 3 (done).
	 */
	private boolean dragging = false;// 拖动
	private int dragStartY = 0;// 拖动时开始的Y坐标
	private int dragState = 1;

	/**
	 * 下拉刷新
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Finger movement is divided by 3 before it moves the header. On a 1080-wide screen the
		// header reaches state 2 only after 1620 raw pixels (540 after division), and lifting the
		// finger starts a refresh once it is 540 raw pixels below its start (180 after division,
		// screenWidth/6). Moving back to or above the start returns to state 3 and restores the
		// hidden padding. ACTION_UP with row 0 at the top restores it in every state.
		int moveY;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (stickyListView.getFirstVisiblePosition() == 0 && !dragging) {
				dragging = true;
				dragStartY = (int) event.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (stickyListView.getFirstVisiblePosition() == 0) {
				if (dragState == 1) {
					dragState = 3;
					updateHeaderPadding();
				}
				if (dragState == 2) {
					dragState = 3;
					updateHeaderPadding();
				}
				dragState = 3;
				updateHeaderPadding();
				moveY = (int) event.getY() - dragStartY;
				if (moveY / 3 >= ScreenAdapter.screenWidth / 6) {
					refreshCurrentTab();
				}
			}
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			int y = (int) event.getY();
			if (!dragging && stickyListView.getFirstVisiblePosition() == 0) {
				dragging = true;
				dragStartY = y;
			}
			if (dragging && stickyListView.getFirstVisiblePosition() == 0) {
				if (dragState == 1) {
					stickyListView.setSelection(0);
					if ((y - dragStartY) / 3 >= ScreenAdapter.screenWidth / 2) {
						dragState = 2;
						updateHeaderPadding();
					} else if (y - dragStartY <= 0) {
						dragState = 3;
						updateHeaderPadding();
					}
				}
				if (dragState == 3) {
					if (y - dragStartY > 0) {
						dragState = 1;
						updateHeaderPadding();
					}
				}
				if (dragState == 1) {
					headerView.setPadding(0,
							-ScreenAdapter.screenWidth / 2 + topPadding + (y - dragStartY) / 3, 0, 0);
				}
				if (dragState == 2) {
					headerView.setPadding(0, (y - dragStartY) / 3 - ScreenAdapter.screenWidth / 2 + topPadding, 0, 0);
				}
			}
			break;

		default:
			break;
		}
		return super.onTouchEvent(event);
	}

	private void refreshCurrentTab() {
		// Fetches page 1 of the shown tab on the executor and sends it as msgCode129, with the tab
		// in arg1, for mergeListResult; a failure only hides the spinner. Unlike loadTabData it
		// does not replace the list, so pages already loaded are kept.
		if (isLoadingBlocked()) {
			return;
		}
		showRefreshing();
		getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				// 记录请求之前的tab
				ArrayList<SongDetail> response = null;
				int tempTab = currentTab;
				markTabLoading(tempTab); // 设置互斥，不允许进行切换和加载操作
				try {
					if (currentTab == 3) {
						response = familyApi.getShareComments(currentUserId, familyId, 1, AppUtils.textSizeSmall, "0");
					} else if (currentTab == 1) {
						response = familyApi.getFamilyShares(currentUserId, familyId, 1, AppUtils.textSizeSmall, "0");
					} else if (currentTab == 2) {
						response = familyApi.deleteShareByUser(currentUserId, familyId, 1, AppUtils.textSizeSmall, "0");
					}
					Message msg = Message.obtain();
					msg.what = msgCode129;// 刷新成功
					msg.arg1 = currentTab;
					msg.obj = response;
					uiHandler.sendMessage(msg);
				} catch (NetworkException e) {
					uiHandler.sendEmptyMessage(msgCode130);
				} catch (DataFetchException e) {
					uiHandler.sendEmptyMessage(msgCode130);
				} finally {
					clearLoadingFlag(tempTab);// 请求结束之后清除对应tab的加载标志
				}
			}
		});
	}

	@Override
	public void play() {
	}

	@Override
	public void pause() {
	}

	@Override
	public void stop() {
	}

	@Override
	public void restart() {
	}

	@Override
	public void seekTo(int position) {
	}

	@Override
	public void setVolume(int volume) {
	}

	@Override
	public void next() {
	}

	@Override
	public void playItem(SongRequest song) {
	}

	@Override
	public void setMuted(boolean isAllMute) {
		// A mute change from the player only redraws the rows; the other playback callbacks here
		// are empty.
		notifyAdapter();
	}

	@Override
	public void onNameAction(String porfileUrl) {
		if (AppUtilsKt.isNotEmptyValue(porfileUrl)) {
			OnlinePlayerActivity.start(this, porfileUrl, false);
		}
	}

	@Override
	public void onUrlChanged(String uid) {
		UserSpaceInfoActivity.launch(this, uid);
	}

	public void switchTab(int aimTab) {
		currentTab = aimTab;
		// A single empty-string row clears the old tab's rows while the adapter switches type,
		// before refreshTabList fills the new tab from memory or from the network.
		displayItems.clear();
		displayItems.add("");
		feedAdapter.setTabType(currentTab);
		feedAdapter.notifyDataSetChanged();
		refreshTabList(aimTab);
	}

	private void handleSelectedImage(String pathString) {
		// The size limit comes from a preference, with a default of 5 * 1024 * 1024 = 5,242,880
		// bytes. A file that isFileAtLeast matches is refused with a toast before decoding, and a
		// decoded bitmap starts the upload.
		if (pathString != null && SongFileUtils.isFileAtLeast(
				PrefsHelper.getLongPref(AppUtils.getStringRes(R.string.SP_KEY_FAMILY_BG_SIZE), 5 * 1024 * 1024),
				pathString)) {
			ToastDialogHelper.showFailToast("图片太大，请重新选择！");
			return;
		}
		Bitmap bitmap = ImageUtils.decodeFilePath(pathString);
		if (bitmap != null) {
			uploadCover(bitmap);
		}
	}

	private void onDissolveConfirmed(int result) {
		// Result 1 starts DISSOLVE; the dialog is dismissed either way.
		if (result == 1) {
			runTask(DISSOLVE, false, 0);
		}
		dissolveDialog.dismiss();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Binds this screen to the player again and redraws the rows.
		PlayerManager.getInstance().bindPlaybackView(this);
		if (feedAdapter != null) {
			feedAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onTimedPopularizeClick() {
		runTask(TIME_MODIFY, false, 0);
	}

	private void updateHeaderPadding() {
		// Only state 3 resets the padding, to the same -screenWidth/2 + topPadding that bindHeader
		// sets; in states 1 and 2 onTouch sets the padding itself.
		if (dragState == 3) {
			headerView.setPadding(0, -ScreenAdapter.screenWidth / 2 + topPadding, 0, 0);
		}
	}

	/**
	 * Counts familyInfo's position down by one each second. At 0 or below it clamps to 0 and marks
	 * the family selected, which lets the next sign-area tap sign in. It reschedules itself until
	 * stopTicker nulls tickHandler. A position of 3, for example, shows 2, then 1, then the sign
	 * text.
	 */
	private Runnable tickerRunnable = new Runnable() {
		@Override
		public void run() {
			if (familyInfo == null) {
				return;
			}
			familyInfo.setPosition(familyInfo.getPosition() - 1);
			if (familyInfo.getPosition() <= 0) {
				familyInfo.setPosition(0);
				familyInfo.setSelected(true);
			}
			updateSignState();
			if (tickHandler != null) {
				tickHandler.postDelayed(tickerRunnable, 1000);
			}
		}
	};

	private void updateRoleFlags() {
		// Sorts 1 and 2 can manage (cover tap and manager menus). Sort 0 is a non-member, and any
		// other sort, such as 3, is a member without management rights.
		if (familyInfo.getSort() == 1 || familyInfo.getSort() == 2) {
			canManage = true;
		} else {
			canManage = false;
		}
		if (familyInfo.getSort() == 0) {
			isMember = false;
		} else {
			isMember = true;
		}
	}

	@Override
	public void onClose() {
	}

	private void onPopularizeSuccess() {
		ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.family_popularize_success));
		ImageView popularizeIndicator = (ImageView) headerView.findViewById(R.id.popuImageView);
		popularizeIndicator.setVisibility(View.VISIBLE);
		// Subtracts getSendStatus from the shown count, clamped at zero: a count of 50 with
		// getSendStatus 80 gives 0, and with 30 gives 20.
		int current = familyInfo.getCount() - familyInfo.getSendStatus();
		if (current < 0) {
			current = 0;
		}
		updateOilCount(current);
	}

	@Override
	public void onPopularizeLater(boolean isExtend) {
		runTask(POPULARIZE_STATUS, isExtend, 0);
	}

	@Override
	public void onPopularizeAgain(boolean isExtend) {
		// 重新推广
		runTask(POPULARIZE, isExtend, 0);
	}

	private void hideRefreshing() {
		View view = headerView.findViewById(R.id.refreshProgressBar);
		view.setVisibility(View.GONE);
	}

	private ViewGroup createOverlay() {
		// Adds a full-size transparent LinearLayout to the window's decor view, so a view placed
		// in it by margins can move across the whole screen.
		ViewGroup rootView = (ViewGroup) getWindow().getDecorView();
		LinearLayout overlayLayout = new LinearLayout(this);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		overlayLayout.setLayoutParams(layoutParams);
		overlayLayout.setBackgroundResource(android.R.color.transparent);
		rootView.addView(overlayLayout);
		return overlayLayout;
	}

	private void removeSelectedItem() {
		// selectedPosition indexes both the tab list and displayItems, which hold the same items
		// while the tab shows its rows. A share deleted from tab 1 or 2 is also removed by id from
		// the other of the two, and tab 3 has no partner. A list left empty gets the empty-state
		// row.
		if (currentTab == 1) {
			tabOneItems.remove(selectedPosition);
			displayItems.remove(selectedPosition);
			if (tabTwoItems != null && tabTwoItems.size() > 0) {
				for (int j = 0; j < tabTwoItems.size(); j++) {
					if (selectedStatusId != null && selectedStatusId.equals(tabTwoItems.get(j).getSongId())) {
						tabTwoItems.remove(j);
						break;
					}
				}
			}
		} else if (currentTab == 2) {
			tabTwoItems.remove(selectedPosition);
			displayItems.remove(selectedPosition);
			if (tabOneItems != null && tabOneItems.size() > 0) {
				for (int j = 0; j < tabOneItems.size(); j++) {
					if (selectedStatusId != null && selectedStatusId.equals(tabOneItems.get(j).getSongId())) {
						tabOneItems.remove(j);
						break;
					}
				}
			}
		} else if (currentTab == 3) {
			tabThreeItems.remove(selectedPosition);
			displayItems.remove(selectedPosition);
		}
		if (displayItems.size() <= 0) {
			showEmptyTip();
		}
		notifyAdapter();
	}

	private void stopTicker() {
		// Nulling the handler also keeps a tick that is already running from posting the next one.
		if (tickHandler != null) {
			tickHandler.removeCallbacks(tickerRunnable);
			tickHandler = null;
		}
	}

	private void updateSignState() {
		// Shows the remaining time through TimeUtils.formatDuration while position is positive,
		// then the sign icon and text.
		if (familyInfo.getPosition() > 0) {
			signImageView.setImageResource(R.drawable.count_time);
			signTextView.setText(TimeUtils.formatDuration(familyInfo.getPosition()));
		} else {
			signImageView.setImageResource(R.drawable.family_sign);
			signTextView.setText("签到");
		}
	}

	private void refreshHeader() {
		// Redraws only the name, icon and announcement after the setup screen returns; the other
		// header values keep what bindHeader drew.
		TextView nameTextView = (TextView) findViewById(R.id.title);
		nameTextView.setText(familyInfo.getUrl());
		RoundAngleImageView iconImageView = (RoundAngleImageView) headerView.findViewById(R.id.familyIconView);
		String filePath = DataCacheUtil.INSTANCE.getAppImagePath(familyInfo.getCover());
		ImageLoader.loadWithPlaceholder(iconImageView, familyInfo.getCover(), filePath, R.drawable.user_default_icon);
		TextView nameView = (TextView) headerView.findViewById(R.id.familyNameView);
		nameView.setText(familyInfo.getUrl());
		TextView descriptionView = (TextView) headerView.findViewById(R.id.dcriptionView);
		if (AppUtilsKt.isNotEmptyValue(familyInfo.getSource())) {
			descriptionView.setVisibility(View.VISIBLE);
			descriptionView.setText(AppUtilsKt.joinValues("公告:", familyInfo.getSource()));
		} else {
			descriptionView.setVisibility(View.GONE);
		}
	}

	private void markSelectedLiked() {
		// Sets like count 1 on the answered tab-3 row, then rebuilds the visible rows from tab 3.
		tabThreeItems.get(selectedPosition).setLikeCount(1);
		displayItems.clear();
		displayItems.addAll(tabThreeItems);
		notifyAdapter();
	}

	private Message buildJoinFamilyMessage() {
		// Background step for JOIN. Sort type 0 gives msgCode114. Another sort type gives
		// msgCode111 with the server text, while a null reply or a data error gives msgCode115
		// with the default join failure.
		Message msg = Message.obtain();
		msg.what = -1000;
		try {
			ListQuery response = familyApi.joinFamily(familyId, currentUserId);
			if (response != null) {
				if (response.getSortType() == 0) {
					msg.what = msgCode114;
				} else {
					msg.what = msgCode111;
					msg.obj = response.getKeyword();
				}
			} else {
				msg.what = msgCode115;
			}
		} catch (NetworkException e) {
			msg.what = msgCode109;
		} catch (DataFetchException e) {
			msg.what = msgCode115;
		}
		return msg;
	}

	private void shareFamily() {
		// A member's share text starts with the saved nickname and anyone else's with a fixed
		// first-person opening; the link sent is familyInfo.key.
		if (familyInfo != null) {
			if (shareController == null) {
				shareController = new ShareController(this);
			}
			shareController.setShowPublishOptions(false);
			String nickName = PrefsHelper.getStringPref(AppUtils.nickNameKey, "");
			String shareContent;
			if (isMember) {
				shareContent = nickName + "分享了“" + familyInfo.getUrl() + "”家族空间，速速围观~";
			} else {
				shareContent = "我分享了“" + familyInfo.getUrl() + "”家族空间，速速围观~";
			}
			shareController.shareKgameLink(familyInfo.getCover(), familyInfo.key, shareContent, 1);
		}
	}

	private Message buildPopularizeMessage(boolean isExtend) {
		Message msg = Message.obtain();
		msg.what = -1000;
		try {
			// The reply goes into popularizeResult because msgCode117 reads it from that field;
			// isExtend is sent as 1 or 0.
			popularizeResult = familyApi.addFamilyOil(familyId, currentUserId, isExtend ? 1 : 0);
			if (popularizeResult != null && popularizeResult.getSortType() == 0) {
				msg.what = msgCode116;
			} else {
				msg.what = msgCode117;
			}
		} catch (NetworkException e) {
			msg.what = msgCode109;
		} catch (DataFetchException e) {
			msg.what = msgCode117;
		}
		return msg;
	}

	private void applyFamilyLevel(DownloadTask result) {
		// Clearing selected blocks another sign-in until the ticker counts down again. getPriority
		// (oil) and getRetryCount (level) feed the animation, and the rest of the result is
		// applied when the oil animation ends.
		pendingLevelInfo = result;
		familyInfo.setSelected(false);
		showPopularizeAnimation(result.getPriority(), result.getRetryCount());
	}

	private Message buildBuyOilMessage(int oilCount) {
		Message msg = Message.obtain();
		msg.what = -1000;
		try {
			// A failed purchase sends the whole reply in msgCode121, so handlePopularizeResult can
			// act on its sort type.
			ListQuery response = familyApi.buyOil(familyId, currentUserId, oilCount);
			if (response != null) {
				if (response.getSortType() == 0) {
					msg.what = msgCode120;
				} else {
					msg.what = msgCode121;
					msg.obj = response;
				}
			} else {
				msg.what = msgCode121;
			}
		} catch (NetworkException e) {
			msg.what = msgCode109;
		} catch (DataFetchException e) {
			msg.what = msgCode121;
		}
		return msg;
	}

	private void openQrCode() {
		if (familyInfo != null) {
			// Passes the family's number, link, name, level and icon to the QR screen, plus
			// whether the user is a member.
			Intent intent = new Intent(this, QRCodeActivity.class);
			intent.putExtra("type", 0);
			intent.putExtra("isSelf", isMember);
			intent.putExtra("familyId", familyInfo.getName());
			intent.putExtra("shareUrl", familyInfo.key);
			intent.putExtra("familyName", familyInfo.getUrl());
			intent.putExtra("familyLv", familyInfo.getVersion());
			intent.putExtra("iconUrl", familyInfo.getCover());
			startActivity(intent);
		}
	}

	private ShareController shareController;

	private Message buildPopularizeStatusMessage(boolean isTimed) {
		Message msg = Message.obtain();
		msg.what = -1000;
		try {
			// isTimed is sent as 1, otherwise 2. The state goes into the sessionState field for
			// msgCode135. A null reply or a data error gives msgCode136, with the error text when
			// it is not blank.
			sessionState = familyApi.getPopularizeStatus(familyId, currentUserId, isTimed ? 1 : 2);
			if (sessionState != null) {
				msg.what = msgCode135;
			} else {
				msg.what = msgCode136;
			}
		} catch (NetworkException e) {
			msg.what = msgCode109;
		} catch (DataFetchException e) {
			msg.what = msgCode136;
			if (TextUtil.isNotBlank(e.getMessage()))
				msg.obj = e.getMessage();
		}
		return msg;
	}

	private void uploadCover(Bitmap bitmap) {
		// The bitmap is kept in pendingCover so the upload step and applyCoverUrl can use it.
		pendingCover = bitmap;
		runTask(UPLOAD_COVER, false, 0);
	}

	private Message buildDeleteMessage() {
		Message msg = Message.obtain();
		msg.what = -1000;
		try {
			String response;
			// Tab-3 rows are comments and go to deleteComment; rows of other tabs delete a share.
			// A reply of "0" maps to code 0, the success case in handleMessage, and anything else
			// to 1.
			if (currentTab == 3) {
				response = familyApi.deleteComment(selectedStatusId);
			} else {
				response = familyApi.deleteShare(currentUserId, selectedStatusId);
			}
			msg.what = AppUtilsKt.isEqualValue("0", response) ? 0 : 1;
		} catch (NetworkException e) {
			msg.what = msgCode109;
		}
		return msg;
	}

	private void applyCoverUrl(String coverPath) {
		// Shows the uploaded bitmap at once instead of loading the new path, and hides the
		// set-cover button now that a path exists.
		familyInfo.setPath(coverPath);
		ImageView coverImageView = (ImageView) headerView.findViewById(R.id.coverImageView);
		coverImageView.setImageBitmap(pendingCover);
		TextView headerButton = (TextView) headerView.findViewById(R.id.setCoverView);
		headerButton.setVisibility(View.GONE);
	}

	private View attachToGroup(ViewGroup target, View flyingView, int[] startPos) {
		// Puts the view into the overlay with its window position as left and top margins, so the
		// animation starts where the view was.
		int startX = startPos[0];
		int startY = startPos[1];
		target.addView(flyingView);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.leftMargin = startX;
		layoutParams.topMargin = startY;
		flyingView.setLayoutParams(layoutParams);
		return flyingView;
	}

	private Message buildDeleteJoinMessage() {
		// Background step for QUIT_APPLY, withdrawing the user's application. "0" gives
		// msgCode133, which restores the join button; other text, null or a network error gives
		// msgCode134.
		Message msg = Message.obtain();
		try {
			String message = familyApi.deleteJoinRequest(currentUserId, familyId);
			if (message != null) {
				msg.obj = message;
				if (message.equals("0")) {
					msg.what = msgCode133;
				} else {
					msg.what = msgCode134;
				}
			} else {
				msg.what = msgCode134;
			}
		} catch (NetworkException e) {
			msg.what = msgCode134;
		}
		return msg;
	}

	private void resetScrollPosition() {
		if (stickyListView != null) {
			// The selection is posted to the list's queue, so it runs after refreshTabList has
			// finished the current call and its data change.
			stickyListView.post(new Runnable() {
				@Override
				public void run() {
					if (stickyListView != null) {
						stickyListView.setSelection(0);
					}
				}
			});
		}
	}

	private Message buildDissolveMessage() {
		Message msg = Message.obtain();
		msg.what = -1000;
		try {
			// Background step for DISSOLVE. Sort type 0 gives msgCode118, which leaves the screen.
			// Other replies and data errors give msgCode119 with the server text, and network
			// errors give msgCode109.
			ListQuery response = familyApi.dissolveFamily(familyId, currentUserId);
			if (response != null) {
				if (response.getSortType() == 0) {
					msg.what = msgCode118;
				} else {
					msg.what = msgCode119;
					msg.obj = response.getKeyword();
				}
			} else {
				msg.what = msgCode119;
			}
		} catch (NetworkException e) {
			msg.what = msgCode109;
		} catch (DataFetchException e) {
			msg.what = msgCode119;
		}
		return msg;
	}

	private void clearLoadingFlag(int i) {
		// Undoes markTabLoading for one tab. loadTabData and refreshCurrentTab call it on the
		// worker thread, and loadMore calls it on the main thread.
		if (i == 1) {
			loadingTabOne = false;
		} else if (i == 3) {
			loadingTabThree = false;
		} else if (i == 2) {
			loadingTabTwo = false;
		}
	}

	private boolean isLoadingBlocked() {
		// Only the shown tab's flag counts, so a tab-1 load still running does not stop tab 2 from
		// loading.
		if (currentTab == 1 && loadingTabOne) {
			return true;
		}
		if (currentTab == 3 && loadingTabThree) {
			return true;
		}
		if (currentTab == 2 && loadingTabTwo) {
			return true;
		}
		return false;
	}

	private static void executeBuilder(WeakAsyncTask.AsyncBuilder builder) {
		// Called through the loading dialog's cancel callback set in preparePanel; it cancels the
		// running task's builder.
		builder.cancel();
	}

	/**
	 * The first group shows the loading dialog; Back on it cancels the request. QUIT_APPLY and JOIN_STATE show the in-page loading layout instead. A new
	 * task type has to be added here, in finishTask and in runBackgroundTask.
	 */
	private void preparePanel(int i, WeakAsyncTask.AsyncBuilder asyncBuilder, final FamilyInfoActivity context) {
		switch (i) {
		case POPULARIZE:
		case DELETE:
		case UPLOAD_COVER:
		case QUIT:
		case DISSOLVE:
		case POPULARIZE_BUY:
		case JOIN:
		case SIGN:
		case ANSWER:
		case POPULARIZE_STATUS:
		case TIME_MODIFY:
			context.showLoadingDialog(() -> executeBuilder(asyncBuilder));
			break;

		case QUIT_APPLY:
		case JOIN_STATE:
			context.loadingLayout.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
	}

	private void finishTask(int entryPoint, FamilyInfoActivity context, Message msg) {
		// Runs once the background step is done. It returns before touching views when the screen
		// is finishing or destroyed; otherwise it hides the panel that preparePanel showed and
		// passes the Message to handleMessage.
		if (context.isFinishing() || context.destroyed) {
			return;
		}

		switch (entryPoint) {
		case POPULARIZE:
		case DELETE:
		case UPLOAD_COVER:
		case QUIT:
		case DISSOLVE:
		case POPULARIZE_BUY:
		case JOIN:
		case SIGN:
		case ANSWER:
		case POPULARIZE_STATUS:
		case TIME_MODIFY:
			context.dismissLoadingDialog();
			break;
		case QUIT_APPLY:
		case JOIN_STATE:
			context.loadingLayout.setVisibility(View.GONE);
			break;

		default:
			break;
		}
		context.handleMessage(msg);
	}

	private void runTask(int i, boolean isTimed, int quantity) {
		// Each call builds a new WeakAsyncTask: preparePanel runs first, runBackgroundTask
		// produces the Message and finishTask applies it. isTimed is the flag for the popularize
		// steps, and only POPULARIZE_BUY uses quantity.
		WeakAsyncTask.AsyncBuilder<FamilyInfoActivity, Message> builder = WeakAsyncTask.AsyncFactory.create(this);

		builder.setPreExecute(((Consumer<FamilyInfoActivity>) (context) -> this.preparePanel(i, builder, context)))
				.setAsyncExec((context) -> runBackgroundTask(i, isTimed, quantity, context))
				.setDoneCallback((context, message) -> finishTask(i, context, message)).start();
	}

	private void notifyAdapter() {
		if (feedAdapter != null) {
			feedAdapter.notifyDataSetChanged();
		}
	}

	private Message runBackgroundTask(int entryPoint, boolean flag, int quantity, FamilyInfoActivity context) {

		// Maps a task type to its build method. An unknown type returns null, which handleMessage
		// ignores.
		switch (entryPoint) {
		case POPULARIZE:
			return context.buildPopularizeMessage(flag);
		case QUIT_APPLY:
			return context.buildDeleteJoinMessage();
		case DELETE:
			return context.buildDeleteMessage();
		case UPLOAD_COVER:
			return context.buildCoverMessage();
		case JOIN_STATE:
			return context.buildJoinStateMessage();
		case QUIT:
			return context.buildQuitMessage();
		case DISSOLVE:
			return context.buildDissolveMessage();
		case POPULARIZE_BUY:
			return context.buildBuyOilMessage(quantity);
		case JOIN:
			return context.buildJoinFamilyMessage();
		case SIGN:
			return context.buildSignInMessage();
		case ANSWER:
			return context.buildJoinRequestMessage();
		case POPULARIZE_STATUS:
			return context.buildPopularizeStatusMessage(flag);
		case TIME_MODIFY:
			return context.buildPopularizeTimeMessage();
		default:
			return null;
		}
	}

	private void applyLevelResult() {
		// Copies the sign-in result into the header: getState becomes the oil count, getFilePath
		// the level number, getErrorMsg or else getTotalBytes/getDownloadedBytes the level text,
		// and getSpeed the new countdown, after which the ticker restarts.
		familyInfo.setCount(pendingLevelInfo.getState());
		TextView oilCountView = (TextView) headerView.findViewById(R.id.oilCountView);
		TextView oilCanCountView = (TextView) headerView.findViewById(R.id.oilCanCountView);
		oilCountView.setText(familyInfo.getCount() % 1000 + "");
		oilCanCountView.setText(familyInfo.getCount() / 1000 + "");
		ImageView levelIndicator = (ImageView) headerView.findViewById(R.id.familyLvView);
		levelIndicator.setImageBitmap(getLevelBitmap(AppUtils.parseIntSafe(pendingLevelInfo.getFilePath())));
		TextView levelTextView = (TextView) headerView.findViewById(R.id.familyLvCountView);
		if (AppUtilsKt.isNotEmptyValue(pendingLevelInfo.getErrorMsg())) {
			levelTextView.setText(pendingLevelInfo.getErrorMsg());
		} else {
			levelTextView.setText(
					"(" + pendingLevelInfo.getTotalBytes() + "/" + pendingLevelInfo.getDownloadedBytes() + ")");
		}
		if (familyInfo != null) {
			familyInfo.setPosition(pendingLevelInfo.getSpeed());
			startTicker();
		}
	}

	private void appendListPage(Message msg) {
		// Appends a page to the tab named in arg1, on the main thread. A null page or one shorter
		// than the page size sets that tab's noMore flag, and the page counter advances either
		// way.
		if (msg == null) {
			return;
		}
		if (msg.arg1 == 2) {
			ArrayList<SongDetail> list1 = (ArrayList<SongDetail>) msg.obj;
			if (list1 == null || list1.size() < AppUtils.textSizeSmall) {
				noMoreTwo = true;
			}
			if (list1 != null && list1.size() > 0) {
				tabTwoItems.addAll(list1);
			}
			pageTwo++;
		} else if (msg.arg1 == 1) {
			ArrayList<SongDetail> list1 = (ArrayList<SongDetail>) msg.obj;
			if (list1 == null || list1.size() < AppUtils.textSizeSmall) {
				noMoreOne = true;
			}
			if (list1 != null && list1.size() > 0) {
				tabOneItems.addAll(list1);
			}
			pageOne++;
		} else if (msg.arg1 == 3) {
			ArrayList<SongDetail> list1 = (ArrayList<SongDetail>) msg.obj;
			if (list1 == null || list1.size() < AppUtils.textSizeSmall) {
				noMoreThree = true;
			}
			if (list1 != null && list1.size() > 0) {
				tabThreeItems.addAll(list1);
			}
			pageThree++;
		}
	}

	/**
	 * 把下拉刷新得到的数据合并到对应标签的列表前面，去掉重复的分享。
	 */
	private void mergeListResult(Message msg) {
		// For each new item, the held list drops its first match by id when scanned from the end,
		// and then the new page goes in front. Held [C, B, A] refreshed with [D, C], for example,
		// loses C to become [B, A] and then [D, C, B, A]. An empty refresh changes nothing, and a
		// tab with no items takes the page as it is. Visible rows are rebuilt only when the
		// refreshed tab is still shown.
		if (msg == null) {
			return;
		}
		int tabIndex = msg.arg1;
		ArrayList<SongDetail> list1 = (ArrayList<SongDetail>) msg.obj;
		if (tabIndex == 1) {
			if (list1 != null && list1.size() > 0) {
				if (tabOneItems != null && tabOneItems.size() > 0) {
					for (int i = list1.size() - 1; i >= 0; i--) {
						for (int j = tabOneItems.size() - 1; j >= 0; j--) {
							if (list1.get(i).getSongId().equals(tabOneItems.get(j).getSongId())) {
								tabOneItems.remove(j);
								break;
							}
						}
					}
					tabOneItems.addAll(0, list1);
				} else {
					tabOneItems = list1;
					if (list1.size() < AppUtils.textSizeSmall) {
						noMoreOne = true;
					}
				}
			}
		} else if (tabIndex == 2) {
			if (list1 != null && list1.size() > 0) {
				if (tabTwoItems != null && tabTwoItems.size() > 0) {
					for (int i = list1.size() - 1; i >= 0; i--) {
						for (int j = tabTwoItems.size() - 1; j >= 0; j--) {
							if (list1.get(i).getSongId().equals(tabTwoItems.get(j).getSongId())) {
								tabTwoItems.remove(j);
								break;
							}
						}
					}
					tabTwoItems.addAll(0, list1);
				} else {
					tabTwoItems = list1;
					if (list1.size() < AppUtils.textSizeSmall) {
						noMoreTwo = true;
					}
				}
			}
		} else if (tabIndex == 3 && list1 != null && list1.size() > 0) {
			if (tabThreeItems != null && tabThreeItems.size() > 0) {
				for (int i = list1.size() - 1; i >= 0; i--) {
					for (int j = tabThreeItems.size() - 1; j >= 0; j--) {
						if (list1.get(i).getSongId() != null
								&& list1.get(i).getSongId().equals(tabThreeItems.get(j).getSongId())) {
							tabThreeItems.remove(j);
							break;
						}
					}
				}
				tabThreeItems.addAll(0, list1);
			} else {
				tabThreeItems = list1;
				if (list1.size() < AppUtils.textSizeSmall) {
					noMoreThree = true;
				}
			}
		}
		if (list1 != null && list1.size() > 0) {
			if (feedAdapter != null) {
				if (currentTab == tabIndex && tabIndex == 1) {
					displayItems.clear();
					displayItems.addAll(tabOneItems);
				} else if (currentTab == tabIndex && tabIndex == 2) {
					displayItems.clear();
					displayItems.addAll(tabTwoItems);
				} else if (currentTab == tabIndex && tabIndex == 3) {
					displayItems.clear();
					displayItems.addAll(tabThreeItems);
				}
			}
			notifyAdapter();
		}
	}

	private void updateOilCount(int count) {
		// Stores the new count in familyInfo and redraws it with the same split at 1000 as
		// bindHeader.
		familyInfo.setCount(count);
		TextView oilCountView = (TextView) headerView.findViewById(R.id.oilCountView);
		TextView oilCanCountView = (TextView) headerView.findViewById(R.id.oilCanCountView);
		oilCountView.setText(familyInfo.getCount() % 1000 + "");
		oilCanCountView.setText(familyInfo.getCount() / 1000 + "");
	}

	private void handlePopularizeResult(ListQuery popularizeResult2, boolean buyOil) {
		// Sort type 4 builds a SessionState from the reply and opens the popularize dialog with
		// it. Sort type 2 opens the diamond purchase, but only for a purchase result. Any other
		// reply shows the server text or the default failure.
		if (popularizeResult2 != null) {
			if (popularizeResult2.getSortType() == 4) {
				sessionState = new SessionState();
				sessionState.setRetryCount(1);
				sessionState.setTotalDuration(popularizeResult2.getLoaded());
				sessionState.setStatus(popularizeResult2.getCursor());
				sessionState.setToken(popularizeResult2.getKeyword());
				sessionState.setVersion(1);
				showPopularizeDialog(sessionState);
				return;
			}
			if (popularizeResult2.getSortType() == 2 && buyOil) {
				MessageManager.openDiamondPurchase(this, currentUserId);
				return;
			}
			String msg = popularizeResult2.getKeyword();
			if (AppUtilsKt.isNotEmptyValue(msg)) {
				ToastDialogHelper.showWarningToast(msg);
			} else {
				ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.family_popu_fail));
			}
		} else {
			ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.family_popu_fail));
		}
	}
}
