package app.live2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import api.RoomApi;
import app.emoji.bean.RawResponse;
import cache.LruCache2;
import com.app.hero.model.RoomData;
import com.app.hero.ui.R;
import com.app.hero.ui.context.ActivityStackManager;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.live.LiveMainActivity;
import com.app.hero.ui.live.complement.SongLyricFetcher;
import com.app.hero.ui.page.live.utils.LevelHolder;
import com.welrafen.okelive.OkeLive;
import com.welrafen.okelive.OkeLiveListener;
import com.welrafen.okelive.QueueSong;
import com.welrafen.okelive.QueueUser;
import app.core.CurrentUser;
import app.ui.dialog.IosAlertDialog;
import app.download.FileDownloader;
import app.figure.FigureDialog;
import helper.RoomHelper;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;
import kotlin.Unit;
import app.room.callback.RoomStateListener;
import app.room.callback.TimerListener;
import app.download2.LoginManager;
import app.lyric.SpeechTaskManager;
import app.gift2.GiftMessage;
import app.gift2.SongInfo2;
import app.gift2.SongList;
import app.gift2.UserInfo2;
import app.model2.VolumeMonitor;
import app.net.NetworkClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import popup.LivePopupDialog;
import app.report.ReportManager;
import app.gift3.BlacklistManager;
import app.gift3.LotteryManager;
import com.app.hero.model.RoomIdHolder;
import room.RoomUserStore;
import app.splash.SplashAdLoader;
import stream.LiveStreamer;
import svga.SvgaDrawable;
import app.util2.AppLog;
import app.util2.AppUtils;
import app.util2.DataCacheUtil;
import util.JsonUtil;
import app.util2.PrefsHelper;
import app.util2.TextUtil;
import app.util2.ToastDialogHelper;

/**
 * Room controller that reacts to OkeLive queue callbacks and keeps the singer, mic queue, chat
 * notices and reports in step. Server permission checks run off the main thread and hand their
 * result back to it.
 */
public abstract class LiveRoomManager extends RoomIdHolder implements OkeLiveListener
{
    private static LiveRoomManager instance;
    public static boolean autoReconnectEnabled = true;
    private static int activeCount;
    LotteryManager lotteryManager;
    private FigureDialog figureDialog;
    private final byte[] syncLock = new byte[0];
    private final long joinTimeout;
    private final long exitTimeout;
    private final long heartbeatInterval;
    private final int maxRetryCount;
    private final int maxQueueSize;
    private String roomKey;
    private SongInfo2 pendingSong;
    public RoomData roomData;
    private NetworkClient networkClient;
    private final Handler mainHandler2;
    private boolean destroyed;
    private boolean connected;
    private int errorCount;
    private long lastTime;
    private boolean paused;
    private OkeLive okeLive;
    private RoomStateListener roomStateListener;
    private TimerListener timerListener;
    private LiveStreamer streamer;
    private ArrayList<SongInfo2> queueItems;
    private final ArrayList<UserInfo2> roomUsers;
    private SongList currentSong;
    private LivePopupDialog popupDialog;
    private LiveMainActivity liveActivity;
    private LevelManager queueManager;
    private HashMap<Long, String> userNames;
    private LruCache2<String, SvgaDrawable> fileCache;
    private LruCache2<String, UserInfo2> userCache;
    private RoomHelper roomHelper;
    private RoomUserStore roomUserStore;
    private ReentrantLock bitmapLock;
    public int currentSongIndex;
    public float accompanyVolume;
    private Handler mainHandler;
    private boolean retrying;
    private boolean failed;
    private int elapsed;
    private final ArrayList<String> downloadingUrls;
    public String currentUserId;

    private void sendMessageToView(GiftMessage message) {
        if (roomStateListener != null) roomStateListener.onUserFollowed(message);
    }

    private void startSong(UserInfo2 userInfo2, String key, GiftMessage message, SongInfo2 info, boolean needShowFashionDialog) {
        SongList songList = currentSong;
        if (roomStateListener != null) {
            if (songList != null) {
                if (userInfo2 != null) {
                    songList.setSourceTag(userInfo2.getHeadDress());
                    songList.sequence = userInfo2.headDressType;
                }
                this.addSongNames(songList.getTagList());
                // The notice text is only rebuilt when the song has included users. Their names
                // are added to the key after a comma, e.g. "Ann" becomes "Ann,Bob,Cy".
                if (songList.getIncludeIds() != null && songList.getIncludeIds().size() > 0) {
                    String includeNames = joinSongNames(songList.getIncludeIds());
                    if (includeNames.length() > 0) {
                        key = key + "," + includeNames;
                    }
                    message.setMsgContent(AppUtils.getStringRes(R.string.system_msg) + key + AppUtils.getStringRes(R.string.start_song) + "《" + info.getSongName() + "》");
                }
                // Local playback is muted only when another user sings a song with video, the room
                // is not all-muted and singMode is not 1. In every other case it is unmuted.
                if (currentUserId != null && !songList.getUserId().equals(currentUserId) && info.hasVideo()) {
                    if (getRoomInfo() != null && getRoomInfo().allMuted) {
                        applyMute(false);
                    } else {
                        if (info.singMode == 1) {
                            applyMute(false);
                        } else {
                            applyMute(true);
                        }
                    }
                } else {
                    applyMute(false);
                }
            } else {
                applyMute(false);
            }

            // Any open figure dialog is closed before a new one is made, so at most one is shown.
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
        // These run even without a listener, so auto-next and the panel still advance in the
        // background.
        scheduleAutoNext(info.getLiveId());
        refreshPanel();
    }


    private void removeUserFromCache(String id) {
        // Null or empty ids are ignored.
        if(id == null || id.length() <= 0)
            return;

        userCache.remove(id);
    }

    private void sendMessageToViewOnce(GiftMessage message) {
        RoomStateListener listener = roomStateListener;
        if(listener != null)
        {
            listener.onUserFollowed(message);
        }
    }

    private void reportSongStop(QueueSong item, GiftMessage message, SongInfo2 info) {
        RoomStateListener listener = roomStateListener;
        if (listener != null) {
            listener.onSongStopped(buildCurrentSong(item), message);
            // The stop report is sent only by the device of the user who sang the song.
            if (currentUserId != null && currentUserId.equals(info.getLiveId())
                    && getRoomInfo() != null) {
                int musicLength, microphoneLength;
                VolumeMonitor volumeMonitor = getRoomInfo().volumeMonitor;
                if (volumeMonitor != null) {
                    musicLength = volumeMonitor.getQuietCount();
                    microphoneLength = volumeMonitor.getLoudCount();
                } else {
                    musicLength = 0;
                    microphoneLength = 0;
                }
                int sourceType = info.getSourceType();
                // Songs with source type 3 are reported with song id "-1" instead of their own id.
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
                        "&erBack=" + (isErpPhoneSet() ? 1 : 0);
                SpeechTaskManager.TaskMetrics speechReportEntity = metricsHolder().get();
                if (speechReportEntity != null){
                    builder=builder+ "&ss=" + speechReportEntity.getMetricState()+ "&gc=" +speechReportEntity.getNeedTaskCount()+ "&nc=" +speechReportEntity.getLineCount()+ "&sc=" +speechReportEntity.getMetricLineCount()+ "&sv=" +String.format("%.2f",speechReportEntity.getMetricTime());
                    // Metrics are cleared after one report so the next song does not send them
                    // again.
                    metricsHolder().set(null);
                }
                ReportManager.getInstance().reportKLiveAsync(builder);
            }
        }
    }

    private void onSongProgress(float seconds) {
        if (AppUtils.notifyEnabled && getRoomInfo() != null && getRoomInfo().allMuted) {
            SongInfo2 info = this.getCurrentRoomSong();
            if (info != null) {
                info.hasVideo();
            }
        }
    }

    private void handleDeleteSongResult(Message result, long songId) {
        // what == 0 means the server allowed the delete. Otherwise obj holds the text to show. The
        // progress dialog is closed either way.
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

    private void deleteSongAsync(long songId, long id2) {
        String key = getCurrentSingerId();
        RoomApi api = new RoomApi();
        // This check blocks, so the caller must be off the main thread. The result is posted back
        // because okeLive and the dialogs are used on the main thread.
        Message result = api.checkDeleteSongPermission(key, songId, id2, 0);
        HeroApplication.postToMainThread(() -> handleDeleteSongResult(result, songId));
    }

    private void onUserRemoved(QueueUser user) {
        RoomUserStore store = roomUserStore;
        if(store != null)
        {
            store.syncMuteStatus(user);
        }
    }

    private void showUserInView(QueueUser user) {
        RoomStateListener listener = roomStateListener;
        if (listener != null) {
            listener.onQueueUpdated(null, user);
        }
    }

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

    private void recordUserTimestamp(String uid) {
        if (uid == null) return;

        String cached = PrefsHelper.getStringPref("KURO_OK_BE_INFO", null);
        if (cached == null) cached = "";

        String roomId = null;
        if (getRoomInfo() != null) {
            roomId = getRoomInfo().roomId;
        }
        // Nothing is recorded without a room id, so the stored value keeps its last state.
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
                    // If the uid maps to an empty array, nothing is added and the stored string is
                    // written back unchanged.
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

    private UserInfo2 parseUserFromQueue(QueueUser queueUser) {
        if(queueUser != null && queueUser.userData != null)
        {
            UserInfo2 userInfo2 = null;
            try
            {
                // The user JSON is read as UTF-8, and the queue's numeric userId replaces any id
                // in it. A parse failure returns null.
                userInfo2 = UserInfo2.fromJson(new String(queueUser.userData, "UTF-8"));
                if(userInfo2 != null)
                {
                    userInfo2.setUserId("" + queueUser.userId);
                    userInfo2.setLevelName(getQueueManager().getLevelName(userInfo2.getUserLiveLevel()));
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
    private void deleteUserAsync(String id) {
        String key = getCurrentSingerId();
        RoomApi api = new RoomApi();
        // parseLong throws NumberFormatException for an id that is not a whole number.
        Message result = api.checkKickPermission(key, Long.parseLong(id));
        HeroApplication.postToMainThread(() -> handleDeleteUserResult(result, id));
    }
    private static void finishLive(LiveMainActivity activity) {
        activity.dismissLoadingDialog();
        activity.finish();
    }

    private static Message sendChatMessage(GiftMessage message, LiveRoomManager manager) {
        Message result = Message.obtain();
        try {
            BlacklistManager.Companion.getInstance().checkBlacklist(message.getUserId());
            // arg1 is 1 when the blacklist check returns normally and 0 when it throws.
            result.arg1 = 1;
        } catch (Exception e) {
            e.printStackTrace();
            result.arg1 = 0;
        }
        return result;
    }

    private void refreshQueueUsers(boolean refreshIds, QueueUser[] users) {
        RoomStateListener listener = roomStateListener;
        if (listener != null) {
            listener.onUserListUpdated(null);
            if (refreshIds) {
                roomStateListener.onIdsUpdated(getPendingIds());
            }
        }

        // The lottery stays only while its reward user is still in the list. An empty user array
        // always dismisses it.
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


    private void sendIfActive(GiftMessage message, LiveRoomManager manager, Message result) {
        // Messages are dropped once the manager is destroyed.
        if (manager.destroyed) return;
        sendOrQueueMessage(message);
    }

    private void sendSongSwitchNotice() {
        SongList songList = currentSong;
        // Sent only by the current singer, and only when the room is in mode 3 with
        // showOnlineCount on.
        if (songList != null && currentUserId != null && currentUserId.equals(songList.getUserId()) && getRoomInfo() != null && getRoomInfo().showOnlineCount && getRoomInfo().roomMode == 3) {
            GiftMessage message = new GiftMessage();
            message.setMsgId("1");
            message.setType(3);

            RoomStateListener listener = roomStateListener;
            if(listener != null)
            {
                // The online count travels in the gift-time field. Without a listener, giftId "0"
                // is set instead.
                message.setGiftTime(String.valueOf(listener.getOnlineCount()));
            }
            else
            {
                message.setGiftId("0");
            }
            message.setMsgContent("");
            sendRoomMessage(message);
        }
    }

    private void addSongNames(ArrayList<String> includeIds) {
       if(includeIds != null && includeIds.size() > 0){
           for(int i = 0; i < includeIds.size(); i++)
           {
               addSongName(includeIds.get(i));
           }
       }
    }

    private Unit onSingMetrics(SpeechTaskManager.TaskMetrics speechReportEntity) {
        if(speechReportEntity!=null){
            // Held until reportSongStop adds them to the stop report.
            metricsHolder().set(speechReportEntity);
            String content="metricState:"+speechReportEntity.getMetricState()+" lineCount:"+speechReportEntity.getLineCount()+" taskCount:"+ speechReportEntity.getNeedTaskCount()+" complateCount:"+ speechReportEntity.getCompleteLineCount()+" metriCount:"+ speechReportEntity.getMetricLineCount();
            AppLog.logChunked("stopSing", content);
        }
        return null;
    }

    private void addSongName(String uid) {
        // Each name goes to the head of roomUsers, so for ids [a, b] the list starts b, a. Ids
        // that are not yet known still get a placeholder entry built from the id alone.
        if(uid != null && uid.trim().length() > 0) {
            UserInfo2 userInfo = findUserById(uid, null);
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
            UserInfo2 userInfo = getRoomUser(song.getLiveId());
            if(userInfo != null){
                reqUserName = userInfo.getNickName();
            }
        }
        if(reqUserName == null){
            // A fixed placeholder name is used when neither the song nor the room user list gives
            // one.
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


        // The current song is cleared only when this give-up refers to it, matched by creation
        // time, or when there is none.
        if(currentSong == null || song.getCreateTime() == currentSong.getTimestamp()){
            clearCurrentSong(song);
            RoomUserStore store = roomUserStore;
            if(store != null){
                store.reset();
            }
        }

        // The dialog and listener are touched on mainHandler2's thread.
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

    private void downloadFile(String targetPath, String url) {
        try {
            // The download goes to a .tmp file and is moved to the target only when resumeDownload
            // returns 1, so a partial file never sits at targetPath.
            String str3 = TextUtil.concat(targetPath, ".tmp");
            int code = new FileDownloader(null).resumeDownload(url, str3);
            if (code == 1) {
                DataCacheUtil.INSTANCE.moveFile(str3, targetPath);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // The url is removed whatever the outcome, so a failed download can be started again.
        downloadingUrls.remove(url);
    }

    private void requestLyrics(long id) {
        OkeLive live = okeLive;
        if (live != null) {
            live.reqLm(id);
        }
        ToastDialogHelper.dismissProgressDialog();
    }

    private void refreshPanel() {
        TimerListener listener = timerListener;
        if(listener != null)
        {
            listener.onStart4();
        }
    }


    private void onRoomTimeout() {
        LiveMainActivity activity = liveActivity;
        // Skipped when the activity is already finishing, so finish is not called twice.
        if(activity != null && !activity.isFinishing()){
            AppLog.logKlog("房间退出超时，直接断开");
            liveActivity.dismissLoadingDialog();
            liveActivity.finish();
        }
    }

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
            sendSongRequest(message.getMsgContent(),revUserId,revUserName,String.valueOf(System.currentTimeMillis()),revUserLevel,false);
        }
    }

    private void updateCurrentSong(QueueSong[] queueSongs) {
        // The current song is replaced only when its count is 0 and the queue has a first entry.
        if (currentSong != null && currentSong.getCount() == 0 &&
                queueSongs != null && queueSongs.length > 0) {
            SongList songList = buildCurrentSong(queueSongs[0]);
            currentSong = songList;
        }
    }

    private String joinSongNames(ArrayList<String> idList) {
        StringBuilder builder = new StringBuilder();
        ArrayList<UserInfo2> users = resolveUsers(idList);
        if (users != null && users.size() > 0) {
            for (UserInfo2 info : users) {
                // Only users that have both an icon and a nickname are named, e.g. "Ann,Bob".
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
        // Users already in the mic list add the song directly, at a position chosen by singType.
        // Others store it as pendingSong and request the song count first.
        if (isInMicList(currentUserId)) {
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
            int level = LevelHolder.instance.getLevel(CurrentUser.Instance.getValue());
            // The level is narrowed to short here.
            onGetSongCount((short) level);
        }
    }

    private void onSongRequestResult(boolean success, Activity activity, SongInfo2 info, RawResponse response) {
        ToastDialogHelper.dismissProgressDialog();
        if (success) {
            startSongPlayActivity(activity, info);
            return;
        }
        // A blank message always gives the generic failure toast, even when the code is 2. Code 2
        // with a message opens the login prompt.
        if (response == null || response.message == null || response.message.trim().length() <= 0) {
            ToastDialogHelper.showFailToast("点歌失败");
        } else if (response.code == 2) {
            LoginManager.getInstance().showLoginOnUiThread(response.message);
        } else {
            ToastDialogHelper.showFailToast(response.message);
        }
    }

    private void requestSongDelete(long songId) {
        int singerId = 0;
        int userId = 0;
        // parseInt and valueOf throw for ids that are not whole numbers or that fall outside int
        // range. A missing id is sent as 0.
        if (getCurrentSingerId() != null) {
            singerId = Integer.parseInt(getCurrentSingerId());
        }
        if (this.currentUserId != null) {
            userId = Integer.valueOf(this.currentUserId);
        }
        boolean permission = new RoomApi().checkLinkMicPermission(singerId, userId);
        if (permission) {
            // Both outcomes go to the main thread. The lyric request closes the progress dialog
            // even when okeLive is null.
            HeroApplication.postToMainThread(() -> requestLyrics(songId));
        } else {
            HeroApplication.postToMainThread(() -> onLinkMicDenied());
        }
    }

    private void startSongRequest(Activity activity, SongInfo2 info) {
        ToastDialogHelper.showLoadingDialog(activity,null);

        // 点歌超时
        mainHandler= new Handler(Looper.getMainLooper());
        // The timeout countdown starts before the server thread, so it is already running when a
        // slow request is still blocked. mainHandler is replaced on every request.
        startTimeoutCountdown(activity, info);

        //正常点歌
        new Thread(() -> requestSongOnServer(info, activity)).start();
    }

    private void requestSongOnServer(SongInfo2 info, Activity activity) {
        AppLog.getInstance().logDebug("正常点歌 1");
        RoomApi roomApi = new RoomApi();
        RawResponse response = null;
        boolean success = true;
        try {
            failed = false;
            info.songTime = getSongDuration(info);
            String singer = info.singer != null ? info.singer : "";
            response = SongLyricFetcher.fetch(roomApi,this.getCurrentSingerId(),info.getSongId(),info.getSongName(),singer, info.songTime, info.getSourceType(),getConfig().visible);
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
            // Cleared at the start of the attempt and set in finally, so it is true once any
            // attempt has finished.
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

    private void sendChatRecord(GiftMessage message) {
        RoomStateListener listener = roomStateListener;
        if(listener != null)
        {
            listener.onUserMicOn(message);
        }
    }

    private SongList buildCurrentSong(QueueSong item) {
        SongInfo2 info = parseSong(item);
        if (info == null) return null;

        SongList songList = new SongList();
        songList.queueRef = info;
        // Fields are first filled from the song itself. A known actor then replaces the name, the
        // level name (only when its level is above 0), the versions and the head dress.
        songList.setTimestamp(info.getCreateTime());
        songList.setDescription(info.getLiveUserName());
        songList.setGroup(info.getSongId());
        songList.setOwnerName(info.getLiveUserIcon());
        songList.setUserId(info.getLiveId());
        songList.setCategory(info.getSongName());
        songList.setPageSize(info.getLrcType());
        songList.setMode(info.getSourceType());

        songList.setTagList(toUserIdList(item.prioirtyUsers));

        songList.setUserInfo(info.getActorUserInfo());
        songList.setCount(info.getSingType());
        songList.skipCount = item.prioirtyCount;
        songList.queueSingType = info.queueSingType;

        LevelManager levelManager = queueManager;
        if (levelManager != null) {
            String sing_version = levelManager.getLevelName(info.getLiveUserKlv());
            songList.setVersionName(sing_version);
        }

        UserInfo2 actor = findUserById(info.getLiveId(), null);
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
        // Applied last, so its values take precedence over the fields set above.
        applyReqLmInfo(item, songList);
        return songList;
    }

    private void handleNextSongResult(Message result) {
        if (result.what == 0) {
            okeLive.nextSong();
        } else {
            IosAlertDialog.showOnUiThread(result.obj.toString());
        }
        ToastDialogHelper.dismissProgressDialog();
    }
}
