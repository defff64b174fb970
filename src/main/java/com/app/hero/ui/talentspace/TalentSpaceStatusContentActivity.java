/*
 * Shows one status (an Order) in a header above a list that switches between its reposts (listMode
 * 100) and its comments (listMode 101). The status comes from the launching Intent or is fetched
 * through TalentSpaceRouter. Network work runs in WeakAsyncTask workers that return a Message, and
 * each result reaches handleResult on the main thread, either through a done callback or through
 * uiHandler. Both lists, their page numbers, end flags and counts are fields shared by the workers
 * and the UI code; listMode is captured before a request so that a result for a tab the user has
 * left is dropped. onCreate must build the views in its fixed order before loadInitial runs.
 */
package com.app.hero.ui.talentspace;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.download2.AccountDbManager;
import app.ui.adapter4.SpaceContentAdapter;
import api.AlbumApi;
import app.emoji.bean.ScanOptions;
import app.room.callback.TextListener;
import app.ui.dialog.DialogResultListener;
import app.ui.dialog.IndexSelectListener;
import app.ui.dialog.IosAlertDialog;
import app.ui.dialog.IosListDialog;
import app.ui.dialog.ReportHelper;
import app.error.NetworkException;
import app.async.function.Consumer;
import app.http.CommentCallback;
import app.http.TalentSpaceRouter;
import app.image.ImageLoader;
import app.listener.TextCallback;
import app.account.binding.LoginLauncher;
import app.model5.SongRequest;
import app.order.Config;
import app.order.Item;
import app.order.Order;
import app.order.SongDetail;
import app.order.SongListPage;
import app.order.SongListResult;
import app.order.UrlInfo;
import app.overlay.PlayerManager;
import app.karaoke.playlist.PlaybackController;
import app.task.WeakAsyncTask;
import app.clipboard.ClipboardHelper;
import app.util2.AppUtils;
import app.util2.DataCacheUtil;
import app.util2.RichTextBuilder;
import app.util2.ToastDialogHelper;

import com.app.hero.ui.R;
import com.app.hero.ui.album.AlbumThumbCommentDetailActivity;
import com.app.hero.ui.album.song.AlbumDetailActivity;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.customview.EditLayoutView;
import com.app.hero.ui.live.LiveMainActivity;
import com.app.hero.ui.onlineplayer.OnlinePlayerActivity;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;
import java.util.List;

public class TalentSpaceStatusContentActivity extends SwipeBackActivity
        implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemLongClickListener,
        TextCallback, TextListener, PlaybackController, EditLayoutView.DismissListener {
    /** 编辑布局 */
    private EditLayoutView editLayout;
    /**
     * Message.what codes read by handleResult. noneCode (-1) is also the value that failed status
     * loads and failed deletes put in msg.what, so those failures show the network-error text. The
     * -1000 placeholder set at the start of each worker matches no case and falls through to
     * default.
     */
    private final int noneCode = -1, loadDoneCode = 1, loadFailCode = 2, loadCommentsCode = 3, loadRepostCode = 4;
    private final int loadMoreCode = 5, loadMoreErrorCode = 6, deleteFailCode = 8, deleteDoneCode = 9;
    /**
     * Token in the two count formats that refreshCounts replaces with the current number.
     */
    private final String countPlaceholder = "num";
    /**
     * With commentCount 12, commentCountFormat becomes comment_str followed by "(12)". The repost
     * format has a space before the parenthesis.
     */
    private final String commentCountFormat = AppUtils.getStringRes(R.string.comment_str) + "(num)", repostCountFormat = AppUtils.getStringRes(R.string.repost_str) + " (num)";
    private View headView = null;//头视图
    private View userInfoLayout = null;//头像区域
    private ImageView arrowImg = null;//头像右箭头
    private TextView repostBangTv = null;//转发文本
    private TextView commentBangTv = null;//评论文本
    private View lineView = null;
    private ImageView repostIcon = null;//转发图标
    private ImageView commentIcon = null;//评论图标
    private TextView emptyMsgTv = null;//提示信息
    private View footerView = null;
    private LinearLayout moreLayout = null;//加载更多布局
    private TextView moreTxt = null;//加载更多文本
    /**
     * Display kind derived from statusesType by parseStatusType: 4, 2 or 3. It stays 2 when no
     * mode check matches.
     */
    private int statusType = 2;
    private String currentUserId = null;
    private LinearLayout progressLayout = null;//加载布局
    private TextView netErrorTv = null;//网络错误文本
    private TextView titleTv = null;//标题文本
    private ListView listView = null;
    private View functionLayout = null;
    private ImageView leftImg = null;
    private TextView leftTv = null;
    private ImageView rightImg = null;
    private TextView rightTv = null;
    /**
     * 100 is the repost tab and 101 is the comment tab; the page opens on comments.
     */
    private int listMode = 101;
    /**
     * Row index into the active list (list position minus the header), set on long press and read
     * by reply, report and delete.
     */
    private int selectedIndex = 0;
    private RichTextBuilder textFormatter = null;
    private TalentSpaceRouter statusApi = null;
    private SpaceContentAdapter adapter = null;
    /**
     * Blocks a second next-page request while one is in flight. onScrollStateChanged sets it and
     * handleResult clears it on every load-more outcome.
     */
    private boolean loadingMore = false;//是否正在加载更多
    /**
     * Set from statusInfo.getAddressLine1() when the status is bound; isCurrentPlaying compares it
     * with the signed-in user.
     */
    private String playingUserId = null;
    private int statusesType = 0;
    private String statusesId = "";
    private List<Object> repostList = null;//转发列表
    private List<Object> commentList = null;//评论列表
    private Order statusInfo = null;
    /**
     * Set once a page shorter than AppUtils.PAGE_SIZE arrives, which stops further
     * scroll-triggered paging for that tab.
     */
    private boolean repostEnd = false, commentEnd = false;
    private int repostCount = 0, commentCount = 0;
    /**
     * Last page loaded for each list. The first page is 1, and the next request asks for page + 1.
     */
    private int repostPage = 1, commentPage = 1;
    private int lastIndex = -1;
    private int zeroValue = 0;
    /**
     * handleResult maps repostRequestCode to togglePlayback.
     */
    private final int repostRequestCode = 1818, commentRequestCode = 1919;

    private AlbumApi pendingShare = null;
    /**
     * Items that shareRepostPending turns into a playlist; each one is tagged with shareSongId.
     */
    private ArrayList<Item> pendingItems = null;
    private String shareSongId = null;
    /**
     * 处理评论点击
     */
    private CommentCallback actionListener = new CommentCallback() {
        @Override
        public void onCommentSent(String data, String songId, String statusId, int dataType) {
            if (currentUserId != null && currentUserId.length() > 0) {
                editLayout.showCommentInput(statusInfo.getTitle(), 1, data, songId, statusId, TalentSpaceStatusContentActivity.this);
            } else {
                showLoginDialog();
            }
        }

        @Override
        public void onError(String errorMsg) {
            statusApi.openUserSpaceScreen(TalentSpaceStatusContentActivity.this, errorMsg, statusesId, statusesType, buildExtraParams());
        }
    };
    private ReportHelper commentSender = null;
    /**
     * Main-looper handler for codes posted without a worker. Once the activity is destroyed,
     * messages are dropped so views are not touched after teardown.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (destroyed) return;
            handleResult(msg);
        }
    };

    /**
     * 举报评论
     */
    private void reportComment(int index) {
        // The helper is created lazily and reused for later reports.
        if (commentSender == null)
            commentSender = new ReportHelper(TalentSpaceStatusContentActivity.this);
        // Reads the comment at selectedIndex; the index argument is not used.
        SongDetail commentItem = (SongDetail) commentList.get(selectedIndex);
        commentSender.setReportArgs(currentUserId, commentItem.getSingerName(), 1, 0, "0", "0", commentItem.getFileUrl(), commentItem.getSongId());
        commentSender.showReportDialog();
    }

    private Message deleteCommentMessage(String id) {
        Message msg = Message.obtain();
        msg.what = -1000;
        try {
            // Runs on the worker thread. A count of 0 maps to deleteDoneCode and any other count
            // to deleteFailCode; a NetworkException sets -1, which handleResult treats as
            // noneCode.
            int count = statusApi.getCountByKey(currentUserId, id, "0");
            if (count == 0) msg.what = deleteDoneCode;
            else msg.what = deleteFailCode;
        } catch (NetworkException e) {
            e.printStackTrace();
            msg.what = -1;
        }
        return msg;
    }

    /**
     * These static helpers receive the activity from WeakAsyncTask as a parameter instead of using
     * this.
     */
    private static Message deleteCommentTaskBody(String id, TalentSpaceStatusContentActivity act) {
        return act.deleteCommentMessage(id);
    }

    private static void cancelDeleteTask(WeakAsyncTask.AsyncBuilder<TalentSpaceStatusContentActivity, Message> b) {
        b.cancel();
    }

    private static void finishDeleteComment(TalentSpaceStatusContentActivity act, Message msg) {
        // Checks that the activity is still alive before closing the dialog or touching views.
        if (!act.isFinishing() && !act.destroyed) {
            act.dismissLoadingDialog();
            act.handleResult(msg);
        }
    }

    private static void scheduleDeleteTask(WeakAsyncTask.AsyncBuilder<TalentSpaceStatusContentActivity, Message> b, TalentSpaceStatusContentActivity act) {
        // Cancelling the loading dialog cancels the delete request.
        act.showLoadingDialog(() -> cancelDeleteTask(b));
    }

    private void deleteCommentTask(String id) {
        // The builder is kept in a local variable so the pre-execute lambda can cancel this same
        // task. Order: show loading dialog, run deleteCommentMessage on the worker, then dismiss
        // the dialog and dispatch the result. Reached from confirmClearShare.
        WeakAsyncTask.AsyncBuilder<TalentSpaceStatusContentActivity, Message> b = WeakAsyncTask.factory.<TalentSpaceStatusContentActivity, Message>create(this);
        b.setPreExecute((Consumer<TalentSpaceStatusContentActivity>) act -> scheduleDeleteTask(b, act))
                .setAsyncExec(act -> deleteCommentTaskBody(id, act))
                .setDoneCallback((act, m) -> finishDeleteComment(act, m))
                .start();
    }

    private static Message loadAllTask(TalentSpaceStatusContentActivity act) {
        return act.loadAllMessage();
    }

    private Config buildExtraParams() {
        // Snapshot of the page state (ids, both lists, the status, end flags, counts, pages, tab
        // and scroll position) passed with each TalentSpaceRouter navigation call.
        Config param = new Config();
        param.setCursor(statusesType);
        param.setLabel(statusesId);
        param.setPrimaryItems(repostList);
        param.setExtraItems(commentList);
        param.setOrder(statusInfo);
        param.setEnabled(repostEnd);
        param.setDirty(commentEnd);
        param.setOffset(repostCount);
        param.setLimit(commentCount);
        param.setStep(commentPage);
        // Repost page goes into scale and comment page into step; counts and end flags are split
        // the same way between offset/limit and enabled/dirty.
        param.setScale(repostPage);
        param.setThreshold(listMode);
        // Start and end hold the first visible row and its top offset, so the list position can be
        // restored.
        param.setStart(AppUtils.getFirstVisiblePosition(listView));
        param.setEnd(AppUtils.getListTopOffset(listView));
        return param;
    }

    private static void showLoadingTask(TalentSpaceStatusContentActivity act) {
        act.showLoadingRepost();
    }

    private static void finishLoadStatus(TalentSpaceStatusContentActivity act, Message msg) {
        if (!act.isFinishing() && !act.destroyed) {
            // Hides the full-screen progress that loadInitial showed, then dispatches
            // loadDoneCode, loadFailCode or noneCode.
            act.progressLayout.setVisibility(View.GONE);
            act.handleResult(msg);
        }
    }

    /**
     * 转发
     */
    private void repostStatus() {
        // For statusType 3, either warns when the state text contains the del_org_share marker or
        // navigates with mode 4 to the item named by the tracking code. Other types open the
        // repost editor; its boolean is true only when the state text is non-blank.
        if (statusInfo == null) return;
        if (statusType == 3) {
            if (statusInfo.getState() != null && statusInfo.getState().contains(AppUtils.getStringRes(R.string.del_org_share))) {
                ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.org_share_del_no_look_detail));
                return;
            }
            // Mode 4 and the tracking code select the target; buildExtraParams carries the current
            // page state along.
            statusApi.openStatusContent(TalentSpaceStatusContentActivity.this, statusInfo.getTrackingCode(), 4, statusesId, statusesType, buildExtraParams());
        } else if (statusInfo.getState() != null && statusInfo.getState().trim().length() > 0) {
            editLayout.showRepostInput(statusInfo.getTitle(), 3, statusInfo.getState(), statusInfo.getNotes(), true, this);
        } else {
            editLayout.showRepostInput(statusInfo.getTitle(), 3, statusInfo.getState(), statusInfo.getNotes(), false, this);
        }
    }

    /**
     * 评论
     */
    private void shareStatus() {
        // Opens the comment editor. Type 3 passes the tracking code with mode 1 and the state and
        // notes; other types pass the title twice with mode 2 and no extra fields.
        if (statusInfo == null) return;
        if (statusType == 3) {
            editLayout.showCommentInput(statusInfo.getTrackingCode(), 1, statusInfo.getTitle(), statusInfo.getState(), statusInfo.getNotes(), TalentSpaceStatusContentActivity.this);
        } else if (statusInfo != null) {
            editLayout.showCommentInput(statusInfo.getTitle(), 2, statusInfo.getTitle(), null, null, TalentSpaceStatusContentActivity.this);
        }
    }

    /**
     * 播放或暂停
     */
    private void togglePlay(String songId) {
        // Blank ids are ignored, so a header without a song never reaches the player.
        if (songId == null || songId.trim().length() <= 0) {
            return;
        }
        // Verified statuses take the album path. The playlist id and shareSongId become
        // getDeliveryTo(), and the song key comes from getAddressLine1() when quantity is 4 or 8,
        // otherwise from getZipCode().
        if (statusInfo.isVerified()) {
            shareSongId = statusInfo.getDeliveryTo();
            PlayerManager.getInstance().pendingPlaylistId = statusInfo.getDeliveryTo();
            if (statusInfo.getQuantity() != 4 && statusInfo.getQuantity() != 8) {
                PlayerManager.getInstance().pendingSongKey = statusInfo.getZipCode();
            } else {
                PlayerManager.getInstance().pendingSongKey = statusInfo.getAddressLine1();
            }
            // This task has only a done callback, whose message goes through finishPlayAction into
            // handleResult.
            WeakAsyncTask.factory.<TalentSpaceStatusContentActivity, Message>create(this)
                    .setDoneCallback((act, m) -> finishPlayAction(act, m))
                    .start();
        } else {
            // Clears the pending album id so bindPlayIcon matches by current song name instead.
            PlayerManager.getInstance().pendingPlaylistId = null;
            SongRequest song = PlayerManager.getInstance().getCurrentSong();
            // Same song already loaded: state 2 pauses, state 1 resumes, state 4 does nothing, and
            // any other state starts it again. A different song always starts directly.
            if (song != null && songId.equals(song.getName())) {
                if (PlayerManager.getInstance().getPlayState() == 2) {
                    PlayerManager.getInstance().pauseSong();
                } else if (PlayerManager.getInstance().getPlayState() == 1) {
                    PlayerManager.getInstance().resumeOrStart();
                } else {
                    if (PlayerManager.getInstance().getPlayState() == 4) {
                        return;
                    }
                    PlayerManager.getInstance().playSongDirect(statusInfo.toShipment());
                }
            } else {
                PlayerManager.getInstance().playSongDirect(statusInfo.toShipment());
            }
        }
    }

    private static void finishPlayAction(TalentSpaceStatusContentActivity act, Message msg) {
        if (!act.isFinishing() && !act.destroyed) {
            act.handleResult(msg);
        }
    }

    /**
     * 打开专辑详情
     */
    private void openAlbumDetail() {
        Intent intent = new Intent(this, AlbumDetailActivity.class);
        // Owner id follows the same quantity rule as togglePlay: getAddressLine1() for quantity 4
        // or 8, otherwise getZipCode().
        intent.putExtra("userId", statusInfo.getQuantity() != 8 && statusInfo.getQuantity() != 4 ? statusInfo.getZipCode() : statusInfo.getAddressLine1());
        intent.putExtra("albumId", statusInfo.getDeliveryTo());
        startActivity(intent);
    }

    private static void finishLoadRepostsAndComments(TalentSpaceStatusContentActivity act, Message msg) {
        if (!act.isFinishing() && !act.destroyed) {
            act.hideEmptyMsg();
            act.handleResult(msg);
        }
    }

    private static void noopLoadMore(TalentSpaceStatusContentActivity act) {
    }

    private static void finishLoadMoreComments(TalentSpaceStatusContentActivity act, Message msg) {
        if (!act.isFinishing() && !act.destroyed) {
            act.hideEmptyMsg();
            act.handleResult(msg);
        }
    }

    private static void finishLoadMoreReposts(TalentSpaceStatusContentActivity act, Message msg) {
        if (!act.isFinishing() && !act.destroyed) {
            act.hideEmptyMsg();
            act.handleResult(msg);
        }
    }

    private void showLoadingRepost() {
        // Clears the adapter rows and shows the loading text in the header message view; both
        // listMode branches set the same string.
        if (adapter != null) {
            adapter.setItems(null);
            adapter.notifyDataSetChanged();
        }
        if (listMode == 100) emptyMsgTv.setText(AppUtils.getStringRes(R.string.loading));
        else emptyMsgTv.setText(AppUtils.getStringRes(R.string.loading));
        emptyMsgTv.setVisibility(View.VISIBLE);
    }

    private void hideEmptyMsg() {
        emptyMsgTv.setVisibility(View.GONE);
    }

    private static Message loadRepostsPageTask(TalentSpaceStatusContentActivity act) {
        return act.loadRepostsPageMessage();
    }

    /**
     * 显示提示文本
     * @param msg
     */
    private void showEmpty(String msg) {
        // Clears the rows so only the message shows under the header; used for empty lists and
        // failed loads.
        if (adapter != null) {
            adapter.setItems(null);
            adapter.notifyDataSetChanged();
        }
        emptyMsgTv.setText(msg);
        emptyMsgTv.setVisibility(View.VISIBLE);
    }

    /**
     * 首次加载
     */
    private void loadInitial() {
        // Another user's status of type 2 or 3 is loaded on a worker first. loadStatusMessage only
        // fetches when no Order came from the Intent.
        if (!isOwnStatus() && (statusType == 3 || statusType == 2)) {
            listView.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
            WeakAsyncTask.factory.<TalentSpaceStatusContentActivity, Message>create(this).setAsyncExec(act -> loadStatusTask(act))
                    .setDoneCallback((act, msg) -> finishLoadStatus(act, msg)).start();
            return;
        }
        // Own statuses and type 4 skip the fetch and bind straight away with the Order from the
        // Intent.
        uiHandler.sendEmptyMessage(loadDoneCode);
    }

    private boolean isOwnStatus() {
        // Operator precedence groups this as (quantity 9 and tracking code "0") or quantity 0, all
        // under the null check. Example: quantity 9 with tracking code "5" is not own.
        return statusInfo != null && (statusInfo.getQuantity() == 9 && "0".equals(statusInfo.getTrackingCode()) || statusInfo.getQuantity() == 0);
    }

    private static void finishLoadRepostsPage(TalentSpaceStatusContentActivity act, Message msg) {
        if (!act.isFinishing() && !act.destroyed) {
            act.hideEmptyMsg();
            act.handleResult(msg);
        }
    }

    private static void showLoadingRepostTask(TalentSpaceStatusContentActivity act) {
        act.showLoadingRepost();
    }

    private static void showLoadingComment(TalentSpaceStatusContentActivity act) {
        act.showLoadingRepost();
    }

    private static void noopLoadMoreRepost(TalentSpaceStatusContentActivity act) {
    }

    private static Message loadMoreRepostsTask(TalentSpaceStatusContentActivity act) {
        return act.loadMoreRepostsMessage();
    }

    private static Message loadMoreCommentsTask(TalentSpaceStatusContentActivity act) {
        return act.loadMoreCommentsMessage();
    }

    /**
     * 加载更多转发
     * @return
     */
    private Message loadMoreRepostsMessage() {
        // Worker-side next page of reposts. arg1 123 tells handleResult to route the page to
        // appendReposts; repostPage is only advanced there, on the main thread.
        Message msg = Message.obtain();
        msg.what = -1000;
        try {
            SongListPage tmpResult = statusApi.fetchList(statusInfo.getTitle(), repostPage + 1, AppUtils.PAGE_SIZE);
            msg.what = loadMoreCode;
            msg.obj = tmpResult;
            msg.arg1 = 123;
        } catch (NetworkException e) {
            e.printStackTrace();
            msg.what = loadMoreErrorCode;
        }
        return msg;
    }

    /**
     * 加载更多评论
     * @return
     */
    private Message loadMoreCommentsMessage() {
        Message msg = Message.obtain();
        msg.what = -1000;
        try {
            // Requests commentPage + 1; arg1 124 routes the result to appendComments.
            SongListResult tmpResult = statusApi.fetchPage(statusInfo.getTitle(), commentPage + 1, AppUtils.PAGE_SIZE);
            msg.what = loadMoreCode;
            msg.obj = tmpResult;
            msg.arg1 = 124;
        } catch (NetworkException e) {
            e.printStackTrace();
            msg.what = loadMoreErrorCode;
        }
        // loadingMore stays set on the worker thread. handleResult clears it on the main thread.
        return msg;
    }

    /**
     * 追加评论
     * @param msg
     */
    private void appendComments(Message msg) {
        // Main-thread half of comment paging. The page counter advances even for a null or empty
        // result, and a result shorter than AppUtils.PAGE_SIZE marks the end. Example: a page
        // holding fewer items than PAGE_SIZE appends them and sets commentEnd.
        if (msg == null) return;
        SongListResult tmpResult = (SongListResult) msg.obj;
        commentPage++;
        if (tmpResult == null || tmpResult.getSongs() == null || tmpResult.getSongs().size() < AppUtils.PAGE_SIZE) {
            this.commentEnd = true;
        }
        if (tmpResult != null && tmpResult.getSongs() != null && tmpResult.getSongs().size() > 0) {
            // The list may still be null if no first page succeeded; it is created on demand.
            if (commentList == null) commentList = new ArrayList<>();
            commentList.addAll(tmpResult.getSongs());
        }
    }

    /**
     * 追加转发
     * @param msg
     */
    private void appendReposts(Message msg) {
        // Same rules as appendComments applied to reposts, using getGroups() from the
        // SongListPage.
        if (msg == null) return;
        SongListPage tmpResult = (SongListPage) msg.obj;
        repostPage++;
        if (tmpResult == null || tmpResult.getGroups() == null || tmpResult.getGroups().size() < AppUtils.PAGE_SIZE) {
            this.repostEnd = true;
        }
        if (tmpResult != null && tmpResult.getGroups() != null && tmpResult.getGroups().size() > 0) {
            if (repostList == null) repostList = new ArrayList<>();
            repostList.addAll(tmpResult.getGroups());
        }
    }

    /**
     * 加载第一页评论
     * @return
     */
    private Message loadCommentsPageMessage() {
        // First comment page, run on the worker. It resets paging to page 1, clears or creates
        // commentList and takes commentCount from getTotal().
        Message msg = Message.obtain();
        msg.what = -1000;
        // Tab captured before the request. If the user switched tabs meanwhile, null is returned
        // and handleResult ignores it.
        int state = listMode;
        try {
            commentEnd = false;
            commentPage = 1;
            SongListResult result = statusApi.fetchPage(statusInfo.getTitle(), commentPage, AppUtils.PAGE_SIZE);
            if (result != null) {
                commentCount = result.getTotal();
                if (commentList != null) commentList.clear();
                else commentList = new ArrayList<>();
                if (result.getSongs() != null && result.getSongs().size() > 0) {
                    commentList.addAll(result.getSongs());
                }
            }
            if (listMode != state) return null;
            // loadCommentsCode means "first page ready" for either tab; handleResult looks at
            // listMode to decide what to render.
            msg.what = loadCommentsCode;
        } catch (NetworkException e) {
            e.printStackTrace();
            if (listMode != state) return null;
            // Failure reuses loadRepostCode, which shows the network-error text in the header
            // message.
            msg.what = loadRepostCode;
        }
        return msg;
    }

    /**
     * 加载第一页转发
     * @return
     */
    private Message loadRepostsPageMessage() {
        // First repost page, with the same reset, stale-tab check and result codes as
        // loadCommentsPageMessage.
        Message msg = Message.obtain();
        msg.what = -1000;
        int state = listMode;
        try {
            repostEnd = false;
            repostPage = 1;
            SongListPage songList = statusApi.fetchList(statusInfo.getTitle(), repostPage, AppUtils.PAGE_SIZE);
            if (songList != null) {
                // The repost total is read from getPageIndex() of the result.
                repostCount = songList.getPageIndex();
                if (repostList != null) repostList.clear();
                else repostList = new ArrayList<>();
                repostList.addAll(songList.getGroups());
            }
            if (listMode != state) return null;
            msg.what = loadCommentsCode;
        } catch (NetworkException e) {
            e.printStackTrace();
            if (listMode != state) return null;
            msg.what = loadRepostCode;
        }
        return msg;
    }

    /**
     * 处理加载结果
     * @param msg
     */
    private void handleResult(Message msg) {
        // Main-thread dispatcher for every worker result and every posted code; a null message
        // (stale tab) is skipped.
        if (msg == null) return;
        switch (msg.what) {
            case noneCode:
                // Reached by noneCode (-1) from a failed status load or delete.
                netErrorTv.setVisibility(View.VISIBLE);
                netErrorTv.setText(AppUtils.getStringRes(R.string.net_error));
                break;
            case repostRequestCode:
                this.togglePlayback();
                break;
            case loadDoneCode:
                listView.setVisibility(View.VISIBLE);
                // Binding order: title, author id, action bar, header content, arrow, then the tab
                // bar.
                titleTv.setText(buildTitle(statusInfo.getState()));
                this.playingUserId = statusInfo.getAddressLine1();
                updateFunctionBar();
                bindHeader();
                updateArrow();
                updateBangLayout();
                // Only another user's type-2 status fetches reposts and comments, and it fetches
                // both together.
                if (!isOwnStatus() && statusType == 2) loadDetail();
                break;
            case loadFailCode:
                netErrorTv.setVisibility(View.VISIBLE);
                netErrorTv.setText(AppUtils.getStringRes(R.string.get_data_fail));
                break;
            case loadCommentsCode:
                this.hideEmptyMsg();
                // The end flag is decided for the active tab. With a total of exactly 1, the list
                // ends once it holds that one item; otherwise it ends when the first page is
                // shorter than AppUtils.PAGE_SIZE. Example: a total of 1 and one loaded item sets
                // the end flag.
                if (listMode == 100) {
                    if (repostCount == 1) {
                        if (repostList == null || repostList.size() == repostCount) repostEnd = true;
                    } else {
                        if (repostList == null || repostList.size() < AppUtils.PAGE_SIZE) repostEnd = true;
                    }
                } else {
                    if (commentCount == 1) {
                        if (commentList == null || commentList.size() == commentCount) commentEnd = true;
                    } else {
                        if (commentList == null || commentList.size() < AppUtils.PAGE_SIZE) commentEnd = true;
                    }
                }
                loadingMore = false;
                moreTxt.setVisibility(View.GONE);
                // INVISIBLE at the end hides the footer but keeps its space; the scroll check
                // needs moreLayout VISIBLE to fetch again.
                moreLayout.setVisibility(View.VISIBLE);
                if (listMode == 101 && commentEnd) {
                    moreLayout.setVisibility(View.INVISIBLE);
                }
                if (listMode == 100 && repostEnd) {
                    moreLayout.setVisibility(View.INVISIBLE);
                }
                refreshCounts();
                showList();
                break;
            case loadRepostCode:
                // First-page failure for either tab: shows the network-error text and hides the
                // footer, so scrolling cannot start paging.
                emptyMsgTv.setText(AppUtils.getStringRes(R.string.net_error));
                emptyMsgTv.setVisibility(View.VISIBLE);
                moreTxt.setVisibility(View.GONE);
                this.moreLayout.setVisibility(View.INVISIBLE);
                break;
            case loadMoreCode: {
                // arg1 124 is a comment page and 123 a repost page, set by the load-more workers.
                int cmd = msg.arg1;
                if (cmd == 124) appendComments(msg);
                else if (cmd == 123) appendReposts(msg);
                loadingMore = false;
                moreTxt.setVisibility(View.GONE);
                moreLayout.setVisibility(View.VISIBLE);
                if (listMode == 101 && commentEnd) {
                    moreLayout.setVisibility(View.INVISIBLE);
                }
                if (listMode == 100 && repostEnd) {
                    moreLayout.setVisibility(View.INVISIBLE);
                }
                showList();
                break;
            }
            case loadMoreErrorCode:
                ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.net_error));
                loadingMore = false;
                // Swaps the spinner for the retry text. Tapping moreTxt restores moreLayout, so
                // the next scroll to the bottom retries.
                moreLayout.setVisibility(View.GONE);
                moreTxt.setVisibility(View.VISIBLE);
                break;
            case deleteDoneCode://删除成功
                // Removes the long-pressed row from the active tab, decrements its count and shows
                // the empty text once the list is emptied.
                if (this.listMode == 100) {
                    repostList.remove(selectedIndex);
                    if (repostList == null || repostList.size() == 0) {
                        this.showEmpty(this.getResources().getString(R.string.no_people_repost));
                    }
                    repostCount--;
                } else if (this.listMode == 101) {
                    commentList.remove(selectedIndex);
                    commentCount--;
                    if (commentList == null || commentList.size() == 0) {
                        this.showEmpty(this.getResources().getString(R.string.no_people_comment));
                    }
                }
                // Refreshes both tab labels so the count drops by one, e.g. "(5)" becomes "(4)".
                this.refreshCounts();
                adapter.notifyDataSetChanged();
                ToastDialogHelper.showSuccessToast(AppUtils.getStringRes(R.string.del_succ));
                break;
            case deleteFailCode:
                ToastDialogHelper.showFailToast(AppUtils.getStringRes(R.string.del_fail));
                break;
            default:
                break;
        }
    }

    /**
     * 加载转发和评论
     */
    private Message loadAllMessage() {
        // Reloads both lists from page 1 on the worker, comments first and reposts second. Both
        // fetches finish before either list is changed, so if the second one throws, neither list
        // is touched.
        Message msg = Message.obtain();
        msg.what = -1000;
        int state = listMode;
        try {
            this.repostEnd = false;
            this.repostPage = 1;
            this.commentEnd = false;
            this.commentPage = 1;
            // Falls back to an empty title when no status is set.
            String title = "";
            if (statusInfo != null) title = statusInfo.getTitle();
            SongListResult resultPage = statusApi.fetchPage(title, commentPage, AppUtils.PAGE_SIZE);
            SongListPage songList = statusApi.fetchList(title, repostPage, AppUtils.PAGE_SIZE);
            if (songList != null) {
                repostCount = songList.getPageIndex();
                if (repostList != null) repostList.clear();
                else repostList = new ArrayList<>();
                repostList.addAll(songList.getGroups());
            }
            if (resultPage != null) {
                commentCount = resultPage.getTotal();
                if (commentList != null) commentList.clear();
                else commentList = new ArrayList<>();
                if (resultPage.getSongs() != null && resultPage.getSongs().size() > 0) {
                    commentList.addAll(resultPage.getSongs());
                }
            }
            if (listMode != state) return null;
            // Uses the same "first page ready" code as the single-list loaders.
            msg.what = loadCommentsCode;
        } catch (NetworkException e) {
            e.printStackTrace();
            if (listMode != state) return null;
            msg.what = loadRepostCode;
        }
        return msg;
    }

    private void refreshPlayState() {
        // Refreshes whichever header play icon is on screen: the one inside the reply layout when
        // the status has repost text, otherwise the direct one. Called on resume and from
        // setMuted.
        if (statusInfo == null) return;
        String content = statusInfo.getState();
        if (content != null && content.length() > 0) {
            String songId = statusInfo.getDeliveryTo();
            String name = statusInfo.getDeliveryName();
            if (songId != null && songId.trim().length() > 0 && name != null && name.length() > 0) {
                bindPlayIcon((ImageView) headView.findViewById(R.id.replyRecPlayeStateView), songId);
            }
        } else {
            String songId = statusInfo.getDeliveryTo();
            String name = statusInfo.getDeliveryName();
            if (songId != null && songId.trim().length() > 0 && name != null && name.length() > 0) {
                bindPlayIcon((ImageView) headView.findViewById(R.id.recPlayStateView), songId);
            }
        }
    }

    private static Message loadStatusTask(TalentSpaceStatusContentActivity act) {
        return act.loadStatusMessage();
    }

    private void loadDetail() {
        // Pre-execute shows the loading text; the done callback hides it and dispatches. Also
        // called from onDismiss, so both lists reload after the editor closes.
        WeakAsyncTask.factory.<TalentSpaceStatusContentActivity, Message>create(this).setPreExecute(act -> showLoadingTask(act))
                .setAsyncExec(act -> loadAllTask(act))
                .setDoneCallback((act, msg) -> finishLoadRepostsAndComments(act, msg))
                .start();
    }

    private static Message loadCommentTask(TalentSpaceStatusContentActivity act) {
        return act.loadCommentsPageMessage();
    }

    private static void finishLoadCommentsPage(TalentSpaceStatusContentActivity act, Message msg) {
        if (!act.isFinishing() && !act.destroyed) {
            act.hideEmptyMsg();
            act.handleResult(msg);
        }
    }

    private Message deleteRepostMessage(String key) {
        Message msg = Message.obtain();
        msg.what = -1000;
        try {
            // Same result mapping as deleteCommentMessage, but uses getCount with the single key.
            // Called from confirmClearComments.
            int count = statusApi.getCount(key);
            if (count == 0) msg.what = deleteDoneCode;
            else msg.what = deleteFailCode;
        } catch (NetworkException e) {
            e.printStackTrace();
            msg.what = -1;
        }
        return msg;
    }

    /**
     * 切换播放状态
     */
    private void togglePlayback() {
        // Compares the playing song's token, which shareRepostPending sets to shareSongId, with
        // this status's getDeliveryTo(). A match in state 2 pauses, a match in state 4 does
        // nothing, and anything else plays the pending list again.
        SongRequest playing = PlayerManager.getInstance().getCurrentSong();
        String temp = playing != null ? playing.token : null;
        String token = statusInfo.getDeliveryTo();
        if (token != null && token.equals(temp)) {
            if (PlayerManager.getInstance().getPlayState() == 2) {
                PlayerManager.getInstance().pauseSong();
            } else {
                if (PlayerManager.getInstance().getPlayState() == 4) {
                    return;
                }
                shareRepostPending();
            }
        } else {
            shareRepostPending();
        }
    }

    /**
     * 播放待播列表
     */
    private void shareRepostPending() {
        // Does nothing when there are no pending items. Otherwise it converts each Item, tags it
        // with shareSongId and the status cover fields, then replaces the player's list.
        if (pendingItems != null && pendingItems.size() > 0) {
            ArrayList<SongRequest> songs = new ArrayList<>();
            for (int i = 0; i < pendingItems.size(); i++) {
                SongRequest song = pendingItems.get(i).toShipment();
                song.token = shareSongId;
                if (statusInfo != null) {
                    song.setCoverPath(statusInfo.getAddressLine1());
                    song.setCoverUrl(statusInfo.getState());
                    song.setCoverUrl(statusInfo.getCompany());
                }
                songs.add(song);
            }
            // The player's list is cleared first so the new songs do not mix with the old queue.
            PlayerManager.getInstance().clearPlaylist();
            PlayerManager.getInstance().playSongListWithFlag(this, songs, false);
        }
    }

    private Message loadStatusMessage() {
        Message msg = Message.obtain();
        msg.what = -1000;
        try {
            // Fetches only when the Intent gave no Order; a null result maps to loadFailCode and a
            // network error to -1.
            if (statusInfo == null) {
                statusInfo = loadStatusInfo();
            }
            if (statusInfo != null) {
                msg.what = loadDoneCode;
            } else {
                msg.what = loadFailCode;
            }
        } catch (NetworkException e) {
            e.printStackTrace();
            msg.what = -1;
        }
        return msg;
    }

    private Order loadStatusInfo() throws NetworkException {
        Order info;
        // Type 3 fetches a SongDetail and copies it field by field into a new Order, stamping
        // quantity with statusesType. Other types get an Order straight from getDetail.
        if (statusType == 3) {
            SongDetail tmp = statusApi.getStatus(statusesId);
            if (tmp != null) {
                info = new Order();
                info.setTitle(tmp.getSongId());
                info.setAddressLine1(tmp.getSingerName());
                info.setAddressLine2(tmp.getAlbumName());
                info.setCompany(tmp.getCoverUrl());
                info.setPhone(tmp.getFileUrl());
                info.setNotes(tmp.getLrcUrl());
                info.setState(tmp.getScoreUrl());
                info.setEmail(tmp.getSongAlias());
                info.setPitchUrl(tmp.getPitchUrl());
                info.setMemo(tmp.getTitle());
                info.setZipCode(tmp.getToneUrl());
                info.setDeliveryName(tmp.getDescription());
                info.setDeliveryTo(tmp.getTagList());
                info.setDeliveryNote(tmp.getGenre());
                info.setFlags(tmp.getLevel());
                info.setPriority(tmp.getVersion());
                info.setItems(tmp.getTagNames());
                info.setOptions(tmp.getKeywords());
                // The SongDetail status goes into lineNumber, which bindContent reads to show the
                // lock icons when it is 0.
                info.lineNumber = tmp.status;
                info.setQuantity(statusesType);
            } else {
                info = null;
            }
        } else {
            info = statusApi.getDetail(statusesId);
        }
        return info;
    }

    private String buildTitle(String name) {
        // statusType 4 gives the system-notice title, 3 gives the name followed by di_comment, 2
        // gives the literal detail text; any other value keeps the share title.
        String title = AppUtils.getStringRes(R.string.share);
        if (statusType == 4) {
            title = AppUtils.getStringRes(R.string.system_notice_share);
        } else if (statusType == 3) {
            title = name + AppUtils.getStringRes(R.string.di_comment);
        } else if (statusType == 2) {
            title = "详情";
        }
        return title;
    }

    /**
     * 绑定状态信息
     */
    private void bindHeader() {
        // With no status, reports loadFailCode through the handler instead of binding.
        if (statusInfo == null) {
            this.uiHandler.sendEmptyMessage(loadFailCode);
            return;
        }
        // Fills the header avatar, name and time, then the content area.
        ImageView headImg = (ImageView) headView.findViewById(R.id.headImg);
        TextView nickNameView = (TextView) headView.findViewById(R.id.nameTv);
        TextView timeView = (TextView) headView.findViewById(R.id.timeTv);
        loadAvatar(headImg, statusInfo.getCompany());
        nickNameView.setText(statusInfo.getState());
        timeView.setText(statusInfo.getNotes());
        bindContent();
    }

    private void updateArrow() {
        // The arrow shows except for type 4 or a state equal to the system_notice string; its
        // visibility also decides whether tapping the user area opens the user space.
        if (statusType != 4 && !AppUtils.getStringRes(R.string.system_notice).equals(statusInfo.getState())) {
            arrowImg.setVisibility(View.VISIBLE);
        } else {
            arrowImg.setVisibility(View.GONE);
        }
    }

    private void updateBangLayout() {
        View layout = headView.findViewById(R.id.bangLayout);
        // The repost/comment tab bar only appears for another user's type-2 status, which is also
        // the only case that loads the lists.
        if (!isOwnStatus() && statusType == 2) {
            layout.setVisibility(View.VISIBLE);
            lineView.setVisibility(View.VISIBLE);
            commentIcon.setVisibility(View.VISIBLE);
            repostIcon.setVisibility(View.GONE);
        } else {
            layout.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
            commentIcon.setVisibility(View.GONE);
            repostIcon.setVisibility(View.GONE);
        }
    }

    private void updateFunctionBar() {
        // Type 3 shows "see detail" and "reply comment"; type 2 shows repost and comment; own
        // statuses and type 4 hide the bar.
        if (statusType != 4 && !isOwnStatus()) {
            if (statusType == 3) {
                functionLayout.setVisibility(View.VISIBLE);
                leftImg.setImageResource(R.drawable.status_detail_see_detail);
                leftTv.setText(AppUtils.getStringRes(R.string.look_detail));
                rightImg.setImageResource(R.drawable.status_detail_commment);
                rightTv.setText(AppUtils.getStringRes(R.string.reply_comment));
            } else if (statusType == 2) {
                functionLayout.setVisibility(View.VISIBLE);
                leftImg.setImageResource(R.drawable.status_detail_repost);
                leftTv.setText(AppUtils.getStringRes(R.string.repost_str));
                rightImg.setImageResource(R.drawable.status_detail_commment);
                rightTv.setText(this.getResources().getString(R.string.comment_str));
            } else {
                functionLayout.setVisibility(View.GONE);
            }
        } else {
            functionLayout.setVisibility(View.GONE);
        }
        leftImg.postInvalidate();
        rightImg.postInvalidate();
        leftTv.postInvalidate();
        rightTv.postInvalidate();
    }

    //绑定内容
    private void bindContent() {
        // Fills the header body, which has two variants: a reply layout with its own song card
        // when the status carries repost text (getState non-empty), and a plain song card
        // otherwise.
        TextView contentView = (TextView) headView.findViewById(R.id.content);
        LinearLayout recLayout = (LinearLayout) headView.findViewById(R.id.recLayout);
        ImageView recImg = (ImageView) headView.findViewById(R.id.recIconView);
        ImageView recPlayState = (ImageView) headView.findViewById(R.id.recPlayStateView);
        TextView recSongNameView = (TextView) headView.findViewById(R.id.recSognNameView);
        TextView recZanCountView = (TextView) headView.findViewById(R.id.recZanCountView);
        TextView recListenCountView = (TextView) headView.findViewById(R.id.recListerenCountView);

        //专辑相关
        TextView recSongNumView = (TextView) headView.findViewById(R.id.recSongNumView);
        TextView recPetCountView = (TextView) headView.findViewById(R.id.recPetCountView);
        ImageView recPetIv = (ImageView) headView.findViewById(R.id.recPetIv);
        ImageView recSongLockIv = (ImageView) headView.findViewById(R.id.recSongLockIv);

        LinearLayout replyLayout = (LinearLayout) headView.findViewById(R.id.replyLayout);
        TextView repostTv = (TextView) headView.findViewById(R.id.repost);
        repostTv.setOnClickListener(this);

        LinearLayout replyRecLayout = (LinearLayout) headView.findViewById(R.id.replyRecLayout);
        ImageView replyRecImg = (ImageView) headView.findViewById(R.id.replyRecView);
        ImageView replyRecPlayeStateView = (ImageView) headView.findViewById(R.id.replyRecPlayeStateView);
        TextView replyRecSognNameView = (TextView) headView.findViewById(R.id.replyRecSognNameView);
        TextView replyRecZanCountView = (TextView) headView.findViewById(R.id.replyRecZanCountView);
        TextView replyRecListerenCountView = (TextView) headView.findViewById(R.id.replyRecListerenCountView);

        //专辑相关右侧
        TextView replyRecSongNumView = (TextView) headView.findViewById(R.id.replyRecSongNumView);
        TextView replyRecPetCountView = (TextView) headView.findViewById(R.id.replyRecPetCountView);
        ImageView replyPetIv = (ImageView) headView.findViewById(R.id.replyPetIv);
        ImageView replyRecSongLockIv = (ImageView) headView.findViewById(R.id.replyRecSongLockIv);

        // Verified statuses are shown as albums, with a smaller name, a song count and a second
        // counter.
        if (statusInfo != null && statusInfo.isVerified()) {
            recSongNameView.setTextSize(12.0F);
            replyRecSognNameView.setTextSize(12.0F);
        } else {
            recSongNameView.setTextSize(14.0F);
            replyRecSognNameView.setTextSize(14.0F);
        }

        if (statusInfo != null && statusInfo.isVerified()) {
            recSongNumView.setVisibility(View.VISIBLE);
            recPetIv.setVisibility(View.VISIBLE);
            recPetCountView.setVisibility(View.VISIBLE);
            replyRecSongNumView.setVisibility(View.VISIBLE);
            replyPetIv.setVisibility(View.VISIBLE);
            replyRecPetCountView.setVisibility(View.VISIBLE);

            recSongNumView.setText("共" + statusInfo.getType() + "歌曲");
            replyRecSongNumView.setText("共" + statusInfo.getType() + "歌曲");
            recPetCountView.setText(String.valueOf(statusInfo.getStatus()));
            replyRecPetCountView.setText(String.valueOf(statusInfo.getStatus()));
        } else {
            recSongNumView.setVisibility(View.GONE);
            recPetIv.setVisibility(View.GONE);
            recPetCountView.setVisibility(View.GONE);
            replyRecSongNumView.setVisibility(View.GONE);
            replyPetIv.setVisibility(View.GONE);
            replyRecPetCountView.setVisibility(View.GONE);
        }

        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        // Default body text built with mode 2; it is replaced with mode 6 text when repost text
        // exists and quantity is not 3.
        contentView.setText(textFormatter.buildMessageText(statusInfo.getNotes(), false, statusInfo.getMemo(), 2, statusInfo.getOptions(), 0, 0, statusInfo.getItems()));
        final String content = statusInfo.getState();
        statusInfo.getShippingNote();
        statusInfo.getZipCode();

        if (content != null && content.length() > 0) {//有转发内容
            if (statusInfo.getQuantity() != 3) {
                contentView.setText(textFormatter.buildMessageText(statusInfo.getNotes(), false, statusInfo.getMemo(), 6, null, 0, 0, null));
            }
            replyLayout.setVisibility(View.VISIBLE);
            // lineNumber 0 shows the lock icon on the song card.
            if (statusInfo.lineNumber == 0) {
                replyRecSongLockIv.setVisibility(View.VISIBLE);
            } else {
                replyRecSongLockIv.setVisibility(View.GONE);
            }
            repostTv.setMovementMethod(LinkMovementMethod.getInstance());
            repostTv.setText(textFormatter.buildMessageText(content, false, statusInfo.getMemo(), 2, statusInfo.getOptions(), 0, 0, statusInfo.getItems()));
            recLayout.setVisibility(View.GONE);
            final String url = statusInfo.getDeliveryTo();
            final String name = statusInfo.getDeliveryName();
            // The song card needs both a non-blank id and a non-empty name; otherwise it is
            // hidden.
            if (url != null && url.trim().length() > 0 && name != null && name.length() > 0) {
                replyRecLayout.setVisibility(View.VISIBLE);
                // Verified (album) cards use getTag() for the image and others use getCompany().
                loadAvatar(replyRecImg, statusInfo.isVerified() ? statusInfo.getTag() : statusInfo.getCompany());
                bindPlayIcon(replyRecPlayeStateView, url);
                replyRecSognNameView.setText(name);
                replyRecZanCountView.setText("" + statusInfo.getFlags());
                replyRecListerenCountView.setText("" + statusInfo.getPriority());
                replyRecPlayeStateView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TalentSpaceStatusContentActivity.this.togglePlay(url);
                    }
                });
                replyRecLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the card opens album detail for verified statuses and the online
                        // player for songs; the play icon itself toggles playback.
                        if (TalentSpaceStatusContentActivity.this.statusInfo.isVerified()) {
                            TalentSpaceStatusContentActivity.this.openAlbumDetail();
                        } else {
                            TalentSpaceStatusContentActivity.this.openPlayer(url);
                        }
                    }
                });
            } else {
                replyRecLayout.setVisibility(View.GONE);
            }
        } else {
            replyLayout.setVisibility(View.GONE);
            final String url = statusInfo.getDeliveryTo();
            final String name = statusInfo.getDeliveryName();
            if (url != null && url.trim().length() > 0 && name != null && name.length() > 0) {
                recLayout.setVisibility(View.VISIBLE);
                if (statusInfo.lineNumber == 0) {
                    recSongLockIv.setVisibility(View.VISIBLE);
                } else {
                    recSongLockIv.setVisibility(View.GONE);
                }
                loadAvatar(recImg, statusInfo.isVerified() ? statusInfo.getTag() : statusInfo.getCompany());
                bindPlayIcon(recPlayState, url);
                recSongNameView.setText(name);
                recZanCountView.setText("" + statusInfo.getFlags());
                recListenCountView.setText("" + statusInfo.getPriority());
                recPlayState.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TalentSpaceStatusContentActivity.this.togglePlay(url);
                    }
                });
                recLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (TalentSpaceStatusContentActivity.this.statusInfo.isVerified()) {
                            TalentSpaceStatusContentActivity.this.openAlbumDetail();
                        } else {
                            TalentSpaceStatusContentActivity.this.openPlayer(url);
                        }
                    }
                });
            } else {
                recLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 初始化标题
     */
    private void initTitle() {
        titleTv = (TextView) findViewById(R.id.titleTV);
        // Placeholder title, replaced by buildTitle once the status is bound.
        titleTv.setText(R.string.share);
        View leftLayout = findViewById(R.id.topLeftLayout);
        leftLayout.setVisibility(View.VISIBLE);
        leftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TalentSpaceStatusContentActivity.this.finish();
            }
        });
    }

    /** 长按转发或评论弹出菜单 */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the header, so its long press gives -1 and is ignored.
        selectedIndex = position - 1;
        if (selectedIndex < 0) return false;
        final IosListDialog dialog = new IosListDialog(TalentSpaceStatusContentActivity.this, null);
        IndexSelectListener listener = null;
        if (listMode == 100) {//转发
            final UrlInfo info = (UrlInfo) repostList.get(selectedIndex);
            // The author of a repost (getArtist matches the signed-in user) gets repost and
            // delete; others get repost only.
            if (currentUserId != null && currentUserId.equals(info.getArtist())) {
                dialog.setItems(buildOwnRepostMenu());
                listener = new IndexSelectListener() {
                    @Override
                    public void onIndexSelected(int index) {
                        if (index != 0) {
                            if (index == 1) {
                                TalentSpaceStatusContentActivity.this.confirmClearShare(info.getTitle());
                            }
                        } else {
                            TalentSpaceStatusContentActivity.this.replyToRepost();
                        }
                    }
                };
            } else {
                dialog.setItems(TalentSpaceStatusContentActivity.this.buildOtherRepostMenu());
                listener = new IndexSelectListener() {
                    @Override
                    public void onIndexSelected(int index) {
                        if (index == 0) {
                            TalentSpaceStatusContentActivity.this.replyToRepost();
                        }
                    }
                };
            }
        } else if (listMode == 101) {//评论
            final SongDetail info = (SongDetail) commentList.get(selectedIndex);
            // The status author (isCurrentPlaying) or the comment's author gets copy, reply and
            // delete; everyone else gets copy, reply and report.
            if (isCurrentPlaying() || (currentUserId != null && currentUserId.equals(info.getSingerName()))) {
                dialog.setItems(buildCommentMenu());
                listener = new IndexSelectListener() {
                    @Override
                    public void onIndexSelected(int index) {
                        switch (index) {
                            case 0:
                                ClipboardHelper.copyToClipboard(info.getFileUrl());
                                ToastDialogHelper.showShortToast("已复制");
                                break;
                            case 1:
                                TalentSpaceStatusContentActivity.this.replyToComment();
                                break;
                            case 2:
                                TalentSpaceStatusContentActivity.this.confirmClearComments(info.getSongId());
                                break;
                        }
                    }
                };
            } else {
                dialog.setItems(TalentSpaceStatusContentActivity.this.buildOtherCommentMenu());
                listener = new IndexSelectListener() {
                    @Override
                    public void onIndexSelected(int index) {
                        switch (index) {
                            case 0:
                                ClipboardHelper.copyToClipboard(info.getFileUrl());
                                ToastDialogHelper.showShortToast("已复制");
                                break;
                            case 1:
                                TalentSpaceStatusContentActivity.this.replyToComment();
                                break;
                            case 2:
                                TalentSpaceStatusContentActivity.this.reportComment(index);
                                break;
                        }
                    }
                };
            }
        }
        // Each listener switches on the same ids its menu builder assigned.
        dialog.setListener(listener);
        dialog.show();
        // Returning false leaves the long press unconsumed.
        return false;
    }

    /**
     * 显示登录对话框
     */
    private void showLoginDialog() {
        IosAlertDialog dialog = new IosAlertDialog(this, new DialogResultListener() {
            @Override
            public void onResult(int buttonIndex) {
                // Only button index 1 opens login.
                if (buttonIndex == 1) {
                    TalentSpaceStatusContentActivity.this.openLogin();
                }
            }
        });
        dialog.setTitle(AppUtils.getStringRes(R.string.dia_prompt_str));
        dialog.setMessage(AppUtils.getStringRes(R.string.please_login_account));
        dialog.setButtons(AppUtils.getStringRes(R.string.dia_ok_str), getResources().getString(R.string.dia_cancel_str));
        dialog.show();
    }

    private void openLogin() {
        Bundle bundle = new Bundle();
        // Extra passed to the login screen together with the launcher.
        bundle.putBoolean("start_activity_state", true);
        LoginLauncher launcher = new LoginLauncher(this);
        launcher.putExtras(bundle);
        launcher.start(false);
    }

    /**
     * 回复转发
     */
    private void replyToRepost() {
        // Needs a signed-in user. It opens the repost editor with mode 3 for the repost at
        // selectedIndex, using its title, album and lyric fields.
        if (currentUserId != null && currentUserId.length() > 0) {
            UrlInfo item = (UrlInfo) repostList.get(selectedIndex);
            editLayout.showRepostInput(item.getTitle(), 3, item.getAlbum(), item.getLyricUrl(), true, this);
        } else {
            showLoginDialog();
        }
    }

    /**
     * 回复评论
     */
    private void replyToComment() {
        if (currentUserId != null && currentUserId.length() > 0) {
            // Opens the comment editor with mode 1 for the comment at selectedIndex.
            SongDetail commentItem = (SongDetail) commentList.get(selectedIndex);
            editLayout.showCommentInput(commentItem.getPitchUrl(), 1, commentItem.getSongId(), commentItem.getAlbumName(), commentItem.getFileUrl(), TalentSpaceStatusContentActivity.this);
        } else {
            showLoginDialog();
        }
    }

    private ArrayList<ScanOptions> buildOwnRepostMenu() {
        // ScanOptions ids must match the indices that the onItemLongClick listeners test.
        ArrayList<ScanOptions> itemList = new ArrayList<>();
        itemList.add(new ScanOptions(0, AppUtils.getStringRes(R.string.repost_str)));
        itemList.add(new ScanOptions(1, AppUtils.getStringRes(R.string.delete)));
        return itemList;
    }

    private ArrayList<ScanOptions> buildOtherRepostMenu() {
        ArrayList<ScanOptions> itemList = new ArrayList<>();
        itemList.add(new ScanOptions(0, AppUtils.getStringRes(R.string.repost_str)));
        return itemList;
    }

    private ArrayList<ScanOptions> buildCommentMenu() {
        ArrayList<ScanOptions> itemList = new ArrayList<>();
        itemList.add(new ScanOptions(0, "复制"));
        itemList.add(new ScanOptions(1, AppUtils.getStringRes(R.string.reply)));//回复
        itemList.add(new ScanOptions(2, AppUtils.getStringRes(R.string.delete)));
        return itemList;
    }

    private ArrayList<ScanOptions> buildOtherCommentMenu() {
        ArrayList<ScanOptions> itemList = new ArrayList<>();
        itemList.add(new ScanOptions(0, "复制"));
        itemList.add(new ScanOptions(1, AppUtils.getStringRes(R.string.reply)));//回复
        itemList.add(new ScanOptions(2, AppUtils.getStringRes(R.string.report)));
        return itemList;
    }

    /**
     * 确认删除转发
     * @param shareId
     */
    private void confirmClearShare(final String shareId) {
        // Button index 1 confirms and starts deleteCommentTask with the repost title as key.
        IosAlertDialog dialog = new IosAlertDialog(this, new DialogResultListener() {
            @Override
            public void onResult(int buttonIndex) {
                if (buttonIndex == 1) {
                    TalentSpaceStatusContentActivity.this.deleteCommentTask(shareId);
                }
            }
        });
        dialog.setTitle(AppUtils.getStringRes(R.string.dia_warm_prompt));
        dialog.setMessage(AppUtils.getStringRes(R.string.is_clear_share));
        dialog.enableBothButtons();
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: readIntent fixes statusType, initServices creates statusApi and
        // textFormatter, the header and footer are inflated before findViews adds them to the
        // list, and loadInitial needs all the views.
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.talent_space_statuses_detail_layout);
        ImmersionBar.with(this).keyboardEnable(true).init();
        readIntent();
        this.initServices();
        initTitle();
        inflateHeader();
        setupListeners();
        findViews();
        loadInitial();
    }

    /**
     * 读取Intent
     */
    private void readIntent() {
        Intent intent = this.getIntent();
        statusesId = intent.getStringExtra("statuses_id");
        statusesType = intent.getIntExtra("statuses_type", 0);
        // Alternate-mode (type 3) statuses ignore the serialized Order, so loadStatusInfo rebuilds
        // it from the server.
        if (!Order.isAlternateMode(statusesType)) statusInfo = (Order) intent.getSerializableExtra("statuses");
        this.parseStatusType();
    }

    private void parseStatusType() {
        // Checks run in order and the first match wins; with no match the default 2 stays.
        if (Order.isStandardMode(statusesType)) {
            statusType = 4;
        } else if (Order.isValidCode(statusesType)) {
            statusType = 2;
        } else if (Order.isAlternateMode(statusesType)) {
            statusType = 3;
        }
    }

    /**
     * 初始化服务
     */
    private void initServices() {
        this.statusApi = new TalentSpaceRouter();
        textFormatter = new RichTextBuilder();
        // Link and keyword taps in rich text call back into this activity's TextCallback and
        // TextListener methods.
        textFormatter.setLinkListener(this);
        textFormatter.setKeywordListener(this);
    }

    /**
     * 构建头视图
     */
    private void inflateHeader() {
        // Inflated without a parent because it becomes a ListView header; emptyMsgTv lives here,
        // so loading and empty messages appear under the header.
        headView = LayoutInflater.from(this).inflate(R.layout.talent_space_statuses_detail_head_layout, null);
        userInfoLayout = headView.findViewById(R.id.user_info_layout);
        userInfoLayout.setOnClickListener(this);
        arrowImg = (ImageView) headView.findViewById(R.id.arrowImg);
        repostBangTv = (TextView) headView.findViewById(R.id.repostBangTv);
        repostBangTv.setOnClickListener(this);
        commentBangTv = (TextView) headView.findViewById(R.id.commentBangTv);
        commentBangTv.setOnClickListener(this);
        lineView = headView.findViewById(R.id.view_line);
        commentIcon = (ImageView) headView.findViewById(R.id.iv_comment);
        repostIcon = (ImageView) headView.findViewById(R.id.iv_repost);
        emptyMsgTv = (TextView) headView.findViewById(R.id.listViewMsg);
    }

    /**
     * 切换转发和评论
     * @param flag
     */
    private void switchTab(int flag) {
        // Re-selecting the current tab does nothing. listMode changes before any request, so a
        // result still running for the old tab is discarded.
        if (flag == listMode) return;
        listMode = flag;
        refreshCounts();
        if (listMode == 101) {
            if (commentList != null) {
                // A cached list is just redrawn by posting loadCommentsCode; a list never loaded
                // is fetched as a first page.
                uiHandler.sendEmptyMessage(loadCommentsCode);
            } else {
                WeakAsyncTask.factory.<TalentSpaceStatusContentActivity, Message>create(this).setPreExecute(a -> showLoadingComment(a))
                        .setAsyncExec(a -> loadCommentTask(a))
                        .setDoneCallback((a, m) -> finishLoadCommentsPage(a, m)).start();
            }
        } else if (repostList != null) {
            uiHandler.sendEmptyMessage(loadCommentsCode);
        } else {
            WeakAsyncTask.factory.<TalentSpaceStatusContentActivity, Message>create(this).setPreExecute(a -> showLoadingRepostTask(a))
                    .setAsyncExec(a -> loadRepostsPageTask(a))
                    .setDoneCallback((a, m) -> finishLoadRepostsPage(a, m)).start();
        }
    }

    /**
     * 更新评论和转发数量
     */
    private void refreshCounts() {
        // Fills the counts into both labels, then styles the active tab dark (0xFF333333) and the
        // other grey (0xFF999999), with its underline icon.
        commentBangTv.setText(this.commentCountFormat.replace(countPlaceholder, "" + commentCount));
        repostBangTv.setText(this.repostCountFormat.replace(countPlaceholder, "" + repostCount));
        if (listMode == 101) {
            commentBangTv.setTextColor(0xFF333333);
            repostBangTv.setTextColor(0xFF999999);
            lineView.setVisibility(View.VISIBLE);
            commentIcon.setVisibility(View.VISIBLE);
            repostIcon.setVisibility(View.GONE);
        } else {
            commentBangTv.setTextColor(0xFF999999);
            repostBangTv.setTextColor(0xFF333333);
            lineView.setVisibility(View.VISIBLE);
            repostIcon.setVisibility(View.VISIBLE);
            commentIcon.setVisibility(View.GONE);
        }
    }

    private void setupListeners() {
        // The first visible-frame bottom is the keyboard-closed baseline. When the bottom returns
        // to it, e.g. 1920 to 1100 with the keyboard up and back to 1920, the edit layout is
        // dismissed.
        findViewById(R.id.rootLayout).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            int preHeight = -1;
            int initHeight = -1;

            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                TalentSpaceStatusContentActivity.this.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                if (preHeight < 0) {
                    preHeight = rect.bottom;
                    initHeight = preHeight;
                } else if (preHeight != rect.bottom) {
                    preHeight = rect.bottom;
                    //键盘收起时关闭编辑布局
                    if (preHeight == initHeight && editLayout != null) {
                        editLayout.dismissIfVisible();
                    }
                }
            }
        });

        // The footer must exist before findViews adds it to the list; both of its views start
        // hidden.
        footerView = LayoutInflater.from(this).inflate(R.layout.footer_more_view, null);
        moreLayout = (LinearLayout) footerView.findViewById(R.id.moreLayout);
        this.moreLayout.setVisibility(View.GONE);
        moreTxt = (TextView) footerView.findViewById(R.id.moreTxt);
        moreTxt.setVisibility(View.GONE);
        moreTxt.setOnClickListener(this);
    }

    /**
     * 确认删除评论
     */
    private void confirmClearComments(final String commentId) {
        IosAlertDialog dialog = new IosAlertDialog(this, new DialogResultListener() {
            @Override
            public void onResult(int buttonIndex) {
                if (buttonIndex == 1) {
                    // Mirrors deleteCommentTask but runs deleteRepostMessage with the comment id.
                    WeakAsyncTask.AsyncBuilder<TalentSpaceStatusContentActivity, Message> b = WeakAsyncTask.factory.<TalentSpaceStatusContentActivity, Message>create(TalentSpaceStatusContentActivity.this);
                    // As in deleteCommentTask, cancelling the loading dialog cancels the task. The
                    // done callback closes the dialog only while the activity is still alive.
                    b.setPreExecute((Consumer<TalentSpaceStatusContentActivity>) act -> act.showLoadingDialog(() -> b.cancel()))
                            .setAsyncExec(act -> act.deleteRepostMessage(commentId))
                            .setDoneCallback((act, m) -> {
                                if (!act.isFinishing() && !act.destroyed) {
                                    act.dismissLoadingDialog();
                                    act.handleResult(m);
                                }
                            })
                            .start();
                }
            }
        });
        dialog.setTitle(AppUtils.getStringRes(R.string.dia_warm_prompt));
        dialog.setMessage(AppUtils.getStringRes(R.string.clear_comment));
        dialog.enableBothButtons();
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bottomLeftLayout://转发
                // Both bottom actions need a signed-in user and show the login prompt otherwise.
                if (currentUserId != null && currentUserId.length() > 0) {
                    this.repostStatus();
                    break;
                }
                showLoginDialog();
                break;
            case R.id.bottomRightLayout://评论
                if (currentUserId != null && currentUserId.length() > 0) {
                    this.shareStatus();
                    break;
                }
                showLoginDialog();
                break;
            case R.id.commentBangTv:
                switchTab(101);
                break;
            case R.id.moreTxt:
                // Retry after a load-more error: shows the spinner again so the next scroll to the
                // bottom passes the visibility check.
                moreTxt.setVisibility(View.GONE);
                this.moreLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.repost:
                // A link tap inside the repost text sets this static flag first; it is consumed
                // here so the same tap does not also open the original.
                if (RichTextBuilder.linkClicked) {
                    RichTextBuilder.linkClicked = false;
                    return;
                }
                // Own statuses and standard-mode statuses do not open the original.
                if (statusInfo.getQuantity() == 9 && "0".equals(statusInfo.getTrackingCode())
                        || Order.isStandardMode(statusInfo.getQuantity()) || statusInfo.getQuantity() == 0) {
                    return;
                }
                statusApi.openStatusContent(TalentSpaceStatusContentActivity.this, statusInfo.getTrackingCode(), 4, statusesId, statusesType, buildExtraParams());
                break;
            case R.id.repostBangTv:
                switchTab(100);
                break;
            case R.id.user_info_layout:
                //打开用户个人空间界面
                if (arrowImg.getVisibility() == View.VISIBLE) {
                    statusApi.openUserSpaceScreen(this, statusInfo.getAddressLine1(), statusesId, statusesType, buildExtraParams());
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppUtils.unbindLayout(findViewById(R.id.rootLayout));
        if (this.adapter != null) {
            // Releases adapter resources and drops the reference before the activity goes away.
            adapter.onRefresh();
            adapter = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this activity for player callbacks only while it is in the foreground; onPause
        // unregisters it.
        PlayerManager.getInstance().bindPlaybackView(this);
        // Read on every resume so a login done on another screen takes effect here.
        currentUserId = AccountDbManager.getInstance().getCurrentUserId();
        refreshPlayState();
    }

    @Override
    protected void onPause() {
        super.onPause();
        PlayerManager.getInstance().bindPlaybackView(null);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The adapter is told about scroll state changes even when paging has ended.
        if (adapter != null) adapter.onPageChanged(scrollState);
        if (listMode == 101 && commentEnd) return;
        if (listMode == 100 && repostEnd) return;
        // The last visible position equals count - 1 when the footer is reached, since the count
        // includes the header and footer. Paging only starts while moreLayout is VISIBLE and no
        // request is in flight.
        if (view.getLastVisiblePosition() == view.getCount() - 1 && moreLayout.getVisibility() == View.VISIBLE) {//滑到底部加载更多
            if (listMode == 101) {
                if (commentEnd || loadingMore) return;
                loadingMore = true;
                WeakAsyncTask.factory.<TalentSpaceStatusContentActivity, Message>create(this).setPreExecute(a -> noopLoadMore(a))
                        .setAsyncExec(a -> loadMoreCommentsTask(a))
                        .setDoneCallback((a, m) -> finishLoadMoreComments(a, m)).start();
            } else if (!repostEnd && !loadingMore) {
                loadingMore = true;
                WeakAsyncTask.factory.<TalentSpaceStatusContentActivity, Message>create(this).setPreExecute(a -> noopLoadMoreRepost(a))
                        .setAsyncExec(a -> loadMoreRepostsTask(a))
                        .setDoneCallback((a, m) -> finishLoadMoreReposts(a, m)).start();
            }
        }
    }

    private boolean isCurrentPlaying() {
        // True when the signed-in user is the status author, as set from getAddressLine1() on
        // bind.
        return playingUserId != null && playingUserId.equals(currentUserId);
    }

    private boolean hasUserId() {
        return (currentUserId != null && currentUserId.trim().length() > 0);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    private void findViews() {
        editLayout = (EditLayoutView) findViewById(R.id.editlayout);
        listView = (ListView) findViewById(R.id.listView);
        listView.setOnScrollListener(this);
        listView.setOnItemLongClickListener(this);
        // The footer is added as not selectable; both header and footer are attached before
        // setAdapter.
        listView.addFooterView(footerView, null, false);
        if (adapter == null) {
            adapter = new SpaceContentAdapter(TalentSpaceStatusContentActivity.this, listView, this.actionListener);
        }
        listView.addHeaderView(headView);
        listView.setAdapter(adapter);

        progressLayout = (LinearLayout) findViewById(R.id.progress);
        netErrorTv = (TextView) findViewById(R.id.netErrorTv);
        functionLayout = findViewById(R.id.functionImgLayout);
        leftImg = (ImageView) findViewById(R.id.leftImg);
        leftTv = (TextView) findViewById(R.id.leftTv);
        rightImg = (ImageView) findViewById(R.id.rightImg);
        rightTv = (TextView) findViewById(R.id.rightTv);
        LinearLayout leftLayout = (LinearLayout) findViewById(R.id.bottomLeftLayout);
        LinearLayout rightLayout = (LinearLayout) findViewById(R.id.bottomRightLayout);
        leftLayout.setOnClickListener(this);
        rightLayout.setOnClickListener(this);
    }

    private void showList() {
        // A non-empty list is shown; an empty list gives the "nobody yet" text and a null list
        // (never loaded) the fetch-failure text. The comment adapter also gets the user id and
        // signed-in state for per-row actions.
        if (this.listMode == 101) {
            if (commentList != null) {
                if (commentList.size() > 0 && adapter != null) {
                    adapter.setItems(commentList);
                    adapter.onFilterText(currentUserId);
                    adapter.onLoadingChanged(hasUserId());
                    adapter.notifyDataSetChanged();
                    return;
                }
                showEmpty(AppUtils.getStringRes(R.string.no_people_comment));
            } else {
                showEmpty(AppUtils.getStringRes(R.string.get_comment_fail));
            }
        } else {
            if (repostList != null) {
                if (repostList.size() > 0 && adapter != null) {
                    adapter.setItems(repostList);
                    adapter.notifyDataSetChanged();
                    return;
                }
                showEmpty(AppUtils.getStringRes(R.string.no_people_repost));
            } else {
                showEmpty(AppUtils.getStringRes(R.string.get_repost_fail));
            }
        }
    }

    private void openPlayer(String songId) {
        // Blank song ids are ignored.
        if (songId != null && songId.trim().length() > 0) {
            OnlinePlayerActivity.start(this, songId, false);
        }
    }

    @Override
    public void onRoomLinkClick(String text) {
        LiveMainActivity.enterLiveRoom(this, text);
    }

    @Override
    public void onUrlChanged(String url) {
        statusApi.openUserSpaceScreen(TalentSpaceStatusContentActivity.this, url, statusesId, statusesType, buildExtraParams());
    }

    @Override
    public void onNameChanged(String artist, String info) {
        if (info != null && info.trim().length() > 0) {
            if (AppUtils.isPlayerUrl(info)) {//在线播放器链接
                if (info.contains("id=")) {
                    // Everything after the first "id=" is the song id; an empty remainder falls
                    // back to opening the link as a web page.
                    String id = info.substring(info.indexOf("id=") + 3);
                    if (id != null && id.trim().length() > 0) {
                        OnlinePlayerActivity.start(this, id, false);
                    } else {
                        statusApi.openWebPage(this, info, statusesId, statusesType, buildExtraParams());
                    }
                } else {
                    statusApi.openWebPage(this, info, statusesId, statusesType, buildExtraParams());
                }
            } else if (info.contains("http://kuro/album/u/p")) {//专辑详情
                String albumId = info.substring(21, info.length());
                albumId = albumId != null ? AppUtils.toNumericId(albumId) : "";
                Intent intent = new Intent(this, AlbumDetailActivity.class);
                intent.putExtra("albumId", albumId);
                intent.putExtra("userId", currentUserId);
                startActivity(intent);
            } else if (info.contains("http://kuro/img/u/p")) {//图片评论详情
                String imgUrl = info.substring(19, info.length());
                imgUrl = imgUrl != null ? AppUtils.toNumericId(imgUrl) : null;
                Intent intent = new Intent(this, AlbumThumbCommentDetailActivity.class);
                intent.putExtra("albumId", imgUrl);
                startActivity(intent);
            } else {
                statusApi.openWebPage(this, info, statusesId, statusesType, buildExtraParams());
            }
        } else {
            // Without link text, the artist string is used as the player id.
            OnlinePlayerActivity.start(this, artist, false);
        }
    }

    @Override
    public void seekTo(int val) {
    }

    /**
     * 设置头像
     * @param imgView
     * @param token
     */
    private void loadAvatar(ImageView imgView, String token) {
        // Loads the image named by the token into the view, with a local cache path and the
        // default user icon as placeholder.
        String imgFilePath = DataCacheUtil.INSTANCE.getAppImagePath(token);
        ImageLoader.instance.loadWithPlaceholder(imgView, token, imgFilePath, R.drawable.user_default_icon);
    }

    private void bindPlayIcon(ImageView imgView, String token) {
        // Shows the pause icon only when the token matches the pending album id or the current
        // song name and the player is in state 2; otherwise the play icon.
        String current = PlayerManager.getInstance().pendingPlaylistId;
        if (token != null && token.equals(current)) {
            if (PlayerManager.getInstance().getPlayState() == 2) {
                imgView.setBackgroundResource(R.drawable.song_pause);
            } else {
                imgView.setBackgroundResource(R.drawable.song_play);
            }
        } else {
            SongRequest item = PlayerManager.getInstance().getCurrentSong();
            if (item != null && token != null && token.equals(item.getName())) {
                if (PlayerManager.getInstance().getPlayState() == 2) {
                    imgView.setBackgroundResource(R.drawable.song_pause);
                } else {
                    imgView.setBackgroundResource(R.drawable.song_play);
                }
            } else {
                imgView.setBackgroundResource(R.drawable.song_play);
            }
        }
    }

    public static void start(Activity context, String statusesId, int type, Order order) {
        // Launcher; the three extras are the keys readIntent reads back, and a null context is
        // ignored.
        if (context == null) return;
        Intent intent = new Intent(context, TalentSpaceStatusContentActivity.class);
        intent.putExtra("statuses_id", statusesId);//动态id
        intent.putExtra("statuses_type", type);//动态类型
        intent.putExtra("statuses", order);//动态
        context.startActivity(intent);
    }

    @Override
    public void pause() {
    }

    @Override
    public void play() {
    }

    @Override
    public void onTitleChanged(String info) {
    }

    @Override
    public void stop() {
    }

    @Override
    public void next() {
    }

    @Override
    public void playItem(SongRequest item) {
    }

    @Override
    public void restart() {
    }

    @Override
    public void setMuted(boolean muted) {
        // Used as a hook to refresh the header play icons when the player reports a change.
        refreshPlayState();
    }

    @Override
    public void setVolume(int val) {
    }

    @Override
    public void onDismiss() {
        // Called when the edit layout closes; reloads both lists so a new repost or comment shows
        // up.
        loadDetail();
    }
}
