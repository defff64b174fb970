package com.app.hero.ui.live;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import adapter.AudienceAdapter;
import adapter.ChatMessageAdapter;
import app.live.adapter.LiveMicListener;
import app.live.adapter.QuickReplyAdapter;
import app.live.adapter.QuickReplyTypeAdapter;
import app.talent.widget.OnAnimationEndListener;
import async.TaskHandle;
import app.room.callback.GestureListener;
import app.room.callback.ItemListener;
import app.room.callback.RoomStateListener;
import com.app.hero.ui.chat.photos.PhotoImgsActivity;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.live.complement.UserInfoEvent;
import com.app.hero.ui.live.complement.UserInfoKeys;
import com.app.hero.ui.live.view.SvgaDownloadListener;
import com.app.hero.ui.live.view.SvgaDownloader;
import com.app.hero.ui.onlineplayer.OnlinePlayerLrcView;
import com.app.hero.ui.onlineplayer.OnlinePlayerMulLrcView;
import com.app.hero.ui.onlineplayer.OnlinePlayerStaticLrcView;
import com.app.hero.ui.page.live.LiveActivity;
import com.welrafen.okelive.QueueSong;
import app.dialog2.GiftEventListener;
import app.dialog2.MessageCallback;
import app.dialog2.MicVolumeDialog;
import dialog.RoomMenuDialog;
import event.RoomEventListener;
import java.util.ArrayList;
import lyric.LyricInfo;
import manager.MicManager;
import manager.RoomConfigManager;
import manager.SeatManager;
import menu.RoomMenuItem;
import model.AvatarFrame;
import model.ChatMessage;
import model.LiveUser;
import model.SeatInfo;
import model.SingingSong;
import model.SongOrder;
import model.UserProfile;
import app.network.speedtest.SpeedTestListener;
import popup.ConfirmDialog;
import app.ui.dialog.IndexSelectListener;
import app.dialog3.PosterReloadListener;
import app.reward.RewardPopupPresenter;
import app.live2.LiveRoomManager;
import app.listener.SongChangeCallback;
import task.DownloadTask;
import task.ShareContent;
import task.UploadTask;
import app.util2.AppLog;
import app.util2.AppUtils;
import app.ui.dialog.LoadingProgressDialog;
import app.chat.DownloadListener;
import app.chat.RecordListener;

public class LiveMainActivity extends SwipeBackActivity implements View.OnTouchListener, View.OnClickListener, GestureDetector.OnGestureListener,
        Animation.AnimationListener, ViewPager.OnPageChangeListener, RoomStateListener, GestureListener,
        OnAnimationEndListener, PosterReloadListener, MessageCallback, IndexSelectListener, ConfirmDialog.CancelCallback, GiftEventListener,
        View.OnKeyListener, AttentionHelper.AttentionCallback, ItemListener,
        PhotoImgsActivity.PhotoSelectListener, View.OnLongClickListener, RecordListener, DownloadListener, QuickReplyTypeAdapter.TypeClickListener, QuickReplyAdapter.QuickReplyListener,
        View.OnFocusChangeListener, SpeedTestListener, LiveMicListener, LinkMicrophoneFragment.Listener, SongChangeCallback, SvgaDownloadListener, RewardPopupPresenter.Host, RoomEventListener {

    private static boolean sRoomActive;
    private LinearLayout bottomBar;
    private RelativeLayout rootLayout;
    private ImageView indicatorImage;
    private TaskHandle pendingTask;
    private boolean initialized = false;
    private final String roomIdKey;
    private final String roomNameKey;
    private final int msgHideTopBar;
    private final int msgShowTopBar;
    private final int msgRefreshSeats;
    private final int msgRefreshSong;
    private final int msgUpdateLyric;
    private final int msgUpdateTime;
    private final int msgHideInput;
    private final int msgShowGift;
    private final int msgHideGift;
    private final int msgScrollChat;
    private final int msgCheckNetwork;
    private final int msgReconnect;
    private final int msgHideTip;
    private final int msgTimeout;
    private int dialogState;
    private int pendingAction;
    private LinearLayout roomInfoLayout;
    private float downX;
    private int touchSlop;
    private float downY;
    private String roomId;
    private int roomType;
    private String myUserId;
    private UploadTask uploadTask;
    public UserProfile myProfile;
    private DownloadTask downloadTask;
    private OnlinePlayerLrcView lrcView;
    private OnlinePlayerMulLrcView mulLrcView;
    private OnlinePlayerStaticLrcView staticLrcView;
    private LyricInfo lyricInfo;
    private String staticLyricText;
    private Animation topBarAnimation;
    public boolean isAnimating;
    private boolean isPaused;
    private ChatMessageAdapter chatAdapter;
    private AudienceAdapter audienceAdapter;
    private ArrayList<ChatMessage> chatMessages;
    private ArrayList<SeatInfo> seatList;
    private LinearLayout inputLayout;
    private EditText messageInput;
    private boolean isMuted;
    private int micPosition;
    public final int screenWidth;
    public final int screenHeight;
    public int chatMode;
    private ImageView micButton;
    private TextView titleText;
    private TextView countText;
    private MicVolumeDialog micVolumeDialog;
    private int chatScrollState;
    private int topBarHeight;
    private boolean isFlingListView;
    private SeatManager seatManager;
    private RewardPopupPresenter rewardPopupPresenter;
    private RelativeLayout giftLayout;
    private LinearLayout menuLayout;
    private RecyclerView onlineRecycler;
    private Button speakButton;
    private ImageView speakIcon;
    private String recordFilePath;
    private boolean recordCancelled;
    private boolean recording;
    private LinearLayout voiceLayout;
    private Button sendButton;
    private boolean emojiShown;
    private LinearLayout emojiLayout;
    private boolean inputVisible;
    private SvgaDownloader svgaDownloader;
    private RoomMenuDialog menuDialog;
    private TextView roomTipText;
    private boolean scrollToLast;
    private boolean switchingRoom;
    private Runnable hideTopBarTask;
    private boolean topBarShowPending;
    private boolean topBarLocked;
    private Handler songHandler;
    private Handler uiHandler;
    private Runnable refreshTask;
    private boolean myMicIsOn;

    /**
     * Dispatches one user-info event by substring matches on its key. The checks are independent,
     * so one key can fire several blocks. Events that are not UserInfoEvent, or that carry no
     * user, are dropped. Manager state is updated on the calling thread, while view updates are
     * posted with runOnUiThread.
     */
    public void updateLiveUserInfo(Object data) {
        if (!(data instanceof UserInfoEvent)) {
            return;
        }
        UserInfoEvent event = (UserInfoEvent) data;
        if (event.getUser() == null) {
            return;
        }
        AppLog.d("updateLiveUserInfo: " + event.getKey());
        // The singing song is read once, so every block below works from the same snapshot even if
        // the manager changes it meanwhile.
        SingingSong song = LiveRoomManager.getInstance().getSingingSong();
        runOnUiThread(() -> updateUserViews(event));
        String key = event.getKey();
        UserInfoKeys.Companion keys = UserInfoKeys.Companion;
        if (key.contains(keys.leadSingerKey())) {
            String userId = event.getUser().getUserId();
            // Lead is checked before chorus, so a user who matches both is handled only as the
            // lead singer.
            if (song != null && song.isLeadSinger(userId)) {
                LiveRoomManager.getInstance().updateUserInfo(event.getUser(), event.getExtra());
                LiveRoomManager.getInstance().refreshLeadSinger(event.getUser());
            } else if (song != null && song.isChorusSinger(userId)) {
                LiveRoomManager.getInstance().updateUserInfo(event.getUser(), event.getExtra());
                runOnUiThread(() -> updateChorusSinger(event));
            }
        }
        if (event.getKey().contains(keys.chorusSeatKey()) && song != null && song.getSeatUserIds() != null
                && song.getSeatUserIds().contains(event.getUser().getUserId())) {
            LiveRoomManager.getInstance().updateUserInfo(event.getUser(), event.getExtra());
            runOnUiThread(() -> updateSeatUser(event));
        }
        if (event.getKey().contains("|KtvHonorUserInfo?")) {
            // Every queued order is checked, so one event can post one honor message per order
            // whose key it contains.
            for (SongOrder order : LiveRoomManager.getInstance().getSongQueue()) {
                String honorKey = UserInfoKeys.Companion.honorKey(order.getOrderId());
                if (event.getKey().contains(honorKey)) {
                    ChatMessage message = LiveRoomManager.getInstance().buildHonorMessage(order, event.getUser());
                    // The flag is computed per order before it is captured by the lambda. Only the
                    // currently singing order also refreshes the mic user.
                    boolean isCurrent = song != null && order.getOrderId() == song.getOrderId();
                    if (isCurrent) {
                        LiveRoomManager.getInstance().updateMicUser(event.getUser());
                    }
                    runOnUiThread(() -> showHonorMessage(message, event, isCurrent));
                }
            }
        }
        String eventKey = event.getKey();
        UserInfoKeys.Companion companion = UserInfoKeys.Companion;
        // The mic-user key is built with 0L and matched as a substring of the event key.
        if (eventKey.contains(companion.micUserKey(0L))) {
            LiveRoomManager.getInstance().updateMicUser(event.getUser());
            runOnUiThread(() -> updateMicUser(event));
        }
        if (event.getKey().contains(companion.ownerKey())) {
            runOnUiThread(() -> updateOwnerInfo(event));
        }
        if (event.getKey().contains("|KtvChorusUserInfo?")) {
            for (SongOrder order : LiveRoomManager.getInstance().getSongQueue()) {
                // The key names the order as prefix, e.g. order 42 gives "|KtvChorusUserInfo?42&".
                String chorusKey = "|KtvChorusUserInfo?" + order.getOrderId() + "&";
                if (event.getKey().contains(chorusKey)
                        && (order.getChorusIds() == null || !order.getChorusIds().contains(event.getUid()))) {
                    // For the song now playing, the result is either an exit or a kick message,
                    // and continue skips the request and owner branches for that order.
                    if (song != null && order.getOrderId() == song.getOrderId()) {
                        // This appends the uid to the prefix, e.g. uid 7 on order 42 gives
                        // "|KtvChorusUserInfo?42&7". If that is present the user left on their
                        // own; otherwise the order's singer is named as the one who removed them.
                        String userKey = chorusKey + event.getUid();
                        if (event.getKey().contains(userKey)) {
                            ChatMessage message = LiveRoomManager.getInstance()
                                    .buildChorusExitMessage(event.getUser(), order.getSongName(), com.app.hero.ui.R.string.live_room_chorus_exit_msg_pub);
                            runOnUiThread(() -> showChorusExitMessage(message));
                            continue;
                        }
                        LiveUser singer = new LiveUser(order.getUserId(), order.getUserName());
                        ChatMessage message = LiveRoomManager.getInstance()
                                .buildChorusKickMessage(event.getUser(), singer, order.getSongName(), com.app.hero.ui.R.string.live_room_chorus_exit_msg_pub_be);
                        runOnUiThread(() -> showChorusKickMessage(message));
                        continue;
                    }
                    // A user with a pending chorus request gets the request message instead of an
                    // exit message.
                    if (order.getChorusRequestIds() != null && order.getChorusRequestIds().contains(event.getUid())) {
                        LiveRoomManager.getInstance()
                                .sendChorusMessage(order.getSongName(), event.getUser().getUserId(), event.getUser().getNickname(),
                                        event.getUser().getAvatarUrl(), order.getUserId(), order.getUserName(), order.getUserAvatar(),
                                        AppUtils.getString(com.app.hero.ui.R.string.live_room_chorus_request_msg));
                        continue;
                    }
                    // This is reached only for orders that are not playing and have no pending
                    // request. The exit is announced only when the current user owns the order.
                    if (myUserId != null && order.getUserId() != null && myUserId.equals(order.getUserId())) {
                        String userKey = chorusKey + event.getUid();
                        if (event.getKey().contains(userKey)) {
                            LiveRoomManager.getInstance()
                                    .sendChorusMessage(order.getSongName(), event.getUser().getUserId(), event.getUser().getNickname(),
                                            event.getUser().getAvatarUrl(), order.getUserId(), order.getUserName(), order.getUserAvatar(),
                                            AppUtils.getString(com.app.hero.ui.R.string.live_room_chorus_exit_msg));
                        }
                    }
                }
            }
        }
        // Both key forms delete the user. The flag passed on is true only for the "?" form.
        if (event.getKey().contains("|KtvDeleteUserInfo?") || event.getKey().contains("|KtvDeleteUserInfo|")) {
            boolean contains = event.getKey().contains("|KtvDeleteUserInfo?");
            LiveRoomManager.getInstance().deleteUser(event.getUser(), contains);
        }
        // Assumes myProfile is set and the event user has a non-null id whenever this key matches.
        if (event.getKey().contains(UserInfoKeys.Companion.profileKey()) && myUserId != null
                && event.getUser().getUserId().equals(myUserId)) {
            myProfile.nickname = event.getUser().getNickname();
            myProfile.avatarUrl = event.getUser().getAvatarUrl();
            myProfile.level = event.getUser().getLevel();
            myProfile.wealthLevel = event.getUser().wealthLevel;
            myProfile.charmLevel = event.getUser().charmLevel;
            String frameUrl = event.getUser().getFrameUrl();
            // The frame is replaced only by a non-empty URL that differs from the current one. A
            // null or empty URL keeps the old frame.
            if (frameUrl != null && frameUrl.length() > 0 && !frameUrl.equals(myProfile.frameUrl)) {
                UserProfile profile = myProfile;
                profile.frameUrl = frameUrl;
                profile.avatarFrame = new AvatarFrame(frameUrl, "", event.getUser().getFrameType(), false);
            }
        }
        // When a song exists, its singer id is assumed to be non-null.
        if (song != null && song.getSingerId().equals(event.getUser().getUserId())) {
            LiveRoomManager.getInstance().updateUserInfo(event.getUser(), event.getExtra());
            runOnUiThread(() -> updateSingerInfo(song, event));
        }
    }

    /**
     * Does nothing while the top bar is locked. A show requested during the lock is replayed by
     * resumeTopBarState only if topBarShowPending was set.
     */
    public void showTopBar() {
        if (!topBarLocked) {
            // Drops any queued hide first, so it cannot undo this show.
            uiHandler.removeCallbacks(hideTopBarTask);
            // With the user's mic on, the bar appears at once with no slide. The room tip is shown
            // only to the owner or an admin, and only when the room is not minimized and tips are
            // enabled.
            if (myMicIsOn) {
                AppLog.d("showTopBarAnimation myMicIsOn roomInfoLayout => VISIBLE");
                roomInfoLayout.setVisibility(View.VISIBLE);
                if (!LiveRoomManager.getInstance().isMinimized() && isManager()
                        && RoomConfigManager.Companion.getInstance().isRoomTipEnabled()) {
                    roomTipText.setVisibility(View.VISIBLE);
                } else {
                    roomTipText.setVisibility(View.GONE);
                }
            } else {
                // The slide is built once and reused. It moves from -topBarHeight to 0, so a 120
                // px bar starts fully above its slot. fillAfter keeps it at the end position, and
                // the listener lets onAnimationStart set isAnimating.
                if (topBarAnimation == null) {
                    topBarAnimation = new TranslateAnimation(0.0F, 0.0F, -topBarHeight, 0.0F);
                    topBarAnimation.setFillAfter(true);
                    topBarAnimation.setAnimationListener(this);
                }
                AppLog.d("showTopBarAnimation  roomInfoLayout => VISIBLE");
                topBarAnimation.setDuration(500L);
                roomInfoLayout.setPadding(0, 0, 0, 0);
                roomInfoLayout.setVisibility(View.VISIBLE);
                roomInfoLayout.startAnimation(topBarAnimation);
            }
        }
    }

    // While the chat list is touched it stays put; 5 s after release it scrolls back to the end.
    @Override
    public void onItemTouch(MotionEvent event) {
        if (chatMode == 1) {
            AppLog.d("-------> onItemTouch ,action=" + event.getAction());
            // Down, pointer down and move mark the list as held, and up or pointer up release it.
            // Any other action, such as cancel, leaves the flag as it was.
            if (event.getAction() != MotionEvent.ACTION_DOWN && event.getAction() != MotionEvent.ACTION_POINTER_DOWN
                    && event.getAction() != MotionEvent.ACTION_MOVE) {
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_POINTER_UP) {
                    isFlingListView = false;
                }
            } else {
                isFlingListView = true;
            }
            // Every touch cancels the pending message, so the 5 s timer restarts from the last
            // release rather than the first.
            uiHandler.removeMessages(113);
            AppLog.d("------->  onItemTouch listViewContent, isFlingListView:" + isFlingListView + ",action:" + event.getAction());
            if (chatAdapter != null) {
                scrollToLast = false;
                if (!isFlingListView) {
                    AppLog.d("-------> onItemTouch msg:LISTVIEW_TO_LAST");
                    scrollToLast = true;
                    uiHandler.sendEmptyMessageDelayed(113, 5000L);
                }
            }
        }
    }

    @Override
    public void onNetworkOptimized(String address) {
        // The loading dialog is dismissed on both outcomes.
        LoadingProgressDialog.dismiss();
        // A non-empty address marks the network as optimized, then reconnects before rejoining the
        // room.
        if (address != null && address.length() > 0) {
            AppLog.d("####### \u7f51\u7edc\u4f18\u5316\u6210\u529f\uff01\uff01\uff01");
            LiveRoomManager.getInstance().networkOptimized = true;
            LiveRoomManager.getInstance().reconnect();
            rejoinRoom();
        } else {
            AppLog.d("####### \u7f51\u7edc\u4f18\u5316\u5730\u5740\u65e0\u6548");
            // With no usable address, a room already joined shows an error, while one not yet
            // joined simply retries the join.
            if (LiveRoomManager.getInstance().isJoined()) {
                showErrorDialog("\u7f51\u7edc\u4f18\u5316\u5931\u8d25\uff01\u8bf7\u7f51\u7edc\u8bbe\u7f6e\u540e\u518d\u8bd5...");
            } else {
                LiveRoomManager.getInstance().retryJoin();
            }
        }
    }

    @Override
    public void onConfirmed() {
        // Runs the action recorded before the dialog was shown. Action 4 cancels the download but
        // keeps the screen open. Action 2 releases the upload before finishing.
        dialogState = 3;
        int action = pendingAction;
        if (action == 1) {
            finish();
        } else if (action == 2) {
            UploadTask task = uploadTask;
            if (task != null) {
                task.release();
            }
            finish();
        } else if (action == 4) {
            DownloadTask task = downloadTask;
            if (task != null) {
                task.cancel();
            }
        } else if (action == 5) {
            MicManager.Companion.getInstance().closeMic();
        }
        // Resetting to 0 means a repeated confirm does nothing. Any unlisted value is only
        // cleared.
        pendingAction = 0;
    }

    @Override
    public void onNetworkAvailable() {
        // Refreshes only when not yet joined or while reconnect attempts are counted. A joined
        // room with no reconnects in progress ignores the event.
        if (!LiveRoomManager.getInstance().isJoined() || LiveRoomManager.getInstance().reconnectCount > 0) {
            super.onNetworkAvailable();
            refreshRoom();
        }
    }

    public void resumeTopBarState() {
        AppLog.d("resumeTopBarState()");
        // Unlocking must come before showTopBar, which returns at once while locked.
        topBarLocked = false;
        if (topBarShowPending) {
            // The flag is cleared before the call, so the deferred show runs once.
            topBarShowPending = false;
            showTopBar();
        }
    }

    private static void onIndexIgnored(int index) {}

    private void onMenuItemResult(RoomMenuItem item, int result) {
        if (result == 1) {
            handleMenuItem(item);
        }
    }

    private void playGiftAnimation(ChatMessage message, boolean flag) {
        svgaDownloader.play(message, flag);
    }

    private static void openLiveRoom(Activity activity, String roomId, int result) {
        if (result == 1) {
            LiveActivity.Companion.start(activity, roomId);
        }
    }

    private void setInputVisible(boolean visible) {
        inputVisible = visible;
    }

    private void shareContent(ShareContent content) {
        shareRoom(content.title, content.text, content.url, roomId);
    }

    private void onQueueSongChanged(QueueSong song) {
        // The song argument is ignored. Any change just sends message 0 to songHandler.
        songHandler.sendEmptyMessage(0);
    }

    private void showHonorMessage(ChatMessage message, UserInfoEvent event, boolean isCurrent) {
        showMessageWithUser(message, event.getUser(), isCurrent);
    }

    private boolean isMenuVisible() {
        return menuLayout.getVisibility() == View.VISIBLE;
    }

    private boolean isManager() {
        return LiveRoomManager.getInstance().isOwner() || LiveRoomManager.getInstance().isAdmin();
    }

    private boolean isManagerOrHost() {
        return LiveRoomManager.getInstance().isOwner() || LiveRoomManager.getInstance().isAdmin() || LiveRoomManager.getInstance().isHost();
    }

    private void showChorusExitMessage(ChatMessage message) {
        addChatMessage(message);
    }

    private boolean hasVipPrivilege(int count) {
        UserProfile profile = myProfile;
        // A null profile, a role other than 3, or a count of zero or less all give false.
        return profile != null && profile.role == 3 && count > 0;
    }

    private void showChorusKickMessage(ChatMessage message) {
        addChatMessage(message);
    }

    private static void dismissLoading() {
        LoadingProgressDialog.dismiss();
    }

    private void refreshRoomViewOnUi() {
        runOnUiThread(() -> refreshRoomView());
    }

    private void updateInputPanelDelayed(boolean show) {
        // Runs 70 ms later on the main looper through a fresh Handler. Clearing uiHandler
        // therefore cannot cancel it.
        new Handler(Looper.getMainLooper()).postDelayed(() -> updateInputPanel(show), 70L);
    }

    private void clearSwitchingFlag() {
        switchingRoom = false;
    }

    private void onMicSeatsRefresh() {
        refreshMicSeats();
    }

    private void onVolumeRefresh() {
        updateVolumeView();
    }

    private void onMenuDismissed() {}

    private void showTipOnUi(String tip) {
        showTip(tip);
    }

    private static void hideLoading() {
        LoadingProgressDialog.dismiss();
    }

    private void commentOnSong(SingingSong song, String comment) {
        submitSongComment(song.getOrderId(), comment, null);
    }

    private void showLyric() {
        lrcView.setLyric(lyricInfo, null, 0);
    }

    private void showChorusLyric(SingingSong song) {
        mulLrcView.setLyric(lyricInfo, song.getLyricParts());
    }

    private void showStaticLyric() {
        staticLrcView.setLyric(null, staticLyricText, 3);
    }

    private static void closeRoom() {
        LiveRoomManager.getInstance().closeRoom();
    }

    @Override
    public void onSongMessage(ChatMessage message, SongOrder order) {
        addChatMessage(message);
    }

    @Override
    public void onUserAction(long userId, String action) {
        LiveRoomManager.getInstance().performUserAction(userId, action, true);
    }

    @Override
    public void onRecordFinished() {
        // Record state is reset on the UI thread, because the recorder callback may arrive on
        // another thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LiveMainActivity.this.hideRecordView();
                LiveMainActivity.this.recording = false;
                LiveMainActivity.this.recordCancelled = false;
                LiveMainActivity.this.speakButton.setBackgroundResource(com.app.hero.ui.R.drawable.shape_press_speak);
                LiveMainActivity.this.speakButton.setText("\u6309\u4f4f \u8bf4\u8bdd");
            }
        });
    }

    @Override
    public void onUserActionConfirmed(long userId, String action) {
        LiveRoomManager.getInstance().performUserAction(userId, action, true);
    }

    @Override
    public void onRecordStart() {}

    @Override
    public void onFollowChanged(LiveUser user, boolean followed) {
        updateFollowState(user, followed);
    }

    @Override
    public void onGiftMessage(ChatMessage message) {
        addChatMessage(message);
    }

    @Override
    public void onSystemMessage(ChatMessage message) {
        addChatMessage(message);
    }

    @Override
    public void onTip(String tip) {
        showTip(tip);
    }

    @Override
    public void onMessageReceived(ChatMessage message, boolean flag) {
        // Null messages are ignored.
        if (message != null) {
            appendMessage(message, flag);
        }
    }

    @Override
    public void onMicStateChanged(boolean first, boolean second) {
        // Both flags are ignored. Mic state is re-read on the UI thread.
        runOnUiThread(() -> updateMicState());
    }

    @Override
    public void onNotice(String notice) {
        showNotice(notice);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onTabChanged(int first, int second) {}

    @Override
    public void onNoticeMessage(ChatMessage message) {
        addChatMessage(message);
    }

    @Override
    public void onCountdown(int seconds) {
        updateCountdown(seconds);
    }

    @Override
    public void onRoomClosed() {
        handleRoomClosed();
    }

    @Override
    public void onInviteUser(long seatId, LiveUser user) {
        LiveRoomManager.getInstance().inviteToMic(seatId, user);
    }

    @Override
    public void setAnimating(boolean animating) {
        isAnimating = animating;
    }

    public void cancelSong(long orderId) {
        LiveRoomManager.getInstance().cancelSong(orderId);
    }

    @Override
    public void onUserClick(LiveUser user) {
        showUserCard(roomId, user);
    }

    @Override
    public int getMicPosition() {
        return micPosition;
    }

    @Override
    public void onIndexSelected(int index) {}

    @Override
    public void onUserMessage(ChatMessage message, LiveUser user) {
        addChatMessage(message);
    }

    @Override
    public void setInputText(String text) {
        messageInput.setText(text);
    }

    @Override
    public void onEnterMessage(ChatMessage message) {
        addChatMessage(message);
    }

    @Override
    public void addOverlayView(View view, WindowManager.LayoutParams params) {
        addContentView(view, params);
    }

    @Override
    public boolean isActive() {
        // Becomes false as soon as the activity starts finishing, before it is destroyed.
        return !isFinishing() && !destroyed;
    }

    @Override
    public void onSongCanceled(long orderId) {
        cancelSong(orderId);
    }

    @Override
    public void onRewardSelected(int index) {}

    @Override
    public void dismissRewardPopup() {
        rewardPopupPresenter.dismiss();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {}

    @Override
    public void onAnimationStart(Animation animation) {
        // This is set because showTopBar registers this activity as the top bar animation's
        // listener.
        isAnimating = true;
    }

    @Override
    public boolean onDown(MotionEvent event) {
        AppLog.d("-------> onDown ");
        // GestureDetector delivers the rest of the gesture, including flings, only when onDown
        // returns true.
        return true;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Gaining focus hides the emoji panel. Losing focus leaves the panel as it is.
        if (hasFocus) {
            showEmojiPanel(false);
        }
    }

    @Override
    public void onLongPress(MotionEvent event) {}

    @Override
    public boolean onScroll(MotionEvent event, MotionEvent event1, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent event) {}

    public void showDialogOnUi(String title, String content, String button) {
        runOnUiThread(() -> showDialog(title, content, button));
    }

    public void updateSongInfoOnUi() {
        runOnUiThread(() -> updateSongInfo());
    }

    @Override
    public void onChatMessage(ChatMessage message) {
        addChatMessage(message);
    }

    @Override
    public void onUserMicChanged(LiveUser user, boolean onMic) {
        updateUserMic(user, onMic);
    }

    @Override
    public void onShowMessage(String message) {
        showMessage(message);
    }

    @Override
    public void onHighlight(String keyword, boolean enabled) {
        // Only enabling is handled. A call with false changes nothing on the adapter.
        if (enabled) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Skipped if the adapter was never created. The list is set again so the
                    // refresh redraws every message with the new keyword.
                    if (LiveMainActivity.this.chatAdapter != null) {
                        LiveMainActivity.this.chatAdapter.highlightKey = keyword;
                        LiveMainActivity.this.chatAdapter.highlightEnabled = true;
                        LiveMainActivity.this.chatAdapter.setMessages(LiveMainActivity.this.chatMessages);
                        LiveMainActivity.this.chatAdapter.refresh();
                    }
                }
            });
        }
    }

    @Override
    public void setIndicatorVisible(boolean visible) {
        indicatorImage.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The intent's contents are not read. Every broadcast forwards the network type currently
     * reported by the activity.
     */
    private class NetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LiveRoomManager.getInstance().onNetworkChanged(LiveMainActivity.this.getNetworkType());
        }
    }
}
