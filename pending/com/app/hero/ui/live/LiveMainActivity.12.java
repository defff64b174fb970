package com.app.hero.ui.live;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;

import app.live.adapter.HonorListAdapter;
import app.live.adapter.LiveMicListener;
import app.live.adapter.MessageAdapter;
import app.live.adapter.LinkMicAdapter;
import app.live.adapter.LiveRankAdapter;
import app.live.adapter.PrivateChatAdapter;
import app.live.adapter.QuickReplyAdapter;
import app.live.adapter.QuickReplyTypeAdapter;
import app.live.adapter.SeatAdapter;

import com.app.hero.ui.R;
import com.app.hero.ui.SongListActivity;
import com.app.hero.ui.chat.photos.PhotoImgsActivity;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.live.view.SvgaDownloader;
import com.app.hero.ui.live.view.SvgaDownloadListener;
import com.app.hero.ui.onlineplayer.OnlinePlayerLrcView;
import com.app.hero.ui.webview.LiveAgreementDialog;
import com.welrafen.okelive.QueueSong;
import com.welrafen.okelive.QueueUser;

import app.gift.ui.LiveRoomBottomGiftView;

import app.ui.dialog.IndexSelectListener;

import app.dialog2.GiftEventListener;
import app.dialog2.MagicDialog;
import app.dialog2.MessageCallback;
import app.dialog2.MoreMenuDialog;
import java.util.ArrayList;
import java.util.concurrent.locks.Lock;

import app.reward.RewardPopupPresenter;

import app.gift2.RoomDetail;
import app.gift2.SongExtra;

import app.download2.ShareController;

import app.chat.AudioQueue;
import app.chat.DownloadListener;

import app.util2.AppLog;
import app.util2.BannerController;
import app.util2.BitmapCache;
import app.util2.CacheKeys;
import app.util2.ImageUtils;
import app.util2.PrefsHelper;
import app.util2.TextUtil;
import app.util2.AppUtils;
import app.util2.DataCacheUtil;
import app.util2.ToastDialogHelper;

import app.live2.LiveRoomManager;

import u7.KeyboardUtil;
import u7.PreferenceUtils;

import app.gift3.ChatPanelController;

import app.talent.widget.OnAnimationEndListener;

import app.room.callback.ItemListener;
import app.room.callback.RoomStateListener;
import app.room.callback.GestureListener;

import app.network.speedtest.NetworkOptimizer2;

/**
 * 直播房间主Activity
 * <p>
 * 处理直播房间的主要功能，包括：
 * - 用户交互（送礼物、点歌、麦位管理等）
 * - 消息显示（聊天室等）
 * - 网络状态管理
 */
public class LiveMainActivity extends SwipeBackActivity implements GestureDetector.OnGestureListener, View.OnTouchListener,
        View.OnClickListener, Animation.AnimationListener, ViewPager.OnPageChangeListener, RoomStateListener, GestureListener,
        OnAnimationEndListener, app.dialog3.PosterReloadListener, MessageCallback, IndexSelectListener,
        app.ui.dialog.LoadingProgressDialog.CancelCallback, GiftEventListener, View.OnKeyListener,
        com.app.hero.ui.live.AttentionHelper.AttentionCallback, ItemListener, PhotoImgsActivity.PhotoSelectListener,
        View.OnLongClickListener, app.chat.RecordListener, DownloadListener, QuickReplyTypeAdapter.TypeClickListener,
        QuickReplyAdapter.QuickReplyListener, View.OnFocusChangeListener, app.network.speedtest.SpeedTestListener, LiveMicListener,
        LinkMicrophoneFragment.Listener, app.listener.SongChangeCallback, SvgaDownloadListener, RewardPopupPresenter.Host,
        app.gift.ui.GiftViewListener {
    private static boolean isOpen;
    private static boolean isAtRoom;
    public static PhotoImgsActivity.PhotoSelectListener sPhotoPickListener;
    private RefreshReceiver refreshReceiver;
    private NetworkOptimizer2 networkOptimizer;
    private LinearLayout linearLayout;
    private RelativeLayout contentLayout;
    private ImageView coverImageView;
    private ag.TaskHandle taskHandle;
    private final int firstArg;
    private final int requestChatCode;
    private final int requestUserCode;
    private final int requestLrcCode;
    private final int requestCaptureCode;
    private final int requestBackgroundCode;
    private final int requestCropCode;
    private final int requestShareCode;
    private final int requestSongCode;
    private boolean collected;
    private final int requestPhotoCode;
    private String userId;
    private String myUserId;
    public RoomDetail roomInfo;
    private InputMethodManager inputMethodManager;
    private MoreMenuDialog popup;
    private app.ui.dialog.IosAlertDialog alertDialog;
    private boolean enterFinished;
    private RelativeLayout overlayLayout;
    private OnlinePlayerLrcView lrcView;
    private app.karaoke.player.LyricParser2 lyricParser2;
    private Bitmap coverBitmap;
    private MessageAdapter messageAdapter;
    public HonorListAdapter honorListAdapter;
    public SeatAdapter seatAdapter;
    private LinkMicAdapter linkMicAdapter;
    private PrivateChatAdapter privateChatAdapter;
    private LiveRankAdapter liveRankAdapter;
    private ArrayList<app.gift2.GiftMessage> firstTabMessages;
    private ArrayList<app.gift2.GiftMessage> secondTabMessages;
    private ArrayList<SongExtra> songExtras;
    private EditText editText;
    private ImageView emojiImageView;
    private boolean followVisible;
    private boolean chorusEnabled;
    public int currentTab;
    private TextView titleTextView;
    private MagicDialog magicDialog;
    private ChatPanelController chatPanelController;
    private RewardPopupPresenter rewardPresenter;
    private ArrayList<app.gift2.LinkItem> linkItems;
    private ShareController shareController;
    private Button speakButton;
    private ImageView voiceSwitchImageView;
    private Handler mainHandler;
    private Handler backgroundHandler;
    private AudioQueue audioQueue;
    private BannerController bannerController;
    private boolean dialogShowing;
    private LiveRoomBottomGiftView viewGiftFloating;
    public boolean hasExtraTab;
    private boolean emojiPanelShowing;
    private Lock lock;
    private SvgaDownloader svgaDownloader;
    private LiveAgreementDialog liveAgreementDialog;
    private boolean connected;
    private app.dialog2.BgMusicDialog bgMusicDialog;
    private app.dialog2.MicVolumeDialog micVolumeDialog;
    private app.dialog2.VolumeDialog volumeDialog;
    private boolean isOptimizing;
    private Handler mainHandler2;
    private Handler uiHandler;
    private Runnable delayTask;
    private boolean isDelayed;
    private BroadcastReceiver headsetReceiver;
    private BroadcastReceiver batteryReceiver;
    private Handler hideHandler;
    private Runnable hideRunnable;
    private app.ktv.scoreboard.ScoreboardDialog scoreboardDialog;

    private class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each broadcast pushes the current volume ratio to the room manager.
            LiveRoomManager.getInstance().setSystemVolume(LiveMainActivity.this.getVolumeRatio());
        }
    }

    // ==================== 页面切换相关 ====================

    @Override
    public void onPageChanged(int position) {
        // position indexes into the list that belongs to the current tab: 2 uses the second
        // message list, 1 the first, and 4 the seat users.
        if (currentTab == 2) {
            handleGiftClick(secondTabMessages.get(position));
        } else {
            if (currentTab == 1) {
                handleGiftClick(firstTabMessages.get(position));
            } else if (currentTab == 4) {
                // Seat positions are range-checked and type-checked. Only users with a non-empty
                // icon URL open a preview.
                if (seatAdapter != null && position >= 0 && position < seatAdapter.getUsers().size()) {
                    Object item = seatAdapter.getUsers().get(position);
                    if (item instanceof app.gift2.UserInfo2) {
                        app.gift2.UserInfo2 user = (app.gift2.UserInfo2) item;
                        if (user.getIconUrl() != null && user.getIconUrl().length() > 0) {
                            showPhotoPreview(user.getCurrentCar(), user.getUserId(), user.getUserLiveLevel(), user.getAvatarFrame(), 2);
                        }
                    }
                }
            }
        }
    }

    // ==================== 用户信息相关 ====================

    public void onUserInfoReady() {
        // Auto-reconnect is switched on and the current user id is read before loadData2 runs.
        LiveRoomManager.getInstance().autoReconnecting = true;
        myUserId = app.download2.AccountDbManager.getInstance().getCurrentUserId();
        loadData2();
    }

    @Override
    public void onIdsUpdated(ArrayList<Long> ids) {
        // A null or empty id list shows 0. Three ids, for example, put 3 into the title format.
        titleTextView.setText(String.format(AppUtils.getStringRes(R.string.live_room_title_car), Integer.valueOf((ids == null) || (ids.size() <= 0) ? 0 : ids.size())));
        initTitleViews();
        if (seatAdapter != null) {
            seatAdapter.updateCarList(ids);
        }
    }

    @Override
    public void onAcceptLm(QueueSong song, QueueUser user, QueueUser otherUser) {
        notifySongQueue(song);
        onWcRefresh();
        if (canShowChorus()) {
            // isDelayed is set before showTopBar, which runs only when chorus can be shown.
            isDelayed = true;
            showTopBar();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK. Cancelled or failed results are ignored for every request
        // code.
        if (resultCode == -1) {
            // While the agreement dialog is showing, it consumes every OK result, whatever the
            // request code, and no other branch runs.
            if (liveAgreementDialog != null && liveAgreementDialog.isShowing()) {
                liveAgreementDialog.handleActivityResult(requestCode, resultCode, data);
                return;
            }
            // Request codes handled here: 1 room settings, 2 and 4 user pick (mention or private
            // message), 3 gift animation, 5 quick message list, 111 and 3020 chat background,
            // 32973 share. Any other code is dropped.
            if (requestCode != 1) {
                if (requestCode != 2) {
                    if (requestCode != 3) {
                        if (requestCode != 4) {
                            if (requestCode != 5) {
                                if (requestCode != 111) {
                                    if (requestCode == 3020) {
                                        try {
                                            String path = CacheKeys.AppPathProvider.getChatBackgroundPath();
                                            // Source and destination are the same path, so the
                                            // picked background is compressed in place before it
                                            // is stored.
                                            ImageUtils.compressImageFile(path, path);
                                            // Only the preference write is guarded against a null
                                            // path. If compression throws, the exception is
                                            // swallowed and the background is not reloaded.
                                            if (path != null) {
                                                PreferenceUtils.putString(this, "chatBackgroundUrl", path);
                                            }
                                            chatPanelController.loadChatBackground();
                                        } catch (Exception e) {
                                        }
                                    } else if (requestCode == 32973 && shareController != null) {
                                        shareController.onActivityResult(requestCode, resultCode, data);
                                    }
                                } else {
                                    chatPanelController.loadChatBackground();
                                }
                            } else if (data != null && data.hasExtra("CUSTOM_QUICK_MESSAGE_LIST") && data.getSerializableExtra("CUSTOM_QUICK_MESSAGE_LIST") != null) {
                                // The quick message cache is updated only when the extra is
                                // present and not null.
                                updateQuickMessageCache(((ArrayList) data.getSerializableExtra("CUSTOM_QUICK_MESSAGE_LIST")));
                            }
                        } else {
                            String userName = data.getStringExtra("RESULT_USER_NAME");
                            // RESULT_TYPE defaults to 1, which means insert a mention. Any other
                            // value opens a private message to the returned user.
                            if (data.getIntExtra("RESULT_TYPE", 1) == 1) {
                                if ((userName != null) && (userName.length() > 0)) {
                                    insertAtMention(userName);
                                }
                            } else {
                                onMessageFrom((app.gift2.UserInfo2) data.getSerializableExtra("RESULT_USER_INFO"), userName);
                            }
                        }
                    } else {
                        int price = data.getIntExtra("GIFT_ANIM_PRICE_DATA", 0);
                        // A gift animation is shown only for a positive price.
                        if (price > 0) {
                            showFloatView(price, data.getIntExtra("GIFT_ANIM_TYPE_DATA", 0));
                        }
                    }
                } else {
                    int resultType = data.getIntExtra("RESULT_TYPE", 1);
                    String userName = data.getStringExtra("RESULT_USER_NAME");
                    if (resultType == 1) {
                        if ((userName != null) && (userName.length() > 0)) {
                            // The mention is appended 200 ms later on the main thread. The request
                            // code 4 path inserts its mention at once instead.
                            HeroApplication.postDelayedToMainThread(() -> {
                                appendMentionText(userName);
                            }, 200L);
                        }
                    } else {
                        onMessageFrom((app.gift2.UserInfo2) data.getSerializableExtra("RESULT_USER_INFO"), userName);
                    }
                }
            } else {
                RoomDetail result = (RoomDetail) data.getSerializableExtra("INTENT_RESULT_DATA");
                if (result != null) {
                    // Fields are copied one by one into the existing roomInfo rather than
                    // replacing it, which keeps the reference that onDestroy compares against
                    // LiveRoomManager's config. The columns value decides whether valueText or
                    // extra is taken over.
                    if (roomInfo.columns == 2) {
                        roomInfo.valueText = result.valueText;
                    } else {
                        roomInfo.extra = result.extra;
                    }
                    roomInfo.category = result.category;
                    roomInfo.muted = result.muted;
                    roomInfo.brief = result.brief;
                    roomInfo.imageUrl = result.imageUrl;
                    roomInfo.secondaryText = result.secondaryText;
                    roomInfo.rows = result.rows;
                    roomInfo.loading = result.loading;
                    roomInfo.retryCount = result.retryCount;
                    roomInfo.iconUrl = result.iconUrl;
                    roomInfo.animated = result.animated;
                    updateRoomInfo();
                }
            }
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // No UI work is posted once the activity is destroyed or finishing.
        if ((!destroyed) && (!this.isFinishing())) {
            runOnUiThread(() -> onRoomInfoAnimationEnd(animation));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fg.SvgaLoader.Companion.getInstance().init(this);
        // 128 is WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, so the screen stays on for as
        // long as the room is open.
        this.getWindow().addFlags(128);
        AppLog.getInstance().logDebug("intent.toURI = " + this.getIntent().toURI());
        DataCacheUtil.INSTANCE.deleteFile(CacheKeys.AppPathProvider.getTempCachePath());
        BitmapCache.getInstance().init();
        isOpen = true;
        this.setContentView(R.layout.room_main_layout);
        fa.LayoutBinder.bind(this);
        svgaDownloader = new SvgaDownloader(this, this);
        // The volume receiver is registered only when this preference equals 1, so refreshReceiver
        // can be null and onDestroy checks it before unregistering.
        if (PrefsHelper.getIntPref("KURO_OK_ERPHONE_SET1", 0) == 1) {
            registerVolumeReceiver();
        }
        LiveRoomManager.getInstance().attachActivity(this);
        app.overlay.PlayerManager.getInstance().bindInfoListener(this);
        api.NotifyManager.getInstance().addListener(this, "updateLiveUserInfo:", "LIVEKTVUPDATEUSERINFONOCATION");
        // Both receivers are registered here and unregistered unconditionally in onDestroy, so
        // they must be registered exactly once per instance.
        this.registerReceiver(headsetReceiver, new IntentFilter("android.intent.action.HEADSET_PLUG"));
        // batteryReceiver is registered under two separate filters. A single unregisterReceiver
        // call in onDestroy removes both registrations.
        this.registerReceiver(batteryReceiver, new IntentFilter("signInKRoom"));
        this.registerReceiver(batteryReceiver, new IntentFilter("notify_konline_reward_res"));
        this.initComponents();
    }

    @Override
    protected void onDestroy() {
        // The base class is destroyed first. Everything below runs on an activity that is already
        // past super.onDestroy.
        super.onDestroy();
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        if ((magicDialog != null) && (magicDialog.isShowing())) {
            magicDialog.dismiss();
        }
        AppLog.logKlog("Live destory 1");
        audio.volume.AudioVolumeController.factory.getInstance().reset();
        RoomDetail config = LiveRoomManager.getInstance().getConfig();
        // Reference comparison, not equals: shared room resources are torn down only when the
        // manager's current config is the very object this activity holds, and only while the
        // static isOpen flag is still set.
        if (isOpen && this.roomInfo == config) {
            app.gift3.LiveResourceManager.Companion.getInstance().clear();
            app.gift3.SoundEffectManager.Companion.getInstance().release();
            LiveRoomManager.getInstance().getRoomInfo3().h();
            LiveRoomManager.getInstance().releaseRoom();
            AppLog.logKlog("Live destory 4");
        }
        AppLog.logKlog("Live destory 4.1");
        // These statics are shared by all instances, so they are reset here even when a different
        // room config kept its resources alive.
        isOpen = false;
        isAtRoom = false;
        rewardPresenter.cancelPending();
        AppLog.logKlog("Live destory 5");
        // The static listener is cleared so that no destroyed activity stays reachable through it.
        sPhotoPickListener = null;
        if (networkOptimizer != null) {
            networkOptimizer.cancel();
        }
        if (popup != null) {
            popup.release();
        }
        AppLog.logKlog("Live destory 6");
        app.overlay.PlayerManager.getInstance().bindInfoListener(null);
        if ((uiHandler != null) && (delayTask != null)) {
            uiHandler.removeCallbacks(delayTask);
            uiHandler.removeCallbacksAndMessages(null);
        }
        if ((hideHandler != null) && (hideRunnable != null)) {
            hideHandler.removeCallbacks(hideRunnable);
            hideHandler.removeCallbacksAndMessages(null);
        }
        AppLog.logKlog("Live destory 7");
        // mainHandler2 is cleared while the lock is held, so its queue is not emptied at the same
        // moment as another section guarded by the same lock.
        lock.lock();
        if (mainHandler2 != null) {
            mainHandler2.removeCallbacksAndMessages(null);
        }
        lock.unlock();
        AppLog.logKlog("Live destory 8");
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
            // Cleared handlers are also dropped so they can no longer be reached through these
            // fields.
            mainHandler = null;
        }
        if (backgroundHandler != null) {
            backgroundHandler.removeCallbacksAndMessages(null);
            backgroundHandler = null;
        }
        AppLog.logKlog("Live destory 9");
        if (lrcView != null) {
            lrcView.recycle();
        }
        chatPanelController.releaseBackground();
        AppLog.logKlog("Live destory 10");
        if (messageAdapter != null) {
            messageAdapter.startAnimations();
        }
        AppLog.logKlog("Live destory 11");
        if (privateChatAdapter != null) {
            privateChatAdapter.onReset();
        }
        AppLog.logKlog("Live destory 12");
        if (honorListAdapter != null) {
            honorListAdapter.clearItems();
        }
        AppLog.logKlog("Live destory 13");
        if (seatAdapter != null) {
            seatAdapter.release();
        }
        AppLog.logKlog("Live destory 14");
        if (linkMicAdapter != null) {
            linkMicAdapter.release();
        }
        AppLog.logKlog("Live destory 15");
        if (liveRankAdapter != null) {
            liveRankAdapter.disableLoadMore();
        }
        AppLog.logKlog("Live destory 16");
        if (bannerController != null) {
            bannerController.release();
            bannerController = null;
        }
        AppLog.logKlog("Live destory 17");
        audioQueue.stop();
        AppLog.logKlog("Live destory 18");
        this.unregisterReceiver(headsetReceiver);
        this.unregisterReceiver(batteryReceiver);
        if (refreshReceiver != null) {
            this.unregisterReceiver(refreshReceiver);
        }
        AppLog.logKlog("Live destory 19");
        // Each list is emptied and then nulled. From here on, any tab lookup in onPageChanged has
        // no data behind it.
        if (firstTabMessages != null) {
            firstTabMessages.clear();
            firstTabMessages = null;
        }
        AppLog.logKlog("Live destory 20");
        if (secondTabMessages != null) {
            secondTabMessages.clear();
            secondTabMessages = null;
        }
        AppLog.logKlog("Live destory 21");
        if (songExtras != null) {
            songExtras.clear();
            songExtras = null;
        }
        AppLog.logKlog("Live destory 22");
        if (linkItems != null) {
            linkItems.clear();
            linkItems = null;
        }
        cancelTimerTask();
        AppLog.logKlog("Live destory 23");
        // Layout bindings are released last, after all adapters and controllers are done with
        // their views.
        AppUtils.unbindLayout(this.findViewById(R.id.baseRootLayout));
        AppLog.logKlog("Live destory 24");
    }

    @Override
    public void onDisConnected() {
        // Both flags drop together, so the input, gift and menu buttons stay inert until the room
        // is entered again.
        connected = false;
        enterFinished = false;
        app.gift2.SongList song = LiveRoomManager.getInstance().getPlayingSong();
        // The current singer's seat is removed before the local room state is reset.
        if (song != null) {
            LiveRoomManager.getInstance().removeSeatByUserId(song.getUserId());
        }
        resetRoomState();
        // Only an optimizer that exists is cancelled. The log buffer is flushed on the UI thread
        // because this callback may arrive on another thread.
        if (networkOptimizer != null) {
            networkOptimizer.cancel();
            this.isOptimizing = false;
            this.runOnUiThread(() -> flushLogBuffer());
            AppLog.logKlog("######### cancelCheck Net Fast");
        }
    }

    // ==================== 点击事件处理 ====================

    @Override
    public void onClick(View view) {
        // While the reward presenter holds a result, every click on this screen is ignored.
        if (rewardPresenter.hasResult()) {
            return;
        }
        switch (view.getId()) {
            case R.id.clear_word_iv: {
                this.resetInputBox();
                break;
            }
            case R.id.emojiIv_layout: {
                // enterFinished is false until room entry completes and is set back to false on
                // disconnect. Until then, these buttons do nothing.
                if (!enterFinished) {
                    return;
                }
                if (this.emojiPanelShowing) {
                    handleNotices();
                } else {
                    this.hideEmojiPanel();
                }
                break;
            }
            case R.id.etInput: {
                handleNotices();
                break;
            }
            case R.id.ivExit: {
                this.tryLeaveRoom();
                break;
            }
            case R.id.ivGift: {
                if (!enterFinished) {
                    return;
                }
                app.gift2.SongList song = LiveRoomManager.getInstance().getPlayingSong();
                String singerId = null;
                String singerName = null;
                if (song != null && song.getUserId() != null) {
                    singerId = song.getUserId();
                    app.gift2.UserInfo2 singer = LiveRoomManager.getInstance().findUserById(singerId, null);
                    if (singer != null) {
                        singerName = singer.getNickName();
                    } else {
                        singerName = song.getDescription();
                    }
                }
                this.cancelTimerTask();
                this.setSwipeEnabled(false);
                // A new gift view is built on every tap. The timer is cancelled and swipe-back is
                // disabled while it is open.
                this.viewGiftFloating = new LiveRoomBottomGiftView(this, this, (RelativeLayout) findViewById(R.id.gift_list_layout), singerId, singerName);
                this.viewGiftFloating.show();
                break;
            }
            case R.id.ivHead: {
                this.showSongInfo(this.userId, LiveRoomManager.getInstance().getPlayingSong());
                break;
            }
            case R.id.ivInput: {
                if (!enterFinished) {
                    return;
                }
                if (!LiveRoomManager.getInstance().checkSpeakPermission()) {
                    return;
                }
                // An expanded scoreboard is collapsed before the input panel opens.
                if ((this.scoreboardDialog != null) && (this.scoreboardDialog.isContentVisible())) {
                    this.scoreboardDialog.setExpanded(false);
                }
                this.showEmojiKeyboard();
                this.switchTab(1);
                this.showEmojiPanel();
                this.delayedUpdate(true);
                break;
            }
            case R.id.ivKFriend: {
                if (!enterFinished) {
                    return;
                }
                // Friends open only when connectState is positive.
                if (LiveRoomManager.getInstance().connectState > 0) {
                    LiveKFriendActivity.start(this, roomInfo.subItems, roomInfo, 2, hasExtraTab);
                }
                break;
            }
            case R.id.ivKSong: {
                if (!enterFinished) {
                    return;
                }
                // A user who is both the present singer and the current singer gets the background
                // music dialog. Everyone else gets a song picker, and roomInfo.repeat chooses
                // which one (request 1000 for SongListActivity).
                if ((LiveRoomManager.getInstance().isPresentSinging()) && (LiveRoomManager.getInstance().isCurrentSinger())) {
                    // Any earlier dialog is dismissed first, so only one instance is ever shown.
                    if (bgMusicDialog != null) {
                        bgMusicDialog.dismissDialog();
                    }

                    this.bgMusicDialog = new app.dialog2.BgMusicDialog(this);
                    this.bgMusicDialog.showDialog();

                } else {
                    if (roomInfo.repeat) {
                        SongListActivity.launch(this, 1000, null, AppUtils.getStringRes(R.string.auction_actor), true);
                    } else {
                        LiveRoomKsongActivity.start(this, true, false, hasExtraTab);
                    }

                }
                break;
            }
            case R.id.ivKsongEdit: {
                // The presenter gets mic volume, a speaker gets general volume, and anyone else
                // gets audio settings.
                if (LiveRoomManager.getInstance().isSelfPresenting()) {
                    if (micVolumeDialog != null) {
                        micVolumeDialog.dismissDialog();
                    }

                    this.micVolumeDialog = new app.dialog2.MicVolumeDialog(this);
                    this.micVolumeDialog.showDialog();

                } else if (LiveRoomManager.getInstance().isSelfSpeaker()) {
                    if (volumeDialog != null) {
                        volumeDialog.dismiss();
                    }

                    this.volumeDialog = new app.dialog2.VolumeDialog(this, false);
                    this.volumeDialog.show();

                } else {
                    this.showAudioSettings();
                }
                break;
            }
            case R.id.ivMore: {
                if (!enterFinished) {
                    return;
                }
                this.updateMicView();
                break;
            }
            case R.id.ivStopSong: {
                this.showStopSingDialog();
                break;
            }
            case R.id.iv_attent: {
                app.gift2.SongList song = LiveRoomManager.getInstance().getPlayingSong();
                if ((song != null) && (LiveRoomManager.getInstance().getSongOwnerId() != null)) {
                    // When followVisible is true, the user already follows the owner, so a
                    // confirmation to unfollow is shown instead of a follow request.
                    if (followVisible) {
                        showCancelAttentionDialog(song.getDescription(), LiveRoomManager.getInstance().getSongOwnerId());
                    } else {
                        this.getChatDialog().attendTask(LiveRoomManager.getInstance().getSongOwnerId(), false);
                    }
                }
                break;
            }
            case R.id.iv_chrous: {
                app.gift2.SongList song = LiveRoomManager.getInstance().getPlayingSong();
                if ((LiveRoomManager.getInstance().getSongOwnerId() != null) && (song != null)) {
                    String ownerId = LiveRoomManager.getInstance().getSongOwnerId();
                    // Mode 3 is passed when the owner id is blank or is someone else, and mode 2
                    // when the current user owns the song. myUserId must already be set by
                    // onUserInfoReady.
                    LiveChorusChooseActivity.start(this, !TextUtil.isNotBlank(ownerId) || !myUserId.equals(ownerId) ? 3 : 2, roomInfo.statusCode, song.getTimestamp(), song.getIncludeIds(), song.getIncludeIds());

                }
                break;
            }
            case R.id.iv_collection: {
                // Collecting runs straight away with argument 0. Removing a collection asks for
                // confirmation first.
                if (!this.collected) {
                    runInBackground(myUserId, userId, 0);
                } else {
                    this.showCancelCollectionDialog(myUserId, userId);
                }
                break;
            }
            case R.id.quick_message_iv: {
                // Quick messages and the soft keyboard are mutually exclusive: showing one hides
                // the other.
                if (this.isBottomBarVisible()) {
                    setQuickMessageVisible(false);
                    editText.requestFocus();
                    showEmojiKeyboard();
                } else {
                    setQuickMessageVisible(true);
                    this.hideInputMethod();
                }
                break;
            }
            case R.id.send_msg_btn: {
                if (!LiveRoomManager.getInstance().checkSpeakPermission()) {
                    return;
                }
                // Whitespace-only input is never sent; the box is simply reset.
                if ((editText.getText() == null) || (editText.getText().toString().trim().length() <= 0)) {
                    resetInputBox();
                    return;
                }
                // The 200 limit is measured with AppUtils.getGbkLength, not String.length(). Text
                // over that limit is refused with a warning and kept in the box.
                if (AppUtils.getGbkLength(editText.getText().toString()) > 200) {
                    ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.msg_send_over_msg));
                    return;
                }
                this.sendMessageText(editText.getText().toString());
                break;
            }
            case R.id.voice_chat_iv: {
                if (!LiveRoomManager.getInstance().checkSpeakPermission()) {
                    return;
                }
                // This toggles between the text box and the hold-to-speak button. The keyboard is
                // hidden for voice mode and requested again for text mode.
                if (editText.getVisibility() == View.VISIBLE) {
                    this.voiceSwitchImageView.setImageResource(R.drawable.keyboard);
                    editText.setVisibility(View.GONE);
                    this.speakButton.setVisibility(View.VISIBLE);
                    KeyboardUtil.hideSoftInput(editText, this);
                } else {
                    this.voiceSwitchImageView.setImageResource(R.drawable.voice);
                    this.speakButton.setVisibility(View.GONE);
                    editText.setVisibility(View.VISIBLE);
                    editText.requestFocus();
                    if (inputMethodManager != null) {
                        inputMethodManager.showSoftInput(editText, 0);
                    }
                }
                break;
            }
        }
    }
}
