/*
 * Runs the online record player: it plays any saved copy of the record named in the intent at
 * once, then fetches its detail on a background thread and binds the header, counters, lyrics,
 * barrages, covers and the comment and chorus lists. Background work reports by message code: list
 * and playback codes reach handlePlayerMessage, action replies handleActionMessage, follow replies
 * handleAttentionMessage. requestSeq is both the active tab and a stamp that drops stale list
 * replies. The player manager calls back into seekTo, setMuted and the like between onResume and
 * onPause. onDestroy stops the cover and download threads and the barrage ticker.
 */
package com.app.hero.ui.onlineplayer;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import api.AccountApi;
import api.PlayerApi;
import app.account.binding.LoginLauncher;
import app.adapter.OnlinePlayerAdapter;
import app.async.function.Consumer;
import app.download.SongExporter;
import app.download2.AccountDbManager;
import app.download2.BarrageApi;
import app.download2.CatchStore;
import app.emoji.bean.BarrageItem;
import app.emoji.bean.RawResponse;
import app.error.NetworkException;
import app.export.dialog.ExportSongDialog;
import app.export.model.ExportSongInfo;
import app.karaoke.playlist.PlaybackController;
import app.listener.TextCallback;
import app.model.RankedItem;
import app.model5.Address;
import app.model5.GridPosition;
import app.model5.KeyValueItem;
import app.model5.PageSlice;
import app.model5.PagedResult;
import app.model5.ShareDetail;
import app.model5.SongDetail;
import app.net.NetworkClient;
import app.overlay.PlayerManager;
import app.pay.SongPayListener;
import app.playerbridge.PlayerEventListener;
import app.share.ShareHelper;
import app.task.WeakAsyncTask;
import app.ui.dialog.GroupPopup;
import app.ui.dialog.IosAlertDialog;
import app.ui.dialog.IosListDialog;
import app.ui.dialog.LoadingProgressDialog;
import app.ui.dialog.RecordDialog;
import app.ui.dialog.SingleCirclePopup;
import app.ui.dialog.ZanDialog;
import app.ui.navigation.ChorusNavigator;
import app.util2.AppUtils;
import app.util2.CacheKeys;
import app.util2.DataCacheUtil;
import app.util2.DeviceInfo;
import app.util2.ToastDialogHelper;
import com.app.hero.ui.R;
import com.app.hero.ui.webview.WebViewOfBrowseActivity;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.context.PlaybackState;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.customview.CustomListView;
import com.app.hero.ui.customview.EditLayoutView;
import com.app.hero.ui.customview.MyViewFlipper;
import com.app.hero.ui.webview.WebLoadListener;
import com.app.hero.ui.webview.WebViewController;
import java.util.ArrayList;
import master.flame.danmaku.ui.widget.DanmakuView;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;
import android.os.HandlerThread;
import android.provider.MediaStore;
import com.app.hero.ui.QuerySongActivity;
import com.app.hero.ui.SongRankActivity;
import com.app.hero.ui.context.ActivityStackManager;
import com.app.hero.ui.player.kt.KSongDownloadActivity;
import app.emoji.bean.ItemPage;
import app.emoji.bean.SongItem2;
import java.io.File;
import app.download2.RecordDatabase;
import app.download2.SongDownloadManager;
import app.util2.AppLog;
import app.util2.PrefsHelper;
import app.util2.TimeUtils;
import model.Item;
import keyboard.KeyboardUtil;
import android.graphics.drawable.Drawable;
import android.widget.ViewFlipper;
import com.app.hero.ui.account.LoginShowDialogActivity;
import com.app.hero.ui.context.ScreenAdapter;
import com.app.hero.ui.talentspace.UserSpaceInfoActivity;
import app.error.DataFetchException;
import menu.EntryItem;
import service.SongService;
import song.MediaSource;
import song.MvFile;
import app.util2.BitmapCache;
import app.util2.ImageUtils;
import java.util.List;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import com.app.hero.ui.chorus.ChorusPartakeActivity;
import com.app.hero.ui.family.QRCodeActivity;
import app.ui.dialog.DialogResultListener;
import java.util.HashMap;
import app.order.UserSelection;
import app.export.dialog.ExportResultDialog;
import app.http.UserSpaceService;
import app.util2.PermissionUtils;
import app.util2.RichTextBuilder;
import android.widget.FrameLayout;
import app.ui.dialog.ReportHelper;
import app.util2.EditTextUtil;
import app.emoji.bean.ScanOptions;
import app.download2.ShareController;
import app.model.Record;
import app.order.SongFileInfo;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import api.WelfareApi;
import app.image.ImageLoader;
import com.app.hero.ui.page.live.utils.LiveUserEvent;
import app.download2.LoginManager;
import app.model5.SongRequest;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;
import com.app.hero.ui.ShareWeiboActivity;
import com.app.hero.ui.album.song.AlbumDetailActivity;
import model.PetItem;
import model.SongWork;
import oauth.WeiboConfig;
import app.pay.PayOrderManager;
import app.status.StateHolder;
import app.status.StatusCode;

/**
 * The activity is its own listener for clicks, touches, list scrolling and row taps, the seek bar,
 * the slide animations, the lyric view, the dialogs, the web page and the comment edit layout.
 * Each of those callbacks runs on the main thread against the fields of this one instance.
 */
public class OnlinePlayerActivity extends SwipeBackActivity implements View.OnClickListener, PlayerEventListener, SeekBar.OnSeekBarChangeListener,
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener, SongPayListener, PlaybackController, WebLoadListener, TextCallback, View.OnTouchListener,
        LyricController.LyricCallback, Animation.AnimationListener, GroupPopup.GroupPopupListener, ExportSongDialog.ExportListener, EditLayoutView.DismissListener,
        LoadingProgressDialog.OwnerToken, LiveUserEvent {

    private EditLayoutView editLayoutView;
    private LinearLayout headerLayout;
    private TextView textView;
    private LyricController lyricController;
    private LinearLayout barrageLayout;

    private final int msgDone = 1;
    private final int msgError = 2;
    private final int checkTransmitType_offline = 1;
    private final int checkTransmitType_online = 2;
    private final int checkTransmitType_nodownload = 3;
    private final int modeOne = 1;
    private final int modeTwo = 2;
    private final int code101 = 101;
    private final int codeOne = 1;
    private final int codeTwo = 2;
    private final int codeThree = 3;
    private final int codeSix = 6;
    private final int codeSeven = 7;
    private final int codeEight = 8;
    private final int codeNine = 9;
    private final int codeOneOhOne = 101;
    private final int codeTen = 10;
    private final int codeEleven = 11;
    private final int codeTwelve = 12;
    private final int codeThirteen = 13;
    private final int codeSixteen = 16;
    private final int codeSeventeen = 17;
    private final int codeTwenty = 20;
    private final int codeTwentyOne = 21;
    private final int codeTwentyTwo = 22;
    private final int stateOne = 1;
    private final int stateTwo = 2;
    private final int stateThree = 3;
    private final int pageLimit = 4;
    private final int stateFive = 5;
    private final int stateSix = 6;
    private final int stateSeven = 7;
    private final int stateEight = 8;
    private final int stateNine = 9;
    private final int stateTen = 10;
    private final int stateEleven = 11;
    private final int stateTwelve = 12;
    private final int stateThirteen = 13;
    private final int stateFourteen = 14;
    private final int stateFifteen = 15;
    private final int stateSixteen = 16;
    private final int stateSeventeen = 17;
    private final int stateEighteen = 18;
    private final int kindOne = 1;
    private final int kindTwo = 2;
    private final int levelOne = 1;
    private final int levelTwo = 2;
    private final int levelThree = 3;
    private final int levelFive = 5;
    private final String countPlaceholder = "num";
    /**
     * Built once per instance from the application's resources. The "num" placeholder is swapped
     * for a real count at display time, as updateTabViews does with replace("num", ...).
     */
    private final String commentCountFormat = AppUtils.getStringRes(R.string.count) + countPlaceholder + HeroApplication.getInstance().getResources().getString(R.string.part_comment);
    private final String lookCountFormat = AppUtils.getStringRes(R.string.comment_str) + "(" + countPlaceholder + ")";
    private final String peopleCountFormat = HeroApplication.getInstance().getResources().getString(R.string.chorusChipView_str) + "(" + countPlaceholder + ")";
    private final int loadTimeoutMs = 8000;
    private final int maxCommentsCount = 20;
    /**
     * Five fallback covers. playNextInList draws a random index from 0 to 4 (a random 0..999
     * modulo 5), and setDefaultCover shows that cover when no cached image loads.
     */
    private final int[] coverResIds = {R.drawable.online_player_bg1, R.drawable.online_player_bg2,
            R.drawable.online_player_bg3, R.drawable.online_player_bg4, R.drawable.online_player_bg5};

    /**
     * Set by onScroll: true only while the list's first visible row is position 0, the header with
     * the cover and lyrics. Handler messages 6 and 13 return early while it is false, so the
     * progress tick and the cover flip pause while the user reads further down the list.
     */
    private boolean isReady = true;
    private boolean isPlayable = false;
    /**
     * True once a comment page came back with fewer than 10 entries, meaning the list has reached
     * its end. While it is true, onScrollStateChanged and loadMoreComments request no further page
     * and the footer stays hidden.
     */
    private boolean hasMoreComments = false;
    private boolean hasMoreChorus = false;
    /**
     * One guard for both paging paths. loadMoreComments and loadMoreChorus each start only while
     * it is false, and each background fetch clears it in its finally block.
     */
    private boolean commentsLoading = false;
    private boolean isPetEnabled = false;
    /**
     * True between onStartTrackingTouch and onStopTrackingTouch. Meanwhile updateProgressText
     * shows the time under the dragged thumb instead of the player's position.
     */
    private boolean isLoadingList = false;
    private boolean isDetailHidden = false;
    /**
     * Read from the cloud-record store for songId in initPlayer and onSongSelected. While it is
     * true, clicks on support, share, rank, sing and comment are ignored. The local branch of
     * showCollectDialog also sets it.
     */
    private boolean isCollected = false;
    /**
     * Set by updateKsongState when a rank target exists. The rank button and menu entry 5 do
     * nothing while it is false.
     */
    private boolean autoPlayEnabled = false;
    private boolean canSingAlong = false;
    private boolean hasChorus = false;
    private int playMode = 0;

    private String albumTitle = null;
    private String albumSubtitle = null;
    private String albumCover = null;
    private String currentUserId = null;
    private boolean detailLoaded = false;

    private int layoutMode = 0;

    /**
     * Serves as the active tab (1 comments, 2 chorus) and as a request stamp. Each list loader
     * copies it before its network call and posts the result only if it is unchanged, so a reply
     * that lands after a tab switch or a reset is dropped.
     */
    private int requestSeq = codeOne;
    private int listPage = 1;

    // ======== Playback ========
    private int playPosition = 0;
    /**
     * Total length in milliseconds, set by setVolume. seekTo fills a zero value from the player
     * and falls back to 300000 (five minutes) when the player also reports 0.
     */
    private int cachedDuration = 0;

    // ======== Comment / Chorus ========
    private int commentPage = 1;
    /**
     * Number of comment pages loaded so far. Reloads reset it to 1 and appendPageResult raises it;
     * fetchNextPage asks for commentPage + 1.
     */
    private int commentPageNo = 1;

    // ======== Lyrics / Danmaku ========
    private int lyricOffset = 0;
    /**
     * Shift in milliseconds between the audio timeline and the lyric timeline, taken from the
     * saved record's limit or from the detail's view count. seekTo subtracts it to get the lyric
     * position, and the skip times add it back to get seek positions.
     */
    private long lastPlayTime = 0;
    /**
     * Comment sort toggle. loadSortedSongs asks for sort 1 when this is 2 and for sort 2
     * otherwise. Message 20 flips it and swaps the up/down icon once the sorted page arrives.
     */
    private int displayMode = kindTwo;

    /**
     * Id of the record on screen. Background detail replies compare their request id with it and
     * stop on a mismatch, so after a quick song change an old reply cannot overwrite the new
     * song's fields.
     */
    private String songId = null;
    private String shareUrl = null;
    private String albumName2 = null;
    private String songName = null;
    private String albumId = null;
    private String originalOwner = null;
    private String cachedTitle = null;
    private String albumName = null;
    /**
     * Copied from the detail's getLang(). openSongRank passes it as the rank target.
     * updateKsongState treats null, or "-1" on a work without a chorus, as no rank.
     */
    private String selectedSegment = null;
    private ArrayList<app.order.SongDetail> commentList = null;
    private ArrayList<RankedItem> chorusList = null;
    /**
     * Server detail of the record. It is null until the detail thread sets it and again after
     * resetState, so most actions check it first.
     */
    private ShareDetail currentSong = null;
    /**
     * Locally saved record read by loadSongRecord. When present, the screen can play and label the
     * song before the detail reply arrives.
     */
    private SongDetail currentVideo = null;
    private Address mainDanmakuFile = null;
    private Address chorusSong = null;
    /**
     * Saved playlist entry found by initDanmakuSources. Its value holds the "|"-separated cover
     * list that parsePlaylist splits. Its label and count decide in loadSongsInBackground whether
     * a fresh list is fetched.
     */
    private KeyValueItem danmakuParser = null;
    private AccountApi accountApi = null;
    /**
     * Handler on a background HandlerThread created in startPeriodicTask. It runs periodicTask,
     * and stopHandlers quits its looper.
     */
    private Handler workHandler = null;
    private OnlinePlayerAdapter commentAdapter = null;
    private CustomListView commentListView = null;

    // ======== UI components ========
    private RelativeLayout albumLayout = null;
    private Animation coverAnimation = null;
    private WebView webView = null;
    private boolean webViewLoaded = false;
    private WebViewController webViewHelper = null;

    // ======== Top layout ========
    private TextView countView = null;
    private TextView shareCountView = null;
    private TextView actionButtonText = null;

    // ======== Bottom pull-down panel ========
    private ImageView ksongIcon = null;
    private ImageView prevIcon = null;
    private ImageView nextIcon = null;
    private ImageView playPauseButton = null;
    private ImageView singleLoopIcon = null;
    private TextView currentTimeView = null;
    private TextView durationView = null;
    private SeekBar progressBar = null;
    private LinearLayout bottomLayout = null;
    private LinearLayout seekLayout = null;
    private LinearLayout prevLayout = null;
    private LinearLayout bottomPanel = null;
    private LinearLayout nextLayout = null;

    // ======== Album info bar ========
    private TextView titleText = null;
    private TextView subtitleText = null;
    private TextView authorText = null;
    private TextView dateText = null;
    private Button attentButton = null;
    /**
     * Follow state of the record owner: -1 until the detail sets it from publicRank, 1 after a
     * follow or an already-following reply, 0 after an unfollow. The follow button unfollows while
     * it is 1 or 2 and follows otherwise.
     */
    private int attentState = -codeOne;

    // ======== Rotating cover ========
    private LinearLayout loadingLayout = null;

    private MyViewFlipper coverFlipper = null;
    private ImageView coverViewA = null;
    private ImageView coverViewB = null;
    /**
     * True while the top and bottom control panels are shown. onAnimationEnd sets it false after
     * the slide-out and true after the slide-up. periodicTask stops re-posting itself while it is
     * false, and cancelPendingTasks reads it to decide whether a tap hides or shows the panels.
     */
    private boolean autoPlayEnabled2 = true;

    // ======== Playlist panel ========
    private ArrayList<ExportSongInfo> songList = new ArrayList<ExportSongInfo>();

    // ======== Comment panel ========
    private TextView commentCountText = null;
    private TextView chorusChipView = null;
    private ImageView commentIcon = null;
    private ImageView chorusIcon = null;
    private View commentTabView = null;
    private ImageView chorusIcon2 = null;
    private ImageView extraIcon = null;
    private View chorusView = null;

    private ImageView coverImageView = null;
    private TextView statusText = null;
    private View statusView = null;

    private BarrageApi lrcService = null;
    private ChorusNavigator chorusNavigator = null;

    private boolean initialized = false;
    /**
     * Index into songList of the cover shown last. It is -1 before any cached cover has been
     * shown, which makes getNextIndex start at 0.
     */
    private int currentIndex = -1;

    /**
     * Set while downloadTask runs on the download thread, so prefetchNextSong does not queue a
     * second download at the same time.
     */
    private boolean isDownloading = false;
    /**
     * Set after the first flip to a cached cover. With a one-entry list, playNextInList then
     * returns before flipping, so the single cover is not flipped onto itself again.
     */
    private boolean hasPlayedOnce = false;
    private Handler downloadHandler = null;
    private NetworkClient networkClient = null;
    private ShareHelper shareHelper = null;

    private ImageView loadingIcon = null;
    /**
     * Timing info delivered by onLrcLoaded. totalCount is the end of the prelude in lyric time,
     * and items holds the "start|end" interlude segments read by isInSkipSegment.
     */
    private PagedResult playbackHelper = null;
    /**
     * Seek target for skipping the prelude, in player time (prelude end plus lyricOffset). A value
     * of 0 means there is no prelude button.
     */
    private long skipStartTime = 0;
    private long skipMidTime = 0;
    private final int skipStateOne = 1;
    private final int skipStateTwo = 2;
    private int skipStartState = 0;

    // ======== Slide panel ========
    private LinearLayout functionPanelLayout = null;
    private RelativeLayout mulLrcLayout = null;
    private RelativeLayout slideDownPanel = null;

    // ======== Slide animation ========
    private TranslateAnimation slideInAnimation = null;
    private TranslateAnimation slideDownAnimation = null;
    private TranslateAnimation slideUpAnimation = null;
    private TranslateAnimation slideOutAnimation = null;
    private boolean isAnimating = false;

    /**
     * Height in pixels of the bottom function panel. It is the slide distance of both bottom
     * animations and the lyric layout's bottom padding while the panel shows.
     */
    private int bottomPadding = 0;
    /**
     * Pixel distance the top panel slides: the title bar height plus the status bar height,
     * computed in initViews.
     */
    private int danmakuSpeed = 0;

    private boolean autoPlayEnabled3 = true;
    /**
     * Taken from the detail's publicFlag. It is the selected state of the entry refreshChorusPanel
     * places at index 5, it picks the cancel path in requestCollect, and decreaseSongIndex clears
     * it after a cancel succeeds.
     */
    private boolean isChorusSong = false;
    /**
     * Set by loadChorusSegments once both pet lists have arrived, so startBackgroundLoad can show
     * the panel without another request.
     */
    private boolean hasCachedComments = false;

    private ZanDialog zanDialog = null;

    /**
     * First list of the pet info reply, the gift entries. refreshChorusPanel copies them into
     * chorusList2.
     */
    private ArrayList<PageSlice> cachedComments = null;
    /**
     * Second list of the pet info reply: level entries, each with a level and a point threshold,
     * read by getChapterTime.
     */
    private ArrayList<GridPosition> timeSegments = null;
    /**
     * Entries of the support and gift panel. Index 0 is the daily support entry, the gift entries
     * follow, and one more entry whose state is isChorusSong sits at index 5, or at the end when
     * the list is shorter. Indexes picked in the panel go to sendComment and buildPlayMessage.
     */
    private ArrayList<PageSlice> chorusList2 = null;

    // ======== Barrage (danmaku) ========
    private boolean barrageOn = true;
    private boolean barrageEditing = false;
    private DanmakuView danmakuView = null;
    private master.flame.danmaku.danmaku.model.android.DanmakuContext danmakuContext = null;
    /**
     * Parser whose c() returns a new, empty Danmakus, so the view starts with no barrages and each
     * one is added later through addBarrage.
     */
    private master.flame.danmaku.danmaku.parser.BaseDanmakuParser renderStage = new master.flame.danmaku.danmaku.parser.BaseDanmakuParser() {
        @Override
        protected master.flame.danmaku.danmaku.model.IDanmakus c() {
            return new master.flame.danmaku.danmaku.model.android.Danmakus();
        }
    };

    private TextView songNameView = null;
    private TextView artistTextView = null;
    private EditText barrageEdit = null;
    private ImageView barrageControlBtn = null;
    /**
     * Barrages known for this record. Each item keeps its server id ("-1" until the send reply
     * arrives), its text, its position in milliseconds and its rendered item. The ticker clears
     * the rendered item once it expires, so the barrage can show again.
     */
    private ArrayList<BarrageItem> barrageList = null;

    /**
     * Holds the value last passed to setMuted; refreshPlayMode passes playState == 2. The ticker
     * adds barrages, and resumeOrPauseDanmaku resumes the view, only while it is true.
     */
    private boolean isLyricRunning = false;

    private SingleCirclePopup popupHelper = null;
    IosListDialog actionDialog = null;

    /**
     * Runs on the download thread and fetches the next cover's image into the local cache, so the
     * next flip can show it at once.
     */
    private Runnable downloadTask = new Runnable() {
        @Override
        public void run() {
            try {
                isDownloading = true;
                if (networkClient == null) {
                    networkClient = new NetworkClient();
                }
                int downloadIndex = getNextIndex();
                // In these entries getArtistName holds the image url; getAlbumPathByUrl maps it to
                // its cache path.
                String url = DataCacheUtil.INSTANCE.getAlbumPathByUrl(songList.get(downloadIndex).getArtistName(), false);
                networkClient.saveUrlToFile(url, songList.get(downloadIndex).getArtistName());
            } catch (Exception e) {
            } finally {
                // Cleared in finally so that a failed download does not block later prefetches.
                isDownloading = false;
            }

        }
    };
    /**
     * Cover-flip timer on workHandler's thread. Each run asks the main handler for message 13,
     * which calls playNextInList, and re-posts itself 8 seconds later. It stops re-posting once
     * autoPlayEnabled2 is false, and the end of the slide-up animation starts it again.
     */
    private Runnable periodicTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (!autoPlayEnabled2) {
                    return;
                }
                handler.sendEmptyMessage(codeThirteen);
                // The re-post is what keeps the timer going; one removed callback ends the chain.
                workHandler.postDelayed(periodicTask, 8000L);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private IosAlertDialog confirmDialog = null;

    private PlayerApi chorusHelper = null;

    /**
     * Codes for uiHandler: 111 hides the control panels (showSlideAnimation) and 222 shows them
     * (showControlPanels). 111 is usually posted with a 5 second delay, so the panels hide after a
     * pause.
     */
    private final int maxPlayCount = 111;
    private final int msgShowPanels = 222;

    private final long delayMs = 5000;
    /**
     * Main-thread handler used only to show and hide the panels. mUIHandler points to the same
     * object.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                switch (msg.what) {
                    case maxPlayCount:
                        showSlideAnimation();
                        break;

                    case msgShowPanels:
                        showControlPanels();
                        break;
                }
            }
        }
    };

    private final int loginRequestCode = 65;
    private SongExporter songExporter = null;
    ArrayList<ExportSongInfo> pendingSongs2 = null;

    /**
     * Main-thread handler for the list, detail and playback codes that background threads post.
     * Every message goes to handlePlayerMessage.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            handlePlayerMessage(msg);
        }
    };

    private GroupPopup groupPopup = null;

    private final int syncDelay = 10;
    private final int retryCodeA = 11;
    private final int retryCodeB = 12;
    private final int retryCodeC = 13;
    private final int retryCodeD = 14;
    private final int retryCodeE = 15;
    private final int retryCodeF = 16;
    private final int retryCodeG = 17;

    /**
     * Results of submitSongList, shown by handleAttentionMessage as group-setting success or
     * failure.
     */
    private final int msgPlaylistOk = 113;
    private final int msgPlaylistFail = 114;

    private Handler delayedTask = null;
    private Runnable delayedRunnable = null;

    private final int modeLoad = 1;
    private final int modeSave = 2;
    private final int modeSync = 3;
    private final int modeNone = 4;

    private RecordDialog loginDialog = null;
    private RecordDialog.RecordDialogListener loginListener = null;

    /**
     * Runs on a task thread after the group popup is confirmed. It submits the chosen group ids
     * for the owner in albumId and returns 113 on success, and 114 on a false reply or any
     * exception. dispatchLiveMessage then shows the result through handleAttentionMessage.
     */
    private Message submitSongList(ArrayList<String> list) {
        Message message = Message.obtain();
        message.what = -1000;
        if (chorusNavigator == null) {
            chorusNavigator = new ChorusNavigator();
        }
        try {
            if (chorusNavigator.submit(list, albumId)) {
                message.what = 113;
            } else {
                message.what = 114;
            }
        } catch (Exception e) {
            e.printStackTrace();
            message.what = 114;
        }
        return message;
    }

    /**
     * True only when the logged-in user id, trimmed, equals the detail's getAvatarUrl(), which
     * this screen uses as the record owner's id. It allows comment deletion in the adapter and
     * adds the export entry to the menu.
     */
    private boolean isOwnSong() {
        if (currentUserId != null) {
            ShareDetail song = currentSong;
            if (song != null && song.getAvatarUrl() != null && currentUserId.trim().equals(currentSong.getAvatarUrl())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Does nothing after destroy. Otherwise it sets the stamp to the chorus tab and loads the
     * first chorus page again.
     */
    private void switchRequestMode() {
        if (destroyed) {
            return;
        }
        requestSeq = 2;
        reloadChorusList();
    }

    /**
     * Runs on a task thread after the delete is confirmed. A network exception maps to 1, so
     * handleActionMessage shows the connection toast; any other failure maps to 10.
     */
    private Message submitCurrentEntry() {
        Message message = Message.obtain();
        message.what = -1000;
        try {
            // deletePosition is the index into commentList here. A zero reply maps to 9 and
            // anything else to 10.
            if (getCommentManager().submitEntry(commentList.get(deletePosition).getCommentId()) == 0) {
                message.what = 9;
            } else {
                message.what = 10;
            }
        } catch (NetworkException e) {
            e.printStackTrace();
            message.what = 1;
        } catch (Exception e) {
            e.printStackTrace();
            message.what = 10;
        }
        return message;
    }

    // Segments are stored as "start|end"; returns true when the position falls inside one
    private boolean isInSkipSegment(int position) {
        // Only skip info from the lyric loader counts. Missing info or an empty segment list gives
        // false.
        PagedResult result = playbackHelper;
        if (result != null) {
            ArrayList<String> segments = result.items;
            if (segments != null && segments.size() > 0) {
                int index = 0;
                try {
                    for (; index < segments.size(); index++) {
                        String segment = segments.get(index);
                        if (segment != null) {
                            String[] parts = segment.split("\\|");
                            if (parts != null && parts.length == 2) {
                                long start;
                                // A part that is not numeric becomes 0, and the check below then
                                // ignores the whole segment.
                                if (AppUtils.isNumeric(parts[0])) {
                                    start = Long.parseLong(parts[0]);
                                } else {
                                    start = 0L;
                                }
                                long end;
                                if (AppUtils.isNumeric(parts[1])) {
                                    end = Long.parseLong(parts[1]);
                                } else {
                                    end = 0L;
                                }
                                // The last second before end does not count. Example: segment
                                // "30000|45000" at position 31000 matches, since 31000 >= 30000
                                // and 32000 < 45000. At 44500 it does not, since 45500 is not
                                // below 45000.
                                if (start != 0L && end != 0L && position >= start && position + 1000 < end) {
                                    skipStartState = 2;
                                    // position is in lyric time (seekTo passes pos - lyricOffset),
                                    // so the offset is added back to get the player position. The
                                    // skip button later seeks 900 ms before it.
                                    skipMidTime = end + lyricOffset;
                                    return true;
                                }
                            }
                        }
                    }
                } catch (Exception e) {}
            }
        }
        return false;
    }

    /**
     * Shows the support and gift panel, loading the pet lists first when none are cached. The load
     * returns 14 or 15 to handleActionMessage, which shows the panel either way.
     */
    private void startBackgroundLoad() {
        if (hasCachedComments) {
            refreshChorusPanel();
            return;
        }
        WeakAsyncTask.AsyncBuilder<OnlinePlayerActivity, Message> builder = WeakAsyncTask.factory.create(this);
        OnlinePlayerActivity activity = this;
        // showTaskLoading ties the loading dialog's cancel to this task. onTaskMessage drops the
        // result once the activity is finishing or destroyed.
        builder.setPreExecute((Consumer<OnlinePlayerActivity>) activity1 -> showTaskLoading(builder, activity1)).setAsyncExec(activity2 -> activity.loadChorusSegments())
                .setDoneCallback((activity1, message) -> onTaskMessage(activity1, message)).start();
    }

    /**
     * Slides the bottom function panel up from bottomPadding pixels below and the top panel down
     * from danmakuSpeed pixels above, 400 ms each. isAnimating blocks a second start until
     * onAnimationEnd clears it. Both animations are created once and then reused.
     */
    private void showControlPanels() {
        if (isAnimating) {
            return;
        }
        isAnimating = true;
        // Type 1 is RELATIVE_TO_SELF and type 0 is ABSOLUTE, so only the y start is in pixels: the
        // panel starts bottomPadding below its place and ends at it.
        if (slideUpAnimation == null) {
            (slideUpAnimation = new TranslateAnimation(1, 0.0F, 1, 0.0F, 0, bottomPadding, 1, 0.0F)).setDuration(400L);
            slideUpAnimation.setAnimationListener(this);
        }
        // 0 is View.VISIBLE. The padding is reset because the slide-out left a negative bottom
        // padding that kept the panel out of view.
        functionPanelLayout.setVisibility(0);
        functionPanelLayout.setPadding(0, 0, 0, 0);
        functionPanelLayout.startAnimation(slideUpAnimation);
        // The four-float constructor takes pixel deltas: the top panel starts danmakuSpeed above
        // its place and keeps its end position after the animation.
        if (slideInAnimation == null) {
            (slideInAnimation = new TranslateAnimation(0.0F, 0.0F, -danmakuSpeed, 0.0F)).setDuration(400L);
            slideInAnimation.setFillAfter(true);
            slideInAnimation.setAnimationListener(this);
        }
        // The slide-out left the top panel GONE, so it is shown again before it animates.
        slideDownPanel.setVisibility(0);
        slideDownPanel.setPadding(0, 0, 0, 0);
        int statusBarHeight = DeviceInfo.getStatusBarHeight(this);
        // The first setPadding clears any offset; this one applies the status bar height again so
        // the title stays below the status bar.
        slideDownPanel.setPadding(0, statusBarHeight, 0, 0);
        slideDownPanel.startAnimation(slideInAnimation);
    }

    /**
     * Runs on a task thread for the collect action. A chorus song goes through the cancel query:
     * reply 0 gives 16, reply 1 gives 17, and any other reply leaves -1000, which
     * handleActionMessage ignores. Otherwise the favorite reply's code picks the message below,
     * and any non-blank server text rides in obj for the toast.
     */
    private Message requestCollect() {
        Message message = Message.obtain();
        message.what = -1000;
        String userId = AccountDbManager.getInstance().getCurrentUserId();
        if (accountApi == null) {
            accountApi = new AccountApi();
        }
        if (isChorusSong) {
            if (chorusNavigator == null) {
                chorusNavigator = new ChorusNavigator();
            }
            int result = Integer.parseInt(chorusNavigator.query(userId, songId).trim());
            if (result != 0) {
                if (result == 1) {
                    message.what = 17;
                }
            } else {
                message.what = 16;
            }
        } else {
            RawResponse response = accountApi.addFavorite(userId, songId);
            // Default when the reply is null or its code matches no case: the failure toast, with
            // the server's text if there is one.
            message.what = 5;
            if (response != null) {
                String text = response.message;
                if (text != null && text.trim().length() > 0) {
                    message.obj = response.message;
                }
                int code = response.code;
                if (code == 0) {
                    message.what = 4;
                } else if (code == -1) {
                    message.what = 1;
                } else if (code == 1) {
                    message.what = 5;
                } else if (code == 2) {
                    message.what = 6;
                } else if (code == -99) {
                    // Code -99 becomes 18, which handleActionMessage turns into a new login
                    // request.
                    message.what = 18;
                }
            }
        }
        return message;
    }

    private void scrollCommentsToTop() {
        ListView view = commentListView;
        if (view != null) {
            view.setSelection(0);
        }
    }

    public static void start(Activity activity, String recId, boolean pinToTop) {
        if (activity == null) {
            return;
        }
        // pinToTop is passed by the screens that open cloud records: the record is marked as one,
        // otherwise its mark is cleared (the player reads it back as isCollected). Either way the
        // player manager saves the state of the song it leaves before the activity launches.
        if (pinToTop) {
            CatchStore.getInstance().addCloudRecord(recId);
        } else {
            CatchStore.getInstance().deleteCloudRecord(recId);
        }
        PlayerManager.getInstance().switchSong(recId);
        PlaybackState.getInstance().notifyRecordChanged();
        Intent intent = new Intent(activity, OnlinePlayerActivity.class);
        // 131072 is FLAG_ACTIVITY_REORDER_TO_FRONT, so an existing player instance is brought
        // forward. That instance receives the new id through onNewIntent, which runs initPlayer
        // again.
        intent.setFlags(131072);
        intent.putExtra("rec_id", recId);
        activity.startActivity(intent);
    }

    /**
     * Runs on a task thread. The pet info must come back as exactly two lists, gifts then levels.
     * On success both lists are stored under both field names, the cache is marked and 14 is
     * returned. Any other shape returns 15; a network failure returns 1.
     */
    private Message loadChorusSegments() {
        Message message = Message.obtain();
        message.what = -1000;
        try {
            ArrayList<Object> list = getCommentManager().getPetInfo(CacheKeys.AccountInfo.getPetInfoPath());
            if (list != null && list.size() == 2) {
                petGifts = cachedComments = (ArrayList) list.get(0);
                petLevels = timeSegments = (ArrayList) list.get(1);
                hasCachedComments = true;
                message.what = 14;
            } else {
                message.what = 15;
            }
        } catch (NetworkException e) {
            e.printStackTrace();
            message.what = 1;
        }
        return message;
    }

    /**
     * Runs on the main thread with the send reply built by buildCommentMessage. Nothing is shown
     * once the activity is finishing or destroyed.
     */
    private void handleBarrageResult(OnlinePlayerActivity activity, Message message) {
        if (!activity.isFinishing() && !activity.destroyed && message != null) {
            int what = message.what;
            if (what == 1) {
                // Sent: the server's request id replaces the shown barrage's placeholder id.
                replacePlaceholderId((String) message.obj);
            } else if (what == 2) {
                String obj = (String) message.obj;
                // A blank server text falls back to the built-in failure text.
                ToastDialogHelper.showShortToast(obj == null || obj.trim().length() == 0 ? "\u5f39\u5e55\u53d1\u9001\u5931\u8d25" : obj);
            } else if (what == 3) {
                onBarrageSent((String) message.obj, 1);
            } else if (what == 4) {
                onBarrageSent((String) message.obj, 2);
            }
        }
    }

    /**
     * A barrage the server took with a note (reply code 5 gives type 1, code 2 type 2): it stays
     * on screen, and the note is shown, as a success for type 1 and as a warning for type 2.
     */
    private void onBarrageSent(String note, int type) {
        if (note == null || note.trim().length() == 0) {
            return;
        }
        if (type == 1) {
            ToastDialogHelper.showSuccessToast(note);
        } else {
            ToastDialogHelper.showWarningToast(note);
        }
    }

    /**
     * Sends the typed barrage only for a logged-in user whose needsActivation reply is false. A
     * true reply opens the login flow with request code 10000. With no user at all the code is
     * 200, and its result closes the login dialog screen in onActivityResult.
     */
    private void checkLoginForBarrage() {
        String userId = AccountDbManager.getInstance().getCurrentUserId();
        if (userId != null && !userId.isEmpty()) {
            if (AccountDbManager.getInstance().needsActivation(userId)) {
                LoginLauncher launcher = new LoginLauncher(this);
                launcher.putExtra("start_activity_state", Boolean.TRUE);
                launcher.startForResult(true, 10000);
                return;
            }
            sendDanmaku();
            return;
        }
        LoginLauncher launcher = new LoginLauncher(this);
        launcher.putExtra("start_activity_state", Boolean.TRUE);
        launcher.startForResult(false, 200);
    }

    /**
     * Reuses the one dialog only if it was created for this activity and is owned by it. A dialog
     * tied to another context or owner is dismissed and replaced, so the dialog shown is always
     * one built here.
     */
    private void showLoadingDialog() {
        if (loadingDialog == null) {
            (loadingDialog = new LoadingProgressDialog(this)).setOwnerToken(this);
        }
        if (loadingDialog.getContext() != this || !loadingDialog.isOwnedBy(this)) {
            dismissLoadingDialog();
            (loadingDialog = new LoadingProgressDialog(this)).setOwnerToken(this);
        }
        // Dims the screen behind by 30 percent. Back can cancel the dialog.
        loadingDialog.getWindow().setDimAmount(0.3F);
        loadingDialog.setCancelable(true);
        loadingDialog.setMessage(AppUtils.getStringRes(R.string.please_waiting));
        loadingDialog.show();
    }

    /**
     * Shares the detail's share url, title and cover. Before the detail arrives, nothing happens.
     */
    private void shareSong() {
        if (currentSong != null) {
            if (shareHelper == null) {
                shareHelper = new ShareHelper();
            }
            shareHelper.share(this, currentSong.getShareUrl(), currentSong.getTitle(), currentSong.getCover());
        }
    }

    /**
     * Stops the cover flip. The flag makes periodicTask stop re-posting itself, and
     * removeCallbacks drops the run already queued.
     */
    private void stopCoverFlip() {
        autoPlayEnabled2 = false;
        Handler taskHandler = workHandler;
        if (taskHandler != null) {
            taskHandler.removeCallbacks(periodicTask);
        }
    }
    /**
     * Value of requestSeq for the comment tab; the chorus tab is 2.
     */
    private static final int TAB_COMMENT = 1;

    /**
     * Same codes as msgShowPanels and maxPlayCount on uiHandler: 222 shows the panels and 111
     * hides them.
     */
    private static final int MSG_BARRAGE_PROMPT = 222;
    private static final int MSG_BARRAGE_SHOW = 111;
    /**
     * Handler code that redraws the active tab from the lists already in memory.
     */
    private static final int MSG_COMMENT_LOAD = 7;

    /**
     * Lyric controller built in initViews around the header view. It also receives seek, duration
     * and touch events from this screen.
     */
    private LyricController playerController;
    private int unitCount;
    private int defaultCount;
    private final String singleCountFormat = commentCountFormat;
    /**
     * Action to resume after login: 1 collect, 2 new comment, 3 reply. onActivityResult reads it
     * for request code 101.
     */
    private int pendingAction;
    private LinearLayout infoLayout;
    private ImageView coverView;
    private ImageView commentTipIcon;
    private View commentTitleLine;
    private SongExporter downloader;
    ArrayList<ExportSongInfo> pendingSongs;

    /**
     * Sends a support (type 0) or a gift (type is then an index into chorusList2) on a task
     * thread. The panel list must exist, and a support already given today is refused locally
     * before any request. buildPlayMessage's code then reaches handleActionMessage through
     * onTaskMessage.
     */
    private void sendComment(int type) {
        if (this.chorusList2 == null || this.chorusList2.size() <= 0) {
            return;
        }
        if (this.songId == null || this.songId.trim().length() <= 0) {
            return;
        }

        if (type == 0 && RecordDatabase.getInstance().hasSupportToday(this.songId)) {
            ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.supported));
            return;
        }

        WeakAsyncTask.AsyncBuilder<OnlinePlayerActivity, Message> builder =
                WeakAsyncTask.factory.create(this);

        builder.setPreExecute((Consumer<OnlinePlayerActivity>) activity -> showTaskLoading(builder, activity))
                .setAsyncExec(activity -> buildPlayMessage(type))
                .setDoneCallback((activity, result) -> onTaskMessage(activity, result))
                .start();
    }

    /**
     * Marks action 1 and, when a user is logged in, runs the collect request through
     * loadSongDetailAsync(). Without a login, the prompt's login result (request code 101) resumes
     * the action.
     */
    private void fetchCommentsIfLoggedIn() {
        pendingAction = 1;

        String userId = AccountDbManager.getInstance().getCurrentUserId();
        if (userId == null || userId.length() <= 0) {
            showLoginRequiredDialog();
        } else {
            loadSongDetailAsync();
        }
    }

    /**
     * Only a dialog that is on screen is cancelled. The field keeps the instance so
     * showLoadingDialog can reuse it.
     */
    private void dismissProgressDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }
    }

    /**
     * 初始化下一首缓存
     */
    private void prefetchNextSong(ArrayList<ExportSongInfo> songs) {
        // Runs only for a non-empty list with no download under way. The file check below stops an
        // already cached cover from being fetched again.
        if (songs != null && songs.size() > 0 && !isDownloading) {
            try {
                int nextIndex = getNextIndex();
                String url = songs.get(nextIndex).getArtistName();
                File file = new File(DataCacheUtil.Companion.toCachePath(url, false));
                if (!file.exists()) {
                    // The download thread is created on first use and then reused. stopHandlers
                    // quits its looper.
                    if (downloadHandler == null) {
                        HandlerThread thread;
                        thread = new HandlerThread("mThread");
                        thread.start();
                        downloadHandler = new Handler(thread.getLooper());
                    }
                    downloadHandler.post(downloadTask);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Goes ahead only for a logged-in user whose needsActivation reply is true: a solo work then
     * opens the song search or download page through refreshSubscribeState, and a chorus work does
     * nothing here. Every other case opens the login flow with request code 10000, after which
     * onActivityResult reloads the user id.
     */
    private void checkLoginAndStart() {
        String userId = AccountDbManager.getInstance().getCurrentUserId();
        if (userId == null || userId.isEmpty()) {
            LoginLauncher launcher = new LoginLauncher(this);
            launcher.putExtra("start_activity_state", Boolean.valueOf(true));
            launcher.startForResult(true, 10000);
            return;
        }

        if (AccountDbManager.getInstance().needsActivation(userId)) {
            if (!isChorusMode()) {
                refreshSubscribeState();
            }
            return;
        }
        LoginLauncher launcher = new LoginLauncher(this);
        launcher.putExtra("start_activity_state", Boolean.valueOf(true));
        launcher.startForResult(true, 10000);
    }

    /**
     * Login flow with request code 101. Its result resumes pendingAction in onActivityResult.
     */
    private void showLoginDialog() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("start_activity_state", true);
        LoginLauncher launcher = new LoginLauncher(this);
        launcher.putExtras(bundle);
        launcher.startForResult(true, 101);
    }

    /**
     * Fetches the cover list for the owner in filePath on a plain thread, swaps it into songList
     * on the main thread, then prefetches the next cover.
     */
    private void loadSongsInBackground(String subId, String filePath, String songName) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                if (currentSong != null) {
                    if (danmakuParser != null) {
                        // The saved list is kept and nothing is fetched when it has a value, its
                        // label is the detail's parent id and its count is 0. Every other case
                        // fetches the list again.
                        if (danmakuParser.getValue() != null && danmakuParser.getValue().trim().length() > 0 && danmakuParser.getLabel() != null && danmakuParser.getLabel().equals(currentSong.getParentId()) && danmakuParser.getCount() == 0) {
                            pendingSongs = null;
                        } else {
                            pendingSongs = loadCachedSongList(filePath, currentSong.getParentId());
                        }
                    } else {
                        pendingSongs = loadCachedSongList(filePath, currentSong.getParentId());
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null list, from a failed fetch or from keeping the saved list, leaves
                        // songList as parsePlaylist filled it.
                        if (pendingSongs != null) {
                            songList.clear();
                            songList.addAll(pendingSongs);
                        }
                        prefetchNextSong(songList);
                    }
                });
            }
        }).start();
    }

    /**
     * Static and handed the activity as an argument, so the task callback holds no reference of
     * its own to this instance. The result is dropped once the activity is finishing or destroyed.
     */
    private static void onBackgroundMessage(OnlinePlayerActivity activity, Message message) {
        if (activity.isFinishing() || activity.destroyed) {
            return;
        }
        activity.dismissLoadingDialog();
        activity.postMessageToUi(message);
    }

    /**
     * Picking the tab already shown does nothing. Otherwise the stamp changes first, so loads for
     * the old tab drop their results. The new tab is then redrawn from memory (message 7) or its
     * first page is loaded.
     */
    private void switchTab(int tab) {
        if (tab == this.requestSeq) {
            return;
        }

        this.requestSeq = tab;
        updateTabViews();

        if (this.requestSeq == TAB_COMMENT) {
            // 评论Tab
            if (this.commentList != null) {
                this.handler.sendEmptyMessage(MSG_COMMENT_LOAD);
            } else {
                reloadPlaylist();
            }
        } else {
            // 合唱Tab
            if (this.chorusList != null) {
                this.handler.sendEmptyMessage(MSG_COMMENT_LOAD);
            } else {
                reloadChorusList();
            }
        }
    }

    /**
     * Export check: fetches the record's export info on a task thread. handlePlayInfo then opens
     * the export dialog or shows the reply's error.
     */
    private void loadCommentData() {
        WeakAsyncTask.AsyncBuilder<OnlinePlayerActivity, Item> builder =
                WeakAsyncTask.factory.create(this);

        builder.setPreExecute((Consumer<OnlinePlayerActivity>) activity -> showTaskLoading(builder, activity))
                .setAsyncExec(activity -> fetchPlayInfo(activity))
                .setDoneCallback((activity, item) -> handlePlayInfo(activity, item))
                .start();
    }

    private void openSongQuery() {
        // The detail's getContent() is the song name used for the search.
        String songName = this.currentSong.getContent();
        if (songName != null && songName.trim().length() > 0) {
            QuerySongActivity.start(this, songName, false);
        }
    }

    /**
     * An empty or blank text only shows a toast. After a send the box is cleared, editing ends and
     * the panels hide after 5 seconds, as after any other interaction.
     */
    private void sendDanmaku() {
        String text = barrageEdit.getText().toString();
        if (text != null && text.trim().length() > 0) {
            sendBarrage(text);
            if (barrageEdit != null) {
                barrageEdit.setText("");
                barrageEditing = false;
                uiHandler.sendEmptyMessageDelayed(MSG_BARRAGE_SHOW, 5000L);
                KeyboardUtil.hideKeyboard(barrageEdit, this);
            }
        } else {
            ToastDialogHelper.showFailToast("请输入弹幕文字！");
        }
    }

    /**
     * Binds the active tab's list to the adapter. A missing, empty or unbound list shows the empty
     * or failure text instead. On the comment tab it also sets the sort icon and lets the record
     * owner delete comments.
     */
    private void refreshCommentList() {
        if (this.requestSeq == TAB_COMMENT) {
            // Comment tab
            if (this.commentList != null) {
                if (commentList.size() <= 0 || commentAdapter == null) {
                    commentTipIcon.setBackgroundResource(R.drawable.online_play_down_no);
                    showStatusText(AppUtils.getStringRes(R.string.no_comment));
                } else {
                    updateDownButton();
                    commentAdapter.setCommentList(this.commentList);
                    commentAdapter.setCurrentUserId(currentUserId);
                    commentAdapter.setAllowDelete(isOwnSong());
                    commentAdapter.notifyDataSetChanged();
                    // the loading or empty text gives way to the comments
                    statusText.setVisibility(View.GONE);
                }
            } else {
                commentTipIcon.setBackgroundResource(R.drawable.online_play_down_no);
                showStatusText(AppUtils.getStringRes(R.string.no_comment));
            }
        } else {
            // Chorus tab
            if (this.chorusList != null) {
                if (chorusList.size() <= 0 || commentAdapter == null) {
                    showStatusText(AppUtils.getStringRes(R.string.online_no_other_chorus));
                } else {
                    commentAdapter.setChorusList(this.chorusList);
                    commentAdapter.notifyDataSetChanged();
                    statusText.setVisibility(View.GONE);
                }
            } else {
                showStatusText(AppUtils.getStringRes(R.string.get_other_chorus_fail));
            }
        }
    }

    /**
     * Runs after a cancel reply of 0 (message 16). The work's pageIndex value drops by one and the
     * chorus flag is cleared, so the collect entry in the panel shows as unselected next time.
     */
    private void decreaseSongIndex() {
        if (currentSong != null) {
            currentSong.setPageIndex(currentSong.getPageIndex() - 1);
            isChorusSong = false;
        }
    }

    /**
     * Called for message 13 every 8 seconds. When the next cover is cached, the index moves on and
     * wraps at the end (index 2 of 3 becomes 0), and that image goes into the hidden flipper view.
     * With nothing shown yet, a random default cover is used; otherwise the current cover is
     * reloaded. The flipper then shows the view just filled.
     */
    private void playNextInList(ArrayList<ExportSongInfo> songs) {
        // Example: Math.random() of 0.4567 gives 456, and 456 % 5 picks default cover 1.
        int random = ((int) (Math.random() * 1000)) % coverResIds.length;
        if (songs != null && songs.size() > 0) {
            if (isLocalFileExists()) {
                currentIndex++;
                if (currentIndex >= songs.size()) {
                    currentIndex = 0;
                }
                try {
                    String url = songs.get(currentIndex).getArtistName();
                    loadCoverImage(DataCacheUtil.Companion.toCachePath(url, false), random);
                } catch (Exception e) {
                }

                // With one cover, the first flip shows it and later calls return here, before the
                // prefetch and showNext.
                if (hasPlayedOnce && songs.size() == 1) {
                    return;
                }
                hasPlayedOnce = true;
            } else if (currentIndex == -1) {
                loadCoverImage(null, random);
            } else {
                String url = songs.get(currentIndex).getArtistName();
                loadCoverImage(DataCacheUtil.Companion.toCachePath(url, false), random);
            }
            prefetchNextSong(songs);
        } else {
            loadCoverImage(null, random);
        }

        // isPetEnabled records that a first flip has happened; only the flips after it get the
        // alpha exit animation.
        if (isPetEnabled) {
            coverFlipper.setOutAnimation(this, R.anim.anim_alpha_exit);
        }
        coverFlipper.showNext();
        coverFlipper.postInvalidate();
        isPetEnabled = true;
    }

    /**
     * Seeks to a percentage of cachedDuration and moves the lyrics to the same place. Example: 25
     * percent of 240000 ms seeks to 60000.
     */
    private void seekByPercent(int percent) {
        double progress = percent * 1.0 * cachedDuration / 100;
        int position = (int) progress;
        PlayerManager.getInstance().seekTo(position);
        playerController.updateLrcProgress(position);
    }

    /**
     * Saves the cover list under the record's keys so initDanmakuSources can rebuild it on the
     * next visit. Example: two unselected entries become "n1&u1&p1&false|n2&u2&p2&false".
     */
    private void saveSongListCache(ArrayList<ExportSongInfo> songs, String songName) {
        if (songs == null || songs.size() < 0) {
            return;
        }
        // Entries are stored as name&url&owner&selected, joined by "|"
        String songText = "";
        String songStr = "";
        for (int i = 0; i < songs.size(); i++) {
            // A selected entry with a file name stores an owner id as its third field: albumId for
            // the record's own entry, originalOwner for the partner's, and albumId when there is
            // no partner. Other entries keep their file path.
            if (songs.get(i).isSelected() && songs.get(i).getFileName() != null) {
                if (originalOwner != null && originalOwner.trim().length() > 0 && currentSong != null) {
                    if (songs.get(i).getFileName().equals(songId)) {
                        songStr = albumId;
                    } else if (songs.get(i).getFileName().equals(currentSong.getThumbnail())) {
                        songStr = originalOwner;
                    }
                } else {
                    songStr = albumId;
                }
            } else {
                songStr = songs.get(i).getFilePath();
            }

            if (i == 0) {
                songText += songs.get(i).getSongName() + "&" + songs.get(i).getArtistName() + "&" + songStr + "&" + songs.get(i).isSelected();
            } else {
                songText += "|" + songs.get(i).getSongName() + "&" + songs.get(i).getArtistName() + "&" + songStr + "&" + songs.get(i).isSelected();
            }
        }

        // When neither of the first two entries is selected, the list is stored as type 0 under
        // the owner id, joined with the partner's id for a chorus. Otherwise it is stored as type
        // 1 under the numeric record id. initDanmakuSources picks between such keys by the
        // record's score.
        if (songs.size() == 0 || (!songs.get(0).isSelected() && (songs.size() <= 1 || !songs.get(1).isSelected()))) {
            if (originalOwner != null && originalOwner.trim().length() > 0) {
                RecordDatabase.getInstance().updateRecordType(AppUtils.toNumericId(songId), 0);
                RecordDatabase.getInstance().saveAlbumInfo(new KeyValueItem(albumId + originalOwner, songText, songName, 0));
            } else {
                RecordDatabase.getInstance().updateRecordType(AppUtils.toNumericId(songId), 0);
                RecordDatabase.getInstance().saveAlbumInfo(new KeyValueItem(albumId, songText, songName, 0));
            }
        } else {
            RecordDatabase.getInstance().updateRecordType(AppUtils.toNumericId(songId), 1);
            RecordDatabase.getInstance().saveAlbumInfo(new KeyValueItem(AppUtils.toNumericId(songId), songText, songName, 1));
        }
    }

    /**
     * Shows progress, then exports url on a new thread through dispatchRequest. Progress callbacks
     * switch to the main thread. On completion the file is added to the media store and a scan
     * broadcast is sent, so the media store lists the file.
     */
    private void downloadSong(String url) {
        showLoadingDialogWithMessage(null, "开始下载...");
        downloader = new SongExporter(new SongExporter.ExportListener() {

            @Override
            public void onProgress(final int percent) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Values outside 0 to 100 show a generic text instead of a percentage.
                        if (percent >= 0 && percent <= 100) {
                            updateLoadingMessage("下载中..." + percent + "%");
                        } else {
                            updateLoadingMessage("正在下载中...");
                        }
                    }
                });
            }

            @Override
            public void onComplete(final String filePath) {
                runOnUiThread(() -> {
                    dismissLoadingDialog();
                    showTextDialog(null);
                    ContentValues values = new ContentValues();
                    values.put("title", AppUtils.getStringRes(R.string.app_name));
                    values.put("mime_type", "audio/*");
                    values.put("_data", filePath);
                    // MediaStore's date_added is in seconds, hence the division.
                    values.put("date_added", System.currentTimeMillis() / 1000);
                    Uri uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                    sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri));
                });
            }
        });

        new Thread(() -> dispatchRequest(url)).start();
    }

    /**
     * Runs the export of url on the calling thread. A failure closes the loading dialog and shows
     * its message in the result dialog, as the listener's completion does.
     */
    private void dispatchRequest(String url) {
        try {
            downloader.exportSong(url, songId);
        } catch (Exception e) {
            runOnUiThread(() -> {
                dismissLoadingDialog();
                showTextDialog(e.getMessage());
            });
        }
    }

    /**
     * Runs on a task thread. Any failure gives null, which exportTask passes on to
     * downloadIfAlive.
     */
    private String fetchSongUrl(OnlinePlayerActivity activity) {
        String url = null;
        try {
            url = getCommentManager().exportRecord(songId, AccountDbManager.getInstance().getCurrentUserId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Opens the share dialog once the detail is loaded with a caption; before that, a toast asks
     * the user to wait.
     */
    private void openSongDetail() {
        if (currentSong == null || currentSong.getCaption() == null) {
            ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.song_loading));
            return;
        }
        showShareDialog();
    }

    /**
     * Only the first item still holding the placeholder "-1" gets the id, so each send reply
     * replaces one placeholder.
     */
    private void replacePlaceholderId(String newId) {
        if (barrageList != null && barrageList.size() > 0) {
            for (int i = 0; i < barrageList.size(); i++) {
                if ("-1".equals(barrageList.get(i).id)) {
                    barrageList.get(i).id = newId;
                    return;
                }
            }
        }
    }

    /**
     * Runs on the detail thread. It clears the queued entries and loads the record's barrage list
     * for the current user from page 0.
     */
    private void loadLyricsFor(ShareDetail song) {
        if (lrcService == null) {
            lrcService = new BarrageApi();
        }
        clearPendingEntries();

        String userId = song.getUserId();
        ItemPage lrcPage = null;
        try {
            lrcPage = lrcService.getRecordBarrageList(userId, currentUserId, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (lrcPage != null && lrcPage.total == 0) {
            barrageList = lrcPage.items;
        }
    }

    /**
     * Runs on the main thread with the export address. A finishing or destroyed activity ignores
     * it.
     */
    private static void downloadIfAlive(OnlinePlayerActivity activity, String url) {
        if (activity.isFinishing() || activity.destroyed) {
            return;
        }
        activity.dismissLoadingDialog();
        activity.downloadSong(url);
    }

    /**
     * Drops the queued show and hide messages and toggles the panels at once: hides them while
     * shown, shows them while hidden. Both a cover tap and onDestroy go through here.
     */
    private void cancelPendingTasks() {
        uiHandler.removeMessages(MSG_BARRAGE_SHOW);
        uiHandler.removeMessages(MSG_BARRAGE_PROMPT);
        if (autoPlayEnabled2) {
            showSlideAnimation();
        } else {
            showControlPanels();
        }
    }

    private void updateIfPending() {
        if (isCollected) {
            updateActionButtons();
        }
    }

    /**
     * Preference value 1 means single-song loop is on. A tap flips it, swaps the icon and pops a
     * note anchored to the icon. Prev, next and onDestroy set it back to 0.
     */
    private void toggleSingleLoop() {
        if (popupHelper == null) {
            popupHelper = new SingleCirclePopup(this);
        }

        if (PrefsHelper.getIntPref("KURO_OK_SINGLE_SONG_CIRCLE_PLAY", 0) == 1) {
            PrefsHelper.putIntPref("KURO_OK_SINGLE_SONG_CIRCLE_PLAY", 0);
            singleLoopIcon.setImageResource(R.drawable.online_player_single_off);
            popupHelper.setText("关闭单曲循环");
        } else {
            PrefsHelper.putIntPref("KURO_OK_SINGLE_SONG_CIRCLE_PLAY", 1);
            singleLoopIcon.setImageResource(R.drawable.online_player_single_on);
            popupHelper.setText("开启单曲循环");
        }

        popupHelper.show(singleLoopIcon);
    }

    /**
     * Version 1 is a plain record: one count line and no chorus tab. Other versions show the
     * comment and chorus counts side by side, the active one dark and the other light, with the "
     * | " separator between them.
     */
    private void updateTabViews() {
        if (currentSong == null) {
            return;
        }
        if (currentSong.getVersion() == 1) {
            chorusChipView.setVisibility(View.GONE);
            commentTitleLine.setVisibility(View.VISIBLE);
            commentCountText.setText(singleCountFormat.replace("num", "" + currentSong.getLikes()));
            chorusView.setVisibility(View.GONE);
            chorusIcon2.setVisibility(View.GONE);
            chorusIcon.setVisibility(View.GONE);
        } else {
            chorusChipView.setVisibility(View.VISIBLE);
            commentTitleLine.setVisibility(View.GONE);

            if (requestSeq == 1) {
                commentCountText.setText(lookCountFormat.replace("num", "" + currentSong.getLikes()) + " | ");
                chorusChipView.setText(peopleCountFormat.replace("num", "" + currentSong.getSortOrder()));
                // -13421773 is 0xFF333333 and -6710887 is 0xFF999999: dark gray marks the active
                // tab and light gray the other.
                commentCountText.setTextColor(-13421773);
                chorusChipView.setTextColor(-6710887);
                chorusView.setVisibility(View.VISIBLE);
                chorusIcon2.setVisibility(View.GONE);
                chorusIcon.setVisibility(View.VISIBLE);
            } else {
                commentCountText.setText(lookCountFormat.replace("num", "" + currentSong.getLikes()));
                chorusChipView.setText(" | " + peopleCountFormat.replace("num", "" + currentSong.getSortOrder()));
                commentCountText.setTextColor(-6710887);
                chorusChipView.setTextColor(-13421773);
                chorusView.setVisibility(View.VISIBLE);
                chorusIcon2.setVisibility(View.VISIBLE);
                chorusIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Packs the partner's details into a RankedItem for ChorusPartakeActivity.
     */
    private RankedItem createComment(String author, String userId, String content, int score) {
        RankedItem comment = new RankedItem();
        comment.setCategory(author);
        comment.setImageUrl(userId);
        comment.setLabel(content);
        comment.setRank(score);
        return comment;
    }

    /**
     * Index 0 is the daily support and goes out at once. Any gift index asks for confirmation
     * first.
     */
    private void handleSongAction(int actionType) {
        if (actionType == 0) {
            sendComment(actionType);
        } else {
            showSendPetsDialog(actionType);
        }
    }

    /**
     * While dragging, shows the time under the thumb. Example: 200000 ms with progress 50 of max
     * 100 gives 100000 ms, so formatMmSs gets 100 seconds. Otherwise the bar follows the player.
     */
    private void updateProgressText() {
        if (isLoadingList) {
            AppLog.logKlog("updateCurrTime  isSeekBar  " + isLoadingList);
            int progress = (cachedDuration * progressBar.getProgress()) / (progressBar.getMax());
            currentTimeView.setText(TimeUtils.formatMmSs(progress / 1000));
            currentTimeView.postInvalidate();
        } else {
            updateProgressBar();
        }
    }

    /**
     * Opens the karaoke download page in mode 3 with the song id, singer and album from the
     * detail.
     */
    private void openDownloadActivity() {
        SongItem2 info = new SongItem2();
        info.setSongId(currentSong.getCaption());
        info.setSinger(currentSong.getContent());
        info.setAlbum(currentSong.getSongName());

        KSongDownloadActivity.launcher.update(3, info, this);
    }

    /**
     * Needs a loaded detail. It marks action 2 so that a login started here reopens the comment
     * box afterwards.
     */
    private void openCommentPanel() {
        if (currentSong == null) {
            ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.song_no_complete_no_comment));
            return;
        }
        pendingAction = 2;

        String userId = AccountDbManager.getInstance().getCurrentUserId();
        if (userId == null || userId.length() <= 0) {
            showLoginRequiredDialog();
        } else {
            showCommentEditor();
        }
    }

    /**
     * Shows the player's position and length and sets the bar in percent. Example: 30000 of 120000
     * ms gives 25. A zero cachedDuration leaves the bar at 0.
     */
    private void updateProgressBar() {
        int currentPosition = PlayerManager.getInstance().getCurrentPosition();
        int totalDuration = PlayerManager.getInstance().getDuration();

        currentTimeView.setText(TimeUtils.formatMmSs(currentPosition / 1000));
        durationView.setText(TimeUtils.formatMmSs(totalDuration / 1000));

        int progress = 0;
        if (cachedDuration != 0) {
            progress = (int) (1.0f * currentPosition / totalDuration * 100);
        }
        progressBar.setProgress(progress);
    }

    /**
     * Seven blank texts that clear the adapter's text slots.
     */
    private ArrayList<String> createEmptyStringList() {
        ArrayList<String> list = new ArrayList<String>();
        list.add("");
        list.add("");
        list.add("");
        list.add("");
        list.add("");
        list.add("");
        list.add("");
        return list;
    }

    /**
     * Same checks as onBackgroundMessage; used by the pet, support and export tasks.
     */
    private static void onTaskMessage(OnlinePlayerActivity activity, Message message) {
        if (activity.isFinishing() || activity.destroyed) {
            return;
        }
        activity.dismissLoadingDialog();
        activity.postMessageToUi(message);
    }

    /**
     * Does nothing without a detail or when the rank page is already on top. It uses the download
     * manager's task for the rank target when there is one, and otherwise builds one from the
     * detail.
     */
    private void openSongRank() {
        if (currentSong == null || ActivityStackManager.getInstance().getTopActivity().getClass() == SongRankActivity.class) {
            return;
        }
        SongItem2 task = SongDownloadManager.getInstance().getTaskById(selectedSegment);
        if (task == null) {
            task = new SongItem2();
            task.setSongId(selectedSegment);
            task.setSinger(currentSong.getContent());
            task.setAlbum(currentSong.getSongName());
            task.setStatus(currentSong.getShareCount());
        }
        SongRankActivity.launch(this, selectedSegment, task, currentSong.getContent());
    }

	private final int pageSize = 10;

	/**
	 * True once the last page of comments has been loaded.
	 */
	private boolean allCommentsLoaded;

	/**
	 * True once the last page of chorus entries has been loaded.
	 */
	private boolean allChorusLoaded;

	private boolean loadingMoreComments;

	/**
	 * When true, the action buttons are disabled and most menu entries are hidden.
	 */
	private boolean isLocked;

	private boolean hasRank;

	private boolean isChorusWork;

	/**
	 * Position of the comment to remove after a successful delete.
	 */
	private int deletePosition;

	/**
	 * Compared with the detail's user id; only a match adds the barrage settings entry to the
	 * menu.
	 */
	private String loginUserId;

	private int chorusPage;

	/**
	 * Sort type sent with every comment page request.
	 */
	private int commentType;

	private String singerName;

	private String songPath;

	private String videoPath;

	private MvFile mvFile;

	private MediaSource primaryMedia;

	private MediaSource secondaryMedia;

	private boolean isWebLoaded;

	private TextView singButtonText;

	private LinearLayout modeLayout;

	private ImageView downloadIcon;

	private ImageView guideIcon;

	private PagedResult playStats;

	private boolean favoriteCountChanged;

	/**
	 * Set once a background pet info fetch has returned data; loadPetInfoAsync then starts no
	 * further fetch.
	 */
	private boolean petInfoCached;

	/**
	 * When loaded together, these are the same list objects as cachedComments and timeSegments.
	 */
	private ArrayList<PageSlice> petGifts;

	private ArrayList<GridPosition> petLevels;

	private ArrayList<EntryItem> pendingEntries;

	/**
	 * Lazily created PlayerApi shared by every request on this screen, from the main thread and
	 * from background threads.
	 */
	private PlayerApi commentManager;

	private SongService songService;

	private Handler delayHandler;

	/**
	 * Enables or disables the action buttons depending on the locked state.
	 */
	private void updateActionButtons() {
		// The buttons lose their listeners and fade to half opacity, so taps on them do nothing.
		if (isLocked) {
			findViewById(R.id.support_layout).setOnClickListener(null);
			findViewById(R.id.share_layout).setOnClickListener(null);
			findViewById(R.id.rank_layout).setOnClickListener(null);
			findViewById(R.id.list_layout).setOnClickListener(null);
			findViewById(R.id.ksong_layout).setOnClickListener(null);
			findViewById(R.id.support_layout).setAlpha(0.5F);
			findViewById(R.id.share_layout).setAlpha(0.5F);
			findViewById(R.id.list_layout).setAlpha(0.5F);
			findViewById(R.id.rank_layout).setAlpha(0.5F);
			findViewById(R.id.ksong_layout).setAlpha(0.5F);
			commentIcon.setBackgroundResource(R.drawable.want_to_comment_no);
			commentTipIcon.setVisibility(View.GONE);
		} else {
			findViewById(R.id.support_layout).setOnClickListener(this);
			findViewById(R.id.share_layout).setOnClickListener(this);
			findViewById(R.id.rank_layout).setOnClickListener(this);
			findViewById(R.id.list_layout).setOnClickListener(this);
			findViewById(R.id.ksong_layout).setOnClickListener(this);
			findViewById(R.id.support_layout).setAlpha(1.0F);
			findViewById(R.id.share_layout).setAlpha(1.0F);
			findViewById(R.id.list_layout).setAlpha(1.0F);
			findViewById(R.id.rank_layout).setAlpha(1.0F);
			findViewById(R.id.ksong_layout).setAlpha(1.0F);
			commentIcon.setBackgroundResource(R.drawable.want_to_comment);
			commentTipIcon.setBackgroundResource(R.drawable.online_play_down_no);
			commentTipIcon.setVisibility(View.VISIBLE);
		}
		// The sing button reads as a chorus action for versions 2 and 3, and as karaoke otherwise.
		if (isChorusMode()) {
			actionButtonText.setText("\u4e00\u8d77\u5531");
		} else {
			actionButtonText.setText(AppUtils.getStringRes(R.string.kSongBtn_str));
		}
	}

	private PlayerApi getCommentManager() {
		if (commentManager == null) {
			commentManager = new PlayerApi();
		}
		return commentManager;
	}

	/**
	 * Sends content for songId through songService. A failure closes the loading dialog and shows
	 * its message on the main thread.
	 */
	private void sendSongRequest(String content) {
		try {
			songService.send(content, songId);
		} catch (Exception e) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					OnlinePlayerActivity.this.dismissLoadingDialog();
					OnlinePlayerActivity.this.showTextDialog(e.getMessage());
				}
			});
		}
	}

	/**
	 * A blank id only shows a toast.
	 */
	private void openUserSpace(String userId) {
		if (userId != null && userId.trim().length() > 0) {
			UserSpaceInfoActivity.start(this, userId);
			return;
		}
		ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.song_no_loading_succ));
	}

	/**
	 * Raises the local favorite count after a successful favorite, without asking the server
	 * again.
	 */
	private void incrementFavoriteCount() {
		ShareDetail song = currentSong;
		if (song != null) {
			song.setFavCount(song.getFavCount() + 1);
			favoriteCountChanged = true;
		}
	}

	/**
	 * Builds the "more" menu; each id maps to a branch of handleMenuAction. Entry 1 needs a
	 * detail. Entries 2 to 6, 9 and 10 are left out while locked; 2 shows only for chorus works, 5
	 * only with a rank and 10 only for the owner. Entry 7 shows only for the record's own user,
	 * and 8 is always listed.
	 */
	private ArrayList<ScanOptions> buildMenuEntries() {
		ArrayList list = new ArrayList<>();
		if (currentSong != null) {
			list.add(new ScanOptions(1, "\u67e5\u770b" + currentSong.getNickname() + "\u7684\u7a7a\u95f4"));
		}
		if (!isLocked) {
			if (isChorusWork) {
				list.add(new ScanOptions(2, "\u67e5\u770b\u66f4\u591a\u5408\u5531\u4eba"));
			}
			list.add(new ScanOptions(3, "\u70b9\u8d5e/\u6536\u85cf"));
			list.add(new ScanOptions(4, "\u5206\u4eab"));
			if (hasRank) {
				list.add(new ScanOptions(5, "\u67e5\u770b\u6392\u884c"));
			}
			if (isOwnSong()) {
				list.add(new ScanOptions(10, "\u5bfc\u51fa\u6b4c\u66f2", R.drawable.menus_vip_icon, 43, 15));
			}
			list.add(new ScanOptions(9, "\u4e8c\u7ef4\u7801"));
			if (canSingAlong || isChorusWork) {
				list.add(new ScanOptions(6, "\u5531\u8fd9\u9996\u6b4c"));
			}
		}
		String userId = this.loginUserId;
		if (userId != null) {
			ShareDetail song = currentSong;
			if (song != null && userId.equals(song.getUserId())) {
				list.add(new ScanOptions(7, "\u5f39\u5e55\u8bbe\u7f6e"));
			}
		}
		list.add(new ScanOptions(8, "\u4e3e\u62a5"));
		return list;
	}

	/**
	 * Requires a loaded song and a logged-in user before loading the pet data.
	 */
	private void onPetButtonClick() {
		if (currentSong == null) {
			ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.song_no_loading_succ));
			return;
		}
		String userId = AccountDbManager.getInstance().getCurrentUserId();
		if (userId != null && userId.length() > 0) {
			loadPetData();
		} else {
			showLoginRequiredDialog();
		}
	}

	/**
	 * Appends a loaded page: arg1 == 1 for comments, otherwise chorus entries.
	 */
	private void appendPageResult(Message message) {
		if (message == null) {
			return;
		}
		// arg1 carries the request stamp set by fetchNextPage and loadMoreChorus, so 1 means a
		// comment page. Example: a page of 7 entries marks the end (hasMoreComments true), while
		// 10 entries leave paging open.
		if (message.arg1 == 1) {
			List obj = (List) message.obj;
			if (obj == null) {
				return;
			}
			if (obj.size() < 10) {
				hasMoreComments = true;
			} else {
				hasMoreComments = false;
			}
			if (obj.size() > 0) {
				if (commentList == null) {
					commentList = new ArrayList<>();
				}
				commentList.addAll(obj);
			}
			// The page count goes up even for an empty page.
			commentPage++;
		} else {
			List obj = (List) message.obj;
			if (obj == null) {
				return;
			}
			if (obj.size() < 10) {
				hasMoreChorus = true;
			} else {
				hasMoreChorus = false;
			}
			if (obj.size() > 0) {
				if (chorusList == null) {
					chorusList = new ArrayList<>();
				}
				chorusList.addAll(obj);
			}
			chorusPage++;
		}
	}

	/**
	 * Index of the cover after currentIndex, wrapping to 0. Example with 3 covers: -1 gives 0, 1
	 * gives 2 and 2 gives 0.
	 */
	private int getNextIndex() {
		int index = currentIndex;
		return index != -1 && index < songList.size() - 1 ? currentIndex + 1 : 0;
	}

	/**
	 * Adds the given gift points and updates the pet level from the level thresholds.
	 */
	private void addGiftPoints(int points) {
		ShareDetail song = currentSong;
		if (song != null) {
			// Example: thresholds of 100 for level 2 and 300 for level 3. With 150 points the
			// first threshold above them is 300, so the level becomes 2. Points above every
			// threshold leave the level unchanged.
			song.setPetCount(song.getPetCount() + points);
			ArrayList<GridPosition> levels = this.petLevels;
			if (levels != null && levels.size() > 0) {
				for (int i = 0; i < this.petLevels.size(); i++) {
					if (currentSong.getPetCount() < this.petLevels.get(i).getCount()) {
						currentSong.setPetLevel(this.petLevels.get(i).getLevel() - 1);
						return;
					}
				}
				return;
			}
		}
	}

	/**
	 * Way 1 prefers the chorus partner's record id. Way 2, record type 2, or a missing partner use
	 * the page's own id. Without a detail the result is "0".
	 */
	private String getSongIdByType(int way) {
		ShareDetail song = currentSong;
		if (song == null) {
			return "0";
		}
		if (song.getRecordType() == 2) {
			return AppUtils.toNumericId(songId);
		}
		if (way == 1) {
			if (currentSong.getChorusRecordId() != null) {
				return AppUtils.toNumericId(currentSong.getChorusRecordId());
			}
			return AppUtils.toNumericId(songId);
		}
		return AppUtils.toNumericId(songId);
	}

	/**
	 * On destroy: the periodic and download threads are stopped, and every main-thread handler
	 * drops what it still holds, so nothing runs against the finished screen.
	 */
	private void stopHandlers() {
		// Quitting the loopers ends the two HandlerThreads, and clearing the references lets later
		// calls see no handler.
		if (workHandler != null) {
			workHandler.removeCallbacksAndMessages(null);
			workHandler.getLooper().quit();
			workHandler = null;
		}
		if (downloadHandler != null) {
			downloadHandler.removeCallbacksAndMessages(null);
			downloadHandler.getLooper().quit();
			downloadHandler = null;
		}
		// progressHandler runs the barrage ticker, which re-posts itself, so its queue must be
		// cleared for the ticker to stop.
		if (progressHandler != null) {
			progressHandler.removeCallbacksAndMessages(null);
		}
		if (mUIHandler != null) {
			mUIHandler.removeCallbacksAndMessages(null);
		}
		uiHandler.removeCallbacksAndMessages(null);
		handler.removeCallbacksAndMessages(null);
		cancelDelayedTask();
	}

	private void cancelDelayedTask() {
		Handler delayHandler = this.delayHandler;
		if (delayHandler != null) {
			Runnable delayedRunnable = this.delayedRunnable;
			if (delayedRunnable != null) {
				delayHandler.removeCallbacks(delayedRunnable);
				this.delayHandler = null;
				this.delayedRunnable = null;
			}
		}
	}

	/**
	 * Does nothing while locked. A praise count of zero leaves the text as resetPlayerViews set
	 * it.
	 */
	private void updateCountViews() {
		if (isLocked) {
			return;
		}
		ShareDetail song = currentSong;
		if (song != null) {
			if (song.getPraiseCount() != 0) {
				countView.setText("" + currentSong.getPraiseCount());
			}
			shareCountView.setText("" + currentSong.getShareCount());
		}
	}

	/**
	 * Same choice as getSongIdByType, made for the user id passed to the karaoke download.
	 */
	private String getSongUserIdByType(int way) {
		if (currentSong.getRecordType() == 2) {
			return currentSong.getAvatarUrl();
		}
		if (way == 1) {
			if (currentSong.getChorusUserId() != null) {
				return currentSong.getChorusUserId();
			}
			return currentSong.getAvatarUrl();
		}
		return currentSong.getAvatarUrl();
	}

	/**
	 * Same checks as onTaskMessage; used by loadPetData's background load.
	 */
	private static void deliverTaskResult(OnlinePlayerActivity activity, Message message) {
		if (!activity.isFinishing() && !activity.destroyed) {
			activity.dismissLoadingDialog();
			activity.postMessageToUi(message);
		}
	}

	private void clearPendingEntries() {
		ArrayList<EntryItem> entries = this.pendingEntries;
		if (entries != null) {
			entries.clear();
		}
	}

	/**
	 * Counts a finished share locally and shows the new count.
	 */
	private void incrementShareCount() {
		ShareDetail song = currentSong;
		if (song != null) {
			song.setShareCount(song.getShareCount() + 1);
			shareCountView.setText("" + currentSong.getShareCount());
		}
	}

	/**
	 * Same choice as getSongIdByType, made for the user image.
	 */
	private String getSongAvatarByType(int way) {
		if (currentSong.getRecordType() == 2) {
			return currentSong.getUserImageUrl();
		}
		if (way == 1) {
			if (currentSong.getChorusUserImageUrl() != null) {
				return currentSong.getChorusUserImageUrl();
			}
			return currentSong.getUserImageUrl();
		}
		return currentSong.getUserImageUrl();
	}

	/**
	 * Runs on its own thread. A non-empty reply only sets petInfoCached; the lists are not stored
	 * here.
	 */
	private void loadPetInfo() {
		try {
			ArrayList<Object> list = getCommentManager().getPetInfo(CacheKeys.AccountInfo.getPetInfoPath());
			if (list != null && list.size() > 0) {
				petInfoCached = true;
			}
		} catch (NetworkException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets the position, the time text and the bar back to zero.
	 */
	private void resetProgress() {
		playPosition = 0;
		currentTimeView.setText(TimeUtils.formatMmSs(0));
		progressBar.setProgress(0);
	}

	/**
	 * layoutMode 1 shows the mode layout; resetState and restart set it, as does refreshPlayMode
	 * for player states 4 and 5. Modes 2 and 3 hide it.
	 */
	private void updateModeLayout() {
		LinearLayout layout = this.modeLayout;
		if (layout != null) {
			if (layoutMode == 1) {
				layout.setVisibility(View.VISIBLE);
			} else {
				layout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Same choice as getSongIdByType, made for the nickname.
	 */
	private String getSongNicknameByType(int way) {
		if (currentSong.getRecordType() == 2) {
			return currentSong.getNickname();
		}
		if (way == 1) {
			if (currentSong.getChorusUserName() != null) {
				return currentSong.getChorusUserName();
			}
			return currentSong.getNickname();
		}
		return currentSong.getNickname();
	}

	/**
	 * Main-thread handler for the replies of the action tasks: support, gifts, favorite, cancel,
	 * delete and pet info. Failure cases show the server's text when obj holds one, and a built-in
	 * text otherwise.
	 */
	private void handleActionMessage(Message message) {
		int what = message.what;
		String text = null;
		switch (what) {
			case 1:
				{
					Object obj = message.obj;
					if (obj != null && obj instanceof String) {
						text = (String) obj;
					}
					ToastDialogHelper.showWarningToast(text == null || text.trim().length() == 0
							? "\u7f51\u7edc\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u60a8\u7684\u7f51\u7edc"
							: text);
					break;
				}
			case 2:
				// Recorded locally so that sendComment(0) refuses a second support on the same
				// day.
				RecordDatabase.getInstance().markRecSupport(songId);
				incrementLikeCount();
				ToastDialogHelper.showCustomToast("\u70b9\u8d5e\u6210\u529f", R.drawable.song_add_one);
				break;
			case 3:
				{
					Object obj = message.obj;
					if (obj != null && obj instanceof String) {
						text = (String) obj;
					}
					ToastDialogHelper.showFailToast(text == null || text.trim().length() == 0
							? "\u5f88\u9057\u61be,\u8bc4\u8d5e\u5931\u8d25!" : text);
					break;
				}
			case 4:
				incrementFavoriteCount();
				ToastDialogHelper.showCustomToast(getResources().getString(R.string.favorite_succ),
						R.drawable.song_succ);
				break;
			case 5:
				{
					Object obj = message.obj;
					if (obj != null && obj instanceof String) {
						text = (String) obj;
					}
					ToastDialogHelper.showCustomToast(text == null || text.trim().length() == 0
							? "\u5f88\u9057\u61be,\u6536\u85cf\u5931\u8d25!" : text,
							R.drawable.song_fail);
					break;
				}
			case 6:
				{
					Object obj = message.obj;
					if (obj != null && obj instanceof String) {
						text = (String) obj;
					}
					ToastDialogHelper.showWarningToast(text == null || text.trim().length() == 0
							? "\u60a8\u5df2\u7ecf\u6536\u85cf\u4e86\uff0c\u4e0d\u80fd\u91cd\u590d\u54e6!" : text);
					break;
				}
			case 7:
				incrementShareCount();
				ToastDialogHelper.showSuccessToast(getResources().getString(R.string.share_succ));
				break;
			case 8:
				ToastDialogHelper.showFailToast(getResources().getString(R.string.share_fail));
				break;
			case 9:
				{
					// Removes the confirmed comment at deletePosition and redraws the list; an
					// emptied list shows the no-comment text.
					ArrayList<app.order.SongDetail> list = commentList;
					if (list != null && list.size() > 0) {
						if (deletePosition < commentList.size()) {
							commentList.remove(deletePosition);
							commentAdapter.setCommentList(commentList);
							commentAdapter.notifyDataSetChanged();
							ArrayList<app.order.SongDetail> remaining = commentList;
							if (remaining == null || remaining.size() == 0) {
								showStatusText(AppUtils.getStringRes(R.string.no_comment));
							}
						}
					} else {
						showStatusText(AppUtils.getStringRes(R.string.no_comment));
					}
					ToastDialogHelper.showSuccessToast(getResources().getString(R.string.del_succ));
					break;
				}
			case 10:
				ToastDialogHelper.showFailToast(getResources().getString(R.string.del_comment_fail));
				break;
			case 11:
				// arg1 holds the points the gift adds, set by buildPlayMessage from the entry's
				// end index.
				addGiftPoints(message.arg1);
				ToastDialogHelper.showSuccessToast(getResources().getString(R.string.send_pet_succ));
				break;
			case 12:
				{
					Object obj = message.obj;
					if (obj != null && obj instanceof String) {
						text = (String) obj;
					}
					ToastDialogHelper.showFailToast(text == null || text.trim().length() == 0
							? "\u6295\u7968\u5931\u8d25" : text);
					break;
				}
			case 13:
				{
					Object obj = message.obj;
					if (obj != null && obj instanceof String) {
						text = (String) obj;
					}
					ToastDialogHelper.showFailToast(text == null || text.trim().length() == 0
							? "\u94bb\u77f3\u4e0d\u8db3" : text);
					break;
				}
			// The panel shows whether the pet load worked or failed; a failure shows a toast
			// first.
			case 14:
				refreshChorusPanel();
				break;
			case 15:
				ToastDialogHelper.showFailToast(getResources().getString(R.string.get_pet_info_fail));
				refreshChorusPanel();
				break;
			case 16:
				// The cancel succeeded (reply 0 from requestCollect).
				decreaseSongIndex();
				ToastDialogHelper.showSuccessToast("\u53d6\u6d88\u6536\u85cf");
				break;
			case 17:
				ToastDialogHelper.showFailToast("\u53d6\u6d88\u6536\u85cf\u5931\u8d25");
				break;
			case 18:
				// Reply code -99 leads here. A login flow with request code 10000 starts unless
				// the login dialog screen is already on top.
				if (ActivityStackManager.getInstance().getTopActivity().getClass() != LoginShowDialogActivity.class) {
					AppLog.logKlog("NewLoginStateCheck  In");
					LoginLauncher launcher = new LoginLauncher(this);
					launcher.putExtra("start_activity_state", Boolean.TRUE);
					launcher.startForResult(true, 10000);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Resets the screen state before another song is loaded.
	 */
	private void resetState() {
		isReady = true;
		isPlayable = true;
		isPetEnabled = false;
		isLocked = false;
		hasRank = false;
		canSingAlong = false;
		isChorusWork = false;
		detailLoaded = false;
		pendingAction = 0;
		layoutMode = 1;
		playPosition = 0;
		cachedDuration = 0;
		shareUrl = null;
		singerName = null;
		songName = null;
		albumName2 = null;
		albumId = null;
		songPath = null;
		videoPath = null;
		currentSong = null;
		mvFile = null;
		primaryMedia = null;
		secondaryMedia = null;
		// Cleared so that onResume does not count a share made for the previous song.
		app.download.ShareController.shareSucceeded = false;
		hasMoreComments = false;
		hasMoreChorus = false;
		albumTitle = null;
		// Back to the comment tab. If the chorus tab was active this changes the stamp, and its
		// loads still in flight drop their results.
		requestSeq = 1;
		commentPage = 1;
		chorusPage = 1;
		commentList = null;
		chorusList = null;
		songList.clear();
		currentIndex = -1;
		isDownloading = false;
		hasPlayedOnce = false;
		// The previous song's web page is hidden and its controller dropped; the cover flipper
		// comes back below.
		WebView view = webView;
		if (view != null) {
			view.setVisibility(View.GONE);
			webViewHelper = null;
		}
		ViewFlipper flipper = this.coverFlipper;
		if (flipper != null) {
			flipper.setVisibility(View.VISIBLE);
		}
		isWebLoaded = false;
		skipStartTime = 0L;
		PagedResult stats = playbackHelper;
		if (stats != null) {
			stats.reset();
		}
		ImageView icon = guideIcon;
		if (icon != null) {
			icon.setVisibility(View.GONE);
		}
		Button button = this.attentButton;
		if (button != null) {
			button.setOnClickListener(null);
			// The follow state is unknown until the new detail arrives, and the button has no
			// listener until then.
			attentState = -1;
			updateFollowButton(-1);
		}
	}

	/**
	 * Raises the praise count after a support and shows it.
	 */
	private void incrementLikeCount() {
		ShareDetail song = currentSong;
		if (song != null) {
			song.setPraiseCount(song.getPraiseCount() + 1);
			countView.setText("" + currentSong.getPraiseCount());
		}
	}

	/**
	 * Loads the pet data from the cache first, and from the server when nothing is cached.
	 */
	private void loadPetData() {
		// First tries the cached pet info text, which must parse into exactly two lists.
		if (petGifts == null && petLevels == null) {
			String cache = DataCacheUtil.Companion.readCache(CacheKeys.AccountInfo.getPetInfoPath());
			ArrayList<Object> list = getCommentManager().parseLyricLists(cache);
			if (list != null && list.size() == 2) {
				petGifts = cachedComments = (ArrayList) list.get(0);
				petLevels = timeSegments = (ArrayList) list.get(1);
			}
		}
		// Still nothing: the lists load on a task thread, and 14 or 15 then shows the panel
		// through handleActionMessage. With data in hand the panel shows at once while a
		// background refresh runs.
		if (petGifts == null && petLevels == null) {
			WeakAsyncTask.AsyncBuilder<OnlinePlayerActivity, Message> builder = WeakAsyncTask.factory.create(this);
			OnlinePlayerActivity activity = this;
			builder.setPreExecute((Consumer<OnlinePlayerActivity>) target -> showTaskLoading(builder, target))
					.setAsyncExec(target -> activity.loadChorusSegments())
					.setDoneCallback((target, message) -> deliverTaskResult(target, message)).start();
		} else {
			loadPetInfoAsync();
			refreshChorusPanel();
		}
	}

	/**
	 * Runs on a plain thread started by reloadPlaylist. It asks for the first page of 10 comments
	 * from last id "0" in commentType's sort. Replies go to handler: 7 to draw, 101 for a null
	 * list, 8 for a network failure, 9 for a data failure.
	 */
	private void loadComments() {
		int seq = this.requestSeq;
		try {
			ArrayList list = commentList = getCommentManager().getSongComments(AppUtils.toNumericId(songId), "0",
					commentType, 1, 10);
			// results of a request started before a reset are dropped
			if (this.requestSeq == seq) {
				if (list == null) {
					handler.sendEmptyMessage(101);
				} else {
					handler.sendEmptyMessage(7);
				}
			}
		} catch (NetworkException e) {
			e.printStackTrace();
			if (this.requestSeq == seq) {
				handler.sendEmptyMessage(8);
			}
		} catch (DataFetchException e) {
			if (this.requestSeq == seq) {
				handler.sendEmptyMessage(9);
			}
		}
	}

	/**
	 * Looks the image up in the memory cache, otherwise decodes it as a screen-width square and
	 * caches it. A blank path or a failed decode shows default cover defaultIndex. In every case
	 * the image goes into the hidden flipper view.
	 */
	private void loadCoverImage(String path, int defaultIndex) {
		if (path != null && path.trim().length() > 0) {
			Drawable drawable = BitmapCache.getInstance().getDrawable(path);
			if (drawable == null) {
				int size = ScreenAdapter.screenWidth;
				drawable = ImageUtils.loadDrawable(path, size, size);
				BitmapCache.getInstance().putDrawable(path, drawable);
			}
			if (drawable != null) {
				setCoverImage(drawable);
			} else {
				setDefaultCover(defaultIndex);
			}
			return;
		}
		setDefaultCover(defaultIndex);
	}

	/**
	 * No fetch is started once a reply has marked the info cached.
	 */
	private void loadPetInfoAsync() {
		if (petInfoCached) {
			return;
		}
		OnlinePlayerActivity activity = this;
		new Thread(() -> activity.loadPetInfo()).start();
	}

    private void loadMoreChorus() {
        if(this.currentSong == null){
            return;
        }
        // commentsLoading is shared with loadMoreComments, so at most one of the two page loads runs
        // at a time.
        if(!this.hasMoreChorus && !this.commentsLoading){
            // Set here on the main thread, so a second call before the thread starts is refused.
            this.commentsLoading = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    int seq = requestSeq;
                    ArrayList<RankedItem> users = null;
                    try {
                        AccountDbManager userInfoHelper = AccountDbManager.getInstance();
                        String userId = userInfoHelper.getCurrentUserId();
                        String currentUserId = "0";
                        if(userId != null && userId.trim().length()>0){
                            currentUserId = userId;
                        }
                        if(currentSong != null){
                            // Version 2 passes songId first and getParentId second. Every other
                            // version swaps the first two arguments. Page size is fixed at 10.
                            if(currentSong.getVersion() == 2){
                                // The page after the last loaded one is requested, so with
                                // chorusPage at 1 this asks for page 2.
                                users = getCommentManager().getChorusList(songId, currentSong.getParentId(), currentUserId, chorusPage+1, 10);
                            }else{
                                users = getCommentManager().getChorusList(currentSong.getParentId(), songId, currentUserId, chorusPage+1, 10);
                            }

                        }
                        // A result is posted only under the stamp it started with; after a tab
                        // switch or reset it is dropped.
                        if (seq == requestSeq) {
                            if (users == null) {
                                handler.sendEmptyMessage(12);
                            } else {
                                Message msg = Message.obtain();
                                // Code 10 with the stamp in arg1: appendPageResult reads an arg1
                                // of 2 as a chorus page.
                                msg.what = 10;
                                msg.arg1 = seq;
                                msg.obj = users;
                                handler.sendMessage(msg);
                            }
                        }
                    } catch (NetworkException e) {
                        e.printStackTrace();
                        if (seq == requestSeq) {
                            handler.sendEmptyMessage(11);
                        }
                    } catch (DataFetchException e) {
                        if (seq == requestSeq) {
                            handler.sendEmptyMessage(12);
                        }
                    } finally {
                        commentsLoading = false;
                    }
                }
            }).start();
        }


    }

	/**
	 * Sets the default cover on the view that is not shown at the moment.
	 */
	private void setDefaultCover(int index) {
		View currentView = coverFlipper.getCurrentView();
		ImageView coverA = coverViewA;
		if (currentView == coverA) {
			coverViewB.setImageResource(coverResIds[index]);
		} else {
			coverA.setImageResource(coverResIds[index]);
		}
	}

	/** 编辑布局视图 */
	private EditLayoutView editLayout;
	/** 底部内容布局 */
	private LinearLayout contentLayout;
	/** 状态消息文本 */
	private TextView messageView;
	/** 底部更多布局 */
	private View footerView;
	/** 分组数据服务 */
	private UserSpaceService dataService;
	private master.flame.danmaku.danmaku.parser.BaseDanmakuParser danmakuParser2;

	/**
	 * Returns the points of the first pet level that equals row + 1 (the next level), or else the
	 * last level's points. Null or empty levels give 0. Example: levels 1, 2, 3 with points 0, 100,
	 * 300: row 1 gives 100 and row 9 gives 300.
	 */
	private int getChapterTime(int row) {
		int timeValue = 0;
		if (timeSegments != null && timeSegments.size() > 0) {
			for (int i = 0; i < timeSegments.size(); i++) {
				if (timeSegments.get(i).getLevel() == row + 1 || i == timeSegments.size() - 1) {
					timeValue = timeSegments.get(i).getCount();
					break;
				}
			}
		}
		return timeValue;
	}

	/**
	 * 设置封面图片（写入当前未显示的那一页）
	 * @param drawable 要显示的 Drawable
	 */
	private void setCoverImage(Drawable drawable) {
		View currentView = coverFlipper.getCurrentView();
		if (currentView == coverViewA) {
			coverViewB.setImageDrawable(drawable);
		} else {
			coverViewA.setImageDrawable(drawable);
		}
	}

	/**
	 * Main-thread handler for the follow, unfollow and group replies built by buildWatchMessage
	 * and submitSongList. Only the success cases change attentState and the button.
	 */
	private void handleAttentionMessage(Message message) {
		if (message == null) {
			return;
		}
		switch (message.what) {
			case 10:
				ToastDialogHelper.showSuccessToast(getResources().getString(com.app.hero.ui.R.string.home_attent_succ));
				attentState = 1;
				updateFollowButton(attentState);
				break;
			case 11:
				ToastDialogHelper.showFailToast(getResources().getString(com.app.hero.ui.R.string.attent_fail));
				break;
			case 12:
				ToastDialogHelper.showWarningToast(getResources().getString(com.app.hero.ui.R.string.already_attent));
				attentState = 1;
				updateFollowButton(attentState);
				break;
			case 13:
				ToastDialogHelper.showWarningToast(getResources().getString(com.app.hero.ui.R.string.attent_limit));
				break;
			case 14:
				ToastDialogHelper.showWarningToast(getResources().getString(com.app.hero.ui.R.string.you_no_operation));
				break;
			case 15:
				ToastDialogHelper.showWarningToast(getResources().getString(com.app.hero.ui.R.string.net_error));
				break;
			case 16:
				ToastDialogHelper.showFailToast(getResources().getString(com.app.hero.ui.R.string.cancel_attent_fail));
				break;
			case 17:
				ToastDialogHelper.showSuccessToast(getResources().getString(com.app.hero.ui.R.string.cancel_attent_succ));
				attentState = 0;
				updateFollowButton(attentState);
				break;
			case 113:
				ToastDialogHelper.showSuccessToast(getResources().getString(com.app.hero.ui.R.string.space_setting_succ));
				break;
			case 114:
				ToastDialogHelper.showFailToast(getResources().getString(com.app.hero.ui.R.string.home_group_fail));
				break;
		}
	}

	/**
	 * Main-thread dispatcher for the codes from the list loaders, the detail thread, loadSong, the
	 * progress tick and the cover timer. Messages that arrive after destroy are dropped.
	 */
	private void handlePlayerMessage(Message message) {
		if (destroyed) {
			return;
		}
		if(message == null){
			return;
		}
		switch (message.what) {
			// The first page came back null: the empty text on the comment tab, the failure text
			// on the chorus tab, and the footer hidden.
			case 101: {
				dismissProgressDialog();
				statusText.setVisibility(View.VISIBLE);
				if (requestSeq == 1) {
					commentTipIcon.setBackgroundResource(com.app.hero.ui.R.drawable.online_play_down_no);
					statusText.setText(AppUtils.getStringRes(com.app.hero.ui.R.string.no_comment));
				} else {
					statusText.setText(AppUtils.getStringRes(com.app.hero.ui.R.string.get_other_chorus_fail));
				}
				messageView.setVisibility(View.GONE);
				contentLayout.setVisibility(View.INVISIBLE);
				break;
			}
			// The local record is ready, before the detail reply arrives.
			case 1: {
				dismissProgressDialog();
				String currentUserIds = AccountDbManager.getInstance().getCurrentUserId();
				updateChorusInfo();
				updateIfPending();
				updateRecordInfo();
				if (currentVideo != null) {
					String ownerId = currentVideo.getUrl();
					// Sequence 0 with no logged-in user, or with a user other than the owner held
					// in getUrl(), shows a notice instead of playing.
					if ((currentVideo.getSequence() == 0) && ((null == currentUserIds || currentUserIds.trim().length() <= 0) || ((null != ownerId) && (!currentUserIds.equals(ownerId))))) {
						showCollectDialog(AppUtils.getStringRes(com.app.hero.ui.R.string.song_no_support_player));
					} else {
						PlayerManager.getInstance().playSongDirect(currentVideo.toSongRequest());
						playerController.setMusicDuration(cachedDuration);
						// The lyrics of a cached record load from the cache, with the lyric type it stored.
						playerController.songKey = songId;
						playerController.loadLrc(songId, currentVideo.getPlays());
					}
				}
				break;
			}
			// Detail reply. Status 0 binds the whole screen, status 1 shows a load failure toast,
			// and status 2 shows a deleted notice chosen by version. A record with pageSize 0
			// viewed by anyone but its owner, or one with no owner id, shows its publicNote
			// instead. In every case message 7 follows to draw the lists.
			case 2:
				dismissProgressDialog();
				if (currentSong != null) {
					String currentUserIds = AccountDbManager.getInstance().getCurrentUserId();
					String userId = currentSong.getAvatarUrl();
					if ((currentSong.getPageSize() == 0) && (((null == currentUserIds || currentUserIds.trim().length() <= 0) || ((null != userId) && (!currentUserIds.equals(userId)))))
							|| (null == userId)) {
						updateSongInfo();
						showCollectDialog(currentSong.publicNote);
					} else if (currentSong.getStatus() == 2) {
						updateSongInfo();
						if (currentSong.getVersion() == 1) {
							showCollectDialog(AppUtils.getStringRes(com.app.hero.ui.R.string.rec_del));
						} else if (currentSong.getVersion() == 2) {
							showCollectDialog(AppUtils.getStringRes(com.app.hero.ui.R.string.org_chorus_rec));
						} else {
							showCollectDialog(AppUtils.getStringRes(com.app.hero.ui.R.string.rec_del));
						}
					} else if (currentSong.getStatus() == 1) {
						ToastDialogHelper.showWarningToast(AppUtils.getStringRes(com.app.hero.ui.R.string.load_song_info_fail));
					} else if (currentSong.getStatus() == 0) {
						updateSongInfo();
						updateCountViews();
						updateChorusInfo();
						attentButton.setOnClickListener(this);
						attentState = currentSong.publicRank;
						updateFollowButton(attentState);
						updateKsongState();
						updateTabViews();
						initWebPlayer();
						// The first comment page comes inside the detail, so message 7 below can
						// draw it without another request.
						commentList = currentSong.getComments();
						if (!detailLoaded) {
							// Starts playback from the detail unless detailLoaded is set.
							PlayerManager.getInstance().playSongDirect(currentSong.toSongRequest());
						}
						PlayerManager.getInstance().updateSongResult(currentSong.getUserId(), currentSong.getCaption(), currentSong.getVersion());
						AppLog.logKlog("online player--->>> id:" + currentSong.getCaption()
								+ ",name:" + currentSong.getContent() + ",type:"
								+ currentSong.getShareCount());
						playerController.downloadLrc(albumName2, songId, currentSong.getNextToken(),
								currentSong.getBannerImage(), currentSong.getShareCount());
						// Fetches the cover list for the owner (getAvatarUrl) and the partner
						// (getRemark) in the background.
						loadSongsInBackground(songId, currentSong.getAvatarUrl(), currentSong.getRemark());
						updateIfPending();
					}
				}
				handler.sendEmptyMessage(7);
				break;
			// A further page arrived: it is appended, and the footer is hidden if that page was
			// the last.
			case 10:
				appendPageResult(message);
				commentsLoading = false;
				messageView.setVisibility(View.GONE);
				contentLayout.setVisibility(View.VISIBLE);
				if ((requestSeq == 1) && (hasMoreComments)) {
					contentLayout.setVisibility(View.INVISIBLE);
				}
				if ((requestSeq == 2) && (hasMoreChorus)) {
					contentLayout.setVisibility(View.INVISIBLE);
				}
				refreshCommentList();
				break;
			// A further page failed on the network: the footer shows the error, and a tap on it
			// retries.
			case 11:
				ToastDialogHelper.showWarningToast(AppUtils.getStringRes(com.app.hero.ui.R.string.net_error));
				commentsLoading = false;
				showError(AppUtils.getStringRes(com.app.hero.ui.R.string.net_error));
				break;
			case 9:
				dismissProgressDialog();
				statusText.setVisibility(View.VISIBLE);
				if (requestSeq == 1) {
					commentTipIcon.setBackgroundResource(com.app.hero.ui.R.drawable.online_play_down_no);
					statusText.setText(AppUtils.getStringRes(com.app.hero.ui.R.string.get_comment_fail));
				} else {
					statusText.setText(AppUtils.getStringRes(com.app.hero.ui.R.string.get_other_chorus_fail));
				}
				messageView.setVisibility(View.GONE);
				contentLayout.setVisibility(View.INVISIBLE);
				break;
			case 8:
				dismissProgressDialog();
				if (requestSeq == 1) {
					commentTipIcon.setBackgroundResource(com.app.hero.ui.R.drawable.online_play_down_no);
				}
				statusText.setText(AppUtils.getStringRes(com.app.hero.ui.R.string.net_error));
				statusText.setVisibility(View.VISIBLE);
				messageView.setVisibility(View.GONE);
				contentLayout.setVisibility(View.INVISIBLE);
				break;
			// The detail request failed: a toast, then message 8 shows the network error in the
			// list.
			case 3:
				dismissProgressDialog();
				ToastDialogHelper.showWarningToast(AppUtils.getStringRes(com.app.hero.ui.R.string.net_error));
				commentsLoading = false;
				contentLayout.setVisibility(View.GONE);
				messageView.setVisibility(View.VISIBLE);
				handler.sendEmptyMessage(8);
				break;
			// Draws the first page of the active tab. On page 1 the last assignment decides, so
			// fewer than 10 entries marks the end of the list and hides the footer.
			case 7:
				dismissProgressDialog();
				hideUpDownTip();
				if (requestSeq == 1) {
					if (commentPage == 1) {
						if ((commentList != null)
								&& ((currentSong == null) || (commentList.size() > currentSong.getLikes()))) {
							hasMoreComments = false;
						} else {
							hasMoreComments = true;
						}
						if ((commentList != null) && (commentList.size() >= 10)) {
							hasMoreComments = false;
						} else {
							hasMoreComments = true;
						}
					} else {
						if ((commentList != null) && (commentList.size() >= 10)) {
							hasMoreComments = false;
						} else {
							hasMoreComments = true;
						}
					}
				} else {
					if ((chorusList != null) && (chorusList.size() >= 10)) {
						hasMoreChorus = false;
					} else {
						hasMoreChorus = true;
					}
				}
				commentsLoading = false;
				messageView.setVisibility(View.GONE);
				contentLayout.setVisibility(View.VISIBLE);
				if ((requestSeq == 1) && (hasMoreComments)) {
					contentLayout.setVisibility(View.INVISIBLE);
				}
				if ((requestSeq == 2) && (hasMoreChorus)) {
					contentLayout.setVisibility(View.INVISIBLE);
				}
				refreshCommentList();
				break;
			// A further chorus page failed on its data; the footer shows the error so a tap can
			// retry.
			case 12:
				if (requestSeq == 1) {
					ToastDialogHelper.showFailToast(AppUtils.getStringRes(com.app.hero.ui.R.string.get_comment_fail));
					showError(AppUtils.getStringRes(com.app.hero.ui.R.string.get_comment_fail));
				} else {
					ToastDialogHelper.showFailToast(AppUtils.getStringRes(com.app.hero.ui.R.string.get_other_chorus_fail));
					showError(AppUtils.getStringRes(com.app.hero.ui.R.string.get_other_chorus_fail));
				}
				commentsLoading = false;
				break;
			// Progress tick posted by seekTo. It is skipped while the header is scrolled away
			// (isReady) or the screen is not playable.
			case 6:
				if (!isReady || (!isPlayable)) {
					return;
				}
				playerController.resetLrcView();
				updateProgressText();
				break;
			// Cover timer tick from periodicTask.
			case 13:
				if (!isReady || (!isPlayable)) {
					return;
				}
				playNextInList(songList);
				break;
			// Sorted first page from loadSortedSongs: it replaces the comment list and flips the
			// sort mode and its icon.
			case 20:
				hideUpDownTip();
				commentList = (ArrayList<app.order.SongDetail>) message.obj;
				if ((commentList != null) && (commentList.size() >= 10)) {
					hasMoreComments = false;
				} else {
					hasMoreComments = true;
				}
				commentsLoading = false;
				messageView.setVisibility(View.GONE);
				contentLayout.setVisibility(View.VISIBLE);
				if ((requestSeq == 1) && (hasMoreComments)) {
					contentLayout.setVisibility(View.INVISIBLE);
				}
				if (displayMode == 2) {
					displayMode = 1;
					commentTipIcon.setBackgroundResource(com.app.hero.ui.R.drawable.online_play_up);
				} else {
					displayMode = 2;
					commentTipIcon.setBackgroundResource(com.app.hero.ui.R.drawable.online_play_down);
				}
				refreshCommentList();
				break;
			case 21:
				hideUpDownTip();
				ToastDialogHelper.showFailToast(AppUtils.getStringRes(com.app.hero.ui.R.string.OP_sort_fail_promt));
				break;
			// Posted 500 ms after the edit layout closes or after a share; it reloads the first
			// comment page so a new comment shows.
			case 22:
				reloadPlaylist();
				break;
			default:
				break;
		}
	}

	/**
	 * Clears the adapter's list and text slots and shows the loading text.
	 */
	private void resetCommentState() {
        ArrayList<app.order.SongDetail> commentList = null;
        ArrayList<String> textList = null;
		if (commentAdapter != null) {
			commentAdapter.setCommentList(commentList);
			textList = createEmptyStringList();
			commentAdapter.setTextList(textList);
			commentAdapter.notifyDataSetChanged();
		}
		if(requestSeq == 1){
			statusText.setText(AppUtils.getStringRes(com.app.hero.ui.R.string.loading));
		}else{
			statusText.setText(AppUtils.getStringRes(com.app.hero.ui.R.string.loading));
		}
		statusText.setVisibility(View.VISIBLE);
	}

	/**
	 * Hands a task's reply to handleActionMessage on the main thread. A null message or a
	 * destroyed activity stops here.
	 */
	private void postMessageToUi(final Message message) {
		if (destroyed) {
			return;
		}
		if(message == null){
			return;
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				handleActionMessage(message);
			}
		});
	}

	/**
	 * Same checks as onTaskMessage, but the reply goes to handleAttentionMessage.
	 */
	private static void dispatchLiveMessage(OnlinePlayerActivity activity, Message msg) {
		if (!activity.isFinishing() && !activity.destroyed) {
			activity.dismissLoadingDialog();
			activity.handleAttentionMessage(msg);
		}
	}

	/**
	 * Empties the list before the status text shows, so no old rows stay under it.
	 */
	private void showStatusText(String text) {
		if (commentAdapter != null) {
			commentAdapter.setCommentList(null);
			commentAdapter.notifyDataSetChanged();
		}
		statusText.setText(text);
		statusText.setVisibility(View.VISIBLE);
	}

	/**
	 * Runs from onCreate and onNewIntent, and the order matters. resetState clears the old song.
	 * setContentView must precede bindViews. setupLayoutListeners builds the footer that
	 * initListView adds. initListView calls initViews, which creates the lyric controller and
	 * header views that updateActionButtons and loadSong use. The cover timer starts last.
	 */
	private void initPlayer() {
		initialized = true;
		// Keeps the screen on while the player is open.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		songId = getIntent().getStringExtra("rec_id");
		currentUserId = AccountDbManager.getInstance().getCurrentUserId();
		// Link taps in rich text come back to this activity as listener callbacks.
		new RichTextBuilder().setLinkListener(this);
		resetState();
		setContentView(com.app.hero.ui.R.layout.online_palyer_layout);
		isCollected = CatchStore.getInstance().hasCloudRecord(songId);
		bindViews();
		setupLayoutListeners();
		loadExitAnimation();
		initListView();
		updateActionButtons();
		loadSong();
		startPeriodicTask();
	}

	/**
	 * Fills the info bar from the saved record; without a status text the bar is hidden.
	 */
	private void updateRecordInfo(){
		if ((currentVideo != null) && (currentVideo.getLang() != null) && (currentVideo.getLang().trim().length() > 0)) {
			infoLayout.setVisibility(View.VISIBLE);
			titleText.setText(currentVideo.getUid());
			authorText.setText(currentVideo.getLang());
			dateText.setText(currentVideo.getLength());
		} else {
			infoLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Same for the detail: the bar shows only when getGenre() has text.
	 */
	private void updateChorusInfo(){
		if ((currentSong != null) && (currentSong.getGenre() != null) && (currentSong.getGenre().trim().length() > 0)) {
			infoLayout.setVisibility(View.VISIBLE);
			currentSong.getCover();
			currentSong.getGenre();
			titleText.setText(currentSong.getCover());
			subtitleText.setText(currentSong.publicLabel);
			authorText.setText(currentSong.getGenre());
			dateText.setText(currentSong.getSummary());
		} else {
			infoLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * States 1 and 2 have their own labels; -1, 0 and any other value show the plain follow label.
	 */
	private void updateFollowButton(int state) {
		if (state == 1) {
			attentButton.setText("\u5df2\u5173\u6ce8");
		} else if (state == 2) {
			attentButton.setText("\u4e92\u76f8\u5173\u6ce8");
		} else {
			attentButton.setText("\u5173\u6ce8");
		}
	}

	/**
	 * The listener and dialog are built once and reused. Confirming opens the login flow with
	 * request code 10000; cancelling does nothing.
	 */
	private void showLoginPromptBar(String str,int mode) {
		if (loginListener == null) {
			loginListener = new RecordDialog.RecordDialogListener() {
				@Override
				public void onConfirm() {
					LoginLauncher launcher = new LoginLauncher(OnlinePlayerActivity.this);
					launcher.putExtra("start_activity_state", Boolean.TRUE);
					launcher.startForResult(true, 10000);
				}

				@Override
				public void onCancel(boolean z) {
				}
			};
		}
		if (loginDialog == null) {
			loginDialog = new RecordDialog(this,loginListener,1);
		}
		loginDialog.setTipText(str);
		loginDialog.setEnsureText("去登录");
		loginDialog.show();
	}
	/**
	 * The icon follows barrageOn.
	 */
	private void updateBarrageToggle() {
		if (barrageOn) {
			barrageControlBtn.setImageResource(com.app.hero.ui.R.drawable.show_barrage);
		} else {
			barrageControlBtn.setImageResource(com.app.hero.ui.R.drawable.sheild_barrage);
		}
	}

	/**
	 * Same checks as dispatchLiveMessage; used by the unfollow task.
	 */
	private static void dispatchLiveMessageAlt(OnlinePlayerActivity activity, Message msg) {
		if (!activity.isFinishing() && !activity.destroyed) {
			activity.dismissLoadingDialog();
			activity.handleAttentionMessage(msg);
		}
	}

	/**
	 * Result 1 is the confirm button. It opens login with request code 101, so pendingAction
	 * resumes afterwards.
	 */
	private void showLoginRequiredDialog() {
		IosAlertDialog dialog = new IosAlertDialog(this, new DialogResultListener() {
			@Override
			public void onResult(int code) {
				if (code == 1) {
					showLoginDialog();
				}
			}
		});
		dialog.setTitle(AppUtils.getStringRes(com.app.hero.ui.R.string.dia_prompt_str));
		dialog.setMessage(AppUtils.getStringRes(com.app.hero.ui.R.string.please_login_account));
		dialog.setButtons(AppUtils.getStringRes(com.app.hero.ui.R.string.dia_ok_str),
				getResources().getString(com.app.hero.ui.R.string.dia_cancel_str));
		dialog.show();
	}

	/**
	 * Reads the loop preference so the icon is right after a resume.
	 */
	private void updateSingleLoopIcon() {
		int singleCircle = PrefsHelper.getIntPref("KURO_OK_SINGLE_SONG_CIRCLE_PLAY",0);
		if(singleLoopIcon!=null) {
			if (singleCircle == 1) {
				singleLoopIcon.setImageResource(com.app.hero.ui.R.drawable.online_player_single_on);
			} else {
				singleLoopIcon.setImageResource(com.app.hero.ui.R.drawable.online_player_single_off);
			}
		}
	}

	/**
	 * Runs the "more" menu entry picked by id (see buildMenuEntries). Entries 3 to 6 do nothing
	 * for a record held as a cloud record.
	 */
	private void handleMenuAction(int action) {
		if (action == 1) {
			if (currentSong != null) {
				UserSpaceInfoActivity.launch(this, currentSong.getAvatarUrl());
			}
		} else if (action == 2) {
			if (currentSong != null) {
				ChorusPartakeActivity.start(this,
						AppUtils.toNumericId(currentSong.getUserId()), null, null);
			}
		} else if (action == 3) {
			if (!isCollected) {
				onPetButtonClick();
			}
		} else if (action == 4) {
			if (!isCollected) {
				openSongDetail();
			}
		} else if (action == 5) {
			// Needs autoPlayEnabled as well. hasChorus then picks the chorus rank over the song rank
			// page.
			if (!isCollected && autoPlayEnabled) {
				if (!isCollected && hasChorus) {
					showChorusRank();
				} else {
					openSongRank();
				}
			}
		} else if (action == 6) {
			if (!isCollected) {
				if (canSingAlong) {
					checkLoginAndStart();
				} else if (hasChorus) {
					showChorusDialog();
				}
			}
		} else if (action == 7) {
			if (currentSong != null) {
				Intent intent = new Intent(this, BarrageSetupActivity.class);
				intent.putExtra("recId", currentSong.getUserId());
				// Request code 65: the settings page returns the ids of deleted barrages, which
				// onActivityResult removes.
				startActivityForResult(intent, 65);
			}
		} else if (action == 8) {
			// Entry 8 opens the report dialog.
			sendPlayStatistics();
		} else if (action == 9) {
			Intent qrIntent = new Intent(this, QRCodeActivity.class);
			qrIntent.putExtra("type", 2);
			qrIntent.putExtra("familyId", songId);
			startActivity(qrIntent);
		} else if (action == 10) {
			String userId = AccountDbManager.getInstance().getCurrentUserId();
			if (userId == null || userId.length() == 0) {
				showLoginRequiredDialog();
			} else {
				// Export needs storage permission; once it is granted the export check starts.
				PermissionUtils.requestStoragePermission(PermissionUtils.PermissionScene.PlayerExportRecord, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						loadCommentData();
					}
				});
			}
		}
	}

	private void showExportDialog(Item item) {
		ExportSongDialog dialog = new ExportSongDialog(this, item, this);
		dialog.show();
	}

	/**
	 * Prepares the barrage view with renderStage and a fresh context, then starts the 100 ms
	 * ticker that feeds it.
	 */
	private void initDanmaku() {
		HashMap<Integer, Boolean> map = new HashMap<>();
		map.put(1, Boolean.TRUE);
		map.put(5, Boolean.TRUE);
		danmakuContext = master.flame.danmaku.danmaku.model.android.DanmakuContext.create();
		danmakuContext.j(false).l(1.2f).h(map);
		danmakuView.u(renderStage, danmakuContext);
		startProgressTicker();
	}

	/**
	 * Called with the index picked in the support and gift panel. Index 5 is the entry
	 * refreshChorusPanel places there with isChorusSong as its state; it runs the collect action
	 * unless the record is a cloud record.
	 */
	private void handleActionCode(int actionCode) {
		if (actionCode == 5) {
			if (!isCollected) {
				fetchCommentsIfLoggedIn();
			}
		} else {
			handleSongAction(actionCode);
		}
	}

	private void showTextDialog(String text) {
		ExportResultDialog dialog = new ExportResultDialog(this, text);
		dialog.show();
	}

	/**
	 * A caption of "-1" means there is no library song, so the song name is searched instead of
	 * opening the download page.
	 */
	private void refreshSubscribeState() {
		if (currentSong != null && currentSong.getCaption() != null) {
			if ("-1".equals(currentSong.getCaption())) {
				openSongQuery();
			} else {
				openDownloadActivity();
			}
		}
	}

	/**
	 * Lists the user's groups for the follow popup, with a new-group entry of id "-1" at the top.
	 */
	private void showGroupPicker() {
		if (dataService == null) {
			dataService = new UserSpaceService();
		}
		if (groupPopup == null) {
			groupPopup = new GroupPopup(this, this);
		}
		ArrayList<UserSelection> groupList = dataService.getGroups();
		if (groupList == null) {
			groupList = new ArrayList<>();
		}
		groupList.add(0, new UserSelection("-1", AppUtils.getStringRes(com.app.hero.ui.R.string.new_group), false, 0));
		groupPopup.setItems(groupList);
		groupPopup.refreshList();
		groupPopup.show(attentButton);
	}

	/**
	 * The first layout records the visible frame's bottom as the base. When a later layout brings
	 * the bottom back to that base (the keyboard has closed), the edit layout closes. This method
	 * also builds the list footer, hidden until a load needs it.
	 */
	private void setupLayoutListeners() {
		View rootView = findViewById(com.app.hero.ui.R.id.rootLayout);
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			int lastBottom = -1;
			int baseBottom = -1;

			@Override
			public void onGlobalLayout() {
				Rect rect = new Rect();
				getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
				if (lastBottom < 0) {
					lastBottom = baseBottom = rect.bottom;
				} else if (lastBottom != rect.bottom) {
					lastBottom = rect.bottom;
					// 可见区域恢复到初始高度时（键盘收起），关闭编辑布局
					if (lastBottom == baseBottom && editLayout != null) {
						editLayout.dismissIfVisible();
					}
				}
			}
		});
		// The footer must exist before initListView adds it to the list.
		footerView = LayoutInflater.from(this).inflate(com.app.hero.ui.R.layout.footer_more_view, null);
		contentLayout = (LinearLayout) footerView.findViewById(com.app.hero.ui.R.id.moreLayout);
		contentLayout.setVisibility(View.GONE);
		messageView = (TextView) footerView.findViewById(com.app.hero.ui.R.id.moreTxt);
		messageView.setOnClickListener(this);
	}

	/**
	 * With more than one song in the playlist, the player moves on to the next one.
	 */
	private void showLoadFailure() {
		String msg;
		if (PlayerManager.getInstance().getPlaylistSize() > 1) {
			msg = AppUtils.getStringRes(com.app.hero.ui.R.string.load_song_fail_auto_next);
			PlayerManager.getInstance().onNextSong();
		} else {
			msg = AppUtils.getStringRes(com.app.hero.ui.R.string.load_song_fail);
		}
		ToastDialogHelper.showWarningToast(msg);
	}

	private int collectActionId;
	private int deleteActionId;
	private int shareActionId;
	private int downloadActionId;
	private int dislikeActionId;
	private int reportActionId;
    private TextView static_con;

	/**
	 * For a published detail, a solo work enables the sing button (canSingAlong) and a chorus work
	 * sets hasChorus; a cloud record gets neither. The rank button is enabled when a rank target
	 * exists or the work has a chorus, and shows at half opacity otherwise.
	 */
	private void updateKsongState() {
		if (currentSong != null && currentSong.isPublished()) {
			if (currentSong != null) {
				if (!isChorusMode()) {
					ksongIcon.setImageResource(R.drawable.online_player_need_ksong);
					if (isCollected) {
						findViewById(R.id.ksong_layout).setOnClickListener(null);
						actionButtonText.setText(AppUtils.getStringRes(R.string.kSongBtn_str));
					} else {
						findViewById(R.id.ksong_layout).setOnClickListener(this);
						canSingAlong = true;
						actionButtonText.setText(AppUtils.getStringRes(R.string.kSongBtn_str));
					}
				} else {
					ksongIcon.setImageResource(R.drawable.online_player_chorus);
					if (isCollected) {
						findViewById(R.id.ksong_layout).setOnClickListener(null);
						actionButtonText.setText(AppUtils.getStringRes(R.string.chorus_btn_str));
					} else {
						hasChorus = true;
						actionButtonText.setText(AppUtils.getStringRes(R.string.chorus_btn_str));
					}
				}
			}
		}

		if (!isCollected && this.selectedSegment != null && (!"-1".equals(this.selectedSegment) || hasChorus)) {
			autoPlayEnabled = true;
		}

		if (autoPlayEnabled) {
			findViewById(R.id.rank_layout).setAlpha(1.0f);
		} else {
			findViewById(R.id.rank_layout).setAlpha(0.5f);
		}
	}

	private TextView message;

	/**
	 * 显示底部选择菜单
	 */
	private void showSongSelector() {

		IosListDialog listDialog = new IosListDialog(this, index -> handleMenuAction(index));
		listDialog.setItems(buildMenuEntries());
		listDialog.show();
	}

	// -------------------------------------------------------------------
	// UI 初始化
	// -------------------------------------------------------------------

	/**
	 * 初始化 ListView (评论/和唱列表)
	 */
	private void initListView() {
		commentListView = (CustomListView) findViewById(com.app.hero.ui.R.id.online_player_listView);
		commentListView.setOnItemClickListener(this);
		commentListView.setOnScrollListener(this);
		commentListView.addFooterView(footerView, null, false);
		if (commentAdapter == null) {
			commentAdapter = new OnlinePlayerAdapter(this, commentListView, this);
		}
		initViews();
		commentListView.setAdapter(commentAdapter);

		hasMoreComments = false;
		hasMoreChorus = false;
	}

	/**
	 * Shows msg in the footer; a tap on moreTxt retries the load.
	 */
	private void showError(String msg) {
		contentLayout.setVisibility(View.GONE);
		messageView.setVisibility(View.VISIBLE);
		messageView.setText(msg);
	}

	private void updateCountView() {
		// 增加点赞数量
		if (RecordDatabase.getInstance().hasSupportToday(songId)) {
			static_con.setText("1");
		}
	}

	// -------------------------------------------------------------------
	// 网络请求
	// -------------------------------------------------------------------

	/**
	 * playInfoHandler
	 */
	private void handlePlayInfo(final OnlinePlayerActivity activity, Item middleName) {
		if (!activity.isFinishing() && !activity.destroyed) {
			activity.dismissLoadingDialog();
			// A VIP state text (VIP or not) opens the export dialog. Otherwise the reply's error
			// message is shown in a result dialog.
			if (middleName == null) {
				ToastDialogHelper.showWarningToast(AppUtils.getStringRes(com.app.hero.ui.R.string.net_error));
			} else if (middleName.vipText != null) {
				activity.showExportDialog(middleName);
			} else {
				ExportResultDialog dialog = new ExportResultDialog(OnlinePlayerActivity.this, middleName.errorMessage);
				dialog.show();
			}
		}
	}

	/**
	 * Builds the support and gift panel list once per song and afterwards only updates the two
	 * states. Example with 6 gifts: support at 0 and gifts at 1 to 6, then the collect entry is
	 * inserted at 5, pushing gifts 5 and 6 to 6 and 7. With 2 gifts the collect entry goes at the
	 * end, index 3.
	 */
	private void refreshChorusPanel() {
		if (this.destroyed || this.currentSong == null) return;
		if (this.chorusPanel == null) {
			this.chorusPanel = new ZanDialog(this, index -> handleActionCode(index));
		}
		if (this.chorusList2 == null) {
			this.chorusList2 = new ArrayList<>();
			this.chorusList2.add(new PageSlice(0, 0, 0, null,
					RecordDatabase.getInstance().hasSupportToday(songId)));
			if (cachedComments != null && cachedComments.size() > 0) {
				this.chorusList2.addAll(cachedComments);
			}

			if (this.chorusList2.size() >= 6) {
				this.chorusList2.add(5, new PageSlice(0, 0, 0, null, isChorusSong));
			} else {
				this.chorusList2.add(new PageSlice(0, 0, 0, null, isChorusSong));
			}
		} else {
			this.chorusList2.get(0).setSelected(RecordDatabase.getInstance().hasSupportToday(songId));
			if (this.chorusList2.size() >= 6) {
				this.chorusList2.get(5).setSelected(isChorusSong);
			} else {
				this.chorusList2.get(this.chorusList2.size() - 1).setSelected(isChorusSong);
			}
		}

		// Passes the points, the threshold of the next level (getChapterTime) and the current
		// level.
		this.chorusPanel.setData(this.chorusList2, this.currentSong.getPetCount(), getChapterTime(this.currentSong.getPetLevel()), this.currentSong.getPetLevel());
		this.chorusPanel.show();
	}

	/**
	 * The barrage shows at once at the current position with placeholder id "-1". With a detail
	 * loaded it is also sent on a task thread, and the reply's request id replaces the
	 * placeholder.
	 */
	private void sendBarrage(String text) {
		if (barrageList == null) {
			barrageList = new ArrayList<>();
		}
		BarrageItem barrage = new BarrageItem();
		barrage.id = "-1";
		barrage.content = text;
		barrage.position = playPosition;
		barrageList.add(barrage);
		addBarrage(barrage);
		if (currentSong != null) {
			WeakAsyncTask.factory.<OnlinePlayerActivity, Message>create(this)
					.setAsyncExec(activity -> activity.buildCommentMessage(text, songId))
					.setDoneCallback((activity, message) -> handleBarrageResult(activity, message)).start();
		}
	}

	/**
	 * Loads the first comment page again: loading dialog, paging reset, then the load on a plain
	 * thread. Without a detail only the dialog is closed.
	 */
	private void reloadPlaylist() {
		showLoadingDialog();
		hasMoreComments = false;
		commentPage = 1;
		if (currentSong == null) {
			dismissProgressDialog();
			return;
		}

		new Thread(() -> OnlinePlayerActivity.this.loadComments()).start();
	}

	/**
	 * Shows at most one notice at a time. A local song stays playable but is treated as a cloud
	 * record, which disables the actions; otherwise playback pauses and confirming closes the
	 * page.
	 */
	private void showCollectDialog(String content) {

		if (confirmDialog != null && confirmDialog.isShowing()) {
			return;
		}
		final boolean isLocalSong = PlayerManager.getInstance()
				.isLocalSong(songId);
		if (isLocalSong) {
			isCollected = true;
			updateActionButtons();
		} else {
			PlayerManager.getInstance().markSongAsPaused(songId);
			PlayerManager.getInstance().pauseSong();
		}

		confirmDialog = new IosAlertDialog(this, new DialogResultListener() {
			@Override
			public void onResult(int item) {
				if (item == 1 && !isLocalSong) {
					OnlinePlayerActivity.this.closePage();
				}
			}
		});
		confirmDialog.setTitle(AppUtils
				.getStringRes(R.string.dia_prompt_str));
		confirmDialog.setMessage(content);
		confirmDialog.setButtons(AppUtils.getStringRes(
				R.string.dia_ok_str), null);
		confirmDialog.show();
	}

	private ZanDialog chorusPanel;

	/**
	 * Player states 4 and 5 show the mode layout and other states hide it; state 2 goes to
	 * setMuted as true.
	 */
	private void refreshPlayMode() {
		int state = PlayerManager.getInstance().getPlayState();
		if (state == 4 || state == 5) {
			layoutMode = 1;
		} else {
			layoutMode = 2;
		}
		updateModeLayout();
		setMuted(state == 2);
	}

	/**
	 * Rebuilds songList from the saved playlist text: entries split on "|", fields on "&" as name,
	 * url, path and selected. Example: "n1&u1&p1&true|n2&u2&p2&false" gives two entries, the first
	 * one selected. Entries with fewer than four fields are skipped.
	 */
	private void parsePlaylist() {
		songList.clear();
		if (danmakuParser != null) {
			String[] splits = danmakuParser.getValue().split("\\|");

			if (splits != null && splits.length > 0) {
				for (int i = 0; i < splits.length; i++) {
					if (splits[i] != null) {
						String[] param = splits[i].split("&");
						if (param != null && param.length >= 4) {
							ExportSongInfo bean = new ExportSongInfo(param[0],
									param[1], null, param[2],
									Boolean.parseBoolean(param[3]));
							songList.add(bean);
						}
					}
				}
			}
		}
		prefetchNextSong(songList);
	}

	private String extraParam, recordId;

	/**
	 * Runs the collect request (requestCollect) on a task thread with a cancellable loading
	 * dialog; onBackgroundMessage passes the reply to handleActionMessage.
	 */
	private void loadSongDetailAsync() {
		WeakAsyncTask.AsyncBuilder<OnlinePlayerActivity, Message> task = WeakAsyncTask.factory.create(this);
		task.setPreExecute(
				(Consumer<OnlinePlayerActivity>) activity -> showTaskLoading(task, activity))
				.setAsyncExec(this::collectStateTask)
				.setDoneCallback(OnlinePlayerActivity::onBackgroundMessage).start();
	}

	/**
	 * 拷贝歌曲信息字段
	 */
	private void copySongFields() {
		if (currentVideo != null) {
			this.shareUrl = currentVideo.getAuthor();
			this.albumName = currentVideo.getLabel();
			this.songName = currentVideo.getCover();
			this.albumName2 = currentVideo.getTags();
			this.playerController.lyricType = currentVideo.getPlays();
		}

		if (mainDanmakuFile != null) {
			cachedTitle = mainDanmakuFile.getCity();
			this.albumId = mainDanmakuFile.getProvince();
		} else if (currentVideo != null) {
			cachedTitle = currentVideo.getUid();
			this.albumId = currentVideo.getUrl();

		}
		if(chorusSong != null) {
			this.originalOwner = chorusSong.getProvince();
			if(this.albumId != null && originalOwner != null && !this.albumId.equals(this.originalOwner)) {
				cachedTitle += ("," + chorusSong.getCity());
			}
		} else if(currentVideo != null) {
			this.originalOwner = currentVideo.getLyric();
			if(this.albumId != null && originalOwner != null && !this.albumId.equals(this.originalOwner)) {
				cachedTitle += ("," + currentVideo.getAlbum());
			}
		}
	}

	/**
	 * Loads the first page of the chorus list on a background thread; the result is reported
	 * through the handler only while no newer request has started.
	 */
	private void reloadChorusList() {
		showLoadingDialog();
		hasMoreChorus = false;
		chorusPage = 1;
		if (currentSong == null) {
			dismissProgressDialog();
			return;
		}

		new Thread(new Runnable() {
			@Override
			public void run() {
				int seq = requestSeq;
				try {
					String userId = AccountDbManager.getInstance().getCurrentUserId();
					if (OnlinePlayerActivity.this.destroyed) {
						return;
					}
					String uid = userId == null || userId.trim().length() <= 0 ? "0" : userId;
					if (currentSong != null) {
						// Version 2 passes songId first, as loadMoreChorus does.
						if (currentSong.getVersion() == 2) {
							chorusList = getCommentManager()
									.getChorusList(songId, currentSong.getParentId(), uid, 1, 10);
						} else {
							chorusList = getCommentManager()
									.getChorusList(currentSong.getParentId(), songId, uid, 1, 10);
						}
					}
					// The result is posted only under the stamp it started with: 7 draws it, 101
					// reports a null list.
					if (requestSeq == seq) {
						if (chorusList == null) {
							handler.sendEmptyMessage(101);
						} else {
							handler.sendEmptyMessage(7);
						}
					}
				} catch (NetworkException e) {
					e.printStackTrace();
					if (requestSeq == seq) {
						handler.sendEmptyMessage(8);
					}
				} catch (DataFetchException e) {
					if (requestSeq == seq) {
						handler.sendEmptyMessage(9);
					}
				}
			}
		}).start();
	}

	/**
	 * Opens the report dialog for this record with type 3 and the owner id, or "0" without a
	 * detail.
	 */
	private void sendPlayStatistics() {
		ReportHelper reporter = new ReportHelper(this);

		String userId = currentSong != null ? currentSong.getAvatarUrl() : "0";
		reporter.setReportArgs(userId, songId, 3, 0, "0", "0", "", "");
		reporter.showReportDialog();
	}

	/**
	 * Inflates the list header with the cover, lyrics, barrages and player controls and wires each
	 * control to this activity. commentListView must already be bound, since the lyric controller
	 * and addHeaderView both use it.
	 */
	private void initViews() {
		View view = LayoutInflater.from(this).inflate(
				com.app.hero.ui.R.layout.online_palyer_top_play_item, null);
		loadingIcon = (ImageView) view.findViewById(R.id.skip_Accompany_iv);
		loadingIcon.setOnClickListener(this);
		albumLayout = view.findViewById(R.id.albumLayout);
		this.playerController = new LyricController(view, this, this, commentListView);
		this.playerController.songKey = songId;

		webView = view.findViewById(R.id.webView);
		webView.setVisibility(View.GONE);

		functionPanelLayout = (LinearLayout) view.findViewById(com.app.hero.ui.R.id.function_panel_layout);

		// Used both as the lyric padding and as the bottom panel's slide distance.
		bottomPadding = AppUtils.getDimensionPixels(R.dimen.dimens_size_45);

		mulLrcLayout = (RelativeLayout) view.findViewById(R.id.mulLrcLayout);
		mulLrcLayout.setPadding(mulLrcLayout.getPaddingLeft(), mulLrcLayout.getPaddingTop(), mulLrcLayout.getPaddingRight(), bottomPadding);


		slideDownPanel = (RelativeLayout) view.findViewById(R.id.top);
		// Example: a 120 px title bar and a 60 px status bar give 180 px, both the top panel's
		// slide distance and its height.
		danmakuSpeed = AppUtils.getDimensionPixels(R.dimen.online_player_title_height);

		int statusBarHeight = DeviceInfo.getStatusBarHeight(this);
		danmakuSpeed += statusBarHeight;
		slideDownPanel.getLayoutParams().height = AppUtils
				.getDimensionPixels(com.app.hero.ui.R.dimen.online_player_title_height) + statusBarHeight;
		slideDownPanel.setPadding(0, statusBarHeight, 0,
				0);

		songNameView = (TextView) view.findViewById(R.id.songNameView);
		artistTextView = (TextView) view
				.findViewById(R.id.playerUserNameView);
		coverImageView = (ImageView) view.findViewById(R.id.userIconIv);

		danmakuView = (DanmakuView) view.findViewById(R.id.danmaku_view);
		danmakuView.i(true);
		danmakuView.setCallback(new master.flame.danmaku.controller.DrawHandler.Callback() {

			@Override
			public void a(master.flame.danmaku.danmaku.model.BaseDanmaku danmaku) {
			}

			@Override
			public void b(master.flame.danmaku.danmaku.model.DanmakuTimer timer) {
			}

			@Override
			public void c() {
			}

			@Override
			public void d() {
				danmakuView.A();

			}
		});

		initDanmaku();

		barrageEdit = (EditText) view
				.findViewById(R.id.barrage_Edit);
		EditTextUtil.setInputType(barrageEdit, 1);
		EditTextUtil.setImeOptions(barrageEdit, 4);
		// The keyboard's action key sends the barrage through sendDanmaku.
		EditTextUtil.setActionListener(barrageEdit, () -> OnlinePlayerActivity.this.sendDanmaku());
		barrageControlBtn = (ImageView) view
				.findViewById(R.id.barrage_control_btn);

		infoLayout = (LinearLayout) view
				.findViewById(R.id.statusLayout);// 用户信息
		infoLayout.setVisibility(View.GONE);
		titleText = (TextView) view
				.findViewById(R.id.user_name_tv);
		subtitleText = (TextView) view
				.findViewById(R.id.user_Lv_tv);
		authorText = (TextView) view.findViewById(R.id.statusTv);
		dateText = (TextView) view
				.findViewById(R.id.statusTimeTv);
		attentButton = (Button) view
				.findViewById(R.id.attent_btn);

		currentTimeView = (TextView) view
				.findViewById(R.id.playerCurrTimeView);
		durationView = (TextView) view
				.findViewById(R.id.playerDurationView);
		playPauseButton = (ImageView) view.findViewById(R.id.playerStateBtn);
		prevIcon = (ImageView) view.findViewById(R.id.preImgBtn);
		nextIcon = (ImageView) view.findViewById(R.id.nextImgBtn);
		prevLayout = (LinearLayout) view.findViewById(R.id.ll_preImgBtn);
		bottomPanel = (LinearLayout) view.findViewById(R.id.ll_playerStateBtn);
		nextLayout = (LinearLayout) view.findViewById(R.id.ll_nextImgBtn);

		seekLayout = (LinearLayout) view.findViewById(R.id.rl_seek);
		progressBar = (SeekBar) view
				.findViewById(R.id.seekBar);
		bottomLayout = (LinearLayout) view.findViewById(R.id.lv_single);
		singleLoopIcon = (ImageView) view.findViewById(R.id.iv_single);
		loadingLayout = view
				.findViewById(R.id.loadingLayout);

		coverFlipper = (MyViewFlipper) view
				.findViewById(R.id.albumFlipper);
		coverViewA = (ImageView) view
				.findViewById(R.id.albumImage1);
		coverViewB = (ImageView) view
				.findViewById(R.id.albumImage2);
		FrameLayout madAdLayout = (FrameLayout) view
				.findViewById(R.id.madAdLayout);
		FrameLayout mobAdLayout = (FrameLayout) view
				.findViewById(R.id.mobAdLayout);

		commentCountText = (TextView) view
				.findViewById(R.id.commentTipView);

		chorusChipView = (TextView) view
				.findViewById(R.id.chorusChipView);

		commentIcon = (ImageView) view
				.findViewById(R.id.toCommentBtn);
		commentTipIcon = (ImageView) view
				.findViewById(R.id.toUpDownBtn);

		commentTitleLine = view
				.findViewById(R.id.commentTitleLine);
		chorusIcon2 = (ImageView) view.findViewById(R.id.iv_chorus);
		chorusIcon = (ImageView) view.findViewById(R.id.iv_comment);
		chorusView = view.findViewById(R.id.view_line);

		statusText = (TextView) view.findViewById(R.id.listViewMsg);

		view.findViewById(R.id.closeBtn).setOnClickListener(this);
		view.findViewById(R.id.moreBtn).setOnClickListener(this);
		slideDownPanel.setOnClickListener(this);
		coverImageView.setOnClickListener(this);
		barrageEdit.setOnTouchListener(this);
		barrageControlBtn.setOnClickListener(this);
		coverViewA.setOnClickListener(this);
		coverViewB.setOnClickListener(this);

		coverViewA.setOnTouchListener(this);
		coverViewB.setOnTouchListener(this);
		seekLayout.setOnTouchListener(this);
		progressBar.setOnTouchListener(this);
		progressBar.setOnSeekBarChangeListener(this);
		bottomLayout.setOnClickListener(this);

		prevLayout.setOnClickListener(this);
		bottomPanel.setOnClickListener(this);
		nextLayout.setOnClickListener(this);

		commentCountText.setOnClickListener(this);
		chorusChipView.setOnClickListener(this);
		commentIcon.setOnClickListener(this);
		commentTipIcon.setOnClickListener(this);

		// The header becomes the list's first row, which is why onItemClick skips position 0.
		commentListView.addHeaderView(view);

		// The time texts and the bar start from the player's current state.
		updateProgressBar();
	}



	/**
	 * Runs on the detail thread and copies names and ids from the detail into the fields that
	 * share, download and lyrics read. Example: cover "A" with extra "B", where owner and partner
	 * ids differ, gives cachedTitle "A,B".
	 */
	private void bindSongInfo(ShareDetail song) {
		if (song != null) {
			this.isChorusSong = song.publicFlag;
			shareUrl = song.getNickname();
			albumName = song.getSubtitle();
			songName = song.getContent();
			albumName2 = song.getCaption();
			selectedSegment = song.getLang();
			this.albumId = song.getAvatarUrl();
			this.originalOwner = song.getRemark();
			// The page's work: the record commented on, the song's name and its owner.
			this.currentWork = new SongWork(songId, song.getContent(), song.getAvatarUrl());
			this.playerController.lyricType = song
					.getCommentCount();
			cachedTitle = song.getCover();
			if (song.getExtra() != null && song.getExtra().trim().length() > 0) {
				if (this.albumId != null && this.originalOwner != null) {
					if (!this.albumId.equals(this.originalOwner)) {
						cachedTitle += ("," + song.getExtra());
					}
				}
			}
		}
	}

	/**
	 * Runs on a task thread. Any failure returns null, which handlePlayInfo shows as a network
	 * error.
	 */
	private Item fetchPlayInfo(OnlinePlayerActivity activity) {
		Item playInfo = null;
		try {
			playInfo = getCommentManager().getVipInfo(songId,
					AccountDbManager.getInstance().getCurrentUserId());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return playInfo;
	}


	/**
	 * Picks the up or down icon for the current sort mode.
	 */
	private void updateDownButton() {
		if (displayMode == 2) {
			commentTipIcon
					.setBackgroundResource(R.drawable.online_play_down);
		} else {
			commentTipIcon.setBackgroundResource(R.drawable.online_play_up);
		}

	}
    private String _strAlbumName;
    private int maxCount;
    private boolean localRecordLoaded;
    private boolean isRunning;
    private boolean adjustScroll;
    private ShareController shareController;

    /**
     * 用本地已保存的歌曲记录填充歌曲头部。
     */
    private void updateLocalSongInfo() {
        if (this.currentVideo != null && this.currentVideo.getCover() != null && this.currentVideo.getCover().trim().length() > 0) {
            this.songNameView.setText(this.currentVideo.getCover());
        }
        if (this.currentVideo != null && this.currentVideo.getRank() >= 2) {
            if (this.mainDanmakuFile != null) {
                loadAvatar(this.coverImageView, this.mainDanmakuFile.getDistrict());
            } else if (this.currentVideo != null) {
                loadAvatar(this.coverImageView, this.currentVideo.getSource());
            }
            this.artistTextView.setText(AppUtils.getStringRes(R.string.detail_look) + this.currentVideo.getRank() + AppUtils.getStringRes(R.string.detail_people));
            this.artistTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (OnlinePlayerActivity.this.currentSong != null && OnlinePlayerActivity.this.currentSong.getPriority() >= 2
                            && OnlinePlayerActivity.this.chorusSong != null && OnlinePlayerActivity.this.mainDanmakuFile != null) {
                        ChorusPartakeActivity.start(OnlinePlayerActivity.this, AppUtils.toNumericId(songId), null, null);
                    }
                }
            });
        } else {
            if (this.mainDanmakuFile != null) {
                loadAvatar(this.coverImageView, this.mainDanmakuFile.getDistrict());
            } else if (this.currentVideo != null) {
                loadAvatar(this.coverImageView, this.currentVideo.getSource());
            }
            if (this.cachedTitle != null && this.cachedTitle.trim().length() > 0) {
                this.artistTextView.setText(AppUtils.getStringRes(R.string.song) + ":" + this.cachedTitle);
            }
            this.artistTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (OnlinePlayerActivity.this.currentSong != null) {
                        UserSpaceInfoActivity.launch(OnlinePlayerActivity.this, currentSong.getAvatarUrl());
                    }
                }
            });
        }
    }

    /**
     * 先用本地记录展示，再在后台拉取最新详情。
     */
    private void loadSong() {
        resetPlayerViews();
        loadSongRecord();
        // With a saved record the screen plays and labels the song at once (message 1). The detail
        // request runs either way.
        if (this.currentVideo != null) {
            this.localRecordLoaded = true;
            this.lyricOffset = this.currentVideo.getLimit();
            initDanmakuSources(this.currentVideo.getUrl(), this.currentVideo.getLyric());
            updateLocalSongInfo();
            this.handler.sendEmptyMessage(1);
        }
        loadSongDetailAsync(this.songId);
    }

    /**
     * Shares through ShareController with the detail's share url and the names copied by
     * bindSongInfo.
     */
    private void showShareDialog() {
        if (this.currentSong == null) {
            return;
        }
        if (this.shareController == null) {
            this.shareController = new ShareController(this);
        }
        this.shareController.shareOnlineSong(new SongFileInfo(this.currentSong.getShareUrl(), 1, this.songName, this.cachedTitle,
                this.currentSong.getTitle(), this._strAlbumName, this.shareUrl, this.songId));
    }

    /**
     * Only a pinned detail gets the web page. onPageStarted swaps it in for the cover once the
     * page for getType() starts.
     */
    private void initWebPlayer() {
        if (this.currentSong != null && this.currentSong.isPinned() && this.webView != null) {
            this.webViewHelper = new WebViewController(this, this.webView, this.currentSong.getType());
            this.webViewHelper.setOverlay(this);
            this.webViewHelper.reloadPage();
        }
    }

    /**
     * 将 API 返回的详情信息绑定到歌曲头部。
     * <p>
     * 参与人数不少于 2 时显示人数并可跳转合唱列表；
     * 否则展示“歌曲”标签，点击进入用户空间。
     */
    private void updateSongInfo() {
        if (this.currentSong != null) {
            if (this.songName != null && this.songName.trim().length() > 0) {
                this.songNameView.setText(this.songName);
            }
        }

        if (this.currentSong != null && this.currentSong.getPriority() >= 2) {
            if (this.currentSong != null) {
                loadAvatar(this.coverImageView, this.currentSong.getTitle());
                this.artistTextView.setText(AppUtils.getStringRes(R.string.detail_look) + this.currentSong.getPriority() + AppUtils.getStringRes(R.string.detail_people));
                this.artistTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (OnlinePlayerActivity.this.currentSong != null && OnlinePlayerActivity.this.currentSong.getPriority() >= 2) {
                            ChorusPartakeActivity.start(OnlinePlayerActivity.this, AppUtils.toNumericId(songId), null, null);
                        }
                    }
                });
            }
        } else {
            if (this.currentSong != null) {
                loadAvatar(this.coverImageView, this.currentSong.getTitle());
            }
            if (this.cachedTitle != null && this.cachedTitle.trim().length() > 0) {
                this.artistTextView.setText(AppUtils.getStringRes(R.string.song) + ":" + this.cachedTitle);
            }
            this.artistTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (OnlinePlayerActivity.this.currentSong != null) {
                        UserSpaceInfoActivity.launch(OnlinePlayerActivity.this, currentSong.getAvatarUrl());
                    }
                }
            });
        }
    }

    /**
     * 在后台线程拉取歌曲详情。
     * <p>
     * 结果通过 {@link #handler} 通知主线程，并只处理与当前
     * {@link #songId} 一致的回调，避免快速切歌带来的竞态条件。
     *
     * @param requestSongId 用于在收到响应后校验是否仍是同一首歌。
     */
    private void loadSongDetailAsync(final String requestSongId) {
        // 启动后台线程拉取完整歌曲详情，避免阻塞主线程
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AccountDbManager userInfoHelper = AccountDbManager.getInstance();
                    String userId = userInfoHelper.getCurrentUserId();
                    String currentUserId = "0";
                    if(userId != null && userId.trim().length()>0){
                        currentUserId = userId;
                    }
                    // A guest asks as user "0".
                    ShareDetail detail = getCommentManager().getPlayInfo(songId, currentUserId);
                    // A reply for a song the user has already left is dropped before any field
                    // is written.
                    if (requestSongId == null || !songId.equals(requestSongId)) {
                        return;
                    }
                    currentSong = detail;
                    // lyricOffset comes from the detail's view count.
                    lyricOffset =  currentSong.getViewCount();
                    bindSongInfo(currentSong);
                    if(currentSong != null) {
                        initDanmakuSources(currentSong.getAvatarUrl(), currentSong.getRemark());
                        loadLyricsFor(currentSong);

                    }
                    // Saving the detail lets loadSong show this record at once on the next visit.
                    cacheSongDetail(currentSong);
                    if (requestSongId != null && songId.equals(requestSongId)) {
                        handler.sendEmptyMessage(2);
                    }
                } catch (Exception e) {
                    // 仅在该 songId 仍处于活动状态时才提示错误
                    if (requestSongId != null && songId.equals(requestSongId)) {
                        // A failure posts 3, which shows a toast and the network error in the
                        // list.
                        handler.sendEmptyMessage(3);
                    }
                }
            }
        }).start();
    }

    /**
     * 弹出合唱方式选择对话框（1 为双人合唱，2 为多人合唱）。
     */
    private void showChorusDialog(){
        final OnlinePlayerActivity activity = this;
        if(chorusDialog != null){
            chorusDialog.dismiss();
            chorusDialog = null;
        }
        // The chosen id, 1 or 2 as listed below, is passed straight to downloadKSong as its mode.
        chorusDialog = new IosListDialog(this, resultCode -> activity.downloadKSong(resultCode));
        ArrayList<ScanOptions> list = new ArrayList<ScanOptions>();
        list.add(new ScanOptions(1, AppUtils.getStringRes(R.string.dialog_chorus_two)));
        list.add(new ScanOptions(2, AppUtils.getStringRes(R.string.dialog_chorus_many)));
        chorusDialog.setItems(list);
        chorusDialog.show();

    }


    /**
     * The rank of a chorus work is its list of partakers, as the header's head count opens it.
     */
    private void showChorusRank() {
        if (this.currentSong != null) {
            ChorusPartakeActivity.start(this, AppUtils.toNumericId(songId), null, null);
        }
    }

    IosListDialog chorusDialog;
    /**
     * Every 100 ms on the main looper, while isLyricRunning holds, a rendered barrage that has
     * expired is cleared, and any barrage within 500 ms of playPosition without a rendered item is
     * added again. Example: a barrage at 12000 ms shows when playPosition is 12300. The link set
     * by addBarrage keeps later ticks from adding it twice.
     */
    private void startProgressTicker() {
        progressHandler = new Handler(Looper.getMainLooper());
        // 创建一个定时任务
        delayedRunnable = new Runnable() {
            @Override
            public void run() {
                if(isLyricRunning && barrageList != null && barrageList.size()>0){
                    try {
                        for(int i=0;i<barrageList.size();i++){
                            BarrageItem danmaku = barrageList.get(i);
                            if(danmaku != null){
                                master.flame.danmaku.danmaku.model.BaseDanmaku element = danmaku.danmaku;
                                if (element != null && element.index != -1 && element.isExpired()) {
                                    danmaku.danmaku = null;
                                }
                                if (Math.abs(danmaku.position - playPosition) <=500L && danmaku.danmaku == null) {
                                    addBarrage(danmaku);
                                }
                            }
                        }
                    }catch (Exception e){
                    }
                }
                // 每100毫秒执行一次
                // 再次延迟执行这个Runnable
                progressHandler.postDelayed(delayedRunnable, 100L);
            }
        };

        // 启动第一次延迟任务
        progressHandler.postDelayed(delayedRunnable, 100L);
    }

    private Handler progressHandler;

    /**
     * Binds the activity's action bar (support, share, rank, list and sing) and the edit layout.
     */
    private void bindViews() {
        this.countView = (TextView) findViewById(R.id.support_tv);
        this.shareCountView = (TextView) findViewById(R.id.share_tv);
        this.actionButtonText = (TextView) findViewById(R.id.ksong_tv);
        this.ksongIcon = (ImageView) findViewById(R.id.ksong_iv);
        findViewById(R.id.support_layout).setOnClickListener(this);
        findViewById(R.id.share_layout).setOnClickListener(this);
        findViewById(R.id.rank_layout).setOnClickListener(this);
        findViewById(R.id.list_layout).setOnClickListener(this);
        findViewById(R.id.ksong_layout).setOnClickListener(this);
        this.editLayout = (EditLayoutView) findViewById(R.id.editlayout);

    }
    /**
     * 根据当前播放位置切换跳过按钮可见性与图标样式。
     */
    private void updateSkipButton(int position){
        if(this.loadingIcon != null){
            if(isInSkipSegment(position) ){
                this.loadingIcon.setImageResource(R.drawable.skip_mid_click);
                this.loadingIcon.setVisibility(View.VISIBLE);
            }else{
                this.loadingIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 组装歌曲下载信息并交给 {@link KSongDownloadActivity} 处理。
     *
     * @param mode 1 或 2，决定取用哪一方的信息。
     */
    private void downloadKSong(int mode){
        Record song = new Record();
        song.title = getSongIdByType(mode);
        song.artist = getSongNicknameByType(mode);
        song.setPlaylistId(currentSong.getCaption());
        song.cover = getSongUserIdByType(mode);
        song.url = "1";
        song.lyricUrl = currentSong.getContent();
        song.duration = 0;
        song.source = currentSong.getSummary();
        song.extra = null;
        song.lyric = getSongAvatarByType(mode);
        if(currentSong.getVersion() == 2){
            song.trackId = currentSong.getNickname();
        }else{
            if(mode == 1){
                song.trackId = currentSong.getAuthor();
            }else if(mode == 2){
                song.trackId = currentSong.getNickname();
            }
        }
        song.subtitle = currentSong.getSubtitle();
        song.remark = currentSong.getDescription();
        song.pageNumber = currentSong.getCommentCount();
        song.totalCount = 2;
        song.sourceName = currentSong.getBannerImage();
        AppLog.getInstance().logDebug("歌词url " + currentSong.getBannerImage());
        KSongDownloadActivity.launcher.start(song,this);
    }

    /**
     * Puts every header and list view back in its loading state before a new song loads.
     */
    private void resetPlayerViews() {
        this.songNameView.setText(AppUtils.getStringRes(R.string.loading));
        this.artistTextView.setText(AppUtils.getStringRes(R.string.loading));
        if(this.infoLayout != null){
            this.infoLayout.setVisibility(View.GONE);
        }
        if(this.coverViewA != null){
            this.coverViewA.setImageResource(R.drawable.online_player_bg1);
        }
        if(this.coverViewB != null){
            this.coverViewB.setImageResource(R.drawable.online_player_bg2);
        }
        if(this.coverFlipper != null){
            this.coverFlipper.showNext();
            this.coverFlipper.postInvalidate();
        }
        this.playerController.hideAllLrc();
        if (this.countView != null) {
            this.countView.setText("0");
        }
        if (this.shareCountView != null) {
            this.shareCountView.setText("0");
        }
        if (this.playPauseButton != null) {
            this.playPauseButton.setImageResource(R.drawable.online_player_pause);
        }
        if(this.currentTimeView != null){
            this.currentTimeView.setText("00:00");
        }
        if(this.durationView != null){
            this.durationView.setText("00:00");
        }
        if(this.progressBar != null){
            this.progressBar.setProgress(0);
        }

        if(this.commentCountText != null){
            this.commentCountText.setText(this.lookCountFormat.replace("num","0"));
        }
        if(this.chorusChipView != null){
            this.chorusChipView.setText(this.peopleCountFormat.replace("num","0"));
            this.chorusChipView.setVisibility(View.GONE);
        }
        if(this.commentTitleLine != null){
            this.commentTitleLine.setVisibility(View.VISIBLE);
        }
        if(this.chorusView != null){
            this.chorusView.setVisibility(View.GONE);
        }

        if(this.chorusIcon2 != null){
            this.chorusIcon2.setVisibility(View.GONE);
        }
        if(this.chorusIcon != null){
            this.chorusIcon.setVisibility(View.GONE);
        }
        if(this.statusText != null){
            this.statusText.setVisibility(View.VISIBLE);
            this.statusText.setText(AppUtils.getStringRes(R.string.loading));
        }
        if(this.commentAdapter != null) {
            this.commentAdapter.setChorusList(null);
            this.commentAdapter.setCommentList(null);
            this.commentAdapter.notifyDataSetChanged();
        }
        if(this.commentListView != null){
            this.commentListView.setSelection(0);
        }

        this.updateActionButtons();
    }
    /**
     * Starts the next comment page on a plain thread, unless the end was reached, a page load is
     * running, or the status text (loading or empty) is showing.
     */
    private void loadMoreComments() {
        if(this.currentSong == null){
            return;
        }
        if(!this.hasMoreComments && !this.commentsLoading){
            if (this.statusText == null || this.statusText.getVisibility() != View.VISIBLE) {
                this.commentsLoading = true;
                new Thread(()-> OnlinePlayerActivity.this.fetchNextPage()).start();
            }
        }
    }

    /**
     * Fetches the comment page after the loaded ones on the calling thread, from the last loaded
     * comment on. As with the chorus pages, message 10 carries the list with the sequence in arg1;
     * a network failure gives 11 and a data failure 9.
     */
    private void fetchNextPage() {
        int seq = this.requestSeq;
        try {
            String lastId = "0";
            if (this.commentList != null && this.commentList.size() > 0) {
                lastId = this.commentList.get(this.commentList.size() - 1).getCommentId();
            }
            ArrayList<app.order.SongDetail> list = getCommentManager().getSongComments(AppUtils.toNumericId(songId), lastId,
                    commentType, commentPage + 1, 10);
            if (seq == this.requestSeq) {
                if (list == null) {
                    handler.sendEmptyMessage(9);
                } else {
                    Message msg = Message.obtain();
                    msg.what = 10;
                    msg.arg1 = seq;
                    msg.obj = list;
                    handler.sendMessage(msg);
                }
            }
        } catch (NetworkException e) {
            e.printStackTrace();
            if (seq == this.requestSeq) {
                handler.sendEmptyMessage(11);
            }
        } catch (DataFetchException e) {
            if (seq == this.requestSeq) {
                handler.sendEmptyMessage(9);
            }
        } finally {
            this.commentsLoading = false;
        }
    }

    /**
     * Asks the user to confirm the delete. On confirm, submitCurrentEntry runs on a task thread
     * and its reply reaches handleActionMessage, where 9 removes the row.
     */
    private void showClearCommentDialog() {
        IosAlertDialog clearDialog = new IosAlertDialog(this, new DialogResultListener() {
            @Override
            public void onResult(int resultCode) {
                if (resultCode == 1) {
                    final WeakAsyncTask.AsyncBuilder<OnlinePlayerActivity, Message> chain = WeakAsyncTask.factory.create(OnlinePlayerActivity.this);
                    chain.setPreExecute((Consumer<OnlinePlayerActivity>) activity -> activity.showLoadingDialog(() -> chain.cancel()))
                            .setAsyncExec(activity -> OnlinePlayerActivity.this.submitCurrentEntry())
                            .setDoneCallback((activity, message) -> {
                                if (!activity.isFinishing() && !activity.destroyed) {
                                    activity.dismissLoadingDialog();
                                    activity.postMessageToUi(message);
                                }
                            })
                            .start();
                }
            }
        });
        clearDialog.setTitle(AppUtils.getStringRes(R.string.dia_prompt_str));
        clearDialog.setMessage(getResources().getString(R.string.clear_comment));
        clearDialog.setButtons(AppUtils.getStringRes(R.string.dia_ok_str),AppUtils.getStringRes(R.string.dia_cancel_str));
        clearDialog.show();
    }
    /**
     * Saves the detail as the local record and stores the owner's and partner's user entries, so
     * the next visit can show them before the network replies. When the player is on this record,
     * its title and source are updated too.
     */
    private void cacheSongDetail(ShareDetail itemData) {
        if (itemData != null) {
            SongDetail item = new SongDetail();
            item.setName(songId);
            item.setAuthor(itemData.getNickname());
            item.setCover(itemData.getContent());
            item.setTags(itemData.getCaption());
            item.setUrl(itemData.getAvatarUrl());
            item.setLyricUrl(itemData.getRemark());
            item.setLength(itemData.getSummary());
            item.setRating(itemData.getVersion());
            item.setSource(itemData.getSubtitle());
            item.setSequence(itemData.getPageSize());
            item.setPlays(itemData.getCommentCount());
            item.setLabelName(itemData.getBannerImage());
            item.setBanner(itemData.getNextToken());
            item.setUid(itemData.getCover());
            item.setTitle(itemData.getTitle());
            item.setWeight(itemData.getShareCount());
            item.setLimit(itemData.getViewCount());
            item.setRankValue(itemData.getPriority());
            if(itemData.getRemark() != null && itemData.getRemark().trim().length() >0){
                item.setDescriptionText(itemData.getExtra());
                item.setTitle(itemData.getReason());
            }
            item.setLang(itemData.getGenre());
            item.setHidden(this.isCollected);
            RecordDatabase.getInstance().saveRecord(item);
            String playSongId = PlayerManager.getInstance().getCurrentSongId();
            if(playSongId != null && item.getName() !=null && playSongId.equals(item.getName())){
                PlayerManager.getInstance().updateSongInfo(item.getUid(),item.getSource());
            }
            Address itemU = new Address();
            itemU.setProvince(itemData.getAvatarUrl());
            itemU.setCity(itemData.getCover());
            itemU.setDistrict(itemData.getTitle());
            RecordDatabase.getInstance().saveUser(itemU);
            if(this.mainDanmakuFile != null){
                String cover128 = this.mainDanmakuFile.getCity();
                String cover256 = itemData.getCover();
                // The owner's user entry is updated only when its cover differs from the one saved
                // before.
                if(cover256!=null && !cover256.equals(cover128)){
                    RecordDatabase.getInstance().updateUser(itemData.getAvatarUrl(),cover256,itemData.getTitle());
                }

            }
            if(itemData.getRemark() != null && itemData.getRemark().trim().length() >0){
                Address itemU2 = new Address();
                itemU2.setProvince(itemData.getRemark());
                itemU2.setCity(itemData.getExtra());
                itemU2.setDistrict(itemData.getReason());
                RecordDatabase.getInstance().saveUser(itemU2);
                if(this.chorusSong != null){
                    String cover1282 = this.chorusSong.getCity();
                    String cover2562 = itemData.getExtra();
                    if(cover2562!=null && !cover2562.equals(cover1282)){
                        RecordDatabase.getInstance().updateUser(itemData.getRemark(),cover2562,itemData.getReason());
                    }

                }
            }

        }

    }

    private void loadSongRecord() {
        this.currentVideo = RecordDatabase.getInstance().getRecord(this.songId);
    }

    /**
     * Creates the timer thread on first use. Later calls drop the queued run so only one chain of
     * periodicTask runs, and then one run is posted at once.
     */
    private void startPeriodicTask() {
        this.isRunning = true;
        // 按需创建后台 Handler 来执行定期任务
        if (this.workHandler == null) {
            HandlerThread periodicThread = new HandlerThread("myThread");
            periodicThread.start(); // 启动线程
            this.workHandler = new Handler(periodicThread.getLooper());
        } else {
            this.workHandler.removeCallbacks(this.periodicTask);
        }
        this.workHandler.post(this.periodicTask); // 立即执行一次

    }
    /**
     * 当前歌曲版本为 2 或 3 时返回 true。
     */
    private boolean isChorusMode(){
        if(this.currentSong == null){
            return false;
        }
        return this.currentSong.getVersion() == 2 || this.currentSong.getVersion() ==3;
    }

    private int retryLimit;
    private Address fromUser;
    private Address toUser;
    private ShareController activityResultHandler;

    /**
     * Reloads the first comment page in the other sort order on a plain thread: sort 1 when
     * displayMode is 2, sort 2 otherwise. Message 20 carries the list and 21 reports any failure.
     */
    private void loadSortedSongs() {
        statusText.setText(AppUtils.getStringRes(R.string.OP_sorting_waiting));
        statusText.setVisibility(View.VISIBLE);
        hasMoreComments = false;
        commentPage = 1;
        ShareDetail songDetail = currentSong;
        if (songDetail == null) {
            return;
        }

        new Thread(new Runnable() {
            public void run() {
                int reqNum = requestSeq;
                Message message = null;
                int m = 2;
                if (2 == displayMode) {
                    m = 1;
                }
                try {
                    ArrayList<app.order.SongDetail> data = getCommentManager().getSongComments(AppUtils.toNumericId(OnlinePlayerActivity.this.songId),
                            "0", m, 1, 10);
                    if (requestSeq != reqNum) {
                        return;
                    }

                    if (data == null) {
                        handler.sendEmptyMessage(21);
                    } else {
                        message = handler.obtainMessage();
                        message.obj = data;
                        message.what = 20;
                        handler.sendMessage(message);
                    }
                } catch (NetworkException e) {
                    e.printStackTrace();
                    if (requestSeq != reqNum) {
                        return;
                    }

                    handler.sendEmptyMessage(21);
                } catch (DataFetchException e) {
                    if (requestSeq != reqNum) {
                        return;
                    }
                    handler.sendEmptyMessage(21);
                }
            }
        }).start();
    }

    /**
     * Fetches the song list of the given owner, sets the file path of each selected entry and caches the list.
     */
    private ArrayList<ExportSongInfo> loadCachedSongList(String ownerId, String songId) {
        ArrayList<ExportSongInfo> result = null;
        try {

            // With a partner, both owners and both record ids go in one request, joined by "|".
            // Example: owner 7 and partner 9 with records 100 and 200 give "7|9" and "100|200".
            if (originalOwner != null && originalOwner.trim().length() > 0 && currentSong != null) {
                result = getCommentManager().getRecordImages(ownerId + "|" + originalOwner, this.songId + "|" + currentSong.getThumbnail());
            } else {
                result = getCommentManager().getRecordImages(ownerId, this.songId);
            }

            String filePath = null;
            if (result != null && result.size() >= 0) {
                for (int i = 0; i < result.size(); i++) {
                    // Selected entries get, as their file path, the owner id of the record they
                    // belong to.
                    if (result.get(i).isSelected() && result.get(i).getFileName() != null) {
                        if (originalOwner != null && originalOwner.trim().length() > 0 && currentSong != null) {
                            if (result.get(i).getFileName().equals(this.songId)) {
                                filePath = albumId;
                            } else if (result.get(i).getFileName().equals(currentSong.getThumbnail())) {
                                filePath = originalOwner;
                            }
                        } else {
                            filePath = albumId;
                        }
                        result.get(i).setFilePath(filePath);
                    }
                }
            }

            // The list is cached when it is non-empty, or for the viewer's own record even when it
            // is empty.
            if (result != null && result.size() > 0) {
                saveSongListCache(result, songId);
            } else if (currentUserId != null && currentUserId.equals(ownerId)) {
                saveSongListCache(result, songId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Runs on a task thread. Index 0 is the daily support; any other index is a gift costing that
     * entry's start index. Support replies give 2 or 3. Gift replies give 11 with the points in
     * arg1, 13 for code 3 and 12 otherwise. A null reply counts as failure, -99 asks for login,
     * and an exception gives the network message 1.
     */
    private Message buildPlayMessage(int index) {
        Message returnMSG = Message.obtain();
        returnMSG.what = -1000;
        try {
            RawResponse result = getCommentManager().addSupport(songId,
                    AccountDbManager.getInstance().getCurrentUserId(),
                    index == 0 ? 0 : chorusList2.get(index).getStartIndex(), albumId);

            if (result == null) {
                if (index == 0) {
                    returnMSG.what = 3;
                } else {
                    returnMSG.what = 12;
                }
            } else if (result.code == -99) {
                returnMSG.what = 18;
            } else {
                if (result.message != null && result.message.trim().length() > 0) {
                    returnMSG.obj = result.message;
                }

                if (index == 0) {
                    if (result.code == 0) {
                        returnMSG.what = 2;
                    } else {
                        returnMSG.what = 3;
                    }
                } else {
                    if (result.code == 0) {
                        returnMSG.what = 11;
                        returnMSG.arg1 = chorusList2.get(index).getEndIndex();
                    } else if (result.code == 3) {
                        returnMSG.what = 13;
                    } else {
                        returnMSG.what = 12;
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            returnMSG.what = 1;
        }
        return returnMSG;
    }

    /**
     * True when the next cover's image is already in the cache. Any failure, an empty list
     * included, gives false.
     */
    private boolean isLocalFileExists() {
        boolean isExists = false;
        try {
            int indexValue = getNextIndex();
            ExportSongInfo exInfo = songList.get(indexValue);
            DataCacheUtil cacheUtil = DataCacheUtil.INSTANCE;
            String localPath = cacheUtil.getAlbumPathByUrl(exInfo.getArtistName(), false);
            File localFile = new File(localPath);
            return localFile.exists();
        } catch (Exception e) {
        }
        return isExists;
    }

    /**
     * Loads the owner's and partner's user entries and, with a saved record, its saved cover list.
     * Score 0 looks the list up by the owner id joined with the partner id (7 and 9 give "79");
     * other scores look it up by the record's name.
     */
    private void initDanmakuSources(String distance, String distance2) {
        if (distance != null) {
            fromUser = RecordDatabase.getInstance().getUser(distance);
        }
        if (distance2 != null) {
            toUser = RecordDatabase.getInstance().getUser(distance2);
        }

        SongDetail songDetail = currentVideo;
        if (songDetail != null) {
            if (songDetail.getScore() == 0) {
                if (distance2 != null) {
                    danmakuParser = RecordDatabase.getInstance().getAlbumInfo(distance + distance2, currentVideo.getScore());
                } else {
                    danmakuParser = RecordDatabase.getInstance().getAlbumInfo(distance, currentVideo.getScore());
                }
            } else {
                danmakuParser = RecordDatabase.getInstance().getAlbumInfo(currentVideo.getName(), currentVideo.getScore());
            }
            parsePlaylist();
        }
    }

    /**
     * Slides the bottom panel down by bottomPadding and the top panel up by danmakuSpeed over 400
     * ms; onAnimationEnd then hides them.
     */
    private void showSlideAnimation() {
        if (isAnimating == true) {
            return;
        }
        isAnimating = true;

        if(slideOutAnimation == null){
            // slideout
            slideOutAnimation = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    Animation.ABSOLUTE, bottomPadding);

            slideOutAnimation.setDuration(400);
            slideOutAnimation.setAnimationListener(this);

        }

        functionPanelLayout.startAnimation(slideOutAnimation);


        if(slideDownAnimation == null){
            slideDownAnimation = new TranslateAnimation(0,
                    0, 0, -danmakuSpeed);
            slideDownAnimation.setDuration(400);

            slideDownAnimation.setFillAfter(true);
            slideDownAnimation.setAnimationListener(this);
        }
        slideDownPanel.startAnimation(slideDownAnimation);
    }

    /**
     * Runs on a task thread. While following (state 1 or 2) it sends the unfollow query: -1 gives
     * 15, 0 gives 17, 1 gives 16. Otherwise the follow reply's code picks the message, unless
     * LoginManager.handleRequest takes the reply, which leaves -1000 and shows nothing.
     */
    private Message buildWatchMessage() {
        Message returnMSG = Message.obtain();
        returnMSG.what = -1000;
        if (dataService == null) {
            dataService = new UserSpaceService();
        }

        if (attentState == 1 || attentState == 2) {
            String balcklistCode = dataService.queryBlacklistCode(currentUserId, albumId, albumId);
            switch (Integer.parseInt(balcklistCode)) {
                case -1:
                    returnMSG.what = 15;
                    break;
                case 0:
                    returnMSG.what = 17;
                    break;
                case 1:
                    returnMSG.what = 16;
                    break;
                default:
                    break;
            }
        } else {
            RawResponse result = dataService.checkBlacklist(currentUserId, albumId);
            if (result == null) {
                returnMSG.what = 11;
            } else {
                if (result.code == 0) {
                    returnMSG.what = 10;
                } else if (!LoginManager.getInstance().handleRequest(result)) {
                    switch (result.code) {
                        case -1:
                            returnMSG.what = 15;
                            break;
                        case 1:
                            returnMSG.what = 11;
                            break;
                        case 2:
                            returnMSG.what = 12;
                            break;
                        case 3:
                            returnMSG.what = 13;
                            break;
                        case 4:
                            returnMSG.what = 14;
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        return returnMSG;
    }

    /**
     * A null, blank or "0" user id counts as not logged in.
     */
    private boolean isNotLoggedIn() {
        return currentUserId == null || currentUserId.trim().length() == 0 || "0".equals(currentUserId);
    }

    /**
     * Loads url into view through its cached avatar path, showing the default icon meanwhile.
     */
    private void loadAvatar(ImageView view, String url) {
        String cachePath = DataCacheUtil.INSTANCE.getAvatarPath(url);
        ImageLoader.loader.load(view, cachePath, url, R.drawable.user_default_icon);
    }

    /**
     * True resumes the view only while isLyricRunning holds; false pauses it.
     */
    private void resumeOrPauseDanmaku(boolean z) {
        if (z) {
            if (isLyricRunning == true && danmakuView != null && danmakuView.o() && danmakuView.n()) {
                danmakuView.x();
            }
        } else {
            if (danmakuView != null && danmakuView.o()) {
                danmakuView.r();
            }
        }
    }

    /**
     * The edit layout closed: message 22 reloads the first comment page 500 ms later.
     */
    @Override
    public void onDismiss() {
        if (handler != null) {
            handler.sendEmptyMessageDelayed(22, 500);
        }
    }

    /**
     * Runs on a task thread and sends a barrage at playPosition, signed with the pay secret. Code
     * 0 gives 1 with the request id, 5 gives 3 and 2 gives 4, both with the server note. Any other
     * code, a null reply or a failure gives 2.
     */
    protected Message buildCommentMessage(String message, String name2) {
        Message msgObj = Message.obtain();
        try {
            String payKey = new WelfareApi().getPaySecret();
            RawResponse paybarrage = lrcService.addBarrage(currentUserId,
                    name2, message, playPosition, payKey);
            if (paybarrage != null) {
                if (paybarrage.code == 0) {
                    msgObj.what = 1;
                    msgObj.obj = paybarrage.requestId;
                } else if (paybarrage.code == 5) {
                    msgObj.what = 3;
                    msgObj.obj = paybarrage.message;
                } else if (paybarrage.code == 2) {
                    msgObj.what = 4;
                    msgObj.obj = paybarrage.message;
                } else {
                    msgObj.what = 2;
                    msgObj.obj = paybarrage.message;
                }
            } else {
                msgObj.what = 2;
            }
        } catch (Exception e) {
            msgObj.what = 2;
        }
        return msgObj;
    }

    /**
     * Player callback for a failed load: hide the mode layout and report the failure, moving to
     * the next song when the playlist has more.
     */
    @Override
    public void pause() {

        layoutMode = 3;
        updateModeLayout();
        showLoadFailure();

        dismissProgressDialog();
    }

    /**
     * Keeps z in isLyricRunning and switches the play button icon. When z is true and the position
     * is still before the prelude end, it shows the prelude skip button. It then resumes or pauses
     * barrages and tells a loaded web page status "0" or "1".
     */
    @Override
    public void setMuted(boolean z) {
        isLyricRunning = z;

        if (z) {
            playPauseButton.setImageResource(R.drawable.online_player_play);
            if (skipStartTime != 0 && playPosition < skipStartTime) {
                if (loadingIcon != null) {
                    loadingIcon.setImageResource(R.drawable.skip_start_click);
                    loadingIcon.setVisibility(View.VISIBLE);
                }
            }
            resumeOrPauseDanmaku(z);
        } else {
            playPauseButton.setImageResource(R.drawable.online_player_pause);
            if (loadingIcon != null) {
                loadingIcon.setVisibility(View.GONE);
            }
            resumeOrPauseDanmaku(z);

        }
        if (webViewHelper != null && isWebLoaded) {
            if (z) {
                webViewHelper.callJsWithArg("updateStatus", "0");
            } else {
                webViewHelper.callJsWithArg("updateStatus", "1");

            }
        }
    }

    /**
     * Position callback from the player. Example: pos 65000 with lyricOffset 2000 scrolls the
     * lyrics to 63000. The prelude button shows only when the prelude target is 3000 ms or later,
     * and lyricPos is above 0 and more than a second before it. Past the prelude, the interlude
     * check takes over.
     */
    @Override
    public void seekTo(int pos) {
        int lyricPos = pos - lyricOffset;
        this.playPosition = pos;

        if (cachedDuration == 0) {
            cachedDuration = PlayerManager.getInstance().getDuration();
            if (cachedDuration == 0) {
                cachedDuration = 300000;
            }
        }
        playerController.scrollLrcTo(lyricPos);

        if (skipStartTime != 0 && skipStartTime < 3000) {
            loadingIcon.setVisibility(View.GONE);
        } else if (skipStartTime != 0 && lyricPos > 0 && lyricPos + 1000 < skipStartTime) {
            loadingIcon.setImageResource(R.drawable.skip_start_click);
            loadingIcon.setVisibility(View.VISIBLE);
        } else {
            loadingIcon.setVisibility(View.GONE);
        }

        if (skipStartTime != 0 && pos > skipStartTime) {
            updateSkipButton(lyricPos);
        }
        if (webView != null && webView.getVisibility() == View.VISIBLE) {
            if (webViewHelper != null && isWebLoaded) {
                webViewHelper.callJsWithArg("updateTime", "" + playPosition);
            }

            // With the web page shown, the progress tick is sent at most once every 500 ms.
            if (System.currentTimeMillis() - lastPlayTime > 500) {
                lastPlayTime = System.currentTimeMillis();
                handler.sendEmptyMessage(6);
            }
        } else {
            handler.sendEmptyMessage(6);
        }

    }

    /**
     * Playing: mode 2 hides the mode layout.
     */
    @Override
    public void play() {
        layoutMode = 2;
        updateModeLayout();

    }

    /** The guide tip over the cover goes once the song's web page takes the cover's place. */
    private void hideTipViews() {
        if (guideIcon != null) {
            guideIcon.setVisibility(View.GONE);
        }
    }

    /**
     * The page counts only when it is the detail's own page (getType()); it then replaces the
     * cover and the lyrics.
     */
    @Override
    public void onPageStarted(String url) {
        if (url != null) {
            ShareDetail songDetail = currentSong;
            if (songDetail != null && url.equals(songDetail.getType()) && webView != null) {
                hideTipViews();
                if (coverFlipper != null) {
                    coverFlipper.setVisibility(View.GONE);
                }
                playerController.hideAllLrc();
                webView.setVisibility(View.VISIBLE);
                if (webViewHelper != null) {
                    webViewHelper.callJs("updateTime");
                }
            }
        }
    }

    /**
     * Playback stopped: the skip button goes back to the prelude icon and the progress to zero.
     */
    @Override
    public void stop() {

        skipStartState = 1;
        loadingIcon.setImageResource(R.drawable.skip_start_click);
        resetProgress();

    }

    /**
     * Closes the loading dialog and refreshes the mode layout and the play button from the player
     * state.
     */
    @Override
    public void next() {
        dismissProgressDialog();
        refreshPlayMode();
    }

    /**
     * The player manager plays request: a new song, or the current one again when the screen
     * resumes. The screen takes its id and loads it afresh, as a picked song does.
     */
    @Override
    public void playItem(SongRequest request) {
        if (request == null || request.getName() == null) {
            return;
        }
        songId = request.getName();
        playerController.songKey = songId;
        resetState();
        loadSong();
    }

    /**
     * Type 2 with both users loaded opens the partakers page with the partner's details; otherwise
     * only the record id is passed.
     */
    @Override
    public void onSearchResult(String id, int type, RankedItem item) {
        if (type == 2 && currentSong != null && toUser != null && fromUser != null) {
            ChorusPartakeActivity.start(this, AppUtils.toNumericId(id),
                    createComment(originalOwner, toUser.getCity(), toUser.getDistrict(), type), item);
        } else {
            ChorusPartakeActivity.start(this, AppUtils.toNumericId(id), null, null);
        }
    }

    /**
     * A page that has loaded is told the play state at once, "0" for player state 2 and "1"
     * otherwise, as setMuted does later.
     */
    @Override
    public void onLoadStateChanged(boolean isLoad) {
        isWebLoaded = isLoad;
        if (webViewHelper != null && isLoad) {

            if (PlayerManager.getInstance().getPlayState() == 2) {
                webViewHelper.callJsWithArg("updateStatus", "0");
            } else {
                webViewHelper.callJsWithArg("updateStatus", "1");

            }
        }
    }

    @Override
    public void onSongSelected(String song) {
        if (song == null) {
            return;
        }
        if (song.equals(AppUtils.toNumericId(songId))) {
            return;
        }
        // The paid song's id is stored on both this activity and the lyric controller before
        // state is reset and the song reloaded.
        String newSongId = songId = song;
        playerController.songKey = newSongId;
        resetState();
        isCollected = CatchStore.getInstance().hasCloudRecord(song);
        updateActionButtons();
        isLyricRunning = false;
        loadSong();
    }

    /**
     * Closes without an exit animation, and the activity also leaves the stack manager's list.
     */
    @Override
    public void finish() {
        super.finish();
        ActivityStackManager.getInstance().removeActivity(this);
        overridePendingTransition(0, 0);
    }

    /**
     * The adapter's delete request for the comment at position. The position is kept for
     * handleActionMessage.
     */
    @Override
    public void onProgress(int position) {
        deletePosition = position;
        showClearCommentDialog();
    }

    @Override
    public void onBlacklistRequested() {
        if (dataService == null) {
            dataService = new UserSpaceService();
        }
        dataService.launch(this);
    }

    /**
     * Reply request from a comment. It needs a detail, marks action 3 and opens the reply box, or
     * shows the login prompt first.
     */
    @Override
    public void onDetails(String title, String subtitle, String cover) {
        albumTitle = title;
        albumSubtitle = subtitle;
        albumCover = cover;
        if (currentSong == null) {
            ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.song_no_complete_reply_comment));
            return;
        }
        pendingAction = 3;
        String loginId = AccountDbManager.getInstance().getCurrentUserId();
        if (loginId != null && loginId.length() > 0) {
            showReplyEditor();
        } else {
            showLoginRequiredDialog();
        }
    }

    /**
     * The player is loading: mode 1 shows the mode layout, along with the loading dialog.
     */
    @Override
    public void restart() {
        AppLog.logKlog("LrcLoading start");
        layoutMode = 1;
        showLoadingDialog();
        updateModeLayout();
    }

    /**
     * Request code 10000 refreshes the user id even when the login was cancelled; every other code
     * needs RESULT_OK. 291 restarts the covers after the album changed, 200 closes the login
     * dialog screen, 101 resumes pendingAction and 65 removes deleted barrages. Other codes go to
     * activityResultHandler.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        if (requestCode == 10000) {
            currentUserId = AccountDbManager.getInstance().getCurrentUserId();
        }

        if (resultCode != RESULT_OK) {
            return;
        }


        if (requestCode == 291) {
            ArrayList resultL = (ArrayList) data.getSerializableExtra("update_album");
            String recId = data.getStringExtra("INTENT_RECID");
            if (AppUtils.toNumericId(songId) != null && AppUtils.toNumericId(songId).equals(recId)) {
                if (resultL != null) {
                    currentIndex = -1;
                    playNextInList(songList);
                    return;
                }
            }
        }

        AppLog.logKlog("requestCode    " + requestCode);
        if (requestCode == 200) {

            ActivityStackManager.getInstance().finishActivityByClass(LoginShowDialogActivity.class);


            return;
        }
        currentUserId = AccountDbManager.getInstance().getCurrentUserId();

        if (commentAdapter != null) {
            commentAdapter.setAllowDelete(isOwnSong());
            commentAdapter.notifyDataSetChanged();
        }

        if (requestCode == 101) {
            if (pendingAction == 1) {
                loadSongDetailAsync();
            } else if (pendingAction == 2) {
                showCommentEditor();
            } else if (pendingAction == 3) {
                showReplyEditor();
            } else if (pendingAction == 1) {
                loadComments();
            }
        } else if (requestCode == 65) {
            if (data != null) {
                ArrayList<String> selectedIds = data.getStringArrayListExtra("delBarrageIdList");

                if (selectedIds == null) {
                    return;
                }

                try {
                    if (selectedIds.size() > 0) {
                        if (barrageList == null || barrageList.size() <= 0) {
                            return;
                        }
                        // Runs backwards so that a removal does not shift an item not yet checked.
                        for (int i = barrageList.size() - 1; i >= 0; i--) {

                           if(selectedIds.contains(barrageList.get(i).id)){
                               barrageList.remove(i);
                           }


                        }
                    }

                } catch (Exception e) {
                }
            }
        } else {
            if (activityResultHandler != null) {
                activityResultHandler.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * After the slide-out, the bottom panel keeps a negative padding that holds it out of view,
     * and the top panel is gone. After the slide-up, the cover timer restarts and the panels hide
     * again in 5 seconds unless a barrage is being typed.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        if (animation == slideOutAnimation) {
            autoPlayEnabled2 = false;
            isAnimating = false;
            functionPanelLayout.setPadding(0, 0, 0, -bottomPadding);
            functionPanelLayout.clearAnimation();
            if (mulLrcLayout != null) {
                mulLrcLayout.setPadding(0, 0, 0, 0);
                mulLrcLayout.clearAnimation();
            }
            slideDownPanel.clearAnimation();
            slideDownPanel.setVisibility(View.GONE);
            uiHandler.removeMessages(111);
        } else if (animation == slideUpAnimation) {
            autoPlayEnabled2 = true;
            isAnimating = false;
            // The cover flip that ended with the slide-out starts again.
            if (workHandler != null) {
                workHandler.removeCallbacks(periodicTask);
                workHandler.postDelayed(periodicTask, 8000L);
            }
            functionPanelLayout.clearAnimation();
            if (mulLrcLayout != null) {
                mulLrcLayout.setPadding(0, 0, 0, bottomPadding);
                mulLrcLayout.clearAnimation();
            }
            slideDownPanel.clearAnimation();
            uiHandler.removeMessages(222);
            if (barrageEditing == false) {
                uiHandler.sendEmptyMessageDelayed(111, 5000);
            }
        }
    }

    /**
     * Animates the lyric layout's bottom padding along with the panel: down to 0 as the panel
     * leaves and up to bottomPadding as it returns, so the lyrics follow it.
     */
    @Override
    public void onAnimationStart(Animation animation) {
        if (animation == slideOutAnimation) {
            if (mulLrcLayout != null) {
                ObjectAnimator animator = ObjectAnimator.ofInt(mulLrcLayout, "paddingBottom", 0);
                animator.setDuration(animation.getDuration());
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int value = (Integer) animation.getAnimatedValue();
                        mulLrcLayout.setPadding(mulLrcLayout.getPaddingLeft(), mulLrcLayout.getPaddingTop(), mulLrcLayout.getPaddingRight(),
                               value);

                    }
                });
                animator.start();
            }

        } else if (animation == slideUpAnimation) {
            if (mulLrcLayout != null) {
                ObjectAnimator animator = ObjectAnimator.ofInt(mulLrcLayout, "paddingBottom", bottomPadding);
                animator.setDuration(animation.getDuration());
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int value = (Integer) animation.getAnimatedValue();
                        mulLrcLayout.setPadding(mulLrcLayout.getPaddingLeft(), mulLrcLayout.getPaddingTop(), mulLrcLayout.getPaddingRight(),
                                value);

                    }
                });
                animator.start();
            }

        }
    }
    private boolean mIsShowing;
    private boolean upDownBusy;
    private boolean actionsDisabled;
    private boolean rankEnabled;
    private boolean ksongEnabled;
    private String replyUserId;
    private String replyUserName;
    private String replyContent;
    private boolean initDone;
    private int playCount;
    private String extraText;
    private String baseText;
    private String preferredText;
    private SongWork currentWork;
    private Animation exitingAnim;
    private WebView mWebView;
    private WebViewController mWebViewHelper;
    private SeekBar mAlbumSeekbar;
    private ImageView mCoverA;
    private ImageView mCoverB;
    private TextView upDownTip;
    private boolean mIsInitialized;
    private ImageView skipAccompanyIv;
    private PagedResult skipInfo;
    private int skipType;
    private boolean isBuffering;
    private int retryCount;
    private boolean mRtbBarrageEnable;
    private ArrayList<PetItem> petList;
    private SingleCirclePopup mAttentionPopup;
    private Handler mUIHandler = uiHandler;

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.closeBtn) {
            requestClose();
        } else if (view.getId() == R.id.moreBtn) {
            if (barrageEdit != null)
                KeyboardUtil.hideKeyboard(barrageEdit, this);
            if (currentWork != null)
                showSongSelector();
        } else if (view.getId() == R.id.userIconIv) {
            if (currentWork != null)
                UserSpaceInfoActivity.launch(this, currentWork.getUserId());
        } else if (view.getId() == R.id.albumImage1 || view.getId() == R.id.albumImage2) {
            // While the barrage editor is open, a cover tap only closes the keyboard and ends
            // editing. The panels toggle on the next tap.
            if (barrageEditing) {
                if (barrageEdit != null)
                    KeyboardUtil.hideKeyboard(barrageEdit, this);
                mUIHandler.sendEmptyMessageDelayed(111, 5000L);
                barrageEditing = false;
            } else {
                // Outside editing, a cover tap toggles the panels.
                cancelPendingTasks();
            }
        } else if (view.getId() == R.id.top) {
            // A tap on the top panel scrolls back to the header.
            scrollCommentsToTop();
        } else if (view.getId() == R.id.support_layout) {
            if (!isCollected)
                onPetButtonClick();
        } else if (view.getId() == R.id.share_layout) {
            if (!isCollected)
                shareSong();
        } else if (view.getId() == R.id.rank_layout) {
            if (!isCollected && autoPlayEnabled) {
                if (isChorusSong)
                    showChorusRank();
                else
                    openSongRank();
            }
        } else if (view.getId() == R.id.list_layout) {
            // Acts only while a song is loaded in the player.
            if (PlayerManager.getInstance().getCurrentSong() != null) {
                // With no album playing the playing list opens. Otherwise the album page gets the
                // playing album's id and its owner's user id, as the album page set them.
                if (PlayerManager.getInstance().pendingPlaylistId == null) {
                    OnlinePlayingListActivity.start(this);
                } else {
                    String albumId = PlayerManager.getInstance().pendingPlaylistId;
                    String userId = PlayerManager.getInstance().pendingSongKey;
                    Intent intent = new Intent(this, AlbumDetailActivity.class);
                    intent.putExtra("albumId", albumId);
                    intent.putExtra("userId", userId);
                    startActivity(intent);
                }
            }
        } else if (view.getId() == R.id.ksong_layout) {
            if (!isCollected) {
                if (canSingAlong)
                    checkLoginAndStart();
                else if (isChorusSong)
                    showChorusDialog();
            }
        } else if (view.getId() == R.id.lv_single) {
            toggleSingleLoop();
        } else if (view.getId() == R.id.ll_playerStateBtn) {
            // Play and pause go through the player manager.
            PlayerManager.getInstance().resumeOrStart();
        } else if (view.getId() == R.id.ll_preImgBtn) {
            // Restarts the hide timer; while mRtbBarrageEnable is false the panels show at once.
            // Single loop is turned off, the screen resets, and the new song arrives through
            // playItem.
            mUIHandler.removeMessages(111);
            if (!mRtbBarrageEnable)
                mUIHandler.sendEmptyMessage(222);
            else
                mUIHandler.sendEmptyMessageDelayed(111, 5000L);
            singleLoopIcon.setImageResource(R.drawable.online_player_single_off);
            // 切歌时关闭单曲循环
            PrefsHelper.putIntPref("KURO_OK_SINGLE_SONG_CIRCLE_PLAY", 0);
            resetState();
            PlayerManager.getInstance().playPreviousSong();
        } else if (view.getId() == R.id.ll_nextImgBtn) {
            mUIHandler.removeMessages(111);
            if (!mRtbBarrageEnable)
                mUIHandler.sendEmptyMessage(222);
            else
                mUIHandler.sendEmptyMessageDelayed(111, 5000L);
            resetState();
            singleLoopIcon.setImageResource(R.drawable.online_player_single_off);
            PrefsHelper.putIntPref("KURO_OK_SINGLE_SONG_CIRCLE_PLAY", 0);
            PlayerManager.getInstance().playNextSong();
        } else if (view.getId() == R.id.commentTipView) {
            commentTipIcon.setVisibility(View.VISIBLE);
            switchTab(1);
        } else if (view.getId() == R.id.chorusChipView) {
            commentTipIcon.setVisibility(View.GONE);
            switchTab(2);
        } else if (view.getId() == R.id.toCommentBtn) {
            if (!isCollected)
                openCommentPanel();
        } else if (view.getId() == R.id.toUpDownBtn) {
            // The up/down tip shows only when the list has comments and the tip is not already
            // showing.
            if (!isCollected && !upDownBusy) {
                if (commentList != null && commentList.size() > 0) {
                    if (upDownTip != null && upDownTip.getVisibility() == View.GONE)
                        showUpDown();
                }
            }
        } else if (view.getId() == R.id.moreTxt) {
            // messageView is hidden before loading, so a second tap fails the visibility check
            // until it is shown again.
            if (requestSeq == 1 && messageView.getVisibility() == View.VISIBLE) {
                contentLayout.setVisibility(View.VISIBLE);
                messageView.setVisibility(View.GONE);
                loadMoreComments();
            } else if (requestSeq == 2 && messageView.getVisibility() == View.VISIBLE) {
                contentLayout.setVisibility(View.VISIBLE);
                messageView.setVisibility(View.GONE);
                loadMoreChorus();
            }
        } else if (view.getId() == R.id.skip_Accompany_iv) {
            // 提前900毫秒跳过前奏(1)或间奏(2)，歌词按偏移量同步
            try {
                // Example: a skipStartTime of 20000 with lyricOffset 2000 seeks to 19100 and
                // scrolls the lyrics to 17100. A target of 0 or less is not used.
                if (skipType == 1) {
                    if (skipStartTime != 0L) {
                        int pos = (int) (skipStartTime - 900L);
                        AppLog.getInstance().logDebug("ytb--->>> skipStartTime, sst:" + skipStartTime + ",offset:" + lyricOffset + ",pos:" + pos
                                + ",lrcSkip:" + (pos - lyricOffset));
                        if (pos > 0) {
                            PlayerManager.getInstance().seekTo(pos);
                            playerController.scrollLrcTo(pos - lyricOffset);
                        }
                    }
                } else if (skipType == 2) {
                    if (skipMidTime != 0L) {
                        int pos = (int) (skipMidTime - 900L);
                        AppLog.getInstance().logDebug("ytb--->>> skipMidTime, smt:" + skipMidTime + ",offset:" + lyricOffset + ",pos:" + pos + ",lrcSkip:"
                                + (pos - lyricOffset));
                        if (pos > 0) {
                            PlayerManager.getInstance().seekTo(pos);
                            playerController.scrollLrcTo(pos - lyricOffset);
                        }
                    }
                }
            } catch (Exception e) {}
        } else if (view.getId() == R.id.barrage_control_btn) {
            mUIHandler.removeMessages(111);
            mUIHandler.sendEmptyMessageDelayed(111, 5000L);
            // Toggling the barrages also restarts the 5 second hide timer.
            if (barrageOn) {
                barrageOn = false;
                danmakuView.l();
            } else {
                barrageOn = true;
                danmakuView.y();
            }
            updateBarrageToggle();
        } else if (view.getId() == R.id.attent_btn && currentWork != null) {
            // While following (1 or 2) the button unfollows; in any other state it follows.
            if (attentState != 1 && attentState != 2)
                addAttention();
            else
                cancelAttention();
        }
    }

    /**
     * The transition is turned off so the player opens without an animation.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(0, 0);
        initPlayer();//初始化数据
    }

    /**
     * Tears down in order: web views, then handlers and threads so no queued work runs, then the
     * exporter, lyric scrolling, caches, popups, the loop preference, the download listener and
     * the barrage view. super.onDestroy runs before the layout is unbound.
     */
    @Override
    protected void onDestroy() {
        if (webViewHelper != null)
            webViewHelper.destroyWebView();
        if (webView != null) {
            webView.destroyDrawingCache();
            webView.destroy();
            webView = null;
        }
        stopHandlers();
        if (downloader != null) {
            downloader.cleanup();
            downloader = null;
        }
        playerController.stopLrcScroll();
        mCoverA = null;
        mCoverB = null;
        releasePlayer();
        if (editLayout != null)
            editLayout.release();
        if (mWebViewHelper != null)
            mWebViewHelper.destroyWebView();
        if (mAttentionPopup != null)
            mAttentionPopup.release();
        PrefsHelper.putIntPref("KURO_OK_SINGLE_SONG_CIRCLE_PLAY", 0);
        SongDownloadManager.getInstance().setListener(null);
        cancelPendingTasks();
        if (danmakuView != null) {
            danmakuView.v();
            danmakuView = null;
        }
        clearPendingEntries();
        super.onDestroy();
        AppUtils.unbindLayout(findViewById(R.id.rootLayout));
    }

    /**
     * On the chorus tab a row opens that chorus record in the player; arg2 - 1 skips the header
     * row at position 0.
     */
    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
        if (requestSeq == 2) {
            if (chorusList != null && playerController != null && arg2 > 0) {
                songId = chorusList.get(arg2 - 1).getName();
                playerController.songKey = songId;
                OnlinePlayerActivity.start(this, songId, false);
            }
        }
    }

    /**
     * Back closes the page, and super still handles the key afterwards.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            requestClose();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * WeiboConfig handles a share reply itself. Any other intent replaces the current one, and the
     * player starts over with its record id.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (!WeiboConfig.getInstance().handleResponse(intent)) {
            setIntent(intent);
            initPlayer();
        }
    }

    /**
     * Unbinds the player callbacks and pauses the barrages while the screen is hidden.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mIsShowing = false;
        PlayerManager.getInstance().bindPlaybackView(null);
        if (barrageEdit != null)
            KeyboardUtil.hideKeyboard(barrageEdit, this);
        resumeOrPauseDanmaku(false);
    }

    /**
     * Rebinds the player callbacks to this screen, counts a share finished elsewhere, reloads
     * comments after a Weibo share, shows a pending payment check and resumes the barrages.
     */
    @Override
    protected void onResume() {
        super.onResume();
        StateHolder.getInstance().state = StatusCode.ONLINE_PLAYER;
        PlayerManager.getInstance().releaseAudioFocus();
        mUIHandler.removeMessages(111);
        if (!mRtbBarrageEnable) {
            mUIHandler.sendEmptyMessage(222);
        } else {
            if (!barrageEditing)
                mUIHandler.sendEmptyMessageDelayed(111, 5000);
        }
        mIsShowing = true;
        if (app.download.ShareController.shareSucceeded) {
            incrementShareCount();
            app.download.ShareController.shareSucceeded = false;
        }
        if (ShareWeiboActivity.shareSucceeded) {
            ShareWeiboActivity.shareSucceeded = false;
            handler.sendEmptyMessageDelayed(22, 500);
        }
        if (PayOrderManager.getInstance().isPayPending())
            PayOrderManager.getInstance().showVerifyDialog();
        if (activityResultHandler != null)
            activityResultHandler.onResumeShare();
        // initPlayer sets initialized and loads the song itself; the flag is reset after every
        // resume, so later resumes replay the current song unless initPlayer runs again first.
        if (!initialized)
            playItem(PlayerManager.getInstance().getCurrentSong());
        refreshPlayMode();
        PlayerManager.getInstance().bindPlaybackView(this);
        initialized = false;
        updateSingleLoopIcon();
        resumeOrPauseDanmaku(true);
    }

    /**
     * Only the list's first visible position counts: 0 means the header is at the top.
     */
    @Override
    public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
        if (arg1 == 0)
            isReady = true;
        else
            isReady = false;
    }

    /**
     * Loads the next page when the last row is visible and the footer shows; nothing loads once
     * the current tab's end was reached.
     */
    @Override
    public void onScrollStateChanged(AbsListView arg0, int arg1) {
        if (requestSeq == 1 && hasMoreComments)
            return;
        if (requestSeq == 2 && hasMoreChorus)
            return;
        if (arg0.getLastVisiblePosition() == arg0.getCount() - 1) {
            if (contentLayout.getVisibility() == View.VISIBLE) {
                if (requestSeq == 1)
                    loadMoreComments();
                else
                    loadMoreChorus();
            }
        }
    }

    /**
     * Releasing the bar seeks to its percentage.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        isLoadingList = false;
        seekByPercent(seekBar.getProgress());
    }

    /**
     * A press on the seek area turns off swipe-back until release. A touch on the barrage box
     * starts editing and stops the auto-hide. Cover touches go to the lyric controller, and a
     * release after a swipe counts as a lyric tap.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {

        if (view == seekLayout || view == mAlbumSeekbar) {
            // 拖动进度条时禁止侧滑返回
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                setSwipeEnabled(false);
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                setSwipeEnabled(true);
            }
        } else if (view.getId() == R.id.barrage_Edit) {
            //弹幕Edit click事件
            barrageEditing = true;
            mUIHandler.removeMessages(111);
            scrollCommentsToTop();
            if (barrageEdit != null)
                KeyboardUtil.showKeyboard(barrageEdit, this);
            barrageEdit.onTouchEvent(event);
        } else if (view.getId() == R.id.albumImage1 || view.getId() == R.id.albumImage2) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                //按下事件 开始滑动
                if (playerController != null)
                    playerController.onTouchDown(event);
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                //滑动事件
                if (playerController != null)
                    return playerController.onTouchMove(event);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                //抬起事件 结束滑动
                if (playerController != null) {
                    boolean isMove = playerController.resetSwipe();
                    if (isMove)
                        onLrcItemClick();
                    return isMove;
                }
            }
        }
        return false;
    }

    /**
     * Group popup confirm: the picked groups are saved on a task thread, and the reply goes to
     * handleAttentionMessage.
     */
    @Override
    public void onConfirm(final ArrayList<String> albums) {
        // 从弹窗到创建成功
        WeakAsyncTask.AsyncBuilder<OnlinePlayerActivity, Message> builder = WeakAsyncTask.factory.create(this);
        OnlinePlayerActivity activity = this;
        builder.setPreExecute((Consumer<OnlinePlayerActivity>) target -> showCreateAlbumLoading(builder, target))
                .setAsyncExec(target -> activity.createAlbumTask(albums, target))
                .setDoneCallback((host, message) -> dispatchLiveMessage(host, message))
                .start();
    }

    public void showSendPetsDialog(int index) {
        IosAlertDialog dialog = new IosAlertDialog(this, new DialogResultListener() {
            @Override
            public void onResult(int result) {
                // Only result 1 sends the pets. index selects the same pet panel entry whose count
                // appears in the message.
                if (result == 1)
                    OnlinePlayerActivity.this.sendComment(index);
            }
        });
        dialog.setButtons(HeroApplication.getInstance().getResources().getString(R.string.dia_ok_str),
                HeroApplication.getInstance().getResources().getString(R.string.dia_cancel_str));
        dialog.setTitle(AppUtils.getStringRes(R.string.online_player_send_pets_prompt));
        dialog.setMessage(String.format(AppUtils.getStringRes(R.string.online_player_send_pets_makesure),
                Integer.valueOf(chorusList2.get(index).getStartIndex())));
        dialog.show();
    }

    /**
     * leftCount is the number of exports left, and 0 or less shows a warning. Otherwise the export
     * address is fetched and downloadIfAlive downloads it.
     */
    @Override
    public void onExportClicked(int leftCount) {
        if (leftCount <= 0) {
            ToastDialogHelper.showWarningToast("\u672c\u6708\u5df2\u7ecf\u8d85\u8fc7\u6700\u5927\u5bfc\u51fa\u6570\uff01");
        } else {
            WeakAsyncTask.AsyncBuilder<OnlinePlayerActivity, Message> builder = WeakAsyncTask.factory.create(this);
            OnlinePlayerActivity activity = this;
            builder.setPreExecute((Consumer<OnlinePlayerActivity>) target -> showExportLoading(builder, target))
                    .setAsyncExec(target -> activity.exportTask(target))
                    .setDoneCallback((host, result) -> downloadIfAlive(host, (String) result.obj))
                    .start();
        }
    }

    /**
     * Same as a cover tap: ends barrage editing, or toggles the panels.
     */
    @Override
    public void onLrcItemClick() {
        if (barrageEditing) {
            if (barrageEdit != null)
                KeyboardUtil.hideKeyboard(barrageEdit, this);
            mUIHandler.sendEmptyMessageDelayed(111, 5000L);
            barrageEditing = false;
        } else {
            cancelPendingTasks();
        }
    }

    /**
     * Receives the song length in milliseconds and passes it to the lyric controller.
     */
    @Override
    public void setVolume(int time) {
        cachedDuration = time;
        playerController.setMusicDuration(time);
    }

    /**
     * Copies the file url of the comment at position to the clipboard.
     */
    @Override
    public void onStatus(int position) {
        app.clipboard.ClipboardHelper.copyToClipboard(commentList.get(position).getFileUrl());
        ToastDialogHelper.showShortToast("\u5df2\u590d\u5236");
    }

    /**
     * Keeps the skip info, and a prelude end above 0 arms the prelude button. Example: a
     * totalCount of 15000 with lyricOffset 2000 gives a skipStartTime of 17000.
     */
    @Override
    public void onLrcLoaded(PagedResult info) {
        playbackHelper = info;
        if (info != null) {
            long startTime = info.totalCount;
            if (startTime > 0L && loadingIcon != null) {
                skipType = 1;
                skipStartTime = startTime + lyricOffset;
                AppLog.getInstance().logDebug("ytb--->>> showSkipPrelude sst:" + info.totalCount + ",offset:" + lyricOffset + ",rsst:" + skipStartTime);
            }
        }
    }

    /**
     * Creates a rendered item from the context for the barrage's text at 18 sp, starting at the
     * view's current time. It links the item to the barrage so the ticker knows it is on screen,
     * then adds it to the view.
     */
    public void addBarrage(BarrageItem item) {
        master.flame.danmaku.danmaku.model.BaseDanmaku danmaku = danmakuContext.A.b(1);
        danmaku.c = item.content;
        danmaku.m = 5;
        danmaku.k = spToPx(18.0F);
        danmaku.f = 0x99FFFFFF; // 半透明白色文字
        danmaku.i = 0xFF000000; // 黑色描边
        danmaku.B(danmakuView.getCurrentTime());
        item.danmaku = danmaku;
        danmakuView.h(danmaku);
    }

    /**
     * Mode 2 is a new comment on the work; showReplyEditor uses mode 1 with the reply target.
     */
    private void showCommentEditor() {
        editLayout.showCommentInput(currentWork.getId(), 2, null, null, null, this);
    }

    /**
     * Same send as sendBarrage, keyed by the work's title.
     */
    private Message sendCommentTask(String content, OnlinePlayerActivity activity) {
        return activity.buildCommentMessage(content, currentWork.getTitle());
    }

    private static void cancelCollectStateTask(WeakAsyncTask.AsyncBuilder<OnlinePlayerActivity, Message> builder) {
        builder.cancel();
    }

    private static void showCollectStateLoading(WeakAsyncTask.AsyncBuilder<OnlinePlayerActivity, Message> builder, OnlinePlayerActivity activity) {
        activity.showLoadingDialog(() -> cancelCollectStateTask(builder));
    }

    private Message collectStateTask(OnlinePlayerActivity activity) {
        return requestCollect();
    }

    private void closePage() {
        finish();
    }

    private static void cancelExportTask(WeakAsyncTask.AsyncBuilder<OnlinePlayerActivity, Message> builder) {
        builder.cancel();
    }

    private void showReplyEditor() {
        editLayout.showCommentInput(currentWork.getId(), 1, replyUserId, replyUserName, replyContent, this);
    }

    private void requestClose() {
        closePage();
    }

    private static void showExportLoading(WeakAsyncTask.AsyncBuilder<OnlinePlayerActivity, Message> builder, OnlinePlayerActivity activity) {
        activity.showLoadingDialog(() -> cancelExportTask(builder));
    }

    /**
     * preferredText wins only when baseText is set as well; otherwise the result is baseText,
     * which may be null.
     */
    private String getPreferredText() {
        String text = baseText;
        if (text != null) {
            if (preferredText != null)
                text = preferredText;
        }
        return text;
    }

    /** Shows the loading dialog for a task; cancelling the dialog cancels the task. */
    private static <R> void showTaskLoading(WeakAsyncTask.AsyncBuilder<OnlinePlayerActivity, R> builder, OnlinePlayerActivity activity) {
        activity.showLoadingDialog(() -> builder.cancel());
    }

    private static void cancelAttentionTask(WeakAsyncTask.AsyncBuilder<OnlinePlayerActivity, Message> builder) {
        builder.cancel();
    }

    private static void showAttentionLoading(WeakAsyncTask.AsyncBuilder<OnlinePlayerActivity, Message> builder, OnlinePlayerActivity activity) {
        activity.showLoadingDialog(() -> cancelAttentionTask(builder));
    }

    private Message attentionTask(int type, OnlinePlayerActivity activity) {
        return requestAttention(type);
    }

    /** Follows the work's owner: 1 asks to add; the reply goes to the attention message handler. */
    private void addAttention() {
        WeakAsyncTask.AsyncBuilder<OnlinePlayerActivity, Message> builder = WeakAsyncTask.factory.create(this);
        builder.setPreExecute((Consumer<OnlinePlayerActivity>) target -> showAttentionLoading(builder, target))
                .setAsyncExec(target -> target.attentionTask(1, target))
                .setDoneCallback((host, message) -> dispatchLiveMessage(host, message))
                .start();
    }

    /** Unfollows the work's owner: 2 asks to cancel. */
    private void cancelAttention() {
        WeakAsyncTask.AsyncBuilder<OnlinePlayerActivity, Message> builder = WeakAsyncTask.factory.create(this);
        builder.setPreExecute((Consumer<OnlinePlayerActivity>) target -> showAttentionLoading(builder, target))
                .setAsyncExec(target -> target.attentionTask(2, target))
                .setDoneCallback((host, message) -> dispatchLiveMessageAlt(host, message))
                .start();
    }

    /**
     * buildWatchMessage adds or cancels after attentState, which is what leads the callers to pass
     * 1 or 2, so type needs no second look here.
     */
    private Message requestAttention(int type) {
        return buildWatchMessage();
    }

    @Override
    public void onSelectAll() {
        if (dataService == null) {
            dataService = new UserSpaceService();
        }
        dataService.selectAllGroups(this);
    }

    @Override
    public void onCancelAttention() {
        // The user space page is marked for refresh, as the album screen does, then the follow is cancelled.
        UserSpaceInfoActivity.attentionChanged = true;
        cancelAttention();
    }

    private static void cancelSongDetailTask(WeakAsyncTask.AsyncBuilder<OnlinePlayerActivity, Message> builder) {
        builder.cancel();
    }

    private static void showSongDetailLoading(WeakAsyncTask.AsyncBuilder<OnlinePlayerActivity, Message> builder, OnlinePlayerActivity activity) {
        activity.showLoadingDialog(() -> cancelSongDetailTask(builder));
    }

    /**
     * Calls init() on the shared bitmap cache; onDestroy runs it.
     */
    private void releasePlayer() {
        BitmapCache.getInstance().init();
    }

    private Message songDetailTask(OnlinePlayerActivity activity) {
        return requestCollect();
    }

    private static void cancelSupportTask(WeakAsyncTask.AsyncBuilder<OnlinePlayerActivity, Message> builder) {
        builder.cancel();
    }

    private static void showSupportLoading(WeakAsyncTask.AsyncBuilder<OnlinePlayerActivity, Message> builder, OnlinePlayerActivity activity) {
        activity.showLoadingDialog(() -> cancelSupportTask(builder));
    }

    private void hideUpDownTip() {
        // no layout holds the tip, as the tap on toUpDownBtn allows for
        if (upDownTip != null) upDownTip.setVisibility(View.GONE);
    }

    /** Shows the up/down tip of the comment list; hideUpDownTip hides it again. */
    private void showUpDown() {
        upDownTip.setVisibility(View.VISIBLE);
    }

    private Message supportTask(OnlinePlayerActivity activity) {
        return buildPlayMessage(0);
    }

    private static void cancelCreateAlbumTask(WeakAsyncTask.AsyncBuilder<OnlinePlayerActivity, Message> builder) {
        builder.cancel();
    }

    private void loadExitAnimation() {
        exitingAnim = AnimationUtils.loadAnimation(this, R.anim.anim_alpha_exit);
    }

    private static void showCreateAlbumLoading(WeakAsyncTask.AsyncBuilder<OnlinePlayerActivity, Message> builder, OnlinePlayerActivity activity) {
        activity.showLoadingDialog(() -> cancelCreateAlbumTask(builder));
    }

    private Message createAlbumTask(ArrayList albums, OnlinePlayerActivity activity) {
        return submitSongList(albums);
    }

    /** The export address of the record, carried in obj (null on failure) to downloadIfAlive. */
    private Message exportTask(OnlinePlayerActivity activity) {
        Message message = Message.obtain();
        message.obj = fetchSongUrl(activity);
        return message;
    }

    /**
     * Only 1 and 2 change the label.
     */
    private void onAttentionResult(int result) {
        if (result == 1 || result == 2)
            updateFollowButton(result);
    }

    private static void cancelSendCommentTask(WeakAsyncTask.AsyncBuilder<OnlinePlayerActivity, Message> builder) {
        builder.cancel();
    }

    private static void showSendCommentLoading(WeakAsyncTask.AsyncBuilder<OnlinePlayerActivity, Message> builder, OnlinePlayerActivity activity) {
        activity.showLoadingDialog(() -> cancelSendCommentTask(builder));
    }

    @Override
    public void onEditResult(int code, String msg) {}

    @Override
    public void onShareResult(String platform, String msg) {}

    @Override
    public void onAddAttention() {
        addAttention();
    }

    @Override
    public void onEditTextChanged(String text) {}

    @Override
    public void onMessage(String msg) {
        UserSpaceInfoActivity.launch(this, msg);
    }

    /**
     * Passes the flag straight to setSwipeEnabled.
     */
    @Override
    public void onSlideStateChanged(boolean enable) {
        setSwipeEnabled(enable);
    }

    @Override
    public void onLinkClicked(String link) {
        handleLink(link);
    }

    /**
     * A link in a comment. A player link with an id opens that song in the player; any other
     * link opens in the web view, as the status screens do.
     */
    private void handleLink(String link) {
        if (link == null || link.trim().length() <= 0) {
            return;
        }
        // Example: a player link ending in "id=123" opens record 123. Everything after "id=" is
        // taken as the id.
        if (AppUtils.isPlayerUrl(link) && link.contains("id=")) {
            String id = link.substring(link.indexOf("id=") + 3);
            if (id.trim().length() > 0) {
                OnlinePlayerActivity.start(this, id, false);
                return;
            }
        }
        Intent intent = new Intent(this, WebViewOfBrowseActivity.class);
        intent.putExtra("key_url", link);
        intent.putExtra("key_ui_type", 0);
        startActivity(intent);
    }

    /** A nickname in a comment: that user's space opens. */
    @Override
    public void onUrlChanged(String url) {
        UserSpaceInfoActivity.launch(this, url);
    }

    /** A link in a comment. */
    @Override
    public void onNameChanged(String name, String link) {
        onLinkClicked(link);
    }

    /** A mention in a comment opens nothing here, as on the status screens. */
    @Override
    public void onTitleChanged(String title) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {}

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        isLoadingList = true;
    }

    @Override
    public void onWebError(int code, String msg) {}

    /**
     * Example: 18 sp at a scaledDensity of 3.0 gives 54.5, which truncates to 54.
     */
    public int spToPx(float sp) {
        return (int) (sp * getResources().getDisplayMetrics().scaledDensity + 0.5F);
    }
}
