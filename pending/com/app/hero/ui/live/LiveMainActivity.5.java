package com.app.hero.ui.live;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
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
import app.live.adapter.LiveMicListener;
import app.live.adapter.MessageAdapter;
import app.live.adapter.LiveRankAdapter;
import app.live.adapter.QuickReplyAdapter;
import app.live.adapter.QuickReplyTypeAdapter;
import app.live.adapter.SeatAdapter;
import com.app.hero.ui.R;
import com.app.hero.ui.chat.photos.PhotoImgsActivity;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.context.ScreenAdapter;
import com.app.hero.ui.customview.BaseRecyclerView;
import com.app.hero.ui.customview.KuroChatBgView;
import com.app.hero.ui.customview.RoomRoundProgressBar;
import com.app.hero.ui.customview.kotlin.CircleProgressBar;
import com.app.hero.ui.live.view.SvgaDownloadListener;
import com.app.hero.ui.onlineplayer.OnlinePlayerLrcListView;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.opensource.svgaplayer.SVGAImageView;

import app.live.gift.GiftComboView;

import app.ui.dialog.IndexSelectListener;
import app.ui.dialog.LoadingProgressDialog;

import app.dialog2.GiftEventListener;
import app.dialog2.MagicDialog;
import app.dialog2.MessageCallback;
import java.util.ArrayList;

import app.reward.RewardPopupPresenter;

import app.gift2.GiftMessage;
import app.gift2.SongExtra;
import app.gift2.SongList;
import app.gift2.UserInfo2;

import app.chat.DownloadListener;
import app.chat.RecordListener;

import app.util2.AppLog;
import app.util2.AppUtils;

import app.live2.LiveRoomManager;
import app.live2.LivePlayerPanel;

import app.gift3.ChatPanelController;

import app.talent.widget.OnAnimationEndListener;
import app.talent.widget.FloatingScoreView;

import app.room.callback.ItemListener;
import app.room.callback.RoomStateListener;
import app.room.callback.GestureListener;

import app.dialog3.PosterReloadListener;
import app.listener.SongChangeCallback;
import app.network.speedtest.SpeedTestListener;
import giftpanel.GiftPanelCallback;

import svga.SvgaDrawable;

/**
 * The activity is the listener for its own views, adapters and dialogs, so these interfaces let it
 * pass itself as this throughout initViews.
 */
public class LiveMainActivity extends SwipeBackActivity implements GestureDetector.OnGestureListener, View.OnTouchListener,
        View.OnClickListener, Animation.AnimationListener, ViewPager.OnPageChangeListener, RoomStateListener,
        GestureListener, OnAnimationEndListener, PosterReloadListener, MessageCallback, IndexSelectListener,
        LoadingProgressDialog.CancelCallback, GiftEventListener, View.OnKeyListener, AttentionHelper.AttentionCallback,
        ItemListener, PhotoImgsActivity.PhotoSelectListener, View.OnLongClickListener, RecordListener,
        DownloadListener, QuickReplyTypeAdapter.TypeClickListener, QuickReplyAdapter.QuickReplyListener,
        View.OnFocusChangeListener, SpeedTestListener, LiveMicListener, LinkMicrophoneFragment.Listener,
        SongChangeCallback, SvgaDownloadListener, RewardPopupPresenter.Host, GiftPanelCallback {
    private boolean hideExit = false;


    /**
     * listview停留在最底部
     */
    private static final int LISTVIEW_TO_LAST = 113;


    /**
     * This is the delay in milliseconds before LISTVIEW_TO_LAST returns the chat list to its last
     * item.
     */
    private static final long DELAY_TIME = 5000L;

    private final int minTopMargin;

    private CircleProgressBar progressBar;

    private final int firstArg;

    private final int ACTION_SEND_CHAT;

    private final int chunkSize;

    private final int columnCount;

    private final int chatMode;

    private FrameLayout baseRootLayout;
    private RelativeLayout rootLayout;

    private FrameLayout contentContainer;

    private SwipeToLoadLayout pullToRefreshLayout;
    private BaseRecyclerView messageList;
    private MessageAdapter listAdapter;
    private boolean isFlingListView;
    private LiveRankAdapter chatAdapter;
    private ArrayList<GiftMessage> chatMessages;
    public SeatAdapter queueAdapter;
    private ArrayList<SongExtra> queueSongs;

    private LinearLayout honorLayout;
    private LinearLayout carLayout;
    private RelativeLayout bottomFunctionBar;
    private RelativeLayout lockScreen;

    private EditText textInput;


    private RelativeLayout mainLayout;

    private SongList currentSong;


    private LinearLayout bottomLayout;
    private LinearLayout leftLayout;
    private LinearLayout bottomLayout1;
    private RelativeLayout overlayLayout;
    private ImageView emojiShowIcon;
    private LinearLayout bottomLayout2;
    private SVGAImageView giftAnimView;

    private ImageView badgeImage;

    private ImageView clearInputButton;
    private LiveChallengeTimeView challengeTimeView;
    private LinearLayout inputPanel;
    private TextView followText;
    private Button speakButton;
    private ImageView closeIcon;
    private LinearLayout bottomSheet;
    private int carAnimationOffset;

    private ImageView giftPreviewImage;
    private LinearLayout bottomBar2;

    private int topBarHeight;
    private int baseTopMargin;

    private int keyboardHeight;

    private RelativeLayout animationLayout;
    private RelativeLayout animationFillLayout2;

    private int pageIndexB;

    private boolean inputHidden;

    private RewardPopupPresenter chatHelper2;


    private int effectType;
    private ArrayList<GiftComboView> chatMessages2;

    private Handler uiHandler;

    private boolean chatScrollLocked;

    private boolean dialogShowing;


    public int currentTab;



    private RelativeLayout chatContainer;

    private LinearLayout bottomBarLayout;
    private RelativeLayout liveInfoLayout;



    private ImageView likeIcon;

    private ImageView avatarView;


    private View bannerView;//singerInfoLayout
    private float bannerAlpha;
    private View bannerDivider;
    private Button bannerButton;

    private View contentView;

    private View singerInfoView;
    private MagicDialog giftPanel;
    private TextView emptyView;//切歌
    private View dividerView;//点歌
    private TextView memberCountView;//成员数
    private String userId;
    private TextView pointText;
    private RelativeLayout animationFillLayout;

    private FloatingScoreView floatingScoreView;


    private TextView galnoTecSettingsTagView;

    private RoomRoundProgressBar roundProgressBar;


    private ImageView coverImage;

    private LinearLayout roomInfoLayout;

    public LivePlayerPanel liveUiHelper;

    private TextView songNameView;
    private TextView singerNameView;
    private OnlinePlayerLrcListView lrcListView2;
    private ImageView coverView;
    private View maskView;
    private RelativeLayout chatPublicLayout;
    private RelativeLayout chatPrivateLayout;

    private ChatPanelController bgmController;
    private RelativeLayout lrcLayout;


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
        bottomFunctionBar = (RelativeLayout) this.findViewById(R.id.titleLinkMicrophoneLayout);
        lockScreen = (RelativeLayout) this.findViewById(R.id.titleDkLayout);

        contentContainer = findViewById(R.id.ktvScoreboard);

        pullToRefreshLayout = (SwipeToLoadLayout) this.findViewById(R.id.listViewRootLayout);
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
        followText = (TextView) findViewById(R.id.tvTime);
        liveInfoLayout = (RelativeLayout) findViewById(R.id.rlLiveInfo);
        challengeTimeView = (LiveChallengeTimeView) findViewById(R.id.widgetPro); //挑战赛
        inputPanel = (LinearLayout) findViewById(R.id.llInput); //输入布局
        // This holds the panel's Y position at the moment initViews runs. It is not an alpha
        // value.
        bannerAlpha = inputPanel.getY();
        bottomBarLayout = (LinearLayout) findViewById(R.id.llChose);
        clearInputButton = (ImageView) findViewById(R.id.clear_word_iv);
        clearInputButton.setOnClickListener(this);
        clearInputButton.setVisibility(View.GONE);

        maskView = findViewById(R.id.fl_emotionview_main_mask);
        textInput = (EditText) findViewById(R.id.etInput); //直接 输入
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
        emojiShowIcon = (ImageView) findViewById(R.id.emojiIv);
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
        closeIcon = (ImageView) findViewById(R.id.voice_chat_iv);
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

        roundProgressBar = findViewById(R.id.roundProgressBar); //圆形 进度条
        coverView.setOnClickListener(this);


        songNameView = (TextView) findViewById(R.id.tvSongName);//歌曲名
        likeIcon = (ImageView) findViewById(R.id.youtube_icon);
        singerNameView = (TextView) findViewById(R.id.tvSingerName);

        avatarView = (ImageView) findViewById(R.id.ivLv);//等级


        bannerView = findViewById(R.id.singerInfoLayout);
        // The field gets the singer-info height dimension. The layout listener below uses its own
        // local of the same name.
        keyboardHeight = AppUtils.getDimensionPixels(R.dimen.live_room_singer_info_h);

        topBarHeight = AppUtils.getDimensionPixels(R.dimen.live_room_top_bar_height);


        dividerView = findViewById(R.id.ivKsongEdit);//点歌
        emptyView = (TextView) findViewById(R.id.ivStopSong);//切歌
        badgeImage = (ImageView) findViewById(R.id.iv_collection);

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


        coverImage = (ImageView) findViewById(R.id.reward_new_tag_iv);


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


    /**
     * Nothing loads after destroy, while paused, or for a name that is blank or only whitespace.
     */
    private void loadLyricIfNeeded(GiftMessage message, boolean isPreload) {
        if (destroyed || !resumed)
            return;
        String lyricUrl = message.getCurrUserCarName();
        if (lyricUrl == null || lyricUrl.trim().length() <= 0)
            return;
        if (!isActivityValid())
            return;
        // A cache hit is parsed on the calling thread. A miss hands off to a new thread, so
        // sendMicState must not touch views directly.
        SvgaDrawable lrcDrawable = LiveRoomManager.getInstance().getCachedSong(message.getGiftId());
        if (lrcDrawable == null) {

            new Thread(() -> sendMicState(message, isPreload)).start();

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


    private void showPlayInfo(String tag, UserInfo2 owner) {
        // Nothing loads unless both the owner and its user id are present.
        if (owner != null && owner.getUserId() != null) {
            startLoadTask(owner.getIconUrl(), owner.getUserId(), owner.getNickName(), tag);
        }
    }
}
