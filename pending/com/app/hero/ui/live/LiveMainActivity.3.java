package com.app.hero.ui.live;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import app.live.adapter.LiveMicListener;
import app.live.adapter.QuickReplyAdapter;
import app.live.adapter.QuickReplyTypeAdapter;
import com.app.hero.ui.R;
import com.app.hero.ui.chat.photos.PhotoImgsActivity;
import com.app.hero.ui.context.ActivityStackManager;
import com.app.hero.ui.context.ScreenAdapter;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.live.adapter.QuickMessageContentLayoutManager;
import com.app.hero.ui.live.view.SvgaDownloadListener;
import com.app.hero.ui.onlineplayer.OnlinePlayerLrcListView;
import com.app.hero.ui.onlineplayer.OnlinePlayerLrcView;
import com.app.hero.ui.onlineplayer.OnlinePlayerMulLrcView;
import com.app.hero.ui.onlineplayer.OnlinePlayerStaticLrcView;
import com.app.hero.ui.player.LyricsView;
import com.app.hero.ui.webview.LiveAgreementDialog;
import app.ui.dialog.IndexSelectListener;
import app.ui.dialog.LoadingProgressDialog;
import app.dialog2.GiftEventListener;
import app.dialog2.MessageCallback;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import app.reward.RewardPopupPresenter;
import app.gift2.GiftMessage;
import app.gift2.LinkItem;
import app.gift2.MediaRef;
import app.gift2.RoomDetail;
import app.gift2.SongExtra;
import app.gift2.SongInfo;
import app.gift2.SongList;
import app.download2.ImagePicker;
import app.chat.DownloadListener;
import app.chat.RecordListener;
import api.AccountApi;
import app.util2.CacheKeys;
import app.util2.TextUtil;
import app.util2.AppUtils;
import app.util2.PrefsHelper;
import app.util2.AppLog;
import app.util2.TimeUtils;
import app.live2.LiveRoomManager;
import app.gift3.ChatPanelController;
import app.gift3.BlacklistManager;
import app.talent.widget.FloatingScoreView;
import app.talent.widget.OnAnimationEndListener;
import app.room.callback.ItemListener;
import app.room.callback.RoomStateListener;
import app.room.callback.GestureListener;
import app.network.speedtest.SpeedTestListener;
import animation.car.PreviewPlayer;
import app.dialog3.PosterReloadListener;
import app.listener.SongChangeCallback;
import giftpanel.GiftPanelListener;
import app.live.gift.GiftAnimator;
import app.karaoke.player.LyricParser2;
import app.emoji.bean.MagicValue;
import audio.volume.AudioVolumeController;
import app.ktv.scoreboard.ScoreboardDialog;
import app.model3.Settings2;
import app.emoji.entity.LayoutParams;

public class LiveMainActivity extends SwipeBackActivity implements GestureDetector.OnGestureListener, View.OnTouchListener, View.OnClickListener, Animation.AnimationListener, ViewPager.OnPageChangeListener, RoomStateListener, GestureListener, OnAnimationEndListener, PosterReloadListener, MessageCallback, IndexSelectListener, LoadingProgressDialog.CancelCallback, GiftEventListener, View.OnKeyListener, AttentionHelper.AttentionCallback, ItemListener, PhotoImgsActivity.PhotoSelectListener, View.OnLongClickListener, RecordListener, DownloadListener, QuickReplyTypeAdapter.TypeClickListener, QuickReplyAdapter.QuickReplyListener, View.OnFocusChangeListener, SpeedTestListener, LiveMicListener, LinkMicrophoneFragment.Listener, SongChangeCallback, SvgaDownloadListener, RewardPopupPresenter.Host, GiftPanelListener {
    private static boolean isAtRoom;
    public static PhotoImgsActivity.PhotoSelectListener sPhotoPickListener;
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
    private int pendingPosition;
    private RecyclerView micRecycler;
    public final int maxMicCount2;
    private PreviewPlayer carAnimator;
    private boolean chatScrollLocked;
    private String myUserId;
    public int currentTab;
    private boolean chorusEnabled;
    private boolean followVisible;
    private boolean isFlingListView;
    private List<MediaRef> giftList;
    private float accompanyVolume;
    private int equalizerMode;
    private Handler uiHandler;
    private RelativeLayout livePanelLayout;
    private float micVolume;
    private float micVolume2;
    private RelativeLayout animationLayout;
    private ArrayList<SongExtra> queueSongs;
    private RecyclerView onlineRecycler;
    public RoomDetail roomInfo;
    private LyricParser2 giftPanel3;
    private int pageIndexB;

    private boolean dialogShowing;
    private Map<Integer, ArrayList<MediaRef>> quickMessageMap;

    private float lastTouchY;

    private String backgroundFrontUrl;
    private String privateChatTipKey;
    private OnlinePlayerLrcView lrcView;
    /**
     * 多行歌词的展示
     */
    private OnlinePlayerMulLrcView mulLrcView;
    private OnlinePlayerStaticLrcView staticLrcView;
    private OnlinePlayerLrcListView lrcListView;
    private OnlinePlayerLrcListView lrcListView2;
    private LinearLayout bottomBar;
    private RelativeLayout overlayLayout;
    private RelativeLayout chatContainer;
    private View chatPublicTag;
    private View linkMicTag;
    private ChatPanelController bgmController;
    private ArrayList<LinkItem> backgroundList;
    private RelativeLayout animationFillLayout;

    private ScoreboardDialog scoreboardController;
    private LiveAgreementDialog webViewController;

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
        mulLrcView.outerListView = lrcListView2;
        lrcListView2.setOnTouchListener(this);
        livePanelLayout.setVisibility(View.GONE);
        bottomTabsLayout.setVisibility(View.GONE);
        livePanelLayout.getLayoutParams().height = lyricAreaHeight;

        bottomLayout3 = findViewById(R.id.staticLrcLayout);
        staticLrcView = findViewById(R.id.staticLrcView);
        lrcListView = findViewById(R.id.static_lyric_lv);
        staticLrcView.outerListView = lrcListView;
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
                PrefsHelper.putBoolean("KURO_OK_IS_SHOW_HONOR_DURATION_TIP2", false);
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
        message.setSong(roomInfo.song);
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
        if (LiveRoomManager.getInstance().isInMicList(myUserId)) {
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
        ImagePicker.pickFromCamera(this, CacheKeys.AccountInfo.getCameraImagePath(), 3020);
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
    private void playBitmapAnimation(Bitmap frame, int frameWidth, int frameHeight, boolean valid, GiftMessage message, Settings2 notificationSettings) {
        if (frame == null) return;
        if (destroyed) return;
        LiveMainActivity mainUI = this;
        // The mic slot check uses the frame height.
        GiftAnimator animator = new GiftAnimator(this, animationLayout, frame, frameWidth, frameHeight, valid, isMicSlotReady(frameHeight), message.getGiftId(), notificationSettings);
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
        msg.setSong(carInfo);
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
        if (LiveRoomManager.getInstance().isInMicList(myUserId)) {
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
            queueSongs = new ArrayList<SongExtra>();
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
                SongExtra extraData = queueSongs.get(i);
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
            SongExtra extraData = LiveRoomManager.getInstance().buildPeerInfo(msg);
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
        if (LiveRoomManager.getInstance().isInMicList(myUserId)) {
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
            accompanyVolume = magicValue.accompanyVolume;
            micVolume = magicValue.micVolume;
            micVolume2 = magicValue.reverbVolume;
            equalizerMode = magicValue.keyShift;
            lastTouchY = magicValue.singerVolume;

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
            giftList = new ArrayList<>();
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

}
