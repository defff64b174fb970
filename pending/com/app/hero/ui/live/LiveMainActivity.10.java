package com.app.hero.ui.live;
import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.account.binding.LoginLauncher;
import app.adapter2.CachedImage;
import app.chat.DownloadListener;
import app.chat.RecordListener;
import app.dialog2.GiftEventListener;
import app.dialog2.MagicDialog;
import app.dialog2.MessageCallback;
import app.dialog2.UserInfoDialog;
import app.dialog3.PosterReloadListener;
import app.download2.AccountDbManager;
import app.emoji.EmojiSelectListener;
import app.error.NetworkException;
import app.gift.ui.GiftUiListener;
import app.gift.ui.LiveRoomBottomGiftView;
import app.gift2.GiftMessage;
import app.gift2.MediaRef;
import app.gift2.RoomDetail;
import app.gift2.SongExtra;
import app.gift2.SongInfo2;
import app.gift2.SongList;
import app.gift2.UserInfo2;
import app.helper.RoomHelper;
import app.listener.SongChangeCallback;
import app.live.adapter.HonorListAdapter;
import app.live.adapter.LinkMicAdapter;
import app.live.adapter.LiveMicListener;
import app.live.adapter.LiveRankAdapter;
import app.live.adapter.MessageAdapter;
import app.live.adapter.PrivateChatAdapter;
import app.live.adapter.QuickReplyAdapter;
import app.live.adapter.QuickReplyTypeAdapter;
import app.live.adapter.SeatAdapter;
import app.gift3.ChatPanelController;
import app.gift3.LeadSongManager;
import app.live2.LivePlayerPanel;
import app.live2.LiveRoomManager;
import app.live2.PublicSysMsgSettings;
import app.model3.Score;
import app.network.speedtest.SpeedTestListener;
import app.prefs.PreferenceUtils;
import app.push.PushNotificationManager;
import app.reward.RewardPopupPresenter;
import app.room.callback.GestureListener;
import app.room.callback.ItemListener;
import app.room.callback.RoomStateListener;
import app.scoreboard.Scoreboard;
import app.talent.widget.FloatingScoreView;
import app.talent.widget.OnAnimationEndListener;
import app.ui.dialog.IndexSelectListener;
import app.ui.dialog.IosAlertDialog;
import app.ui.dialog.LoadingProgressDialog;
import app.util2.AppLog;
import app.util2.AppUtils;
import app.util2.CacheKeys;
import app.util2.DataCacheUtil;
import app.util2.SongFileUtils;
import app.util2.ToastDialogHelper;
import api.WelfareApi;
import com.app.hero.ui.R;
import com.app.hero.ui.chat.photos.PhotoImgsActivity;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.customview.BaseRecyclerView;
import com.app.hero.ui.live.view.SvgaDownloadListener;
import com.app.hero.ui.page.live.LiveActivity;
import com.app.hero.ui.webview.WebViewController;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.opensource.svgaplayer.SVGAImageView;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import ui.emoji.BaseFragment;
import ui.emoji.EmojiPanelFragment;

public class LiveMainActivity extends SwipeBackActivity implements
        GestureDetector.OnGestureListener,
        View.OnTouchListener, View.OnClickListener,
        Animation.AnimationListener, ViewPager.OnPageChangeListener,
        RoomStateListener, GestureListener, OnAnimationEndListener,
        PosterReloadListener, MessageCallback,
        IndexSelectListener, LoadingProgressDialog.CancelCallback,
        GiftEventListener, View.OnKeyListener,
        AttentionHelper.AttentionCallback, ItemListener,
        PhotoImgsActivity.PhotoSelectListener, View.OnLongClickListener,
        RecordListener, DownloadListener, QuickReplyTypeAdapter.TypeClickListener,
        QuickReplyAdapter.QuickReplyListener, View.OnFocusChangeListener,
        SpeedTestListener, LiveMicListener, LinkMicrophoneFragment.Listener,
        SongChangeCallback, SvgaDownloadListener, RewardPopupPresenter.Host,
        GiftUiListener {

    private static boolean isAtRoom;
    private static long lastEnterTime;
    private SongList currentSong;
    private LinearLayout bottomLayout;
    private LinearLayout bottomBar;
    private RelativeLayout overlayLayout;
    private LinearLayout lyricLayout;
    private EmojiPanelFragment emojiFragment;
    private EmojiSelectListener emojiSelectListener;
    private SVGAImageView coverView;
    private int pageIndexB;
    private final int chunkSize;
    private final int columnCount;
    private final int badgeSize;
    private final int previewSize;
    private final int pollInterval;
    private final int updateDelay;
    private final int maxRetryCount;
    private boolean collected;
    private final int avatarSize;
    private ImageView collectionIcon;
    private float score;
    private String myUserId;
    private String coverUrl;
    public RoomDetail roomInfo;
    private UserInfoDialog giftPanel2;
    private FloatingScoreView talentView;
    private WelfareApi audioPlayer;
    private boolean adapterReady;
    private SwipeToLoadLayout mSwipeToLoadLayout;
    private BaseRecyclerView messageList;
    private View emptyTabHead;
    private LinkMicrophoneFragment pagerAdapter;
    private MessageAdapter chatAdapter;//公屏消息
    public HonorListAdapter authSongAdapter;
    public SeatAdapter songQueueAdapter;
    private LinkMicAdapter channelAdapter;
    private PrivateChatAdapter listAdapter;
    private LiveRankAdapter fansAdapter;
    private ArrayList<GiftMessage> pubMessageList;//公屏消息
    private ArrayList<SongExtra> queueSongList;
    private FrameLayout baseRootLayout;
    private RelativeLayout scrollLayout;
    private EditText editText;
    private LiveChallengeTimeView chorusTimeView;
    private LinearLayout bottomBarLayout;
    private ImageView singerIcon;
    private TextView songName;
    private ImageView soundWaveImageView;
    private TextView singer;
    private ImageView songTagIcon;
    private boolean chorusIsPresent;
    public int currentTab;
    private ImageView tabIndicator;
    private TextView chatPublicTitle;
    private TextView chatPrivateTitle;
    private TextView honorTitle;
    private TextView titleText;
    private TextView linkMicTitle;
    private TextView countText;
    private View mOpenListLayout;
    private View emojiPanelView;
    private WebViewController webViewDialog;
    private MagicDialog giftPanel;
    private RelativeLayout rootView;
    private boolean isFlingListView;
    private ChatPanelController videoController;
    public LivePlayerPanel liveUiHelper;
    private List<MediaRef> _giftList;
    private Dialog loadingDialog;
    private boolean isAdShow;
    private LiveRoomBottomGiftView liveRoomBottomGiftViewShow;
    private boolean isLiveStarted;
    private View testRequestView;
    private boolean isOptimizing;
    private RoomHelper roomHelper;
    private TextView galnoTecSettingsTagView;
    private boolean chatScrollLocked;
    private boolean isSwitchChorus;
    private boolean isControlsVisible;
    private boolean isTimerRunning;
    private Handler uiHandler;
    private boolean isDelayed;
    private Handler hideHandler;
    private Runnable hideRunnable;

    private void updateCollectionIcon() {
        collectionIcon.setVisibility(View.VISIBLE);
        if(roomInfo.finished) {
            collectionIcon.setBackgroundResource(R.drawable.has_collection);
            this.collected = true;
        } else {
            collectionIcon.setBackgroundResource(R.drawable.collection);
            this.collected = false;
        }
    }

    /**
     * 给消息中的@用户加上位置标记，并在被@时弹出系统通知
     */
    private String formatMessageMentions(final GiftMessage giftMessage, ArrayList<Integer> points, ArrayList<String> userIdList, String msgContent, String userName) {
        // The i counter is reused by the spacing loop near the end, so it must stay at 0 until
        // then.
        int i = 0;
        // Tags each mentioned id with its position, e.g. id "Ann" at point 3 becomes "Ann《[3]》".
        // Only positive points with a matching id at the same index are tagged, and an id already
        // carrying that tag is not tagged twice.
        if(points != null && points.size() > 0 && userIdList != null && userIdList.size() > 0) {
            for (int index = 0; index < points.size(); index++) {
                Integer point = points.get(index);
                if(point.intValue() > 0 && index < userIdList.size()) {
                    String id = userIdList.get(index);
                    if(id != null) {
                        if(!msgContent.contains(id + "《[" + point + "]》")) {
                            // String.replace swaps every occurrence of the id, not just the first
                            // one.
                            msgContent = msgContent.replace(id, id + "《[" + point + "]》");
                        }
                        // When several ids are tagged, the notification text uses the last one.
                        userName = id;
                    }
                }
            }
        }
        // coverUrl is filled from roomInfo.errorText on the first call that finds it, then kept,
        // and is what the message is searched for to decide whether it names this user.
        if(coverUrl == null) {
            RoomDetail roomDetail = roomInfo;
            if(roomDetail != null) {
                String name = roomDetail.errorText;
                if(name != null) {
                    coverUrl = name;
                }
            }
        }
        if(giftMessage.getType() != 0 && msgContent != null) {
            String name = coverUrl;
            // A notification fires only when the message names coverUrl, isAtRoom is false, and it
            // either has the at-me text without the at-me-front text or has the say-me text. Type
            // 0 messages never notify.
            if(name != null && msgContent.contains(name) && !isAtRoom && ((msgContent.contains(AppUtils.getStringRes(R.string.live_at_me)) && !msgContent.contains(AppUtils.getStringRes(R.string.live_at_me_fornt))) || msgContent.contains(AppUtils.getStringRes(R.string.live_say_me)))) {
                if(giftMessage.getType() == 4) {
                    String value = myUserId;
                    // Type 4 messages notify only when this user is the sender or the receiver.
                    if(value != null && (value.equals(giftMessage.getUserId()) || myUserId.equals(giftMessage.getSendUserId()))) {
                        PushNotificationManager.showSystemNotification(this, String.format(AppUtils.getStringRes(R.string.live_notification_private_me), new Object[] {
                                userName
                        }), AppUtils.getStringRes(R.string.live_room_message), String.format(AppUtils.getStringRes(R.string.live_notification_private_me), new Object[] {
                                userName
                        }));
                    }
                } else {
                    PushNotificationManager.showSystemNotification(this, String.format(AppUtils.getStringRes(R.string.live_notification_at_me), new Object[] {
                            userName
                    }), AppUtils.getStringRes(R.string.live_room_message), String.format(AppUtils.getStringRes(R.string.live_notification_at_me), new Object[] {
                            userName
                    }));
                }
            }
        }
        // Pads each id with spaces: the first id gets only a trailing space, the others get spaces
        // on both sides. A tagged id is matched too, so "Ann《[3]》" becomes "Ann 《[3]》".
        if(userIdList != null && userIdList.size() > 0) {
            for (; i < userIdList.size(); i++) {
                String name = userIdList.get(i);
                if(name != null && name.trim().length() > 0) {
                    if(i == 0) {
                        msgContent = msgContent.replace(name, name + " ");
                    } else {
                        msgContent = msgContent.replace(name, " " + name + " ");
                    }
                }
            }
        }
        return msgContent;
    }

    private void startLoadTask(final String user_nickname, final String avatar_url, final String userId, final String roomId) {
        if(giftPanel2 == null) {
            // One dialog is reused across calls; its activity, listener and user data are set
            // again on every call.
            giftPanel2 = new UserInfoDialog();
        }
        giftPanel2.setActivity(this);
        giftPanel2.setListener(this);
        giftPanel2.setUserData(user_nickname, avatar_url, userId, roomId, 0L);
        giftPanel2.showDialog();
    }

    private void showEmotionFragment() {
        if(emojiSelectListener == null) {
            emojiSelectListener = new EmojiSelectListener();
        }
        Bundle bundle = new Bundle();
        bundle.putInt("bind_to_keyType", 0);
        // A new panel fragment replaces the container each time. Adding it to the back stack lets
        // Back close the panel.
        emojiFragment = (EmojiPanelFragment) BaseFragment.newInstance(
                EmojiPanelFragment.class, bundle);
        emojiFragment.attach(this,this,emojiSelectListener);
        androidx.fragment.app.FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        t.replace(R.id.fl_emotionview_main, emojiFragment);
        t.addToBackStack(null);
        t.commit();
        registerEmotionListener();
    }

    private void loadCoverImage(String avatar_url) {
        // Does nothing once the activity is destroyed or paused, or for a null or blank url.
        if (destroyed || !resumed || avatar_url == null || avatar_url.trim().length() <= 0 || !isActivityValid()) {
            return;
        }

        DataCacheUtil dataCacheUpload = DataCacheUtil.INSTANCE;
        String md5 = dataCacheUpload.md5Url(avatar_url);
        // The cache file name is the md5 of the url, so the same avatar url always maps to the
        // same local file.
        String localPath = CacheKeys.AccountInfo.getBasePath() + "/" +md5;
        //如果本地图片存在，直接显示
        Bitmap bm = LiveRoomManager.getInstance().getAvatarBitmap(localPath);
        if (bm == null) {
            // On a cache miss the file is only downloaded; this call shows nothing.
            dataCacheUpload.downloadWithoutCallback(avatar_url, localPath);

        } else {
            uploadBitmap(bm);
        }
    }

    /**
     * 房间切换歌曲状态清除
     *
     */
    private void resetSongInfo() {
        soundWaveImageView.setVisibility(View.GONE);
        singerIcon.setImageResource(R.drawable.user_default_icon);
        coverView.setImageDrawable(null);
        songName.setText(R.string.live_room_no_song);
        singer.setText(R.string.live_room_no_singer);
        songTagIcon.setVisibility(View.GONE);
        setChorusIconVisible(false);
        updateFollowButton(false , false);
    }

    private void showPendingDialog() {
        Dialog dialog = loadingDialog;
        if (dialog != null && !dialog.isShowing()) {
            loadingDialog.show();
        }
    }

    private void initTabHead() {
        // The head fragment is created only once. The playing song and isLiveStarted it receives
        // come from that first call.
        if (emptyTabHead == null) {
            emptyTabHead = findViewById(R.id.fragment_tab_head_view);

            currentSong = LiveRoomManager.getInstance().getPlayingSong();
            AppLog.logKlog("isLMAllowed     "+isLiveStarted);
            pagerAdapter = LinkMicrophoneFragment.newInstance(currentSong, isLiveStarted);

            // This uses the platform FragmentManager, not the support one used for the emoji
            // panel.
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_tab_head, pagerAdapter);
            transaction.commit();
        }
        if (emptyTabHead != null) {
            emptyTabHead.setVisibility(View.VISIBLE);
        }
    }

    private void handleTabSelected(int tabposition) {
        // Swiping back is allowed only while the chorus UI cannot be shown.
        setSwipeEnabled( !canShowChorus());
        if (tabposition == 1) {
            exitRoom();
        }
    }

    public static void enterLiveRoom(Activity activity, String sourceKey) {
        // 防抖：500ms内不能重复点击
        if (System.currentTimeMillis() - lastEnterTime > 500L) {
            lastEnterTime = System.currentTimeMillis();
        } else {
            return;
        }

        // 检查登录状态
        String curUserId = AccountDbManager.getInstance().getCurrentUserId();
        // A null, blank or "0" user id counts as logged out. The login screen is started for a
        // result with request code 200.
        if (curUserId == null || curUserId.trim().length() == 0 || curUserId.equals("0")) {
            LoginLauncher loginLauncher = new LoginLauncher(activity);
            loginLauncher.putExtra2("start_activity_state", Boolean.TRUE);
            loginLauncher.startForResult(false, 200);
            return;
        }

        if (!AccountDbManager.getInstance().needsActivation(curUserId)) {
            new LoginLauncher(activity).start(false);
            return;
        }
        // 已在其他房间时先弹窗确认
        if (LiveRoomManager.getInstance().isEngineReady()
                && !Objects.equals(sourceKey, LiveRoomManager.getInstance().getCurrentSingerId())) {
            IosAlertDialog dialog = new IosAlertDialog(activity, which -> onEnterRoomDialogClick(activity, sourceKey, which));
            dialog.setTitle(AppUtils.getStringRes(R.string.dia_warm_prompt));
            dialog.setMessage(AppUtils.getStringRes(R.string.live_room_center_check_tip));
            dialog.setButtons(AppUtils.getStringRes(R.string.dia_ok_str), AppUtils.getStringRes(R.string.dia_cancel_str));
            dialog.show();
        } else {
            LiveActivity.Companion.openRoom(activity, sourceKey);
        }
    }

    @Override
    public void onSpeakerAdded(SongList user , GiftMessage msg) {
        AppLog.getInstance().logDebug("**************Activity onStartSing");
        // This must be set before chorusTimeView is updated, because that view reads it.
        chorusIsPresent = true;
        galnoTecSettingsTagView.setVisibility(View.GONE);
        if (chorusTimeView != null && chorusTimeView.getVisibility() == View.VISIBLE) {
            chorusTimeView.setOnLiveState(chorusIsPresent);
        }
        if (user != null) {
            if(roomInfo != null && roomInfo.limits != null){
                // A new speaker starts with the quiet and loud counts reset to 0.
                roomInfo.limits.setQuietCount(0);
                roomInfo.limits.setLoudCount(0);
            }

            showSongInfo();
            if(canShowChorus()){
                // isDelayed is set before showTopBar is called.
                isDelayed = true;
                showTopBar();
            }
            liveUiHelper.updateAuction(user.getUserInfo());

            SongInfo2 songInfo = LiveRoomManager.getInstance().getCurrentRoomSong();
            // Pending messages are processed only when the current song has no video and the
            // speaker is in the queue.
            if ((songInfo == null || !songInfo.hasVideo())
                    && LiveRoomManager.getInstance().isUserInQueue(user.getUserId())) {
                processPendingMessage();
            }

            refreshCurrentRoom();

            postLyricUpdate();

            if (isMicAvailable() && !LiveRoomManager.getInstance().isPresentSinging()) {
                updateGuideVisibility(songInfo.getSourceType(), songInfo.getLrcType(), songInfo.getSongId());
            }
            Scoreboard.Companion.getInstance().refresh();
        }
        dispatchMsg(msg);
        setSwipeEnabled(!canShowChorus());
        onWcRefresh();
    }

    public void saveTopBarState2() {
        AppLog.logKlog("saveTopBarState()");
        if(canShowChorus()){
            isControlsVisible = true;
        }
        isTimerRunning = true;
    }

    @Override
    public void onTypeClick(View view, int position) {
        // Positions outside _giftList are ignored.
        if (position >= 0 && _giftList.size() > position) {
            MediaRef model = _giftList.get(position);
            updateQuickMessages(model);
        }
    }

    @Override
    public synchronized void onMuteChanged(GiftMessage giftMessage , boolean needRefresh) {
        LiveMainActivity activity = this;
        uiHandler.postDelayed(() -> {
            activity.loadLyricIfNeeded(giftMessage, needRefresh);
        }, 500L);
    }

    @Override
    public void onTextReceived(String msgContent) {
        SongList playingSong = LiveRoomManager.getInstance().getPlayingSong();

        if (playingSong != null) {
            String functionNote = playingSong.getUserId();
            if (functionNote != null && functionNote.equals(msgContent)) {
                showFollowButton();
            }
        }
    }

    @Override
    public void onAllTestsFinished() {
        ToastDialogHelper.dismissProgressDialog();
        isOptimizing = false;
    }

    @Override
    public void onUserLeft(GiftMessage giftMessage) {
        // Events that arrive after destroy or pause, or with a null message, are dropped. The
        // effect is then posted to the UI thread.
        if (destroyed || !resumed || giftMessage == null) {
            return;
        }
        if (!isActivityValid()) return;

        LiveMainActivity activity = this;

        runOnUiThread(() -> {
            activity.showMessageEffect(giftMessage);
        });
    }

    @Override
    public void onAdminAdded(SongList user,GiftMessage msg) {
        chorusIsPresent = false;
        if (chorusTimeView != null && chorusTimeView.getVisibility() == View.VISIBLE) {
            chorusTimeView.setOnLiveState(chorusIsPresent);
        }
        resetRoomState();
        dispatchMsg(msg);

        if (user != null) {
            LeadSongManager.helper.onGroupChanged(user.getGroup());
        }
    }

    @Override
    public void onItemChanged(int action, String userId) {
        if (destroyed) return;

        // Actions 1 and 2 close the room. If this user is the current singer, play state 2 is
        // reported before finishing.
        if (action == 1 || action == 2) {
            if (LiveRoomManager.getInstance().isCurrentSinger()) {
                LiveRoomManager.getInstance().reportPlayState(2);
            }
            finish();
        }
    }

    @Override
    public void onGiftReceived(GiftMessage giftMessage, UserInfo2 userInfo, boolean needRefresh) {
        // Because && binds before ||, a message is shown either when option 1 is on, or when the
        // message or the user is this user's own.
        if (PublicSysMsgSettings.getOption(1) == 1
                || giftMessage != null && giftMessage.getUserId().equals(myUserId)
                || userInfo != null && userInfo.getUserId().equals(myUserId)) {
            dispatchMsg(giftMessage);
        }

        if (needRefresh) {
            refreshHonorList();
            initTitleViews();
        }
    }

    /**
     * 点击tab切换
     */
    public void switchTab(final int switchType) {
        // Selecting the tab that is already current does nothing, and no animation runs.
        if(currentTab == switchType) {
            return;
        }
        // Leaving tab 6 disables load-more and drops its adapter. Returning to tab 6 builds a new
        // adapter and loads again from the start.
        if(switchType != 6 && fansAdapter != null) {
            fansAdapter.disableLoadMore();
            fansAdapter = null;
        }

        // All six titles are reset to black first, so only the selected one ends up red.
        chatPublicTitle.setTextColor(AppUtils.getColorCompat(R.color.family_title_black));
        chatPrivateTitle.setTextColor(AppUtils.getColorCompat(R.color.family_title_black));
        honorTitle.setTextColor(AppUtils.getColorCompat(R.color.family_title_black));
        titleText.setTextColor(AppUtils.getColorCompat(R.color.family_title_black));
        linkMicTitle.setTextColor(AppUtils.getColorCompat(R.color.family_title_black));
        countText.setTextColor(AppUtils.getColorCompat(R.color.family_title_black));
        //点击的更新对应的颜色
        if(switchType == 1) {
            chatPublicTitle.setTextColor(AppUtils.getColorCompat(R.color.live_title_text_color_red));
        } else if(switchType == 2) {
            chatPrivateTitle.setTextColor(AppUtils.getColorCompat(R.color.live_title_text_color_red));
        } else if(switchType== 3) {
            honorTitle.setTextColor(AppUtils.getColorCompat(R.color.live_title_text_color_red));
        } else if(switchType == 4) {
            titleText.setTextColor(AppUtils.getColorCompat(R.color.live_title_text_color_red));
        } else if(switchType == 5) {
            linkMicTitle.setTextColor(AppUtils.getColorCompat(R.color.live_title_text_color_red));
        } else if(switchType == 6) {
            countText.setTextColor(AppUtils.getColorCompat(R.color.live_title_text_color_red));
        }

        adapterReady = false;
        // The animation needs the old tab index, so it is built before currentTab is overwritten.
        Animation animation = getSeatAnimation(currentTab,switchType);
        currentTab = switchType;
        animation.setFillAfter(true);
        animation.setDuration(300);
        tabIndicator.startAnimation(animation);

        if(hideHandler == null) {
            hideHandler = new Handler(Looper.getMainLooper());
        }
        // Pending hide callbacks are cancelled first, so quick tab switches run hideRunnable only
        // once, 300 ms after the last switch. This matches the animation length.
        hideHandler.removeCallbacksAndMessages(null);
        hideHandler.postDelayed(hideRunnable, 300);
    }

    @Override
    public void onTextSend(String text) {
        GiftMessage giftMessage = new GiftMessage();
        giftMessage.setSendUserId(myUserId);
        giftMessage.setMsgContent(text);
        // Type 0 is used for the user's own text, and formatMessageMentions never notifies for
        // type 0.
        giftMessage.setType(0);
        onUserFollowed(giftMessage);
    }

    public void requestPlayInfo(String songId, SongList song) {
        if (song != null && song.getUserInfo() != null) {
            startLoadTask(song.getUserInfo().getDrivingCarId(), song.getUserInfo().getCarModel(), song.getDescription(), songId);
        }
    }

    @Override
    public void onUserMuted(GiftMessage m) {
        dispatchMsg(m);
        if (galnoTecSettingsTagView.getVisibility() == View.VISIBLE) {
            galnoTecSettingsTagView.setVisibility(View.GONE);
        }
    }

    /**
    拉起键盘
    */
    @Override
    public void onKeyboardHeight(int height) {
        if (scrollLayout == null || liveRoomBottomGiftViewShow == null) {
            return;
        }
        setSwipeEnabled(false);
        // Example: root 1920, bvHeight 200, keyboard 800, safe 100 gives a space of 820. If that
        // is at least the minimum list height (say 435), the list grows to 820 and nothing
        // scrolls.
        int messageListHeight = AppUtils.getDimensionPixels(R.dimen.dimens_size_145);
        int bvHeight = bottomLayout.getPaddingTop() + pageIndexB;
        int safe = AppUtils.getDimensionPixels(R.dimen.dimens_size_38);
        int spaceHeight = baseRootLayout.getHeight() - bvHeight - height - safe;
        // If the space is 300 instead, spaceHeight becomes the shortfall, 435 - 300 = 135. The
        // list keeps its minimum height, the bottom bar is hidden, and the layout scrolls up by
        // 135.
        if (spaceHeight < messageListHeight) {
            spaceHeight = messageListHeight - spaceHeight;
        }else {
            messageListHeight = spaceHeight;
            spaceHeight = 0;
        }
        ViewGroup.LayoutParams layoutParams = messageList.getLayoutParams();
        layoutParams.height = messageListHeight;
        messageList.setLayoutParams(layoutParams);

        // Jumps to the newest message only on the public chat tab, and only when the chat is not
        // scroll-locked and no fling is in progress.
        if(currentTab == 1){
            if(!chatScrollLocked){
                if(!isFlingListView){
                    AppLog.logKlog("-------> liveRoomBottomGiftViewShow scrollToPosition");
                    messageList.scrollToPosition(messageList.getAdapter().getItemCount()-1);
                }
            }
        }
        if (spaceHeight > 0) {
            bottomBarLayout.setVisibility(View.GONE);
            scrollLayout.scrollTo(0, spaceHeight);
        }
    }

    @Override
    public void loadMulSongPayInfo(final int songPriceId, final String songId , final String sourceKey) {
        showLoadingDialog(4, AppUtils.getStringRes(R.string.please_waiting));
        // The price request runs on a worker thread, and results reach the UI only through
        // uiHandler. It sends 23 with the Score when there is a result, 22 when there is none, and
        // 13 on NetworkException.
        new Thread() {
            @Override
            public void run() {
                try {
                    if (audioPlayer == null) {
                        audioPlayer = new WelfareApi();
                    }
                    Score playPriceInfo = audioPlayer
                     .fetchLiveMulSongPayInfo(songPriceId, songId, sourceKey);
                    // Nothing is posted if the activity was destroyed while the request was
                    // running.
                    if (LiveMainActivity.this.destroyed) {
                        return;
                    }
                    if (playPriceInfo != null) {
                        Message msg = Message.obtain();
                        msg.what = 23;
                        msg.obj = playPriceInfo;
                        uiHandler.sendMessage(msg);
                    } else {
                        uiHandler.sendEmptyMessage(22);
                    }
                } catch (NetworkException e) {
                    e.printStackTrace();
                    uiHandler.sendEmptyMessage(13);
                }
            }
        }.start();
    }

    @Override
    public void onMenuAction(int i) {
        switch (i) {
            case 111: {
                openBackgroundChooser();
                break;
            }
            case 222: {
                boolean isExported = SongFileUtils.isStorageAvailable();
                // The permission request only happens when storage is available; otherwise a
                // warning toast is shown.
                if (isExported) {
                    requestPermission();
                } else {
                    ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.sorry_no_sd));
                }
                break;
            }
            case 333: {
                openPhotoPicker();
                break;
            }
        }
    }

public void updateAdapter() {
    // Returns only when the activity is neither resumed nor marked ready. Either flag alone lets
    // the update run.
    if(!resumed && !adapterReady){
        return;
    }
    AppLog.logKlog("LiveMainActivity updateAdapter");
    // All tabs share messageList. Each tab sets its own layout manager and adapter the first time
    // it is shown; later calls refresh the existing adapter instead.
    if(currentTab == 1) {
        if(chatAdapter == null) {
            LinearLayoutManager mChatLayoutManager = new LinearLayoutManager(this);
            mChatLayoutManager.setOrientation(RecyclerView.VERTICAL);
            messageList.setLayoutManager(mChatLayoutManager);
            chatAdapter = new MessageAdapter(pubMessageList, this, messageList,this, LiveRoomManager.getInstance().getQueueManager());
            messageList.setAdapter(chatAdapter);
        } else {
            chatAdapter.setMessages(pubMessageList);
            chatAdapter.notifyDataSetChanged();
        }
    } else if(currentTab == 2) {
            if(listAdapter == null) {
                LinearLayoutManager mChatLayoutManager = new LinearLayoutManager(this);
                mChatLayoutManager.setOrientation(RecyclerView.VERTICAL);
                messageList.setLayoutManager(mChatLayoutManager);
                listAdapter = new PrivateChatAdapter(this, messageList, queueSongList,this);
                messageList.setAdapter(listAdapter);
            }else {
                listAdapter.setItems(queueSongList);
                listAdapter.notifyDataSetChanged();
            }
    } else if(currentTab == 3) {
        if(authSongAdapter == null) {
            LinearLayoutManager mChatLayoutManager = new LinearLayoutManager(this);
            mChatLayoutManager.setOrientation(RecyclerView.VERTICAL);
            messageList.setLayoutManager(mChatLayoutManager);
            // The honor list gets a copy of the user list when it is created. Later calls do not
            // refresh it.
            authSongAdapter = new HonorListAdapter(this, messageList, LiveRoomManager.getInstance().copyUserList(),this);
            messageList.setAdapter(authSongAdapter);
        }
    } else if(currentTab == 4) {
            if(songQueueAdapter == null) {
                LinearLayoutManager mChatLayoutManager = new LinearLayoutManager(this);
                mChatLayoutManager.setOrientation(RecyclerView.VERTICAL);
                messageList.setLayoutManager(mChatLayoutManager);
                songQueueAdapter = new SeatAdapter(this, messageList, this);
                messageList.setAdapter(songQueueAdapter);
                // The queue adapter is started with a null list right after it is created.
                songQueueAdapter.updateCarList(null);
            }
    } else if(currentTab == 5) {
        updateSingerControls();
        if(channelAdapter == null){
            LinearLayoutManager mChatLayoutManager = new LinearLayoutManager(this);
            mChatLayoutManager.setOrientation(RecyclerView.VERTICAL);
            messageList.setLayoutManager(mChatLayoutManager);
            channelAdapter = new LinkMicAdapter(this, messageList, currentSong, isLiveStarted, this);
            messageList.setAdapter(channelAdapter);
        }else {
            channelAdapter.setRoomInfo(currentSong);
            channelAdapter.notifyDataSetChanged();
        }
    }else if(currentTab == 6){
        RecyclerView.Adapter adapter = fansAdapter;
        if(adapter == null){
            LinearLayoutManager mChatLayoutManager = new LinearLayoutManager(this);
            mChatLayoutManager.setOrientation(RecyclerView.VERTICAL);
            messageList.setLayoutManager(mChatLayoutManager);
            // Tab 6 needs roomInfo to be set. The rank list starts its first load as soon as the
            // adapter is created.
            fansAdapter = new LiveRankAdapter(mSwipeToLoadLayout, messageList, roomInfo.sourceKey, this);
            fansAdapter.setItemListener((type) -> LiveMainActivity.this.applyMicInfo(type));
            messageList.setAdapter(fansAdapter);
            fansAdapter.loadMore(false);
        }else {
            adapter.notifyDataSetChanged();
        }

    }
    updateYoutubeAlert(currentTab);
}

@Override
public void onBackgroundLoaded(CachedImage _defaultEntry, boolean isCache) {
    // The chosen background url is saved to preferences before the chat background is reloaded.
    PreferenceUtils.putString(this, "chatBackgroundUrl",_defaultEntry.url);
    videoController.loadChatBackground();
}


}
