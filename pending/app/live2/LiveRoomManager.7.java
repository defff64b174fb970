package app.live2;

import android.os.Handler;

import app.listener2.ItemActionListener;

import app.live.adapter.ChorusListener;
import app.live.adapter.LiveMicListener;

import app.live.honor.LivePrivateChatDb;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.live.LiveMainActivity;
import com.app.hero.ui.live.complement.UserInfoQueue;
import com.welrafen.okelive.OkeLive;
import com.welrafen.okelive.OkeLiveListener;
import com.welrafen.okelive.QueueSong;
import com.welrafen.okelive.QueueUser;

import app.svga.SvgaDrawable;
import app.dialog2.BgMusicListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

import app.gift2.GiftMessage;
import app.gift2.SongList;
import app.gift2.SongInfo2;
import app.gift2.UserInfo2;

import app.report.ReportManager;

import app.cache.LruCache2;

import app.download2.AppSystemMessageManager;

import app.net.NetworkClient;

import app.splash.SplashAdLoader;

import app.room.callback.RoomStateListener;
import app.room.callback.TimerListener;

import app.gift3.GiftSoundManager;
import app.gift3.HostModeListener;
import app.gift3.SpeechLyricsProcessor;
import app.gift3.BlacklistManager;
import app.gift3.HostBgMusicManager;
import app.gift3.MuteManager;

import app.util2.AppUtils;
import app.util2.AppLog;

/**
 * 房间内状态管理
 */

public  abstract class LiveRoomManager extends SpeechLyricsProcessor implements OkeLiveListener {
    private final Handler mainHandler2;

    private final long startTime;
    private long lastTime;
    private final byte keyState;

    public int connectState;
    private static int counter;

    private boolean connected;
    private final byte[] lock = new byte[0];
    private boolean connected2;
    private final long roomId;
    private final long connectTimeout;
    private final int maxRetries;
    private LiveMicListener dataListener;
    private HashMap<Long, String> userNames;

    private OkeLive okeLive;

    private Handler uiHandler;
    private final ReentrantLock pendingLock;
    private ArrayList<Long> pendingIds;


    private BgMusicListener ambientPlayer;
    public int connectAttempts;

    private TimerListener chatView;
    public String streamUrl;
    private NetworkClient networkClient;
    private ReentrantLock queueLock2;

    private ChorusListener chorusListener;
    private LiveMainActivity liveActivity;
    private boolean micMuted;
    private MuteManager chatStore;
    public com.app.hero.model.GuideInfo roomInfo2;
    private int klineIndex;
    private SongList currentSong;


    private RoomStateListener roomStateListener;
    public String currentUserId;
    private LivePrivateChatDb danmakuManager;
    private final int maxSongs;
    private final TimeRange clock;
    private  HostBgMusicManager audioPlayer2;
    private  SongInfo2 pendingSong;
    public float accompanyVolume;

    private final Hashtable<String, Integer> micStates;

    /**
     * 自动重连功能
     */
    public static boolean autoReconnectEnabled = true;

    private LruCache2<String, SvgaDrawable> fileCache;
    private LruCache2<String, UserInfo2> userCache;
    private ItemActionListener liveOverlay;
    public int currentSongIndex;

    @Override
    public void onAcceptChorus(QueueSong queueSong, QueueUser src, QueueUser dst) {

        AppLog.getInstance().logDebug("*************onAcceptChorus");
        if (src != null && currentUserId != null&&  currentUserId.equals(""+src.userId)) {
            UserInfo2 userInfo = findUser("" + src.userId);
            SongInfo2 songInfo = findSongInfo(queueSong);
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

        // Every party to the chorus gets the listener callback: the song owner, the requester
        // (src) and the target (dst). The chat notice above goes out only from the src client, so
        // it is sent once.
        if ((queueSong != null && currentUserId != null && currentUserId.equals(""+queueSong.userId)) ||
                (src != null && currentUserId != null && currentUserId.equals(""+src.userId))
                || (dst != null && currentUserId != null && currentUserId.equals(""+dst.userId))) {
            if (chorusListener != null) {
                chorusListener.onAcceptChorus(queueSong, src, dst);
            }
        }

    }

    @Override
    public void onAcceptLm(QueueSong queueSong, QueueUser src, QueueUser dst) {
        AppLog.getInstance().logDebug("*************onAcceptLm");
        // src is dereferenced without a null check, so this callback expects a non-null src.
        chatStore.addUserId(String.valueOf(src.userId));

        applyReqLmInfo(queueSong, currentSong);

        // 当前歌曲由我演唱
        if (currentUserId != null && currentSong != null && queueSong != null
            && queueSong.iid == currentSong.getTimestamp()
            && queueSong.userId == Long.parseLong(currentUserId)) {

            // Without userData, the user's info is reported through reportSongStat instead of a
            // chat notice.
            if (src.userData == null) {
                UserInfoQueue instance = UserInfoQueue.keys;
                String key = instance.buildUserInfo();
                reportSongStat(src.userId, key,  true);
            } else {
                // 如果有用户数据，发送上麦通知
                UserInfo2 userInfo = findUserById("" + src.userId, src);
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
            okeLive.lmAllMicMute(false, src.userId);
        } else if (currentUserId != null&& src.userId == Long.parseLong(currentUserId)) {
            // 如果是当前用户，应用禁言状态
            if (chatStore != null&& chatStore.isMuted(currentUserId)) {
                applyMute(true);
            }
        }

    }


    @Override
    public void onBgMusicChangedEnd(String s) {
        // With no background music listener there is nothing to update. The change is moved onto
        // the main thread because OkeLive calls back off it.
        if(ambientPlayer==null){
            return;
        }
        HeroApplication.postToMainThread(() -> onSongUrlChanged(s));
    }

    @Override
    public void onDeleteSong(QueueSong queueSong, QueueUser queueUser) {
        AppLog.getInstance().logDebug("onDeleteSong");
        if (queueSong != null && currentSong != null && queueSong.iid == currentSong.getTimestamp()) {
            if (roomStateListener != null) {
                // isMyAction is true when the deleted song's queue owner is the current song's
                // singer.
                boolean isMyAction=currentSong.getUserId()!=null && (Long.parseLong(currentSong.getUserId()) == queueSong.userId);
                roomStateListener.onStateChanged(isMyAction, false);
            }
        }

        SongInfo2 songInfo = findSongInfo(queueSong);
        if (songInfo == null) {
            return;
        }

        GiftMessage msg = new GiftMessage();
        msg.setUserId(songInfo.getLiveId());
        ArrayList<String> keys = new ArrayList<String>();
        ArrayList<Integer> keyColor = new ArrayList<Integer>();
        ArrayList<String> linkKeys = new ArrayList<String>();
        ArrayList<String> userlvs = new ArrayList<String>();
        // keys, keyColor and linkKeys are parallel lists and must grow together, so index i in
        // each refers to the same name. userlvs stays empty.
        if (songInfo.getLiveUserName() != null && songInfo.getLiveId() != null) {
            keys.add(songInfo.getLiveUserName());
            keyColor.add(AppUtils.getColorCompat(R.color.live_chat_system_msg_color));
            linkKeys.add(songInfo.getLiveId());
        }

        msg.setUserlvArrays(userlvs);
        msg.setKeyArrays(keys);
        msg.setKeyColorArrays(keyColor);
        msg.setLinkKeyArrays(linkKeys);

        // The label stays "系统" unless a real operator with a positive id did the deletion.
        String managerString = "系统";
        if (queueUser != null && queueUser.userId > 0) {
            managerString = AppUtils.getStringRes(R.string.manager2);
        }
        if (songInfo.getLiveUserName() != null) {
            // An operator equal to the song's owner means the owner removed their own queued song.
            // That case gets a different sentence.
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

    @Override
    public void onDeleteUser(QueueUser src,  QueueUser dst) {

        // src is the user removed from the room and dst is the operator. Without src there is
        // nothing to do.
        if (src == null) {//src 是被删除的人
            return;
        }

        // The removal is reported only on the clients of the removed user and the operator.
        if(currentUserId != null
                && (src.userId == Long.parseLong(currentUserId)
                ||  dst!=null && dst.userId==Long.parseLong(currentUserId))){

            ReportManager.getInstance().reportDeleteUserAsync(
                    src,dst,getCurrentSingerId());
        }

        UserInfo2 src2 = findUserById("" + src.userId, src);
        if (src2 != null) {
            // The second argument is true only when a real operator with a positive id did the
            // kick.
            sendKickedNotice(src2, dst != null&& dst.userId > 0);
        } else {
            UserInfoQueue userInfoQueue = UserInfoQueue.keys;

            // With no operator, id 0 is passed to resolveUserInfo.
            long dstUserId = (dst!= null&& dst.userId > 0) ? dst.userId : 0;
            String info = userInfoQueue.resolveUserInfo(dstUserId);
            reportSongStat(src.userId,info, true);
        }


        // Removing the current singer ends the current song and clears the per-song mute state.
        if (currentSong != null && src.userId == Long.parseLong(currentSong.getUserId())) {
            clearCurrentSong(null);

            if(chatStore!=null) {
                chatStore.reset();
            }
        }


        boolean shouldRefresh = false;
        // pendingIds is guarded by pendingLock. Only the check-and-remove runs while the lock is
        // held; the list refresh is posted after unlock, so no UI work happens under the lock.
        pendingLock.lock();
        if(pendingIds.contains(src.userId)){
            // src.userId is a long, so it boxes to Long and selects ArrayList.remove(Object). That
            // removes the matching id, not the element at an index.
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
                chatStore.removeUserId(""+src.userId);

                updateDeletedUserList(""+src.userId);

                 // Only the removed user's own client flags connected, records the time and shows
                 // the kicked dialog.
                 if (currentUserId.equals(""+src.userId)){
                     connected=true;
                     recordUserTimestamp(""+src.userId);

                     showKickedDialog();
                 }
            }
        });
    }

    @Override
    public void onDisConnected() {
        AppLog.logKlog("AutoReconnect++++>>> LiveManager onDisConnected()");
        // Play state 3 is reported only when the current singer drops with no network.
        if(isCurrentSinger() && !NetworkClient.isNetworkAvailable()){
            reportPlayState(3);
        }
        // connected2 and connectState mark the room as left until onEnterSuccess runs again.
        connected2 = false;
        connectState = 0;

        // 断开房间时
        AppSystemMessageManager.Companion.getInstance().leaveRoom();

        UserInfoQueue.keys.clearCache();
    }

    @Override
    public void onEnterSuccess() {
        AppLog.logKlog("AutoReconnect++++>>>  onEnterSuccess()");
        // Auto reconnect needs both the static switch and AppUtils.canAutoReconnect().
        if (autoReconnectEnabled && AppUtils.canAutoReconnect()) {
            updateAutoReconnect(true);
        } else {
            updateAutoReconnect(false);
        }
        connected2 = true;
        BlacklistManager.Companion.getInstance().cancelTimer();

        synchronized (this.lock) {
            uiHandler.post(() -> notifyEnterSuccess());
        }
        GiftSoundManager.Companion.reset();

        // onFailed retries only while klineIndex is above 0. Resetting it here means a later
        // failure goes to the disconnect notice unless klineIndex is raised again.
        klineIndex = 0;

        // 进入房间时 加群
        AppSystemMessageManager.Companion.getInstance().joinRoom(
                Long.parseLong(getCurrentSingerId()));


        // Mic states are rebuilt from scratch after each successful entry.
        micStates.clear();
    }

    @Override
    public void onExitChorus(QueueSong queueSong,
                             QueueUser src,
                             QueueUser dst) {//退出合唱
        AppLog.getInstance().logDebug("*************onExitChorus");
        // This branch handles an exit from the current song, which is announced to the whole room.
        // The else branch handles other songs, where only the owner or the leaving user posts a
        // notice.
        if (src != null&&
                dst != null &&
                queueSong != null && currentSong != null && queueSong.iid == currentSong.getTimestamp()) {

            SongInfo2 songInfo = findSongInfo(queueSong);

            if (songInfo != null) {
                UserInfo2 srcUser = findUser("" + src.userId);
                if (srcUser == null) {
                    UserInfoQueue instance = UserInfoQueue.keys;
                    String key = instance.resolveChorusInfo(queueSong.iid,
                            "" + dst.userId);
                    reportSongStat(src.userId,key, true);

                } else {
                    GiftMessage msg2 = null;
                    // When src equals dst, the user left on their own. Otherwise dst removed src.
                    if (src.userId == dst.userId) {
                        msg2 = buildOneUserMessage(srcUser,
                                songInfo.getSongName(),
                                R.string.live_room_chorus_exit_msg_pub);
                    } else {
                        UserInfo2 dstUser = findUserById("" + dst.userId, dst);
                        // If dst is unknown, the song's live id and name stand in for the other
                        // user.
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

                // 1 means a self-exit seen on the song owner's client. 2 means the current user is
                // src and dst is someone else.
                if (src.userId == dst.userId && currentUserId.equals("" + queueSong.userId)) {
                    isSongOwner = 1;  //歌主
                } else if (src.userId != dst.userId && currentUserId.equals("" + src.userId)) {
                    isSongOwner = 2;  //合唱userid
                }

                if (isSongOwner != 0) {

                    SongInfo2 songInfo = findSongInfo(queueSong);
                    if (songInfo != null) {
                        UserInfo2 userInfo = findUser("" + src.userId);
                        if (isSongOwner == 1) {

                            if (userInfo == null) {
                                UserInfoQueue instance = UserInfoQueue.keys;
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

        // The leaving user is dropped from the included ids only after listeners are notified, and
        // only for the current song.
        if (currentSong != null&&  queueSong != null && src != null&&   currentSong.getTimestamp() == queueSong.iid
                && currentSong.getIncludeIds() != null) {
            currentSong.getIncludeIds().remove("" + src.userId);
        }
    }

    @Override
    public void onExitLm(QueueSong queueSong, QueueUser user, QueueUser byUser) { //退出连麦
        AppLog.getInstance().logDebug("*************onExitLm");
        AppLog.getInstance().logDebug("****************auser:" + user + ",byUser:" + byUser);

        // This branch runs when the user did not leave the link by themselves: byUser is missing
        // or differs from user.
        if (byUser == null || user == null || user.userId != byUser.userId) {
            //不是自己下

            if (currentSong != null&& queueSong.iid == currentSong.getTimestamp()&& user != null&& byUser != null) {
                UserInfo2 userInfo = findUser("" + user.userId);
                UserInfo2 userInfo2 = findUser("" + byUser.userId);
                SongInfo2 songInfo = findSongInfo(queueSong);

                if (userInfo != null && songInfo != null && userInfo2 != null
                        && currentUserId != null && (songInfo.getLiveId().equals(currentUserId)||currentUserId.equals(""+user.userId))) {
                    synchronized (lock) {
                        mainHandler2.post(()-> notifyMicExitBe( userInfo,  userInfo2, songInfo));
                    }
                }

            }else {

                if (user != null && currentUserId != null && currentUserId.equals("" + user.userId)) {
                    UserInfo2 userInfo = findUser("" + user.userId);
                    SongInfo2 songInfo = findSongInfo(queueSong);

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

                UserInfo2 userInfo = findUser("" + user.userId);
                SongInfo2 songInfo = findSongInfo(queueSong);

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
            // sortedIds gets the same removal in both blocks. A second removal of an absent id
            // just returns false.
            currentSong.getSortedIds().remove("" + user.userId);
        }

        if (currentSong != null && queueSong != null && user != null && user != null&&  currentSong.getTimestamp() == queueSong.iid
                && currentSong.getBlockedIds() != null) {//禁止
            currentSong.getBlockedIds().remove("" + user.userId);
            currentSong.getSortedIds().remove("" + user.userId);
        }

        // Only a self-exit by the current user resets the local mute and the link-mic state.
        if (user != null && user.userId > 0 && byUser != null
                && byUser.userId == user.userId  && currentUserId != null&& user.userId == Long.parseLong(currentUserId)) {
            setMuteLocal(false);
            updateLinkMicState(false, currentUserId);
        }

        mainHandler2.post(() -> notifyExitLink(user, queueSong, byUser));
    }

    @Override
    public void onFailed(int aErrCode, String msg) {
        AppLog.logKlog("*************onFailed:" + aErrCode);
        AppLog.logKlog("AutoReconnect++++>>> LiveManager onFailed() aErrCode:"+aErrCode+",msg:"+msg);
        if ((aErrCode == 2 || aErrCode == 1) && streamUrl != null) {
             // inTime is the entry attempt's duration in milliseconds. For example, a startTime of
             // 10000 and a failure at 13500 report inTime=3500.
             clock.endTime=System.currentTimeMillis();
            long inTime=clock.endTime- clock.startTime;

            String content = "userId=" + currentUserId + "&roomId=" +
                    getCurrentSingerId() +
                    "&url=" + streamUrl + "&type=onEnterTimeOut" + "&inTime=" + inTime;

            ReportManager.getInstance().reportKLiveAsync(content);
        }

        // For codes 1 and 2, a positive klineIndex schedules checkInRoomAndReconnect on a Timer
        // thread after 150 ms and returns early. Neither the chat notice nor notifyDisconnected is
        // sent for that failure.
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
        // The system prefix is added only when msg does not already contain it, so it never
        // appears twice.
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

    @Override
    public String onGetBgMusicFileNameCallBack(String s) {
     // The file name is looked up in audioPlayer2's store and resolved to a display name.
     return    resolveNickname(audioPlayer2.findInStore(s));
    }

    @Override
    public void onGetSongCount(short count) {
        if (count  >= 1) {
            if (roomStateListener != null && pendingSong != null) {
                mainHandler2.post(()-> updateSongStatus(count));
            }
            return;
        }

        // A count below 1 requires pendingSong to be set. A singType of 0 takes the addSongNormal
        // path.
        if (pendingSong.getSingType()==0) {

            addSongNormal(pendingSong);

        } else {

            addSongToNormal(pendingSong);

        }

    }

    @Override
    public String onGetSongFileName(QueueSong queueSong) {
        AppLog.getInstance().logDebug("*****************onGetSongFileName");
        SongInfo2 songInfo = findSongInfo(queueSong);
        return getSongPath(songInfo);
    }

    @Override
    public boolean onGetSongModeIsSys(QueueSong queueSong) {
        SongInfo2 songInfo = findSongInfo(queueSong);
        // An unknown song is reported as not system mode.
        return songInfo != null && songInfo.isMvState();
    }

    @Override
    public void onGiveupSing(QueueSong queueSong) {
        SongInfo2 songInfo = findSongInfo(queueSong);
        if (queueSong != null && songInfo != null
                  && currentUserId.equals(String.valueOf(queueSong.userId))
                && getRoomInfo()!= null) {

            int songType = songInfo.getSourceType();

            // For source type 3, "-1" is sent as the song id.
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

            if(isErpPhoneSet()){
                erBack =1;
            }

            String str = "userId=" + currentUserId + "&roomId=" +
                    getCurrentSingerId() + "&type=onGiveupSing" +
                    "&songTime=" + songTime + "&songId=" + songId + "&songType=" + songType +
                    "&has_ear=" + has_ear + "&erBack=" + erBack;

            ReportManager.getInstance().reportKLiveAsync(str);
        }

        // The song is given up even when the report above is skipped.
        giveUpSong(queueSong);
    }

    @Override
    public int onHostMicGetSongDuration(QueueSong queueSong) {
        SongInfo2 songInfo = findSongInfo(queueSong);
        if (songInfo != null) {
            // The cast truncates, so 215.9 becomes 215. An unknown song returns 0.
            return (int) songInfo.songTime;
        }
        return 0;
    }

    @Override
    public void onHostModeGiveupSing(QueueSong queueSong) {
        // Host-mode events go to the activity's lrcSender. They are dropped when either the
        // activity or the sender is absent. The callbacks below follow the same rule.
        if(liveActivity!=null) {
            HostModeListener hostModeListener = liveActivity.lrcSender;
            if (hostModeListener != null) {
                hostModeListener.onGiveupSing(queueSong);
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



    @Override
    public void onKeyChanged(byte aKey) {//变音
        // 延迟更新
        mainHandler2.postDelayed(() -> updateKeyState(), 100);
        AppLog.getInstance().logDebug("*****************onKeyChanged:" + aKey);
        if (isSelfModerator()) {
            AppLog.getInstance().logDebug("*****************onKeyChanged2");
            setKeyShift(aKey);
        }
    }

    @Override
    public void onLmAllMicMute(QueueUser srcUser, QueueUser dstUser, boolean onOff, boolean onOff2) {//连麦开关  全员或单个
        AppLog.logKlog("onLmAllMicMute : b麦克风开关(" + onOff + ") b1-全员操作(" + onOff2 + ")");

        // onOff means the mic is allowed, so the stored mute value is its inverse (1 when off).
        // onOff2 selects the whole room over a single user.
        if (onOff2) {
            // 全员禁麦
            ArrayList<String> blockedIds = null;
            // In whole-room mode, only ids in the current song's blocked list are updated. With no
            // current song nothing changes and no UI refresh is posted.
            if (currentSong != null) {
                blockedIds = currentSong.getBlockedIds();
            }
            if (blockedIds != null) {
                for (int i = 0; i < blockedIds.size(); i++) {
                    String uid = blockedIds.get(i);
                    if (uid.equals(currentUserId)) {
                        applyMute(!onOff);
                    }
                    chatStore.setMicMuted(uid, !onOff ? 1 : 0);
                    chatStore.setMuted(!onOff,uid);
                }
                if (liveActivity != null) {
                    liveActivity.runOnUiThread(()-> onAllMicMuteChanged());
                }
            }
        } else {
            // 单人禁麦
            if (dstUser != null) {
                if (currentUserId != null
                        && dstUser.userId == Long.parseLong(currentUserId)) {
                    applyMute(!onOff);
                }

                String uid= String.valueOf(dstUser.userId);
                chatStore.setMicMuted(uid, !onOff ? 1 : 0);
                chatStore.setMuted(!onOff,uid);

                if (liveActivity != null) {
                    liveActivity.runOnUiThread(()-> showNotice(uid));
                }
            }
        }
    }


}
