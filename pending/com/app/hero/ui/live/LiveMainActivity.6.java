package com.app.hero.ui.live;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.emotion.EmotionActionListener;
import app.emotion.EmojiSelectListener;

import api.NotifyManager;
import api.RoomApi;

import app.chat.DownloadListener;
import app.chat.RecordListener;
import app.chat.SpeexRecorder;
import app.dialog2.GiftEventListener;
import app.dialog2.GalnoTecSettingsView;
import app.dialog2.MagicDialog;
import app.dialog2.MessageCallback;
import app.dialog2.MoreMenuDialog;
import app.dialog2.PreviewCarDialog;
import app.dialog3.PosterReloadListener;
import app.download2.ShareController;
import app.download2.UpdateManager;
import app.error2.ServerErrorHandler;
import app.gift.ui.GiftPanelListener;
import app.gift2.GiftMessage;
import app.gift2.MediaRef;
import app.gift2.RoomDetail;
import app.gift2.SongExtra;
import app.gift2.SongInfo;
import app.gift2.SongInfo2;
import app.gift2.SongList;
import app.gift2.UserInfo2;
import app.gift3.ChatPanelController;
import app.gift3.LeadSongManager;
import app.imageloader.ImageLoaderConfig;
import app.karaoke.player.LyricParser2;
import app.ktv.scoreboard.ScoreboardDialog;
import app.listener.SongChangeCallback;
import app.live.adapter.HonorListAdapter;
import app.live.adapter.LinkMicAdapter;
import app.live.adapter.LiveMicListener;
import app.live.adapter.PrivateChatAdapter;
import app.live.adapter.QuickReplyAdapter;
import app.live.adapter.QuickReplyTypeAdapter;
import app.live.gift.GiftComboView;
import app.live.gift2.PrizeEffectManager;
import app.live2.LiveRoomManager;
import app.model2.ChatBan;
import app.net.NetworkClient;
import app.network.speedtest.SpeedTestListener;
import app.reward.RewardPopupPresenter;
import app.room.callback.GestureListener;
import app.room.callback.ItemListener;
import app.room.callback.RoomStateListener;
import app.sing.score.ScoreRecorder;
import app.talent.widget.FloatingScoreView;
import app.talent.widget.OnAnimationEndListener;
import app.ui.dialog.IndexSelectListener;
import app.ui.dialog.IosAlertDialog;
import app.ui.dialog.LoadingProgressDialog;
import app.util2.AppLog;
import app.util2.AppUtils;
import app.util2.BitmapCache;
import app.util2.CacheKeys;
import app.util2.DataCacheUtil;

import com.app.hero.ui.chat.photos.PhotoImgsActivity;
import com.app.hero.ui.context.ActivityStackManager;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.customview.BaseRecyclerView;
import com.app.hero.ui.live.adapter.QuickMessageContentLayoutManager;
import com.app.hero.ui.live.complement.UserInfoQueue;
import com.app.hero.ui.live.complement.UserInfoTask;
import com.app.hero.ui.live.view.SvgaDownloadListener;

import com.opensource.svgaplayer.SVGAImageView;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LiveMainActivity extends SwipeBackActivity implements GestureDetector.OnGestureListener, View.OnTouchListener,
        View.OnClickListener, Animation.AnimationListener, ViewPager.OnPageChangeListener, RoomStateListener,
        GestureListener, OnAnimationEndListener, PosterReloadListener, MessageCallback, IndexSelectListener, LoadingProgressDialog.CancelCallback,
        GiftEventListener, View.OnKeyListener, AttentionHelper.AttentionCallback, ItemListener, PhotoImgsActivity.PhotoSelectListener, View.OnLongClickListener, RecordListener, DownloadListener
        , QuickReplyTypeAdapter.TypeClickListener, QuickReplyAdapter.QuickReplyListener, View.OnFocusChangeListener,
        SpeedTestListener, LiveMicListener, LinkMicrophoneFragment.Listener, SongChangeCallback, SvgaDownloadListener, RewardPopupPresenter.Host,
        GiftPanelListener {

    public RoomDetail roomInfo;
    /**
     * Static, so it outlives the instance; releaseLiveResources clears it.
     */
    private static boolean isOpen;
    public HonorListAdapter chatController;
    public final int maxMicCount;
    public int currentTab;
    private BaseRecyclerView messageList;
    private FloatingScoreView chatAdapter2;
    private MoreMenuDialog atSuggestPopup;
    private RelativeLayout overlayLayout;
    private LinearLayout bottomBar;
    private RelativeLayout carPanel;
    private RelativeLayout bannerLayout;
    private GestureDetector gestureDetector;
    private LinearLayout bottomBarLayout;
    private PrivateChatAdapter gameController;
    private boolean chatPaused;
    private RelativeLayout chatPublicPanel;
    private TextView galnoTecSettingsTagView;
    private final int ACTION_SEND_CHAT;
    private boolean dialogShowing;
    private FrameLayout baseRootLayout;
    private LinearLayout dialogTopLayout;
    private LinearLayout cancelTipLayout;
    private final int maxChatLength;
    private GalnoTecSettingsView activeMenu;
    private LyricParser2 giftPanel3;
    private View contentView;
    private LiveChallengeTimeView challengeTimeView;
    private Dialog loadingDialog7;
    private boolean floatViewShown;
    private int progressState;
    private int progressValue;
    private ArrayList<String> pendingSongList;
    private TextView emptyView;
    private View dividerView;
    private ImageView badgeImage;
    private boolean followVisible;
    private PreviewCarDialog photoDialog;
    private boolean isFlingListView;
    private RoomApi dialogHolder;
    private RelativeLayout chatPrivatePanel;
    private ChatPanelController bgmController;
    private ImageView likeIcon;
    private ImageView avatarView;
    private TextView singerNameView;
    private TextView songNameView;
    private SVGAImageView giftAnimView;
    private ImageView coverView;
    private String userId;
    private ArrayList<SongExtra> queueSongs;
    private FrameLayout contentContainer;
    private String myUserId;
    private SpeexRecorder voiceRecorder;
    private View dialogView;
    private RelativeLayout dialogCenterLayout;
    private LinkMicAdapter songAdapter;
    private Handler uiHandler;
    private MagicDialog magicDialog;
    private EmotionActionListener emotionCallback;
    private boolean chatScrollLocked;
    /**
     * Kept at no more than 200 entries by trimPublicChatList.
     */
    private ArrayList<GiftMessage> chatMessages;
    private boolean emojiVisible;
    private ArrayList<GiftComboView> chatMessages2;
    private LoadingProgressDialog loadingDialog2;
    private String coverFilePath;
    private RecyclerView onlineRecycler;
    private QuickReplyAdapter quickContentAdapter;
    private RecyclerView micRecycler;
    private QuickReplyTypeAdapter micAdapter;
    private PrizeEffectManager giftGuideController;
    private EmojiSelectListener chatEmojiHelper;
    /**
     * Keyed by the tab count for lookups and by connectAttempts when new data arrives.
     */
    private Map<Integer, ArrayList<MediaRef>> quickMessageMap;
    private List<MediaRef> giftList;
    private MediaRef selectedQuickTab;
    /**
     * While true, refreshRoomInfo never shows the exit content view.
     */
    private boolean hideExit = false;
    private ShareController giftAnimator;
    private ScoreboardDialog scoreboardController;
    private final int retryLimit;

    /**
     * When joined, the prompt is shown and the popup stays open. Otherwise the popup is dismissed,
     * and tab 2 is opened only if the private chat could be opened.
     */
    private void handleJoinResult(UserInfo2 user, boolean joined) {
        if (joined) {
            showPromptDialog(ChatBan.manager.getDefaultDuration());
        } else if (this.openPrivateChat(user.getUserId(), user.getIconUrl(), user.getNickName(), user.getUserLiveLevel(), user.getSdkVersion())) {
            if (this.atSuggestPopup != null) {
                this.atSuggestPopup.dismissDialog();
            }
            this.switchTab(2);
        } else if (this.atSuggestPopup != null) {
            this.atSuggestPopup.dismissDialog();
        }
    }

    /**
     * The layout is inflated without a parent and only attached through setContentView. This only
     * builds the dialog; it is not shown here.
     */
    private void initVoiceChatDialog() {

        loadingDialog7 = new Dialog(LiveMainActivity.this, com.app.hero.ui.R.style.PlayerDialogStyle);
        dialogView = LayoutInflater.from(this).inflate(com.app.hero.ui.R.layout.dialog_voice_chat, null);
        dialogTopLayout = (LinearLayout) dialogView.findViewById(com.app.hero.ui.R.id.voice_chat_linear);
        cancelTipLayout = (LinearLayout) dialogView.findViewById(com.app.hero.ui.R.id.voice_linear);
        chatPublicPanel = (RelativeLayout) dialogView.findViewById(com.app.hero.ui.R.id.voice_2);
        chatPrivatePanel = (RelativeLayout) dialogView.findViewById(com.app.hero.ui.R.id.voice_3);
        dialogCenterLayout = (RelativeLayout) dialogView.findViewById(com.app.hero.ui.R.id.voice_4);
        carPanel = (RelativeLayout) dialogView.findViewById(com.app.hero.ui.R.id.voice_5);
        bannerLayout = (RelativeLayout) dialogView.findViewById(com.app.hero.ui.R.id.voice_6);
        loadingDialog7.setContentView(dialogView);
    }

    /**
     * The log runs before the check, so a missing helper is logged as null and no listener is
     * attached.
     */
    private void registerEmotionListener() {
        AppLog.logKlog("emotionListenerUtil " + chatEmojiHelper);
        if (chatEmojiHelper != null) {
            chatEmojiHelper.setEmotionActionListener(emotionCallback);
        }
    }


    /**
     * The entry starts hidden. It is shown only when nobody is presenting a song and lead singing
     * is still enabled after startSing has run. The click listener is replaced on every call so it
     * always uses the latest tag.
     */
    private void updateGuideVisibility(int position, int count, String tag) {
        boolean hideEntry = true;
        if (!LiveRoomManager.getInstance().isPresentSinging()) {
            LeadSongManager.Util util = LeadSongManager.helper;
            util.getInstance().startSing(position, count, tag);
            boolean flag = util.getInstance().isLeadEnabled();
            if (flag) {
                hideEntry = false;
                galnoTecSettingsTagView.setVisibility(View.VISIBLE);
                galnoTecSettingsTagView.setOnClickListener(view -> showSingSettingsDialog(tag, view));
            }
        }
        if (hideEntry) {
            galnoTecSettingsTagView.setVisibility(View.GONE);
        }
    }

    private void showMicRequestMsg(UserInfoTask task) {
        UserInfo2 user = task.getUserInfo();
        SongInfo2 info = LiveRoomManager.getInstance().getCurrentRoomSong();
        dispatchMsg(LiveRoomManager.getInstance().buildSeatSystemMessage(user, info, com.app.hero.ui.R.string.live_room_link_microphone_request_msg_for_pub));
    }

    /**
     * Static teardown of the live room. The open flag is cleared first, then room state, the score
     * recorder, cached account info and image caches are reset.
     */
    public static void releaseLiveResources() {
        isOpen = false;
        LiveRoomManager.getInstance().getCache().clear();
        LiveRoomManager.getInstance().releaseRoom();
        ScoreRecorder.INSTANCE.release();
        DataCacheUtil cacheUtil = DataCacheUtil.INSTANCE;
        cacheUtil.deleteFile(CacheKeys.AccountInfo.getPath());
        ImageLoaderConfig.getInstance().init();
        BitmapCache.getInstance().init();
        // resetRoomSession runs on its own thread, and nothing here waits for it. The temp cleanup
        // and key removal below can run before or after it.
        new Thread(() -> {
            resetRoomSession();
        }).start();


        cacheUtil.clearLocalTemp();
        NotifyManager.getInstance().removeKey("LIVEKTVUPDATEUSERINFONOCATION");
    }

    /**
     * getScrollOffset is used as the remaining challenge time. At zero or below, playback is
     * paused only when this user is the current singer; other users only see the countdown.
     */
    private void updateCountdown() {
        if (challengeTimeView != null && challengeTimeView.getVisibility() == View.VISIBLE) {
            int remaining = getScrollOffset();
            challengeTimeView.setTime(remaining);
            // postInvalidate can be called from any thread, unlike invalidate.
            challengeTimeView.postInvalidate();
            if (remaining <= 0 && LiveRoomManager.getInstance().isCurrentSinger()) {
                LiveRoomManager.getInstance().pausePlayback();
            }
        }
    }

    /**
     * A null id is ignored. Only the first combo view that accepts the id fades out.
     */
    private void removeMsgById(String msgId) {
        if (msgId == null) return;
        for (int i = 0; i < chatMessages2.size(); i++) {
            GiftComboView combo = chatMessages2.get(i);
            if (combo.tryDelayRemoval(msgId)) {
                combo.fadeOut();
                break;
            }

        }
    }

    /**
     * False while finishing. Otherwise true only when the top activity's class is exactly this
     * class; subclasses do not match.
     */
    private boolean isActivityValid() {
        if (isFinishing()) return false;
        Activity activity = ActivityStackManager.getInstance().getTopActivity();
        return activity.getClass().equals(LiveMainActivity.class);
    }

    private void refreshMicList(UserInfoTask task) {
        if (songAdapter != null && currentTab == 5) {
            songAdapter.refreshUser(task.getUserInfo());
        }
    }

    /**
     * Does nothing until the activity has resumed. It only auto-scrolls the public chat tab while
     * the user is not flinging and the scroll lock is off, so the list is not pulled away from
     * where the user is reading.
     */
    private void scrollChatToBottom() {
        if (!resumed) return;

        AppLog.logKlog("-------> setListViewChatSelection isFlingListView:" + isFlingListView + ",size:" + (chatMessages == null ? "null" : chatMessages.size() + ""));
        if (currentTab == 1 && !chatScrollLocked && !isFlingListView) {
            // With three or fewer items there is no scroll; otherwise it targets the last index,
            // e.g. 10 items gives index 9.
            if (messageList.getAdapter() != null && messageList.getAdapter().getItemCount() > 3) {
                messageList.scrollToPosition(messageList.getAdapter().getItemCount() - 1);
            }
            AppLog.logKlog("-------> setListViewChatSelection checkPublicChatListSize");
            trimPublicChatList();
        }
    }

    /**
     * Treats the soft keyboard as shown when the visible frame ends above two thirds of the window
     * height. With a decor height of 1920 the threshold is 1280, so a visible bottom of 1100
     * returns true and 1920 returns false.
     */
    private boolean isKeyboardShown() {
        int height = this.getWindow().getDecorView().getHeight();
        Rect rect = new Rect();
        this.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // Multiplying before dividing keeps integer precision; height / 3 * 2 would lose up to two
        // pixels.
        return height * 2 / 3 > rect.bottom;
    }


    /**
     * One ShareController is created and kept; the current room is applied to it on every call.
     */
    private void initQuickBar() {

        if (giftAnimator == null) {
            giftAnimator = new ShareController(this);
        }
        giftAnimator.setLiveRoomAndShow(roomInfo);
    }

    /**
     * Caps the public chat list at 200 entries by removing from index 1, so the entry at index 0
     * is never dropped here. With 203 entries, three removals at index 1 leave index 0 plus the
     * newest 199.
     */
    private void trimPublicChatList() {

        if (this.chatMessages != null) {
            while (this.chatMessages.size() > 200) {
                this.chatMessages.remove(1);
            }
        }
        AppLog.logKlog("-------> checkPublicChatListSize isFlingListView:" + isFlingListView + ",size" +
                ":" + (this.chatMessages == null ? "null" : this.chatMessages.size() + ""));
    }

    private void refreshChatList(UserInfoTask task) {
        if (this.chatController != null && currentTab == 3) {
            this.chatController.refreshItem(task.getUserInfo());
        }
    }

    /**
     * Does nothing while no song is playing. The divider and badge are always set to opposite
     * visibilities, and the exit content is shown only outside chorus mode and only while hideExit
     * is false.
     */
    private void refreshRoomInfo() {
        SongList song = LiveRoomManager.getInstance().getPlayingSong();
        if (song != null) {
            this.followVisible = false;
            if (this.canShowChorus()) {
                if (this.emptyView != null) {
                    if (LiveRoomManager.getInstance().isSelfSpeaker()) {
                        this.emptyView.setText(com.app.hero.ui.R.string.live_room_link_microphone_cancel_mic);
                    } else {
                        this.emptyView.setText(com.app.hero.ui.R.string.live_room_cancel_mic);
                    }

                    this.emptyView.setVisibility(View.VISIBLE);
                }
                if (LiveRoomManager.getInstance().isSelfPresenting() || this.isMicAvailable()) {

                    if (this.dividerView != null) {
                        this.dividerView.setVisibility(View.VISIBLE);
                    }
                    if (this.badgeImage != null) {
                        this.badgeImage.setVisibility(View.GONE);

                    }
                } else {
                    if (this.badgeImage != null) {
                        this.badgeImage.setVisibility(View.VISIBLE);

                    }
                    if (this.dividerView != null) {
                        this.dividerView.setVisibility(View.GONE);
                    }
                }

                if (this.contentView != null) {
                    this.contentView.setVisibility(View.GONE);
                }

                if (LiveRoomManager.getInstance().isCurrentSinger()) {
                    updateFollowButton(false, false);
                } else {
                    loadCurrentSongAsync();
                }

            } else {
                if (this.emptyView != null) {
                    this.emptyView.setVisibility(View.GONE);
                }
                if (this.badgeImage != null) {
                    this.badgeImage.setVisibility(View.VISIBLE);
                }
                if (this.dividerView != null) {
                    this.dividerView.setVisibility(View.GONE);
                }
                if (this.contentView != null) {
                    if (!hideExit) {
                        this.contentView.setVisibility(View.VISIBLE);
                    }

                }
                loadCurrentSongAsync();
            }

            // The chorus icon is hidden only when the count is exactly zero.
            if (song.getCount() == 0) {
                this.setChorusIconVisible(false);
            } else {
                this.setChorusIconVisible(true);
            }

            // Unlike the views above, likeIcon, the name views and the avatar views are used
            // without null checks, so they must be bound before a song can be playing.
            SongInfo2 info = song.queueRef;
            if (info != null && info.hasVideo()) {
                this.likeIcon.setVisibility(View.VISIBLE);
            } else {
                this.likeIcon.setVisibility(View.GONE);
            }

            this.songNameView.setText(song.getCategory());
            this.singerNameView.setText(AppUtils.stripParentheses(song.getDescription()));
            bindUserAvatar(0, this.avatarView, this.coverView, this.giftAnimView, song);
        }

    }

    /**
     * Fills in profile data for the first queue entry whose song id equals the user id. An entry
     * that already has a non-empty image URL is left unchanged, and the search stops there.
     */
    private void updateMicUserInfo(UserInfoTask info) {
        if (queueSongs != null) {
            for (int i = 0; i < queueSongs.size(); i++) {
                SongExtra item = queueSongs.get(i);
                if (info.getUserInfo().getUserId().equals(item.getSongId())) {
                    if (item.getImageUrl() != null && item.getImageUrl().length() > 0) {
                        return;
                    }
                    item.setName(info.getUserInfo().getNickName());
                    item.setImageUrl(info.getUserInfo().getIconUrl());
                    item.setNote(info.getUserInfo().getHeadDress());
                    item.flag = info.getUserInfo().headDressType;
                    item.setCount(info.getUserInfo().getUserLiveLevel());
                    this.queueSongs.set(i, item);
                    if (this.gameController != null && currentTab == 2) {
                        this.gameController.refreshItem(info.getUserInfo());
                    }
                    return;
                }
            }
        }
    }

    /**
     * Synchronized so concurrent callers cannot create two score views. Level 1 shows mode 1; any
     * other level shows mode 3.
     */
    private synchronized void showFloatView(int score, int level) {
        if (this.chatAdapter2 == null) {
            this.chatAdapter2 = new FloatingScoreView(LiveMainActivity.this);

            this.chatAdapter2.setListener(LiveMainActivity.this);
        }
        if (this.baseRootLayout == null) {
            this.baseRootLayout = (FrameLayout) findViewById(com.app.hero.ui.R.id.baseRootLayout);
        }
        if (this.baseRootLayout != null) {
            // Removing before adding puts the score view on top of the root layout and keeps it
            // from being added twice. addView throws if the view already has a parent.
            this.baseRootLayout.removeView(this.chatAdapter2);
            this.baseRootLayout.addView(this.chatAdapter2);
        }

        if (level == 1) {
            this.chatAdapter2.show(score, 1);
        } else {
            this.chatAdapter2.show(score, 3);
        }
        this.chatAdapter2.start();
        this.floatViewShown = true;

    }

    private void handleNotices() {
        if (this.emojiVisible) {
            this.showEmojiKeyboard();
            this.setInputFocused(false);
        }
    }

    /**
     * A dialog that is already showing is reused and only its text changes, so repeated calls
     * never stack dialogs. The activity is passed as its cancel callback.
     */
    private void showLoadingDialog(int progress, String text) {
        this.progressValue = progress;
        this.progressState = 1;
        if (this.loadingDialog2 != null && this.loadingDialog2.isShowing()) {
            this.loadingDialog2.setCancelable(true);
            this.loadingDialog2.setMessage(text);
        } else {
            this.loadingDialog2 = new LoadingProgressDialog(LiveMainActivity.this, LiveMainActivity.this);
            this.loadingDialog2.setCancelable(true);
            this.loadingDialog2.setMessage(text);
            this.loadingDialog2.show();
        }
    }

    /**
     * A null tab or a tab with no list under its count key is ignored, and the previous selection
     * stays.
     */
    private void updateQuickMessages(MediaRef tab) {
        if (tab != null && quickMessageMap.get(tab.getCount()) != null) {
            selectedQuickTab = tab;
            // Both adapters are created on first use; afterwards only their data is swapped and
            // they are notified.
            if (micAdapter == null) {
                micAdapter = new QuickReplyTypeAdapter(LiveMainActivity.this, giftList, this);
                micAdapter.setSelectedType(tab.getTag());
                micRecycler.setAdapter(micAdapter);
            } else {
                micAdapter.setSelectedType(tab.getTag());
                micAdapter.notifyDataSetChanged();
            }
            if (quickContentAdapter == null) {

                quickContentAdapter = new QuickReplyAdapter(LiveMainActivity.this, tab.getTag(), quickMessageMap.get(tab.getCount()), this);

                onlineRecycler.setAdapter(quickContentAdapter);
            } else {

                quickContentAdapter.setData(tab.getTag(), quickMessageMap.get(tab.getCount()));
                quickContentAdapter.notifyDataSetChanged();
                // The cast requires the content list to use QuickMessageContentLayoutManager. The
                // scroll is reset so new content starts from the beginning.
                QuickMessageContentLayoutManager layoutManager = (QuickMessageContentLayoutManager) onlineRecycler.getLayoutManager();
                layoutManager.resetScroll();
            }
        }
    }

    /**
     * The controller is released and set to null so the next open builds a new one. The container
     * is hidden even when no controller existed.
     */
    private void closeScoreboard2() {
        if (scoreboardController != null) {
            scoreboardController.release();
            scoreboardController = null;
        }
        if (contentContainer != null) {
            contentContainer.setVisibility(View.GONE);
        }

        AppLog.logChunked("scoreboard", "closeScoreboard()");
    }

    /**
     * Null messages and types 3 and 18 are dropped entirely, with no refresh and no scroll. Type
     * 10 is never added to the chat and only refreshes the list on tab 5. Every other type is
     * added, refreshes on tab 1, and type 4 also refreshes on tab 2.
     */
    private void dispatchMsg(GiftMessage msg) {
        if (msg != null && msg.getType() != 3 && msg.getType() != 18) {
            if (msg.getType() == 10) {
                if (currentTab == 5) {
                    updateAdapter();
                }
            } else {
                handleIncomingMessage(msg);
                if (msg.getType() == 4 && currentTab == 2) {
                    updateAdapter();
                } else if (currentTab == 1) {
                    updateAdapter();
                }
            }
            AppLog.logKlog("-------> updateMsgAdapter  setListViewChatSelection");
            scrollChatToBottom();
        }
    }

    /**
     * Runs once in the background; the result is not reported back to the caller.
     */
    private void runInBackground(String key, String value, int version) {
        (new Thread(() -> {
            setRoomCollection(key, value, version);
        })).start();
    }


    /**
     * Copies the user's profile onto the playing song. The icon URL is stored through setOwnerName
     * and the avatar frame through setVersionName.
     */
    private void bindUserInfo(SongList song, UserInfoTask info) {
        song.setDescription(info.getUserInfo().getNickName());
        song.setOwnerName(info.getUserInfo().getIconUrl());
        song.setVersionName(info.getUserInfo().getAvatarFrame());
        song.setSourceTag(info.getUserInfo().headDressUrl);
        song.sequence = info.getUserInfo().headDressType;
        song.setPlatformType(info.getUserInfo().getClientPlatform());
        song.setAppVersion(info.getUserInfo().getSdkVersion());
        if (this.currentTab == 5) {
            this.refreshCurrentRoom();
            this.updateSingerControls();
        }

        this.refreshRoomInfo();
        // The pending message is processed only when no lyric parser exists and no cover file path
        // is set.
        if (this.giftPanel3 == null && this.coverFilePath == null) {
            this.processPendingMessage();
        }

    }

    private void updateQuickMessageCache(ArrayList<MediaRef> data) {
        // The list is stored under the manager's current connectAttempts value. The selected tab
        // is then re-rendered so it picks up the new data if its key matches.
        quickMessageMap.put(LiveRoomManager.getInstance().connectAttempts, data);
        if (selectedQuickTab != null) {
            updateQuickMessages(selectedQuickTab);
        }
    }

    /**
     * -1 is MATCH_PARENT. The id Integer.MAX_VALUE lets the overlay be found later through
     * findViewById. Each call adds another layer to the decor view.
     */
    private ViewGroup createOverlayLayout() {
        ViewGroup decorView = (ViewGroup) this.getWindow().getDecorView();
        LinearLayout layout = new LinearLayout(this);
        layout.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        layout.setId(Integer.MAX_VALUE);
        layout.setBackgroundResource(android.R.color.transparent);
        decorView.addView(layout);
        return layout;
    }

    /**
     * A new settings view replaces any previous one on every call.
     */
    private void showSingSettingsDialog(String tag, View anchor) {
        activeMenu = new GalnoTecSettingsView((RelativeLayout) findViewById(com.app.hero.ui.R.id.live_guide_sing_settings_dialog_root), LiveMainActivity.this);
        activeMenu.show(tag);
    }

    /**
     * Only tasks whose extra string contains the queue key update the gift guide.
     */
    private void updateGiftGuide(UserInfoTask data) {
        if (giftGuideController != null && (data.getOtherStr().contains(UserInfoQueue.keys.getKey()))) {

            giftGuideController.updateUserInfo(data.getUserInfo());
        }
    }

    /**
     * Skipped when the song or its artist is null. The dialog is reused across calls and reads
     * roomInfo, which must be loaded first.
     */
    private void showPhotoPreview(SongInfo song, String bid, int songPosition, String str, int d) {
        if (song != null && song.getArtist() != null) {
            if (photoDialog == null) {
                photoDialog = new PreviewCarDialog(this);
            }
            photoDialog.setData(song, roomInfo.statusText, bid, this);
            photoDialog.show();
        }
    }

    /**
     * Deletes each pending cached file. Whether or not a deletion throws, the list is cleared and
     * set to null, so no path is deleted twice and exceptions do not reach the caller.
     */
    private void clearPendingSongs() {
        try {
            if (pendingSongList != null && pendingSongList.size() > 0) {
                for (int i = 0; i < pendingSongList.size(); i++) {
                    String path = pendingSongList.get(i);
                    DataCacheUtil.INSTANCE.deleteFile(path);


                }

            }

        } catch (Exception e) {
            if (pendingSongList != null) {
                pendingSongList.clear();
                pendingSongList = null;
            }
        } finally {
            if (pendingSongList != null) {
                pendingSongList.clear();
                pendingSongList = null;
            }
        }

    }

    private void loadData2() {
        // Listeners are registered before the network check so that the disconnect dialog shown on
        // the early return has the activity to report to.
        LiveRoomManager.getInstance().setChatView(LiveMainActivity.this);
        LiveRoomManager.getInstance().setDataListener(LiveMainActivity.this);
        if (!NetworkClient.isNetworkAvailable()) {
            LiveRoomManager.getInstance().showDisconnectDialog();
            return;
        }

        if (LiveRoomManager.getInstance().isIgnoreStop()) {
            AppLog.logKlog("AutoReconnect++++>>> loadData() AutoReconnect");

            showLoadingDialog(1, "正在尝试重连...");

        } else {
            AppLog.logKlog("AutoReconnect++++>>> loadData()");
            showLoadingDialog(1, AppUtils.getStringRes(com.app.hero.ui.R.string.loading));


        }

        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    byte[] bytes = dialogHolder.getRoomInfoBytes(myUserId, userId, 0);
                    String json = new String(bytes, StandardCharsets.UTF_8);
                    roomInfo = dialogHolder.parseRoomInfo(json);
                    // Checked after the blocking fetch so that nothing is dispatched to an
                    // activity destroyed while the request was running.
                    if (destroyed) return;
                    // Only a selected room continues. A confirmed room goes through message 9 on
                    // the handler, while an unconfirmed one is applied directly on this worker
                    // thread.
                    if (roomInfo != null && roomInfo.selected) {

                        if (roomInfo.confirmed) {
                            uiHandler.sendEmptyMessage(9);
                        } else {
                            applyRoomInfo();
                        }
                    } else {
                        // Message 2 carries the room prefix as its object, or null when parsing
                        // gave no room info.
                        Message msg = Message.obtain();
                        msg.what = 2;
                        if (roomInfo != null) {

                            msg.obj = roomInfo.prefix;
                        }
                        uiHandler.sendMessage(msg);

                    }
                    // The update prompt depends only on a non-empty sourceUrl, whichever branch
                    // ran above. It is posted to the UI thread because dialogs cannot be shown
                    // from this thread.
                    if (roomInfo != null && roomInfo.sourceUrl != null && !roomInfo.sourceUrl.isEmpty()) {
                        runOnUiThread(() -> showUpdatePrompt());
                    }
                } catch (Exception e) {

                    e.printStackTrace();

                    String errorMsg = e.getMessage();
                    // A recognised server error sends message 2 without an object. Anything else
                    // just closes the loading dialog on the UI thread.
                    boolean isTipMsg = ServerErrorHandler.getInstance().handleErrorMessage(errorMsg, true);
                    if (isTipMsg) {
                        if (uiHandler != null) {
                            Message message = Message.obtain();
                            message.what = 2;
                            uiHandler.sendMessage(message);
                        }
                    } else {
                        runOnUiThread(() -> hideLoadingOnUi());
                    }
                }
            }

            private void showUpdatePrompt() {
                IosAlertDialog builder = new IosAlertDialog(LiveMainActivity.this, which -> onUpdateChoice(which));
                builder.setButtons("立即更新", "关闭");
                builder.setTitle("温馨提示");
                builder.setMessage(roomInfo.sourceUrl);
                builder.show();
            }

            // Only index 1 starts the update; every other index closes without action.
            private void onUpdateChoice(int index) {
                if (index == 1) {

                    showLoadingDialogWithMessage(null, "正在更新，请稍候...");
                    UpdateManager.getInstance().refreshUpdate();

                }
            }

            private void hideLoadingOnUi() {
                hideLoadingDialog();
            }
        }.start();
    }


}
