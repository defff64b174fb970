/*
 * Shows one family-circle post (`status`) with its header content, a paged comment list and a
 * comment input bar. `onCreate` reads the extras and builds the title bar, header, footer and
 * list, then `loadStatus` fetches the post on a plain thread. Plain threads post small codes (1 to
 * 6) to the main-thread handler, WeakAsyncTask jobs post `MSG_*` codes through their done
 * callbacks, and `handleResult` turns each code into view changes. Menus and clicks write shared
 * fields (`deleteMode`, `selectedPosition`, `isTop`, `replyToId`) that the jobs read later. Paging
 * state (`pageIndex`, `noMoreData`, `isLoadingMore`) is shared between the loaders and the scroll
 * listener. The `transformed` flag switches between fetching the post by id and taking it from the
 * intent as a reply view.
 */
package com.app.hero.ui.family;

import app.listener.TextCallback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.download2.AccountDbManager;
import app.family.FamilyCommentAdapter;
import api.FamilyApi;
import app.emoji.bean.ScanOptions;
import app.room.callback.TextListener;
import app.http.CommentCallback;
import app.ui.dialog.DialogResultListener;
import app.ui.dialog.IndexSelectListener;
import app.ui.dialog.IosAlertDialog;
import app.ui.dialog.IosListDialog;
import app.ui.dialog.ReportHelper;
import app.error.DataFetchException;
import app.error.NetworkException;
import app.async.function.Consumer;
import app.image.ImageLoader;
import app.account.binding.LoginLauncher;
import app.data.model.ListQuery;
import app.data.model.SongDetail;
import app.data.model.TagItem;
import app.export.model.ExportSongInfo;
import app.overlay.PlayerManager;
import app.karaoke.playlist.PlaybackController;
import app.error2.ServerErrorHandler;
import app.model5.SongRequest;
import app.task.WeakAsyncTask;
import app.util2.AppUtils;
import app.util2.BitmapCache;
import app.util2.DataCacheUtil;
import app.util2.ImageUtils;
import app.util2.RichTextBuilder;
import app.util2.ToastDialogHelper;

import com.app.hero.ui.R;
import com.app.hero.ui.album.AlbumPictureBrowserActivity;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.live.LiveMainActivity;
import com.app.hero.ui.onlineplayer.OnlinePlayerActivity;
import com.app.hero.ui.talentspace.TalentSpaceStatusContentActivity;
import com.app.hero.ui.talentspace.UserSpaceInfoActivity;
import com.app.hero.ui.webview.WebViewOfBrowseActivity;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class FamilyStatusContentActivity extends SwipeBackActivity implements View.OnClickListener,
		AbsListView.OnScrollListener, AdapterView.OnItemLongClickListener, TextCallback, TextListener,
		PlaybackController, IndexSelectListener {

	/**
	 * Only ever compared against `deleteMode`; `fetchReportResult` picks its server call from it,
	 * and `handleResult` uses it to choose between pruning the list and finishing.
	 */
	private final int MODE_NORMAL = 1;
	private final int MODE_SECOND = 2;

	/**
	 * Posted by `loadStatus` when fetching the post throws `NetworkException`; `handleResult` then
	 * replaces the progress layout with the net-error text. The -1000 that jobs start with matches
	 * no case, so it falls to default.
	 */
	private final int MSG_NET_ERROR = -1;

	/**
	 * `MENU_AGREE`, `MENU_REFUSE` and `MENU_IGNORE` are the action values `handleStatusAction`
	 * passes to `handleJoinRequest` from the three buttons of the rating-6 header.
	 */
	private final int MENU_AGREE = 1;
	private final int MENU_REFUSE = 2;
	private final int MENU_IGNORE = 3;
	private final int MENU_APPLY = 4;
	private final int MENU_OTHER = 5;
	private final int MENU_DELETE = 6;

	/**
	 * Result codes built by the WeakAsyncTask jobs and handed to `handleResult`; they sit above
	 * the codes 1 to 6 used by the plain loader threads, so both sets share one switch without
	 * clashing.
	 */
	private final int MSG_REQUEST_FAILED = 109;
	private final int MSG_REPLY_OK = 110;
	private final int MSG_REPLY_FAIL = 111;
	private final int MSG_SEND_OK = 112;
	private final int MSG_SEND_FAIL = 113;
	private final int MSG_DELETE_OK = 114;
	private final int MSG_DELETE_FAIL = 115;
	private final int MSG_TOP_OK = 116;
	private final int MSG_TOP_FAIL = 117;

	private final String NUM_PLACEHOLDER = "num";
	/**
	 * Built once when the activity object is created; `updateCommentCount` swaps the placeholder
	 * for the number, so a count of 12 renders as the comment label followed by "(12)".
	 */
	private final String commentCountFormat = AppUtils.getStringRes(R.string.comment_str) + "(" + NUM_PLACEHOLDER + ")";
	private View headerView = null;
	private View userInfoLayout = null;
	private TextView titleView;
	private ImageView arrowView;
	private LinearLayout listLayout;
	private TextView commentCountView;
	private TextView listMessageView;
	private View footerView;
	private LinearLayout moreLayout;
	private TextView moreTextView;
	private String currentUserId;
	private String familyId;

	private LinearLayout progressLayout;
	private TextView netErrorView;
	private ListView listView;
	private View functionLayout;
	private EditText inputView;
	/**
	 * Overwritten in `readIntentExtras`, where it becomes null if the caller put no "statuses_id"
	 * extra.
	 */
	private String statusesId = "";
	private List<SongDetail> commentList;
	/**
	 * Comes from the "statuses_type" extra. When true, the post object arrives in the intent, the
	 * title-bar menu is not shown, comments are not auto-loaded and the input bar replies to the
	 * post itself.
	 */
	private boolean transformed;
	private int commentCount;
	/**
	 * Number of the last comment page merged in: `loadComments` resets it to 1, `loadMoreComments`
	 * requests `pageIndex` + 1 and `appendComments` increments it.
	 */
	private int pageIndex = 1;
	private FamilyApi statusService;
	private ExecutorService executor;
	/**
	 * Bound to the main looper so worker threads can hand results back and all view changes run on
	 * the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			handleResult(msg);
		}
	};

	/**
	 * The post object is only put into the intent when `backHome` is true, since that flag becomes
	 * `transformed` and makes `loadStatus` read it from the extras instead of fetching by id.
	 */
	public static void openDetail(Activity activity, String statusId, String circleId, boolean backHome,
			SongDetail status) {
		Intent intent = new Intent(activity, FamilyStatusContentActivity.class);
		intent.putExtra("statuses_id", statusId);
		intent.putExtra("familyId", circleId);
		intent.putExtra("statuses_type", backHome);
		if (backHome)
			intent.putExtra("statuses", status);
		activity.startActivity(intent);
	}

	/**
	 * Same extras as `openDetail`. The caller's `onActivityResult` gets "detail_res" 1 after a
	 * join request was answered or 2 after the post was deleted, both set by `finishWithResult`.
	 */
	public static void openDetailForResult(Activity activity, String statusId, String circleId, boolean backHome,
			SongDetail status, int req) {
		Intent intent = new Intent(activity, FamilyStatusContentActivity.class);
		intent.putExtra("statuses_id", statusId);
		intent.putExtra("familyId", circleId);
		intent.putExtra("statuses_type", backHome);
		if (backHome)
			intent.putExtra("statuses", status);
		activity.startActivityForResult(intent, req);
	}

	/**
	 * Reloads page one without the "loading" text or clearing the list, so the current comments
	 * stay on screen; used after a comment is sent.
	 */
	private void reloadComments() {
		new Thread(new Runnable() {
			public void run() {
				loadComments();
			}
		}).start();
	}

	/**
	 * Fetches the first comment page, blocking; it must run off the main thread. It uses page 1
	 * with `AppUtils.textSizeSmall` as page size and expects {total count, list}.
	 */
	private void loadComments() {
		try {
			Object[] objs;
			// In `transformed` mode comments belong to the post whose id `status.getDownloadUrl()`
			// holds, not to `statusesId`.
			if (transformed) {
				objs = statusService.getCommentList(status.getDownloadUrl(), 1, AppUtils.textSizeSmall);
			} else {
				objs = statusService.getCommentList(statusesId, 1, AppUtils.textSizeSmall);
			}
			// Skips every field write and message once the activity is torn down.
			if (destroyed)
				return;
			// Any other result shape keeps the previous count and list, but code 3 is still sent
			// so the loading text goes away.
			if (objs != null && objs.length == 2) {
				commentCount = (Integer) objs[0];
				commentList = (List<SongDetail>) objs[1];
				// A fresh first page restarts paging, so later scroll loads ask for page 2 again
				// and the end-of-list flag is re-evaluated by case 3.
				pageIndex = 1;
				noMoreData = false;
			}
			handler.sendEmptyMessage(3);
		} catch (NetworkException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(4);
		} catch (DataFetchException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(3);
		}
	}

	/**
	 * Used for the first comment load: blanks the list and shows the loading text before the
	 * worker starts.
	 */
	private void reloadAll() {
		showLoading();
		new Thread(new Runnable() {
			public void run() {
				loadComments();
			}
		}).start();
	}

	/**
	 * Must run before `initTitleBar` and `initHeader`, which read `transformed`.
	 */
	private void readIntentExtras() {
		statusesId = getIntent().getStringExtra("statuses_id");
		familyId = getIntent().getStringExtra("familyId");
		transformed = getIntent().getBooleanExtra("statuses_type", false);
	}

	/**
	 * Clearing the adapter keeps stale rows from showing under the loading text; the list area
	 * itself is a header view, so it stays visible.
	 */
	private void showLoading() {
		if (commentAdapter != null) {
			commentAdapter.setComments(null);
			commentAdapter.notifyDataSetChanged();
		}
		listMessageView.setText(AppUtils.getStringRes(R.string.loading));
		listMessageView.setVisibility(View.VISIBLE);
	}

	/**
	 * Same clearing as `showLoading`, but with a caller-supplied message such as the no-comment or
	 * fetch-failure tip.
	 */
	private void showEmptyTip(String tip) {
		if (commentAdapter != null) {
			commentAdapter.setComments(null);
			commentAdapter.notifyDataSetChanged();
		}
		listMessageView.setText(tip);
		listMessageView.setVisibility(View.VISIBLE);
	}

	private void hideLoading() {
		listMessageView.setVisibility(View.GONE);
	}

	private void updateCommentCount() {
		commentCountView.setText(commentCountFormat.replace(NUM_PLACEHOLDER, "" + commentCount));
	}

	/**
	 * The menu offers delete when the long-pressed comment's `getTitle()` equals the current user
	 * id, or when the post's `getCommentCount()` is 1 or 2. Those are the same values that give
	 * the top and delete-post entries in `buildMenuItems`. Any other comment gets the copy-only
	 * menu.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// the list header takes position 0
		int index = position - 1;
		if (index < 0)
			return false;
		// Remembered for the later delete or copy, both of which index `commentList` with it.
		selectedPosition = index;
		if ((currentUserId != null && currentUserId.equals(commentList.get(index).getTitle()))
				|| status.getCommentCount() == 1 || status.getCommentCount() == 2) {
			// A comment delete must use `MODE_SECOND`; this resets the mode in case an earlier
			// post-delete menu left it at `MODE_NORMAL`.
			deleteMode = MODE_SECOND;
			showMenu(MENU_MY_COMMENT);
		} else {
			showMenu(MENU_OTHER_COMMENT);
		}
		// Returning false leaves the long press unconsumed.
		return false;
	}

	/**
	 * Created once and reused for both delete kinds. The confirm path calls `deleteStatus`, and
	 * `deleteMode` decides what is actually deleted; the same message text is shown either way.
	 */
	private IosAlertDialog deleteConfirmDialog = null;
	// MODE_NORMAL deletes the status, MODE_SECOND the selected comment
	private int deleteMode = MODE_SECOND;

	private void showDeleteDialog() {
		if (deleteConfirmDialog == null) {
			deleteConfirmDialog = new IosAlertDialog(this, new DialogResultListener() {
				@Override
				public void onResult(int result) {
					// Result 1 is taken as confirmation; the dialog is dismissed for every result.
					if (result == 1) {
						deleteStatus();
					}
					deleteConfirmDialog.dismiss();
				}
			});
			deleteConfirmDialog.setButtons(AppUtils.getStringRes(R.string.dia_ok_str),
					AppUtils.getStringRes(R.string.dia_cancel_str));
			deleteConfirmDialog.setTitle(AppUtils.getStringRes(R.string.dia_prompt_str));
			deleteConfirmDialog.setMessage(AppUtils.getStringRes(R.string.is_del_current_share));
		}
		if (deleteConfirmDialog != null)
			deleteConfirmDialog.show();
	}

	/**
	 * The server call runs off the main thread through WeakAsyncTask. The pre-execute step shows
	 * the loading dialog, and `onDeleteDone` dismisses it and forwards the result code.
	 */
	private void deleteStatus() {
		// Back on the loading dialog cancels the job.
		WeakAsyncTask.AsyncBuilder<FamilyStatusContentActivity, Message> hBuilder = WeakAsyncTask.AsyncFactory.create(this);
		hBuilder.setPreExecute((Consumer<FamilyStatusContentActivity>) activity -> {
			activity.showLoadingDialog(() -> hBuilder.cancel());
		}).setAsyncExec(activity -> {
			return activity.fetchReportResult();
		}).setDoneCallback((activity, msg) -> {
			onDeleteDone(activity, msg);
		}).start();
	}

	/**
	 * Runs on the worker thread and reads `deleteMode` and `selectedPosition` as they stand when
	 * it executes. `MODE_SECOND` deletes the selected comment. `MODE_NORMAL` deletes the post
	 * through `deleteComment` in `transformed` mode, or through `deleteShare` with the current
	 * user id otherwise. A reply of "0" counts as success. `obj` is never set here, so a failure
	 * toast uses the default `del_fail` text.
	 */
	protected Message fetchReportResult() {
		Message result = Message.obtain();
		result.what = -1000;
		try {
			String ret;
			if (deleteMode == MODE_SECOND) {
				ret = statusService.deleteComment(commentList.get(selectedPosition).getSongId());
			} else {
				if (transformed) {
					ret = statusService.deleteComment(status.getSongId());
				} else {
					String id = currentUserId;
					ret = statusService.deleteShare(id, status.getSongId());
				}
			}
			if ("0".equals(ret)) {
				result.what = MSG_DELETE_OK;
			} else {
				result.what = MSG_DELETE_FAIL;
			}
		} catch (NetworkException e) {
			result.what = MSG_REQUEST_FAILED;
		}
		return result;
	}

	/**
	 * Static so it reaches the activity only through the reference the task supplies; a finishing
	 * or destroyed activity is skipped before any view is touched.
	 */
	private static void onDeleteDone(FamilyStatusContentActivity activity, Message msg) {
		if (activity.isFinishing() || activity.destroyed) {
			return;
		}
		activity.dismissLoadingDialog();
		activity.handleResult(msg);
	}

	/**
	 * `isTop` must be set before the job starts, because both `fetchTopResult` and the
	 * `MSG_TOP_OK`/`MSG_TOP_FAIL` handling read it to choose between the top and down paths.
	 */
	private void topStatus(boolean top) {
		isTop = top;
		WeakAsyncTask.AsyncBuilder<FamilyStatusContentActivity, Message> hBuilder = WeakAsyncTask.AsyncFactory.create(this);
		hBuilder.setPreExecute((Consumer<FamilyStatusContentActivity>) activity -> {
			activity.showLoadingDialog(() -> hBuilder.cancel());
		}).setAsyncExec(activity -> {
			return activity.fetchTopResult();
		}).setDoneCallback((activity, msg) -> {
			onTopDone(activity, msg);
		}).start();
	}

	/**
	 * `setupShare` and `setDown` take the user id and family id in opposite orders, so keep each
	 * call's argument order as written. A sort type of 0 is success; otherwise the keyword carries
	 * the server's text into `obj` for the failure toast.
	 */
	protected Message fetchTopResult() {
		Message result = Message.obtain();
		result.what = -1000;
		try {
			ListQuery model;
			if (isTop) {
				model = statusService.setupShare(currentUserId, familyId, status.getSongId());
			} else {
				model = statusService.setDown(familyId, currentUserId, status.getSongId());
			}
			if (model != null) {
				if (model.getSortType() == 0) {
					result.what = MSG_TOP_OK;
				} else {
					result.what = MSG_TOP_FAIL;
					result.obj = model.getKeyword();
				}
			} else {
				result.what = MSG_TOP_FAIL;
			}
		} catch (NetworkException e) {
			result.what = MSG_REQUEST_FAILED;
		} catch (DataFetchException e) {
			result.what = MSG_TOP_FAIL;
		}

		return result;
	}

	/**
	 * Same guard and hand-off as `onDeleteDone`.
	 */
	private static void onTopDone(FamilyStatusContentActivity activity, Message msg) {
		if (activity.isFinishing() || activity.destroyed) {
			return;
		}
		activity.dismissLoadingDialog();
		activity.handleResult(msg);
	}

	private boolean isTop = false;

	/**
	 * The back area is always wired; in `transformed` mode the method returns before the
	 * right-hand menu button is made visible, so that view gets no post menu.
	 */
	private void initTitleBar() {
		titleView = (TextView) findViewById(R.id.titleTV);
		titleView.setText(AppUtils.getStringRes(R.string.family_share_dtail_tip));
		View topLeftLayout = findViewById(R.id.topLeftLayout);
		topLeftLayout.setVisibility(View.VISIBLE);
		topLeftLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		if (transformed) {
			return;
		}
		View topRightLayout = findViewById(R.id.topRightLayout);
		topRightLayout.setVisibility(View.VISIBLE);
		topRightLayout.setOnClickListener(this);
		ImageView topRightIView = (ImageView) findViewById(R.id.topRightIView);
		topRightIView.setVisibility(View.VISIBLE);
		topRightIView.setImageResource(R.drawable.top_bar_menu);
	}

	/**
	 * Opens the in-app browser with UI type 0; used for links `onNameChanged` cannot route to the
	 * player.
	 */
	private void openWebView(String path) {
		Intent intent = new Intent(this, WebViewOfBrowseActivity.class);
		intent.putExtra("key_url", path);
		intent.putExtra("key_ui_type", 0);
		startActivity(intent);
	}

	/**
	 * The cases are the ids `buildMenuItems` gives its `ScanOptions`; the ids overlap `MENU_AGREE`
	 * and similar constants, but those never reach this switch.
	 */
	@Override
	public void onIndexSelected(int index) {
		switch (index) {
		case MENU_TOP:
			topStatus(true);
			break;
		case MENU_DOWN:
			topStatus(false);
			break;
		// Switching to `MODE_NORMAL` makes the shared confirm dialog delete the post instead of a
		// comment.
		case MENU_DELETE_STATUS:
			deleteMode = MODE_NORMAL;
			showDeleteDialog();
			break;
		case MENU_REPORT:
			// Built once; its arguments, including the post text from `getCover()`, are fixed at
			// first use.
			if (reportHelper == null) {
				reportHelper = new ReportHelper(this);
				reportHelper.setReportArgs(currentUserId, null, 2, 2, "0", familyId, status.getCover(), "0");
			}
			reportHelper.showReportDialog();
			break;
		// Relies on `deleteMode` still being `MODE_SECOND` from `onItemLongClick`.
		case MENU_DELETE_COMMENT:
			showDeleteDialog();
			break;
		case MENU_COPY:
			// The size check guards a `selectedPosition` left over from an earlier list. The
			// selected comment's `getCover()` text is passed to `AppUtils.cancelDownloadTask`
			// before the toast.
			List<SongDetail> statuses = commentList;
			if (statuses != null && selectedPosition < statuses.size()) {
				AppUtils.cancelDownloadTask(statuses.get(selectedPosition).getCover());
				ToastDialogHelper.showShortToast("已复制");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The copy entry always comes first. For the post menu, a comment-count value of 1 or 2 adds a
	 * top or down entry plus delete-post; the total-count value decides which. For example,
	 * comment count 2 with total count 0 gives [copy, top, delete post]. After a successful top,
	 * `setTotalCount(1)` makes the next menu offer down instead. A value of 3 gives delete-post to
	 * the author and report to everyone else; any other value gives report.
	 */
	private ArrayList<ScanOptions> buildMenuItems(int flag) {
		ArrayList<ScanOptions> items = new ArrayList<ScanOptions>();
		items.add(new ScanOptions(MENU_COPY, "复制"));
		if (flag == MENU_STATUS) {
			if (status.getCommentCount() == 1 || status.getCommentCount() == 2) {
				if (status.getTotalCount() == 1 || status.getTotalCount() == 2) {
					// Array element 0 labels the down entry and element 1 the delete entry; the
					// resource order must match.
					String[] items1 = AppUtils.getStringArray2(R.array.family_detail_menu2);
					items.add(new ScanOptions(MENU_DOWN, items1[0]));
					items.add(new ScanOptions(MENU_DELETE_STATUS, items1[1]));
				} else {
					String[] items1 = AppUtils.getStringArray2(R.array.family_detail_menu1);
					items.add(new ScanOptions(MENU_TOP, items1[0]));
					items.add(new ScanOptions(MENU_DELETE_STATUS, items1[1]));
				}
			} else if (status.getCommentCount() == 3) {
				if (currentUserId != null && currentUserId.equals(status.getTitle())) {
					String[] items1 = AppUtils.getStringArray2(R.array.family_detail_menu3);
					items.add(new ScanOptions(MENU_DELETE_STATUS, items1[0]));
				} else {
					String[] items1 = AppUtils.getStringArray2(R.array.family_main_menu2);
					items.add(new ScanOptions(MENU_REPORT, items1[0]));
				}
			} else {
				String[] items1 = AppUtils.getStringArray2(R.array.family_main_menu2);
				items.add(new ScanOptions(MENU_REPORT, items1[0]));
			}
		} else if (flag == MENU_MY_COMMENT) {
			items.add(new ScanOptions(MENU_DELETE_COMMENT, AppUtils.getStringRes(R.string.delete)));
		}
		return items;
	}

	/**
	 * One dialog is reused; `showMenu` replaces its items on every call, so a post menu and a
	 * comment menu never mix.
	 */
	private IosListDialog menuDialog = null;

	private void showMenu(int flag) {
		if (menuDialog == null) {
			menuDialog = new IosListDialog(this, this);
		}
		menuDialog.setItems(buildMenuItems(flag));
		menuDialog.show();
	}

	/**
	 * Menu entry ids handled by `onIndexSelected`; 999 keeps copy apart from the small action ids.
	 */
	private final int MENU_TOP = 1;
	private final int MENU_DOWN = 2;
	private final int MENU_DELETE_STATUS = 3;
	private final int MENU_REPORT = 4;
	private final int MENU_DELETE_COMMENT = 6;
	private final int MENU_COPY = 999;

	/**
	 * Runs only on the main thread. It drops messages after teardown, and null ones, which
	 * `fetchSendMessage` returns when an error was handled elsewhere.
	 */
	private void handleResult(Message msg) {
		if (destroyed) {
			return;
		}
		if (msg == null) {
			return;
		}
		switch (msg.what) {
		// Post loaded: swaps the progress view for the list, titles the page by rating and binds
		// the header. Comments load only for ratings 4 and 5 outside `transformed` mode, matching
		// where `updateFunctionVisibility` shows the comment area.
		case 1:
			progressLayout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);

			titleView.setText(getTipText(status.getRating()));
			updateFunctionVisibility();
			bindStatusHeader();
			updateArrowVisibility();
			resetInput();
			if (!transformed) {
				if (status.getRating() == 5 || status.getRating() == 4) {
					reloadAll();
				}
			}
			break;
		case 2:
			functionLayout.setVisibility(View.GONE);
			progressLayout.setVisibility(View.GONE);
			netErrorView.setVisibility(View.VISIBLE);
			netErrorView.setText(AppUtils.getStringRes(R.string.get_data_fail));
			break;
		// First page done. With a total of exactly 1, paging ends once that one comment is held.
		// Otherwise it ends when the page is shorter than the page size: with a page size of 10, 7
		// rows end paging, while exactly 10 leave it open until the next page comes back short.
		case 3:
			hideLoading();
			if (commentCount == 1) {
				if (commentList == null || commentList.size() == commentCount) {
					noMoreData = true;
				}
			} else {
				if (commentList == null || commentList.size() < AppUtils.textSizeSmall) {
					noMoreData = true;
				}
			}
			isLoadingMore = false;
			moreTextView.setVisibility(View.GONE);
			// `moreLayout` being VISIBLE is what lets `onScrollStateChanged` start the next page;
			// INVISIBLE keeps the footer's space but stops paging.
			moreLayout.setVisibility(View.VISIBLE);
			if (noMoreData)
				moreLayout.setVisibility(View.INVISIBLE);
			updateCommentCount();
			refreshCommentList();
			break;
		case 4:
			listMessageView.setText(AppUtils.getStringRes(R.string.net_error));
			listMessageView.setVisibility(View.VISIBLE);
			moreTextView.setVisibility(View.GONE);
			moreLayout.setVisibility(View.INVISIBLE);
			break;
		case 5:
			appendComments(msg);
			isLoadingMore = false;
			moreTextView.setVisibility(View.GONE);
			moreLayout.setVisibility(View.VISIBLE);
			if (noMoreData)
				moreLayout.setVisibility(View.INVISIBLE);
			refreshCommentList();
			break;
		// Load-more failure: hides the loading footer and shows the "more" text, whose click
		// restores the footer so the next scroll retries.
		case 6:
			ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.net_error));
			isLoadingMore = false;
			moreLayout.setVisibility(View.GONE);
			moreTextView.setVisibility(View.VISIBLE);
			break;
		case MSG_NET_ERROR:
			progressLayout.setVisibility(View.GONE);
			netErrorView.setVisibility(View.VISIBLE);
			netErrorView.setText(AppUtils.getStringRes(R.string.net_error));
			break;
		// Shared network-failure code from every WeakAsyncTask job; it only toasts, leaving the
		// screen as it was.
		case MSG_REQUEST_FAILED:
			ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.net_error));
			break;
		case MSG_REPLY_OK:
			finishWithResult(1);
			break;
		case MSG_REPLY_FAIL: {
			String errMsg = (String) msg.obj;
			if (errMsg != null && errMsg.trim().length() > 0) {
				ToastDialogHelper.showWarningToast(errMsg);
			} else {
				ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.family_handle_fail));
			}
			break;
		}
		// After a send, the list jumps to the header and page one reloads, except in `transformed`
		// mode, which has no comment list.
		case MSG_SEND_OK:
			resetInput();
			hideKeyboard();
			ToastDialogHelper.showSuccessToast("发送成功");
			if (!transformed) {
				reloadComments();
				listView.setSelection(0);
			}
			break;
		case MSG_SEND_FAIL: {
			String errMsg = (String) msg.obj;
			if (errMsg != null && errMsg.trim().length() > 0) {
				ToastDialogHelper.showWarningToast(errMsg);
			} else {
				ToastDialogHelper.showWarningToast("发送失败");
			}
			break;
		}
		// A deleted comment is removed locally and the count is lowered by one, with no reload. A
		// deleted post closes the screen with result 2.
		case MSG_DELETE_OK:
			if (deleteMode == MODE_SECOND) {
				commentList.remove(selectedPosition);
				commentCount--;
				updateCommentCount();
				refreshCommentList();
			} else {
				finishWithResult(2);
			}
			break;
		case MSG_DELETE_FAIL:
			// Declared without braces, so `errMsg` is in scope for the rest of the switch; that is
			// why the top-failure case uses `errMsg2`.
			String errMsg = (String) msg.obj;
			if (errMsg != null && errMsg.trim().length() > 0) {
				ToastDialogHelper.showFailToast(errMsg);
			} else {
				ToastDialogHelper.showFailToast(AppUtils.getStringRes(R.string.del_fail));
			}
			break;
		case MSG_TOP_OK:
			// `sActionTip` likewise shares the switch scope and is assigned again in the
			// `MSG_TOP_FAIL` case before use.
			String sActionTip;
			if (isTop) {
				sActionTip = AppUtils.getStringRes(R.string.family_top_succ);
				// The total-count value is what `buildMenuItems` reads to choose between the top
				// and down entries.
				status.setTotalCount(1);
			} else {
				status.setTotalCount(0);
				sActionTip = AppUtils.getStringRes(R.string.family_down_succ);
			}
			ToastDialogHelper.showSuccessToast(sActionTip);
			break;
		case MSG_TOP_FAIL:
			String errMsg2 = (String) msg.obj;
			if (errMsg2 != null && errMsg2.trim().length() > 0) {
				ToastDialogHelper.showWarningToast(errMsg2);
			} else {
				if (isTop) {
					sActionTip = AppUtils.getStringRes(R.string.family_top_fail);
				} else {
					sActionTip = AppUtils.getStringRes(R.string.family_down_fail);
				}
				ToastDialogHelper.showFailToast(sActionTip);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Fetched lazily by either `hideKeyboard` or `initInputMethod`, whichever runs first.
	 */
	private InputMethodManager inputMethodManager = null;

	private void hideKeyboard() {
		if (inputMethodManager == null) {
			inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		}
		inputMethodManager.hideSoftInputFromWindow(inputView.getWindowToken(), 0);
	}

	/**
	 * Only makes sure the manager exists; it does not open the keyboard.
	 */
	private void initInputMethod() {
		if (inputMethodManager == null) {
			inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		}
	}

	/**
	 * Checks run in order: login, a loaded post, then non-blank input. `text` is captured before
	 * the job, so edits made while it runs are not sent.
	 */
	private void sendComment() {
		if (!checkLogin()) {
			return;
		}
		if (status == null) {
			return;
		}
		final String text = inputView.getText().toString();
		if (text == null || text.trim().length() <= 0) {
			ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.family_enter_content_tip));
			return;
		}
		WeakAsyncTask.AsyncBuilder<FamilyStatusContentActivity, Message> hBuilder = WeakAsyncTask.AsyncFactory.create(this);
		hBuilder.setPreExecute((Consumer<FamilyStatusContentActivity>) activity -> {
			activity.showLoadingDialog(() -> hBuilder.cancel());
		}).setAsyncExec(activity -> {
			return activity.fetchSendMessage(text);
		}).setDoneCallback((activity, msg) -> {
			onSendDone(activity, msg);
		}).start();
	}

	/**
	 * Result hand-off for join-request replies; same guard as the other done callbacks.
	 */
	private static void onReplyDone(FamilyStatusContentActivity activity, Message msg) {
		if (activity.isFinishing() || activity.destroyed) {
			return;
		}
		activity.dismissLoadingDialog();
		activity.handleResult(msg);
	}

	/**
	 * Dismisses the loading dialog only if the activity is still alive; otherwise the result is
	 * dropped.
	 */
	private static void onSendDone(FamilyStatusContentActivity activity, Message msg) {
		if (activity.isFinishing() || activity.destroyed) {
			return;
		}
		activity.dismissLoadingDialog();
		activity.handleResult(msg);
	}

	/**
	 * With no reply target, a post whose preview URL is non-empty gets a comment only when
	 * `lastIndex` is 1, and a reply to the post otherwise; a post without a preview URL always
	 * gets a comment. A set `replyToId` sends a reply to that id. A null reply string means
	 * success; any other string is error text for the toast.
	 */
	private Message fetchSendMessage(String text) {
		Message msg = Message.obtain();
		msg.what = -1000;
		try {
			String ret;
			if (replyToId == null) {
				if (status.getPreviewUrl() != null && status.getPreviewUrl().length() > 0) {
					if (status.lastIndex == 1) {
						ret = statusService.addFamilyComment(currentUserId, status.getSongId(), text);
					} else {
						ret = statusService.addFamilyReply(currentUserId, status.getSongId(), text);
					}
				} else {
					ret = statusService.addFamilyComment(currentUserId, status.getSongId(), text);
				}
			} else {
				ret = statusService.addFamilyReply(currentUserId, replyToId, text);
			}
			if (ret == null) {
				msg.what = MSG_SEND_OK;
			} else {
				msg.obj = ret;
				msg.what = MSG_SEND_FAIL;
			}
		} catch (NetworkException e) {
			msg.what = MSG_REQUEST_FAILED;
		} catch (Exception e) {
			// If `ServerErrorHandler` handles the message, a send failure with no text is
			// reported; otherwise null is returned and `handleResult` shows nothing.
			if (ServerErrorHandler.getInstance().handleErrorMessage(e.getMessage(), false)) {
				msg.what = MSG_SEND_FAIL;
			} else {
				msg = null;
			}
		}

		return msg;
	}

	/**
	 * Null and empty ids both count as logged out; `onResume` re-reads the id, so a login made
	 * elsewhere takes effect when the user returns.
	 */
	private boolean checkLogin() {
		if (currentUserId == null || currentUserId.length() <= 0) {
			showLoginDialog();
			return false;
		}
		return true;
	}

	/**
	 * A new dialog is built on every call; result 1 opens the login screen.
	 */
	private void showLoginDialog() {
		IosAlertDialog dialog = new IosAlertDialog(this, new DialogResultListener() {

			@Override
			public void onResult(int result) {
				if (result == 1) {
					openLogin();
				}
			}
		});
		dialog.setTitle(AppUtils.getStringRes(R.string.dia_prompt_str));
		dialog.setMessage(AppUtils.getStringRes(R.string.please_login_account));
		dialog.setButtons(AppUtils.getStringRes(R.string.dia_ok_str),
				getResources().getString(R.string.dia_cancel_str));
		dialog.show();
	}

	private void openLogin() {
		Bundle bundle = new Bundle();
		bundle.putBoolean("start_activity_state", true);
		LoginLauncher launcher = new LoginLauncher(this);
		launcher.putExtras(bundle);
		launcher.start(false);
	}

	/**
	 * Written by the `loadStatus` worker thread, then read on the main thread once message 1
	 * arrives; most header, menu and send code assumes it is non-null after that point.
	 */
	private SongDetail status = null;
	/**
	 * Fetched in `transformed` mode from the id in `status.getDownloadUrl()`.
	 */
	private SongDetail forwardStatus = null;
	private RichTextBuilder richTextHelper;

	/**
	 * Maps the post's rating to the page title: 1 system notice, 2 post tip, 3 secret tip, 6 join
	 * tip. Any other value, such as 4 or 5, keeps the default detail title.
	 */
	private String getTipText(int flag) {
		String tip = AppUtils.getStringRes(R.string.family_share_dtail_tip);
		if (flag == 1) {
			tip = AppUtils.getStringRes(R.string.system_notice);
		} else if (flag == 2) {
			tip = AppUtils.getStringRes(R.string.family_share_post_tip);
		} else if (flag == 3) {
			tip = AppUtils.getStringRes(R.string.family_share_secret_tip);
		} else if (flag == 6) {
			tip = AppUtils.getStringRes(R.string.family_share_add_family_tip);
		}
		return tip;
	}

	/**
	 * A null post reports code 2 instead of binding. Avatar, name and time come from `getSortKey`,
	 * `getPlayUrl` and `getArtist` respectively.
	 */
	private void bindStatusHeader() {
		if (status == null) {
			handler.sendEmptyMessage(2);
			return;
		}

		ImageView userHead = (ImageView) headerView.findViewById(R.id.headImg);
		TextView userName = (TextView) headerView.findViewById(R.id.nameTv);
		TextView updateTime = (TextView) headerView.findViewById(R.id.timeTv);

		loadHeadImage(userHead, status.getSortKey());
		userName.setText(status.getPlayUrl());
		updateTime.setText(status.getArtist());

		bindContent();
	}

	/**
	 * Ratings 4 and 5 show the input bar and comment area, but `transformed` mode hides the
	 * comment area while keeping the input. Every other rating, or no post, hides both.
	 */
	private void updateFunctionVisibility() {
		if (status != null) {
			if (status.getRating() == 5 || status.getRating() == 4) {
				functionLayout.setVisibility(View.VISIBLE);
				listLayout.setVisibility(View.VISIBLE);
				if (status.getRating() == 5 || status.getRating() == 4) {
					if (transformed) {
						listLayout.setVisibility(View.GONE);
					}
				}
			} else {
				functionLayout.setVisibility(View.GONE);
				listLayout.setVisibility(View.GONE);
			}
		} else {
			functionLayout.setVisibility(View.GONE);
			listLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Rating 6 gets the layout with agree, refuse and ignore buttons; every other rating gets the
	 * normal content.
	 */
	private void bindContent() {
		if (status.getRating() == 6) {
			bindTopContent();
		} else {
			bindNormalContent();
		}
	}

	private void bindTopContent() {
		LinearLayout topLayout = (LinearLayout) headerView.findViewById(R.id.topLayout);
		LinearLayout normalLayout = (LinearLayout) headerView.findViewById(R.id.normalLayout);
		topLayout.setVisibility(View.VISIBLE);
		normalLayout.setVisibility(View.GONE);

		TextView content = (TextView) headerView.findViewById(R.id.topContentView);
		// `LinkMovementMethod` makes spans built by `RichTextBuilder` clickable.
		content.setMovementMethod(LinkMovementMethod.getInstance());
		content.setText(richTextHelper.buildMessageText(status.getCover(), false, status.getAlbum(),
				5, status.getCategories(), 0, 0, status.getKeywords()));

		Button agreeBtn = (Button) headerView.findViewById(R.id.agreeBtn);
		Button refuseBtn = (Button) headerView.findViewById(R.id.refuseBtn);
		Button ignoreBtn = (Button) headerView.findViewById(R.id.ignoreBtn);
		// The three buttons route through `onClick` to `handleStatusAction` with `MENU_AGREE`,
		// `MENU_REFUSE` and `MENU_IGNORE`.
		agreeBtn.setOnClickListener(this);
		refuseBtn.setOnClickListener(this);
		ignoreBtn.setOnClickListener(this);
	}

	private void bindNormalContent() {
		LinearLayout topLayout = (LinearLayout) headerView.findViewById(R.id.topLayout);
		LinearLayout normalLayout = (LinearLayout) headerView.findViewById(R.id.normalLayout);
		topLayout.setVisibility(View.GONE);
		normalLayout.setVisibility(View.VISIBLE);

		TextView content = (TextView) headerView.findViewById(R.id.content);
		// Blank post text hides the content view; later `setText` calls do not change its
		// visibility.
		if (status.getCover() != null && status.getCover().trim().length() > 0) {
			content.setVisibility(View.VISIBLE);
			content.setMovementMethod(LinkMovementMethod.getInstance());
			content.setText(richTextHelper.buildMessageText(status.getCover(), false, status.getAlbum(),
					5, status.getCategories(), 0, 0, status.getKeywords()));
		} else {
			content.setVisibility(View.GONE);
		}
		// The reply layout is used when `lastIndex` is 1, or in `transformed` mode when both the
		// preview and download URLs exist. Its text is then rebuilt without categories and
		// keywords, replacing what was set above.
		if (this.status.lastIndex == 1 || (transformed && status.getPreviewUrl() != null && status.getDownloadUrl() != null)) {
			bindReplyContent();
			content.setText(richTextHelper.buildMessageText(status.getCover(), false, status.getAlbum(),
					5, null, 0, 0, null));
		} else {
			bindRecContent();
		}
	}

	/**
	 * The arrow is hidden for types `SongDetail.isValidType` accepts; `onClick` only opens the
	 * author's space while the arrow is visible, so this also gates that navigation.
	 */
	private void updateArrowVisibility() {
		if (SongDetail.isValidType(status.getRating())) {
			this.arrowView.setVisibility(View.GONE);
		} else {
			this.arrowView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Called from `onResume` and `setMuted` to redraw the play icon after playback changed
	 * elsewhere. `lastIndex` 1 means the icon sits in the reply layout. It only acts when both
	 * album name and lyric URL are non-blank, the same test that shows the song card.
	 */
	private void refreshPlayStates() {
		if (this.status == null)
			return;
		status.getPreviewUrl();
		if (this.status.lastIndex == 1) {
			String name = status.getAlbum();
			String desc = status.getLyricUrl();
			if (name != null && name.trim().length() > 0 && desc != null && desc.trim().length() > 0) {
				ImageView iconState = (ImageView) headerView.findViewById(R.id.replyRecPlayeStateView);
				updatePlayState(iconState, name);
			}
		} else {
			String name = status.getAlbum();
			String desc = status.getLyricUrl();
			if (name != null && name.trim().length() > 0 && desc != null && desc.trim().length() > 0) {
				ImageView iconState = (ImageView) headerView.findViewById(R.id.recPlayStateView);
				updatePlayState(iconState, name);
			}
		}
	}

	/**
	 * Shows the reply layout and puts the preview text in the repost view. Below it, a song card
	 * appears if album name and lyric URL are non-blank, otherwise up to nine images from the
	 * tags, otherwise nothing.
	 */
	private void bindReplyContent() {
		String repostContent = status.getPreviewUrl();
		status.getPlayUrl();

		LinearLayout statusLayout = (LinearLayout) headerView.findViewById(R.id.statusLayout);
		LinearLayout replyLayout = (LinearLayout) headerView.findViewById(R.id.replyLayout);
		statusLayout.setVisibility(View.GONE);
		replyLayout.setVisibility(View.VISIBLE);

		TextView repostView = (TextView) headerView.findViewById(R.id.repost);
		repostView.setMovementMethod(LinkMovementMethod.getInstance());
		repostView.setText(richTextHelper.buildMessageText(repostContent, false, status.getAlbum(),
				5, status.getCategories(), 0, 0, status.getKeywords()));
		// A tap that hit a link span sets the static `RichTextBuilder.linkClicked`; this clears it
		// and skips opening the source post, so one tap does not trigger both.
		repostView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (RichTextBuilder.linkClicked) {
					RichTextBuilder.linkClicked = false;
				} else {
					openSourceStatus();
				}
			}
		});
		LinearLayout repostRecLayout = (LinearLayout) headerView.findViewById(R.id.replyRecLayout);
		ImageView recIconView = (ImageView) headerView.findViewById(R.id.replyRecView);
		ImageView recPlayeStateView = (ImageView) headerView.findViewById(R.id.replyRecPlayeStateView);
		TextView recSognNameView = (TextView) headerView.findViewById(R.id.replyRecSognNameView);
		TextView recZanCountView = (TextView) headerView.findViewById(R.id.replyRecZanCountView);
		TextView recListerenCountView = (TextView) headerView.findViewById(R.id.replyRecListerenCountView);
		LinearLayout recLayout = (LinearLayout) headerView.findViewById(R.id.recLayout);
		ImageView recLockIv = (ImageView) headerView.findViewById(R.id.replyRecSongLockIv);
		LinearLayout repostImageLayout = (LinearLayout) headerView.findViewById(R.id.imageOrgLayout);
		ImageView repostImageSingleView = (ImageView) headerView.findViewById(R.id.imageOrgSingleView);
		ImageView[] images = new ImageView[9];
		images[0] = (ImageView) headerView.findViewById(R.id.image1OrgView);
		images[1] = (ImageView) headerView.findViewById(R.id.image2OrgView);
		images[2] = (ImageView) headerView.findViewById(R.id.image3OrgView);
		images[3] = (ImageView) headerView.findViewById(R.id.image4OrgView);
		images[4] = (ImageView) headerView.findViewById(R.id.image5OrgView);
		images[5] = (ImageView) headerView.findViewById(R.id.image6OrgView);
		images[6] = (ImageView) headerView.findViewById(R.id.image7OrgView);
		images[7] = (ImageView) headerView.findViewById(R.id.image8OrgView);
		images[8] = (ImageView) headerView.findViewById(R.id.image9OrgView);
		// Points the shared image fields at the reply layout's views, so `openImageBrowser`
		// measures the thumbnails that are actually on screen.
		singleImageView = repostImageSingleView;
		imageViews = images;
		recLayout.setVisibility(View.GONE);
		String name = status.getAlbum();
		String desc = status.getLyricUrl();
		if (name != null && name.trim().length() > 0 && desc != null && desc.trim().length() > 0) {
			repostRecLayout.setVisibility(View.VISIBLE);
			repostImageLayout.setVisibility(View.GONE);
			// A `selectedIndex` of 0 shows the lock icon.
			if (status.selectedIndex == 0) {
				recLockIv.setVisibility(View.VISIBLE);
			} else {
				recLockIv.setVisibility(View.GONE);
			}
			// The reply card's icon comes from `getArtistAvatar`, while `bindRecContent` uses
			// `getSortKey`.
			loadHeadImage(recIconView, status.getArtistAvatar());
			updatePlayState(recPlayeStateView, name);

			recSognNameView.setText(desc);
			recZanCountView.setText("" + status.getBitrate());
			recListerenCountView.setText("" + status.getTrackNo());
			recPlayeStateView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					togglePlay(status.getAlbum());
				}
			});
			repostRecLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					openOnlinePlayer(status.getAlbum());
				}
			});
		} else {
			if (status.getTags() != null && status.getTags().size() > 0) {
				repostImageLayout.setVisibility(View.VISIBLE);
				repostRecLayout.setVisibility(View.GONE);

				// One image uses the large single view sized by `fitImageView`; two or more fill
				// the grid in tag order. With 4 tags, slots 0 to 3 are shown and 4 to 8 hidden;
				// tags past the ninth are not shown.
				if (status.getTags().size() == 1) {
					repostImageSingleView.setVisibility(View.VISIBLE);
					loadStatusImage(0, repostImageSingleView, status.getTags().get(0).getTagName());
					repostImageSingleView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							openImageBrowser(0);
						}
					});
					for (int i = 0; i < 9; i++) {
						images[i].setVisibility(View.GONE);
					}
				} else {
					repostImageSingleView.setVisibility(View.GONE);
					for (int i = 0; i < 9; i++) {
						if (i <= status.getTags().size() - 1) {
							images[i].setVisibility(View.VISIBLE);
							loadRecImage(images[i], status.getTags().get(i).getTagName());
							// Copied into a final local so each click listener opens the browser
							// at its own slot.
							final int position = i;
							images[i].setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									openImageBrowser(position);
								}
							});
						} else {
							images[i].setVisibility(View.GONE);
						}
					}
				}
				// Taps on the image area outside a thumbnail open the source post.
				repostImageLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						openSourceStatus();
					}
				});
			} else {
				repostRecLayout.setVisibility(View.GONE);
				repostImageLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Same card and image logic as `bindReplyContent`, but for a plain post: it uses the status
	 * layout's views and hides the reply layout.
	 */
	private void bindRecContent() {
		LinearLayout statusLayout = (LinearLayout) headerView.findViewById(R.id.statusLayout);
		LinearLayout replyLayout = (LinearLayout) headerView.findViewById(R.id.replyLayout);
		LinearLayout recLayout = (LinearLayout) headerView.findViewById(R.id.recLayout);
		ImageView recIconView = (ImageView) headerView.findViewById(R.id.recIconView);
		ImageView recPlayeStateView = (ImageView) headerView.findViewById(R.id.recPlayStateView);
		TextView recSognNameView = (TextView) headerView.findViewById(R.id.recSognNameView);
		TextView recZanCountView = (TextView) headerView.findViewById(R.id.recZanCountView);
		TextView recListerenCountView = (TextView) headerView.findViewById(R.id.recListerenCountView);
		ImageView recSongLockIv = (ImageView) headerView.findViewById(R.id.recSongLockIv);

		LinearLayout imageLayout = (LinearLayout) headerView.findViewById(R.id.imageLayout);
		// Replaces the shared image fields so `openImageBrowser` reads this layout's views.
		singleImageView = (ImageView) headerView.findViewById(R.id.imageSingleView);
		imageViews = new ImageView[9];
		imageViews[0] = (ImageView) headerView.findViewById(R.id.image1View);
		imageViews[1] = (ImageView) headerView.findViewById(R.id.image2View);
		imageViews[2] = (ImageView) headerView.findViewById(R.id.image3View);
		imageViews[3] = (ImageView) headerView.findViewById(R.id.image4View);
		imageViews[4] = (ImageView) headerView.findViewById(R.id.image5View);
		imageViews[5] = (ImageView) headerView.findViewById(R.id.image6View);
		imageViews[6] = (ImageView) headerView.findViewById(R.id.image7View);
		imageViews[7] = (ImageView) headerView.findViewById(R.id.image8View);
		imageViews[8] = (ImageView) headerView.findViewById(R.id.image9View);

		replyLayout.setVisibility(View.GONE);
		statusLayout.setVisibility(View.VISIBLE);
		String name = status.getAlbum();
		String desc = status.getLyricUrl();
		if (name != null && name.trim().length() > 0 && desc != null && desc.trim().length() > 0) {
			recLayout.setVisibility(View.VISIBLE);
			imageLayout.setVisibility(View.GONE);
			if (status.selectedIndex == 0) {
				recSongLockIv.setVisibility(View.VISIBLE);
			} else {
				recSongLockIv.setVisibility(View.GONE);
			}
			loadHeadImage(recIconView, status.getSortKey());
			updatePlayState(recPlayeStateView, name);

			recSognNameView.setText(desc);
			recZanCountView.setText("" + status.getBitrate());

			recListerenCountView.setText("" + status.getTrackNo());
			recPlayeStateView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					togglePlay(status.getAlbum());
				}
			});
			recLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					openOnlinePlayer(status.getAlbum());
				}
			});
		} else {
			if (status.getTags() != null && status.getTags().size() > 0) {
				imageLayout.setVisibility(View.VISIBLE);
				recLayout.setVisibility(View.GONE);

				if (status.getTags().size() == 1) {
					singleImageView.setVisibility(View.VISIBLE);
					loadStatusImage(0, singleImageView, status.getTags().get(0).getTagName());
					singleImageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							openImageBrowser(0);
						}
					});
					for (int i = 0; i < imageViews.length; i++) {
						imageViews[i].setVisibility(View.GONE);
					}
				} else {
					singleImageView.setVisibility(View.GONE);
					for (int i = 0; i < imageViews.length; i++) {
						if (i <= status.getTags().size() - 1) {
							imageViews[i].setVisibility(View.VISIBLE);
							loadRecImage(imageViews[i], status.getTags().get(i).getTagName());
							final int position = i;
							imageViews[i].setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									openImageBrowser(position);
								}
							});
						} else {
							imageViews[i].setVisibility(View.GONE);
						}
					}
				}
			} else {
				recLayout.setVisibility(View.GONE);
				imageLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Hold whichever single view and grid the last header bind chose; `openImageBrowser` reads
	 * their on-screen rectangles.
	 */
	ImageView singleImageView;
	ImageView[] imageViews;

	/**
	 * Looks in three places in order: the in-memory `BitmapCache` keyed by local path, then the
	 * file at that path (cached on success), then the placeholder with a loader call. Only the
	 * first two paths resize the view through `fitImageView`. The URL is stored under
	 * `R.id.imageid` before loading starts.
	 */
	private void loadStatusImage(int pos, ImageView iView, String url) {
		Drawable d;
		String path = DataCacheUtil.INSTANCE.getAlbumPath(url, true);
		iView.setTag(R.id.imageid, url);
		d = BitmapCache.getInstance().getDrawable(path);
		if (d != null) {
			fitImageView(iView, d);
		} else {
			d = ImageUtils.loadDrawableFile(path);
			if (d != null) {
				BitmapCache.getInstance().putDrawable(path, d);
				fitImageView(iView, d);
			} else {
				iView.setImageResource(R.drawable.family_share_image_rect_default_shape);
				ImageLoader.loadUrlOrPath(iView, url, path);
			}
		}
	}

	/**
	 * Orientation 1 uses the w-by-h single-image size and 2 the swapped h-by-w size; anything else
	 * gets a w-by-w square. The layout params are changed in place and the drawable is set after
	 * them.
	 */
	private void fitImageView(final ImageView imageView, final Drawable d) {
		final int ori = ImageUtils.orientationOf(d);
		if (ori == 1) {
			imageView.getLayoutParams().width = AppUtils.getDimensionPixels(R.dimen.family_share_sigle_image_w);
			imageView.getLayoutParams().height = AppUtils.getDimensionPixels(R.dimen.family_share_sigle_image_h);
		} else if (ori == 2) {
			imageView.getLayoutParams().width = AppUtils.getDimensionPixels(R.dimen.family_share_sigle_image_h);
			imageView.getLayoutParams().height = AppUtils.getDimensionPixels(R.dimen.family_share_sigle_image_w);
		} else {
			imageView.getLayoutParams().width = AppUtils.getDimensionPixels(R.dimen.family_share_sigle_image_w);
			imageView.getLayoutParams().height = AppUtils.getDimensionPixels(R.dimen.family_share_sigle_image_w);
		}
		imageView.setImageDrawable(d);
	}

	private void loadRecImage(ImageView iView, String url) {
		ImageLoader.loadWithPlaceholder(iView, url, DataCacheUtil.INSTANCE.getAlbumPath(url, true),
				R.drawable.family_share_image_rect_default_shape);
	}

	/**
	 * Matches the current song by name. State 2, the one `updatePlayState` draws with the pause
	 * icon, pauses. State 1 resumes, state 4 does nothing, and any other state restarts with this
	 * post's song. A different or absent current song plays this post's song directly.
	 */
	private void togglePlay(String name) {
		if (name != null && name.trim().length() > 0) {
			SongRequest song = PlayerManager.getInstance().getCurrentSong();
			if (song != null && name.equals(song.getName())) {
				if (PlayerManager.getInstance().getPlayState() == 2) {
					PlayerManager.getInstance().pauseSong();
				} else {
					if (PlayerManager.getInstance().getPlayState() == 1) {
						PlayerManager.getInstance().resumePlayback();
					} else if (PlayerManager.getInstance().getPlayState() == 4) {

					} else {
						PlayerManager.getInstance().playSongDirect(status.toModel());
					}
				}
			} else {
				PlayerManager.getInstance().playSongDirect(status.toModel());
			}
		}
	}

	/**
	 * The pause icon shows only when the current song has this name and the player is in state 2;
	 * every other case shows the play icon.
	 */
	private void updatePlayState(ImageView playeIcon, String name) {
		SongRequest song = PlayerManager.getInstance().getCurrentSong();
		if (song != null && (name != null && name.equals(song.getName()))) {
			if (PlayerManager.getInstance().getPlayState() == 2) {
				playeIcon.setBackgroundResource(R.drawable.song_pause);
			} else {
				playeIcon.setBackgroundResource(R.drawable.song_play);
			}
		} else {
			playeIcon.setBackgroundResource(R.drawable.song_play);
		}
	}

	private void loadHeadImage(ImageView headIcon, String url) {
		String path = DataCacheUtil.INSTANCE.getAppImagePath(url);
		ImageLoader.loadWithPlaceholder(headIcon, url, path, R.drawable.user_default_icon);
	}

	private void openOnlinePlayer(String songKey) {
		if (songKey != null && songKey.trim().length() > 0) {
			OnlinePlayerActivity.start(this, songKey, false);
		}
	}

	/**
	 * The footer and header are added before `setAdapter`, so every adapter position is shifted by
	 * one, which `onItemLongClick` relies on. The footer is added as not selectable.
	 */
	private void initListView() {
		listView = (ListView) findViewById(R.id.listView);
		listView.setOnScrollListener(this);
		listView.setOnItemLongClickListener(this);
		listView.addFooterView(footerView, null, false);
		listView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Each touch-down hides the keyboard and resets the input, clearing any reply
				// target and typed text. Returning false lets the list still scroll and click.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					hideKeyboard();
					resetInput();
				}
				return false;
			}
		});
		if (commentAdapter == null) {
			commentAdapter = new FamilyCommentAdapter(this, listView, commentActionListener);
		}
		listView.addHeaderView(headerView);
		listView.setAdapter(commentAdapter);

		progressLayout = (LinearLayout) findViewById(R.id.progress);
		netErrorView = (TextView) findViewById(R.id.netErrorTv);

		functionLayout = findViewById(R.id.functionImgLayout);
		Button sendImage = (Button) findViewById(R.id.sendImage);
		sendImage.setOnClickListener(this);
		inputView = (EditText) findViewById(R.id.editTextView);
	}

	/**
	 * Builds one browser entry and one on-screen rectangle per shown thumbnail so the browser can
	 * animate from them. A single tag uses the single view's rectangle; more tags use the grid,
	 * capped at its nine views. `overridePendingTransition(0, 0)` turns off the system transition.
	 */
	public void openImageBrowser(int index) {
		ArrayList<TagItem> tags = status.getTags();
		if (tags != null && tags.size() > 0) {
			ArrayList<ExportSongInfo> result = new ArrayList<ExportSongInfo>();
			ArrayList<Rect> bounds = new ArrayList<Rect>();

			if (tags.size() == 1) {
				result.add(new ExportSongInfo("0", tags.get(0).getTagId(), tags.get(0).getTagName(), "0", false));
				Rect rect = new Rect();
				singleImageView.getGlobalVisibleRect(rect);
				bounds.add(rect);
			} else {
				for (int i = 0; i < tags.size() && i < imageViews.length; i++) {
					result.add(new ExportSongInfo("0", tags.get(i).getTagId(), tags.get(i).getTagName(), "0", false));
					Rect rect = new Rect();
					imageViews[i].getGlobalVisibleRect(rect);
					bounds.add(rect);
				}
			}
			int[] location = new int[2];
			imageViews[index].getLocationOnScreen(location);
			AlbumPictureBrowserActivity.launch(this, result, bounds, index, false, "0", 3);
			overridePendingTransition(0, 0);
		}
	}

	/**
	 * Set when a page comes back short or fails to parse, and reset only by a fresh
	 * `loadComments`.
	 */
	private boolean noMoreData = false;

	/**
	 * `isLoadingMore` is set on the main thread before the worker starts, so repeated scroll-state
	 * events cannot start a second page load.
	 */
	private void loadMoreComments() {
		if (noMoreData || isLoadingMore) {
			return;
		}
		isLoadingMore = true;
		new Thread(new Runnable() {
			public void run() {
				try {
					ArrayList<SongDetail> result = statusService.getShareList(statusesId, pageIndex + 1,
							AppUtils.textSizeSmall);
					if (!destroyed) {
						Message message = Message.obtain();
						message.what = 5;
						message.obj = result;
						handler.sendMessage(message);
					}
				} catch (NetworkException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(6);
				} catch (DataFetchException e) {
					e.printStackTrace();
					// A data error still sends code 5 with no list, and `appendComments` then ends
					// paging.
					handler.sendEmptyMessage(5);
				} finally {
					// Posted rather than assigned directly so the flag only changes on the main
					// thread; it runs even when the activity is gone and no result was sent.
					handler.post(() -> isLoadingMore = false);
				}
			}
		}).start();
	}

	/**
	 * Advances `pageIndex` even for an empty page. With a page size of 10 and 4 rows on page 2,
	 * `pageIndex` becomes 2, four comments are added and `noMoreData` is set. The list is created
	 * on demand if no first page was held.
	 */
	private void appendComments(Message message) {
		if (message == null) {
			return;
		}
		List<SongDetail> temp = (List<SongDetail>) message.obj;
		pageIndex++;
		if (temp == null || temp.size() < AppUtils.textSizeSmall) {
			noMoreData = true;
		}
		if (temp != null && temp.size() > 0) {
			if (commentList == null) {
				commentList = new ArrayList<SongDetail>();
			}
			commentList.addAll(temp);
		}
	}

	private boolean isLoadingMore = false;
	/**
	 * Null means the next send is a new comment; otherwise it is the id being replied to, set by
	 * `setReplyTarget`.
	 */
	private String replyToId = null;
	/**
	 * Index into `commentList`, already adjusted for the header row.
	 */
	private int selectedPosition = 0;
	private FamilyCommentAdapter commentAdapter = null;
	/**
	 * Adapter callbacks: `onError` gets a user id and opens that user's space; `onCommentSent`
	 * turns the input into a reply to that comment, or asks for login first.
	 */
	private CommentCallback commentActionListener = new CommentCallback() {

		@Override
		public void onError(String userId) {
			UserSpaceInfoActivity.launch(FamilyStatusContentActivity.this, userId);
		}

		@Override
		public void onCommentSent(String commentId, String userName, String songId, int position) {
			if (currentUserId == null || currentUserId.length() <= 0) {
				showLoginDialog();
			} else {
				setReplyTarget(userName, commentId);
				initInputMethod();
			}
		}
	};

	/**
	 * In `transformed` mode the input is pointed back at the post itself whenever its name and id
	 * exist, so sends there are replies. Otherwise the reply target, text and hint are cleared.
	 * The typed text is lost on every call.
	 */
	private void resetInput() {
		if (transformed) {
			if (status.getPlayUrl() != null && status.getSongId() != null) {
				setReplyTarget(status.getPlayUrl(), status.getSongId());
				return;
			}
		}
		replyToId = null;
		inputView.setText("");
		inputView.setHint(R.string.family_share_edit_comment_tip);
	}

	/**
	 * Setting a target also clears the text, and the hint becomes the reply prefix followed by the
	 * name.
	 */
	private void setReplyTarget(String name, String replyId) {
		replyToId = replyId;
		inputView.setText("");
		inputView.setHint("回复" + name);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.family_statuses_detail_layout);
		// `keyboardEnable(true)` lets the layout adjust when the soft keyboard opens, keeping the
		// input bar visible.
		ImmersionBar.with(this).keyboardEnable(true).init();
		statusService = new FamilyApi();
		currentUserId = AccountDbManager.getInstance().getCurrentUserId();
		// The call order matters: the extras are read before anything checks `transformed`, the
		// rich-text helper exists before any bind, the header and footer exist before the list
		// adds them, and `loadStatus` comes last because it toggles views found in `initListView`.
		readIntentExtras();
		initRichText();
		initTitleBar();
		initHeader();
		initFooter();
		initListView();
		loadStatus();
	}

	/**
	 * Unbinds the root layout's views and drops the adapter reference; worker threads check the
	 * destroyed flag before posting results.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		AppUtils.unbindLayout(findViewById(R.id.rootLayout));
		if (commentAdapter != null) {
			commentAdapter = null;
		}
	}

	/**
	 * The progress view covers the list until code 1, 2 or `MSG_NET_ERROR` arrives.
	 */
	private void loadStatus() {
		progressLayout.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		new Thread() {
			@Override
			public void run() {
				try {
					// In `transformed` mode the post comes from the intent, and its
					// `getDownloadUrl()` id is also fetched; a network error there reports
					// `MSG_NET_ERROR` even though the post itself was set.
					if (transformed) {
						status = (SongDetail) getIntent().getSerializableExtra("statuses");
						if (status != null && status.getDownloadUrl() != null) {
							forwardStatus = statusService.getShareDetail(status.getDownloadUrl(), currentUserId);
						}
					} else {
						status = statusService.getShareDetail(statusesId, currentUserId);
					}
					if (status != null) {
						handler.sendEmptyMessage(1);
					} else {
						handler.sendEmptyMessage(2);
					}
				} catch (NetworkException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(MSG_NET_ERROR);
				} catch (DataFetchException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(2);
				}
			}
		}.start();
	}

	// kinds of the option menu passed to showMenu
	private final int MENU_STATUS = 1;
	private final int MENU_MY_COMMENT = 3;
	/**
	 * Used by `showMenu` only for comments the user cannot delete.
	 */
	private final int MENU_OTHER_COMMENT = 888;

	/**
	 * The top-right menu waits until a post is loaded. The author area opens a user space only
	 * while the arrow is visible. The "more" text restores the loading footer, so the next scroll
	 * to the end retries.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topRightLayout:
			if (status == null) {
				return;
			}
			showMenu(MENU_STATUS);
			break;
		case R.id.sendImage:
			sendComment();
			break;
		case R.id.user_info_layout:
			if (arrowView.getVisibility() == View.VISIBLE) {
				UserSpaceInfoActivity.launch(this, status.getTitle());
			}
			break;
		case R.id.moreTxt:
			moreTextView.setVisibility(View.GONE);
			moreLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.agreeBtn:
			handleStatusAction(MENU_AGREE);
			break;
		case R.id.refuseBtn:
			handleStatusAction(MENU_REFUSE);
			break;
		case R.id.ignoreBtn:
			handleStatusAction(MENU_IGNORE);
			break;
		default:
			break;
		}
	}

	/**
	 * Sends the agree, refuse or ignore choice for a rating-6 post through WeakAsyncTask, with the
	 * same loading dialog and cancel wiring as the other jobs.
	 */
	private void handleStatusAction(int action) {
		WeakAsyncTask.AsyncBuilder<FamilyStatusContentActivity, Message> hBuilder = WeakAsyncTask.AsyncFactory.create(this);
		hBuilder.setPreExecute((Consumer<FamilyStatusContentActivity>) activity -> {
			activity.showLoadingDialog(() -> hBuilder.cancel());
		}).setAsyncExec(activity -> {
			return activity.sendReport(action);
		}).setDoneCallback((activity, msg) -> {
			onReplyDone(activity, msg);
		}).start();
	}

	/**
	 * Passes the post's `getTitle()` value with the family and user ids. A sort type of 0 closes
	 * the screen with result 1; otherwise the keyword becomes the failure toast text.
	 */
	private Message sendReport(int action) {
		Message msg = Message.obtain();
		msg.what = -1000;
		try {
			ListQuery ret = statusService.handleJoinRequest(familyId, currentUserId, status.getTitle(), action);
			if (ret != null) {
				if (ret.getSortType() == 0) {
					msg.what = MSG_REPLY_OK;
				} else {
					msg.what = MSG_REPLY_FAIL;
					msg.obj = ret.getKeyword();
				}
			} else {
				msg.what = MSG_REPLY_FAIL;
			}
		} catch (NetworkException e) {
			msg.what = MSG_REQUEST_FAILED;
		} catch (DataFetchException e) {
			msg.what = MSG_REPLY_FAIL;
		}
		return msg;
	}

	/**
	 * Puts "detail_res" into the result intent before finishing, for callers that used
	 * `openDetailForResult`.
	 */
	private void finishWithResult(int result) {
		Intent intent = new Intent();
		intent.putExtra("detail_res", result);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * A null list shows the fetch-failure tip and an empty list the no-comment tip; only a
	 * non-empty list with a live adapter is bound.
	 */
	private void refreshCommentList() {
		if (commentList != null) {
			if (commentList.size() > 0 && commentAdapter != null) {
				commentAdapter.setComments(commentList);
				commentAdapter.notifyDataSetChanged();
			} else {
				showEmptyTip(AppUtils.getStringRes(R.string.no_people_comment));
			}
		} else {
			showEmptyTip(AppUtils.getStringRes(R.string.get_comment_fail));
		}
	}

	/**
	 * The activity itself takes the link and keyword callbacks, handled in `onNameChanged`,
	 * `onUrlChanged`, `onRoomLinkClick` and `onTitleChanged` below.
	 */
	private void initRichText() {
		richTextHelper = new RichTextBuilder();
		richTextHelper.setLinkListener(this);
		richTextHelper.setKeywordListener(this);
	}

	/**
	 * Both footer parts start hidden; handler case 3 first makes the loading part visible after
	 * the first page.
	 */
	private void initFooter() {
		footerView = LayoutInflater.from(this).inflate(R.layout.footer_more_view, null);
		moreLayout = (LinearLayout) footerView.findViewById(R.id.moreLayout);
		moreLayout.setVisibility(View.GONE);
		moreTextView = (TextView) footerView.findViewById(R.id.moreTxt);
		moreTextView.setVisibility(View.GONE);
		moreTextView.setOnClickListener(this);
	}

	/**
	 * The comment area starts visible in both modes; `updateFunctionVisibility` sets its real
	 * visibility once the post loads.
	 */
	private void initHeader() {
		headerView = LayoutInflater.from(this).inflate(R.layout.family_statuses_detail_head_layout, null);
		userInfoLayout = headerView.findViewById(R.id.user_info_layout);
		userInfoLayout.setOnClickListener(this);
		arrowView = (ImageView) headerView.findViewById(R.id.arrowImg);
		commentCountView = (TextView) headerView.findViewById(R.id.commentBangTv);
		listMessageView = (TextView) headerView.findViewById(R.id.listViewMsg);
		LinearLayout layout = (LinearLayout) headerView.findViewById(R.id.listLayout);
		listLayout = layout;
		if (transformed) {
			layout.setVisibility(View.VISIBLE);
		} else {
			layout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Back with non-blank input clears the input and keyboard and consumes the key; with blank
	 * input, back behaves normally and can close the screen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			String newText = inputView.getText().toString();
			if (newText != null && newText.trim().length() > 0) {
				hideKeyboard();
				resetInput();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private ReportHelper reportHelper = null;

	/**
	 * Unbinds this controller while paused, so player callbacks do not reach a hidden screen.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		PlayerManager.getInstance().bindPlaybackView(null);
	}

	/**
	 * Re-binds for player callbacks, picks up a login made elsewhere, and redraws the play icons
	 * to match playback that changed meanwhile.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		PlayerManager.getInstance().bindPlaybackView(this);
		currentUserId = AccountDbManager.getInstance().getCurrentUserId();
		refreshPlayStates();
	}

	/**
	 * Paging is triggered from `onScrollStateChanged` instead, so plain scroll ticks start
	 * nothing.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	/**
	 * The last position is the footer, since the count includes header and footer: with 10
	 * comments, a count of 12 triggers when position 11 is visible. The footer's loading part must
	 * also be VISIBLE.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (noMoreData)
			return;
		if (view.getLastVisiblePosition() == view.getCount() - 1 && moreLayout.getVisibility() == View.VISIBLE) {
			loadMoreComments();
		}
	}

	/**
	 * A non-blank player link containing "id=" opens the player with everything after the first
	 * "id="; for example "...?id=abc" gives "abc". A player link with an empty id, a player link
	 * without "id=", or any other link opens the web view. A blank link opens the player using the
	 * name.
	 */
	@Override
	public void onNameChanged(String name, String link) {
		if (link != null && link.trim().length() > 0) {
			if (AppUtils.isPlayerUrl(link)) {
				if (link.contains("id=")) {
					String id = link.substring(link.indexOf("id=") + 3);
					if (id != null && id.trim().length() > 0) {
						OnlinePlayerActivity.start(this, id, false);
					} else {
						openWebView(link);
					}
				} else {
					openWebView(link);
				}
			} else {
				openWebView(link);
			}
		} else {
			OnlinePlayerActivity.start(this, name, false);
		}
	}

	/**
	 * The value is passed straight to the user-space screen as a user id.
	 */
	@Override
	public void onUrlChanged(String url) {
		UserSpaceInfoActivity.launch(this, url);
	}

	@Override
	public void onRoomLinkClick(String keyword) {
		LiveMainActivity.enterLiveRoom(this, keyword);
	}

	@Override
	public void onTitleChanged(String title) {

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
	public void seekTo(int msec) {

	}

	@Override
	public void next() {

	}

	@Override
	public void restart() {

	}

	@Override
	public void playItem(SongRequest song) {

	}

	@Override
	public void setVolume(int volume) {

	}

	/**
	 * The only `PlaybackController` callback here that does anything; it redraws the play icons.
	 */
	@Override
	public void setMuted(boolean muted) {
		refreshPlayStates();
	}

	/**
	 * When `lastIndex` is 0, or in `transformed` mode with both URLs present, the source opens as
	 * another detail screen. `backHome` is false there, so that screen fetches the source by id.
	 * Otherwise the talent-space detail screen opens with that id.
	 */
	private void openSourceStatus() {
		if (status.lastIndex == 0 || (transformed && status.getPreviewUrl() != null && status.getDownloadUrl() != null)) {
			openDetail(this, status.getDownloadUrl(), familyId, false, status);
		} else {
			TalentSpaceStatusContentActivity.start(FamilyStatusContentActivity.this, status.getDownloadUrl(), 0, null);
		}
	}
}
