package com.app.hero.ui.live;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import app.live.adapter.LiveMicListener;
import app.live.adapter.ReplyContentAdapter;
import app.live.adapter.ReplyTypeAdapter;
import com.app.hero.ui.R;
import com.app.hero.ui.chat.photos.PhotoImgsActivity;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.live.view.SvgaDownloadListener;
import com.welrafen.okelive.QueueSong;
import com.opensource.svgaplayer.SVGAImageView;

import app.live.gift.ComboListener;
import app.live.gift.GiftComboView;

import app.gift.ui.GiftPanelListener;
import app.gift.ui.LiveRoomBottomGiftView;

import app.ui.dialog.DialogResultListener;
import app.ui.dialog.IndexSelectListener;
import app.ui.dialog.IosAlertDialog;
import app.ui.dialog.IosListDialog;
import app.ui.dialog.LoadingProgressDialog;

import app.dialog2.GiftEventListener;
import app.dialog2.PasswordDialog;
import app.dialog2.MagicDialog;
import app.dialog2.GalnoTecSettingsView;
import app.dialog2.MessageCallback;

import app.dialog3.GoldLackDialog;
import app.dialog3.PosterReloadListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import app.reward.RewardPopupPresenter;

import app.gift2.RoomDetail;
import app.gift2.MediaRef;
import app.gift2.OptionInfo;
import app.gift2.SongList;
import app.gift2.GiftMessage;
import app.gift2.UserInfo2;

import api.RoomApi;

import app.chat.ChatItemListener;
import app.chat.DownloadListener;

import app.util2.AppLog;
import app.util2.CacheKeys;
import app.util2.AppUtils;
import app.util2.DataCacheUtil;
import app.util2.PermissionUtils;
import app.util2.PrefsHelper;
import app.util2.ToastDialogHelper;

import app.live2.LiveRoomManager;
import app.live2.LivePlayerPanel;
import app.live2.RoomInfoCache;

import app.gift3.ChatPanelController;
import app.gift3.LeadSongManager;

import app.talent.widget.OnAnimationEndListener;
import app.talent.widget.TalentAnimView;

import app.room.callback.ItemListener;
import app.room.callback.RoomStateListener;
import app.room.callback.GestureListener;

import app.network.speedtest.SpeedTestListener;
import app.listener.SongChangeCallback;
import app.panel.GiftPanelOrchestrator;
import app.effect.EffectPlayer;
import app.ad.AdLoader;
import app.live.ad.LiveAdLoader;
import app.data.model.ListQuery;
import app.error.NetworkException;
import app.error.DataFetchException;
import app.model3.Response;
import app.emoji.bean.ScanOptions;
import app.download2.LocalSongLoader;
import app.download2.SvgaLoader;
import app.image.ImageLoader;
import app.scoreboard.Scoreboard;

public class LiveMainActivity extends SwipeBackActivity implements GestureDetector.OnGestureListener, View.OnTouchListener,
        View.OnClickListener, Animation.AnimationListener, ViewPager.OnPageChangeListener, RoomStateListener, GestureListener,
        OnAnimationEndListener, PosterReloadListener, MessageCallback, IndexSelectListener, LoadingProgressDialog.CancelCallback,
        GiftEventListener, View.OnKeyListener, AttentionHelper.AttentionCallback, ItemListener, PhotoImgsActivity.PhotoSelectCallback,
        View.OnLongClickListener, ChatItemListener, DownloadListener, ReplyContentAdapter.Listener, ReplyTypeAdapter.Listener,
        View.OnFocusChangeListener, SpeedTestListener, LiveMicListener, LinkMicrophoneFragment.Listener, SongChangeCallback,
        SvgaDownloadListener, RewardPopupPresenter.Host, GiftPanelListener {

    private long lastClickTime;

    private SongList currentSong;

    private LinearLayout bottomBar;

    private RelativeLayout bannerLayout;

    private boolean hideExit = false;

    private final String tag;

    private final int CHAT_TAB;
    private final int QUEUE_TAB;
    private final int SEARCH_TAB;
    private final int HISTORY_TAB;
    private final int SYSTEM_TAB;
    private final int PK_TAB;
    private final int FANS_TAB;
    private final int maxMicCount;
    private final int EMPTY_CODE;
    private final int SCORE_VIEW_LIMIT;
    private final int avatarSize;
    private final int seatSpacing2;

    private boolean collected;

    private final int retryLimit;
    private final int NOTIFY_FEATURED;
    private final int NOTIFY_REFRESH;
    private final int NOTIFY_TIPS;

    private TextView roomNameView;
    private View dividerView;
    private ImageView badgeImage;

    private LinearLayout roomInfoLayout;

    private String userId;
    private String myUserId;
    private String coverUrl;

    private RoomApi client;

    public RoomDetail roomInfo;

    private LoadingProgressDialog loadingDialog;

    private IosAlertDialog collectionDialog;
    private IosAlertDialog attentionDialog;
    private IosAlertDialog exitDialog;

    private GoldLackDialog popupWindow;

    private TalentAnimView talentAnimView;

    private PasswordDialog passwordDialog;

    private boolean refreshing;

    private EffectPlayer effectPlayer;

    private Animation fadeAnimation;

    private LiveChallengeTimeView challengeTimeView;

    private LinearLayout titleBar;
    private ImageView buttonLive;

    private boolean buttonLiveClicked;

    public final int NOTIFY_DISABLE;

    public int currentTab;

    private MagicDialog dialog2;

    private RelativeLayout overlayLayout;

    private ChatPanelController songOptionsManager;

    public LivePlayerPanel liveUiHelper;

    private String guideText;
    private ArrayList<OptionInfo> backgroundList;

    private ImageView badgeView;

    private RelativeLayout animationFillLayout;

    private boolean dialogShowing;

    private long lastClickTime2;

    private LiveRoomBottomGiftView countdownTask;

    public boolean isLiveStarted;

    private boolean micEnabled;

    private ImageView emojiButton;
    private boolean emojiVisible;
    private View emojiPanel;

    private ArrayList<GiftComboView> chatMessages2;

    private LiveAdLoader adPointHelper;

    private TextView galnoTecSettingsTagView;

    private Handler uiHandler;

    private GiftPanelOrchestrator giftPanelOrchestrator;

    private GalnoTecSettingsView activeMenu;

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
            info = client.setCollection(userId, roomId, oper);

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

    private void loadLiveInfo2() {
        AppLog.logKlog("AutoReconnect++++>>> LiveMainActivity loadLiveInfo()");

        if (loadingDialog != null) {
            if (LiveRoomManager.getInstance().isIgnoreStop()) {
                loadingDialog.setMessage("\u6b63\u5728\u5c1d\u8bd5\u91cd\u8fde...");
            } else {
                loadingDialog.setMessage("\u6b63\u5728\u8fde\u63a5...");
            }
        }
        LiveRoomManager.getInstance().setActivityClass((Class<?>) getIntent()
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
            collectionDialog.setCancelable2(false);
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
            String songId = songList.getSongId();

            boolean chorus = canShowChorus();

            int seekTime = 0;

            if (chorus) {
                String path = null;
                // Type 3 reads its lyric through LocalSongLoader and leaves path null for
                // decodeSongText; type 2 uses the local chorus path and other types the normal
                // chorus path.
                if (songList.getSongType() == 3) {
                    String path2 = LocalSongLoader.getInstance().getLyricFile(songId);
                    songList.setLyricPath(path2);
                } else {
                    if (songList.getSongType() == 2) {
                        path = CacheKeys.FileStorage.DirPathProvider.getLocalChorusPath(songId);
                    } else {
                        path = CacheKeys.FileStorage.DirPathProvider.getChorusPath(songId);
                    }
                }

                String lrcFilename = decodeSongText(songId, path);
                if (lrcFilename != null) {
                    parseAndShowLrc(songList.getQueueId(), lrcFilename, null);
                    if (LiveRoomManager.getInstance().isCurrentSinger()) {
                        try {
                            // If the user id is not a number, parseInt throws and the lyric data
                            // is not sent; the lyric is still shown.
                            if (songList.getUserId() != null)
                                seekTime = Integer.parseInt(songList.getUserId());
                            byte[] content = lrcFilename.getBytes("UTF-8");
                            LiveRoomManager.getInstance().sendLyricData(
                                   content, songList.getQueueId(), seekTime);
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
                    String fileNameString = cache.getFilePath(songId + ".kr");
                    if (cache.fileExists(fileNameString)) {
                        parseAndShowLrc(songList.getQueueId(),
                               decodeSongText(songId, fileNameString),
                               fileNameString);

                    } else {
                        if (client.downloadLyric(songList, fileNameString)) {
                            parseAndShowLrc(songList.getQueueId(),
                                   decodeSongText(songId, fileNameString),
                                   fileNameString);

                        } else {

                            // When the download fails, the file is deleted so a partial file is
                            // not taken as cached next time.
                            cache.deleteFile(fileNameString, false);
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
        String path = cache.getCachePath(largeGiftUrl);

        // Media type 1 is played as SVGA; every other type goes through the image loader.
        if (mediaType == 1) {
            SvgaLoader.INSTANCE.load(largeGiftUrl, path, giftImage);
        } else {
            ImageLoader.INSTANCE.loadUrlOrPath(giftImage, largeGiftUrl, path);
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
            if (userInfo2.isFollowed()) {
                showFollowedButton(); //followed
            } else {
                showFollowButton(); //follow
            }

        }
    }

    public static void loadUserIcon(String icon, ImageView iconView) {
        String path = DataCacheUtil.INSTANCE.getCachePath(icon);
        ImageLoader.INSTANCE.loadWithPlaceholder(iconView, icon, path, R.drawable.user_default_icon);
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

            attentionDialog.setListener(which -> handleHonorTipState(which));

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
                        int type = response.getResultCode();
                        // Result codes 0 to 3 become messages 15 to 18, and only code 0 carries
                        // response.getArg() in arg1. Any other code posts nothing.
                        switch (type) {
                            case 0:
                                message.what = 15;

                                message.arg1 = response.getArg();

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
            UserInfo2 userInfo2 = client.getUserInfo(songList.getUserId(),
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
            path = LiveRoomManager.getInstance().getQueueManager().getAvatarUrl(avatar);
            if (path == null || path.trim().length() <= 0) {
                DataCacheUtil cache = DataCacheUtil.INSTANCE;
                path = cache.getCachePath(avatar);
            }
        }

        ImageLoader.INSTANCE.loadUrlOrPath(avatarImage, avatar, path);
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
            exitDialog.setCancelable2(false);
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

    private void hideTopBar() {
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

        msg.setSenderId(myUserId);

        msg.setSenderName(roomInfo.errorText);

        msg.setMsgType(6);

        msg.setFromUserId(myUserId);
        msg.setFromUserName(roomInfo.errorText);

        msg.setNamePrefix(roomInfo.errorText + ":");

        msg.rMsgSize = type;

        msg.localPath = text;
        msg.flagV = true;
        ArrayList<String> x = new ArrayList<String>();
        x.add(roomInfo.errorText);
        msg.setNameList(x);

        ArrayList<String> properties = new ArrayList<String>();

        // Users on the mic list are shown in red and everyone else in blue; the text triples match
        // the Color values added below.
        if (LiveRoomManager.getInstance().isInMicList(myUserId)) {
            properties.add("255|0|0");
        } else {
            properties.add("0|0|255");
        }

        msg.setColorTexts(properties);

        ArrayList<Integer> positions = new ArrayList<Integer>();

        if (LiveRoomManager.getInstance().isInMicList(myUserId)) {
            positions.add(Color.RED);
        } else {
            positions.add(Color.BLUE);
        }
        msg.setColors(positions);

        ArrayList<String> array = new ArrayList<String>();

        array.add(myUserId);

        msg.setUserIdList(array);

        ArrayList<Integer> array3 = new ArrayList<Integer>();

        array3.add(roomInfo.position);

        msg.setPositionList(array3);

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
        MediaRef selfSong = LiveRoomManager.getInstance().findSongByUserId(myUserId);
        if (selfSong != null
               && PrefsHelper.getBooleanPref("KURO_OK_IS_SHOW_HONOR_DURATION_TIP2", true)) {
            showHonorTip(selfSong.getHonorName());
            return false;
        }

        // A user still in the queue removes their own song first rather than exiting the room at
        // once.
        if (LiveRoomManager.getInstance().isSelfInQueue()) {
            onSongRemoved(currentSong.getQueueId(), myUserId);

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
        AdLoader loader = this.adPointHelper;
        if (loader != null) {
            loader.reset();
            this.adPointHelper = null;
        }
        LeadSongManager.Companion.getInstance().stop();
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
        currentSong.setMicEnabled(next);
        LiveRoomManager.getInstance().setLinkMicSwitch(currentSong.getQueueId(), micEnabled);
    }
}
