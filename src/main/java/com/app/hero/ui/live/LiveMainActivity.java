package com.app.hero.ui.live;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.GestureDetector;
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
import app.talent.widget.OnAnimationEndListener;
import app.room.callback.GestureListener;
import app.room.callback.PhoneCallListener;
import app.room.callback.RoomStateListener;
import com.app.hero.ui.chat.photos.PhotoImgsActivity;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.customview.BaseRecyclerView;
import com.app.hero.ui.customview.RoomRoundProgressBar;
import com.app.hero.ui.customview.kotlin.CircleProgressBar;
import com.app.hero.ui.live.view.SvgaDownloadListener;
import com.app.hero.ui.live.view.SvgaDownloader;
import com.app.hero.ui.onlineplayer.OnlinePlayerLrcListView;
import com.app.hero.ui.onlineplayer.OnlinePlayerLrcView;
import com.app.hero.ui.onlineplayer.OnlinePlayerMulLrcView;
import com.app.hero.ui.onlineplayer.OnlinePlayerStaticLrcView;
import com.app.hero.ui.webview.WebViewController;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import app.ui.dialog.IndexSelectListener;
import app.ui.dialog.LoadingProgressDialog;
import gift.GiftPanelListener;
import app.image.ImageLoader;
import app.gift.GiftInfo;
import com.app.hero.ui.page.live.utils.RoomConfig;
import app.gift2.RoomDetail;
import app.seat.SeatInfo;
import app.dialog3.PosterReloadListener;
import app.chat.DownloadListener;
import app.chat.RecordListener;
import app.reward.RewardPopupPresenter;
import app.live2.LivePlayerPanel;
import app.live2.LiveRoomManager;
import app.dialog2.MoreMenuListener;
import app.dialog2.GalnoTecSettingsView;
import app.dialog2.MagicDialog;
import app.dialog2.MessageCallback;
import app.dialog2.MoreMenuDialog;
import app.dialog2.PasswordDialog;
import app.dialog2.PreviewCarDialog;
import app.ui.dialog.ShareDialog;
import app.dialog2.UserInfoDialog;
import app.download2.ShareController;
import app.listener.SongChangeCallback;
import app.network.speedtest.SpeedTestListener;
import api.WelfareApi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import audio.AudioEngine;
import app.room.callback.ProxyListener;
import com.app.hero.ui.context.ScreenAdapter;
import data.RoomDataCache;
import app.ui.dialog.CustomDialog;
import app.gift3.ChatPanelController;
import effect.EntranceRecord;
import app.emoji.data.Emoji;
import entrance.EntranceEffect;
import entrance.EntranceFactory;
import entrance.ProgressSync;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.locks.ReentrantLock;
import app.model2.CarInfo;
import model.LiveStreamInfo;
import app.gift2.SongInfo;
import model.TitleInfo;
import nav.PageRouter;
import app.dialog3.GoldLackDialog;
import result.RequestResult;
import setting.UserSetting;
import app.util2.AppUtils;
import app.util2.TimeUtils;
import vip.VipUtils;
import android.app.Activity;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.app.hero.ui.R;
import com.app.hero.ui.context.ActivityStackManager;
import com.app.hero.ui.live.adapter.QuickMessageContentLayoutManager;
import com.app.hero.ui.player.LyricsView;
import com.app.hero.ui.webview.LiveAgreementDialog;
import java.util.Collections;
import app.gift2.GiftMessage;
import app.gift2.LinkItem;
import app.gift2.MediaRef;
import app.gift2.PrivateChat;
import app.gift2.SongList;
import app.download2.ImagePicker;
import api.AccountApi;
import app.util2.CacheKeys;
import app.util2.TextUtil;
import app.util2.PrefsHelper;
import app.util2.AppLog;
import app.gift3.BlacklistManager;
import app.talent.widget.FloatingScoreView;
import animation.car.PreviewPlayer;
import app.live.gift.GiftAnimator;
import app.karaoke.player.LyricTextParser;
import app.emoji.bean.MagicValue;
import audio.volume.AudioVolumeController;
import app.ktv.scoreboard.ScoreboardDialog;
import app.model3.GiftItem;
import app.emoji.entity.LayoutParams;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.ViewGroup;
import app.download2.AccountDbManager;
import app.ui.dialog.DialogResultListener;
import app.ui.dialog.IosAlertDialog;
import animation.car.CarAnimationView;
import api.RoomApi;
import app.chat.AudioQueue;
import app.chat.SpeexRecorder;
import app.dialog2.MicVolumeDialog;
import app.filter.FilterWordsManager;
import app.live.gift.GiftDismissCallback;
import app.live.gift.SimpleGiftAnimator;
import app.gift2.UserInfo2;
import app.room.callback.PlayerStateListener;
import app.util2.ImageUtils;
import app.util2.SoundPlayer;
import app.util2.ToastDialogHelper;
import com.app.hero.ui.context.HeroApplication;
import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ViewTreeObserver;
import com.app.hero.ui.customview.KuroChatBgView;
import app.live.gift.GiftComboView;
import com.opensource.svgaplayer.SVGADrawable;
import android.view.LayoutInflater;
import emotion.EmotionActionListener;
import emotion.EmojiSelectListener;
import api.NotifyManager;
import app.download2.UpdateManager;
import app.error2.ServerErrorHandler;
import app.gift2.SongInfo2;
import app.gift3.LeadSongManager;
import app.imageloader.ImageLoaderConfig;
import app.live.gift2.PrizeEffectManager;
import app.model2.ChatBan;
import app.net.NetworkClient;
import app.sing.score.ScoreRecorder;
import app.util2.BitmapCache;
import app.util2.DataCacheUtil;
import com.app.hero.ui.live.complement.UserInfoQueue;
import com.app.hero.ui.live.complement.UserInfoTask;
import java.nio.charset.StandardCharsets;
import android.graphics.Color;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import com.welrafen.okelive.QueueSong;
import app.live.gift.ComboListener;
import app.gift.ui.LiveRoomBottomGiftView;
import app.ui.dialog.IosListDialog;
import app.util2.PermissionUtils;
import app.live2.RoomInfoCache;
import app.live.ad.LiveAdLoader;
import app.data.model.ListQuery;
import app.error.NetworkException;
import app.error.DataFetchException;
import app.model3.Response;
import app.emoji.bean.ScanOptions;
import app.download2.LocalSongLoader;
import app.download2.SvgaLoader;
import app.scoreboard.Scoreboard;
import app.model3.Progress;
import app.model3.Score;
import app.dialog2.MagicDialogListener;
import app.gift3.GiftSender;
import app.karaoke.player.LyricSentence;
import app.message2.MessageManager;
import org.json.JSONObject;
import utils.DimenUtils;
import app.live.gift.GiftSvgaView;
import app.util2.JsonUtil;
import android.content.IntentFilter;
import com.app.hero.ui.webview.WebViewOfBrowseActivity;
import app.ui.dialog.LoadingProgressDialog.CancelCallback;
import roomdialog.BgmDialog;
import roomdialog.DanceEffect;
import roomdialog.FlowerEffect;
import app.util2.DeviceInfo;
import app.gift3.HostModeListener;
import ui.emoji.EmojiPanelFragment;
import app.scoreboard.ScoreboardState;
import android.app.FragmentTransaction;
import android.os.Bundle;
import app.account.binding.LoginLauncher;
import app.adapter2.CachedImage;
import app.live2.PublicSysMsgSettings;
import app.prefs.PreferenceUtils;
import app.push.PushNotificationManager;
import app.util2.SongFileUtils;
import com.app.hero.ui.page.live.LiveActivity;
import java.util.Objects;
import ui.emoji.BaseFragment;
import android.widget.Toast;
import com.welrafen.okelive.QueueUser;
import app.live.gift.GiftAnimLayouter;
import panel.BottomPanel;
import java.io.File;
import app.gift2.DialogConfig;
import app.live2.LevelManager;
import karaoke.GiftEffectTracker;
import app.network.speedtest.HostSpeedTester;
import com.app.hero.ui.SongListActivity;
import keyboard.KeyboardUtil;
import android.view.WindowManager;
import com.app.hero.ui.page.live.audience.AudienceAdapter;
import app.room.callback.RoomEventListener;
import manager.MicManager;
import manager.RoomConfigManager;
import menu.RoomMenuItem;
import model.AvatarFrame;
import model.UserProfile;
import task.DownloadTask;
import task.ShareContent;
import task.UploadTask;

/**
 * Implements many listener interfaces, so callbacks from the adapters, dialogs, recorder, speed
 * test, gift panel and link-mic fragment all arrive at this one object. A callback declared in two
 * interfaces with the same signature has one shared body here.
 */
public class LiveMainActivity extends SwipeBackActivity implements GestureDetector.OnGestureListener, View.OnTouchListener,
        View.OnClickListener, Animation.AnimationListener, ViewPager.OnPageChangeListener, RoomStateListener,
        GestureListener, OnAnimationEndListener, PosterReloadListener,
        MessageCallback, IndexSelectListener, LoadingProgressDialog.CancelCallback, MoreMenuListener, View.OnKeyListener, AttentionHelper.AttentionCallback, PhoneCallListener,
        PhotoImgsActivity.PhotoSelectListener, View.OnLongClickListener, RecordListener, DownloadListener, QuickReplyTypeAdapter.TypeClickListener,
        QuickReplyAdapter.QuickReplyListener, View.OnFocusChangeListener, SpeedTestListener, LiveMicListener,
        LinkMicrophoneFragment.Listener, SongChangeCallback, SvgaDownloadListener, GiftPanelListener, ProxyListener, RewardPopupPresenter.Host, PlayerStateListener, RoomEventListener {

	/**
	 * Inner rather than static, so each receiver holds a reference to the activity instance that
	 * created it and reads that instance's volume ratio.
	 */
	private class RefreshReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The intent's action and extras are ignored, so every delivery re-applies the current
			// ratio. The value goes to the shared LiveRoomManager singleton, not to a per-activity
			// player.
			LiveRoomManager.getInstance().setSystemVolume(LiveMainActivity.this.getVolumeRatio());
		}
	}

	/**
	 * Static, so there is one value per process, shared by every instance of this activity. It
	 * outlives any single instance being destroyed and recreated.
	 */
	private static boolean isOpen;
	private static boolean isAtRoom;
	/**
	 * Static and public, so any class can set or read it. Whatever it references stays reachable
	 * until it is reassigned or set to null.
	 */
	public static PhotoImgsActivity.PhotoSelectListener sPhotoPickListener;
	private static long lastEnterTime;
	private String lastInputText;
	private FrameLayout contentContainer;
	private CircleProgressBar progressBar;
	private long lastClickTime;
	/**
	 * Context.unregisterReceiver throws IllegalArgumentException for a receiver that is not
	 * currently registered. A receiver kept in a field has to be unregistered exactly once per
	 * registration.
	 */
	private LiveMainActivity.RefreshReceiver refreshReceiver;
	private OnlinePlayerLrcListView lrcListView;
	private OnlinePlayerLrcListView lrcListView2;
	private RelativeLayout mainLayout;
	private RoomConfig roomConfig;
	private LinearLayout leftLayout;
	private HostSpeedTester netCheckTask;
	private LinearLayout bottomLayout;
	private LinearLayout bottomLayout2;
	private RelativeLayout overlayLayout;
	private ImageView avatarImage;
	private ImageView closeButton;
	private LinearLayout bottomBar;
	private LiveRoomBottomGiftView countdownTask;
	private boolean collected;
	private SVGAImageView giftAnimView;
	private int seatSpacing;

    private int micRowHeight = 0;
	private boolean hideExit = false;
	/**
	 * Blank finals must be assigned exactly once in every constructor path, and each instance
	 * holds its own copy.
	 */
	private final String roomIdText;
	private String roomNameText;
	private int retryLimit;
	private int timeoutMs;
	private int delayMs;
	/**
	 * These are instance fields with no initializer, so they are not compile-time constants. They
	 * cannot be used as case labels in a switch; compare them with if/else or equals instead.
	 */
	private int RESULT_UPDATE_LINK;
	private int RESULT_SHOW_BAR;
	private int RESULT_SHOW_CHAT;
	private int RESULT_HIDE_CHAT;
	private int RESULT_RECEIVE_MESSAGE;
	private int RESULT_SHOW_SEAT;
	private int RESULT_UPDATE_SEAT;
	private int RESULT_SEND_CHAT;
	private int RESULT_REFRESH_ROOM;
	private int RESULT_UPDATE_GIFT;
	private int RESULT_SHOW_GIFT;
	private int RESULT_HIDE_GIFT;
	private int RESULT_UPDATE_LRC;
	private int RESULT_UPDATE_PROGRESS;
	private int RESULT_SHOW_TOAST;
	private int RESULT_UPDATE_ONLINE;
	private int RESULT_UPDATE_HOT;
	private int RESULT_SHOW_LOADING;
	private int RESULT_HIDE_LOADING;
	private int RESULT_UPDATE_MIC;
	private int RESULT_UPDATE_SONG;
	private int RESULT_SHOW_RANK;
	private int RESULT_UPDATE_RANK;
	private int RESULT_SHOW_EFFECT;
	private int RESULT_HIDE_EFFECT;
	private int RESULT_UPDATE_TIME;
	private int RESULT_EXIT_ROOM;
	private boolean chatVisible;
	/**
	 * Also blank instance finals. Like the result values, they cannot serve as switch case labels,
	 * and each instance must assign them in its constructor.
	 */
	private int requestChatCode;
	private int requestCaptureCode;
	private int requestUserCode;
	private int requestLrcCode;
	private int requestPhotoCode;
	private int requestShareCode;
	private int requestSettingCode;
	private int requestSongCode;
	private String roomTagText;
	private int pendingPosition;
	private int pageIndex;
	private TextView emptyView;
	private View contentView;
	private ImageView coverImage;
	private View dividerView;
	private LinearLayout roomInfoLayout;
	private float lastTouchY;
	private float micVolume;
	private float accompanyVolume;
	private int equalizerMode;
	private float micVolume2;
	private String userId;
	private int chatMode;
	private int progressValue;
	private String roomTitle;
	private String coverUrl;
	public RoomDetail roomInfo;
	private GestureDetector gestureDetector;
	private InputMethodManager inputMethodManager;
	private UserInfoDialog userInfoDialog;
	private MoreMenuDialog moreMenuDialog;
	private LoadingProgressDialog loadingDialog;
	private IosAlertDialog exitDialog;
	private IosAlertDialog leaveMicDialog;
	private IosAlertDialog kickDialog;
	private IosAlertDialog closeRoomDialog;
	private IosAlertDialog rechargeDialog;
	private PasswordDialog passwordDialog;
	private boolean paused;
	private boolean exiting;
	private boolean firstResume;
	private LyricTextParser lyricInfo;
	private RelativeLayout lrcLayout;
	private OnlinePlayerLrcView lrcView;
	private OnlinePlayerMulLrcView mulLrcView;
	private OnlinePlayerStaticLrcView staticLrcView;
	private String myUserId;
	/**
	 * A Bitmap's pixel memory stays reachable while this field references it, for as long as the
	 * activity itself is reachable.
	 */
	private Bitmap coverBitmap;
	private boolean animating;
	private RelativeLayout animLayout;
	private Animation slideInAnim;
	private Animation slideOutAnim;
	private Animation fadeInAnim;
	private Animation fadeOutAnim;
	public boolean isAnchor;
	private boolean loading;
	private SwipeToLoadLayout swipeLayout;
	private BaseRecyclerView recyclerView;
	private RelativeLayout listLayout;
	private View listFooter;
	private LinkMicrophoneFragment linkMicFragment;
	private String roomNotice;
	private LinkMicAdapter linkMicAdapter;
	public MessageAdapter messageAdapter;
	public SeatAdapter seatAdapter;
	private PrivateChatAdapter privateChatAdapter;
	private LiveRankAdapter rankAdapter;
	private HonorListAdapter honorListAdapter;
	private ArrayList<GiftMessage> messages;
	private ArrayList<GiftMessage> pendingMessages;
	private ArrayList<SeatInfo> seats;
	private FrameLayout giftContainer;
	private RelativeLayout topLayout;
	private RelativeLayout chatLayout;
	private RelativeLayout inputLayout;
	private LinearLayout toolLayout;
	private LinearLayout emojiLayout;
	private RelativeLayout songLayout;
	private RelativeLayout micLayout;
	private EditText chatInput;
	private ImageView sendButton;
	private LiveChallengeTimeView challengeTimeView;
	private LinearLayout hostLayout;
	private LinearLayout guestLayout;
	private TextView hostNameText;
	private RelativeLayout singerLayout;
	private TextView singerNameText;
	private ImageView singerAvatar;
	private TextView songNameText;
	private ImageView songCover;
	private TextView roomOnlineCountTextView;
	private ImageView moreButton;
	private boolean keyboardShowing;
	private View maskView;
	private RoomRoundProgressBar hotValueProgress;
	private View redDot;
	private boolean emojiShowing;
	private int keyboardHeight;
	/**
	 * Public but final, so other classes can read the mode values without reassigning them.
	 * currentMode and lastMode below are plain public ints that any holder of this activity can
	 * change.
	 */
	public int micModeSolo;
	public int micModeChorus;
	public int micModeDuet;
	public int micModePk;
	public int micModeLink;
	public int micModeParty;
	public int currentMode;
	public int lastMode;
	private ImageView roomAvatar;
	private TextView roomNameView;
	private TextView roomIdTextView;
	private TextView onlineText;
	private TextView hotText;
	private TextView followText;
	private TextView noticeText;
	private View followButton;
	private View shareButton;
	private View closeView;
	private LiveAgreementDialog webViewController;
	private MagicDialog magicDialog;
	private int giftCount;
	private ImageLoader imageLoader;
	private boolean showingGift;
	private int screenWidth;
	private int screenHeight;
	private RelativeLayout pkLayout;
	private RelativeLayout linkLayout;
	private RelativeLayout effectLayout;
	private RelativeLayout bannerLayout;
	private PreviewCarDialog previewCarDialog;
	private AttentionHelper attentionHelper;
	private boolean attentionLoaded;
	private RewardPopupPresenter rewardPopups;
	public LivePlayerPanel playerPanel;
	private RelativeLayout rewardLayout;
	private final int maxMessageCount;
	private int maxSeatCount;
	private int maxRetryCount;
	private String currentRoomDesc;
	private ArrayList<GiftInfo> gifts;
	private ShareController shareController;
	private ImageView quickReplyButton;
	private LinearLayout quickReplyLayout;
	// quick replies grouped by reply type
	private RecyclerView quickReplyTypeList;
	private RecyclerView quickReplyList;
	private QuickReplyTypeAdapter quickReplyTypeAdapter;
	private QuickReplyAdapter quickReplyAdapter;
	private Button editReplyButton;
	private ImageView closeReplyButton;
	private String selectedTypeName;
	private Handler handler;
	private Handler delayHandler;
	private boolean recording;
	private boolean uploading;
	private Dialog progressDialog;
	private View recordView;
	private LinearLayout recordLayout;
	private LinearLayout playbackLayout;
	private RelativeLayout recordPanel;
	private RelativeLayout playPanel;
	private RelativeLayout savePanel;
	private RelativeLayout uploadPanel;
	private RelativeLayout resultPanel;
	private float recordVolume;
	private View guideView;
	private Button guideButton;
	private ArrayList<String> tipTexts;
	private boolean guideShown;
	private long recordStartTime;
	private MagicDialog giftPanel;
	public boolean isLinkMic;
	private boolean giftPanelShowing;
	private ImageView giftButton;
	private LinearLayout giftLayout;
	private boolean autoScroll;
	private int unreadCount;
	private View unreadView;
	/**
	 * An explicit Lock rather than synchronized. Every lock() needs its own unlock(), normally in
	 * a finally block, or a thrown exception leaves the lock held.
	 */
	private Lock messageLock;
	private SvgaDownloader svgaDownloader;
	private boolean webPopupShowing;
	private boolean activityPopupShown;
	private ShareDialog shareDialog;
	private int musicPosition;
	private boolean musicPlaying;
	private TextView timerText;
	private boolean timerRunning;
	private boolean resumed;
	private boolean backgrounded;
	private int retryCount;
	private boolean reconnecting;
	/**
	 * Keeping the Runnable in a field lets the exact instance that was posted be removed later.
	 * Handler.removeCallbacks matches by identity, so a freshly created Runnable would not cancel
	 * it.
	 */
	private Runnable reconnectRunnable;
	private boolean networkLost;
	private boolean netChecking;
	private Handler reconnectHandler;
	private Handler netCheckHandler;
	/**
	 * Kept in a field for the same reason: only this instance can be cancelled with
	 * removeCallbacks on the handler it was posted to.
	 */
	private Runnable netCheckRunnable;
	/**
	 * Tracks registration state because unregistering a receiver that was never registered, or was
	 * already unregistered, throws IllegalArgumentException.
	 */
	private boolean receiversRegistered;
	private BroadcastReceiver networkReceiver;
	private BroadcastReceiver headsetReceiver;
	private Handler volumeHandler;
	/**
	 * As with the other stored Runnables, removal needs this same object and the same Handler it
	 * was posted to.
	 */
	private Runnable volumeRunnable;
	private WelfareApi welfareApi;
	private GalnoTecSettingsView galnoTecPage;
    /**
     * Static, so the value is shared by every instance of this activity rather than held per
     * screen.
     */
    private static boolean roomOpened;
    private RelativeLayout rootLayout;
    private final String namePlaceholder;
    private final String carNamePlaceholder;
    private final int pageStart;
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
    private LinearLayout tipLayout;
    private float musicVolume;
    private float echoVolume;
    private int pitch;
    private float tempo;
    private int onlineCount;
    private int fansCount;
    private String roomId;
    private String roomName;
    private InputMethodManager imm;
    private IosAlertDialog collectionDialog;
    private IosAlertDialog attentionDialog;
    private CustomDialog alertDialog;
    private CustomDialog sureDialog;
    private GoldLackDialog goldLackDialog;
    private boolean firstLoad;
    private boolean lyricShown;
    private RelativeLayout lyricLayout;
    private String lyricPath;
    private ImageView likeIcon;
    public boolean inBackground;
    private boolean headsetOn;
    private BaseRecyclerView chatList;
    private View chatFooter;
    private String inputText;
    private LiveRankAdapter liveRankAdapter;
    private FrameLayout contentFrame;
    private RelativeLayout headerLayout;
    private LinearLayout inputBar;
    private LinearLayout funcBar;
    private EditText messageInput;
    private ImageView emojiButton;
    private LinearLayout songInfoLayout;
    private LinearLayout songTimeLayout;
    private TextView songTimeText;
    private RelativeLayout songPanel;
    private ImageView songStateIcon;
    private TextView nextSongText;
    private ImageView nextSongIcon;
    private boolean songPanelShown;
    private View progressLayout;
    private RoomRoundProgressBar songProgress;
    private View progressMask;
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
    private TextView fansText;
    private TextView rankText;
    private int dialogCount;
    private boolean firstShow;
    private int layoutWidth;
    private int layoutHeight;
    private RelativeLayout floatLayoutTop;
    private RelativeLayout floatLayoutMiddle;
    private RelativeLayout floatLayoutBottom;
    private boolean attentionChecked;
    private ChatPanelController chatPanelController;
    private RewardPopupPresenter rewardPresenter;
    private RelativeLayout enterEffectLayout;
    private final int requestAlbum;
    private final int requestCamera;
    private final int requestCrop;
    private String shareUrl;
    private ImageView activityIcon;
    private ImageView quickReplyIcon;
    private String pendingText;
    private Handler workHandler;

    public LiveMainActivity() {
        // Tab codes, in the order of the tab titles and of switchTab's colours (1 public chat … 6 fans).
        typeCodeA = 1;
        seatCount = 2;
        typeCodeC = 3;
        maxMicCount = 4;
        maxMicCount2 = 5;
        maxSeats = 6;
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
        musicVolume = AppUtils.speedFactorZ;
        micVolume = AppUtils.speedFactorMax;
        echoVolume = AppUtils.speedFactorStep;
        pitch = 0;
        tempo = 1.0F;
        userId = "";
        onlineCount = 0;
        fansCount = 0;
        roomId = null;
        roomName = null;
        roomInfo = null;
        gestureDetector = null;
        imm = null;
        userInfoDialog = null;
        moreMenuDialog = null;
        collectionDialog = null;
        attentionDialog = null;
        alertDialog = null;
        sureDialog = null;
        exitDialog = null;
        goldLackDialog = null;
        passwordDialog = null;
        paused = false;
        firstLoad = true;
        lyricShown = false;
        welfareApi = null;
        lyricLayout = null;
        lrcView = null;
        mulLrcView = null;
        staticLrcView = null;
        lyricPath = null;
        coverBitmap = null;
        likeIcon = null;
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
        seatWidth = ScreenAdapter.screenWidth / getMicCount();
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
        firstShow = true;
        layoutWidth = 0;
        layoutHeight = 0;
        floatLayoutTop = null;
        floatLayoutMiddle = null;
        floatLayoutBottom = null;
        effectLayout = null;
        previewCarDialog = null;
        attentionHelper = null;
        attentionChecked = false;
        chatPanelController = null;
        rewardPresenter = null;
        playerPanel = null;
        enterEffectLayout = null;
        requestAlbum = 111;
        requestCamera = 222;
        requestCrop = 333;
        shareUrl = null;
        shareController = null;
        activityIcon = null;
        quickReplyLayout = null;
        quickReplyList = null;
        quickReplyTypeList = null;
        quickReplyAdapter = null;
        quickReplyTypeAdapter = null;
        sendButton = null;
        quickReplyIcon = null;
        pendingText = null;
        workHandler = null;
        currentGift = null;
        giftQueue = new ArrayList<>();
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
        messageLock = lock = stateLock = new ReentrantLock();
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
        emotionCallback = new EmotionActionListener() {
            @Override
            public void onEmotionAction(int index) {
                // Index 0 is the delete key. Any other index leaves emoji mode and brings back the
                // keyboard.
                if (index == 0) {
                    // simulates a delete key press in the input box
                    LiveMainActivity.this.messageInput.dispatchKeyEvent(new KeyEvent(0, 67));
                } else {
                    // The emoji panel is hidden before the keyboard is shown so that the two never
                    // take the bottom area at the same time.
                    LiveMainActivity.this.hideEmojiPanel();
                    LiveMainActivity.this.hideInputMethod();
                }
            }

            @Override
            public void onEmojiPicked(int type, Emoji emoji) {
                // Only type 3 inserts text. Other emoji types are ignored here.
                if (type == 3) {
                    String code;
                    // emojiType 0 picks the primary code and any other value picks the alternate
                    // code.
                    if (LiveMainActivity.this.emojiType == 0) {
                        code = emoji.keyChinese;
                    } else {
                        code = emoji.keyTraditional;
                    }
                    // The code goes in at the cursor, not at the end of the text.
                    int selectionStart = LiveMainActivity.this.messageInput.getSelectionStart();
                    StringBuilder builder = new StringBuilder(LiveMainActivity.this.messageInput.getText().toString());
                    builder.insert(selectionStart, code);
                    EditText text = LiveMainActivity.this.messageInput;
                    LiveMainActivity activity = LiveMainActivity.this;
                    // setText replaces the whole content and resets the cursor, so the selection
                    // is restored after it.
                    text.setText(Emoji.replaceWithEmojis(activity, activity.messageInput, builder.toString()));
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
                AppLog.logKlog("handleMessage msg.what:" + message.what);
                int what = message.what;
                switch (what) {
                    case 1: {
                        // 3 is stateExited. Enter-result messages that arrive after leaving the
                        // room are ignored.
                        if (LiveMainActivity.this.progressState == 3) {
                            return;
                        }
                        AppLog.logKlog("************enter room succ");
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
                            LiveRoomManager.getInstance().leaveRoom();
                            return;
                        }
                        // A room switch goes straight in without the password, VIP or fee checks,
                        // and the switch flag is cleared only after loadLiveInfo.
                        if (LiveRoomManager.getInstance().switchingRoom) {
                            LiveMainActivity.this.loadLiveInfo();
                            LiveRoomManager.getInstance().switchingRoom = false;
                        } else if (LiveMainActivity.this.roomInfo.hasPassword
                                && !LiveRoomManager.getInstance().isPasswordVerified(LiveMainActivity.this.roomId)) {
                            LiveMainActivity.this.showExitDialog();
                        } else {
                            LiveMainActivity activity = LiveMainActivity.this;
                            RoomDetail detail = activity.roomInfo;
                            if (detail.vipOnly) {
                                if (VipUtils.isVip()) {
                                    LiveMainActivity.this.loadLiveInfo();
                                } else {
                                    LiveMainActivity.this.showExitDialog(AppUtils.getStringRes(com.app.hero.ui.R.string.cant_into_vip_room));
                                }
                            } else if (detail.paidEntry) {
                                // A paid room shows the fee dialog instead of entering. The first
                                // argument is always 2 on this path.
                                activity.showConfirmDialog(2, activity.getFeeText());
                            } else {
                                activity.loadLiveInfo();
                            }
                        }
                        // Runs on every path that did not return above, including while the
                        // password or fee dialog is open.
                        LiveMainActivity.this.rewardPresenter.show();
                        LiveMainActivity activity = LiveMainActivity.this;
                        // The activity icon and entry show only when activityFlag is exactly 1.
                        if (activity.roomInfo.activityFlag == 1) {
                            activity.activityIcon.setVisibility(View.VISIBLE);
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
                                    LiveMainActivity.this.flyItemToChallenge(location, type);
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
                                location[0] += ScreenAdapter.screenWidth / 2;
                                location[1] += ScreenAdapter.screenHeight / 2;
                                LiveMainActivity.this.flyItemToChallenge(location, type);
                            }
                        }
                        break;
                    }
                    // Clears scrollPending before scrolling so a new scroll request can be queued
                    // again.
                    case 113:
                        AppLog.logKlog("-------> handle msg:LISTVIEW_TO_LAST");
                        LiveMainActivity.this.scrollPending = false;
                        AppLog.logKlog("-------> handle msg: setListViewChatSelection");
                        LiveMainActivity.this.scrollChatToBottom();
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
                                    LiveMainActivity.this.roomInfo.errorText);
                            titleShown = LiveMainActivity.this.showEntranceEffect(effect, carEnabled);
                            // The title is recorded only if the effect was shown and the record
                            // helper allows it under the room's showLimit and showInterval.
                            if (titleShown) {
                                EntranceRecord.Helper record = EntranceRecord.helper;
                                String currentRoomId = LiveMainActivity.this.roomId;
                                RoomDetail detail = LiveMainActivity.this.roomInfo;
                                recordTitle = record.shouldShow(currentRoomId, detail.selfUserId, EntranceRecord.Type.TYPE_TITLE,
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
                            recordCar = record.shouldShow(currentRoomId, detail.selfUserId, EntranceRecord.Type.TYPE_CAR,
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
                        activity.sendCarEnterMessage(activity.roomInfo.song, recordCar);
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
                        LiveMainActivity.this.loadLiveInfo();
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
                        LiveMainActivity.this.loadLiveInfo();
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
                        LiveMainActivity.this.showPayAddSongDialog((Score) message.obj);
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
                        ToastDialogHelper.showSuccessToast(AppUtils.getStringRes(com.app.hero.ui.R.string.report_succ));
                        break;
                    case 101:
                        ToastDialogHelper.showFailToast(AppUtils.getStringRes(com.app.hero.ui.R.string.report_fail));
                        break;
                    case 102:
                        ToastDialogHelper.showWarningToast(AppUtils.getStringRes(com.app.hero.ui.R.string.net_error));
                        break;
                    // Pushes the stored audio settings to the room manager. Mic volume also goes
                    // straight to the audio engine controller.
                    case 103:
                        LiveRoomManager.getInstance().setAccompanyVolume(LiveMainActivity.this.musicVolume);
                        LiveRoomManager.getInstance().setMicVolume(LiveMainActivity.this.micVolume);
                        LiveRoomManager.getInstance().setReverbVolume(LiveMainActivity.this.echoVolume);
                        LiveRoomManager.getInstance().setKeyShift(LiveMainActivity.this.pitch);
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
                    double position = LiveRoomManager.getInstance().getPitchOffset();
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
                            LiveMainActivity.this.songTimeText.setText(TimeUtils.formatMmSs((int) position));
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
                                LiveMainActivity.this.songTimeText.setText(TimeUtils.formatMmSs((int) (duration - position)));
                            }
                        } else {
                            LiveMainActivity current = LiveMainActivity.this;
                            RoomDetail currentDetail = current.roomInfo;
                            // countUp shows elapsed time. Otherwise, the time left is shown, for
                            // example a duration of 180 and a position of 45 shows 135 seconds.
                            if (currentDetail != null && currentDetail.countUp) {
                                current.songTimeText.setText(TimeUtils.formatMmSs((int) position));
                            } else {
                                current.songTimeText.setText(TimeUtils.formatMmSs((int) (duration - position)));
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
                                panel.setLastTime(position);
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
                        LiveMainActivity.this.magicDialog.setHeadset(LiveMainActivity.this.headsetOn);
                    }
                }
            }
        };
        roomReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("signInKRoom")) {
                    LiveMainActivity.this.rewardPresenter.slideIn(false);
                    // The day key uses the default locale and time zone, so the stored value
                    // changes once per local calendar day.
                    String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
                    PrefsHelper.putStringPref(AppUtils.getStringRes(com.app.hero.ui.R.string.SP_KEY_ONLINE_REWARD_ICON_LAYOUT), today);
                } else if (intent.getAction().equals("notify_konline_reward_res")) {
                    String stringExtra = intent.getStringExtra("rId");
                    // A result without a reward id sends nothing.
                    if (stringExtra != null) {
                        GiftMessage chatMessage = new GiftMessage();
                        // Type 9 carries the reward id to the current room.
                        chatMessage.setType(9);
                        chatMessage.setMsgContent(stringExtra);
                        chatMessage.setRoomId(LiveMainActivity.this.roomId);
                        LiveRoomManager.getInstance().sendChatMsg(chatMessage);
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

    /** Redraws the chat messages and the online count. */
    private void refreshMessages() {
        if (chatAdapter != null) {
            chatAdapter.refresh();
        }
    }

    private void refreshOnlineList() {
        if (roomOnlineCountTextView != null) {
            roomOnlineCountTextView.setText(String.valueOf(getOnlineCount()));
        }
    }

    /** The room name, collection icon and voice chat state of the header. */
    private void initRoomHeader() {
        updateRoomInfo();
    }

    /** The gift panel starts closed, with no gift picked and nothing being sent. */
    private void initGiftPanel() {
        giftPanelShown = false;
        giftSending = false;
        currentGift = null;
    }

    /** Entrance effects of the entering user (title or car) run through handler message 106. */
    private void playEnterEffect() {
        uiHandler.sendEmptyMessage(106);
    }

    /** Opens the room's activity page from the activity icon. */
    private void showActivityEntry() {
        activityIcon.setOnClickListener(v -> openBrowseWebView());
    }

    private void showFollowGuide() {
        showFollowButton();
    }

    /**
     * Plays the title entrance as a welcome message with the title animation; the car goes with it
     * only when car display is enabled and the entrance has a car. False when nothing was shown.
     */
    private boolean showEntranceEffect(EntranceEffect effect, boolean carEnabled) {
        if (effect == null || effect.getTitle() == null || !isActivityValid()) {
            return false;
        }
        sendWelcomeMessage(true, true);
        if (carEnabled && effect.hasCar()) {
            showCarAnimation(roomInfo.song);
        }
        return true;
    }

    /** A car that is missing or has no picture shows nothing. */
    private void showCarEffect(CarInfo car) {
        if (car == null || car.isHidden()) {
            return;
        }
        showPopup(car, true);
    }

    private void recordEntranceShown(boolean car, boolean title) {
        AppLog.logKlog("entrance shown room:" + roomId + " car:" + car + " title:" + title);
    }

    /** The seat views follow the room's mic list. */
    private void refreshSeats() {
        if (seatAdapter != null) {
            seatAdapter.notifyDataSetChanged();
        }
    }

    /** True while this user sings the current song or holds a link-mic seat. */
    private boolean isSeated() {
        return LiveRoomManager.getInstance().isSelfPresenting() || LiveRoomManager.getInstance().isLinkMicUser();
    }

    private void resetSeatViews() {
        updateSingerControls();
    }

    /** An enter failure with a server code shows it; the user can then only leave. */
    private void handleEnterError(int code) {
        showExitDialog(AppUtils.getStringRes(com.app.hero.ui.R.string.enter_live_fail) + (code != 0 ? " (" + code + ")" : ""));
    }

    /**
     * Shows the fee that the room asks for: payType 0 is coins and 1 diamonds. Confirming tells
     * the user which of the two is short; cancelling just closes the dialog.
     */
    private void showRechargeDialog(int payType, int amount) {
        if (destroyed) {
            return;
        }
        if (rechargeDialog == null) {
            rechargeDialog = new IosAlertDialog(this, null);
            rechargeDialog.setTitle(AppUtils.getStringRes(R.string.dia_prompt_str));
            rechargeDialog.setButtons(AppUtils.getStringRes(R.string.dia_ok_str), AppUtils.getStringRes(R.string.dia_cancel_str));
        }
        String cost = amount + AppUtils.getStringRes(payType == 1 ? R.string.diamond_str : R.string.coin_str);
        rechargeDialog.setMessage(String.format(AppUtils.getStringRes(R.string.live_need_fee), cost));
        rechargeDialog.setListener(which -> {
            if (which == 1) {
                showTip(AppUtils.getStringRes(payType == 1
                        ? com.app.hero.ui.R.string.enter_live_lack_diamond : com.app.hero.ui.R.string.enter_live_lack_coin));
            }
        });
        rechargeDialog.show();
    }

    /** The server's message for the request, or the generic failure text without one. */
    /** Scrolls the lyric to positionMs of the playing song. */
    private void updateLyric(SongInfo song, int positionMs) {
        if (song == null || lyricInfo == null || lrcView == null) {
            return;
        }
        lrcView.setScrollPosition(positionMs);
        lrcView.refresh();
    }

    private boolean playStateShown;

    /** The layout margins follow whether a song plays; they are redone only when that changes. */
    private void updatePlayState() {
        boolean playing = LiveRoomManager.getInstance().getPlayingSong() != null;
        if (playing != playStateShown) {
            playStateShown = playing;
            updateLayoutMargins(playing);
        }
    }

    /** A room left or torn down stops here; otherwise the room's song state is read again. */
    private void checkRoomState() {
        if (destroyed || progressState == 3) {
            return;
        }
        refreshCurrentRoom();
    }

    // Gift, chat, emoji and link-mic state that the reset above clears; kept per room.
    private GiftMessage currentGift;
    private boolean giftPanelShown;
    private boolean giftSending;
    private View giftView;
    private View giftTipView;
    private View giftComboView;
    private TextView giftNumText;
    private View giftBanner;
    private View.OnClickListener giftListener;
    private GiftMessage giftInfo;
    private float giftScale;
    private SVGAImageView svgaView;
    private SVGAParser svgaParser;
    private SVGAParser.ParseCompletion svgaCallback;
    private boolean svgaPlaying;
    private View clickView;
    private boolean chatScrolling;
    private boolean chatAtBottom = true;
    private View newMessageTip;
    private String atUserId;
    private boolean atMode;
    private int emojiType;
    private Thread messageThread;
    private ArrayList<GiftMessage> messageQueue;
    private ArrayList<GiftMessage> systemMessages;
    private GiftMessage lastMessage;
    private boolean messagePaused;
    private boolean inputShown;
    private ViewTreeObserver.OnGlobalLayoutListener keyboardListener;
    private View emojiView;
    private LinearLayout emojiIndicator;
    private ViewPager emojiPager;
    private View bubbleView;
    private TextView bubbleText;
    private boolean scrollPending;
    private boolean scrollLocked;
    private boolean reloading;
    private boolean linkMicOn;
    private String linkMicUser;
    private boolean micMuted;
    private boolean speakerMuted;
    private Runnable progressRunnable;
    private boolean receiverRegistered;
    private BroadcastReceiver roomReceiver;
    private java.util.Timer timer;
    private java.util.TimerTask timerTask;
    private Runnable checkRoomRunnable;
    private Intent enterIntent;
    /**
     * True while this user sings the current song or joins it (chorus or link mic): leaving then
     * needs confirmation and swipe-back stays off.
     */
    private boolean canShowChorus() {
        return LiveRoomManager.getInstance().isSingerOrPartner(myUserId);
    }

    private void setInputFocused(boolean focused) {
        if (focused) {
            messageInput.requestFocus();
        } else {
            messageInput.clearFocus();
        }
    }

    /** The quick message bar, which setQuickMessageVisible shows and hides. */
    private boolean isBottomBarVisible() {
        return bottomBar2.getVisibility() == View.VISIBLE;
    }

    private void showTip(String tip) {
        ToastDialogHelper.showShortToast(tip);
    }

    private FloatingScoreView chatAdapter2;

    private ArrayList<GiftMessage> chatMessages;

    private ArrayList<GiftMessage> barrageMessages;
    private LinearLayout bottomBar2;
    private RelativeLayout bottomLayout3;
    private RelativeLayout bottomTabsLayout;
    private View bottomDivider;
    private boolean chatPaused;
    private int carAnimationOffset;
    private int currentPosition;
    private RecyclerView micRecycler;
    public final int typeCodeA;
    public final int seatCount;
    public final int typeCodeC;
    public final int maxMicCount2;
    private PreviewPlayer carAnimator;
    private boolean chatScrollLocked;
    public int currentTab;

    private boolean chorusEnabled = false;

    private boolean followVisible = false;
    private boolean isFlingListView;
    private List<MediaRef> giftList;
    private Handler uiHandler;
    private RelativeLayout livePanelLayout;
    private RelativeLayout animationLayout;
    private ArrayList<PrivateChat> queueSongs;
    private RecyclerView onlineRecycler;
    private LyricTextParser giftPanel3;
    private int pageIndexB;

    private boolean dialogShowing;
    private Map<Integer, ArrayList<MediaRef>> quickMessageMap;

    private String backgroundFrontUrl;
    private String privateChatTipKey;
    private RelativeLayout chatContainer;
    private View chatPublicTag;
    private View linkMicTag;
    private ChatPanelController bgmController;
    private ArrayList<LinkItem> backgroundList;
    private RelativeLayout animationFillLayout;

    private ScoreboardDialog scoreboardController;

    private void initLyricViews() {
        /*屏幕高度的百分比**/
        int lyricAreaHeight = (int) ((float) ScreenAdapter.screenHeight * 0.42f) - pageIndexB;

        lrcView = findViewById(R.id.duLrcView);
        lrcView.setVisibility(View.GONE);
        // One line of small lyric text, plus the side margin on both sides, plus 10 px.
        lrcView.getLayoutParams().height = TextUtil.getTextBoundsHeight(LyricsView.TEXT_SIZE_SMALL)
                + LyricsView.SIDE_MARGIN * 2 + 10;

        livePanelLayout = findViewById(R.id.mulLrcLayout);
        bottomTabsLayout = (RelativeLayout) findViewById(R.id.mulLrc_shadow_layout);
        mulLrcView = findViewById(R.id.mymulLrcView);
        lrcListView2 = findViewById(R.id.mul_lyric_lv);
        // Each lyric view is paired with its list view, and both lists send touches to this
        // activity's onTouch.
        mulLrcView.listView = lrcListView2;
        lrcListView2.setOnTouchListener(this);
        livePanelLayout.setVisibility(View.GONE);
        bottomTabsLayout.setVisibility(View.GONE);
        livePanelLayout.getLayoutParams().height = lyricAreaHeight;

        bottomLayout3 = findViewById(R.id.staticLrcLayout);
        staticLrcView = findViewById(R.id.staticLrcView);
        lrcListView = findViewById(R.id.static_lyric_lv);
        staticLrcView.listView = lrcListView;
        lrcListView.setOnTouchListener(this);
        bottomLayout3.getLayoutParams().height = lyricAreaHeight;
        bottomLayout3.setVisibility(View.GONE);
    }

    /**
     * 荣誉时长提示的选择结果, 3 表示不再提示
     */
    private void onHonorDurationTipChoice(int choice) {
        // Choice 1 proceeds. Choice 3 first turns the tip preference off, then proceeds. Every
        // other value does nothing.
        if (choice != 1) {
            if (choice == 3) {
                PrefsHelper.putBooleanPref("KURO_OK_IS_SHOW_HONOR_DURATION_TIP2", false);
                proceedAfterHonorTip();
            }
        } else {
            proceedAfterHonorTip();
        }
    }

    /**
     * 打开相册选图
     */
    private void openPhotoPicker() {
        // The static listener is set only when empty, so one that is already registered is kept.
        // It holds a reference to this activity.
        if (sPhotoPickListener == null) {
            sPhotoPickListener = this;
        }
        Intent intent = new Intent(this, PhotoImgsActivity.class);
        intent.putExtra("inputType", 1);
        startActivity(intent);
    }

    private void showLyricViewForStatus() {
        SongList playingSong = LiveRoomManager.getInstance().getPlayingSong();
        if (playingSong != null && playingSong.getUserId() != null) {
            int pageSize = playingSong.getPageSize();
            // Page size chooses the lyric view: 0, 1 and 6 use the single line view, 2 and 5 the
            // multi line layout, 3 the static layout. Any other value shows nothing. Nothing is
            // shown either without a playing song that has a user id.
            if (pageSize == 0 || pageSize == 1 || pageSize == 6) {
                if (lrcView != null) {
                    lrcView.setVisibility(View.VISIBLE);
                    return;
                }
            }
            // The method returns only after a view is made visible. When lrcView is null, control
            // falls through, but those checks cannot match the same page size.
            if (pageSize == 2 || pageSize == 5) {
                if (livePanelLayout != null) {
                    livePanelLayout.setVisibility(View.VISIBLE);
                    if (canShowChorus()) {
                        bottomTabsLayout.setVisibility(View.VISIBLE);
                    }
                    return;
                }
            }
            if (pageSize == 3) {
                if (bottomLayout3 != null) {
                    bottomLayout3.setVisibility(View.VISIBLE);
                    if (canShowChorus()) {
                        bottomTabsLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * 以 what = 4 转发给 uiHandler
     **/
    private void forwardLyricMessage(Message lyricPage, String lyricContent) {
        if (lyricPage != null) {
            // The caller's own Message is queued with what overwritten to 4, so it must not be
            // sent again while queued. lyricContent is not used.
            lyricPage.what = 4;
            uiHandler.sendMessage(lyricPage);
        }
    }


    /**
     * 发送欢迎消息, type = 13
     */
    private void sendWelcomeMessage(boolean isAutoSend, boolean wasHidden) {
        LayoutParams chatConfig = AppUtils.getNotificationSettings();
        // A width of 0 in the notification settings suppresses the message. A null settings object
        // does not.
        if (chatConfig != null && chatConfig.getWidth() == 0) return;

        GiftMessage message = new GiftMessage();
        message.setCurrUserCarInfo(roomInfo.song);
        // 0 for automatic sends, -1 otherwise.
        message.setMsgShowValue(isAutoSend ? 0 : -1);
        message.setPlayTitleLevelAnim(wasHidden); // 播放标题、荣誉等级
        message.setType(13);
        message.setMsgId("1");
        message.setSendUserId(myUserId);
        message.setSendUserName(roomInfo.errorText);
        message.setUserId(myUserId);
        message.setRevUserName(roomInfo.errorText);

        // keys, colors, linkKeys and levels are read as parallel lists. Colors are "R|G|B"
        // strings. The name is red when this user is in the mic list and blue otherwise.
        ArrayList<String> keys = new ArrayList<>();
        keys.add(roomInfo.errorText);
        message.setKeyArrays(keys);
        ArrayList<String> colors = new ArrayList<>();
        if (LiveRoomManager.getInstance().isUserInQueue(myUserId)) {
            colors.add("255|0|0");
        } else {
            colors.add("0|0|255");
        }
        colors.add("255|0|0");
        message.setKeyColorStrings(colors);
        ArrayList<String> linkKeys = new ArrayList<>();
        linkKeys.add(myUserId);
        // "-1" is the link entry for the second key slot.
        linkKeys.add("-1");
        message.setLinkKeyArrays(linkKeys);
        ArrayList<Integer> levels = new ArrayList<>();
        levels.add(roomInfo.position);
        message.setUserlvArrays(levels);

        LiveRoomManager.getInstance().sendChatMsg(message);
    }

    /**
     * 打开相机拍照
     */
    private void requestPermission() {
        // Request code 3020 identifies the camera result.
        ImagePicker.pickFromCamera(this, CacheKeys.getDefaultFilePath(), 3020);
    }

    /**
     * 缓存main的布局高度
     */
    private void cacheMainLayoutHeight() {
        // Only the first nonzero measurement is cached. A call made before layout measures 0, so
        // the next call tries again.
        if (currentPosition == 0) {
            currentPosition = chatContainer.getMeasuredHeight();
        }
    }

    /**
     * 显示 gift 动画
     **/
    private void playBitmapAnimation(Bitmap frame, int frameWidth, int frameHeight, boolean valid, GiftMessage message, GiftItem notificationSettings) {
        if (frame == null) return;
        if (destroyed) return;
        LiveMainActivity mainUI = this;
        // The mic slot check uses the frame height.
        GiftAnimator animator = new GiftAnimator(this, animationLayout, frame, frameWidth, frameHeight, valid, needFlyAnimation(frameHeight), message.getGiftId(), notificationSettings);
        // Every lyric message from the animator reaches uiHandler as what 4.
        animator.show((lyricPage, lyricContent) -> mainUI.forwardLyricMessage(lyricPage, lyricContent));
    }

    /**
     * 车辆进出消息 .  type =5
     */
    private void sendCarEnterMessage(SongInfo carInfo, boolean isEnter) {
        LayoutParams chatConfig = AppUtils.getNotificationSettings();
        if (carInfo == null) {
            return;
        }
        if (chatConfig != null && chatConfig.getWidth() == 0) {
            return;
        }
        GiftMessage msg = new GiftMessage();
        msg.setCurrUserCarInfo(carInfo);
        msg.setMsgShowValue(isEnter ? 0 : -1);
        msg.setType(5);
        msg.setMsgId("1");
        msg.setSendUserId(myUserId);
        msg.setSendUserName(roomInfo.errorText);
        msg.setUserId(myUserId);
        msg.setRevUserName(roomInfo.errorText);


        // A nonblank targetId is a template in which #name# and #car_name# are replaced. Example:
        // "#name# in #car_name#" with name A and artist B gives "A in B". A blank template falls
        // back to the string resource.
        if (roomInfo.targetId != null && roomInfo.targetId.trim().length() > 0) {
            msg.setMsgContent(roomInfo.targetId.replace("#name#", roomInfo.errorText).replace("#car_name#", carInfo.getArtist()));
        } else {
            msg.setMsgContent(roomInfo.errorText + ":" + String.format(AppUtils.getStringRes(R.string.live_room_car_msg), carInfo.getArtist()));
        }


        ArrayList<String> keys = new ArrayList<>();
        keys.add(roomInfo.errorText);
        // Two keys here, so colors holds the name color first and then red for the car.
        keys.add(carInfo.getArtist());
        msg.setKeyArrays(keys);
        ArrayList<String> colors = new ArrayList<>();
        if (LiveRoomManager.getInstance().isUserInQueue(myUserId)) {
            colors.add("255|0|0");
        } else {
            colors.add("0|0|255");
        }
        colors.add("255|0|0");
        msg.setKeyColorStrings(colors);
        ArrayList<String> linkKeys = new ArrayList<>();
        linkKeys.add(myUserId);
        linkKeys.add("-1");
        msg.setLinkKeyArrays(linkKeys);
        ArrayList<Integer> levels = new ArrayList<>();
        levels.add(roomInfo.position);
        msg.setUserlvArrays(levels);
        // statusText is sent as the current driving car id.
        msg.setCurrUserDrivingCarId(roomInfo.statusText);

        LiveRoomManager.getInstance().sendChatMsg(msg);
    }

    /**
     * 显示车辆动画
     */
    private void showCarAnimation(SongInfo carInfo) {
        if (carInfo == null) {
            return;
        }
        if (!isActivityValid()) {
            return;
        }
        // The car player is created once and reused for later cars.
        if (carAnimator == null) {
            carAnimator = new PreviewPlayer(this, animationLayout, animationFillLayout, 3, null);
        }

        carAnimator.showAt(carInfo.getTitle(), carAnimationOffset, 0);
    }


    /**
     * 私聊消息加入私聊列表, 并更新对应会话
     **/
    private void addPrivateChatMessage(GiftMessage msg) {
        if (msg == null) {
            return;
        }
        msg.setExtraTag(TimeUtils.currentHourMinute());
        String content = msg.getMsgContent();

        if (content != null && content.trim().length() > 0) {
            if (privateChatTipKey == null || privateChatTipKey.trim().length() <= 0) {
                privateChatTipKey = AppUtils.getStringRes(R.string.live_room_private_chat_tip2_key);
            }
            // The prefix up to and including the tip key is cut only when the key starts after
            // index 0; a key at index 0 leaves the content unchanged. Example: content "abKEYhi"
            // with key "KEY" gives idx 2 and keeps "hi".
            int idx = content.indexOf(privateChatTipKey);
            msg.setMsgContent(idx > 0 ? content.substring(idx + privateChatTipKey.length(), content.length()) : content);
        }
        if (queueSongs == null) {
            queueSongList = queueSongs = new ArrayList<PrivateChat>();
        }
        Activity activity = ActivityStackManager.getInstance().getTopActivity();
        // "0" stands for no private chat being open, so no conversation is reset.
        String targetUserId = "0";
        if (activity != null && (activity instanceof LivePrivateChatActivity)) {
            targetUserId = ((LivePrivateChatActivity) activity).getRecUserId();
        }

        boolean isInRoom = false;
        // The conversation is keyed by the other party: the sender when this user is the
        // recipient, otherwise the recipient.
        String roomOwnerId = myUserId.equals(msg.getUserId()) ? msg.getSendUserId() : msg.getUserId();

        // The search runs from the end and stops at the first match, so only one entry per peer is
        // updated. A matched entry moves to index 0, which keeps the list newest first.
        for (int i = queueSongs.size() - 1; i >= 0; i--) {
            if (queueSongs.get(i).getSongId().equals(roomOwnerId)) {
                isInRoom = true;
                PrivateChat extraData = queueSongs.get(i);
                // The unread count in status rises only for messages received by this user. It
                // drops back to 0 when that conversation is the open private chat activity.
                if (myUserId.equals(msg.getUserId())) {
                    extraData.setStatus(queueSongs.get(i).getStatus() + 1);
                }
                extraData.setSingerName(msg.getMsgContent());
                extraData.setLyricUrl(TimeUtils.currentHourMinute());
                if (extraData.getSongId() != null && extraData.getSongId().equals(targetUserId)) {
                    extraData.setStatus(0);
                }
                if (i != 0) {
                    queueSongs.remove(i);
                    queueSongs.add(0, extraData);
                }
                break;
            }
        }

        if (!isInRoom) {
            // When no entry exists, a new one is built from the message. A null result adds
            // nothing, but the message still goes into chatMessages below.
            PrivateChat extraData = LiveRoomManager.getInstance().buildPeerInfo(msg);
            if (extraData != null) {
                if (myUserId.equals(msg.getUserId())) {
                    extraData.setStatus(extraData.getStatus() + 1);
                }
                extraData.setSingerName(msg.getMsgContent());
                extraData.setLyricUrl(TimeUtils.currentHourMinute());
                if (extraData.getSongId() != null && extraData.getSongId().equals(targetUserId)) {
                    extraData.setStatus(0);
                }
                queueSongs.add(0, extraData);
            }
        }
        if (chatMessages == null) {
            chatMessages = new ArrayList<GiftMessage>();
        }
        chatMessages.add(msg);
        // Messages are added one at a time, so removing the oldest keeps the private list at 200
        // or fewer.
        if (chatMessages.size() > 200) {
            chatMessages.remove(0);
        }
        // A dot marks new private messages unless tab 2 is the active tab.
        if (currentTab != 2) {
            if (bottomDivider != null) {
                bottomDivider.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * 缓存二级面板的布局高度
     */
    private void cacheSubLayoutHeight() {
        // Same rule as cacheMainLayoutHeight: the first nonzero measured height is kept.
        if (pendingPosition == 0) {
            pendingPosition = chatContainer.getMeasuredHeight();
        }
    }

    /**
     * 关闭webView弹框
     */
    private void closeWebViewAndReset(boolean isSinging) {
        if (webViewController != null) {
            webViewController.close();
        }
        // The agreement is sent after the dialog closes, whether or not a dialog existed, and then
        // the room info is applied.
        new AccountApi().acceptLiveAgreement(roomInfo.note);
        applyRoomInfo();
    }

    private void sendSystemMessage(String fileName, String filePath, int fileSize) {
        GiftMessage message = new GiftMessage();
        // The id is the user id plus a 14 digit time to the second, so two sends in the same
        // second share an id.
        message.setMsgId(myUserId + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis())));
        message.setSendUserId(myUserId);
        message.setSendUserName(roomInfo.errorText);
        message.setType(6);
        message.setUserId(myUserId);
        message.setRevUserName(roomInfo.errorText);

        message.setMsgContent(roomInfo.errorText + ":");
        message.rMsgSize = fileSize;

        message.rMsgUrl = filePath;
        message.localPath = fileName;
        message.flagV = true;
        ArrayList<String> keys = new ArrayList<String>();
        keys.add(roomInfo.errorText);
        message.setKeyArrays(keys);
        ArrayList<String> colors = new ArrayList<String>();
        if (LiveRoomManager.getInstance().isUserInQueue(myUserId)) {
            colors.add("255|0|0");
        } else {
            colors.add("0|0|255");
        }
        // Unlike the welcome and car messages, this message has one key, one color and one link
        // key.
        message.setKeyColorStrings(colors);
        ArrayList<String> linkKeys = new ArrayList<String>();
        linkKeys.add(myUserId);
        message.setLinkKeyArrays(linkKeys);

        ArrayList<Integer> levels = new ArrayList<Integer>();
        levels.add(roomInfo.position);
        message.setUserlvArrays(levels);

        LiveRoomManager.getInstance().sendChatMsg(message);
        // Switches to tab 1 so the sender sees the message just sent.
        if (currentTab != 1) {
            switchTab(1);
        }
    }

    private void openBackgroundChooser() {
        Intent intent = new Intent(this, ChooseBackgroundImageActivity.class);
        intent.putExtra("backgroundType", 0);
        intent.putExtra("backgroundFrontUrl", backgroundFrontUrl);
        // The list goes through the Serializable overload, so its LinkItem elements must be
        // serializable.
        intent.putExtra("backgroundList", backgroundList);
        // Request code 111 identifies this result when it comes back.
        startActivityForResult(intent, 111);
    }

    /**
     * 公聊消息加入公聊列表
     **/
    private void addPublicChatMessage(GiftMessage msg) {
        if (barrageMessages == null) {
            barrageMessages = new ArrayList<GiftMessage>();
        }
        barrageMessages.add(msg);
        AppLog.logKlog("-------> addMsgDataToChatPublicList isFlingListView:" + isFlingListView);
        // Trimming is skipped while the list is scroll locked or flinging, so the public list can
        // grow without limit until a later call trims it.
        if (!chatScrollLocked) {
            if (!isFlingListView) {
                AppLog.logKlog("-------> addMsgDataToChatPublicList checkPublicChatListSize");
                trimPublicChatList();
            }
        }
        // A dot marks new public messages unless tab 1 is the active tab.
        if (currentTab != 1) {
            if (chatPublicTag != null) {
                chatPublicTag.setVisibility(View.VISIBLE);
            }
        }
    }

    private void startSinging() {
        AppLog.getInstance().logDebug("开始演唱 2222");
        // Without a stored magic value, the defaults come from AppUtils with key shift 0 and
        // singer volume 1.0. The values are applied to the room manager and the mic volume to the
        // audio controller.
        MagicValue magicValue = LiveRoomManager.getInstance().getMagicValue();
        if (magicValue != null) {
            accompanyVolume = magicValue.valueA;
            micVolume = magicValue.valueB;
            micVolume2 = magicValue.valueC;
            equalizerMode = magicValue.count;
            lastTouchY = magicValue.ratio;

        } else {
            accompanyVolume = AppUtils.speedFactorZ;
            micVolume = AppUtils.speedFactorMax;
            micVolume2 = AppUtils.speedFactorStep;
            equalizerMode = 0;
            lastTouchY = 1.0f;
        }

        LiveRoomManager.getInstance().setAccompanyVolume(accompanyVolume);
        LiveRoomManager.getInstance().setMicVolume(micVolume);
        LiveRoomManager.getInstance().setReverbVolume(micVolume2);
        LiveRoomManager.getInstance().setKeyShift(equalizerMode);
        LiveRoomManager.getInstance().setSingerVolume(lastTouchY);
        AudioVolumeController.factory.setVolume(micVolume);
        // Message 103 follows one second later.
        uiHandler.sendEmptyMessageDelayed(103, 1000);
    }

    /**
     * 发送普通消息
     */
    private void sendChatText(String e) {
        // Plain sending is used with no user, no room, a room that is neither removable nor
        // dismissible, or empty or null text. Only the remaining case goes through the filtered
        // path.
        if (myUserId == null || roomInfo == null || (!roomInfo.removable && !roomInfo.dismissible) || (e == null || e.length() <= 0)) {
            sendTextMessage(e);
        } else {
            sendFilteredMessage(e);
            return;
        }
    }

    private void scheduleDelayedRefresh() {
        // Clearing the flag first means only one 107 message is scheduled per pause, 5000 ms
        // later.
        if (chatPaused) {
            chatPaused = false;
            uiHandler.sendEmptyMessageDelayed(107, 5 * 1000);
        }
    }


    /**
     * 按消息类型分发到公聊、私聊列表
     */
    private void handleIncomingMessage(GiftMessage msg) {
        // Type 4 is dropped early unless this user is the sender or the recipient, whether or not
        // a dialog is showing.
        if (msg.getType() == 4) {
            if (myUserId == null || (!myUserId.equals(msg.getUserId()) && !myUserId.equals(msg.getSendUserId()))) {
                return;
            }
        }
        ArrayList<Integer> positions = msg.getUserlvArrays();
        ArrayList<String> keys = msg.getKeyArrays();
        String p = msg.getMsgContent();
        // Mentions are formatted in both the content and the parsed text, using the same level and
        // key lists.
        if (p != null && p.trim().length() > 0) {
            String m = formatMessageMentions(msg, positions, keys, p, null);
            msg.setMsgContent(m);
            String parsed = msg.getParsedText();
            parsed = formatMessageMentions(msg, positions, keys, parsed, null);
            msg.setParsedText(parsed);
        }
        // The link mic tag is shown only when the text contains the link microphone string, this
        // user is the recipient, this user is singing, and tab 5 is not active.
        if (msg.getMsgContent().contains(getString(R.string.live_room_link_microphone)) && myUserId.equals(msg.getUserId())) {
            if (LiveRoomManager.getInstance().isCurrentUserSinging() && currentTab != 5) {
                if (linkMicTag != null) {
                    linkMicTag.setVisibility(View.VISIBLE);
                }
            }
        }
        // While dialogShowing is set, types 7 and 8 are routed like private type 4. Otherwise only
        // type 4 is. Messages that are not for this user, or come from a blacklisted sender, are
        // dropped.
        if (dialogShowing) {

            if (msg.getType() == 4 || msg.getType() == 8 || msg.getType() == 7) {
                if (myUserId == null || (!myUserId.equals(msg.getUserId()) && !myUserId.equals(msg.getSendUserId()))) {
                    return;
                }
                if (BlacklistManager.Companion.getInstance().isBlacklisted(msg.getSendUserId())) {
                    return;
                }
                // A clone goes to the public list after prepareChatMessage, and the original goes
                // to the private list. If cloning yields null, the message appears only in the
                // private list.
                GiftMessage newMsg = msg.clone();
                if (newMsg != null) {
                    prepareChatMessage(newMsg);
                    addPublicChatMessage(newMsg);
                }
                addPrivateChatMessage(msg);
            } else {

                addPublicChatMessage(msg);
            }
        } else {
            if (msg.getType() == 4) {
                if (myUserId == null || (!myUserId.equals(msg.getUserId()) && !myUserId.equals(msg.getSendUserId()))) {
                    return;
                }
                if (BlacklistManager.Companion.getInstance().isBlacklisted(msg.getSendUserId())) {
                    return;
                }
                GiftMessage newMsg = msg.clone();
                if (newMsg != null) {
                    prepareChatMessage(newMsg);

                    addPublicChatMessage(newMsg);
                }
                addPrivateChatMessage(msg);
            } else {

                addPublicChatMessage(msg);
            }
        }
    }

    private void initQuickMessagePanel() {
        // The map is rebuilt on every call, but the type list is built only the first time.
        quickMessageMap = LiveRoomManager.getInstance().groupSongsByType(myUserId);
        if (giftList == null) {
            _giftList = giftList = new ArrayList<>();
            List<Integer> types = new ArrayList<>();
            // Only types with entries are listed, sorted ascending, and each is labelled from its
            // first entry's count and tag.
            for (Integer key : quickMessageMap.keySet()) {
                if (quickMessageMap.get(key).size() > 0) {
                    types.add(key);
                }
            }
            Collections.sort(types);
            for (int i = 0; i < types.size(); i++) {
                if (quickMessageMap.get(types.get(i)).size() > 0) {
                    MediaRef song = quickMessageMap.get(types.get(i)).get(0);
                    MediaRef typeSong = new MediaRef();
                    typeSong.setCount(song.getCount());
                    typeSong.setTag(song.getTag());
                    giftList.add(typeSong);
                }
            }
        }

        onlineRecycler = bottomBar2.findViewById(R.id.quick_message_lv);
        QuickMessageContentLayoutManager lys = new QuickMessageContentLayoutManager(this);
        onlineRecycler.setLayoutManager(lys);
        micRecycler = findViewById(R.id.quick_message_type_lv);
        LinearLayoutManager ll = new LinearLayoutManager(this);
        ll.setOrientation(LinearLayoutManager.HORIZONTAL);
        micRecycler.setLayoutManager(ll);
        micRecycler.setVisibility(View.GONE);
        if (giftList.size() > 0) {
            updateQuickMessages(giftList.get(0));
        } else {
            MediaRef song = new MediaRef();

            song.setCount(LiveRoomManager.getInstance().connectAttempts);
            song.setTag(AppUtils.getStringRes(R.string.live_room_custom_quick_message));
            quickMessageMap.put(LiveRoomManager.getInstance().connectAttempts, new ArrayList<MediaRef>());
            updateQuickMessages(song);
        }
    }
    private SongList currentSong;
    private RelativeLayout finishLayout;
    private String TAG;
    private int msgRefreshChat;
    private int msgShowGift;
    private int msgHideGift;
    private int msgUpdateTitle;
    private int msgUpdateSong;
    private int msgShowCar;
    private int msgHideCar;
    private int msgUpdateOnline;
    private int msgShowTip;
    private int msgHideTip;
    private int msgUpdateMic;
    private int msgCountdown;
    private int msgTimeout;
    private RoomApi dialogHolder;
    private MoreMenuDialog atSuggestPopup;
    private FloatingScoreView floatingScoreView;
    private MessageAdapter chatAdapter;
    public HonorListAdapter chatController;
    private RelativeLayout chatPublicLayout;
    private RelativeLayout chatPrivateLayout;
    private LinearLayout honorLayout;
    private LinearLayout carLayout;
    private RelativeLayout privateTagLayout;
    private RelativeLayout dkLayout;
    private LinearLayout bottomBarLayout;
    public int tabCount;
    public int previousTab;
    private ImageView bgImage;
    private TextView chatPublicTitle;
    private TextView chatPrivateTitle;
    private TextView honorTitle;
    private TextView titleText;
    private TextView linkMicTitle;
    private TextView countText;
    private MicVolumeDialog micVolumeDialog;
    private RelativeLayout carAnimationLayout;
    public LivePlayerPanel liveUiHelper;
    private Button speakButton;
    private ImageView closeIcon;
    private Handler mainHandler;
    private Handler backgroundHandler;
    private SpeexRecorder voiceRecorder = new SpeexRecorder();
    private AudioQueue chatHelper = audioQueue = new AudioQueue();
    private boolean canRecord;
    private boolean isCancelling;
    private LinearLayout dialogTopLayout;
    private LinearLayout cancelTipLayout;
    private RelativeLayout chatPublicPanel;
    private RelativeLayout chatPrivatePanel;
    private RelativeLayout dialogCenterLayout;
    private RelativeLayout carPanel;
    private SoundPlayer bannerController;
    /**
     * This is used as a y threshold for the cancel gesture in handleSpeakTouch.
     */
    private float bannerAlpha;
    private long lastClickTime2;
    public boolean hasExtraTab;
    private Lock stateLock;
    private boolean isPressingSpeak;
    private Handler refreshHandler;

    /**
     * 發送帶有敏感詞過濾邏輯的消息。
     */
    private void sendFilteredMessage(String message) {
        // Filtering and message building run on this worker thread. Toasts, dialogs and the actual
        // send are posted back to the main thread.
        Thread worker = new Thread() {
            @Override
            public void run() {
                String filteredText = message;
                int filterLevel = 0;

                // 敏感詞過濾
                if (myUserId != null && roomInfo != null &&
                        (roomInfo.removable || roomInfo.dismissible)) {
                    // A null or empty message skips filtering and keeps level 0. Filtering also
                    // needs myUserId, roomInfo, and either removable or dismissible.
                    if (message != null && message.length() > 0) {
                        FilterWordsManager.Companion filterCompanion = FilterWordsManager.Companion;
                        String[] filterStrArray = filterCompanion.getInstance().filterSend(message);
                        // filterSend returns the filtered text at [0] and the level as a string at
                        // [1]. If [1] is not numeric, parseInt throws and the worker ends without
                        // sending anything.
                        filterLevel = Integer.parseInt(filterStrArray[1]);

                        AppLog.logKlog("filterWords filterLv " + filterLevel);

                        // removable takes precedence: the filtered text is sent and the level is
                        // kept for the switch below. When only dismissible is set, the original
                        // text is sent. A positive level is logged with code 0 and then reset to
                        // 0, so the message goes out without any warning.
                        if (roomInfo.removable) {
                            filteredText = filterStrArray[0];
                        } else if (roomInfo.dismissible) {
                            if (filterLevel > 0) {
                                filterCompanion.getInstance().logSend(message, 0, myUserId, filterLevel);
                                filterLevel = 0;
                            }
                        }
                    }
                }

                // 構建GiftMessage對象
                GiftMessage messageObj = new GiftMessage();
                messageObj.setMsgId("1");
                messageObj.setSendUserId(myUserId);
                // roomInfo must be non-null from here on, even though the filter block above
                // checked it.
                messageObj.setSendUserName(roomInfo.errorText);
                messageObj.setType(1);
                messageObj.setUserId(myUserId);
                messageObj.setRevUserName(roomInfo.errorText);
                // The content is prefixed with the sender name: errorText "u1" and text "hi" give
                // "u1:hi".
                messageObj.setMsgContent(roomInfo.errorText + ":" + filteredText);

                // The key, color, link and level lists each hold one entry that belongs to the
                // sender name key.
                ArrayList<String> keyList = new ArrayList<>();
                keyList.add(roomInfo.errorText);
                messageObj.setKeyArrays(keyList);

                ArrayList<String> colorList = new ArrayList<>();
                // 在列表中則顯示紅色，否則顯示藍色
                if (LiveRoomManager.getInstance().isUserInQueue(myUserId)) {
                    colorList.add("255|0|0");
                } else {
                    colorList.add("0|0|255");
                }
                messageObj.setKeyColorStrings(colorList);

                ArrayList<String> userList = new ArrayList<>();
                userList.add(myUserId);
                messageObj.setLinkKeyArrays(userList);

                ArrayList<Integer> levelList = new ArrayList<>();
                levelList.add(roomInfo.position);
                messageObj.setUserlvArrays(levelList);

                // Level 1 blocks the message and shows a toast. Level 2 hands the decision to a
                // dialog and does not send here. Level 3 is logged and then sent. Level 0 and any
                // other value are sent.
                switch (filterLevel) {
                    case 1:
                        runOnUiThread(() -> showSensitiveWarning());

                        if (roomInfo.dismissible) {
                            FilterWordsManager.Companion.getInstance().logSend(message, 0, myUserId, filterLevel);
                        }
                        return;
                    case 2:
                        // This copy exists because filterLevel is reassigned above, so the lambda
                        // cannot capture it directly.
                        int filterLevelCopy = filterLevel;
                        runOnUiThread(() -> showWarningDialog(message, filterLevelCopy, messageObj));
                        return;
                    case 3:
                        if (roomInfo.dismissible) {
                            FilterWordsManager.Companion.getInstance().logSend(message, 0, myUserId, filterLevel);
                        }
                        break;
                }

                // handleChatMessage runs on the main thread through this post.
                HeroApplication.postToMainThread(() -> sendGift(messageObj));
            }

            private static void showSensitiveWarning() {
                ToastDialogHelper.showWarningToast("输入文字中包含了非法敏感词，请修改后再发送。");
            }

            private void showWarningDialog(String text, int filterLevel, GiftMessage messageObj) {
                IosAlertDialog warmDialog = new IosAlertDialog(LiveMainActivity.this, new DialogResultListener() {
                    @Override
                    public void onResult(int index) {
                        // Index 1 logs with code 2 and does not send. Every other index sends the
                        // prepared message and logs with code 1.
                        if (index == 1) {
                            if (roomInfo.dismissible) {
                                FilterWordsManager.Companion.getInstance()
                                        .logSend(text, 2, myUserId, filterLevel);
                            }
                        } else {
                            handleChatMessage(messageObj);
                            if (roomInfo.dismissible) {
                                FilterWordsManager.Companion.getInstance()
                                        .logSend(text, 1, myUserId, filterLevel);
                            }
                        }
                    }
                });
                warmDialog.setTitle(AppUtils.getStringRes(R.string.dia_warm_prompt));
                warmDialog.setMessage("输入文字中有可能包含了非法敏感词，建议您检查修改后再发送");
                warmDialog.setButtons("修改", "直接发送");
                // Outside taps are ignored, so the dialog ends through one of its two buttons.
                warmDialog.setCanceledOnTouchOutside(false);
                warmDialog.show();
            }

            private void sendGift(GiftMessage messageObj) {
                handleChatMessage(messageObj);
            }
        };
        worker.start();
    }

    /**
     * 延時後在後台線程提交房間記錄
     */
    private void scheduleRoomRefresh() {
        // lastClickTime2 is a delay in seconds, and 0 disables the save: a value of 5 waits 5000
        // ms.
        if (lastClickTime2 != 0) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

                public void run() {

                    // isOpen is read when the delay expires, so closing the room during the wait
                    // skips the save.
                    if (isOpen) {
                        // saveRoomEnterHistory runs on its own thread so it stays off the main
                        // looper.
                        Thread push = new Thread(new Runnable() {
                            public void run() {
                                dialogHolder.saveRoomEnterHistory(myUserId, userId);
                            }
                        });
                        push.start();

                    }
                }
            }, lastClickTime2 * 1000);
        }
    }

    /**
     * 播放圖片動畫，結束後通知uiHandler
     */
    private synchronized void uploadBitmap(final Bitmap bitmap) {
        // Null bitmaps, a destroyed activity and an invalid activity all return before any view is
        // created.
        if (bitmap == null) {
            return;
        }

        if (destroyed) {
            return;
        }

        if (!isActivityValid()) {
            return;
        }

        SimpleGiftAnimator giftAnimator = new SimpleGiftAnimator(this, animationLayout, bitmap);
        giftAnimator.show(new GiftDismissCallback() {
            @Override
            public void onDismissed(Message endMessage) {
                if (endMessage != null) {
                    // The end message is retagged with what = 4 before delivery, whatever it
                    // carried before, so uiHandler routes it through that case.
                    endMessage.what = 4;
                    uiHandler.sendMessage(endMessage);
                }
            }
        });

    }

    /**
     * 更新房间信息
     */
    private void updateRoomInfo() {

        TextView roomName = (TextView) findViewById(R.id.roomNameView);
        if (roomInfo.columns == 2) {
            roomName.setText(roomInfo.valueText);
        } else {
            roomName.setText(roomInfo.extra);
        }

        updateCollectionIcon();

        // Both flags come from errorCode == 1 and are set before updateVoiceChatVisibility reads
        // the room state.
        dialogShowing = roomInfo.errorCode == 1;
        LiveRoomManager.getInstance().isKtvMode = dialogShowing;
        updateVoiceChatVisibility();
    }

    private void onSpeakDialogDismissed(final DialogInterface dialog) {
        // The lock covers only the posting. The refresh runs 100 ms later on refreshHandler's
        // thread without holding it.
        stateLock.lock();

        if (refreshHandler != null) {
            refreshHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    chatAdapter.refresh();
                }
            }, 100);
        }
        stateLock.unlock();
    }

    /**
     * 發送文字消息
     */
    private void sendTextMessage(String text) {

        GiftMessage messageObj = new GiftMessage();
        messageObj.setMsgId("1");
        messageObj.setSendUserId(myUserId);
        messageObj.setSendUserName(roomInfo.errorText);
        messageObj.setType(1);
        messageObj.setUserId(myUserId);
        messageObj.setRevUserName(roomInfo.errorText);
        messageObj.setMsgContent(roomInfo.errorText + ":" + text);

        ArrayList<String> keyList = new ArrayList<String>();
        keyList.add(roomInfo.errorText);
        messageObj.setKeyArrays(keyList);

        ArrayList<String> colorList = new ArrayList<String>();

        // 在列表中則顯示紅色，否則顯示藍色
        if (LiveRoomManager.getInstance().isUserInQueue(myUserId)) {
            colorList.add("255|0|0");
        } else {
            colorList.add("0|0|255");
        }

        messageObj.setKeyColorStrings(colorList);

        ArrayList<String> userList = new ArrayList<String>();
        userList.add(myUserId);
        messageObj.setLinkKeyArrays(userList);

        ArrayList<Integer> levelList = new ArrayList<Integer>();
        levelList.add(roomInfo.position);
        messageObj.setUserlvArrays(levelList);

        LiveRoomManager.getInstance().sendChatMsg(messageObj);


        if (currentTab != 1) {
            // After sending, the view switches to tab 1 if needed and clears the input.
            switchTab(1);
        }
        resetInputBox();
    }

    private boolean showPopup(CarInfo carInfo, boolean playAnimation) {
        if (carInfo.isLevelValid()) {
            CarAnimationView carAnimationView = new CarAnimationView(this);
            // The offset is scaled by 1.35 and truncated: 100 becomes 135.
            carAnimationView.setData(animationFillLayout2, carInfo, (int) (carAnimationOffset * 1.35f), 0);
            carAnimationView.show(playAnimation);
            return true;
        } else {
            // When the level is not valid, nothing is shown. The URLs are queued and false is
            // returned.
            LiveRoomManager.getInstance().addPendingRequest(carInfo.getLvUrlRaw(), carInfo.getLvUrl());
        }
        return false;
    }

    private View placeViewAt(ViewGroup parent, View view, int[] pos) {
        // pos must hold at least two values: left margin, then top margin. LinearLayout params are
        // used, so margins take effect only under a LinearLayout parent.
        int left = pos[0];
        int top = pos[1];
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = left;
        params.topMargin = top;
        view.setLayoutParams(params);
        return view;
    }

    private synchronized void initTitleViews() {
        // View lookups run once, keyed on chatPublicTitle. Later calls only redo sizing and
        // positioning.
        if (chatPublicTitle == null) {
            bgImage = (ImageView) findViewById(R.id.tabLineView);
            // This falls back to bottomLayout when the indicator is not found from the activity
            // root.
            if (bgImage == null) {
                ViewGroup vg = bottomLayout;
                if (vg != null) {
                    bgImage = (ImageView) vg.findViewById(R.id.tabLineView);
                }
            }

            chatPublicTitle = (TextView) findViewById(R.id.titleChatPublicView);
            chatPrivateTitle = (TextView) findViewById(R.id.titleChatPrivateView);
            honorTitle = (TextView) findViewById(R.id.titleHonorView);
            titleText = titleTextView = (TextView) findViewById(R.id.titleCarView);
            linkMicTitle = (TextView) findViewById(R.id.titleLinkMicrophoneView);
            countText = (TextView) findViewById(R.id.titleDKView);

            chatPublicTag = findViewById(R.id.titleChatPublicTagView);
            bottomDivider = findViewById(R.id.titleChatPrivateTagView);
            linkMicTag = findViewById(R.id.titleLinkMicrophoneTagView);

        }

        if (bgImage == null || chatPublicTitle == null) {
            return;
        }

        // previousTab holds the width of one tab in pixels, not a tab index. For example, 1080 / 5
        // gives 216. getMicCount() must not return 0, or the integer division throws.
        previousTab = ScreenAdapter.screenWidth / getMicCount();
        bgImage.getLayoutParams().width = previousTab;

        if (coverBitmap == null){
            coverBitmap = ImageUtils.decodeResourceScaled(R.drawable.live_room_title_focus);
        }

        // The scale is skipped when the width already matches. The factor is the same on both
        // axes: a 300-pixel source and a 216-pixel tab give 0.72. Only the view gets the scaled
        // result, so coverBitmap keeps the decoded source for later calls.
        if (coverBitmap != null && previousTab != coverBitmap.getWidth()) {

            Bitmap bitmap = ImageUtils.scaleBitmapXY(coverBitmap,
                    previousTab * 1.0f / coverBitmap.getWidth(),
                    previousTab * 1.0f / coverBitmap.getWidth());

            if (bitmap != null) {
                bgImage.setImageBitmap(bitmap);
            }
        }

        // 按当前标签重置指示条位置
        if (currentTab == 6) {
            if (hasExtraTab) {
                bgImage.setLeft((currentTab - 1) * previousTab);
            } else {
                bgImage.setLeft((currentTab - 2) * previousTab);
            }
        } else {
            bgImage.setLeft((currentTab - 1) * previousTab);
        }


        ViewGroup.LayoutParams params = chatPublicLayout.getLayoutParams();
        if (params != null) {
            params.width = previousTab;
        }

        params = chatPrivateLayout.getLayoutParams();
        if (params != null) {
            params.width = previousTab;
        }

        params = honorLayout.getLayoutParams();
        if (params != null) {
            params.width = previousTab;
        }

        params = carLayout.getLayoutParams();
        if (params != null) {
            params.width = previousTab;
        }

        if (hasExtraTab) {
            privateTagLayout.setVisibility(View.VISIBLE);
            params = privateTagLayout.getLayoutParams();
            if (params != null) {
                params.width = previousTab;
            }
        } else {
            privateTagLayout.setVisibility(View.GONE);
        }
        //設定DK
        if (roomInfo != null && roomInfo.desc != null && roomInfo.desc.trim().length() > 0) {
            dkLayout.setVisibility(View.VISIBLE);
            params = dkLayout.getLayoutParams();
            if (params != null) {
                params.width = previousTab;
            }
            TextView dkCountText = (TextView) dkLayout.findViewById(R.id.titleDKView);
            dkCountText.setText(roomInfo.desc);//dk字段的显示
        } else {
            dkLayout.setVisibility(View.GONE);
        }

        // Mic control views are looked up once and start hidden. bottomLayout2 is shown only when
        // the current song's mode is 5.
        if(bottomBar == null) {
            bottomBar = findViewById(R.id.tipLm_control_layout);
            bottomLayout2 = findViewById(R.id.link_microphone_head_user_layout);
            avatarImage = findViewById(R.id.lm_control_switch);

            bottomBar.setVisibility(View.GONE);
            bottomLayout2.setVisibility(View.GONE);
            if (currentSong != null && bottomLayout2 != null) {
                if (currentSong.getMode() == 5) {
                    bottomLayout2.setVisibility(View.VISIBLE);
                }
            }
        }
        // This runs on every call. setOnClickListener replaces the previous listener, so listeners
        // do not accumulate.
        avatarImage.setOnClickListener(v -> {
            onMuteClick(v);
        });
    }

    private void sendNotice(String item, String key, String value) {
        try {
            // Exceptions from startLoadTask are printed and swallowed, so the caller never sees a
            // failure.
            startLoadTask(item, key, value, userId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showFollowButton() {
        // followVisible mirrors the followed argument passed below: false here and true in
        // showFollowedButton.
        followVisible = false;
        updateFollowButton(true, false);
    }

    private void handleSpeakTouch(View v, MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            if (v.getId() == R.id.press_speak_btn) {
                // The mic stays muted and chatHelper stays stopped from press until release. Both
                // are restored in ACTION_UP.
                LiveRoomManager.getInstance().setMicMuted(true);
                if (chatHelper != null) {
                    chatHelper.stop();
                }

                // Recording is armed only when both handlers are null, no loading dialog is
                // visible, nothing is already armed and the recorder is stopped.
                if (mainHandler == null && backgroundHandler == null) {
                    if ((loadingDialog != null && !loadingDialog.isShowing() || loadingDialog == null)
                            && !canRecord && voiceRecorder.isStopped()) {
                        setSwipeEnabled(false);
                        canRecord = true;
                        speakButton.setBackgroundResource(R.drawable.shape_loosen_cancle);
                        speakButton.setText("松开 结束");
                    }
                }

            }
        } else if (e.getAction() == MotionEvent.ACTION_MOVE) {
            if (canRecord && !voiceRecorder.isStopped()) {

                // 向上滑出取消发送
                if (e.getY() <= bannerAlpha) {
                    if (!isCancelling) {
                        isCancelling = true;
                        cancelTipLayout.setVisibility(View.GONE);
                        dialogTopLayout.setBackgroundResource(R.drawable.loosen_cancle_send);
                        speakButton.setText("松开手指，取消发送");
                        showLoadingDialog();
                    }
                } else {
                    // This branch runs on every move below the threshold and restores the normal
                    // send state each time.
                    isCancelling = false;
                    cancelTipLayout.setVisibility(View.VISIBLE);
                    dialogTopLayout.setBackgroundResource(R.drawable.send_voice_bg);
                    speakButton.setText("松开 结束");
                    showLoadingDialog();
                }
            }
        } else if (e.getAction() == MotionEvent.ACTION_UP) {
            LiveRoomManager.getInstance().setMicMuted(false);
            isPressingSpeak = false;

            // 正常的離開螢幕
            if (v.getId() == R.id.press_speak_btn && canRecord) {

                // If the recorder already stopped, there is nothing to finish, so only the sound
                // plays and the dialog closes. Otherwise the recording is kept or discarded
                // depending on whether the cancel state was reached.
                if (voiceRecorder.isStopped()){
                    if (bannerController != null) {
                        bannerController.playMessageSound();
                    }

                    dismissWarmDialog();
                } else if (!isCancelling) {
                    voiceRecorder.stopRecording();
                } else{
                    voiceRecorder.discardRecording();
                    dismissWarmDialog();
                }

                speakButton.setBackgroundResource(R.drawable.shape_press_speak);
                speakButton.setText("按住 说话");
                isCancelling = false;
                canRecord = false;

            } else if (canRecord) {
                // A release outside the speak button while armed discards the recording and takes
                // the max-duration path. Button text and flags are not reset in this branch.
                AppLog.getInstance().logDebug("不是正常的离开屏幕。。。。。");
                voiceRecorder.discardRecording();
                onMaxDurationReached();
            }

            if (chatHelper != null) {
                chatHelper.resume();
            }
        }
    }

    private void insertAtMention(String nick) {
        String content = messageInput.getText().toString();
        if (atSuggestPopup != null && atSuggestPopup.isShowing()) {
            atSuggestPopup.dismissDialog();
        }

        // "@nick " is appended only if the text does not already mention it: "hi" with nick "a"
        // becomes "hi@a ".
        if (content != null && !content.contains("@" + nick)) {
            messageInput.setText(content + "@" + nick + " ");
        }

        messageInput.requestFocus();
        // The caret moves to the end so typing continues after the mention.
        messageInput.setSelection(messageInput.getText().toString().length());
        showEmojiKeyboard();
        switchTab(1);
        showEmojiKeyboard();
        updateInputPanelDelayed(true);
    }

    private void handleMicAction(int state) {
        // Only state 1 acts. A queued user removes their own song, which requires currentSong to
        // be non-null. A presenting user sees a progress dialog before stopSing.
        if (state == 1) {
            if (LiveRoomManager.getInstance().isUserInQueue(myUserId)) {
                onSongRemoved(currentSong.getTimestamp(), myUserId);
            } else if (LiveRoomManager.getInstance().isSelfPresenting()) {
                showLoadingDialog(null);
                LiveRoomManager.getInstance().stopSing();
            } else {
                LiveRoomManager.getInstance().stopSing();
            }
        }
    }

    private void updateFollowButton(boolean visible, boolean followed) {
        ImageView followButton = (ImageView) findViewById(R.id.iv_attent);
        if (followButton == null) {
            return;
        }

        if (!visible) {
            followButton.setVisibility(View.GONE);
        } else {
            followButton.setVisibility(View.VISIBLE);
            followButton.setOnClickListener(this);
        }

        // The background is set even when the button is hidden, so it is already correct when the
        // button reappears.
        if (followed) {
            followButton.setBackgroundResource(R.drawable.live_room_already_attent_bg);
        } else {
            followButton.setBackgroundResource(R.drawable.live_room_attent_bg);
        }
    }

    private void hideTabPanels() {
        // INVISIBLE keeps each panel's layout space, unlike GONE.
        chatPublicPanel.setVisibility(View.INVISIBLE);
        chatPrivatePanel.setVisibility(View.INVISIBLE);
        dialogCenterLayout.setVisibility(View.INVISIBLE);
        carPanel.setVisibility(View.INVISIBLE);
        bannerLayout.setVisibility(View.INVISIBLE);
    }

    private void updateMicUser(UserInfo2 userInfo2, boolean force) {
        // Both branches report state false. Local mute is cleared only for the current user and
        // only when force is false. getCurrentUserId() must be non-null.
        if (AccountDbManager.getInstance().getCurrentUserId().equals(userInfo2.getUserId())) {
            LiveRoomManager.getInstance().onYoutubeStateChanged(false, userInfo2.getUserId());
            if (!force) {
                LiveRoomManager.getInstance().setMuteLocal(false);
            }
        } else {
            LiveRoomManager.getInstance().onYoutubeStateChanged(false, userInfo2.getUserId());
        }
    }

    private void resetRoomViews() {
        resetSongInfo();

        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
        if (dividerView != null) {
            dividerView.setVisibility(View.GONE);
        }
        // contentView is shown only when hideExit is false.
        if (contentView != null && !hideExit) {
            contentView.setVisibility(View.VISIBLE);
        }

        LiveRoomManager.getInstance().clearHistory();

        if (chatController != null) {
            chatController.clearItems();
            // The adapter is nulled after clearing, so later code must create a new one.
            chatController = null;
        }

        refreshHonorList();
        liveUiHelper.resetAlbum();

        if (lrcView != null) {
            lrcView.setVisibility(View.GONE);
        }

        if (livePanelLayout != null) {
            livePanelLayout.setVisibility(View.GONE);
            bottomTabsLayout.setVisibility(View.GONE);
        }

        if (bottomLayout3 != null) {
            bottomLayout3.setVisibility(View.GONE);
            bottomTabsLayout.setVisibility(View.GONE);
        }

        // The room is refreshed last, after history, chat and song views have been cleared.
        refreshCurrentRoom();
    }

    private void showFollowedButton() {
        followVisible = true;
        updateFollowButton(true, true);
    }


    /**
     * listview停留在最底部
     */
    private static final int LISTVIEW_TO_LAST = 113;


    /**
     * This is the delay in milliseconds before LISTVIEW_TO_LAST returns the chat list to its last
     * item.
     */
    private static final long DELAY_TIME = 5000L;

    private int minTopMargin;

    private int firstArg;

    private int ACTION_SEND_CHAT;

    private int chunkSize;

    private int columnCount;

    private FrameLayout baseRootLayout;

    private SwipeToLoadLayout pullToRefreshLayout;
    private BaseRecyclerView messageList;
    private MessageAdapter listAdapter;
    public SeatAdapter queueAdapter;
    private RelativeLayout bottomFunctionBar;
    private RelativeLayout lockScreen;

    private EditText textInput;
    private LinearLayout bottomLayout1;
    private ImageView emojiShowIcon;

    private ImageView badgeImage;

    private ImageView clearInputButton;
    private LinearLayout inputPanel;
    private LinearLayout bottomSheet;

    private ImageView giftPreviewImage;

    private int topBarHeight;


    private int baseTopMargin = 0;
    private RelativeLayout animationFillLayout2;
    //表情面板显示隐藏
    private boolean inputHidden = false;

    private RewardPopupPresenter chatHelper2;


    private int effectType;
    private ArrayList<GiftComboView> chatMessages2;
    private RelativeLayout liveInfoLayout;


    private View bannerView;
    private View bannerDivider;
    private Button bannerButton;

    private View singerInfoView;//点歌
    private TextView memberCountView;
    private TextView pointText;


    private TextView galnoTecSettingsTagView;

    private RoomRoundProgressBar roundProgressBar;

    private TextView songNameView;
    private TextView singerNameView;
    private ImageView coverView;


    /**
     * 从后往前，给正在显示的窗口依次分配顶部位置
     */
    private void updateWindowSlots() {

        AppLog.getInstance().logDebug("当前有" + chatMessages2.size() + "个窗口");
        // Slots are handed out from the last topMargins entry downwards, starting with the newest
        // window at the end of the list. With 3 margins and windows [A, B(hidden), C, D], D gets
        // topMargins[2], C gets [1], B is skipped, and A gets [0].
        int slotIndex = GiftComboView.topMargins.length - 1;
        for (int i = chatMessages2.size() - 1; i >= 0; i--) {
            GiftComboView components = chatMessages2.get(i);
            // Once every slot is used, older windows stop here and keep whatever margin they
            // already had.
            if (slotIndex < 0) {
                break;
            }
            int topMargin = GiftComboView.topMargins[slotIndex];
            // A hidden window keeps no slot, so the showing windows stay packed into the highest
            // slots.
            if (components.isShowing()) {// 这个窗口 在显示吗？
                components.setTopMargin(topMargin);
                slotIndex--;
            }
        }
    }


    /**
     * 初始化
     */
    @SuppressLint("NewApi")
    private void initViews() {

        initLyricViews();


        singerInfoView = findViewById(R.id.llSingerInfo);

        chatPublicLayout = (RelativeLayout) this.findViewById(R.id.titleChatPublicLayout);
        chatPrivateLayout = (RelativeLayout) this.findViewById(R.id.titleChatPrivateLayout);
        honorLayout = (LinearLayout) this.findViewById(R.id.titleHonorLayout);
        carLayout = (LinearLayout) this.findViewById(R.id.titleCarLayout);
        privateTagLayout = (RelativeLayout) this.findViewById(R.id.titleLinkMicrophoneLayout);
        dkLayout = (RelativeLayout) this.findViewById(R.id.titleDkLayout);

        contentContainer = findViewById(R.id.ktvScoreboard);

        pullToRefreshLayout = mSwipeToLoadLayout = (SwipeToLoadLayout) this.findViewById(R.id.listViewRootLayout);
        messageList = (BaseRecyclerView) this.findViewById(R.id.swipe_target);

        messageList.setVisibility(View.VISIBLE);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        messageList.setLayoutManager(linearLayoutManager);

        // The adapter is built only when none exists yet. It wraps chatMessages by reference, as
        // passed here.
        if (listAdapter == null) {
            listAdapter = new MessageAdapter(chatMessages, this, messageList, this, LiveRoomManager.getInstance().getQueueManager());
            messageList.setAdapter(listAdapter);
        }

        pullToRefreshLayout.setTargetView(messageList);
        messageList.setOnTouchListener(this);


        messageList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // This is true while the list is dragged or settling, not only during a fling.
                isFlingListView = newState != RecyclerView.SCROLL_STATE_IDLE;


                // Each tab forwards scroll state only to its own adapter. Any other tab value
                // ignores the change apart from isFlingListView.
                if (currentTab == 1) {
                    // Every state change on tab 1 cancels the pending jump to the last item. Only
                    // the latest rest, held for DELAY_TIME (5000 ms) without further scrolling,
                    // brings the list back to the bottom.
                    uiHandler.removeMessages(LISTVIEW_TO_LAST);
                    if (listAdapter != null) {
                        AppLog.logKlog("-------> isFlingListView:" + isFlingListView);
                        // chatScrollLocked is false while the list moves and true once it rests
                        // with the delayed message queued.
                        chatScrollLocked = false;
                        listAdapter.onScrollStateChanged(newState);
                        if (!isFlingListView) {
                            AppLog.logKlog("-------> msg:LISTVIEW_TO_LAST");
                            chatScrollLocked = true;
                            uiHandler.sendEmptyMessageDelayed(LISTVIEW_TO_LAST, DELAY_TIME);
                        }
                    }


                } else if (currentTab == 4) {
                    if (queueAdapter != null) queueAdapter.onScrollStateChange(newState);
                } else if (currentTab == 6 && chatAdapter != null) {
                    chatAdapter.onScrollStateChanged(newState);
                }


            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });


        chatContainer = (RelativeLayout) findViewById(R.id.listViewLayout);

        KuroChatBgView bgView = (KuroChatBgView) findViewById(R.id.chat_background_iv);


        baseRootLayout = (FrameLayout) findViewById(R.id.baseRootLayout);
        rootLayout = (RelativeLayout) findViewById(R.id.rootLayout);
        // The cast needs rootLayout's parent to be a RelativeLayout, because layout params take
        // the parent's type. The margin is read here, before anything below changes it.
        baseTopMargin = ((RelativeLayout.LayoutParams) rootLayout.getLayoutParams()).topMargin;

        mainLayout = (RelativeLayout) findViewById(R.id.main_layout);
        followText = songTimeText = (TextView) findViewById(R.id.tvTime);
        liveInfoLayout = (RelativeLayout) findViewById(R.id.rlLiveInfo);
        challengeTimeView = chorusTimeView = (LiveChallengeTimeView) findViewById(R.id.widgetPro); //挑战赛
        inputPanel = (LinearLayout) findViewById(R.id.llInput); //输入布局
        // This holds the panel's Y position at the moment initViews runs. It is not an alpha
        // value.
        bannerAlpha = inputPanel.getY();
        bottomBarLayout = (LinearLayout) findViewById(R.id.llChose);
        clearInputButton = (ImageView) findViewById(R.id.clear_word_iv);
        clearInputButton.setOnClickListener(this);
        clearInputButton.setVisibility(View.GONE);

        maskView = findViewById(R.id.fl_emotionview_main_mask);
        textInput = editText = messageInput = (EditText) findViewById(R.id.etInput); //直接 输入
        textInput.setOnClickListener(this);


        textInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence cs, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The clear button is visible exactly when the input holds at least one character.
                if (editable.toString().length() > 0) {
                    clearInputButton.setVisibility(View.VISIBLE);

                } else {
                    clearInputButton.setVisibility(View.GONE);
                }
            }
        });
        emojiShowIcon = emojiButton = (ImageView) findViewById(R.id.emojiIv);
        emojiShowIcon.setImageResource(R.drawable.emojiface);


        bottomSheet = (LinearLayout) findViewById(R.id.emojiIv_layout);
        bottomSheet.setOnClickListener(this);
        bottomSheet.setVisibility(View.VISIBLE);


        roomInfoLayout = (LinearLayout) findViewById(R.id.roomInfoLayout);
        textInput.setOnKeyListener(this);
        textInput.setOnFocusChangeListener(this);


        giftPreviewImage = (ImageView) findViewById(R.id.quick_message_iv);
        giftPreviewImage.setVisibility(View.GONE);
        giftPreviewImage.setOnClickListener(this);
        bottomBar2 = (LinearLayout) findViewById(R.id.quick_message_layout);


        speakButton = (Button) findViewById(R.id.press_speak_btn);// 按住说话
        speakButton.setOnTouchListener(this);
        speakButton.setOnLongClickListener(this);
        closeIcon = voiceSwitchImageView = (ImageView) findViewById(R.id.voice_chat_iv);
        closeIcon.setOnClickListener(this);

        bannerDivider = findViewById(R.id.shadow_View);

        bannerButton = (Button) findViewById(R.id.send_msg_btn);
        bannerButton.setOnClickListener(this);

        memberCountView = (TextView) findViewById(R.id.tvUserNum);
        // The member count starts at 0 until real data arrives.
        memberCountView.setText(String.format(AppUtils.getStringRes(R.string.live_room_member_tip), 0));
        coverView = (ImageView) findViewById(R.id.ivHead);

        giftAnimView = (SVGAImageView) findViewById(R.id.iv_headFrame);
        giftAnimView.setVisibility(View.VISIBLE);
        // This clears any earlier frame while the view stays visible for later animations.
        giftAnimView.setImageDrawable(null);

        roundProgressBar = songProgress = findViewById(R.id.roundProgressBar); //圆形 进度条
        coverView.setOnClickListener(this);


        songNameView = (TextView) findViewById(R.id.tvSongName);//歌曲名
        likeIcon = (ImageView) findViewById(R.id.youtube_icon);
        soundWaveImageView = (ImageView) findViewById(R.id.ivSoundWave);
        singerNameView = (TextView) findViewById(R.id.tvSingerName);

        avatarView = (ImageView) findViewById(R.id.ivLv);//等级


        bannerView = findViewById(R.id.singerInfoLayout);
        // The field gets the singer-info height dimension. The layout listener below uses its own
        // local of the same name.
        keyboardHeight = AppUtils.getDimensionPixels(R.dimen.live_room_singer_info_h);

        topBarHeight = AppUtils.getDimensionPixels(R.dimen.live_room_top_bar_height);


        dividerView = findViewById(R.id.ivKsongEdit);//点歌
        emptyView = (TextView) findViewById(R.id.ivStopSong);//切歌
        badgeImage = collectionIcon = (ImageView) findViewById(R.id.iv_collection);

        contentView = findViewById(R.id.ivExit); //退出
        // hideExit is read only here, so it has to be set before initViews runs.
        if (hideExit) {
            contentView.setVisibility(View.GONE);
        }
        contentView.setOnClickListener(this);
        dividerView.setOnClickListener(this);
        emptyView.setOnClickListener(this);
        badgeImage.setOnClickListener(this);

        TextView roomIdView = (TextView) findViewById(R.id.roomIdView);//房间号
        roomIdView.setText(String.format(AppUtils.getStringRes(R.string.live_room_id_str2), userId));


        animationLayout = (RelativeLayout) findViewById(R.id.animationLayout);
        animationFillLayout = (RelativeLayout) findViewById(R.id.animationFillLayout);
        animationFillLayout2 = findViewById(R.id.animationFillLayout2);

        findViewById(R.id.ivGift).setOnClickListener(this);
        findViewById(R.id.ivKSong).setOnClickListener(this); //点歌
        findViewById(R.id.ivInput).setOnClickListener(this);
        findViewById(R.id.ivKFriend).setOnClickListener(this);

        findViewById(R.id.ivMore).setOnClickListener(this);
        leftLayout = (LinearLayout) findViewById(R.id.top_lyric_Layout);
        // The lyric area takes 45% of the screen height. With screenHeight 2000 that is 900 px,
        // and it is also kept in effectType.
        final int iOffset = (int) (ScreenAdapter.screenHeight * 0.45f);
        effectType = iOffset;
        View topView = findViewById(R.id.msgLayout);
        lrcLayout = (RelativeLayout) findViewById(R.id.lrcLayout);
        lrcLayout.getLayoutParams().height = iOffset; //lrc高度


        // liveUiHelper must already exist before initViews runs. The same holds for chatHelper2,
        // bgmController and uiHandler, which the scroll listener uses.
        liveUiHelper.initViews(iOffset);


        int offsetPaddingTop = pageIndexB;
        // This is the lyric area minus the top inset. With iOffset 900 and pageIndexB 80,
        // offsetHeight is 820.
        int offsetHeight = iOffset - pageIndexB;
        topView.setPadding(0, offsetPaddingTop, 0, 0);// 顶部 间距
        // This replaces the value set above, so topBarHeight includes the top inset: a 120 px
        // dimension plus 80 gives 200.
        topBarHeight = AppUtils.getDimensionPixels(R.dimen.live_room_top_bar_height) + offsetPaddingTop;
        View top = findViewById(R.id.topbar);
        // The topbar is exactly as tall as the inset padding, so it fills that strip and nothing
        // more.
        top.getLayoutParams().height = offsetPaddingTop;
        LinearLayout topInfoBar = (LinearLayout) findViewById(R.id.top_info_bar);//top info
        topInfoBar.getLayoutParams().height = AppUtils.getDimensionPixels(R.dimen.live_room_top_bar_height) + offsetPaddingTop;
        topInfoBar.setPadding(0, offsetPaddingTop, 0, 0);
        AppLog.logKlog("Activity = offsetHeight : " + offsetHeight);

        overlayLayout = (RelativeLayout) findViewById(R.id.assist_layout);

        leftLayout.getLayoutParams().height = offsetHeight;
        leftLayout.setOnTouchListener(this);


        // The car animation offset is the lyric area minus two dimensions. For example 900 - 300 -
        // 100 = 600.
        carAnimationOffset = iOffset - AppUtils.getDimensionPixels(R.dimen.room_main_layout_duLrcView_height) - AppUtils.getDimensionPixels(R.dimen.live_car_ani_bottom_y_d);


        bottomLayout = (LinearLayout) findViewById(R.id.chat_linear_layout); // 聊天主界面
        // Top padding pushes the chat content below the lyric area. It must stay equal to
        // leftLayout's height set above.
        bottomLayout.setPadding(0, offsetHeight, 0, 0);
        bottomLayout.setOnTouchListener(this);

        // This runs only after closeIcon is found. Earlier calls leave the icon untouched because
        // of the null checks.
        updateVoiceChatVisibility();


        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // -1 means no frame has been measured yet. The first layout pass becomes the baseline
            // and is treated as the keyboard-closed height.
            int _lastHeight = -1;
            int _initHeight = -1;


            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                LiveMainActivity.this.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
//r.bottom is the position above soft keypad or device button.
//if keypad is shown, the r.bottom is smaller than that before.

                if (_lastHeight < 0) {
                    _lastHeight = r.bottom;
                    _initHeight = _lastHeight;
                    return;
                }

                // This local holds the bottom edge of the visible frame, not a height. It hides
                // the keyboardHeight field, which this listener never writes.
                int keyboardHeight = r.bottom;
                if (_lastHeight != keyboardHeight) {

                    _lastHeight = r.bottom;

                    // Only an exact return to the first measured bottom counts as closed. Any
                    // other bottom, higher or lower, is handled as open.
                    if (r.bottom == _initHeight) { //Close Keyboard
                        // The guard makes postRefreshLayout run once per close. Repeated layouts
                        // at the initial height do not call it again.
                        if (inputHidden != true) {
                            inputHidden = true;
                            postRefreshLayout();
                        }
                    } else { //Open Keyboard
                        inputHidden = false;
                    }
                }
            }
        });


        coverImage = indicatorImage = (ImageView) findViewById(R.id.reward_new_tag_iv);


        chatHelper2.show();

        ImageView downView = (ImageView) findViewById(R.id.ivDown);


        // Binding comes after leftLayout, lrcLayout and bottomLayout have their final sizes and
        // padding. The offset set next matches the chat padding.
        bgmController.bindViews(bgView, roomInfoLayout, bottomLayout, leftLayout, lrcLayout, downView);
        bgmController.setOffsetHeight(offsetHeight);
        bgmController.loadChatBackground();

        progressBar = findViewById(R.id.lamp_game_join_progress); //圆形 进度条

        findViewById(R.id.lamp_game_join).setOnClickListener(v -> startProgressAnimation(v));


        galnoTecSettingsTagView = findViewById(R.id.live_lead_sing_settings_tag);
        galnoTecSettingsTagView.setVisibility(View.GONE);
    }

    /** Once the keyboard has closed, the chat layout is laid out again on the next frame. */
    private void postRefreshLayout() {
        if (uiHandler != null) {
            uiHandler.post(() -> updateLayoutMargins(LiveRoomManager.getInstance().getPlayingSong() != null));
        }
    }


    /**
     * Nothing loads after destroy, while paused, or for a name that is blank or only whitespace.
     */
    private void loadLyricIfNeeded(GiftMessage message, boolean isPreload) {
        if (destroyed || !resumed)
            return;
        String lyricUrl = message.getGiftAnimDataUrl();
        if (lyricUrl == null || lyricUrl.trim().length() <= 0)
            return;
        if (!isActivityValid())
            return;
        // A cache hit is parsed on the calling thread. A miss hands off to a new thread, so
        // sendMicState must not touch views directly.
        SVGADrawable lrcDrawable = LiveRoomManager.getInstance().getCachedSong(message.getGiftId());
        if (lrcDrawable == null) {

            new Thread(() -> svgaDownloader.download(message, isPreload)).start();

        } else {
            onParsed(lrcDrawable, message, isPreload);
        }
    }

    private void setChorusIconVisible(boolean show) {

        ImageView chorusView = (ImageView) findViewById(R.id.iv_chrous);
        // The layout may not contain this view. In that case the call does nothing.
        if (chorusView == null) return;
        if (show) {
            chorusView.setVisibility(View.VISIBLE);
            chorusView.setOnClickListener(this);
        } else {
            chorusView.setVisibility(View.GONE);
        }

    }


    private void showSongInfo(String tag, SongList songList){
        // Nothing loads unless both the song and its user id are present.
        if(songList != null && songList.getUserId() != null){
            startLoadTask(songList.getOwnerName(),songList.getUserId(),songList.getDescription(),tag );
        }
    }


    private void updateYoutubeAlert(int tabIndex) {
        LinearLayout alertLayout = (LinearLayout) findViewById(R.id.youtube_alert);
        TextView alertText = (TextView) findViewById(R.id.youtube_alert_text);

        // Tab 5 warns for mode 5 before checking for a single-count song. With no current song the
        // alert is hidden.
        if (tabIndex == 5) {
            if (alertText != null && alertLayout != null) {
                if (currentSong != null) {
                    if (currentSong.getMode() == 5) {

                        alertLayout.setVisibility(View.VISIBLE);
                        alertText.setVisibility(View.VISIBLE);
                        alertText.setText("YouTube歌曲不支持连麦");
                    } else {
                        if (currentSong.getCount() == 1) {
                            alertLayout.setVisibility(View.VISIBLE);
                            alertText.setVisibility(View.VISIBLE);
                            alertText.setText("合唱模式不支持连麦");
                        } else {
                            alertLayout.setVisibility(View.GONE);
                            alertText.setVisibility(View.GONE);
                        }

                    }
                } else {
                    alertLayout.setVisibility(View.GONE);
                    alertText.setVisibility(View.GONE);
                }
            }
        } else {
            // Tabs other than 5 need messageList to have an adapter. Their alerts appear only when
            // that adapter holds no items.
            AppLog.logKlog("listViewContent.getAdapter().getItemCount()    " + messageList.getAdapter().getItemCount());


            if (messageList.getAdapter().getItemCount() == 0) {
                if (alertText != null && alertLayout != null) {
                    switch (tabIndex) {
                        case 2:
                            // A missing list is treated the same as an empty one, and both show
                            // the no-data text.
                            if (queueSongs != null) {
                                if (queueSongs.size() == 0) {
                                    alertLayout.setVisibility(View.VISIBLE);
                                    alertText.setVisibility(View.VISIBLE);
                                    alertText.setText(R.string.no_data);
                                } else {
                                    alertLayout.setVisibility(View.GONE);
                                    alertText.setVisibility(View.GONE);
                                    alertText.setText("");
                                }
                            } else {
                                alertLayout.setVisibility(View.VISIBLE);
                                alertText.setVisibility(View.VISIBLE);
                                alertText.setText(R.string.no_data);
                            }
                            break;
                        case 3:
                            if (LiveRoomManager.getInstance().copyUserList() != null) {
                                if (LiveRoomManager.getInstance().copyUserList().size() == 0) {
                                    alertLayout.setVisibility(View.VISIBLE);
                                    alertText.setVisibility(View.VISIBLE);
                                    alertText.setText(R.string.no_data);
                                } else {
                                    alertLayout.setVisibility(View.GONE);
                                    alertText.setVisibility(View.GONE);
                                    alertText.setText("");
                                }
                            } else {
                                alertLayout.setVisibility(View.VISIBLE);
                                alertText.setVisibility(View.VISIBLE);
                                alertText.setText(R.string.no_data);
                            }
                            break;
                        case 4:
                            if (LiveRoomManager.getInstance().getPendingIds() != null) {
                                if (LiveRoomManager.getInstance().getPendingIds().size() == 0) {
                                    alertLayout.setVisibility(View.VISIBLE);
                                    alertText.setVisibility(View.VISIBLE);
                                    alertText.setText(R.string.no_data);
                                } else {
                                    alertLayout.setVisibility(View.GONE);
                                    alertText.setVisibility(View.GONE);
                                    alertText.setText("");
                                }
                            } else {
                                alertLayout.setVisibility(View.VISIBLE);
                                alertText.setVisibility(View.VISIBLE);
                                alertText.setText(R.string.no_data);
                            }
                            break;
                        default:
                            alertLayout.setVisibility(View.GONE);
                            alertText.setVisibility(View.GONE);
                            alertText.setText("");
                            break;

                    }
                }
            } else {
                if (alertText != null && alertLayout != null) {
                    alertLayout.setVisibility(View.GONE);
                    alertText.setVisibility(View.GONE);
                }

            }

        }
    }




    private void updateVoiceChatVisibility() {
        // The voice chat icon is visible exactly when dialogShowing is true.
        if (dialogShowing) {
            if (closeIcon != null)
                closeIcon.setVisibility(View.VISIBLE);
        } else {
            if (closeIcon != null)
                closeIcon.setVisibility(View.GONE);
        }
    }


    /** Shows the user info dialog of the user on a scoreboard seat. */
    public void postStatusMessage(String headUrl, String userId, String nickname) {
        startLoadTask(nickname, headUrl, userId, roomId);
    }

    private void showPlayInfo(String tag, UserInfo2 owner) {
        // Nothing loads unless both the owner and its user id are present.
        if (owner != null && owner.getUserId() != null) {
            startLoadTask(owner.getIconUrl(), owner.getUserId(), owner.getNickName(), tag);
        }
    }
    public final int maxMicCount;
    private PrivateChatAdapter gameController;
    private int maxChatLength;
    private GalnoTecSettingsView activeMenu;
    private Dialog loadingDialog7;
    private boolean floatViewShown;
    private ArrayList<String> pendingSongList;
    private PreviewCarDialog photoDialog;
    private View dialogView;
    private LinkMicAdapter songAdapter;
    private EmotionActionListener emotionCallback;
    private boolean emojiVisible;
    private LoadingProgressDialog loadingDialog2;
    private String coverFilePath;
    private QuickReplyAdapter quickContentAdapter;
    private QuickReplyTypeAdapter micAdapter;
    private PrizeEffectManager giftGuideController;
    private EmojiSelectListener chatEmojiHelper;
    private MediaRef selectedQuickTab;
    private ShareController giftAnimator;

    /**
     * When joined, the prompt is shown and the popup stays open. Otherwise the popup is dismissed,
     * and tab 2 is opened only if the private chat could be opened.
     */
    private void handleJoinResult(UserInfo2 user, boolean joined) {
        if (joined) {
            showPromptDialog(ChatBan.Manager.getTipsOrDefault());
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

        loadingDialog7 = warmDialog = new Dialog(LiveMainActivity.this, com.app.hero.ui.R.style.PlayerDialogStyle);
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
            chatEmojiHelper.setEmotionListener(emotionCallback);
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
            LeadSongManager.Util util = LeadSongManager.Util;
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
        LiveRoomManager.getInstance().getCache().clearAll();
        LiveRoomManager.getInstance().destroy();
        ScoreRecorder.INSTANCE.release();
        DataCacheUtil cacheUtil = DataCacheUtil.INSTANCE;
        cacheUtil.deleteFile(CacheKeys.AccountInfo.getAccountInfoPath());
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

    /** Drops the last room's saved detail and resets the stream player of the room session. */
    private static void resetRoomSession() {
        RoomInfoCache.save(null);
        LiveRoomManager.getInstance().resetStreamPlayer();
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
            giftAnimator = shareController = new ShareController(this);
        }
        giftAnimator.shareLiveRoom(roomInfo);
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
                    if (LiveRoomManager.getInstance().isLinkMicUser()) {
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

    /** True while this user holds a link-mic seat. */
    private boolean isMicAvailable() {
        return LiveRoomManager.getInstance().isLinkMicUser();
    }

    /**
     * Fills in profile data for the first queue entry whose song id equals the user id. An entry
     * that already has a non-empty image URL is left unchanged, and the search stops there.
     */
    private void updateMicUserInfo(UserInfoTask info) {
        if (queueSongs != null) {
            for (int i = 0; i < queueSongs.size(); i++) {
                PrivateChat item = queueSongs.get(i);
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
    private void closeScoreboard() {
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
        if (giftGuideController != null && (data.getOtherStr().contains(UserInfoQueue.CacheKeys.sendGiftKey()))) {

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

    private void loadData() {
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

    private String tag;

    private int CHAT_TAB;
    private int QUEUE_TAB;
    private int SEARCH_TAB;
    private int HISTORY_TAB;
    private int SYSTEM_TAB;
    private int PK_TAB;
    private int FANS_TAB;
    private int EMPTY_CODE;
    private int SCORE_VIEW_LIMIT;
    private int avatarSize;
    private int seatSpacing2;
    private int NOTIFY_FEATURED;
    private int NOTIFY_REFRESH;
    private int NOTIFY_TIPS;

    private RoomApi client;

    private GoldLackDialog popupWindow;


    private boolean refreshing;


    private Animation fadeAnimation;

    private LinearLayout titleBar;
    private ImageView buttonLive;

    private boolean buttonLiveClicked;

    public int NOTIFY_DISABLE;

    private MagicDialog dialog2;

    private ChatPanelController songOptionsManager;

    private String guideText;

    private ImageView badgeView;

    public boolean isLiveStarted;

    private boolean micEnabled;
    private View emojiPanel;

    private LiveAdLoader adPointHelper;


    /**
     * Translating a view always lands its top-left corner on the target point, so the end point is
     * shifted by the challenge view's animation width and height before the offsets are taken.
     */
    private void flyItemToChallenge(int[] location, int min) {//用此方法总是移动到控件的左上角，所以需要修正
        final ImageView floatImageView = new ImageView(this);
        floatImageView.setImageBitmap(challengeTimeView.createAddNumBitmap(min));
        ViewGroup overlay = createOverlayLayout();
        overlay.addView(floatImageView);

        View overlayView = placeViewAt(overlay, floatImageView, location);

        int[] des = new int[2];

        challengeTimeView.getLocationInWindow(des);

        des[0] += challengeTimeView.getAnimationWidth();
        des[1] += challengeTimeView.getAnimationHeight();
        // Fixed speed, so the duration grows with distance: moving 300 px across and 400 px down
        // covers 500 px and takes 500 / 0.5 = 1000 ms.
        float v = 0.5f;//速度 像素/毫秒
        int x = des[0] - location[0], y = des[1] - location[1];
        /**
         * 位移
         */
        TranslateAnimation translateAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.ABSOLUTE, x, TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.ABSOLUTE, y);
        /**
         * 透明度
         */
        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0.3f);
        /**
         * 缩放
         */
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.3f, 1f, 1.3f, 1f, TranslateAnimation.RELATIVE_TO_SELF, 1f, TranslateAnimation.RELATIVE_TO_SELF, 1f);

        long duration = (long) (Math.sqrt(Math.pow(Math.abs(x), 2) + Math.pow(Math.abs(y), 2)) / v);
        // The set's duration overrides each child's duration, so the move, the fade and the scale
        // all finish together.
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.setFillAfter(false);
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(scaleAnimation);
        animationSet.setDuration(duration);
        overlayView.startAnimation(animationSet);

        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(final Animation animation) {
                floatImageView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(final Animation animation) {

            }

            // The activity may be finishing or destroyed by the time the flight ends, so the views
            // are touched only while it is still alive.
            @Override
            public void onAnimationEnd(final Animation animation) {
                if (!destroyed && !isFinishing()){runOnUiThread(() -> {
                    floatImageView.setVisibility(View.GONE);
                    challengeTimeView.startAnimation();
                });}
            }
        });
    }
    /**
     * Swipe-back is turned off whenever canShowChorus() is true, and turned back on otherwise,
     * even when no countdown task was running.
     */
    private void cancelTimerTask() {
        boolean b = true;
        LiveRoomBottomGiftView task = countdownTask;
        if (task != null) {
            task.release();
            countdownTask = null;
        }
        if (canShowChorus()) {
            b = false;
        }
        setSwipeEnabled(b);
    }
    private void handleCollectionResult(Message message) {
        ToastDialogHelper.dismissProgressDialog();

        switch (message.what) {
            case 109:
                ToastDialogHelper.showFailToast(AppUtils.getStringRes(R.string.live_room_opetate_fail));
                break;
            case 111:
                ToastDialogHelper.showFailToast(AppUtils.getStringRes(R.string.live_room_opetate_fail));
                break;
            case 108:
                collected = true;
                ToastDialogHelper.showSuccessToast(AppUtils.getStringRes(R.string.live_room_colection_room_suc));
                badgeImage.setBackgroundResource(R.drawable.has_collection);

                break;
            case 110:
                collected = false;
                ToastDialogHelper.showSuccessToast(AppUtils.getStringRes(R.string.live_room_cancel_colection_room_suc));
                badgeImage.setBackgroundResource(R.drawable.collection);

                break;
            case 112:
                ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.net_error));
                break;
        }
    }
    private void applyRoomInfo() {
        final RoomDetail info = roomInfo;
        // A refresh is skipped only when showIcon is false and desc is null or blank; in every
        // other case one is posted to the UI thread.
        label:
        {
            isLiveStarted = info.showIcon;
            if (!info.showIcon) {
                String str = info.desc;

                if (str == null || str.trim().length() <= 0) {
                    break label;
                }
            }
            runOnUiThread(() -> triggerRefresh());
        }

        // These fields are copied out on every call, so calling this again after roomInfo is
        // replaced brings the activity up to date.
        roomInfo.rawText = myUserId;

        coverUrl = roomInfo.errorText;

        guideText = roomInfo.guideText;

        backgroundList = roomInfo.options;

        RoomDetail d3 = roomInfo;
        lastClickTime2 = d3.lastSeen;

        LiveRoomManager.getInstance().setRoomInfo(d3);
        LiveRoomManager.getInstance().setQueueVolume(roomInfo.score);

        RoomInfoCache.save(roomInfo);
        // Message 1 is sent only after the room has been handed to LiveRoomManager and saved in
        // RoomInfoCache.
        uiHandler.sendEmptyMessage(1);
    }

    /** Brings the room name and header up to date with roomInfo. */
    private void triggerRefresh() {
        updateRoomInfo();
    }



    private void showBackgroundPicker() {

        IosListDialog iosDialog = new IosListDialog(this, this);
        ArrayList<ScanOptions> items = new ArrayList<ScanOptions>();
        // The ids 111, 222 and 333 are what the IndexSelectListener callback receives to tell the
        // three choices apart.
        items.add(new ScanOptions(111, "\u9009\u62e9\u80cc\u666f\u56fe"));
        items.add(new ScanOptions(222, "\u62cd\u7167"));
        items.add(new ScanOptions(333, "\u4ece\u76f8\u518c\u9009\u62e9"));
        iosDialog.setItems(items);
        iosDialog.show();

    }

    private void hideTipView() {
        GalnoTecSettingsView view = this.activeMenu;
        if (view != null) {
            view.hide();
        }
        this.activeMenu = null;
        this.galnoTecSettingsTagView.setVisibility(View.GONE);
    }

    /**
     * oper 0 collects the room (108 on success, 109 on failure) and oper 1 cancels it (110 or
     * 111); a NetworkException gives 112.
     */
    private void setRoomCollection(final String userId, final String roomId,
                                   final int oper) {

        Message message = Message.obtain();
        // Any other oper value leaves -1000, which handleCollectionResult ignores after closing
        // the progress dialog.
        message.what = -1000;

        if (client == null) {
            client = new RoomApi();
        }

        ListQuery info;
        try {
            info = client.setCollectionRoom(userId, roomId, oper);

            if (oper == 0) {
                // A call only counts as successful when a result comes back and its sort type is
                // 0.
                if (info != null && info.getSortType() == 0) {
                    message.what = 108;

                } else {
                    message.what = 109;
                }
            } else if (oper == 1) {
                if (info != null && info.getSortType() == 0) {
                    message.what = 110;

                } else {
                    message.what = 111;
                }

            }

        } catch (NetworkException e) {
            e.printStackTrace();
            message.what = 112;

        }

        runOnUiThread(() -> handleCollectionResult(message));
    }

    private void loadLiveInfo() {
        AppLog.logKlog("AutoReconnect++++>>> LiveMainActivity loadLiveInfo()");

        if (loadingDialog != null) {
            if (LiveRoomManager.getInstance().isIgnoreStop()) {
                loadingDialog.setMessage("\u6b63\u5728\u5c1d\u8bd5\u91cd\u8fde...");
            } else {
                loadingDialog.setMessage("\u6b63\u5728\u8fde\u63a5...");
            }
        }
        LiveRoomManager.getInstance().setActivityClass((Class<? extends Activity>) getIntent()
               .getSerializableExtra("INTENT_ACTIVITY"));

        if (roomInfo.step == 3) {
            challengeTimeView.setVisibility(View.VISIBLE);
        } else {
            challengeTimeView.setVisibility(View.GONE);
        }

        // During an automatic reconnect the chat list is kept rather than rebuilt.
        if (!LiveRoomManager.getInstance().autoReconnecting) {
            initChatList();
        }

        joinLiveRoom();

        //请求权限
        PermissionUtils.requestStoragePermission(PermissionUtils.PermissionScene.KLive, null);
    }

    /**
     * One dialog is reused for every id; ids 1 and 2 replace its buttons, text and listener, while
     * any other id shows it with whatever it held before.
     */
    private void showConfirmDialog(final int id, final String text) {
        if (collectionDialog == null) {
            collectionDialog = new IosAlertDialog(this, null);
            collectionDialog.setCancelable(false);
            collectionDialog
                   .setTitle(AppUtils.getStringRes(R.string.dia_prompt_str));
        }

        final int actionId = id;

        switch (actionId) {

            case 1:
                collectionDialog.setButtons(
                       AppUtils.getStringRes(R.string.dia_ok_str),
                       AppUtils.getStringRes(R.string.dia_cancel_str));
                collectionDialog.setMessage(text);
                collectionDialog.setListener(which -> onLeaveDialogResult(which));

                break;

            case 2:
                collectionDialog.setButtons(
                       AppUtils.getStringRes(R.string.dia_ok_str),
                       AppUtils.getStringRes(R.string.dia_cancel_str));
                collectionDialog.setMessage(text);
                collectionDialog.setListener(new DialogResultListener() {

                    @Override
                    public void onResult(int which) {
                        // Button 1 retries entering the room and button 3 leaves it; other results
                        // do nothing.
                        switch (which) {
                            case 1:
                                requestRoomEnter();
                                break;
                            case 3:
                                exitRoom();
                                break;
                        }

                    }
                });

                break;

            default:

                break;
        }

        // The dialog is still set up when the activity is destroyed, but it is never shown then.
        if (destroyed) {
            return;
        }

        collectionDialog.show();
    }


    private void handleChatMessage(GiftMessage chatMsg) {

        LiveRoomManager.getInstance().sendChatMsg(chatMsg);

        // Sending a chat message always leaves tab 1 selected.
        if (currentTab != 1) {
            switchTab(1);
        }

        resetInputBox();

    }

    /**
     * This does blocking file and network work and is started on its own thread by
     * processPendingMessage; every exception is swallowed.
     */
    private void playMessageAudio(SongList songList) {
        try {
            String songId = songList.getGroup();

            boolean chorus = canShowChorus();

            int seekTime = 0;

            if (chorus) {
                String path = null;
                // Type 3 reads its lyric through LocalSongLoader and leaves path null for
                // decodeSongText; type 2 uses the local chorus path and other types the normal
                // chorus path.
                if (songList.sourceType == 3) {
                    String path2 = LocalSongLoader.getInstance().loadLyricText(songId);
                    songList.setLyric(path2);
                } else {
                    if (songList.sourceType == 2) {
                        path = CacheKeys.FileStorage.pathResolver.getLocalChorusPath(songId);
                    } else {
                        path = CacheKeys.FileStorage.pathResolver.getChorusPath(songId);
                    }
                }

                String lrcFilename = decodeSongText(songId, path);
                if (lrcFilename != null) {
                    parseAndShowLrc(songList.getTimestamp(), lrcFilename, null);
                    if (LiveRoomManager.getInstance().isCurrentSinger()) {
                        try {
                            // If the user id is not a number, parseInt throws and the lyric data
                            // is not sent; the lyric is still shown.
                            if (songList.getUserId() != null)
                                seekTime = Integer.parseInt(songList.getUserId());
                            byte[] content = lrcFilename.getBytes("UTF-8");
                            LiveRoomManager.getInstance().sendLyricData(
                                   content, songList.getTimestamp(), seekTime);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }

            } else {
                // The lyric is looked up only when the song has no non-blank lyric of its own.
                if (songList.getLyric() == null
                       || songList.getLyric().trim().length() <= 0) {
                    DataCacheUtil cache = DataCacheUtil.INSTANCE;
                    // The cached lyric file is named after the song id, e.g. "123" becomes
                    // "123.kr".
                    String fileNameString = cache.resolvePath("/" + songId + ".kr");
                    if (cache.fileExists(fileNameString)) {
                        parseAndShowLrc(songList.getTimestamp(),
                               decodeSongText(songId, fileNameString),
                               fileNameString);

                    } else {
                        if (client.downloadLyric(songList, fileNameString)) {
                            parseAndShowLrc(songList.getTimestamp(),
                                   decodeSongText(songId, fileNameString),
                                   fileNameString);

                        } else {

                            // When the download fails, the file is deleted so a partial file is
                            // not taken as cached next time.
                            cache.deleteFile(fileNameString);
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void loadGiftAnimation(String largeGiftUrl,
                                         SVGAImageView imageView, int mediaType) {

        SVGAImageView giftImage = imageView;
        DataCacheUtil cache = DataCacheUtil.INSTANCE;
        String path = cache.getAppImagePath(largeGiftUrl);

        // Media type 1 is played as SVGA; every other type goes through the image loader.
        if (mediaType == 1) {
            SvgaLoader.Companion.loadSvgaWithoutGlide(largeGiftUrl, path, giftImage);
        } else {
            ImageLoader.loadWithCallback(giftImage, largeGiftUrl, path);
        }

    }
    private void hideEmojiPanel() {
        if (!emojiVisible) {

            emojiPanel.setVisibility(View.GONE);

            emojiButton.setImageResource(R.drawable.emojikeyboard);

            if (isKeyboardShown()) {
                hideInputMethod();

            }
            setInputFocused(true);
        }
    }

    private void processPendingMessage() {

        final SongList songList = LiveRoomManager.getInstance()
               .getPlayingSong();

        if (songList == null) {
            return;

        }

        new Thread(() -> playMessageAudio(songList)).start();
    }

    private void handleUserInfoResult(Message message, SongList songList) {
        if (destroyed || message == null) {
            return;
        }

        // Reset happens only when the call succeeded and returned null; after a failed call what
        // stays -1000, so no reset takes place.
        if (message.what == 1 && message.obj == null) {
            resetRoomState();
        }
        UserInfo2 userInfo2 = (UserInfo2) message.obj;

        // The follow button changes only when the fetched user is the owner of the given song.
        if (userInfo2 != null && songList != null && userInfo2.getUserId() != null && songList.getUserId() != null
               && userInfo2.getUserId().equals(songList.getUserId())) {
            if (userInfo2.isLiked()) {
                showFollowedButton(); //followed
            } else {
                showFollowButton(); //follow
            }

        }
    }

    public static void loadUserIcon(String icon, ImageView iconView) {
        String path = DataCacheUtil.INSTANCE.getAppImagePath(icon);
        ImageLoader.Companion.load(iconView, path, icon, R.drawable.user_default_icon);
    }

    private void showHonorTip(String honorName) {

        // The dialog and its text are built once, so later calls keep the first honor name. The
        // minute value is updateTime / 60 with whole-number division, e.g. 300 gives 5.
        if (attentionDialog == null) {
            attentionDialog = new IosAlertDialog(this, null);
            attentionDialog.setTitle(AppUtils.getStringRes(R.string.dia_prompt_str));
            attentionDialog.setButtons(
                   AppUtils.getStringRes(R.string.dia_i_know),
                   AppUtils.getStringRes(R.string.dia_no_prompt_str));
            attentionDialog.setMessage(String.format(
                   AppUtils.getStringRes(R.string.honor_exist_tip),
                   honorName, Long.valueOf(roomInfo.updateTime / 60L)));

            attentionDialog.setListener(which -> onHonorDurationTipChoice(which));

        }

        if (destroyed) {
            return;
        }

        attentionDialog.show();

    }
    private void requestRoomEnter() {

        showLoadingDialog(2, AppUtils.getStringRes(R.string.loading));
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // This blocking call runs on the new thread; the destroyed check that follows
                    // stops results from being posted once the activity is gone.
                    Response response = client.enterRoom(myUserId, userId);

                    if (destroyed) {
                        return;
                    }

                    if (response != null) {
                        Message message = Message.obtain();
                        int type = response.getStatus();
                        // Result codes 0 to 3 become messages 15 to 18, and only code 0 carries
                        // response.getArg() in arg1. Any other code posts nothing.
                        switch (type) {
                            case 0:
                                message.what = 15;

                                message.arg1 = response.getFlags();

                                uiHandler.sendMessage(message);

                                break;

                            case 1:
                                message.what = 16;

                                uiHandler.sendMessage(message);

                                break;

                            case 2:
                                message.what = 17;

                                uiHandler.sendMessage(message);

                                break;

                            case 3:
                                message.what = 18;

                                uiHandler.sendMessage(message);
                                break;

                        }

                    } else {
                        // A null response and a DataFetchException are both reported as message
                        // 16, while a NetworkException is reported as 13.
                        uiHandler.sendEmptyMessage(16);

                    }

                } catch (NetworkException e) {
                    e.printStackTrace();

                    uiHandler.sendEmptyMessage(13);

                } catch (DataFetchException e) {
                    e.printStackTrace();

                    uiHandler.sendEmptyMessage(16);

                }

            }

        }.start();

    }

    private void fetchUserInfo(SongList songList) {
        Message message = Message.obtain();
        message.what = -1000;

        if (client == null) {
            client = new RoomApi();
        }

        try {
            UserInfo2 userInfo2 = client.getRoomMemberInfo(songList.getUserId(),
                   userId);

            // what becomes 1 only if getUserInfo returns without throwing; on any exception it
            // stays -1000 and obj is null.
            message.what = 1;

            message.obj = userInfo2;

        } catch (Exception e) {
            e.printStackTrace();
            message.obj = null;
        }

        runOnUiThread(() -> handleUserInfoResult(message, songList));
    }
    public static void loadAvatar(String avatar, ImageView avatarImage) {
        String path = null;
        // A path from the queue manager is preferred over the cache path; a blank avatar leaves
        // path null.
        if (avatar != null && avatar.trim().length() > 0) {
            path = LiveRoomManager.getInstance().getQueueManager().resolveLevelName(avatar);
            if (path == null || path.trim().length() <= 0) {
                DataCacheUtil cache = DataCacheUtil.INSTANCE;
                path = cache.getAppImagePath(avatar);
            }
        }

        ImageLoader.loadWithCallback(avatarImage, avatar, path);
    }

    private void showExitDialog(final String msg) {

        // Returning early keeps a second exit dialog from opening on top of the first.
        if (exitDialog != null && exitDialog.isShowing()) {
            return;
        }

        if (exitDialog == null) {
            // The dialog is built once and cannot be cancelled or closed by touching outside it;
            // only button 1 finishes the activity.
            exitDialog = new IosAlertDialog(this, new DialogResultListener() {

                @Override
                public void onResult(int which) {
                    switch (which) {
                        case 1:
                            finish();

                            break;
                    }

                }
            });
            exitDialog.setCancelable(false);
            exitDialog.setCanceledOnTouchOutside(false);
        }
        exitDialog.setTitle(AppUtils.getStringRes(R.string.dia_prompt_str));
        exitDialog.setMessage(msg);
        exitDialog.setButtons(AppUtils.getStringRes(R.string.dia_ok_str), null);

        if (destroyed) {
            return;
        }
        exitDialog.show();

    }
    private void joinLiveRoom() {

        LiveRoomManager.getInstance().reenterRoom();
        LiveRoomManager.getInstance().setSystemVolume(getVolumeRatio());
    }

    public void hideTopBar() {
        AppLog.logKlog("hideTopBarDelayed  roomInfoLayout => GONE");

        roomInfoLayout.setVisibility(View.GONE);
        galnoTecSettingsTagView.setVisibility(View.GONE);
    }
    private void sendTextMessage(String text, int type) {
        final GiftMessage msg = new GiftMessage();

        // The id is the user id followed by the time to the second, so two messages sent by one
        // user in the same second get the same id.
        msg.setMsgId(myUserId
               + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis())));

        msg.setSendUserId(myUserId);

        msg.setSendUserName(roomInfo.errorText);

        msg.setType(6);

        msg.setUserId(myUserId);
        msg.setRevUserName(roomInfo.errorText);

        msg.setMsgContent(roomInfo.errorText + ":");

        msg.rMsgSize = type;

        msg.localPath = text;
        msg.flagV = true;
        ArrayList<String> x = new ArrayList<String>();
        x.add(roomInfo.errorText);
        msg.setKeyArrays(x);

        ArrayList<String> properties = new ArrayList<String>();

        // Users on the mic list are shown in red and everyone else in blue; the text triples match
        // the Color values added below.
        if (LiveRoomManager.getInstance().isUserInQueue(myUserId)) {
            properties.add("255|0|0");
        } else {
            properties.add("0|0|255");
        }

        msg.setKeyColorStrings(properties);

        ArrayList<Integer> positions = new ArrayList<Integer>();

        if (LiveRoomManager.getInstance().isUserInQueue(myUserId)) {
            positions.add(Color.RED);
        } else {
            positions.add(Color.BLUE);
        }
        msg.setKeyColorArrays(positions);

        ArrayList<String> array = new ArrayList<String>();

        array.add(myUserId);

        msg.setLinkKeyArrays(array);

        ArrayList<Integer> array3 = new ArrayList<Integer>();

        array3.add(roomInfo.position);

        msg.setUserlvArrays(array3);

        msg.clone();
        runOnUiThread(() -> dispatchMsg(msg));
    }


    private void enqueueGiftView(Bitmap giftImage, String senderName, String giftName, int amount) {
        GiftComboView comboView = null;
        // A combo for the same gift key is moved to the end of the list (swapping with the old
        // last entry) and reused; comboView is null after the loop only when nothing matched.
        for (int i = 0; i < chatMessages2.size(); i++) {
            comboView = chatMessages2.get(i);

            if (comboView.matchesKey(giftName)) {
                Collections.swap(chatMessages2, chatMessages2.size() - 1, i);

                break;
            } else {
                comboView = null;
            }

        }

        if (comboView == null) {

            comboView = new GiftComboView(this, overlayLayout, giftImage, giftName, senderName);

            chatMessages2.add(comboView);

            // When a combo ends, its message is sent on as what 4 and the view is removed from the
            // list before the slots are laid out again.
            comboView.setListener(new ComboListener() {
                @Override
                public void onComboEnd(GiftComboView view, Message message) {
                    if (message != null) {
                        message.what = 4;
                        uiHandler.sendMessage(message);
                    }
                    chatMessages2.remove(view);
                    updateWindowSlots();
                }
            });
        }
        comboView.show(amount);
        updateWindowSlots();
    }







    /**
     * Returns false whenever a dialog is shown in place of leaving. The chorus confirmation is
     * checked first, then the honor tip, which shows until the preference turns it off.
     */
    private boolean tryLeaveRoom() {

        if (canShowChorus()) {
            showConfirmDialog(1,
                   AppUtils.getStringRes(R.string.leave_live));

            return false;
        }
        SongInfo2 selfSong = LiveRoomManager.getInstance().findSongWithMembers(myUserId);
        if (selfSong != null
               && PrefsHelper.getBooleanPref("KURO_OK_IS_SHOW_HONOR_DURATION_TIP2", true)) {
            showHonorTip(selfSong.getSongName());
            return false;
        }

        // A user still in the queue removes their own song first rather than exiting the room at
        // once.
        if (LiveRoomManager.getInstance().isUserInQueue(myUserId)) {
            onSongRemoved(currentSong.getTimestamp(), myUserId);

        } else {
            exitRoom();
        }

        return true;
    }

    private void updateSongOwnerView(QueueSong song) {
        if (song == null || myUserId == null) return;

        // myUserId must be numeric, otherwise parseLong throws.
        if (song.userId == Long.parseLong(myUserId)) {
            if (dividerView != null) dividerView.setVisibility(View.VISIBLE);
            if (badgeImage != null) badgeImage.setVisibility(View.GONE);
        }
    }

    private void showPopup(int count) {

        if (popupWindow == null) {
            // The dialog is created once; the gold count is updated before every show.
            popupWindow = new GoldLackDialog(this, this);

        }

        popupWindow.setGoldCount(count);
        popupWindow.show();
    }



    private void exitRoom() {
        LiveAdLoader loader = this.adPointHelper;
        if (loader != null) {
            loader.reset();
            this.adPointHelper = null;
        }
        LeadSongManager.Util.getInstance().release();
        Scoreboard.Companion.getInstance().reset();
        // finish() is called here only when the room was never started or leaveRoom() returns
        // false.
        if (LiveRoomManager.getInstance().isStarted()) {
            if (!LiveRoomManager.getInstance().leaveRoom()) {

                finish();
            }
        } else {
            finish();
        }
    }

    private void onMuteClick(View view) {
        // Clicks less than 500 ms after the last accepted one are dropped; only accepted clicks
        // move the timestamp forward.
        if (System.currentTimeMillis() - lastClickTime < 500) {
            return;
        } else {
            lastClickTime = System.currentTimeMillis();
        }

        // The new state is stored on the current song and sent to LiveRoomManager, so all three
        // stay the same.
        boolean next = !micEnabled;
        micEnabled = next;
        currentSong.setEnabled(next);
        LiveRoomManager.getInstance().setLinkMicSwitch(currentSong.getTimestamp(), micEnabled);
    }

    private int touchSlop;
    private int minFlingDistance;
    private int minFlingVelocity;

    public final int maxSeats;

    private int challengeTime = 0;

    private boolean isLandscape;
    private LinearLayout layoutLiveRoomBottom;
    private RelativeLayout scrollLayout;
    private View banner4;

    private WelfareApi audioPlayer;

    private UserInfoDialog giftPanel2;

    private RelativeLayout scrollLayout2;
    private LinearLayout layoutGiftContainer;

    private AttentionHelper chatDialog;
    private Handler mainHandler2;
    // 礼物发送
    private GiftSender giftDialog;
    private IosAlertDialog chatPopup;
    // 表情选择界面
    private View emojiPanel2;
    private PasswordDialog chatAdapter3;
    private ArrayList<GiftSvgaView> giftQueue;
    private boolean isAudioOnly;


    /**
     * 切换底部表情键盘
     */
    private void showEmojiKeyboard() {
        cacheSubLayoutHeight();
        showChatLayout();
        // inputHidden stays true while the emoji panel is in use. resetChatState clears it.
        inputHidden = true;
        emojiButton.setImageResource(R.drawable.emojiface);
        // The input manager is fetched on first use and kept.
        if(inputMethodManager == null){
            inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        // The input needs focus before showSoftInput, or the keyboard will not open.
        messageInput.requestFocus();
        inputMethodManager.showSoftInput(messageInput, 0);
        emojiPanel2.setVisibility(View.VISIBLE);
    }


    private Animation getSeatAnimation(int from, int to){
        // X offsets are (index - 1) * previousTab. When the target is 6 and there is no extra tab,
        // the target is shifted one slot left. Example: previousTab = 100, from 2 to 6 gives 100 →
        // 400 without the extra tab and 100 → 500 with it.
        Animation translate = (to == 6) ?
                (hasExtraTab ?
                        (new TranslateAnimation((from - 1) * previousTab, (to - 1) * previousTab, 0f, 0f)):
                        (new TranslateAnimation((from - 1) * previousTab, (to - 2) * previousTab, 0f, 0f))) :
                (new TranslateAnimation((from - 1) * previousTab, (to - 1) * previousTab, 0f, 0f));
        return translate;
    }

    /**
     * 私聊消息的内容、关键字、颜色和链接设置
     */
    private void prepareChatMessage(GiftMessage news) {
        // Parsed text is used when it is non-empty, with raw content as the fallback. Every "[语音]"
        // marker is then removed.
        String content = "[私聊]" + (news.getParsedText().length() > 0 ? news.getParsedText() :
                news.getMsgContent());
        String newContent = content.contains("[语音]") ? content.replaceAll("\\[语音\\]", "") : content;
        news.setMsgContent(newContent);
        // Keywords, colors and link ids are matched by index. Index 0 is always "[私聊]" in red with
        // no link.
        ArrayList<String> keyword = new ArrayList<>();
        // For the user's own message, only the sender name follows the tag. Otherwise both the
        // sender and the receiver names follow it.
        if((myUserId !=null && myUserId.equals(news.getUserId()))){
            keyword.add("[私聊]");
            keyword.add(news.getSendUserName());
        }else {
            keyword.add("[私聊]");
            keyword.add(news.getSendUserName());
            keyword.add(news.getRevUserName());
        }
        news.setKeyArrays(keyword);
        ArrayList<Integer> keywordColors = new ArrayList<>();
        // The sender name is red when the sender is on the mic list and blue when not. The
        // receiver gets the same color rule only when myUserId is set and differs from the
        // message's user id.
        keywordColors.add(Color.RED);
        if(LiveRoomManager.getInstance().isUserInQueue(news.getSendUserId())){
            keywordColors.add(Color.RED);
        }else {
            keywordColors.add(Color.BLUE);
        }
        if((myUserId !=null && !myUserId.equals(news.getUserId()))){
            if(LiveRoomManager.getInstance().isUserInQueue(news.getSendUserId())){
                keywordColors.add(Color.RED);
            }else {
                keywordColors.add(Color.BLUE);
            }
        }
        news.setKeyColorArrays(keywordColors);
        // For the user's own message, the sender name links to the sender id. Otherwise the sender
        // name has no link and the receiver name links to news.getUserId().
        ArrayList<String> uidList = new ArrayList<>();
        try {
            uidList.add(null);
            if((myUserId !=null && myUserId.equals(news.getUserId()))){
                uidList.add(news.getSendUserId());
            }else {
                uidList.add(null);
                uidList.add(news.getUserId());
            }
        }catch (Exception e){
        }
        news.setLinkKeyArrays(uidList);
    }



    /**
     * 聊天页面
     */
    private void showChatLayout() {
        if (dialogShowing) {
            banner4.setVisibility(View.VISIBLE);
        }
        bottomBarLayout.setVisibility(View.GONE);
        inputPanel.setVisibility(View.VISIBLE);
    }

    // 按需创建
    private AttentionHelper getChatDialog() {
        // Created on first use and reused afterwards.
        if (chatDialog == null) {
            chatDialog = new AttentionHelper(this, this, myUserId);
        }
        return chatDialog;
    }

    /** Ends the busy state that startProgressAnimation set, so the next call animates again. */
    private void clearPendingFlag() {
        isAudioOnly = false;
    }

    // 只在未进行时启动一次进度动画
    private void startProgressAnimation(View view) {
        // isAudioOnly acts as a busy flag here. The bar fills to 100 over 3000 ms, and the delayed
        // clear is queued 100 ms after that. While the flag stays set, further calls do nothing.
        if(!isAudioOnly){
            isAudioOnly = true;
            progressBar.setProgress(100, 3000L);
            mainHandler2.postDelayed(() -> clearPendingFlag(), 3100L);
        }
    }

    private void applyMicState(UserInfo2 info, boolean isMute) {
        if (AccountDbManager.getInstance().getCurrentUserId().equals(info.getUserId())) {
            LiveRoomManager.getInstance().onYoutubeStateChanged(true, info.getUserId());
            // The mic is muted only when the user is the current user and isMute is false. Both
            // branches report the state change for that user id.
            if (!isMute) {
                LiveRoomManager.getInstance().muteMic();
            }
        } else {
            LiveRoomManager.getInstance().onYoutubeStateChanged(true, info.getUserId());
        }
    }

    //滚动到最后一条消息
    private void scrollToLastChatItem() {
        AppLog.logKlog("-------> showListViewLastItem scrollToPosition");
        if(recyclerView != null){
            // Scrolling is skipped when the list is null or empty, since there is no last index.
            if(!(chatMessages == null || chatMessages.size() <= 0)){
                recyclerView.scrollToPosition(chatMessages.size() - 1);
            }
        }
    }


    private int getScrollOffset() {
        int remaining = 0;
        if (chorusEnabled) {
            if (!LiveRoomManager.getInstance().isCurrentSinger()
                    && !(LiveRoomManager.getInstance().getElapsed() > 0)) {
                return 0;
            }
            // Remaining time is challengeTime + maxCount - elapsed, and never drops below 0.
            // Example: 30 + 60 - 75 = 15. It is 0 when chorus is off, or when this user is not the
            // singer and nothing has elapsed yet.
            int offset = challengeTime + roomInfo.maxCount - LiveRoomManager.getInstance().getElapsed();
            if (offset >= 0) {
                remaining = offset;
            }
        }
        return remaining;
    }

    private void addChatOffset(int score) {
        // Offsets add up across calls and the countdown is refreshed at once.
        challengeTime += score;
        updateCountdown();
    }



    private void openWebViewPanel(){
        (webViewController = liveAgreementDialog = new LiveAgreementDialog(this,roomInfo.retryLimit,
                isClosed -> closeWebViewAndReset(isClosed))).show();
    }

    // 按屏幕宽度计算歌词区高度
    private int getMicRowHeight() {
        // Height = (screen width - 2 × 10dp) / 7 × 3 + 110dp. Integer division happens before the
        // multiply. Example: width 1080 at 3x density gives 1020 / 7 = 145, × 3 = 435, + 330 =
        // 765px.
        return (DimenUtils.getScreenWidth(this) - DimenUtils.dpToPx(this, 10.0F) * 2) / 7 * 3
                + DimenUtils.dpToPx(this, 110.0F);
    }



    private void removeMessageFromList(Message message, GiftMessage msg) {
        if (message != null) {
            message.what = 4;
            uiHandler.sendMessage(message);
        }
        if (msg != null) {
            // Only the first view that matches the gift id is removed. The break stops the loop
            // right after the removal, so no index is skipped.
            for (int i = 0; i < giftQueue.size(); i ++){
                GiftSvgaView svgaView = giftQueue.get(i);
                if(svgaView.matchesGift(msg.getGiftId())){
                    giftQueue.remove(svgaView);
                    break;
                }
            }
            removeMsgById(msg.getGiftId());
        }
    }

    /**
     * 气泡消息接收礼物界面的跳转
     */
    private void handleGiftClick(GiftMessage msg) {
        if (msg == null) {
            return;
        }
        if (msg.getType() == 2 || msg.getType() == 1000) {
            boolean useStandardRow = true;
            JSONObject jsonObject = msg.otherMsgContent;
            if (jsonObject != null) {
                try {
                    // isTryGift == 1 marks a trial gift, and clicks on it are ignored. If reading
                    // the field fails, the click is handled as a normal gift.
                    if (JsonUtil.getJsonInt(jsonObject, "isTryGift") == 1) {
                        useStandardRow = false;
                    } else {
                        useStandardRow = true;
                    }
                } catch (Exception ef) {
                    ef.printStackTrace();
                }
                // 试听阶段不响应点击
                if (!useStandardRow) {
                    return;
                }
            }
            SongList song = LiveRoomManager.getInstance().getPlayingSong();
            // A gift is sent only when a song is playing and has both a user id and a description.
            // The sender is created once and then reused.
            if(song != null && song.getUserId() != null && song.getDescription() != null){
                SongInfo2 kNowSingInfo = LiveRoomManager.getInstance().findSeatById(song.getTimestamp());
                if (giftDialog == null) {
                    giftDialog = new GiftSender(this, roomInfo, null, false,  false, null);
                }
                String name = song.getUserId();
                String songName = song.getDescription();
                giftDialog.setSongTarget(name, songName, kNowSingInfo);
                giftDialog.onGiftSelected(msg.getGiftId(),msg.getType());
            }
        }else if(msg.getType() == 5){
            int level = 0;
            // The first level in the list is used. With no list or an empty list, the level is 0.
            if(msg.getUserlvArrays() != null && msg.getUserlvArrays().size() > 0){
                level = msg.getUserlvArrays().get(0);
            }
            showPhotoPreview(msg.getCurrUserCarInfo(), msg.getSendUserId(), level, null, 2);
        }
    }



    private void showAudioSettings() {
        if (giftPanel == null) {
            giftPanel = magicDialog = new MagicDialog(this,new MagicDialogListener() {
                @Override
                public void onSeekChanged(int progress, int type) {
                    if (type == 1) {
                        // Slider progress 0..100 maps to volume 0.0..1.0. Example: 50 gives 0.5.
                        accompanyVolume = (float)(progress * 1. / 100);
                        LiveRoomManager.getInstance().setAccompanyVolume(accompanyVolume);
                    } else if (type == 2) {
                        micVolume = (float)(progress * 1. / 100);
                        LiveRoomManager.getInstance().setMicVolume(micVolume);
                        AudioVolumeController.factory.setVolume(micVolume);
                    } else if (type == 3) {
                        micVolume2 = (float) (progress * 1. / 100);
                        LiveRoomManager.getInstance().setReverbVolume(micVolume2);
                    } else if (type == 4) {
                        // Progress is offset by 5 to give a signed key shift. Example: progress 7
                        // gives +2 and progress 3 gives -2.
                        equalizerMode = progress - 5;
                        LiveRoomManager.getInstance().setKeyShift(equalizerMode);
                    }
                }

                @Override
                public void onErSetChanged(int progress) {
                    LiveRoomManager.getInstance().setPhoneMonitorOn(progress == 1);
                    if(AudioVolumeController.factory.getInstance().isEnabled()){
                        AudioVolumeController.factory.getInstance().setKaraoke(progress == 1);
                    }
                }

                @Override
                public void onHuaweiSwitched(int state) {
                    IosAlertDialog alertDialog = new IosAlertDialog(LiveMainActivity.this,new DialogResultListener(){
                        @Override
                        public void onResult(int slotId) {
                            // Both buttons refresh the switch, so it shows the real mode whether
                            // the change was confirmed or cancelled.
                            if (slotId == 1) {
                                if(state == 1){
                                    AudioVolumeController.factory.getInstance().enable();
                                }else {
                                    AudioVolumeController.factory.getInstance().reset();
                                }
                                if(giftPanel != null){
                                    giftPanel.refreshHuaweiSwitch();
                                }
                            }else {
                                if(giftPanel != null){
                                    giftPanel.refreshHuaweiSwitch();
                                }
                            }
                        }
                    });
                    alertDialog.setTitle(AppUtils.getStringRes(R.string.dia_warm_prompt));
                    // A state other than 0 or 1 leaves the message unset.
                    if(state == 1){
                        alertDialog.setMessage("开启华为专享模式，暂不支持调节美声");
                    }else if(state == 0){
                        alertDialog.setMessage("您确定要关闭华为专享模式吗？");
                    }
                    alertDialog.setButtons("确定", "取消");
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.show();
                }

                @Override
                public void onTrackingStop() {
                    // The full set of values is applied together only when the user stops
                    // dragging, not on every seek step.
                    LiveRoomManager.getInstance().applyMagicValue(
                            new MagicValue(accompanyVolume, micVolume,  micVolume2, equalizerMode,
                                    lastTouchY, false));
                }
            });
        }
        if (giftPanel != null) {
            SongInfo2 nowSong = LiveRoomManager.getInstance().getCurrentRoomSong();
            // For a song with video, the panel shows only when isBackUpsSong is 1. For any other
            // song it always shows.
            if(nowSong != null && nowSong.hasVideo()){
                giftPanel.setPanelVisible(nowSong.isBackUpsSong == 1);
            }else {
                giftPanel.setPanelVisible(true);
            }
            giftPanel.setHeadset(isLandscape);
            giftPanel.setValues(accompanyVolume, micVolume,  micVolume2, equalizerMode);
            giftPanel.show();
        }
    }

    /**
     * 获取功能按钮的费用信息
     * 钻石 or 金币
     */
    private String getFeeText() {
        String cost = roomInfo.groupId + "";
        // 0是金币，1是钻石
        if (roomInfo.sortOrder == 0) {
            cost += AppUtils.getStringRes(R.string.coin_str);
        } else if (roomInfo.sortOrder == 1) {
            cost += AppUtils.getStringRes(R.string.diamond_str);
        }
        return String.format(AppUtils.getStringRes(R.string.live_need_fee), cost);
    }

    private void sendMessageToHandler(Message message, GiftMessage msg) {
        if (message != null) {
            message.what = 4;
            uiHandler.sendMessage(message);
        }
    }

   private void loadSongDetail(Score score) {
        showLoadingDialog(4, AppUtils.getStringRes(R.string.please_waiting));
        // The request runs on a worker thread, and results reach the UI only as handler messages:
        // 25 on success, 24 on failure and 13 on NetworkException.
        new Thread() {
            @Override
            public void run() {
                try {
                    if (audioPlayer == null) {
                        audioPlayer = new WelfareApi();
                    }
                    Progress errStatus = audioPlayer.consumeDiamondCoin(score.getRank(), score.getBonus());
                    // This check comes after the blocking call so that no messages are posted once
                    // the activity is destroyed.
                    if (destroyed) {
                        return;
                    }
                    if (errStatus != null && errStatus.getCurrent() == 0) { // 成功
                        MessageManager.getInstance().setStatus(AccountDbManager.getInstance().getCurrentUserId(), errStatus.getRetries());
                        MessageManager.getInstance().setMsgCount(AccountDbManager.getInstance().getCurrentUserId(), errStatus.getPending());
                        Message message = Message.obtain();
                        message.what = 25;
                       // arg1 carries the rank when it is positive, and the bonus otherwise.
                       message.arg1 = score.getRank() > 0 ? score.getRank() : score.getBonus();
                        message.arg2 = score.getWeight();
                        uiHandler.sendMessage(message);
                    } else {
                        Message message = Message.obtain();
                        message.what = 24;
                        message.obj = errStatus != null ? errStatus.getStatus() : null;
                        uiHandler.sendMessage(message);
                    }
                } catch (NetworkException e) {
                    e.printStackTrace();
                    uiHandler.sendEmptyMessage(13);
                }
            }
        }.start();
    }

    private void updateMicView() {
        if(roomInfo == null){
            return;
        }
        // The dialog is built once with the entries from the first roomInfo. Later calls only
        // rebind the other values.
        if (atSuggestPopup == null) {
            atSuggestPopup = popup = new MoreMenuDialog(this, this, roomInfo.entries);
        }
        atSuggestPopup.bind(roomInfo.weight,chatHelper2.getRemainingMillis(), roomInfo.helpText);
        atSuggestPopup.roomName = roomInfo.extra;
        atSuggestPopup.serverRegion =roomInfo.retryCount;
        atSuggestPopup.show(roomInfo.key);
    }



    /**
     * 按歌曲 key 查找麦序歌曲
     */
    private PrivateChat findSongByKey(String kFriendInfoKey) {
        PrivateChat songExtra = null;
        // A null or blank key, or an empty queue, returns null. Otherwise the first song whose id
        // matches is returned.
        if (kFriendInfoKey != null && kFriendInfoKey.trim().length() != 0
                && queueSongs != null && queueSongs.size() > 0) {
            for (int i = 0; i < queueSongs.size(); i++) {
                if (kFriendInfoKey.equals(queueSongs.get(i).getSongId())) {
                    songExtra = queueSongs.get(i);
                    return songExtra;
                }
            }
        }
        return songExtra;
    }

    private void resetChatState() {
        hideEmojiPanel2();
        showChatInput();
        inputHidden = false;
        // The scoreboard is expanded again only if it is still shown.
        if(scoreboardController != null && Scoreboard.Companion.getInstance().isShown()){
            scoreboardController.setExpanded(true);
        }
    }

    //打开私聊界面操作
    private boolean openPrivateChat(String uid, String roomId, String userAge, int retryCount, String roomName) {
        // Chatting with yourself is refused and returns false.
        if (myUserId != null && myUserId.equals(uid)) {
            showPromptDialog(AppUtils.getStringRes(R.string.live_room_chat_none_self));
            return false;
        }
        // A blank roomName leads to the old-version prompt instead of opening the chat.
        if (roomName != null && roomName.trim().length() > 0) {
            Activity topActivity = ActivityStackManager.getInstance().getTopActivity();
            if(topActivity == this){
                topActivity = this;
            }
            // The chat opens from whichever activity is on top of the stack.
            LivePrivateChatActivity.start(topActivity, dialogShowing, roomInfo.errorText,
                    roomInfo.position, uid, roomId, userAge, retryCount);
            return true;
        } else {
            showPromptDialog(String.format(AppUtils.getStringRes(R.string.live_room_chat_private_old_version), userAge));
        }
        return false;
    }



    private void showPromptDialog(String msg) {
        // Any earlier prompt is dismissed first, so only one is ever open.
        if (chatPopup != null) {
            chatPopup.dismiss();
            chatPopup = null;
        }
        if (chatPopup == null) {
            Activity topActivity = ActivityStackManager.getInstance().getTopActivity();
            if(topActivity == this){
                topActivity = this;
            }
            chatPopup = new IosAlertDialog(topActivity,
                    slotIndex -> onIndexIgnored(slotIndex));
        }
        chatPopup.setTitle(AppUtils.getStringRes(R.string.dia_prompt_str));
        chatPopup.setMessage(msg);
        chatPopup.setButtons(AppUtils.getStringRes(R.string.dia_ok_str), null);
        // A prompt is never shown once the activity is destroyed, because a dialog can't attach to
        // a finished activity.
        if(destroyed){
            return;
        }
        chatPopup.show();
    }

    /**
     * 获取当前房间内的麦位数
     */
    private int getMicCount() {
        // The count is 4, or 5 with the extra tab, plus 1 when desc is non-blank, so it ranges
        // from 4 to 6.
        int retryError = hasExtraTab ? 5 : 4;
        if (roomInfo != null && roomInfo.desc != null && roomInfo.desc.trim().length() > 0) {
            retryError ++;
        }
        return retryError;
    }


    // 按歌词区高度调整布局边距
    private void updateLayoutMargins(boolean isPlaying) {
        micRowHeight = getMicRowHeight();
        RelativeLayout.LayoutParams layoutOne = (RelativeLayout.LayoutParams)
                scrollLayout.getLayoutParams();
        LinearLayout.LayoutParams layoutTwo = (LinearLayout.LayoutParams)
                chatContainer.getLayoutParams();
        // While playing, the scroll layout moves up by the row height and the chat container gains
        // the same bottom margin. When not playing, both are restored and the animation layout's
        // margins are zeroed.
        if (isPlaying) {
            layoutOne.topMargin = baseTopMargin - micRowHeight;
            layoutTwo.bottomMargin = micRowHeight;
        } else {
            layoutOne.topMargin = baseTopMargin;
            layoutTwo.bottomMargin = 0;
            if(animationLayout != null){
                RelativeLayout.LayoutParams layoutParams =
                        (RelativeLayout.LayoutParams) animationLayout.getLayoutParams();
                layoutParams.setMargins(0, 0, 0, 0);
                animationLayout.setLayoutParams(layoutParams);
            }
        }
        chatContainer.requestLayout();
    }



   /**
    * Lyric types 0, 1 and 6 are parsed as format 0, types 2 and 5 with their own type, type 3 is
    * kept as static text in coverFilePath, type 4 only sends message 21, and any other type does
    * nothing. A non-null parser or a non-blank coverFilePath means this song's lyrics are already
    * loaded, so repeat calls return early.
    */
   private void parseAndShowLrc(long kSingId, String lrcS, String lrcPath) {
        try {
            AppLog.logKlog("lrc:" + lrcS);
            SongList kSing = LiveRoomManager.getInstance().getPlayingSong();
            if (kSing == null) {
                return;
            }
            AppLog.logKlog("parserAndShowLrc 1 lrcType:" + kSing.getPageSize() +
                    " kFriendInfoKey:" + kSing.getTimestamp() + " songKeyId:" + kSingId);
            if (kSing.getPageSize() == 3) {
                kSing.setPageSize(LocalSongLoader.getInstance().lyricFormatOf(lrcS));
            }
            AppLog.logKlog("parserAndShowLrc 2 lrcType:" + kSing.getPageSize());
            int lrcType = kSing.getPageSize();
            boolean flag = false;
            switch (lrcType) {
                case 0:
                case 1:
                case 6: {
                    if (giftPanel3 != null) {
                        return;
                    }
                    giftPanel3 = new LyricTextParser();
                    giftPanel3.load(lrcS, 0);

                    // The playing song may have changed while parsing ran. If its timestamp no
                    // longer matches kSingId, the result is dropped and the parser is cleared so
                    // the next song can load.
                    if (kSing.getTimestamp() != kSingId) {
                        giftPanel3 = null;
                        return;
                    }
                    LyricSentence[] sentences = giftPanel3.getLines();
                    if (sentences != null) {
                        // The flag passed to setLyrics is true only when the current user is the
                        // singer and the lyric type is 0.
                        if (kSing.getUserId().equals(myUserId) && kSing.getPageSize() == 0) {
                            flag = true;
                        }
                        LiveRoomManager.getInstance().setLyrics(sentences, flag);
                        if (kSing.getUserId().equals(myUserId)) {
                            LiveRoomManager.getInstance().analyzeSong(kSing);
                        }
                    }
                    uiHandler.sendEmptyMessage(8);
                    if (lrcView != null) {
                       // Views are updated through runOnUiThread because this method may run off
                       // the main thread.
                       runOnUiThread(() -> showLyric());
                    }
                    return;
                }
                case 2:
                case 5: {
                    if (giftPanel3 != null) {
                        return;
                    }
                    giftPanel3 = new LyricTextParser();
                    giftPanel3.load(lrcS, kSing.getPageSize());

                    if (kSing.getTimestamp() != kSingId) {
                        giftPanel3 = null;
                        return;
                    }
                    LyricSentence[] sentences = giftPanel3.getLines();

                    if (sentences != null) {
                        LiveRoomManager.getInstance().setLyrics(sentences, false);
                        // Only the singer's client saves the raw lyric text under the song id and
                        // binds it to the song.
                        if (kSing.getUserId().equals(myUserId)) {
                            LiveRoomManager.getInstance().cacheLyrics(lrcS, kSingId + "");
                            LiveRoomManager.getInstance().analyzeSong(kSing);
                        }
                    }

                    uiHandler.sendEmptyMessage(8);
                    if (mulLrcView != null) {
                        runOnUiThread(() -> showChorusLyric(kSing));
                    }
                    return;
                }
                case 3: {
                    if(coverFilePath != null && coverFilePath.trim().length() > 0){
                        return;
                    }
                    coverFilePath = lrcS;
                    if (kSing.getTimestamp() != kSingId) {
                        coverFilePath = null;
                        return;
                    }
                    if(coverFilePath != null && coverFilePath.trim().length() > 0){
                        uiHandler.sendEmptyMessage(8);
                        if (staticLrcView != null) {
                            runOnUiThread(() -> showStaticLyric());
                        }
                    }
                    return;
                }
                case 4:{
                    uiHandler.sendEmptyMessage(21);
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // 解析错误
            giftPanel3 = null;
            if(!LiveRoomManager.getInstance().isCurrentSinger()){
                DataCacheUtil.INSTANCE.deleteFile(lrcPath);
            }
        }
    }
    private RelativeLayout roomHeadLayout;
    private int emojiTab;
    private int hiddenState;
    private int orderedTab;
    private int honorTab;
    private IosAlertDialog confirmDialog;
    private boolean adapterReady;
    private Animation showTopBarAnim;
    private View emptyView2;
    private LinkMicrophoneFragment pagerAdapter;
    private boolean chatFocused;
    private RoomRoundProgressBar progressBar2;
    private boolean isScrollBlocked;
    private boolean isEmojiVisible;
    public HostModeListener lrcSender;
    private Dialog warmDialog;
    private boolean autoRefreshed;
    private boolean isLiveEnded;
    private BgmDialog bgmDialog7;
    private DanceEffect danceEffect;
    private FlowerEffect flowerEffect;
    private Runnable hideControlsTask;
    private Runnable delayTask;
    private boolean isDelayed;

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

    /**
     * Hides and drops focus only if the panel was showing. The flag ends false either way.
     */
    private void hideEmojiPanel2() {
        emojiButton.setImageResource(R.drawable.emojiface);
        if (emojiShowing) {
            if (emojiPanel != null) {
                emojiPanel.setVisibility(View.GONE);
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
                            result = DataCacheUtil.INSTANCE.readLrcText(filePath, "GB2312");
                            break;
                        case 2:
                        case 3:
                        case 5:
                            result = DataCacheUtil.INSTANCE.readLrcText(filePath, "UTF-8");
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
                    loadLiveInfo();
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
     * Order matters. chatHelper is created with the activity; its listener is assigned here. Views
     * are bound in initViews before the title, voice chat and emoji setup use them. userId is null
     * when the intent lacks "INTENT_DATA".
     */
    private void initComponents() {
        pageIndexB = DeviceInfo.getStatusBarHeight(this);
        lrcSender = new HostModeListener(this);
        lrcSender.setListener(song -> updateSongOwnerView(song));
        bgmController = chatPanelController = videoController = new ChatPanelController(this);
        chatHelper2 = rewardPresenter = rewardPopupPresenter = new RewardPopupPresenter(this, this);
        liveUiHelper = playerPanel = new LivePlayerPanel(this);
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
        loadData();
    }

    /**
     * One emoji helper serves both the panel fragment and the emotion callback, so the keys that
     * the panel reports reach the input box.
     */
    private void initEmojiViews() {
        if (emojiSelectListener == null) {
            emojiSelectListener = new EmojiSelectListener();
        }
        chatEmojiHelper = emojiSelectListener;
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
        updateInputPanelDelayed(false);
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
    private void showScoreboard() {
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
                if (song.queueType == SongInfo2.QueueSingType.QueueSingType_Present.getValue()) {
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
                    hideControlsTask = hideTopBarTask = () -> hideTopBar();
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
        roundProgressBar.setProgress(0);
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
            if (currentSong.queueType == SongInfo2.QueueSingType.QueueSingType_Present.getValue()) {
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
        if (LiveRoomManager.getInstance().isLinkMicUser()) {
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
            if (chatAdapter != null) {
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
                mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                messageList.setLayoutManager(mLayoutManager);
                messageList.setAdapter(chatAdapter);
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
            listAdapter = new MessageAdapter(chatMessages, this, messageList, this, LiveRoomManager.getInstance().getQueueManager());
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
    public void onWcRefresh() {
        try {
            AppLog.logChunked("scoreboard", "refreshScoreboardState() ktvScoreboardLayout:" +
                    contentContainer + "\r\nstate=" + Scoreboard.Companion.getInstance().getState());

            if (Scoreboard.Companion.getInstance().getState() == ScoreboardState.Opened) {
                showScoreboard();
            } else if (Scoreboard.Companion.getInstance().getState() == ScoreboardState.Closed) {
                closeScoreboard();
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
                            lrcView.setScrollPosition(currentIndex);
                        }
                        lrcView.refresh();
                    }
                    break;
                case 2:
                case 5:
                    if (mulLrcView != null) {
                        if (currentIndex != -1) {
                            mulLrcView.updateCurrentLine(currentIndex);
                        }
                        mulLrcView.refreshView();
                    }
                    break;
                case 3:
                    if (staticLrcView != null) {
                        staticLrcView.refreshView();
                    }
                    break;

            }
        }
    }
    private EmojiPanelFragment emojiFragment;
    private EmojiSelectListener emojiSelectListener;
    private int badgeSize;
    private int previewSize;
    private int pollInterval;
    private int updateDelay;
    private ImageView collectionIcon;
    private float score;
    private FloatingScoreView talentView;
    private SwipeToLoadLayout mSwipeToLoadLayout;
    private View emptyTabHead;//公屏消息
    public HonorListAdapter authSongAdapter;
    public SeatAdapter songQueueAdapter;
    private LinkMicAdapter channelAdapter;
    private LiveRankAdapter fansAdapter;
    private ArrayList<GiftMessage> pubMessageList;//公屏消息
    private ArrayList<PrivateChat> queueSongList;
    private EditText editText;
    private LiveChallengeTimeView chorusTimeView;
    private ImageView singerIcon;
    private TextView songName;
    private ImageView soundWaveImageView;
    private TextView singer;
    private ImageView songTagIcon;
    private boolean chorusIsPresent;
    private ImageView tabIndicator;
    private View mOpenListLayout;
    private View emojiPanelView;
    private WebViewController webViewDialog;
    private RelativeLayout rootView;
    private ChatPanelController videoController;
    private List<MediaRef> _giftList;
    private boolean isAdShow;
    private LiveRoomBottomGiftView liveRoomBottomGiftViewShow;
    private View testRequestView;
    private boolean isOptimizing;
    private boolean isSwitchChorus;
    private boolean isControlsVisible;
    private boolean isTimerRunning;
    private Handler hideHandler;
    // After the tab switch animation, the chosen tab's list, head and bars are shown.
    private final Runnable hideRunnable = this::showTabView;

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

    private void loadCoverImage(String avatar_url) {
        // Does nothing once the activity is destroyed or paused, or for a null or blank url.
        if (destroyed || !resumed || avatar_url == null || avatar_url.trim().length() <= 0 || !isActivityValid()) {
            return;
        }

        DataCacheUtil dataCacheUpload = DataCacheUtil.INSTANCE;
        String md5 = dataCacheUpload.md5Url(avatar_url);
        // The cache file name is the md5 of the url, so the same avatar url always maps to the
        // same local file.
        String localPath = CacheKeys.getAvatarDir() + "/" +md5;
        //如果本地图片存在，直接显示
        Bitmap bm = LiveRoomManager.getInstance().getAvatarBitmap(localPath);
        if (bm == null) {
            // On a cache miss the file is only downloaded; this call shows nothing.
            dataCacheUpload.downloadAsync(avatar_url, localPath);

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
        coverView.setImageResource(R.drawable.user_default_icon);
        coverView.setImageDrawable(null);
        songNameView.setText(R.string.live_room_no_song);
        singerNameView.setText(R.string.live_room_no_singer);
        likeIcon.setVisibility(View.GONE);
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
            loginLauncher.putExtra("start_activity_state", Boolean.TRUE);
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
            IosAlertDialog dialog = new IosAlertDialog(activity, which -> openLiveRoom(activity, sourceKey, which));
            dialog.setTitle(AppUtils.getStringRes(R.string.dia_warm_prompt));
            dialog.setMessage(AppUtils.getStringRes(R.string.live_room_center_check_tip));
            dialog.setButtons(AppUtils.getStringRes(R.string.dia_ok_str), AppUtils.getStringRes(R.string.dia_cancel_str));
            dialog.show();
        } else {
            LiveActivity.Companion.startLive(activity, sourceKey);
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

            showSongInfo(this.userId, user);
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
            Scoreboard.Companion.getInstance().refreshSeats();
        }
        dispatchMsg(msg);
        setSwipeEnabled(!canShowChorus());
        onWcRefresh();
    }

    public void saveTopBarState() {
        AppLog.logKlog("saveTopBarState()");
        if(canShowChorus()){
            topBarShowPending = true;
        }
        topBarLocked = true;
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

    /** An empty host list ends the optimization run the same way. */
    @Override
    public void onHostListEmpty(String msg) {
        onAllTestsFinished();
    }

    /**
     * The room is entered: the input, gift and menu buttons work again (onDisConnected clears
     * the flag). connected is left to onUserListUpdated, which dismisses the loading dialog when
     * it first sets it.
     */
    @Override
    public void onEnterSuccess() {
        enterFinished = true;
    }

    // The room manager hands these messages over for the chat list, as onUserMuted does.
    @Override
    public void onUserFollowed(GiftMessage message) {
        dispatchMsg(message);
    }

    @Override
    public void onUserMicOn(GiftMessage message) {
        dispatchMsg(message);
    }

    @Override
    public void onUserAdded(GiftMessage message) {
        dispatchMsg(message);
    }

    @Override
    public void onUserRemoved(GiftMessage message) {
        dispatchMsg(message);
    }

    @Override
    public void onUserUnlocked(GiftMessage message) {
        dispatchMsg(message);
    }

    @Override
    public void onUserKicked(GiftMessage message) {
        dispatchMsg(message);
    }

    @Override
    public void onUserBanned(GiftMessage message) {
        dispatchMsg(message);
    }

    @Override
    public void onSeatLocked(GiftMessage message, SongInfo2 response) {
        dispatchMsg(message);
    }

    @Override
    public void onGiftSent(GiftMessage message, UserInfo2 userInfo) {
        dispatchMsg(message);
    }

    /** A song changed state; the room header is read again from the playing song. */
    @Override
    public void onRoomInfo(int onLineCount, String roomId, String roomTitle) {
        runOnUiThread(() -> refreshRoomInfo());
    }

    /** A user was removed; refreshHandler reloads the messages and the online list. */
    @Override
    public void onRoomReset() {
        refreshHandler.sendEmptyMessage(0);
    }

    @Override
    public int getOnlineCount() {
        return onlineCount;
    }

    @Override
    public void onRecordIsOpend() {}

    @Override
    public void onLevelChanged(int level) {}

    @Override
    public void onStateChanged(boolean isWriteFlashToBegin2, boolean is105) {}

    @Override
    public void onLeaveRoom() {}

    /**
     * A gift view that leaves with added minutes (arg1) flies them to the challenge timer, which
     * is shown only in challenge rooms.
     */
    private boolean needFlyAnimation(int min) {
        return min > 0 && challengeTimeView != null && challengeTimeView.getVisibility() == View.VISIBLE;
    }

    /** The leave-while-singing confirmation: button 1 (OK) leaves the room, others stay. */
    private void onLeaveDialogResult(int which) {
        if (which == 1) {
            exitRoom();
        }
    }

    /**
     * Leaving goes on after the honor tip, as tryLeaveRoom does: a user still in the queue takes
     * back their song first, anyone else leaves the room.
     */
    private void proceedAfterHonorTip() {
        if (LiveRoomManager.getInstance().isUserInQueue(myUserId)) {
            onSongRemoved(currentSong.getTimestamp(), myUserId);
        } else {
            exitRoom();
        }
    }

    /** Shows the voice dialog that initVoiceChatDialog builds, while a voice message is recorded. */
    private void showLoadingDialog() {
        if (loadingDialog7 != null && !loadingDialog7.isShowing()) {
            loadingDialog7.show();
        }
    }

    private void hideRecordView() {
        if (loadingDialog7 != null && loadingDialog7.isShowing()) {
            loadingDialog7.dismiss();
        }
    }

    @Override
    public void onRefresh() {}

    @Override
    public void onCancel() {}

    @Override
    public void onDownloadStart(GiftMessage gift, boolean showAndPlay) {}

    /**
     * A voice clip of the chat finished: the list stops its playing icon for that clip, as the
     * private chat does.
     */
    @Override
    public void onTaskFinished(final String path, boolean success) {
        if (success) {
            runOnUiThread(() -> {
                if (listAdapter != null) {
                    listAdapter.playingKey = path;
                    listAdapter.autoPlay = true;
                    listAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public boolean onLongClick(View v) {
        return false;
    }

    /** Following the current singer puts the follow button into its followed state. */
    @Override
    public void onAttentionSuccess(String id) {
        SongList song = LiveRoomManager.getInstance().getPlayingSong();
        if (song != null && id != null && id.equals(song.getUserId())) {
            showFollowedButton();
        }
    }

    /** Unfollowing the current singer brings the follow button back. */
    @Override
    public void onCancelAttentionSuccess(String id) {
        SongList song = LiveRoomManager.getInstance().getPlayingSong();
        if (song != null && id != null && id.equals(song.getUserId())) {
            showFollowButton();
        }
    }

    /** Enter in the text input sends, as the send button does; the key is not consumed. */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
            onClick(findViewById(R.id.send_msg_btn));
        }
        return false;
    }

    /**
     * The loading dialog was cancelled: the screen counts as exited (state 3), so enter results
     * that still arrive are dropped, and the room is left.
     */
    @Override
    public void onCancelled() {
        progressState = 3;
        exitRoom();
    }

    /** The user dialog's @ button: the name goes into the input as a mention. */
    @Override
    public void onMentionUser(String path) {
        insertAtMention(path);
    }

    // Callbacks this screen registers for but does not act on yet.
    @Override
    public void onRecord(String path, String after, long len) {}

    @Override
    public void onMoreMenuDismissed() {}

    @Override
    public void onMoreMenuItemClick(String giftId) {}

    @Override
    public void onReqLm(QueueSong song, QueueUser me) {}

    @Override
    public void onExitLm(QueueSong song, QueueUser me, QueueUser dest) {}

    @Override
    public void onLmSwitch(QueueSong song, QueueUser me) {}

    @Override
    public void onSongAdded(long time, String user) {}

    /** Takes back this user's song (or link-mic request) with that key from the queue. */
    @Override
    public void onSongRemoved(long time, String user) {
        LiveRoomManager.getInstance().deleteSong(time, Long.parseLong(user));
    }

    @Override
    public void onSongUpdated(UserInfo2 user, boolean success) {}

    @Override
    public void onSongReplaced(long time, UserInfo2 user) {}

    @Override
    public void onSongSelected(UserInfo2 user) {}

    @Override
    public void onSongDeleted(long time) {}

    @Override
    public void onSongToggled(UserInfo2 user, boolean success) {}

    @Override
    public void onLoad(GiftItem db, String downloadingCount) {}

    @Override
    public void onEmpty() {}

    @Override
    public void onUserJoin(String index, String name, int level) {}

    @Override
    public void onMessage(SongInfo params) {}

    @Override
    public void onGiftSent(int count, int value, app.live.adapter.CarMarketAdapter.ViewHolder param, String recipientId, String senderId, String rooms, int left) {}

    @Override
    public void reloadPosters() {}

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
            LeadSongManager.Util.getInstance().cancelDownload(user.getGroup());
        }
    }

    @Override
    public void onCallStateChanged(int action, String userId) {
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
        if (PublicSysMsgSettings.isOptionEnabled(1) == 1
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
        bgImage.startAnimation(animation);

        if(hideHandler == null) {
            hideHandler = new Handler(Looper.getMainLooper());
        }
        // Pending hide callbacks are cancelled first, so quick tab switches run hideRunnable only
        // once, 300 ms after the last switch. This matches the animation length.
        hideHandler.removeCallbacksAndMessages(null);
        hideHandler.postDelayed(hideRunnable, 300);
    }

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
            startLoadTask(song.getUserInfo().getUserName(), song.getUserInfo().getUserIcon(), song.getUserInfo().getUserId(), songId);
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
                     .getMulSongPayInfo(songPriceId, songId, sourceKey);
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
            if(privateChatAdapter == null) {
                LinearLayoutManager mChatLayoutManager = new LinearLayoutManager(this);
                mChatLayoutManager.setOrientation(RecyclerView.VERTICAL);
                messageList.setLayoutManager(mChatLayoutManager);
                privateChatAdapter = gameController = new PrivateChatAdapter(this, messageList, queueSongList,this);
                messageList.setAdapter(privateChatAdapter);
            }else {
                privateChatAdapter.setItems(queueSongList);
                privateChatAdapter.notifyDataSetChanged();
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
            channelAdapter = songAdapter = linkMicAdapter = new LinkMicAdapter(this, messageList, currentSong, isLiveStarted, this);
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

/** A row of the fans rank opens that user's card: its title is the user id, author the name, cover the avatar. */
private void applyMicInfo(api.ChorusInfo item) {
    startLoadTask(item.author, item.coverUrl, item.title, roomId);
}

@Override
public void onPhotoSelected(CachedImage _defaultEntry, boolean isCache) {
    // The chosen background url is saved to preferences before the chat background is reloaded.
    PreferenceUtils.put(this, "chatBackgroundUrl",_defaultEntry.url);
    videoController.loadChatBackground();
}

    private static boolean sRunning;
    private RelativeLayout lrcContainer;
    private LinearLayout topBarLayout;
    private RelativeLayout contentLayout;
    private boolean initialized = false;
    private int minLevel;
    private int bufferSize;
    private int maxQueueSize;
    private ArrayList<GiftMessage> privateMessages;
    public int maxMemberCount;
    public int currentPage;
    private int selectedIndex;
    private BottomPanel bottomPanel;
    private boolean connected;
    private Runnable delayedTask;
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
            SongInfo2 song = LiveRoomManager.getInstance().findSongWithMembers(myUserId);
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
    public void onAnimationEnd() {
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
                Toast.makeText(this, "优化中...", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        isOptimizing = true;
        AppLog.logKlog("######## K歌房开始网络优化");
        ToastDialogHelper.showLoadingDialog(this, () -> cancelNetCheck());
        // Any earlier checker is cancelled before it is replaced, so only one HostSpeedTester
        // reports back.
        if(netCheckTask != null) {
            netCheckTask.cancel();
        }
        netCheckTask = networkOptimizer = new HostSpeedTester();
        netCheckTask.start(this);
        if(stopTimer){
            LiveRoomManager.getInstance().stopTimer();
        }
    }

    /** Cancelling the loading dialog stops the network check it stands for. */
    private void cancelNetCheck() {
        if (netCheckTask != null) {
            netCheckTask.cancel();
        }
        isOptimizing = false;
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
    public void onSeatSelected(GiftMessage msg, int arg1) {
        if(msg != null) {
            // The download URI is the stored header URL followed by the message's rMsgUrl.
            String uri = PrefsHelper.getStringPref("CHAT_REC_VICOE_HEADER_URL", "") + msg.rMsgUrl;
            String recName;
            if(msg.flagU) {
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
                chatMessages.get(arg1).flagV = true;
            }
            // Messages that are already downloaded play from their local path. Others are queued
            // with the computed target path.
            chatHelper.enqueue(uri, recName);
        }
    }

    @Override
    public void onNameChanged(String arg0, GiftMessage arg1) {
        AppLog.getInstance().logDebug("**************onShowUserInfo");
        // A "-1" id with a type 5 message opens the photo preview, using the first user level or 0
        // when the list is empty. A numeric id loads that user instead.
        if("-1".equals(arg0)&&arg1 != null && arg1.getType() == 5){
            int level = 0;
            if(arg1.getUserlvArrays() != null && arg1.getUserlvArrays().size() > 0){
                level = arg1.getUserlvArrays().get(0).intValue();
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
    public void bindUserAvatar(int queueCount, ImageView userAvatar, ImageView headdressArea, SVGAImageView carIcon, SongList record){
        if(record == null || isDestroyed() ) {
            return;
        }
        UserInfo2 item = LiveRoomManager.getInstance().findRoomUser(record.getUserId(), null);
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
        // A null or blank lyric is ignored. A valid one is parsed and shown from a new thread, off
        // the main thread. An invalid one is passed to lrcSender.
        if(item != null && roomPwd != null && roomPwd.trim().length() > 0) {
            if(validateResult) {
                new Thread(() -> parseAndShowLrc(item.getTimestamp(), roomPwd, null)).start();
            }else{
                lrcSender.onLyricReady(roomPwd);
            }
        }
    }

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
    public void onParsed(SVGADrawable drawable, GiftMessage giftInfo, boolean isMine) {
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
                GiftItem giftItem = null;
                if(giftInfo.getGiftId() != null){
                    giftItem = LiveRoomManager.getInstance().getGiftById(giftInfo.getGiftId());
                }
                new GiftAnimLayouter(this, animationLayout, drawable, giftInfo, isMine, giftItem).showGift((message, giftMsg) -> sendMessageToHandler(message, giftMsg));
            }

            // Types 3 and 4 also queue a gift view, but only when the gift URL is not blank. The
            // count string is parsed safely.
            if(giftInfo.getGiftAnimType() == 3 || giftInfo.getGiftAnimType() == 4){
                String giftName = giftInfo.getGiftUrl();
                if(giftName != null && giftName.trim().length() > 0) {
                    String cachePath = DataCacheUtil.INSTANCE.getGiftIconPath(giftName);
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
            messageList.clearOnScrollListeners();
        }
        if(chatController != null){
            chatController.clearItems();
        }
        liveUiHelper.release();
        LiveRoomManager.getInstance().stopTimer();
        // Detaching from the singleton manager stops it from calling back into this finished
        // activity.
        LiveRoomManager.getInstance().setLiveActivity(null);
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
        String cachePath = DataCacheUtil.INSTANCE.getGiftIconPath(giftUrl);
        Bitmap bitmap = LiveRoomManager.getInstance().getAvatarBitmap(cachePath);
        // Count and time are parsed with parseIntSafe, so a missing or non-numeric string does not
        // throw here.
        final int giftNum2 = AppUtils.parseIntSafe(giftInfo.getGiftCount());
        int giftPrice = AppUtils.parseIntSafe(giftInfo.getGiftTime());
        giftInfo.getGiftName();
        GiftItem giftItem = null;
        if(giftInfo.getGiftId() != null){
            giftItem = LiveRoomManager.getInstance().getGiftById(giftInfo.getGiftId());
        }
        // The value is copied to a final local because the lambda below can only capture
        // effectively final variables.
        final GiftItem giftItem2 = giftItem;
        // The lookups run on the calling thread (the method is synchronized). Only the animation
        // itself is posted to the UI handler.
        uiHandler.post(() -> playBitmapAnimation(bitmap, giftNum2, giftPrice, addGift,giftInfo,giftItem2));
    }

    @Override
    public void onSpeakerMoved(SongList newSong2, GiftMessage obj) {
        AppLog.getInstance().logDebug("************onStopSing");
        // The challenge timer is told about the state change only while it is visible.
        chorusEnabled = false;
        if(challengeTimeView != null && challengeTimeView.getVisibility() == View.VISIBLE) {
            challengeTimeView.setOnLiveState(chorusEnabled);
        }
        resetRoomState();
        dispatchMsg(obj);
        AudioVolumeController.factory.getInstance().reset();
        dismissLoadingDialog();
        onWcRefresh();
        // The scoreboard refreshes only once no songs remain.
        if(LiveRoomManager.getInstance().getSongList().isEmpty()){
            Scoreboard.Companion.getInstance().refreshSeats();
        }
        scheduleHideRoomInfo();

        if(coverView.getVisibility() == View.VISIBLE){
            coverView.setVisibility(View.GONE);
        }
        if(newSong2 != null){
            LeadSongManager.Util.deleteLeadTemp(newSong2.getGroup());
        }
    }

    @Override
    public void onQueueUpdated(GiftMessage obj, QueueUser current) {
        dispatchMsg(obj);
        onWcRefresh();
    }

    @Override
    public void onIndexChanged(int pageIndex) {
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
                    UserInfo2 item = chatController.getItems().get(pageIndex);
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
                            PrivateChat item = findSongByKey(targetUserId);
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
    private HostSpeedTester networkOptimizer;
    private LinearLayout linearLayout;
    private ImageView coverImageView;
    private int requestBackgroundCode;
    private int requestCropCode;
    private MoreMenuDialog popup;
    private boolean enterFinished;
    private app.karaoke.player.LyricTextParser lyricParser2;
    private ArrayList<app.gift2.GiftMessage> firstTabMessages;
    private ArrayList<app.gift2.GiftMessage> secondTabMessages;
    private ArrayList<PrivateChat> songExtras;
    private ImageView emojiImageView;
    private TextView titleTextView;
    private ArrayList<app.gift2.LinkItem> linkItems;
    private ImageView voiceSwitchImageView;
    private AudioQueue audioQueue;
    private LiveRoomBottomGiftView viewGiftFloating;
    private boolean emojiPanelShowing;
    private Lock lock;
    private LiveAgreementDialog liveAgreementDialog;
    private app.dialog2.BgMusicDialog bgMusicDialog;
    private app.dialog2.VolumeDialog volumeDialog;
    private BroadcastReceiver batteryReceiver;
    private app.ktv.scoreboard.ScoreboardDialog scoreboardDialog;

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
                if (seatAdapter != null && position >= 0 && position < seatAdapter.getDisplayList().size()) {
                    Object item = seatAdapter.getDisplayList().get(position);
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
        // Auto-reconnect is switched on and the current user id is read before loadData runs.
        LiveRoomManager.getInstance().autoReconnecting = true;
        myUserId = app.download2.AccountDbManager.getInstance().getCurrentUserId();
        loadData();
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
        onQueueSongChanged(song);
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
                                            String path = CacheKeys.getDefaultFilePath();
                                            // Source and destination are the same path, so the
                                            // picked background is compressed in place before it
                                            // is stored.
                                            ImageUtils.compressImageFile(path, path);
                                            // Only the preference write is guarded against a null
                                            // path. If compression throws, the exception is
                                            // swallowed and the background is not reloaded.
                                            if (path != null) {
                                                PreferenceUtils.put(this, "chatBackgroundUrl", path);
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
                                insertAtMention(userName);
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
        SVGAParser.shareParser().init(this);
        // The screen stays on for as long as the room is open.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        AppLog.getInstance().logDebug("intent.toURI = " + this.getIntent().toURI());
        DataCacheUtil.INSTANCE.deleteFile(CacheKeys.getDefaultFilePath());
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
        LiveRoomManager.getInstance().setLiveActivity(this);
        app.overlay.PlayerManager.getInstance().bindInfoListener(this);
        api.NotifyManager.getInstance().addListener(this, "updateLiveUserInfo:", "LIVEKTVUPDATEUSERINFONOCATION");
        // The receivers are registered here and unregistered unconditionally in onDestroy, so
        // they must be registered exactly once per instance.
        this.registerReceiver(headsetReceiver, new IntentFilter("android.intent.action.HEADSET_PLUG"));
        // roomReceiver is registered under two separate filters. A single unregisterReceiver
        // call in onDestroy removes both registrations.
        this.registerReceiver(roomReceiver, new IntentFilter("signInKRoom"));
        this.registerReceiver(roomReceiver, new IntentFilter("notify_konline_reward_res"));
        networkReceiver = new NetworkReceiver();
        this.registerReceiver(networkReceiver, new IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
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
        RoomDetail config = LiveRoomManager.getInstance().getCurrentRoomDetail();
        // Reference comparison, not equals: shared room resources are torn down only when the
        // manager's current config is the very object this activity holds, and only while the
        // static isOpen flag is still set.
        if (isOpen && this.roomInfo == config) {
            app.gift3.LiveResourceManager.Companion.getInstance().clear();
            app.gift3.SoundEffectManager.Companion.getInstance().release();
            LiveRoomManager.getInstance().getHostBgMusicManager().close();
            LiveRoomManager.getInstance().destroy();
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
        this.unregisterReceiver(roomReceiver);
        this.unregisterReceiver(networkReceiver);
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
            LiveRoomManager.getInstance().removeOwnSeat(song.getUserId());
        }
        resetRoomState();
        // Only an optimizer that exists is cancelled. The loading dialog is dismissed on the UI thread
        // because this callback may arrive on another thread.
        if (networkOptimizer != null) {
            networkOptimizer.cancel();
            this.isOptimizing = false;
            this.runOnUiThread(() -> hideLoading());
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
                    app.gift2.UserInfo2 singer = LiveRoomManager.getInstance().findRoomUser(singerId, null);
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
                this.countdownTask = this.viewGiftFloating = new LiveRoomBottomGiftView(this, this, (RelativeLayout) findViewById(R.id.gift_list_layout), singerId, singerName);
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
                this.showEmojiKeyboard();
                this.updateInputPanelDelayed(true);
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

                } else if (LiveRoomManager.getInstance().isLinkMicUser()) {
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
                this.sendTextMessage(editText.getText().toString());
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
                    KeyboardUtil.hideKeyboard(editText, this);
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

    private static boolean sRoomActive;
    private ImageView indicatorImage;
    private String roomIdKey;
    private String roomNameKey;
    private int msgHideTopBar;
    private int msgShowTopBar;
    private int msgRefreshSong;
    private int msgUpdateLyric;
    private int msgUpdateTime;
    private int msgHideInput;
    private int msgScrollChat;
    private int msgCheckNetwork;
    private int msgReconnect;
    private int dialogState;
    private int pendingAction;
    private float downX;
    private float downY;
    private int roomType;
    private UploadTask uploadTask;
    public UserProfile myProfile;
    private DownloadTask downloadTask;
    private String staticLyricText;
    private Animation topBarAnimation;
    public boolean isAnimating;
    private boolean isPaused;
    private AudienceAdapter audienceAdapter;
    private ArrayList<SeatInfo> seatList;
    private boolean isMuted;
    private int micPosition;
    private ImageView micButton;
    private int chatScrollState;
    private RewardPopupPresenter rewardPopupPresenter;
    private LinearLayout menuLayout;
    private ImageView speakIcon;
    private String recordFilePath;
    private boolean recordCancelled;
    private LinearLayout voiceLayout;
    private boolean emojiShown;
    private boolean inputVisible;
    private TextView roomTipText;
    private boolean scrollToLast;
    private boolean switchingRoom;
    private Runnable hideTopBarTask;
    private boolean topBarShowPending;
    private boolean topBarLocked;
    private Handler songHandler;
    private boolean myMicIsOn;

    /**
     * Dispatches one user-info event by substring matches on its key. The checks are independent,
     * so one key can fire several blocks. Events that are not UserInfoTask, or that carry no
     * user, are dropped. Manager state is updated on the calling thread, while view updates are
     * posted with runOnUiThread.
     */
    public void updateLiveUserInfo(Object data) {
        if (!(data instanceof UserInfoTask)) {
            return;
        }
        UserInfoTask event = (UserInfoTask) data;
        if (event.getUserInfo() == null) {
            return;
        }
        AppLog.logKlog("updateLiveUserInfo: " + event.getOtherStr());
        // The singing song is read once, so every block below works from the same snapshot even if
        // the manager changes it meanwhile.
        SongList song = LiveRoomManager.getInstance().getPlayingSong();
        runOnUiThread(() -> updateUserViews(event));
        String key = event.getOtherStr();
        UserInfoQueue.CacheKeys keys = UserInfoQueue.keys;
        if (key.contains(keys.chorusListKey(LiveRoomManager.getInstance().getSongId()))) {
            String userId = event.getUserInfo().getUserId();
            // Lead is checked before chorus, so a user who matches both is handled only as the
            // lead singer.
            if (song != null && song.isLeadSinger(userId)) {
                LiveRoomManager.getInstance().putUserPosition(event.getUserInfo(), event.getVersion());
                LiveRoomManager.getInstance().refreshLeadSinger(event.getUserInfo());
            } else if (song != null && song.isChorusSinger(userId)) {
                LiveRoomManager.getInstance().putUserPosition(event.getUserInfo(), event.getVersion());
                runOnUiThread(() -> updateChorusSinger(event));
            }
        }
        if (event.getOtherStr().contains(keys.lmListKey()) && song != null && song.getBlockedIds() != null
                && song.getBlockedIds().contains(event.getUserInfo().getUserId())) {
            LiveRoomManager.getInstance().putUserPosition(event.getUserInfo(), event.getVersion());
            runOnUiThread(() -> updateSeatUser(event));
        }
        if (event.getOtherStr().contains("|KtvHonorUserInfo?")) {
            // Every queued order is checked, so one event can post one honor message per order
            // whose key it contains.
            for (SongInfo2 order : LiveRoomManager.getInstance().getSongList()) {
                String honorKey = UserInfoQueue.CacheKeys.honorUserKey(order.getCreateTime());
                if (event.getOtherStr().contains(honorKey)) {
                    GiftMessage message = LiveRoomManager.getInstance().buildHonorMessage(order, event.getUserInfo());
                    // The flag is computed per order before it is captured by the lambda. Only the
                    // currently singing order also refreshes the mic user.
                    boolean isCurrent = song != null && order.getCreateTime() == song.getTimestamp();
                    if (isCurrent) {
                        LiveRoomManager.getInstance().replaceRoomUser(event.getUserInfo());
                    }
                    runOnUiThread(() -> showHonorMessage(message, event, isCurrent));
                }
            }
        }
        String eventKey = event.getOtherStr();
        UserInfoQueue.CacheKeys companion = UserInfoQueue.keys;
        // The link-mic user key (the one the room manager asks with for an unknown mic user) is
        // matched as a substring of the event key.
        if (eventKey.contains(companion.lmUserKey())) {
            LiveRoomManager.getInstance().replaceRoomUser(event.getUserInfo());
            runOnUiThread(() -> refreshSeats());
        }
        if (event.getOtherStr().contains(companion.ownerKey())) {
            runOnUiThread(() -> updateOwnerInfo(event));
        }
        if (event.getOtherStr().contains("|KtvChorusUserInfo?")) {
            for (SongInfo2 order : LiveRoomManager.getInstance().getSongList()) {
                // The key names the order as prefix, e.g. order 42 gives "|KtvChorusUserInfo?42&".
                String chorusKey = "|KtvChorusUserInfo?" + order.getCreateTime() + "&";
                if (event.getOtherStr().contains(chorusKey)
                        && (order.getTrackList() == null || !order.getTrackList().contains(event.getUserId()))) {
                    // For the song now playing, the result is either an exit or a kick message,
                    // and continue skips the request and owner branches for that order.
                    if (song != null && order.getCreateTime() == song.getTimestamp()) {
                        // This appends the uid to the prefix, e.g. uid 7 on order 42 gives
                        // "|KtvChorusUserInfo?42&7". If that is present the user left on their
                        // own; otherwise the order's singer is named as the one who removed them.
                        String userKey = chorusKey + event.getUserId();
                        if (event.getOtherStr().contains(userKey)) {
                            GiftMessage message = LiveRoomManager.getInstance()
                                    .buildPeerInfoMessage(event.getUserInfo(), order.getSongName(), com.app.hero.ui.R.string.live_room_chorus_exit_msg_pub);
                            runOnUiThread(() -> showChorusExitMessage(message));
                            continue;
                        }
                        UserInfo2 singer = new UserInfo2(order.getLiveId(), order.getLiveUserName());
                        GiftMessage message = LiveRoomManager.getInstance()
                                .buildTwoUserMessage(event.getUserInfo(), singer, order.getSongName(), com.app.hero.ui.R.string.live_room_chorus_exit_msg_pub_be);
                        runOnUiThread(() -> showChorusKickMessage(message));
                        continue;
                    }
                    // A user with a pending chorus request gets the request message instead of an
                    // exit message.
                    if (order.getVocalList() != null && order.getVocalList().contains(event.getUserId())) {
                        LiveRoomManager.getInstance()
                                .sendChorusMessage(order.getSongName(), event.getUserInfo().getUserId(), event.getUserInfo().getNickName(),
                                        event.getUserInfo().getAvatarUrl(), order.getLiveId(), order.getLiveUserName(), order.getLiveUserIcon(),
                                        AppUtils.getStringRes(com.app.hero.ui.R.string.live_room_chorus_request_msg));
                        continue;
                    }
                    // This is reached only for orders that are not playing and have no pending
                    // request. The exit is announced only when the current user owns the order.
                    if (myUserId != null && order.getLiveId() != null && myUserId.equals(order.getLiveId())) {
                        String userKey = chorusKey + event.getUserId();
                        if (event.getOtherStr().contains(userKey)) {
                            LiveRoomManager.getInstance()
                                    .sendChorusMessage(order.getSongName(), event.getUserInfo().getUserId(), event.getUserInfo().getNickName(),
                                            event.getUserInfo().getAvatarUrl(), order.getLiveId(), order.getLiveUserName(), order.getLiveUserIcon(),
                                            AppUtils.getStringRes(com.app.hero.ui.R.string.live_room_chorus_exit_msg));
                        }
                    }
                }
            }
        }
        // Both key forms delete the user. The flag passed on is true only for the "?" form.
        if (event.getOtherStr().contains("|KtvDeleteUserInfo?") || event.getOtherStr().contains("|KtvDeleteUserInfo|")) {
            boolean contains = event.getOtherStr().contains("|KtvDeleteUserInfo?");
            LiveRoomManager.getInstance().sendKickedNotice(event.getUserInfo(), contains);
        }
        // Assumes myProfile is set and the event user has a non-null id whenever this key matches.
        if (event.getOtherStr().contains(UserInfoQueue.CacheKeys.updateUserKey()) && myUserId != null
                && event.getUserInfo().getUserId().equals(myUserId)) {
            myProfile.nickname = event.getUserInfo().getNickName();
            myProfile.avatarUrl = event.getUserInfo().getAvatarUrl();
            myProfile.level = event.getUserInfo().getUserLiveLevel();
            myProfile.wealthLevel = event.getUserInfo().getVipLevel();
            myProfile.charmLevel = event.getUserInfo().getStageLevel();
            String frameUrl = event.getUserInfo().getAvatarFrame();
            // The frame is replaced only by a non-empty URL that differs from the current one. A
            // null or empty URL keeps the old frame.
            if (frameUrl != null && frameUrl.length() > 0 && !frameUrl.equals(myProfile.frameUrl)) {
                UserProfile profile = myProfile;
                profile.frameUrl = frameUrl;
                profile.avatarFrame = new AvatarFrame(frameUrl, "", event.getUserInfo().headDressType, false);
            }
        }
        // When a song exists, its singer id is assumed to be non-null.
        if (song != null && song.getUserId().equals(event.getUserInfo().getUserId())) {
            LiveRoomManager.getInstance().putUserPosition(event.getUserInfo(), event.getVersion());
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
                AppLog.logKlog("showTopBarAnimation myMicIsOn roomInfoLayout => VISIBLE");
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
                AppLog.logKlog("showTopBarAnimation  roomInfoLayout => VISIBLE");
                topBarAnimation.setDuration(500L);
                roomInfoLayout.setPadding(0, 0, 0, 0);
                roomInfoLayout.setVisibility(View.VISIBLE);
                roomInfoLayout.startAnimation(topBarAnimation);
            }
        }
    }

    // While the chat list is touched it stays put; 5 s after release it scrolls back to the end.
    @Override
    public void onMessageTouch(MotionEvent event) {
        if (chatMode == 1) {
            AppLog.logKlog("-------> onItemTouch ,action=" + event.getAction());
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
            AppLog.logKlog("------->  onItemTouch listViewContent, isFlingListView:" + isFlingListView + ",action:" + event.getAction());
            if (chatAdapter != null) {
                scrollToLast = false;
                if (!isFlingListView) {
                    AppLog.logKlog("-------> onItemTouch msg:LISTVIEW_TO_LAST");
                    scrollToLast = true;
                    uiHandler.sendEmptyMessageDelayed(113, 5000L);
                }
            }
        }
    }

    @Override
    public void onFastestHost(String address) {
        // The loading dialog is dismissed on both outcomes.
        ToastDialogHelper.dismissProgressDialog();
        // A non-empty address marks the network as optimized, then reconnects before rejoining the
        // room.
        if (address != null && address.length() > 0) {
            AppLog.logKlog("####### \u7f51\u7edc\u4f18\u5316\u6210\u529f\uff01\uff01\uff01");
            LiveRoomManager.getInstance().networkOptimized = true;
            LiveRoomManager.getInstance().reenterRoom();
            loadLiveInfo();
        } else {
            AppLog.logKlog("####### \u7f51\u7edc\u4f18\u5316\u5730\u5740\u65e0\u6548");
            // With no usable address, a room already joined shows an error, while one not yet
            // joined simply retries the join.
            if (LiveRoomManager.getInstance().isStarted()) {
                showPromptDialog("\u7f51\u7edc\u4f18\u5316\u5931\u8d25\uff01\u8bf7\u7f51\u7edc\u8bbe\u7f6e\u540e\u518d\u8bd5...");
            } else {
                LiveRoomManager.getInstance().reenterRoom();
            }
        }
    }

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
        if (!LiveRoomManager.getInstance().isStarted() || LiveRoomManager.getInstance().autoReconnecting) {
            super.onNetworkAvailable();
            loadLiveInfo();
        }
    }

    public void resumeTopBarState() {
        AppLog.logKlog("resumeTopBarState()");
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

    /** A menu entry runs the same action as its id in the room menu. */
    private void handleMenuItem(RoomMenuItem item) {
        onMenuAction(item.id);
    }

    private void playGiftAnimation(GiftMessage message, boolean flag) {
        svgaDownloader.download(message, flag);
    }

    private static void openLiveRoom(Activity activity, String roomId, int result) {
        if (result == 1) {
            LiveActivity.Companion.startLive(activity, roomId);
        }
    }

    private void setInputVisible(boolean visible) {
        inputVisible = visible;
    }

    private void shareContent(ShareContent content) {
        shareRoom(content.title, content.text, content.url, roomId);
    }

    /** Hands the room's text and link to the system share sheet; the room id goes along as an extra. */
    private void shareRoom(String title, String text, String url, String roomId) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, url == null ? text : text + " " + url);
        intent.putExtra("roomId", roomId);
        startActivity(Intent.createChooser(intent, title));
    }

    private void onQueueSongChanged(QueueSong song) {
        // The song argument is ignored. Any change just sends message 0 to songHandler.
        songHandler.sendEmptyMessage(0);
    }

    private void showHonorMessage(GiftMessage message, UserInfoTask event, boolean isCurrent) {
        onGiftReceived(message, event.getUserInfo(), isCurrent);
    }

    private boolean isMenuVisible() {
        return menuLayout.getVisibility() == View.VISIBLE;
    }

    private boolean isManager() {
        return LiveRoomManager.getInstance().isOwner() || LiveRoomManager.getInstance().isAdmin();
    }

    private boolean isManagerOrHost() {
        return LiveRoomManager.getInstance().isOwner() || LiveRoomManager.getInstance().isAdmin() || LiveRoomManager.getInstance().isSelfPresenting();
    }

    private void showChorusExitMessage(GiftMessage message) {
        dispatchMsg(message);
    }

    private boolean hasVipPrivilege(int count) {
        UserProfile profile = myProfile;
        // A null profile, a role other than 3, or a count of zero or less all give false.
        return profile != null && profile.role == 3 && count > 0;
    }

    private void showChorusKickMessage(GiftMessage message) {
        dispatchMsg(message);
    }

    private static void dismissLoading() {
        ToastDialogHelper.dismissProgressDialog();
    }

    private void refreshRoomViewOnUi() {
        runOnUiThread(() -> refreshRoomInfo());
    }

    private void updateInputPanelDelayed(boolean show) {
        // Runs 70 ms later on the main looper through a fresh Handler. Clearing uiHandler
        // therefore cannot cancel it.
        new Handler(Looper.getMainLooper()).postDelayed(() -> setInputVisible(show), 70L);
    }

    private void clearSwitchingFlag() {
        switchingRoom = false;
    }

    private void onMicSeatsRefresh() {
        refreshSeats();
    }

    private void onVolumeRefresh() {
        updateVolumeView();
    }

    /** Re-applies the system volume to the room, as a volume broadcast does. */
    private void updateVolumeView() {
        LiveRoomManager.getInstance().setSystemVolume(getVolumeRatio());
    }

    private void onMenuDismissed() {}

    private void showTipOnUi(String tip) {
        showTip(tip);
    }

    private static void hideLoading() {
        ToastDialogHelper.dismissProgressDialog();
    }

    private void commentOnSong(SongList song, String comment) {
        submitSongComment(song.getTimestamp(), comment, null);
    }

    /** The positive button (1) pays for the song; the negative one or a cancel drops it. */
    private void handlePayAddSong(Score song, int index) {
        if (index == 1) {
            loadSongDetail(song);
        }
    }

    /** The comment is posted on a worker thread; the server's answer is shown as a tip. */
    private void submitSongComment(long songKey, String comment, String targetId) {
        new Thread(() -> {
            try {
                String result = new api.SocialApi().addComment(String.valueOf(songKey), targetId == null ? "" : targetId, comment);
                if (!destroyed && result != null) {
                    runOnUiThread(() -> showTip(result));
                }
            } catch (NetworkException e) {
                uiHandler.sendEmptyMessage(13);
            }
        }).start();
    }

    /** Rows that show a room user (chat lines, seats) are redrawn with the user's fresh info. */
    private void updateUserViews(UserInfoTask event) {
        if (chatAdapter != null) {
            chatAdapter.refresh();
        }
        if (seatAdapter != null) {
            seatAdapter.notifyDataSetChanged();
        }
    }

    /** A chorus singer of the current song shows in the seat views. */
    private void updateChorusSinger(UserInfoTask event) {
        if (seatAdapter != null) {
            seatAdapter.notifyDataSetChanged();
        }
    }

    /** A link-mic seat user of the current song shows in the seat views. */
    private void updateSeatUser(UserInfoTask event) {
        if (seatAdapter != null) {
            seatAdapter.notifyDataSetChanged();
        }
    }

    /** The room's name line is drawn again once the owner's info arrives. */
    private void updateOwnerInfo(UserInfoTask event) {
        if (roomInfo != null) {
            updateRoomInfo();
        }
    }

    /** The singer's name and avatar views are drawn again from the singer's fresh info. */
    private void updateSingerInfo(SongList song, UserInfoTask event) {
        singerNameView.setText(AppUtils.stripParentheses(event.getUserInfo().getNickName()));
        bindUserAvatar(0, avatarView, coverView, giftAnimView, song);
    }

    private void showLyric() {
        lrcView.setLrc(giftPanel3, null, 0);
    }

    private void showChorusLyric(SongList song) {
        mulLrcView.setLyric(giftPanel3, song.getPageSize());
    }

    private void showStaticLyric() {
        staticLrcView.setLyric(null, staticLyricText, 3);
    }

    private static void closeRoom() {
        LiveRoomManager.getInstance().leaveRoom();
    }

    public void onSongMessage(GiftMessage message, SongInfo2 order) {
        dispatchMsg(message);
    }

    public void onUserAction(long userId, String action) {
        LiveRoomManager.getInstance().reportSongStat(userId, action, true);
    }

    @Override
    public void onMaxDurationReached() {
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

    public void onUserActionConfirmed(long userId, String action) {
        LiveRoomManager.getInstance().reportSongStat(userId, action, true);
    }

    public void onRecordStart() {}

    public void onFollowChanged(UserInfo2 user, boolean followed) {
        updateFollowState(user, followed);
    }

    /** A follow change of the room's own user redraws the follow button; other users have none here. */
    private void updateFollowState(UserInfo2 user, boolean followed) {
        if (user != null && user.getUserId() != null && user.getUserId().equals(userId)) {
            updateFollowButton(true, followed);
        }
    }

    public void onGiftMessage(GiftMessage message) {
        dispatchMsg(message);
    }

    public void onSystemMessage(GiftMessage message) {
        dispatchMsg(message);
    }

    public void onTip(String tip) {
        showTip(tip);
    }

    public void onMessageReceived(GiftMessage message, boolean flag) {
        // Null messages are ignored.
        if (message != null) {
            appendMessage(message, flag);
        }
    }

    /** Received messages join the chat like every other room message; the flag changes nothing here. */
    private void appendMessage(GiftMessage message, boolean flag) {
        dispatchMsg(message);
    }

    public void onMicStateChanged(boolean first, boolean second) {
        // Both flags are ignored. Mic state is re-read on the UI thread.
        runOnUiThread(() -> refreshSeats());
    }

    public void onNotice(String notice) {
        showTip(notice);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageSelected(int position) {}

    @Override
    public void onPageScrollStateChanged(int state) {}

    public void onTabChanged(int first, int second) {}

    public void onNoticeMessage(GiftMessage message) {
        dispatchMsg(message);
    }

    public void onCountdown(int seconds) {
        updateCountdown();
    }

    public void onRoomClosed() {
        exitRoom();
    }

    public void onInviteUser(long seatId, UserInfo2 user) {
        LiveRoomManager.getInstance().acceptLinkMicUser(seatId, user);
    }

    @Override
    public void setBusy(boolean animating) {
        isAnimating = animating;
    }

    public void cancelSong(long orderId) {
        LiveRoomManager.getInstance().cancelSingRequest(orderId);
    }

    public void onUserClick(UserInfo2 user) {
        showPlayInfo(roomId, user);
    }

    public int getMicPosition() {
        return micPosition;
    }

    @Override
    public void onIndexSelected(int index) {}

    public void onUserMessage(GiftMessage message, UserInfo2 user) {
        dispatchMsg(message);
    }

    @Override
    public void onReplySelected(String text) {
        messageInput.setText(text);
    }

    public void onEnterMessage(GiftMessage message) {
        dispatchMsg(message);
    }

    @Override
    public void addView(View view, WindowManager.LayoutParams params) {
        addContentView(view, params);
    }

    @Override
    public boolean isAttached() {
        // Becomes false as soon as the activity starts finishing, before it is destroyed.
        return !isFinishing() && !destroyed;
    }

    public void onSongCanceled(long orderId) {
        cancelSong(orderId);
    }

    public void onRewardSelected(int index) {}

    public void dismissRewardPopup() {
        rewardPopupPresenter.cancelPending();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {}

    @Override
    public void onAnimationStart(Animation animation) {
        // This is set because showTopBar registers this activity as the top bar animation's
        // listener.
        isAnimating = true;
    }

    /**
     * The speak button runs press-to-talk and the chat list holds its place while touched; every
     * touch also feeds the gesture detector. Only the chat panel's controller consumes touches (the
     * panel's own drags and tab taps), so the other views still scroll and click.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.press_speak_btn) {
            handleSpeakTouch(v, event);
        } else if (v == messageList) {
            onMessageTouch(event);
        }
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(event);
        }
        return chatPanelController.handleTouch(v, event);
    }

    @Override
    public boolean onDown(MotionEvent event) {
        AppLog.logKlog("-------> onDown ");
        // GestureDetector delivers the rest of the gesture, including flings, only when onDown
        // returns true.
        return true;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Gaining focus hides the emoji panel. Losing focus leaves the panel as it is.
        if (hasFocus) {
            hideEmojiPanel();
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

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent event, MotionEvent event1, float velocityX, float velocityY) {
        return false;
    }

    public void showDialogOnUi(String title, String content, String button) {
        runOnUiThread(() -> showDialog(title, content, button));
    }

    private void showDialog(String title, String content, String button) {
        if (destroyed) {
            return;
        }
        IosAlertDialog dialog = new IosAlertDialog(this, null);
        dialog.setTitle(title);
        dialog.setMessage(content);
        dialog.setButtons(button, null);
        dialog.show();
    }

    public void updateSongInfoOnUi() {
        runOnUiThread(() -> refreshCurrentRoom());
    }

    public void onChatMessage(GiftMessage message) {
        dispatchMsg(message);
    }

    public void onUserMicChanged(UserInfo2 user, boolean onMic) {
        updateMicUser(user, onMic);
    }

    public void onShowMessage(String message) {
        showTip(message);
    }

    public void onHighlight(String keyword, boolean enabled) {
        // Only enabling is handled. A call with false changes nothing on the adapter.
        if (enabled) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Skipped if the adapter was never created. The list is set again so the
                    // refresh redraws every message with the new keyword.
                    if (LiveMainActivity.this.chatAdapter != null) {
                        LiveMainActivity.this.chatAdapter.playingKey = keyword;
                        LiveMainActivity.this.chatAdapter.autoPlay = true;
                        LiveMainActivity.this.chatAdapter.setMessages(LiveMainActivity.this.chatMessages);
                        LiveMainActivity.this.chatAdapter.refresh();
                    }
                }
            });
        }
    }

    @Override
    public void setNewTagVisible(boolean visible) {
        indicatorImage.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The intent's contents are not read. Every broadcast forwards the network type currently
     * reported by the activity.
     */
    private class NetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LiveRoomManager.getInstance().onNetworkChanged(app.util2.NetworkHelper.getNetworkType());
        }
    }
}
