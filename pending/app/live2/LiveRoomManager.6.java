package app.live2;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;

import app.live.adapter.LiveMicListener;
import app.emoji.bean.MagicValue;
import cache.LruCache2;
import app.room.callback.RoomStateListener;
import com.app.hero.ui.R;
import com.app.hero.ui.context.ActivityStackManager;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.live.LiveMainActivity;
import com.welrafen.kcrypt.KCryptor;
import com.welrafen.okelive.OkeLive;
import com.welrafen.okelive.OkeLiveListener;
import com.welrafen.okelive.QueueUser;
import app.ui.dialog.DialogResultListener;
import app.ui.dialog.IosAlertDialog;
import app.download2.AccountDbManager;
import app.download2.RecordStore;
import app.download2.SongDownloadManager;
import app.gift2.GiftMessage;
import app.gift2.MediaRef;
import app.gift2.SongInfo2;
import app.gift2.SongList;
import app.gift2.UserInfo2;
import app.gift3.HostBgMusicManager;
import app.gift3.MuteManager;
import app.gift3.ReconnectTimer;
import app.gift3.SingStateListener;
import app.gift3.SongPlayer;
import app.gift3.SpeechLyricsProcessor;
import app.live.honor.LiveQuickMsgDb;
import app.listener2.ItemActionListener;
import svga.SvgaDrawable;
import app.util2.AppLog;
import app.util2.AppUtils;
import app.util2.ByteUtils;
import app.util2.CacheKeys;
import app.util2.DataCacheUtil;
import app.util2.PermissionUtils;
import app.util2.PrefsHelper;
import app.util2.TextUtil;
import app.util2.ToastDialogHelper;
import audio.volume.AudioVolumeController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReentrantLock;

/**
 * K歌房间管理器
 */

public abstract class LiveRoomManager extends SpeechLyricsProcessor implements OkeLiveListener {

    public com.app.hero.model.GuideInfo roomInfo2;

    private SongList currentSong;

    private SongInfo2 currentSongInfo;

    private final byte[] lock = new byte[0];

    private final long roomId;
    // 通讯SDK
    private OkeLive okeLive;

    private LiveMicListener dataListener;
    private RoomStateListener roomStateListener;
    private ItemActionListener liveOverlay;
    private SongPlayer chorusState;
    private SingStateListener karaokePlayer;


    private boolean destroyed;

    private final TimeRange clock;

    private int klineIndex;
    private final int maxSongs;

    private IosAlertDialog kickDialog;
    private IosAlertDialog disconnectDialog;
    public boolean autoReconnecting;
    public String currentUserId;

    private LruCache2<String, SvgaDrawable> fileCache;
    private LruCache2<String, Bitmap> bitmapCache;
    private byte keyState;

    private final ArrayList<String> blockedNames;
    private ArrayList<SongInfo2> queueItems;
    private LiveQuickMsgDb messageManager;
    private boolean connected;
    private boolean connected2;
    private String currentKey;
    private LiveMainActivity liveActivity;


    private MuteManager chatStore;
    private ReentrantLock queueLock2;
    private ReentrantLock bitmapLock;

    private int lastPosition;

    private final ArrayList<UserInfo2> roomUsers;
    private HashMap<Long, String> userNames;
    private final ArrayList<QueueUser> queueUsers;
    private final ReentrantLock queueLock;
    private HostBgMusicManager audioPlayer2;

    private ReconnectTimer reconnectCounter;

    private Handler uiHandler;


    public void setMicVolume(float aVolume) {
        if (okeLive != null) {
            if (AudioVolumeController.Factory.getInstance().isBoostEnabled()) {
                // With boost on, volume is scaled by 1.5 and capped at 1.5. For example, 0.8 gives
                // 1.2, and 1.2 gives 1.8, capped to 1.5.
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
        if (this.okeLive != null) {
            AppLog.logKlog("断开K歌房连接");
            this.okeLive.exit();
        }
    }

    public MagicValue getMagicValue() {
        String str = PrefsHelper.getStringPref("KURO_OK_MAGIC_VALUE_V2", null);

        AppLog.logKlog("************getMagicValue****str:" + str);

        MagicValue magicValue = null;

        if (str != null && str.trim().length() > 0) {
            String[] magics = str.split("\\|");

            // Needs at least four "|"-separated fields. A fifth field selects the longer
            // constructor. Fewer fields leave the preference value null, and a non-numeric field
            // throws NumberFormatException.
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
            if (currentSong.singType == SongInfo2.QueueSingType.QueueSingType_Present.getValue() && magicValue != null) {
                return magicValue;
            }
        }

        // For every other sing type, a value stored for the song title wins over the preference
        // value. The preference value is the fallback when none is stored, and may be null.
        String songname = getSongTitle();
        if (songname != null) {
            MagicValue mvmv = RecordStore.getInstance().queryMusicMagic(songname);
            if (mvmv != null) {
                return mvmv;
            }
        }

        return magicValue;
    }

    public void prioritizeSong(long songId, long recordId, int count) {
        if (okeLive != null) {
            // The priority flag is false only when room info exists and forbids priority. Without
            // room info it is true.
            if (getRoomInfo() != null && !getRoomInfo().canPriority) {
                okeLive.prioritySong(songId, recordId, false, 1);
            } else {
                okeLive.prioritySong(songId, recordId, true, 1);
            }
        }
    }

    public void setReverbVolume(float aVolume) {
        if (okeLive != null) {

            // With boost on, the reverb gain is fixed and the argument is ignored.
            if (AudioVolumeController.Factory.getInstance().isBoostEnabled()) {
                this.okeLive.setReverbGain(0.58f);
            } else {
                this.okeLive.setReverbGain(aVolume);
            }
        }
    }

    public boolean isCurrentSinger() {
        String currentSingerId = currentSong != null ? currentSong.getUserId() : null;
        return currentUserId != null && currentUserId.equals(currentSingerId);
    }

    /**
     * 构建开启尊享模式的系统消息
     */
    public GiftMessage buildHonorMessage(SongInfo2 songInfo, UserInfo2 user) {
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
        // entry to all three: red if the user is in the mic list, blue otherwise. The fallback
        // names appear only in the text, never in the arrays.
        String sendName = user.getNickName();
        if (sendName != null) {
            keyArrays.add(sendName);
            if (isInMicList(user.getUserId())) {
                keyColorArrays.add(Color.RED);
            } else {
                keyColorArrays.add(Color.BLUE);
            }
            linkKeyArrays.add(user.getUserId());
        } else {
            sendName = "K友";
        }

        String revName = songInfo.getLiveUserName();
        // The receiver name is taken from the room users only when the song carries none.
        if (revName == null) {
            UserInfo2 user1 = findUser(songInfo.getLiveId());
            if (user1 != null) revName = user1.getNickName();
        }

        if (revName != null) {
            keyArrays.add(revName);
            if (isInMicList(songInfo.getLiveId())) {
                keyColorArrays.add(Color.RED);
            } else {
                keyColorArrays.add(Color.BLUE);
            }

            linkKeyArrays.add(songInfo.getLiveId());
        } else {
            revName = "演唱者";
        }

        // userlvArrays is always empty here.
        gmsg.setUserlvArrays(userlvArrays);
        gmsg.setKeyArrays(keyArrays);
        gmsg.setKeyColorArrays(keyColorArrays);
        gmsg.setLinkKeyArrays(linkKeyArrays);

        String description = PrefsHelper.getStringPref("HonorSysDes",
                "${name_send}为${name_rev}开启了尊享模式,尊享模式期间麦序优先,礼物积分翻倍。");

        // The template comes from preferences and may be overridden. Only the two placeholders are
        // replaced.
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


    public boolean isCurrentUserSinging() {
        // Unlike isCurrentSinger, this also requires the current song's count to be 0.
        return this.currentSong != null && this.currentSong.getCount() == 0 && this.currentUserId != null && this.currentSong.getUserId() != null && this.currentSong.getUserId().equals(this.currentUserId);
    }

    public void setYoutubeListener(SingStateListener aListener) {
        this.karaokePlayer = aListener;
        AppLog.logChunked("youtube", aListener != null ? "监听器有" : "监听器无");
    }


    public boolean isSpeakerAllowed(long userId, String songId) {
        if (this.userNames == null) {
            return false;
        }

        // True only when the key is present and the song is not already downloaded. A null map
        // gives false.
        if (this.userNames.containsKey(userId)) {
            if (!SongDownloadManager.getInstance().isDownedSong(songId)) {
                return true;
            }
        }
        return false;
    }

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
        if (data != null && data.length > 0 && this.okeLive != null) {

            SongInfo2 songInfo = getCurrentRoomSong();
            // Video songs never share lyric data. Null or empty data also sends nothing.
            if (songInfo != null && songInfo.hasVideo()) {
                return;
            }

            byte[] bsLnc = ByteUtils.intToBytes((int) ts1, false);
            byte[] bsLyrLen = ByteUtils.intToBytes(data.length, false);
            byte[] bsDuration = ByteUtils.intToBytes((int) aTs2, false);

            // Layout is [ts1][data length][data][aTs2], with no separators. The length field
            // before the data is what lets the trailing duration be found, so this order must not
            // change. ts1 and aTs2 are cast to int, so values outside the int range keep only
            // their low 32 bits.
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


    public void onYoutubeStateChanged(boolean aMuted, String reason) {
        if (this.chatStore != null) {
            this.chatStore.setMuted(aMuted, reason);
        }
    }


    public void showKickedDialog() {
        if (this.destroyed) {
            return;
        }

        kickDialog = new IosAlertDialog(ActivityStackManager.getInstance().getTopActivity(), new DialogResultListener() {
            @Override
            public void onResult(int position) {
                // Only position 1 triggers backToLiveRoom. The dialog cannot be cancelled.
                if (position == 1) {
                    backToLiveRoom();
                }
            }
        });

        kickDialog.setCancelable2(false);
        kickDialog.setTitle(AppUtils.getStringRes(R.string.dia_prompt_str));
        kickDialog.setButtons(AppUtils.getStringRes(R.string.dia_ok_str), null);
        kickDialog.setMessage(AppUtils.getStringRes(R.string.be_kick));
        kickDialog.show();
    }


    public void addPendingRequest(String aFileName, String aUrl) {
        if (TextUtil.isNotBlank(aFileName) && TextUtil.isNotBlank(aUrl)) {
            // 只处理文件不存在的
            if (DataCacheUtil.Files.fileExists(aUrl)) {
                return;
            }

            boolean isAllowed = true;
            // blockedNames records every file name whose download was started. The name is added
            // before the thread starts, so a repeated call with the same name starts no second
            // download. Nothing here removes names.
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
     * 用户是否在排队用户列表中
     */
    public boolean isUserInQueue(String userId) {
        boolean isAlreadyInQueue = false;
        if (userId != null && userId.length() > 0) {
            this.queueLock.lock();
            // Copied under queueLock and scanned outside it. A non-numeric userId throws
            // NumberFormatException. A null or empty one gives false.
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


    public void showDisconnectDialog() {
        // The disconnectDialog check keeps repeated disconnect events from stacking dialogs. No
        // dialog is shown while connected, destroyed or already auto-reconnecting.
        if (this.destroyed || this.connected || this.autoReconnecting || this.disconnectDialog != null) {
            return;
        }

        AppLog.logKlog("AutoReconnect++++>>> showDisconnectDialog(), count:" + this.reconnectCounter.getCount());
        AtomicReference<String> stringRef = new AtomicReference<>(AccountDbManager.getInstance().getCurrentUserId());
        // If the logged-in account no longer matches currentUserId, the session is reset after 100
        // ms instead of asking the user. autoReconnecting blocks further dialogs meanwhile.
        if (this.currentUserId != null && !stringRef.get().equals(this.currentUserId)) {
            this.autoReconnecting = true;
            HeroApplication.postDelayedToMainThread(() -> resetSession(), 100);
            return;
        }

        Activity topActivity = this.liveActivity == null ? ActivityStackManager.getInstance().getTopActivity() : this.liveActivity;

        this.disconnectDialog = new IosAlertDialog(topActivity, result -> handleReconnectState(stringRef, result));
        this.disconnectDialog.setCancelable2(false);
        this.disconnectDialog.setCanceledOnTouchOutside(false);
        this.disconnectDialog.setTitle(AppUtils.getStringRes(R.string.dia_prompt_str));
        this.disconnectDialog.setButtons(AppUtils.getStringRes(R.string.again_connect), AppUtils.getStringRes(R.string.leave));
        this.disconnectDialog.setMessage(AppUtils.getStringRes(R.string.live_disconnect));
        this.disconnectDialog.show();
    }



    public String getCurrentSingerId() {
        if (getRoomInfo() != null) {
            return getRoomInfo().singerId;
        } else {
            // "0" is returned when there is no room info.
            return "0";
        }
    }

    public SvgaDrawable getCachedSong(String fileUrl) {
        SvgaDrawable f = null;
        if (this.fileCache != null && fileUrl != null) {
            f = this.fileCache.get(fileUrl);
        }
        AppLog.getInstance().logDebug("取到缓存:" + fileUrl + " == " + (f != null));
        return f;
    }


    public void setMicMuted(boolean isMuted) {
        if (okeLive != null) {
            if (isMuted) {
                okeLive.setRecordVolume(0);
            } else {
                // Unmuting sets this fixed volume, not the volume in use before muting.
                okeLive.setRecordVolume(1.0413927f);
            }
        }
    }

    /**
     * 调用sdk进入房间
     */
    public void enterRoom(String roomId, String userId, String aToken) {
        // The clock is reset even when the arguments are null and no enter happens.
        clock.endTime = System.currentTimeMillis();
        clock.duration = -1L;
        // currentUserId comes from the account database, not from the userId argument.
        this.currentUserId = AccountDbManager.getInstance().getCurrentUserId();
        if (roomId != null && userId != null && aToken != null) {
            try {
                if (this.getRoomInfo() != null) {
                    // Buffer and heartbeat times are applied before enter() so the session starts
                    // with the room's values.
                    this.okeLive.setKStartBufTime(this.getRoomInfo().kStartBufTime);
                    this.okeLive.setHeartbeatTime(this.getRoomInfo().heartbeatTime);
                }

                boolean enterFlag = hasEnterFlag(userId);
                // A non-numeric roomId or userId throws inside the try block, so it is only
                // printed and the room is not entered.
                this.okeLive.enter(Long.parseLong(roomId), Long.parseLong(userId), aToken.getBytes("UTF-8"), enterFlag ? 1 : 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public void reenterRoom() {
        AppLog.logKlog("AutoReconnect++++>>> LiveManager enterLiveRoom()");
        if (this.getRoomInfo() != null) {
            // klineIndex is reset before reconnecting so the new session starts from index 0.
            this.klineIndex = 0;
            checkInRoomAndReconnect();
        }
    }



    /**
     * 在已点歌曲队列中查找
     */
    public SongInfo2 findSongById(String vlue) {
        if (vlue == null) {
            return null;
        }
        // Matches on getLiveId(), not on the song id. The scan runs under queueLock2.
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



    public void removeChorusUser(long aId) {
        if (this.userNames == null) {
            // The map is created here so callers that test for null see an empty map afterwards.
            this.userNames = new HashMap<>();
        }
        this.userNames.remove(aId);
    }



    /**
     * 得到伴唱的播放进度
     */
    @Override
    public double getPitchOffset() {
        if (okeLive != null) {
            if (this.chorusState != null) {
                // During chorus the position comes from chorusState. Without the SDK it falls back
                // to the parent's value.
                return this.chorusState.getDuration();
            } else {
                return okeLive.getPosition();
            }

        }

        return super.getPitchOffset();
    }


    public void exitChorus(long vlue, String aUserId, boolean aDelete) {
        AppLog.getInstance().logDebug("****************exitChorus aSongId:" + vlue + ",aUserId:" + aUserId + ",aDelete:" + aDelete);
        // A non-numeric aUserId throws NumberFormatException.
        this.okeLive.exitChorus(vlue, Long.valueOf(aUserId), aDelete);
    }

    public ArrayList<Long> getUserSongIds(String userId) {
        if (userNames == null) {
            return null;
        }

        // A null map gives null. Otherwise a list is returned, which may be empty.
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
        if (this.okeLive != null) {
            if (this.getRoomInfo() != null && this.getRoomInfo().musicPlayer != null) {
                this.getRoomInfo().musicPlayer.stop();
            }

            // Any room music player is stopped first so it does not play over the host's singing.
            // audioPlayer2 is then detached and reset.
            this.okeLive.startHostSing();
            audioPlayer2.setListener(null);
            audioPlayer2.reset();
        }
    }

    /**
     * 退出连麦
     */
    public void exitLinkMic(long vlue, String aUserId, boolean aDelete) {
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

        // HashMap iteration order is unspecified, so with duplicate values the returned key is
        // arbitrary. Returns 0 when nothing matches, when aUserName is null or when the map is
        // null.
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
        AppLog.getInstance().logDebug("****************reqChorus aSongId:" + vlue);
        this.okeLive.reqChorus(vlue);
    }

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

                // Backup video songs use the normal sing path. Other video songs use
                // startMainQCSing.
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
        if (this.okeLive != null) {
            // Singers, speakers and moderators keep the listener so the exit result can still
            // arrive. The 3 s timeout covers the case where it never does. Returns true so the
            // caller waits.
            if (isCurrentSinger() || isSelfSpeaker() || isSelfModerator()) {
                if (this.liveActivity != null) {
                    this.liveActivity.showLoadingDialogWithMessage(null, "房间退出中...");
                }
                uiHandler.postDelayed(() -> onRoomTimeout(), 3000L);
                this.okeLive.exitRoom();
                return true;
            }
            // Listeners are detached before exiting, so no further callbacks reach this manager.
            // Returns false.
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
        // Copied under queueLock2 so callers can iterate without holding the lock.
        ArrayList<SongInfo2> songs = new ArrayList<>();
        this.queueLock2.lock();
        if (this.queueItems != null) {
            songs.addAll(this.queueItems);
        }
        this.queueLock2.unlock();
        return songs;
    }

    public void requestLinkMic(long vlue) {
        AppLog.getInstance().logDebug("****************reqLinkMicrophone aSongId:" + vlue);

        // 检查权限
        if (!PermissionUtils.requestScenePermission(PermissionUtils.PermissionScene.KLive_AddSong, null)) {
            return;
        }

        Activity topActivity = ActivityStackManager.getInstance().getTopActivity();
        // Video songs cannot use mic link. The permission check and this rejection both happen
        // before the loading dialog and the background request.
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
        return this.okeLive != null ? this.okeLive.getAcommpanyVolume() : 0;
    }

    /**
     * 获取歌曲的本地路径
     */
    public String getSongPath(SongInfo2 sInfo) {
        String path = null;
        // sInfo must not be null. Source type -999 gives null. Type 5 gives null unless it is a
        // backup song. Mic-link songs use their own file when it is non-empty. Type 3 maps to the
        // custom path, 2 to the cloud path, and all others to the library path.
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
                path = AppUtils.getValidMp3Path(CacheKeys.FileStorage.DirPathProvider.getCustomSongPath(sInfo.getSongId()));
            } else if (sInfo.getSourceType() == 2) {
                path = AppUtils.getValidMp3Path(CacheKeys.FileStorage.DirPathProvider.getCloudSongPath(sInfo.getSongId()));
            } else {
                path = AppUtils.getValidMp3Path(CacheKeys.FileStorage.DirPathProvider.getLibrarySongPath(sInfo.getSongId()));
            }
        }

        AppLog.logKlog("获取歌曲路径:" + sInfo.getCreateTime() + " path:" + path);
        return path;
    }


    public void clearHistory() {
        this.bitmapLock.lock();
        // roomUsers is cleared under bitmapLock.
        this.roomUsers.clear();
        this.bitmapLock.unlock();
    }

    /**
     * 同步YouTube播放时间
     */
    public void syncYoutubePlaytime(float syncTime) {
        if (okeLive != null) {
            okeLive.syncYTPlaytimeAndStrmTime(syncTime);
        }
    }

    /**
     * 按 getCount() 的值分组
     */
    public Map<Integer, ArrayList<MediaRef>> groupSongsByType(String lineType) {
        ArrayList<MediaRef> songs = this.messageManager.getMessages(lineType);
        // Songs sharing a getCount() value keep their original relative order within the group.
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
        String path = null;
        // Follows the same source-type rules as getSongPath but looks for the temp file. Any case
        // without a path falls back to songTime.
        if (sInfo.getSourceType() != -999) {
            if (sInfo.getSourceType() == 5 && sInfo.isBackUpsSong != 1) {
                return sInfo.songTime;
            }

            if (sInfo.isLmSong == 1) {
                if (sInfo.getSongFile() != null && sInfo.getSongFile().length() > 0) {
                    path = sInfo.getSongFile();
                }
            } else if (sInfo.getSourceType() == 3) {
                path = AppUtils.getLiveMp3TempFile(CacheKeys.FileStorage.DirPathProvider.getCustomSongPath(sInfo.getSongId()));
            } else if (sInfo.getSourceType() == 2) {
                path = AppUtils.getLiveMp3TempFile(CacheKeys.FileStorage.DirPathProvider.getCloudSongPath(sInfo.getSongId()));
            } else {
                path = AppUtils.getLiveMp3TempFile(CacheKeys.FileStorage.DirPathProvider.getLibrarySongPath(sInfo.getSongId()));
            }
        }

        if (path != null) {
            return AppUtils.getAudioDurationSeconds(path);
        }

        return sInfo.songTime;
    }

    public ArrayList<SongList> buildQueueList() {
        ArrayList<SongList> songs = new ArrayList<SongList>();

        // Returns an empty list when nobody is in the queue, even if queueItems holds songs.
        if (this.queueUsers.size() > 0) {
            this.queueLock.lock();
            ArrayList<QueueUser> retUsers = new ArrayList<>(this.queueUsers);
            this.queueLock.unlock();

            // 记录已有歌曲的用户，后面只添加没有歌曲的用户
            HashMap<String, String> existedOrders = new HashMap<>();

            if (this.queueItems != null) {
                this.queueLock2.lock();
                // Snapshot taken under queueLock2 so the loop below runs without holding the lock.
                // queueUsers is copied the same way under queueLock.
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
                    UserInfo2 mUser = findUserById(recordId, null);
                    if (mUser != null) {
                        // 1 marks the song whose create time equals the current song's timestamp.
                        // Every other queued song gets 2.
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

                UserInfo2 mUser = findUserById(user.userId + "", user);
                if (mUser != null) {
                    SongList sUser = new SongList(mUser.getUserId(), mUser.getSex(), mUser.getNickName(), mUser.getAvatar(), mUser.getLevel());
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

}
