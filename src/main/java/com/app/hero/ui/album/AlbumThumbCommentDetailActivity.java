/*
 * Shows one album photo's detail page: a header with the poster, the photo, a thumb-up count and a
 * grid of likers, then a paged comment list with an input bar for comments and replies. onCreate
 * either binds a photo passed in the Intent or fetches it by id, and bindAlbumHeader then starts
 * the likers and first-page comment loads. Each network call runs in a WeakAsyncTask that returns
 * a Message; the static handle* callbacks pass it to handleResultMessage on the UI side. Those
 * callbacks share album, comments, likers, commentPage, selectedCommentIndex and commentInputMode
 * with the click, menu and keyboard handlers.
 */
package com.app.hero.ui.album;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.ScreenAdapter;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.talentspace.UserSpaceInfoActivity;
import com.gyf.immersionbar.ImmersionBar;

import album.AlbumGridAdapter;
import album.CommentAdapter;
import album.CommentListener;

import app.download2.AccountDbManager;
import app.emoji.bean.ScanOptions;
import app.ui.dialog.IndexSelectListener;
import app.ui.dialog.IosAlertDialog;
import app.ui.dialog.IosListDialog;
import app.ui.dialog.ReportHelper;
import app.error.DataFetchException;
import app.error.NetworkException;
import app.image.ImageLoader;
import keyboard.KeyboardUtil;
import app.account.binding.LoginLauncher;
import app.export.model.ExportSongInfo;
import app.export.model.SongMetadata;
import app.album.AlbumManager;
import app.task.WeakAsyncTask;
import app.util2.AppLog;
import app.util2.AppUtils;
import app.util2.DataCacheUtil;
import app.util2.ToastDialogHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册详情点赞评论
 */
public class AlbumThumbCommentDetailActivity extends SwipeBackActivity implements View.OnKeyListener, View.OnClickListener,
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener, CommentListener, IndexSelectListener {

    /**
     * Created lazily by whichever background method runs first, then reused by later requests.
     */
    AlbumManager albumService = null;

    /**
     * Result codes carried in Message.what and switched on in handleResultMessage. Values repeat
     * across groups, so the switch matches by number: loadAlbumDetail's msgAlbumOk (0) lands in
     * case msgAlbumLoaded, and its msgNotFound (1) lands in case msgPhotoNotFound.
     */
    private final int msgNetError = -1;
    private final int msgAlbumLoaded = 0;
    private final int msgPhotoNotFound = 1;
    private final int msgLikersLoaded = 0;
    private final int msgLikersEmpty = 1;
    private final int msgLikersFailed = 2;
    private final int msgDeleteOk = 0;
    private final int msgCommentsLoaded = 1;
    private final int msgCommentsEmpty = 2;
    private final int msgCommentsFailed = 3;
    private final int msgThumbUpOk = 4;
    private final int msgUnset = -1;
    private final int msgAlbumOk = 0;
    private final int msgNotFound = 1;
    private final int msgLoadFailed = 2;
    private final int msgLikersPage = 3;
    private final int msgCommentsPage = 4;
    private final int msgCommentsPageLoaded = 5;
    private final int msgGetCommentFail = 6;
    private final int msgDeleteAlbumOk = 7;
    private final int msgDeleteAlbumFail = 8;
    private final int msgThumbUpSucc = 9;
    private final int msgThumbUpFail = 10;
    private final int msgThumbUpAgain = 11;
    private final int msgCancelThumbOk = 12;
    private final int msgCancelThumbFail = 13;
    private final int msgNotThumbYet = 14;
    private final int msgPublishOk = 15;
    private final int msgPublishFail = 16;
    private final int msgReplyOk = 17;
    private final int msgReplyFail = 18;
    private final int msgDeleteCommentOk = 19;
    private final int msgDeleteCommentFail = 20;
    /**
     * Read from AccountDbManager in onCreate and re-read in onResume when blank. Null, blank or
     * "0" counts as not logged in for commenting, replying, reporting and thumbing up.
     */
    private String currentUserId = null;
    /**
     * 点赞用户列表
     */
    private List<SongMetadata> likers = null;
    /**
     * 评论列表
     */
    private List<SongMetadata> comments = null;
    /**
     * Index into comments of the comment being replied to, deleted or reported, or -1 for none.
     * onCommentClick stores the adapter position as is, while onItemClick subtracts one for the
     * list header.
     */
    private int selectedCommentIndex = -1;
    /**
     * 当前输入框输入的是评论还是回复，-1表示当前未输入， 0:评论, 1:回复
     */
    private int commentInputMode = -1;
    private View headerView = null;
    private FrameLayout rootLayout = null;
    private TextView zanTv = null;
    private TextView zanCountTv = null;
    private TextView commentCountTv = null;
    private EditText commentEdit = null;
    private RelativeLayout commentLayout = null;
    private RelativeLayout zanCountLayout = null;
    private RelativeLayout commentCountLayout = null;
    private RelativeLayout cancelCommentLayout = null;
    private RelativeLayout inputLayout = null;
    /**
     * 是否正在加载评论列表
     */
    boolean loadingComments = false;
    /**
     * 是否已经加载完了评论列表
     */
    boolean commentsEnd = false;
    private GridView zanUserGrid = null;
    private AlbumGridAdapter likersAdapter = null;
    private ListView commentListView = null;
    private CommentAdapter commentAdapter = null;
    private LinearLayout progressLayout = null;
    private LinearLayout moreLayout;
    private TextView moreTxt;
    /**
     * Photo id from the "albumId" extra, used only when no serialized album was passed.
     */
    private String albumId = null;
    /**
     * The photo being shown. Its getProgress() is used as the comment count and
     * getDurationSeconds() as the thumb count, and it is returned to the caller in finish().
     */
    private ExportSongInfo album = null;
    /**
     * The caller's list position from the "position" extra, echoed back in the result so the
     * caller can update or remove that row.
     */
    private int albumPosition = -1;
    private int likersPage = 1;
    /**
     * One-based page for fetchAlbumPhotos. It advances only after a non-empty page arrives and
     * goes back to 1 after a comment or reply is posted.
     */
    private int commentPage = 1;
    private View footerView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.album_thumb_comment_layout);
        // keyboardEnable lets the immersive bar resize the layout when the keyboard opens, which
        // listenSoftKeyboard relies on to detect the keyboard through bottom changes.
        ImmersionBar.with(this).keyboardEnable(true).init();
        if (getIntent().hasExtra("albumId")) {
            albumId = getIntent().getStringExtra("albumId");
        }
        if (getIntent().hasExtra("album")) {
            album = (ExportSongInfo) getIntent().getSerializableExtra("album");
        }
        // -1 when the caller passed no position.
        albumPosition = getIntent().getIntExtra("position", -1);
        likers = new ArrayList<SongMetadata>();
        comments = new ArrayList<SongMetadata>();
        // The lists are created and the footer and views are set up before bindAlbumHeader,
        // because it hands the lists to adapters and adds headerView and footerView to the
        // ListView.
        progressLayout = (LinearLayout) findViewById(R.id.progress);
        commentListView = (ListView) findViewById(R.id.listView);
        commentListView.setVisibility(View.VISIBLE);
        currentUserId = AccountDbManager.getInstance().getCurrentUserId();
        initTitleBar();
        initFooter();
        initViews();
        // With a serialized album the header is bound at once. Otherwise the album is fetched by
        // id. If neither extra is present nothing loads and the input bar stays hidden.
        if (album != null) {
            bindAlbumHeader();
        } else {
            if (albumId != null) {
                WeakAsyncTask.AsyncFactory.<AlbumThumbCommentDetailActivity, Message>create(this)
                        .setAsyncExec(c -> loadAlbumTask(c))
                        .setDoneCallback((c, msg) -> AlbumThumbCommentDetailActivity.handleAlbumLoaded(c, msg))
                        .start();
            }
        }
    }

    private static Message loadAlbumTask(final AlbumThumbCommentDetailActivity target) {
        return target.loadAlbumDetail();
    }


    /**
     * loadingComments is cleared before the finishing check, so the scroll listener's guard is
     * released even when the result is discarded.
     */
    private static void handleCommentsLoaded(final AlbumThumbCommentDetailActivity context, final Message msg) {
        context.loadingComments = false;
        // Each handle* callback drops the result once the activity is finishing or destroyed, so
        // views and lists that onDestroy has nulled are never touched.
        if (context.isFinishing() || context.destroyed) {
            return;
        }
        context.dismissLoadingDialog();
        context.handleResultMessage(msg);
    }

    private static void handleLikersLoaded(final AlbumThumbCommentDetailActivity context, final Message msg) {
        if (context.isFinishing() || context.destroyed) {
            return;
        }
        context.dismissLoadingDialog();
        context.handleResultMessage(msg);
    }

    private static void handleAlbumLoaded(final AlbumThumbCommentDetailActivity context, final Message msg) {
        if (context.isFinishing() || context.destroyed) {
            return;
        }
        context.dismissLoadingDialog();
        context.handleResultMessage(msg);
    }

    private static void handleDeleteCommentResult(final AlbumThumbCommentDetailActivity context, final Message msg) {
        if (context.isFinishing() || context.destroyed) {
            return;
        }
        context.dismissLoadingDialog();
        context.handleResultMessage(msg);
    }


    private static void handleThumbUpResult(final AlbumThumbCommentDetailActivity context, final Message msg) {
        if (context.isFinishing() || context.destroyed) {
            return;
        }
        context.dismissLoadingDialog();
        context.handleResultMessage(msg);
    }


    private static void handleThumbToggleResult(final AlbumThumbCommentDetailActivity context, final Message msg) {
        if (context.isFinishing() || context.destroyed) {
            return;
        }
        context.dismissLoadingDialog();
        context.handleResultMessage(msg);
    }


    /**
     * Avatars are cached under the app image path with the user placeholder. Photos are cached
     * under "/album/" with an encoded URL name and the song placeholder.
     */
    private void showImage(final int position, final ImageView iv, final String imageUrl, final boolean isAvatar) {
        if (isAvatar) {
            ImageLoader.loadWithPlaceholder(iv, imageUrl, DataCacheUtil.INSTANCE.getAppImagePath(imageUrl), R.drawable.user_default_icon);
        } else {
            ImageLoader.loadWithPlaceholder(iv, imageUrl, DataCacheUtil.INSTANCE.resolvePath("/album/") + DataCacheUtil.INSTANCE.encodeUrlName(imageUrl), R.drawable.song_default_icon);
        }
    }

    /**
     * Runs on the UI thread for every task result. Any non-null message hides the progress view
     * first. Codes with no case, such as -1000, 2 and 4, only do that.
     */
    private void handleResultMessage(final Message msg) {
        if (msg == null) {
            return;
        }
        progressLayout.setVisibility(View.GONE);
        switch (msg.what) {
            case msgNetError:
                ToastDialogHelper.showWarningToast(getResources().getString(R.string.net_error));
                break;
            case msgAlbumLoaded:
                album = (ExportSongInfo) msg.obj;
                if (album != null) {
                    bindAlbumHeader();
                }
                break;
            case msgPhotoNotFound:
                ToastDialogHelper.showFailToast(getResources().getString(R.string.photo_not_found));
                break;
            // Appends the likers page; an empty or null page leaves the grid unchanged.
            case msgLikersPage:
                final ArrayList<SongMetadata> leaders = (ArrayList<SongMetadata>) msg.obj;
                if (leaders != null && leaders.size() > 0) {
                    likers.addAll(leaders);
                    likersAdapter.notifyDataSetChanged();
                }
                break;
            // commentPage advances only for a non-empty page, so an empty page leaves the next
            // request on the same page. The footer hides once loadComments has set commentsEnd.
            case msgCommentsPageLoaded:
                final ArrayList<SongMetadata> newComments = (ArrayList<SongMetadata>) msg.obj;
                if (newComments != null && newComments.size() > 0) {
                    comments.addAll(newComments);
                    commentAdapter.notifyDataSetChanged();
                    commentPage++;
                }
                hideMoreFooter();
                break;
            case msgGetCommentFail:
                ToastDialogHelper.showFailToast(getResources().getString(R.string.get_comment_fail));
                break;
            // Calls super.finish() directly so this class's finish() override does not replace the
            // "delete_position" result with the album_position result.
            case msgDeleteAlbumOk:
                ToastDialogHelper.showSuccessToast(getResources().getString(R.string.del_succ));
                final Intent intent = new Intent();
                intent.putExtra("delete_position", albumPosition);
                setResult(RESULT_OK, intent);
                super.finish();
                break;
            case msgDeleteAlbumFail:
                ToastDialogHelper.showFailToast(getResources().getString(R.string.del_fail));
                break;
            case msgThumbUpSucc:
                ToastDialogHelper.showSuccessToast(AppUtils.getStringRes(R.string.thumb_up_succ));
                // The thumbed-up user is added locally as a liker row, with the user id stored
                // through setAlbum and the head URL through setArtist, matching how liker rows are
                // read back in the grid click.
                if (currentUserId != null || currentUserId.trim().length() > 0) {
                    final SongMetadata tmpSong = new SongMetadata();
                    tmpSong.setAlbum(currentUserId);
                    final String headUrl = AccountDbManager.getInstance().getHeadUrl(currentUserId);
                    tmpSong.setArtist(headUrl);
                    likers.add(tmpSong);
                }
                likersAdapter.notifyDataSetChanged();
                refreshCounts();
                break;
            case msgThumbUpFail:
                ToastDialogHelper.showFailToast(AppUtils.getStringRes(R.string.thumb_up_fail));
                break;
            case msgThumbUpAgain:
                ToastDialogHelper.showFailToast(AppUtils.getStringRes(R.string.cant_thumb_up_again));
                break;
            case msgCancelThumbOk:
                ToastDialogHelper.showSuccessToast(AppUtils.getStringRes(R.string.cancel_thumb_up_succ));
                // Removes only the first liker row whose getAlbum() equals the current user. The
                // loop breaks right after the removal, so the list is never advanced after it
                // changes.
                if (currentUserId != null || currentUserId.trim().length() > 0) {
                    for (final SongMetadata leader : likers) {
                        if (leader.getAlbum().equals(currentUserId)) {
                            likers.remove(leader);
                            break;
                        }
                    }
                }
                likersAdapter.notifyDataSetChanged();
                refreshCounts();
                break;
            case msgCancelThumbFail:
                ToastDialogHelper.showFailToast(AppUtils.getStringRes(R.string.cancel_thumb_up_fail));
                break;
            case msgNotThumbYet:
                ToastDialogHelper.showFailToast(AppUtils.getStringRes(R.string.not_thumb_up_yet));
                break;
            // After a post the comment count is bumped by one, and the list is emptied and
            // reloaded from page 1 so the new entry appears where the server orders it. For
            // example, a count of 7 becomes 8 before the reload.
            case msgPublishOk:
            case msgReplyOk:
                hideCommentInput();
                if (msg.what == msgPublishOk) {
                    ToastDialogHelper.showSuccessToast(AppUtils
                            .getStringRes(R.string.publish_comment_succ));
                } else if (msg.what == msgReplyOk) {
                    ToastDialogHelper.showSuccessToast(AppUtils.getStringRes(R.string.reply_comment_succ));
                }
                album.setProgress(album.getProgress() + 1);
                comments.clear();
                commentAdapter.notifyDataSetChanged();
                commentPage = 1;
                loadMoreComments();
                refreshCounts();
                break;
            case msgPublishFail:
                ToastDialogHelper.showFailToast(AppUtils.getStringRes(R.string.publish_comment_fail));
                break;
            case msgReplyFail:
                ToastDialogHelper.showFailToast(AppUtils.getStringRes(R.string.reply_comment_fail));
                break;
            case msgDeleteCommentOk: {
                ToastDialogHelper.showSuccessToast(AppUtils.getStringRes(R.string.del_succ));
                // arg1 holds the index captured when the delete was requested. It is checked
                // against the current list again before removal and before the count drops by one.
                final int delIndex = msg.arg1;
                if (delIndex >= 0 && comments != null && comments.size() > delIndex) {
                    album.setProgress(album.getProgress() - 1);
                    comments.remove(delIndex);
                    commentAdapter.notifyDataSetChanged();
                    refreshCounts();
                }
            }
            break;
            case msgDeleteCommentFail:
                ToastDialogHelper.showFailToast(AppUtils.getStringRes(R.string.del_fail));
                break;
            default:
                break;
        }
    }

    /**
     * 唤起评论输入框
     */
    private void showCommentInput() {
        // The login gate is shared with showReplyInput, reportComment and toggleThumbUp.
        if (currentUserId == null || currentUserId.trim().length() == 0
                || "0".equals(currentUserId)) {
            openLogin();
            return;
        }
        if (album != null) {
            // Mode 0 means a new top-level comment. Any earlier reply target is cleared, so
            // sendComment gets index -1.
            commentInputMode = 0;
            selectedCommentIndex = -1;
            showCommentHint(AppUtils.getStringRes(R.string.comment_str));
        }
    }

    /**
     * 唤起回复输入框
     */
    private void showReplyInput() {
        if (currentUserId == null || currentUserId.trim().length() == 0
                || "0".equals(currentUserId)) {
            openLogin();
            return;
        }
        // Needs a valid selection set by a click. Otherwise nothing opens. The hint names the
        // comment's composer.
        if (selectedCommentIndex >= 0 && comments != null && comments.size() > selectedCommentIndex) {
            commentInputMode = 1;
            String sub = comments.get(selectedCommentIndex).getComposer();
            showCommentHint("回复 " + sub + ":");
        }
    }

    /**
     * 监听软键盘拉起或隐藏
     */
    private void listenSoftKeyboard() {
        // The threshold is a third of the screen height; for a 1920 px screen it is 640. A bottom
        // edge that rises by more than that means the keyboard opened, and one that drops by more
        // than that means it closed, which resets the input. Zero bottoms from the first layout
        // pass are ignored.
        final int screenHeight = ScreenAdapter.screenHeight;
        //阈值设置为屏幕高度的1/3
        final int keyboardHeight = screenHeight / 3;
        rootLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > keyboardHeight)) {
                    AppLog.getInstance().logDebug("软键盘弹起");
                } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > keyboardHeight)) {
                    hideCommentInput();
                    AppLog.getInstance().logDebug("软键盘关闭");
                }
            }
        });
    }

    /**
     * 举报评论
     */
    private void reportComment() {
        if (currentUserId == null || currentUserId.trim().length() == 0
                || "0".equals(currentUserId)) {
            openLogin();
            return;
        }
        // Returns without reporting when no comment is selected or the index is past the end of
        // the list.
        if (selectedCommentIndex < 0 || comments == null || comments.size() <= selectedCommentIndex) {
            return;
        }
        final SongMetadata comment = comments.get(selectedCommentIndex);
        final ReportHelper reportHelper = new ReportHelper(this);
        // Passes the commenter's id (getAlbum), the comment's lyricist and title fields, and fixed
        // values to ReportHelper.
        reportHelper.setReportArgs(currentUserId, comment.getAlbum(),
                1, 0, "0", "0", comment.getLyricist(),
                comment.getTitle());
        reportHelper.showReportDialog();
    }

    /**
     * Resets both mode and selection, so a later send without a fresh selection is ignored.
     * clearFocus fires the focus listener, which calls this again once; repeating the reset has no
     * further effect.
     */
    private void hideCommentInput() {
        commentInputMode = -1;
        selectedCommentIndex = -1;
        cancelCommentLayout.setVisibility(View.GONE);
        commentEdit.setHint(AppUtils.getStringRes(R.string.comment_str));
        commentEdit.setText("");
        commentEdit.clearFocus();
        KeyboardUtil.hideKeyboard(commentEdit, this);
    }

    /**
     * Hides the footer only after the last page; otherwise it stays as the trigger for the next
     * load.
     */
    private void hideMoreFooter() {
        if (commentsEnd) {
            moreLayout.setVisibility(View.GONE);
            moreTxt.setVisibility(View.GONE);
        }
    }

    /**
     * menuStyle picks the item set built by buildItemMenu. The dialog reports the choice back
     * through onIndexSelected.
     */
    private void showItemMenu(int menuStyle) {
        final IosListDialog dia = new IosListDialog(this, this);
        dia.setItems(buildItemMenu(menuStyle));
        dia.show();
    }


    /**
     * Starts the login flow with "start_activity_state" true and start(false). onResume re-reads
     * the user id afterwards.
     */
    private void openLogin() {
        final LoginLauncher launcher = new LoginLauncher(this);
        boolean isActivityLaunche = true;
        launcher.putExtra("start_activity_state", isActivityLaunche);
        boolean startPopup = false;
        launcher.start(startPopup);
    }

    /**
     * 点赞或取消点赞
     */
    private void toggleThumbUp() {
        if (currentUserId == null || currentUserId.trim().length() == 0
                || "0".equals(currentUserId)) {
            openLogin();
            return;
        }
        // When isVipOnly() is false a thumb-up is sent through updatePhotoInfo. When it is true a
        // cancel is sent through addPhotoToAlbum. refreshCounts labels the button "取消" or "赞" from
        // the same flag. The header is only attached in bindAlbumHeader, so album is set by the
        // time this is clicked.
        if (!album.isVipOnly()) {
            WeakAsyncTask.AsyncFactory.<AlbumThumbCommentDetailActivity, Message>create(this)
                    .setAsyncExec(c -> thumbUpTaskStart(c))
                    .setDoneCallback((c, msg) -> handleThumbUpResult(c, msg))
                    .start();
        } else {
            WeakAsyncTask.AsyncFactory.<AlbumThumbCommentDetailActivity, Message>create(this)
                    .setAsyncExec(c -> thumbToggleTaskStart(c))
                    .setDoneCallback((c, msg) -> handleThumbToggleResult(c, msg))
                    .start();
        }
    }

    /**
     * A zero count hides its row. Otherwise the count fills the string resource, for example 5
     * thumbs into album_total_thumb_count.
     */
    private void refreshCounts() {
        final String zan = album.isVipOnly() ? "取消" : "赞";
        zanTv.setText(zan);
        if (album.getDurationSeconds() == 0) {
            zanCountLayout.setVisibility(View.GONE);
        } else {
            zanCountLayout.setVisibility(View.VISIBLE);
            final String total = AppUtils
                    .getStringRes(R.string.album_total_thumb_count);
            zanCountTv.setText(String.format(total, album.getDurationSeconds()));
        }
        if (album.getProgress() == 0) {
            commentCountLayout.setVisibility(View.GONE);
        } else {
            commentCountLayout.setVisibility(View.VISIBLE);
            final String total = AppUtils
                    .getStringRes(R.string.album_total_comment_count);
            commentCountTv.setText(String.format(total, album.getProgress()));
        }
    }

    /**
     * 加载更多评论
     */
    private void loadMoreComments() {
        // Has no guard of its own. onScrollStateChanged sets loadingComments before calling, while
        // the footer click and the post-publish reload call it directly.
        WeakAsyncTask.AsyncFactory.<AlbumThumbCommentDetailActivity, Message>create(this)
                .setAsyncExec(c -> loadCommentsTask(c))
                .setDoneCallback((c, msg) -> handleCommentsLoaded(c, msg))
                .start();
    }

    private static Message loadCommentsTask(final AlbumThumbCommentDetailActivity target) {
        return target.loadComments();
    }

    /**
     * Mode, index and text are passed as values, so hideCommentInput, which callers run right
     * after this, cannot change what the background task sends. Mode -1 or empty text sends
     * nothing.
     */
    private void sendComment(int commentMode, int commentIndex, String content) {
        if (commentMode == -1 || content == null || content.length() <= 0) {
            return;
        }
        WeakAsyncTask.AsyncFactory.<AlbumThumbCommentDetailActivity, Message>create(this)
                .setAsyncExec(c -> publishTask(commentMode, commentIndex, content, c))
                .setDoneCallback((c, msg) -> handlePublishResult(c, msg))
                .start();
    }

    private static Message publishTask(int commentMode, int commentIndex, String content,
                                       final AlbumThumbCommentDetailActivity target) {
        return target.publishOrReply(commentMode, commentIndex, content);
    }

    /**
     * Style 0 is the user's own comment, style 1 someone else's comment on the user's own photo,
     * and style 2 any other comment. The first constructor values 1 to 4 match the cases in
     * onIndexSelected; value 0 matches none.
     */
    private ArrayList<ScanOptions> buildItemMenu(int pickMode) {
        final ArrayList<ScanOptions> items = new ArrayList<ScanOptions>();
        if (pickMode == 0) {
            items.add(new ScanOptions(0, "删除我的评论", 14));
            items.add(new ScanOptions(1, "删除"));
        } else if (pickMode == 1) {
            items.add(new ScanOptions(2, "回复"));
            items.add(new ScanOptions(3, "删除"));
        } else if (pickMode == 2) {
            items.add(new ScanOptions(2, "回复"));
            items.add(new ScanOptions(4, "举报"));
        }
        return items;
    }

    private void initViews() {
        // Inflated with no parent because it is later added to the ListView as a header in
        // bindAlbumHeader.
        headerView = LayoutInflater.from(this).inflate(
                R.layout.album_thumb_comment_headview, null);
        final RelativeLayout zanLayout = (RelativeLayout) headerView
                .findViewById(R.id.zan_layout);
        zanTv = (TextView) headerView.findViewById(R.id.zan_tv);
        commentLayout = (RelativeLayout) headerView
                .findViewById(R.id.comment_layout);
        zanCountTv = (TextView) headerView
                .findViewById(R.id.zan_count_tv);
        zanUserGrid = (GridView) headerView
                .findViewById(R.id.zan_user_headview_layout);
        commentCountTv = (TextView) headerView
                .findViewById(R.id.comment_count_tv);
        zanCountLayout = (RelativeLayout) headerView
                .findViewById(R.id.zan_count_layout);
        commentCountLayout = (RelativeLayout) headerView
                .findViewById(R.id.comment_count_layout);
        rootLayout = (FrameLayout) findViewById(R.id.rootLayout);
        final Button sendCommentBtn = (Button) findViewById(R.id.send_msg_btn);
        inputLayout = (RelativeLayout) findViewById(R.id.commentLayout);
        // The input bar stays hidden until bindAlbumHeader has an album to comment on.
        inputLayout.setVisibility(View.GONE);
        cancelCommentLayout = (RelativeLayout) findViewById(R.id.cancelCommentLayout);
        cancelCommentLayout.setVisibility(View.GONE);
        commentEdit = (EditText) findViewById(R.id.comment_edit);
        commentEdit.setFocusable(true);
        commentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hideCommentInput();
                } else {
                    // Focusing the box with no mode set opens a plain comment, including the login
                    // gate. When showCommentHint requests focus the mode is already set, so this
                    // does not re-enter.
                    if (commentInputMode == -1) {
                        showCommentInput();
                    }
                }
            }
        });
        cancelCommentLayout.setOnClickListener(this);
        zanLayout.setOnClickListener(this);
        commentLayout.setOnClickListener(this);
        commentEdit.setOnKeyListener(this);
        sendCommentBtn.setOnClickListener(this);
    }

    /**
     * Called once per album load. A second call would add headerView and footerView again.
     */
    private void bindAlbumHeader() {
        final ImageView photo = (ImageView) headerView
                .findViewById(R.id.headview_iv);
        final TextView nickName = (TextView) headerView
                .findViewById(R.id.nick_name_tv);
        final ImageView albumImg = (ImageView) headerView.findViewById(R.id.album_iv);
        final TextView date = (TextView) headerView.findViewById(R.id.date_tv);
        final TextView album_comment = (TextView) headerView.findViewById(R.id.comment_tv);
        final RelativeLayout deleteLayout = (RelativeLayout) headerView.findViewById(R.id.delete_layout);
        deleteLayout.setOnClickListener(this);
        // getCoverUrl is shown as the poster's avatar and getArtistName as the photo itself.
        showImage(0, photo, album.getCoverUrl(), true);
        showImage(0, albumImg, album.getArtistName(), false);
        // The photo detail carries the poster's nickname as lyricUrl and the thumb count as
        // durationSeconds.
        nickName.setText(album.getLyricUrl());
        date.setText(album.getRemark());
        album_comment.setText(R.string.comment_str);

        // The delete control is shown only when the photo's getFilePath() equals the current user
        // id.
        if (currentUserId != null && currentUserId.equals(album.getFilePath())) {
            deleteLayout.setVisibility(View.VISIBLE);
            deleteLayout.setOnClickListener(this);
        } else {
            deleteLayout.setVisibility(View.GONE);
        }
        refreshCounts();
        inputLayout.setVisibility(View.VISIBLE);
        if (zanUserGrid != null) {
            likersAdapter = new AlbumGridAdapter(this, zanUserGrid, likers);
            zanUserGrid.setAdapter(likersAdapter);
            zanUserGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // Guards against a click arriving after the likers list has changed; the user
                    // id comes from getAlbum().
                    if (likers == null || likers.size() <= position) {
                        return;
                    }
                    final SongMetadata tmpLeader = likers.get(position);
                    final String userId = tmpLeader.getAlbum();
                    UserSpaceInfoActivity.launch(AlbumThumbCommentDetailActivity.this, userId);
                }
            });
        }
        if (commentListView != null) {
            // The header is added before setAdapter, which older ListView versions require. It
            // shifts every comment row down by one position, which onItemClick undoes.
            commentListView.addHeaderView(headerView);
            commentAdapter = new CommentAdapter(this, commentListView, comments, this);
            commentListView.setAdapter(commentAdapter);
            commentListView.addFooterView(footerView);
            commentListView.setOnScrollListener(this);
            commentListView.setOnItemClickListener(this);
        }
        // Likers and the first comment page load in parallel; each result reaches
        // handleResultMessage separately.
        WeakAsyncTask.AsyncFactory.<AlbumThumbCommentDetailActivity, Message>create(this)
                .setAsyncExec(c -> loadLikersTask(c))
                .setDoneCallback((c, msg) -> handleLikersLoaded(c, msg))
                .start();
        loadMoreComments();
    }

    private static Message loadLikersTask(final AlbumThumbCommentDetailActivity target) {
        return target.loadLikers();
    }

    private void initFooter() {
        footerView = LayoutInflater.from(this).inflate(
                R.layout.footer_more_view, null);
        moreLayout = (LinearLayout) footerView.findViewById(R.id.moreLayout);
        // Visible from the start so the first scroll to the bottom can trigger loading.
        // hideMoreFooter removes it after the last page.
        moreLayout.setVisibility(View.VISIBLE);
        moreTxt = (TextView) footerView.findViewById(R.id.moreTxt);
        moreTxt.setOnClickListener(this);

    }

    private void initTitleBar() {
        ((TextView) (findViewById(R.id.titleTV))).setText(AppUtils
                .getStringRes(R.string.album_detail_title));
        final View backTV = findViewById(R.id.topLeftLayout);
        backTV.setVisibility(View.VISIBLE);
        backTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the overridden finish(), so the caller receives the album's updated
                // counts.
                finish();
            }
        });
    }

    private static void handlePublishResult(final AlbumThumbCommentDetailActivity context, final Message msg) {
        if (context.isFinishing() || context.destroyed) {
            return;
        }
        context.dismissLoadingDialog();
        context.handleResultMessage(msg);
    }

    private static void handleDeleteAlbumResult(final AlbumThumbCommentDetailActivity context, final Message msg) {
        if (context.isFinishing() || context.destroyed) {
            return;
        }
        context.dismissLoadingDialog();
        context.handleResultMessage(msg);
    }

    private void onDeleteDialogChoice(int choice) {
        // Only choice 1 starts deletion; any other choice just dismisses.
        if (choice == 1) {
            WeakAsyncTask.AsyncFactory.<AlbumThumbCommentDetailActivity, Message>create(this)
                    .setAsyncExec(c -> deleteAlbumTask(c))
                    .setDoneCallback((c, msg) -> handleDeleteAlbumResult(c, msg))
                    .start();
        }
    }

    @Override
    public void onIndexSelected(int index) {
        // 菜单项：1、3 删除评论，2 回复，4 举报
        switch (index) {
            case 2:
                showReplyInput();
                break;
            case 1:
            // Deletion uses selectedCommentIndex from the click that opened the menu; the task
            // reads it on its own thread.
            case 3:
                WeakAsyncTask.AsyncFactory.<AlbumThumbCommentDetailActivity, Message>create(this)
                        .setAsyncExec(c -> deleteCommentTaskStart(c))
                        .setDoneCallback((c, msg) -> handleDeleteCommentResult(c, msg))
                        .start();
                break;
            case 4:
                reportComment();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCommentClick(int position) {
        // The adapter position is used without a header offset, unlike onItemClick.
        selectedCommentIndex = position;
        if (comments != null && comments.size() > selectedCommentIndex) {
            SongMetadata comment = comments.get(selectedCommentIndex);
            // Own comment gives menu 0; otherwise photo owner gives menu 1; anyone else gets menu
            // 2.
            if (currentUserId != null && currentUserId.equals(comment.getAlbum())) {
                showItemMenu(0);
            } else if (currentUserId != null && currentUserId.equals(album.getFilePath())) {
                showItemMenu(1);
            } else {
                showItemMenu(2);
            }
        }
    }

    @Override
    public void onUserClick(int position) {
        if (comments != null && comments.size() > position) {
            UserSpaceInfoActivity.launch(this, comments.get(position).getAlbum());
        }
    }

    @Override
    public void finish() {
        // Returns the list position and the album so the caller can refresh that row's counts.
        final Intent intent = new Intent();
        intent.putExtra("album_position", albumPosition);
        intent.putExtra("album_from_detail", album);
        setResult(RESULT_OK, intent);
        super.finish();
    }

    private static Message deleteCommentTaskStart(final AlbumThumbCommentDetailActivity target) {
        return target.deleteCommentMessage();
    }

    protected Message deleteCommentMessage() {
        final Message message = Message.obtain();
        // -1000 matches no case in handleResultMessage, so an unexpected status only hides the
        // progress view.
        message.what = -1000;
        if (albumService == null) {
            albumService = new AlbumManager();
        }
        try {
            final int delIndex = selectedCommentIndex;
            if (delIndex >= 0 && comments != null
                    && comments.size() > delIndex) {
                final SongMetadata comment = comments.get(delIndex);
                // The comment's title field is sent to getAlbumStatus. Only status 0 counts as
                // deleted; other statuses keep -1000.
                final int status = albumService.getAlbumStatus(comment
                        .getTitle());
                message.arg1 = delIndex;
                if (status == 0) {
                    message.what = msgDeleteCommentOk;
                }
            }
        } catch (NetworkException e) {
            e.printStackTrace();
            message.what = msgNetError;
        } catch (DataFetchException e) {
            e.printStackTrace();
            message.what = msgDeleteCommentFail;
        }
        return message;
    }

    private static Message thumbUpTaskStart(final AlbumThumbCommentDetailActivity target) {
        return target.thumbToggleMessage();
    }

    protected Message thumbToggleMessage() {
        final Message message = Message.obtain();
        message.what = -1000;
        if (albumService == null) {
            albumService = new AlbumManager();
        }
        try {
            // Status 0 is success, 3 means already thumbed and 4 means the photo is gone. Other
            // statuses fall through with -1000.
            final int status = albumService.updatePhotoInfo(
                    album.getSongName(), currentUserId, album);
            if (status == 0) {
                message.what = msgThumbUpSucc;
            } else if (status == 3) {
                message.what = msgThumbUpAgain;
            } else if (status == 4) {
                message.what = msgPhotoNotFound;
            }
        } catch (DataFetchException e) {
            e.printStackTrace();
            message.what = msgThumbUpFail;
        } catch (NetworkException e) {
            e.printStackTrace();
            message.what = msgNetError;
        }
        return message;
    }

    private static Message thumbToggleTaskStart(final AlbumThumbCommentDetailActivity target) {
        return target.thumbUpTask();
    }

    private Message thumbUpTask() {
        Message message = Message.obtain();
        message.what = -1000;
        if (albumService == null) {
            albumService = new AlbumManager();
        }
        try {
            // Status 0 means the cancel succeeded and 5 means there was no thumb to cancel.
            final int status = albumService.addPhotoToAlbum(album.getSongName(), currentUserId, album);
            if (status == 0) {
                message.what = msgCancelThumbOk;
            } else if (status == 5) {
                message.what = msgNotThumbYet;
            }
        } catch (DataFetchException e) {
            e.printStackTrace();
            message.what = msgCancelThumbFail;
        } catch (NetworkException e) {
            e.printStackTrace();
            message.what = msgNetError;
        }
        return message;
    }

    private Message publishOrReply(int commentMode, int commentIndex, String content) {
        final Message message = Message.obtain();
        message.what = -1000;
        if (albumService == null) {
            albumService = new AlbumManager();
        }
        try {
            if (album != null) {
                // Mode 0 posts a top-level comment. Mode 1 posts a reply carrying the target
                // comment's title and author id, after checking the index is still in range.
                if (commentMode == 0) {
                    final int flag = albumService.removePhotoFromAlbum(currentUserId,
                            album.getSongName(), content);
                    if (flag == 0) {
                        message.what = msgPublishOk;
                    }
                } else if (commentMode == 1 && commentIndex >= 0 && comments != null
                        && comments.size() > commentIndex) {
                    final SongMetadata comment = comments.get(commentIndex);
                    final int flag = albumService.createAlbumPhoto(currentUserId,
                            album.getSongName(), comment.getTitle(), comment.getAlbum(),
                            content);
                    if (flag == 0) {
                        message.what = msgReplyOk;
                    }
                }
            }
        } catch (NetworkException e) {
            e.printStackTrace();
            message.what = msgNetError;
        } catch (DataFetchException e) {
            // A failed reply also reports msgPublishFail, so it shows the publish-failure toast.
            e.printStackTrace();
            message.what = msgPublishFail;
        }
        return message;
    }

    private static Message deleteAlbumTask(final AlbumThumbCommentDetailActivity target) {
        return target.deleteAlbum();
    }

    private Message deleteAlbum() {
        final Message message = Message.obtain();
        message.what = -1000;
        if (albumService == null) {
            albumService = new AlbumManager();
        }
        try {
            // Any non-zero status is reported as a failure toast.
            final int status = albumService.deleteAlbum(album.getSongName(), currentUserId);
            if (status == 0) {
                message.what = msgDeleteAlbumOk;
            } else {
                message.what = msgDeleteAlbumFail;
            }
        } catch (NetworkException e) {
            e.printStackTrace();
            message.what = msgNetError;
        }
        return message;
    }

    private Message loadComments() {
        final Message message = Message.obtain();
        message.what = -1000;
        if (albumService == null) {
            albumService = new AlbumManager();
        }
        try {
            // Runs off the UI thread and updates album and commentsEnd directly before posting the
            // page.
            final List<SongMetadata> tmpComments = albumService.fetchAlbumPhotos(
                    album.getSongName(), commentPage);
            if (tmpComments != null) {
                // The service's lastStatus after this call decides whether more pages exist. Once
                // false, scrolling and the footer stop loading.
                if (!albumService.lastStatus) {
                    commentsEnd = true;
                }
                // Raises the comment count when a page holds more rows than it says, for example 3
                // becoming 10 for a ten-row page. An empty first page resets it to 0.
                if (album.getProgress() < tmpComments.size()) {
                    album.setProgress(tmpComments.size());
                } else if (commentPage == 1 && tmpComments.size() <= 0) {
                    album.setProgress(0);
                }
                message.what = msgCommentsPageLoaded;
                message.obj = tmpComments;
            } else {
                message.what = msgGetCommentFail;
            }
        } catch (DataFetchException e) {
            e.printStackTrace();
            message.what = msgGetCommentFail;
        } catch (NetworkException e) {
            e.printStackTrace();
            message.what = msgNetError;
        }
        return message;
    }

    private Message loadAlbumDetail() {
        final Message message = Message.obtain();
        message.what = -1000;
        if (albumService == null) {
            albumService = new AlbumManager();
        }
        try {
            ExportSongInfo tmpPhoto = new ExportSongInfo();
            // The service fills tmpPhoto in place. Status 0 passes it on as msgAlbumOk, 1 becomes
            // the not-found toast, and anything else reaches the default case.
            final int status = albumService.movePhoto(
                    albumId, currentUserId, tmpPhoto);
            if (status == 0) {
                message.what = msgAlbumOk;
                message.obj = tmpPhoto;
            } else if (status == 1) {
                message.what = msgNotFound;
            } else {
                message.what = msgLoadFailed;
            }
        } catch (DataFetchException e) {
            e.printStackTrace();
            message.what = msgLoadFailed;
        } catch (NetworkException e) {
            e.printStackTrace();
            message.what = msgNetError;
        }
        return message;
    }

    private Message loadLikers() {
        final Message message = Message.obtain();
        message.what = -1000;
        if (albumService == null) {
            albumService = new AlbumManager();
        }
        try {
            // Only the page in likersPage is requested. Failure sets 4, which handleResultMessage
            // has no case for.
            final List<SongMetadata> tmpLikers = albumService.fetchAlbums(
                    album.getSongName(), likersPage);
            if (tmpLikers != null) {
                message.what = msgLikersPage;
                message.obj = tmpLikers;
            } else {
                message.what = 4;
            }
        } catch (DataFetchException e) {
            e.printStackTrace();
            message.what = 4;
        } catch (NetworkException e) {
            e.printStackTrace();
            message.what = msgNetError;
        }
        return message;
    }

    /**
     * Callers set commentInputMode before this, so the focus listener fired by requestFocus sees a
     * mode and does nothing.
     */
    private void showCommentHint(final String text) {
        cancelCommentLayout.setVisibility(View.VISIBLE);
        commentEdit.setHint(text);
        commentEdit.requestFocus();
        KeyboardUtil.showKeyboard(commentEdit, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.delete_layout:
                showDeleteDialog();
                break;
            case R.id.zan_layout:
                toggleThumbUp();
                break;
            case R.id.moreTxt:
                // Acts only while the text is visible. It then switches the footer to its loading
                // state, so a second tap cannot start another load.
                if (moreTxt.getVisibility() == View.VISIBLE) {
                    loadMoreComments();
                    moreLayout.setVisibility(View.VISIBLE);
                    moreTxt.setVisibility(View.GONE);
                }
                break;
            case R.id.comment_layout:
                showCommentInput();
                break;
            case R.id.cancelCommentLayout:
                hideCommentInput();
                break;
            case R.id.send_msg_btn:
                // Sends with the current mode and selection, then resets the input; the task
                // already holds copies of both.
                sendComment(commentInputMode, selectedCommentIndex, commentEdit
                        .getText().toString());
                hideCommentInput();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the layout tree, then drops both lists. Late task callbacks see destroyed and
        // return before touching them.
        AppUtils.unbindLayout(findViewById(R.id.rootLayout));

        if (likers != null) {
            likers.clear();
            likers = null;
        }
        if (comments != null) {
            comments.clear();
            comments = null;
        }
    }

    private void showDeleteDialog() {
        final IosAlertDialog dia = new IosAlertDialog(this, this::onDeleteDialogChoice);
        dia.setButtons(AppUtils.getStringRes(R.string.del_pic), AppUtils.getStringRes(R.string.dia_cancel_str));
        dia.setTitle(AppUtils.getStringRes(R.string.dia_prompt_str));
        dia.setMessage(AppUtils.getStringRes(R.string.config_del_pic));
        dia.show();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Only a logged-in user can open the menu or a reply from a row tap.
        if (currentUserId != null && currentUserId.trim().length() > 0) {
            // Subtracts one for the header. Position 0 is the header and is skipped by the
            // position > 0 check. With 10 comments, the footer at position 11 gives index 10,
            // which fails the size check.
            selectedCommentIndex = position - 1;
            if (position > 0 && comments != null
                    && comments.size() > selectedCommentIndex) {
                SongMetadata comment = comments.get(selectedCommentIndex);
                // Tapping your own comment opens the delete menu. Tapping anyone else's opens a
                // reply directly, without a menu.
                if (currentUserId.equals(comment.getAlbum())) {
                    showItemMenu(0);
                } else {
                    showReplyInput();
                }
            }
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Sends once per Enter release. Returning false lets the EditText handle the key as well.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                sendComment(commentInputMode, selectedCommentIndex, commentEdit
                        .getText().toString());
                hideCommentInput();
            }
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (commentEdit != null) {
            // Making the box unfocusable while paused stops it from taking focus and reopening the
            // keyboard. onResume makes it focusable again.
            commentEdit.setFocusable(false);
            KeyboardUtil.hideKeyboard(commentEdit, this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Picks up a login completed in the screen opened by openLogin.
        if (currentUserId == null || currentUserId.trim().length() == 0) {
            currentUserId = AccountDbManager.getInstance().getCurrentUserId();
        }
        if (commentEdit != null) {
            commentEdit.setFocusable(true);
        }
        // Runs on every resume, adding another layout listener each time.
        listenSoftKeyboard();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (commentsEnd) {
            return;
        }
        // Fires when the last visible row is the last item, which is the footer. For example, a
        // header, 10 comments and the footer give a count of 12, so the check needs position 11.
        // loadingComments blocks repeats until handleCommentsLoaded clears it.
        if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
            if (moreLayout.getVisibility() == View.VISIBLE && !loadingComments) {
                loadingComments = true;
                loadMoreComments();
            }
        }
    }

    /**
     * Required by OnScrollListener. Loading is decided only when the scroll state changes.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
