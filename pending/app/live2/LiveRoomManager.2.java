package app.live2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import androidx.fragment.app.FragmentActivity;

import app.listener2.ItemActionListener;

import app.live.adapter.LiveMicListener;

import com.app.hero.model.RoomModel;
import com.app.hero.ui.R;
import com.app.hero.ui.context.ActivityStackManager;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.page.live.LiveActivity;
import com.welrafen.okelive.OkeLiveListener;
import com.welrafen.okelive.QueueSong;
import com.welrafen.okelive.QueueUser;

import app.emoji.bean.SongItem2;

import app.ui.dialog.DialogResultListener;
import app.ui.dialog.IosAlertDialog;

import app.dialog2.LevelUpAlertDialog;
import app.dialog2.WaitSongDialog;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.concurrent.locks.ReentrantLock;

import app.gift2.BannerConfig;
import app.gift2.DialogConfig;
import app.gift2.GiftMessage;
import app.gift2.RoomDetail;
import app.gift2.SongInfo2;
import app.gift2.SongList;
import app.gift2.UserInfo2;
import org.json.JSONException;
import org.json.JSONObject;

import app.report.ReportManager;

import cache.LruCache2;
import app.download2.AccountDbManager;
import app.download2.SongDownloadManager;
import app.download2.SongListManager;

import app.net.NetworkClient;

import app.util2.AppLog;
import app.util2.AppUtils;
import app.util2.ByteUtils;
import app.util2.DataCacheUtil;
import app.util2.ImageUtils;
import app.util2.PrefsHelper;

import app.gift3.ChatStore;
import app.gift3.HostBgMusicManager;
import app.gift3.SingStateListener;
import app.gift3.SpeechLyricsProcessor;

import app.model2.ChatBan;
import app.model2.MediaItem;
import app.model2.VolumeMonitor;
import app.model3.Settings2;

import app.lyric.SpeechTaskManager;
import app.room.callback.RoomStateListener;
import app.splash.SplashAdLoader;
import app.task.WeakAsyncTask;

public abstract class LiveRoomManager extends SpeechLyricsProcessor implements OkeLiveListener{

    /**
     * Static, so the value is shared by every instance.
     */
    private static int songWhat;
    private static int defaultWhat = 1;
    private final byte[] syncLock = new byte[0];
    private final long createTime;
    private final long roomTimestamp;
    private final byte mode;
    private final int maxCount;
    private String currentKey;
    public SongList nextSong;
    private SongInfo2 currentSongInfo;
    public RoomModel roomModel;
    private NetworkClient networkClient;
    private final Handler mainHandler2;
    private boolean destroyed;
    private int voteCount;
    private RoomStateListener roomStateListener;
    private ItemActionListener liveOverlay;
    private LiveMicListener dataListener;
    private SongList currentSong;
    private WaitSongDialog player;
    private IosAlertDialog tipDialog;
    private HashMap<Long, String> userNames;
    private LruCache2<String, UserInfo2> userCache;
    private Hashtable<String, Settings2> giftMap;
    private ChatStore chatStore;
    private HostBgMusicManager bgMusicManager;
    private SingStateListener karaokePlayer;
    private final ArrayList<QueueUser> audienceList;
    private final ReentrantLock queueLock;
    private int lastPosition;
    public String currentUserId;

    private void reportNextSong(QueueSong bean, GiftMessage message, SongInfo2 info, QueueUser user) {
        if (roomStateListener != null) {
            roomStateListener.onAdminAdded(buildCurrentSong(bean), message);
        }
        //自动删歌
        if (currentUserId != null && currentUserId.equals(info.getLiveId()) && user != null && user.userId > 0 && isInMicList(user.userId + "") && !(currentUserId.equals(user.userId + ""))) {
            showDeleteSongDialog();
        }
        if (currentUserId != null && currentUserId.equals(info.getLiveId()) && getRoomInfo() != null) {
            VolumeMonitor limits = getRoomInfo().limits;
            int vo = 0;
            int novo = 0;
            if (limits != null) {
                novo = limits.getQuietCount();
                vo = limits.getLoudCount();
            }
            int sType =  info.getSourceType(); // 类型
            // Source type 3 is reported with songId -1 instead of its own id.
            String songId = sType == 3 ? "-1" : info.getSongId(); // 音乐id
            LiveRoomManager manager = LiveRoomManager.getInstance();
            double songTime = manager.getSongDuration(info); // 歌曲实际时间
            // singTime comes from lastPosition, and the score is always sent as 80.
            String reportData = "userId=" + currentUserId + "&roomId=" + getCurrentSingerId() +
                    "&type=onNextSong" + "&singTime=" + lastPosition +
                    "&songTime=" + songTime + "&iid=" + info.getCreateTime() + "&songId=" + songId
                    + "&songType=" + sType + "&score=80" + "&vocalCount=" + vo + "&noVocalCount="
                    + novo +
                    "&has_ear=" + (SplashAdLoader.getInstance().adShown ? 1 : 0) + "&erBack="
                    + (isErpPhoneSet() ? 1 : 0);
            // The operator id is added only for a real user with a positive id.
            if (user != null && user.userId > 0)
                reportData = reportData + "&opUID=" + user.userId;
            // Metrics are appended once and then cleared, so the next report does not repeat them.
            SpeechTaskManager.TaskMetrics ref = (SpeechTaskManager.TaskMetrics) getMetricsRef().get();
            if (ref != null) {
                reportData = reportData + "&ss=" + ref.getMetricState() + "&gc=" + ref.getNeedTaskCount() + "&nc=" + ref.getLineCount() +"&sc="+ref.getMetricLineCount()+ "&sv=" + String.format("%.2f", Double.valueOf(ref.getMetricTime()));
                getMetricsRef().set(null);
            }
            ReportManager.getInstance().reportKLiveAsync(reportData);
        }
    }

    private void stopCountdown() {
        if (karaokePlayer != null) {
            karaokePlayer.onStop();
        }
    }

    private void applyReqLmInfo(QueueSong bean, SongList song) {
        // Lists are copied only when the queue entry's iid is non-zero and equals the song
        // timestamp. A count of 0 selects the link-mic lists, any other count the chorus lists.
        if (bean != null && song != null && bean.iid != 0 && bean.iid == song.getTimestamp()) {
            if (song.getCount() == 0) {
                song.setAllowedIds(toUserIds(bean.reqLmUsers));
                song.setBlockedIds(toUserIds(bean.lmUsers));
                song.rebuildSortedIds();
                song.setTotal(bean.maxLmCount);
                song.setEnabled(bean.lmSwitch);
            } else {
                song.setExcludeIds(toUserIds(bean.reqChorusUsers));
                song.setIncludeIds(toUserIds(bean.chorusUsers));
                song.mergeIds();
                song.setOffset(bean.maxChorusCount);
            }
        }
    }
    /**
     * 获取缓存用户信息
     */
    private UserInfo2 getCachedUser(String userId) {
        // A missing or empty cache returns null without a lookup. A hit returns the result of
        // UserInfo2.copy rather than the cached entry.
        if (userCache == null || userCache.size() <= 0) {
            return null;
        }
        UserInfo2 user = userCache.get(userId);
        return user != null ? UserInfo2.copy(user) : null;
    }
    /**
     * Spins on the calling thread without sleeping until no song is current, no player is set, or
     * the player reports active singing. Only then is stopCountdown posted to the main thread.
     */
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
     * Blank input gives null. Keys map as o to timeout, m to title, hdUrl to message and url to
     * buttonText. Absent or JSON null keys keep the defaults. Malformed JSON still returns a
     * non-null config with default fields.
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

        // bean is used without a null check; singType 0 fills the link-mic lists, any other value
        // the chorus lists.
        if (info2.getSingType() == 0) {
            info2.setDubList(toUserIds(bean.reqLmUsers));
            info2.setAccompanyList(toUserIds(bean.lmUsers));
            info2.rebuildAllDubList();
            info2.setPlayType(bean.maxLmCount);
        } else {
            info2.setVocalList(toUserIds(bean.reqChorusUsers));
            info2.setTrackList(toUserIds(bean.chorusUsers));
            info2.rebuildAllTrackList();
            info2.setPlayCount(bean.maxChorusCount);
        }
    }
    private void setMicEnabledForState(int state) {
        // Only state 1 changes the player, switching singing off; other states are ignored.
        if (state == 1 && karaokePlayer != null) {
            karaokePlayer.onSingChanged(false);
        }
    }

    /**
     * 赋值
     */
    private void applySongInfo(SongInfo2 info2, SongList song) {
        if (info2 == null || song == null) {
            return;
        }

        // A create time of 0 means no song is attached, so nothing is copied.
        if (info2.getCreateTime() == 0) {
            return;
        }
        if (info2.getCreateTime() == song.getTimestamp()) {
            // Count is set from the sing type first, so the branch below follows the new type.
            song.setCount(info2.getSingType());
            if (song.getCount() == 0) {
                song.setBlockedIds(chatStore.getUserIds(info2.getAccompanyList()));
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
        // The song name is added only for the current song, and only when a listener exists. The
        // panel is refreshed in either case.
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
        AppLog.logTag("youtube", "Utils.isAppForGround:", AppUtils.isAppForGround, " getMRoomInfo().isSupportYT:", getRoomInfo() != null && getRoomInfo().isSupportYT);
        if (AppUtils.isAppForGround && getRoomInfo() != null && getRoomInfo().isSupportYT) {
            SongInfo2 song = getCurrentRoomSong();
            if (song != null) {
                song.hasVideo();
            }
            AppLog.logTag("youtube", "Youtube歌曲信息不正常");
        }
    }

    private void showPresentSingIfNeeded() {
        if (currentSong != null && currentSong.queueType == SongInfo2.QueueSingType.QueueSingType_Present.getValue()) {
            // In a Present queue with no background music chosen, the first item starts; an empty
            // list leaves music off.
            if (bgMusicManager.getCurrentId() == null) {
                MediaItem item = bgMusicManager.getItem(0);
                if (item != null) {
                    getInstance().changeBackgroundMusic(item.getPath());
                }
            }
        }

    }

    /**
     * 发送消息
     */
    private void refreshChatMessage(GiftMessage message) {
        if (roomStateListener != null) {
            roomStateListener.onUserFollowed(message);
        }
    }

    private void sendPrivateSongMessage(GiftMessage message) {
        LiveRoomManager self = this;
        // sendChatMessage runs in the background and its result is passed to sendIfActive with the
        // same message.
        WeakAsyncTask.factory.with(this).background(manager -> {
            return sendChatMessage(message, manager);
        }).onResult((manager, result) -> {
            self.sendIfActive(message, manager, result);
        }).execute();
    }

    /**
     * 根据JSON处理消息
     */
    private GiftMessage parseSongMessage(String msg, QueueUser bean) {
        GiftMessage message = null;
        // Null input gives null. A missing sender id falls back to the queue user's id, or "0"
        // without one.
        if (msg == null) {
            return null;
        }
        try {
            message = GiftMessage.parse(msg);
            if (message != null) {
                if (message.getUserId() == null) {
                    message.setUserId(bean != null ? (bean.userId + "") : 0 + "");
                }
                // Type 2 gifts without a URL get URL, time and name from the gift map by gift id.
                // Entries not in the map stay as parsed.
                if (message.getType() == 2) {
                    if (message.getGiftUrl() == null ) {
                        if(message.getGiftId() != null) {
                            AppLog.getInstance().logDebug("需要更新礼物图片地址...... " + message.getGiftUrl());
                            loadGiftMap();
                            if (message.getGiftId() != null && giftMap != null && giftMap.size() > 0) {
                                Settings2 info = giftMap.get(message.getGiftId());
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
            // Errors are swallowed; the message is returned as far as it was filled in, or null if
            // parsing failed.
            e.printStackTrace();
        }

        return message;
    }
    /**
     * 发送公聊消息
     */
    private void postChatMessage(GiftMessage message) {
        // Blank or null content is never posted to the chat.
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
        // what stays defaultWhat unless a song with a non-blank id is found. The download queue is
        // searched before the song list.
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

    private static void showSongDialog(Activity act, String msg, String icon) {
        LevelUpAlertDialog dialog = new LevelUpAlertDialog((FragmentActivity) act, msg, icon);
        dialog.showOnce();
    }

    /**
     * 发送或排队消息
     */
    private void sendOrQueueMessage(GiftMessage message) {
        // Without speak permission the message is not sent. It is forwarded as a style 4 banner,
        // and the same banner is handed to the overlay's remove callback.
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
     * Packet layout is head byte, size, data. Types other than 1 then append time byte, width and
     * height, so length = head + size + data + time + width + height. Type 1 stops after data.
     */
    private byte[] buildImageBytes(int type, String path, int time) {
        int t2 = 0;
        // Only type 1 sends the stored file bytes as read; every other type is decoded to a bitmap
        // and re-encoded as PNG.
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
            data = DataCacheUtil.Storage.readDecryptedBytes(path);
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
            // Width and height are read and the PNG bytes taken before the bitmap is recycled.
            AppUtils.recycleBitmap(bitmap);
        }


        // The time byte is always built but only counted and copied for the bitmap path.
        byte[] timeBytes = ByteUtils.intToOneByte(time, false);
        length = length + sizeBytes.length;
        length = length + data.length;
        if (t2 == 0) {
            length = length + timeBytes.length;
            length = length + widthBytes.length;
            length = length + heightBytes.length;
        }
        // The copy order below must match the order in which length was summed, or the array size
        // and the offsets disagree.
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
        if (roomStateListener != null) {
            roomStateListener.onUserFollowed(msg);
        }
    }

    /**
     * 构建用户消息，按设置异步发送或直接发送
     */
    private void sendUserMessage(String content, String receiverId, String receiverName, String receiverExtra, int receiverLevel, boolean async) {
        if (getRoomInfo() != null) {
            GiftMessage message = new GiftMessage();
            message.setMsgKind("1");
            message.setSenderId(currentUserId);
            message.setSenderName(getRoomInfo().nickName);
            message.setType(4);
            message.setUserId(receiverId);
            message.setReceiverName(receiverName);
            message.setReceiverExtra(receiverExtra);
            message.setMsgContent(content);
            ArrayList<String> names = new ArrayList<String>();
            names.add(getRoomInfo().nickName);
            names.add(receiverName);
            message.setKeyArrays(names);
            ArrayList<String> colors = new ArrayList<String>();
            // Colors are red for mic list members and blue otherwise. Entries are sender first,
            // then receiver, matching the index order of the name, link and level lists.
            if (getInstance().isInMicList(currentUserId)) {
                colors.add("255|0|0");
            } else {
                colors.add("0|0|255");
            }
            if (getInstance().isInMicList(receiverId)) {
                colors.add("255|0|0");
            } else {
                colors.add("0|0|255");
            }
            message.setKeyColorStrArrays(colors);
            ArrayList<String> linkKeyArrays = new ArrayList<String>();
            linkKeyArrays.add(currentUserId);
            linkKeyArrays.add(receiverId);
            message.setLinkKeyArrays(linkKeyArrays);
            ArrayList<Integer> levels = new ArrayList<Integer>();
            levels.add(Integer.valueOf(getRoomInfo().level));
            levels.add(Integer.valueOf(receiverLevel));
            message.setUserlvArrays(levels);
            // The background path is taken only when async is asked for and ChatBan is active.
            if (async && ChatBan.instance.isActive()) {
                sendPrivateSongMessage(message);
            } else {
                sendOrQueueMessage(message);
            }
        }
    }


    /**
     * 是否存在点单列表
     */
    private boolean isUserInQueue(String userId) {
        // A null id is never in the queue; otherwise subItems is scanned in order until the first
        // match.
        if (userId == null) {
            return false;
        }

        if (getRoomInfo() != null) {
            ArrayList<UserInfo2> users = getRoomInfo().subItems;
            if (users != null && users.size() > 0) {
                for (int i = 0; i < users.size(); i++) {
                    UserInfo2 user = users.get(i);
                    if (userId.equals(user.getUserId())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 刷新系统消息
     */
    private void refreshSystemMessage(GiftMessage msg) {
        if (roomStateListener != null) {
            roomStateListener.onUserFollowed(msg);
        }
    }


    /**
     * 显示删除歌曲弹框
     */
    private void showDeleteSongDialog() {
        // No dialog is built after destroy. Once the prompt is shown, any open wait dialog is
        // dismissed.
        if (destroyed) {
            return;
        }
        tipDialog = new IosAlertDialog(ActivityStackManager.getInstance().getTopActivity(),new DialogResultListener() {
            @Override
            public void onResult(int ret) {

            }

        });

        tipDialog.setCancelable2(false);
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
        GiftMessage msg = new GiftMessage();
        msg.setType(0);
        msg.setUserId(songInfo.getLiveId());
        String name = songInfo.getLiveUserName();
        if (name == null) {
            UserInfo2 user = findUser(songInfo.getLiveId());
            if (user != null) {
                name = user.getNickName();
            }
        }
        // Name falls back from the live user name to the looked-up nickname, then to a fixed
        // default.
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
        boolean inList = false;
        // Null ids or an empty include list always give false.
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
        if (roomStateListener != null) {
            // Score is count times time; 10 gifts with time 5 give 50. A null or non-numeric field
            // throws NumberFormatException, and a very large product wraps around.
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
        if (roomStateListener != null) {
            GiftMessage seatMsg = buildSeatSystemMessage(userInfo2, songInfo, R.string.live_room_link_microphone_request_msg_for_pub);
            roomStateListener.onUserMicOn(seatMsg);
        }
    }

    /**
     * The map is created on first use; a later name for the same id replaces the earlier one.
     */
    private void cacheNickname(long userId, String nickName) {
        if (userNames == null) {
            userNames = new HashMap<>();
        }
        userNames.put(userId, nickName);
    }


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
        // Returns null for null input, when toJson yields null, or when encoding fails.
        if (songInfo == null)
            return null;
        if (getRoomInfo() != null) {
            // The given songInfo is changed in place: room owner, title, level and lock state are
            // stored in its fashion show fields before serializing.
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
        if (roomStateListener != null) {
            // Gifts with a buy type use isNearEnd; plain gifts use checkKtvUserState.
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
        if (roomStateListener != null) {
            roomStateListener.onSpecifySing(message);
            if (info.getLiveId().equals(currentUserId) && getRoomInfo() != null) {
                String songId = info.getSourceType() == 3 ? "-1" : info.getSongId();
                double songTime = getInstance().getSongDuration(info);
                String reportData = "userId=" + currentUserId + "&roomId=" + getCurrentSingerId() +
                        "&type=onSpecifySing" + "&songTime=" + songTime + "&songId=" + songId
                        + "&songType=" + info.getSourceType();
                ReportManager.getInstance().reportKLiveAsync(reportData);
            }
        }
        String userId = currentUserId;
        // The wait dialog is for the singer, a chorus member from the track list (singType 1), or
        // a link-mic member from the accompany list (singType 0). It is never shown once
        // destroyed.
        if ((userId != null && userId.equals(info.getLiveId())
                || info.getSingType() == 1 && info.getTrackList() != null && info.getTrackList().contains(currentUserId)
                || info.getSingType() == 0 && info.getAccompanyList() != null && info.getAccompanyList().contains(currentUserId))
                && !destroyed) {
            // The length limit applies only to users not on the mic list and to queues other than
            // Present. It also applies only to songs without video, or with video and videoFlag 1.
            if (!isInMicList(currentUserId) && info.queueType != SongInfo2.QueueSingType.QueueSingType_Present.getValue()
                    && (!info.hasVideo() || info.hasVideo() && info.videoFlag == 1)) {
                double songTime = getSongDuration(info);
                // && binds tighter than ||, so a duration of 0 or less is rejected even when there
                // is no room info. Room info is only needed for the maximum length test.
                if (getRoomInfo() != null && songTime > getRoomInfo().maxSongDuration || songTime <= 0.0) {
                    showAlertDialog(ActivityStackManager.getInstance().getTopActivity(), AppUtils.getStringRes(R.string.add_song_exceed_len));
                    getInstance().cancelSongRequest();
                    return;
                }
            }
            if (getRoomInfo() != null && getRoomInfo().hasFashionShow()) {
                player = new WaitSongDialog(ActivityStackManager.getInstance().getTopActivity(), getRoomInfo().getRoomTitle(),
                        getRoomInfo().getRoomOwner(), getRoomInfo().getRoomLevel(), getRoomInfo().isRoomLocked());
            } else {
                player = new WaitSongDialog(ActivityStackManager.getInstance().getTopActivity());
            }
            player.show();
        } else {
            AppLog.logInfo("isExit :" + destroyed + " loginId:" + currentUserId);
        }
    }

    /**
     * 排麦，检查歌曲时长后进入直播间
     */
    private void requestSing(Activity activity, SongInfo2 info) {
        if (info == null) {
            showAlertDialog(activity, "并未获取到歌曲信息");
            return;
        }
        // A zero duration is filled in once so the limit check below has a value.
        if (info.songDuration == 0.0) {
            info.songDuration = getSongDuration(info);
        }
        int queueType = info.queueType;
        SongInfo2.QueueSingType present = SongInfo2.QueueSingType.QueueSingType_Present;
        // Present-queue songs are neither saved to the song list nor downloaded.
        if (queueType != present.getValue()) {
            SongListManager.getInstance().saveSongData(info.toSongData());
        }
        if (info.queueType != present.getValue()) {
            SongDownloadManager.getInstance().requestDownload(info.getSongId());
        }
        // Same length rule as in handleSpecifySing. It runs after saving and downloading, so a
        // rejected song has still been saved and queued for download.
        if (!isInMicList(currentUserId) && info.queueType != present.getValue()
                && (!info.hasVideo() || info.hasVideo() && info.videoFlag == 1)
                && (getRoomInfo() != null && info.songDuration > getRoomInfo().maxSongDuration || info.songDuration <= 0.0)) {
            showAlertDialog(activity, AppUtils.getStringRes(R.string.add_song_exceed_len));
            return;
        }
        AppLog.logInfo("非游戏模式排麦");
        handleSongCount(info);
        Intent intent = new Intent(activity, LiveActivity.class);
        // These are the Intent clear-top and single-top flags, so an existing LiveActivity is
        // brought forward instead of stacked again.
        intent.setFlags(67108864);
        intent.addFlags(536870912);
        activity.startActivity(intent);
    }

    private void notifyGiftEffect(GiftMessage message) {
        if (roomStateListener != null) {
            roomStateListener.onGiftEffect(message, checkKtvUserState(AppUtils.parseIntSafe(message.getGiftCount()), message.getGiftId()));
        }
    }

    /**
     * 开始计票，延时后票数不足时调用pausePlayback
     */
    private void startSkipCheck(String userId) {
        // Votes reset on every call, including when the auto skip conditions below fail, so a new
        // song always starts counting from zero.
        voteCount = 0;
        if (getRoomInfo() != null && getRoomInfo().autoSkipEnabled && userId != null
                && userId.equals(AccountDbManager.getInstance().getUserId())
                && (getRoomInfo().autoSkipMode == 1 || getRoomInfo().autoSkipMode == 2)) {
            // autoSkipDelay is in seconds and postDelayed takes milliseconds; a delay of 30
            // becomes 30000.
            int delay = getRoomInfo().autoSkipDelay * 1000;
            SongList song = currentSong;
            if (song == null) {
                return;
            }
            // Captured now so the delayed check can tell whether the song changed meanwhile.
            long songTimestamp = song.getTimestamp();
            mainHandler2.postDelayed(new Runnable() {
                @Override
                public void run() {
                    RoomDetail roomInfo = LiveRoomManager.this.getRoomInfo();
                    // Only acts if the same song is still current, matched by the timestamp
                    // captured before posting. If another song has started during the delay, the
                    // check is dropped.
                    if (roomInfo != null && songTimestamp == LiveRoomManager.this.currentSong.getTimestamp()) {
                        int threshold = roomInfo.autoSkipThreshold;
                        int skipMode = roomInfo.autoSkipMode;
                        // Mode 2 compares the raw vote count with the threshold; mode 1 treats the
                        // threshold as a percentage of the audience.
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
}
