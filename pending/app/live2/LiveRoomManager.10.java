package app.live2;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import app.dialog2.BgMusicListener;
import app.emoji.bean.RawResponse;
import app.figure.FigureDialog;
import app.gift2.BadgeInfo;
import app.gift2.BannerConfig;
import app.gift2.GiftMessage;
import app.gift2.MediaRef;
import app.gift2.RankInfo;
import app.gift2.RoomDetail;
import app.gift2.SongInfo2;
import app.gift2.SongList;
import app.gift2.UserInfo2;
import app.gift3.HostBgMusicManager;
import app.gift3.MuteManager;
import app.gift3.ReconnectTimer;
import app.gift3.SpeechLyricsProcessor;
import app.listener2.ItemActionListener;
import app.live.adapter.ChorusListener;
import app.live.adapter.LiveMicListener;
import app.live.honor.LivePrivateChatDb;
import app.live.honor.LiveQuickMsgDb;
import app.net.NetworkClient;
import app.room.callback.RoomStateListener;
import app.room.callback.TimerListener;
import app.ui.dialog.IosAlertDialog;
import app.util2.AppLog;
import app.util2.AppUtils;
import app.util2.ImageUtils;
import app.util2.PermissionUtils;
import app.util2.PrefsHelper;
import app.util2.ToastDialogHelper;
import api.NotifyManager;
import com.app.hero.ui.R;
import com.app.hero.ui.live.LiveMainActivity;
import com.welrafen.okelive.OkeLive;
import com.welrafen.okelive.OkeLiveListener;
import com.welrafen.okelive.QueueSong;
import com.welrafen.okelive.QueueUser;
import kotlinx.coroutines.CoroutineScope;
import fg.SvgaDrawable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.concurrent.locks.ReentrantLock;
import q.LruCache2;

/**
 * Manages a live room: its song queue, chat messages and the OkeLive engine.
 */
public abstract class LiveRoomManager extends SpeechLyricsProcessor implements OkeLiveListener {
    private static LiveRoomManager instance;

    public static LiveRoomManager getInstance2() {
        return instance;
    }

    /**
     * Looks the user up; falls back to the singer data of a queued song when the user is not found.
     */
    public UserInfo2 getUserInfo(String paramString) {
        UserInfo2 userInfo = null;
        // Null, empty and "0" ids are never looked up, so the result stays null for them.
        if (null != paramString && paramString.length() > 0 && !paramString.equals("0")) {
            userInfo = findUserById(paramString, null);
            if (null == userInfo && null != queueItems) {
                // The queue is copied under queueLock2 so the loop below runs without holding the
                // lock.
                this.queueLock2.lock();
                ArrayList<SongInfo2> list = new ArrayList<>(queueItems);
                this.queueLock2.unlock();
                for (SongInfo2 model : list) {
                    // The scan stops at the first queued song of this user even when it has no
                    // avatar, and in that case the result stays null.
                    if (model.getUserId().equals(paramString)) {
                        if (null != model.getAvatarUrl()) {
                            String levelName = queueManager.getLevelName(model.getLevel());
                            userInfo = new UserInfo2(paramString, model.getNickName(), model.getAvatarUrl(), levelName, "0");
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

    protected void addSongTop(SongInfo2 paramModel) {




        // The second byte is 1 here and 0 in addSongNormal. The last byte is spanCount only when
        // showTitle is set, else 0. Nothing is sent when encoding yields null, there is no engine
        // or there is no room detail.
        byte[] b = encodeRoomInfo(paramModel);
        if (b != null && okeLive != null&&getRoomDetail()!=null)
            okeLive.addSong2(b, (byte) 1 , (byte) 0,getRoomDetail().showTitle? (byte) getRoomDetail().spanCount:0);
    }

    protected void addSongNormal(SongInfo2 paramModel) {
        byte[] b = encodeRoomInfo(paramModel);
        if (b != null && okeLive != null && getRoomDetail() != null)
            okeLive.addSong2(b, (byte) 0, (byte) 0, getRoomDetail().showTitle ? (byte) getRoomDetail().spanCount : 0);
    }

    /**
     * The call is logged each time and returns 0 without an engine.
     */
    public float getBgDuration() {
        AppLog.logKlog("mOkeLive == null   " + (null == okeLive));
        if (null != okeLive)
            return okeLive.getCurrPlayBgDuration();
        return 0;
    }

    /**
     * This does nothing when there is no current song or the song has no mic info.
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


    private static Message createMessage(String paramString, LiveRoomManager manager) {
        return manager.loadSongMessage(paramString);
    }

    public static void handleSongAdd(LiveRoomManager manager, UserInfo2 paramUserInfo, String paramString1, GiftMessage paramMessage1, SongInfo2 paramModel, boolean paramBoolean) {
         manager.startSong(paramUserInfo, paramString1, paramMessage1, paramModel, paramBoolean);
    }


    /**
     * This returns null, not an empty list, when no danmaku manager is set.
     */
    public ArrayList<BannerConfig> getDanmakuList(String paramString1, String paramString2, int paramInt) {
        return null != danmakuManager ? danmakuManager.findPage(paramString1, paramString2, paramInt) : null;
    }

    /**
     * The state is dropped when there is no engine or no current room song.
     */
    public void updatePlayEngineState(boolean paramBoolean) {
        SongInfo2 singModel = getCurrentRoomSong();
        if (null != okeLive && null != singModel) {
            okeLive.updateDataNeedGivePlayEngineState(paramBoolean);
        }
    }

    /**
     * The user id must parse as a long, or Long.parseLong throws. The flag is true only for a
     * non-empty driving car id.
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
     * This runs only when the local user owns the current song. Blank description, nickname or id
     * values are left out, so the key and link lists can be shorter than the two-entry colour
     * list. The accepted user's id must parse as a long, since it becomes the only recipient.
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
            // The format arguments are, in order, the song description, the accepted user's
            // nickname and the song category.
            message.setMsgContent(AppUtils.getStringRes(R.string.system_msg) +String.format(AppUtils.getStringRes(R.string.live_room_link_microphone_accept_msg_for_pub), new Object[] {str4, str2, str5}));
            sendMsgToUsers(message, new long[] { Long.parseLong(str1) });
        }
    }

    /**
     * The state is dropped when there is no engine or no current room song.
     */
    public void updateScoreEngineState(boolean paramBoolean) {
        SongInfo2 model = getCurrentRoomSong();
        if (null != okeLive && null != model) {
            AppLog.logChunked("youtube", "updateDataNeedGiveScoreEngineState:", paramBoolean);
            okeLive.updateDataNeedGiveScoreEngineState(paramBoolean);
        }
    }

    /**
     * pendingSong must be set. Sing type 0 goes through addSongTop, which sends spanCount. Any
     * other type goes through addSongToTop, which sends statusCode. Both pass 1 as the second
     * byte.
     */
    public void addCurrentSong() {
        if (this.pendingSong.getSingType() == 0) {
            addSongTop(pendingSong);
        } else {
            addSongToTop(pendingSong);
        }
    }

    /**
     * This returns a copy taken under queueLock, so callers may change it freely.
     */
    public ArrayList<QueueUser> getQueueUsers() {
        this.queueLock.lock();
        ArrayList list = new ArrayList(this.queueUsers);
        this.queueLock.unlock();
        return list;
    }

    public void addSong(Activity paramActivity, final SongInfo2 songModel) {
        AppLog.getInstance().logDebug("*****************live addSong");
        // Without record permission the request is dropped.
        if (!PermissionUtils.requestScenePermission(PermissionUtils.PermissionScene.Record, null)) {
            return;
        }
        // Present-queue songs skip the badge check and open the play activity directly.
        if(songModel.queueSingType== SongInfo2.QueueSingType.QueueSingType_Present.getValue())
        {
            this.startSongPlayActivity(paramActivity, songModel);
        }
       else if (songModel.getSourceType() == 5&&getRoomDetail()!=null&&getRoomDetail().badgeUrl!=null&&getRoomDetail().badgeUrl.trim().length()>0){
            IosAlertDialog alertDialog = new IosAlertDialog(paramActivity, new IosAlertDialog.OnButtonClickListener() {
                @Override
                public void onButtonClick(int param1) {
                    LiveRoomManager.this.onConfirmAdd(paramActivity, songModel, param1);
                }
            });
            alertDialog.setButtons(AppUtils.getStringRes(R.string.dia_ok_str), AppUtils.getStringRes(R.string.dia_cancel_str));
            alertDialog.setTitle(AppUtils.getStringRes(R.string.dia_warm_prompt));
            alertDialog.setMessage(getRoomDetail().badgeUrl);
            alertDialog.show();
        }
        else {
            tryStartSong(paramActivity, songModel);
        }
    }


    /**
     * This returns getSdkVersion of the looked-up user. It is null for a null or empty id, or when
     * no user is found.
     */
    public String getUserName(String paramString) {
        if (null != paramString && paramString.length() > 0) {
            UserInfo2 userInfo = findUserById(paramString, null);
            if (null != userInfo)
                return userInfo.getSdkVersion();
        }
        return null;
    }

    /**
     * Nothing happens when no room listener is set. prefix is used as the format string, with
     * paramString1 as its only argument.
     */
    public void sendChatNotice(String paramString1, String paramString2, final String sendUserName, final int sendType, final String userId, final String revUserName, final int reason,  String prefix) {
        if (null != roomListener) {
            final GiftMessage message = new GiftMessage();
            message.setType(4);
            message.setSendUserId(paramString2);
            message.setSendUserName(sendUserName);
            // senderNick carries the numeric sendType as text.
            message.setSenderNick("" + sendType);
            message.setUserId(userId);
            message.setRevUserName(revUserName);
            message.setMsgContent(String.format(prefix, new Object[] { paramString1 }));
            // Notices from the local user go through sendSongRequest, stamped with the current
            // time in milliseconds. Notices from others are shown as chat and reported to the
            // listener on the main handler.
            if (null != currentUserId && currentUserId.equals(paramString2)) {
                sendSongRequest(message.getMsgContent(), userId, revUserName, String.valueOf(System.currentTimeMillis()), reason, false);
            } else {
                sendChatMessage(message);
                mainHandler2.post(new Runnable() {
                    @Override
                    public void run() {
                        LiveRoomManager.this.roomListener.onUserFollowed(message);
                    }
                });
            }
        }
    }

    /**
     * Singing type 0 sends 0 as the last byte. Any other type sends the room's statusCode.
     */
    public void addSongToTop(SongInfo2 paramModel) {
        byte[] b = encodeRoomInfo(paramModel);
        if (b != null)
            if (null != okeLive)
                okeLive.addSong(b, (byte) 1, (byte) ((paramModel.getSingType() == 0) ? 0 : getRoomDetail().statusCode));
    }

    /**
     * paramString is a file path. On a cache miss the file is decoded and, if that succeeds,
     * cached through getInstance().cacheImage.
     */
    public Bitmap getAvatarBitmap(String paramString) {
        Bitmap bitmap;
        if (bitmapCache != null && paramString != null) {
            bitmap = (Bitmap)this.bitmapCache.d(paramString);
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
     * paramBoolean must be non-null. When it is true, the manager string replaces the built-in
     * sender text.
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
        // The room listener is checked when the post runs, not when the notice is built.
        mainHandler2.post(new Runnable() {
            @Override
            public void run() {
                if (null != LiveRoomManager.this.roomListener)
                    LiveRoomManager.this.roomListener.onQueueUpdated(message, null);
            }
        });
    }

    public void addSongToNormal(SongInfo2 paramModel) {
        byte[] b = encodeRoomInfo(paramModel);
        if (b != null)
            if (null != okeLive)
                okeLive.addSong(b, (byte) 0, (byte) ((paramModel.getSingType() == 0) ? 0 : getRoomDetail().statusCode));
    }

    /**
     * This returns an empty list when pendingIds is null, otherwise a copy taken under
     * pendingLock.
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

    /**
     * This reads currentSong2, not the currentSong returned by getPlayingSong.
     */
    public void giveUpSing() {
        SongList songList = this.currentSong2;
        // When the current song belongs to another user and its state is 0, the local user leaves
        // the link with exitLm. In every other case giveupSing is called. currentUserId must parse
        // as a long.
        if (null != songList && !songList.getUserId().equals(this.currentUserId) && songList.state == 0) {
            if (null != okeLive) {
                AppLog.getInstance().logDebug("********giveupSing exitLm");
                this.okeLive.exitLm(songList.getTimestamp(), Long.parseLong(this.currentUserId), true);
            }
        } else if (null != okeLive) {
            okeLive.giveupSing();
        }
    }

    public void putUserPosition(UserInfo2 paramUserInfo, int paramInt) {
        if (null != paramUserInfo) {
            refreshUserCache(paramUserInfo);
            // -1000 refreshes the cached user but leaves micStates unchanged.
            if (paramInt != -1000)
                this.micStates.put(paramUserInfo.getUserId(), paramInt);
        }
    }

    /**
     * Type 1 messages need checkSpeakPermission. All other types are sent at once, and null is
     * ignored.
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

    public void refreshUserCache(UserInfo2 paramUserInfo) {
        if (null != paramUserInfo) {
            userCache.f(paramUserInfo.getUserId());
            // The cache stores the result of UserInfo2.copy rather than the caller's object.
            userCache.e(paramUserInfo.getUserId(), UserInfo2.copy(paramUserInfo));
        }
    }

    /**
     * The JSON is sent as UTF-8 bytes with null as the recipient list. A failure dialog appears
     * when serialising fails, encoding fails or there is no engine.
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
     * The counter is always reset. A set ignoreStop skips exactly one stop and is then cleared, so
     * the next call stops the counter again.
     */
    public void resetTimer() {
        reconnectCounter.reset();
        if (this.ignoreStop == true) {
            this.ignoreStop = false;
            return;
        }
        reconnectCounter.stop();
    }

    public void startHostSing() {
        if (null != okeLive && isPresentSinging()) {
            okeLive.hostModeStartSing();
        }
    }

    /**
     * Unlike sendOkeMsg, a failure here shows nothing, and a null id array sends nothing.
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
     * The queue entry is matched on iid against createTime, and only the first match is updated.
     * queueLock2 is held for the whole scan.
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
                    model.setSingerList(toSingerList(paramQueueSong.prioirtyUsers));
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
     * Codes 1 to 5 have names. Any other value falls back to the last string.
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

    private RawResponse bgmPlayer;
    private final long initTime;
    private final int defaultMode;
    private String roomName;
    private SongInfo2 pendingSong;
    private long lastUpdateTime;
    private HashMap<Long, String> idNameMap;
    private LruCache2<String, SvgaDrawable> fileCache;

    private LruCache2<String, UserInfo2> userCache;
    private LruCache2<String, Bitmap> bitmapCache;
    private MuteManager muteManager;
    private LivePrivateChatDb danmakuManager;
    private LiveQuickMsgDb messageManager;
    public int currentSongIndex;
    public SongList currentSong2;
    public String currentUserId;
    public float accompanyVolume;
    private SongList currentSong;
    private Class<? extends Activity> activityClass;
    private FigureDialog config;
    private boolean connected2;
    private int lastPosition;
    private LevelManager queueManager;
    private NetworkClient audioPlayer;
    private HostBgMusicManager audioPlayer2;
    private BgMusicListener ambientPlayer;
    private ArrayList<SongInfo2> queueItems;
    private final Hashtable<String, Integer> micStates;
    private final ArrayList<QueueUser> queueUsers;
    private final ReentrantLock queueLock;
    private TimerListener chatView;
    private RoomStateListener roomListener;
    private ChorusListener chorusListener;
    public int connectAttempts;
    private final byte keyState;
    private ItemActionListener liveOverlay;
    private LiveMainActivity liveActivity;

    private OkeLive okeLive;
    private final Handler mainHandler2;
    private ArrayList<Long> pendingIds;
    private final ReentrantLock pendingLock;
    private Handler uiHandler;
    private ReentrantLock queueLock2;
    private ReentrantLock bitmapLock;
    private boolean micMuted;
    private boolean queueLoaded;
    private LiveMicListener dataListener;
    private void addSongWithDialog(final Activity context,
                                         final SongInfo2 song) {
         startSongRequest(context, song);

    }

    private void onConfirmAdd(Activity activity, SongInfo2 song, int button) {
        if (button == 1) {
            tryStartSong(activity, song);
        }
    }

    private void notifyActivityUpdate() {
        liveActivity.onRoomUpdate();
    }

    private void notifyActivityMessage(String message) {
        liveActivity.onRoomMessage(message);
    }

    /**
     * The fractional part of the duration is dropped, for example 12.9 becomes 12.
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
        NotifyManager.getInstance().postNotification("HostSingChangeBgMusicNotification", null);
    }

    private static void postBgMusicChanged() {
        NotifyManager.getInstance().postNotification("HostSingChangeBgMusicNotification", null);
    }

    private ReconnectTimer reconnectCounter;
    private boolean ignoreStop;

    /**
     * sendChatRecord runs later on the uiHandler thread, not on the caller's thread.
     */
    public void postChatRecord(GiftMessage message) {
        uiHandler.post(() -> sendChatRecord(message));
    }

    public RoomDetail getCurrentRoomDetail() {
        return getRoomDetail();
    }

    public void setActivityClass(Class<? extends Activity> paramClass) {
        activityClass = paramClass;
    }

    public void setQueueVolume(int paramInt) {
        queueManager.loadLevels(paramInt);
    }
    /**
     * The second key of the pair is connectAttempts as text.
     */
    public ArrayList<MediaRef> getMessageList(String sessionId) {
        return messageManager.getMessagesForPair(sessionId, String.valueOf(this.connectAttempts));
    }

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


    public void setSceneHolder(TimerListener view) {
        chatView = view;
    }

    /**
     * This is false when there is no room detail.
     */
    public boolean isLiveEnabled() {
        return getRoomDetail() != null && getRoomDetail().liveEnabled;
    }


    public abstract void setSingState(boolean newState, int statPlayer);


    public boolean isStarted() {
        return this.connected2;
    }


    public void setLiveListener(BgMusicListener bgm) {
        ambientPlayer = bgm;
    }

    public void setChatView(RoomStateListener listener) {
        roomListener = listener;
    }


    public void setSessionHelper(ItemActionListener helper) {
        liveOverlay = helper;
    }

    protected abstract boolean canSing();

    public boolean isUserMuted(String userId) {
        return muteManager.isMuted(userId);
    }


    public void setDataListener(LiveMicListener liver) {
        dataListener = liver;
    }

    public void sendNotice(final String content,
                           final String sendId,
                           final String sendName,
                           final String time,
                           final int reason) {

         sendSongRequest(content, sendId, sendName, time, reason, true);

    }

    public boolean isEngineReady() {
        return null != okeLive;
    }

    /**
     * This is false when there is no room detail.
     */
    public boolean isChorusEnabled() {
        return getRoomDetail() != null && getRoomDetail().chorusEnabled;
    }

    public LevelManager getQueueManager() {

        return queueManager;
    }
    /**
     * && binds tighter than ||. So 99 is true for any tag, 36 is true only with tag 1, and 35 is
     * always false.
     */
    private boolean isNearEnd(int value,int tag){
        return value >= 99 || value >= 36 && tag == 1;
    }



    /**
     * This is true while micMuted is false.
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

    protected void requestSong(long songId){
         requestSingMetrics(songId,  this::onSingMetrics);
    }

    public void onFileLoaded(String keys, SvgaDrawable shell) {
    }

    /**
     * Only a stored value of 1 counts. The value defaults to 0 when unset.
     */
    public boolean isEarphoneEnabled() {
        return PrefsHelper.getInt("KURO_OK_ERPHONE_SET1", 0) == 1;
    }

    public void resetSong() {
        stopSing();
    }

    public void saveMessage(String userId, String message) {
        messageManager.saveMessage(userId, message);
    }

    public void stopTimer() {
        this.reconnectCounter.stop();
    }

    public HostBgMusicManager getHostBgMusicManager() {
        return audioPlayer2;
    }

    public abstract int getRoomType();
    public abstract BadgeInfo getPlayerItem(int paramInt);
    public abstract BadgeInfo getUserItem(String paramString);




    public SongList getPlayingSong() {

        return currentSong;
    }

    @Override
    public void onGameDataCallBack(byte[] data) {}
    @Override
    public void onLmAllOffline(QueueSong song, QueueUser user) {}

    @Override
    public void on16kBufOut(byte[] bs, int size) {
        handleAudioBuffer(bs, size);
    }
    /**
     * This passes null as the second argument to onRecvMsg.
     */
    public void onRawMessage(byte[] msgData) {
        onRecvMsg(msgData,null);
    }
    @Override
    public void onMoveSong(long iid, long luid, int state) {}
    /**
     * A null song is ignored.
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
}
