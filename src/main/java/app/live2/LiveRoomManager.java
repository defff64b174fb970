/*
 * Runs one karaoke live room for the whole app. A single manager, made on demand as
 * LiveManagerMediator, owns the OkeLive engine and receives every engine event through the
 * OkeLiveListener callbacks. Those callbacks update shared room state: the song queue queueItems
 * under queueLock2, the audience queueUsers under queueLock, car-owner ids pendingIds under
 * pendingLock, the shown users roomUsers under bitmapLock, and currentSong/currentSong2. They then
 * build system chat GiftMessages and post them to the main thread for the room listeners.
 * Page-side calls such as addSong, deleteSong, deleteUser and requestLinkMic check permissions and
 * run blocking RoomApi checks on new threads, then post the result back before calling the engine.
 * initPlayer must create the engine before enterRoom, and destroy releases it, clears listeners,
 * caches and lists, and drops the singleton so the next getInstance builds a fresh manager.
 */
package app.live2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.RelativeLayout;

import app.listener2.ItemActionListener;

import app.live.adapter.ChorusListener;
import app.live.adapter.LiveMicListener;

import com.app.hero.ui.context.ActivityStackManager;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.live.LiveMainActivity;
import com.app.hero.ui.page.live.utils.LiveManagerMediator;
import com.welrafen.okelive.OkeLive;
import com.welrafen.okelive.OkeLiveListener;
import com.welrafen.okelive.QueueSong;
import com.welrafen.okelive.QueueUser;

import app.figure.FigureDialog;

import app.emoji.bean.RawResponse;
import app.emoji.bean.SongItem2;

import com.opensource.svgaplayer.SVGADrawable;

import app.ui.dialog.IosAlertDialog;
import app.dialog2.BgMusicListener;
import app.dialog2.WaitSongDialog;
import java.util.ArrayList;
import model.TitleInfo;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReentrantLock;

import app.gift2.SongList;
import app.gift2.SongInfo2;
import app.gift2.UserInfo2;
import app.gift2.PrivateChat;
import app.gift2.GiftMessage;
import app.gift2.BannerConfig;

import app.report.ReportManager;

import androidx.collection.LruCache;

import api.RoomApi;
import app.download2.AccountDbManager;
import app.download2.SongDownloadManager;

import app.model3.GiftItem;
import app.model2.ChatBan;
import app.model2.UpdateInfo;
import app.net.NetworkClient;
import app.util2.TextUtil;
import app.util2.AppUtils;
import app.util2.AppLog;
import app.util2.TickTimer;
import app.util2.TickListener;
import app.util2.ToastDialogHelper;

import app.gift3.BubbleManager;
import app.gift3.LineSelector;
import app.gift3.SpeechLyricsProcessor;
import app.gift3.LiveRoomHelper;
import app.gift3.MuteManager;
import app.gift3.ReconnectTimer;
import app.gift3.SingStateListener;
import app.gift3.SongPlayer;

import app.room.callback.RoomStateListener;
import app.room.callback.TimerListener;

import app.live.honor.LivePrivateChatDb;
import app.live.honor.LiveQuickMsgDb;

import app.config.YoutubeInfoDbHelper;
import androidx.fragment.app.FragmentActivity;
import com.app.hero.model.RoomModel;
import com.app.hero.ui.R;
import com.app.hero.ui.page.live.LiveActivity;
import app.ui.dialog.DialogResultListener;
import app.dialog2.LevelUpAlertDialog;
import app.gift2.DialogConfig;
import app.gift2.RoomDetail;
import org.json.JSONException;
import org.json.JSONObject;
import app.download2.SongListManager;
import app.util2.ByteUtils;
import app.util2.DataCacheUtil;
import app.util2.ImageUtils;
import app.util2.PrefsHelper;
import app.gift3.HostBgMusicManager;
import app.model2.MediaItem;
import app.model2.VolumeMonitor;
import app.lyric.SpeechTaskManager;
import app.splash.SplashAdLoader;
import app.task.WeakAsyncTask;
import com.app.hero.model.RoomData;
import com.app.hero.ui.live.complement.SongLyricFetcher;
import account.AccountSession;
import app.core.CurrentUser;
import app.download.FileDownloader;
import kotlin.Unit;
import app.download2.LoginManager;
import org.json.JSONArray;
import popup.LivePopupDialog;
import app.gift3.BlacklistManager;
import app.gift3.LotteryManager;
import com.app.hero.model.RoomIdHolder;
import stream.LiveStreamer;
import com.opensource.svgaplayer.SVGADrawable;
import app.util2.JsonUtil;
import androidx.exifinterface.media.ExifInterface;
import app.emoji.bean.SongBuilder;
import app.emoji.bean.TrackDetail;
import app.error.NetworkException;
import app.gift3.GiftListManager;
import app.net.ApiEndpoint;
import app.net.UrlConfig;
import app.util2.DeviceInfo;
import app.util2.PermissionUtils;
import app.util2.SongFileUtils;
import com.app.hero.model.GuideInfo;
import com.app.hero.ui.live.complement.UserInfoQueue;
import com.welrafen.kcrypt.KCryptor;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import android.graphics.Point;
import app.anim.GiftAnimPlayer;
import app.dialog2.SongRequestDialog;
import app.download2.AppSystemMessageManager;
import app.download2.RecordStore;
import app.emoji.bean.MagicValue;
import app.gift2.PrivateChatUser;
import app.room.RoomPanel;
import app.timer.RoomTimer;
import app.view.RoomTitleBar;
import android.graphics.Color;
import app.gift2.MediaRef;
import app.util2.CacheKeys;
import audio.volume.AudioVolumeController;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import app.gift3.GiftSoundManager;
import app.gift3.HostModeListener;
import app.gift3.SoundEffectManager;
import app.filter.FilterWordsManager;
import app.image.ImageCache;
import app.scoreboard.Scoreboard;
import app.util2.BitmapCache;
import app.cache.CacheManager;
import app.image.ImageLoader;
import java.util.Collections;
import android.content.DialogInterface;
import app.gift2.BadgeInfo;
import app.gift2.RankInfo;
import api.NotifyManager;
import kotlinx.coroutines.CoroutineScope;

/**
 * Subclasses supply the room-type parts: getRoomKey, postUiMsg, setSingState, canSing, runInScope,
 * getRoomType, getPlayerItem, getUserItem and getLevelOf. Room details are read through
 * getRoomInfo, which many methods check for null because destroy sets the details to null.
 * setRoomInfo is overridden here so that new details also set the speak permission.
 */
public abstract class LiveRoomManager extends SpeechLyricsProcessor implements OkeLiveListener {
    protected static final int DEFAULT_LOADING_TIME = 5000;
    private static final long FIRST_CONNECT_TIME = 50;
    protected static final int MAX_RETRY_COUNT = 4;
    protected static final int MAX_SONG_COUNT_FOR_USER = 5;
    /**
     * The process-wide manager. getInstance creates it lazily, and clearInstance and destroy set
     * it back to null. getInstance2 reads it without creating one, so isLiveSinging can ask about
     * a room without reviving a destroyed one.
     */
    private static LiveRoomManager instance = null;
    /**
     * Static switch read by initPlayer, onEnterSuccess and updateAutoReconnect. Phone monitoring
     * is turned on only while this is true and the device supports it.
     */
    public static boolean autoReconnectEnabled = true;
    /**
     * Keeps its default 0 and is compared with Message.what in handleSongMessage. loadSongMessage
     * sets what to songWhat (also 0) when it finds a song and to defaultWhat (1) otherwise, so
     * only a found song takes the download branch.
     */
    private static int what;
    private static int counter = 1;

    /**
     * Made on the first getRoomHelper call and dropped by destroy, so each new room gets a new
     * helper.
     */
    LiveRoomHelper roomHelper;

    private FigureDialog config;

    /**
     * Monitor for clearCurrentSong and for the synchronized blocks that post engine events to
     * mainHandler2. Clearing the song and queueing those posts therefore never interleave.
     */
    private final byte[] lock = new byte[0];

    private final long startTime = DEFAULT_LOADING_TIME;

    private final long roomId = 500;

    private final byte keyState = 0;

    private final byte flags = 1;

    private final long connectTimeout = FIRST_CONNECT_TIME;

    private final int maxRetries = MAX_RETRY_COUNT;

    private final int maxSongs = MAX_SONG_COUNT_FOR_USER;

    /**
     * Lyric text from the last onRecvLyric whose iid and singer matched the current song.
     * onSpecifySing and any failed parse clear it. isPasswordVerified treats any non-empty value
     * as accepted, and uiHandler message 5 hands it to roomListener.
     */
    private String currentKey = null;

    /**
     * The song announced by onSpecifySing before singing starts. onStartSing falls back to it when
     * it cannot build a row from the queue entry, and getCurrentRoomSong reads it while
     * currentSong is null. clearCurrentSong always resets it, and giveUpSing reads it to choose
     * between leaving a link and giving up.
     */
    public SongList currentSong2 = null;

    /**
     * The song a non-manager asked to add, held while the song count is checked. onGetSongCount,
     * updateSongStatus and addCurrentSong read it and expect it to be set; resetSongRequest drops
     * it.
     */
    private SongInfo2 pendingSong = null;

    public com.app.hero.model.GuideInfo roomInfo2 = new com.app.hero.model.GuideInfo();

    /**
     * Created by each uploadChatFile call and set back to null in its finally block, so no client
     * outlives one upload.
     */
    private NetworkClient audioPlayer = null;

    /**
     * Main-looper handler used only for post and postDelayed, since its handleMessage adds nothing
     * to the default. mainHandler2 refers to this same object.
     */
    private final Handler m_mainHandler2 = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * When set, backToLiveRoom brings this activity back to the front instead of closing screens.
     */
    private Class<? extends Activity> activityClass = null;

    /**
     * Set when showDisconnectDialog finds that the signed-in account changed. While it is true no
     * further disconnect dialog is shown.
     */
    public boolean autoReconnecting = false;
    /**
     * Set by destroy. The deferred start, onSongListChanged, onUserListChanged, dialogs and
     * sendIfActive check it so late events do not reach a released room.
     */
    private boolean destroyed = false;
    /**
     * Set to true when the current user is removed from the room, so showDisconnectDialog stays
     * quiet behind the kicked dialog; destroy sets it to false. onNetworkChanged reconnects only
     * while both this and connected2 are false.
     */
    private boolean connected = false;
    /**
     * Set by pausePlayback and read once by onStopSing, which then writes the challenge-failure
     * text instead of the normal song-over text and clears the flag. onStartSing also clears it.
     */
    private boolean paused = false;
    /**
     * Grows by the gift count of each gift sent to the current singer (onRecvMsg, type 2).
     * reportSongStop reports it as singTime.
     */
    private int elapsed = 0;
    /**
     * Time of the last welcome message. onUserEnter sends a new one only when more than 5 seconds
     * have passed since it.
     */
    private long lastTime = 0;
    /**
     * Part of the key under which quick messages are stored and read by sendQuickMessage,
     * saveMessage and getMessageList. It stays 1 in this code.
     */
    public int connectAttempts = 1;
    /**
     * Number of users in the last user list, set back to 0 on disconnect.
     */
    public int connectState = 0;
    private boolean phonePlausible = false;
    /**
     * Signal address given to initPlayer. It is reported with enter timeouts and disconnections,
     * and destroy clears it.
     */
    public String streamUrl = null;
    /**
     * The live engine. initPlayer replaces it and destroy releases it. Most calls check it for
     * null because it is absent before the first initPlayer and after destroy.
     */
    private OkeLive okeLive = null;
    private BgMusicListener ambientPlayer = null;
    private RoomStateListener roomListener = null;
    private ItemActionListener liveOverlay = null;
    private TimerListener chatView = null;
    private ChorusListener chorusListener = null;
    private LiveMicListener dataListener = null;
    /**
     * The song queue as last sent by onSongListChanged, guarded by queueLock2. It is null until
     * the first list arrives and again after destroy.
     */
    private ArrayList<SongInfo2> queueItems = null;
    /**
     * Room users for the user list, newest first, guarded by bitmapLock. addSongName inserts at
     * the front, replaceRoomUser swaps an entry in place and clearHistory empties the list.
     */
    private final ArrayList<UserInfo2> roomUsers = new ArrayList<>();
    /**
     * Users who entered since the last welcome message. onUserEnter empties it each time it sends
     * one.
     */
    private ArrayList<UserInfo2> micUsers = null;
    /**
     * The song being sung now, built from the engine's queue entry in onStartSing. onStopSing,
     * onNextSong, giveUpSong, onDeleteUser and clearCurrentSong clear it. Its timestamp is the
     * queue entry's iid, which most callbacks compare with the event's iid.
     */
    private SongList currentSong = null;
    /**
     * Waiting dialog that handleSpecifySing shows to the chosen singer. onStartSing closes it, and
     * showDeleteSongDialog closes it when the song is removed.
     */
    private WaitSongDialog player = null;
    /**
     * The open disconnect dialog. handleReconnectState nulls it when a button is pressed, and
     * showDisconnectDialog does not open a second dialog while it is set.
     */
    private IosAlertDialog disconnectDialog = null;
    private IosAlertDialog kickDialog = null;
    private IosAlertDialog tipDialog = null;
    private LiveMainActivity liveActivity = null;

    private RelativeLayout overlayLayout = null;

    /**
     * Turns live levels into level names and names back into ids. setQueueVolume loads its table.
     */
    private LevelManager queueManager = null;

    /**
     * Maps a song key to a user id, filled by refreshSongUser through cacheNickname.
     * isSpeakerAllowed checks its keys; getUserSongIds and getUserIdByName search its values.
     */
    private HashMap<Long, String> userNames = null;
    /**
     * SVGA animations by file url. Each entry weighs 3 against the cacheSize chosen in the
     * constructor.
     */
    private LruCache<String, SVGADrawable> fileCache = null;
    /**
     * Decoded avatar bitmaps by path or url. Each bitmap weighs its byte count against the same
     * cacheSize.
     */
    private LruCache<String, Bitmap> bitmapCache = null;
    /**
     * Room users by id. Each entry weighs 1, so at most 2048 are kept; getCachedUser hands out
     * copies.
     */
    private LruCache<String, UserInfo2> userCache = null;
    /**
     * Store of private-chat records (BannerConfig). Sent and received chats are inserted through
     * forwardMessage.
     */
    private LivePrivateChatDb danmakuManager = null;
    /**
     * Store of quick messages, read by getMessageList and groupSongsByType.
     */
    private LiveQuickMsgDb messageManager = null;
    private final float scaleRatio = 1.0413927f;
    private final float micVolume = 0.0f;
    public boolean isKtvMode = false;
    /**
     * Gift definitions by gift id. loadGiftMap fills it from the cached gift list the first time
     * it is needed.
     */
    private Hashtable<String, GiftItem> giftMap = null;
    /**
     * Per-user mute and link-mic state for the current song. It is reset when a new song starts,
     * when a song ends or is given up, and when the link switch changes, so the state does not
     * carry from one song to the next.
     */
    private MuteManager retryLimit = new MuteManager();
    /**
     * Guards queueItems. Readers copy or search the queue under it.
     */
    private ReentrantLock queueLock2 = new ReentrantLock();
    /**
     * Guards roomUsers.
     */
    private ReentrantLock bitmapLock = new ReentrantLock();
    /**
     * Speak permission built by setRoomInfo from the room's freeCount and disabledText.
     * checkSpeakPermission allows chat only when its code is 0.
     */
    private RawResponse bgmPlayer = null;
    /**
     * True while background music is paused: pauseBgm sets it and resumeBgm clears it.
     */
    private boolean autoRetry = true;
    /**
     * The host's background music list. renewSeatControl swaps in a new one, and switchBgMusic
     * compares paths with its current one.
     */
    private HostBgMusicManager audioPlayer2 = new HostBgMusicManager();
    /**
     * Made on the first serverMsgType 4 message and then used to show its bubbles in
     * overlayLayout.
     */
    private BubbleManager connectInfo = null;
    public int currentSongIndex = -1;
    public float accompanyVolume = 0;
    public float cachedDuration = 0;
    /**
     * Listener for the sing state of video songs, set by setYoutubeListener. It is told when
     * singing starts or stops.
     */
    private SingStateListener karaokePlayer = null;
    /**
     * Reset by destroy.
     */
    private final LineSelector queueReader = new LineSelector();
    /**
     * Index into the room's itemList of the next address to enter through. checkInRoomAndReconnect
     * advances it, and onFailed retries only while it is above 0.
     */
    private int klineIndex = 0;
    /**
     * Enter timing. enterRoom stamps start and end, onFailed stamps end to report how long
     * entering took, and destroy reports the time spent in the room.
     */
    private final TimeRange clock = new TimeRange();
    /**
     * Created for the first video song added and then used to check each video song's info before
     * its request goes out.
     */
    private YoutubeInfoDbHelper loadingDialog = null;
    private ReconnectTimer reconnectCounter = null;
    /**
     * One-shot flag: resetTimer returns early and clears it instead of stopping the counter.
     */
    private boolean ignoreStop = false;
    /**
     * The iid of the last song onStartSing saw, used to tell a new song from a repeated start.
     */
    private long lastConnectTime = 0;
    /**
     * Per-user value taken from the user list (user id string to the QueueUser version) or set by
     * putUserPosition. reportSongStat sends it with each user-info request, and -1000 when it is
     * missing. onEnterSuccess clears it, so the next user list rebuilds it.
     */
    private final Hashtable<String, Integer> micStates = new Hashtable<>();
    /**
     * Users in the room as last sent by onUserListChanged, guarded by queueLock. audienceList
     * refers to this same list.
     */
    private final ArrayList<QueueUser> queueUsers = new ArrayList<>();
    private final ReentrantLock queueLock = new ReentrantLock();
    /**
     * Ids of users with a car, newest first, guarded by pendingLock. It is null until
     * onUserListChanged first builds it, and again after initPlayer or destroy.
     */
    private ArrayList<Long> pendingIds = null;
    private final ReentrantLock pendingLock = new ReentrantLock();
    /**
     * Player for a video song's track. onStartSing makes it on demand, and clearCurrentSong
     * releases it once no current song is left.
     */
    private SongPlayer chorusState = null;
    private Handler mainHandler = null;
    private Runnable pendingRunnable = null;
    private TickTimer countdownTimer = null;//超时倒计时器
    /**
     * Set when the 2-second timeout fired first. requestSongOnServer then drops its late result
     * instead of posting it a second time.
     */
    private boolean retrying = false;
    /**
     * Set by requestSongOnServer when it finishes. It tells the timeout that the server answer has
     * already come.
     */
    private boolean failed = false;
    /**
     * A play position in whole seconds. stopSing stores the pitch offset here and
     * updateLastPosition stores the duration; reportNextSong sends it as singTime.
     */
    private int lastPosition = 0;
    /**
     * Last room-wide mic state set by setAllMicMute with time 0, starting as true. onAcceptLm
     * unmutes a new link user only while it is false, and isReady returns its negation.
     */
    private boolean micMuted = true;
    /**
     * Main-looper handler with two message kinds. Message 4 re-runs onStartSing for a start that
     * came before any user list, with the QueueSong in msg.obj. Message 5 reports the stored lyric
     * key to roomListener as checked.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4:
                    // The deferred start runs again while no song, or its own song, is current.
                    if (msg.obj != null && !destroyed && (currentSong == null || currentSong.getTimestamp() == ((QueueSong) msg.obj).iid)) {
                        QueueSong queueSong = (QueueSong) msg.obj;
                        onStartSing(queueSong);
                    }
                    break;
                case 5:
                    if (roomListener != null) {
                        roomListener.onPasswordChecked(true, currentKey);
                    }
                    break;
            }
        }
    };
    /**
     * Seconds into a challenge song when it failed, never less than the room's maxCount. It is
     * used in the challenge-failure chat text.
     */
    private int challengeFailTime = 0;
    /**
     * Names of files being downloaded. addPendingRequest adds a name, and downloadFile removes it
     * through downloadingUrls, which is the same list.
     */
    private final ArrayList<String> blockedNames = new ArrayList<>();
    /**
     * Signed-in user id as a string, or "0" when nobody was signed in at construction. Many paths
     * parse it as a long, so it must stay numeric.
     */
    public String currentUserId;

    /**
     * Sets up the stores and caches. The engine is not created here; initPlayer creates it.
     */
    protected LiveRoomManager() {
        danmakuManager = new LivePrivateChatDb();
        messageManager = new LiveQuickMsgDb();
        this.currentUserId = AccountDbManager.getInstance().getCurrentUserId();
        if (this.currentUserId == null || this.currentUserId.length() == 0) {
            this.currentUserId = "0";
        }
        queueManager = new LevelManager();

        if (userNames != null) userNames.clear();
        // Example: with a 512 MB heap, maxMemory is 524288 KB. The old-memory setting picks a
        // quarter (131072) and otherwise a sixteenth (32768), and on Android M and above the
        // eighth (65536) replaces either choice.
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        int cacheSize;
        if (AppUtils.isOldMemoryCache()) {
            cacheSize = maxMemory / 4;
        } else {
            cacheSize = maxMemory / 16;
        }
        // For Android M and above, use 1/8
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            cacheSize = maxMemory / 8;
        }
        AppLog.logChunked("LruCache", "************** LiveManager cacheSize:" + cacheSize + ",maxMemory:" + maxMemory);
        // Every animation counts 3 units whatever its real size, so the cache holds about
        // cacheSize / 3 animations.
        fileCache = new LruCache<String, SVGADrawable>(cacheSize) {
            @Override
            protected int sizeOf(String s, SVGADrawable drawable) {
                return 3;
            }
        };
        // Bitmaps count their byte count, so a few large bitmaps can use up the whole budget.
        bitmapCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String s, Bitmap bitmap) {
                return bitmap.getByteCount();
            }
        };
        // Counted by entries: each user weighs 1 in a budget of 2048.
        userCache = new LruCache<String, UserInfo2>(2048) {
            @Override
            protected int sizeOf(String s, UserInfo2 info) {
                return 1;
            }
        };
        AppLog.logKlog("AutoReconnect++++>>> new ReconnectManager()");
        // Reconnect counter shared by the disconnect flow. resetTimer, stopTimer, backToLiveRoom
        // and handleReconnectState drive it.
        reconnectCounter = new ReconnectTimer();
    }

    /** The signed-in account that the room acts for, or null when nobody is signed in. */
    public static AccountSession currentAccount() {
        return CurrentUser.INSTANCE.isLoggedIn() ? new AccountSession() : null;
    }

    /**
     * 单例
     *
     * @return
     */
    public static LiveRoomManager getInstance() {
        // Not synchronized. The first caller creates the concrete LiveManagerMediator, and after
        // clearInstance or destroy the next call builds a new manager with empty state.
        if (instance == null) {
            instance = new LiveManagerMediator();
        }
        return instance;
    }

    /**
     * 清除单例
     */
    public static void clearInstance() {
        // Only forgets the reference and does not release the engine, so destroy must run first
        // while a room is still live.
        if (instance != null) {
            instance = null;
        }
    }

    /** Set while the user moves from this room to another; the screen then skips the enter checks. */
    public boolean switchingRoom = false;

    /** The live stream's play position in seconds, as the stream player last reported it. */
    public double livePosition = 0;

    /** Set once a network check found a better server address for this room. */
    public boolean networkOptimized = false;

    /** Room titles by id, filled as titles are loaded for users entering the room. */
    private final HashMap<String, TitleInfo> titleCache = new HashMap<>();

    /** True once this manager has been torn down, so an exit asked for while entering goes on. */
    public boolean isExitPending() {
        return destroyed;
    }

    /** True when the password of the room has been checked and accepted in this session. */
    public boolean isPasswordVerified(String roomId) {
        // The room id is only checked for null. The answer rests on currentKey, which onRecvLyric
        // sets from matching lyric data and onSpecifySing clears.
        return roomId != null && currentKey != null && currentKey.length() > 0;
    }

    /** Goes back to the room screen the user came from, as a failed room switch does. */
    public void backToLastRoom() {
        backToLiveRoom();
    }

    /**
     * The live map, not a copy, so callers fill and read it directly.
     */
    public HashMap<String, TitleInfo> getTitleCache() {
        return titleCache;
    }

    /** Drops the song request that waits for a top-up. */
    public void resetSongRequest() {
        pendingSong = null;
    }

    /** Host mode: the room's presenter mic leads the songs. */
    public boolean isHostMode() {
        return getRoomInfo() != null && getRoomInfo().hostMic;
    }

    /** The song the room is playing now, as the room's info gives it; null before the room info is loaded. */
    public app.gift2.SongInfo getCurrentSong() {
        return getRoomInfo() != null ? getRoomInfo().song : null;
    }

    /** Seconds counted down by the room timer so far. */
    public int getElapsed() {
        return elapsed;
    }

    /** True when the current user owns the room. */
    public boolean isOwner() {
        return getRoomInfo() != null && currentUserId != null && currentUserId.equals(getRoomInfo().ownerId);
    }

    /** True when the current user is one of the room's managers. */
    public boolean isAdmin() {
        return isRoomManager(currentUserId);
    }

    /** Deletes one custom quick message of the user. */
    public void deleteQuickMessage(String userId, String messageId) {
        messageManager.deleteMessages(userId, messageId);
    }

    /**
     * Runs on the thread started by startLoadingThread, because the RoomApi check blocks. Its
     * result is posted to the main thread, where handleNextSongResult moves to the next song only
     * when the check returns what 0. Without a current song, both the song timestamp and the song
     * user are sent as 0.
     */
    private void postLiveInfo() {
        RoomApi roomApi = new RoomApi();
        long songMillTimestamp = 0;
        long songUserId = 0;
        if (currentSong != null && currentSong.getUserId() != null) {
            songMillTimestamp = currentSong.getTimestamp();
            songUserId = Long.parseLong(currentSong.getUserId());
        }
        final Message message = roomApi.checkDeleteSongPermission(this.getCurrentSingerId(), songMillTimestamp, songUserId, 1);
        HeroApplication.postToMainThread(() -> handleNextSongResult(message));
    }

    /**
     * Receives the disconnect dialog's result. The dialog reference is dropped first so a later
     * disconnect can show a new dialog. Result 1 tries to stay in the room, result 3 returns to
     * the previous room screen, and other results do nothing.
     */
    private void handleReconnectState(AtomicReference currentKTVUserId, int status_reconn) {
        disconnectDialog = null;
        switch (status_reconn) {
            case 1: {
                // Reconnecting starts with a fresh counter and a cleared one-shot stop flag.
                reconnectCounter.reset();
                ignoreStop = false;

                if (this.getRoomInfo() != null) {
                    AppLog.logKlog("******* ktvReConn 重连再跑一次getRoomInfo");
                    currentKTVUserId.set(AccountDbManager.getInstance().getCurrentUserId());
                    // If the signed-in account now differs from the one that entered the room, the
                    // room is torn down instead of reconnected. The listener is saved before
                    // destroy because destroy clears roomListener.
                    if (null != this.currentUserId && !((String) currentKTVUserId.get()).equals(this.currentUserId)) {
                        // 账号切换了
                        final RoomStateListener listener2 = roomListener;
                        getInstance().destroy();
                        clearInstance();
                        if (null != listener2) {
                            listener2.onLeaveRoom();
                        }
                    } else {
                        // Same account: the id is refreshed, and the page runs its network check
                        // to reconnect.
                        this.currentUserId = AccountDbManager.getInstance().getLoginUserIdOrDefault();
                        if (liveActivity != null) {
                            liveActivity.startNetworkOptimize(false);
                        }
                    }
                } else {
                    // No room details are left, so there is nothing to reconnect to and the room
                    // is left the same way.
                    final RoomStateListener listener3 = roomListener;
                    getInstance().destroy();
                    clearInstance();
                    if (null != listener3) {
                        listener3.onLeaveRoom();
                    }
                }

                break;
            }
            case 3: {
                backToLiveRoom();
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Builds the new list outside the lock and swaps the contents under queueLock2, so readers
     * never see a half-filled queue. A null array empties the queue. An array whose entries all
     * fail to parse leaves the old queue in place.
     */
    private void refreshQueue(QueueSong[] queue) {
        if (queue != null) {
            ArrayList<SongInfo2> songs = null;

            for (int i = 0; i < queue.length; i++) {
                if (queue[i] == null) {
                    continue;
                }
                SongInfo2 song = parseSong(queue[i]);
                if (song == null) {
                    continue;
                }

                // Priority users and the link or chorus lists are copied onto each song, so later
                // lookups in queueItems carry them.
                ArrayList<String> singerList = toStringList(queue[i].prioirtyUsers);
                song.setSingerList(singerList);
                applyLmInfo(queue[i], song);
                if (songs == null) {
                    songs = new ArrayList<>();
                }

                songs.add(song);
            }

            if (songs != null) {
                queueLock2.lock();
                if (queueItems == null) {
                    queueItems = new ArrayList<>();
                } else {
                    queueItems.clear();
                }
                queueItems.addAll(songs);
                queueLock2.unlock();
            }
        } else {
            queueLock2.lock();
            queueItems = new ArrayList<>();
            queueLock2.unlock();
        }
    }

    /**
     * 通知加入连麦回调
     *
     * @param queueSong
     * @param singer
     * @param beSinger
     */
    private void notifyAcceptLink(QueueSong queueSong, QueueUser singer, QueueUser beSinger) {
        if (dataListener != null) {
            dataListener.onAcceptLm(queueSong, singer, beSinger);
        }
    }

    /**
     * 发送消息给指定人员
     *
     * @param gf
     */
    private void sendSongAction(GiftMessage gf) {
        // Sends a chat to one user and records it in the private-chat store. When chat is banned
        // nothing is sent, a warning shows, and the record's priority becomes 2 instead of 1.
        int banned;

        if (ChatBan.Manager.isBannedNow()) {
            banned = 2;
            ToastDialogHelper.showWarningToast(ChatBan.Manager.getTipsOrDefault());
        } else {
            // The receiver id must parse as a long.
            long[] sendIds = {Long.parseLong(gf.getUserId())};
            sendMsgToUsers(gf, sendIds);
            banned = 1;
        }

        // Record fields as the chat store reads them: id is the owner (the current user), name the
        // peer id, url the message's extra tag, iconUrl the text and style the message type 4.
        // Height 1 marks a sent record, as in sendPrivateMessage.
        BannerConfig bannerInfo = new BannerConfig();
        bannerInfo.id = currentUserId;
        bannerInfo.name = gf.getUserId();
        bannerInfo.url = gf.getExtraTag();
        bannerInfo.iconUrl = gf.getMsgContent();
        bannerInfo.style = 4;
        bannerInfo.height = 1;
        bannerInfo.priority = banned;

        forwardMessage(bannerInfo);

        if (liveOverlay != null) {
            liveOverlay.onItemRemove(bannerInfo);
        }
    }

    /**
     * Only a non-null id resets the listener, which rebuilds its own lists.
     */
    private void updateDeletedUserList(String userId) {
        AppLog.getInstance().logDebug("*************updateUserListOfDelUser");
        if (userId == null)
            return;

        if (roomListener != null) {
            this.roomListener.onRoomReset();
        }
    }

    /**
     * Video songs that are not backups go through the video info check first, and the request goes
     * out from its callback. All other songs go straight to startSongRequest.
     */
    private void tryStartSong(final Activity activity, final SongInfo2 song) {
        if (song.hasVideo()) {
            if (song.isBackUpsSong == 0) {
                if (loadingDialog == null) {
                    loadingDialog = new YoutubeInfoDbHelper();
                }
                loadingDialog.checkUpdate(song.getSongId(), song.getSongName(), () -> addSongWithDialog(activity, song));
            } else {
                startSongRequest(activity, song);
            }
        } else {
            startSongRequest(activity, song);
        }
    }

    /**
     * Runs on the main thread after the engine finished switching the background music. The
     * listener gets the new url, and the host playlist moves on through releaseSeatControl, which
     * plays the next track.
     */
    private void onSongUrlChanged(String songUrl) {
        ambientPlayer.onBgChanged(songUrl);

        LiveRoomManager.getInstance().releaseSeatControl();
    }

    /**
     * Three ways back: restart the registered activity class on top, clearing the screens above
     * it; close screens down to LiveMainActivity; or finish the top screen. The reconnect counter
     * is reset and the live page's resources are freed first.
     */
    private void backToLiveRoom() {
        reconnectCounter.reset();
        LiveMainActivity.releaseLiveResources();
        if (activityClass != null) {
            Activity activity = ActivityStackManager.getInstance().getTopActivity();
            Intent intent = new Intent(activity, activityClass);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivity(intent);
        } else if (liveActivity != null) {
            ActivityStackManager.getInstance().finishActivitiesUntil(LiveMainActivity.class, true);
        } else {
            Activity activity = ActivityStackManager.getInstance().getTopActivity();
            activity.finish();
        }
    }

    /**
     * 上报删除歌曲行为
     *
     * @param gf
     * @param fu
     * @param song
     */
    private void reportDeleteSong(GiftMessage gf, QueueUser fu, SongInfo2 song) {
        // Tells the listener about the deletion, then sends a report only when the current user
        // performed it. Songs of source type 3 are reported with song id -1.
        if (roomListener != null) {
            roomListener.onUserUnlocked(gf);

            // Comparing with fu.userId parses currentUserId, so it must be numeric.
            if (currentUserId != null && fu != null && fu.userId == Long.parseLong(currentUserId) && getRoomInfo() != null) {
                int songType = song.getSourceType();
                String songId = songType == 3 ? "-1" : song.getSongId();
                double songTime = getInstance().getSongDuration(song);
                StringBuilder deleteSongReport = new StringBuilder();
                deleteSongReport.append("userId=");
                deleteSongReport.append(currentUserId);

                deleteSongReport.append("&roomId=");
                deleteSongReport.append(this.getCurrentSingerId());

                deleteSongReport.append("&type=");
                deleteSongReport.append("onDeleteSong");

                deleteSongReport.append("&songTime=");
                deleteSongReport.append(songTime);

                deleteSongReport.append("&songId=");
                deleteSongReport.append(songId);

                deleteSongReport.append("&songType=");
                deleteSongReport.append(songType);

                deleteSongReport.append("&songUserId=");
                deleteSongReport.append(gf.getUserId());

                ReportManager.getInstance().reportKLiveAsync(deleteSongReport.toString());
            }
        }
    }

    /**
     * Tries the next server address of the room. Without network, or without addresses, the room
     * is marked disconnected and the index reset. Example with three addresses: index 0 uses the
     * first and moves to 1; when that enter fails, onFailed sees index 1 and calls here again
     * after 150 ms for the second; after the third, index 3 is past the end and the room is
     * disconnected. With a single address the index stays 0, so onFailed does not retry.
     */
    private void checkInRoomAndReconnect() {

        AppLog.logKlog("AutoReconnect++++>>> LiveManager inRoom()");

        if (!NetworkClient.isNetworkAvailable()) {
            klineIndex = 0;
            AppLog.getInstance().logDebug("***************inRoom 1");
            this.onDisConnected();
        } else if (getRoomInfo().itemList == null || getRoomInfo().itemList.size() == 0) {
            klineIndex = 0;
            AppLog.getInstance().logDebug("***************inRoom 1");
            this.onDisConnected();
        } else {
            AppLog.logKlog("******* ktvReConn inRoom getMRoomInfo().klineItems");
            if (klineIndex < getRoomInfo().itemList.size()) {
                UpdateInfo item = getRoomInfo().itemList.get(klineIndex);
                // The engine is rebuilt for this address before entering.
                getInstance().initPlayer(item.getNotes());

                // A single space is used when no head url is stored for the user.
                String tailKey = " ";
                String userId = AccountDbManager.getInstance().getCurrentUserId();
                String headUrl = AccountDbManager.getInstance().getHeadUrl(userId);
                if (null != headUrl) {
                    tailKey = headUrl;
                }

                if (getRoomInfo().itemList.size() > 1) {
                    klineIndex++;
                }

                // The token sent to the engine is the current user's profile as JSON, built from
                // the room's view of that user.
                UserInfo2 user = new UserInfo2(getRoomInfo().errorText, tailKey, getRoomInfo().position, getRoomInfo().song, getRoomInfo().statusText,
                        getRoomInfo().nickname, getRoomInfo().avatarUrl, getRoomInfo().rankValue, getRoomInfo().getPageIndex(), getRoomInfo().pageStep);
                String strJson = UserInfo2.toJson(user);
                getInstance().enterRoom(getRoomInfo().sourceKey, currentUserId, strJson);
            } else {
                klineIndex = 0;
                AppLog.getInstance().logDebug("***************inRoom 3");
                this.onDisConnected();
            }
        }
    }

    /**
     * 刷新用户列表数据
     */
    private void refreshUserList() {
        // Posted when a user with a car leaves, so the car id list on screen is rebuilt.
        if (roomListener != null) {
            roomListener.onIdsUpdated(getPendingIds());
        }
    }

    /**
     * 启动超时倒计时
     *
     * @param activity
     * @param song
     */
    private void startTimeoutCountdown(final Activity activity, final SongInfo2 song) {
        // Gives the server 2 seconds. If the timer fires first, it sets retrying and, while the
        // request has not finished, goes straight on to requestSing; requestSongOnServer then
        // drops the late server result. If the server answered first, failed is already set and
        // the timer only resets both flags. Ticks are ignored.
        countdownTimer = new TickTimer(2000, 1000);
        countdownTimer.listener = new TickListener() {

            @Override
            public void onFinished() {
                retrying = true;
                if (countdownTimer != null) {
                    countdownTimer.cancel();
                    countdownTimer = null;
                }
                AppLog.getInstance().logDebug("超时直接点歌");
                if (!failed) {
                    AppLog.getInstance().logDebug("超时直接点歌 1");
                    ToastDialogHelper.dismissProgressDialog();
                    requestSing(activity, song);
                } else {
                    AppLog.getInstance().logDebug("超时直接点歌 2");
                    failed = false;
                    retrying = false;
                }
            }

            @Override
            public void onTicked(long millis) {
            }
        };
        countdownTimer.start();
    }

    /**
     * 处理返回消息
     *
     * @param time
     * @param mRoom
     * @param msg
     */
    private void handleSongMessage(long time, LiveRoomManager mRoom, Message msg) {
        // Handles the loadSongMessage result for refreshSongUser. A found song (what equal to the
        // static what, 0) is queued for download with source type 2 while another download runs,
        // or else source type 1 and started now. A missing song tells chatView with a null result.
        if (msg != null) {
            if (msg.what == what) {
                SongItem2 songItem = (SongItem2) msg.obj;
                if (songItem != null) {
                    SongDownloadManager.getInstance().addUndownTask(songItem.toInfo());
                    if (SongDownloadManager.getInstance().downloading) {
                        songItem.setSourceType(2);
                    } else {
                        songItem.setSourceType(1);
                        SongDownloadManager.getInstance().startTask(songItem);
                    }
                } else {
                    if (chatView != null) {
                        chatView.onProgress(time, null);
                    }
                }
            } else {
                if (chatView != null) {
                    chatView.onProgress(time, null);
                }
            }
        }
    }

    /**
     * 通知进入房间成功状态
     */
    private void notifyEnterSuccess() {
        // Posted to the main thread by onEnterSuccess.
        if (roomListener != null) {
            roomListener.onEnterSuccess();
        }
    }

    /**
     * 明麦退场
     *
     * @param fu 退场用户
     * @param si 退场歌曲
     */
    private void notifyMicExit(UserInfo2 fu, SongInfo2 si) {
        // Posted by onExitLm when a link-mic user leaves the current song by their own choice.
        if (roomListener != null) {
            String sing = si.getSongName();
            GiftMessage gf = buildPeerInfoMessage(fu, sing, com.app.hero.ui.R.string.live_room_link_microphone_exit_msg_pub);
            roomListener.onUserMicOn(gf);
        }
    }

    /**
     * 清除缓存图片
     */
    private void clearBitmapCache() {
        // Also clears the shared image cache's memory, but only when this cache holds something.
        if (bitmapCache != null && bitmapCache.size() != 0) {
            bitmapCache.evictAll();
            ImageCache.Companion.clearMemory();
            AppLog.getInstance().logDebug("清理缓存图片");
        }
    }

    /**
     * 明麦被抢先
     *
     * @param su 退场用户
     * @param au 抢麦用户
     * @param si 退场歌曲
     */
    private void notifyMicExitBe(UserInfo2 su, UserInfo2 au, SongInfo2 si) {
        // Posted by onExitLm when one user removed another from the link mic: su is the removed
        // user and au the one who removed them.
        if (roomListener != null) {
            String sing = si.getSongName();
            GiftMessage gf = buildTwoUserMessage(su, au, sing, com.app.hero.ui.R.string.live_room_link_microphone_exit_msg_pub_be);
            roomListener.onUserMicOn(gf);
        }
    }

    /**
     * 通知退出连麦回调
     *
     * @param fu
     * @param queueSong
     * @param beSinger
     */
    private void notifyExitLink(QueueUser fu, QueueSong queueSong, QueueUser beSinger) {
        // The user's link entry is dropped from the mute state before the listener hears of the
        // exit.
        if (retryLimit != null && fu != null) {
            retryLimit.removeUserId("" + fu.userId);
        }

        if (dataListener != null) {
            dataListener.onExitLm(queueSong, fu, beSinger);
        }
    }

    /**
     * Shows an engine failure text in chat (see onFailed).
     */
    private void notifySongUpdate(GiftMessage gf) {
        if (roomListener != null) {
            roomListener.onUserRemoved(gf);
        }
    }

    /**
     * 清除当前点歌
     *
     * @param si
     */
    private void clearCurrentSong(SongInfo2 si) {
        // With null, the current song is always cleared. With a song, it is cleared only when that
        // song's singer (liveId) also sings the current one. currentSong2 is cleared either way.
        // The video player is released only once no current song remains, so it never stops under
        // a song that is still current.
        synchronized (lock) {
            if (si == null) {
                currentSong = null;
            } else {
                if (currentSong != null && currentSong.getUserId().equals(si.getLiveId()))
                    currentSong = null;
            }
            currentSong2 = null;
            if (currentSong == null && chorusState != null) {
                chorusState.release();
                chorusState = null;
            }
        }
    }

    /**
     * Shows the reconnect dialog, which checks its own guards, then tells the listener.
     */
    private void notifyDisconnected() {
        showDisconnectDialog();
        if (roomListener != null) {
            roomListener.onDisConnected();
        }
    }

    /**
     * userId移除用户
     *
     * @param userId
     */
    private void removeUserById(long userId) {
        // Drops the cached profile and the raw user data on the matching queue entry, so the next
        // findRoomUser parses fresh data. Zero and negative ids are ignored. The list is copied
        // under the lock and the shared entries are changed outside it.
        if (userId > 0) {
            removeUserFromCache("" + userId);

            queueLock.lock();
            ArrayList<QueueUser> queueUsers2 = new ArrayList<>(queueUsers);
            queueLock.unlock();
            for (QueueUser info : queueUsers2) {
                if (info.userId == userId) {
                    info.userData = null;
                    break;
                }
            }
        }
    }

    /**
     * 更新歌曲状态数据
     *
     * @param state
     */
    private void updateSongStatus(short state) {
        // Shows the song-count result for pendingSong. Source types 1, -1 and 3 send song id "0"
        // and other types send the song's id; the state goes out as count + 1. pendingSong and
        // roomListener must be set, which onGetSongCount checks before posting.
        if (pendingSong.getSourceType() != 1
                && pendingSong.getSourceType() != -1
                && pendingSong.getSourceType() != 3) {
            roomListener.onRoomInfo((state + 1), pendingSong.getSongId(), pendingSong.getSongName());
        } else {
            roomListener.onRoomInfo((state + 1), "0", pendingSong.getSongName());
        }
    }

    /**
     * Phone monitoring follows the static switch and both device checks; if any one of them is
     * false, monitoring is off.
     */
    private void updateAutoReconnect() {
        if (autoReconnectEnabled && AppUtils.isErPhoneSupported() && AppUtils.isErPhoneSet()) {
            setPhoneMonitorOn(true);
        } else {
            setPhoneMonitorOn(false);
        }
    }

    /**
     * Decides the monitor flag for gift effects. A count of 99 or more is always true. A count
     * from 36 to 98 is true only when the gift id is in the gift map with version 1, and a count
     * below 36 is false. Example: 120 gives true, 50 with a version-1 gift gives true, 20 gives
     * false.
     */
    private boolean checkKtvUserState(int songType, String userInfoListJson) {
        if (songType < 99) {
            if (songType >= 36) {
                loadGiftMap();
                if (userInfoListJson != null && giftMap != null && giftMap.size() > 0 && giftMap.get(userInfoListJson) != null && giftMap.get(userInfoListJson).getVersion() == 1) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Queue row for a song whose singer is not known locally. All data comes from the song, with
     * flags 2, and applySongInfo copies the link or chorus lists.
     */
    private SongList createSongUser(SongInfo2 song, String userId) {
        SongList su = new SongList(userId, song.getLiveUserIcon(),
                song.getLiveUserName(), song.getSongName(),
                song.getSourceType(), song.getLrcType(),
                song.getSongId(), isUserInQueue(userId), song.getCreateTime(),
                queueManager.getLevelName(song.getLiveUserKlv()));
        su.queueRef = song;
        su.setFlags(2);
        ArrayList<String> singers = song.getSingerList();
        su.setTagList(singers);
        su.setUserInfo(song.getActorUserInfo());
        applySongInfo(song, su);
        return su;
    }

    /**
     * @param song   歌曲信息
     * @param user   用户信息
     * @param userId 用户ID
     * @param result
     * @param flags
     * @return 歌曲实例
     */
    private SongList createSongUserFromUser(SongInfo2 song, UserInfo2 user, String userId, boolean result, int flags) {
        // Queue row for a song whose singer is known. The title prefers the avatar frame, then the
        // user's level name, then the song's level name. The icon prefers the user's and the name
        // prefers the song's. skipCount carries the song's priority count.
        String title = user.getAvatarFrame();
        if (!TextUtil.isNotBlank(title)) {
            title = queueManager.getLevelName(user.getUserLiveLevel());
            if (!TextUtil.isNotBlank(title))
                title = queueManager.getLevelName(song.getLiveUserKlv());
        }

        String userIcon = user.getIconUrl();
        if (!TextUtil.isNotBlank(userIcon))
            userIcon = song.getLiveUserIcon();
        String userName = song.getLiveUserName();
        if (!TextUtil.isNotBlank(userName))
            userName = user.getNickName();
        SongList su = new SongList(userId, userIcon,
                userName, song.getSongName(), song.getSourceType(),
                song.getLrcType(), song.getSongId(), result,
                song.getCreateTime(), title);
        su.queueRef = song;
        su.setFlags(flags);
        su.skipCount = song.loadState;
        ArrayList<String> singers = song.getSingerList();
        su.setTagList(singers);
        su.setUserInfo(song.getActorUserInfo());
        su.setSourceTag(user.getSdkVersion());
        su.setPlatformType(user.getClientPlatform());
        String currentCarImgUrl = user.getCurrentCarImgUrl();
        if (currentCarImgUrl == null && user.getCurrentCar() != null) {
            currentCarImgUrl = user.getCurrentCar().getAlbum();
        }
        su.setTitle(currentCarImgUrl);
        su.setSourceTag(user.getHeadDress());
        su.sequence = 0;
        // A head-dress url wins over the plain head dress when it is non-empty and not the text
        // "(null)". Its type then becomes the sequence; otherwise the sequence stays 0.
        if (user.headDressUrl != null && user.headDressUrl.length() > 0 && !user.headDressUrl.contains("(null)")) {
            su.setSourceTag(user.headDressUrl);
            su.sequence = user.headDressType;
        }
        applySongInfo(song, su);
        return su;
    }

    /**
     * Like reportDeleteSong, but for moving a song up. A null operator ends the method after the
     * listener call.
     */
    private void reportMoveSong(GiftMessage gf, QueueUser fu, SongInfo2 song) {
        if (roomListener != null) {
            roomListener.onUserAdded(gf);
            if (fu == null) {
                return;
            }

            if (currentUserId != null && currentUserId.equals("" + fu.userId) && getRoomInfo() != null) {
                int songType = song.getSourceType();
                String songId = songType == 3 ? "-1" : song.getSongId();
                double songTime = getInstance().getSongDuration(song);
                StringBuilder moveSongReport = new StringBuilder();
                moveSongReport.append("userId=");
                moveSongReport.append(currentUserId);

                moveSongReport.append("&roomId=");
                moveSongReport.append(getCurrentSingerId());

                moveSongReport.append("&type=");
                moveSongReport.append("onMoveSong");

                moveSongReport.append("&songTime=");
                moveSongReport.append(songTime);

                moveSongReport.append("&songId=");
                moveSongReport.append(songId);

                moveSongReport.append("&songType=");
                moveSongReport.append(songType);

                moveSongReport.append("&songUserId=");
                moveSongReport.append(gf.getUserId());

                ReportManager.getInstance().reportKLiveAsync(moveSongReport.toString());
            }
        }
    }

    /**
     * The two Message.what values loadSongMessage uses: songWhat (0) when a song was found and
     * defaultWhat (1) when not.
     */
    private static int songWhat;
    private static int defaultWhat = 1;
    private final byte[] syncLock = new byte[0];
    private long createTime;
    private long roomTimestamp;
    private byte mode;
    private int maxCount;
    public SongList nextSong;
    private SongInfo2 currentSongInfo;
    public RoomModel roomModel;
    private NetworkClient networkClient;
    /**
     * The same handler as m_mainHandler2.
     */
    private final Handler mainHandler2 = m_mainHandler2;
    /**
     * Skip votes for the current song. startSkipCheck resets it and compares it with the threshold
     * after the delay.
     */
    private int voteCount;
    private RoomStateListener roomStateListener;
    private MuteManager chatStore;
    private HostBgMusicManager bgMusicManager;
    /**
     * The same list object as queueUsers, used as the audience size when votes are counted as a
     * percentage.
     */
    private final ArrayList<QueueUser> audienceList = queueUsers;

    /**
     * Posted by onNextSong after a song ends. The listener gets the finished song rebuilt from the
     * queue entry. The singer's own client then sends the stats report.
     */
    private void reportNextSong(QueueSong bean, GiftMessage message, SongInfo2 info, QueueUser user) {
        if (roomStateListener != null) {
            roomStateListener.onAdminAdded(buildCurrentSong(bean), message);
        }
        //自动删歌
        if (currentUserId != null && currentUserId.equals(info.getLiveId()) && user != null && user.userId > 0 && isRoomManager(user.userId + "") && !(currentUserId.equals(user.userId + ""))) {
            // Reached only when the finished song was the current user's and a different user, who
            // is a room manager, ended it.
            showDeleteSongDialog();
        }
        // In this report vocalCount is the loud-sample count and noVocalCount the quiet one.
        // singTime is lastPosition in whole seconds, and opUID is added when a user ended the
        // song.
        if (currentUserId != null && currentUserId.equals(info.getLiveId()) && getRoomInfo() != null) {
            VolumeMonitor limits = getRoomInfo().limits;
            int vo = 0;
            int novo = 0;
            if (limits != null) {
                novo = limits.getQuietCount();
                vo = limits.getLoudCount();
            }
            int sType =  info.getSourceType(); // 类型
            String songId = sType == 3 ? "-1" : info.getSongId(); // 音乐id
            LiveRoomManager manager = LiveRoomManager.getInstance();
            double songTime = manager.getSongDuration(info); // 歌曲实际时间
            String reportData = "userId=" + currentUserId + "&roomId=" + getCurrentSingerId() +
                    "&type=onNextSong" + "&singTime=" + lastPosition +
                    "&songTime=" + songTime + "&iid=" + info.getCreateTime() + "&songId=" + songId
                    + "&songType=" + sType + "&score=80" + "&vocalCount=" + vo + "&noVocalCount="
                    + novo +
                    "&has_ear=" + (SplashAdLoader.getInstance().adShown ? 1 : 0) + "&erBack="
                    + (AppUtils.isErPhoneSet() ? 1 : 0);
            if (user != null && user.userId > 0)
                reportData = reportData + "&opUID=" + user.userId;
            // Speech metrics are added once: the stored value is cleared after use, so the next
            // report does not repeat them.
            SpeechTaskManager.TaskMetrics ref = getSpeechCallback().get();
            if (ref != null) {
                reportData = reportData + "&ss=" + ref.getMetricState() + "&gc=" + ref.getNeedTaskCount() + "&nc=" + ref.getLineCount() +"&sc="+ref.getMetricLineCount()+ "&sv=" + String.format(Locale.US, "%.2f", Double.valueOf(ref.getMetricTime()));
                getSpeechCallback().set(null);
            }
            ReportManager.getInstance().reportKLiveAsync(reportData);
        }
    }

    /**
     * Posted to the main thread by runOnMainAfterWait.
     */
    private void stopCountdown() {
        if (karaokePlayer != null) {
            karaokePlayer.onStop();
        }
    }

    /**
     * Copies the link or chorus lists from an engine queue entry onto a row, only when both
     * describe the same non-zero iid. Count 0 takes link-mic requests and members, the maximum
     * link count and the switch. Any other count takes chorus requests and members and the maximum
     * chorus count.
     */
    private void applyReqLmInfo(QueueSong bean, SongList song) {
        if (bean != null && song != null && bean.iid != 0 && bean.iid == song.getTimestamp()) {
            if (song.getCount() == 0) {
                song.setAllowedIds(toStringList(bean.reqLmUsers));
                song.setBlockedIds(toStringList(bean.lmUsers));
                song.rebuildSortedIds();
                song.setTotal(bean.maxLmCount);
                song.setEnabled(bean.lmSwitch);
            } else {
                song.setExcludeIds(toStringList(bean.reqChorusUsers));
                song.setIncludeIds(toStringList(bean.chorusUsers));
                song.mergeIds();
                song.setOffset(bean.maxChorusCount);
            }
        }
    }
    /**
     * 获取缓存用户信息
     */
    private UserInfo2 getCachedUser(String userId) {
        // Returns a copy, so callers can change it without touching the cache. An empty cache
        // returns null at once.
        if (userCache == null || userCache.size() <= 0) {
            return null;
        }
        UserInfo2 user = userCache.get(userId);
        return user != null ? UserInfo2.copy(user) : null;
    }
    private void runOnMainAfterWait() {
        while (currentSong != null) {
            SingStateListener listener = karaokePlayer;
            if (listener == null || listener.isSingingActive()) {
                break;
            }
        }
        HeroApplication.postToMainThread(() -> stopCountdown());
    }
    /**
     * Reads the upload server's JSON answer: "o" goes into timeout, "m" into title, "hdUrl" into
     * message and "url" into buttonText. Missing keys keep the defaults, and a parse error returns
     * the fields read so far. Blank input gives null.
     */
    private DialogConfig parseVideoInfo(String str) {
        if (str == null || str.trim().length() == 0) {
            return null;
        }
        DialogConfig config = new DialogConfig();
        try {
            JSONObject json = new JSONObject(str);
            if (!json.isNull("o")) {
                config.timeout = json.optInt("o");
            }
            if (!json.isNull("m")) {
                config.title = json.optString("m");
            }
            if (!json.isNull("hdUrl")) {
                config.message = json.optString("hdUrl");
            }
            if (!json.isNull("url")) {
                config.buttonText = json.optString("url");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return config;
    }
    /**
     * 赋值
     */
    private void applyLmInfo(QueueSong bean, SongInfo2 info2) {

        // The same split as applyReqLmInfo, but onto a queued SongInfo2. singType 0 takes the
        // link-mic lists and any other value the chorus lists.
        if (info2.getSingType() == 0) {
            info2.setDubList(toStringList(bean.reqLmUsers));
            info2.setAccompanyList(toStringList(bean.lmUsers));
            info2.rebuildAllDubList();
            info2.setPlayType(bean.maxLmCount);
        } else {
            info2.setVocalList(toStringList(bean.reqChorusUsers));
            info2.setTrackList(toStringList(bean.chorusUsers));
            info2.rebuildAllTrackList();
            info2.setPlayCount(bean.maxChorusCount);
        }
    }
    /**
     * State 1 ("Open" in getStateName) from another performer tells the local video listener that
     * local singing is off.
     */
    private void setMicEnabledForState(int state) {
        if (state == 1 && karaokePlayer != null) {
            karaokePlayer.onSingChanged(false);
        }
    }

    /**
     * 赋值
     */
    private void applySongInfo(SongInfo2 info2, SongList song) {
        // Fills a row's link or chorus lists from its queued song. Songs with create time 0, or
        // with a timestamp other than the row's, are left alone. Link members pass through the
        // mute state's getUserIds before they are stored.
        if (info2 == null || song == null) {
            return;
        }

        if (info2.getCreateTime() == 0) {
            return;
        }
        if (info2.getCreateTime() == song.getTimestamp()) {
            song.setCount(info2.getSingType());
            if (song.getCount() == 0) {
                song.setBlockedIds(retryLimit.getUserIds(info2.getAccompanyList()));
                song.setAllowedIds(info2.getDubList());
                song.rebuildSortedIds();
                song.setTotal(info2.getPlayType());
            } else {
                song.setIncludeIds(info2.getTrackList());
                song.setExcludeIds(info2.getVocalList());
                song.setMergedIds(info2.getAllTrackList());
                song.setOffset(info2.getPlayCount());
            }
        }
    }
    /**
     * 通知添加队列
     */
    private void notifyQueueChanged(SongInfo2 songInfo, String msg, GiftMessage message, UserInfo2 user2) {
        // Posted by onPrioritySong. If the current song was boosted, the booster is added to the
        // top of the room user list before the listener hears of it. The queue panel redraws in
        // either case.
        boolean curSong = isCurrentSong(songInfo.getCreateTime());
        if (roomStateListener != null) {
            if (curSong) {
                addSongName(msg);
            }
            roomStateListener.onGiftReceived(message, user2, curSong);
        }
        refreshPanel();
    }

    private void checkYoutubeSong(int type) {
        AppLog.logChunked("youtube", "Utils.isAppForGround:", AppUtils.isAppForeground(HeroApplication.getInstance()), " getMRoomInfo().isSupportYT:", getRoomInfo() != null && getRoomInfo().blocked);
        if (AppUtils.isAppForeground(HeroApplication.getInstance()) && getRoomInfo() != null && getRoomInfo().blocked) {
            SongInfo2 song = getCurrentRoomSong();
            if (song != null) {
                song.hasVideo();
            }
            AppLog.logChunked("youtube", "Youtube歌曲信息不正常");
        }
    }

    /**
     * Posted one second after recording opens. On a host (Present) song with no background track
     * chosen, the first track of the host list starts.
     */
    private void showPresentSingIfNeeded() {
        if (currentSong != null && currentSong.queueType == SongInfo2.QueueSingType.QueueSingType_Present.getValue()) {
            if (audioPlayer2.getCurrentId() == null) {
                MediaItem item = audioPlayer2.getItem(0);
                if (item != null) {
                    getInstance().switchBgMusic(item.getPath());
                }
            }
        }

    }

    /**
     * 发送消息
     */
    private void refreshChatMessage(GiftMessage message) {
        // Chat text for the room screen.
        if (roomStateListener != null) {
            roomStateListener.onUserFollowed(message);
        }
    }

    /**
     * Checks the receiver against the blacklist in a background task, then sends through
     * sendIfActive when the task is done. The task refers to the manager weakly, and a destroyed
     * manager sends nothing.
     */
    private void sendPrivateSongMessage(GiftMessage message) {
        LiveRoomManager self = this;
        WeakAsyncTask.factory.<LiveRoomManager, Message>create(this).setAsyncExec(manager -> {
            return sendChatMessage(message, manager);
        }).setDoneCallback((manager, result) -> {
            self.sendIfActive(message, manager, result);
        }).start();
    }

    /**
     * 根据JSON处理消息
     */
    private GiftMessage parseSongMessage(String msg, QueueUser bean) {
        // Parses raw chat JSON. A message without a receiver id gets the sender queue user's id,
        // or "0". Gift messages (type 2) without a picture get their url, time and name from the
        // gift map by gift id. A parse error yields null.
        GiftMessage message = null;
        if (msg == null) {
            return null;
        }
        try {
            message = GiftMessage.parse(msg);
            if (message != null) {
                if (message.getUserId() == null) {
                    message.setUserId(bean != null ? (bean.userId + "") : 0 + "");
                }
                if (message.getType() == 2) {
                    if (message.getGiftUrl() == null ) {
                        if(message.getGiftId() != null) {
                            AppLog.getInstance().logDebug("需要更新礼物图片地址...... " + message.getGiftUrl());
                            loadGiftMap();
                            if (message.getGiftId() != null && giftMap != null && giftMap.size() > 0) {
                                GiftItem info = giftMap.get(message.getGiftId());
                                if (info != null) {
                                    message.setGiftUrl(info.getRegion());
                                    message.setGiftTime(info.getLanguage());
                                    message.setGiftName(info.getToken());
                                    AppLog.getInstance().logDebug("更新礼物图片地址...... " + message.getGiftUrl());
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return message;
    }
    /**
     * 发送公聊消息
     */
    public void postChatMessage(GiftMessage message) {
        // Blank messages are dropped; the others reach the listener on the main thread.
        if (message.getMsgContent() != null && message.getMsgContent().trim().length() > 0) {
            mainHandler2.post(new Runnable() {
                @Override
                public void run() {
                    refreshChatMessage(message);
                }
            });
        }
    }


    /**
     * 获取播放歌曲的Message
     */
    private Message loadSongMessage(String songId) {
        // Looks in the download queue first, then in the song list. The Message carries what 0 and
        // the song only when the song has a non-blank id; otherwise what stays 1 and obj stays
        // null.
        Message msg = Message.obtain();
        msg.what = defaultWhat;
        try {
            //从下载队列中获取
            SongItem2 songItem = SongDownloadManager.getInstance().getTaskById(songId);
            if (songItem == null) {
                songItem = SongListManager.getInstance().fetchSongDetail(songId);
            }

            if (songItem != null) {
                if (songItem.getSongId() != null && songItem.getSongId().trim().length() > 0) {
                    msg.what = songWhat;
                    msg.obj = songItem;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * The caller must pass a FragmentActivity; onRecvMsg checks this before calling.
     */
    private static void showSongDialog(Activity act, String msg, String icon) {
        LevelUpAlertDialog dialog = new LevelUpAlertDialog((FragmentActivity) act, msg, icon);
        dialog.showOnce();
    }

    /**
     * 发送或排队消息
     */
    private void sendOrQueueMessage(GiftMessage message) {
        // Sends only with speak permission. Without it the text is still stored locally with
        // priority 2, so the chat shows it as not sent.
        if (checkSpeakPermission()) {
            sendSongAction(message);
        } else {
            BannerConfig config = new BannerConfig();
            config.id = currentUserId;
            config.name = message.getUserId();
            config.url = message.getExtraTag();
            config.iconUrl = message.getMsgContent();
            config.style = 4;
            config.height = 1;
            config.priority = 2;
            forwardMessage(config);
            if (liveOverlay != null) {
                liveOverlay.onItemRemove(config);
            }
        }
    }

    /**
     * Packs a chat file for upload. Type 1 reads decrypted cached bytes and packs
     * [type][size][data]. Any other type decodes an image file, re-encodes it as PNG and packs
     * [type][size][png][time][width][height]. Example: if intToOneByte gives 1 byte and intToBytes
     * 4, a 1000-byte PNG yields 1 + 4 + 1000 + 1 + 4 + 4 = 1014 bytes. The image path also sets
     * the isChatCreateImg preference.
     */
    private byte[] buildImageBytes(int type, String path, int time) {
        int t2 = 0;
        if (type == 1) {
            t2 = 1;
        }
        int length = 0;
        byte[] headBytes = ByteUtils.intToOneByte(type, false);

        length = length + headBytes.length;
        byte[] sizeBytes = null;
        byte[] widthBytes = null;
        byte[] heightBytes = null;
        byte[] data = null;
        if (t2 == 1) {
            data = DataCacheUtil.INSTANCE.readDecryptedBytes(path);
            if (data != null) {
                sizeBytes = ByteUtils.intToBytes(data.length, false);
            }
        } else {
            PrefsHelper.putBooleanPref("isChatCreateImg", true);
            Bitmap bitmap = ImageUtils.decodeFilePath(path);
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            data = ByteUtils.toPngBytes(bitmap);
            sizeBytes = ByteUtils.intToBytes(data.length, false);
            widthBytes = ByteUtils.intToBytes(width, false);
            heightBytes = ByteUtils.intToBytes(height, false);
            AppUtils.recycleBitmap(bitmap);
        }


        byte[] timeBytes = ByteUtils.intToOneByte(time, false);
        length = length + sizeBytes.length;
        length = length + data.length;
        if (t2 == 0) {
            length = length + timeBytes.length;
            length = length + widthBytes.length;
            length = length + heightBytes.length;
        }
        byte[] bytes = new byte[length];
        int pos = 0;
        System.arraycopy(headBytes, 0, bytes, pos, headBytes.length);
        pos = pos + headBytes.length;
        System.arraycopy(sizeBytes, 0, bytes, pos, sizeBytes.length);
        pos = pos + sizeBytes.length;
        System.arraycopy(data, 0, bytes, pos, data.length);
        pos = pos + data.length;
        if (t2 == 0) {
            System.arraycopy(timeBytes, 0, bytes, pos, timeBytes.length);
            pos = pos + timeBytes.length;
            System.arraycopy(widthBytes, 0, bytes, pos, widthBytes.length);
            pos = pos + widthBytes.length;
            System.arraycopy(heightBytes, 0, bytes, pos, heightBytes.length);
        }
        return bytes;
    }

    /**
     * 刷新留言信息
     */
    private void refreshGiftMessage(GiftMessage msg) {
        // Gift or animated message for the room screen.
        if (roomStateListener != null) {
            roomStateListener.onUserFollowed(msg);
        }
    }

    /**
     * 构建用户消息，按设置异步发送或直接发送
     */
    private void sendUserMessage(String content, String receiverId, String receiverName, String receiverExtra, int receiverLevel, boolean async) {
        // Builds a type-4 chat from the current user to one receiver. The name, color, link and
        // level lists each hold two entries, sender first. When async is set and the chat ban has
        // not expired, the chat goes through the background blacklist path; otherwise it is sent
        // now.
        if (getRoomInfo() != null) {
            GiftMessage message = new GiftMessage();
            message.setMsgKind("1");
            message.setSendUserId(currentUserId);
            message.setSendUserName(getRoomInfo().errorText);
            message.setType(4);
            message.setUserId(receiverId);
            message.setRevUserName(receiverName);
            message.setExtraTag(receiverExtra);
            message.setMsgContent(content);
            ArrayList<String> names = new ArrayList<String>();
            names.add(getRoomInfo().errorText);
            names.add(receiverName);
            message.setKeyArrays(names);
            ArrayList<String> colors = new ArrayList<String>();
            // Colors are red for room managers and blue otherwise. Entries are sender first,
            // then receiver, matching the index order of the name, link and level lists.
            if (getInstance().isRoomManager(currentUserId)) {
                colors.add("255|0|0");
            } else {
                colors.add("0|0|255");
            }
            if (getInstance().isRoomManager(receiverId)) {
                colors.add("255|0|0");
            } else {
                colors.add("0|0|255");
            }
            message.setKeyColorStrings(colors);
            ArrayList<String> linkKeyArrays = new ArrayList<String>();
            linkKeyArrays.add(currentUserId);
            linkKeyArrays.add(receiverId);
            message.setLinkKeyArrays(linkKeyArrays);
            ArrayList<Integer> levels = new ArrayList<Integer>();
            // Levels: the sender's comes from room info, the receiver's from the caller.
            levels.add(Integer.valueOf(getRoomInfo().position));
            levels.add(Integer.valueOf(receiverLevel));
            message.setUserlvArrays(levels);
            if (async && !ChatBan.Manager.isExpired()) {
                sendPrivateSongMessage(message);
            } else {
                sendOrQueueMessage(message);
            }
        }
    }


    /**
     * 用户是否在排队用户列表中
     */
    public boolean isUserInQueue(String userId) {
        // Searches a copy, so the lock is held only while copying. The id must parse as a long;
        // null or empty ids return false.
        boolean isAlreadyInQueue = false;
        if (userId != null && userId.length() > 0) {
            this.queueLock.lock();
            ArrayList<QueueUser> retUsers = new ArrayList<>(this.queueUsers);
            this.queueLock.unlock();
            for (QueueUser user : retUsers) {
                if (user.userId == Long.parseLong(userId)) {
                    isAlreadyInQueue = true;
                    break;
                }
            }
        }
        return isAlreadyInQueue;
    }

    /**
     * 刷新系统消息
     */
    private void refreshSystemMessage(GiftMessage msg) {
        // System message for the room screen.
        if (roomStateListener != null) {
            roomStateListener.onUserFollowed(msg);
        }
    }


    /**
     * 显示删除歌曲弹框
     */
    private void showDeleteSongDialog() {
        // Tells the user that a manager removed their song. The waiting dialog is closed if it is
        // open, and the buttons do nothing.
        if (destroyed) {
            return;
        }
        tipDialog = new IosAlertDialog(ActivityStackManager.getInstance().getTopActivity(),new DialogResultListener() {
            @Override
            public void onResult(int ret) {

            }

        });

        tipDialog.setCancelable(false);
        tipDialog.setTitle(AppUtils
                .getStringRes(R.string.dia_prompt_str));
        tipDialog.setMessage(AppUtils
                .getStringRes(R.string.be_manager_del_song));
        tipDialog.setButtons(AppUtils
                .getStringRes(R.string.dia_ok_str), null);
        tipDialog.show();
        if (player != null &&player.isShowing()) {
            player.dismiss();
        }
    }
    /**
     * 构建恢复荣誉信息
     */
    private GiftMessage buildRestoreHonorMessage(SongInfo2 songInfo) {
        // System line for an engine restore event. The name falls back to the room user's nickname
        // and then to the literal "K友".
        GiftMessage msg = new GiftMessage();
        msg.setType(0);
        msg.setUserId(songInfo.getLiveId());
        String name = songInfo.getLiveUserName();
        if (name == null) {
            UserInfo2 user = findRoomUser(songInfo.getLiveId(), null);
            if (user != null) {
                name = user.getNickName();
            }
        }
        if (name == null) {
            name = "K友";
        }

        ArrayList<String> userName = new ArrayList<String>();
        userName.add(name);
        ArrayList<Integer> colors = new ArrayList<Integer>();
        colors.add(AppUtils.getColorCompat(R.color.live_chat_system_msg_color));
        ArrayList<String> linkKeyArrays = new ArrayList<String>();
        linkKeyArrays.add(songInfo.getLiveId());
        msg.setUserlvArrays(new ArrayList<Integer>());
        msg.setKeyArrays(userName);
        msg.setKeyColorArrays(colors);
        msg.setLinkKeyArrays(linkKeyArrays);
        msg.setMsgContent(AppUtils.getStringRes(R.string.system_msg)
                + String.format(AppUtils.getStringRes(R.string.restore_honor_msg), name));

        return msg;
    }

    /**
     * 是否是歌手列表
     */
    private boolean isInSingerList(String userId) {
        // True when the user is one of the current song's chorus members (include ids).
        boolean inList = false;
        if (currentSong != null && currentSong.getIncludeIds() != null && currentSong.getIncludeIds().size() > 0) {
            if (userId != null && currentSong.getIncludeIds().contains(userId)) {
                inList = true;
            }
        }
        return inList;
    }

    /**
     * 打赏提示信息
     */
    private void updateScoreInfo(GiftMessage message) {
        // The score is the gift count times the gift's time value, so 3 gifts with time 10 give
        // 30. Both values must be integer strings.
        if (roomStateListener != null) {
            int score = Integer.parseInt(message.getGiftCount()) * Integer.parseInt(message.getGiftTime());
            roomStateListener.onLevelChanged(score);
        }
    }

    /**
     * 展示上麦请求信息
     *
     * @param userInfo2 用户信息
     * @param songInfo  歌曲信息
     */
    private void showMicRequestPrompt(UserInfo2 userInfo2, SongInfo2 songInfo) {
        // Shown on the main thread when a user asks to join the current song's link mic.
        if (roomStateListener != null) {
            GiftMessage seatMsg = buildSeatSystemMessage(userInfo2, songInfo, R.string.live_room_link_microphone_request_msg_for_pub);
            roomStateListener.onUserMicOn(seatMsg);
        }
    }

    /**
     * The key is a song key and the value a user id (see refreshSongUser).
     */
    private void cacheNickname(long userId, String nickName) {
        if (userNames == null) {
            userNames = new HashMap<>();
        }
        userNames.put(userId, nickName);
    }


    /**
     * Uses getInstance2, so asking never creates a manager.
     */
    public static boolean isLiveSinging() {
        LiveRoomManager manager = getInstance2();
        return manager != null && manager.canSing();
    }

    private void notifyReqLm(QueueSong song, QueueUser user) {
        if (dataListener != null) dataListener.onReqLm(song, user);
    }

    private void showAlertDialog(Activity activity, String msg) {
        IosAlertDialog ad = new IosAlertDialog(activity, null);
        ad.setTitle(AppUtils.getStringRes(R.string.dia_prompt_str));
        ad.setMessage(msg);
        ad.setButtons(AppUtils.getStringRes(R.string.dia_ok_str), null);
        ad.show();
    }

    /**
     * 展示恢复荣誉
     */
    private void showRestoreHonor(SongInfo2 songInfo) {
        // Posted by onRestoreSong.
        if (roomStateListener != null) {
            roomStateListener.onUserKicked(buildRestoreHonorMessage(songInfo));
        }
    }

    /**
     * 编码歌曲信息到二进制数据
     *
     * @param songInfo 歌曲信息
     * @return UTF-8编码的JSON字节数组，编码失败或参数为空时返回null
     */
    private byte[] encodeRoomInfo(SongInfo2 songInfo) {
        // Copies the room's owner, title, level and lock flag into the song's fashion-show fields
        // before encoding, so the song object itself changes. Returns UTF-8 JSON for the engine's
        // add calls.
        if (songInfo == null)
            return null;
        if (getRoomInfo() != null) {
            songInfo.fashionShowBgUrl = getRoomInfo().getRoomOwner();
            songInfo.fashionShowImageUrl = getRoomInfo().getRoomTitle();
            songInfo.fashionShowBgPlayId = getRoomInfo().getRoomLevel();
            songInfo.fashionShowBgIsCoverShow = getRoomInfo().isRoomLocked();
        }
        String newInfo = SongInfo2.toJson(songInfo);
        byte[] bytes = null;
        if (newInfo != null) {
            try {
                bytes = newInfo.getBytes("UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bytes;
    }


    /**
     * 更新排行榜
     */
    private void showRankInfo(GiftMessage message) {
        // Chooses the monitor flag for rank effects: purchased gifts (giftBuyType not 0) use
        // isNearEnd, and other gifts use checkKtvUserState.
        if (roomStateListener != null) {
            if (message.giftBuyType != 0) {
                boolean monitor = isNearEnd(AppUtils.parseIntSafe(message.getGiftCount()), message.giftBuyType);
                roomStateListener.onMuteChanged(message, monitor);
            } else {
                boolean monitor = checkKtvUserState(AppUtils.parseIntSafe(message.getGiftCount()), message.getGiftId());
                roomStateListener.onMuteChanged(message, monitor);
            }
        }
    }

    /**
     * 处理指定演唱，当前用户参与演唱时检查歌曲时长并弹出等待框
     */
    private void handleSpecifySing(GiftMessage message, SongInfo2 info) {
        // Handles a specified-sing event. The listener is told, and the singer's own client sends
        // a report.
        if (roomStateListener != null) {
            roomStateListener.onUserBanned(message);
            if (info.getLiveId().equals(currentUserId) && getRoomInfo() != null) {
                String songId = info.getSourceType() == 3 ? "-1" : info.getSongId();
                double songTime = getInstance().getSongDuration(info);
                String reportData = "userId=" + currentUserId + "&roomId=" + getCurrentSingerId() +
                        "&type=onSpecifySing" + "&songTime=" + songTime + "&songId=" + songId
                        + "&songType=" + info.getSourceType();
                ReportManager.getInstance().reportKLiveAsync(reportData);
            }
        }
        // The rest applies when the room is not destroyed and the current user sings the song or
        // is one of its chorus members (singType 1) or link members (singType 0).
        String userId = currentUserId;
        if ((userId != null && userId.equals(info.getLiveId())
                || info.getSingType() == 1 && info.getTrackList() != null && info.getTrackList().contains(currentUserId)
                || info.getSingType() == 0 && info.getAccompanyList() != null && info.getAccompanyList().contains(currentUserId))
                && !destroyed) {
            // The length limit applies only to users who are not room managers and to queues other
            // than Present. It also applies only to songs without video, or with video and
            // mvState 1.
            if (!isRoomManager(currentUserId) && info.queueSingType != SongInfo2.QueueSingType.QueueSingType_Present.getValue()
                    && (!info.hasVideo() || info.hasVideo() && info.mvState == 1)) {
                double songTime = getSongDuration(info);
                // A duration above the room's viewCount, or one that is not positive, is refused.
                // With viewCount 300, a 320-second song is refused and the turn given up. The
                // not-positive check applies even without room info.
                if (getRoomInfo() != null && songTime > getRoomInfo().viewCount || songTime <= 0.0) {
                    showAlertDialog(ActivityStackManager.getInstance().getTopActivity(), AppUtils.getStringRes(R.string.add_song_exceed_len));
                    getInstance().giveUpSing();
                    return;
                }
            }
            // With room details, the waiting dialog shows the room's title, owner, level and lock
            // state.
            if (getRoomInfo() != null && getRoomInfo().hasRoomInfo()) {
                player = new WaitSongDialog(ActivityStackManager.getInstance().getTopActivity(), getRoomInfo().getRoomTitle(),
                        getRoomInfo().getRoomOwner(), getRoomInfo().getRoomLevel(), getRoomInfo().isRoomLocked());
            } else {
                player = new WaitSongDialog(ActivityStackManager.getInstance().getTopActivity());
            }
            player.show();
        } else {
            AppLog.logKlog("isExit :" + destroyed + " loginId:" + currentUserId);
        }
    }

    /**
     * 排麦，检查歌曲时长后进入直播间
     */
    private void requestSing(Activity activity, SongInfo2 info) {
        // The last step of adding a song. A missing duration is measured first. Non-host songs go
        // into the history and start downloading. The length rule is the same as in
        // handleSpecifySing. The add then goes to the engine through handleSongCount, and the live
        // page opens.
        if (info == null) {
            showAlertDialog(activity, "并未获取到歌曲信息");
            return;
        }
        if (info.songTime == 0.0) {
            info.songTime = getSongDuration(info);
        }
        int queueType = info.queueSingType;
        SongInfo2.QueueSingType present = SongInfo2.QueueSingType.QueueSingType_Present;
        if (queueType != present.getValue()) {
            SongListManager.getInstance().addSongHistory(info.toCacheEntry());
        }
        if (info.queueSingType != present.getValue()) {
            SongDownloadManager.getInstance().startSongById(info.getSongId());
        }
        if (!isRoomManager(currentUserId) && info.queueSingType != present.getValue()
                && (!info.hasVideo() || info.hasVideo() && info.mvState == 1)
                && (getRoomInfo() != null && info.songTime > getRoomInfo().viewCount || info.songTime <= 0.0)) {
            showAlertDialog(activity, AppUtils.getStringRes(R.string.add_song_exceed_len));
            return;
        }
        AppLog.logKlog("非游戏模式排麦");
        handleSongCount(info);
        Intent intent = new Intent(activity, LiveActivity.class);
        // An existing LiveActivity is brought forward instead of stacked again.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    /**
     * Gift effect with the monitor flag from checkKtvUserState.
     */
    private void notifyGiftEffect(GiftMessage message) {
        if (roomStateListener != null) {
            roomStateListener.onAdminChanged(message, checkKtvUserState(AppUtils.parseIntSafe(message.getGiftCount()), message.getGiftId()));
        }
    }

    /**
     * 开始计票，延时后票数不足时调用pausePlayback
     */
    private void startSkipCheck(String userId) {
        // Auto-skip for the current user's own song, when the room enables it with mode 1 or 2.
        // After autoSkipDelay seconds, and only if the same song (same timestamp) is still
        // current: mode 2 pauses when the votes are below the threshold, and mode 1 pauses when
        // votes divided by audience size are below threshold percent. Example: threshold 30, 20
        // listeners and 5 votes give 0.25 < 0.30, so playback pauses. With no listeners the float
        // division gives NaN or infinity, and nothing pauses.
        voteCount = 0;
        if (getRoomInfo() != null && getRoomInfo().autoSkipEnabled && userId != null
                && userId.equals(AccountDbManager.getInstance().getCurrentUserId())
                && (getRoomInfo().autoSkipMode == 1 || getRoomInfo().autoSkipMode == 2)) {
            int delay = getRoomInfo().autoSkipDelay * 1000;
            SongList song = currentSong;
            if (song == null) {
                return;
            }
            long songTimestamp = song.getTimestamp();
            mainHandler2.postDelayed(new Runnable() {
                @Override
                public void run() {
                    RoomDetail roomInfo = LiveRoomManager.this.getRoomInfo();
                    SongList current = LiveRoomManager.this.currentSong;
                    if (roomInfo != null && current != null && songTimestamp == current.getTimestamp()) {
                        int threshold = roomInfo.autoSkipThreshold;
                        int skipMode = roomInfo.autoSkipMode;
                        if (skipMode != 1) {
                            // 按票数
                            if (skipMode == 2 && LiveRoomManager.this.voteCount < threshold) {
                                LiveRoomManager.this.pausePlayback();
                            }
                        } else if ((float) LiveRoomManager.this.voteCount / LiveRoomManager.this.audienceList.size() < threshold / 100.0F) {
                            // 按百分比
                            LiveRoomManager.this.pausePlayback();
                        }
                    }
                }
            }, delay);
        }
    }
    private static int activeCount;
    LotteryManager lotteryManager;
    private FigureDialog figureDialog;
    private long joinTimeout;
    private long exitTimeout;
    private long heartbeatInterval;
    private int maxRetryCount;
    private int maxQueueSize;
    private String roomKey;
    public RoomData roomData;
    private int errorCount;
    private TimerListener timerListener;
    private LiveStreamer streamer;
    private LivePopupDialog popupDialog;
    private MuteManager roomUserStore;
    /**
     * The same list as blockedNames.
     */
    private final ArrayList<String> downloadingUrls = blockedNames;

    private void sendMessageToView(GiftMessage message) {
        if (roomStateListener != null) roomStateListener.onUserFollowed(message);
    }

    /**
     * Runs on the main thread through handleSongAdd when a song starts. Chorus member names are
     * added to the start text. For another user's video song, audio stays muted unless the room
     * info's muted flag is set or the song's singMode is 1; own songs, audio songs and no song
     * unmute. A new fashion dialog replaces any open one. The listener is then told, the switch
     * notice goes out and the skip check starts.
     */
    private void startSong(UserInfo2 userInfo2, String key, GiftMessage message, SongInfo2 info, boolean needShowFashionDialog) {
        SongList songList = currentSong;
        if (roomStateListener != null) {
            if (songList != null) {
                if (userInfo2 != null) {
                    songList.setSourceTag(userInfo2.getHeadDress());
                    songList.sequence = userInfo2.headDressType;
                }
                this.addSongNames(songList.getTagList());
                if (songList.getIncludeIds() != null && songList.getIncludeIds().size() > 0) {
                    String includeNames = joinSongNames(songList.getIncludeIds());
                    if (includeNames.length() > 0) {
                        key = key + "," + includeNames;
                    }
                    message.setMsgContent(AppUtils.getStringRes(R.string.system_msg) + key + AppUtils.getStringRes(R.string.start_song) + "《" + info.getSongName() + "》");
                }
                if (currentUserId != null && !songList.getUserId().equals(currentUserId) && info.hasVideo()) {
                    if (getRoomInfo() != null && getRoomInfo().muted) {
                        setMute(false);
                    } else {
                        if (info.singMode == 1) {
                            setMute(false);
                        } else {
                            setMute(true);
                        }
                    }
                } else {
                    setMute(false);
                }
            } else {
                setMute(false);
            }

            if (needShowFashionDialog && TextUtil.isNotBlank(info.fashionShowImageUrl)) {
                if (figureDialog != null) {
                    figureDialog.dismiss();
                    figureDialog = null;
                }
                int showType = info.fashionShowBgIsCoverShow ? 2 : 1;

                Activity activity = liveActivity == null ? ActivityStackManager.getInstance().getTopActivity() : liveActivity;
                figureDialog = new FigureDialog(activity, info.fashionShowBgUrl, info.fashionShowImageUrl, info.fashionShowBgUrl, info.fashionShowBgPlayId, showType, true);
                figureDialog.setLiveInfo(true, info.getSongName(), info.getLiveUserName());
                figureDialog.show();
            }
            roomStateListener.onSpeakerAdded(songList, message);
            sendSongSwitchNotice();
        }
        startSkipCheck(info.getLiveId());
        refreshPanel();
    }


    /**
     * Null or empty ids are ignored.
     */
    private void removeUserFromCache(String id) {
        if(id == null || id.length() <= 0)
            return;

        userCache.remove(id);
    }

    public void sendMessageToViewOnce(GiftMessage message) {
        RoomStateListener listener = roomStateListener;
        if(listener != null)
        {
            listener.onUserFollowed(message);
        }
    }

    /**
     * Posted by onStopSing. The listener gets the stopped song rebuilt from the queue entry, and
     * the singer's own client reports the stop with elapsed as singTime and the loud and quiet
     * sample counts.
     */
    private void reportSongStop(QueueSong item, GiftMessage message, SongInfo2 info) {
        RoomStateListener listener = roomStateListener;
        if (listener != null) {
            listener.onSpeakerMoved(buildCurrentSong(item), message);
            if (currentUserId != null && currentUserId.equals(info.getLiveId())
                    && getRoomInfo() != null) {
                int musicLength, microphoneLength;
                VolumeMonitor volumeMonitor = getRoomInfo().limits;
                if (volumeMonitor != null) {
                    musicLength = volumeMonitor.getQuietCount();
                    microphoneLength = volumeMonitor.getLoudCount();
                } else {
                    musicLength = 0;
                    microphoneLength = 0;
                }
                int sourceType = info.getSourceType();
                String songId = (sourceType == 3) ? "-1" : info.getSongId();
                double songDuration = getInstance().getSongDuration(info);

                String builder = "userId=" + currentUserId +
                        "&roomId=" + getCurrentSingerId() +
                        "&type=" + "onStopSing" +
                        "&singTime=" + elapsed +
                        "&songTime=" + songDuration +
                        "&iid=" + info.getCreateTime() +
                        "&songId=" + songId +
                        "&songType=" + sourceType +
                        "&score=" + 80 +
                        "&vocalCount=" + microphoneLength +
                        "&noVocalCount=" + musicLength +
                        "&has_ear=" + (SplashAdLoader.getInstance().adShown ? 1 : 0) +
                        "&erBack=" + (AppUtils.isErPhoneSet() ? 1 : 0);
                SpeechTaskManager.TaskMetrics speechReportEntity = getSpeechCallback().get();
                if (speechReportEntity != null){
                    builder=builder+ "&ss=" + speechReportEntity.getMetricState()+ "&gc=" +speechReportEntity.getNeedTaskCount()+ "&nc=" +speechReportEntity.getLineCount()+ "&sc=" +speechReportEntity.getMetricLineCount()+ "&sv=" +String.format(Locale.US, "%.2f",speechReportEntity.getMetricTime());
                    getSpeechCallback().set(null);
                }
                ReportManager.getInstance().reportKLiveAsync(builder);
            }
        }
    }

    private void onSongProgress(float seconds) {
        if (AppUtils.notifyEnabled && getRoomInfo() != null && getRoomInfo().muted) {
            SongInfo2 info = this.getCurrentRoomSong();
            if (info != null) {
                info.hasVideo();
            }
        }
    }

    /**
     * what 0 means the server allowed the deletion, so the engine deletes the song; otherwise the
     * server's message is shown. The progress dialog closes either way.
     */
    private void handleDeleteSongResult(Message result, long songId) {
        if (result.what == 0) {
            okeLive.delSong(songId);
        } else {
            IosAlertDialog.showOnUiThread(result.obj.toString());
        }
        ToastDialogHelper.dismissProgressDialog();
    }

    private void showMessageInView(GiftMessage message) {
        RoomStateListener listener = roomStateListener;
        if(listener != null)
        {
            listener.onGiftSent(message,null);
        }
    }

    /**
     * Runs on the worker thread from deleteSong because the permission check blocks. id2 is the
     * song's user.
     */
    private void deleteSongAsync(long songId, long id2) {
        String key = getCurrentSingerId();
        RoomApi api = new RoomApi();
        Message result = api.checkDeleteSongPermission(key, songId, id2, 0);
        HeroApplication.postToMainThread(() -> handleDeleteSongResult(result, songId));
    }

    /**
     * Called on a new thread from onUserEnter to apply the entering user's mute state.
     */
    private void onUserRemoved(QueueUser user) {
        MuteManager store = retryLimit;
        if(store != null)
        {
            store.syncMuteStatus(user);
        }
    }

    /**
     * Tells the screen that a user left.
     */
    private void showUserInView(QueueUser user) {
        RoomStateListener listener = roomStateListener;
        if (listener != null) {
            listener.onQueueUpdated(null, user);
        }
    }

    /**
     * Same as handleDeleteSongResult, but the engine removes a user.
     */
    private void handleDeleteUserResult(Message result, String userId) {
        if (result.what == 0) {
            okeLive.deleteUser(Long.parseLong(userId));
        } else {
            IosAlertDialog.showOnUiThread(result.obj.toString());
        }
        ToastDialogHelper.dismissProgressDialog();
    }

    private void refreshUserList2() {
        RoomStateListener listener = roomStateListener;
        if(listener != null){
            listener.onIdsUpdated(this.getPendingIds());
        }
    }

    /**
     * Records when the current user was removed from this room, in the KURO_OK_BE_INFO preference.
     * The preference holds a JSON object keyed by user id, whose values are arrays of one-entry
     * objects mapping a room id to a time in milliseconds. An existing entry for the room is
     * overwritten; otherwise one is appended. Example: {"7":[{"100":t1}]} after removal from room
     * 200 becomes {"7":[{"100":t1},{"200":t2}]}. isOkBeValid reads it.
     */
    private void recordUserTimestamp(String uid) {
        if (uid == null) return;

        String cached = PrefsHelper.getStringPref("KURO_OK_BE_INFO", null);
        if (cached == null) cached = "";

        String roomId = null;
        if (getRoomInfo() != null) {
            roomId = getRoomInfo().sourceKey;
        }
        if (roomId == null){
            return;
        }
        try {
            JSONArray jsonArr;
            JSONObject jsonObj;
            if ("".equals(cached)) {
                jsonArr = new JSONArray();
                JSONObject roomObj = new JSONObject();
                roomObj.put(roomId, System.currentTimeMillis());
                jsonArr.put(roomObj);
                jsonObj = new JSONObject();
                jsonObj.put(uid, jsonArr);
                cached = jsonObj.toString();
            } else {
                jsonObj = new JSONObject(cached);
                if (!jsonObj.isNull(uid)) {
                    jsonArr = jsonObj.getJSONArray(uid);
                    if (jsonArr != null && jsonArr.length() > 0) {
                        boolean put = false;
                        for (int i = 0; i < jsonArr.length(); i++) {
                            JSONObject obj = jsonArr.getJSONObject(i);
                            if (obj == null) continue;
                            if (!obj.isNull(roomId)){
                                obj.put(roomId, System.currentTimeMillis());
                                put = true;
                                break;
                            }
                        }
                        if (!put) {
                            JSONObject obj = new JSONObject();
                            obj.put(roomId, System.currentTimeMillis());
                            jsonArr.put(obj);
                            jsonObj.put(uid, jsonArr);
                        }
                    }
                } else {
                    jsonArr = new JSONArray();
                    JSONObject roomObj = new JSONObject();
                    roomObj.put(roomId, System.currentTimeMillis());
                    jsonArr.put(roomObj);
                    jsonObj.put(uid, jsonArr);
                }
                cached = jsonObj.toString();
                if (cached == null) return;
            }
            PrefsHelper.putStringPref("KURO_OK_BE_INFO", cached);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * userData holds UTF-8 profile JSON. The user id and level name are filled in from the queue
     * entry, and bad data yields null.
     */
    private UserInfo2 parseUserFromQueue(QueueUser queueUser) {
        if(queueUser != null && queueUser.userData != null)
        {
            UserInfo2 userInfo2 = null;
            try
            {
                userInfo2 = UserInfo2.fromJson(new String(queueUser.userData, "UTF-8"));
                if(userInfo2 != null)
                {
                    userInfo2.setUserId("" + queueUser.userId);
                    userInfo2.setUserLevel(getQueueManager().getLevelName(userInfo2.getUserLiveLevel()));
                }
            }
            catch(Exception e)
            {
               e.printStackTrace();
            }
            return userInfo2;
        }
        return null;
    }
    /**
     * Runs on the worker thread from deleteUser because the kick permission check blocks. The id
     * must parse as a long.
     */
    private void deleteUserAsync(String id) {
        String key = getCurrentSingerId();
        RoomApi api = new RoomApi();
        Message result = api.checkKickPermission(key, Long.parseLong(id));
        HeroApplication.postToMainThread(() -> handleDeleteUserResult(result, id));
    }
    /**
     * Closes the loading dialog, then the live page.
     */
    private static void finishLive(LiveMainActivity activity) {
        activity.dismissLoadingDialog();
        activity.finish();
    }

    /**
     * Runs inside the background task: arg1 is 1 when the blacklist check returns and 0 when it
     * throws.
     */
    private static Message sendChatMessage(GiftMessage message, LiveRoomManager manager) {
        Message result = Message.obtain();
        try {
            BlacklistManager.Companion.getInstance().checkBlacklist(message.getUserId());
            result.arg1 = 1;
        } catch (Exception e) {
            e.printStackTrace();
            result.arg1 = 0;
        }
        return result;
    }

    /**
     * Posted 50 ms after a new user list. The listener refreshes, and the car ids refresh only
     * when they were rebuilt. A running lottery is closed when its winner is no longer among the
     * users.
     */
    private void refreshQueueUsers(boolean refreshIds, QueueUser[] users) {
        RoomStateListener listener = roomStateListener;
        if (listener != null) {
            listener.onUserListUpdated(null);
            if (refreshIds) {
                roomStateListener.onIdsUpdated(getPendingIds());
            }
        }

        boolean winedOut= true;
        LotteryManager lotteryManager2 = lotteryManager;
        if (lotteryManager2 != null && lotteryManager2.isEnabled() && !lotteryManager.getLotteryId().isEmpty()){
            for (QueueUser user : users) {
                if(lotteryManager.getRewardUserId().equals(""+user.userId)){
                    winedOut=false;
                    break;
                }
            }
            if(winedOut){
                lotteryManager.dismissLottery();
            }
        }

        refreshPanel();
    }


    /**
     * The send step of sendPrivateSongMessage. The background result is not consulted.
     */
    private void sendIfActive(GiftMessage message, LiveRoomManager manager, Message result) {
        if (manager.destroyed) return;
        sendOrQueueMessage(message);
    }

    /**
     * On the singer's own client, in rooms with showOnlineCount and roomMode 3, broadcasts a
     * type-3 message with msg id "1". Its giftTime is the listener's online count, or giftId "0"
     * is set when no listener is attached.
     */
    private void sendSongSwitchNotice() {
        SongList songList = currentSong;
        if (songList != null && currentUserId != null && currentUserId.equals(songList.getUserId()) && getRoomInfo() != null && getRoomInfo().showOnlineCount && getRoomInfo().roomMode == 3) {
            GiftMessage message = new GiftMessage();
            message.setMsgId("1");
            message.setType(3);

            RoomStateListener listener = roomStateListener;
            if(listener != null)
            {
                message.setGiftTime(String.valueOf(listener.getOnlineCount()));
            }
            else
            {
                message.setGiftId("0");
            }
            message.setMsgContent("");
            sendChatMsg(message);
        }
    }

    /**
     * Adds each id to the front of the room user list in turn, so the last id ends up first.
     */
    private void addSongNames(ArrayList<String> includeIds) {
       if(includeIds != null && includeIds.size() > 0){
           for(int i = 0; i < includeIds.size(); i++)
           {
               addSongName(includeIds.get(i));
           }
       }
    }

    /**
     * Stores the speech metrics for the next stop or next-song report and logs them. Returns null
     * as the Kotlin Unit result.
     */
    private Unit onSingMetrics(SpeechTaskManager.TaskMetrics speechReportEntity) {
        if(speechReportEntity!=null){
            getSpeechCallback().set(speechReportEntity);
            String content="metricState:"+speechReportEntity.getMetricState()+" lineCount:"+speechReportEntity.getLineCount()+" taskCount:"+ speechReportEntity.getNeedTaskCount()+" complateCount:"+ speechReportEntity.getCompleteLineCount()+" metriCount:"+ speechReportEntity.getMetricLineCount();
            AppLog.logChunked("stopSing", content);
        }
        return null;
    }

    /**
     * Puts the user at the front of the room user list, using a placeholder built from the id when
     * the profile is unknown. Blank ids are ignored, and the same user may appear more than once.
     */
    private void addSongName(String uid) {
        if(uid != null && uid.trim().length() > 0) {
            UserInfo2 userInfo = findRoomUser(uid, null);
            if (userInfo != null) {
                bitmapLock.lock();
                this.roomUsers.add(0, userInfo);
                bitmapLock.unlock();
            } else {
                bitmapLock.lock();
                this.roomUsers.add(0, new UserInfo2( uid, false));
                bitmapLock.unlock();
            }
        }
    }

    /**
     * Announces that a singer gave up, with a host-specific text for Present songs. If the song is
     * the current one, or no song is current, the current song and the mute state are cleared. The
     * popup closes and the listener is told on the main thread.
     */
    private void giveUpSong(QueueSong queueSong) {
        SongInfo2 song = parseSong(queueSong);
        if(song == null){
            return;
        }

        GiftMessage message = new GiftMessage();
        message.setType(0);
        message.setUserId(song.getLiveId());

        String reqUserName = song.getLiveUserName();
        if(reqUserName == null){
            UserInfo2 userInfo = findRoomUser(song.getLiveId(), null);
            if(userInfo != null){
                reqUserName = userInfo.getNickName();
            }
        }
        if(reqUserName == null){
            reqUserName = "排麦者";
        }
        ArrayList<String> txtKeyList = new ArrayList<>();
        txtKeyList.add(reqUserName);
        ArrayList<Integer> keyColorList = new ArrayList<Integer>();
        keyColorList.add(AppUtils.getColorCompat(R.color.live_chat_system_msg_color));
        ArrayList<String> keyIdList = new ArrayList<String>();
        keyIdList.add(song.getLiveId());
        message.setUserlvArrays(new ArrayList<Integer>());
        message.setKeyArrays(txtKeyList);
        message.setKeyColorArrays(keyColorList);
        message.setLinkKeyArrays(keyIdList);
        if(song.queueSingType == SongInfo2.QueueSingType.QueueSingType_Present.getValue()){
            message.setMsgContent(TextUtil.concat(AppUtils.getStringRes(R.string.system_msg),reqUserName,"放弃主持"));
        }else{
            message.setMsgContent(AppUtils.getStringRes(R.string.system_msg)+reqUserName+AppUtils.getStringRes(R.string.give_up_song)+"《"+song.getSongName()+"》");
        }


        if(currentSong == null || song.getCreateTime() == currentSong.getTimestamp()){
            clearCurrentSong(song);
            MuteManager store = retryLimit;
            if(store != null){
                store.reset();
            }
        }

        mainHandler2.post(new Runnable() {
            @Override
            public void run() {
                if(popupDialog != null && popupDialog.isShowing()){
                    popupDialog.dismiss();
                    popupDialog = null;
                }
                if(roomStateListener != null){
                    roomStateListener.onUserMuted(message);
                }
            }
        });
    }

    /**
     * Downloads to a .tmp file and moves it into place only on result code 1, so a partial
     * download never replaces the target. The list entry is removed whatever the outcome.
     */
    private void downloadFile(String targetPath, String url) {
        try {
            String str3 = TextUtil.concat(targetPath, ".tmp");
            int code = new FileDownloader(null).resumeDownload(url, str3);
            if (code == 1) {
                DataCacheUtil.INSTANCE.moveFile(str3, targetPath);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        downloadingUrls.remove(url);
    }

    /**
     * Main-thread end of requestSongDelete once permission is granted: sends the link-mic request
     * for the seat, then closes the progress dialog.
     */
    private void requestLyrics(long id) {
        OkeLive live = okeLive;
        if (live != null) {
            live.reqLm(id);
        }
        ToastDialogHelper.dismissProgressDialog();
    }

    /**
     * Tells the queue panel to redraw.
     */
    private void refreshPanel() {
        TimerListener listener = timerListener;
        if(listener != null)
        {
            listener.onQueueChanged();
        }
    }


    /**
     * Posted 3 seconds after leaveRoom for performers. If the page is still open, it closes
     * without waiting any longer for the engine.
     */
    private void onRoomTimeout() {
        LiveMainActivity activity = liveActivity;
        if(activity != null && !activity.isFinishing()){
            AppLog.logKlog("房间退出超时，直接断开");
            liveActivity.dismissLoadingDialog();
            liveActivity.finish();
        }
    }

    /**
     * Builds a type-4 message from the template only to get its text. That text then goes out as a
     * new chat from the current user to revUserId through sendUserMessage, with the current time
     * as its extra tag. A listener must be attached.
     */
    private void sendSongMessage(String content, String sendUserId, String sendUserName, int sendUserLevel, String revUserId, String revUserName, int revUserLevel, String extra, String template) {
        RoomStateListener listener = roomStateListener;
        if(listener != null){
            GiftMessage message = new GiftMessage();
            message.setType(4);
            message.setSendUserId(sendUserId);
            message.setSendUserName(sendUserName);
            message.setSendUserLevel(""+sendUserLevel);
            message.setUserId(revUserId);
            message.setRevUserName(revUserName);
            message.buildMessage(template,content);
            ArrayList<String> txtKeyList = new ArrayList<String>();
            txtKeyList.add(sendUserName);
            txtKeyList.add(revUserName);
            message.setKeyArrays(txtKeyList);
            ArrayList<Integer> keyList = new ArrayList<Integer>();
            keyList.add(sendUserLevel);
            keyList.add(revUserLevel);
            message.setUserlvArrays(keyList);
            sendUserMessage(message.getMsgContent(),revUserId,revUserName,String.valueOf(System.currentTimeMillis()),revUserLevel,false);
        }
    }

    /**
     * During a solo song (count 0), the current song is rebuilt from the first entry of the new
     * queue list.
     */
    private void updateCurrentSong(QueueSong[] queueSongs) {
        if (currentSong != null && currentSong.getCount() == 0 &&
                queueSongs != null && queueSongs.length > 0) {
            SongList songList = buildCurrentSong(queueSongs[0]);
            currentSong = songList;
        }
    }

    /**
     * Comma-joined nicknames of the given users, skipping users without an icon or a nickname.
     */
    private String joinSongNames(ArrayList<String> idList) {
        StringBuilder builder = new StringBuilder();
        ArrayList<UserInfo2> users = getUsers(idList);
        if (users != null && users.size() > 0) {
            for (UserInfo2 info : users) {
                if(info.getIconUrl() != null && info.getNickName() != null) {
                    if (builder.length() <= 0) {
                        builder.append(info.getNickName());
                    } else {
                        builder.append(",");
                        builder.append(info.getNickName());
                    }
                }
            }
        }
        return builder.toString();
    }

    private void handleSongCount(SongInfo2 info) {
        // Room managers add the song directly, at a position chosen by singType.
        // Others store it as pendingSong and request the song count first.
        if (isRoomManager(currentUserId)) {
            if (info.getSingType() == 0) {
                addSongTop(info);
            } else {
                addSongToTop(info);
            }
        } else {
            OkeLive live = okeLive;
            if(live != null){
                live.requestSongCount();
            }
            pendingSong = info;
            // For non-managers, onGetSongCount is also called right away with the value from
            // getUserLevel, so the add goes through only when that value is below 1.
            int level = getInstance().getUserLevel(CurrentUser.INSTANCE.getUserId());
            onGetSongCount((short) level);
        }
    }

    /**
     * Main-thread end of the add request. Success goes on to requestSing. Code 2 opens login;
     * otherwise the server text, or a generic failure toast, is shown.
     */
    private void onSongRequestResult(boolean success, Activity activity, SongInfo2 info, RawResponse response) {
        ToastDialogHelper.dismissProgressDialog();
        if (success) {
            requestSing(activity, info);
            return;
        }
        if (response == null || response.message == null || response.message.trim().length() <= 0) {
            ToastDialogHelper.showFailToast("点歌失败");
        } else if (response.code == 2) {
            LoginManager.getInstance().showLoginOnUiThread(response.message);
        } else {
            ToastDialogHelper.showFailToast(response.message);
        }
    }

    /**
     * Runs on the worker thread from requestLinkMic. Both ids are parsed as ints, and the link-mic
     * permission check blocks. If allowed, requestLyrics sends the request; if refused, only the
     * progress dialog closes.
     */
    private void requestSongDelete(long songId) {
        int singerId = 0;
        int userId = 0;
        if (getCurrentSingerId() != null) {
            singerId = Integer.parseInt(getCurrentSingerId());
        }
        if (this.currentUserId != null) {
            userId = Integer.valueOf(this.currentUserId);
        }
        boolean permission = new RoomApi().checkLinkMicPermission(singerId, userId);
        if (permission) {
            HeroApplication.postToMainThread(() -> requestLyrics(songId));
        } else {
            HeroApplication.postToMainThread(() -> closeProgress());
        }
    }

    /**
     * Shows loading, starts the 2-second timeout and sends the request on a new thread;
     * startTimeoutCountdown describes how the two race.
     */
    private void startSongRequest(Activity activity, SongInfo2 info) {
        ToastDialogHelper.showLoadingDialog(activity,null);

        // 点歌超时
        mainHandler= new Handler(Looper.getMainLooper());
        startTimeoutCountdown(activity, info);

        //正常点歌
        new Thread(() -> requestSongOnServer(info, activity)).start();
    }

    /**
     * success starts true, so a null response also counts as accepted. Code 0 stores the speech
     * request id and sets isOrgSongOpen when the payload's "hoo" is 1. failed is set in every
     * case, and the result is posted only when the timeout has not already fired.
     */
    private void requestSongOnServer(SongInfo2 info, Activity activity) {
        AppLog.getInstance().logDebug("正常点歌 1");
        RoomApi roomApi = new RoomApi();
        RawResponse response = null;
        boolean success = true;
        try {
            failed = false;
            info.songTime = getSongDuration(info);
            String singer = info.singer != null ? info.singer : "";
            response = SongLyricFetcher.fetchSongLyric(roomApi,this.getCurrentSingerId(),info.getSongId(),info.getSongName(),singer, info.songTime, info.getSourceType(),getRoomInfo().visible);
            AppLog.getInstance().logDebug("正常点歌 2");
            if(response != null){
                if(response.code != 0){
                    success = false;
                }else{
                    if (response.requestId != null) {
                        info.speechP = response.requestId;

                        AppLog.logKlog("info.speechP:" + info.speechP);
                    }
                    JSONObject jsonObject = response.payload;
                    if (jsonObject != null) {
                        info.isOrgSongOpen = JsonUtil.getJsonInt(jsonObject,"hoo") == 1;
                    }
                    success = true;
                }
            }
        } catch (Exception e) {
            // an exception still reports the request as done, below
        } finally {
            failed = true;
            if (retrying) {
                retrying = false;
                AppLog.getInstance().logDebug("正常点歌 4");
            } else {
                AppLog.getInstance().logDebug("正常点歌 3");
                boolean result = success;
                RawResponse finalResponse = response;
                HeroApplication.postToMainThread(() -> onSongRequestResult(result, activity, info, finalResponse));
            }
        }
    }

    /**
     * Chat record shown as a mic-style line on the room screen.
     */
    private void sendChatRecord(GiftMessage message) {
        RoomStateListener listener = roomStateListener;
        if(listener != null)
        {
            listener.onUserMicOn(message);
        }
    }

    /**
     * Builds a SongList from an engine queue entry. The timestamp is the create time (iid),
     * description the singer name, group the song id, owner name the singer icon and category the
     * song name. A known singer's profile then overrides the name, level name, version, platform
     * and head dress. Returns null when the entry cannot be parsed.
     */
    private SongList buildCurrentSong(QueueSong item) {
        SongInfo2 info = parseSong(item);
        if (info == null) return null;

        SongList songList = new SongList();
        songList.queueRef = info;
        songList.setTimestamp(info.getCreateTime());
        songList.setDescription(info.getLiveUserName());
        songList.setGroup(info.getSongId());
        songList.setOwnerName(info.getLiveUserIcon());
        songList.setUserId(info.getLiveId());
        songList.setCategory(info.getSongName());
        songList.setPageSize(info.getLrcType());
        songList.setMode(info.getSourceType());

        songList.setTagList(toStringList(item.prioirtyUsers));

        songList.setUserInfo(info.getActorUserInfo());
        songList.setCount(info.getSingType());
        songList.skipCount = item.prioirtyCount;
        songList.queueType = info.queueSingType;

        LevelManager levelManager = queueManager;
        if (levelManager != null) {
            String sing_version = levelManager.getLevelName(info.getLiveUserKlv());
            songList.setVersionName(sing_version);
        }

        UserInfo2 actor = findRoomUser(info.getLiveId(), null);
        if (actor != null) {
            songList.setDescription(actor.getNickName());
            if (queueManager != null && actor.getUserLiveLevel() > 0) {
                String versionName = queueManager.getLevelName(actor.getUserLiveLevel());
                songList.setVersionName(versionName);
            }
            if (actor.getSdkVersion() != null && actor.getSdkVersion().length() > 0) {
                songList.setAppVersion(actor.getSdkVersion());
            }
            if (actor.getClientPlatform() != null && actor.getClientPlatform().length() > 0) {
                songList.setPlatformType(actor.getClientPlatform());
            }
            songList.setSourceTag(actor.getHeadDress());
            songList.sequence = actor.headDressType;
        }
        applyReqLmInfo(item, songList);
        return songList;
    }

    /**
     * what 0 lets the engine move to the next song; otherwise the server's message is shown.
     */
    private void handleNextSongResult(Message result) {
        if (result.what == 0) {
            okeLive.nextSong();
        } else {
            IosAlertDialog.showOnUiThread(result.obj.toString());
        }
        ToastDialogHelper.dismissProgressDialog();
    }
    /**
     * True between onEnterSuccess and onDisConnected. checkSongReady, stopSing, onNetworkChanged
     * and isStarted read it.
     */
    private boolean connected2;
    LotteryManager cache;

    /** The room's lottery manager, made on first use; lotteryManager names the same one. */
    public LotteryManager getCache() {
        if (cache == null) {
            cache = new LotteryManager();
            lotteryManager = cache;
        }
        return cache;
    }

    /**
     * The listener is saved before destroy clears it, so the leave callback still reaches the
     * screen.
     */
    private void resetSession() {
        RoomStateListener rsListener = roomStateListener;
        getInstance().destroy();
        clearInstance();

        if (rsListener != null) {
            rsListener.onLeaveRoom();
        }
    }

    /**
     * Local audio is always unmuted here. When muted is false, a type-10 MUTE_OFF goes to everyone
     * (receiver "-1"), and dispatchMessage on the other clients turns it into a mute state change
     * for the sender.
     */
    public void setMuteLocal(boolean muted) {
        setMute(false);
        if (!muted) {
            GiftMessage message = new GiftMessage();
            message.setType(10);
            message.setSendUserId(currentUserId);
            message.setUserId("-1");
            message.setMsgContent("MUTE_OFF");
            sendOkeMsg(message);
        }
    }

    public String getSongTitle() {
        return currentSong == null ? null : currentSong.getGroup();
    }

    /**
     * In challenge rooms (enabledFlag set, step 3) the fail time is the engine position, but at
     * least maxCount: position 42 with maxCount 60 reports 60. The paused flag makes onStopSing
     * write the challenge-failure text.
     */
    public void pausePlayback() {
        paused = true;
        if (getRoomInfo() != null) {
            if (getRoomInfo().enabledFlag && getRoomInfo().step == 3) {
                if (this.okeLive != null) {
                    this.challengeFailTime = (int) this.okeLive.getPosition();
                    if (this.challengeFailTime < getRoomInfo().maxCount) {
                        this.challengeFailTime = getRoomInfo().maxCount;
                    }
                }
            }
        }
        stopSing();
    }

    /**
     * Song key of the current song, or 0 when none is current.
     */
    public long getSongId() {
        return currentSong != null ? currentSong.getTimestamp() : 0L;
    }

    /**
     * Needs the engine; there is no null check.
     */
    public void pauseBgm() {
        autoRetry = true;
        AppLog.logKlog("hostSingBgmIsPause     " + autoRetry);
        okeLive.switchBgMusiceOn(false);
    }

    public String getSongOwnerId() {
        return currentSong == null ? null : currentSong.getUserId();
    }

    /** True while the background music plays: resumeBgm clears the pause flag, pauseBgm sets it. */
    public boolean isNotMuted() {
        return !autoRetry;
    }

    public void resumeBgm() {
        autoRetry = false;
        AppLog.logKlog("hostSingBgmIsPause     " + autoRetry);
        okeLive.switchBgMusiceOn(true);
    }

    /**
     * Passes the accompaniment level to the engine; getAccompanyVolume reads it back.
     */
    public void setAccompanyVolume(float volume) {
        AppLog.logKlog("setAcommpanyVolume:" + volume);
        if (okeLive != null) {
            okeLive.setAcommpanyVolume(volume);
        }
    }

    /**
     * Uploads a chat image or file. Throws NetworkException when offline and returns null for a
     * blank path or on any failure. The packed bytes are encrypted with KCryptor before the post,
     * and parseVideoInfo reads the answer.
     */
    public DialogConfig uploadChatFile(final int type, final String path, final int extraParam) throws NetworkException {
        if (path == null || path.trim().length() == 0) {
            return null;
        }
        if (!NetworkClient.isNetworkAvailable()) {
            throw new NetworkException();
        }
        if (audioPlayer == null) {
            audioPlayer = new NetworkClient();
        }

        try {
            String apiUrl = UrlConfig.resolveApiUrl(ApiEndpoint.UPLOAD_CHAT_FILE);
            byte[] ret = buildImageBytes(type, path, extraParam);
            ret = KCryptor.encrypt(ret);
            String retStr = audioPlayer.sendPostForString(apiUrl, ret);
            return parseVideoInfo(retStr);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            audioPlayer = null;
        }
        return null;
    }

    /**
     * Closes a running lottery whose winner id equals the given id.
     */
    public void cancelSingRequest(Long songId) {
        if (cache != null && cache.isEnabled() && !cache.getLotteryId().isEmpty()
                && String.valueOf(songId).equals(cache.getRewardUserId())) {
            cache.dismissLottery();
        }
    }

    /**
     * 1 means list loop, 2 repeat one and 3 shuffle, and exactly one flag ends up set. Values
     * outside 1 to 3 change nothing. getSingMode reads the mode back.
     */
    public void setMixMode(int mode) {
        if (mode < 1 || mode > 3) {
            return;
        }

        audioPlayer2.setListLoop(mode == 1);
        audioPlayer2.setRepeatOne(mode == 2);
        audioPlayer2.setShuffle(mode == 3);
    }

    /**
     * Loads only when the map is null or empty, from the cached gift list.
     */
    public void loadGiftMap() {
        if (giftMap == null || giftMap.size() <= 0) {
            GiftListManager manager = new GiftListManager();
            manager.loadCachedGiftList();
            giftMap = new Hashtable<>(manager.getGiftMap());
            manager.clearPending();
        }
    }

    /*
     * 提供主持点歌功能
     */
    public void addHostSong() {
        // Adds a host (Present) pseudo-song with id "-100" named after the room's typeName.
        // addSong passes such songs straight to requestSing.
        if (!PermissionUtils.requestScenePermission(PermissionUtils.PermissionScene.KLive_AddSong, LiveRoomManager::ignoreDialog)) {
            return;
        }
        Activity activity = ActivityStackManager.getInstance().getTopActivity();

        SongInfo2 present = new SongInfo2();
        present.setSongId("-100");
        present.setSongName("主持麦序");
        present.singer = getRoomInfo().typeName;
        present.queueSingType = SongInfo2.QueueSingType.QueueSingType_Present.getValue();
        present.setSingType(0);
        present.setLiveUserName(getRoomInfo().typeName);
        present.setLiveUserIcon(AccountDbManager.getInstance().getHeadUrl(getRoomInfo().sourceTitle));
        present.setLiveUserKlv(getRoomInfo().position);

        getInstance().addSong(activity, present);
    }

    /**
     * The mute state's mic flag for the user blocks speaking and shows a toast.
     */
    public boolean checkNotBanned(String userId) {
        if (retryLimit.isMicMuted(userId)) {
            ToastDialogHelper.showShortToast("您已被主持人禁言");
            return false;
        }
        return true;
    }

    /**
     * Falls back to currentSong2 before singing starts. The queued song is looked up once by
     * timestamp and stored on the row, and a missing singer name is filled from the row's
     * description.
     */
    public SongInfo2 getCurrentRoomSong() {
        if (currentSong == null) {
            if (currentSong2 != null) {
                if (currentSong2.queueRef == null) {
                    currentSong2.queueRef = findSeatById(currentSong2.getTimestamp());
                }

                if (currentSong2.queueRef != null && currentSong2.queueRef.getLiveUserName() == null) {
                    currentSong2.queueRef.setLiveUserName(currentSong2.getDescription());
                }

                return currentSong2.queueRef;
            }
            return null;
        }

        if (currentSong.queueRef == null) {
            currentSong.queueRef = findSeatById(currentSong.getTimestamp());
        }
        if (currentSong.queueRef != null && currentSong.queueRef.getLiveUserName() == null) {
            currentSong.queueRef.setLiveUserName(currentSong.getDescription());
        }
        return currentSong.queueRef;
    }

    /**
     * Only the singer of the current song may change the mic state. With time 0 the room-wide flag
     * micMuted is updated too; onAcceptLm passes a user id in this same argument.
     */
    public void setAllMicMute(boolean isMute, long time) {
        if (
                !(currentUserId != null && currentSong != null && currentSong.getUserId() != null
                        && currentSong.getUserId().equals(currentUserId))
        ) {
            return;
        }
        if (time == 0) {
            micMuted = isMute;
        }
        okeLive.lmAllMicMute(isMute, time);
    }

    /**
     * Routes a parsed message to the screen. For gifts (type 2), a "q" list inside giftMsg limits
     * who sees it: q "11|22" becomes "|11|22|", so user 22 matches and user 2 does not. A gift to
     * the current singer whose "a" is above 0 also triggers onUserLeft.
     */
    public void dispatchMessage(final GiftMessage message) {
        if (message.getType() == 2 && currentUserId != null) {
            boolean doUi = true;

            try {
                JSONObject other = message.otherMsgContent;
                if (other != null && !other.isNull("giftMsg")) {
                    JSONObject giftMsg = other.getJSONObject("giftMsg");
                    String q = giftMsg.getString("q");
                    if (q != null && q.length() > 0) {
                        String qq = "|" + q + "|";
                        if (!qq.contains("|" + currentUserId + "|")) {
                            doUi = false;
                        }
                    }

                    if (currentSong != null && (currentSong.getUserId() != null) &&
                            currentSong.getUserId().equals(message.getUserId()) &&
                            !giftMsg.isNull("a") && giftMsg.getInt("a") > 0) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (roomStateListener != null) {
                                    roomStateListener.onUserLeft(message);
                                }
                            }
                        });
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (doUi) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (roomStateListener != null) {
                            roomStateListener.onUserFollowed(message);
                        }
                    }
                });
            }

            if (message.getUserId() == null || message.getSendUserId() == null) {
                return;
            }

            // 自己在唱时，只处理与演唱者或自己相关的礼物消息
            if ((currentSong != null && currentSong.getUserId() != null && currentSong.getUserId().equals(currentUserId))
                    || isInSingerList(currentUserId)) {
                if (currentSong == null || currentSong.getUserId() == null || !currentSong.getUserId().equals(message.getUserId())) {
                    if (!isInSingerList(message.getUserId())) {
                        if (!message.getSendUserId().equals(currentUserId)) {
                            if (!message.getUserId().equals(currentUserId)) {
                                return;
                            }
                        }
                    }
                }
            }

            // Effects show only when frameIndex is 0. Animation types 1, 3 and 4 go to the rank
            // path, and the others to the gift-effect path.
            if (getRoomInfo().frameIndex == 0) {
                if (message.getGiftAnimType() == 1 || message.getGiftAnimType() == 3 || message.getGiftAnimType() == 4) {
                    uiHandler.post(() -> showRankInfo(message));
                } else {
                    uiHandler.post(() -> notifyGiftEffect(message));
                }
            }
        } else if (message.getType() == 10 && message.getUserId().equals(currentUserId)
                && "MUTE_STATUS".equals(message.getMsgContent())) {
            // Type 10 MUTE_STATUS sent to the current user loads the whole mute table.
            HashMap<String, HashMap<String, Object>> data = message.dictMute;
            if (data != null) {
                retryLimit.loadMuteDic(data);
            }
        } else if (message.getType() == 10 && message.getUserId().equals("-1")
                && !message.getSendUserId().equals(currentUserId)
                && !"MUTE_STATUS".equals(message.getMsgContent())) {
            // A type-10 message from another user to everyone ("-1"), other than MUTE_STATUS:
            // MUTE_OFF unmutes the sender in the mute state, and any other text mutes them.
            if ("MUTE_OFF".equals(message.getMsgContent())) {
                onYoutubeStateChanged(false, message.getSendUserId());
            } else {
                onYoutubeStateChanged(true, message.getSendUserId());
            }

            mainHandler2.post(() -> sendMessageToView(message));
        } else {
            // All other message types go to the screen once.
            mainHandler2.post(() -> sendMessageToViewOnce(message));
        }
    }

    /**
     * Replaces the engine for a new signal address. Car ids are dropped first so the next user
     * list rebuilds them. The old engine loses its listener before release, so no late callback
     * reaches this manager. The new engine is bound to the top activity.
     */
    public void initPlayer(String signalAddr) {
        AppLog.getInstance().logDebug("orig aUrl = " + signalAddr);
        AppLog.getInstance().logDebug("aUrl = " + signalAddr);

        pendingLock.lock();

        if (pendingIds != null) {
            pendingIds.clear();
        }
        pendingIds = null;

        pendingLock.unlock();

        try {
            if (okeLive != null) {
                okeLive.setListener(null);
                okeLive.release();
            }
        } catch (Exception e) {
        }
        okeLive = null;

        okeLive = OkeLive.createOkeLive(this, ActivityStackManager.getInstance().getTopActivity());
        okeLive.setUrl(signalAddr);
        streamUrl = signalAddr;

        if (autoReconnectEnabled && AppUtils.isErPhoneSupported()) {
            okeLive.setPhoneMonitorOn(true);
        } else {
            okeLive.setPhoneMonitorOn(false);
        }
    }

    /**
     * Asks the user-info queue to fetch one user, sending that user's stored state (-1000 when
     * none) and the room id. isPlaying chooses the immediate start. Zero or negative ids are
     * ignored.
     */
    public void reportSongStat(long songId, String msg, boolean isPlaying) {
        if (songId <= 0) {
            return;
        }

        String sid = "" + songId;
        int status = -1000;
        String userId;

        if (micStates.get(sid) != null) {
            status = micStates.get(sid);
        }

        userId = getCurrentSingerId();

        if (isPlaying) {
            UserInfoQueue.keys.getInstance().startInstant(sid, userId, status, msg);
        } else {
            UserInfoQueue.keys.getInstance().start(sid, userId, status, msg);
        }
    }

    /**
     * The engine calls this value the amation volume; getSingerVolume reads it back.
     */
    public void setSingerVolume(float volume) {
        if (okeLive != null) {
            okeLive.setAmationVolume(volume);
        }
    }

    /**
     * Code 0 allows speaking, code 1 asks the user to log in with the server's text, and any other
     * code shows the text. Without room info a generic message is shown. Only code 0 returns true.
     */
    public boolean checkSpeakPermission() {
        if (bgmPlayer != null) {
            final int resultCode = bgmPlayer.code;
            if (resultCode == 0) {
                return true;
            } else if (resultCode == 1) {
                LoginManager.getInstance().showLoginOnUiThread(bgmPlayer.message);
            } else {
                IosAlertDialog.showOnUiThread(bgmPlayer.message);
            }
        } else {
            AppLog.getInstance().logDebug("进K歌房时，未拿到发言权限？");
            IosAlertDialog.showOnUiThread("暂时无法发言");
        }
        return false;
    }

    /**
     * Video rooms return the cached duration when it is set. Otherwise the song's time is filled
     * once from the video player or the engine and reused afterwards. No engine, or no queued
     * song, gives 0.
     */
    public double getDuration() {
        SongInfo2 alreadyQueueRef = null;
        if (currentSong != null) {
            alreadyQueueRef = currentSong.queueRef;
        }

        if (getRoomInfo() != null && getRoomInfo().videoMode && alreadyQueueRef != null) {
            if (alreadyQueueRef.hasVideo()) {
                if (cachedDuration != 0) {
                    return cachedDuration;
                }
            }
        }

        if (okeLive != null) {
            if (alreadyQueueRef != null) {
                //如果时间没有获取到，则根据不同播放模式获取时间
                if (alreadyQueueRef.songTime <= 0) {
                    if (chorusState != null) {
                        alreadyQueueRef.songTime = chorusState.getDuration();
                    } else {
                        alreadyQueueRef.songTime = okeLive.getDuration();
                    }

                }

                return alreadyQueueRef.songTime;
            } else {
                return 0;
            }
        }
        return 0;
    }

    /**
     * Needs a current song with a queued entry for its singer. State 3 is what onNextSong and
     * onDisConnected send.
     */
    public void reportPlayState(int paramInt) {
        SongInfo2 currentSong = findSongById(this.currentSong.getUserId());
        sendStatLog(paramInt, this.currentSong.getTimestamp(), this.currentUserId, this.currentSong.getCategory(), currentSong.singer);
    }

    /**
     * True only when a queue exists and the index lies inside it.
     */
    public boolean isIndexInQueue(int index) {
        boolean bResult = false;
        queueLock2.lock();
        if (queueItems != null) {
            if ((index >= 0 && index < queueItems.size())) {
                bResult = true;
            } else {
                bResult = false;
            }
        }
        queueLock2.unlock();
        return bResult;
    }

    /**
     * Report line "10|1|time|user|song|group|singer|state|version", with the time and version
     * URL-encoded. State 1 uploads through the safe path and other states asynchronously with type
     * 10. Errors are ignored.
     */
    protected void sendStatLog(int state, long songId, String userId, String groupId, String singer) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String appVersion = DeviceInfo.getAppVersionName();
            String timeEnc = URLEncoder.encode(sdf.format(new Date()), "UTF-8");
            String appVersionEnc = URLEncoder.encode(appVersion, "UTF-8");
            String msg = TextUtil.concat("10|1|", timeEnc, "|", userId, "|", songId, "|", groupId, "|", singer, "|", state, "|", appVersionEnc);
            if (state == 1) {
                ReportManager.getInstance().uploadRecordSafely(msg);
            } else {
                ReportManager.getInstance().uploadRecordAsync(msg, 10);
            }


        } catch (Exception ignored) {
        }
    }

    /**
     * True when there is no queue, or when the index is at or past the last slot: with 5 songs,
     * index 4 and above count as last.
     */
    public boolean isLastInQueue(long seatIndex) {
        boolean bResult = false;
        queueLock2.lock();
        if (queueItems == null || (seatIndex >= queueItems.size() - 1)) {
            bResult = true;
        }
        queueLock2.unlock();
        return bResult;
    }

    /**
     * First queued song by this singer that has link or chorus member ids.
     */
    public SongInfo2 findSongWithMembers(String userId) {
        SongInfo2 result = null;
        if (userId == null) {
            return null;
        }
        queueLock2.lock();
        if (queueItems != null && queueItems.size() > 0) {
            for (int i = 0; i < queueItems.size(); i++) {
                if (userId.equals(queueItems.get(i).getLiveId()) && queueItems.get(i).getUserIds() != null
                        && queueItems.get(i).getUserIds().size() > 0) {
                    result = queueItems.get(i);
                    break;
                }
            }
        }
        queueLock2.unlock();
        return result;
    }

    /**
     * Loads the gift map if needed; null for a null or unknown id.
     */
    public GiftItem getGiftById(String id) {
        loadGiftMap();
        if (id != null) {
            if (giftMap != null && giftMap.size() > 0) {
                return giftMap.get(id);
            }
        }
        return null;
    }

    /**
     * True for 90, 180 and 270 degree orientations. An unreadable file, or any other tag, counts
     * as not rotated, and sendPrivateMessage swaps width and height when this returns true.
     */
    public boolean isRotatedImage(String filePath) {
        ExifInterface exifInterface = null;
        int orientation = 0;
        try {
            exifInterface = new ExifInterface(filePath);
        } catch (IOException e) {
        }
        if (exifInterface != null) {
            int result = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            switch (result) {
                case -1:
                    orientation = 0;
                    break;
                case ExifInterface.ORIENTATION_NORMAL:
                    orientation = 0;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    orientation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    orientation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    orientation = 270;
                    break;
            }
        }
        if (orientation == 90 || orientation == 180 || orientation == 270) {
            return true;
        }
        return false;
    }

    /**
     * Ignored when the chat store is missing.
     */
    public void forwardMessage(BannerConfig msg) {
        if (danmakuManager != null) {
            danmakuManager.insert(msg);
        }
    }

    /**
     * Valid when the user's entry for the room named by okBeKey is newer than okBeHours; with
     * okBeHours 24 that is 86,400,000 ms. An expired entry is set to 0 and saved, and false is
     * returned. No record, or no key, also gives false.
     */
    public boolean isOkBeValid() {
        String okBeInfo = PrefsHelper.getStringPref("KURO_OK_BE_INFO", null);
        if (okBeInfo != null) {
            try {
                if (getRoomInfo() != null && getRoomInfo().okBeKey != null) {
                    boolean ok = false;
                    JSONObject value = new JSONObject(okBeInfo);
                    String userId = AccountDbManager.getInstance().getCurrentUserId();
                    String beUserId = getRoomInfo().okBeKey;
                    if (!value.isNull(userId)) {
                        JSONArray list = value.getJSONArray(userId);
                        if (list != null && list.length() > 0) {
                            for (int i = 0; i < list.length(); ++i) {
                                JSONObject user = list.getJSONObject(i);
                                if (user != null && !user.isNull(beUserId)) {
                                    long t = user.getLong(beUserId);
                                    if (System.currentTimeMillis() - t < (getRoomInfo().okBeHours * 60 * 60 * 1000)) {
                                        ok = true;
                                        break;
                                    } else {
                                        user.put(beUserId, 0);
                                        PrefsHelper.putStringPref("KURO_OK_BE_INFO", value.toString());
                                        return false;
                                    }
                                }
                            }
                        }
                    }
                    return ok;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return false;
    }

    /**
     * Reorders the engine's queue; without an engine nothing happens.
     */
    public void moveSong(long startIndex, long endIndex) {
        if (okeLive != null) {
            okeLive.moveSong(startIndex, endIndex);
        }
    }

    public void setKeyShift(int progress) {
        if (okeLive != null) {
            okeLive.setKey(progress);
        }

    }

    /** The playback speed asked for by the room page; the live engine has no speed control. */
    private float tempo = 1.0f;

    public void setTempo(float tempo) {
        this.tempo = tempo;
    }

    /**
     * The copy is taken under the lock.
     */
    public ArrayList<UserInfo2> copyUserList() {
        bitmapLock.lock();
        final ArrayList<UserInfo2> list = new ArrayList<>(roomUsers);
        bitmapLock.unlock();
        return list;
    }

    /**
     * Mutes locally and tells everyone with MUTE_ON (see setMuteLocal).
     */
    public void muteMic() {
        setMute(true);
        GiftMessage message = new GiftMessage();
        message.setType(10);
        message.setSendUserId(currentUserId);
        message.setUserId("-1");
        message.setMsgContent("MUTE_ON");
        sendOkeMsg(message);
    }

    /**
     * Clears the three caches. A GC is requested only when the animation cache had entries.
     */
    public void clearCache() {
        if (fileCache != null) {
            if (fileCache.size() != 0) {
                fileCache.evictAll();
                AppUtils.runGc();
                AppLog.getInstance().logDebug("清理缓存");
            }
        }

        clearBitmapCache();

        if (userCache != null && userCache.size() != 0) {
            userCache.evictAll();
        }
    }

    /**
     * The reverse of setMixMode; returns 1 when neither repeat-one nor shuffle is set.
     */
    public int getSingMode() {
        if (audioPlayer2.isRepeatOne()) {
            return 2;
        } else if (audioPlayer2.isShuffle()) {
            return 3;
        }

        return 1;
    }

    /**
     * Checks that a song can play before it is added: the room must be connected, the song present
     * and storage available, then a check per song type follows. Status or rating 5 without backup
     * flag 1 counts as ready at once. Otherwise the word or cached files must exist; status 3
     * reports a missing accompaniment and other statuses a missing song. SongBuilder status 2
     * needs its cached file. Unknown types fail.
     */
    public boolean checkSongReady(Object songData) {
        if (!connected2) {
            ToastDialogHelper.showWarningToast("房间已断开连接!");
            return false;
        }
        if (songData == null) {
            ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.song_no_exit));
            return false;
        }

        if (!SongFileUtils.isStorageAvailable()) {
            ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.sorry_no_sd));
            return false;
        }

        if (songData instanceof TrackDetail) {
            TrackDetail song = (TrackDetail) songData;
            if ((song.rating == 5 && song.bitDepth != 1)) {
                return true;
            }

            if (!SongFileUtils.hasWordFile(song.title, song.rating)) {
                if (song.rating == 3) {
                    ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.cant_find_accompany));
                } else {
                    ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.song_no_exit));
                }
                return false;
            }
        } else if (songData instanceof SongItem2) {
            SongItem2 asong = (SongItem2) songData;
            int status = asong.getStatus();

            if ((status == 5 && asong.backupFlag != 1)) {
                return true;
            }

            if (!SongFileUtils.hasWordFile(asong.getSongId(), status)) {
                if (status == 3) {
                    ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.cant_find_accompany));
                } else {
                    ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.song_no_exit));
                }
                return false;
            }
        } else if (songData instanceof MediaItem) {
            MediaItem song = (MediaItem) songData;
            if (!SongFileUtils.hasCachedFile(song.getTitle())) {
                ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.song_no_exit));
                return false;
            }
        } else if (songData instanceof SongBuilder) {
            SongBuilder song = (SongBuilder) songData;
            int status = song.status;
            SongItem2 asong = song.toSongItem();

            if ((status == 5 && asong.backupFlag != 1)) {
                return true;
            }

            if (status == 2) {
                if (!SongFileUtils.hasCachedFile(song.hash)) {
                    ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.song_no_exit));
                    return false;
                }
            } else if (!SongFileUtils.hasWordFile(song.hash, status)) {
                if (status == 3) {
                    ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.cant_find_accompany));
                } else {
                    ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.song_no_exit));
                }
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Closes the old list and returns the new one.
     */
    public HostBgMusicManager renewSeatControl() {
        if (audioPlayer2 != null) {
            audioPlayer2.close();
        }
        audioPlayer2 = new HostBgMusicManager();
        return audioPlayer2;
    }

    public void setMonitorVolume(float volume) {
        if (okeLive != null) {
            okeLive.setListenerVolume(volume);
        }
    }

    /**
     * Returns the last matching index, since the loop does not stop at a match; -1 when the song
     * is absent.
     */
    public int indexOfSong(long createTime) {
        queueLock2.lock();
        int result = -1;
        if (queueItems != null && queueItems.size() > 0) {
            for (int i = 0; i < queueItems.size(); i++) {
                SongInfo2 info = queueItems.get(i);
                if (info != null && info.getCreateTime() == createTime) {
                    result = i;
                }
            }
        }
        queueLock2.unlock();
        return result;
    }

    /**
     * Moves the host playlist to its next track.
     */
    public void releaseSeatControl() {
        if (audioPlayer2 != null) {
            audioPlayer2.playNext();
        }
    }

    /**
     * Moves the host playlist back one track.
     */
    public void stopAudioPlayer() {
        if (audioPlayer2 != null) {
            audioPlayer2.playPrevious();
        }
    }

    /**
     * Shows loading and checks the next-song permission on a new thread; see postLiveInfo.
     */
    public void startLoadingThread() {
        if (okeLive == null || getRoomInfo() == null) {
            return;
        }

        ToastDialogHelper.showLoadingDialog(ActivityStackManager.getInstance().getTopActivity(), ToastDialogHelper::dismissProgressDialog);
        new Thread(LiveRoomManager.this::postLiveInfo).start();
    }

    private RoomTimer roomTimer;

    private boolean streamConnected;

    private SongRequestDialog songDialog;

    private WaitSongDialog waitSongDialog;

    private RoomPanel roomPanel;

    private RoomTitleBar titleBar;

    private ReentrantLock usersLock;

    private GiftAnimPlayer giftAnimator;

    private BubbleManager luckyBubbleManager;

    private Handler handler;

    /**
     * 构建两个用户之间的系统消息
     */
    public GiftMessage buildTwoUserMessage(UserInfo2 aFromUser, UserInfo2 aToUser, String aContent, int aContId) {
        // System line about two users. The format arguments are (to-user name, from-user name,
        // content). Blank names and ids are left out of the key and link lists, while two colors
        // are always added.
        GiftMessage vResult = new GiftMessage();
        vResult.setType(0);
        String vToUserName = "";
        String vFromUserId;
        String vFromUserName;
        if(aFromUser!=null){
            vFromUserId=aFromUser.getUserId();
            vFromUserName=aFromUser.getNickName();
        } else {
            vFromUserName="";
            vFromUserId="";
        }
        String vToUserId;
        if(aToUser!=null){
            vToUserId=aToUser.getUserId();
            vToUserName=aToUser.getNickName();
        } else {
            vToUserId="";
        }
        ArrayList<String> vKeys = new ArrayList<>();
        if(vToUserName!=null&&vToUserName.trim().length()>0)
            vKeys.add(vToUserName);
        if(vFromUserName!=null&&vFromUserName.trim().length()>0)
            vKeys.add(vFromUserName);
        ArrayList<Integer> aKeyColors = new ArrayList<>();
        aKeyColors.add(AppUtils.getColorCompat(R.color.live_chat_system_msg_color));
        aKeyColors.add(AppUtils.getColorCompat(R.color.live_chat_system_msg_color));
        ArrayList<String> vUserIds = new ArrayList<>();
        if(vToUserId!=null&&vToUserId.trim().length()>0)
            vUserIds.add(vToUserId);
        if(vFromUserId!=null&&vFromUserId.trim().length()>0)
            vUserIds.add(vFromUserId);
        vResult.setKeyArrays(vKeys);
        vResult.setKeyColorArrays(aKeyColors);
        vResult.setLinkKeyArrays(vUserIds);
        vResult.setMsgContent(AppUtils.getStringRes(R.string.system_msg)
                + String.format(AppUtils.getStringRes(aContId), vToUserName, vFromUserName, aContent));
        return vResult;
    }

    /**
     * Records the song key's user, redraws the open waiting list, and looks the song up in the
     * background. handleSongMessage then queues its download or tells chatView.
     */
    public void refreshSongUser(long aSongKey, String aUserId) {
        cacheNickname(aSongKey, aUserId);
        WaitSongDialog vDialog = waitSongDialog;
        if (vDialog != null) {
            vDialog.refreshList();
        }
        LiveRoomManager vManager = this;
        // 后台生成消息，完成后回到管理器处理
        WeakAsyncTask.factory.<LiveRoomManager, Message>create(this)
                .setAsyncExec(manager -> createMessage(aUserId, manager))
                .setDoneCallback((manager, message) -> vManager.handleSongMessage(aSongKey, manager, message))
                .start();
    }

    /**
     * System line about one user; the format arguments are (user name, content).
     */
    public GiftMessage buildPeerInfoMessage(UserInfo2 aAccountId, String aContId,int aContId2) {
        GiftMessage vResult = new GiftMessage();
        vResult.setType(0);
        String vUserId = "";
        String vUserName = "";
        if(aAccountId!=null){
            vUserId=aAccountId.getUserId();
            vUserName=aAccountId.getNickName();
        }

        ArrayList<String> vKeys = new ArrayList<>();
        vKeys.add(vUserName);
        ArrayList<Integer> aKeyColors = new ArrayList<>();
        aKeyColors.add(AppUtils.getColorCompat(R.color.live_chat_system_msg_color));
        ArrayList<String> vUserIds = new ArrayList<>();
        vUserIds.add(vUserId);
        vResult.setKeyArrays(vKeys);
        vResult.setKeyColorArrays(aKeyColors);
        vResult.setLinkKeyArrays(vUserIds);
        vResult.setMsgContent(AppUtils.getStringRes(R.string.system_msg)
                + String.format(AppUtils.getStringRes(aContId2), vUserName, aContId));
        return vResult;
    }

    /**
     * Local path of a background track, or null when the file is missing. Type 3 goes through
     * getValidMp3Path.
     */
    public String resolveNickname(MediaItem aMusicResource) {
        if (aMusicResource != null) {
            String vPath = aMusicResource.resolvePath();
            if (!DataCacheUtil.INSTANCE.fileExists(vPath))
                return null;
            if (aMusicResource.getType() == 3) {
                return AppUtils.getValidMp3Path(vPath);
            }
            return vPath;
        }
        return null;
    }

    /**
     * userId must parse as a long.
     */
    public void acceptChorusUser(long songKeyId, String userId) {
        AppLog.getInstance().logDebug("****************acceptChorus aSongId:" + songKeyId + ",aUserId:" + userId);
        okeLive.acceptChorus(songKeyId, Long.valueOf(userId));
    }

    /**
     * First queued song whose create time matches.
     */
    public SongInfo2 findSeatById(long aCreatetTime) {
        queueLock2.lock();
        SongInfo2 vResult = null;
        if (null != queueItems && queueItems.size() > 0) {
            for (int index = 0; index < queueItems.size(); index++) {
                if (aCreatetTime == queueItems.get(index).getCreateTime()) {
                    vResult = queueItems.get(index);
                    break;
                }
            }
        }
        queueLock2.unlock();
        return vResult;
    }

    /**
     * True when the playing song is a host (Present) song of the signed-in user.
     */
    public boolean isSelfPresenting() {
        SongList topSong = getPlayingSong();
        String vUserId = AccountDbManager.getInstance().getCurrentUserId();
        return topSong != null && topSong.queueType == SongInfo2.QueueSingType.QueueSingType_Present.getValue() && vUserId != null && topSong.getUserId().equals(vUserId);
    }

    /**
     * Stores a received chat in the private-chat store and shows it in the overlay. Type-4 chats
     * from blacklisted senders are dropped. The record's time is now, and height 0 marks it as
     * received.
     */
    protected void sendChatMessage(GiftMessage message) {
        if (message.getType() == 4) {
            if (BlacklistManager.Companion.getInstance().isBlacklisted(message.getSendUserId()))
                return;
        }
        BannerConfig messageChatMessage = new BannerConfig();
        messageChatMessage.id = currentUserId;
        messageChatMessage.name = message.getSendUserId();
        messageChatMessage.url = "" + System.currentTimeMillis();
        messageChatMessage.iconUrl = message.getMsgContent();
        messageChatMessage.style = message.getType();
        messageChatMessage.desc = message.rMsgUrl;
        messageChatMessage.tag = message.rMsgHdUrl;
        messageChatMessage.color = message.localPath;
        messageChatMessage.x = message.rMsgSize;
        messageChatMessage.y = message.imageWidth;
        messageChatMessage.width = message.imageHeight;
        messageChatMessage.height = 0;
        getInstance().forwardMessage(messageChatMessage);
        if (liveOverlay != null) {
            liveOverlay.onItemPlay(messageChatMessage);
        }
    }

    /**
     * currentUserId must parse as a long.
     */
    public void setLinkMicSwitch(long aSongKeyId, boolean aOpen) {
        if (okeLive != null) {
            okeLive.setLmSwitch(aSongKeyId, Long.parseLong(currentUserId), aOpen);
        }
    }

    /**
     * Only for the current song; the user id must parse as a long.
     */
    public void acceptLinkMicUser(long aSongKeyId, UserInfo2 aUser) {
        if (currentSong == null || currentSong.getTimestamp() != aSongKeyId || aUser == null)
            return;
        AppLog.getInstance().logDebug("****************acceptLinkMicrophone aSongKeyId:" + aSongKeyId + ",aUserId:" + aUser.getUserId() );
        if (okeLive != null) {
            okeLive.acceptLm(aSongKeyId, Long.parseLong(aUser.getUserId()));
        }
    }

    /**
     * The engine's current key, or 0 without an engine.
     */
    public int currentKey() {
        if (okeLive != null)
            return okeLive.getKey();
        return 0;
    }

    /**
     * True when the playing song is a host (Present) song, whoever sings it.
     */
    public boolean isPresentSinging() {
        SongList topSong = getPlayingSong();
        return topSong != null && topSong.queueType == SongInfo2.QueueSingType.QueueSingType_Present.getValue();
    }

    /**
     * Saves the sound settings twice: globally, as "a|b|c|count|ratio" in a preference, and per
     * current song, updating or inserting that song's record.
     */
    public void applyMagicValue(MagicValue aValue) {
        if (aValue != null) {
            String vKey = aValue.valueA + "|" + aValue.valueB + "|" + aValue.valueC + "|" + aValue.count + "|" + aValue.ratio;
            AppLog.getInstance().logDebug("*******setMagicValue*********str:"+vKey);
            PrefsHelper.putStringPref("KURO_OK_MAGIC_VALUE_V2", vKey);
            String vSongTitle = getSongTitle();
            if (vSongTitle != null) {
                if (RecordStore.getInstance().hasMusicMagic(vSongTitle)) {
                    RecordStore.getInstance().updateMusicMagic(vSongTitle, aValue.valueA, aValue.valueB, aValue.valueC, aValue.count);
                } else {
                    RecordStore.getInstance().insertMusicMagic(vSongTitle, aValue.valueA, aValue.valueB, aValue.valueC, aValue.count);
                }
            }
        }
    }

    /**
     * 构建单个用户追歌和顶歌的消息
     * @param aAccountId
     * @param aSong
     * @param aContId
     * @return
     */
    public GiftMessage buildSeatSystemMessage(UserInfo2 aAccountId, SongInfo2 aSong,int aContId) {
        // System line about a user and a queued song. The format arguments are (user, song owner,
        // song name), and the key and link lists put the owner first. aSong must not be null,
        // since its song name is read.
        GiftMessage vResult = new GiftMessage();
        vResult.setType(0);
        String vKinUserName="";
        String vUserId;
        String vUserName;
        if(aAccountId!=null){
            vUserId=aAccountId.getUserId();
            vUserName=aAccountId.getNickName();
        } else {
            vUserName="";
            vUserId="";
        }
        String vKinUserId;
        if(aSong!=null){
            vKinUserId=aSong.getLiveId();
            vKinUserName=aSong.getLiveUserName();
        } else {
            vKinUserId="";
        }
        ArrayList<String> vKeys = new ArrayList<>();
        if(vKinUserName!=null&&vKinUserName.trim().length()>0)
            vKeys.add(vKinUserName);
        if(vUserName!=null&&vUserName.trim().length()>0)
            vKeys.add(vUserName);
        ArrayList<Integer> aKeyColors = new ArrayList<>();
        aKeyColors.add(AppUtils.getColorCompat(R.color.live_chat_system_msg_color));
        aKeyColors.add(AppUtils.getColorCompat(R.color.live_chat_system_msg_color));
        ArrayList<String> vUserIds = new ArrayList<>();
        if(vKinUserId!=null&&vKinUserId.trim().length()>0)
            vUserIds.add(vKinUserId);
        if(vUserId!=null&&vUserId.trim().length()>0)
            vUserIds.add(vUserId);
        vResult.setKeyArrays(vKeys);
        vResult.setKeyColorArrays(aKeyColors);
        vResult.setLinkKeyArrays(vUserIds);
        vResult.setMsgContent(AppUtils.getStringRes(R.string.system_msg)
                + String.format(AppUtils.getStringRes(aContId), vUserName, vKinUserName, aSong.getSongName()));
        return vResult;
    }

    /**
     * When the current user is the message's from-user, the peer is its sendUserId; otherwise it
     * is its fromUserId. An unknown peer triggers a profile request and takes the name and level
     * from the message: the first level entry in the first case, the second entry otherwise.
     */
    public PrivateChatUser buildChatUser(GiftMessage aMessage) {
        String vUserId;
        if (currentUserId.equals(aMessage.getFromUserId())) {
            vUserId = aMessage.getSendUserId();
        } else {
            vUserId = aMessage.getFromUserId();
        }
        UserInfo2 vUser = findRoomUser(vUserId, null);
        PrivateChatUser vResult = new PrivateChatUser();
        if (vUser != null) {
            vResult.setUserId(vUserId);
            vResult.setNickName(vUser.getNickName());
            vResult.setAvatar(vUser.getIconUrl());
            vResult.setLevelName(queueManager.getLevelName(vUser.getUserLiveLevel()));
            vResult.setLevel(vUser.getUserLiveLevel());
            vResult.setGender(vUser.getUserSex());
            vResult.vipLevel = vUser.getVipLevel();
            vResult.setOnline(vUser.isEnabled());
        } else {
            if (vUserId != null) {
                String vKey = UserInfoQueue.CacheKeys.privateChatKey();
                reportSongStat(Long.parseLong(vUserId), vKey, true);
            }
            // 本地没有该用户时，用消息里带的信息
            ArrayList<Integer> vLevels = aMessage.getUserlvArrays();
            if (currentUserId.equals(aMessage.getFromUserId())) {
                vResult.setUserId(aMessage.getSendUserId());
                vResult.setNickName(aMessage.getSendUserName());
                if (vLevels != null && vLevels.size() > 0) {
                    vResult.setLevelName(queueManager.getLevelName(vLevels.get(0).intValue()));
                    vResult.setLevel(vLevels.get(0).intValue());
                }
            } else {
                vResult.setUserId(aMessage.getFromUserId());
                vResult.setNickName(aMessage.getFromUserName());
                if (vLevels != null && vLevels.size() >= 2) {
                    vResult.setLevelName(queueManager.getLevelName(vLevels.get(1).intValue()));
                    vResult.setLevel(vLevels.get(1).intValue());
                }
            }
        }
        return vResult;
    }

    /**
     * Builds and sends a private message. The message id is the user id plus yyyyMMddHHmmss. Type
     * 7 carries a size, and type 8 an image size read from the local file, swapped when the EXIF
     * data says the image is rotated. Names, colors, links and levels hold the sender first, then
     * the receiver.
     */
    public void sendPrivateMessage(String aContent, String aToUserId, String aToUserName, int aToLevel, String aUrl, String aHdUrl, String aLocalPath, int aSize, int aType, String aTime) {
        if (getRoomInfo() != null) {
            String vUserId = currentUserId;
            GiftMessage vMessage = new GiftMessage();
            long vNow = System.currentTimeMillis();
            vMessage.setMsgId(vUserId + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(vNow)));
            vMessage.setFromUserId(currentUserId);
            vMessage.setFromUserName(getRoomInfo().errorText);
            vMessage.setType(aType);
            vMessage.setSendUserId(aToUserId);
            vMessage.setSendUserName(aToUserName);
            vMessage.setMsgContent(aContent);
            vMessage.rMsgUrl = aUrl;
            vMessage.rMsgHdUrl = aHdUrl;
            vMessage.localPath = aLocalPath;
            int vWidth = 0;
            int vHeight;
            if (aType == 7) {
                vMessage.rMsgSize = aSize;
                vHeight = 0;
            } else if (aType == 8) {
                Point vSize = ImageUtils.getImageSize(aLocalPath);
                if (!isRotatedImage(aLocalPath)) {
                    vWidth = vSize.x;
                    vHeight = vSize.y;
                } else {
                    vWidth = vSize.y;
                    vHeight = vSize.x;
                }
                vMessage.imageWidth = vWidth;
                vMessage.imageHeight = vHeight;
            } else {
                vHeight = 0;
            }
            ArrayList<String> vKeys = new ArrayList<>();
            vKeys.add(getRoomInfo().errorText);
            vKeys.add(aToUserName);
            vMessage.setKeyArrays(vKeys);
            ArrayList<String> vKeyColors = new ArrayList<>();
            if (getInstance().isRoomManager(currentUserId)) {
                vKeyColors.add("255|0|0");
            } else {
                vKeyColors.add("0|0|255");
            }
            if (getInstance().isRoomManager(aToUserId)) {
                vKeyColors.add("255|0|0");
            } else {
                vKeyColors.add("0|0|255");
            }
            vMessage.setKeyColorStrings(vKeyColors);
            ArrayList<String> vUserIds = new ArrayList<>();
            vUserIds.add(currentUserId);
            vUserIds.add(aToUserId);
            vMessage.setLinkKeyArrays(vUserIds);
            ArrayList<Integer> vLevels = new ArrayList<>();
            vLevels.add(Integer.valueOf(getRoomInfo().position));
            vLevels.add(Integer.valueOf(aToLevel));
            vMessage.setUserlvArrays(vLevels);
            sendChatMsg(vMessage);
            // The local record uses the caller's aTime rather than the current time. height 1 marks
            // it as sent by this user, and priority 1 is the sent status the chat list shows.
            BannerConfig vBanner = new BannerConfig();
            vBanner.id = currentUserId;
            vBanner.name = aToUserId;
            vBanner.url = aTime;
            vBanner.iconUrl = aContent;
            vBanner.style = aType;
            vBanner.desc = vMessage.rMsgUrl;
            vBanner.tag = vMessage.rMsgHdUrl;
            vBanner.color = vMessage.localPath;
            vBanner.x = aSize;
            vBanner.y = vWidth;
            vBanner.width = vHeight;
            vBanner.height = 1;
            vBanner.priority = 1;
            forwardMessage(vBanner);
            ItemActionListener vOverlay = liveOverlay;
            if (vOverlay != null) {
                vOverlay.onItemPlay(vBanner);
            }
        }
    }

    /**
     * Attaching a page also refreshes the user id and finds the bubble layout. Detaching (null)
     * leaves the message group and clears the user-info cache.
     */
    public void setLiveActivity(LiveMainActivity aActivity) {
        currentUserId = AccountDbManager.getInstance().getCurrentUserId();
        this.liveActivity = aActivity;
        if (aActivity != null) {
            overlayLayout = (RelativeLayout) aActivity.findViewById(R.id.luckyBubbleRootView);
        } else {
            AppSystemMessageManager.Companion.getInstance().leaveRoom();
            UserInfoQueue.keys.clearCache();
        }
    }

    /**
     * Lookup order: the user cache; then, for the current user, a profile built from room info;
     * then the given queue entry, or the one found in queueUsers, whose raw data is parsed and
     * cached. Returns null for an empty id, without room info, or when nothing is found.
     */
    public UserInfo2 findRoomUser(String aUserId, QueueUser aQueueUser) {
        if (aUserId != null && aUserId.length() != 0) {
            UserInfo2 vResult = getCachedUser("" + aUserId);
            if (vResult == null && getRoomInfo() != null) {
                String vSelfId = currentUserId;
                if (vSelfId != null) {
                    if (aUserId.equals(vSelfId)) {
                        String vName = AccountDbManager.getInstance().getNickName(currentUserId);
                        String vDisplayName = vName == null || vName.length() <= 0 ? " " : vName;
                        vResult = new UserInfo2(getRoomInfo().errorText, vDisplayName, getRoomInfo().position, getRoomInfo().song,
                                getRoomInfo().statusText, getRoomInfo().nickname, getRoomInfo().avatarUrl, getRoomInfo().rankValue,
                                getRoomInfo().getPageIndex(), getRoomInfo().pageStep);
                        vResult.setUserId(currentUserId);
                        vResult.setUserLevel(getQueueManager().getLevelName(vResult.getUserLiveLevel()));
                    } else {
                        // 没有带用户数据时，到排队列表里找
                        if (aQueueUser == null || aQueueUser.userData == null) {
                            queueLock.lock();
                            ArrayList<QueueUser> vUsers = new ArrayList<>(queueUsers);
                            queueLock.unlock();
                            long vId = Long.parseLong(aUserId);
                            for (QueueUser vUser : vUsers) {
                                if (vUser.userId == vId) {
                                    aQueueUser = vUser;
                                    break;
                                }
                            }
                        }
                        if (aQueueUser != null && aQueueUser.userData != null) {
                            vResult = parseUserFromQueue(aQueueUser);
                            if (vResult != null) {
                                refreshUserCache(vResult);
                            }
                        }
                    }
                }
            }
            return vResult;
        }
        return null;
    }

    /** The room user of this id, found as findRoomUser finds it when no queue entry is at hand. */
    public UserInfo2 findUser(String aUserId) {
        return findRoomUser(aUserId, null);
    }

    /**
     * A new private-chat conversation entry for the peer of a message: the sender when the
     * message came to the current user, else the receiver. songId holds the peer id, name the
     * peer's nickname and imageUrl the avatar (the message's for a sender, the room user's for a
     * receiver), unread count 0. Null when the message names no peer.
     */
    public PrivateChat buildPeerInfo(GiftMessage aMessage) {
        boolean vIncoming = currentUserId != null && currentUserId.equals(aMessage.getUserId());
        String vPeerId = vIncoming ? aMessage.getSendUserId() : aMessage.getUserId();
        if (vPeerId == null || vPeerId.length() == 0) {
            return null;
        }
        PrivateChat vEntry = new PrivateChat();
        vEntry.setSongId(vPeerId);
        vEntry.setStatus(0);
        if (vIncoming) {
            vEntry.setName(aMessage.getSendUserName());
            vEntry.setImageUrl(aMessage.sendUserHeadUrl);
        } else {
            vEntry.setName(aMessage.getRevUserName());
            UserInfo2 vPeer = findUser(vPeerId);
            if (vPeer != null) {
                vEntry.setImageUrl(vPeer.getAvatarUrl());
            }
        }
        return vEntry;
    }

    /**
     * Plays the path even when it already plays; switchBgMusic skips that case.
     */
    public void playBgMusic(String aPath) {
        if (okeLive != null && aPath != null) {
            audioPlayer2.setCurrentId(aPath);
            okeLive.playBgMusic(aPath, 0.0F);
            resumeBgm();
            HeroApplication.postToMainThread(() -> notifyBgMusicChanged());
        }
    }

    /**
     * Removes locally only the signed-in user's own first queued song.
     */
    public void removeOwnSeat(String aUserId) {
        if (aUserId != null && aUserId.equals(AccountDbManager.getInstance().getCurrentUserId())) {
            queueLock2.lock();
            if (queueItems != null && queueItems.size() > 0) {
                for (int index = 0; index < queueItems.size(); index++) {
                    SongInfo2 vSong = queueItems.get(index);
                    if (vSong != null && aUserId.equals(vSong.getLiveId())) {
                        queueItems.remove(index);
                        break;
                    }
                }
            }
            queueLock2.unlock();
            refreshPanel();
        }
    }

    /**
     * Room managers are the room's subItems.
     */
    public boolean isRoomManager(String aUserId) {
        if (aUserId != null && getRoomInfo() != null) {
            ArrayList<UserInfo2> vManagers = getRoomInfo().subItems;
            if (vManagers != null && vManagers.size() > 0) {
                for (int index = 0; index < vManagers.size(); index++) {
                    UserInfo2 vUser = vManagers.get(index);
                    if (vUser != null && aUserId.equals(vUser.getUserId())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Whether the song of a chorus seat is being downloaded now: a download runs and its song is
     * the download manager's current one. The seat key is the row's; the song id decides.
     */
    public boolean isDownloading(long aSongKey, String aSongId) {
        SongDownloadManager manager = SongDownloadManager.getInstance();
        return aSongId != null && manager.downloading && aSongId.equals(manager.getCurrentSongId());
    }

    /**
     * Shows loading and checks the permission on a new thread; the engine deletes the song only
     * after approval.
     */
    public void deleteSong(long aSongKey, long aUserId) {
        if (okeLive != null && getRoomInfo() != null) {
            ToastDialogHelper.showLoadingDialog(ActivityStackManager.getInstance().getTopActivity(), () -> dismissProgress());
            LiveRoomManager vManager = this;
            new Thread(() -> vManager.deleteSongAsync(aSongKey, aUserId)).start();
        }
    }

    /**
     * Unknown ids become offline placeholders, so the result has one entry per id. An empty input
     * gives null.
     */
    public ArrayList<UserInfo2> getUsers(ArrayList<String> aUserIds) {
        if (aUserIds != null && aUserIds.size() > 0) {
            ArrayList<UserInfo2> vResult = new ArrayList<>();
            for (String vUserId : aUserIds) {
                UserInfo2 vUser = findRoomUser(vUserId, null);
                if (vUser == null) {
                    vUser = new UserInfo2(vUserId, null, AppUtils.getStringRes(R.string.live_room_outline), -1, null, false);
                }
                vResult.add(vUser);
            }
            return vResult;
        }
        return null;
    }

    /**
     * True for the singer of the current song, a chorus member (count 1, include ids) or a link
     * member (count 0, blocked ids).
     */
    public boolean isSingerOrPartner(String aUserId) {
        if (aUserId != null) {
            SongList vSong = currentSong;
            if (vSong != null) {
                if (vSong.getUserId().equals(aUserId)) {
                    return true;
                }
                if (currentSong.getCount() == 1 && currentSong.getIncludeIds() != null && currentSong.getIncludeIds().contains(aUserId)) {
                    return true;
                }
                if (currentSong.getCount() == 0 && currentSong.getBlockedIds() != null && currentSong.getBlockedIds().contains(aUserId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Copies the effect file from assets when needed, then plays it.
     */
    public void playPresenterEffect(int aEffect) {
        if (okeLive != null) {
            prepareSoundEffect(aEffect);
            okeLive.playAmation(aEffect);
        }
    }

    /**
     * Deletes each record's local file, kept in its color field, then clears the store. Errors are
     * ignored.
     */
    public void clearPrivateChatFiles() {
        try {
            LivePrivateChatDb vDb = danmakuManager;
            if (vDb != null) {
                ArrayList<BannerConfig> vMessages = vDb.getAll();
                if (vMessages != null && vMessages.size() > 0) {
                    for (int index = 0; index < vMessages.size(); index++) {
                        BannerConfig vMessage = vMessages.get(index);
                        String vPath = vMessage.color;
                        if (vPath != null && vPath.trim().length() > 0) {
                            DataCacheUtil.INSTANCE.deleteFile(vMessage.color);
                        }
                    }
                }
                danmakuManager.clearAll();
            }
        } catch (Exception e) {}
    }

    /**
     * Chorus member of the current song (count 1).
     */
    public boolean isChorusPartner() {
        SongList vSong = currentSong;
        return vSong != null && vSong.getCount() == 1 && currentUserId != null && currentSong.getIncludeIds() != null && currentSong.getIncludeIds().contains(currentUserId);
    }

    /**
     * Skips when the path already plays; otherwise behaves like playBgMusic.
     */
    public void switchBgMusic(String aPath) {
        if (audioPlayer2.getCurrentId() != null && audioPlayer2.getCurrentId().equals(aPath)) {
            return;
        }
        if (okeLive != null && aPath != null) {
            audioPlayer2.setCurrentId(aPath);
            okeLive.playBgMusic(aPath, 0.0F);
            resumeBgm();
            HeroApplication.postToMainThread(() -> notifyBgMusicChanged());
        }
    }

    /**
     * Only logs when no engine exists.
     */
    public void setMute(boolean aMute) {
        OkeLive vLive = okeLive;
        if (vLive != null) {
            vLive.setIsMute(aMute);
            if (aMute) {
                AppLog.getInstance().logDebug("\u9759\u97f3\u8bbe\u7f6e\uff1a\u8bbe\u7f6e\u9759\u97f3\u4e86\u3002");
            } else {
                AppLog.getInstance().logDebug("\u9759\u97f3\u8bbe\u7f6e\uff1a\u53d6\u6d88\u9759\u97f3\u4e86\u3002");
            }
        }
    }

    /**
     * Like deleteSong, but removes a user.
     */
    public void deleteUser(String aUserId) {
        if (okeLive != null && getRoomInfo() != null && aUserId != null && aUserId.length() > 0) {
            ToastDialogHelper.showLoadingDialog(ActivityStackManager.getInstance().getTopActivity(), () -> hideProgress());
            LiveRoomManager vManager = this;
            new Thread(() -> vManager.deleteUserAsync(aUserId)).start();
        }
    }

    public LiveRoomHelper getRoomHelper() {
        if (roomHelper == null) {
            roomHelper = new LiveRoomHelper();
        }
        return roomHelper;
    }

    /**
     * Link member of the current solo song (count 0, blocked ids).
     */
    public boolean isLinkMicUser() {
        SongList vSong = currentSong;
        return vSong != null && vSong.getCount() == 0 && currentUserId != null && currentSong.getBlockedIds() != null && currentSong.getBlockedIds().contains(currentUserId);
    }

    /**
     * Example: effect 3 copies "presenterSoundEffect/presenterSoundEffect_3.mp3" from assets to
     * its cache path when that file is not there yet.
     */
    public void prepareSoundEffect(int aEffect) {
        DataCacheUtil vCache = DataCacheUtil.INSTANCE;
        String vTarget = vCache.getSoundEffectPath(aEffect);
        String vAsset = TextUtil.concat("presenterSoundEffect/presenterSoundEffect_", aEffect, ".mp3");
        // 本地没有音效文件时从资源里拷贝
        if (!vCache.fileExists(vTarget)) {
            vCache.copyAssetToCache(vAsset, vTarget);
        }
    }

    /**
     * Ignored without an engine.
     */
    public void setPhoneMonitorOn(boolean aOn) {
        AppLog.logKlog("setPhoneMonitorOn : " + (aOn ? 1 : 0));
        OkeLive vLive = okeLive;
        if (vLive != null) {
            vLive.setPhoneMonitorOn(aOn);
        }
    }

    /**
     * Drops every listener and view the room manager calls back, so a released manager reaches
     * none of them.
     */
    private void clearListeners() {
        ambientPlayer = null;
        roomListener = null;
        liveOverlay = null;
        chatView = null;
        chorusListener = null;
        dataListener = null;
        roomStateListener = null;
        karaokePlayer = null;
    }

    /**
     * Teardown in this order: the timer stops and a disconnection report may go out; room info,
     * dialogs and views are dropped; the engine exits and is released; listeners are cleared
     * before the current song and the caches are emptied; then the shared lists are cleared under
     * their own locks. Everything else sits inside the instance check, so a second call only
     * resets the blacklist and the user-info helper.
     */
    public void destroy() {
        AppLog.getInstance().logDebug("******************liveManager destory");
        AppSystemMessageManager.Companion.getInstance().leaveRoom();
        UserInfoQueue.CacheKeys vRequestHelper = UserInfoQueue.CacheKeys;
        vRequestHelper.releaseInstance();
        if (instance != null) {
            RoomTimer vTimer = roomTimer;
            if (vTimer != null) {
                vTimer.stop();
            }
            roomTimer = null;
            if (streamConnected && streamUrl != null) {
                // inTime is whole seconds since entering, so 12.5 seconds reports 12. When endTime
                // is -1 it is reported as -100.
                long vInTime = clock.endTime != -1L ? (System.currentTimeMillis() - clock.startTime) / 1000L : -100L;
                String vParams = "userId=" + currentUserId + "&roomId=" + getCurrentSingerId() + "&url=" + streamUrl + "&type=onDisConnected&inTime=" + vInTime;
                ReportManager.getInstance().reportKLiveAsync(vParams);
            }
            streamUrl = null;
            roomHelper = null;
            queueReader.reset();
            destroyed = true;
            songDialog = null;
            waitSongDialog = null;
            setRoomInfo(null);
            roomPanel = null;
            titleBar = null;
            connected = false;
            OkeLive vLive = okeLive;
            if (vLive != null) {
                vLive.exit();
                okeLive.release();
                okeLive = null;
            }
            clearListeners();
            clearCurrentSong(null);
            HashMap<Long, String> vUserNames = this.userNames;
            if (vUserNames != null) {
                vUserNames.clear();
            }
            clearCache();
            figureDialog = null;
            instance = null;
            bitmapLock.lock();
            roomUsers.clear();
            bitmapLock.unlock();
            queueLock2.lock();
            ArrayList<SongInfo2> vQueue = queueItems;
            if (vQueue != null) {
                vQueue.clear();
                queueItems = null;
            }
            queueLock2.unlock();
            queueLock.lock();
            queueUsers.clear();
            queueLock.unlock();
            pendingLock.lock();
            ArrayList<Long> vPending = pendingIds;
            if (vPending != null) {
                vPending.clear();
                pendingIds = null;
            }
            pendingLock.unlock();
            LotteryManager vLottery = this.lotteryManager;
            if (vLottery != null) {
                vLottery.clearAll();
                this.lotteryManager = null;
            }
            GiftAnimPlayer vAnimator = giftAnimator;
            if (vAnimator != null) {
                vAnimator.stop();
                giftAnimator = null;
            }
        }
        BlacklistManager.Companion.getInstance().reset();
        vRequestHelper.releaseInstance();
    }

    /**
     * Looks the value up by name in the level table; 0 without a table.
     */
    public int getUserLevel(String aUserId) {
        LevelManager vManager = this.queueManager;
        if (vManager != null) {
            return vManager.getLevelIdByName(aUserId);
        }
        return 0;
    }

    /**
     * Current user's link-mic request on the current solo song (allowed ids).
     */
    public boolean isLinkMicApplying() {
        SongList vSong = currentSong;
        return vSong != null && vSong.getCount() == 0 && currentUserId != null && currentSong.getAllowedIds() != null && currentSong.getAllowedIds().contains(currentUserId);
    }

    public void pauseBgMusic() {
        HostBgMusicManager vPlayer = audioPlayer2;
        if (vPlayer != null) {
            vPlayer.pause();
        }
    }


    /**
     * With the volume controller enabled, the level is boosted 1.5 times and capped at 1.5: 0.8
     * gives 1.2, and 1.2 gives 1.5.
     */
    public void setMicVolume(float aVolume) {
        if (okeLive != null) {
            if (AudioVolumeController.factory.getInstance().isEnabled()) {
                float vol = aVolume * 1.5f;
                if (vol > 1.5f) {
                    vol = 1.5f;
                }
                this.okeLive.setRecordVolume(vol);
            } else {
                this.okeLive.setRecordVolume(aVolume);
            }
        }
    }

    /**
     * 关闭K歌房间连接
     */
    public void leaveKRoom() {
        // Leaves the room through the engine without touching local state.
        if (this.okeLive != null) {
            AppLog.logKlog("断开K歌房连接");
            this.okeLive.exit();
        }
    }

    /**
     * A key change from the engine is kept in the stored sound settings, whose count is the key,
     * so the next song starts with it.
     */
    private void updateKeyState() {
        MagicValue value = getMagicValue();
        if (value != null) {
            value.count = currentKey();
            applyMagicValue(value);
        }
    }

    /**
     * Reads the saved sound settings. The preference holds 4 or 5 numbers separated by '|', the
     * fifth being a ratio. For host (Present) songs the preference wins. Otherwise a per-song
     * record wins when one exists, and the preference is used when none does. Non-numeric parts
     * throw.
     */
    public MagicValue getMagicValue() {
        String str = PrefsHelper.getStringPref("KURO_OK_MAGIC_VALUE_V2", null);

        AppLog.logKlog("************getMagicValue****str:" + str);

        MagicValue magicValue = null;

        if (str != null && str.trim().length() > 0) {
            String[] magics = str.split("\\|");

            if (magics != null && magics.length >= 4) {
                if (magics.length >= 5) {
                    magicValue = new MagicValue(Float.parseFloat(magics[0]),
                            Float.parseFloat(magics[1]), Float.valueOf(magics[2]),
                            Integer.parseInt(magics[3]), Float.parseFloat(magics[4]), false);
                } else {
                    magicValue = new MagicValue(Float.parseFloat(magics[0]),
                            Float.parseFloat(magics[1]), Float.valueOf(magics[2]),
                            Integer.parseInt(magics[3]), false);
                }

            }
        }

        // 当前为 QueueSingType_Present 时直接使用偏好设置中的值，否则优先使用按歌曲保存的值
        if (currentSong != null) {
            if (currentSong.queueType == SongInfo2.QueueSingType.QueueSingType_Present.getValue() && magicValue != null) {
                return magicValue;
            }
        }

        String songname = getSongTitle();
        if (songname != null) {
            MagicValue mvmv = RecordStore.getInstance().queryMusicMagic(songname);
            if (mvmv != null) {
                return mvmv;
            }
        }

        return magicValue;
    }

    /**
     * The third engine argument follows the room's canPriority flag. It is false only when room
     * info exists and denies priority.
     */
    public void prioritizeSong(long songId, long recordId, int count) {
        if (okeLive != null) {
            if (getRoomInfo() != null && !getRoomInfo().canPriority) {
                okeLive.prioritySong(songId, recordId, false, 1);
            } else {
                okeLive.prioritySong(songId, recordId, true, 1);
            }
        }
    }

    /**
     * With the controller enabled, the gain is fixed at 0.58 whatever value is passed.
     */
    public void setReverbVolume(float aVolume) {
        if (okeLive != null) {

            if (AudioVolumeController.factory.getInstance().isEnabled()) {
                this.okeLive.setReverbGain(0.58f);
            } else {
                this.okeLive.setReverbGain(aVolume);
            }
        }
    }

    /**
     * True when the current user sings the current song, solo or not.
     */
    public boolean isCurrentSinger() {
        String currentSingerId = currentSong != null ? currentSong.getUserId() : null;
        return currentUserId != null && currentUserId.equals(currentSingerId);
    }

    /**
     * 构建开启尊享模式的系统消息
     */
    public GiftMessage buildHonorMessage(SongInfo2 songInfo, UserInfo2 user) {
        // Type 1000 message. Each known name goes into the key lists, colored red for room
        // managers and blue otherwise. The text comes from the HonorSysDes preference, with
        // ${name_send} and ${name_rev} replaced.
        if (user == null || songInfo == null) return null;

        GiftMessage gmsg = new GiftMessage();
        gmsg.setType(1000);
        gmsg.setUserId(songInfo.getLiveId());
        gmsg.setRevUserName(songInfo.getLiveUserName());

        gmsg.setSendUserId(user.getUserId());
        gmsg.setSendUserName(user.getNickName());

        ArrayList<String> keyArrays = new ArrayList<>();
        ArrayList<Integer> keyColorArrays = new ArrayList<>();
        ArrayList<String> linkKeyArrays = new ArrayList<>();
        ArrayList<Integer> userlvArrays = new ArrayList<>();

        // keyArrays, keyColorArrays and linkKeyArrays stay index-aligned. Each known name adds one
        // entry to all three: red if the user is a room manager, blue otherwise. The fallback
        // names appear only in the text, never in the arrays.
        String sendName = user.getNickName();
        if (sendName != null) {
            keyArrays.add(sendName);
            if (isRoomManager(user.getUserId())) {
                keyColorArrays.add(Color.RED);
            } else {
                keyColorArrays.add(Color.BLUE);
            }
            linkKeyArrays.add(user.getUserId());
        } else {
            sendName = "K友";
        }

        String revName = songInfo.getLiveUserName();
        if (revName == null) {
            UserInfo2 user1 = findRoomUser(songInfo.getLiveId(), null);
            if (user1 != null) revName = user1.getNickName();
        }

        if (revName != null) {
            keyArrays.add(revName);
            if (isRoomManager(songInfo.getLiveId())) {
                keyColorArrays.add(Color.RED);
            } else {
                keyColorArrays.add(Color.BLUE);
            }

            linkKeyArrays.add(songInfo.getLiveId());
        } else {
            revName = "演唱者";
        }

        gmsg.setUserlvArrays(userlvArrays);
        gmsg.setKeyArrays(keyArrays);
        gmsg.setKeyColorArrays(keyColorArrays);
        gmsg.setLinkKeyArrays(linkKeyArrays);

        String description = PrefsHelper.getStringPref("HonorSysDes",
                "${name_send}为${name_rev}开启了尊享模式,尊享模式期间麦序优先,礼物积分翻倍。");

        description = description.replace("${name_send}", sendName).replace("${name_rev}", revName);
        String msgContent = AppUtils.getStringRes(R.string.system_msg) + description;
        gmsg.setMsgContent(msgContent);

        return gmsg;
    }

    public void setSystemVolume(float aVolume) {
        if (this.okeLive != null) {
            this.okeLive.setSysVolume(aVolume);
        }
    }


    /**
     * True only for the current user's own solo song (count 0).
     */
    public boolean isCurrentUserSinging() {
        return this.currentSong != null && this.currentSong.getCount() == 0 && this.currentUserId != null && this.currentSong.getUserId() != null && this.currentSong.getUserId().equals(this.currentUserId);
    }

    public void setYoutubeListener(SingStateListener aListener) {
        this.karaokePlayer = aListener;
        AppLog.logChunked("youtube", aListener != null ? "监听器有" : "监听器无");
    }


    /**
     * True when the song key has a user and the song's download status is not 2.
     */
    public boolean isSpeakerAllowed(long userId, String songId) {
        if (this.userNames == null) {
            return false;
        }

        if (this.userNames.containsKey(userId)) {
            if (SongDownloadManager.getInstance().getDownloadedStatus(songId) != 2) {
                return true;
            }
        }
        return false;
    }

    /**
     * Ignored when any argument or the cache is null.
     */
    public void cacheImage(String imgUrl, Bitmap imgBitmap) {
        if (imgUrl != null && imgBitmap != null && this.bitmapCache != null) {
            this.bitmapCache.put(imgUrl, imgBitmap);
            AppLog.getInstance().logDebug("缓存图片:" + imgUrl);
        }
    }


    /**
     * 将时间戳、歌词长度、歌词数据和时长拼接后加密分享
     */
    public void sendLyricData(byte[] data, long ts1, long aTs2) {
        // Shares the lyric payload [ts1][data length][data][ts2], encrypted with KCryptor, but not
        // for video songs. onRecvLyric reads the first 8 bytes as iid and length. Both long values
        // are cut to int.
        if (data != null && data.length > 0 && this.okeLive != null) {

            SongInfo2 songInfo = getCurrentRoomSong();
            if (songInfo != null && songInfo.hasVideo()) {
                return;
            }

            byte[] bsLnc = ByteUtils.intToBytes((int) ts1, false);
            byte[] bsLyrLen = ByteUtils.intToBytes(data.length, false);
            byte[] bsDuration = ByteUtils.intToBytes((int) aTs2, false);

            byte[] bytes = new byte[bsLnc.length + bsLyrLen.length + data.length + bsDuration.length];

            System.arraycopy(bsLnc, 0, bytes, 0, bsLnc.length);
            int pos = bsLnc.length;

            System.arraycopy(bsLyrLen, 0, bytes, pos, bsLyrLen.length);
            pos += bsLyrLen.length;

            System.arraycopy(data, 0, bytes, pos, data.length);
            pos += data.length;

            System.arraycopy(bsDuration, 0, bytes, pos, bsDuration.length);

            this.okeLive.shareLyric(KCryptor.encrypt(bytes));
        }
    }

    public float getMicVolume() {
        return this.okeLive != null ? this.okeLive.getRecordVolume() : 0;
    }


    /**
     * Sets the mute state of the given user id.
     */
    public void onYoutubeStateChanged(boolean aMuted, String reason) {
        if (this.retryLimit != null) {
            this.retryLimit.setMuted(aMuted, reason);
        }
    }


    /**
     * The dialog cannot be cancelled, and result 1 returns to the previous room screen.
     */
    public void showKickedDialog() {
        if (this.destroyed) {
            return;
        }

        kickDialog = new IosAlertDialog(ActivityStackManager.getInstance().getTopActivity(), new DialogResultListener() {
            @Override
            public void onResult(int position) {
                if (position == 1) {
                    backToLiveRoom();
                }
            }
        });

        kickDialog.setCancelable(false);
        kickDialog.setTitle(AppUtils.getStringRes(R.string.dia_prompt_str));
        kickDialog.setButtons(AppUtils.getStringRes(R.string.dia_ok_str), null);
        kickDialog.setMessage(AppUtils.getStringRes(R.string.be_kick));
        kickDialog.show();
    }


    /**
     * Starts a background download only when the target does not exist yet and the name is not
     * already in the list. The name stays in the list until the download thread ends.
     */
    public void addPendingRequest(String aFileName, String aUrl) {
        if (TextUtil.isNotBlank(aFileName) && TextUtil.isNotBlank(aUrl)) {
            // 只处理文件不存在的
            if (DataCacheUtil.INSTANCE.fileExists(aUrl)) {
                return;
            }

            boolean isAllowed = true;
            for (String name : this.blockedNames) {
                if (name.equals(aFileName)) {
                    isAllowed = false;
                    continue;
                }
            }

            if (isAllowed) {
                this.blockedNames.add(aFileName);
                new Thread(() -> downloadFile(aUrl, aFileName)).start();
            }
        }
    }

    public float getReverbVolume() {
        return this.okeLive != null ? this.okeLive.getReverbGain() : 0;
    }


    /**
     * No dialog while destroyed, connected, reconnecting, or while one is already open. If the
     * account changed meanwhile, the session resets after 100 ms instead. The dialog's result goes
     * to handleReconnectState with the account id read here.
     */
    public void showDisconnectDialog() {
        if (this.destroyed || this.connected || this.autoReconnecting || this.disconnectDialog != null) {
            return;
        }

        AppLog.logKlog("AutoReconnect++++>>> showDisconnectDialog(), count:" + this.reconnectCounter.getCount());
        AtomicReference<String> stringRef = new AtomicReference<>(AccountDbManager.getInstance().getCurrentUserId());
        if (this.currentUserId != null && !stringRef.get().equals(this.currentUserId)) {
            this.autoReconnecting = true;
            HeroApplication.postDelayedToMainThread(() -> resetSession(), 100);
            return;
        }

        Activity topActivity = this.liveActivity == null ? ActivityStackManager.getInstance().getTopActivity() : this.liveActivity;

        this.disconnectDialog = new IosAlertDialog(topActivity, result -> handleReconnectState(stringRef, result));
        this.disconnectDialog.setCancelable(false);
        this.disconnectDialog.setCanceledOnTouchOutside(false);
        this.disconnectDialog.setTitle(AppUtils.getStringRes(R.string.dia_prompt_str));
        this.disconnectDialog.setButtons(AppUtils.getStringRes(R.string.again_connect), AppUtils.getStringRes(R.string.leave));
        this.disconnectDialog.setMessage(AppUtils.getStringRes(R.string.live_disconnect));
        this.disconnectDialog.show();
    }



    /**
     * Room id string, or "0" without room info; reports use it as roomId.
     */
    public String getCurrentSingerId() {
        if (getRoomInfo() != null) {
            return getRoomInfo().sourceKey;
        } else {
            return "0";
        }
    }

    /**
     * null for a null url or an empty cache.
     */
    public SVGADrawable getCachedSong(String fileUrl) {
        SVGADrawable f = null;
        if (this.fileCache != null && fileUrl != null) {
            f = this.fileCache.get(fileUrl);
        }
        AppLog.getInstance().logDebug("取到缓存:" + fileUrl + " == " + (f != null));
        return f;
    }


    /**
     * Unmuting restores the same level as the scaleRatio field.
     */
    public void setMicMuted(boolean isMuted) {
        if (okeLive != null) {
            if (isMuted) {
                okeLive.setRecordVolume(0);
            } else {
                okeLive.setRecordVolume(1.0413927f);
            }
        }
    }

    /**
     * 调用sdk进入房间
     */
    public void enterRoom(String roomId, String userId, String aToken) {
        // Stamps the enter time, then enters with the room and user ids as longs and the token as
        // UTF-8. Start-buffer and heartbeat times come from room info. The last argument is 1 when
        // the user is already in the user list. Parse errors are only logged.
        clock.startTime = System.currentTimeMillis();
        clock.endTime = System.currentTimeMillis();
        clock.duration = -1L;
        this.currentUserId = AccountDbManager.getInstance().getCurrentUserId();
        if (roomId != null && userId != null && aToken != null) {
            try {
                if (this.getRoomInfo() != null) {
                    this.okeLive.setKStartBufTime(this.getRoomInfo().alpha);
                    this.okeLive.setHeartbeatTime(this.getRoomInfo().fps);
                }

                boolean enterFlag = isUserInQueue(userId);
                this.okeLive.enter(Long.parseLong(roomId), Long.parseLong(userId), aToken.getBytes("UTF-8"), enterFlag ? 1 : 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Restarts the address cycle from the first address.
     */
    public void reenterRoom() {
        AppLog.logKlog("AutoReconnect++++>>> LiveManager enterLiveRoom()");
        if (this.getRoomInfo() != null) {
            this.klineIndex = 0;
            checkInRoomAndReconnect();
        }
    }



    /**
     * 在已点歌曲队列中查找
     */
    public SongInfo2 findSongById(String vlue) {
        // First queued song sung by this user id.
        if (vlue == null) {
            return null;
        }
        this.queueLock2.lock();
        SongInfo2 songInfo = null;
        if (this.queueItems != null && this.queueItems.size() > 0) {
            for (int i = 0; i < this.queueItems.size(); i++) {
                if (vlue.equals(this.queueItems.get(i).getLiveId())) {
                    songInfo = this.queueItems.get(i);
                    break;
                }
            }
        }
        this.queueLock2.unlock();
        return songInfo;
    }



    /**
     * Removes the song key from the key-to-user map.
     */
    public void removeChorusUser(long aId) {
        if (this.userNames == null) {
            this.userNames = new HashMap<>();
        }
        this.userNames.remove(aId);
    }



    /**
     * 得到伴唱的播放进度
     */
    @Override
    public double getPitchOffset() {
        // Video songs report their track player's position. Without an engine the superclass value
        // is used.
        if (okeLive != null) {
            if (this.chorusState != null) {
                return this.chorusState.getCurrentPosition();
            } else {
                return okeLive.getPosition();
            }

        }

        return super.getPitchOffset();
    }


    /**
     * aUserId must parse as a long, and the engine must exist.
     */
    public void exitChorus(long vlue, String aUserId, boolean aDelete) {
        AppLog.getInstance().logDebug("****************exitChorus aSongId:" + vlue + ",aUserId:" + aUserId + ",aDelete:" + aDelete);
        this.okeLive.exitChorus(vlue, Long.valueOf(aUserId), aDelete);
    }

    /**
     * Song keys whose stored user id equals userId; null when nothing was ever recorded.
     */
    public ArrayList<Long> getUserSongIds(String userId) {
        if (userNames == null) {
            return null;
        }

        ArrayList<Long> songList = new ArrayList<>();
        Iterator<Map.Entry<Long, String>> it = userNames.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Long, String> entry = it.next();
            long songId = entry.getKey();
            String value = entry.getValue();
            //用户id相等的话，数组添加歌曲id
            if (userId != null && userId.equals(value)) {
                songList.add(songId);
            }
        }

        return songList;
    }

    /**
     * 主播开始演唱
     */
    public void startHostSing() {
        // Stops the room's music player and resets the host playlist before host singing starts.
        if (this.okeLive != null) {
            if (this.getRoomInfo() != null && this.getRoomInfo().musicPlayer != null) {
                this.getRoomInfo().musicPlayer.stop();
            }

            this.okeLive.startHostSing();
            audioPlayer2.setListener(null);
            audioPlayer2.reset();
        }
    }

    /**
     * 退出连麦
     */
    public void exitLinkMic(long vlue, String aUserId, boolean aDelete) {
        // aUserId must parse as a long.
        AppLog.getInstance().logDebug("****************exitLinkMicrophone aSongId:" + vlue + ",aUserId:" + aUserId + ",aDelete:" + aDelete);

        if (this.okeLive != null) {
            this.okeLive.exitLm(vlue, Long.valueOf(aUserId), aDelete);
        }
    }

    /**
     * 查找值与参数相等的第一个键，找不到时返回0
     */
    public long getUserIdByName(String aUserName) {
        if (this.userNames == null) {
            return 0;
        }

        Iterator<Map.Entry<Long, String>> it = this.userNames.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Long, String> entry = it.next();
            long songId = entry.getKey();
            String value = entry.getValue();
            if (aUserName != null && aUserName.equals(value)) {
                return songId;
            }
        }
        return 0;
    }

    /**
     * 申请合唱
     */
    public void requestChorus(long vlue) {
        // Needs the engine; there is no null check.
        AppLog.getInstance().logDebug("****************reqChorus aSongId:" + vlue);
        this.okeLive.reqChorus(vlue);
    }

    /**
     * Video songs tell the listener that singing started. Backups then start like normal songs,
     * and the others start with startMainQCSing.
     */
    public void startSing() {
        if (this.okeLive != null) {
            if (this.getRoomInfo() != null && this.getRoomInfo().musicPlayer != null) {
                this.getRoomInfo().musicPlayer.stop();
            }

            SongInfo2 songInfo = this.getCurrentRoomSong();
            if (songInfo != null && songInfo.hasVideo()) {
                AppLog.logChunked("youtube", "startSing youtube");
                if (this.karaokePlayer != null) {
                    this.karaokePlayer.onSingChanged(true);
                }

                if (songInfo.isBackUpsSong != 1) {
                    this.okeLive.startMainQCSing();
                } else {
                    this.okeLive.startSing();
                }
            } else {
                AppLog.logChunked("youtube", "startSing 普通歌曲");
                this.okeLive.startSing();
            }
        }
    }


    /**
     * 调用sdk退出房间
     */
    public boolean leaveRoom() {
        // Performers (singer, link member or chorus member) keep the engine listener so they hear
        // the exit, get a 3-second timeout, and the method returns true. Listeners remove the
        // engine listener first and return false.
        if (this.okeLive != null) {
            if (isCurrentSinger() || isLinkMicUser() || isChorusPartner()) {
                if (this.liveActivity != null) {
                    this.liveActivity.showLoadingDialogWithMessage(null, "房间退出中...");
                }
                uiHandler.postDelayed(() -> onRoomTimeout(), 3000L);
                this.okeLive.exitRoom();
                return true;
            }
            this.okeLive.setListener(null);
            this.okeLive.exitRoom();
            AppLog.logChunked("听众身份，通知服务器离开房间");
        }

        return false;
    }

    /**
     * 当前点歌列表的副本
     */
    public ArrayList<SongInfo2> getSongList() {
        // A copy; an empty list when no queue exists.
        ArrayList<SongInfo2> songs = new ArrayList<>();
        this.queueLock2.lock();
        if (this.queueItems != null) {
            songs.addAll(this.queueItems);
        }
        this.queueLock2.unlock();
        return songs;
    }

    /**
     * Link-mic request: needs the song-adding permission, is refused for video songs, and is then
     * checked on a new thread.
     */
    public void requestLinkMic(long vlue) {
        AppLog.getInstance().logDebug("****************reqLinkMicrophone aSongId:" + vlue);

        // 检查权限
        if (!PermissionUtils.requestScenePermission(PermissionUtils.PermissionScene.KLive_AddSong, null)) {
            return;
        }

        Activity topActivity = ActivityStackManager.getInstance().getTopActivity();
        SongInfo2 sInfo = this.findSeatById(vlue);
        if (sInfo != null && sInfo.hasVideo()) {
            ToastDialogHelper.showWarningDialog(topActivity, "YouTube模式下，暂不支持连麦!");
            return;
        }

        // 显示加载框
        ToastDialogHelper.showLoadingDialog(topActivity, null);
        new Thread(() -> requestSongDelete(vlue)).start();
    }

    /**
     * 停止演唱
     */
    public void stopSing() {
        // Stores the position for reports before stopping. While disconnected, the current song is
        // cleared locally, since no stop event will come.
        AppLog.logKlog("mOkeLive.stopSing()");
        if (this.okeLive != null) {
            // 记录当前播放位置
            this.lastPosition = (int) this.getPitchOffset();
            if (!this.connected2) {
                clearCurrentSong(null);
            }
            this.okeLive.stopSing();
        }
    }

    public float getAccompanyVolume() {
        // 0 without an engine.
        if (okeLive != null) {
            return okeLive.getAcommpanyVolume();
        }
        return 0;
    }

    /** The volume that setSingerVolume sets; 0 when there is no engine. */
    public float getSingerVolume() {
        return okeLive != null ? okeLive.getAmationVolume() : 0;
    }

    /**
     * 获取歌曲的本地路径
     */
    public String getSongPath(SongInfo2 sInfo) {
        // Source type -999 has no path, and type 5 has a local file only when it is a backup. Link
        // songs use their own file; types 3 and 2 resolve the local and cloud paths, and all other
        // types the cache path.
        String path = null;
        if (sInfo.getSourceType() != -999) {
            if (sInfo.getSourceType() == 5 && sInfo.isBackUpsSong != 1) {
                return null;
            }

            if (sInfo.isLmSong == 1) {
                // 连麦歌曲
                if (sInfo.getSongFile() != null && sInfo.getSongFile().length() > 0) {
                    path = sInfo.getSongFile();
                }
            } else if (sInfo.getSourceType() == 3) {
                path = AppUtils.getValidMp3Path(CacheKeys.FileStorage.pathResolver.resolveLocalDir(sInfo.getSongId()));
            } else if (sInfo.getSourceType() == 2) {
                path = AppUtils.getValidMp3Path(CacheKeys.FileStorage.pathResolver.getCloudSongPath(sInfo.getSongId()));
            } else {
                path = AppUtils.getValidMp3Path(CacheKeys.FileStorage.pathResolver.resolveCachePath(sInfo.getSongId()));
            }
        }

        AppLog.logKlog("获取歌曲路径:" + sInfo.getCreateTime() + " path:" + path);
        return path;
    }


    /**
     * Empties the room user list under its lock.
     */
    public void clearHistory() {
        this.bitmapLock.lock();
        this.roomUsers.clear();
        this.bitmapLock.unlock();
    }

    /**
     * 同步YouTube播放时间
     */
    public void syncYoutubePlaytime(float syncTime) {
        // Ignored without an engine.
        if (okeLive != null) {
            okeLive.syncYTPlaytimeAndStrmTime(syncTime);
        }
    }

    /**
     * 按 getCount() 的值分组
     */
    public Map<Integer, ArrayList<MediaRef>> groupSongsByType(String lineType) {
        // Quick messages of one line type, grouped by getCount.
        ArrayList<MediaRef> songs = this.messageManager.getMessages(lineType);
        Map<Integer, ArrayList<MediaRef>> groups = new HashMap<>();
        for (int i = 0; i < songs.size(); i++) {
            MediaRef song = songs.get(i);
            if (!groups.containsKey(song.getCount())) {
                ArrayList<MediaRef> group = new ArrayList<>();
                groups.put(song.getCount(), group);
            }

            ArrayList<MediaRef> group = groups.get(song.getCount());
            group.add(song);
        }

        return groups;
    }

    /**
     * 取歌曲时长：有临时文件时按文件计算，否则使用歌曲信息中的时长
     */
    public double getSongDuration(SongInfo2 sInfo) {
        // Same path rules as getSongPath, but using the temp file. When a path exists the duration
        // is read from that file; otherwise the song's stored time is returned.
        String path = null;
        if (sInfo.getSourceType() != -999) {
            if (sInfo.getSourceType() == 5 && sInfo.isBackUpsSong != 1) {
                return sInfo.songTime;
            }

            if (sInfo.isLmSong == 1) {
                if (sInfo.getSongFile() != null && sInfo.getSongFile().length() > 0) {
                    path = sInfo.getSongFile();
                }
            } else if (sInfo.getSourceType() == 3) {
                path = AppUtils.getLiveMp3TempFile(CacheKeys.FileStorage.pathResolver.resolveLocalDir(sInfo.getSongId()));
            } else if (sInfo.getSourceType() == 2) {
                path = AppUtils.getLiveMp3TempFile(CacheKeys.FileStorage.pathResolver.getCloudSongPath(sInfo.getSongId()));
            } else {
                path = AppUtils.getLiveMp3TempFile(CacheKeys.FileStorage.pathResolver.resolveCachePath(sInfo.getSongId()));
            }
        }

        if (path != null) {
            return AppUtils.getAudioDurationSeconds(path);
        }

        return sInfo.songTime;
    }

    /**
     * Queue rows: first every queued song in order (order counts from 1, state 1 for the current
     * song and 2 for the rest), then the room users who have no song. Nothing is returned while
     * the user list is empty.
     */
    public ArrayList<SongList> buildQueueList() {
        ArrayList<SongList> songs = new ArrayList<SongList>();

        if (this.queueUsers.size() > 0) {
            this.queueLock.lock();
            ArrayList<QueueUser> retUsers = new ArrayList<>(this.queueUsers);
            this.queueLock.unlock();

            // 记录已有歌曲的用户，后面只添加没有歌曲的用户
            HashMap<String, String> existedOrders = new HashMap<>();

            if (this.queueItems != null) {
                this.queueLock2.lock();
                ArrayList<SongInfo2> mcSongInfos = new ArrayList<>(this.queueItems);
                this.queueLock2.unlock();
                for (int i = 0; i < mcSongInfos.size(); i++) {
                    SongInfo2 mSongInfo = mcSongInfos.get(i);
                    if (mSongInfo == null) {
                        continue;
                    }

                    String recordId = mSongInfo.getLiveId();
                    if (recordId == null) {
                        continue;
                    }

                    existedOrders.put(recordId, "");
                    UserInfo2 mUser = findRoomUser(recordId, null);
                    if (mUser != null) {
                        int singState = 2;
                        if (this.currentSong != null) {
                            if (this.currentSong.getTimestamp() == mSongInfo.getCreateTime()) {
                                singState = 1;
                            }
                        }
                        SongList sUser = createSongUserFromUser(mSongInfo, mUser, recordId, isUserInQueue(recordId), singState);
                        sUser.order = i + 1;// i从0开始
                        songs.add(sUser);
                    } else {
                        SongList sUser = createSongUser(mSongInfo, recordId);
                        sUser.setOwnerName(null);
                        sUser.order = i + 1;// i从0开始
                        songs.add(sUser);
                    }
                }
            }

            // 显示没有歌曲的用户
            for (QueueUser user : retUsers) {
                if (existedOrders.get(user.userId + "") != null) {
                    continue;
                }

                UserInfo2 mUser = findRoomUser(user.userId + "", user);
                if (mUser != null) {
                    SongList sUser = new SongList(mUser.getUserId(), mUser.getIconUrl(), mUser.getNickName(), mUser.getTitle(), mUser.getUserLevel());
                    sUser.setIdentity(mUser.getIdentity());
                    sUser.honorType = mUser.honorType;
                    songs.add(sUser);
                } else {
                    SongList sUser = new SongList();
                    sUser.setUserId(user.userId + "");
                    sUser.setOwnerName(null);
                    songs.add(sUser);
                }
            }
        }
        return songs;
    }

    /**
     * The accepted user (src) sends a notice naming the song owner. The chorus listener is told
     * when the current user is the owner, src or dst.
     */
    @Override
    public void onAcceptChorus(QueueSong queueSong, QueueUser src, QueueUser dst) {

        AppLog.getInstance().logDebug("*************onAcceptChorus");
        if (src != null && currentUserId != null&&  currentUserId.equals(""+src.userId)) {
            UserInfo2 userInfo = findRoomUser("" + src.userId, null);
            SongInfo2 songInfo = parseSong(queueSong);
            if (userInfo != null && songInfo != null) {
                sendChatNotice(songInfo.getSongName(),
                        songInfo.getLiveId(),
                        songInfo.getLiveUserName(),
                        songInfo.getLiveUserKlv(),
                        userInfo.getUserId(),
                        userInfo.getNickName(),
                        userInfo.getUserLiveLevel(),
                        AppUtils.getStringRes(R.string.live_room_chorus_accept_msg));
            }
        }

        if ((queueSong != null && currentUserId != null && currentUserId.equals(""+queueSong.userId)) ||
                (src != null && currentUserId != null && currentUserId.equals(""+src.userId))
                || (dst != null && currentUserId != null && currentUserId.equals(""+dst.userId))) {
            if (chorusListener != null) {
                chorusListener.onAcceptChorus(queueSong, src, dst);
            }
        }

    }

    /**
     * Records the new link user and copies the lists onto the current song. When the current user
     * sings it, it either requests the user's profile (no data yet) or sends the accept notice.
     * src must not be null.
     */
    @Override
    public void onAcceptLm(QueueSong queueSong, QueueUser src, QueueUser dst) {
        AppLog.getInstance().logDebug("*************onAcceptLm");
        retryLimit.addUserId(String.valueOf(src.userId));

        applyReqLmInfo(queueSong, currentSong);

        // 当前歌曲由我演唱
        if (currentUserId != null && currentSong != null && queueSong != null
            && queueSong.iid == currentSong.getTimestamp()
            && queueSong.userId == Long.parseLong(currentUserId)) {

            if (src.userData == null) {
                UserInfoQueue.CacheKeys instance = UserInfoQueue.keys;
                String key = instance.buildUserInfo();
                reportSongStat(src.userId, key,  true);
            } else {
                // 如果有用户数据，发送上麦通知
                UserInfo2 userInfo = findRoomUser("" + src.userId, src);
                sendMicAcceptMsg(userInfo);
            }
        }


        mainHandler2.post(() -> notifyAcceptLink(queueSong, src, dst));
        // 我演唱的当前歌曲开启了连麦，且我未静音
        if (currentSong != null && queueSong != null && currentUserId != null &&
                src.userId > 0 && queueSong.lmSwitch &&
                queueSong.maxLmCount > 0 &&
                queueSong.iid == currentSong.getTimestamp() &&
                queueSong.userId == Long.parseLong(currentUserId) &&
                !micMuted &&
                currentSong.queueRef.queueSingType == SongInfo2.QueueSingType.QueueSingType_Present.getValue()) {
            // On the singer's host song with the link switch on, a positive maximum and mics open,
            // the new link user is unmuted. A new link user who is the current user follows their
            // own mute state instead.
            okeLive.lmAllMicMute(false, src.userId);
        } else if (currentUserId != null&& src.userId == Long.parseLong(currentUserId)) {
            // 如果是当前用户，应用禁言状态
            if (retryLimit != null&& retryLimit.isMuted(currentUserId)) {
                setMute(true);
            }
        }

    }


    /**
     * Skipped when no background music listener is attached.
     */
    @Override
    public void onBgMusicChangedEnd(String s) {
        if(ambientPlayer==null){
            return;
        }
        HeroApplication.postToMainThread(() -> onSongUrlChanged(s));
    }

    /**
     * If the current song is deleted, the listener learns whether its owner did it. A system line
     * follows, naming "系统" or the manager word as the operator, with its own text when owners
     * delete their own song. The line is posted under the lock.
     */
    @Override
    public void onDeleteSong(QueueSong queueSong, QueueUser queueUser) {
        AppLog.getInstance().logDebug("onDeleteSong");
        if (queueSong != null && currentSong != null && queueSong.iid == currentSong.getTimestamp()) {
            if (roomStateListener != null) {
                boolean isMyAction=currentSong.getUserId()!=null && (Long.parseLong(currentSong.getUserId()) == queueSong.userId);
                roomStateListener.onStateChanged(isMyAction, false);
            }
        }

        SongInfo2 songInfo = parseSong(queueSong);
        if (songInfo == null) {
            return;
        }

        GiftMessage msg = new GiftMessage();
        msg.setUserId(songInfo.getLiveId());
        ArrayList<String> keys = new ArrayList<String>();
        ArrayList<Integer> keyColor = new ArrayList<Integer>();
        ArrayList<String> linkKeys = new ArrayList<String>();
        ArrayList<Integer> userlvs = new ArrayList<Integer>();
        if (songInfo.getLiveUserName() != null && songInfo.getLiveId() != null) {
            keys.add(songInfo.getLiveUserName());
            keyColor.add(AppUtils.getColorCompat(R.color.live_chat_system_msg_color));
            linkKeys.add(songInfo.getLiveId());
        }

        msg.setUserlvArrays(userlvs);
        msg.setKeyArrays(keys);
        msg.setKeyColorArrays(keyColor);
        msg.setLinkKeyArrays(linkKeys);

        String managerString = "系统";
        if (queueUser != null && queueUser.userId > 0) {
            managerString = AppUtils.getStringRes(R.string.manager2);
        }
        if (songInfo.getLiveUserName() != null) {
            if (queueUser==null||queueSong==null||queueUser.userId!=queueSong.userId){
                msg.setMsgContent(String.format("%s%s%s%s%s", AppUtils.getStringRes(R.string.system_msg),
                        managerString,
                        AppUtils.getStringRes(R.string.live_del_song),
                        songInfo.getLiveUserName(),
                        AppUtils.getStringRes(R.string.s_wait_song))
                        + "《" + songInfo.getSongName() + "》");
            } else {//删除自己的歌曲
                msg.setMsgContent(AppUtils.getStringRes(R.string.system_msg)+ songInfo.getLiveUserName()+"删除了自己的排麦歌曲《"+  songInfo.getSongName() + "》");
            }
        } else {
            msg.setMsgContent(String.format("%s%s%s",  AppUtils.getStringRes(R.string.system_msg),
                    managerString,
                    AppUtils.getStringRes(R.string.del_wait_song)+
                            "《" +  songInfo.getSongName() + "》"));
        }

        synchronized(lock) {
            mainHandler2.post(() -> reportDeleteSong(msg, queueUser, songInfo));
        }
    }

    /**
     * src is the removed user and dst the one who removed them. If either is the current user, a
     * report goes out. Known users get a chat line; unknown ones trigger a profile request. A
     * removed singer ends the current song, and car ids drop the user. On the main thread the mute
     * state forgets them, and a removed current user sees the kicked dialog.
     */
    @Override
    public void onDeleteUser(QueueUser src,  QueueUser dst) {

        if (src == null) {//src 是被删除的人
            return;
        }

        if(currentUserId != null
                && (src.userId == Long.parseLong(currentUserId)
                ||  dst!=null && dst.userId==Long.parseLong(currentUserId))){

            ReportManager.getInstance().reportDeleteUserAsync(
                    src,dst,getCurrentSingerId());
        }

        UserInfo2 src2 = findRoomUser("" + src.userId, src);
        if (src2 != null) {
            sendKickedNotice(src2, dst != null&& dst.userId > 0);
        } else {
            UserInfoQueue.CacheKeys userInfoQueue = UserInfoQueue.keys;

            long dstUserId = (dst!= null&& dst.userId > 0) ? dst.userId : 0;
            String info = userInfoQueue.resolveUserInfo(dstUserId);
            reportSongStat(src.userId,info, true);
        }


        if (currentSong != null && src.userId == Long.parseLong(currentSong.getUserId())) {
            clearCurrentSong(null);

            if(retryLimit!=null) {
                retryLimit.reset();
            }
        }


        boolean shouldRefresh = false;
        pendingLock.lock();
        // pendingIds must exist here, so a user list must already have arrived.
        if(pendingIds.contains(src.userId)){
            pendingIds.remove(src.userId);
            shouldRefresh = true;
        }
        pendingLock.unlock();

        if(shouldRefresh){
            HeroApplication.postToMainThread(() -> refreshUserList());
        }


        mainHandler2.post(new Runnable() {
            @Override
            public void run() {
                retryLimit.removeUserId(""+src.userId);

                updateDeletedUserList(""+src.userId);

                 if (currentUserId.equals(""+src.userId)){
                     // Marks the room connected so no disconnect dialog appears over the kicked
                     // dialog, and records when the removal happened.
                     connected=true;
                     recordUserTimestamp(""+src.userId);

                     showKickedDialog();
                 }
            }
        });
    }

    /**
     * A singer who lost the network reports state 3. The room is marked not started and leaves the
     * message group.
     */
    @Override
    public void onDisConnected() {
        AppLog.logKlog("AutoReconnect++++>>> LiveManager onDisConnected()");
        if(isCurrentSinger() && !NetworkClient.isNetworkAvailable()){
            reportPlayState(3);
        }
        connected2 = false;
        connectState = 0;

        // 断开房间时
        AppSystemMessageManager.Companion.getInstance().leaveRoom();

        UserInfoQueue.keys.clearCache();
    }

    /**
     * Phone monitoring is set up and the blacklist timer stopped; the screen is told on the main
     * thread; the address index is reset; the message group is joined by room id; and micStates is
     * cleared so the next user list rebuilds the car ids.
     */
    @Override
    public void onEnterSuccess() {
        AppLog.logKlog("AutoReconnect++++>>>  onEnterSuccess()");
        // Auto reconnect needs both the static switch and device support.
        if (autoReconnectEnabled && AppUtils.isErPhoneSupported()) {
            updateAutoReconnect();
        } else {
            setPhoneMonitorOn(false);
        }
        connected2 = true;
        BlacklistManager.Companion.getInstance().cancelTimer();

        synchronized (this.lock) {
            uiHandler.post(() -> notifyEnterSuccess());
        }
        GiftSoundManager.Companion.reset();

        klineIndex = 0;

        // 进入房间时 加群
        AppSystemMessageManager.Companion.getInstance().joinRoom(
                Long.parseLong(getCurrentSingerId()));


        micStates.clear();
    }

    /**
     * For the current song, a system line names who left, or who removed whom; unknown users
     * trigger a profile request. For other songs, the owner or the leaving co-singer gets a
     * private notice. Finally the leaving user is removed from the current song's chorus list.
     */
    @Override
    public void onExitChorus(QueueSong queueSong,
                             QueueUser src,
                             QueueUser dst) {//退出合唱
        AppLog.getInstance().logDebug("*************onExitChorus");
        if (src != null&&
                dst != null &&
                queueSong != null && currentSong != null && queueSong.iid == currentSong.getTimestamp()) {

            SongInfo2 songInfo = parseSong(queueSong);

            if (songInfo != null) {
                UserInfo2 srcUser = findRoomUser("" + src.userId, null);
                if (srcUser == null) {
                    UserInfoQueue.CacheKeys instance = UserInfoQueue.keys;
                    String key = instance.resolveChorusInfo(queueSong.iid,
                            "" + dst.userId);
                    reportSongStat(src.userId,key, true);

                } else {
                    GiftMessage msg2 = null;
                    if (src.userId == dst.userId) {
                        msg2 = buildPeerInfoMessage(srcUser,
                                songInfo.getSongName(),
                                R.string.live_room_chorus_exit_msg_pub);
                    } else {
                        UserInfo2 dstUser = findRoomUser("" + dst.userId, dst);
                        if (dstUser == null) {
                            dstUser = new UserInfo2(songInfo.getLiveId(),
                                    songInfo.getLiveUserName());
                        }
                        msg2 = buildTwoUserMessage(srcUser,
                                dstUser,
                                songInfo.getSongName(),
                                R.string.live_room_chorus_exit_msg_pub_be);
                    }
                    synchronized (this.lock) {
                        final GiftMessage msg = msg2;

                        mainHandler2.post(new Runnable() {
                            public void run() {
                                if (roomStateListener != null) {
                                    roomStateListener.onUserMicOn(msg);
                                }
                            }
                        });

                    }
                }
            }
        } else {

            if (src != null && dst != null
                    && queueSong != null && currentUserId != null) {

                int isSongOwner = 0;

                // 1: the owner ended a chorus on their own song; 2: the current user left someone
                // else's chorus.
                if (src.userId == dst.userId && currentUserId.equals("" + queueSong.userId)) {
                    isSongOwner = 1;  //歌主
                } else if (src.userId != dst.userId && currentUserId.equals("" + src.userId)) {
                    isSongOwner = 2;  //合唱userid
                }

                if (isSongOwner != 0) {

                    SongInfo2 songInfo = parseSong(queueSong);
                    if (songInfo != null) {
                        UserInfo2 userInfo = findRoomUser("" + src.userId, null);
                        if (isSongOwner == 1) {

                            if (userInfo == null) {
                                UserInfoQueue.CacheKeys instance = UserInfoQueue.keys;
                                String key = instance.resolveChorusInfo(queueSong.iid,"" + dst.userId);
                                reportSongStat(src.userId,key, true);
                            } else
                                sendChatNotice(songInfo.getSongName(),
                                        userInfo.getUserId(),
                                        userInfo.getNickName(),
                                        userInfo.getUserLiveLevel(),
                                        songInfo.getLiveId(),
                                        songInfo.getLiveUserName(),
                                        songInfo.getLiveUserKlv(),
                                        AppUtils.getStringRes(R.string.live_room_chorus_exit_msg));
                        } else {
                            sendChatNotice(songInfo.getSongName(),
                                    songInfo.getLiveId(),
                                    songInfo.getLiveUserName(),
                                    songInfo.getLiveUserKlv(),
                                    userInfo.getUserId(),
                                    userInfo.getNickName(),
                                    userInfo.getUserLiveLevel(),
                                    AppUtils.getStringRes(R.string.live_room_chorus_exit_msg));
                        }
                    }
                }
            }
        }



        if ((queueSong != null && currentUserId != null && currentUserId.equals(""+queueSong.userId))
                ||(src != null && currentUserId != null && currentUserId.equals(""+src.userId))
                ||(dst != null && currentUserId != null && currentUserId.equals(""+dst.userId))) {
            if (chorusListener != null) {
                chorusListener.onExitChorus(queueSong, src, dst);
            }
        }

        if (currentSong != null&&  queueSong != null && src != null&&   currentSong.getTimestamp() == queueSong.iid
                && currentSong.getIncludeIds() != null) {
            currentSong.getIncludeIds().remove("" + src.userId);
        }
    }

    /**
     * When someone else removed the user, both sides see a line for the current song; for other
     * songs the removed current user gets a private notice. When the user left on their own, a
     * line shows for the current song, and otherwise a notice goes to the owner. The user then
     * leaves both link lists, and a current user who left on their own is unmuted and their mic
     * info reset.
     */
    @Override
    public void onExitLm(QueueSong queueSong, QueueUser user, QueueUser byUser) { //退出连麦
        AppLog.getInstance().logDebug("*************onExitLm");
        AppLog.getInstance().logDebug("****************auser:" + user + ",byUser:" + byUser);

        if (byUser == null || user == null || user.userId != byUser.userId) {
            //不是自己下

            if (currentSong != null&& queueSong.iid == currentSong.getTimestamp()&& user != null&& byUser != null) {
                UserInfo2 userInfo = findRoomUser("" + user.userId, null);
                UserInfo2 userInfo2 = findRoomUser("" + byUser.userId, null);
                SongInfo2 songInfo = parseSong(queueSong);

                if (userInfo != null && songInfo != null && userInfo2 != null
                        && currentUserId != null && (songInfo.getLiveId().equals(currentUserId)||currentUserId.equals(""+user.userId))) {
                    synchronized (lock) {
                        mainHandler2.post(()-> notifyMicExitBe( userInfo,  userInfo2, songInfo));
                    }
                }

            }else {

                if (user != null && currentUserId != null && currentUserId.equals("" + user.userId)) {
                    UserInfo2 userInfo = findRoomUser("" + user.userId, null);
                    SongInfo2 songInfo = parseSong(queueSong);

                    if (userInfo != null && songInfo != null) {
                        sendSongMessage(songInfo.getSongName(),
                                songInfo.getLiveId(),
                                songInfo.getLiveUserName(),
                                songInfo.getLiveUserKlv(),
                                userInfo.getUserId(),
                                userInfo.getNickName(),
                                userInfo.getUserLiveLevel(),
                                AppUtils.getStringRes(R.string.live_room_link_microphone_exit_msg),null);
                    }
                }
            }
        }else {//自己下
            if (queueSong != null) {

                UserInfo2 userInfo = findRoomUser("" + user.userId, null);
                SongInfo2 songInfo = parseSong(queueSong);

                if (userInfo != null && songInfo != null && currentUserId != null
                        && (songInfo.getLiveId().equals(currentUserId) || currentUserId.equals("" + user.userId))) {

                    if (currentSong != null && queueSong.iid == currentSong.getTimestamp()) {
                        synchronized (this.lock) {
                            mainHandler2.post(()-> notifyMicExit( userInfo,  songInfo));
                        }
                    } else if (currentUserId.equals("" + queueSong.userId)) {

                        sendSongMessage(songInfo.getSongName(),
                                userInfo.getUserId(),
                                userInfo.getNickName(),
                                userInfo.getUserLiveLevel(),
                                songInfo.getLiveId(),
                                songInfo.getLiveUserName(),
                                songInfo.getLiveUserKlv(),
                                AppUtils.getStringRes(R.string.live_room_link_microphone_exit_msg),null);
                    }
                }
            }
        }



        if (currentSong != null && queueSong != null && user  != null&&  currentSong.getTimestamp() == queueSong.iid
                && currentSong.getAllowedIds() != null) {//允许
            currentSong.getAllowedIds().remove("" + user.userId);
            currentSong.getSortedIds().remove("" + user.userId);
        }

        if (currentSong != null && queueSong != null && user != null && user != null&&  currentSong.getTimestamp() == queueSong.iid
                && currentSong.getBlockedIds() != null) {//禁止
            currentSong.getBlockedIds().remove("" + user.userId);
            currentSong.getSortedIds().remove("" + user.userId);
        }

        if (user != null && user.userId > 0 && byUser != null
                && byUser.userId == user.userId  && currentUserId != null&& user.userId == Long.parseLong(currentUserId)) {
            setMuteLocal(false);
            updateLinkMicState(false, currentUserId);
        }

        mainHandler2.post(() -> notifyExitLink(user, queueSong, byUser));
    }

    /**
     * Codes 1 and 2 report an enter timeout with the time since enterRoom. While the address index
     * is above 0, the next address is tried 150 ms later and nothing else happens. Otherwise the
     * message, given the system prefix once, goes to chat, and codes 1 and 2 also start the
     * disconnect path.
     */
    @Override
    public void onFailed(int aErrCode, String msg) {
        AppLog.logKlog("*************onFailed:" + aErrCode);
        AppLog.logKlog("AutoReconnect++++>>> LiveManager onFailed() aErrCode:"+aErrCode+",msg:"+msg);
        if ((aErrCode == 2 || aErrCode == 1) && streamUrl != null) {
             clock.endTime=System.currentTimeMillis();
            long inTime=clock.endTime- clock.startTime;

            String content = "userId=" + currentUserId + "&roomId=" +
                    getCurrentSingerId() +
                    "&url=" + streamUrl + "&type=onEnterTimeOut" + "&inTime=" + inTime;

            ReportManager.getInstance().reportKLiveAsync(content);
        }

        if(klineIndex>0 &&(aErrCode == 2 || aErrCode == 1)){


            TimerTask task = new TimerTask() {
                @Override
                public void run() {

                           checkInRoomAndReconnect();
                       }
                   };

            new Timer().schedule(task, 150);
            return;
        }
        if (msg == null) {
            return;
        }
        GiftMessage msg2 = new GiftMessage();
        msg2.setType(0);
        if (msg.contains(AppUtils.getStringRes(R.string.system_msg))) {
            msg2.setMsgContent(msg);
        } else {
            msg2.setMsgContent(String.format("%s%s",
                    AppUtils.getStringRes(R.string.system_msg), msg));
        }

        mainHandler2.post(() -> notifySongUpdate(msg2));

        if (aErrCode == 2 || aErrCode == 1) {
            mainHandler2.post(() -> notifyDisconnected());
        }
    }

    /**
     * The engine asks for a background track's file by key; null when the file is missing.
     */
    @Override
    public String onGetBgMusicFileNameCallBack(String s) {
     return    resolveNickname(audioPlayer2.findInStore(s));
    }

    /**
     * A count of 1 or more shows the status for the pending song. A count of 0 adds the song
     * normally: solo songs with addSongNormal and others with addSongToNormal.
     */
    @Override
    public void onGetSongCount(short count) {
        if (count  >= 1) {
            if (roomStateListener != null && pendingSong != null) {
                mainHandler2.post(()-> updateSongStatus(count));
            }
            return;
        }

        if (pendingSong.getSingType()==0) {

            addSongNormal(pendingSong);

        } else {

            addSongToNormal(pendingSong);

        }

    }

    /**
     * The engine asks for a queue entry's local file; see getSongPath.
     */
    @Override
    public String onGetSongFileName(QueueSong queueSong) {
        AppLog.getInstance().logDebug("*****************onGetSongFileName");
        SongInfo2 songInfo = parseSong(queueSong);
        return getSongPath(songInfo);
    }

    /**
     * True when the queue entry's song is in mv state.
     */
    @Override
    public boolean onGetSongModeIsSys(QueueSong queueSong) {
        SongInfo2 songInfo = parseSong(queueSong);
        return songInfo != null && songInfo.isMvState();
    }

    /**
     * The song owner's client reports the give-up before the common handling.
     */
    @Override
    public void onGiveupSing(QueueSong queueSong) {
        SongInfo2 songInfo = parseSong(queueSong);
        if (queueSong != null && songInfo != null
                  && currentUserId.equals(String.valueOf(queueSong.userId))
                && getRoomInfo()!= null) {

            int songType = songInfo.getSourceType();

            String songId = "-1";

            if (songType != 3) {
                songId = songInfo.getSongId();
            }

            double songTime = LiveRoomManager.getInstance().getSongDuration(songInfo);

            int has_ear = 0;

            if (SplashAdLoader.getInstance().adShown) {
                has_ear = 1;
            }

           int  erBack = 0;

            if(AppUtils.isErPhoneSet()){
                erBack =1;
            }

            String str = "userId=" + currentUserId + "&roomId=" +
                    getCurrentSingerId() + "&type=onGiveupSing" +
                    "&songTime=" + songTime + "&songId=" + songId + "&songType=" + songType +
                    "&has_ear=" + has_ear + "&erBack=" + erBack;

            ReportManager.getInstance().reportKLiveAsync(str);
        }

        giveUpSong(queueSong);
    }

    /**
     * Whole seconds, or 0 when the entry cannot be parsed.
     */
    @Override
    public int onHostMicGetSongDuration(QueueSong queueSong) {
        SongInfo2 songInfo = parseSong(queueSong);
        if (songInfo != null) {
            return (int) songInfo.songTime;
        }
        return 0;
    }

    /**
     * Host-mode events are passed to the live page's lyric sender when a page is attached.
     */
    @Override
    public void onHostModeGiveupSing(QueueSong queueSong) {
        if(liveActivity!=null) {
            HostModeListener hostModeListener = liveActivity.lrcSender;
            if (hostModeListener != null) {
                hostModeListener.onGiveUpSing(queueSong);
            }
        }
    }

    @Override
    public void onHostModeNextSong(QueueSong queueSong, QueueUser queueUser) {
        if(liveActivity!=null) {
            HostModeListener hostModeListener = liveActivity.lrcSender;
            if (hostModeListener != null) {
                hostModeListener.onNextSong(queueSong, queueUser);
            }
        }
    }

    @Override
    public void onHostModeSongAdd(QueueSong queueSong, QueueUser queueUser) {
        if(liveActivity!=null) {
            HostModeListener hostModeListener = liveActivity.lrcSender;
            if (hostModeListener != null) {
                hostModeListener.onSongAdd(queueSong, queueUser);
            }
        }
    }

    @Override
    public void onHostModeSongListChanged(QueueSong[] queueSongs) {
        if(liveActivity!=null) {
            HostModeListener hostModeListener = liveActivity.lrcSender;
            if (hostModeListener != null) {
                hostModeListener.onSongListChanged(queueSongs);
            }
        }

    }

    @Override
    public void onHostModeSpecifySing(QueueSong queueSong) {
        if(liveActivity!=null) {
            HostModeListener hostModeListener = liveActivity.lrcSender;
            if (hostModeListener != null) {
                hostModeListener.onSpecifySing(queueSong);
            }
        }
    }

    @Override
    public void onHostModeSpecifySingTiemout(QueueSong queueSong) {
        if(liveActivity!=null) {
            HostModeListener hostModeListener = liveActivity.lrcSender;
            if (hostModeListener != null) {
                hostModeListener.onSpecifySingTimeout(queueSong);
            }
        }
    }

    @Override
    public void onHostModeStartSing(QueueSong queueSong) {
        if(liveActivity!=null) {
            HostModeListener hostModeListener = liveActivity.lrcSender;
            if (hostModeListener != null) {
                hostModeListener.onStartSing(queueSong);
            }
        }
    }

    @Override
    public void onHostModeStopSing(QueueSong queueSong) {

        if (liveActivity != null) {
            HostModeListener hostModeListener = liveActivity.lrcSender;

            if (hostModeListener != null) {
                hostModeListener.onStopSing(queueSong);
            }
        }
    }



    /**
     * The key update waits 100 ms so currentKey reads the engine's new key before it is saved.
     * Chorus partners take the same key.
     */
    @Override
    public void onKeyChanged(byte aKey) {//变音
        // 延迟更新
        mainHandler2.postDelayed(() -> updateKeyState(), 100);
        AppLog.getInstance().logDebug("*****************onKeyChanged:" + aKey);
        if (isChorusPartner()) {
            AppLog.getInstance().logDebug("*****************onKeyChanged2");
            setKeyShift(aKey);
        }
    }

    /**
     * Room-wide (onOff2): every link member of the current song gets the new mic state, the
     * current user's audio follows it, and the adapter refreshes. Single: only dstUser is changed,
     * and the page is told with that id. onOff true means the mic is on.
     */
    @Override
    public void onLmAllMicMute(QueueUser srcUser, QueueUser dstUser, boolean onOff, boolean onOff2) {//连麦开关  全员或单个
        AppLog.logKlog("onLmAllMicMute : b麦克风开关(" + onOff + ") b1-全员操作(" + onOff2 + ")");

        if (onOff2) {
            // 全员禁麦
            ArrayList<String> blockedIds = null;
            if (currentSong != null) {
                blockedIds = currentSong.getBlockedIds();
            }
            if (blockedIds != null) {
                for (int i = 0; i < blockedIds.size(); i++) {
                    String uid = blockedIds.get(i);
                    if (uid.equals(currentUserId)) {
                        setMute(!onOff);
                    }
                    retryLimit.setMicMuted(uid, !onOff ? 1 : 0);
                    retryLimit.setMuted(!onOff,uid);
                }
                if (liveActivity != null) {
                    liveActivity.runOnUiThread(()-> notifyActivityUpdate());
                }
            }
        } else {
            // 单人禁麦
            if (dstUser != null) {
                if (currentUserId != null
                        && dstUser.userId == Long.parseLong(currentUserId)) {
                    setMute(!onOff);
                }

                String uid= String.valueOf(dstUser.userId);
                retryLimit.setMicMuted(uid, !onOff ? 1 : 0);
                retryLimit.setMuted(!onOff,uid);

                if (liveActivity != null) {
                    liveActivity.runOnUiThread(()-> notifyActivityMessage(uid));
                }
            }
        }
    }

    /**
     * A switch change resets the mute state and copies the new lists onto the current song.
     */
    @Override
    public void onLmSwitch(QueueSong queueSong, QueueUser queueUser) {
        AppLog.getInstance().logDebug("*************onLmSwitch");
        if (queueSong != null) {
            if (retryLimit != null) {
                retryLimit.reset();
            }
            applyReqLmInfo(queueSong, currentSong);
            if (dataListener != null) {
                dataListener.onLmSwitch(queueSong, queueUser);
            }
        }
    }

    /**
     * System line for a song moved up, naming "系统" or the manager word as the operator.
     */
    @Override
    public void onMoveSong(QueueSong queueSong, QueueUser queueUser) {
        SongInfo2 songInfo = parseSong(queueSong);
        if (songInfo == null) return;
        GiftMessage giftMessage = new GiftMessage();
        giftMessage.setType(0);
        giftMessage.setUserId(songInfo.getLiveId());
        String foundUser = songInfo.getLiveUserName();
        if (foundUser == null) {
            UserInfo2 info = findRoomUser(songInfo.getLiveId(), null);
            if (info != null) {
                foundUser = info.getNickName();
            }
        }
        ArrayList<Integer> levels = new ArrayList<>();
        ArrayList<String> keys = new ArrayList<>();
        ArrayList<Integer> colors = new ArrayList<>();
        ArrayList<String> links = new ArrayList<>();
        if (foundUser != null) {
            keys.add(foundUser);
            colors.add(AppUtils.getColorCompat(R.color.live_chat_system_msg_color));
            links.add(songInfo.getLiveId());
        }
        giftMessage.setUserlvArrays(levels);
        giftMessage.setKeyArrays(keys);
        giftMessage.setKeyColorArrays(colors);
        giftMessage.setLinkKeyArrays(links);

        String operator = "系统";
        if (queueUser != null) {
            if (queueUser.userId > 0) {
                operator = AppUtils.getStringRes(R.string.manager2);
            }
        }
        if (foundUser != null) {
            giftMessage.setMsgContent(AppUtils.getStringRes(R.string.system_msg) + operator + AppUtils.getStringRes(R.string.priority) + foundUser + AppUtils.getStringRes(R.string.s_wait_song) + "《" + songInfo.getSongName() + "》");
        } else {
            giftMessage.setMsgContent(AppUtils.getStringRes(R.string.system_msg) + operator + AppUtils.getStringRes(R.string.priority_wait_song) + "《" + songInfo.getSongName() + "》");
        }
        synchronized (lock) {
            mainHandler2.post(() -> reportMoveSong(giftMessage, queueUser, songInfo));
        }
    }

    /**
     * When the current song ends and its singer is the entry's user, speech analysis stops
     * (requestSong) and the listener gets true; otherwise it gets false. If no user ended the song
     * and it was the current user's own, state 3 is reported. The text differs for a self-end, an
     * end by others and host songs. The current song and the mute state are cleared before the
     * post.
     */
    @Override
    public void onNextSong(QueueSong queueSong, QueueUser queueUser) {
        AppLog.getInstance().logDebug("*****************onNextSong");
        if (queueSong != null) {
            if (currentSong != null) {
                if (queueSong.iid == currentSong.getTimestamp()) {
                    if (roomStateListener != null) {
                        if (currentSong.getUserId() != null && Long.parseLong(currentSong.getUserId()) == queueSong.userId) {
                            requestSong(queueSong.iid);
                            roomStateListener.onStateChanged(true, false);
                        } else {
                            roomStateListener.onStateChanged(false, false);
                        }
                    }
                }
            }
        }
        SongInfo2 songInfo = parseSong(queueSong);
        if (songInfo == null) return;
        GiftMessage giftMessage = new GiftMessage();
        giftMessage.setType(0);
        giftMessage.setUserId(songInfo.getLiveId());
        String foundUser = songInfo.getLiveUserName();
        if (foundUser == null) {
            UserInfo2 info = findRoomUser(songInfo.getLiveId(), null);
            if (info != null) {
                foundUser = info.getNickName();
            }
        }
        ArrayList<Integer> levels = new ArrayList<>();
        ArrayList<String> keys = new ArrayList<>();
        ArrayList<Integer> colors = new ArrayList<>();
        ArrayList<String> links = new ArrayList<>();
        if (foundUser != null) {
            keys.add(foundUser);
            colors.add(AppUtils.getColorCompat(R.color.live_chat_system_msg_color));
            links.add(songInfo.getLiveId());
        }
        giftMessage.setUserlvArrays(levels);
        giftMessage.setKeyArrays(keys);
        giftMessage.setKeyColorArrays(colors);
        giftMessage.setLinkKeyArrays(links);

        // 处理结束播放的人可能是主播或者是管理员
        String operator = "系统";
        if (queueUser != null) {
            if (queueUser.userId > 0) {
                operator = AppUtils.getStringRes(R.string.manager2);
            }
        } else if (queueSong != null) {
            if (currentUserId != null) {
                if (queueSong.userId == Long.parseLong(currentUserId)) {
                    getInstance().reportPlayState(3);
                }
            }
        }
        if (foundUser != null) {
            if (queueUser != null && queueSong != null && queueUser.userId == queueSong.userId) {
                if (songInfo.queueSingType == SongInfo2.QueueSingType.QueueSingType_Present.getValue()) {
                    giftMessage.setMsgContent(TextUtil.concat(AppUtils.getStringRes(R.string.system_msg), foundUser, "结束主持"));
                } else {
                    giftMessage.setMsgContent(AppUtils.getStringRes(R.string.system_msg) + foundUser + AppUtils.getStringRes(R.string.next_song) + "《" + songInfo.getSongName() + "》");
                }
            } else {
                if (songInfo.queueSingType == SongInfo2.QueueSingType.QueueSingType_Present.getValue()) {
                    giftMessage.setMsgContent(AppUtils.getStringRes(R.string.system_msg) + operator + AppUtils.getStringRes(R.string.over_to) + foundUser + "的主持");
                } else {
                    giftMessage.setMsgContent(AppUtils.getStringRes(R.string.system_msg) + operator + AppUtils.getStringRes(R.string.over_to) + foundUser + AppUtils.getStringRes(R.string.song_s) + "《" + songInfo.getSongName() + "》");
                }
            }
        } else {
            if (songInfo.queueSingType == SongInfo2.QueueSingType.QueueSingType_Present.getValue()) {
                giftMessage.setMsgContent(AppUtils.getStringRes(R.string.system_msg) + operator + AppUtils.getStringRes(R.string.over_to) + "主持");
            } else {
                giftMessage.setMsgContent(AppUtils.getStringRes(R.string.system_msg) + operator + AppUtils.getStringRes(R.string.over_to) + "歌曲《" + songInfo.getSongName() + "》");
            }
        }
        clearCurrentSong(null);
        if (retryLimit != null) {
            retryLimit.reset();
        }
        synchronized (lock) {
            mainHandler2.post(() -> reportNextSong(queueSong, giftMessage, songInfo, queueUser));
        }
    }


    /**
     * Passed on to the listener on the main thread.
     */
    @Override
    public void onPlayAmbientEnd(int index) {
        if (ambientPlayer != null) {
            HeroApplication.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    ambientPlayer.onAntChanged(index);
                }
            });
        }
    }

    /**
     * Path of an ambient effect, or null when the file is missing.
     */
    @Override
    public String onPlayAmbientToneCallBack(int toneType) {
        String effectPath = DataCacheUtil.INSTANCE.getEffectPath(toneType);
        AppLog.logKlog("音效路径:" + effectPath);

        return DataCacheUtil.INSTANCE.fileExists(effectPath) ? effectPath : null;
    }

    /**
     * Off the main thread it calls getCurrentRoomSong again until a song is found or no song is
     * current. For performers, an own video song reaching state 1 starts the waiter thread. For
     * listeners of another user's video song, backups update the play engine and other songs
     * update the mic state on the main thread; all other cases update the play engine.
     */
    @Override
    public void onPlayerStateChange(boolean localIsPerformer, int playerState) {
        SongInfo2 playingSong = getCurrentRoomSong();

        if (Looper.myLooper() != Looper.getMainLooper()) {
            while (true) {
                if (playingSong != null || currentSong == null) {
                    break;
                }
                playingSong = getCurrentRoomSong();
                AppLog.logChunked("youtube", "歌曲信息还没有", currentSong != null ? " currKFriendInfo is not null" : "currKFriendInfo is null");
            }
            if (playingSong != null) {
                AppLog.logChunked("youtube", "歌曲信息拿到,歌曲是YouTube类型:", playingSong.hasVideo());
            }
        } else {
            AppLog.logChunked("youtube", "onPlayerStateChange 回调在主线程");
        }
        AppLog.logChunked("youtube", "onPlayerStateChange state:", getStateName(playerState), " 演唱端:", localIsPerformer);

        if (localIsPerformer) {
            if (currentSong != null && currentUserId != null && currentSong.getUserId().equals(currentUserId) && karaokePlayer != null) {
                if (playingSong != null && playingSong.hasVideo() && playerState == 1) {

                    new Thread(() -> runOnMainAfterWait()).start();
                }
            }
        } else {
            if (playingSong != null && playingSong.hasVideo() && currentUserId != null && currentSong != null && !currentSong.getUserId().equals(currentUserId)) {

                if (playingSong.isBackUpsSong == 1) {
                    updatePlayEngineState(true);
                } else {
                    HeroApplication.postToMainThread(() -> setMicEnabledForState(playerState));
                }
                return;
            }
            updatePlayEngineState(true);
        }
    }

    /**
     * The queue entry's priority count is updated first. A known booster gets an honor message. An
     * unknown booster triggers a profile request when option 1 is on or either side is the current
     * user.
     */
    @Override
    public void onPrioritySong(QueueSong queueSong, QueueUser queueUser, int songIid) {
        AppLog.getInstance().logDebug("********************onPrioritySong");
        updatePriorityCount(queueSong);
        SongInfo2 songInfo = parseSong(queueSong);
        if (songInfo == null) return;
        if (queueUser != null) {
            if (queueUser.userId > 0) {
                String userId = queueUser.userId + "";
                GiftMessage giftMessage = null;
                UserInfo2 info = findRoomUser(userId, queueUser);
                if (info != null) {
                    info.timestamp = queueSong.iid;
                    giftMessage = buildHonorMessage(songInfo, info);
                } else {
                    if (PublicSysMsgSettings.isOptionEnabled(1) == 1 || (queueSong.userId + "").equals(currentUserId) || (queueUser.userId + "").equals(currentUserId)) {
                        String userInfo = UserInfoQueue.CacheKeys.honorUserKey(queueSong.iid);
                        reportSongStat(queueUser.userId, userInfo, true);
                    }
                }
                GiftMessage finalGiftMessage = giftMessage;
                UserInfo2 finalInfo = info;
                synchronized (lock) {
                    mainHandler2.post(() -> notifyQueueChanged(songInfo, userId, finalGiftMessage, finalInfo));
                }
            }
        }
    }


    /**
     * Called by onRecvMsg for other users' PlayerStatus messages.
     */
    @Override
    public void onReceiveOkPlayerState(int status, float timeSeconds) {
        AppLog.logChunked("youtube", "听众端收到演唱者当前的状态:", getStateName(status), " 时间:", timeSeconds);
        mainHandler2.post(() -> checkYoutubeSong(status));
    }

    /**
     * Same steps as Session.Recorder.onOpened.
     */
    @Override
    public void onRecordIsOpend() {
        if (roomStateListener != null) {
            roomStateListener.onRecordIsOpend();
        }
        HeroApplication.postDelayedToMainThread(() -> showPresentSingIfNeeded(), 1000);
    }


    /**
     * Layout after optional decryption: bytes [0,4) are the iid, [4,8) the length, then length
     * bytes of UTF-8 lyric, then an optional 4-byte user id. With length 10, a 22-byte payload
     * carries a user id; an 18-byte one leaves userId at 0, and the lyric counts as current. Low
     * memory clears the caches first. A negative or too-large length returns, and the finally
     * block then clears currentKey.
     */
    @Override
    public void onRecvLyric(byte[] rawBytes) {
        AppLog.logChunked("ktv_lyric", "manager onRecvLyric()");
        // 未成功解析时清空当前歌词
        boolean isParsed = false;
        try {
            if (rawBytes != null) {
                if (rawBytes.length < 4) return;
                if (KCryptor.isEncrypted(rawBytes)) {
                    rawBytes = KCryptor.decrypt(rawBytes);
                }
                if (rawBytes == null) return;

                // [0-4) iid
                // [4-8) length
                byte[] iidBytes = new byte[4];
                System.arraycopy(rawBytes, 0, iidBytes, 0, 4);
                int iid = ByteUtils.bytesToInt(iidBytes, false);

                byte[] lengthBytes = new byte[4];
                System.arraycopy(rawBytes, 4, lengthBytes, 0, 4);
                int length = ByteUtils.bytesToInt(lengthBytes, false);

                if (!AppUtils.hasFreeMemory(length)) {
                    CacheManager.clearAll();
                    getInstance().clearCache();
                    BitmapCache.getInstance().clearCache();
                    ImageLoader.getInstance().clearMemory();
                    ImageCache.Companion.clearMemory();
                    AppLog.logKlog("内存不足");
                    AppUtils.runGc();
                }
                // [8 ~] lyricContent
                int lyricEnd = 8 + length;
                if (length < 0 || length > rawBytes.length - 8) return;

                byte[] lyricBytes = new byte[length];
                System.arraycopy(rawBytes, 8, lyricBytes, 0, length);
                String lyric = new String(lyricBytes, "UTF-8");

                int userId = 0;
                if (lyricEnd + 4 <= rawBytes.length) {
                    byte[] userIdBytes = new byte[4];
                    System.arraycopy(rawBytes, lyricEnd, userIdBytes, 0, 4);
                    userId = ByteUtils.bytesToInt(userIdBytes, false);
                }

                // A user id must match the current singer and the iid the current timestamp. On
                // host songs, a match with the page's stored song also counts.
                boolean matchesCurrent = true;
                if (userId != 0) {
                    matchesCurrent = currentSong != null && currentSong.getUserId() != null && userId == Integer.parseInt(currentSong.getUserId()) && iid == currentSong.getTimestamp();
                }

                boolean matchesStored = false;
                if (liveActivity != null && isPresentSinging()) {
                    if (liveActivity.lrcSender.getCurrentSong() != null && liveActivity.lrcSender.getCurrentSong().getCreateTime() == iid && liveActivity.lrcSender.getCurrentSong().getLiveId() != null && Integer.parseInt(liveActivity.lrcSender.getCurrentSong().getLiveId()) == userId) {
                        matchesStored = true;
                    }
                }
                if (lyric.trim().length() <= 0 || !matchesCurrent && !matchesStored) {
                    return;
                }

                if (matchesCurrent) {
                    currentKey = lyric;
                }
                isParsed = true;
                try {
                    if (roomStateListener != null) {
                        roomStateListener.onPasswordChecked(matchesCurrent, lyric);
                    }
                } catch (Exception ignored) {
                }
            }
        } catch (Exception ignored) {
        } finally {
            if (!isParsed) {
                currentKey = null;
            }
        }
    }

    /**
     * PlayerStatus from other users goes to onReceiveOkPlayerState and stops there. Other messages
     * are parsed, and type 18 updates the scoreboard. serverMsgType 1 shows only when option 2 is
     * on or a part split on "、" starts with the room's errorText. Type 2 needs that text or option
     * 3. Type 3 shows a notice icon, and type 4 a bubble.
     */
    @Override
    public void onRecvMsg(byte[] jsonBytes, QueueUser queueUser) {
        String msgString = null;
        try {
            msgString = new String(jsonBytes, "utf-8");
            JSONObject json = new JSONObject(msgString);
            String msgKey = JsonUtil.getJsonString(json, "msgKey");
            if (msgKey != null && msgKey.equals("PlayerStatus")) {
                if (queueUser != null && currentUserId != null && queueUser.userId != Integer.parseInt(currentUserId)) {
                    int playerState = JsonUtil.getJsonInt(json, "pStatus");
                    double timeSeconds = JsonUtil.getJsonDouble(json, "singTime");
                    onReceiveOkPlayerState(playerState, (float) timeSeconds);
                }
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        GiftMessage msg = parseSongMessage(msgString, queueUser);
        RoomDetail roomInfo = getRoomInfo();
        if (msg == null || roomInfo == null) return;
        if (msg.getType() == 18) {
            AppLog.logChunked("scoreboard", "onRecvMsg() msg:" + msg.getMsgContent());
            try {
                Scoreboard.Companion.getInstance().handleMsg(msg.getMsgContent());
                liveActivity.onWcRefresh();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        boolean shouldDisplay = false;
        if (msg.serverMsgType == 1 || msg.serverMsgType == 2) {
            String expectedKey = roomInfo.errorText;
            if (msg.serverMsgType == 1) {
                if (PublicSysMsgSettings.isOptionEnabled(2) == 1) {
                    shouldDisplay = true;
                } else {
                    // 拆分 公屏消息, 找出含有 规定特征 的部分
                    String[] split = msg.getMsgContent().split("、");
                    if (split != null && split.length > 0 && expectedKey != null) {
                        for (String s : split) {
                            if (s.startsWith(expectedKey)) {
                                msg.setMsgContent("系统消息：" + s);
                                shouldDisplay = true;
                                break;
                            }
                        }
                    } else if (msg.getMsgContent().contains(expectedKey)) {
                        shouldDisplay = true;
                    }
                }
                if (!shouldDisplay) return;
            } else if (msg.serverMsgType == 2) {
                if (!msg.getMsgContent().contains(expectedKey) && PublicSysMsgSettings.isOptionEnabled(3) != 1) {
                    return;
                }
            }
        } else if (msg.serverMsgType == 3 && roomStateListener != null) {
            String iconUrl = msg.getGiftUrl();
            if (msg.giftAnim != null && msg.giftAnim.getType() == 1) {
                iconUrl = msg.giftAnim.getIconUrl();
                if (TextUtil.isNotBlank(msg.giftAnim.getLabel())) {
                    SoundEffectManager.Companion.getInstance().play(msg.giftAnim.getLabel(), msg.giftAnim.getLevel(), msg.giftAnim.getRank());
                }
            }
            roomStateListener.onNoticeReceived(iconUrl);
        } else {
            if (msg.serverMsgType == 4 && roomStateListener != null) {
                if (connectInfo == null) {
                    connectInfo = new BubbleManager(liveActivity);
                }
                if (liveActivity != null) {
                    AppLog.logKlog("跑跑数据:" + msgString);
                    connectInfo.handleLuckyInfo(msg, overlayLayout, () -> postChatMessage(msg));
                }
                return;
            }

            if (msg.getType() == 1) {
                boolean canEdit = true;
                if (currentUserId != null && getRoomInfo() != null) {
                    // Text a user sent to themselves (sender equals receiver) goes through the
                    // banned-word filter when autoRefresh is on; the current user's own copy is
                    // filtered only when removable is off.
                    if (getRoomInfo().autoRefresh && msg.getMsgContent() != null && msg.getMsgContent().length() > 0 && msg.getUserId() != null && msg.getSendUserId() != null && msg.getSendUserId().equals(msg.getUserId())) {
                        if (msg.getSendUserId().equals(currentUserId)) {
                            canEdit = !getRoomInfo().removable;
                        }
                        if (canEdit) {
                            msg.setMsgContent(FilterWordsManager.Companion.getInstance().filterReceived(msg.getMsgContent()));
                        }
                    }
                }
                JSONObject otherMsg = msg.otherMsgContent;
                // otherMsg type 2 with non-empty "a" and "b" opens a one-time dialog, except for
                // one fixed account id.
                if (otherMsg != null && JsonUtil.getJsonInt(otherMsg, "type") == 2) {
                    if (!"33838870".equals(AccountDbManager.getInstance().getCurrentUserId())) {
                        String url = JsonUtil.getJsonString(otherMsg, "a");
                        String promoText = JsonUtil.getJsonString(otherMsg, "b");
                        if (promoText != null && url != null && promoText.length() > 0 && url.length() > 0) {
                            final Activity top = ActivityStackManager.getInstance().getTopActivity();
                            if (top instanceof FragmentActivity) {
                                top.runOnUiThread(() -> showSongDialog(top, url, promoText));
                            }
                        }
                    }
                }
            }
        }
        final int msgType = msg.getType();
        if (msg.isShouldShowAnim()) {
            mainHandler2.post(() -> refreshGiftMessage(msg));
            return;
        }
        if (msgType == 9) {
            if (msg.getMsgContent() != null && msg.getSendUserId() != null && currentUserId != null && !msg.getSendUserId().equals(currentUserId)) {
                mainHandler2.post(() -> refreshSystemMessage(msg));
            }
            return;
        }
        if (msgType == 15) {
            if (msg.otherMsgContent != null) {
                getCache().onMessage(msg);
            }
            return;
        }
        if (msgType == 16) {
            return;
        }
        // Apart from type 10, types above 8 in KTV mode, or above 5 otherwise, are dropped: type 7
        // passes only in KTV mode.
        if (msgType != 10) {
            if (isKtvMode) {
                if (msgType > 8) return;
            } else {
                if (msgType > 5) return;
            }
        }
        String currSingUserId = "";
        if (currentSong != null && currentSong.getUserId() != null) {
            currSingUserId = currentSong.getUserId();
        }
        String msgUserId = "";
        if (msg.getUserId() != null) {
            msgUserId = msg.getUserId();
        }
        if (msgType == 2) {
            if (currSingUserId.equals(msgUserId)) {
                // Gifts to the current singer add their count to elapsed, and step-3 rooms also
                // update the score.
                elapsed += Integer.parseInt(msg.getGiftCount());
                if (roomInfo.step == 3) {
                    mainHandler2.post(() -> updateScoreInfo(msg));
                }
            }
        }

        dispatchMessage(msg);
        // Private chats from other users to the current user are stored: types 4, 7 and 8 in KTV
        // mode, and only type 4 otherwise.
        if (isKtvMode) {
            if (currentUserId != null && (msgType == 4 || msgType == 8 || msgType == 7)) {
                if (!currentUserId.equals(msg.getSendUserId()) && currentUserId.equals(msg.getUserId())) {
                    sendChatMessage(msg);
                }
            }
        } else {
            if (currentUserId != null && msgType == 4) {
                if (!currentUserId.equals(msg.getSendUserId()) && currentUserId.equals(msg.getUserId())) {
                    sendChatMessage(msg);
                }
            }
        }
    }


    /**
     * The song owner gets a chorus-request notice, or, for an unknown requester, a profile
     * request. The chorus listener is told on the owner's and the requester's clients.
     */
    @Override
    public void onReqChorus(QueueSong queueSong, QueueUser queueUser) {
        AppLog.getInstance().logDebug("*************onReqChorus");
        if (queueSong == null) return;
        if (queueUser == null) return;
        if (currentUserId != null && currentUserId.equals("" + queueSong.userId)) {
            SongInfo2 songInfo = parseSong(queueSong);
            if (songInfo != null) {
                UserInfo2 info2 = findRoomUser("" + queueUser.userId, null);
                if (info2 == null) {
                    // 用户信息还没有准备好
                    String userInfo = UserInfoQueue.CacheKeys.chorusUserKey(queueSong.iid, "" + queueSong.userId);
                    reportSongStat(queueUser.userId, userInfo, true);
                } else {
                    String msg = AppUtils.getStringRes(R.string.live_room_chorus_request_msg);
                    sendChatNotice(songInfo.getSongName(), info2.getUserId(), info2.getNickName(), info2.getUserLiveLevel(), songInfo.getLiveId(), songInfo.getLiveUserName(), songInfo.getLiveUserKlv(), msg);
                }
            }
        }
        if (currentUserId != null && currentUserId.equals("" + queueSong.userId) || currentUserId != null && currentUserId.equals("" + queueUser.userId)) {
            if (chorusListener != null) {
                chorusListener.onReqChorus(queueSong, queueUser);
            }
        }
    }

    /**
     * The lists are copied first. On the owner's or requester's client, an unknown requester
     * triggers a profile request, and a known one on the current song shows a prompt. The link
     * listener is always told.
     */
    @Override
    public void onReqLm(QueueSong song, QueueUser user) {
        AppLog.getInstance().logDebug( "*************onReqLm");
        if (song == null || user == null) {
            return;
        }
        applyReqLmInfo(song, currentSong);
        if (currentUserId != null && (currentUserId.equals("" + song.userId)
                || currentUserId.equals("" + user.userId))) {
            final SongInfo2 requestSong = parseSong(song);
            if (requestSong != null) {
                final UserInfo2 mainUser = findRoomUser(user.userId + "", user);
                if (mainUser == null) {
                    String key = UserInfoQueue.keys.lmUserKey();
                    reportSongStat(user.userId, key, true);
                }
                if (mainUser != null && currentSong != null && song.iid == currentSong.getTimestamp()) {
                    synchronized (lock) {
                        mainHandler2.post(() -> {
                            showMicRequestPrompt(mainUser, requestSong);
                        });

                    }
                }
            }
        }
        mainHandler2.post(() -> {
            notifyReqLm(song, user);
        });
    }

    /**
     * Shows the restore line on the main thread, under the lock.
     */
    @Override
    public void onRestoreSong(QueueSong song){
        final SongInfo2 requestSong = parseSong(song);
        if (requestSong == null) {
            return;
        }
        synchronized (lock) {
            mainHandler2.post(() -> {showRestoreHonor(requestSong);
            });
        }
    }

    /**
     * System line for a queued song, with a solo or chorus text. The adder's own client also sends
     * a report.
     */
    @Override
    public void onSongAdd(QueueSong queueSong, QueueUser user) {
        final SongInfo2 songInfo = parseSong(queueSong);
        if (songInfo == null) {
            return;
        }
        GiftMessage msg = new GiftMessage();
        msg.setType(0);
        msg.setUserId(songInfo.getLiveId());
        String nick = songInfo.getLiveUserName();
        if (nick == null) {
            UserInfo2 performer = findRoomUser(songInfo.getLiveId(), null);
            if (performer != null) {
                nick = performer.getNickName();
            }
        }
        ArrayList<Integer> levels = new ArrayList<>();
        ArrayList<String> nicks = new ArrayList<>();
        ArrayList<Integer> colors = new ArrayList<>();
        ArrayList<String> ids = new ArrayList<>();
        if (nick != null) {
            nicks.add(nick);
            colors.add(AppUtils.getColorCompat(R.color.live_chat_system_msg_color));
            ids.add(songInfo.getLiveId());
        } else {
            nick = "演唱者";
        }
        msg.setUserlvArrays(levels);
        msg.setKeyArrays(nicks);
        msg.setKeyColorArrays(colors);
        msg.setLinkKeyArrays(ids);
        if (songInfo.getSingType() == 0) {//独唱预告通知
            msg.setMsgContent((AppUtils.getStringRes(R.string.system_msg)) + nick  + (AppUtils.getStringRes(R.string.live_add_song))+ "《"  + (songInfo.getSongName()) +"》");
        }else{//合唱预告通知
            msg.setMsgContent(String.format(AppUtils.getStringRes(R.string.live_chorus_add_song), AppUtils.getStringRes(R.string.system_msg) + nick, songInfo.getSongName()));

        }
        final GiftMessage finalMsg = msg;
        final SongInfo2 info = songInfo;
        final QueueSong finalSong = queueSong;
        mainHandler2.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (roomStateListener != null) {
                                                    roomStateListener.onSeatLocked(finalMsg,info);
                                                    if (currentUserId != null && finalSong != null && finalSong.userId == Long.parseLong(currentUserId) && getRoomInfo() != null) {
                                                        int value = info.getSourceType();
                                                        String songId = value == 3?"-1":info.getSongId();
                                                        double songTime = LiveRoomManager.getInstance().getSongDuration(info);
                                                        String reportData = "userId="+ currentUserId + "&roomId=" + getCurrentSingerId()
                                                                + "&type=onSongAdd"+ "&songTime=" +songTime
                                                                + "&songId=" + songId+ "&songType=" + value;
                                                        ReportManager.getInstance().reportKLiveAsync(reportData);
                                                    }
                                                }
                                            }
                                        });
    }

    /**
     * The queue swap, the panel redraw and the current-song update run together on the main thread
     * in that order, so updateCurrentSong sees the new queue.
     */
    @Override
    public void onSongListChanged(final QueueSong[] songs) {
        AppLog.logKlog( "***********onSongListChanged");
        if(destroyed){
            return;
        }
        AppLog.logKlog( "***********onSongListChanged 2");
        synchronized (lock) {
            mainHandler2.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    refreshQueue(songs);
                                                    refreshPanel();
                                                    updateCurrentSong(songs);
                                                }
                                            });
        }

    }

    /**
     * Builds currentSong2 and clears the lyric key before the announcement. Host songs use the
     * "准备主持中" text.
     */
    @Override
    public void onSpecifySing(final QueueSong queueSong) {
        AppLog.logChunked("ktv_live", "onSpecifySing");
        synchronized (lock) {
            final SongInfo2 songInfo = parseSong(queueSong);
            if (songInfo == null) {
                return;
            }
            currentSong2 = buildCurrentSong(queueSong);
            currentKey = null;
            GiftMessage msg = new GiftMessage();
            msg.setType(0);
            msg.setUserId(songInfo.getLiveId());
            String nick = songInfo.getLiveUserName();
            if (nick == null) {
                UserInfo2 performer = findRoomUser(songInfo.getLiveId(), null);
                if (performer != null)
                    nick = performer.getNickName();
            }
            ArrayList<Integer> levels = new ArrayList<>();
            ArrayList<String> nicks = new ArrayList<>();
            ArrayList<Integer> colors = new ArrayList<>();
            ArrayList<String> ids = new ArrayList<>();
            if (nick != null) {
                nicks.add(nick);
                colors.add(AppUtils.getColorCompat(R.color.live_chat_system_msg_color));
                ids.add(songInfo.getLiveId());
            } else {
                nick = "演唱者";
            }

            msg.setUserlvArrays(levels);
            msg.setKeyArrays(nicks);
            msg.setKeyColorArrays(colors);
            msg.setLinkKeyArrays(ids);

            if (songInfo.queueSingType == SongInfo2.QueueSingType.QueueSingType_Present.getValue()) {//主持人被点
                msg.setMsgContent(TextUtil.concat(AppUtils.getStringRes(R.string.system_msg), nick, "准备主持中..."));
            } else {//普通被点
                msg.setMsgContent(AppUtils.getStringRes(R.string.system_msg) + (String.format(AppUtils.getStringRes(R.string.wait_song), songInfo.getSongName())));//准备演唱
            }
            final GiftMessage finalMsg = msg;
            mainHandler2.post(() -> handleSongAdded(finalMsg, songInfo));
        }
    }

    /**
     * A specified singer's song is announced the way onSongAdd announces an added song.
     */
    private void handleSongAdded(GiftMessage msg, SongInfo2 info) {
        if (roomStateListener != null) {
            roomStateListener.onSeatLocked(msg, info);
        }
    }

    /**
     * Handled like a give-up, then the owner's client reports the timeout.
     */
    @Override
    public void onSpecifySingTiemout(final QueueSong queueSong) {
        AppLog.getInstance().logDebug("onSpecifySingTiemout");
        giveUpSong(queueSong);
        final SongInfo2 songInfo = parseSong(queueSong);
        if(queueSong != null && songInfo != null && currentUserId.equals(String.valueOf(queueSong.userId)) && getRoomInfo() != null) {
            int value = songInfo.getSourceType();
            String songId = value == 3?"-1":songInfo.getSongId();
            double songTime = LiveRoomManager.getInstance().getSongDuration(songInfo);
            String reportData = "userId=" + currentUserId  + "&roomId=" + getCurrentSingerId()
                    + "&type=onSpecifySingTiemout" + "&songTime=" +songTime
                    + "&songId=" + songId + "&songType=" + value;
            ReportManager.getInstance().reportKLiveAsync(reportData);
        }
    }


    /**
     * Fills currentSong first. If no user list has arrived yet, the start is retried 500 ms later
     * through uiHandler message 4, which runs again only while no song or the same iid is current.
     * Otherwise the waiting dialog closes, the position is stored after 2 seconds, the owner
     * reports memory and song data, and the start task is posted.
     */
    @Override
    public void onStartSing(final QueueSong obj) {
        AppLog.logChunked("ktv_lyric", "manager onStartSing()");
        if (obj == null) {
            return;
        }
        double position;
        // This is computed before lastConnectTime is overwritten, so a repeated start for the same
        // iid gives false and SongStartTask can tell a new song from a repeat.
        boolean isNewSong = obj.iid != lastConnectTime;
        lastConnectTime = obj.iid;
        SongInfo2 songInfo = getCurrentRoomSong();
        if (songInfo != null && songInfo.isMvState() && currentUserId.equals(String.valueOf(obj.userId))) {
            updateScoreEngineState(false);
        }
        if (AudioVolumeController.factory.getInstance().needsWorkaround()) {
            AudioVolumeController.factory.getInstance().init(liveActivity);
        }

        SongList track = buildCurrentSong(obj);
        // retryLimit is reset when no song is current or the timestamp changes, so its state
        // doesn't carry over to the new song.
        if (currentSong == null ||  ( track != null && currentSong.getTimestamp() != track.getTimestamp())) {
            if (retryLimit != null) {
                retryLimit.reset();
            }
        }
        if (track != null) {
            currentSong = track;
        } else {
            currentSong = currentSong2;
        }
        if (queueUsers.size() <= 0) {
            Message msg = Message.obtain();
            msg.what = 4;
            msg.obj = obj;
            uiHandler.sendMessageDelayed(msg, 500);
            return;
        }
        if (player != null && player.isShowing()) {
            player.dismiss();
            player = null;
        }
        uiHandler.postDelayed(() -> {
            updateLastPosition();
        }, 2000);


        synchronized (lock) {
            final SongInfo2 songInfo2 = parseSong(obj);
            if (songInfo2 == null) {
                return;
            }
            if(currentUserId.equals(String.valueOf(obj.userId)) && getRoomInfo() != null){//自己开始演唱上报
                double[] deviceInfo = DeviceInfo.getMemoryMb();
                int value = songInfo2.getSourceType();
                String songId = value == 3?"-1":songInfo2.getSongId();
                double songTime = LiveRoomManager.getInstance().getSongDuration(songInfo2);
                double useMemory = deviceInfo[0];
                double totalMemory = deviceInfo[1];
                String reportData = "userId="+ currentUserId + "&roomId=" + getCurrentSingerId()
                        + "&type=onStartSing"+ "&songTime=" +songTime
                        + "&songId=" + songId+ "&songType=" + value+ "&has_ear=" + (SplashAdLoader.getInstance().adShown ? 1:0)
                        + "&erBack=" + (AppUtils.isErPhoneSet() == true ? 1 : 0)+  "&lt=" + songInfo2.getLrcType() + "&am=" + String.format(Locale.US, "%.2f", useMemory) + "&tm=" + String.format(Locale.US, "%.2f", totalMemory);
                ReportManager.getInstance().reportKLiveAsync(reportData);
            }
            paused = false;
            GiftMessage msg = new GiftMessage();
            msg.setType(0);
            msg.setUserId(songInfo2.getLiveId());
            // 设置演唱者昵称
            String nick = songInfo2.getLiveUserName();
            UserInfo2 perf = findRoomUser(songInfo2.getLiveId(), null);
            if (nick == null && perf != null) {
                nick = perf.getNickName();
            }
            ArrayList<Integer> levels = new ArrayList<>();
            ArrayList<String> nicks = new ArrayList<>();
            ArrayList<Integer> colors = new ArrayList<>();
            ArrayList<String> ids = new ArrayList<>();
            if (nick != null) {
                nicks.add(nick);
                colors.add(AppUtils.getColorCompat(R.color.live_chat_system_msg_color));
                ids.add(songInfo2.getLiveId());
            } else {
                nick = "演唱者";
            }
            msg.setUserlvArrays(levels);
            msg.setKeyArrays(nicks);
            msg.setKeyColorArrays(colors);
            msg.setLinkKeyArrays(ids);
            if (songInfo2.queueSingType == SongInfo2.QueueSingType.QueueSingType_Present.getValue()) {//主持人开始了主持中
                msg.setMsgContent(TextUtil.concat(AppUtils.getStringRes(R.string.system_msg), nick, "开始主持了"));
            } else {//普通开始演唱中
                msg.setMsgContent((AppUtils.getStringRes(R.string.system_msg)) + nick + (AppUtils.getStringRes(R.string.start_song)) + "《"+ (songInfo2.getSongName()) +"》");
            }

            mainHandler2.post(new SongStartTask(this,perf, nick, msg, songInfo2, isNewSong));

            // Video songs not in mv state get a track player, started once per iid at the engine's
            // start time. Source 0 is passed as 1, 2 as 2 and all others as 0.
            if (songInfo2.getSongId() != null && songInfo2.hasVideo() && !songInfo2.isMvState()) {
                if (chorusState == null) {
                    chorusState = new SongPlayer();
                }
                if (chorusState.getSongKey() != obj.iid) {
                    int value;
                    switch (songInfo2.getSourceType()) {
                        case 0:
                            value = 1;
                            break;
                        case 2:
                            value = 2;
                            break;
                        default:
                            value = 0;
                            break;
                    }
                    position = getStartSingTime();
                    chorusState.playSong(songInfo2.getSongId(), obj.iid, value, position);
                }

            }
        }

        // An unknown singer triggers a profile request.
        UserInfo2 userInfo2 = findRoomUser(obj.userId + "", null);
        if(userInfo2 == null){
            LiveRoomManager.getInstance().reportSongStat(obj.userId, null,true);
        }
    }

    /**
     * The current song is cleared at once so later events see none. A paused song in a challenge
     * room gets the failure text: with the fail time for step 3, otherwise with minCount followed
     * by the single unit string for step 2 or "%" for step 1.
     */
    @Override
    public void onStopSing(QueueSong song) {
        if( song!= null && currentSong != null && song.iid == currentSong.getTimestamp()) {
            if (roomStateListener != null) {

                if (currentSong.getUserId() != null && Long.parseLong(currentSong.getUserId()) == song.userId) {
                    requestSong(song.iid);
                    roomStateListener.onStateChanged(true,false);
                } else {
                    roomStateListener.onStateChanged(false,false);
                }
            }
        }
        currentSong = null;//立即清除数据
        final SongInfo2 songInfo2 = parseSong(song);
        if (songInfo2 == null) {
            return;
        }

        GiftMessage msg = new GiftMessage();
        msg.setType(0);
        msg.setUserId(songInfo2.getLiveId());
        String nick = songInfo2.getLiveUserName();
        if (nick == null) {
            UserInfo2 performer = findRoomUser(songInfo2.getLiveId(), null);
            if (performer != null) {
                nick = performer.getNickName();
            }
        }
        if (nick == null) {
            nick = "演唱者";
        }
        ArrayList<String> nicks = new ArrayList<>();
        nicks.add(nick);
        ArrayList<Integer> colors = new ArrayList<>();
        colors.add(AppUtils.getColorCompat(R.color.live_chat_system_msg_color));
        ArrayList<String> ids = new ArrayList<>();
        ids.add(songInfo2.getLiveId());
        msg.setUserlvArrays(new ArrayList<>());
        msg.setKeyArrays(nicks);
        msg.setKeyColorArrays(colors);
        msg.setLinkKeyArrays(ids);
        if (paused) {
            paused = false;
            if (getRoomInfo().step == 3) {
                msg.setMsgContent(AppUtils.getStringRes(R.string.system_msg) + String.format(AppUtils.getStringRes(R.string.live_challenge_fail_no_time), getRoomInfo().errorText, String.valueOf(challengeFailTime)));
            } else {
                String str = getRoomInfo().minCount+"";
                if(getRoomInfo().step == 2){
                    str += AppUtils.getStringRes(R.string.single);
                }else if(getRoomInfo().step == 1){
                    str += "%";
                }
                msg.setMsgContent(AppUtils.getStringRes(R.string.system_msg) +
                        String.format(AppUtils.getStringRes(R.string.live_challenge_fail), getRoomInfo().maxCount,nick,str));
            }
        } else {
            if (songInfo2.queueSingType == SongInfo2.QueueSingType.QueueSingType_Present.getValue()) {
                //主持人结束主持
                msg.setMsgContent(TextUtil.concat(AppUtils.getStringRes(R.string.system_msg), nick, "结束主持"));
            } else {
                msg.setMsgContent((AppUtils.getStringRes(R.string.system_msg)) + nick + (AppUtils.getStringRes(R.string.over_song)) + "《"+ (songInfo2.getSongName()) +"》");
            }
        }
        if (retryLimit != null) {
            retryLimit.reset();
        }
        synchronized (lock) {
            final GiftMessage finalMsg = msg;
            final QueueSong currentSong = song;
            final SongInfo2 info = songInfo2;
            mainHandler2.post(() -> {reportSongStop(currentSong, finalMsg, info);
            });

        }
    }

    /**
     * Stores the listener-side stream time, then checks the song on the main thread.
     */
    @Override
    public void onStramPlayerPlayTimeChanged(float time){
        AppLog.logChunked("youtube","听众端数据时间发生变化:" + time);
        livePosition = time;
        mainHandler2.post(() -> {onSongProgress(time);
        });
    }

    /**
     * Drops cached data for each id; the current user and the current singer are requested again.
     * currentUserId must be numeric.
     */
    @Override
    public void onUpdateCacheUserInfo(long[] userIds) {
        long loginId = Long.parseLong(currentUserId);
        long chaleangedId = currentSong!=null ? Long.parseLong(currentSong.getUserId()) : 0;
        for (long userId : userIds) {
            AppLog.logKlog( "更新K歌房用户缓存信息 userId " + userId);
            UserInfoQueue.keys.getOrCreate().removeUserCache(userId+"");
            removeUserById(userId);
            if(userId == loginId || userId == chaleangedId){
                reportSongStat(userId, UserInfoQueue.keys.updateUserKey(),false);//更新用户缓存
            }
        }
    }

    /**
     * The user's cache entry is dropped and refilled from the queue data, and car owners go to the
     * front of pendingIds. With option 0 on, arrivals are grouped, and a message goes out only
     * when more than 5 seconds passed since the last one. Example: A at 0 s sends "A"; B at 2 s
     * waits; C at 7 s sends "B、C".
     */
    @Override
    public void onUserEnter(QueueUser queueUser) {
        AppLog.getInstance().logDebug("onUserEnter");
        removeUserFromCache(queueUser.userId + "");
        UserInfo2 user = findRoomUser(queueUser.userId + "", queueUser);
        boolean queueChanged = false;
        if (user == null) {
            return;
        }
        pendingLock.lock();
        if(user.getCurrentCar() != null && user.getCurrentCar().getAlbum() != null){
            final Long key = Long.parseLong(user.getUserId());
            if (!pendingIds.contains(key)) {
                pendingIds.add(0,key);
                queueChanged = true;
            }
        }
        pendingLock.unlock();
        if(queueChanged){
            HeroApplication.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    if (roomStateListener != null) {
                        roomStateListener.onIdsUpdated(getPendingIds());
                    }
                }
            });
        }
        if (PublicSysMsgSettings.isOptionEnabled(0) == 1) {
            // 5 秒内进房的用户合并为一条公屏消息
            if (micUsers == null) micUsers = new ArrayList<>();
            micUsers.add(user);
            if (System.currentTimeMillis() - lastTime > 5000) {
                lastTime = System.currentTimeMillis();
            } else return;
            if (micUsers.size() <= 0) {
                return;
            }
            GiftMessage msg = new GiftMessage();
            msg.setUserId(micUsers.get(0).getUserId());
            msg.setType(0);
            ArrayList<String> nicks = new ArrayList<>();
            ArrayList<Integer> colors = new ArrayList<>();
            ArrayList<String> ids = new ArrayList<>();
            ArrayList<Integer> levels = new ArrayList<>();
            String names = "";
            String uids = "";
            for (int u = 0; u < micUsers.size(); u++) {
                UserInfo2 userInfo2 = micUsers.get(u);
                // Users already in the batch are skipped by searching for ",id," in the
                // comma-joined id list.
                if (("," + uids + ",").contains("," + userInfo2.getUserId() + ",")) {
                    continue;
                } else {
                    nicks.add(userInfo2.getNickName());
                    colors.add(AppUtils.getColorCompat(R.color.live_chat_system_msg_color));
                    ids.add(userInfo2.getUserId());
                    if (u == 0) {
                        uids = uids + userInfo2.getUserId();
                        names = names + userInfo2.getNickName();
                        continue;
                    }
                    uids = uids + ("," + userInfo2.getUserId());
                    names = names + ("、" + userInfo2.getNickName());
                }
            }
            msg.setKeyArrays(nicks);
            msg.setKeyColorArrays(colors);
            msg.setLinkKeyArrays(ids);
            msg.setUserlvArrays(levels);
            msg.setSendUserId(user.getUserId());
            msg.setMsgContent((AppUtils.getStringRes(R.string.system_msg)) + (AppUtils.getStringRes(R.string.into_room_wel)) + names + (AppUtils.getStringRes(R.string.into_room)));
            micUsers.clear();
            mainHandler2.post(() -> {showMessageInView(msg);
            });
        }
        sendSongSwitchNotice();
        new Thread(() -> onUserRemoved(queueUser)).start();
    }

    /**
     * The mute state forgets the user, the screen is told and car ids drop them. When the current
     * user is the one who left, the live page closes.
     */
    @Override
    public void onUserExit(QueueUser user) {
        if (user == null) {
            return;
        }
        if (retryLimit != null) {
            retryLimit.removeMuteStatus(user.userId + "");
            retryLimit.removeUserId(String.valueOf(user.userId));
        }
        try {
            HeroApplication.postToMainThread(() -> {showUserInView(user);
            });
            boolean queueChanged = false;
            pendingLock.lock();
            final Long key = user.userId;
            if (pendingIds.contains(key)) {
                pendingIds.remove(key);
                queueChanged = true;
            }
            pendingLock.unlock();
            if(queueChanged){
                HeroApplication.postToMainThread(() -> {refreshUserList2();
                });
            }
        } finally {
            LiveMainActivity activity = liveActivity;
            if(currentUserId != null && user.userId == Long.parseLong(currentUserId) && activity != null){
                //自己退出时关闭直播页面
                HeroApplication.postToMainThread(() -> {finishLive(activity);
                });
            }
        }

    }

    /**
     * Replaces the user list under its lock. Car ids and micStates are rebuilt only when car ids
     * do not exist yet or micStates is empty, as after initPlayer or onEnterSuccess. The screen
     * update is posted 50 ms later.
     */
    @Override
    public void onUserListChanged(final QueueUser[] users) {
        AppLog.getInstance().logDebug("***********onUserListChanged:" + (Looper.getMainLooper().getThread() == Thread.currentThread()));
        if (users == null || destroyed) {
            return;
        }
        connectState = users.length;
        queueLock.lock();
        queueUsers.clear();
        Collections.addAll(queueUsers, users);
        queueLock.unlock();
        boolean popListChanged = false;
        if (pendingIds == null || micStates.size() <= 0) {
            popListChanged = true;
            pendingLock.lock();
            pendingIds = new ArrayList<>();
            for (QueueUser user : users) {
                micStates.put(user.userId + "", user.version);
                if(user.haveCar){
                    pendingIds.add(0,user.userId);
                }
            }
            pendingLock.unlock();
        }
        synchronized (lock) {
            final boolean finalPopListChanged = popListChanged;
            mainHandler2.postDelayed(() -> refreshQueueUsers(finalPopListChanged, users), 50);
        }
    }

    /**
     * A volume below 0 counts as 0, and each sample is stored with the current pitch offset.
     */
    @Override
    public void onVoiceVolume(float volume,long uid) {
        RoomDetail info = getRoomInfo();
        if (info != null && info.limits != null) {
            double dBspl = Math.max(volume, 0.0F);
            info.limits.addSample(dBspl, getPitchOffset());
        }

    }

    /**
     * Stores a quick message under the connectAttempts key with the custom-quick-message label.
     */
    public void sendQuickMessage(String body, String imagePath) {
        messageManager.insertMessage(body, connectAttempts, AppUtils.getStringRes(R.string.live_room_custom_quick_message), imagePath);
    }

    /**
     * 0 without an engine.
     */
    public double getStartSingTime() {
        if (okeLive != null) {
            return okeLive.getStartSingTime();
        }
        return 0;
    }


    public void resetStreamPlayer() {
        if (okeLive != null) {
            okeLive.resetStrmPlayer();
        }
    }

    /** True while the room stays entered with its screen closed: no live activity is attached. */
    public boolean isMinimized() {
        return liveActivity == null && getRoomInfo() != null;
    }

    /** A network change while the room is entered but not connected reconnects it. */
    public void onNetworkChanged(String networkType) {
        AppLog.logKlog("AutoReconnect++++>>> network changed: " + networkType);
        if (!destroyed && !connected && !connected2 && NetworkClient.isNetworkAvailable()) {
            reenterRoom();
        }
    }

    /**
     * Fresh info of the current song's singer goes into that song, as buildCurrentSong takes it
     * from a known actor.
     */
    public void refreshLeadSinger(UserInfo2 user) {
        SongList song = currentSong;
        if (song == null || user == null || user.getUserId() == null || !user.getUserId().equals(song.getUserId())) {
            return;
        }
        song.setDescription(user.getNickName());
        if (queueManager != null && user.getUserLiveLevel() > 0) {
            song.setVersionName(queueManager.getLevelName(user.getUserLiveLevel()));
        }
        if (user.getSdkVersion() != null && user.getSdkVersion().length() > 0) {
            song.setAppVersion(user.getSdkVersion());
        }
        if (user.getClientPlatform() != null && user.getClientPlatform().length() > 0) {
            song.setPlatformType(user.getClientPlatform());
        }
        song.setSourceTag(user.getHeadDress());
        song.sequence = user.headDressType;
    }

    /**
     * Shows a system line about a chorus user of a queued song in this room, built as
     * buildSeatSystemMessage builds it: text takes the user's name, the song owner's name and the
     * song name.
     */
    public void sendChorusMessage(String songName, String userId, String nickName, String avatarUrl,
                                  String singerId, String singerName, String singerIcon, String text) {
        UserInfo2 user = new UserInfo2(userId, avatarUrl, nickName, null, null);
        SongInfo2 song = new SongInfo2();
        song.setSongName(songName);
        song.setLiveId(singerId);
        song.setLiveUserName(singerName);
        song.setLiveUserIcon(singerIcon);
        GiftMessage message = buildSeatSystemMessage(user, song, R.string.system_msg);
        message.setMsgContent(AppUtils.getStringRes(R.string.system_msg)
                + String.format(text, nickName, singerName, songName));
        postUiMsg(message);
    }

    /**
     * Replaces the first entry with the same id; nothing changes when no entry matches.
     */
    public void replaceRoomUser(UserInfo2 user){
        bitmapLock.lock();
        for(int i = 0;i<roomUsers.size();i++){
            if(roomUsers.get(i).getUserId().equals(user.getUserId())){
                roomUsers.set(i,user);
                break;
            }
        }
        bitmapLock.unlock();
    }

    /**
     * Also sets the speak permission from the new details; null keeps the old permission.
     */
    @Override
    public void setRoomInfo(RoomDetail roomInfo) {
        super.setRoomInfo(roomInfo);
        if(roomInfo != null) {
            bgmPlayer = new RawResponse();
            bgmPlayer.code = roomInfo.freeCount;
            bgmPlayer.message = roomInfo.disabledText;
        }
    }

    /**
     * Reads the singleton without creating it.
     */
    public static LiveRoomManager getInstance2() {
        return instance;
    }

    /**
     * Looks the user up; falls back to the singer data of a queued song when the user is not found.
     */
    public UserInfo2 getUserInfo(String paramString) {
        UserInfo2 userInfo = null;
        if (null != paramString && paramString.length() > 0 && !paramString.equals("0")) {
            userInfo = findRoomUser(paramString, null);
            if (null == userInfo && null != queueItems) {
                this.queueLock2.lock();
                ArrayList<SongInfo2> list = new ArrayList<>(queueItems);
                this.queueLock2.unlock();
                for (SongInfo2 model : list) {
                    if (model.getLiveId().equals(paramString)) {
                        if (null != model.getLiveUserIcon()) {
                            String levelName = queueManager.getLevelName(model.getLiveUserKlv());
                            userInfo = new UserInfo2(paramString, model.getLiveUserName(), model.getLiveUserIcon(), levelName, "0");
                        }
                        break;
                    }
                }
            }
        }
        return userInfo;
    }

    private static void ignoreDialog(DialogInterface paramDialogInterface, int paramInt) {
    }

    /**
     * Sends with addSong2's mode byte 1, where addSongNormal sends 0. The last byte is the room's
     * spanCount when showTitle is set, and 0 otherwise.
     */
    protected void addSongTop(SongInfo2 paramModel) {




        byte[] b = encodeRoomInfo(paramModel);
        if (b != null && okeLive != null&&getRoomInfo()!=null)
            okeLive.addSong2(b, (byte) 1 , (byte) 0,getRoomInfo().showTitle? (byte) getRoomInfo().spanCount:0);
    }

    protected void addSongNormal(SongInfo2 paramModel) {
        byte[] b = encodeRoomInfo(paramModel);
        if (b != null && okeLive != null && getRoomInfo() != null)
            okeLive.addSong2(b, (byte) 0, (byte) 0, getRoomInfo().showTitle ? (byte) getRoomInfo().spanCount : 0);
    }

    public float getBgDuration() {
        AppLog.logKlog("mOkeLive == null   " + (null == okeLive));
        if (null != okeLive)
            return okeLive.getCurrPlayBgDuration();
        return 0;
    }

    /**
     * The user's link-mic state on the current song: 1 on the mic, 0 off.
     */
    private void updateLinkMicState(boolean onMic, String userId) {
        updateMicInfo(onMic ? 1 : 0, 0, userId, null);
    }

    /**
     * Changes nothing unless the current song has mic info.
     */
    public void updateMicInfo(int state, int type, String userId, String userName) {
        SongList song = currentSong;
        if (null != song && null != song.getMicInfo()) {
            currentSong.getMicInfo().setMicState(state);
            currentSong.getMicInfo().setMicType(type);
            currentSong.getMicInfo().setMicUserId(userId);
            currentSong.getMicInfo().setMicUserName(userName);
        }
    }


    /**
     * Background step of refreshSongUser.
     */
    private static Message createMessage(String paramString, LiveRoomManager manager) {
        return manager.loadSongMessage(paramString);
    }

    /**
     * Static entry that forwards to startSong.
     */
    public static void handleSongAdd(LiveRoomManager manager, UserInfo2 paramUserInfo, String paramString1, GiftMessage paramMessage1, SongInfo2 paramModel, boolean paramBoolean) {
         manager.startSong(paramUserInfo, paramString1, paramMessage1, paramModel, paramBoolean);
    }


    public ArrayList<BannerConfig> getDanmakuList(String paramString1, String paramString2, int paramInt) {
        return null != danmakuManager ? danmakuManager.findPage(paramString1, paramString2, paramInt) : null;
    }

    /**
     * Needs both the engine and a current song.
     */
    public void updatePlayEngineState(boolean paramBoolean) {
        SongInfo2 singModel = getCurrentRoomSong();
        if (null != okeLive && null != singModel) {
            okeLive.updateDataNeedGivePlayEngineState(paramBoolean);
        }
    }

    /**
     * The car flag is set when the user has a driving car id. The id must be numeric, and the
     * engine must exist.
     */
    public void addLocalUser(UserInfo2 paramUserInfo, int paramInt) {
        boolean bool;
        if (null == paramUserInfo)
            return;
        long l = Long.parseLong(paramUserInfo.getUserId());
        if (null != paramUserInfo.getDrivingCarId() && paramUserInfo.getDrivingCarId().length() > 0) {
            bool = true;
        } else {
            bool = false;
        }
        okeLive.addLocUserData(l, paramInt, bool);
    }
    public float getBgPosition(){
        if (okeLive!=null)
            return okeLive.getCurrPlayBgPosition();
        return 0   ;
    }
    public RankInfo getQueueItem(int paramInt) {
        return null != queueManager ? queueManager.findLevelById(paramInt) : null;
    }

    /**
     * The singer sends the accept notice to the accepted user only.
     */
    public void sendMicAcceptMsg(UserInfo2 paramUserInfo) {
        SongList song = currentSong;
        if (null != song && null != paramUserInfo && null != currentUserId && song.getUserId().equals(currentUserId)) {
            String str1 = paramUserInfo.getUserId();
            String str2 = paramUserInfo.getNickName();
            String str3 = song.getUserId();
            String str4 = song.getDescription();
            String str5 = song.getCategory();
            GiftMessage message = new GiftMessage();
            message.setType(0);
            ArrayList<String> list1 = new ArrayList();
            if (null != str4 && str4.trim().length() > 0)
                list1.add(str4);
            if (null != str2 && str2.trim().length() > 0)
                list1.add(str2);
            ArrayList<Integer> list2 = new ArrayList();
            list2.add(Integer.valueOf(AppUtils.getColorCompat(R.color.live_chat_system_msg_color)));
            list2.add(Integer.valueOf(AppUtils.getColorCompat(R.color.live_chat_system_msg_color)));
            ArrayList<String> list3 = new ArrayList();
            if (null != str3 && str3.trim().length() > 0)
                list3.add(str3);
            if (null != str1 && str1.trim().length() > 0)
                list3.add(str1);
            message.setKeyArrays(list1);
            message.setKeyColorArrays(list2);
            message.setLinkKeyArrays(list3);
            message.setMsgContent(AppUtils.getStringRes(R.string.system_msg) +String.format(AppUtils.getStringRes(R.string.live_room_link_microphone_accept_msg_for_pub), new Object[] {str4, str2, str5}));
            sendMsgToUsers(message, new long[] { Long.parseLong(str1) });
        }
    }

    /**
     * Needs both the engine and a current song.
     */
    public void updateScoreEngineState(boolean paramBoolean) {
        SongInfo2 model = getCurrentRoomSong();
        if (null != okeLive && null != model) {
            AppLog.logChunked("youtube", "updateDataNeedGiveScoreEngineState:", paramBoolean);
            okeLive.updateDataNeedGiveScoreEngineState(paramBoolean);
        }
    }

    /**
     * Uses pendingSong: solo songs go through addSongTop and others through addSongToTop.
     */
    public void addCurrentSong() {
        if (this.pendingSong.getSingType() == 0) {
            addSongTop(pendingSong);
        } else {
            addSongToTop(pendingSong);
        }
    }

    /**
     * A copy taken under the lock.
     */
    public ArrayList<QueueUser> getQueueUsers() {
        this.queueLock.lock();
        ArrayList list = new ArrayList(this.queueUsers);
        this.queueLock.unlock();
        return list;
    }

    /**
     * Record permission is required. Host songs skip the checks. Source type 5 asks for
     * confirmation first when the room has a badge text, and button 1 continues. All other songs
     * go through tryStartSong.
     */
    public void addSong(Activity paramActivity, final SongInfo2 songModel) {
        AppLog.getInstance().logDebug("*****************live addSong");
        if (!PermissionUtils.requestScenePermission(PermissionUtils.PermissionScene.Record, null)) {
            return;
        }
        if(songModel.queueSingType== SongInfo2.QueueSingType.QueueSingType_Present.getValue())
        {
            this.requestSing(paramActivity, songModel);
        }
       else if (songModel.getSourceType() == 5&&getRoomInfo()!=null&&getRoomInfo().badgeUrl!=null&&getRoomInfo().badgeUrl.trim().length()>0){
            IosAlertDialog alertDialog = new IosAlertDialog(paramActivity, new DialogResultListener() {
                @Override
                public void onResult(int param1) {
                    LiveRoomManager.this.onConfirmAdd(paramActivity, songModel, param1);
                }
            });
            alertDialog.setButtons(AppUtils.getStringRes(R.string.dia_ok_str), AppUtils.getStringRes(R.string.dia_cancel_str));
            alertDialog.setTitle(AppUtils.getStringRes(R.string.dia_warm_prompt));
            alertDialog.setMessage(getRoomInfo().badgeUrl);
            alertDialog.show();
        }
        else {
            tryStartSong(paramActivity, songModel);
        }
    }


    /**
     * Returns the found user's getSdkVersion value, or null.
     */
    public String getUserName(String paramString) {
        if (null != paramString && paramString.length() > 0) {
            UserInfo2 userInfo = findRoomUser(paramString, null);
            if (null != userInfo)
                return userInfo.getSdkVersion();
        }
        return null;
    }

    /**
     * The text is prefix formatted with the song name. When the sender is the current user, the
     * chat is sent to the receiver; otherwise it is stored as received and shown on the room
     * screen.
     */
    public void sendChatNotice(String paramString1, String paramString2, final String sendUserName, final int sendType, final String userId, final String revUserName, final int reason,  String prefix) {
        if (null != roomListener) {
            final GiftMessage message = new GiftMessage();
            message.setType(4);
            message.setSendUserId(paramString2);
            message.setSendUserName(sendUserName);
            message.setSenderNick("" + sendType);
            message.setUserId(userId);
            message.setRevUserName(revUserName);
            message.setMsgContent(String.format(prefix, new Object[] { paramString1 }));
            if (null != currentUserId && currentUserId.equals(paramString2)) {
                sendUserMessage(message.getMsgContent(), userId, revUserName, String.valueOf(System.currentTimeMillis()), reason, false);
            } else {
                sendChatMessage(message);
                mainHandler2.post(new Runnable() {
                    @Override
                    public void run() {
                        RoomStateListener listener = LiveRoomManager.this.roomListener;
                        if (listener != null) {
                            listener.onUserFollowed(message);
                        }
                    }
                });
            }
        }
    }

    /**
     * addSong with the top byte 1. The last byte is 0 for solo songs and otherwise the room's
     * statusCode, which then needs room info.
     */
    public void addSongToTop(SongInfo2 paramModel) {
        byte[] b = encodeRoomInfo(paramModel);
        if (b != null)
            if (null != okeLive)
                okeLive.addSong(b, (byte) 1, (byte) ((paramModel.getSingType() == 0) ? 0 : getRoomInfo().statusCode));
    }

    /**
     * Cache first; otherwise the bitmap is decoded from the path and cached.
     */
    public Bitmap getAvatarBitmap(String paramString) {
        Bitmap bitmap;
        if (bitmapCache != null && paramString != null) {
            bitmap = this.bitmapCache.get(paramString);
        } else {
            bitmap = null;
        }
        AppLog.getInstance().logDebug("取到缓存图片:" + paramString + " == " + (bitmap != null));
        if (null == bitmap) {
            bitmap = ImageUtils.decodeFilePath(paramString);
            if (null != bitmap)
                getInstance().cacheImage(paramString, bitmap);
        }
        return bitmap;
    }


    /**
     * Names "系统" or the manager word as the remover.
     */
    public void sendKickedNotice(UserInfo2 paramUserInfo, Boolean paramBoolean) {


        GiftMessage message = new GiftMessage();
        message.setType(0);
        message.setUserId(paramUserInfo.getUserId());
        String str1 = paramUserInfo.getNickName();
        ArrayList<String> list1 = new ArrayList();
        list1.add(str1);
        ArrayList<Integer> list2 = new ArrayList();
        list2.add(Integer.valueOf(AppUtils.getColorCompat(R.color.live_chat_system_msg_color)));
        ArrayList<String> list3 = new ArrayList();
        list3.add(paramUserInfo.getUserId());
        message.setUserlvArrays(new ArrayList());
        message.setKeyArrays(list1);
        message.setKeyColorArrays(list2);
        message.setLinkKeyArrays(list3);
        String str2 = "系统";
        if (paramBoolean.booleanValue())
            str2 = AppUtils.getStringRes(R.string.manager2);
        message.setMsgContent(AppUtils.getStringRes(R.string.system_msg) + paramUserInfo.getNickName() + String.format(AppUtils.getStringRes(R.string.be_shot_off_room), new Object[] { str2 }));
        mainHandler2.post(new Runnable() {
            @Override
            public void run() {
                if (null != LiveRoomManager.this.roomListener)
                    LiveRoomManager.this.roomListener.onQueueUpdated(message, null);
            }
        });
    }

    /**
     * Same as addSongToTop with byte 0.
     */
    public void addSongToNormal(SongInfo2 paramModel) {
        byte[] b = encodeRoomInfo(paramModel);
        if (b != null)
            if (null != okeLive)
                okeLive.addSong(b, (byte) 0, (byte) ((paramModel.getSingType() == 0) ? 0 : getRoomInfo().statusCode));
    }

    /**
     * A copy; empty when there are no car ids.
     */
    public ArrayList<Long> getPendingIds() {
        ArrayList<Long> list = new ArrayList();
        if (null != pendingIds) {
            this.pendingLock.lock();
            list.addAll(pendingIds);
            this.pendingLock.unlock();
        }
        return list;
    }

    public void giveUpSing() {
        SongList songList = this.currentSong2;
        // When the current song belongs to another user and its sing mode (count) is 0, the local
        // user leaves the link with exitLm. In every other case giveupSing is called.
        // currentUserId must parse as a long.
        if (null != songList && !songList.getUserId().equals(this.currentUserId) && songList.getCount() == 0) {
            if (null != okeLive) {
                AppLog.getInstance().logDebug("********giveupSing exitLm");
                this.okeLive.exitLm(songList.getTimestamp(), Long.parseLong(this.currentUserId), true);
            }
        } else if (null != okeLive) {
            okeLive.giveupSing();
        }
    }

    /**
     * -1000 means no state, matching reportSongStat's default.
     */
    public void putUserPosition(UserInfo2 paramUserInfo, int paramInt) {
        if (null != paramUserInfo) {
            refreshUserCache(paramUserInfo);
            if (paramInt != -1000)
                this.micStates.put(paramUserInfo.getUserId(), paramInt);
        }
    }

    /**
     * Plain chat (type 1) needs speak permission; other types are sent as they are.
     */
    public void sendChatMsg(GiftMessage paramMessage) {
        if (null != paramMessage)
            if (paramMessage.getType() == 1) {
                if (checkSpeakPermission())
                    sendOkeMsg(paramMessage);
            } else {
                sendOkeMsg(paramMessage);
            }
    }

    public void refreshMainActivity() {
        if(liveActivity!=null)
            liveActivity.onWcRefresh();
    }

    /**
     * Stores a copy, replacing any old entry.
     */
    public void refreshUserCache(UserInfo2 paramUserInfo) {
        if (null != paramUserInfo) {
            userCache.remove(paramUserInfo.getUserId());
            userCache.put(paramUserInfo.getUserId(), UserInfo2.copy(paramUserInfo));
        }
    }

    /**
     * Broadcasts to everyone. Without an engine or bytes, a failure dialog is shown.
     */
    public void sendOkeMsg(GiftMessage paramMessage) {
        String str = GiftMessage.toJsonString(paramMessage);
        if (str != null) {
            byte[] b = null;
            try {
                b = str.getBytes("UTF-8");
            } catch (Exception exception) {
                b = null;
                exception.printStackTrace();
            }
            if (b != null)
                if (null != this.okeLive) {
                    this.okeLive.sendMsg(b, null);
                    return;
                }
            IosAlertDialog.showOnUiThread("消息发送失败!");
        } else {
            IosAlertDialog.showOnUiThread("消息发送失败");
        }
    }

    public void addDanmaku(BannerConfig paramGiftMessage) {
        if (null != this.danmakuManager)
            this.danmakuManager.updateStatus(paramGiftMessage);
    }

    /**
     * Resets the counter, then stops it unless the one-shot flag was set.
     */
    public void resetTimer() {
        reconnectCounter.reset();
        if (this.ignoreStop == true) {
            this.ignoreStop = false;
            return;
        }
        reconnectCounter.stop();
    }

    /**
     * Sends to the given users only, and silently does nothing when anything is missing.
     */
    public void sendMsgToUsers(GiftMessage paramMessage, long[] paramArrayOflong) {
        String str = GiftMessage.toJsonString(paramMessage);
        if (str != null) {
            byte[] b = null;
            try {
                b = str.getBytes("UTF-8");
            } catch (Exception exception) {
                b = null;
                exception.printStackTrace();
            }
            if (b != null)
                if (null != this.okeLive && null != paramArrayOflong) {
                    this.okeLive.sendMsg(b, paramArrayOflong);
                    return;
                }
        }
    }

    /**
     * Finds the queued song by iid and copies its priority count, priority users and link lists.
     */
    public void updatePriorityCount(QueueSong paramQueueSong) {
        if (null == this.queueItems)
            return;
        this.queueLock2.lock();
        for (int b = 0;; b++) {
            if (b < this.queueItems.size()) {
                SongInfo2 model = this.queueItems.get(b);
                if (paramQueueSong.iid == model.getCreateTime()) {
                    model.loadState = paramQueueSong.prioirtyCount;
                    model.setSingerList(toStringList(paramQueueSong.prioirtyUsers));
                    applyLmInfo(paramQueueSong, model);
                    break;
                }
                continue;
            }
            break;
        }
        this.queueLock2.unlock();
    }

    private boolean isCurrentSong(long paramLong) {
        SongList songList = currentSong;
        return (null != songList && songList.getTimestamp() == paramLong);
    }

    /**
     * Readable engine player state for logs.
     */
    public static String getStateName(int data) {
        if (data == 1) {
            return "Open";
        } else if (data == 2) {
            return "Play";
        } else if (data == 3) {
            return "Pause";
        } else if (data == 4) {
            return "Buffing";
        } else if (data == 5) {
            return "Close";
        }

        return "未知";
    }
    private long initTime;
    private int defaultMode;
    private String roomName;
    private long lastUpdateTime;
    private HashMap<Long, String> idNameMap;
    private MuteManager muteManager;
    private boolean queueLoaded;
    private void addSongWithDialog(final Activity context,
                                         final SongInfo2 song) {
         startSongRequest(context, song);

    }

    /**
     * Button 1 continues with the song.
     */
    private void onConfirmAdd(Activity activity, SongInfo2 song, int button) {
        if (button == 1) {
            tryStartSong(activity, song);
        }
    }

    private void notifyActivityUpdate() {
        liveActivity.updateAdapter();
    }

    private void notifyActivityMessage(String message) {
        liveActivity.applyLyricToRecorder(message);
    }

    /**
     * Posted 2 seconds after a song starts.
     */
    private void updateLastPosition() {
        lastPosition = (int) getDuration();
    }

    private static void dismissProgress() {
        ToastDialogHelper.dismissProgressDialog();
    }

    private static void hideProgress() {
        ToastDialogHelper.dismissProgressDialog();
    }

    private static void closeProgress() {
        ToastDialogHelper.dismissProgressDialog();
    }

    private static void notifyBgMusicChanged() {
        NotifyManager.getInstance().notifyKey("HostSingChangeBgMusicNotification", null);
    }

    private static void postBgMusicChanged() {
        NotifyManager.getInstance().notifyKey("HostSingChangeBgMusicNotification", null);
    }

    public void postChatRecord(GiftMessage message) {
        uiHandler.post(() -> sendChatRecord(message));
    }

    public RoomDetail getCurrentRoomDetail() {
        return getRoomInfo();
    }

    public void setActivityClass(Class<? extends Activity> paramClass) {
        activityClass = paramClass;
    }

    /**
     * Loads the level table used for level names.
     */
    public void setQueueVolume(int paramInt) {
        queueManager.loadLevels(paramInt);
    }
    public ArrayList<MediaRef> getMessageList(String sessionId) {
        return messageManager.getMessagesForPair(sessionId, String.valueOf(this.connectAttempts));
    }

    /**
     * The chorus listener told on chorus events.
     */
    public void setSharePanel(ChorusListener listener) {
        this.chorusListener = listener;
    }

    public void setVolumeScale(float paramFloat) {
        accompanyVolume = paramFloat;
    }

    public boolean isIgnoreStop() {
        return ignoreStop;
    }

    public abstract String getRoomKey();

    /**
     * Shows the message in this room only, without sending it.
     */
    public abstract void postUiMsg(GiftMessage message);


    public void setSceneHolder(TimerListener view) {
        chatView = view;
    }

    public boolean isLiveEnabled() {
        return getRoomInfo() != null && getRoomInfo().liveEnabled;
    }


    public abstract void setSingState(boolean newState, int statPlayer);


    public boolean isStarted() {
        return this.connected2;
    }


    public void setLiveListener(BgMusicListener bgm) {
        ambientPlayer = bgm;
    }

    /**
     * Both room listener fields point at the same listener.
     */
    public void setChatView(RoomStateListener listener) {
        roomListener = listener;
        roomStateListener = listener;
    }


    public void setSessionHelper(ItemActionListener helper) {
        liveOverlay = helper;
    }

    protected abstract boolean canSing();

    public boolean isUserMuted(String userId) {
        return retryLimit.isMuted(userId);
    }


    public void setDataListener(LiveMicListener liver) {
        dataListener = liver;
    }

    public void sendNotice(final String content,
                           final String sendId,
                           final String sendName,
                           final String time,
                           final int reason) {

         sendUserMessage(content, sendId, sendName, time, reason, true);

    }

    public boolean isEngineReady() {
        return null != okeLive;
    }

    /**
     * Reads the room's deleted flag.
     */
    public boolean isChorusEnabled() {
        return getRoomInfo() != null && getRoomInfo().deleted;
    }

    public LevelManager getQueueManager() {

        return queueManager;
    }
    /**
     * True for a value of 99 or more, or 36 or more when tag is 1: 50 with tag 1 gives true.
     */
    private boolean isNearEnd(int value,int tag){
        return value >= 99 || value >= 36 && tag == 1;
    }



    /**
     * True while the room-wide mic state is open.
     */
    public boolean isReady() {
        return !micMuted;
    }

    public boolean isQueueLoaded() {
        return queueLoaded;
    }

    public OkeLive getOkeLive() {
        return okeLive;
    }

    public abstract void runInScope(CoroutineScope scope, String key);

    /**
     * Stops speech analysis for the song; onSingMetrics receives the metrics.
     */
    protected void requestSong(long songId){
         stopAnalysisWithCallback(songId,  this::onSingMetrics);
    }

    public void onFileLoaded(String keys, SVGADrawable shell) {
    }

    /**
     * Reads the KURO_OK_ERPHONE_SET1 preference.
     */
    public boolean isEarphoneEnabled() {
        return PrefsHelper.getIntPref("KURO_OK_ERPHONE_SET1", 0) == 1;
    }

    public void resetSong() {
        stopSing();
    }

    /** Saves a quick phrase under the user's id and the pair key getMessageList reads. */
    public void saveMessage(String userId, String message) {
        messageManager.insertMessage(userId, connectAttempts, message, "");
    }

    public void stopTimer() {
        this.reconnectCounter.stop();
    }

    public HostBgMusicManager getHostBgMusicManager() {
        return audioPlayer2;
    }

    private final app.galnotec.GalnoTecStatus galnoTec = new app.galnotec.GalnoTecStatus();

    /** The room's lead-song mode and download state, as the lead-song panel sets them. */
    public app.galnotec.GalnoTecStatus getGalnoTec() {
        return galnoTec;
    }

    private final SongCollectManager collectManager = new SongCollectManager();

    /** The songs the host collects for the room from the local song list. */
    public SongCollectManager getCollectManager() {
        return collectManager;
    }

    public abstract int getRoomType();
    public abstract BadgeInfo getPlayerItem(int paramInt);
    public abstract BadgeInfo getUserItem(String paramString);
    /** The level of a level icon or frame url; 0 for a null or unknown one. */
    public abstract int getLevelOf(String lvIconUrl);




    public SongList getPlayingSong() {

        return currentSong;
    }

    @Override
    public void onGameDataCallBack(byte[] data) {}
    @Override
    public void onLmAllOffline(QueueSong song, QueueUser user) {}

    /**
     * Audio buffers from the engine go to feedAudio.
     */
    @Override
    public void on16kBufOut(byte[] bs, int size) {
        feedAudio(bs, size);
    }
    /**
     * Parsed as chat with no sender queue user.
     */
    public void onRawMessage(byte[] msgData) {
        onRecvMsg(msgData,null);
    }
    @Override
    public void onMoveSong(long iid, long luid, int state) {}
    /**
     * Copies the new priority count onto the queued song.
     */
    @Override
    public void onPriorityCountChanged(QueueSong paramQueueSong) {
        if (null != paramQueueSong)
            updatePriorityCount(paramQueueSong);
    }
    @Override
    public void onPrioritySong(long l, long l1, int data, short vData) {}

    @Override
    public void onSongAdd(QueueSong song, int statPlayer, boolean isAdd) {

    }

    /** Takes the room page's state: the room's details, once the page has a room. */
    public void updateRoomState(RoomDetail roomInfo) {
        if (roomInfo != null) {
            setRoomInfo(roomInfo);
        }
    }

    /** A song of the room's queue changed: an open waiting list shows the queue again. */
    public void onSongChanged(long createTime) {
        WaitSongDialog vDialog = waitSongDialog;
        if (vDialog != null) {
            vDialog.refreshList();
        }
    }

    /** Reports the current song's play state, as reportPlayState does for the queue's song. */
    public void sendCurrentSong(int state, long songKey, String userId, String songName, String singerName) {
        sendStatLog(state, songKey, userId, songName, singerName);
    }

    private final Session session = new Session();

    /** The live session's parts that the room page drives. */
    public Session getSession() {
        return session;
    }

    /**
     * Groups the parts of the live session that the room page drives.
     */
    public final class Session {
        public final Recorder recorder = new Recorder();
    }

    /** Tells the room page that the recording opened, then checks present-sing a second later. */
    public final class Recorder {
        public void onOpened() {
            if (roomStateListener != null) {
                roomStateListener.onRecordIsOpend();
            }
            HeroApplication.postDelayedToMainThread(() -> showPresentSingIfNeeded(), 1000);
        }
    }
}
