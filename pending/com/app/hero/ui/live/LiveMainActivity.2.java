package com.app.hero.ui.live;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.live.adapter.HonorListAdapter;
import app.live.adapter.LinkMicAdapter;
import app.live.adapter.LiveMicListener;
import app.live.adapter.LiveRankAdapter;
import app.live.adapter.MessageAdapter;
import app.live.adapter.PrivateChatAdapter;
import app.live.adapter.QuickReplyAdapter;
import app.live.adapter.QuickReplyTypeAdapter;
import app.live.adapter.SeatAdapter;
import anim.AnimationPlayer;
import app.talent.widget.OnAnimationEndListener;
import audio.AudioEngine;
import banner.BannerHelper;
import app.room.callback.GestureListener;
import app.room.callback.ItemListener;
import app.room.callback.ProxyListener;
import com.app.hero.ui.chat.photos.PhotoImgsActivity;
import com.app.hero.ui.context.ScreenInfo;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.customview.BaseRecyclerView;
import com.app.hero.ui.customview.RoomRoundProgressBar;
import com.app.hero.ui.live.view.SvgaDownloadListener;
import com.app.hero.ui.onlineplayer.OnlinePlayerLrcView;
import com.app.hero.ui.onlineplayer.OnlinePlayerMulLrcView;
import com.app.hero.ui.onlineplayer.OnlinePlayerStaticLrcView;
import com.app.hero.ui.webview.WebViewController;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;

import data.RoomDataCache;
import app.download2.ShareController;

import dialog.ActionDialog;
import app.ui.dialog.CustomDialog;
import app.ui.dialog.IndexSelectListener;
import dialog.SelectDialog;

import app.gift3.ChatPanelController;
import effect.EnterEffectView;
import effect.EntranceRecord;
import effect.GiftEffectView;

import app.emoji.data.Emoji;
import emojipanel.EmojiPanelListener;

import entrance.EntranceEffect;
import entrance.EntranceFactory;
import entrance.ProgressSync;

import gift.GiftEffectQueue;
import gift.GiftPlayListener;
import gift.GiftQueue;
import gift.GiftQueueListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import lyric.LyricParser;

import mic.MicStateListener;

import model.CarInfo;
import model.ChatMessage;
import model.LiveStreamInfo;
import model.MicUser;
import model.QuickReply;
import model.RoomActivityInfo;
import app.gift2.RoomDetail;
import app.gift2.SongInfo;
import model.TitleInfo;

import nav.PageRouter;

import app.dialog2.GiftEventListener;
import app.dialog2.MagicDialog;
import app.dialog2.MessageCallback;
import app.dialog2.MoreMenuDialog;
import app.dialog2.PasswordDialog;
import app.dialog2.PreviewCarDialog;
import app.dialog2.UserInfoDialog;

import app.dialog3.GoldLackDialog;
import app.dialog3.PosterReloadListener;

import result.RequestResult;

import app.reward.RewardPopupPresenter;

import app.live2.LivePlayerPanel;
import app.live2.LiveRoomManager;

import setting.UserSetting;

import app.listener.SongChangeCallback;

import app.network.speedtest.SpeedTestListener;

import app.util2.AppUtils;
import util.LogUtils;
import util.SpUtils;
import app.util2.TimeUtils;
import util.ToastUtils;

import vip.VipUtils;

import api.WelfareApi;
import welfare.WelfarePresenter;

/**
 * Screen for a live room. It implements many listener interfaces so it can pass itself as the
 * callback to its views, dialogs, adapters and audio helpers. Its constructor sets every default
 * and builds the handlers, runnables and receivers that the rest of the class posts to or
 * registers.
 */
public class LiveMainActivity extends SwipeBackActivity implements GestureDetector.OnGestureListener, View.OnTouchListener,
        View.OnClickListener, Animation.AnimationListener, ViewPager.OnPageChangeListener, GestureListener, ProxyListener,
        OnAnimationEndListener, PosterReloadListener, MessageCallback, IndexSelectListener, ActionDialog.CancelCallback,
        GiftEventListener, View.OnKeyListener, AttentionHelper.AttentionCallback, ItemListener,
        PhotoImgsActivity.PhotoSelectListener, View.OnLongClickListener, GiftPlayListener, GiftQueueListener,
        QuickReplyAdapter.QuickReplyListener, QuickReplyTypeAdapter.TypeClickListener, View.OnFocusChangeListener,
        SpeedTestListener, LiveMicListener, LinkMicrophoneFragment.Listener, SongChangeCallback, SvgaDownloadListener,
        RewardPopupPresenter.Callback, MicStateListener {
    /**
     * Static, so the value is shared by every instance of this activity rather than held per
     * screen.
     */
    private static boolean roomOpened;
    private LinearLayout topLayout;
    private RelativeLayout rootLayout;
    private final String namePlaceholder;
    private final String carNamePlaceholder;
    private final int maxMessageCount;
    private final int pageStart;
    private final int retryCount;
    private final int progressMax;
    private final int animDuration;
    /**
     * The uiHandler switch matches on number literals, not on these fields, so each msg value here
     * must stay equal to its case label or that message falls through to default.
     */
    private final int msgEnterRoomSuccess;
    private final int msgEnterRoomFail;
    private final int msgRemoveFloatView;
    private final int msgUpdateRoomInfo;
    private final int msgShowFollowGuide;
    private final int msgEnterError;
    private final int msgOpenRoomPage;
    private final int msgNetError;
    private final int msgEnterNeedPay;
    private final int msgEnterFail;
    private final int msgLackCoin;
    private final int msgLackDiamond;
    private final int msgRefreshRoom;
    private final int msgGetDataFail;
    private final int msgRequestResult;
    private final int msgAddSongFail;
    private final int msgAddSongNeedPay;
    private final int typeRoom;
    private final int typeUser;
    private final int msgReportSuccess;
    private final int msgReportFail;
    private final int msgReportNetError;
    private final int msgSaveAudioSettings;
    private final int msgShowEntrance;
    private final int msgRefreshSeats;
    private boolean keyboardShown;
    /**
     * The uiHandler checks progressState against the literal 3, so stateExited must stay 3 for
     * those checks to keep meaning "exited".
     */
    private final int stateEntering;
    private final int stateNormal;
    private final int stateExited;
    private final int seatStateEmpty;
    private final int seatStateApply;
    private final int seatStateOn;
    private final int seatStateMute;
    private final int seatStateLock;
    private final String noRoomId;
    private int progressState;
    private int retryTimes;
    private TextView tipText;
    private View tipView;
    private ImageView tipIcon;
    private View maskView;
    private LinearLayout tipLayout;
    private float musicVolume;
    private float micVolume;
    private float echoVolume;
    private int pitch;
    private float tempo;
    private String userId;
    private int onlineCount;
    private int fansCount;
    private String roomId;
    private String roomName;
    private WelfarePresenter welfarePresenter;
    public RoomDetail roomInfo;
    private GestureDetector gestureDetector;
    private InputMethodManager imm;
    private UserInfoDialog userInfoDialog;
    private MoreMenuDialog moreMenuDialog;
    private ActionDialog actionDialog;
    private CustomDialog collectionDialog;
    private CustomDialog attentionDialog;
    private CustomDialog alertDialog;
    private CustomDialog sureDialog;
    private CustomDialog exitDialog;
    private GoldLackDialog goldLackDialog;
    private AnimationPlayer animationPlayer;
    private PasswordDialog passwordDialog;
    private boolean paused;
    private boolean firstLoad;
    private boolean lyricShown;
    private WelfareApi welfareApi;
    private RelativeLayout lyricLayout;
    private OnlinePlayerLrcView lrcView;
    private OnlinePlayerMulLrcView mulLrcView;
    private OnlinePlayerStaticLrcView staticLrcView;
    private LyricParser lyricParser;
    private String lyricPath;
    private Bitmap coverBitmap;
    private boolean likeIcon;
    private RelativeLayout animLayout;
    private Animation slideInAnim;
    private Animation slideOutAnim;
    private Animation fadeInAnim;
    private Animation fadeOutAnim;
    public boolean inBackground;
    private boolean headsetOn;
    private SwipeToLoadLayout swipeLayout;
    private BaseRecyclerView chatList;
    private RelativeLayout chatLayout;
    private View chatFooter;
    private LinkMicrophoneFragment linkMicFragment;
    private String inputText;
    private MessageAdapter messageAdapter;
    public HonorListAdapter honorListAdapter;
    public SeatAdapter seatAdapter;
    private LinkMicAdapter linkMicAdapter;
    private PrivateChatAdapter privateChatAdapter;
    private LiveRankAdapter liveRankAdapter;
    private ArrayList<ChatMessage> messages;
    private ArrayList<ChatMessage> pendingMessages;
    private ArrayList<MicUser> micUsers;
    private FrameLayout contentFrame;
    private RelativeLayout headerLayout;
    private RelativeLayout bottomLayout;
    private RelativeLayout inputLayout;
    private LinearLayout inputBar;
    private LinearLayout funcBar;
    private RelativeLayout emojiLayout;
    private RelativeLayout songLayout;
    private EditText messageInput;
    private ImageView emojiButton;
    private LiveChallengeTimeView challengeTimeView;
    private LinearLayout songInfoLayout;
    private LinearLayout songTimeLayout;
    private TextView songTimeText;
    private RelativeLayout songPanel;
    private TextView songNameText;
    private ImageView singerAvatar;
    private TextView singerNameText;
    private ImageView songStateIcon;
    private TextView nextSongText;
    private ImageView nextSongIcon;
    private boolean songPanelShown;
    private View progressLayout;
    private RoomRoundProgressBar songProgress;
    private View progressMask;
    private SelectDialog selectDialog;
    private boolean followed;
    private int followCount;
    public final int panelGift;
    public final int panelChat;
    public final int panelSong;
    public final int panelMic;
    public final int panelMore;
    public final int panelShare;
    public int currentPanel;
    public int seatWidth;
    private ImageView avatarView;
    private TextView audienceText;
    private TextView nameText;
    private TextView roomIdText;
    private TextView fansText;
    private TextView rankText;
    private TextView hotText;
    private View followButton;
    private View closeButton;
    private View moreButton;
    private WebViewController webViewController;
    private MagicDialog magicDialog;
    private int dialogCount;
    private BannerHelper bannerHelper;
    private boolean firstShow;
    private int layoutWidth;
    private int layoutHeight;
    private RelativeLayout floatLayoutTop;
    private RelativeLayout floatLayoutMiddle;
    private RelativeLayout floatLayoutBottom;
    private RelativeLayout effectLayout;
    private PreviewCarDialog previewCarDialog;
    private GiftEffectView giftEffectView;
    private AttentionHelper attentionHelper;
    private boolean attentionChecked;
    private ChatPanelController chatPanelController;
    private RewardPopupPresenter rewardPresenter;
    public LivePlayerPanel playerPanel;
    public EnterEffectView enterEffectView;
    private RelativeLayout enterEffectLayout;
    private final int requestAlbum;
    private final int requestCamera;
    private final int requestCrop;
    private String shareUrl;
    private ArrayList<RoomActivityInfo> activityInfos;
    private ShareController shareController;
    private ImageView activityIcon;
    private LinearLayout quickReplyLayout;
    private Map<Integer, ArrayList<QuickReply>> quickReplyMap;
    private List<QuickReply> quickReplies;
    private RecyclerView quickReplyList;
    private RecyclerView quickReplyTypeList;
    private QuickReplyAdapter quickReplyAdapter;
    private QuickReplyTypeAdapter quickReplyTypeAdapter;
    private QuickReply selectedReply;
    private Button sendButton;
    private ImageView quickReplyIcon;
    private String pendingText;
    private Handler workHandler;

    public LiveMainActivity() {
        // Template tokens to be replaced with real names in text; they must keep their exact
        // spelling.
        namePlaceholder = "#name#";
        carNamePlaceholder = "#car_name#";
        maxMessageCount = 200;
        pageStart = 1;
        retryCount = 3;
        // Scale of the song progress bar; progressRunnable hard-codes the same 5000.0, so change
        // both together.
        progressMax = 5000;
        animDuration = 300;
        msgEnterRoomSuccess = 1;
        msgEnterRoomFail = 2;
        msgRemoveFloatView = 4;
        msgUpdateRoomInfo = 8;
        msgShowFollowGuide = 9;
        msgEnterError = 11;
        msgOpenRoomPage = 12;
        msgNetError = 13;
        msgEnterNeedPay = 15;
        msgEnterFail = 16;
        msgLackCoin = 17;
        msgLackDiamond = 18;
        msgRefreshRoom = 21;
        msgGetDataFail = 22;
        msgRequestResult = 23;
        msgAddSongFail = 24;
        msgAddSongNeedPay = 25;
        typeRoom = 1;
        typeUser = 2;
        msgReportSuccess = 100;
        msgReportFail = 101;
        msgReportNetError = 102;
        msgSaveAudioSettings = 103;
        msgShowEntrance = 106;
        msgRefreshSeats = 107;
        keyboardShown = false;
        stateEntering = 1;
        stateNormal = 2;
        stateExited = 3;
        seatStateEmpty = 0;
        seatStateApply = 1;
        seatStateOn = 2;
        seatStateMute = 4;
        seatStateLock = 5;
        noRoomId = "-1";
        // Starts at 2, equal to stateNormal, so the uiHandler's exit checks do not drop early
        // messages.
        progressState = 2;
        retryTimes = 0;
        tipText = null;
        tipView = null;
        tipIcon = null;
        maskView = null;
        tipLayout = null;
        musicVolume = AppUtils.defaultMusicVolume;
        micVolume = AppUtils.defaultMicVolume;
        echoVolume = AppUtils.defaultEchoVolume;
        pitch = 0;
        tempo = 1.0F;
        userId = "";
        onlineCount = 0;
        fansCount = 0;
        roomId = null;
        roomName = null;
        welfarePresenter = null;
        roomInfo = null;
        gestureDetector = null;
        imm = null;
        userInfoDialog = null;
        moreMenuDialog = null;
        actionDialog = null;
        collectionDialog = null;
        attentionDialog = null;
        alertDialog = null;
        sureDialog = null;
        exitDialog = null;
        goldLackDialog = null;
        animationPlayer = null;
        passwordDialog = null;
        paused = false;
        firstLoad = true;
        lyricShown = false;
        welfareApi = null;
        lyricLayout = null;
        lrcView = null;
        mulLrcView = null;
        staticLrcView = null;
        lyricParser = null;
        lyricPath = null;
        coverBitmap = null;
        likeIcon = true;
        animLayout = null;
        slideInAnim = null;
        slideOutAnim = null;
        fadeInAnim = null;
        fadeOutAnim = null;
        inBackground = false;
        headsetOn = false;
        swipeLayout = null;
        chatList = null;
        chatLayout = null;
        chatFooter = null;
        linkMicFragment = null;
        inputText = null;
        messageAdapter = null;
        honorListAdapter = null;
        seatAdapter = null;
        linkMicAdapter = null;
        privateChatAdapter = null;
        liveRankAdapter = null;
        messages = null;
        pendingMessages = null;
        micUsers = null;
        contentFrame = null;
        headerLayout = null;
        bottomLayout = null;
        inputLayout = null;
        inputBar = null;
        funcBar = null;
        emojiLayout = null;
        songLayout = null;
        messageInput = null;
        emojiButton = null;
        challengeTimeView = null;
        songInfoLayout = null;
        songTimeLayout = null;
        songTimeText = null;
        songPanel = null;
        songNameText = null;
        singerAvatar = null;
        singerNameText = null;
        songStateIcon = null;
        nextSongText = null;
        nextSongIcon = null;
        songPanelShown = false;
        progressLayout = null;
        songProgress = null;
        progressMask = null;
        selectDialog = null;
        followed = false;
        followCount = 0;
        panelGift = 1;
        panelChat = 2;
        panelSong = 3;
        panelMic = 4;
        panelMore = 5;
        panelShare = 6;
        // The panel shown first is panelGift, value 1.
        currentPanel = 1;
        // Integer division drops the remainder, for example a 1080-pixel screen with 4 columns
        // gives 270 per seat. A column count of 0 would throw ArithmeticException while the
        // activity is being constructed.
        seatWidth = ScreenInfo.screenWidth / getSeatColumnCount();
        avatarView = null;
        audienceText = null;
        nameText = null;
        roomIdText = null;
        fansText = null;
        rankText = null;
        hotText = null;
        followButton = null;
        closeButton = null;
        moreButton = null;
        webViewController = null;
        magicDialog = null;
        dialogCount = 0;
        bannerHelper = null;
        firstShow = true;
        layoutWidth = 0;
        layoutHeight = 0;
        floatLayoutTop = null;
        floatLayoutMiddle = null;
        floatLayoutBottom = null;
        effectLayout = null;
        previewCarDialog = null;
        giftEffectView = null;
        attentionHelper = null;
        attentionChecked = false;
        chatPanelController = null;
        rewardPresenter = null;
        playerPanel = null;
        enterEffectView = null;
        enterEffectLayout = null;
        requestAlbum = 111;
        requestCamera = 222;
        requestCrop = 333;
        shareUrl = null;
        activityInfos = null;
        shareController = null;
        activityIcon = null;
        quickReplyLayout = null;
        quickReplyMap = null;
        quickReplies = null;
        quickReplyList = null;
        quickReplyTypeList = null;
        quickReplyAdapter = null;
        quickReplyTypeAdapter = null;
        selectedReply = null;
        sendButton = null;
        quickReplyIcon = null;
        pendingText = null;
        workHandler = null;
        currentGift = null;
        giftQueue = new GiftQueue();
        effectQueue = new GiftEffectQueue();
        giftPanelShown = false;
        giftSending = false;
        giftPanel = null;
        giftView = null;
        giftAnimView = null;
        giftTipView = null;
        giftComboView = null;
        giftNumText = null;
        giftLayout = null;
        giftBanner = null;
        giftListener = null;
        giftInfo = null;
        giftScale = 0.0F;
        svgaView = null;
        svgaParser = null;
        svgaCallback = null;
        svgaPlaying = false;
        lastClickTime = 0L;
        clickView = null;
        chatScrolling = false;
        chatAtBottom = true;
        newMessageTip = null;
        atUserId = null;
        atMode = false;
        emojiType = 0;
        emojiPanel = null;
        // Lock and lists are created here, not left null, so code reaching them before setup finds
        // empty, usable objects.
        messageLock = new ReentrantLock();
        messageThread = null;
        messageQueue = new ArrayList<>();
        systemMessages = new ArrayList<>();
        lastMessage = null;
        messagePaused = false;
        inputShown = false;
        keyboardListener = null;
        emojiView = null;
        emojiIndicator = null;
        emojiPager = null;
        keyboardHeight = 0;
        emojiShown = false;
        bubbleView = null;
        bubbleText = null;
        scrollPending = false;
        scrollLocked = false;
        reloading = false;
        emojiListener = new EmojiPanelListener() {
            @Override
            public void onFunctionClick(int index) {
                // Index 0 is the delete key. Any other index leaves emoji mode and brings back the
                // keyboard.
                if (index == 0) {
                    // simulates a delete key press in the input box
                    LiveMainActivity.this.messageInput.dispatchKeyEvent(new KeyEvent(0, 67));
                } else {
                    // The emoji panel is hidden before the keyboard is shown so that the two never
                    // take the bottom area at the same time.
                    LiveMainActivity.this.hideEmojiPanel();
                    LiveMainActivity.this.showKeyboard(false);
                }
            }

            @Override
            public void onEmojiClick(int type, Emoji emoji) {
                // Only type 3 inserts text. Other emoji types are ignored here.
                if (type == 3) {
                    String code;
                    // emojiType 0 picks the primary code and any other value picks the alternate
                    // code.
                    if (LiveMainActivity.this.emojiType == 0) {
                        code = emoji.code;
                    } else {
                        code = emoji.altCode;
                    }
                    // The code goes in at the cursor, not at the end of the text.
                    int selectionStart = LiveMainActivity.this.messageInput.getSelectionStart();
                    StringBuilder builder = new StringBuilder(LiveMainActivity.this.messageInput.getText().toString());
                    builder.insert(selectionStart, code);
                    EditText text = LiveMainActivity.this.messageInput;
                    LiveMainActivity activity = LiveMainActivity.this;
                    // setText replaces the whole content and resets the cursor, so the selection
                    // is restored after it.
                    text.setText(Emoji.parse(activity, activity.messageInput, builder.toString()));
                    // The cursor moves past the inserted code. For example, cursor 4 plus a
                    // 6-character code gives 10.
                    LiveMainActivity.this.messageInput.setSelection(selectionStart + code.length());
                }
            }
        };
        unreadCount = 0;
        linkMicOn = false;
        linkMicUser = null;
        micMuted = false;
        speakerMuted = false;
        // Any message on this handler refreshes both the chat messages and the online list. The
        // "what" value is not read.
        refreshHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                LiveMainActivity.this.refreshMessages();
                LiveMainActivity.this.refreshOnlineList();
            }
        };
        // Both handlers run on the main looper, so their handlers may touch views directly.
        uiHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                // Once the activity is destroyed, messages still queued are dropped rather than
                // reaching torn-down views.
                if (LiveMainActivity.this.destroyed) {
                    return;
                }
                LogUtils.e("handleMessage msg.what:" + message.what);
                int what = message.what;
                switch (what) {
                    case 1: {
                        // 3 is stateExited. Enter-result messages that arrive after leaving the
                        // room are ignored.
                        if (LiveMainActivity.this.progressState == 3) {
                            return;
                        }
                        LogUtils.getLogger().info("************enter room succ");
                        // The header, chat list and gift panel are built before the exit check, so
                        // they exist even if the room is left straight away.
                        LiveMainActivity.this.initRoomHeader();
                        LiveMainActivity.this.initChatList();
                        LiveMainActivity.this.initGiftPanel();
                        // The enter effect is skipped when switching rooms.
                        if (!LiveRoomManager.getInstance().switchingRoom) {
                            LiveMainActivity.this.playEnterEffect();
                        }
                        // An exit asked for while entering wins over everything below, including
                        // the reward icon.
                        if (LiveRoomManager.getInstance().isExitPending()) {
                            LiveRoomManager.getInstance().exitRoom();
                            return;
                        }
                        // A room switch goes straight in without the password, VIP or fee checks,
                        // and the switch flag is cleared only after enterLive.
                        if (LiveRoomManager.getInstance().switchingRoom) {
                            LiveMainActivity.this.enterLive();
                            LiveRoomManager.getInstance().switchingRoom = false;
                        } else if (LiveMainActivity.this.roomInfo.hasPassword
                                && !LiveRoomManager.getInstance().isPasswordVerified(LiveMainActivity.this.roomId)) {
                            LiveMainActivity.this.showPasswordDialog();
                        } else {
                            LiveMainActivity activity = LiveMainActivity.this;
                            RoomDetail detail = activity.roomInfo;
                            if (detail.vipOnly) {
                                if (VipUtils.isVip()) {
                                    LiveMainActivity.this.enterLive();
                                } else {
                                    LiveMainActivity.this.showExitDialog(AppUtils.getStringRes(com.app.hero.ui.R.string.cant_into_vip_room));
                                }
                            } else if (detail.paidEntry) {
                                // A paid room shows the fee dialog instead of entering. The first
                                // argument is always 2 on this path.
                                activity.showEntryFeeDialog(2, activity.getEntryFee());
                            } else {
                                activity.enterLive();
                            }
                        }
                        // Runs on every path that did not return above, including while the
                        // password or fee dialog is open.
                        LiveMainActivity.this.rewardPresenter.showRewardIcon();
                        LiveMainActivity activity = LiveMainActivity.this;
                        // The activity icon and entry show only when activityFlag is exactly 1.
                        if (activity.roomInfo.activityFlag == 1) {
                            activity.activityIcon.setVisibility(0);
                            LiveMainActivity.this.showActivityEntry();
                        }
                        break;
                    }
                    case 2: {
                        if (LiveMainActivity.this.progressState == 3) {
                            return;
                        }
                        LiveMainActivity.this.hideLoadingDialog();
                        // A failed switch goes back to the previous room instead of showing the
                        // exit dialog.
                        if (LiveRoomManager.getInstance().switchingRoom) {
                            LiveRoomManager.getInstance().switchingRoom = false;
                            LiveRoomManager.getInstance().backToLastRoom();
                        } else {
                            Object obj = message.obj;
                            // Only a non-empty String in obj is shown. Anything else falls back to
                            // the generic load-failure text.
                            if (obj != null && obj instanceof String) {
                                String text = (String) obj;
                                if (text != null && text.length() > 0) {
                                    LiveMainActivity.this.showExitDialog(text);
                                } else {
                                    LiveMainActivity.this.showExitDialog(AppUtils.getStringRes(com.app.hero.ui.R.string.get_live_data_fail));
                                }
                            } else {
                                LiveMainActivity.this.showExitDialog(AppUtils.getStringRes(com.app.hero.ui.R.string.get_live_data_fail));
                            }
                        }
                        break;
                    }
                    case 4: {
                        Object obj = message.obj;
                        if (obj != null) {
                            View view = (View) obj;
                            int type = message.arg1;
                            if (view != null) {
                                // The view's position is read before it is removed, while it is
                                // still laid out in the window.
                                if (LiveMainActivity.this.needFlyAnimation(type)) {
                                    // start the animation from the centre of the removed view
                                    int[] location = new int[2];
                                    view.getLocationInWindow(location);
                                    // Window position plus half the size gives the centre. For
                                    // example, a view at (100, 200) sized 80 by 40 starts the
                                    // animation at (140, 220).
                                    location[0] += view.getWidth() / 2;
                                    location[1] += view.getHeight() / 2;
                                    LiveMainActivity.this.playFlyAnimation(location, type);
                                }
                                // The view may sit in any one of the three float layouts, so
                                // removal is tried on each. removeView does nothing for a parent
                                // that does not hold it.
                                if (LiveMainActivity.this.floatLayoutTop != null) {
                                    LiveMainActivity.this.floatLayoutTop.removeView(view);
                                }
                                if (LiveMainActivity.this.floatLayoutMiddle != null) {
                                    LiveMainActivity.this.floatLayoutMiddle.removeView(view);
                                }
                                if (LiveMainActivity.this.floatLayoutBottom != null) {
                                    LiveMainActivity.this.floatLayoutBottom.removeView(view);
                                }
                            }
                        } else {
                            int type = message.arg1;
                            if (LiveMainActivity.this.needFlyAnimation(type)) {
                                // no view given: start from the centre of the screen
                                int[] location = {0, 0};
                                location[0] += ScreenInfo.screenWidth / 2;
                                location[1] += ScreenInfo.screenHeight / 2;
                                LiveMainActivity.this.playFlyAnimation(location, type);
                            }
                        }
                        break;
                    }
                    // Clears scrollPending before scrolling so a new scroll request can be queued
                    // again.
                    case 113:
                        LogUtils.e("-------> handle msg:LISTVIEW_TO_LAST");
                        LiveMainActivity.this.scrollPending = false;
                        LogUtils.e("-------> handle msg: setListViewChatSelection");
                        LiveMainActivity.this.setChatSelection();
                        break;
                    case 8:
                        LiveMainActivity.this.updateRoomInfo();
                        break;
                    case 9:
                        LiveMainActivity.this.showFollowGuide();
                        break;
                    case 106: {
                        boolean carEnabled = true;
                        boolean recordCar = false;
                        // A missing setting keeps the car effect enabled. Only an explicit
                        // getShowCar() of 0 turns it off.
                        UserSetting setting = AppUtils.getUserSetting();
                        if (setting != null && setting.getShowCar() == 0) {
                            carEnabled = false;
                        }
                        TitleInfo title = LiveRoomManager.getInstance().getTitleCache().get(LiveMainActivity.this.roomInfo.titleId);
                        boolean titleShown;
                        boolean recordTitle;
                        // The title entrance is used only for a cached title with a level above 0.
                        // Otherwise, neither a title effect nor a title record happens.
                        if (title != null && title.getLevel() > 0) {
                            String enterTip = RoomDataCache.getInstance().getEnterTip(LiveMainActivity.this.roomId);
                            CarInfo car;
                            String carImage;
                            String carName;
                            // With the car effect disabled or no car, the entrance is built
                            // without a car image or name.
                            if (carEnabled && (car = LiveMainActivity.this.roomInfo.car) != null) {
                                carImage = car.getImageUrl();
                                carName = LiveMainActivity.this.roomInfo.car.getName();
                            } else {
                                carImage = null;
                                carName = null;
                            }
                            EntranceEffect effect = EntranceFactory.INSTANCE.create(title, carImage, carName, enterTip,
                                    LiveMainActivity.this.roomInfo.userName);
                            titleShown = LiveMainActivity.this.showEntranceEffect(effect, carEnabled);
                            // The title is recorded only if the effect was shown and the record
                            // helper allows it under the room's showLimit and showInterval.
                            if (titleShown) {
                                EntranceRecord.Helper record = EntranceRecord.helper;
                                String currentRoomId = LiveMainActivity.this.roomId;
                                RoomDetail detail = LiveMainActivity.this.roomInfo;
                                recordTitle = record.shouldShow(currentRoomId, detail.userId, EntranceRecord.Type.TYPE_TITLE,
                                        detail.showLimit, detail.showInterval);
                            } else {
                                recordTitle = false;
                            }
                        } else {
                            titleShown = false;
                            recordTitle = false;
                        }
                        // The car effect is the fallback when no title entrance was shown, and
                        // only when car display is enabled.
                        if (!titleShown && carEnabled) {
                            LiveMainActivity activity = LiveMainActivity.this;
                            activity.showCarEffect(activity.roomInfo.car);
                        }
                        CarInfo car = LiveMainActivity.this.roomInfo.car;
                        // recordCar can become true only when car display is enabled and the car
                        // is absent or hidden. The record helper then has the final say.
                        if (car == null || car.isHidden() || !carEnabled) {
                            recordCar = carEnabled;
                        }
                        if (recordCar) {
                            EntranceRecord.Helper record = EntranceRecord.helper;
                            String currentRoomId = LiveMainActivity.this.roomId;
                            RoomDetail detail = LiveMainActivity.this.roomInfo;
                            recordCar = record.shouldShow(currentRoomId, detail.userId, EntranceRecord.Type.TYPE_CAR,
                                    detail.showLimit, detail.showInterval);
                        }
                        // The shown state is recorded once, for car and title together, and only
                        // if at least one of them applies.
                        if (recordCar || recordTitle) {
                            LiveMainActivity.this.recordEntranceShown(recordCar, recordTitle);
                        }
                        LiveMainActivity activity = LiveMainActivity.this;
                        // Always sent, with recordCar telling whether the car entrance counted as
                        // shown.
                        activity.sendCarEnterMessage(activity.roomInfo.car, recordCar);
                        break;
                    }
                    case 107:
                        LiveMainActivity.this.refreshSeats();
                        // Seat views are reset only when the current user holds no seat after the
                        // refresh.
                        if (!LiveMainActivity.this.isSeated()) {
                            LiveMainActivity.this.resetSeatViews();
                        }
                        break;
                    case 11:
                        if (LiveMainActivity.this.progressState == 3) {
                            return;
                        }
                        LiveMainActivity.this.hideLoadingDialog();
                        LiveMainActivity.this.handleEnterError(message.arg1);
                        break;
                    case 12: {
                        if (LiveMainActivity.this.progressState == 3) {
                            return;
                        }
                        LiveMainActivity.this.hideLoadingDialog();
                        LiveMainActivity activity = LiveMainActivity.this;
                        PageRouter.openRoomPage(activity, activity.roomId);
                        break;
                    }
                    case 13:
                        if (LiveMainActivity.this.progressState == 3) {
                            return;
                        }
                        LiveMainActivity.this.hideLoadingDialog();
                        LiveMainActivity.this.showTip(AppUtils.getStringRes(com.app.hero.ui.R.string.net_error));
                        break;
                    case 15: {
                        if (LiveMainActivity.this.progressState == 3) {
                            return;
                        }
                        LiveMainActivity.this.hideLoadingDialog();
                        LiveMainActivity.this.enterLive();
                        // The room is entered first, and only then is the recharge dialog shown,
                        // built from the room's pay type and amount.
                        LiveMainActivity activity = LiveMainActivity.this;
                        RoomDetail detail = activity.roomInfo;
                        activity.showRechargeDialog(detail.payType, detail.payAmount);
                        break;
                    }
                    case 16:
                        if (LiveMainActivity.this.progressState == 3) {
                            return;
                        }
                        LiveMainActivity.this.hideLoadingDialog();
                        LiveMainActivity.this.showExitDialog(AppUtils.getStringRes(com.app.hero.ui.R.string.enter_live_fail));
                        break;
                    case 17:
                        if (LiveMainActivity.this.progressState == 3) {
                            return;
                        }
                        LiveMainActivity.this.hideLoadingDialog();
                        LiveMainActivity.this.showExitDialog(AppUtils.getStringRes(com.app.hero.ui.R.string.enter_live_lack_coin));
                        break;
                    case 18:
                        if (LiveMainActivity.this.progressState == 3) {
                            return;
                        }
                        LiveMainActivity.this.hideLoadingDialog();
                        LiveMainActivity.this.showExitDialog(AppUtils.getStringRes(com.app.hero.ui.R.string.enter_live_lack_diamond));
                        break;
                    case 21:
                        LiveMainActivity.this.refreshRoom();
                        break;
                    case 22:
                        if (LiveMainActivity.this.progressState == 3) {
                            return;
                        }
                        LiveMainActivity.this.hideLoadingDialog();
                        LiveMainActivity.this.showTip(AppUtils.getStringRes(com.app.hero.ui.R.string.get_data_fail));
                        break;
                    case 23:
                        if (LiveMainActivity.this.progressState == 3) {
                            return;
                        }
                        LiveMainActivity.this.hideLoadingDialog();
                        LiveMainActivity.this.showRequestResult((RequestResult) message.obj);
                        break;
                    case 24: {
                        if (LiveMainActivity.this.progressState == 3) {
                            return;
                        }
                        LiveMainActivity.this.hideLoadingDialog();
                        String obj = (String) message.obj;
                        // A blank or whitespace-only server message falls back to the generic
                        // add-song failure text.
                        if (obj != null && obj.trim().length() > 0) {
                            LiveMainActivity.this.showTip(obj);
                            break;
                        }
                        LiveMainActivity.this.showTip(AppUtils.getStringRes(com.app.hero.ui.R.string.add_song_fail));
                        break;
                    }
                    case 25:
                        if (LiveMainActivity.this.progressState == 3) {
                            return;
                        }
                        LiveMainActivity.this.hideLoadingDialog();
                        // The pending song request is reset before the recharge dialog. arg1 and
                        // arg2 carry the pay type and amount.
                        LiveRoomManager.getInstance().resetSongRequest();
                        LiveMainActivity.this.showRechargeDialog(message.arg1, message.arg2);
                        break;
                    case 100:
                        ToastUtils.showSuccess(AppUtils.getStringRes(com.app.hero.ui.R.string.report_succ));
                        break;
                    case 101:
                        ToastUtils.showError(AppUtils.getStringRes(com.app.hero.ui.R.string.report_fail));
                        break;
                    case 102:
                        ToastUtils.showWarning(AppUtils.getStringRes(com.app.hero.ui.R.string.net_error));
                        break;
                    // Pushes the stored audio settings to the room manager. Mic volume also goes
                    // straight to the audio engine controller.
                    case 103:
                        LiveRoomManager.getInstance().setMusicVolume(LiveMainActivity.this.musicVolume);
                        LiveRoomManager.getInstance().setMicVolume(LiveMainActivity.this.micVolume);
                        LiveRoomManager.getInstance().setEchoVolume(LiveMainActivity.this.echoVolume);
                        LiveRoomManager.getInstance().setPitch(LiveMainActivity.this.pitch);
                        LiveRoomManager.getInstance().setTempo(LiveMainActivity.this.tempo);
                        AudioEngine.controller.setMicVolume(LiveMainActivity.this.micVolume);
                        break;
                    default:
                        break;
                }
            }
        };
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                LiveMainActivity activity = LiveMainActivity.this;
                // UI work is skipped while in the background or paused, but the runnable still
                // reschedules itself below.
                if (!activity.inBackground && !activity.paused) {
                    double duration;
                    // In host mode the duration stays 0, which also keeps the progress bar update
                    // below from running.
                    if (!LiveRoomManager.getInstance().isHostMode()) {
                        duration = LiveRoomManager.getInstance().getDuration();
                    } else {
                        duration = 0.0;
                    }
                    double position = LiveRoomManager.getInstance().getPosition();
                    SongInfo song = LiveRoomManager.getInstance().getCurrentSong();
                    RoomDetail detail = LiveMainActivity.this.roomInfo;
                    // When the room syncs to the live position and the song has a valid live
                    // stream whose sourceType is not 1, livePosition replaces the player position.
                    if (detail != null && detail.syncLivePosition && song != null) {
                        LiveStreamInfo liveInfo = song.liveInfo;
                        if (liveInfo != null && liveInfo.isValid() && song.liveInfo.sourceType != 1) {
                            position = LiveRoomManager.getInstance().livePosition;
                        }
                    }
                    // Position is in seconds and the lyric wants milliseconds. For example, 12.5 s
                    // becomes 12500.
                    LiveMainActivity.this.updateLyric(song, (int) (1000.0 * position));
                    if (LiveRoomManager.getInstance().isHostMode()) {
                        // A host sees elapsed time only for a song in this room. Otherwise, the
                        // view shows a fixed label.
                        if (song != null && song.getRoomId() != null && LiveMainActivity.this.roomId != null
                                && song.getRoomId().equals(LiveMainActivity.this.roomId)) {
                            LiveMainActivity.this.songTimeText.setText(TimeUtils.formatSeconds((int) position));
                        } else {
                            LiveMainActivity.this.songTimeText.setText("\u4e3b\u6301\u4e2d");
                        }
                    } else {
                        LiveStreamInfo liveInfo;
                        if (song != null && (liveInfo = song.liveInfo) != null && liveInfo.isLiving()) {
                            // For a live song, liveState 1 shows a fixed label. Any other state
                            // shows the time left.
                            if (song.liveInfo.liveState == 1) {
                                LiveMainActivity.this.songTimeText.setText("\u76f4\u64ad\u4e2d");
                            } else {
                                LiveMainActivity.this.songTimeText.setText(TimeUtils.formatSeconds((int) (duration - position)));
                            }
                        } else {
                            LiveMainActivity current = LiveMainActivity.this;
                            RoomDetail currentDetail = current.roomInfo;
                            // countUp shows elapsed time. Otherwise, the time left is shown, for
                            // example a duration of 180 and a position of 45 shows 135 seconds.
                            if (currentDetail != null && currentDetail.countUp) {
                                current.songTimeText.setText(TimeUtils.formatSeconds((int) position));
                            } else {
                                current.songTimeText.setText(TimeUtils.formatSeconds((int) (duration - position)));
                            }
                        }
                    }
                    // The zero check avoids dividing by zero, which would give NaN or Infinity
                    // before the int cast.
                    if (duration != 0.0) {
                        // Scales to the 0 to 5000 bar. For example, 30 s of a 120 s song gives
                        // 1250.
                        int progress = (int) (position / duration * 5000.0);
                        // The view and the sync below are touched only when the integer progress
                        // actually changes.
                        if (LiveMainActivity.this.songProgress.getProgress() != progress) {
                            LiveMainActivity.this.songProgress.setProgress(progress);
                            // The shared progress sync is updated only by a listener (not host
                            // mode) playing this room's song, and only when both the sync duration
                            // and the position are non-zero.
                            if (song != null && LiveMainActivity.this.roomId != null && song.getRoomId() != null
                                    && LiveMainActivity.this.roomId.equals(song.getRoomId())
                                    && !LiveRoomManager.getInstance().isHostMode()) {
                                RoomDetail currentDetail = LiveMainActivity.this.roomInfo;
                                if (currentDetail != null) {
                                    ProgressSync sync = currentDetail.progressSync;
                                    if (sync != null && sync.getDuration() != 0.0 && position != 0.0) {
                                        LiveMainActivity.this.roomInfo.progressSync.updatePosition(position);
                                    }
                                }
                            }
                            LivePlayerPanel panel = LiveMainActivity.this.playerPanel;
                            if (panel != null) {
                                panel.setProgress(position);
                            }
                        }
                    }
                    LiveMainActivity.this.updatePlayState();
                }
                // refresh again in 100 ms while the handler exists
                if (LiveMainActivity.this.uiHandler != null) {
                    LiveMainActivity.this.uiHandler.postDelayed(LiveMainActivity.this.progressRunnable, 100L);
                }
            }
        };
        receiverRegistered = false;
        headsetReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("android.intent.action.HEADSET_PLUG")) {
                    // The HEADSET_PLUG "state" extra is 0 when unplugged and 1 when plugged.
                    int state = intent.getExtras().getInt("state");
                    LiveMainActivity.this.headsetOn = state != 0;
                    // Audio moves from the speaker to the headset only on plug-in. Unplugging does
                    // not switch it back here.
                    if (LiveMainActivity.this.headsetOn) {
                        AudioEngine.Controller controller = AudioEngine.controller;
                        if (controller.getDevice().isSpeakerOn()) {
                            controller.getDevice().switchToHeadset(LiveMainActivity.this);
                        }
                    }
                    // The magic dialog, if open, hears about both plug and unplug.
                    if (LiveMainActivity.this.magicDialog != null) {
                        LiveMainActivity.this.magicDialog.setHeadsetPlugged(LiveMainActivity.this.headsetOn);
                    }
                }
            }
        };
        roomReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("signInKRoom")) {
                    LiveMainActivity.this.rewardPresenter.setRewardIconVisible(false);
                    // The day key uses the default locale and time zone, so the stored value
                    // changes once per local calendar day.
                    String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
                    SpUtils.putString(AppUtils.getStringRes(com.app.hero.ui.R.string.SP_KEY_ONLINE_REWARD_ICON_LAYOUT), today);
                } else if (intent.getAction().equals("notify_konline_reward_res")) {
                    String stringExtra = intent.getStringExtra("rId");
                    // A result without a reward id sends nothing.
                    if (stringExtra != null) {
                        ChatMessage chatMessage = new ChatMessage();
                        // Type 9 carries the reward id to the current room.
                        chatMessage.setType(9);
                        chatMessage.setRewardId(stringExtra);
                        chatMessage.setRoomId(LiveMainActivity.this.roomId);
                        LiveRoomManager.getInstance().sendMessage(chatMessage);
                    }
                }
            }
        };
        timer = null;
        // A lambda, so each run calls checkRoomState on this instance.
        checkRoomRunnable = () -> checkRoomState();
        timerTask = null;
        enterIntent = null;
    }
}
