package com.app.hero.ui.live;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.viewpager.widget.ViewPager;

import app.live.adapter.HonorListAdapter;
import app.live.adapter.LinkMicAdapter;
import app.live.adapter.LiveMicListener;
import adapter.MemberListAdapter;
import adapter.QueueAdapter;
import app.live.adapter.QuickReplyAdapter;
import app.live.adapter.QuickReplyTypeAdapter;
import com.app.hero.ui.R;
import com.app.hero.ui.chat.photos.PhotoImgsActivity;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.customview.BaseRecyclerView;
import com.app.hero.ui.live.view.MagicVolumeEditor;
import com.app.hero.ui.onlineplayer.OnlinePlayerLrcListView;
import com.welrafen.okelive.QueueUser;
import com.opensource.svgaplayer.SVGAImageView;

import app.live.gift.GiftAnimLayouter;
import app.live.gift.GiftSvgaView;

import panel.BottomPanel;
import panel.BottomPanelListener;

import app.ui.dialog.DialogResultListener;
import app.ui.dialog.IndexSelectListener;
import app.ui.dialog.IosAlertDialog;
import app.ui.dialog.LoadingProgressDialog;

import app.dialog2.GiftEventListener;
import popup.GiftPanelPopup;
import app.dialog2.MessageCallback;
import popup.RoomMenuPopup;

import java.io.File;
import java.util.ArrayList;

import app.reward.RewardPopupPresenter;

import app.gift2.DialogConfig;
import app.gift2.GiftMessage;
import app.gift2.SongExtra;
import app.gift2.SongInfo2;
import app.gift2.SongList;
import app.gift2.UserInfo2;

import app.chat.AudioQueue;
import app.chat.DownloadListener;
import app.chat.RecordListener;
import app.chat.SpeexRecorder;

import app.util2.AppLog;
import app.util2.AppUtils;
import app.util2.DataCacheUtil;
import util.KeyboardWatcher;
import app.util2.PrefsHelper;
import app.util2.ToastDialogHelper;

import app.live2.LevelManager;
import app.live2.LiveRoomManager;
import room.LiveUiHelper;

import karaoke.GiftEffectTracker;
import karaoke.KaraokePlayer;
import app.gift3.LeadSongManager;
import karaoke.LyricSender;
import karaoke.ScorePanel;

import app.talent.widget.FloatingScoreView;
import app.talent.widget.OnAnimationEndListener;

import app.room.callback.GestureListener;
import app.room.callback.ItemListener;
import app.room.callback.RoomStateListener;

import app.network.speedtest.NetworkOptimizer2;
import app.network.speedtest.SpeedTestListener;

import app.dialog3.PosterReloadListener;

import app.listener.SongChangeCallback;

import profile.UserDetailDialog;

import app.model3.Settings2;

import app.error.NetworkException;

import guide.GiftGuideController;

import app.scoreboard.Scoreboard;

import audio.volume.AudioVolumeController;

import svga.SvgaDrawable;

public class LiveMainActivity extends SwipeBackActivity implements GestureDetector.OnGestureListener, View.OnTouchListener,
        View.OnClickListener, Animation.AnimationListener, ViewPager.OnPageChangeListener, RoomStateListener, GestureListener,
        OnAnimationEndListener, PosterReloadListener, MessageCallback, IndexSelectListener, LoadingProgressDialog.CancelCallback,
        GiftEventListener, View.OnKeyListener, ChatDialog.AttentionCallback, ItemListener, PhotoImgsActivity.PhotoSelectListener,
        View.OnLongClickListener, RecordListener, DownloadListener, QuickReplyTypeAdapter.TypeClickListener,
        QuickReplyAdapter.QuickReplyListener, View.OnFocusChangeListener, SpeedTestListener, LiveMicListener,
        LiveNotifier.Listener, SongChangeCallback, MagicVolumeEditor, RewardPopupPresenter.Host, BottomPanelListener {

    private static boolean sRunning;
    private OnlinePlayerLrcListView lrcListView;
    private RelativeLayout lrcContainer;
    private SongList currentSong;
    private NetworkOptimizer2 netCheckTask;
    private LinearLayout topBarLayout;
    private RelativeLayout contentLayout;
    private boolean initialized;
    private final int minLevel;
    private final int ACTION_SEND_CHAT;
    private final int bufferSize;
    private final int maxQueueSize;
    private final int badgeSize;
    private int progressState;
    private int progressValue;
    private int equalizerMode;
    private String userId;
    private String myUserId;
    private LoadingProgressDialog loadingDialog2;
    private IosAlertDialog collectionDialog;
    private IosAlertDialog attentionDialog;
    private IosAlertDialog chatPopup;
    private IosAlertDialog alertDialog;
    private IosAlertDialog confirmDialog;
    private FloatingScoreView chatAdapter2;
    private boolean floatViewShown;
    private RelativeLayout mainLayout;
    private UserDetailDialog userDetailDialog;
    private RelativeLayout headerLayout;
    private BaseRecyclerView messageList;
    private HonorListAdapter listAdapter;
    public MemberListAdapter chatController;
    public QueueAdapter queueAdapter;
    private LinkMicAdapter songAdapter;
    private ArrayList<GiftMessage> chatMessages;
    private ArrayList<GiftMessage> privateMessages;
    private ArrayList<SongExtra> queueSongs;
    private FrameLayout baseRootLayout;
    private RelativeLayout scrollLayout;
    private LiveChallengeTimeView challengeTimeView;
    private LinearLayout inputPanel;
    private LinearLayout bottomBarLayout;
    private TextView followText;
    private TextView memberCountView;
    private ImageView coverImage;
    private boolean chorusEnabled;
    public final int maxMessageCount;
    public final int maxMemberCount;
    public int currentPage;
    private TextView honorTitle;
    private View bottomDivider;
    private RoomMenuPopup menuPopup;
    private int selectedIndex;
    private RelativeLayout animationLayout;
    private RelativeLayout animationFillLayout;
    private KaraokePlayer karaokePlayer;
    private ScorePanel scorePanel;
    public LiveUiHelper liveUiHelper;
    public LyricSender lrcSender;
    private Handler mainHandler;
    private SpeexRecorder voiceRecorder;
    private AudioQueue chatHelper;
    private boolean isCancelling;
    private LinearLayout dialogTopLayout;
    private LinearLayout cancelTipLayout;
    private RelativeLayout chatPublicPanel;
    private RelativeLayout chatPrivatePanel;
    private RelativeLayout dialogCenterLayout;
    private RelativeLayout carPanel;
    private RelativeLayout bannerLayout;
    private KeyboardWatcher keyboardWatcher;
    private ArrayList<String> pendingSongList;
    private boolean keyboardShown;
    private BottomPanel bottomPanel;
    private boolean emojiVisible;
    private ArrayList<GiftSvgaView> giftQueue;
    private boolean connected;
    private GiftPanelPopup giftPopup;
    private GiftGuideController giftGuideController;
    private boolean isOptimizing;
    private TextView coverView;
    private Runnable delayedTask;
    private Handler uiHandler;
    private Runnable refreshTask;

    /**
     * Returns false when leaving needs the user's confirmation, after showing the matching dialog:
     * the leave-confirm dialog while chorus can show, otherwise the honor tip. Returns true when
     * the caller may leave at once.
     */
    public boolean checkLeaveRoom() {
        if(canShowChorus()) {
            showConfirmDialog(1, AppUtils.getStringRes(R.string.leave_live));
            return false;
        } else{
            SongInfo2 song = LiveRoomManager.getInstance().findSongByUserId(myUserId);
            // The honor tip shows only while the current user has a song in the room and the pref
            // is still true. The pref defaults to true.
            if(song != null && PrefsHelper.getBooleanPref("KURO_OK_IS_SHOW_HONOR_DURATION_TIP2", true)) {
                showHonorTip(song.getSongName());
                return false;
            }

        }
        return true;
    }

    @Override
    public void onAnimationEnd2() {
        // The flag is cleared after removal so the floating view can be shown again.
        if(baseRootLayout != null) {
            baseRootLayout.removeView(chatAdapter2);
        }
        floatViewShown = false;
    }

    @Override
    public void onCancel(String dstUid) {
        SongList item = LiveRoomManager.getInstance().getPlayingSong();
        if(item != null){
            String uid2 = item.getUserId();
            // The follow button changes only when the cancelled uid is the current singer.
            if(uid2 != null && uid2.equals(dstUid)){
                showFollowedButton();
            }
        }
    }

    @Override
    public void onActionRequested() {
        onClick(findViewById(R.id.ivKSong));
    }

    /**
     * Only one optimization runs at a time. A repeated call shows the disconnect dialog if the
     * room is not started, or a toast otherwise, and returns.
     */
    public void startNetworkOptimize(boolean stopTimer){
        if(isOptimizing){
            if(!LiveRoomManager.getInstance().isStarted()){
                LiveRoomManager.getInstance().showDisconnectDialog();
            }else{
                Toast.makeText(this, "优化中...", 0).show();
            }
            return;
        }
        isOptimizing = true;
        AppLog.logKlog("######## K歌房开始网络优化");
        ToastDialogHelper.showLoadingDialog(this, () -> clearLogBuffer());
        // Any earlier checker is cancelled before it is replaced, so only one NetworkOptimizer2
        // reports back.
        if(netCheckTask != null) {
            netCheckTask.cancel();
        }
        netCheckTask = new NetworkOptimizer2();
        netCheckTask.start(this);
        if(stopTimer){
            LiveRoomManager.getInstance().stopTimer();
        }
    }

    public void refreshHonorList(){
        ArrayList<UserInfo2> dataList = LiveRoomManager.getInstance().copyUserList();
        honorTitle.setText(String.format(AppUtils.getStringRes(R.string.live_room_title_honor), dataList.size()));
        if(listAdapter != null) {
            listAdapter.setUsers(dataList);
        }
        if(chatController != null){
            chatController.setItems(dataList);
        }
    }

    @Override
    public void onSeatSelected2(GiftMessage msg, int arg1) {
        if(msg != null) {
            // The download URI is the stored header URL followed by the message's rMsgUrl.
            String uri = PrefsHelper.getStringPref("CHAT_REC_VICOE_HEADER_URL", "") + msg.rMsgUrl;
            String recName;
            if(msg.isDownloaded) {
                //已经下载
                recName = msg.localPath;
            } else {
                recName = AppUtils.getChatImagePath(uri,myUserId);
                // Recording the local path on the list item is best effort: any exception here is
                // ignored.
                try{
                    if(chatMessages != null) {
                        chatMessages.get(arg1).localPath = recName;
                    }
                }catch (Exception ignore){}
                if(pendingSongList == null){
                    pendingSongList = new ArrayList<String>();
                }
                // pendingSongList holds each path at most once.
                if (!pendingSongList.contains(recName)) {
                    pendingSongList.add(recName);
                }
            }
            if(chatMessages != null) {
                chatMessages.get(arg1).isPlayed = true;
            }
            // Messages that are already downloaded play from their local path. Others are queued
            // with the computed target path.
            chatHelper.enqueue(uri, recName);
        }
    }

    @Override
    public void onNameChanged2(String arg0, GiftMessage arg1) {
        AppLog.getInstance().logDebug("**************onShowUserInfo");
        // A "-1" id with a type 5 message opens the photo preview, using the first user level or 0
        // when the list is empty. A numeric id loads that user instead.
        if("-1".equals(arg0)&&arg1 != null && arg1.getType() == 5){
            int level = 0;
            if(arg1.getUserlvArrays() != null && arg1.getUserlvArrays().size() > 0){
                level = ((Integer) arg1.getUserlvArrays().get(0)).intValue();
            }
            showPhotoPreview(arg1.getCurrUserCarInfo(), arg1.getSendUserId(), level, null, 2);
        }else if(AppUtils.isNumeric(arg0)) {
            startLoadTask(null, arg0, null, userId);
        }
    }

    /**
     * Uses the live user record when the user is in the room. Otherwise it falls back to fields
     * stored on the song record. Returns early for a null record or a destroyed activity.
     */
    public void bindUserAvatar2(int queueCount, ImageView userAvatar, ImageView headdressArea, SVGAImageView carIcon, SongList record){
        if(record == null || isDestroyed() ) {
            return;
        }
        UserInfo2 item = LiveRoomManager.getInstance().findUserById(record.getUserId(), null);
        if(item != null) {
            String carUrl = item.getHeadDress();
            loadGiftAnimation(carUrl, carIcon, item.headDressType);
            loadUserIcon(item.getIconUrl(), headdressArea);
            LevelManager.fitImageToLevel(userAvatar, LiveRoomManager.getInstance().getLevelOf(item.getAvatarFrame()));
            loadAvatar(item.getAvatarFrame(), userAvatar);
        }else{
            String carUrl = record.getSourceTag();
            loadGiftAnimation(carUrl, carIcon, record.sequence);
            loadUserIcon(record.getOwnerName(), headdressArea);
            int level = record.getPageEnd();
            // A level of 0 or less on the record is treated as absent and derived from the frame
            // name instead.
            if(level <= 0){
                level = LiveRoomManager.getInstance().getLevelOf(record.getVersionName());
            }
            LevelManager.fitImageToLevel(userAvatar, level);
            loadAvatar(record.getVersionName(), userAvatar);
        }
    }

    @Override
    public synchronized void onNoticeReceived(String errorMsg) {
        // Cover loading is deferred by 500 ms on the UI handler.
        uiHandler.postDelayed(() -> loadCoverImage(errorMsg), 500L);
    }

    /**
     * Progress fields are reset even when the dialog is not showing.
     */
    public void hideLoadingDialog(){
        progressValue = 0;
        progressState = 2;
        if (loadingDialog2 != null && loadingDialog2.isShowing()) {
            loadingDialog2.dismiss();
        }
    }

    public void applyLyricToRecorder(String userId) {
        // Only page 5 shows the per-user list that needs refreshing.
        if(currentPage == 5){
            if( songAdapter != null){
                songAdapter.refreshUserById(userId);
            }
        }
    }

    @Override
    public void onPasswordChecked(boolean validateResult, String roomPwd) {
        AppLog.getInstance().logDebug("*****************onRecLrcSucc : "+roomPwd);
        SongList item = LiveRoomManager.getInstance().getPlayingSong();
        // A null or blank password is ignored. A valid one updates room state on a new thread, off
        // the main thread. An invalid one is passed to lrcSender.
        if(item != null && roomPwd != null && roomPwd.trim().length() > 0) {
            if(validateResult) {
                new Thread(() -> updateRoomState(item, roomPwd)).start();
            }else{
                lrcSender.send(roomPwd);
            }
        }
    }

    @Override
    public void resetRoomLayout() {

        // Restores the layout: scrolls to the top, shows the bottom bar, drops the bottom panel
        // reference and returns the message list to wrap content.
        if(scrollLayout != null) {
            scrollLayout.scrollTo(0, 0);
            bottomBarLayout.setVisibility(View.VISIBLE);
            bottomPanel = null;
            ViewGroup.LayoutParams params = messageList.getLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            messageList.setLayoutParams(params);
            setSwipeEnabled(!canShowChorus());
        }
    }

    public void showCancelCollectionDialog(final String srcUid, final String dstUid) {
        IosAlertDialog dialog = new IosAlertDialog(this, new DialogResultListener() {
            @Override
            public void onResult(int index) {
                // Only result index 1 acts. Any other index does nothing.
                if (index == 1) {
                    runInBackground(srcUid, dstUid, 1);
                }
            }
        });
        dialog.setButtons(HeroApplication.getInstance().getResources().getString(R.string.dia_ok_str), HeroApplication.getInstance().getResources().getString(R.string.dia_cancel_str));
        dialog.setTitle(AppUtils.getStringRes(R.string.live_room_cancle_colection));
        dialog.setMessage(AppUtils.getStringRes(R.string.live_room_sure_cancle_colection));
        dialog.show();
    }

    public void showCancelAttentionDialog(String nickName,final String dstUid) {
        IosAlertDialog dialog = new IosAlertDialog(this, new DialogResultListener() {
            @Override
            public void onResult(int index) {
                if (index == 1) {
                    getChatDialog().cancelAttendTask(dstUid,false);
                }
            }
        });
        dialog.setButtons(HeroApplication.getInstance().getResources().getString(R.string.dia_ok_str), HeroApplication.getInstance().getResources().getString(R.string.dia_cancel_str));
        dialog.setTitle(AppUtils.getStringRes(R.string.live_room_cancel_attention));
        dialog.setMessage(AppUtils.getStringRes(R.string.live_room_sure_attention)+nickName+"?");
        dialog.show();
    }

    @Override
    public void onRecorderStateChanged(int action) {
        // checkLeaveRoom may show a dialog as a side effect. Swiping is turned off whenever
        // leaving needs confirmation.
        if(!checkLeaveRoom()){
            setSwipeEnabled(false);
        }
    }

    @Override
    public void onError(String errorCode) {
        voiceRecorder.discardRecording();
        onMaxDurationReached();
    }

    @Override
    public void onParsed2(SvgaDrawable drawable, GiftMessage giftInfo, boolean isMine) {
        if(drawable != null && giftInfo != null && destroyed == false){
            if(!isActivityValid()){
                return;
            }
            GiftEffectTracker.Companion.getInstance().onGiftShown(giftInfo.getGiftId());
            // Animation types 3 and 4 play in the fill layout, with at most one view per gift id
            // in giftQueue. Every other type starts its own layouter, with no duplicate check.
            if(giftInfo.getGiftAnimType() == 3 || giftInfo.getGiftAnimType() == 4){
                boolean giftExists = false;
                for(int i = 0; i < giftQueue.size(); i++){
                    GiftSvgaView view = giftQueue.get(i);
                    if(view.matchesGift(giftInfo.getGiftId())){
                        giftExists = true;
                        break;
                    }
                }

                if(!giftExists){
                    GiftSvgaView view = new GiftSvgaView(this, animationFillLayout, drawable, giftInfo);
                    giftQueue.add(view);
                    view.show((message, giftMsg) -> removeMessageFromList(message, giftMsg));
                }
            }else{
                Settings2 giftItem = null;
                if(giftInfo.getGiftId() != null){
                    giftItem = LiveRoomManager.getInstance().getGiftById(giftInfo.getGiftId());
                }
                new GiftAnimLayouter(this, animationLayout, drawable, giftInfo, isMine, giftItem).start((message, giftMsg) -> sendMessageToHandler(message, giftMsg));
            }

            // Types 3 and 4 also queue a gift view, but only when the gift URL is not blank. The
            // count string is parsed safely.
            if(giftInfo.getGiftAnimType() == 3 || giftInfo.getGiftAnimType() == 4){
                String giftName = giftInfo.getGiftUrl();
                if(giftName != null && giftName.trim().length() > 0) {
                    String cachePath = DataCacheUtil.Companion.getGiftIconPath(giftName);
                    Bitmap bitmap = LiveRoomManager.getInstance().getAvatarBitmap(cachePath);
                    int giftNum = AppUtils.parseIntSafe(giftInfo.getGiftCount());
                    enqueueGiftView(bitmap, giftInfo.getGiftName(), giftInfo.getGiftId(), giftNum);
                }
            }
        }
    }


    @Override
    public void onMessageFrom(UserInfo2 user, String info) {
        // Users in the queue go straight to the join result. Otherwise a prompt names them when
        // info is not blank, or uses the generic text.
        if(user != null && LiveRoomManager.getInstance().isUserInQueue(user.getUserId())){
            handleJoinResult(user, false);
        }else {
            if(info != null && info.trim().length() > 0) {
                showPromptDialog(String.format(AppUtils.getStringRes(R.string.live_room_chat_private_no_in_room), info));
            }else{
                showPromptDialog(AppUtils.getStringRes(R.string.live_room_chat_private_user_no_in_room));
            }
        }
    }

    @Override
    public void onFinished(final String amrPath, final int duration) {
        // Outcomes: a missing file or a duration of -1 ends as if the maximum duration were
        // reached. Zero, or any other non-positive value, shows the too-short image for 500 ms.
        // Only a positive duration is sent.
        File file = new File(amrPath);
        if(file.exists() && duration != -1) {
            if(duration > 0) {
                // The local message is sent before the upload starts, so it appears without
                // waiting for the network.
                sendTextMessage(amrPath, duration);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            DialogConfig config = LiveRoomManager.getInstance().uploadChatFile(1, amrPath, 1);
                            // The system message goes out and the path is remembered only when the
                            // upload returns a config whose timeout is 0. A null config or a
                            // network exception leaves the local message as the only record.
                            if(config != null && config.timeout == 0){
                                sendSystemMessage(amrPath, config.buttonText, duration);
                                if(pendingSongList == null){
                                    pendingSongList = new ArrayList<String>();
                                }
                                if (!pendingSongList.contains(amrPath)) {
                                    pendingSongList.add(amrPath);
                                }
                            }
                        } catch (NetworkException ex) {
                            //网络异常
                        }
                    }
                }).start();
                dismissWarmDialog();
            }else{
                cancelTipLayout.setVisibility(View.GONE);
                dialogTopLayout.setBackgroundResource(R.drawable.too_short);
                // The handler is created for this one delayed dismissal and cleared when it runs,
                // so a non-null mainHandler means the 500 ms too-short tip is still pending.
                mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissWarmDialog();
                        mainHandler = null;
                    }
                }, 500L);
            }
        }else{
            onMaxDurationReached();
        }
        // This runs on every path, including the early too-short and failure branches, so swiping
        // is always restored to match the chorus state.
        setSwipeEnabled(!canShowChorus());
    }


    @Override
    public void onUserListUpdated(ArrayList<UserInfo2> users) {
        // The member count shown is connectState. The first time it turns positive, the loading
        // dialog is dismissed once; the connected flag keeps this from repeating.
        int connectState = LiveRoomManager.getInstance().connectState;
        memberCountView.setText(String.format(AppUtils.getStringRes(R.string.live_room_member_tip), connectState));
        if (!connected && connectState > 0) {
            connected = true;
            dismissLoadingDialog();
        }
    }

    @Override
    public void onTitleChanged(String userId) {
        // Mentions require speak permission. Ids that are not numeric are ignored, and a user no
        // longer in the room gets a warning toast.
        if(!LiveRoomManager.getInstance().checkSpeakPermission()) {
            return;
        }
        if (AppUtils.isNumeric(userId)) {
            String nickName = null;
            UserInfo2 item = LiveRoomManager.getInstance().findUser(userId);
            if(item != null){
                nickName = item.getNickName();
            }
            if (nickName != null) {
                insertAtMention(nickName);
            }else{
                ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.user_is_leaved_room));
            }
        }
    }

    /**
     * Room state is reset and every dialog is dismissed and nulled before super.finish(), so none
     * stays attached to the finishing window.
     */
    @Override
    public void finish() {
        resetRoomState();
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
        if (collectionDialog != null) {
            collectionDialog.dismiss();
            collectionDialog = null;
        }
        if (attentionDialog != null) {
            attentionDialog.dismiss();
            attentionDialog = null;
        }
        if (chatPopup != null) {
            chatPopup.dismiss();
            chatPopup = null;
        }
        if (confirmDialog != null) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }
        if(giftGuideController != null){
            giftGuideController.reset();
            giftGuideController = null;
        }
        if(messageList != null){
            messageList.u();
        }
        if(chatController != null){
            chatController.clearItems();
        }
        liveUiHelper.release();
        LiveRoomManager.getInstance().stopTimer();
        // Detaching from the singleton manager stops it from calling back into this finished
        // activity.
        LiveRoomManager.getInstance().attachActivity(null);
        LiveMainActivity.releaseLiveResources();
        clearPendingSongs();
        AppLog.getInstance().logDebug("******************** liveMainActivity finish");
        super.finish();
    }

    @Override
    public synchronized void onAdminChanged(final GiftMessage giftInfo, final boolean addGift) {
        // Gift effects are dropped while the screen is not resumed or is destroyed. Nothing is
        // queued for later.
        if (destroyed || !resumed || giftInfo == null) return;
        if(!isActivityValid()){
            return;
        }
        //礼物特效
        String giftUrl = giftInfo.getGiftUrl();
        if(giftUrl == null || giftUrl.trim().length() == 0){
            return;
        }
        String cachePath = DataCacheUtil.Companion.getGiftIconPath(giftUrl);
        Bitmap bitmap = LiveRoomManager.getInstance().getAvatarBitmap(cachePath);
        // Count and time are parsed with parseIntSafe, so a missing or non-numeric string does not
        // throw here.
        final int giftNum2 = AppUtils.parseIntSafe(giftInfo.getGiftCount());
        int giftPrice = AppUtils.parseIntSafe(giftInfo.getGiftTime());
        giftInfo.getGiftName();
        Settings2 giftItem = null;
        if(giftInfo.getGiftId() != null){
            giftItem = LiveRoomManager.getInstance().getGiftById(giftInfo.getGiftId());
        }
        // The value is copied to a final local because the lambda below can only capture
        // effectively final variables.
        final Settings2 giftItem2 = giftItem;
        // The lookups run on the calling thread (the method is synchronized). Only the animation
        // itself is posted to the UI handler.
        uiHandler.post(() -> playBitmapAnimation(bitmap, giftNum2, giftPrice, addGift,giftInfo,giftItem2));
    }

    @Override
    public void onSpeakerMoved2(SongList newSong2, GiftMessage obj) {
        AppLog.getInstance().logDebug("************onStopSing");
        // The challenge timer is told about the state change only while it is visible.
        chorusEnabled = false;
        if(challengeTimeView != null && challengeTimeView.getVisibility() == View.VISIBLE) {
            challengeTimeView.setOnLiveState(chorusEnabled);
        }
        resetRoomState();
        dispatchMsg(obj);
        AudioVolumeController.Companion.getInstance().reset();
        dismissLoadingDialog();
        onWcRefresh();
        // The scoreboard refreshes only once no songs remain.
        if(LiveRoomManager.getInstance().getSongList().isEmpty()){
            Scoreboard.Companion.getInstance().refresh();
        }
        scheduleHideRoomInfo();

        if(coverView.getVisibility() == View.VISIBLE){
            coverView.setVisibility(View.GONE);
        }
        if(newSong2 != null){
            LeadSongManager.Companion.onSingStopped(newSong2.getRoomTitle());
        }
    }

    @Override
    public void onQueueUpdated(GiftMessage obj, QueueUser current) {
        dispatchMsg(obj);
        onWcRefresh();
    }

    @Override
    public void onTabPageSelected(int pageIndex) {
        // While the input panel is open, a tap only closes the emoji panel and brings back the
        // keyboard. No list item is opened.
        if(inputPanel.getVisibility() == View.VISIBLE){
            if(emojiVisible){// 附加表情布局显示中...，隐藏表情布局，
                hideEmojiPanel2();
                setInputFocused(false);
            }
            showKeyboardInput();
        }else{
            // What pageIndex refers to depends on currentPage: 4 is the queue display list, 3 is
            // the member list, 2 is queueSongs and 1 is chatMessages. Each branch checks the index
            // against its own list size.
            if(currentPage == 4 && queueAdapter != null){
                if(queueAdapter.getDisplayList().size() > 0 && pageIndex < queueAdapter.getDisplayList().size()) {
                    Object item = queueAdapter.getDisplayList().get(pageIndex);
                    UserInfo2 entity = null;
                    if(item instanceof UserInfo2) {
                        entity = (UserInfo2)item;
                    }else if(item instanceof Long){
                        // Queue entries can be bare ids. For example, 1024L becomes a UserInfo2
                        // whose only field set is userId "1024".
                        long userIdValue = (long)item;
                        entity = new UserInfo2();
                        entity.setUserId("" + userIdValue);
                    }
                    if(entity != null) {
                        showPlayInfo(userId, entity);
                    }
                }
            } else if(currentPage == 3){
                if(chatController != null && chatController.getItems().size() > 0 && pageIndex < chatController.getItems().size()) {
                    UserInfo2 item = (UserInfo2) chatController.getItems().get(pageIndex);
                    showPlayInfo(userId, item);
                }
            } else if(currentPage == 2){
                if(queueSongs != null && queueSongs.size() > pageIndex){
                    // The status is cleared and the adapter refreshed before the chat opens, so
                    // the entry shows as read even if opening fails.
                    queueSongs.get(pageIndex).setStatus(0);
                    updateAdapter();

                    // Any exception while opening the private chat is swallowed and the tap has no
                    // further effect.
                    try {
                        openPrivateChat(queueSongs.get(pageIndex).getSongId(),
                                queueSongs.get(pageIndex).getImageUrl(),
                                queueSongs.get(pageIndex).getName(),
                                queueSongs.get(pageIndex).getCount(),
                                "100");
                    } catch (Exception e) {
                    }
                }
            } else if(currentPage == 1){
                if(chatMessages != null && chatMessages.size() > pageIndex){
                    GiftMessage message = chatMessages.get(pageIndex);
                    if( message != null && message.getType() == 4
                            || message.getType() == 7
                            || message.getType() == 8){
                        if(message != null){
                            String targetUserId = null;
                            // For a message the current user sent, the partner is the receiver.
                            // Otherwise the partner is the sender.
                            if(myUserId != null && myUserId.equals(message.getSendUserId())){//当前用户发出
                                targetUserId  = message.getUserId();
                            }else{
                                targetUserId  = message.getSendUserId();
                            }
                            SongExtra item = findSongByKey(targetUserId);
                            if(item != null){
                                openPrivateChat(item.getSongId(), item.getImageUrl(), item.getName(), item.getCount(), "100");
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onVolumeChanged(float rmsdb) {
        // The threshold is the callback value minus 10, so rmsdb 60 gives 50, which falls in the
        // 45–55 band and shows two panels. Each band is open below and closed above: exactly 55
        // still counts as the lower band.
        float maxVolumeDb = (rmsdb - 10.0F);
        // While a cancel is in progress, level updates are dropped and the panels keep their
        // current state.
        if(isCancelling == false) {
            // The views are only touched inside runOnUiThread, which runs the block at once on the
            // main thread and posts it from any other thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideTabPanels();
                    // Each higher 10-unit band shows one more view on top of the previous band's
                    // set: two, three, four, then all five above 75. A level of 45 or less makes
                    // none of them visible here.
                    if (maxVolumeDb > 45.0F && maxVolumeDb <= 55.0F) {
                        chatPublicPanel.setVisibility(View.VISIBLE);
                        chatPrivatePanel.setVisibility(View.VISIBLE);
                    } else if (maxVolumeDb > 55.0F && maxVolumeDb <= 65.0F) {
                        chatPublicPanel.setVisibility(View.VISIBLE);
                        chatPrivatePanel.setVisibility(View.VISIBLE);
                        dialogCenterLayout.setVisibility(View.VISIBLE);
                    } else if (maxVolumeDb > 65.0F && maxVolumeDb <= 75.0F) {
                        chatPublicPanel.setVisibility(View.VISIBLE);
                        chatPrivatePanel.setVisibility(View.VISIBLE);
                        dialogCenterLayout.setVisibility(View.VISIBLE);
                        carPanel.setVisibility(View.VISIBLE);
                    } else if (maxVolumeDb > 75.0F) {
                        chatPublicPanel.setVisibility(View.VISIBLE);
                        chatPrivatePanel.setVisibility(View.VISIBLE);
                        dialogCenterLayout.setVisibility(View.VISIBLE);
                        carPanel.setVisibility(View.VISIBLE);
                        bannerLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    @Override
    public void onCustomReplyClick() {
        // Request code 5 identifies the quick-message result.
        this.startActivityForResult(new Intent(this, AddLiveQuickMessageActivity.class), 5);//快捷短语
    }
}
