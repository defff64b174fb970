package com.app.hero.ui.live;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import app.live.adapter.LiveMicListener;
import app.live.adapter.QuickReplyAdapter;
import app.live.adapter.QuickReplyTypeAdapter;
import app.ui.dialog.DialogResultListener;
import app.ui.dialog.IndexSelectListener;
import app.ui.dialog.IosAlertDialog;
import app.ui.dialog.LoadingProgressDialog;
import api.WelfareApi;
import audio.volume.AudioVolumeController;
import app.model3.Progress;
import app.model3.Score;
import app.room.callback.GestureListener;
import app.room.callback.ItemListener;
import app.room.callback.RoomStateListener;
import com.app.hero.ui.R;
import com.app.hero.ui.chat.photos.PhotoImgsActivity;
import com.app.hero.ui.context.ActivityStackManager;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.customview.BaseRecyclerView;
import com.app.hero.ui.customview.kotlin.CircleProgressBar;
import com.app.hero.ui.live.view.MagicVolumeEditor;
import com.app.hero.ui.onlineplayer.OnlinePlayerLrcView;
import com.app.hero.ui.onlineplayer.OnlinePlayerMulLrcView;
import com.app.hero.ui.onlineplayer.OnlinePlayerStaticLrcView;
import com.app.hero.ui.webview.LiveAgreementDialog;
import app.download2.AccountDbManager;
import app.download2.LocalSongLoader;
import app.dialog2.GiftEventListener;
import app.dialog2.MagicDialog;
import app.dialog2.MagicDialogListener;
import app.dialog2.MessageCallback;
import app.dialog2.MoreMenuDialog;
import app.dialog2.PasswordDialog;
import app.dialog2.UserInfoDialog;
import app.emoji.bean.MagicValue;
import app.error.NetworkException;
import app.gift3.ChatPanelController;
import app.gift3.GiftSender;
import giftpanel.GiftPanelListener;
import app.ktv.scoreboard.ScoreboardDialog;
import app.listener.SongChangeCallback;
import app.karaoke.player.LyricParser2;
import app.karaoke.player.LyricSentence;
import app.chat.DownloadListener;
import app.chat.RecordListener;
import app.message2.MessageManager;
import app.gift2.GiftMessage;
import app.gift2.RoomDetail;
import app.gift2.SongExtra;
import app.gift2.SongInfo2;
import app.gift2.SongList;
import app.gift2.UserInfo2;
import org.json.JSONObject;
import app.dialog3.PosterReloadListener;
import app.reward.RewardPopupPresenter;
import app.live2.LivePlayerPanel;
import app.live2.LiveRoomManager;
import app.scoreboard.Scoreboard;
import screen.DimenUtils;
import app.network.speedtest.SpeedTestListener;
import app.live.gift.GiftSvgaView;
import app.util2.AppLog;
import app.util2.AppUtils;
import app.util2.DataCacheUtil;
import util.JsonUtil;
import app.talent.widget.FloatingScoreView;
import app.talent.widget.OnAnimationEndListener;
import java.util.ArrayList;

public class LiveMainActivity extends SwipeBackActivity implements GestureDetector.OnGestureListener,
        View.OnTouchListener, View.OnClickListener, Animation.AnimationListener,
        ViewPager.OnPageChangeListener, RoomStateListener, GestureListener, OnAnimationEndListener,
        PosterReloadListener, MessageCallback, IndexSelectListener, LoadingProgressDialog.CancelCallback,
        GiftEventListener, View.OnKeyListener, AttentionHelper.AttentionCallback,
        ItemListener, PhotoImgsActivity.PhotoSelectListener, View.OnLongClickListener, RecordListener,
        DownloadListener, QuickReplyTypeAdapter.TypeClickListener, QuickReplyAdapter.QuickReplyListener,
        View.OnFocusChangeListener, SpeedTestListener, LiveMicListener, LinkMicrophoneFragment.Listener,
        SongChangeCallback, MagicVolumeEditor, RewardPopupPresenter.Host, GiftPanelListener {

    private ChatPanelController bgmController;

    private LiveAgreementDialog webViewController;

    private boolean followVisible = false;

    private ImageView emojiButton;
    //表情面板显示隐藏
    private boolean inputHidden = false;


    private int baseTopMargin = 0;

    private final int touchSlop;
    private final int minFlingDistance;
    private final int minFlingVelocity;

    public final int maxSeats;
    public final int maxMicCount;

    public int previousTab;

    public boolean hasExtraTab;

    private boolean chorusEnabled = false;

    private int challengeTime = 0;

    private boolean dialogShowing;

    public RoomDetail roomInfo;

    private boolean isLandscape;

    private int micRowHeight = 0;
    private LinearLayout layoutLiveRoomBottom;
    private LinearLayout bottomBarLayout;

    private RelativeLayout scrollLayout, animationLayout;
    private RelativeLayout chatContainer;
    private View banner4;

    private WelfareApi audioPlayer;
    private TextView chatPrivateTitle;
    private OnlinePlayerStaticLrcView staticLrcView;

    private OnlinePlayerMulLrcView mulLrcView;

    private OnlinePlayerLrcView lrcView;

    private float lastTouchY, accompanyVolume, micVolume, micVolume2;
    private int equalizerMode;
    private BaseRecyclerView recyclerView;

    private UserInfoDialog giftPanel2;
    private CircleProgressBar progressBar;

    //歌词
    private LyricParser2 giftPanel3;

    private String coverFilePath;

    private RelativeLayout scrollLayout2;
    private LinearLayout layoutGiftContainer;
    private ImageView avatarImage;
    private Animation fadeAnimation;
    //礼物消息数据
    private ArrayList<GiftMessage> chatMessages;

    // 队列歌曲
    private ArrayList<SongExtra> queueSongs;

    private ImageView coverView;

    private AttentionHelper chatDialog;

    private RewardPopupPresenter chatHelper2;

    private Handler uiHandler, mainHandler2;

    //用户id
    private String myUserId;
    private EditText messageInput;
    private InputMethodManager inputMethodManager;
    public LivePlayerPanel liveUiHelper;
    private LinearLayout inputPanel;
    // 礼物发送
    private GiftSender giftDialog;
    private MagicDialog giftPanel;
    private MoreMenuDialog atSuggestPopup;
    private IosAlertDialog chatPopup;
    // 表情选择界面
    private View emojiPanel2;
    private PasswordDialog chatAdapter3;
    private FloatingScoreView chatAdapter2;
    private ArrayList<GiftSvgaView> giftQueue;
    private boolean isAudioOnly;

    private ScoreboardDialog scoreboardController;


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
        if(LiveRoomManager.getInstance().isInMicList(news.getSendUserId())){
            keywordColors.add(Color.RED);
        }else {
            keywordColors.add(Color.BLUE);
        }
        if((myUserId !=null && !myUserId.equals(news.getUserId()))){
            if(LiveRoomManager.getInstance().isInMicList(news.getSendUserId())){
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
            int offset = challengeTime + roomInfo.maxCount - (int) LiveRoomManager.getInstance().getElapsed();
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
        (webViewController = new LiveAgreementDialog(this,roomInfo.retryLimit,
                isClosed -> closeWebViewAndReset(isClosed))).show();
    }

    // 按屏幕宽度计算歌词区高度
    private int getMicRowHeight() {
        // Height = (screen width - 2 × 10dp) / 7 × 3 + 110dp. Integer division happens before the
        // multiply. Example: width 1080 at 3x density gives 1020 / 7 = 145, × 3 = 435, + 330 =
        // 765px.
        return (DimenUtils.getScreenWidth(this) - DimenUtils.dp2px(this, 10.0F) * 2) / 7 * 3
                + DimenUtils.dp2px(this, 110.0F);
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
            giftPanel = new MagicDialog(this,new MagicDialogListener() {
                @Override
                public void onSeekChanged(int progress, int type) {
                    if (type == 1) {
                        // Slider progress 0..100 maps to volume 0.0..1.0. Example: 50 gives 0.5.
                        accompanyVolume = (float)(progress * 1. / 100);
                        LiveRoomManager.getInstance().setAccompanyVolume(accompanyVolume);
                    } else if (type == 2) {
                        micVolume = (float)(progress * 1. / 100);
                        LiveRoomManager.getInstance().setMicVolume(micVolume);
                        AudioVolumeController.Companion.setVolume(micVolume);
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
                    LiveRoomManager.getInstance().setPhoneMonitor(progress == 1);
                    if(AudioVolumeController.Companion.getInstance().isEnabled()){
                        AudioVolumeController.Companion.getInstance().setKaraoke(progress == 1);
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
                                    AudioVolumeController.Companion.getInstance().enable();
                                }else {
                                    AudioVolumeController.Companion.getInstance().reset();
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
                    Progress errStatus = audioPlayer.consumeDiamond(score.getRank(), score.getBonus());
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
            atSuggestPopup = new MoreMenuDialog(this, this, roomInfo.entries);
        }
        atSuggestPopup.bind(roomInfo.weight,chatHelper2.getRemainingMillis(), roomInfo.helpText);
        atSuggestPopup.roomName = roomInfo.extra;
        atSuggestPopup.serverRegion =roomInfo.retryCount;
        atSuggestPopup.show(roomInfo.key);
    }



    /**
     * 按歌曲 key 查找麦序歌曲
     */
    private SongExtra findSongByKey(String kFriendInfoKey) {
        SongExtra songExtra = null;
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
                    slotIndex -> ignoreSlot(slotIndex));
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
                    giftPanel3 = new LyricParser2();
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
                            LiveRoomManager.getInstance().bindSongLrc(kSing);
                        }
                    }
                    uiHandler.sendEmptyMessage(8);
                    if (lrcView != null) {
                       // Views are updated through runOnUiThread because this method may run off
                       // the main thread.
                       runOnUiThread(() -> showLrcText());
                    }
                    return;
                }
                case 2:
                case 5: {
                    if (giftPanel3 != null) {
                        return;
                    }
                    giftPanel3 = new LyricParser2();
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
                            LiveRoomManager.getInstance().saveLrcForSong(lrcS, kSingId + "");
                            LiveRoomManager.getInstance().bindSongLrc(kSing);
                        }
                    }

                    uiHandler.sendEmptyMessage(8);
                    if (mulLrcView != null) {
                        runOnUiThread(() -> showMulLrc(kSing));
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
                            runOnUiThread(() -> showStaticLrc());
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
                DataCacheUtil.UrlHelper.deleteFile(lrcPath);
            }
        }
    }

}
