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
import java.util.HashMap;
import java.util.Hashtable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReentrantLock;

import app.gift2.SongList;
import app.gift2.SongInfo2;
import app.gift2.UserInfo2;
import app.gift2.GiftMessage;
import app.gift2.BannerConfig;

import app.report.ReportManager;

import androidx.collection.LruCache;

import api.RoomApi;
import app.download2.AccountDbManager;
import app.download2.SongDownloadManager;

import app.model3.Settings2;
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
import app.gift3.DownloadRecordStore;
import app.gift3.LineSelector;
import app.gift3.LiveManagerBase;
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

/**
 * Abstract base of the room manager singleton. getInstance always builds it as a
 * LiveManagerMediator, and OkeLive events arrive through the OkeLiveListener methods.
 */
public abstract class LiveRoomManager extends LiveManagerBase implements OkeLiveListener {
    protected static final int DEFAULT_LOADING_TIME = 5000;
    private static final long FIRST_CONNECT_TIME = 50;
    protected static final int MAX_RETRY_COUNT = 4;
    protected static final int MAX_SONG_COUNT_FOR_USER = 5;
    private static LiveRoomManager instance = null;
    public static boolean autoReconnectEnabled = true;
    private static int what;
    private static int counter = 1;

    LiveRoomHelper roomHelper;

    private FigureDialog config;

    private final byte[] lock = new byte[0];

    private final long startTime = DEFAULT_LOADING_TIME;

    private final long roomId = 500;

    private final byte keyState = 0;

    private final byte flags = 1;

    private final long connectTimeout = FIRST_CONNECT_TIME;

    private final int maxRetries = MAX_RETRY_COUNT;

    private final int maxSongs = MAX_SONG_COUNT_FOR_USER;

    private String currentKey = null;

    public SongList currentSong2 = null;

    private SongInfo2 pendingSong = null;

    public com.app.hero.model.GuideInfo roomInfo2 = new com.app.hero.model.GuideInfo();

    private NetworkClient audioPlayer = null;

    private final Handler m_mainHandler2 = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    private Class<? extends Activity> activityClass = null;

    public boolean autoReconnecting = false;
    private boolean destroyed = false;
    private boolean connected = false;
    private boolean paused = false;
    private int elapsed = 0;
    private long lastTime = 0;
    public int connectAttempts = 1;
    public int connectState = 0;
    private boolean phonePlausible = false;
    public String streamUrl = null;
    private OkeLive okeLive = null;
    private BgMusicListener ambientPlayer = null;
    private RoomStateListener roomListener = null;
    private ItemActionListener liveOverlay = null;
    private TimerListener chatView = null;
    private ChorusListener chorusListener = null;
    private LiveMicListener dataListener = null;
    private ArrayList<SongInfo2> queueItems = null;
    private final ArrayList<UserInfo2> roomUsers = new ArrayList<>();
    private ArrayList<UserInfo2> micUsers = null;
    private SongList currentSong = null;
    private WaitSongDialog player = null;
    private IosAlertDialog disconnectDialog = null;
    private IosAlertDialog kickDialog = null;
    private IosAlertDialog tipDialog = null;
    private LiveMainActivity liveActivity = null;

    private RelativeLayout overlayLayout = null;

    private LevelManager queueManager = null;

    private HashMap<Long, String> userNames = null;
    private LruCache<String, SVGADrawable> fileCache = null;
    private LruCache<String, Bitmap> bitmapCache = null;
    private LruCache<String, UserInfo2> userCache = null;
    private LivePrivateChatDb danmakuManager = null;
    private LiveQuickMsgDb messageManager = null;
    private final float scaleRatio = 1.0413927f;
    private final float micVolume = 0.0f;
    public boolean isKtvMode = false;
    private Hashtable<String, Settings2> giftMap = null;
    private MuteManager retryLimit = new MuteManager();
    private ReentrantLock queueLock2 = new ReentrantLock();
    private ReentrantLock bitmapLock = new ReentrantLock();
    private RawResponse bgmPlayer = null;
    private boolean autoRetry = true;
    private DownloadRecordStore audioPlayer2 = new DownloadRecordStore();
    private BubbleManager connectInfo = null;
    public int currentSongIndex = -1;
    public float accompanyVolume = 0;
    public float cachedDuration = 0;
    private SingStateListener karaokePlayer = null;
    private final LineSelector queueReader = new LineSelector();
    private int klineIndex = 0;
    private final ContextHelper clock = new ContextHelper();
    private YoutubeInfoDbHelper loadingDialog = null;
    private ReconnectTimer reconnectCounter = null;
    private boolean ignoreStop = false;
    private long lastConnectTime = 0;
    private final Hashtable<String, Integer> micStates = new Hashtable<>();
    private final ArrayList<QueueUser> queueUsers = new ArrayList<>();
    private final ReentrantLock queueLock = new ReentrantLock();
    private ArrayList<Long> pendingIds = null;
    private final ReentrantLock pendingLock = new ReentrantLock();
    private SongPlayer chorusState = null;
    private Handler mainHandler = null;
    private Runnable pendingRunnable = null;
    private TickTimer countdownTimer = null;//超时倒计时器
    private boolean retrying = false;
    private boolean failed = false;
    private int lastPosition = 0;
    private boolean micMuted = true;
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4:
                    if (msg.obj != null && currentSong == null) {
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
    private int challengeFailTime = 0;
    private final ArrayList<String> blockedNames = new ArrayList<>();
    public String currentUserId;

    /**
     * Account, cache and reconnect setup runs once per instance. After clearInstance, the next
     * getInstance builds a fresh manager and repeats all of it.
     */
    protected LiveRoomManager() {
        danmakuManager = new LivePrivateChatDb();
        messageManager = new LiveQuickMsgDb();
        this.currentUserId = AccountDbManager.getInstance().getCurrentUserId();
        // A missing or empty account id becomes "0", so later Long.parseLong(currentUserId) calls
        // get a number instead of throwing.
        if (this.currentUserId == null || this.currentUserId.length() == 0) {
            this.currentUserId = "0";
        }
        queueManager = new LevelManager();

        if (userNames != null) userNames.clear();
        // maxMemory is counted in KiB. With a 256 MiB heap that is 262144, giving 65536 (1/4) or
        // 16384 (1/16) before the API level check.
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
        // Every file entry is given the same weight of 3, whatever its content.
        fileCache = new LruCache<String, SVGADrawable>(cacheSize) {
            @Override
            protected int i(String s, SVGADrawable drawable) {
                return 3;
            }
        };
        bitmapCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int i(String s, Bitmap bitmap) {
                return bitmap.getByteCount();
            }
        };
        userCache = new LruCache<String, UserInfo2>(2048) {
            @Override
            protected int i(String s, UserInfo2 info) {
                return 1;
            }
        };
        AppLog.logKlog("AutoReconnect++++>>> new ReconnectManager()");
        reconnectCounter = new ReconnectTimer();
    }

    /**
     * 单例
     *
     * @return
     */
    public static LiveRoomManager getInstance() {
        // The singleton has no locking. A call after clearInstance creates a new manager that
        // shares no state with the old one.
        if (instance == null) {
            instance = new LiveManagerMediator();
        }
        return instance;
    }

    /**
     * 清除单例
     */
    public static void clearInstance() {
        // This only drops the static reference. Callers release the room first, as
        // handleReconnectState does.
        if (instance != null) {
            instance = null;
        }
    }

    private void postLiveInfo() {
        RoomApi roomApi = new RoomApi();
        long songMillTimestamp = 0;
        long songUserId = 0;
        // With no current song, or no user on it, both ids go out as 0. A non-numeric song user id
        // makes parseLong throw.
        if (currentSong != null && currentSong.getUserId() != null) {
            songMillTimestamp = currentSong.getTimestamp();
            songUserId = Long.parseLong(currentSong.getUserId());
        }
        final Message message = roomApi.checkDeleteSongPermission(this.getCurrentSingerId(), songMillTimestamp, songUserId, 1);
        // The permission call has already returned its Message, so only the result handling moves
        // to the main thread.
        HeroApplication.postToMainThread(() -> handleNextSongResult(message));
    }

    private void handleReconnectState(AtomicReference currentKTVUserId, int status_reconn) {
        // The disconnect dialog reference is dropped for every status, including ones the switch
        // ignores.
        disconnectDialog = null;
        switch (status_reconn) {
            case 1: {
                reconnectCounter.reset();
                ignoreStop = false;

                if (this.getRoomInfo() != null) {
                    AppLog.logKlog("******* ktvReConn 重连再跑一次getRoomInfo");
                    currentKTVUserId.set(AccountDbManager.getInstance().getCurrentUserId());
                    // An account change during reconnect tears the whole manager down rather than
                    // rejoining under another user.
                    if (null != this.currentUserId && !((String) currentKTVUserId.get()).equals(this.currentUserId)) {
                        // 账号切换了
                        final RoomStateListener listener2 = roomListener;
                        getInstance().releaseRoom();
                        clearInstance();
                        if (null != listener2) {
                            listener2.onLeaveRoom();
                        }
                    } else {
                        this.currentUserId = AccountDbManager.getInstance().getLoginUserIdOrDefault();
                        if (liveActivity != null) {
                            liveActivity.startNetworkOptimize(false);
                        }
                    }
                } else {
                    final RoomStateListener listener3 = roomListener;
                    getInstance().releaseRoom();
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

    private void refreshQueue(QueueSong[] queue) {
        // A null queue resets the list to empty. A non-null queue whose entries are all null or
        // unbuildable leaves the old list untouched, because songs stays null.
        if (queue != null) {
            ArrayList<SongInfo2> songs = null;

            for (int i = 0; i < queue.length; i++) {
                if (queue[i] == null) {
                    continue;
                }
                SongInfo2 song = buildSongInfo(queue[i]);
                if (song == null) {
                    continue;
                }

                ArrayList<String> singerList = toSingerList(queue[i].prioirtyUsers);
                song.setSingerList(singerList);
                applyLmInfo(queue[i], song);
                if (songs == null) {
                    songs = new ArrayList<>();
                }

                songs.add(song);
            }

            if (songs != null) {
                // Songs are built outside the lock, and the lock is held only while the list
                // contents are swapped.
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
        int banned;

        // Priority on the banner records the result: 2 when chat is banned and nothing was sent, 1
        // when the message went out.
        if (ChatBan.manager.isBannedNow()) {
            banned = 2;
            ToastDialogHelper.showWarningToast(ChatBan.manager.getTipsOrDefault());
        } else {
            // gf.getUserId must be numeric, or parseLong throws before anything is sent.
            long[] sendIds = {Long.parseLong(gf.getUserId())};
            sendMsgToUsers(gf, sendIds);
            banned = 1;
        }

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

    private void updateDeletedUserList(String userId) {
        AppLog.getInstance().logDebug("*************updateUserListOfDelUser");
        if (userId == null)
            return;

        if (roomListener != null) {
            this.roomListener.onRoomReset();
        }
    }

    private void tryStartSong(final Activity activity, final SongInfo2 song) {
        // Only video songs with isBackUpsSong 0 wait for the checkUpdate callback. Every other
        // song starts its request at once.
        if (song.hasVideo()) {
            if (song.isBackUpsSong == 0) {
                // The helper is created once and reused for later songs.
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

    private void onSongUrlChanged(String songUrl) {
        ambientPlayer.onBgChanged(songUrl);

        LiveRoomManager.getInstance().releaseSeatControl();
    }

    private void backToLiveRoom() {
        reconnectCounter.reset();
        LiveMainActivity.releaseLiveResources();
        if (activityClass != null) {
            Activity activity = ActivityStackManager.getInstance().getTopActivity();
            Intent intent = new Intent(activity, activityClass);
            // CLEAR_TOP together with SINGLE_TOP brings an existing instance of activityClass to
            // the front and removes the activities above it, instead of stacking a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivity(intent);
        } else if (liveActivity != null) {
            // Without a target class, everything above LiveMainActivity is finished.
            ActivityStackManager.getInstance().finishActivitiesUntil(LiveMainActivity.class, true);
        } else {
            // With neither a target class nor a live activity, only the top activity is closed.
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
        if (roomListener != null) {
            roomListener.onUserUnlocked(gf);

            // The report is sent only when the acting queue user is the current account.
            // onUserUnlocked fires for every user.
            if (currentUserId != null && fu != null && fu.userId == Long.parseLong(currentUserId) && getRoomInfo() != null) {
                int songType = song.getSourceType();
                // Songs of source type 3 are reported with songId "-1".
                String songId = songType == 3 ? "-1" : song.getSongId();
                double songTime = getInstance().getSongDuration(song);
                // Resulting form:
                // userId=12&roomId=34&type=onDeleteSong&songTime=215.0&songId=99&songType=1&songUserId=56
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

    private void checkInRoomAndReconnect() {

        AppLog.logKlog("AutoReconnect++++>>> LiveManager inRoom()");

        // Each failure path resets klineIndex, so the next reconnect starts again from the first
        // line.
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
            // Lines are tried in order, one per call. With 3 items the calls use 0, 1 and 2, then
            // the fourth call reports a disconnect.
            if (klineIndex < getRoomInfo().itemList.size()) {
                UpdateInfo item = getRoomInfo().itemList.get(klineIndex);
                getInstance().initPlayer(item.getNotes());

                // The tail key is a single space when the account has no head URL.
                String tailKey = " ";
                String userId = AccountDbManager.getInstance().getCurrentUserId();
                String headUrl = AccountDbManager.getInstance().getHeadUrl(userId);
                if (null != headUrl) {
                    tailKey = headUrl;
                }

                // With a single item the index stays 0, so every reconnect reuses that item and
                // the disconnect branch below is never reached.
                if (getRoomInfo().itemList.size() > 1) {
                    klineIndex++;
                }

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
        // When the timer finishes, the song page opens even if no server reply has arrived, unless
        // failed was set first.
        countdownTimer = new TickTimer(2000, 1000);
        countdownTimer.listener = new TickListener() {

            @Override
            public void onFinished() {
                // retrying stays true on the success path. Only the failed path clears it.
                retrying = true;
                if (countdownTimer != null) {
                    countdownTimer.cancel();
                    countdownTimer = null;
                }
                AppLog.getInstance().logDebug("超时直接点歌");
                if (!failed) {
                    AppLog.getInstance().logDebug("超时直接点歌 1");
                    ToastDialogHelper.dismissProgressDialog();
                    startSongPlayActivity(activity, song);
                } else {
                    AppLog.getInstance().logDebug("超时直接点歌 2");
                    // Both flags are cleared so the next request starts from a clean state.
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
        // A null message is ignored. Any other message that does not match the static what, or
        // carries no song, reports progress with a null result.
        if (msg != null) {
            if (msg.what == what) {
                SongItem2 songItem = (SongItem2) msg.obj;
                if (songItem != null) {
                    // The song is always queued as not downloaded. Source type 2 marks it as
                    // waiting behind an active download, and 1 marks it as started here.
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
        if (roomListener != null) {
            // si must be non-null, as it is read before any check.
            String sing = si.getSongName();
            GiftMessage gf = buildOneUserMessage(fu, sing, com.app.hero.ui.R.string.live_room_link_microphone_exit_msg_pub);
            roomListener.onUserMicOn(gf);
        }
    }

    /**
     * 清除缓存图片
     */
    private void clearBitmapCache() {
        if (bitmapCache != null && bitmapCache.h() != 0) {
            bitmapCache.c();
            AppUtils.clearImageCache();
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
        // The user leaves retryLimit before listeners are told about the exit.
        if (retryLimit != null && fu != null) {
            retryLimit.removeUserId("" + fu.userId);
        }

        if (dataListener != null) {
            dataListener.onExitLm(queueSong, fu, beSinger);
        }
    }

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
        // lock serialises changes to currentSong and chorusState.
        synchronized (lock) {
            // A null argument clears the current song unconditionally. Otherwise it is cleared
            // only when its user matches the song's live id.
            if (si == null) {
                currentSong = null;
            } else {
                if (currentSong != null && currentSong.getUserId().equals(si.getLiveId()))
                    currentSong = null;
            }
            // currentSong2 is cleared in every case.
            currentSong2 = null;
            // Chorus state is released only once no current song remains.
            if (currentSong == null && chorusState != null) {
                chorusState.release();
                chorusState = null;
            }
        }
    }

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
        // Ids of zero or below are ignored.
        if (userId > 0) {
            removeUserFromCache("" + userId);

            queueLock.lock();
            // The queue is copied under the lock and searched without it. Only the first matching
            // user has its data cleared.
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
        // pendingSong and roomListener must both be set. Source types 1, -1 and 3 are reported
        // with songId "0".
        if (pendingSong.getSourceType() != 1
                && pendingSong.getSourceType() != -1
                && pendingSong.getSourceType() != 3) {
            // The state goes to the listener one higher. For example, state 0 is reported as 1.
            roomListener.onRoomInfo((state + 1), pendingSong.getSongId(), pendingSong.getSongName());
        } else {
            roomListener.onRoomInfo((state + 1), "0", pendingSong.getSongName());
        }
    }

    private void updateAutoReconnect() {
        // Phone monitoring stays on only while the global switch, device support and the user
        // setting all hold.
        if (autoReconnectEnabled && AppUtils.isErPhoneSupported() && AppUtils.isErPhoneSet()) {
            setPhoneMonitor(true);
        } else {
            setPhoneMonitor(false);
        }
    }

    /**
     * Types 99 and above always pass, and types below 36 never do. Types 36 to 98 pass only when
     * the gift map entry for the given key has version 1.
     */
    private boolean checkKtvUserState(int songType, String userInfoListJson) {
        if (songType < 99) {
            if (songType >= 36) {
                loadGiftMap();
                if (userInfoListJson != null && giftMap != null && giftMap.size() > 0 && giftMap.get(userInfoListJson).getVersion() == 1) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    private SongList createSongUser(SongInfo2 song, String userId) {
        SongList su = new SongList(userId, song.getLiveUserIcon(),
                song.getLiveUserName(), song.getSongName(),
                song.getSourceType(), song.getLrcType(),
                song.getSongId(), isUserInQueue(userId), song.getCreateTime(),
                queueManager.getLevelName(song.getLiveUserKlv()));
        su.queueRef = song;
        // Queue entries built here always carry flags 2. createSongUserFromUser takes the flags as
        // an argument.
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
        // The title falls back from avatar frame, to the user's level name, to the song's level
        // name.
        String title = user.getAvatarFrame();
        if (!TextUtil.isNotBlank(title)) {
            title = queueManager.getLevelName(user.getUserLiveLevel());
            if (!TextUtil.isNotBlank(title))
                title = queueManager.getLevelName(song.getLiveUserKlv());
        }

        // The icon prefers the user over the song, but the name below prefers the song over the
        // user.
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
        // The car image falls back to the current car object when no direct URL is given.
        if (currentCarImgUrl == null && user.getCurrentCar() != null) {
            currentCarImgUrl = user.getCurrentCar().getImgUrl();
        }
        su.setTitle(currentCarImgUrl);
        su.setHeadDress(user.getHeadDress());
        su.sequence = 0;
        // A non-empty headDressUrl without "(null)" replaces the headdress and sets its type.
        // Otherwise sequence stays 0.
        if (user.headDressUrl != null && user.headDressUrl.length() > 0 && !user.headDressUrl.contains("(null)")) {
            su.setHeadDress(user.headDressUrl);
            su.sequence = user.headDressType;
        }
        applySongInfo(song, su);
        return su;
    }

    private void reportMoveSong(GiftMessage gf, QueueUser fu, SongInfo2 song) {
        if (roomListener != null) {
            // onUserAdded fires for every move, even when fu is null and no report follows.
            roomListener.onUserAdded(gf);
            if (fu == null) {
                return;
            }

            // This matches by string, unlike reportDeleteSong, so a non-numeric current id does
            // not throw here.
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
}
