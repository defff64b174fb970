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
import app.download2.LyricRepository;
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
import app.order.PlaylistEntry;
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

public class OnlinePlayerActivity extends SwipeBackActivity implements View.OnClickListener, PlayerEventListener, SeekBar.OnSeekBarChangeListener,
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener, SongPayListener, PlaybackController, WebLoadListener, TextCallback, View.OnTouchListener,
        LyricController.LyricCallback, Animation.AnimationListener, GroupPopup.GroupPopupListener, ExportSongDialog.ExportListener, EditLayoutView.DismissListener,
        LoadingProgressDialog.OwnerToken {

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
     * The literal countPlaceholder token sits between two resource strings, so the count can be
     * substituted into the format later.
     */
    private final String commentCountFormat = AppUtils.getStringRes(R.string.count) + countPlaceholder + HeroApplication.getInstance().getResources().getString(R.string.part_comment);
    private final String lookCountFormat = AppUtils.getStringRes(R.string.comment_str) + "(" + countPlaceholder + ")";
    private final String peopleCountFormat = HeroApplication.getInstance().getResources().getString(R.string.chorusChipView_str) + "(" + countPlaceholder + ")";
    private final int loadTimeoutMs = 8000;
    private final int maxCommentsCount = 20;
    private final int[] coverResIds = {R.drawable.online_player_bg1, R.drawable.online_player_bg2,
            R.drawable.online_player_bg3, R.drawable.online_player_bg4, R.drawable.online_player_bg5};

    private boolean isReady = true;
    private boolean isPlayable = false;
    private boolean hasMoreComments = false;
    private boolean hasMoreChorus = false;
    private boolean commentsLoading = false;
    private boolean isPetEnabled = false;
    private boolean isLoadingList = false;
    private boolean isDetailHidden = false;
    private boolean isCollected = false;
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

    private int requestSeq = codeOne;
    private int listPage = 1;

    // ======== Playback ========
    private int playPosition = 0;
    private int cachedDuration = 0;

    // ======== Comment / Chorus ========
    private int commentPage = 1;
    private int commentPageNo = 1;

    // ======== Lyrics / Danmaku ========
    private int lyricOffset = 0;
    private long lastPlayTime = 0;
    private int displayMode = kindTwo;

    private String songId = null;
    private String shareUrl = null;
    private String albumName2 = null;
    private String songName = null;
    private String albumId = null;
    private String originalOwner = null;
    private String cachedTitle = null;
    private String albumName = null;
    private String selectedSegment = null;
    private ArrayList<PlaylistEntry> commentList = null;
    private ArrayList<RankedItem> chorusList = null;
    private ShareDetail currentSong = null;
    private SongDetail currentVideo = null;
    private Address mainDanmakuFile = null;
    private Address chorusSong = null;
    private KeyValueItem danmakuParser = null;
    private AccountApi accountApi = null;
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
     * -1 is the starting attention state, set before any status has been loaded.
     */
    private int attentState = -codeOne;

    // ======== Rotating cover ========
    private LinearLayout loadingLayout = null;

    private MyViewFlipper coverFlipper = null;
    private ImageView coverViewA = null;
    private ImageView coverViewB = null;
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
    private int currentIndex = -1;

    private boolean isDownloading = false;
    private boolean hasPlayedOnce = false;
    private Handler downloadHandler = null;
    private NetworkClient networkClient = null;
    private ShareHelper shareHelper = null;

    private ImageView loadingIcon = null;
    private PagedResult playbackHelper = null;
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

    private int bottomPadding = 0;
    private int danmakuSpeed = 0;

    private boolean autoPlayEnabled3 = true;
    private boolean isChorusSong = false;
    private boolean hasCachedComments = false;

    private ZanDialog zanDialog = null;

    private ArrayList<PageSlice> cachedComments = null;
    private ArrayList<GridPosition> timeSegments = null;
    private ArrayList<PageSlice> chorusList2 = null;

    // ======== Barrage (danmaku) ========
    private boolean barrageOn = true;
    private boolean barrageEditing = false;
    private DanmakuView danmakuView = null;
    private master.flame.danmaku.danmaku.model.android.DanmakuContext danmakuContext = null;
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
    private ArrayList<BarrageItem> barrageList = null;

    private LyricRepository lrcService2 = null;
    private boolean isLyricRunning = false;

    private SingleCirclePopup popupHelper = null;
    IosListDialog actionDialog = null;

    private Runnable downloadTask = new Runnable() {
        @Override
        public void run() {
            try {
                // isDownloading stays true for the whole transfer and is reset in finally, so it
                // is cleared even when the download throws.
                isDownloading = true;
                if (networkClient == null) {
                    networkClient = new NetworkClient();
                }
                // The same index is used for the path lookup and for the save, so both refer to
                // the same songList entry.
                int downloadIndex = getNextIndex();
                String url = DataCacheUtil.INSTANCE.getAlbumPathByUrl(songList.get(downloadIndex).getArtistName(), false);
                networkClient.saveUrlToFile(url, songList.get(downloadIndex).getArtistName());
            } catch (Exception e) {
            } finally {
                isDownloading = false;
            }

        }
    };
    private Runnable periodicTask = new Runnable() {
        @Override
        public void run() {
            try {
                // This is checked before rescheduling, so clearing the flag ends the loop at the
                // next run even if a post is already queued.
                if (!autoPlayEnabled2) {
                    return;
                }
                handler.sendEmptyMessage(codeThirteen);
                // The task reposts itself every 8000 ms on workHandler for as long as
                // autoPlayEnabled2 stays true. Each run sends message 13 to the main-thread
                // handler.
                workHandler.postDelayed(periodicTask, 8000L);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private IosAlertDialog confirmDialog = null;

    private PlayerApi chorusHelper = null;

    private final int maxPlayCount = 111;
    private final int msgShowPanels = 222;

    private final long delayMs = 5000;
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only codes 111 and 222 are handled; other codes are ignored. This handler runs on
            // the main looper, so the animations start on the UI thread.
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

    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // All player messages are routed to handlePlayerMessage on the main thread.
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

    private Message submitSongList(ArrayList<String> list) {
        Message message = Message.obtain();
        // -1000 is the default "no result" code. It is replaced by 113 (msgPlaylistOk) or 114
        // (msgPlaylistFail), and any exception counts as failure.
        message.what = -1000;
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

    private boolean isOwnSong() {
        if (currentUserId != null) {
            ShareDetail song = currentSong;
            // Only currentUserId is trimmed before the compare, so an owner id with surrounding
            // spaces does not match.
            if (song != null && song.getOwnerId() != null && currentUserId.trim().equals(currentSong.getOwnerId())) {
                return true;
            }
        }
        return false;
    }

    private void switchRequestMode() {
        if (destroyed) {
            return;
        }
        // After destroy this does nothing, so no reload runs on a dead activity. Otherwise the
        // request sequence switches to 2 before reloading.
        requestSeq = 2;
        reloadData();
    }

    private Message submitCurrentEntry() {
        Message message = Message.obtain();
        message.what = -1000;
        try {
            // playMode is used as the index into commentList here. A zero reply maps to 9 and
            // anything else to 10.
            if (getPlayerApi().submitEntry(commentList.get(playMode).getId()) == 0) {
                message.what = 9;
            } else {
                message.what = 10;
            }
        } catch (NetworkException e) {
            e.printStackTrace();
            // A NetworkException maps to 1, the same error code used by the other request
            // builders, while other exceptions map to 10.
            message.what = 1;
        } catch (Exception e) {
            e.printStackTrace();
            message.what = 10;
        }
        return message;
    }

    // Segments are stored as "start|end"; returns true when the position falls inside one
    private boolean isInSkipSegment(int position) {
        PagedResult result = playbackHelper;
        if (result != null) {
            ArrayList<String> segments = result.skipSegments;
            if (segments != null && segments.size() > 0) {
                int index = 0;
                try {
                    for (; index < segments.size(); index++) {
                        String segment = segments.get(index);
                        if (segment != null) {
                            // Only entries that split into exactly two parts on "|" are
                            // considered; the pipe is escaped because split takes a regex.
                            String[] parts = segment.split("\\|");
                            if (parts != null && parts.length == 2) {
                                long start;
                                // A non-numeric bound becomes 0, which makes the start != 0 and
                                // end != 0 check drop the whole segment.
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
                                // A segment counts only when both ends are non-zero and at least a
                                // second of it is still ahead. With "30000|45000", position 43999
                                // matches (44999 < 45000), but 44000 does not, so a seek is never
                                // aimed at a segment's last second.
                                if (start != 0L && end != 0L && position >= start && position + 1000 < end) {
                                    skipStartState = 2;
                                    // The resume point is the segment end shifted by lyricOffset,
                                    // e.g. end 45000 with offset 200 gives 45200; skipStartState 2
                                    // matches skipStateTwo.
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

    private void startBackgroundLoad() {
        // Cached data short-circuits the load, and no background task is created in that case.
        if (isLoadCached()) {
            applyCachedData();
            return;
        }
        WeakAsyncTask.Builder builder = WeakAsyncTask.INSTANCE.with(this);
        OnlinePlayerActivity activity = this;
        // The task is built with this activity through WeakAsyncTask, and each callback receives
        // the activity instance back as its argument.
        builder.onPrepare((Consumer<OnlinePlayerActivity>) activity1 -> onBackgroundLoadStart(builder, activity1)).doInBackground(activity2 -> activity.doBackgroundLoad(activity2))
                .onPostExecute((activity1, message) -> onBackgroundLoadDone(activity1, message)).execute();
    }

    private void showControlPanels() {
        // Re-entry is blocked while a slide is running. The flag is expected to be cleared by the
        // animation listener this class registers.
        if (isAnimating) {
            return;
        }
        isAnimating = true;
        // Animations are built once and reused. TranslateAnimation type 1 is RELATIVE_TO_SELF and
        // 0 is ABSOLUTE, so the panel rises from bottomPadding pixels below its place over 400 ms.
        if (slideUpAnimation == null) {
            (slideUpAnimation = new TranslateAnimation(1, 0.0F, 1, 0.0F, 0, bottomPadding, 1, 0.0F)).setDuration(400L);
            slideUpAnimation.setAnimationListener(this);
        }
        // 0 is View.VISIBLE; the view must be visible before its animation starts.
        functionPanelLayout.setVisibility(0);
        functionPanelLayout.setPadding(0, 0, 0, 0);
        functionPanelLayout.startAnimation(slideUpAnimation);
        // The top panel drops in from danmakuSpeed pixels above. fillAfter keeps it at the end
        // position.
        if (slideInAnimation == null) {
            (slideInAnimation = new TranslateAnimation(0.0F, 0.0F, -danmakuSpeed, 0.0F)).setDuration(400L);
            slideInAnimation.setFillAfter(true);
            slideInAnimation.setAnimationListener(this);
        }
        slideDownPanel.setVisibility(0);
        slideDownPanel.setPadding(0, 0, 0, 0);
        int statusBarHeight = DeviceInfo.getStatusBarHeight(this);
        // Padding is reset and then set to the status bar height so the panel content clears the
        // status bar.
        slideDownPanel.setPadding(0, statusBarHeight, 0, 0);
        slideDownPanel.startAnimation(slideInAnimation);
    }

    private Message requestCollect() {
        Message message = Message.obtain();
        message.what = -1000;
        // The user id is read at call time, so the request follows whichever account is currently
        // stored.
        String userId = AccountDbManager.getInstance().getUserId();
        if (accountApi == null) {
            accountApi = new AccountApi();
        }
        if (isChorusSong) {
            if (chorusNavigator == null) {
                chorusNavigator = new ChorusNavigator();
            }
            int result = Integer.parseInt(chorusNavigator.query(userId, songId).trim());
            // In chorus mode a reply of 0 gives 16 and 1 gives 17. Any other value leaves the
            // default -1000.
            if (result != 0) {
                if (result == 1) {
                    message.what = 17;
                }
            } else {
                message.what = 16;
            }
        } else {
            RawResponse response = accountApi.toggleCollect(userId, songId);
            // 5 is the fallback whenever the response is null or carries an unlisted code. Known
            // codes are 0→4, -1→1, 1→5, 2→6 and -99→18.
            message.what = 5;
            if (response != null) {
                String text = response.message;
                // The server text is attached only when it is non-blank, so receivers see a null
                // obj instead of an empty message.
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
        // A null activity makes this a no-op, and no store is touched.
        if (activity == null) {
            return;
        }
        // pinToTop decides whether the record becomes the current catch entry or is only appended.
        // Either way the player manager and playback state are updated before the activity
        // launches.
        if (pinToTop) {
            CatchStore.getInstance().markAsCurrent(recId);
        } else {
            CatchStore.getInstance().append(recId);
        }
        PlayerManager.getInstance().setCurrentRecordId(recId);
        PlaybackState.getInstance().notifyRecordChanged();
        Intent intent = new Intent(activity, OnlinePlayerActivity.class);
        // 131072 is Intent.FLAG_ACTIVITY_REORDER_TO_FRONT. An existing instance of this activity
        // is brought forward instead of a second one being stacked.
        intent.setFlags(131072);
        intent.putExtra("rec_id", recId);
        activity.startActivity(intent);
    }

    private Message loadChorusSegments() {
        Message message = Message.obtain();
        message.what = -1000;
        try {
            ArrayList<Object> list = getPlayerApi().fetchChorusInfo(CacheKeys.INSTANCE.getCurrentKey());
            // The reply must hold exactly two entries, cached comments first and time segments
            // second. Any other shape yields 15 and leaves the cached lists untouched.
            if (list != null && list.size() == 2) {
                cachedComments = (ArrayList) list.get(0);
                timeSegments = (ArrayList) list.get(1);
                hasCachedComments = true;
                // hasCachedComments is set only on this success path.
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

    private void handleBarrageResult(OnlinePlayerActivity activity, Message message) {
        // Results that arrive after the activity is finishing or destroyed are dropped, and so is
        // a null message.
        if (!activity.isFinishing() && !activity.destroyed && message != null) {
            int what = message.what;
            if (what == 1) {
                handleRequestError((String) message.obj);
            } else if (what == 2) {
                String obj = (String) message.obj;
                // A blank or missing server message falls back to a fixed text.
                ToastDialogHelper.showToast(obj == null || obj.trim().length() == 0 ? "\u5f39\u5e55\u53d1\u9001\u5931\u8d25" : obj);
            } else if (what == 3) {
                // Codes 3 and 4 both count as a sent barrage and differ only in the type passed on
                // (1 or 2).
                onBarrageSent((String) message.obj, 1);
            } else if (what == 4) {
                onBarrageSent((String) message.obj, 2);
            }
        }
    }

    private void checkLoginForBarrage() {
        String userId = AccountDbManager.getInstance().getUserId();
        // There are three outcomes. With no stored user, login is launched with request code 200.
        // A user that is not bound gets the binding flow with request code 10000. Only a bound
        // user proceeds directly.
        if (userId != null && !userId.isEmpty()) {
            if (!AccountDbManager.getInstance().isBound(userId)) {
                LoginLauncher launcher = new LoginLauncher(this);
                launcher.putExtra("start_activity_state", Boolean.TRUE);
                launcher.launch(true, 10000);
                return;
            }
            onLoginVerified();
            return;
        }
        LoginLauncher launcher = new LoginLauncher(this);
        launcher.putExtra("start_activity_state", Boolean.TRUE);
        launcher.launch(false, 200);
    }

    private void showLoadingDialog() {
        if (loadingDialog == null) {
            (loadingDialog = new LoadingProgressDialog(this)).setOwner(this);
        }
        // A dialog created for another context or owner is dismissed and replaced, so the one
        // shown always belongs to this activity.
        if (loadingDialog.getContext() != this || !loadingDialog.isOwner(this)) {
            dismissLoadingDialog();
            (loadingDialog = new LoadingProgressDialog(this)).setOwner(this);
        }
        // A light 0.3 dim is used, and the dialog can be cancelled with back.
        loadingDialog.getWindow().setDimAmount(0.3F);
        loadingDialog.setCancelable(true);
        loadingDialog.showMessage(AppUtils.getStringRes(R.string.please_waiting));
    }

    private void shareSong() {
        if (currentSong != null) {
            if (shareHelper == null) {
                shareHelper = new ShareHelper();
            }
            // Sharing does nothing until a song is loaded, and the helper is created once and
            // reused.
            shareHelper.share(this, getShareUrl(1), currentSong.getTitle(), getShareCover());
        }
    }

    private void stopCoverFlip() {
        // The flag is cleared before the callbacks are removed so that a run already in progress
        // does not repost itself.
        autoPlayEnabled2 = false;
        Handler taskHandler = workHandler;
        if (taskHandler != null) {
            // workHandler may still be null, in which case only the flag stops the loop.
            taskHandler.removeCallbacks(periodicTask);
        }
    }
}
