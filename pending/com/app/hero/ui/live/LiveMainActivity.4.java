package com.app.hero.ui.live;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;

import app.download2.AccountDbManager;
import app.live.adapter.HonorListAdapter;
import app.live.adapter.LiveMicListener;
import app.live.adapter.QuickReplyAdapter;
import app.live.adapter.QuickReplyTypeAdapter;
import app.ui.dialog.DialogResultListener;
import app.ui.dialog.IndexSelectListener;
import app.ui.dialog.IosAlertDialog;
import app.ui.dialog.LoadingProgressDialog;
import animation.car.CarAnimationView;
import api.RoomApi;
import app.room.callback.GestureListener;
import app.room.callback.ItemListener;
import app.room.callback.RoomStateListener;
import car.CarInfo;
import app.chat.AudioQueue;
import app.chat.DownloadListener;
import app.chat.RecordListener;
import app.chat.SpeexRecorder;
import dialog.AtSuggestPopup;
import app.gift3.ChatPanelController;
import app.dialog2.GiftEventListener;
import app.dialog2.MessageCallback;
import app.dialog2.MicVolumeDialog;
import app.dialog2.MoreMenuDialog;
import app.filter.FilterWordsManager;
import app.live.gift.GiftDismissCallback;
import app.live.gift.SimpleGiftAnimator;
import giftpanel.GiftSendListener;
import app.listener.SongChangeCallback;
import app.live2.LivePlayerPanel;
import app.live2.LiveRoomManager;
import lyric.LyricParser;
import app.gift2.GiftMessage;
import app.gift2.RoomDetail;
import app.gift2.SongList;
import app.gift2.UserInfo2;
import app.network.speedtest.SpeedTestListener;
import player.PlayerStateListener;
import app.dialog3.PosterReloadListener;
import app.reward.RewardPopupPresenter;
import app.talent.widget.FloatingScoreView;
import app.talent.widget.OnAnimationEndListener;
import app.util2.AppLog;
import app.util2.AppUtils;
import app.util2.ImageUtils;
import app.util2.SoundPlayer;
import app.util2.ToastDialogHelper;

import com.app.hero.ui.R;
import com.app.hero.ui.chat.photos.PhotoImgsActivity;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.context.ScreenAdapter;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.live.view.SvgaDownloadListener;
import com.app.hero.ui.onlineplayer.OnlinePlayerLrcView;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;

/**
 * Live room screen. It listens directly to its own views, gestures, dialogs, recorder and room
 * events, so those callbacks all arrive in this class.
 */
public class LiveMainActivity extends SwipeBackActivity implements
        GestureDetector.OnGestureListener,
        View.OnTouchListener,
        View.OnClickListener,
        Animation.AnimationListener,
        ViewPager.OnPageChangeListener,
        ItemListener,
        RoomStateListener,
        OnAnimationEndListener,
        SpeedTestListener,
        MessageCallback,
        IndexSelectListener,
        LoadingProgressDialog.Callback,
        GiftEventListener,
        View.OnKeyListener,
        LiveRoomHelper.Callback,
        GestureListener,
        PhotoImgsActivity.PhotoCallback,
        View.OnLongClickListener,
        RecordListener,
        DownloadListener,
        QuickReplyTypeAdapter.Callback,
        QuickReplyAdapter.Callback,
        View.OnFocusChangeListener,
        PlayerStateListener,
        LiveMicListener,
        GiftSvgaView.Callback,
        PosterReloadListener,
        SvgaDownloadListener,
        SongChangeCallback.Listener,
        GiftSendListener {
    /**
     * This flag is static, so all instances share it. The delayed save reads it when it fires.
     */
    private static boolean isOpen;
    private SongList currentSong;
    private LinearLayout bottomLayout;
    private LinearLayout bottomBar;
    private RelativeLayout finishLayout;
    private ImageView avatarImage;
    private LinearLayout bottomLayout2;
    private boolean hideExit = false;
    private final String TAG;
    private final int msgRefreshChat;
    private final int msgShowGift;
    private final int msgHideGift;
    private final int msgUpdateTitle;
    private final int msgUpdateSong;
    private final int msgShowCar;
    private final int msgHideCar;
    private final int msgUpdateOnline;
    private final int msgShowTip;
    private final int msgHideTip;
    private final int msgUpdateMic;
    private final int msgCountdown;
    private final int msgTimeout;
    private TextView emptyView;
    private View dividerView;
    private View contentView;
    private String userId;
    private String myUserId;
    private RoomApi dialogHolder;
    public RoomDetail roomInfo;
    private AtSuggestPopup atSuggestPopup;
    private IosAlertDialog alertDialog;
    private FloatingScoreView floatingScoreView;
    private ChatPanelController chatAdapter;
    private RelativeLayout livePanelLayout;
    private OnlinePlayerLrcView lrcView;
    private LyricParser lyricParser;
    private Bitmap coverBitmap;
    private RelativeLayout bottomLayout3;
    public HonorListAdapter chatController;
    private RelativeLayout chatPublicLayout;
    private RelativeLayout chatPrivateLayout;
    private LinearLayout honorLayout;
    private LinearLayout carLayout;
    private RelativeLayout privateTagLayout;
    private RelativeLayout dkLayout;
    private EditText messageInput;
    private LinearLayout bottomBarLayout;
    private RelativeLayout overlayLayout;
    private boolean followVisible;
    private boolean keyboardShown;
    public final int tabCount;
    public int currentTab;
    public int previousTab;
    private ImageView bgImage;
    private TextView chatPublicTitle;
    private TextView chatPrivateTitle;
    private TextView honorTitle;
    private TextView titleText;
    private TextView linkMicTitle;
    private TextView countText;
    private View chatPublicTag;
    private View bottomDivider;
    private View linkMicTag;
    private MicVolumeDialog micVolumeDialog;
    private int carAnimationOffset;
    private RelativeLayout giftPanel;
    private RelativeLayout carAnimationLayout;
    private RewardPopupPresenter rewardPresenter;
    public LivePlayerPanel liveUiHelper;
    private RelativeLayout bottomTabsLayout;
    private Button speakButton;
    private ImageView closeIcon;
    private Handler mainHandler;
    private Handler backgroundHandler;
    private SpeexRecorder voiceRecorder;
    private AudioQueue chatHelper;
    private boolean canRecord;
    private boolean isCancelling;
    private Dialog loadingDialog;
    private LinearLayout dialogTopLayout;
    private LinearLayout cancelTipLayout;
    private RelativeLayout chatPublicPanel;
    private RelativeLayout chatPrivatePanel;
    private RelativeLayout dialogCenterLayout;
    private RelativeLayout carPanel;
    private RelativeLayout bannerLayout;
    private SoundPlayer bannerController;
    /**
     * This is used as a y threshold for the cancel gesture in handleSpeakTouch.
     */
    private float bannerAlpha;
    private boolean dialogShowing;
    private long lastClickTime2;
    public boolean hasExtraTab;
    private Lock stateLock;
    private MoreMenuDialog moreMenuDialog;
    private boolean isPressingSpeak;
    private Handler refreshHandler;
    private Handler uiHandler;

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
                if (LiveRoomManager.getInstance().isInMicList(myUserId)) {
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

        SimpleGiftAnimator giftAnimator = new SimpleGiftAnimator(this, giftPanel, bitmap);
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
        if (LiveRoomManager.getInstance().isInMicList(myUserId)) {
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
            carAnimationView.setData(carAnimationLayout, carInfo, (int) (carAnimationOffset * 1.35f), 0);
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
            titleText = (TextView) findViewById(R.id.titleCarView);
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
        showEmojiPanel();
        delayedUpdate(true);
    }

    private void handleMicAction(int state) {
        // Only state 1 acts. A queued user removes their own song, which requires currentSong to
        // be non-null. A presenting user sees a progress dialog before stopSing.
        if (state == 1) {
            if (LiveRoomManager.getInstance().isSelfInQueue()) {
                onSongRemoved(currentSong.getTimestamp(), myUserId);
            } else if (LiveRoomManager.getInstance().isSelfPresenting()) {
                showProgressDialog(null);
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
}
