package app.live2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import app.dialog2.BgMusicListener;
import app.download2.AccountDbManager;
import app.gift2.GiftMessage;
import app.gift2.RoomDetail;
import app.gift2.SongInfo2;
import app.gift2.SongList;
import app.gift2.UserInfo2;
import app.gift3.BubbleManager;
import app.gift3.MuteManager;
import app.gift3.SingStateListener;
import app.gift3.SoundEffectManager;
import app.gift3.SpeechLyricsProcessor;
import app.filter.FilterWordsManager;
import app.image.ImageCache;
import app.live.adapter.ChorusListener;
import app.live.adapter.LiveMicListener;
import app.live.honor.LivePrivateChatDb;
import app.net.NetworkClient;
import app.room.callback.RoomStateListener;
import app.room.callback.TimerListener;
import app.scoreboard.Scoreboard;
import app.util2.AppLog;
import app.util2.AppUtils;
import app.util2.BitmapCache;
import app.util2.ByteUtils;
import app.util2.DataCacheUtil;
import app.util2.JsonUtil;
import app.util2.TextUtil;

import com.app.hero.model.GuideInfo;
import com.app.hero.ui.R;
import com.app.hero.ui.context.ActivityStackManager;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.live.LiveMainActivity;
import com.app.hero.ui.live.complement.UserInfoQueueHolder;
import com.welrafen.kcrypt.KCryptor;
import com.welrafen.okelive.OkeLiveListener;
import com.welrafen.okelive.QueueSong;
import com.welrafen.okelive.QueueUser;

import fg.SvgaDrawable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import q.LruCache2;

import u7.CacheManager;
import u7.ImageLoader;

// 直播间核心管理类，处理点歌、礼物、弹幕、麦位、KTV 状态同步等逻辑，实现了 OkeLiveListener 接口。
public abstract class LiveRoomManager extends SpeechLyricsProcessor implements OkeLiveListener {
    private final ArrayList<UserInfo2> roomUsers;
    private LruCache2<String, UserInfo2> userCache;
    private HashMap<Long, String> userNames;
    private LivePrivateChatDb danmakuManager;
    private TimerListener chatView;
    private MuteManager chatStore;
    private ArrayList<Long> pendingIds;

    private final Handler mainHandler2;

    private final byte[] lock = new byte[0];
    private final long roomId;
    private final long startTime;
    private final int maxSongs;
    private final byte flags;
    private final int maxRetries;
    // 资源缓存
    private LruCache2<String, SvgaDrawable> fileCache;
    private final byte keyState;

    private long lastTime;
    private boolean paused;

    public GuideInfo roomInfo2;

    private BgMusicListener ambientPlayer;

    private SongList currentSong;
    public int currentSongIndex;

    public String currentUserId;
    public int connectAttempts;

    private boolean connected2;

    private SingStateListener karaokePlayer;

    /**
     * Last lyric text accepted for currentSong; null whenever the latest lyric packet was not
     * accepted.
     */
    private String currentKey;
    private boolean destroyed;
    public float accompanyVolume;


    public boolean isKtvMode;
    private SongInfo2 pendingSong;
    private ChorusListener chorusListener;


    private NetworkClient audioPlayer;
    private RelativeLayout overlayLayout;
    private LiveMainActivity liveActivity;
    private LiveMicListener dataListener;

    private BubbleManager connectInfo;

    private RoomStateListener roomStateListener;
    /**
     * Running total of gift counts sent to the current singer, added in onRecvMsg.
     */
    private int elapsed;

    @Override
    public void onLmSwitch(QueueSong queueSong, QueueUser queueUser) {
        AppLog.getInstance().logDebug("*************onLmSwitch");
        if (queueSong != null) {
            // Mute state is reset before the new mic holder is applied.
            if (chatStore != null) {
                chatStore.reset();
            }
            applyReqLmInfo(queueSong, currentSong);
            if (dataListener != null) {
                dataListener.onLmSwitch(queueSong, queueUser);
            }
        }
    }

    @Override
    public void onMoveSong(QueueSong queueSong, QueueUser queueUser) {
        SongInfo2 songInfo = parseSong(queueSong);
        if (songInfo == null) return;
        GiftMessage giftMessage = new GiftMessage();
        giftMessage.setType(0);
        giftMessage.setUserId(songInfo.getLiveId());
        String foundUser = songInfo.getLiveUserName();
        if (foundUser == null) {
            UserInfo2 info = findUser(songInfo.getLiveId());
            if (info != null) {
                foundUser = info.getNickName();
            }
        }
        ArrayList<Integer> levels = new ArrayList<>();
        ArrayList<String> keys = new ArrayList<>();
        ArrayList<Integer> colors = new ArrayList<>();
        ArrayList<String> links = new ArrayList<>();
        // keys, colors and links grow together so each index describes the same highlighted name.
        // levels stays empty.
        if (foundUser != null) {
            keys.add(foundUser);
            colors.add(AppUtils.getColorCompat(R.color.live_chat_system_msg_color));
            links.add(songInfo.getLiveId());
        }
        giftMessage.setUserlvArrays(levels);
        giftMessage.setKeyArrays(keys);
        giftMessage.setKeyColorArrays(colors);
        giftMessage.setLinkKeyArrays(links);

        // Defaults to 系统 when there is no operator or its id is not positive; a positive id shows
        // the manager label.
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
        // Only the post is done under the lock. The message itself is built beforehand on the
        // calling thread.
        synchronized (lock) {
            mainHandler2.post(() -> reportMoveSong(giftMessage, queueUser, songInfo));
        }
    }

    @Override
    public void onNextSong(QueueSong queueSong, QueueUser queueUser) {
        AppLog.getInstance().logDebug("*****************onNextSong");
        if (queueSong != null) {
            if (currentSong != null) {
                // Only the end of the song currently on stage changes room state. If it was sung
                // by its own requester, finishOwnSong runs before the state callback.
                if (queueSong.iid == currentSong.getTimestamp()) {
                    if (roomStateListener != null) {
                        if (currentSong.getUserId() != null && Long.parseLong(currentSong.getUserId()) == queueSong.userId) {
                            finishOwnSong(queueSong.iid);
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
            UserInfo2 info = findUser(songInfo.getLiveId());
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
            // When the operator is the song's owner, the message reads as the owner ending it.
            // Otherwise it names the operator (manager or 系统) as the one who ended it.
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
        // The current song is cleared and the mute state reset before the UI update is posted, so
        // that update sees no current song.
        clearCurrentSong(null);
        if (chatStore != null) {
            chatStore.reset();
        }
        synchronized (lock) {
            mainHandler2.post(() -> reportNextSong(queueSong, giftMessage, songInfo, queueUser));
        }
    }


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

    @Override
    public String onPlayAmbientToneCallBack(int toneType) {
        String effectPath = DataCacheUtil.INSTANCE.getEffectPath(toneType);
        AppLog.logKlog("音效路径:" + effectPath);

        // Null tells the engine that no effect file exists for this tone type.
        return DataCacheUtil.INSTANCE.fileExists(effectPath) ? effectPath : null;
    }

    @Override
    public void onPlayerStateChange(boolean localIsPerformer, int playerState) {
        SongInfo2 playingSong = getCurrentRoomSong();

        // Off the main thread, the room song is re-read until it is available or currentSong
        // becomes null. This way the video checks below see real song info.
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

        // On the singing side, only the local singer of a video song reacts, and only when the
        // player state is 1.
        if (localIsPerformer) {
            if (currentSong != null && currentUserId != null && currentSong.getUserId().equals(currentUserId) && karaokePlayer != null) {
                if (playingSong != null && playingSong.hasVideo() && playerState == 1) {

                    new Thread(() -> runOnMainAfterWait()).start();
                }
            }
        } else {
            // Listeners of another user's video song either update the engine (backup song) or set
            // the mic from the player state on the main thread. Every other listener case updates
            // the engine.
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

    @Override
    public void onPrioritySong(QueueSong queueSong, QueueUser queueUser, int songIid) {
        AppLog.getInstance().logDebug("********************onPrioritySong");
        // The priority count is updated before parsing, so it changes even when the song cannot be
        // parsed.
        updatePriorityCount(queueSong);
        SongInfo2 songInfo = parseSong(queueSong);
        if (songInfo == null) return;
        if (queueUser != null) {
            if (queueUser.userId > 0) {
                String userId = queueUser.userId + "";
                GiftMessage giftMessage = null;
                UserInfo2 info = findUserById(userId, queueUser);
                if (info != null) {
                    info.timestamp = queueSong.iid;
                    giftMessage = buildHonorMessage(songInfo, info);
                } else {
                    // When the operator's info is missing, song stats are reported only if flag 1
                    // is set or the local user owns the song or made the move. The queue update
                    // below then gets a null message.
                    if (ConfigFlagsHolder.getFlag(1) == 1 || (queueSong.userId + "").equals(currentUserId) || (queueUser.userId + "").equals(currentUserId)) {
                        String userInfo = UserInfoQueueHolder.Companion.fetchUserInfo(queueSong.iid);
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


    @Override
    public void onReceiveOkPlayerState(int status, float timeSeconds) {
        AppLog.logChunked("youtube", "听众端收到演唱者当前的状态:", getStateName(status), " 时间:", timeSeconds);
        mainHandler2.post(() -> checkYoutubeSong(status));
    }

    @Override
    public void onRecordIsOpend() {
        if (roomStateListener != null) {
            roomStateListener.onRecordIsOpend();
        }
        // Present-sing is checked one second after the record callback, never synchronously.
        HeroApplication.postDelayedToMainThread(() -> showPresentSingIfNeeded(), 1000);
    }


    @Override
    public void onRecvLyric(byte[] rawBytes) {
        AppLog.logChunked("ktv_lyric", "manager onRecvLyric()");
        // 未成功解析时清空当前歌词
        boolean isParsed = false;
        try {
            if (rawBytes != null) {
                // Packets shorter than 4 bytes are dropped before decryption. A decrypted result
                // shorter than 8 bytes throws in arraycopy, lands in the outer catch, and clears
                // currentKey.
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

                // Caches are dropped when memory looks short for the announced lyric length. This
                // check runs before that length is compared with the packet size.
                if (!AppUtils.hasFreeMemory(length)) {
                    CacheManager.clearAll();
                    getInstance().clearCache();
                    BitmapCache.getInstance().clearCache();
                    ImageLoader.getInstance().clearMemory();
                    ImageCache.companion.clearMemory();
                    AppLog.logKlog("内存不足");
                    AppUtils.runGc();
                }
                // [8 ~] lyricContent
                int lyricEnd = 8 + length;
                if (lyricEnd > rawBytes.length) return;

                byte[] lyricBytes = new byte[length];
                System.arraycopy(rawBytes, 8, lyricBytes, 0, length);
                String lyric = new String(lyricBytes, "UTF-8");

                int userId = 0;
                if (lyricEnd + 4 <= rawBytes.length) {
                    byte[] userIdBytes = new byte[4];
                    System.arraycopy(rawBytes, lyricEnd, userIdBytes, 0, 4);
                    userId = ByteUtils.bytesToInt(userIdBytes, false);
                }

                boolean matchesCurrent = true;
                // A packet with no trailing user id (userId 0) counts as matching the current song
                // without any iid check. With a user id, both the singer and the iid must match
                // currentSong.
                if (userId != 0) {
                    matchesCurrent = currentSong != null && currentSong.getUserId() != null && userId == Integer.parseInt(currentSong.getUserId()) && iid == currentSong.getTimestamp();
                }

                boolean matchesStored = false;
                // While present-singing, a lyric can also be accepted for the song held by the
                // lyric sender, even if it is not currentSong. Only a currentSong match updates
                // currentKey.
                if (liveActivity != null && isPresentSinging()) {
                    if (liveActivity.lrcSender.getCurrentSong() != null && liveActivity.lrcSender.getCurrentSong().getIid() == iid && liveActivity.lrcSender.getCurrentSong().getUserId() != null && Integer.parseInt(liveActivity.lrcSender.getCurrentSong().getUserId()) == userId) {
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
                // Listener failures are swallowed here so they cannot reach the outer catch.
                // isParsed is already true, so currentKey survives them.
                try {
                    if (roomStateListener != null) {
                        roomStateListener.onPasswordChecked(matchesCurrent, lyric);
                    }
                } catch (Exception ignored) {
                }
            }
        } catch (Exception ignored) {
        } finally {
            // Every early return, thrown exception or rejected packet clears currentKey. Only an
            // accepted lyric keeps it, so a stale key never outlives a bad packet.
            if (!isParsed) {
                currentKey = null;
            }
        }
    }

    @Override
    public void onRecvMsg(byte[] jsonBytes, QueueUser queueUser) {
        String msgString = null;
        try {
            msgString = new String(jsonBytes, "utf-8");
            JSONObject json = new JSONObject(msgString);
            String msgKey = JsonUtil.getJsonString(json, "msgKey");
            // PlayerStatus messages always end here. Only those from other users are forwarded as
            // singer state, so the local user's own status echo is ignored.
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
        RoomDetail roomInfo = getRoomInfo2();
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
                if (ConfigFlagsHolder.getFlag(2) == 1) {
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
                // Type-2 server messages are dropped unless they contain the room's errorText or
                // flag 3 is set.
                if (!msg.getMsgContent().contains(expectedKey) && ConfigFlagsHolder.getFlag(3) != 1) {
                    return;
                }
            }
        } else if (msg.serverMsgType == 3 && roomStateListener != null) {
            String iconUrl = msg.getGiftUrl();
            // Animated gifts of type 1 use the animation's icon instead of the gift URL, and play
            // a sound only when they carry a non-blank label.
            if (msg.giftAnim != null && msg.giftAnim.getType() == 1) {
                iconUrl = msg.giftAnim.getIconUrl();
                if (TextUtil.isNotBlank(msg.giftAnim.getLabel())) {
                    SoundEffectManager.Companion.getInstance().play(msg.giftAnim.getLabel(), msg.giftAnim.getLevel(), msg.giftAnim.getRank());
                }
            }
            roomStateListener.onNoticeReceived(iconUrl);
        } else {
            // Type-4 server messages are handed to the bubble manager, which posts them to chat
            // through the callback. They never reach the type filters below.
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
                if (currentUserId != null && getRoomInfo2() != null) {
                    // Received text is filtered only when the room enables it and the sender is
                    // also the target. For the local user's own messages, filtering then depends
                    // on the room not being removable.
                    if (getRoomInfo2().autoRefresh && msg.getMsgContent() != null && msg.getMsgContent().length() > 0 && msg.getUserId() != null && msg.getSendUserId() != null && msg.getSendUserId().equals(msg.getUserId())) {
                        if (msg.getSendUserId().equals(currentUserId)) {
                            canEdit = !getRoomInfo2().removable;
                        }
                        if (canEdit) {
                            msg.setMsgContent(FilterWordsManager.Companion.getInstance().filterReceived(msg.getMsgContent()));
                        }
                    }
                }
                JSONObject otherMsg = msg.otherMsgContent;
                if (otherMsg != null && JsonUtil.getJsonInt(otherMsg, "type") == 2) {
                    if (!"33838870".equals(AccountDbManager.getInstance().getUserId())) {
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
                getCache().addMessage(msg);
            }
            return;
        }
        if (msgType == 16) {
            return;
        }
        // Type 10 always passes. Otherwise KTV mode accepts types up to 8 and normal mode up to 5.
        // Anything higher is dropped before dispatch.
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
        // Only gifts to the current singer count toward elapsed. Score info is refreshed only when
        // the room's step is 3.
        if (msgType == 2) {
            if (currSingUserId.equals(msgUserId)) {
                elapsed += Integer.parseInt(msg.getGiftCount());
                if (roomInfo.step == 3) {
                    mainHandler2.post(() -> updateScoreInfo(msg));
                }
            }
        }

        dispatchMessage(msg);
        // Types 4, 7 and 8 in KTV mode, or type 4 alone otherwise, are also forwarded when the
        // local user received them from someone else.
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


    @Override
    public void onReqChorus(QueueSong queueSong, QueueUser queueUser) {
        AppLog.getInstance().logDebug("*************onReqChorus");
        if (queueSong == null) return;
        if (queueUser == null) return;
        if (currentUserId != null && currentUserId.equals("" + queueSong.userId)) {
            SongInfo2 songInfo = parseSong(queueSong);
            if (songInfo != null) {
                UserInfo2 info2 = findUser("" + queueUser.userId);
                // Without the requester's info, a song stat report is made instead of the chat
                // notice.
                if (info2 == null) {
                    // 用户信息还没有准备好
                    String userInfo = UserInfoQueueHolder.Companion.fetchUserInfoFor(queueSong.iid, "" + queueSong.userId);
                    reportSongStat(queueUser.userId, userInfo, true);
                } else {
                    String msg = AppUtils.getStringRes(R.string.live_room_chorus_request_msg);
                    sendChatNotice(songInfo.getSongName(), info2.getUserId(), info2.getNickName(), info2.getUserLiveLevel(), songInfo.getLiveId(), songInfo.getLiveUserName(), songInfo.getLiveUserKlv(), msg);
                }
            }
        }
        // The chorus listener hears requests where the local user either owns the song or is the
        // requester. The chat notice above goes out only to the owner.
        if (currentUserId != null && currentUserId.equals("" + queueSong.userId) || currentUserId != null && currentUserId.equals("" + queueUser.userId)) {
            if (chorusListener != null) {
                chorusListener.onReqChorus(queueSong, queueUser);
            }
        }
    }


}
