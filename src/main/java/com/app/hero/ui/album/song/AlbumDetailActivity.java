/*
 * Shows one album's detail screen: a stretchable header with cover, blurred backdrop, description
 * and owner, then the album's songs in a stored order, a separator row, and paged comments, under
 * a top bar that fades in as the list scrolls. Each server call goes through WeakAsyncTask: a
 * fetch or build method runs as the task's async step, fills fields such as albumInfo, userInfo or
 * pageSongs, and returns a Message whose what code handleResultMessage turns into view changes on
 * the UI thread. Loading starts in onCreate with the album detail, and its success code binds the
 * header, requests the owner's profile and the first comment page, and may start playback.
 * listItems is the list SongListAdapter also holds, so changes reach the screen through
 * notifyDataSetChanged. Playback goes through the PlayerManager singleton, which the activity
 * registers with between onResume and onPause and tags with the album key to recognise its own
 * songs.
 */
package com.app.hero.ui.album.song;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.hero.ui.MyProductionFragment;
import com.app.hero.ui.R;
import com.app.hero.ui.context.ScreenAdapter;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.customview.CustomListView;
import com.app.hero.ui.customview.EditLayoutView;
import com.app.hero.ui.family.QRCodeActivity;
import com.app.hero.ui.talentspace.UserSpaceInfoActivity;
import com.app.hero.ui.webview.WebViewOfBrowseActivity;
import com.gyf.immersionbar.ImmersionBar;

import api.AlbumApi;
import app.emoji.bean.LocalSong;
import app.emoji.bean.RawResponse;
import app.emoji.bean.ScanOptions;
import app.emoji.bean.UserProfile;
import callback.IntentCallbackManager;
import app.ui.dialog.DialogResultListener;
import app.ui.dialog.GroupPopup;
import app.ui.dialog.IndexSelectListener;
import app.ui.dialog.IosAlertDialog;
import app.ui.dialog.IosListDialog;
import app.ui.dialog.RecordDialog;
import app.ui.dialog.ReportHelper;
import app.error.DataFetchException;
import app.error.NetworkException;
import app.http.UserSpaceService;
import app.http.TalentSpaceRouter;
import app.image.ImageLoader;
import app.account.binding.LoginLauncher;
import app.download2.AccountDbManager;
import app.download2.LoginManager;
import app.download2.ShareController;
import app.model5.SongRequest;
import app.net.NetworkClient;
import app.order.Item;
import app.order.Record;
import app.order.SongDetail;
import app.order.SongListResult;
import app.order.UserSelection;
import app.karaoke.playlist.PlaybackController;
import app.overlay.PlayerManager;
import app.task.WeakAsyncTask;
import app.util2.AppUtils;
import app.util2.DataCacheUtil;
import app.util2.DeviceInfo;
import app.util2.ImageUtils;
import app.util2.StackBlur;
import app.util2.ToastDialogHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/***
 *
 * 专辑详情
 */
public class AlbumDetailActivity extends SwipeBackActivity implements View.OnClickListener,AdapterView.OnItemClickListener,
        AbsListView.OnScrollListener,SongListAdapter.SongActionListener, GroupPopup.GroupPopupListener,
        PlaybackController, IndexSelectListener,AdapterView.OnItemLongClickListener,View.OnTouchListener,
        EditLayoutView.DismissListener {
    /**
     * The async methods and handleResultMessage use the bare numbers; each constant in this block
     * gives one of them a name, and the value -1000, not listed here, falls to the switch's
     * default and shows nothing.
     */
    private final int msgAlbumLoaded = 1; // 专辑信息加载完成
    private final int msgLoadAlbumFail = 2; // 获取专辑信息失败
    private final int msgSongsLoaded = 3; // 评论列表加载完成
    private final int msgMoreSongsLoaded = 5; // 更多评论加载完成
    private final int msgUserInfoLoaded = 7; // 用户信息加载完成
    private final int msgExitOk = 9; // 删除专辑成功
    private final int msgDeleteCommentFail = 10; // 删除专辑失败
    private final int msgAttentOk = 11; // 关注专辑用户成功
    private final int msgAttentFail = 12; // 关注专辑用户失败
    private final int msgAlreadyAttent = 13; // 已经关注过该专辑用户
    private final int msgAttentLimit = 14; // 关注数量达到上限
    private final int msgNoOperation = 15; // 非法操作
    private final int msgNetError = 16; // 网络异常
    private final int msgCancelAttentFail = 17; // 取消关注失败
    private final int msgCancelAttentOk = 18; // 取消关注成功
    private final int msgSettingOk = 19; // 分组设置成功
    private final int msgGroupFail = 20; // 分组异常
    private final int msgCollectOk = 21; // 收藏专辑成功
    private final int msgCollectFail = 22; // 收藏专辑失败
    private final int msgUncollectOk = 23; // 取消收藏专辑成功
    private final int msgUncollectFail = 24; // 取消收藏专辑失败
    private final int msgDeleteAlbumOk = 25; // 删除评论成功
    private final int msgDeleteAlbumFail = 26; // 删除评论失败
    /**
     * 滑动纵坐标最大值
     */
    private final int headerMaxHeight = ScreenAdapter.scaleIntToPx(100);

    /**
     * Created lazily by whichever of fetchAlbumDetail, buildCollectMessage or
     * buildDeleteAlbumMessage needs it first, then reused.
     */
    private AlbumApi albumDataManager = null; // 专辑接口

    /**
     * Read from the launching intent; deletion, the detail request and the QR code page use it,
     * while most other calls use albumInfo.getUserId() as the album key.
     */
    private String albumId = null; // 专辑Id
    private String currentUserId = null; // 当前用户Id
    /**
     * Taken from the intent's userId extra, not from the loaded album; it decides the owner-only
     * menu items and the follow button, and is the user whose profile, follow state and groups are
     * requested.
     */
    private String ownerId = null; // 专辑拥有者用户Id
    /**
     * 是否自动播放
     */
    private boolean autoPlay = false;
    private RelativeLayout topBarLayout = null; // 顶部导航栏
    private LinearLayout bottomLayout = null; // 底部导航栏
    /**
     * Hidden with the top and bottom bars until the album loads; code 1 shows all three together.
     */
    private View shadowView = null;
    private LinearLayout loadingLayout = null; // 加载Loading
    private CustomListView songListView = null; // 专辑列表控件
    /**
     * Created in showSortedSongs on the first successful load; it stays null if the album came
     * without songs or sort order, which is why every use checks for null.
     */
    private SongListAdapter songAdapter = null; // 专辑详情页面
    /**
     * Rows in display order: Item songs, then the String separator, then SongDetail comments; code
     * tells row kinds apart with instanceof.
     */
    private List<Object> listItems = null; // 数据列表
    /**
     * Taken from the album profile's friends list and sorted in place by showSortedSongs;
     * playAllSongs queues it in that order.
     */
    private ArrayList<Item> albumSongs = null; // 专辑歌曲列表
    private UserProfile albumInfo = null; // 专辑信息
    /**
     * Set from the profile's token; it keys every comment page request and is handed to the
     * comment editor.
     */
    private String albumCategory = null; // 评论关联Id
    /**
     * Comma-separated product codes; showSortedSongs ranks each song by its position in this list.
     */
    private String songSortOrder = null; // 歌曲列表歌曲排序
    private String albumName = null; // 专辑名称
    private ImageView collectIcon = null; // 收藏专辑按钮
    private View headerView = null; // 列表头部视图
    private ImageView backIcon = null; // 返回图标
    private ImageView moreIcon = null; // 更多功能图标
    private TextView albumNameText = null; // 专辑名称
    private View topBarSubLine = null; // 顶部导航栏子分割线
    private RelativeLayout coverLayout = null; // 专辑封面布局
    private ImageView backgroundImage = null; // 专辑模糊背景图片
    private ImageView coverImage = null; // 专辑封面图片
    private TextView describeText = null; // 专辑描述
    private TextView timeText = null; // 发布时间
    private TextView recordCountText = null; // 总歌曲数
    private ImageView userHeaderImage = null; // 用户头像
    private TextView userNameText = null; // 用户名称
    private TextView levelText = null; // 用户等级
    private TextView levelNickNameText = null; // 用户称号
    private ImageView attentIcon = null; // 关注按钮
    private ImageView coverPlayIcon = null; // 专辑封面播放图标
    private View footerView = null; // 列表底部加载更多
    private LinearLayout moreLayout = null; // 更多按钮布局
    private TextView moreText = null; // 更多文本
    /**
     * Set when a comment page comes back shorter than AppUtils.PAGE_SIZE or missing; it stops
     * loadMoreSongs and the scroll trigger and hides the footer.
     */
    private boolean noMoreData = false; // 是否已无更多数据
    /**
     * Keeps next-page requests from overlapping: set in the task's pre-execute step, cleared in
     * deliverMoreSongsResult.
     */
    private boolean loadingMore = false; // 是否加载更多标识
    /**
     * Comment input panel; it is dismissed when the keyboard closes, and its dismiss callback
     * reloads the first comment page.
     */
    private EditLayoutView editLayout = null; // 编辑框弹出布局

    /**
     * Created lazily by the first comment page fetch; buildDeleteCommentMessage uses the same
     * instance.
     */
    private TalentSpaceRouter albumRepository = null; // 评论接口
    /**
     * Number of the last comment page shown: fetchSongPage resets it to 1, fetchNextSongPage asks
     * for pageIndex + 1, and appendMoreComments advances it only when that page has arrived.
     */
    private int pageIndex = 1; // 评论分页页数
    /**
     * Holds only the most recently fetched page, not every comment on screen; removeDeletedComment
     * looks up deleted ids here.
     */
    private List<SongDetail> pageSongs = null; // 当前页评论列表
    /**
     * Server-reported total, passed to the adapter through setDiscussState.
     */
    private int totalSongCount = 0; // 评论总数

    /**
     * Also acts as a once-only flag: loadCoverBlurBackground does its download only while this is
     * still null.
     */
    private NetworkClient bitmapLoader = null; // 图片加载器
    private UserSpaceService userRepository = null; // 用户接口
    /**
     * Filled by fetchUserInfo in the async step; isActive and isLocked on it pick the follow icon
     * and decide between following and opening the group picker.
     */
    private Record userInfo = null; // 用户信息
    /**
     * These dialogs are created on first use and reused for later shows.
     */
    private GroupPopup groupSelectDialog = null; // 分组选择框
    private IosListDialog menuDialog = null; // 菜单对话框
    private RecordDialog deleteAlbumDialog = null; // 删除专辑对话框
    private RecordDialog deleteCommentDialog = null; // 删除评论对话框

    private ShareController shareHelper = null; // 分享管理类
    private ReportHelper reportHelper = null; // 举报管理类
    /**
     * Index into listItems (list position minus the header row) of the last long-pressed row;
     * removeDeletedComment removes at this index, so listItems must not change between the long
     * press and the delete result.
     */
    private int longPressPosition = -1; // 长按位置
    /**
     * 长按评论关联用户id
     */
    private String longPressOwnerId = null;
    /**
     * Read only when the delete confirmation is accepted, so the deleted comment is the one from
     * the latest long press.
     */
    private String longPressItemId = null; // 评论ID
    /**
     * 默认状态
     */
    private final int defaultMode = 0;
    /**
     * 底部选中切换状态
     */
    private final int altMode = 1;
    /**
     * 已经加载完数据状态
     */
    private final int thirdMode = 3;

    /**
     * 是否正在跟踪触摸
     */
    private boolean touchTracking = false;
    /**
     * 开始触摸时候的Y坐标
     */
    private int touchStartY = 0;
    /**
     * 滑动头部状态 1:展开 0:收起
     */
    private int headerStretchState = altMode;
    /**
     * 头部最小高度
     */
    private int headerBaseHeight = 0;
    /**
     * 恢复头部handler
     */
    private Handler restoreHandler = null;
    /**
     * 恢复头部runnable
     */
    private Runnable restoreRunnable = null;

    public AlbumDetailActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.album_detail_activity_layout);
        // keyboardEnable asks the bar library to adjust the layout when the soft keyboard opens,
        // which the comment editor needs.
        ImmersionBar.with(this).keyboardEnable(true).init();
        Intent getIntent = getIntent();
        // 获取专辑Id
        albumId = getIntent.getStringExtra("albumId");
        ownerId = getIntent.getStringExtra("userId");
        // When true, the first successful album load simulates a cover click to start the album
        // playing.
        autoPlay = getIntent.getBooleanExtra("isPlay", false);
        userRepository = new UserSpaceService();
        currentUserId = AccountDbManager.getInstance().getCurrentUserId();
        listItems = new ArrayList<Object>();

        // ownerId and currentUserId must already be set, since initHeaderView compares them; and
        // views must exist before loadAlbumData, whose pre-execute step shows loadingLayout.
        initViews();
        loadAlbumData();
    }

    @Override
    public void onDismiss() {
        // Called when the comment editor closes; reloading from page one makes the list include
        // comments posted from the editor.
        loadSongsList();
    }


    /**
     * 初始化列表布局视图
     */
    @SuppressLint("NewApi")
    private void initViews() {
        // Header and footer are inflated first because addHeaderView and addFooterView below need
        // them.
        initHeaderView();
        initFooterView();
        // Detects the soft keyboard closing: the first layout records the visible frame's bottom
        // as the closed-keyboard baseline, and a later change back to that baseline dismisses the
        // comment editor.
        findViewById(R.id.rootLayout).getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    int keyHeight = -1;
                    int keyHeightNoOpen = -1;

                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

                        // Example: the first pass stores bottom 1920; the keyboard opens and
                        // bottom becomes 1100, which changes keyHeight but does nothing else; it
                        // closes, bottom returns to 1920, equal to keyHeightNoOpen, and the editor
                        // is dismissed.
                        if (keyHeight < 0) {
                            keyHeight = r.bottom;
                            keyHeightNoOpen = keyHeight;
                        } else if (keyHeight != r.bottom) {
                            keyHeight = r.bottom;
                            if (keyHeight == keyHeightNoOpen) {
                                //隐藏弹框
                                if (editLayout != null) {
                                    editLayout.dismissIfVisible();
                                }
                            }
                        }
                    }
                });
        topBarLayout = (RelativeLayout) findViewById(R.id.top_bar_Layout);
        bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
        shadowView = findViewById(R.id.shadow_view);

        editLayout = (EditLayoutView) findViewById(R.id.editlayout);
        editLayout.setFocusable(true);
        editLayout.setFocusableInTouchMode(true);

        // The bars stay invisible until the album detail arrives; case 1 of handleResultMessage
        // shows them.
        topBarLayout.setVisibility(View.INVISIBLE);
        bottomLayout.setVisibility(View.INVISIBLE);
        shadowView.setVisibility(View.INVISIBLE);
        //设置顶部导航栏高度
        int statusH = DeviceInfo.getStatusBarHeight(this);

        // Top bar and shadow both get 40dp plus the status bar height, and the top padding pushes
        // the bar's content below the status bar; at 3x density with a 72 px status bar, each is
        // 120 + 72 = 192 px tall.
        ViewGroup.LayoutParams topBarLp = topBarLayout.getLayoutParams();
        topBarLp.height = AppUtils.dpToPxWithContext(this, 40.0f) + statusH;
        ViewGroup.LayoutParams shadowLp = shadowView.getLayoutParams();
        shadowLp.height = AppUtils.dpToPxWithContext(this, 40.0f) + statusH;

        topBarLayout.setPadding(0, statusH, 0, 0);

        loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);
        albumNameText = (TextView) findViewById(R.id.album_name_tv);
        backIcon = (ImageView) findViewById(R.id.back_iv);
        moreIcon = (ImageView) findViewById(R.id.more_iv);
        topBarSubLine = findViewById(R.id.top_bar_subLine);
        songListView = (CustomListView) findViewById(R.id.album_detail_listview);

        // The header occupies list position 0, which is why the item handlers subtract one; the
        // footer is added as not selectable, so taps on it never reach onItemClick.
        songListView.addHeaderView(headerView);
        songListView.addFooterView(footerView, null, false);

        songListView.setOnItemLongClickListener(this);

        songListView.setOnScrollListener(this);
        songListView.setOnItemClickListener(this);
        // The touch listener feeds onTouch, which stretches the header when the list is pulled
        // down at its top.
        songListView.setOnTouchListener(this);
        // 底部导航栏
        collectIcon = (ImageView) findViewById(R.id.collect_album_iv); // 收藏专辑图标

        findViewById(R.id.back_layout).setOnClickListener(this);
        findViewById(R.id.more_layout).setOnClickListener(this);
        findViewById(R.id.collect_layout).setOnClickListener(this);
        findViewById(R.id.share_layout).setOnClickListener(this);
        findViewById(R.id.comment_layout).setOnClickListener(this);
    }

    /**
     * 初始化列表脚部视图
     */
    private void initFooterView() {
        footerView = LayoutInflater.from(this).inflate(R.layout.footer_more_view, null);
        moreLayout = (LinearLayout) footerView.findViewById(R.id.moreLayout);
        moreLayout.setVisibility(View.VISIBLE);
        moreText = (TextView) footerView.findViewById(R.id.moreTxt);
        moreText.setVisibility(View.GONE);
        moreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reacts only while the text is visible; it then swaps back to the loading row
                // while the next page is requested.
                if (moreText == v && moreText.getVisibility() == View.VISIBLE) {
                    loadMoreSongs();
                    moreLayout.setVisibility(View.VISIBLE);
                    moreText.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 初始化列表头部视图
     */
    private void initHeaderView() {
        headerView = LayoutInflater.from(this).inflate(R.layout.album_detail_header_layout, null);
        coverLayout = (RelativeLayout) headerView.findViewById(R.id.root_album_cover_layout);
        backgroundImage = (ImageView) headerView.findViewById(R.id.album_backgroud_iv);

        coverImage = (ImageView) headerView.findViewById(R.id.album_cover_iv);
        coverImage.setOnClickListener(this);
        coverPlayIcon = (ImageView) headerView.findViewById(R.id.album_cover_song_play_iv);
        coverPlayIcon.setOnClickListener(this);
        describeText = (TextView) headerView.findViewById(R.id.album_describe_tv);
        timeText = (TextView) headerView.findViewById(R.id.time_tv);
        recordCountText = (TextView) headerView.findViewById(R.id.record_count_tv);
        userHeaderImage = (ImageView) headerView.findViewById(R.id.user_header_iv);
        userNameText = (TextView) headerView.findViewById(R.id.user_name_tv);
        levelText = (TextView) headerView.findViewById(R.id.lv_tv);
        levelNickNameText = (TextView) headerView.findViewById(R.id.lv_nike_name_tv);
        // The follow button is hidden when the owner id from the intent equals the viewer's id;
        // both are set in onCreate before this runs, so the check needs no loaded data.
        attentIcon = (ImageView) headerView.findViewById(R.id.attent_iv);
        attentIcon.setOnClickListener(this);
        // 用户自己不能关注自己
        if ((ownerId != null && ownerId.equals(currentUserId))) {
            attentIcon.setVisibility(View.GONE);
        } else {
            attentIcon.setVisibility(View.VISIBLE);
        }
        userHeaderImage.setOnClickListener(this);
        headerView.findViewById(R.id.play_all_layout).setOnClickListener(this);
        headerView.findViewById(R.id.lv_root_layout).setOnClickListener(this);
    }

    /**
     * 加载评论列表
     */
    private void loadSongsList() {
        // No loading indicator here; fetchSongPage returns code 3 on every outcome, so
        // refreshCommentList runs even after a failed request.
        WeakAsyncTask.AsyncFactory.<AlbumDetailActivity, Message>create(this)
                .setAsyncExec(activity -> activity.fetchSongPage())
                .setDoneCallback((activity, message) -> deliverSongPageResult(activity, message))
                .start();
    }

    /**
     * 加载专辑信息
     */
    private void loadAlbumData() {
        // Shows the loading layout first; deliverAlbumDetailResult hides it, and code 1 continues
        // the load while code 2 closes the screen.
        WeakAsyncTask.AsyncFactory.<AlbumDetailActivity, Message>create(this)
                .setPreExecute(activity -> activity.showLoading())
                .setAsyncExec(activity -> activity.fetchAlbumDetail())
                .setDoneCallback((activity, message) -> deliverAlbumDetailResult(activity, message))
                .start();
    }

    /**
     * 显示加载框
     */
    private void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏加载框
     */
    private void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * Drops the result when the activity is finishing or destroyed, so a late response does not
     * touch views; unlike the other deliver methods it leaves the loading layout alone, as
     * loadSongsList never shows it.
     */
    private static void deliverSongPageResult(AlbumDetailActivity activity, Message message) {
        if (!activity.isFinishing() && !activity.destroyed) {
            activity.handleResultMessage(message);
        }
    }

    private static void deliverMoreSongsResult(AlbumDetailActivity activity, Message message) {
        // The flag is cleared on the UI thread whatever the outcome, so loadMoreSongs can start
        // again after a failed request, and only once pageIndex has been advanced.
        activity.loadingMore = false;
        if (!activity.isFinishing() && !activity.destroyed) {
            activity.handleResultMessage(message);
        }
    }

    /**
     * Hides the indicator loadAlbumData showed before dispatching code 1 or 2.
     */
    private static void deliverAlbumDetailResult(AlbumDetailActivity activity, Message message) {
        if (!activity.isFinishing() && !activity.destroyed) {
            activity.hideLoading();
            activity.handleResultMessage(message);
        }
    }

    /**
     * Hides the indicator loadAlbumSongs showed; code 7 then binds the owner's details.
     */
    private static void deliverUserInfoResult(AlbumDetailActivity activity, Message message) {
        if (!activity.isFinishing() && !activity.destroyed) {
            activity.hideLoading();
            activity.handleResultMessage(message);
        }
    }

    /**
     * The deliver methods below share one shape: skip a finishing or destroyed activity, hide the
     * indicator the task's pre-execute step showed, then dispatch the code.
     */
    private static void deliverAttentResult(AlbumDetailActivity activity, Message message) {
        if (!activity.isFinishing() && !activity.destroyed) {
            activity.hideLoading();
            activity.handleResultMessage(message);
        }
    }

    private static void deliverCollectResult(AlbumDetailActivity activity, Message message) {
        if (!activity.isFinishing() && !activity.destroyed) {
            activity.hideLoading();
            activity.handleResultMessage(message);
        }
    }

    private static void deliverReportResult(AlbumDetailActivity activity, Message message) {
        if (!activity.isFinishing() && !activity.destroyed) {
            activity.hideLoading();
            activity.handleResultMessage(message);
        }
    }

    private static void deliverDeleteCommentResult(AlbumDetailActivity activity, Message message) {
        if (!activity.isFinishing() && !activity.destroyed) {
            activity.hideLoading();
            activity.handleResultMessage(message);
        }
    }

    private static void deliverDeleteAlbumResult(AlbumDetailActivity activity, Message message) {
        if (!activity.isFinishing() && !activity.destroyed) {
            activity.hideLoading();
            activity.handleResultMessage(message);
        }
    }

    /**
     * 刷新收藏按钮图标
     */
    private void refreshCollectIcon() {
        // isVip carries the viewer's collect state for this album; codes 21 and 23 flip it and
        // call this again, and finish returns it to the caller.
        if (albumInfo.isVip()) { // 已收藏专辑
            collectIcon.setBackgroundResource(R.drawable.album_collect);
        } else {
            collectIcon.setBackgroundResource(R.drawable.album_uncollect);
        }
    }

    /**
     * 加载用户信息
     */
    private void bindUserInfo() {
        // Code 7 also comes after a failed fetch, so userInfo can be null here; refreshAttentIcon
        // reads it and is therefore called only inside this check.
        if (userInfo != null) {
            // 初始化头部视图
            userNameText.setText(userInfo.getCode());
            levelText.setText(userInfo.getSubtitle());
            levelNickNameText.setText(userInfo.getExtraInfo());
            // The placeholder path is derived from the album cover URL, while the image actually
            // loaded is userInfo.getIdentifier().
            String path = DataCacheUtil.INSTANCE.getDefaultImagePath(R.drawable.song_default_icon, albumInfo.getAvatarUrl());
            ImageLoader.loadWithPlaceholder(userHeaderImage, userInfo.getIdentifier(),
                    path, R.drawable.song_default_icon);
            // 刷新关注按钮图标
            refreshAttentIcon();
        }
    }

    /**
     * 显示专辑信息并加载专辑拥有者信息
     */
    private void bindAlbumInfo() {
        // fetchAlbumDetail assigns albumInfo in the async step before code 1 is sent, so it is
        // readable here.
        if (albumInfo != null) {
            String path = DataCacheUtil.INSTANCE.getDefaultImagePath(R.drawable.song_default_icon, albumInfo.getAvatarUrl());
            ImageLoader.loadWithPlaceholder(coverImage, albumInfo.getAvatarUrl(), path, R.drawable.song_default_icon);
            // A blank cover URL skips the download and shows a bundled background image instead.
            if (albumInfo.getAvatarUrl() != null && albumInfo.getAvatarUrl().trim().length() > 0) {
                loadCoverBlurBackground();
            } else {
                Bitmap bitmap = ImageUtils.getBitmapFromRes(R.drawable.space_v5_info_bg);
                backgroundImage.setImageBitmap(bitmap);
            }
            albumNameText.setText(albumInfo.getNickname());
            describeText.setText(albumInfo.getEmail());
            // The album detail comes as a profile: creation time as phone, song count as level.
            timeText.setText(albumInfo.getPhone());
            recordCountText.setText("共" + albumInfo.getLevel() + "首");
        }
        // Runs whether or not albumInfo is set, requesting the profile of the owner id taken from
        // the intent.
        loadAlbumSongs(ownerId);
    }

    /**
     * 刷新关注按钮图标
     */
    private void refreshAttentIcon() {
        // Callers must ensure userInfo is non-null: bindUserInfo checks it, and code 11 runs only
        // after the follow call that needed it.
        if (userInfo.isActive()) { // 已关注
            if (userInfo.isLocked()) { //相互关注
                attentIcon.setBackgroundResource(R.drawable.space_v5_in_attentioin_2);
            } else {
                attentIcon.setBackgroundResource(R.drawable.space_v5_in_attentioin);
            }
        } else {
            attentIcon.setBackgroundResource(R.drawable.space_v5_add_attention);
        }
    }

    private void loadCoverBlurBackground() {
        // Downloads and blurs on a plain background thread, then hands the bitmap to the UI
        // thread, since views may only be changed there.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // bitmapLoader is assigned here and nowhere else in this class, so only the first
                // call downloads and blurs; later calls find it set and return.
                if (bitmapLoader == null) {
                    bitmapLoader = new NetworkClient();
                    try {
                        // The drawable is cast to BitmapDrawable and blurred with radius 15; a
                        // failed download or cast is caught below and the background keeps its
                        // current image.
                        final Bitmap bitmap = StackBlur.stackBlur(
                                ((BitmapDrawable) bitmapLoader.downloadDrawable(albumInfo.getAvatarUrl())).getBitmap(), 15,
                                false);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                backgroundImage.setImageBitmap(bitmap);
                            }
                        });
                    } catch (Exception e) {
                        // 加载失败时忽略
                    }
                }
            }
        }).start();
    }

    /**
     * 加载专辑拥有者信息
     *
     * @param resId 用户Id
     */
    private void loadAlbumSongs(final String resId) {
        // resId is captured by the lambda so the async step fetches that user's profile;
        // deliverUserInfoResult hides the indicator and code 7 binds the header.
        WeakAsyncTask.AsyncFactory.<AlbumDetailActivity, Message>create(this)
                .setPreExecute(activity -> activity.showLoading())
                .setAsyncExec(activity -> activity.fetchUserInfo(resId))
                .setDoneCallback((activity, message) -> deliverUserInfoResult(activity, message))
                .start();
    }

    /**
     * 加载更多评论
     */
    private void loadMoreSongs() {
        // Returns early while a request is in flight or after the last page, so repeated scroll
        // events at the bottom start at most one request.
        if (noMoreData || loadingMore) {
            return;
        }

        WeakAsyncTask.AsyncFactory.<AlbumDetailActivity, Message>create(this)
                .setPreExecute(activity -> activity.loadingMore = true)
                .setAsyncExec(activity -> activity.fetchNextSongPage())
                .setDoneCallback((activity, message) -> deliverMoreSongsResult(activity, message))
                .start();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (noMoreData) {
            return;
        }
        // getCount includes header and footer, so getCount() - 1 is the footer; example: header,
        // 10 songs, separator, 5 comments and footer make 18 rows, and loading starts when
        // position 17 is visible.
        if (view.getLastVisiblePosition() == view.getCount() - 1) {
            if (moreLayout.getVisibility() == View.VISIBLE) {
                loadMoreSongs();
            }
        }
    }

    /**
     * Fades the top bar with the header's scroll offset: at 0 the bar is transparent with light
     * icons, up to headerMaxHeight the alpha scales with distance, and beyond that it is opaque
     * white with dark icons.
     */
    @Override
    @SuppressLint("NewApi")
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        // 获取滑动距离
        int distance = Math.abs(headerView.getTop());
        // 修改顶部导航栏背景透明度
        if (distance == 0) {
            topBarLayout.setBackgroundColor(Color.argb(0, 255, 255, 255));
            // 深色样式
            setTopBarDarkStyle(false);
            ImmersionBar.with(this).statusBarDarkFont(false).keyboardEnable(true).init();

        } else if (distance > 0 && distance <= headerMaxHeight) {

            int maxAlpha = 1000;
            // Integer division comes first, then scaling: with headerMaxHeight 300 and distance
            // 250, 250 * 1000 / 300 = 833, times 0.001 gives 0.833, above 0.8 so the dark style
            // applies, and the background alpha becomes (int)(255 * 0.833) = 212.
            float alpha = (float) (((distance * maxAlpha) / headerMaxHeight) * 0.001);

            if (alpha > 0.8f) { // 不透明
                // 更换顶部导航栏按钮图标（白色更改为黑色）
                // 添加导航栏下子分割线、设置导航栏文字颜色
                setTopBarDarkStyle(true);

            } else {
                setTopBarDarkStyle(false);
            }
            alpha = 255 * alpha;
            topBarLayout.setBackgroundColor(Color.argb((int) alpha, 255, 255, 255));
            // The status bar text switches to dark as soon as the header has moved at all, while
            // the icons wait for 0.8 alpha.
            ImmersionBar.with(this).statusBarDarkFont(true).keyboardEnable(true).init();
        } else {
            topBarLayout.setBackgroundColor(Color.argb(255, 255, 255, 255));
            // 更换顶部导航栏按钮图标（白色更改为黑色）
            setTopBarDarkStyle(true);
            ImmersionBar.with(this).statusBarDarkFont(true).keyboardEnable(true).init();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent is passed to IntentCallbackManager; this screen does not reload for it.
        IntentCallbackManager.getInstance().handleIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Registering on resume and clearing on pause keeps this activity set as PlayerManager's
        // playback view only while it is in front.
        PlayerManager.getInstance().bindPlaybackView(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PlayerManager.getInstance().bindPlaybackView(this);
        // 更新图标状态
        fetchSongState();
        if (songAdapter != null) {
            songAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 设置顶部栏黑色样式
     */
    private void setTopBarDarkStyle(boolean isDarkStyle) {
        // Dark icons, a dividing line and grey title suit the white bar once it is mostly opaque;
        // the white set suits the transparent bar over the cover.
        if (isDarkStyle) {
            topBarSubLine.setVisibility(View.VISIBLE);
            backIcon.setBackgroundResource(R.drawable.album_detail_back_gray);
            moreIcon.setBackgroundResource(R.drawable.album_detail_more_gray);
            albumNameText.setTextColor(0xFF575757);
        } else {
            topBarSubLine.setVisibility(View.GONE);
            backIcon.setBackgroundResource(R.drawable.album_detail_back_white);
            moreIcon.setBackgroundResource(R.drawable.album_detail_more_white);
            albumNameText.setTextColor(0xFFFFFFFF);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int position2 = position - 1; // 列表头部占一个位置
        // The header gives position2 -1, which the first test rejects; the separator and comment
        // rows fail the instanceof check, so only song rows play.
        if (position2 >= 0 && listItems.get(position2) instanceof Item) {
            Item item = (Item) listItems.get(position2);
            if (albumInfo != null) {
                // These pending fields are what fetchSongState compares with the album key to
                // decide which cover icon to show.
                PlayerManager.getInstance().pendingPlaylistId = albumInfo.getUserId();
                PlayerManager.getInstance().pendingSongKey = ownerId;
            }
            playSongItem(item, position2); // 播放歌曲
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The header row gives -1, which makes listItems.get throw; the exception is caught below
        // and the press is not consumed.
        longPressPosition = position - 1;

        try {
            if (listItems.get(longPressPosition) instanceof SongDetail) {
                SongDetail songDetail = (SongDetail) listItems.get(longPressPosition);
                // On a comment row, getSingerName supplies the author id that picks delete or
                // report, and getSongId the comment id to act on.
                longPressOwnerId = songDetail.getSingerName();
                longPressItemId = songDetail.getSongId();
                showCommentMenu();

                return true;
            }
        } catch (Exception e) {
            // 位置越界时不处理
        }

        return false;
    }

    /**
     * 播放歌曲
     */
    private void playSongItem(Item item, int position) {
        // Rows without a product code are ignored.
        String productCode = item.getProductCode();
        if (productCode != null && productCode.trim().length() > 0) {
            SongRequest currentSong = PlayerManager.getInstance().getCurrentSong();
            if (currentSong != null) {
                // The current song is re-tagged with this album's key before the comparison below,
                // which matches only the product code against its name.
                currentSong.token = albumInfo.getUserId();
            }
            if (currentSong != null && productCode.equals(currentSong.getName())) {
                // Tapping the song that is already current toggles it: state 2 pauses, state 4
                // ignores the tap, any other state plays it again.
                if (PlayerManager.getInstance().getPlayState() == 2) {
                    PlayerManager.getInstance().pauseSong(); // 停止播放
                } else {
                    if (PlayerManager.getInstance().getPlayState() == 4) {
                        return;
                    }
                    PlayerManager.getInstance().playSongDirect(item.toShipment()); // 播放歌曲
                }
            } else {
                SongRequest shipment = item.toShipment();
                // A new song carries the owner id, owner name and identifier, plus the album key
                // in token, the same tagging playAllSongs applies.
                shipment.setCoverPath(ownerId);
                if (userInfo != null) {
                    shipment.setCoverUrl(userInfo.getCode());
                    shipment.setLabel(userInfo.getIdentifier());
                }
                shipment.token = albumInfo.getUserId();
                PlayerManager.getInstance().playSongDirect(shipment); // 播放歌曲
            }
        }
    }

    /**
     * 播放全部歌曲
     */
    private void playAllSongs() {
        // A missing or empty song list does nothing.
        if (null != albumSongs && albumSongs.size() > 0) {
            ArrayList<SongRequest> shipments = new ArrayList<SongRequest>();
            for (int i = 0; i < albumSongs.size(); i++) {
                SongRequest shipment = albumSongs.get(i).toShipment();
                shipment.token = albumInfo.getUserId();
                shipment.setCoverPath(ownerId);
                if (userInfo != null) {
                    shipment.setCoverUrl(userInfo.getCode());
                    shipment.setLabel(userInfo.getIdentifier());
                }
                shipments.add(shipment);
            }
            // The player's list is cleared first so the queue holds only this album, in the sorted
            // order of albumSongs.
            PlayerManager.getInstance().clearPlaylist();
            PlayerManager.getInstance().playSongListWithFlag(this,shipments,false);

        }
    }

    /**
     * 切换专辑播放状态
     */
    private void togglePlayAlbum() {
        // The album counts as playing when the current song's token equals the album key set by
        // playSongItem or playAllSongs; then state 2 pauses, state 4 does nothing, and other
        // states restart the whole album, while a different album always starts this one.
        SongRequest currentSong = PlayerManager.getInstance().getCurrentSong();
        String playingToken = currentSong != null ? currentSong.token : null;
        String albumKey = albumInfo.getUserId();
        if (albumKey != null && albumKey.equals(playingToken)) {
            if (PlayerManager.getInstance().getPlayState() == 2) {
                PlayerManager.getInstance().pauseSong();
            } else {
                if (PlayerManager.getInstance().getPlayState() == 4) {
                    return;
                }
                playAllSongs();
            }
        } else {
            playAllSongs();
        }
    }

    /**
     * 刷新封面播放图标
     */
    private void fetchSongState() {
        // Compares with pendingPlaylistId, set on cover, play-all and row taps, rather than with
        // the song's token; the stop icon shows only for this album in state 2.
        if (albumInfo != null) {
            String playlistId = PlayerManager.getInstance().pendingPlaylistId;
            String albumKey = albumInfo.getUserId();
            if (albumKey != null && albumKey.equals(playlistId)) {
                if (PlayerManager.getInstance().getPlayState() == 2) {
                    coverPlayIcon.setBackgroundResource(R.drawable.album_song_stop);
                } else {
                    coverPlayIcon.setBackgroundResource(R.drawable.album_song_play);
                }
            } else {
                coverPlayIcon.setBackgroundResource(R.drawable.album_song_play);
            }
        }
    }

    /**
     * 按用户自定义顺序显示歌曲
     */
    private void showSortedSongs() {
        // Song rows are added only when both albumSongs and the sort order came with the album;
        // otherwise the list and adapter stay empty.
        fetchSongState();
        if (null != albumSongs && songSortOrder != null) {
            // Ranking example: with order "c1,c3,c2", comparing c3 with c2 gives k1 = 1 and k2 =
            // 2, so c3 comes first; a song missing from the order keeps 100 and sorts after listed
            // songs while the order has fewer than 100 entries.
            final String[] sortOrder = songSortOrder.split(",");
            // 根据获取的歌曲排序，排序歌曲列表
            Collections.sort(albumSongs, new Comparator<Item>() {
                @Override
                public int compare(Item o1, Item o2) {
                    int k1 = 100;
                    int k2 = 100;
                    for (int i = 0; i < sortOrder.length; i++) {
                        if (sortOrder[i].equals(o1.getProductCode())) {
                            k1 = i;
                        } else if (sortOrder[i].equals(o2.getProductCode())) {
                            k2 = i;
                        }

                    }
                    return k1 - k2;
                }
            });
            // Songs go in before the separator string, and comment rows are later placed after it.
            listItems.addAll(albumSongs);
            // 评论分隔项
            listItems.add("评论");
            if (songAdapter == null) {
                // The adapter is given listItems itself, so later changes to the list need only
                // notifyDataSetChanged.
                songAdapter = new SongListAdapter(this, listItems, this, albumName);

                songListView.setAdapter(songAdapter);
            } else {
                songAdapter.notifyDataSetChanged();
            }

        }

    }

    /**
     * 用新一页评论替换列表中的评论
     */
    private void refreshCommentList() {
        // A short or missing page marks the end: with a page size of 20, a first page of 12
        // comments sets noMoreData and hides the footer.
        if (pageSongs == null || pageSongs.size() < AppUtils.PAGE_SIZE) {
            noMoreData = true;
        }
        // Walks backwards so removals don't shift indexes still to be visited; songs and the
        // separator are kept.
        for (int i = listItems.size() - 1; i >= 0; i--) {
            if (listItems.get(i) instanceof SongDetail) {
                listItems.remove(i);
            }
        }
        // Only a non-empty page is added, and it also tells the adapter the discussion is on and
        // how many comments exist in total.
        if (pageSongs != null && pageSongs.size() > 0) {
            listItems.addAll(pageSongs);
            if (songAdapter != null) {
                songAdapter.setDiscussState(true, totalSongCount);
                songAdapter.notifyDataSetChanged();
            }
        }
        updateFooterState();
    }

    /**
     * 追加下一页评论
     */
    private void appendMoreComments() {
        // Runs only for code 5, so pageIndex advances only when fetchNextSongPage got a page:
        // after page 1, a successful fetch of page 2 makes it 2, and the next request asks for 3.
        pageIndex++;
        if (pageSongs == null || pageSongs.size() < AppUtils.PAGE_SIZE) {
            noMoreData = true;
        }
        // Appended after the comments already shown, unlike refreshCommentList, which replaces
        // them.
        if (pageSongs != null && pageSongs.size() > 0) {
            listItems.addAll(pageSongs);
            if (songAdapter != null) {
                songAdapter.notifyDataSetChanged();
            }
        }
        updateFooterState();
    }

    /**
     * 没有更多数据时隐藏底部加载更多
     */
    private void updateFooterState() {
        // Only hides the footer; nothing in this method shows it again.
        if (noMoreData) {
            moreLayout.setVisibility(View.GONE);
            moreText.setVisibility(View.GONE);
        }
    }

    /**
     * 从列表中移除已删除的评论
     */
    private void removeDeletedComment() {
        // Relies on longPressPosition still pointing at the deleted comment, as it did at the long
        // press.
        SongDetail comment = (SongDetail) listItems.get(longPressPosition);
        listItems.remove(longPressPosition);
        String commentId = comment.getSongId();
        // The id is also removed from pageSongs; when that page list ends up empty, the adapter's
        // discussion state is switched off with a count of 0.
        if (pageSongs != null && pageSongs.size() > 0) {
            for (int i = 0; i < pageSongs.size(); i++) {
                if (commentId != null && commentId.equals(pageSongs.get(i).getSongId())) {
                    pageSongs.remove(i);
                    break;
                }
            }
            if (pageSongs.size() <= 0) {
                if (songAdapter != null) {
                    songAdapter.setDiscussState(false, 0);
                }
            }
        }
        if (songAdapter != null) {
            songAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 切换关注
     */
    private void attentAlbumOwner() {
        // Logged-out viewers get the login prompt; otherwise buildAttentMessage follows or
        // unfollows depending on userInfo.isActive().
        if (isNotLoggedIn()) { // 未登录
            showLoginPrompt();
        } else {
            WeakAsyncTask.AsyncFactory.<AlbumDetailActivity, Message>create(this)
                    .setPreExecute(activity -> activity.showLoading())
                    .setAsyncExec(activity -> activity.buildAttentMessage())
                    .setDoneCallback((activity, message) -> deliverAttentResult(activity, message))
                    .start();
        }
    }

    /**
     * 判断是否未登录
     *
     */
    private boolean isNotLoggedIn() {
        // Null, blank and the string "0" all count as logged out.
        return null == currentUserId || currentUserId.trim().length() == 0
                || "0".equals(currentUserId);
    }

    /**
     * 显示登录提示框
     */
    private void showLoginPrompt() {
        IosAlertDialog dialog = new IosAlertDialog(this, new DialogResultListener() {
            @Override
            public void onResult(int which) {
                // Only which == 1 opens the login page; other results do nothing here.
                if (which == 1) {
                    openLoginPage();
                }
            }
        });
        dialog.setTitle(AppUtils.getStringRes(R.string.dia_prompt_str));
        dialog.setMessage(AppUtils.getStringRes(R.string.please_login_account));
        dialog.setButtons(AppUtils.getStringRes(R.string.dia_ok_str),
                getResources().getString(R.string.dia_cancel_str));
        dialog.show();
    }

    /**
     * 打开登录页面
     *
     */
    private void openLoginPage() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("start_activity_state", true);

        LoginLauncher loginLauncher = new LoginLauncher(this);
        loginLauncher.putExtras(bundle);
        loginLauncher.start(false);
    }

    /**
     * 显示长按评论菜单
     *
     */
    private void showCommentMenu() {
        // One IosListDialog serves both the comment and the album menu, so its items are rebuilt
        // on every show; the chosen id comes back through onIndexSelected.
        if (menuDialog == null) {
            menuDialog = new IosListDialog(this, this);
            menuDialog.setItems(buildCommentMenuItems());
            menuDialog.show();
        } else {
            menuDialog.setItems(buildCommentMenuItems());
            menuDialog.show();
        }
    }

    /**
     * 显示专辑菜单
     *
     */
    private void showAlbumMenu() {
        if (menuDialog == null) {
            menuDialog = new IosListDialog(this, this);
            menuDialog.setItems(buildAlbumMenuItems());
            menuDialog.show();
        } else {
            menuDialog.setItems(buildAlbumMenuItems());
            menuDialog.show();
        }
    }

    /**
     * Receives a list of group ids; buildReportMessage saves them as the owner's groups and
     * returns code 19 on success or 20 otherwise.
     */
    @Override
    public void onConfirm(ArrayList<String> otherReason) {
        WeakAsyncTask.AsyncFactory.<AlbumDetailActivity, Message>create(this)
                .setPreExecute(activity -> activity.showLoading())
                .setAsyncExec(activity -> activity.buildReportMessage(otherReason))
                .setDoneCallback((activity, message) -> deliverReportResult(activity, message))
                .start();
    }

    /**
     * 显示分组选择框
     *
     */
    private void showGroupSelectDialog() {
        // The popup is created once, but its items are fetched again on every show.
        if (groupSelectDialog == null) {
            groupSelectDialog = new GroupPopup(this, this);
        }
        ArrayList<UserSelection> groups = userRepository.fetchGroups();
        if (groups == null) {
            groups = new ArrayList<UserSelection>();
        }
        // An entry with id "-1" for creating a new group is put first, ahead of the fetched
        // groups.
        groups.add(0, new UserSelection("-1", AppUtils.getStringRes(R.string.new_group), false, 0));

        groupSelectDialog.setItems(groups);
        groupSelectDialog.refreshList();
        groupSelectDialog.show(attentIcon);
    }

    @Override
    public void onSelectAll() {
        userRepository.selectAllGroups(this);
    }

    /**
     * 显示举报评论对话框
     *
     */
    private void showReportDialog() {
        if (reportHelper == null) {
            reportHelper = new ReportHelper(this);
        }

        // Report arguments are set on every call, so the one helper serves both comment reports
        // here and album reports below, which pass the owner and album key instead.
        reportHelper.setReportArgs(currentUserId, longPressOwnerId, 1, 0, "0", "0",
                "", longPressItemId);
        reportHelper.showReportDialog();
    }

    /**
     * 显示举报专辑对话框
     *
     */
    private void showReportAlbumDialog() {
        if (reportHelper == null) {
            reportHelper = new ReportHelper(this);
        }

        reportHelper.setReportArgs(currentUserId, ownerId, 1, 0, "0", "0",
                "", albumInfo.getUserId());
        reportHelper.showReportDialog();
    }

    /**
     * 显示删除专辑确认对话框
     *
     */
    private void showDeleteAlbumDialog() {
        if (deleteAlbumDialog == null) {
            // Created once; confirming dismisses it and starts deletion, and code 9 then sets
            // refresh flags and closes the screen.
            deleteAlbumDialog = new RecordDialog(this, new RecordDialog.RecordDialogListener() {
                @Override
                public void onConfirm() {
                    deleteAlbumDialog.dismiss();
                    WeakAsyncTask.AsyncFactory.<AlbumDetailActivity, Message>create(AlbumDetailActivity.this)
                            .setPreExecute(activity -> activity.showLoading())
                            .setAsyncExec(activity -> activity.buildDeleteAlbumMessage())
                            .setDoneCallback((activity, message) -> deliverDeleteAlbumResult(activity, message))
                            .start();
                }

                @Override
                public void onCancel(boolean isHasUnFinishedUploadFile) {
                    deleteAlbumDialog.dismiss();
                }
            }, 1);
            deleteAlbumDialog.setEnsureText("确定");
            deleteAlbumDialog.setTipText("您确定要删除该专辑吗？");
            deleteAlbumDialog.show();
        } else {
            deleteAlbumDialog.show();
        }

    }

    /**
     * 显示删除评论确认对话框
     *
     */
    private void showDeleteCommentDialog() {
        if (deleteCommentDialog == null) {
            deleteCommentDialog = new RecordDialog(this, new RecordDialog.RecordDialogListener() {
                @Override
                public void onConfirm() {
                    deleteCommentDialog.dismiss();
                    // longPressItemId is read at confirm time, so the dialog, though created once,
                    // deletes the comment from the latest long press.
                    deleteComment(longPressItemId);
                }

                @Override
                public void onCancel(boolean isHasUnFinishedUploadFile) {
                    deleteCommentDialog.dismiss();
                }
            }, 1);
            deleteCommentDialog.setEnsureText("确定");
            deleteCommentDialog.setTipText("将彻底删除该评论！");
            deleteCommentDialog.show();
        } else {
            deleteCommentDialog.show();
        }

    }

    /**
     * 删除评论
     *
     * @param commentId 评论Id
     */
    private void deleteComment(String commentId) {
        WeakAsyncTask.AsyncFactory.<AlbumDetailActivity, Message>create(this)
                .setPreExecute(activity -> activity.showLoading())
                .setAsyncExec(activity -> activity.buildDeleteCommentMessage(commentId))
                .setDoneCallback((activity, message) -> deliverDeleteCommentResult(activity, message))
                .start();
    }

    @Override
    public void onCancelAttention() {
        // Marks the space screen's attention state as changed, then unfollows through the same
        // toggle the follow button uses.
        UserSpaceInfoActivity.attentionChanged = true;
        attentAlbumOwner();
    }

    @Override
    public void onUserClick(String userId) {
        UserSpaceInfoActivity.launch(this, userId);
    }

    @Override
    public void onCommentClick(String params1, String params2, String params3) {
        // Only a null or empty id leads to the login prompt here.
        if (null != currentUserId && currentUserId.length() > 0) {
            // Mode 1 with the three values from the adapter replies within a comment; the bottom
            // bar uses mode 2 with the album key for a top-level comment.
            editLayout.showCommentInput(albumCategory, 1, params1, params2, params3, this);
        } else {
            showLoginPrompt();
        }
    }

    /**
     * 构建长按评论菜单
     *
     */
    private ArrayList<ScanOptions> buildCommentMenuItems() {
        ArrayList<ScanOptions> menuDatas = new ArrayList<ScanOptions>();
        // The viewer's own comment offers delete (4), anyone else's offers report (5).
        if (null != longPressOwnerId && longPressOwnerId.equals(currentUserId)) {
            menuDatas.add(new ScanOptions(4, "删除"));
        } else {
            menuDatas.add(new ScanOptions(5, "举报"));
        }

        return menuDatas;
    }

    /**
     * 构建专辑菜单
     *
     */
    private ArrayList<ScanOptions> buildAlbumMenuItems() {
        ArrayList<ScanOptions> list = new ArrayList<ScanOptions>();
        // Every viewer gets the QR code entry (6); the owner also gets edit (1) and delete (2),
        // other viewers get report (3).
        list.add(new ScanOptions(6, "二维码"));
        if (ownerId != null && ownerId.equals(currentUserId)) {
            list.add(new ScanOptions(1, "修改专辑"));
            list.add(new ScanOptions(2, "删除专辑"));
        } else {
            list.add(new ScanOptions(3, "举报"));
        }

        return list;
    }

    @Override
    public void onIndexSelected(int resId) {
        // Dispatches the menu ids built above; edit opens MakeAlbumActivity with request code 2,
        // which onActivityResult answers by reloading the album.
        if (resId == 1) {
            Intent intent2 = new Intent(this, MakeAlbumActivity.class);
            intent2.putExtra("isModifyAlbum", true);
            intent2.putExtra("albumDetailResInfo", albumInfo);
            startActivityForResult(intent2, 2);
        } else if (resId == 2) {
            showDeleteAlbumDialog();
        } else if (resId == 3) {
            showReportAlbumDialog();
        } else if (resId == 4) {
            showDeleteCommentDialog();
        } else if (resId == 5) {
            showReportDialog();
        } else if (resId == 6) {
            Intent intent2 = new Intent(this, QRCodeActivity.class);
            intent2.putExtra("type", 5);
            intent2.putExtra("familyId", albumId);
            startActivity(intent2);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Nothing happens when data is null, whatever the request code.
        if (data != null) {
            if (requestCode == 1) { // 评论成功后重新获取分页数据
                loadSongsList();

            } else if (requestCode == 2) { // 修改专辑
                // Rows and songs are cleared before the reload so showSortedSongs rebuilds them
                // without duplicates.
                if (listItems != null) {
                    listItems.clear();
                    if (songAdapter != null) {
                        songAdapter.notifyDataSetChanged();
                    }
                }
                if (albumSongs != null) {
                    albumSongs.clear();
                }
                loadAlbumData();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //播放
            case R.id.album_cover_iv:
            case R.id.album_cover_song_play_iv:
                // 加入专辑id与歌手id
                if (albumInfo != null) {
                    // Tags the player with this album before toggling, so fetchSongState
                    // recognises it as playing.
                    PlayerManager.getInstance().pendingPlaylistId = albumInfo.getUserId();
                    PlayerManager.getInstance().pendingSongKey = ownerId;
                }
                togglePlayAlbum(); // 切换封面播放
                break;
            // 关注
            case R.id.attent_iv:
                // An owner already followed opens the group picker rather than being unfollowed at
                // once; a new follow goes straight to attentAlbumOwner.
                if (userInfo != null) {
                    if (userInfo.isActive()) { // 已关注
                        showGroupSelectDialog(); // 分组选择框
                    } else {
                        UserSpaceInfoActivity.attentionChanged = true;
                        attentAlbumOwner();
                    }
                }

                break;
            // 返回
            case R.id.back_layout:
                finish();
                break;
            // 更多
            case R.id.more_layout:
                showAlbumMenu();
                break;
            // 收藏专辑
            case R.id.collect_layout:
                // Collect or uncollect; buildCollectMessage chooses the direction from isVip.
                WeakAsyncTask.AsyncFactory.<AlbumDetailActivity, Message>create(this)
                        .setPreExecute(activity -> activity.showLoading())
                        .setAsyncExec(activity -> activity.buildCollectMessage())
                        .setDoneCallback((activity, message) -> deliverCollectResult(activity, message))
                        .start();

                break;
            // 分享
            case R.id.share_layout:
                shareAlbum();
                break;
            // 评论
            case R.id.comment_layout:
                if (null != currentUserId && currentUserId.length() > 0) {
                    editLayout.showCommentInput(albumCategory, 2, albumCategory, null, null, this);
                } else {
                    showLoginPrompt(); // 显示登录提示框
                }
                break;
            case R.id.user_header_iv:
                UserSpaceInfoActivity.launch(this, ownerId);
                break;
            case R.id.play_all_layout:
                if (albumInfo != null) {
                    PlayerManager.getInstance().pendingPlaylistId = albumInfo.getUserId();
                    PlayerManager.getInstance().pendingSongKey = ownerId;
                }
                playAllSongs(); // 全部播放
                break;
            case R.id.lv_root_layout:
                if (userInfo != null) {
                    // Opens userInfo.getFullName() in the browse web view.
                    WebViewOfBrowseActivity.openWebView(this, userInfo.getFullName(), 0);
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void finish() {
        // Returns the album key and current collect flag to the caller with RESULT_OK; when the
        // album never loaded, no result is set.
        if (albumInfo != null) {
            Intent data = new Intent();
            // 添加专辑Id
            data.putExtra("albumId", albumInfo.getUserId());
            // 添加是否收藏标识
            data.putExtra("isCollectAlbum", albumInfo.isVip());

            setResult(RESULT_OK, data);
        }
        super.finish();
    }

    /**
     * Of the PlaybackController callbacks, only setMuted does anything; setVolume, play, pause,
     * restart, stop, next, playItem and seekTo are left empty.
     */
    @Override
    public void setVolume(int progress) {

    }

    /**
     * Refreshes the cover icon and song rows and ignores its argument.
     */
    @Override
    public void setMuted(boolean isShowList) {
        fetchSongState();
        if (songAdapter != null) {
            songAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void play() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void restart() {

    }

    @Override
    public void stop() {

    }

    @Override
    public void next() {

    }

    @Override
    public void playItem(SongRequest shipment) {

    }

    @Override
    public void seekTo(int position) {

    }

    /**
     * 专辑分享
     */
    private void shareAlbum() {
        // LocalSong fields carry album data: title is the album key, artist the album name, url
        // the description, plus the cover URL and owner name.
        if (shareHelper == null) {
            shareHelper = new ShareController(this);
        }
        LocalSong localSong = new LocalSong();
        localSong.setTitle(albumInfo.getUserId());
        localSong.setArtist(albumInfo.getNickname());
        localSong.setUrl(albumInfo.getEmail());
        localSong.setCoverUrl(albumInfo.getAvatarUrl());

        if (null != userInfo) {
            localSong.setFileName(userInfo.getCode());
        }
        // The owner id is added only when someone other than the owner shares.
        if (ownerId != null && !ownerId.equals(this.currentUserId)) {
            localSong.setFileType(ownerId);
        }
        shareHelper.setShowPublishOptions(false);
        shareHelper.shareAlbum(localSong);
    }

    /**
     * 后台处理关注/取消关注
     */
    private Message buildAttentMessage() {
        // Starts at -1000, which handleResultMessage ignores, so any reply not mapped below shows
        // nothing.
        Message message = Message.obtain();
        message.what = -1000;
        if (userInfo.isActive()) {
            // Unfollow replies with a numeric string: -1 maps to network error (16), 0 to success
            // (18), 1 to failure (17).
            int result = Integer.parseInt(userRepository.cancelAttention(currentUserId, ownerId, ownerId));
            if (result == -1) {
                message.what = 16;
            } else if (result == 0) {
                message.what = 18;
            } else if (result == 1) {
                message.what = 17;
            }
        } else {
            // For a follow, code 0 succeeds (11); other codes go to LoginManager first, and if it
            // handles them the message stays -1000; otherwise -1 is a network error and 1 to 4 map
            // to codes 12 to 15.
            RawResponse response = userRepository.addAttention(currentUserId, ownerId);
            if (response != null) {
                if (response.code == 0) {
                    message.what = 11;
                } else if (!LoginManager.getInstance().handleRequest(response)) {
                    int status = response.code;
                    if (status == -1) {
                        message.what = 16;
                    } else if (status == 1) {
                        message.what = 12;
                    } else if (status == 2) {
                        message.what = 13;
                    } else if (status == 3) {
                        message.what = 14;
                    } else if (status == 4) {
                        message.what = 15;
                    }
                }
            } else {
                // No response at all counts as a failed follow.
                message.what = 12;
            }
        }
        return message;
    }

    /**
     * 后台处理收藏/取消收藏专辑
     */
    private Message buildCollectMessage() {
        Message message = Message.obtain();
        if (albumDataManager == null) {
            albumDataManager = new AlbumApi();
        }
        try {
            // isVip picks the direction and only the reply "0" counts as success; a failure keeps
            // the reply in obj, though cases 22 and 24 show fixed texts.
            if (albumInfo.isVip()) {
                String result = albumDataManager.deleteUserFavoriteAlbum(currentUserId, albumInfo.getUserId());
                if (result != null && result.equals("0")) {
                    message.what = 23;
                } else {
                    message.what = 24;
                    message.obj = result;
                }
            } else {
                String result = albumDataManager.collectAlbum(currentUserId, albumInfo.getUserId());
                if (result != null && result.equals("0")) {
                    message.what = 21;
                } else {
                    message.what = 22;
                    message.obj = result;
                }
            }
        } catch (NetworkException e) {
            // A network error maps to the failure code for whichever direction was attempted.
            if (albumInfo.isVip()) {
                message.what = 24;
            } else {
                message.what = 22;
            }
        }
        return message;
    }

    /**
     * 后台设置分组
     */
    private Message buildReportMessage(ArrayList<String> groups) {
        Message message = Message.obtain();
        message.what = -1000;
        try {
            // false from setGroups and any exception both give code 20.
            if (userRepository.setGroups(groups, ownerId)) {
                message.what = 19;
            } else {
                message.what = 20;
            }
        } catch (NetworkException e) {
            message.what = 20;
        } catch (Exception e) {
            message.what = 20;
        }
        return message;
    }

    /**
     * 后台删除评论
     */
    private Message buildDeleteCommentMessage(String commentId) {
        Message message = Message.obtain();
        message.what = -1000;
        try {
            // A value of 0 from getCount means the deletion worked (25), anything else is 26; a
            // network error keeps -1000, so no toast appears.
            if (albumRepository.getCount(commentId) == 0) {
                message.what = 25;
            } else {
                message.what = 26;
            }
        } catch (NetworkException e) {
            // 删除失败时不提示
        }
        return message;
    }

    /**
     * 后台删除专辑
     */
    private Message buildDeleteAlbumMessage() {
        Message message = Message.obtain();
        if (albumDataManager == null) {
            albumDataManager = new AlbumApi();
        }
        try {
            String result = albumDataManager.deleteAlbum(currentUserId, albumId);
            // Only the reply "0" counts as success. Any other reply travels in obj as the failure
            // text.
            if (result != null && result.equals("0")) {
                message.what = 9;
            } else {
                message.what = 10;
                message.obj = result;
            }
        } catch (NetworkException e) {
            message.what = 10;
        }
        return message;
    }

    /**
     * 后台获取第一页评论
     */
    private Message fetchSongPage() {
        // Every outcome returns code 3; after a failure pageSongs keeps what it held, and
        // refreshCommentList rebuilds the comment rows from that.
        Message message = Message.obtain();
        try {
            if (albumRepository == null) {
                albumRepository = new TalentSpaceRouter();
            }
            // Resets to page 1 before the request, so a reload after the editor closes starts
            // over.
            pageIndex = 1;
            SongListResult result = albumRepository.fetchPage(albumCategory, pageIndex, AppUtils.PAGE_SIZE);
            if (result != null) {
                totalSongCount = result.getTotal();
                // The old page list is emptied before the reference is replaced; listItems holds
                // its own copies of the element references, so rows on screen stay.
                if (pageSongs != null) {
                    pageSongs.clear();
                }
                pageSongs = result.getSongs();
                message.what = 3;
            } else {
                message.what = 3;
            }
        } catch (NetworkException e) {
            message.what = 3;
        }
        return message;
    }

    /**
     * 后台获取下一页评论
     */
    private Message fetchNextSongPage() {
        Message message = Message.obtain();
        message.what = -1000;
        try {
            if (albumRepository == null) {
                albumRepository = new TalentSpaceRouter();
            }
            // Asks for the page after pageIndex without changing it; a null result or network
            // error returns -1000, leaving pageIndex so the next attempt requests the same page.
            SongListResult result = albumRepository.fetchPage(albumCategory, pageIndex + 1, AppUtils.PAGE_SIZE);
            if (result != null) {
                totalSongCount = result.getTotal();
                if (pageSongs != null) {
                    pageSongs.clear();
                }
                pageSongs = result.getSongs();
                message.what = 5;
            } else {
                message.what = -1000;
            }
        } catch (NetworkException e) {
            message.what = -1000;
        }
        return message;
    }

    /**
     * 后台获取专辑信息
     */
    private Message fetchAlbumDetail() {
        Message message = Message.obtain();
        if (albumDataManager == null) {
            albumDataManager = new AlbumApi();
        }
        try {
            // albumInfo is assigned before the null check, so a null reply clears it, and code 2
            // then closes the screen.
            UserProfile profile = albumDataManager.getAlbumDetail(albumId, currentUserId);
            albumInfo = profile;
            if (profile != null) {
                // The album detail comes as a profile: name as nickname, sort order as province,
                // album code (comments key) as token, songs as friends.
                albumName = profile.getNickname();
                songSortOrder = albumInfo.getProvince();
                albumCategory = albumInfo.getToken();
                albumSongs = albumInfo.getFriends();
                message.what = 1;
            } else {
                message.what = 2;
            }
        } catch (NetworkException e) {
            message.what = 2;
        }
        return message;
    }

    /**
     * 后台获取专辑拥有者信息
     */
    private Message fetchUserInfo(String userId) {
        Message message = Message.obtain();
        try {
            // Code 7 comes both on success and on a fetch or network error; only a null return
            // leaves what at 0, which falls to the switch's default.
            if ((userInfo = userRepository.fetchUserInfo(userId, currentUserId)) != null) {
                message.what = 7;
            }
        } catch (DataFetchException | NetworkException e) {
            message.what = 7;
        }
        return message;
    }

    /**
     * 在主线程处理后台任务结果
     */
    private void handleResultMessage(final Message message) {
        // Checks destroyed and null first; runOnUiThread then makes the switch run on the main
        // thread whichever thread delivered the message.
        if (destroyed) {
            return;
        }
        if (message == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (message.what) {
                    // Order matters: showSortedSongs adds song rows and the separator before
                    // loadSongsList's comments can follow, and bindAlbumInfo starts the owner
                    // fetch that code 7 finishes.
                    case 1:
                        showSortedSongs();
                        bindAlbumInfo();
                        loadSongsList();
                        refreshCollectIcon();
                        topBarLayout.setVisibility(View.VISIBLE);
                        bottomLayout.setVisibility(View.VISIBLE);
                        shadowView.setVisibility(View.VISIBLE);
                        // With autoPlay, the cover click path tags the player with this album and
                        // plays it.
                        if (autoPlay && coverImage != null) {
                            onClick(coverImage);
                        }
                        break;
                    case 2:
                        ToastDialogHelper.showFailToast("专辑信息获取失败");
                        finish();
                        break;
                    case 3:
                        refreshCommentList();
                        break;
                    case 5:
                        appendMoreComments();
                        break;
                    case 7:
                        bindUserInfo();
                        break;
                    case 9:
                        // After the album is deleted, two static flags tell those screens to
                        // refresh, then this screen closes.
                        MyProductionFragment.refreshPending = true;
                        UserSpaceInfoActivity.needRefresh = true;
                        finish();
                        break;
                    case 10: {
                        String obj = (String) message.obj;
                        ToastDialogHelper.showFailToast(obj == null || obj.trim().length() == 0 ? "删除专辑失败" : obj);
                        break;
                    }
                    case 11:
                        ToastDialogHelper.showSuccessToast(getResources().getString(R.string.home_attent_succ));
                        // After a new follow the group picker opens at once, then the local flag
                        // and icon are updated.
                        showGroupSelectDialog();
                        userInfo.setActive(true);
                        refreshAttentIcon();
                        break;
                    case 12:
                        ToastDialogHelper.showFailToast(getResources().getString(R.string.attent_fail));
                        break;
                    case 13:
                        ToastDialogHelper.showWarningToast(getResources().getString(R.string.already_attent));
                        // Already following: the local flag is corrected and the icon chosen by
                        // isLocked, as refreshAttentIcon would.
                        userInfo.setActive(true);
                        if (userInfo.isLocked()) {
                            attentIcon.setBackgroundResource(R.drawable.space_v5_in_attentioin_2);
                            break;
                        }
                        attentIcon.setBackgroundResource(R.drawable.space_v5_in_attentioin);
                        break;
                    case 14:
                        ToastDialogHelper.showWarningToast(getResources().getString(R.string.attent_limit));
                        // The limit reply leaves the viewer marked as not following.
                        userInfo.setActive(false);
                        break;
                    case 15:
                        ToastDialogHelper.showWarningToast(getResources().getString(R.string.you_no_operation));
                        break;
                    case 16:
                        ToastDialogHelper.showWarningToast(getResources().getString(R.string.net_error));
                        break;
                    case 17:
                        ToastDialogHelper.showFailToast(getResources().getString(R.string.cancel_attent_fail));
                        break;
                    case 18:
                        ToastDialogHelper.showSuccessToast(getResources().getString(R.string.cancel_attent_succ));
                        userInfo.setActive(false);
                        attentIcon.setBackgroundResource(R.drawable.space_v5_add_attention);
                        break;
                    case 19:
                        ToastDialogHelper.showSuccessToast(getResources().getString(R.string.space_setting_succ));
                        break;
                    case 20:
                        ToastDialogHelper.showFailToast(getResources().getString(R.string.home_group_fail));
                        break;
                    case 21:
                        albumInfo.setVip(true);
                        refreshCollectIcon();
                        ToastDialogHelper.showSuccessToast("收藏成功");
                        break;
                    case 22:
                        ToastDialogHelper.showFailToast("收藏失败");
                        break;
                    case 23:
                        albumInfo.setVip(false);
                        refreshCollectIcon();
                        ToastDialogHelper.showSuccessToast("取消收藏成功");
                        break;
                    case 24:
                        ToastDialogHelper.showFailToast("取消收藏失败");
                        break;
                    case 25:
                        // Removes the row at longPressPosition before showing the toast.
                        removeDeletedComment();
                        ToastDialogHelper.showSuccessToast(AppUtils.getStringRes(R.string.del_succ));
                        break;
                    case 26:
                        ToastDialogHelper.showFailToast(AppUtils.getStringRes(R.string.del_fail));
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void startHeaderRestore() {
        // The restore runnable reposts itself every millisecond, shrinking background and cover by
        // 20 px each run until the background reaches headerBaseHeight; stretched 50 px over a 600
        // px base, it steps 630, 610, then 590, which is clamped to 600 and stops.
        restoreHandler = new Handler(Looper.getMainLooper());
        restoreRunnable = new Runnable() {

            @Override
            public void run() {
                // A run that finds the fields cleared by stopHeaderRestore returns without
                // reposting, which ends the loop.
                if (restoreHandler != null && restoreRunnable != null) {
                    restoreHandler.postDelayed(restoreRunnable, 1);
                } else {
                    return;
                }
                ViewGroup.LayoutParams p1 = backgroundImage.getLayoutParams();
                ViewGroup.LayoutParams p2 = coverLayout.getLayoutParams();
                p1.height = p1.height - 20;
                p2.height = p2.height - 20;

                if (p1.height > headerBaseHeight) {
                    backgroundImage.setLayoutParams(p1);
                    coverLayout.setLayoutParams(p2);
                } else {

                    p1.height = headerBaseHeight;
                    p2.height = headerBaseHeight;
                    backgroundImage.setLayoutParams(p1);
                    coverLayout.setLayoutParams(p2);
                    stopHeaderRestore();
                }
            }
        };
        restoreHandler.postDelayed(restoreRunnable, 1);
    }

    private void stopHeaderRestore() {
        if (restoreHandler != null && restoreRunnable != null) {
            restoreHandler.removeCallbacks(restoreRunnable);
            restoreHandler = null;
            restoreRunnable = null;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent ev) {
        // Captured on the first touch, after layout and before any stretch, so it is the
        // unstretched background height.
        if (headerBaseHeight == 0) {
            headerBaseHeight = backgroundImage.getHeight();
        }
        final int action = ev.getAction();
        switch (action) {

            case MotionEvent.ACTION_DOWN:
                // Tracking starts only while the header row is the first visible position.
                if (songListView.getFirstVisiblePosition() == 0 && !touchTracking) {
                    touchTracking = true;
                    touchStartY = (int) ev.getY();
                }

                break;

            case MotionEvent.ACTION_MOVE:
                int moveY = (int) ev.getY();
                // A drag that began lower in the list starts tracking once the list reaches its
                // top, taking the current y as the origin.
                if (!touchTracking && songListView.getFirstVisiblePosition() == 0) {
                    touchTracking = true;
                    touchStartY = moveY;
                }
                if (touchTracking && songListView.getFirstVisiblePosition() == 0) {

                    // After a release the state is 0, and only a downward move switches stretching
                    // back on; stretchHeader(0) itself changes nothing.
                    if (headerStretchState == 0 && moveY - touchStartY > 0) {
                        headerStretchState = 1;
                        this.stretchHeader(0);
                    }
                    if (headerStretchState == 1) {

                        // The header grows by a third of the drag, so pulling 150 px down adds 50
                        // px to both views; upward moves give negative offsets, which
                        // stretchHeader ignores.
                        this.stretchHeader((moveY - touchStartY) / 3);
                    }
                    break;

                }

                break;
            case MotionEvent.ACTION_UP:
                // Releasing at the top animates the header back, and state 0 then waits for the
                // next downward pull.
                if (songListView.getFirstVisiblePosition() == 0) {
                    headerStretchState = defaultMode;
                    this.startHeaderRestore();
                }
                touchTracking = false;
                break;
        }
        // The returned value decides whether this listener consumes the event; when
        // Activity.onTouchEvent returns false the list still scrolls normally.
        return super.onTouchEvent(ev);
    }

    private void stretchHeader(final int moveState) {
        if (moveState <= 0) {
            return;
        }
        // Background and cover layout always get the same height, base plus the offset.
        ViewGroup.LayoutParams p1 = backgroundImage.getLayoutParams();
        p1.height = headerBaseHeight + moveState;
        backgroundImage.setLayoutParams(p1);

        ViewGroup.LayoutParams p2 = coverLayout.getLayoutParams();
        p2.height = headerBaseHeight + moveState;
        coverLayout.setLayoutParams(p2);
    }

}
