package app.live2;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.live.adapter.LiveMicListener;
import app.live.honor.LivePrivateChatDb;
import app.live.honor.LiveQuickMsgDb;
import app.net.NetworkClient;
import app.report.ReportManager;
import app.splash.SplashAdLoader;
import app.room.callback.RoomStateListener;
import app.room.callback.TimerListener;
import app.gift2.GiftMessage;
import app.gift2.RoomDetail;
import app.gift2.SongList;
import app.gift2.SongInfo2;
import app.gift2.UserInfo2;
import app.gift3.SpeechLyricsProcessor;
import app.gift3.MuteManager;
import app.gift3.SongPlayer;
import app.emoji.bean.RawResponse;
import app.dialog2.WaitSongDialog;
import app.util2.AppLog;
import app.util2.AppUtils;
import app.util2.TextUtil;
import app.util2.DeviceInfo;
import audio.volume.AudioVolumeController;
import svga.SvgaDrawable;
import cache.LruCache2;

import com.app.hero.model.GuideInfo;
import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.live.LiveMainActivity;
import com.app.hero.ui.live.complement.UserInfoQueue;
import com.welrafen.okelive.OkeLive;
import com.welrafen.okelive.OkeLiveListener;
import com.welrafen.okelive.QueueSong;
import com.welrafen.okelive.QueueUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.concurrent.locks.ReentrantLock;

/**
 * K歌直播房间管理器
 */
public abstract class LiveRoomManager extends SpeechLyricsProcessor implements OkeLiveListener{

    private static int counter;
    private final byte[] lock = new byte[0];
    private final long roomId;
    private final byte keyState;
    private final long connectTimeout;
    private final int maxRetries;
    private final int maxSongs;
    private String currentKey;
    public SongList currentSong2;
    private SongInfo2 pendingSong;
    public GuideInfo roomInfo2;
    private NetworkClient audioPlayer;
    private final Handler mainHandler2;
    public boolean autoReconnecting = false;
    private boolean destroyed;
    private boolean paused;
    private int elapsed;
    /**
     * 上次发送进房公屏消息的时间
     */
    private long lastTime;
    public int connectAttempts = 0,connectState = 0;
    private boolean connected2;
    /**
     * 直播引擎
     */
    private OkeLive okeLive;
    private RoomStateListener roomStateListener;
    private TimerListener chatView;
    private LiveMicListener dataListener;
    private final ArrayList<UserInfo2> roomUsers;
    /**
     * 用户进房消息缓存
     */
    private ArrayList<UserInfo2> micUsers;
    /**
     * 当前正在播放的歌曲
     */
    private SongList currentSong;
    private WaitSongDialog player;
    private LiveMainActivity liveActivity;
    /**
     * 用户名称
     */
    private HashMap<Long, String> userNames;
    private LruCache2<String, SvgaDrawable> fileCache;
    /**
     * 用户
     */
    private LruCache2<String, UserInfo2> userCache;
    private LivePrivateChatDb danmakuManager;
    /**
     * 快捷消息
     */
    private LiveQuickMsgDb messageManager;
    private final float micVolume;
    private MuteManager chatStore;
    private ReentrantLock queueLock2;
    private ReentrantLock bitmapLock;
    private RawResponse bgmPlayer;
    public int currentSongIndex = 0;
    public float accompanyVolume;
    /**
     * 上一首开始演唱的歌曲 iid
     */
    private long lastConnectTime = 0;
    /**
     * 用户 id 与版本号
     */
    private final Hashtable<String, Integer> micStates;
    /**
     * 房间用户列表
     */
    private final ArrayList<QueueUser> queueUsers;
    /**
     * 用户列表锁
     */
    private final ReentrantLock queueLock;
    /**
     * 有座驾的用户 id
     */
    private ArrayList<Long> pendingIds;
    /**
     * 座驾用户 id 列表锁
     */
    private final ReentrantLock pendingLock;
    private SongPlayer chorusState;
    private Handler uiHandler;
    /**
     * 挑战没时间错误记录
     */
    private int challengeFailTime = 0;
    public String currentUserId;

    @Override
    public void onReqLm(QueueSong song, QueueUser user) {
        AppLog.getInstance().logDebug( "*************onReqLm");
        if (song == null || user == null) {
            return;
        }
        // applyReqLmInfo runs for every valid request; the prompt below is only for requests
        // involving the current user.
        applyReqLmInfo(song, currentSong);
        if (currentUserId != null && (currentUserId.equals("" + song.userId)
                || currentUserId.equals("" + user.userId))) {
            final SongInfo2 requestSong = parseSong(song);
            if (requestSong != null) {
                final UserInfo2 mainUser = findUserById(user.userId + "", user);
                // When the user can't be resolved, stats are reported with the lm user key and no
                // prompt is shown.
                if (mainUser == null) {
                    String key = UserInfoQueue.keys.lmUserKey();
                    reportSongStat(user.userId, key, true);
                }
                // The prompt appears only for the song now singing: song.iid must equal
                // currentSong's timestamp.
                if (mainUser != null && currentSong != null && song.iid == currentSong.getTimestamp()) {
                    // The lock only serializes the posting. The runnable runs later on the handler
                    // thread without it.
                    synchronized (lock) {
                        mainHandler2.post(() -> {
                            showMicRequestPrompt(mainUser, requestSong);
                        });

                    }
                }
            }
        }
        // Listeners are notified of every valid request, whether or not the current user is
        // involved.
        mainHandler2.post(() -> {
            notifyReqLm(song, user);
        });
    }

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
            UserInfo2 performer = findUser(songInfo.getLiveId());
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
                                                    // Reported only when the current user added the song
                                                    // and room info is set. Source type 3 reports songId
                                                    // "-1".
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

    @Override
    public void onSpecifySing(final QueueSong queueSong) {
        AppLog.logChunked("ktv_live", "onSpecifySing");
        synchronized (lock) {
            final SongInfo2 songInfo = parseSong(queueSong);
            if (songInfo == null) {
                return;
            }
            // Stored so onStartSing can fall back to it when buildCurrentSong returns null.
            // currentKey is reset for the new song.
            currentSong2 = buildCurrentSong(queueSong);
            currentKey = null;
            GiftMessage msg = new GiftMessage();
            msg.setType(0);
            msg.setUserId(songInfo.getLiveId());
            String nick = songInfo.getLiveUserName();
            if (nick == null) {
                UserInfo2 performer = findUser(songInfo.getLiveId());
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

            // Host slots get the "preparing to host" text; other songs get the waiting-to-sing
            // text.
            if (songInfo.queueSingType == SongInfo2.QueueSingType.QueueSingType_Present.getValue()) {//主持人被点
                msg.setMsgContent(TextUtil.concat(AppUtils.getStringRes(R.string.system_msg), nick, "准备主持中..."));
            } else {//普通被点
                msg.setMsgContent(AppUtils.getStringRes(R.string.system_msg) + (String.format(AppUtils.getStringRes(R.string.wait_song), songInfo.getSongName())));//准备演唱
            }
            final GiftMessage finalMsg = msg;
            mainHandler2.post(() -> handleSongAdded(finalMsg, songInfo));
        }
    }

    @Override
    public void onSpecifySingTiemout(final QueueSong queueSong) {
        AppLog.getInstance().logDebug("onSpecifySingTiemout");
        // The song is given up first, whether or not the report below applies.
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


    @Override
    public void onStartSing(final QueueSong obj) {
        AppLog.logChunked("ktv_lyric", "manager onStartSing()");
        if (obj == null) {
            return;
        }
        double position;
        // This is computed before lastConnectTime is overwritten, so a repeated start for the same
        // iid gives false and TuningItem can tell a new song from a repeat.
        boolean isNewSong = obj.iid != lastConnectTime;
        lastConnectTime = obj.iid;
        SongInfo2 songInfo = getCurrentRoomSong();
        // For MV songs sung by the current user, updateScoreEngineState(false) is applied at
        // start.
        if (songInfo != null && songInfo.isMvState() && currentUserId.equals(String.valueOf(obj.userId))) {
            updateScoreEngineState(false);
        }
        if (AudioVolumeController.factory.getInstance().needsWorkaround()) {
            AudioVolumeController.factory.getInstance().init(liveActivity);
        }

        SongList track = buildCurrentSong(obj);
        // chatStore is reset when no song is current or the timestamp changes, so its state
        // doesn't carry over to the new song.
        if (currentSong == null ||  ( track != null && currentSong.getTimestamp() != track.getTimestamp())) {
            if (chatStore != null) {
                chatStore.reset();
            }
        }
        // Falls back to the song stored by onSpecifySing when the queue song can't be built.
        if (track != null) {
            currentSong = track;
        } else {
            currentSong = currentSong2;
        }
        if (queueUsers.size() <= 0) {
            Message msg = Message.obtain();
            msg.what = 4;
            msg.obj = obj;
            // With no room users yet, the start is deferred: message 4 carries the song and is
            // sent after 500 ms. lastConnectTime is already updated, so if this leads back here,
            // isNewSong will be false.
            uiHandler.sendMessageDelayed(msg, 500);
            return;
        }
        // A waiting dialog still showing is dismissed once singing actually starts.
        if (player != null && player.isShowing()) {
            player.dismiss();
            player = null;
        }
        // Progress is refreshed 2 s after the start.
        uiHandler.postDelayed(() -> {
            updateProgress();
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
                        + "&erBack=" + (isErpPhoneSet() == true ? 1 : 0)+  "&lt=" + songInfo2.getLrcType() + "&am=" + String.format("%.2f", useMemory) + "&tm=" + String.format("%.2f", totalMemory);
                ReportManager.getInstance().reportKLiveAsync(reportData);
            }
            paused = false;
            GiftMessage msg = new GiftMessage();
            msg.setType(0);
            msg.setUserId(songInfo2.getLiveId());
            // 设置演唱者昵称
            String nick = songInfo2.getLiveUserName();
            UserInfo2 perf = findUser(songInfo2.getLiveId());
            if (nick == null && perf != null) {
                nick = perf.getNickName();
            }
            ArrayList<Integer> levels = new ArrayList<>();
            ArrayList<String> nicks = new ArrayList<>();
            ArrayList<Integer> colors = new ArrayList<>();
            ArrayList<String> ids = new ArrayList<>();
            // Without a nickname, the placeholder appears only in the text, with no highlighted or
            // linked key.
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

            TuningItem tuningItem = new TuningItem(this,perf, nick, msg, songInfo2, isNewSong);
            mainHandler2.post(tuningItem);

            if (songInfo2.getSongId() != null && songInfo2.hasVideo() && !songInfo2.isMvState()) {
                if (chorusState == null) {
                    chorusState = new SongPlayer();
                }
                // Playback starts only once per iid, so a repeated start for the same song doesn't
                // restart it.
                if (chorusState.getSongKey() != obj.iid) {
                    int value;
                    // Maps sourceType to the SongPlayer value: 0 gives 1, 2 gives 2, anything else
                    // gives 0.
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
                    // Playback starts at the engine's start-sing time, or 0 without an engine.
                    position = getStartSingTime();
                    chorusState.playSong(songInfo2.getSongId(), obj.iid, value, position);
                }

            }
        }

        UserInfo2 userInfo2 = findUserById(obj.userId + "", null);
        // When the singer can't be resolved, stats are reported with a null key.
        if(userInfo2 == null){
            LiveRoomManager.getInstance().reportSongStat(obj.userId, null,true);
        }
    }

    @Override
    public void onStopSing(QueueSong song) {
        // Only a stop matching the current song updates the state listener. If the stop came from
        // the song's owner, the iid is requested and true is passed.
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
        // The current song is cleared right away, before parsing, so even an unparseable stop
        // leaves no current song.
        currentSong = new SongList();//立即清除数据
        final SongInfo2 songInfo2 = parseSong(song);
        if (songInfo2 == null) {
            return;
        }

        GiftMessage msg = new GiftMessage();
        msg.setType(0);
        msg.setUserId(songInfo2.getLiveId());
        String nick = songInfo2.getLiveUserName();
        if (nick == null) {
            UserInfo2 performer = findUser(songInfo2.getLiveId());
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
        // A stop while paused is a failed challenge. Step 3 uses the no-time text with errorText
        // and challengeFailTime. Otherwise minCount gets a suffix: the "single" string for step 2
        // or "%" for step 1. For example, minCount 80 at step 1 gives "80%".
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
        // Reset on every stop, even one for a song other than the current one.
        if (chatStore != null) {
            chatStore.reset();
        }
        synchronized (lock) {
            final GiftMessage finalMsg = msg;
            // This local shadows the field and holds the stopped QueueSong, not the cleared
            // SongList.
            final QueueSong currentSong = song;
            final SongInfo2 info = songInfo2;
            mainHandler2.post(() -> {reportSongStop(currentSong, finalMsg, info);
            });

        }
    }

    @Override
    public void onStramPlayerPlayTimeChanged(float time){
        AppLog.logChunked("youtube","听众端数据时间发生变化:" + time);
        mainHandler2.post(() -> {onSongProgress(time);
        });
    }

    @Override
    public void onUpdateCacheUserInfo(long[] userIds) {
        long loginId = Long.parseLong(currentUserId);
        // 0 when no song is current, so then only the login user matches.
        long chaleangedId = currentSong!=null ? Long.parseLong(currentSong.getUserId()) : 0;
        for (long userId : userIds) {
            AppLog.logKlog( "更新K歌房用户缓存信息 userId " + userId);
            // Evicted from both caches; only the current user and the current singer are fetched
            // again.
            UserInfoQueue.keys.getOrCreate().removeUserCache(userId+"");
            removeUserById(userId);
            if(userId == loginId || userId == chaleangedId){
                reportSongStat(userId, UserInfoQueue.keys.updateUserKey(),false);//更新用户缓存
            }
        }
    }

    @Override
    public void onUserEnter(QueueUser queueUser) {
        AppLog.getInstance().logDebug("onUserEnter");
        // The cached entry is dropped first, so findUserById builds the user from this QueueUser.
        removeUserFromCache(queueUser.userId + "");
        UserInfo2 user = findUserById(queueUser.userId + "", queueUser);
        boolean queueChanged = false;
        if (user == null) {
            return;
        }
        pendingLock.lock();
        // Users with a car icon go to the front of pendingIds once; an id already present is not
        // added again.
        if(user.getCurrentCar() != null && user.getCurrentCar().getCarIcon() != null){
            final Long key = Long.parseLong(user.getUserId());
            if (!pendingIds.contains(key)) {
                pendingIds.add(0,key);
                queueChanged = true;
            }
        }
        pendingLock.unlock();
        // The listener is notified outside pendingLock, on the main thread.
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
            // Entries within 5000 ms of the last flush stay in micUsers and the method returns
            // here, which also skips sendSongSwitchNotice and the onUserRemoved thread below.
            // Buffered users go out only with an entry that arrives after the window. For example,
            // with a flush at 0 s and entries at 2 s and 4 s, an entry at 6 s flushes all three.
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
            // Names are joined with "、" and ids with ","; an id already in uids is skipped, and
            // the first entry gets no separator.
            for (int u = 0; u < micUsers.size(); u++) {
                UserInfo2 userInfo2 = micUsers.get(u);
                if (uids.contains(userInfo2.getUserId())) {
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
            // The buffer is emptied after each flush so the next window starts empty.
            micUsers.clear();
            mainHandler2.post(() -> {showMessageInView(msg);
            });
        }
        sendSongSwitchNotice();
        new Thread(() -> onUserRemoved(queueUser)).start();
    }

    @Override
    public void onUserExit(QueueUser user) {
        if (user == null) {
            return;
        }
        if (chatStore != null) {
            // Mute and id records for the leaving user are dropped first.
            chatStore.removeMuteStatus(user.userId + "");
            chatStore.removeUserId(String.valueOf(user.userId));
        }
        try {
            HeroApplication.postToMainThread(() -> {showUserInView(user);
            });
            boolean queueChanged = false;
            pendingLock.lock();
            final Long key = user.userId;
            // Removed by Long value, not by index.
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
            // This runs even if posting or the list update throws, so the current user leaving
            // always closes the page. The activity is captured now, so the lambda uses the one
            // present at exit time.
            LiveMainActivity activity = liveActivity;
            if(currentUserId != null && user.userId == Long.parseLong(currentUserId) && activity != null){
                //自己退出时关闭直播页面
                HeroApplication.postToMainThread(() -> {finishLive(activity);
                });
            }
        }

    }

    @Override
    public void onUserListChanged(final QueueUser[] users) {
        AppLog.getInstance().logDebug("***********onUserListChanged:" + (Looper.getMainLooper().getThread() == Thread.currentThread()));
        if (users == null || destroyed) {
            return;
        }
        // connectState holds the number of users in the latest list.
        connectState = users.length;
        queueLock.lock();
        queueUsers.clear();
        Collections.addAll(queueUsers, users);
        queueLock.unlock();
        boolean popListChanged = false;
        // The car-user list and micStates are built only for the first list, when pendingIds is
        // null or micStates is empty. Later lists only replace queueUsers.
        if (pendingIds == null || micStates.size() <= 0) {
            popListChanged = true;
            pendingLock.lock();
            pendingIds = new ArrayList<>();
            for (QueueUser user : users) {
                micStates.put(user.userId + "", user.version);
                if(user.haveCar){
                    // Inserting at index 0 reverses order, so the last car user in the array ends
                    // up first.
                    pendingIds.add(0,user.userId);
                }
            }
            pendingLock.unlock();
        }
        synchronized (lock) {
            final boolean finalPopListChanged = popListChanged;
            // Posted 50 ms later with the array as received, not the copy in queueUsers.
            mainHandler2.postDelayed(() -> refreshQueueUsers(finalPopListChanged, users), 50);
        }
    }

    @Override
    public void onVoiceVolume(float volume,long uid) {
        RoomDetail info = getRoomInfo();
        if (info != null && info.limits != null) {
            // Negative volume is clamped to 0 before the limits are updated.
            double dBspl = Math.max(volume, 0.0F);
            info.limits.updateVolume(dBspl, getPitchOffset());
        }

    }

    public void sendQuickMessage(String body, String imagePath) {
        messageManager.insertMessage(body, connectAttempts, AppUtils.getStringRes(R.string.live_room_custom_quick_message), imagePath);
    }

    public float getAccompanyVolume() {
        // Returns 0 when there is no engine.
        if (okeLive != null) {
            return okeLive.getAmationVolume();
        }
        return 0;
    }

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

    public void replaceRoomUser(UserInfo2 user){
        bitmapLock.lock();
        // Only the first entry with the same id is replaced; a user not in the list is not added.
        for(int i = 0;i<roomUsers.size();i++){
            if(roomUsers.get(i).getUserId().equals(user.getUserId())){
                roomUsers.set(i,user);
                break;
            }
        }
        bitmapLock.unlock();
    }

    @Override
    public void setRoomInfo(RoomDetail roomInfo) {
        super.setRoomInfo(roomInfo);
        // Built only for non-null room info; otherwise the previous bgmPlayer stays.
        if(roomInfo != null) {
            bgmPlayer = new RawResponse();
            bgmPlayer.code = roomInfo.freeCount;
            bgmPlayer.message = roomInfo.disabledText;
        }
    }

}
