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
import anim.AnimationPlayer;
import app.talent.widget.OnAnimationEndListener;
import app.room.callback.GestureListener;
import app.room.callback.ItemListener;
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
import com.app.hero.ui.webview.WebPopup;
import com.app.hero.ui.webview.WebViewController;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.opensource.svgaplayer.SVGAImageView;
import countdown.CountdownTask;
import dialog.ConfirmDialog;
import app.ui.dialog.IndexSelectListener;
import app.ui.dialog.LoadingProgressDialog;
import dialog.TipDialog;
import effect.EffectItem;
import effect.EffectTask;
import emoji.EmojiHelper;
import floating.FloatingWindow;
import gift.GiftPanel;
import gift.GiftPanelListener;
import guide.GuideHelper;
import image.ImageLoader;
import lyric.LyricInfo;
import lyric.LyricLoader;
import mic.LinkMicManager;
import mic.MicQueueManager;
import mic.MicSeatManager;
import model.ChatMessage;
import model.GiftInfo;
import model.QuickReply;
import model.RoomConfig;
import app.gift2.RoomDetail;
import model.SeatInfo;
import music.MusicPlayer;
import poster.PosterLoader;
import app.dialog3.PosterReloadListener;
import app.chat.DownloadListener;
import app.chat.RecordListener;
import record.RecordManager;
import record.RecordUploader;
import app.reward.RewardPopupPresenter;
import app.live2.LivePlayerPanel;
import app.live2.LiveRoomManager;
import app.dialog2.GiftEventListener;
import roomdialog.GiftRecordDialog;
import app.dialog2.GalnoTecSettingsView;
import app.dialog2.MagicDialog;
import app.dialog2.MessageCallback;
import app.dialog2.MoreMenuDialog;
import app.dialog2.PasswordDialog;
import app.dialog2.PreviewCarDialog;
import roomdialog.ShareDialog;
import roomdialog.SongListDialog;
import app.dialog2.UserInfoDialog;
import app.download2.ShareController;
import app.listener.SongChangeCallback;
import app.network.speedtest.SpeedTestListener;
import speedtest.SpeedTestTask;
import timer.TimerGroup;
import timer.TimerHandle;
import api.WelfareApi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;

/**
 * Implements many listener interfaces, so callbacks from the adapters, dialogs, recorder, speed
 * test, gift panel and link-mic fragment all arrive at this one object. A callback declared in two
 * interfaces with the same signature has one shared body here.
 */
public class LiveMainActivity extends SwipeBackActivity implements GestureDetector.OnGestureListener, View.OnTouchListener,
        View.OnClickListener, Animation.AnimationListener, ViewPager.OnPageChangeListener, RoomStateListener,
        GestureListener, OnAnimationEndListener, PosterReloadListener,
        MessageCallback, IndexSelectListener, LoadingProgressDialog.CancelCallback, GiftEventListener, View.OnKeyListener, AttentionHelper.AttentionCallback, ItemListener,
        PhotoImgsActivity.PhotoSelectListener, View.OnLongClickListener, RecordListener, DownloadListener, QuickReplyTypeAdapter.TypeClickListener,
        QuickReplyAdapter.QuickReplyListener, View.OnFocusChangeListener, SpeedTestListener, LiveMicListener,
        LinkMicrophoneFragment.Listener, SongChangeCallback, SvgaDownloadListener, RewardPopupPresenter.RewardPopupHost, GiftPanelListener {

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
	private SpeedTestTask netCheckTask;
	private LinearLayout bottomLayout;
	private LinearLayout bottomLayout2;
	private RelativeLayout overlayLayout;
	private ImageView avatarImage;
	private ImageView closeButton;
	private LinearLayout bottomBar;
	private CountdownTask countdownTask;
	private TimerHandle timerHandle;
	private boolean collected;
	private SVGAImageView giftAnimView;
	private int seatSpacing;
	private int micRowHeight;
	private boolean hideExit = false;
	/**
	 * Blank finals must be assigned exactly once in every constructor path, and each instance
	 * holds its own copy.
	 */
	private final String roomIdText;
	private final String roomNameText;
	private final int retryLimit;
	private final int timeoutMs;
	private final int delayMs;
	/**
	 * These are instance fields with no initializer, so they are not compile-time constants. They
	 * cannot be used as case labels in a switch; compare them with if/else or equals instead.
	 */
	private final int RESULT_UPDATE_LINK;
	private final int RESULT_SHOW_BAR;
	private final int RESULT_SHOW_CHAT;
	private final int RESULT_HIDE_CHAT;
	private final int RESULT_RECEIVE_MESSAGE;
	private final int RESULT_SHOW_SEAT;
	private final int RESULT_UPDATE_SEAT;
	private final int RESULT_SEND_CHAT;
	private final int RESULT_REFRESH_ROOM;
	private final int RESULT_UPDATE_GIFT;
	private final int RESULT_SHOW_GIFT;
	private final int RESULT_HIDE_GIFT;
	private final int RESULT_UPDATE_LRC;
	private final int RESULT_UPDATE_PROGRESS;
	private final int RESULT_SHOW_TOAST;
	private final int RESULT_UPDATE_ONLINE;
	private final int RESULT_UPDATE_HOT;
	private final int RESULT_SHOW_LOADING;
	private final int RESULT_HIDE_LOADING;
	private final int RESULT_UPDATE_MIC;
	private final int RESULT_UPDATE_SONG;
	private final int RESULT_SHOW_RANK;
	private final int RESULT_UPDATE_RANK;
	private final int RESULT_SHOW_EFFECT;
	private final int RESULT_HIDE_EFFECT;
	private final int RESULT_UPDATE_TIME;
	private final int RESULT_EXIT_ROOM;
	private boolean chatVisible;
	/**
	 * Also blank instance finals. Like the result values, they cannot serve as switch case labels,
	 * and each instance must assign them in its constructor.
	 */
	private final int requestChatCode;
	private final int requestCaptureCode;
	private final int requestUserCode;
	private final int requestLrcCode;
	private final int requestPhotoCode;
	private final int requestShareCode;
	private final int requestSettingCode;
	private final int requestSongCode;
	private final String roomTagText;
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
	private LyricLoader lyricLoader;
	public RoomDetail roomInfo;
	private GestureDetector gestureDetector;
	private InputMethodManager inputMethodManager;
	private UserInfoDialog userInfoDialog;
	private MoreMenuDialog moreMenuDialog;
	private LoadingProgressDialog loadingDialog;
	private ConfirmDialog exitDialog;
	private ConfirmDialog leaveMicDialog;
	private ConfirmDialog kickDialog;
	private ConfirmDialog closeRoomDialog;
	private ConfirmDialog rechargeDialog;
	private PosterLoader posterLoader;
	private AnimationPlayer animationPlayer;
	private PasswordDialog passwordDialog;
	private boolean paused;
	private boolean exiting;
	private boolean firstResume;
	private LyricInfo lyricInfo;
	private RelativeLayout lrcLayout;
	private OnlinePlayerLrcView lrcView;
	private OnlinePlayerMulLrcView mulLrcView;
	private OnlinePlayerStaticLrcView staticLrcView;
	private EmojiHelper emojiHelper;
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
	private ArrayList<ChatMessage> messages;
	private ArrayList<ChatMessage> pendingMessages;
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
	private TipDialog tipDialog;
	private boolean emojiShowing;
	private int keyboardHeight;
	/**
	 * Public but final, so other classes can read the mode values without reassigning them.
	 * currentMode and lastMode below are plain public ints that any holder of this activity can
	 * change.
	 */
	public final int micModeSolo;
	public final int micModeChorus;
	public final int micModeDuet;
	public final int micModePk;
	public final int micModeLink;
	public final int micModeParty;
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
	private WebViewController webViewController;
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
	private MicSeatManager micSeatManager;
	private AttentionHelper attentionHelper;
	private boolean attentionLoaded;
	private MicQueueManager micQueueManager;
	private RewardPopupPresenter rewardPopups;
	public LivePlayerPanel playerPanel;
	public LinkMicManager linkMicManager;
	private RelativeLayout rewardLayout;
	private final int maxMessageCount;
	private final int maxSeatCount;
	private final int maxRetryCount;
	private String currentRoomDesc;
	private ArrayList<GiftInfo> gifts;
	private ShareController shareController;
	private ImageView quickReplyButton;
	private LinearLayout quickReplyLayout;
	// quick replies grouped by reply type
	private Map<Integer, ArrayList<QuickReply>> quickReplyMap;
	private List<QuickReply> quickReplies;
	private RecyclerView quickReplyTypeList;
	private RecyclerView quickReplyList;
	private QuickReplyTypeAdapter quickReplyTypeAdapter;
	private QuickReplyAdapter quickReplyAdapter;
	private QuickReply selectedReply;
	private Button editReplyButton;
	private ImageView closeReplyButton;
	private String selectedTypeName;
	private Handler handler;
	private Handler delayHandler;
	private RecordManager recordManager;
	private RecordUploader recordUploader;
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
	private FloatingWindow floatingWindow;
	private float recordVolume;
	private View guideView;
	private Button guideButton;
	private ArrayList<String> tipTexts;
	private boolean guideShown;
	private long recordStartTime;
	private GiftPanel giftPanel;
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
	private ArrayList<EffectItem> effectItems;
	private ArrayList<EffectTask> effectTasks;
	private WebPopup webPopup;
	private boolean webPopupShowing;
	private boolean activityPopupShown;
	private ShareDialog shareDialog;
	private SongListDialog songListDialog;
	private GiftRecordDialog giftRecordDialog;
	private MusicPlayer musicPlayer;
	private int musicPosition;
	private boolean musicPlaying;
	private GuideHelper guideHelper;
	private TextView timerText;
	private boolean timerRunning;
	private boolean resumed;
	private boolean backgrounded;
	private TimerGroup timerGroup;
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
}
