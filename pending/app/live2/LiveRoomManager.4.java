package app.live2;

import android.app.Activity;
import android.os.Handler;

import androidx.exifinterface.media.ExifInterface;

import app.cache.LruCache2;
import app.download2.AccountDbManager;
import app.download2.LoginManager;
import app.emoji.bean.RawResponse;
import app.emoji.bean.SongBuilder;
import app.emoji.bean.SongItem2;
import app.emoji.bean.TrackDetail;
import app.error.NetworkException;
import app.gift2.BannerConfig;
import app.gift2.DialogConfig;
import app.gift2.GiftMessage;
import app.gift2.SongInfo2;
import app.gift2.SongList;
import app.gift2.UserInfo2;
import app.gift3.BaseRoomManager;
import app.gift3.GiftListManager;
import app.gift3.HostBgMusicManager;
import app.gift3.LotteryManager;
import app.gift3.MuteManager;
import app.gift3.SongPlayer;
import app.live.honor.LivePrivateChatDb;
import app.model.MediaItem;
import app.model3.Settings2;
import app.net.ApiEndpoint;
import app.net.NetworkClient;
import app.net.UrlConfig;
import app.report.ReportManager;
import app.room.callback.RoomStateListener;
import app.svga.SvgaDrawable;
import app.ui.dialog.IosAlertDialog;
import app.util2.AppLog;
import app.util2.AppUtils;
import app.util2.DeviceInfo;
import app.util2.PermissionUtils;
import app.util2.PrefsHelper;
import app.util2.SongFileUtils;
import app.util2.TextUtil;
import app.util2.ToastDialogHelper;
import com.app.hero.model.GuideInfo;
import com.app.hero.ui.R;
import com.app.hero.ui.context.ActivityStackManager;
import com.app.hero.ui.live.complement.UserInfoQueue;
import com.welrafen.kcrypt.KCryptor;
import com.welrafen.okelive.OkeLive;
import com.welrafen.okelive.OkeLiveListener;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class LiveRoomManager extends BaseRoomManager implements OkeLiveListener {

    private final byte[] lock = new byte[0];
    private static LiveRoomManager instance;
    public static boolean autoReconnectEnabled = true;

    public GuideInfo roomInfo2;
    public int connectAttempts;
    public String streamUrl;
    public String currentUserId;
    public SongList currentSong2;
    private SongList currentSong;
    private final ArrayList<UserInfo2> roomUsers;
    private boolean autoRetry;

    private ArrayList<SongInfo2> queueItems;

    private RoomStateListener roomStateListener;
    private HostBgMusicManager audioPlayer2;

    private IosAlertDialog kickDialog;
    private NetworkClient audioPlayer;
    private RawResponse bgmPlayer;

    private final ArrayList<String> blockedNames;
    private final Hashtable<String, Integer> micStates;
    private HashMap<Long, String> userNames;

    private int challengeFailTime;

    private OkeLive okeLive;

    private ArrayList<Long> pendingIds;

    private final Handler mainHandler2;
    private boolean connected2;

    public float cachedDuration;
    private boolean paused;

    private boolean micMuted;

    private LivePrivateChatDb danmakuManager;

    private Hashtable<String, Settings2> giftMap;
    private Handler uiHandler;

    private MuteManager chatStore;

    private LruCache2<String, SvgaDrawable> fileCache;
    private LruCache2<String, UserInfo2> userCache;
    private ReentrantLock bitmapLock;
    private SongPlayer ambientPlayer;
    LotteryManager cache;

    private final ReentrantLock pendingLock;
    private ReentrantLock queueLock2;

    /**
     * The listener is read into a local before release so the leave callback still goes to the
     * listener that was set when this call began, whatever releasing and clearing the instance
     * does to the field.
     */
    private void resetSession() {
        RoomStateListener rsListener = roomStateListener;
        getInstance().releaseRoom();
        clearInstance();

        if (rsListener != null) {
            rsListener.onLeaveRoom();
        }
    }

    public void setMuteLocal(boolean muted) {
        applyMute(false);
        if (!muted) {
            GiftMessage message = new GiftMessage();
            // Type 10 addressed to user "-1" is the mute broadcast; dispatchMessage on other
            // clients maps "MUTE_OFF" to unmuted and any other content to muted.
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

    public void pausePlayback() {
        paused = true;
        if (getRoomInfo() != null) {
            // In game type 3 the current playback position is stored as the challenge fail time,
            // raised to at least challengeMinTime; for example, position 12 with a minimum of 30
            // stores 30.
            if (getRoomInfo().gameEnabled && getRoomInfo().gameType == 3) {
                if (this.okeLive != null) {
                    this.challengeFailTime = (int) this.okeLive.getPosition();
                    if (this.challengeFailTime < getRoomInfo().challengeMinTime) {
                        this.challengeFailTime = getRoomInfo().challengeMinTime;
                    }
                }
            }
        }
        stopSing();
    }

    public long getSongId() {
        return currentSong != null ? currentSong.getTimestamp() : 0L;
    }

    public void pauseBgm() {
        autoRetry = true;
        AppLog.logKlog("hostSingBgmIsPause     " + autoRetry);
        okeLive.switchBgMusiceOn(false);
    }

    public String getSongOwnerId() {
        return currentSong == null ? null : currentSong.getUserId();
    }

    public void resumeBgm() {
        autoRetry = false;
        AppLog.logKlog("hostSingBgmIsPause     " + autoRetry);
        okeLive.switchBgMusiceOn(true);
    }

    public void setAccompanyVolume(float volume) {
        AppLog.logKlog("setAcommpanyVolume:" + volume);
        if (okeLive != null) {
            okeLive.setAcommpanyVolume(volume);
        }
    }

    /**
     * Returns null for a blank path or any upload or parse failure, and throws only when the
     * network is unavailable.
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
            // The request body is encrypted with KCryptor before posting.
            ret = KCryptor.encrypt(ret);
            String retStr = audioPlayer.sendPostForString(apiUrl, ret);
            return parseVideoInfo(retStr);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // The client is dropped after every call, so each upload starts with a fresh
            // NetworkClient.
            audioPlayer = null;
        }
        return null;
    }

    public void cancelSingRequest(Long songId) {
        // A null songId becomes the string "null" here, so it never matches a real reward user id.
        if (cache != null && cache.isEnabled() && !cache.getLotteryId().isEmpty()
                && String.valueOf(songId).equals(cache.getRewardUserId())) {
            cache.dismissLottery();
        }
    }

    /**
     * Mode 1 is list loop, 2 repeat one and 3 shuffle; exactly one flag ends up set, and values
     * outside 1 to 3 leave the player untouched.
     */
    public void setMixMode(int mode) {
        if (mode < 1 || mode > 3) {
            return;
        }

        audioPlayer2.setListLoop(mode == 1);
        audioPlayer2.setRepeatOne(mode == 2);
        audioPlayer2.setShuffle(mode == 3);
    }

    public void loadGiftMap() {
        // The gift list is reloaded only when the map is missing or empty; otherwise the cached
        // map is reused.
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
        if (!PermissionUtils.requestScenePermission(PermissionUtils.PermissionScene.KLive_AddSong, LiveRoomManager::ignoreDialog)) {
            return;
        }
        Activity activity = ActivityStackManager.getInstance().getTopActivity();

        SongInfo2 present = new SongInfo2();
        // The "-100" song id marks this entry as the host's slot rather than a real song.
        present.setSongId("-100");
        present.setSongName("主持麦序");
        present.singer = getRoomInfo().hostName;
        present.queueSingType = SongInfo2.QueueSingType.QueueSingType_Present.getValue();
        present.setSingType(0);
        present.setLiveUserName(getRoomInfo().hostName);
        present.setLiveUserIcon(AccountDbManager.getInstance().getHeadUrl(getRoomInfo().hostId));
        present.setLiveUserKlv(getRoomInfo().hostKlv);

        getInstance().addSong(activity, present);
    }

    public boolean checkNotBanned(String userId) {
        if (chatStore.isMicMuted(userId)) {
            ToastDialogHelper.showShortToast("您已被主持人禁言");
            return false;
        }
        return true;
    }

    /**
     * Prefers currentSong and falls back to currentSong2; the queue seat is looked up by timestamp
     * once and cached in queueRef, and a missing singer name is filled from the song description.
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

    public void setAllMicMute(boolean isMute, long time) {
        // Only the user singing the current song may change everyone's mic state.
        if (
                !(currentUserId != null && currentSong != null && currentSong.getUserId() != null
                        && currentSong.getUserId().equals(currentUserId))
        ) {
            return;
        }
        // The local muted flag follows only untimed calls; a timed mute is passed to the engine
        // without changing it.
        if (time == 0) {
            micMuted = isMute;
        }
        okeLive.lmAllMicMute(isMute, time);
    }

    public void dispatchMessage(final GiftMessage message) {
        if (message.getType() == 2 && currentUserId != null) {
            boolean doUi = true;

            try {
                JSONObject other = message.otherMsgContent;
                if (other != null && !other.isNull("giftMsg")) {
                    JSONObject giftMsg = other.getJSONObject("giftMsg");
                    // "q" is a pipe-separated list of user ids; when it is missing, getString
                    // throws and the "a" check below is skipped as well.
                    String q = giftMsg.getString("q");
                    if (q != null && q.length() > 0) {
                        // Wrapping in pipes forces a whole-id match: for "12|345" the text
                        // "|12|345|" contains "|345|" but not "|34|".
                        String qq = "|" + q + "|";
                        if (!qq.contains("|" + currentUserId + "|")) {
                            doUi = false;
                        }
                    }

                    // A positive "a" on a gift to the current singer also posts onUserLeft.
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
                // A gift passes only if it goes to the current singer or a listed singer, or if it
                // was sent or received by the local user.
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

            // Effects are shown only in effect mode 0; animation types 1, 3 and 4 use the rank
            // display, and every other type updates the song reward.
            if (getRoomInfo().giftEffectMode == 0) {
                if (message.getGiftAnimType() == 1 || message.getGiftAnimType() == 3 || message.getGiftAnimType() == 4) {
                    uiHandler.post(() -> showRankInfo(message));
                } else {
                    uiHandler.post(() -> updateSongReward(message));
                }
            }
        } else if (message.getType() == 10 && message.getUserId().equals(currentUserId)
                && "MUTE_STATUS".equals(message.getMsgContent())) {
            HashMap<String, HashMap<String, Object>> data = message.muteDic;
            if (data != null) {
                chatStore.loadMuteDic(data);
            }
        } else if (message.getType() == 10 && message.getUserId().equals("-1")
                && !message.getSendUserId().equals(currentUserId)
                && !"MUTE_STATUS".equals(message.getMsgContent())) {
            if ("MUTE_OFF".equals(message.getMsgContent())) {
                onYoutubeStateChanged(false, message.getSendUserId());
            } else {
                onYoutubeStateChanged(true, message.getSendUserId());
            }

            mainHandler2.post(() -> sendMessageToView(message));
        } else {
            mainHandler2.post(() -> sendMessageToViewOnce(message));
        }
    }

    public void initPlayer(String signalAddr) {
        AppLog.getInstance().logDebug("orig aUrl = " + signalAddr);
        AppLog.getInstance().logDebug("aUrl = " + signalAddr);

        // Pending ids are cleared and dropped under the lock before the engine is replaced.
        pendingLock.lock();

        if (pendingIds != null) {
            pendingIds.clear();
        }
        pendingIds = null;

        pendingLock.unlock();

        try {
            if (okeLive != null) {
                // The listener is detached before release so the old engine cannot call back into
                // this manager; errors from release are ignored.
                okeLive.setListener(null);
                okeLive.release();
            }
        } catch (Exception e) {
        }
        okeLive = null;

        okeLive = OkeLive.createOkeLive(this, ActivityStackManager.getInstance().getTopActivity());
        okeLive.setUrl(signalAddr);
        streamUrl = signalAddr;

        // Phone-call monitoring is on only when the global flag is set and the device supports it.
        if (autoReconnectEnabled && AppUtils.isErPhoneSupported()) {
            okeLive.setPhoneMonitorOn(true);
        } else {
            okeLive.setPhoneMonitorOn(false);
        }
    }

    public void reportSongStat(long songId, String msg, boolean isPlaying) {
        // Non-positive song ids are not reported.
        if (songId <= 0) {
            return;
        }

        String sid = "" + songId;
        // -1000 is sent when no mic state is recorded for this song.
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

    public void setSingerVolume(float volume) {
        if (okeLive != null) {
            okeLive.setAmationVolume(volume);
        }
    }

    /**
     * Returns true only for result code 0; code 1 prompts a login, other codes show the server
     * message, and a missing result shows a generic notice.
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

    public double getDuration() {
        SongInfo2 alreadyQueueRef = null;
        if (currentSong != null) {
            alreadyQueueRef = currentSong.queueRef;
        }

        // In video mode a non-zero cached duration takes priority for songs that have video.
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
                    if (ambientPlayer != null) {
                        alreadyQueueRef.songTime = ambientPlayer.getCurrentPosition();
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

    public void reportPlayState(int paramInt) {
        // Requires currentSong to be set and a queue entry to exist for its singer.
        SongInfo2 currentSong = findSongById(this.currentSong.getUserId());
        sendStatLog(paramInt, this.currentSong.getTimestamp(), this.currentUserId, this.currentSong.getCategory(), currentSong.singer);
    }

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

    protected void sendStatLog(int state, long songId, String userId, String groupId, String singer) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String appVersion = DeviceInfo.getAppVersionName();
            String timeEnc = URLEncoder.encode(sdf.format(new Date()), "UTF-8");
            String appVersionEnc = URLEncoder.encode(appVersion, "UTF-8");
            // Fields are pipe-separated after the "10|1|" prefix; only the time and app version
            // are URL-encoded, so a space in the time becomes "+" and ":" becomes "%3A".
            String msg = TextUtil.concat("10|1|", timeEnc, "|", userId, "|", songId, "|", groupId, "|", singer, "|", state, "|", appVersionEnc);
            // State 1 uses the safe upload path; every other state is queued asynchronously with
            // type 10.
            if (state == 1) {
                ReportManager.getInstance().uploadRecordSafely(msg);
            } else {
                ReportManager.getInstance().uploadRecordAsync(msg, 10);
            }


        } catch (Exception ignored) {
        }
    }

    public boolean isLastInQueue(long seatIndex) {
        boolean bResult = false;
        queueLock2.lock();
        // With a null or empty queue every index counts as last; for an empty queue size minus one
        // is -1, so even index 0 qualifies.
        if (queueItems == null || (seatIndex >= queueItems.size() - 1)) {
            bResult = true;
        }
        queueLock2.unlock();
        return bResult;
    }

    public SongInfo2 findSongWithMembers(String userId) {
        SongInfo2 result = null;
        if (userId == null) {
            return null;
        }
        queueLock2.lock();
        if (queueItems != null && queueItems.size() > 0) {
            // Returns the first entry for this user that has at least one member.
            for (int i = 0; i < queueItems.size(); i++) {
                if (userId.equals(queueItems.get(i).getUserId()) && queueItems.get(i).getMembers() != null
                        && queueItems.get(i).getMembers().size() > 0) {
                    result = queueItems.get(i);
                    break;
                }
            }
        }
        queueLock2.unlock();
        return result;
    }

    public Settings2 getGiftById(String id) {
        loadGiftMap();
        if (id != null) {
            if (giftMap != null && giftMap.size() > 0) {
                return giftMap.get(id);
            }
        }
        return null;
    }

    public boolean isRotatedImage(String filePath) {
        ExifInterface exifInterface = null;
        int orientation = 0;
        try {
            exifInterface = new ExifInterface(filePath);
        } catch (IOException e) {
        }
        if (exifInterface != null) {
            // Only 90, 180 and 270 degree rotations return true; a missing tag, an unreadable file
            // and flipped or transposed orientations all return false.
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

    public void forwardMessage(BannerConfig msg) {
        if (danmakuManager != null) {
            danmakuManager.insert(msg);
        }
    }

    public boolean isOkBeValid() {
        // The preference holds JSON that maps a user id to an array of objects, each mapping
        // okBeKey to a timestamp in milliseconds.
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
                                    // An entry is valid for okBeHours hours; for example, 2 hours
                                    // allows 7,200,000 ms.
                                    if (System.currentTimeMillis() - t < (getRoomInfo().okBeHours * 60 * 60 * 1000)) {
                                        ok = true;
                                        break;
                                    } else {
                                        // The first expired entry found is zeroed, saved back and
                                        // ends the check with false, so later entries in the list
                                        // are not examined.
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

    public ArrayList<UserInfo2> copyUserList() {
        // Callers get a snapshot made under the lock and can iterate it without holding the lock.
        bitmapLock.lock();
        final ArrayList<UserInfo2> list = new ArrayList<>(roomUsers);
        bitmapLock.unlock();
        return list;
    }

    public void muteMic() {
        applyMute(true);
        GiftMessage message = new GiftMessage();
        message.setType(10);
        message.setSendUserId(currentUserId);
        message.setUserId("-1");
        message.setMsgContent("MUTE_ON");
        sendOkeMsg(message);
    }

    public void clearCache() {
        if (fileCache != null) {
            // Garbage collection is requested only when there were files to clear.
            if (fileCache.size() != 0) {
                fileCache.clear();
                AppUtils.runGc();
                AppLog.getInstance().logDebug("清理缓存");
            }
        }

        clearBitmapCache();

        if (userCache != null && userCache.size() != 0) {
            userCache.clear();
        }
    }

    public int getSingMode() {
        // Repeat one is checked before shuffle, and any other state reports list loop.
        if (audioPlayer2.isRepeatOne()) {
            return 2;
        } else if (audioPlayer2.isShuffle()) {
            return 3;
        }

        return 1;
    }

    public boolean checkSongReady(Object songData) {
        // Checks run in order: connection, null input, storage, then the type-specific file check;
        // unknown types return false.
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
            // Rating 5 without bit depth 1 needs no local file check.
            if ((song.rating == 5 && song.bitDepth != 1)) {
                return true;
            }

            if (!SongFileUtils.hasWordFile(song.title, song.rating)) {
                // Rating 3 reports missing accompaniment; other ratings report a missing song.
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

            // Status 2 needs a cached file under the hash instead of a lyrics file.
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

    public HostBgMusicManager renewSeatControl() {
        // The previous manager is closed before a new one replaces it.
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

    public int indexOfSong(long createTime) {
        queueLock2.lock();
        int result = -1;
        if (queueItems != null && queueItems.size() > 0) {
            // The loop does not stop at a match, so the last entry with this create time wins; -1
            // means none.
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

    public void releaseSeatControl() {
        if (audioPlayer2 != null) {
            audioPlayer2.playNext();
        }
    }

    public void startLoadingThread() {
        if (okeLive == null || getRoomInfo() == null) {
            return;
        }

        // The loading dialog is shown before postLiveInfo starts on its own thread, and nothing
        // happens without an engine and room info.
        ToastDialogHelper.showLoadingDialog(ActivityStackManager.getInstance().getTopActivity(), ToastDialogHelper::dismissProgressDialog);
        new Thread(LiveRoomManager.this::postLiveInfo).start();
    }
}
