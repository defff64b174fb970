package com.app.hero.ui.live;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import adapter.ChatActionAdapter;
import app.live.adapter.HonorListAdapter;
import app.live.adapter.LiveMicListener;
import app.live.adapter.LiveRankAdapter;
import adapter.MsgAdapter;
import app.live.adapter.PrivateChatAdapter;
import app.live.adapter.QuickReplyAdapter;
import app.live.adapter.QuickReplyTypeAdapter;
import app.live.adapter.SeatAdapter;
import com.app.hero.ui.R;
import com.app.hero.ui.chat.photos.PhotoImgsActivity;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.customview.BaseRecyclerView;
import com.app.hero.ui.customview.RoomRoundProgressBar;
import com.app.hero.ui.live.view.SvgaDownloadListener;
import com.app.hero.ui.onlineplayer.OnlinePlayerLrcView;
import com.app.hero.ui.onlineplayer.OnlinePlayerMulLrcView;
import com.app.hero.ui.onlineplayer.OnlinePlayerStaticLrcView;
import com.app.hero.ui.webview.WebViewOfBrowseActivity;

import gift.GiftPanelListener;

import app.ui.dialog.CancelCallback;
import dialog.GiftEventDialog;
import app.ui.dialog.IosAlertDialog;

import roomdialog.BgmDialog;
import roomdialog.DanceEffect;
import roomdialog.FlowerEffect;
import app.ui.dialog.IndexSelectListener;
import app.dialog2.MagicDialog;
import app.dialog2.PasswordDialog;
import roomdialog.RoomDialogCallback;
import java.util.ArrayList;

import app.reward.RewardPopupPresenter;

import app.gift2.GiftMessage;
import app.gift2.RoomDetail;
import app.gift2.SongInfo2;
import app.gift2.SongList;

import app.model3.Score;
import api.RoomApi;

import app.chat.AudioQueue;
import app.chat.DownloadListener;
import app.chat.RecordListener;
import app.util2.AppLog;
import app.util2.AppUtils;
import app.util2.DataCacheUtil;
import util.DeviceInfo;

import app.live2.LivePlayerPanel;
import app.live2.LiveRoomManager;

import app.gift3.ChatPanelController;
import app.gift3.HostModeListener;

import anim.AnimPlayer;
import app.talent.widget.OnAnimationEndListener;

import app.room.callback.GestureListener;
import app.room.callback.ItemListener;
import app.room.callback.RoomStateListener;

import app.network.speedtest.SpeedTestListener;
import app.dialog2.MessageCallback;
import app.listener.SongChangeCallback;
import giftpanel.GiftPanel3;

import ui.emoji.EmojiPanelFragment;
import expression.EmojiSelectListener;
import logging.Logger;

import app.scoreboard.Scoreboard;
import app.scoreboard.ScoreboardState;
import app.ktv.scoreboard.ScoreboardDialog;
import app.live.gift2.PrizeEffectManager;

import app.download2.AccountDbManager;
import app.download2.LocalSongLoader;

/**
 * Hosts the live room screen and is the listener for its views, dialogs, adapters and room
 * callbacks.
 */
public class LiveMainActivity extends SwipeBackActivity
        implements GestureDetector.OnGestureListener, View.OnTouchListener, View.OnClickListener, Animation.AnimationListener,
        ViewPager.OnPageChangeListener, RoomStateListener, GestureListener, OnAnimationEndListener,
        MessageCallback, IndexSelectListener, CancelCallback, GiftEventDialog.GiftEventListener, RoomDialogCallback,
        View.OnKeyListener, AttentionHelper.AttentionCallback, ItemListener, PhotoImgsActivity.PhotoSelectListener,
        View.OnLongClickListener, RecordListener, DownloadListener, QuickReplyTypeAdapter.TypeClickListener,
        QuickReplyAdapter.QuickReplyListener, View.OnFocusChangeListener,
        SpeedTestListener, LiveMicListener, LinkMicrophoneFragment.Listener, SongChangeCallback, SvgaDownloadListener,
        RewardPopupPresenter.Host, GiftPanelListener {

    private FrameLayout contentContainer;   // KTV计分板布局
    private RefreshReceiver refreshReceiver;
    private RelativeLayout mainLayout;
    private SongList currentSong;
    private LinearLayout bottomBar;
    private RelativeLayout roomHeadLayout;
    private ImageView avatarImage;
    private LinearLayout bottomLayout2;
    private EmojiPanelFragment emojiPanel;
    private EmojiSelectListener chatEmojiHelper;
    private boolean emojiShowing; // 表情面板是否显示
    private int pageIndexB;
    private final int emojiTab;
    private final int hiddenState;
    private final int orderedTab;
    private final int honorTab;
    private ImageView badgeImage;
    private LinearLayout roomInfoLayout; // 左上角直播间信息区
    private String userId;
    private String myUserId; // 自己ID
    private RoomApi dialogHolder;
    public RoomDetail roomInfo;
    private GestureDetector gestureDetector;
    private InputMethodManager inputMethodManager;
    private IosAlertDialog confirmDialog;
    private AnimPlayer animPlayer;
    private PasswordDialog passwordDialog;
    private OnlinePlayerLrcView lrcView;
    private OnlinePlayerMulLrcView mulLrcView;
    private OnlinePlayerStaticLrcView staticLrcView;
    private GiftPanel3 giftPanel3;
    private String coverFilePath;
    private boolean adapterReady;
    private Animation slideInAnim;
    private Animation showTopBarAnim;
    private Animation fadeOutAnim;
    public boolean animating;
    private BaseRecyclerView messageList;
    private RelativeLayout chatContainer;
    private View emptyView2;
    private LinkMicrophoneFragment pagerAdapter;
    private MsgAdapter listAdapter; // 文字聊天列表
    public HonorListAdapter chatController;
    public SeatAdapter queueAdapter;
    private ChatActionAdapter songAdapter;
    private PrivateChatAdapter gameController;
    private LiveRankAdapter chatAdapter2;
    private ArrayList<GiftMessage> chatMessages;
    private FrameLayout baseRootLayout;
    private EditText messageInput; // 编辑框
    private ImageView clearInputButton; // 清除输入
    private LiveChallengeTimeView challengeTimeView;
    private LinearLayout inputPanel;
    private LinearLayout bottomBarLayout;
    private TextView followText;
    private boolean chatFocused;
    private View bannerView;
    private RoomRoundProgressBar progressBar2;
    private View overlayLayout;
    private boolean isScrollBlocked;
    private int challengeTime;
    public final int maxMicCount2;
    public int currentTab;
    private View chatPublicTag;
    private View bottomDivider;
    private View linkMicTag;
    private MagicDialog giftPanel;
    private boolean isEmojiVisible;
    private int keyboardHeight;
    private ChatPanelController bgmController;
    private RewardPopupPresenter chatHelper2;
    public LivePlayerPanel liveUiHelper;
    public HostModeListener lrcSender;
    private ImageView giftPreviewImage;
    private LinearLayout bottomBar2;
    private RecyclerView onlineRecycler;
    private Button speakButton; // 发送按钮
    private AudioQueue chatHelper;
    private Dialog warmDialog;
    private View bannerDivider;
    private boolean autoRefreshed;
    private boolean isLiveStarted; // 上下麦开关
    private ImageView emojiButton; // 表情按钮
    private View emojiPanel2;
    private boolean isLiveEnded;
    private BgmDialog bgmDialog7;
    private DanceEffect danceEffect;
    private FlowerEffect flowerEffect;
    private PrizeEffectManager giftGuideController;
    private int effectType;
    private TextView galnoTecSettingsTagView;
    private boolean inputHidden;
    private Runnable hideControlsTask;
    private Handler uiHandler;
    private Runnable delayTask;
    private boolean isDelayed;
    private ScoreboardDialog scoreboardController;

    // 系统音量变化时同步到直播间
    private class RefreshReceiver extends BroadcastReceiver {
        /**
         * Intent extras are ignored; the current stream volume is read on every broadcast.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            int vol = LiveMainActivity.this.getStreamVolume();
            LiveRoomManager.getInstance().setSystemVolume(vol);
        }
    }

    /**
     * The dialog is built once. Its message and listener are replaced on every call, so the choice
     * always applies to the latest song. Nothing is shown once destroyed is set, because an
     * Activity being torn down can no longer host a window.
     */
    private void showPayAddSongDialog(Score song) {
        if (confirmDialog == null) {
            confirmDialog = new IosAlertDialog(this, null);
            confirmDialog.setTitle(AppUtils.getStringRes(R.string.dia_prompt_str));
            confirmDialog.setButtons(AppUtils.getStringRes(R.string.live_pay_add_song),
                    AppUtils.getStringRes(R.string.dia_cancel_str));
        }
        confirmDialog.setMessage(song.getGrade());
        confirmDialog.setListener(index -> handlePayAddSong(song, index));
        if (destroyed) {
            return;
        }
        confirmDialog.show();
    }

    /**
     * The follow button is updated even when no song is playing. Each call starts its own thread,
     * so fetchUserInfo runs off the main thread and calls are not serialized.
     */
    private void loadCurrentSongAsync() {
        updateFollowButton(true, false);
        SongList song = LiveRoomManager.getInstance().getPlayingSong();
        if (song == null) {
            return;
        }

        SongList finalSong = song;
        new Thread(() -> {
            fetchUserInfo(finalSong);
        }).start();
    }

    /**
     * Grid height follows the mic row height. The state flag, swipe lock and listener are set only
     * when emojiPanel exists, while emojiPanel2 is shown and then hidden again after 150 ms.
     */
    private void showEmotionFragment() {
        int gridHeight = getMicRowHeight();
        emojiPanel2.setVisibility(View.VISIBLE);
        emojiButton.setImageResource(R.drawable.emojiface);
        if (emojiPanel != null) {
            emojiPanel.setGridHeight(gridHeight);
            Logger.log("表情显示");
            setSwipeEnabled(false);
            emojiShowing = true;
            registerEmotionListener();
        }
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                emojiPanel2.setVisibility(View.GONE);
            }
        }, 150L);
    }

    /**
     * Hides and drops focus only if the panel was showing. The flag ends false either way.
     */
    private void hideEmojiPanel2() {
        emojiButton.setImageResource(R.drawable.emojiface);
        if (emojiShowing) {
            if (emojiPanel != null) {
                emojiPanel.hide();
            }
            setInputFocused(false);
        }
        emojiShowing = false;
        setSwipeEnabled(!canShowChorus());
    }

    /**
     * The layout is lifted by the online list's layout height. A height of 120 px gives y = -120.
     * This needs a fixed pixel height: MATCH_PARENT (-1) or WRAP_CONTENT (-2) would shift it by
     * only 1 or 2 px.
     */
    private void setQuickMessageVisible(boolean visible) {
        if (visible) {
            // 显示快捷消息
            setSwipeEnabled(false);
            bottomBar2.setVisibility(View.VISIBLE);
            int cy = -onlineRecycler.getLayoutParams().height;
            mainLayout.setY(cy);
            giftPreviewImage.setImageResource(R.drawable.live_room_quick_message_hide);
            messageInput.clearFocus();
        } else {
            // Swiping comes back only when chorus cannot be shown. The same rule is applied
            // wherever a panel closes.
            setSwipeEnabled(!canShowChorus());
            bottomBar2.setVisibility(View.GONE);
            mainLayout.setY(0f);
            giftPreviewImage.setImageResource(R.drawable.live_room_quick_message_show);
        }
    }

    private void hideInputMethod() {
        inputHidden = true;
        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        }
        inputMethodManager.hideSoftInputFromWindow(this.messageInput.getWindowToken(), 0);
    }

    /**
     * Animations are matched by identity. Each finished animation field is nulled so the next show
     * or hide builds a fresh one with the current keyboardHeight. animating is cleared even when
     * the animation matches none of the three.
     */
    private void onRoomInfoAnimationEnd(Animation animation) {
        if (animation == showTopBarAnim) {
            // A negative bottom padding of keyboardHeight pushes the overlay's content down out of
            // view after the hide slide. For example, 600 gives padding -600.
            int bottomPadding = -this.keyboardHeight;
            overlayLayout.setPadding(0, 0, 0, bottomPadding);
            overlayLayout.clearAnimation();
            isEmojiVisible = false;
            showTopBarAnim = null;
        } else if (animation == slideInAnim) {
            overlayLayout.clearAnimation();
            isEmojiVisible = true;
            slideInAnim = null;
            // Removing any pending message 107 first keeps only one timer alive, so the auto-hide
            // fires 5 s after the latest slide-in.
            uiHandler.removeMessages(107);
            uiHandler.sendEmptyMessageDelayed(107, 5000L);
        } else if (animation == fadeOutAnim) {
            AppLog.logKlog("onAnimationEnd roomInfoLayout => GONE");
            roomInfoLayout.setVisibility(View.GONE);
            galnoTecSettingsTagView.setVisibility(View.GONE);
        }
        animating = false;
    }

    /**
     * Returns null unless a song is playing, its group is non-null and equals songId. A file that
     * finishes loading for a song that is no longer current therefore yields no text. Mode 3 reads
     * lyrics from the local loader and ignores filePath.
     */
    private String decodeSongText(String songId, String filePath) {
        SongList current = LiveRoomManager.getInstance().getPlayingSong();
        if (current != null) {
            if (current.getGroup() == null) {
                return null;
            }
            if (current.getGroup().equals(songId)) {
                String result = null;
                if (current.getMode() == 3) {
                    result = LocalSongLoader.getInstance().loadLyricText(songId);
                } else {
                    // getPageSize selects the file charset: 0, 1 and 6 are read as GB2312; 2, 3
                    // and 5 as UTF-8. Any other value returns null.
                    int songType = current.getPageSize();
                    switch (songType) {
                        case 0:
                        case 1:
                        case 6:
                            result = DataCacheUtil.Companion.readLrcText(filePath, "GB2312");
                            break;
                        case 2:
                        case 3:
                        case 5:
                            result = DataCacheUtil.Companion.readLrcText(filePath, "UTF-8");
                            break;
                        default:
                            break;
                    }
                }
                return result;
            }
        }
        return null;
    }

    /**
     * Built once. roomInfo must be non-null on the first call. Cancel finishes the Activity, and
     * confirm reloads the live info.
     */
    private void showExitDialog() {
        if (passwordDialog == null) {
            passwordDialog = new PasswordDialog(this, roomInfo.category, new PasswordDialog.PasswordListener() {
                @Override
                public void onCancel() {
                    finish();
                }

                @Override
                public void onConfirm() {
                    loadLiveInfo2();
                }
            });
            // Runs when the dialog is shown.
            passwordDialog.setOnShowListener(this::onSpeakDialogDismissed);
        }
        passwordDialog.show();
    }

    /**
     * Shows the chat input views, then hides the soft keyboard. inputHidden is set first.
     */
    private void showKeyboardInput() {
        inputHidden = true;
        showChatInput();
        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        }
        inputMethodManager.hideSoftInputFromWindow(this.messageInput.getWindowToken(), 0);
    }

    /**
     * Each effect is nulled after dismissal, so repeat calls do nothing.
     */
    private void releaseEffects() {
        if (bgmDialog7 != null) {
            bgmDialog7.dismissDialog();
            bgmDialog7 = null;
        }
        if (danceEffect != null) {
            danceEffect.dismissDialog();
            danceEffect = null;
        }
        if (flowerEffect != null) {
            flowerEffect.dismiss();
            flowerEffect = null;
        }
    }

    /**
     * When isScrollBlocked is false, the playing song is treated as absent. The mic switch then
     * reads as on and the pager gets null.
     */
    private void refreshCurrentRoom() {
        SongList song = LiveRoomManager.getInstance().getPlayingSong();
        currentSong = song;
        SongList playingSong = song;
        if (!isScrollBlocked) {
            playingSong = null;
        }
        if (playingSong == null) {
            isLiveStarted = true;
        } else {
            // An owner id that is null, empty or "0" counts as no singer, so the switch is forced
            // on. Otherwise the song's own enabled flag decides.
            if (playingSong.getUserId() == null || playingSong.getUserId().isEmpty() || playingSong.getUserId().equals("0")) {
                isLiveStarted = true;
            } else {
                isLiveStarted = playingSong.getEnabled();
            }
        }

        if (pagerAdapter != null) {
            pagerAdapter.setRoomInfo(playingSong);
        }
        if (currentTab == 5) {
            updateAdapter();
        }
    }

    private void openBrowseWebView() {
        Intent intent = new Intent(this, WebViewOfBrowseActivity.class);
        intent.putExtra("key_url", roomInfo.unit);
        intent.putExtra("key_ui_type", 7);
        startActivity(intent);
    }

    /**
     * Order matters. chatHelper is not created here, so it must already be set before this runs,
     * because its listener is assigned directly. Views are bound in initViews before the title,
     * voice chat and emoji setup use them. userId is null when the intent lacks "INTENT_DATA".
     */
    private void initComponents() {
        pageIndexB = DeviceInfo.getStatusBarHeight(this);
        lrcSender = new HostModeListener(this);
        lrcSender.setOnSongSelectedListener(song -> updateSongOwnerView(song));
        bgmController = new ChatPanelController(this);
        chatHelper2 = new RewardPopupPresenter(this, this);
        liveUiHelper = new LivePlayerPanel(this);
        chatHelper.listener = this;
        dialogHolder = new RoomApi();
        myUserId = AccountDbManager.getInstance().getCurrentUserId();
        userId = getIntent().getStringExtra("INTENT_DATA");
        gestureDetector = new GestureDetector(this, this);
        initViews();
        initTitleViews();
        initVoiceChatDialog();
        currentSong = LiveRoomManager.getInstance().getPlayingSong();
        initEmojiViews();
        loadData2();
    }

    private void showChatInput() {
        bannerDivider.setVisibility(View.GONE);
        inputPanel.setVisibility(View.GONE);
        messageInput.setVisibility(View.VISIBLE);

        speakButton.setVisibility(View.GONE);
        bottomBarLayout.setVisibility(View.VISIBLE);

        if (isBottomBarVisible()) {
            setQuickMessageVisible(false);
        }
        delayedUpdate(false);
        setSwipeEnabled(!canShowChorus());
    }

    /**
     * Uses the same rule as refreshCurrentRoom. No song, or isScrollBlocked false, hides both
     * bottom bars, and emptyView2 shows whenever there is no valid owner id.
     */
    private void updateSingerControls() {

        SongList song = this.currentSong;
        if (!isScrollBlocked) {
            song = null;
        }
        if (song != null) {

            String userId = AccountDbManager.getInstance().getCurrentUserId();// 当前用户
            if (song.getUserId() == null || song.getUserId().isEmpty() || song.getUserId().equals("0")) {
                bottomBar.setVisibility(View.GONE);
                bottomLayout2.setVisibility(View.GONE);
            } else if (song.getCount() == 0 && song.getUserId().equals(userId) && song.getMode() != 5) {

                if (roomInfo != null && roomInfo.showTitle) {
                    bottomBar.setVisibility(View.VISIBLE);

                    if (song.getSortedIds() != null && (song.getSortedIds().size() > 0)) {
                        bottomLayout2.setVisibility(View.VISIBLE);
                    } else {
                        bottomLayout2.setVisibility(View.GONE);
                    }
                } else {
                    bottomBar.setVisibility(View.GONE);
                    bottomLayout2.setVisibility(View.GONE);
                }
            } else {
                AppLog.logKlog("isYoutube");
                bottomLayout2.setVisibility(View.VISIBLE);
            }

            //  上麦开关是否打开
            if (avatarImage != null) {
                // A closed switch hides bottomLayout2 after the branches above. This only happens
                // when avatarImage exists.
                if (isLiveStarted) {
                    avatarImage.setBackgroundResource(R.drawable.lm_control_switch_on);
                } else {
                    avatarImage.setBackgroundResource(R.drawable.lm_control_switch_off);
                    bottomLayout2.setVisibility(View.GONE);
                }
            }
        } else {
            AppLog.logKlog("下麦 test4");
            bottomBar.setVisibility(View.GONE);
            bottomLayout2.setVisibility(View.GONE);


        }
        if (emptyView2 != null) {
            boolean eventTicket = song != null && (song.getUserId() != null && !song.getUserId().isEmpty() && !song.getUserId().equals("0"));
            if (eventTicket) {
                emptyView2.setVisibility(View.GONE);
            } else {
                emptyView2.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The view and controller are created lazily. reset runs only when the controller is created,
     * and the tips appear only for the current singer.
     */
    private void showScoreboard2() {
        if (contentContainer == null) {
            contentContainer = (FrameLayout) findViewById(R.id.ktvScoreboard);
        }
        if (scoreboardController == null) {
            scoreboardController = new ScoreboardDialog(this, contentContainer);
            scoreboardController.reset();
        }
        AppLog.logChunked("scoreboard", "showScoreboard() ktvScoreboardLayout=" + contentContainer);
        contentContainer.setVisibility(View.VISIBLE);

        if (LiveRoomManager.getInstance().isCurrentSinger()) {
            scoreboardController.showTipsTemporarily();
        }
    }

    // 隐藏无歌词提示
    private void hideNoLrcTip() {
        TextView textView = (TextView) findViewById(R.id.noLrcTv);
        if (textView != null) {
            textView.setVisibility(View.GONE);
        }
    }

    private void postLyricUpdate() {
        if (uiHandler != null) {
            uiHandler.post(delayTask);
        }
    }

    /**
     * The manager keeps the effectType it was built with; later changes to effectType do not reach
     * it.
     */
    private void showMessageEffect(GiftMessage message) {
        if (giftGuideController == null) {
            giftGuideController = new PrizeEffectManager(this, baseRootLayout, effectType);
        }
        giftGuideController.onMessage(message);
    }

    /**
     * The label is set back to "点歌" first and becomes "主持" only for a present-type queue when this
     * user is the current singer.
     */
    private void updateAddSongButton() {
        SongList song = LiveRoomManager.getInstance().getPlayingSong();
        if (song != null) {

            refreshRoomInfo();
            refreshHonorList();

            TextView addSingBtn = (TextView) findViewById(R.id.live_room_bottom_addsong_txt);
            if (addSingBtn != null) {
                addSingBtn.setText("点歌");
                if (song.singType == SongInfo2.QueueSingType.QueueSingType_Present.getValue()) {
                    if (LiveRoomManager.getInstance().isCurrentSinger()) {
                        addSingBtn.setText("主持");
                    }
                }
            }
        }
    }

    /**
     * Each call creates and registers a new receiver and overwrites the field. Call it once for
     * each unregister.
     */
    private void registerVolumeReceiver() {
        refreshReceiver = new RefreshReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.media.VOLUME_CHANGED_ACTION");
        registerReceiver(refreshReceiver, filter);
    }

    /**
     * The animation starts keyboardHeight pixels below its place and ends at its laid-out
     * position. For example, 600 slides up 600 px over 500 ms. The padding is reset to 0 first to
     * undo the negative padding left by the hide.
     */
    private void showTabSlideIn() {
        if (slideInAnim == null) {
            int cy = this.keyboardHeight;
            slideInAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f, Animation.ABSOLUTE, cy, Animation.RELATIVE_TO_SELF,
                    0f);
            slideInAnim.setDuration(500L);
            slideInAnim.setAnimationListener(this);
        }
        bannerView.setVisibility(View.VISIBLE);
        overlayLayout.setPadding(0, 0, 0, 0);
        overlayLayout.startAnimation(slideInAnim);
    }

    /**
     * One-shot: isDelayed is cleared before scheduling, so the hide is queued at most once per
     * arming. The runnable is kept in a field so the same instance can be removed later.
     */
    private void scheduleHideRoomInfo() {
        if (isDelayed) {
            isDelayed = false;
            if (roomInfoLayout.getVisibility() == View.VISIBLE) {
                if (hideControlsTask == null) {
                    hideControlsTask = () -> hideTopBar();
                }
                uiHandler.postDelayed(hideControlsTask, 5000L);
            }
        }
    }

    //退麦恢复初始状态
    private void resetRoomState() {
        isLiveEnded = false;
        hideTipView();
        badgeImage.setVisibility(View.VISIBLE);
        liveUiHelper.resetState();
        giftPanel3 = null;
        coverFilePath = null;
        hideNoLrcTip();
        followText.setText("00:00");
        progressBar2.setProgress(0);
        resetRoomViews();
        uiHandler.removeCallbacks(delayTask);
        // The challenge timer is reset only while its view is visible.
        if (challengeTimeView.getVisibility() == View.VISIBLE) {
            // 重置时间
            challengeTime = 0;
            challengeTimeView.reset();
            challengeTimeView.postInvalidate();
        }
        if (giftPanel != null) {
            if (giftPanel.isShowing()) {
                giftPanel.dismiss();
            }
        }
        currentSong = LiveRoomManager.getInstance().getPlayingSong();
        TextView addSingBtn = (TextView) findViewById(R.id.live_room_bottom_addsong_txt);
        if (addSingBtn != null) {
            addSingBtn.setText("点歌");
        }
        if (currentSong != null) {
            if (currentSong.singType == SongInfo2.QueueSingType.QueueSingType_Present.getValue()) {
                if (LiveRoomManager.getInstance().isCurrentSinger()) {
                    if (addSingBtn != null) {
                        addSingBtn.setText("主持");
                    }
                }
            }
        }
        // A song with count 0 has its totals and id lists cleared before the room state is
        // recomputed.
        if (currentSong != null && currentSong.getCount() == 0) {
            currentSong.setTotal(0);
            currentSong.setAllowedIds(null);
            currentSong.setBlockedIds(null);
            currentSong.rebuildSortedIds();
            currentSong = null;
        }
        refreshCurrentRoom();
        setSwipeEnabled(!canShowChorus());
        if (galnoTecSettingsTagView.getVisibility() == View.VISIBLE) {
            galnoTecSettingsTagView.setVisibility(View.GONE);
        }
    }

    /**
     * A new dialog is built per call. Its message depends on whether this user is linked as a
     * speaker or singing.
     */
    private void showStopSingDialog() {
        IosAlertDialog dialog = new IosAlertDialog(this, index -> handleMicAction(index));
        dialog.setTitle(AppUtils.getStringRes(R.string.dia_warm_prompt));
        dialog.setButtons(AppUtils.getStringRes(R.string.dia_ok_str), AppUtils.getStringRes(R.string.dia_cancel_str));
        if (LiveRoomManager.getInstance().isSelfSpeaker()) {
            dialog.setMessage(AppUtils.getStringRes(R.string.live_room_stop_link_tip));
        } else {
            dialog.setMessage(AppUtils.getStringRes(R.string.live_room_stop_sing_tip));
        }
        dialog.show();
    }

    private void dismissWarmDialog() {
        if (warmDialog != null && warmDialog.isShowing()) {
            warmDialog.dismiss();
        }
    }

    private void resetInputBox() {
        messageInput.setText("");
        messageInput.setHint(R.string.msg_hint_input);
        clearInputButton.setVisibility(View.GONE);
        AppLog.logKlog("-------> resetEtinput setListViewChatSelection");
        scrollChatToBottom();
    }

    /**
     * Tab codes: 1 public chat, 2 private, 3 honor, 4 seats, 5 link mic, 6 rank. A tab whose
     * adapter is null leaves the list as it was.
     */
    private void showTabView() {
        adapterReady = true;

        if (emptyView2 != null) {
            emptyView2.setVisibility(View.GONE);
        }
        if (currentTab == 1) {
            chatPublicTag.setVisibility(View.INVISIBLE);
            if (listAdapter != null) {
                // Each switch attaches a new layout manager, since one manager can belong to only
                // one RecyclerView at a time.
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
                mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                messageList.setLayoutManager(mLayoutManager);
                messageList.setAdapter(listAdapter);
            }
        } else if (currentTab == 2) {
            bottomDivider.setVisibility(View.INVISIBLE);
            if (gameController != null) {
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
                mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                messageList.setLayoutManager(mLayoutManager);
                messageList.setAdapter(gameController);
            }
        } else if (currentTab == 3) {
            if (chatController != null) {
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
                mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                messageList.setLayoutManager(mLayoutManager);
                messageList.setAdapter(chatController);
            }
        } else if (currentTab == 4) {
            if (queueAdapter != null) {
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
                mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                messageList.setLayoutManager(mLayoutManager);
                messageList.setAdapter(queueAdapter);
            }
        } else if (currentTab == 5) {
            linkMicTag.setVisibility(View.INVISIBLE);

            if (songAdapter != null) {
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
                mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                messageList.setLayoutManager(mLayoutManager);
                messageList.setAdapter(songAdapter);
            }
            initTabHead();
        } else if (currentTab == 6) {
            if (chatAdapter2 != null) {
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
                mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                messageList.setLayoutManager(mLayoutManager);
                messageList.setAdapter(chatAdapter2);
            }
        }
        // Tab 1 draws over a transparent background; every other tab uses white.
        int ecolor = (currentTab != 1) ? (Color.WHITE) : Color.TRANSPARENT;
        chatContainer.setBackgroundColor(ecolor);
        bottomBar.setVisibility(View.GONE);
        if (currentTab != 5) {
            bottomLayout2.setVisibility(View.GONE);
        }
        // 离开对应标签时释放其列表
        if (currentTab != 4) {
            if (queueAdapter != null) {
                queueAdapter.release();
                queueAdapter = null;
            }
        }
        if (currentTab != 3) {
            if (chatController != null) {
                chatController.clearItems();
                chatController = null;
            }
        }

        updateAdapter();
        AppLog.logKlog("-------> showTabView setListViewChatSelection");
        scrollChatToBottom();
    }

    /**
     * The adapter is created once and reused. The room notice is added as a type 0 message from
     * this user on every call. A blank or whitespace-only notice is skipped.
     */
    private void initChatList() {
        if (listAdapter == null) {
            listAdapter = new MsgAdapter(chatMessages, this, messageList, this, LiveRoomManager.getInstance().getQueueManager());
        }
        LinearLayoutManager mLayoutManager2 = new LinearLayoutManager(this);
        mLayoutManager2.setOrientation(LinearLayoutManager.VERTICAL);

        messageList.setLayoutManager(mLayoutManager2);
        messageList.setAdapter(listAdapter);

        if (roomInfo != null && roomInfo.tagline != null && (roomInfo.tagline.trim().length() > 0)) {// 直播间公告
            GiftMessage gm = new GiftMessage();
            gm.setSendUserId(myUserId);
            gm.setMsgContent(AppUtils.getStringRes(R.string.system_msg) + roomInfo.tagline.trim());
            gm.setType(0);
            onUserMicOn(gm);
        }
    }

    /**
     * States other than Opened and Closed only restore the list position, and only once the
     * controller exists. Exceptions are logged and swallowed.
     */
    private void refreshScoreboardState2() {
        try {
            AppLog.logChunked("scoreboard", "refreshScoreboardState() ktvScoreboardLayout:" +
                    contentContainer + "\r\nstate=" + Scoreboard.Companion.getInstance().getState());

            if (Scoreboard.Companion.getInstance().getState() == ScoreboardState.Opened) {
                showScoreboard2();
            } else if (Scoreboard.Companion.getInstance().getState() == ScoreboardState.Closed) {
                closeScoreboard2();
            } else if (scoreboardController != null) {
                scoreboardController.restoreRecyclerState();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The same getPageSize codes pick the lyric view: 0, 1 and 6 use lrcView; 2 and 5 use
     * mulLrcView; 3 uses the static view, which takes no line index. Other codes update nothing.
     */
    private void updateLyricProgress(SongList currentSong, int currentIndex) {
        if (currentSong != null) {

            int songType = currentSong.getPageSize();
            switch (songType) {
                case 0:
                case 1:
                case 6:
                    if (lrcView != null) {
                        // -1 means keep the current line but still redraw.
                        if (currentIndex != -1) {
                            lrcView.setCurrentLine(currentIndex);
                        }
                        lrcView.refresh();
                    }
                    break;
                case 2:
                case 5:
                    if (mulLrcView != null) {
                        if (currentIndex != -1) {
                            mulLrcView.setCurrentLine(currentIndex);
                        }
                        mulLrcView.refresh();
                    }
                    break;
                case 3:
                    if (staticLrcView != null) {
                        staticLrcView.refresh();
                    }
                    break;

            }
        }
    }

}
