/*
 * Runs a one-to-one private chat screen inside a live room, carrying text, emoji, photo and
 * hold-to-talk voice messages to one recipient whose details come from the launch Intent. Each
 * outgoing message is first appended to the shared messages list by addMessage, which stamps
 * lastMsgId. It then goes to LiveRoomManager, directly for text or after a background upload for
 * images and voice; a failed upload marks the entry as failed. History is read from
 * LiveRoomManager page by page: the first page comes through a WeakAsyncTask at creation, and
 * older pages come from a worker thread when the list is scrolled to its top, with results applied
 * in handleMessage on the main thread. The emoji panel and the soft keyboard trade places through
 * a fixed sequence: the list height is pinned, then layout steps run after 70 ms delays.
 */
package com.app.hero.ui.live;

import app.download2.AccountDbManager;
import app.download2.ImagePicker;

import app.live.adapter.ChatMessageAdapter;

import app.album.ContentPathResolver;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import app.emoji.bean.ScanOptions;

import app.listener3.PasteListener;

import app.chat.AudioQueue;
import app.chat.DownloadListener;
import app.chat.RecordListener;
import app.chat.SpeexRecorder;

import com.app.hero.ui.R;
import com.app.hero.ui.chat.MsgContentActivity;
import com.app.hero.ui.chat.photos.PhotoImgsActivity;
import com.app.hero.ui.chat.view.EmojiEditText;
import com.app.hero.ui.live.BaseChatActivity;
import com.app.hero.ui.talentspace.UserSpaceInfoActivity;
import com.gyf.immersionbar.ImmersionBar;

import app.ui.dialog.IndexSelectListener;
import app.ui.dialog.IosListDialog;

import app.emoji.data.Emoji;

import emotion.EmojiSelectListener;
import emotion.EmotionActionListener;

import app.error.NetworkException;

import utils.DimenUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.Objects;

import keyboard.KeyboardUtil;

import app.listener2.ItemActionListener;

import app.live2.LiveRoomManager;

import app.gift2.BannerConfig;
import app.gift2.DialogConfig;

import ui.emoji.BaseFragment;
import ui.emoji.EmojiPanelFragment;

import app.adapter2.CachedImage;

import app.task.WeakAsyncTask;

import app.util2.AppLog;
import app.util2.AppUtils;
import app.util2.DeviceInfo;
import app.util2.ImageUtils;
import app.util2.Md5Util;
import app.util2.PrefsHelper;
import app.util2.SongFileUtils;
import app.util2.SoundPlayer;
import app.util2.ToastDialogHelper;

/**
 * One instance serves as the key, touch, click, long-click, recording, download, menu-index,
 * photo-selection, scroll and paste listener, so onClick and onTouch branch on the id of the view
 * that raised the event.
 */
public class LivePrivateChatActivity extends BaseChatActivity
        implements View.OnKeyListener, ChatMessageAdapter.ChatListener, ItemActionListener, View.OnTouchListener,
        View.OnClickListener, View.OnLongClickListener, RecordListener, DownloadListener, IndexSelectListener,
        PhotoImgsActivity.PhotoSelectListener, AbsListView.OnScrollListener, PasteListener {

    /**
     * Created once in onCreate by initEmotionFragment; the null checks elsewhere cover calls made
     * before that point.
     */
    private EmojiPanelFragment emotionFragment;
    private EmojiSelectListener emotionHelper;
    private LinearLayout emojiLayout;
    /**
     * Becomes true only inside the delayed runnable of showEmojiPanel, and hideEmojiPanel clears
     * it. Back, exit and input-box taps check it so they close the panel before doing anything
     * else.
     */
    private boolean emojiShowing;

    private final int MSG_REFRESH = 1;            // refresh message list
    private final int MSG_LOAD_MORE = 2;        // load more messages

    private final int REQUEST_PICK_PHOTO = 3021;        // choose photo from album

    private ListView msgListView = null;
    private ChatMessageAdapter msgAdapter = null;
    private EmojiEditText inputEdit = null;

    /**
     * Static, so it keeps a reference to the activity until onDestroy resets it.
     */
    public static PhotoImgsActivity.PhotoSelectListener photoListener;
    private Context context;
    private InputMethodManager inputMethodManager;
    /**
     * The logged-in user's id from AccountDbManager. It serves as the sender id of local messages
     * and as the folder owner for stored chat images.
     */
    private String userId = null;
    private String loginName = null;
    private int loginLv = 0;
    /**
     * Recipient id from the Intent. It filters incoming messages in onItemPlay and keys the
     * history queries and the camera and voice file paths.
     */
    private String recUserId = null;
    private String recUserHeadUrl = null;
    private String recUserName = null;
    private int recUserLv = 0;

    private ArrayList<BannerConfig> messages = null;    // chat message list
    private IosListDialog photoMenu = null;
    private Button sendButton = null;
    private Button pressSpeakButton = null;
    private ImageView voiceChatIv;
    private ImageView emojiIv = null;

    /**
     * Non-null only during the 500 ms too-short notice that follows a zero-length recording; while
     * it is set, onTouch will not arm a new recording.
     */
    private Handler shortRecordHandler = null;    // short record checker
    /**
     * Must also be null before onTouch arms a new recording on the speak button.
     */
    private Handler voiceHandler = null;
    private SpeexRecorder voiceRecorder = new SpeexRecorder();
    private AudioQueue audioPlayer = new AudioQueue();
    /**
     * True from the ACTION_DOWN that arms the speak button until the matching ACTION_UP or a
     * reset. onLongClick starts recording only while it is true.
     */
    private boolean pressing = false;        // if 'press speak' button is pressed
    /**
     * True while the finger sits in the cancel zone. An ACTION_UP in this state discards the
     * recording instead of stopping it, and onVolumeChanged leaves the bars alone.
     */
    private boolean cancelSend = false;
    private Dialog voiceDialog = null;
    private View voiceView = null;
    private LinearLayout voiceChatLinear = null;
    private LinearLayout voiceLinear = null;
    private RelativeLayout voiceBar2 = null;
    private RelativeLayout voiceBar3 = null;
    private RelativeLayout voiceBar4 = null;
    private RelativeLayout voiceBar5 = null;
    private RelativeLayout voiceBar6 = null;

    private SoundPlayer voiceMediaPlayer = null;
    /**
     * Compared with MotionEvent.getY, which is relative to the touched view, so a value of 0 means
     * dragging to or above the top edge of the speak button enters cancel mode.
     */
    private float cancelThresholdY = 0.0f;
    /**
     * Stops a second history thread from starting while one is running. It is set on the main
     * thread and cleared by the worker.
     */
    private boolean loadingMore = false;
    /**
     * Cleared when a page comes back empty or with fewer than 25 entries; after that, reaching the
     * top of the list loads nothing.
     */
    private boolean hasMoreHistory = true;
    /**
     * Number of the last history page merged into the list. Page 1 loads at start, so the first
     * scroll to the top requests page 2.
     */
    private int pageIndex = 1;

    /**
     * Id of the newest local message, which is its creation time in milliseconds as text. Senders
     * read it right after addMessage sets it.
     */
    private String lastMsgId = null;

    private boolean showAudio = false;
    private TextView chatTips;
    /**
     * Hash-based file name shared by the camera capture, which onActivityResult reads back for
     * request 1111, and by the voice recorder in onLongClick.
     */
    private String tempFileName;
    /**
     * Copy of the input text taken just before each edit.
     */
    private String inputBeforeText = null;

    /**
     * Chooses which key of a picked Emoji goes into the text: 0 uses keyChinese, and any other
     * value uses keyTraditional.
     */
    private int emojiType = 0;

    /**
     * Receives actions from the emoji panel. Action 0 acts as delete, and any other action asks to
     * return to the keyboard.
     */
    private EmotionActionListener emojiListener = new EmotionActionListener() {

        @Override
        public void onEmotionAction(int action) {
            // Action 0 becomes a KEYCODE_DEL key-down sent to the input box, so the box handles it
            // like a delete key press at the cursor.
            if (action == 0) {
                inputEdit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
                        KeyEvent.KEYCODE_DEL));

            } else {
                // The list is pinned at its current pixel height before the panel and keyboard
                // swap. Its weight comes back and the root is relaid out only after the 70 ms
                // delays inside restoreListWeight and relayoutChatRoot, which run in the order
                // they were posted.
                resetListHeight();

                hideKeyboard();
                hideEmojiPanel();
                showKeyboard();

                restoreListWeight();
                relayoutChatRoot();

            }
        }


        @Override
        public void onEmojiPicked(int len, Emoji e) {
            // Only pick type 3 (an emoji cell) inserts anything. The emoji code goes in at the
            // cursor, the text is re-rendered with emoji images, and the cursor lands after the
            // inserted code.
            if (len == 3) {
                String emoji;
                if (emojiType == 0) {
                    emoji = e.keyChinese;
                } else {
                    emoji = e.keyTraditional;
                }
                // Example: text "ab" with the cursor at 1 and a 4-character emoji code becomes "a"
                // + code + "b", and the cursor goes to 1 + 4 = 5, just after the code.
                int selectIndex = inputEdit.getSelectionStart();
                StringBuilder txtBuilder = new StringBuilder(inputEdit.getText()
                        .toString());
                txtBuilder.insert(selectIndex, emoji);
                inputEdit.setText(Emoji.replaceWithEmojis(context, inputEdit,
                        txtBuilder.toString()));
                // Setting the text discards the old selection, so the saved index plus the code
                // length is applied again here.
                inputEdit.setSelection(selectIndex + emoji.length());
            }

        }
    };

    /**
     * Only beforeTextChanged does any work here, saving the pre-edit text into inputBeforeText.
     */
    TextWatcher inputWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            inputBeforeText = s.toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

    };

    /**
     * Overriding dispatchMessage sends every message on the main looper straight to handleMessage.
     * This is how the history worker thread hands each loaded page to the main thread.
     */
    private Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void dispatchMessage(Message msg) {
            LivePrivateChatActivity.this.handleMessage(msg);
        }
    };

    @Override
    public void onMaxDurationReached() {
        // Touches views, so it is posted to the UI thread. It also serves as the shared reset used
        // by onError, failed onFinished results and touches that end away from the speak button.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                // Closes the dialog and clears both flags so the next ACTION_DOWN can arm a new
                // recording, then restores the button's idle background and label.
                dismissVoiceDialog();
                cancelSend = false;
                pressing = false;
                pressSpeakButton
                        .setBackgroundResource(R.drawable.shape_press_speak);
                pressSpeakButton.setText("\u6309\u4f4f \u8bf4\u8bdd");
            }
        });
    }

    /**
     * Handles the standard headset-plug broadcast. A "state" extra of 0 tells the player that no
     * wired headset is present and 1 that one is; any other value, including the -1 default,
     * changes nothing. Registered in onResume and unregistered in onDestroy.
     */
    private BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                int state = intent.getIntExtra("state", -1);
                switch (state) {
                    case 0:
                        audioPlayer.player.setWiredHeadset(false);
                        break;
                    case 1:
                        audioPlayer.player.setWiredHeadset(true);
                        break;
                    default:
                        break;
                }
            }
        }
    };

    public LivePrivateChatActivity() {
        super();
    }

    /**
     * Add message to message list.
     */
    private void addMessage(String msgDesc, String imgPath, int msgType,
                            int duration) {
        // Builds the local copy of an outgoing message. id is the sender and name the recipient.
        // url is the creation time in milliseconds, and it doubles as the message id that
        // updateMessageStatus and updateMessage match against. Example: a send time of 123456 ms
        // gives url "123456".
        BannerConfig tmp = new BannerConfig();
        tmp.id = userId;
        tmp.name = recUserId;
        long currentTime = System.currentTimeMillis();
        tmp.url = "" + currentTime;
        // Any later addMessage overwrites this, so callers read it immediately, either passing it
        // to LiveRoomManager or capturing it in sendMediaAsync.
        this.lastMsgId = tmp.url;
        // style holds the message type: 4 for text, 7 for voice and 8 for image in this class.
        // iconUrl holds the description, color the local file path and x the voice duration.
        tmp.style = msgType;
        tmp.iconUrl = msgDesc;
        tmp.color = imgPath;
        tmp.x = duration;

        int width = 0, height = 0;
        // Image size is read from the file. When isImageRotated reports true, width and height are
        // swapped; for example, a 4000×3000 file with a 90° tag is stored as width 3000 and height
        // 4000.
        if (msgType == 8 && imgPath != null) {
            Point p = ImageUtils.readImageSize(imgPath);
            if (!isImageRotated(imgPath)) {
                width = p.x;
                height = p.y;
            } else {
                width = p.y;
                height = p.x;
            }
        }
        // Fields are reused. y holds the width, width holds the height, and height = 1 marks a
        // locally sent message. onItemPlay accepts only height 0, and onVoicePlayClick plays
        // the local file when height is 1.
        tmp.y = width;
        tmp.width = height;
        tmp.height = 1;
        // priority holds the send status: it starts at 0, and the upload path sets it to 2 on
        // failure.
        tmp.priority = 0;

        // Created lazily because history loading may not have produced a list yet.
        if (messages == null) {
            messages = new ArrayList<BannerConfig>();
        }

        messages.add(tmp);
        // The list changes on the caller's thread, but the adapter refresh is posted to the UI
        // thread.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                refreshMessages();
            }
        });
    }

    /**
     * Trim long string blank line single line message.
     */
    private String trimBlankLines(String rawStr) {
        // Keeps at most two empty lines in a row and ends every kept line with a newline. Example:
        // "a\n\n\n\nb" splits into a, "", "", "", b, giving "a\n\n\nb\n" with the third blank
        // dropped. Trailing blank lines vanish because split discards trailing empty strings. Null
        // or empty input returns "".
        StringBuffer sb = new StringBuffer();
        if (rawStr != null && rawStr.length() > 0) {
            String[] strArr = rawStr.split("\n");
            ArrayList<String> strList = new ArrayList<String>(strArr.length);
            Collections.addAll(strList, strArr);

            int blankLines = 0;
            int MAX_BLANK_LINES = 2;
            Iterator<String> it = strList.iterator();

            while (it.hasNext()) {
                String s = it.next();
                if (s != null) {
                    if (s.length() > 0) {
                        sb.append(s).append("\n");
                        // A non-empty line resets the counter, so each run of blank lines gets its
                        // own allowance of two.
                        blankLines = 0;
                    } else if (blankLines < MAX_BLANK_LINES) {
                        blankLines++;
                        sb.append("\n");
                    }
                }
            }
        }
        return sb.toString();
    }

    /**
     * A visible emoji panel is closed instead of leaving; the activity finishes only when the
     * panel is hidden.
     */
    private void exitChat() {
        if (emojiShowing) {
            hideEmojiPanel();
        } else {
            finish();
        }
    }

    /**
     * The async step of the history task. It replaces messages with page 1 of the stored
     * conversation and returns an MSG_REFRESH message that handleMessageStatic applies when the
     * task completes.
     */
    private Message loadHistory() {
        Message message = Message.obtain();
        messages = LiveRoomManager.getInstance().getDanmakuList(userId, recUserId, 1);
        message.what = MSG_REFRESH;
        return message;
    }

    /**
     * Send the text typed in the input box.
     */
    private void sendText() {
        // Input that is empty or only whitespace sends nothing and just clears the box.
        if (inputEdit.getText() != null && inputEdit.getText().toString().trim().length() > 0) {
            // The blank-line trim shapes the content that is sent, while the length limit below is
            // measured on the raw, untrimmed text.
            String trimmed = trimBlankLines(inputEdit.getText().toString());
            // each emoji counts as a single character
            if (AppUtils.getGbkLength(inputEdit.getText().toString())
                    - (Emoji.countEmojiChars(this, inputEdit.getText().toString())
                    - Emoji.countEmojis(this, inputEdit.getText().toString())) > 200) {
                // Example: text measuring 210 that holds 5 emojis whose codes take 20 characters
                // counts as 210 - (20 - 5) = 195, so it passes. Above 200 a toast appears and the
                // input is kept, because the method returns before clearInput.
                ToastDialogHelper.showShortToast(AppUtils.getStringRes(R.string.msg_send_over_msg));
                return;
            }
            // A non-empty trim result always ends in a newline, so one trailing newline is removed
            // here.
            String content = trimmed.endsWith("\n") ? trimmed.substring(0, trimmed.length() - 1) : trimmed;
            String text = String.format(AppUtils.getStringRes(R.string.live_room_private_chat_tip2),
                    loginName, recUserName, content);
            // addMessage must run first because it sets lastMsgId, which the following send call
            // passes as this message's id.
            addMessage(text, null, 4, 0);
            LiveRoomManager.getInstance().sendPrivateMessage(text, recUserId, recUserName, recUserLv, null, null, null, 0, 4, lastMsgId);
            clearInput();
            return;
        }
        clearInput();
    }

    /**
     * Launch room chat activity.
     */
    public static void start(Activity inActivity, boolean showAudio, String loginName, int loginLv, String recUserId,
                             String recUserHeadUrl, String recUserName, int recUserLv) {
        // Everything about both users travels as Intent extras, and onCreate reads them back under
        // the same keys. The sender's own id comes from AccountDbManager instead.
        Intent intent = new Intent(inActivity, LivePrivateChatActivity.class);
        intent.putExtra("showAudio", showAudio);
        intent.putExtra("loginName", loginName);
        intent.putExtra("loginLv", loginLv);
        intent.putExtra("recUserId", recUserId);
        intent.putExtra("recUserHeadUrl", recUserHeadUrl);
        intent.putExtra("recUserName", recUserName);
        intent.putExtra("recUserLv", recUserLv);

        inActivity.startActivity(intent);
    }

    /**
     * Builds the emoji panel with key type 0, places it in the fl_emotionview_main container and
     * adds the transaction to the back stack. The helper receives emojiListener after attach, so
     * panel actions reach the delete and keyboard-swap handling.
     */
    private void initEmotionFragment() {

        if (emotionHelper == null)
            emotionHelper = new EmojiSelectListener();

        Bundle bundle = new Bundle();
        bundle.putInt("bind_to_keyType", 0);

        emotionFragment = (EmojiPanelFragment) BaseFragment
                .newInstance(EmojiPanelFragment.class, bundle);
        emotionFragment.attach(this, this, emotionHelper);

        FragmentTransaction trans = this
                .getSupportFragmentManager().beginTransaction();
        trans.replace(R.id.fl_emotionview_main,
                this.emotionFragment);
        trans.addToBackStack(null);
        trans.commit();


        emotionHelper.setEmotionListener(emojiListener);
    }

    /**
     * Always restores the face icon, clears the flag and re-enables swiping. The fragment's
     * hideHintAndRefresh runs only if the panel was showing at the time of the call.
     */
    private void hideEmojiPanel() {
        emojiIv.setImageResource(R.drawable.emojiface);

        if (emojiShowing) {
            if (emotionFragment != null) {
                emotionFragment.hideHintAndRefresh();
            }
        }

        emojiShowing = false;
        setSwipeEnabled(true);
    }

    /**
     * The input method manager is fetched on first use and shared with showKeyboard; hiding uses
     * the window token of the input box.
     */
    private void hideKeyboard() {
        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        }
        inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);

    }

    /**
     * The bar is made taller by the status-bar height and padded on top by the same amount, so its
     * content starts below the status bar. Example: a 48 px bar with a 72 px status bar gives a
     * height of 120 and a top padding of 72.
     */
    private void initTopBar() {
        RelativeLayout top = findViewById(R.id.topLayout);
        LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) top.getLayoutParams();
        lp.height = AppUtils.getDimensionPixels(R.dimen.top_bar_h) + DeviceInfo.getStatusBarHeight(this);

        top.setPadding(0, DeviceInfo.getStatusBarHeight(this), 0, 0);

        TextView title = findViewById(R.id.titleTV);
        title.setText(this.recUserName);

        View left = findViewById(R.id.topLeftLayout);
        left.setVisibility(View.VISIBLE);
        left.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        exitChat();

                    }
                });
    }

    /**
     * The voice dialog is built first. The photo and voice buttons appear only when showAudio is
     * true, and the gift button is always hidden. The activity listens to the input box, speak
     * button, emoji toggle and list, and touching the list hides the keyboard and the panel.
     */
    private void initViews() {

        initVoiceDialog();

        findViewById(R.id.ivGift)
                .setVisibility(View.GONE);
        ImageView photo_chat_iv = findViewById(R.id.photo_chat_iv);
        photo_chat_iv.setOnClickListener(this);
        msgListView = findViewById(R.id.lvMsg);
        msgListView.setOnScrollListener(this);
        msgListView.setOnTouchListener(this); // hide input method

        // add text change listener
        inputEdit = findViewById(R.id.etInput);
        inputEdit.addTextChangedListener(inputWatcher);
        inputEdit.setOnClickListener(this);
        // text edit touch event
        inputEdit.setOnTouchListener(this);

        // send message/speak button
        pressSpeakButton = findViewById(R.id.press_speak_btn);
        pressSpeakButton.setOnTouchListener(this);
        pressSpeakButton.setOnLongClickListener(this);
        // input message send listener
        sendButton = findViewById(R.id.send_msg_btn);
        sendButton.setOnClickListener(this);
        // emoji editor
        emojiLayout = findViewById(R.id.emojiIv_layout);
        emojiLayout.setOnClickListener(this);
        emojiIv = findViewById(R.id.emojiIv);
        emojiIv.setImageResource(R.drawable.emojiface);
        // voice chat iv
        voiceChatIv = findViewById(R.id.voice_chat_iv);
        voiceChatIv.setOnClickListener(this);
        if (showAudio) {
            photo_chat_iv.setVisibility(View.VISIBLE);
            voiceChatIv.setVisibility(View.VISIBLE);
        } else {
            photo_chat_iv.setVisibility(View.GONE);
            voiceChatIv.setVisibility(View.GONE);
        }

    }

    /**
     * Inflates the recording dialog once. onVolumeChanged switches the five volume bars kept here,
     * and voiceLinear and voiceChatLinear change for the cancel and too-short states.
     */
    private void initVoiceDialog() {
        voiceDialog = new Dialog(this, R.style.PlayerDialogStyle);
        voiceView = LayoutInflater.from(this).inflate(R.layout.dialog_voice_chat, null);
        voiceChatLinear = (LinearLayout) voiceView.findViewById(R.id.voice_chat_linear);
        voiceLinear = (LinearLayout) voiceView.findViewById(R.id.voice_linear);
        voiceBar2 = (RelativeLayout) voiceView.findViewById(R.id.voice_2);
        voiceBar3 = (RelativeLayout) voiceView.findViewById(R.id.voice_3);
        voiceBar4 = (RelativeLayout) voiceView.findViewById(R.id.voice_4);
        voiceBar5 = (RelativeLayout) voiceView.findViewById(R.id.voice_5);
        voiceBar6 = (RelativeLayout) voiceView.findViewById(R.id.voice_6);

        voiceDialog.setContentView(voiceView);
    }

    /**
     * The keyboard counts as shown when the visible frame ends above two thirds of the window
     * height. Example: a 1920 px decor view gives 1280, so a visible bottom of 1000 means shown
     * and 1920 means hidden.
     */
    private boolean isKeyboardShown() {
        int keyboardHeight = getWindow().getDecorView().getHeight() * 2 / 3;

        Rect r = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        return keyboardHeight > r.bottom;
    }

    /**
     * The completion step of the history task. It does nothing once the activity is finishing or
     * destroyed; otherwise it dismisses the loading dialog and then applies the result.
     */
    private static void handleMessageStatic(LivePrivateChatActivity activity, Message msg) {

        if (activity.isFinishing() || activity.destroyed) {
            return;
        }

        activity.dismissLoadingDialog();

        activity.handleMessage(msg);

    }

    /**
     * Each step receives the activity as a parameter and calls a static helper instead of using
     * this. The order is: show the loading dialog, load page 1, then run handleMessageStatic.
     */
    private void initMessageLoader() {
        WeakAsyncTask.factory.<LivePrivateChatActivity, Message>create(this)

                .setPreExecute(activity -> finishActivityStatic(activity))
                .setAsyncExec(activity -> loadHistoryStatic(activity))
                .setDoneCallback((activity, msg) -> handleMessageStatic(activity, msg))
                .start();
    }

    /**
     * Freezes the list at its measured height with zero weight, so it keeps its size while the
     * keyboard or emoji panel changes the space below. restoreListWeight later sets the weight
     * back to 1.
     */
    private void resetListHeight() {

        AppLog.logKlog("lvMsg.getLayoutParams() " + msgListView.getLayoutParams());

        LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) msgListView

                .getLayoutParams();
        lp.height = msgListView.getHeight();
        lp.weight = 0.0f;
    }

    /**
     * Clear input text and reset the hint.
     */
    private void clearInput() {
        inputEdit.setText("");
        inputEdit.setHint(R.string.msg_hint_input);
    }

    /**
     * Upload an image or voice file and send it as a message.
     */
    private void sendMediaAsync(String photoPath, int audioDuration, int msgType, int compressOrNot) {
        // The id is copied now, on the calling thread, because the next addMessage changes
        // lastMsgId. The worker reports the status against this copy.
        final String msgId = lastMsgId;
        Thread sender = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // Voice messages (type 7) upload as type 1, and everything else uploads as
                    // type 0.
                    int upLoadType = 0;
                    if (msgType == 7) {
                        upLoadType = 1;
                    }
                    final DialogConfig res = LiveRoomManager
                            .getInstance().uploadChatFile(upLoadType, photoPath, compressOrNot);
                    if (res != null) {
                        // A timeout of 0 counts as success. buttonText then holds the uploaded
                        // file path and message holds its symbol; both go to sendPrivateMessage
                        // along with the local path, the duration and the captured id.
                        if (res.timeout == 0) {

                            String filePath = res.buttonText;
                            String symbol = res.message;

                            // The visible text carries a placeholder label chosen by message type
                            // instead of the media itself.
                            String msgType_S = "";
                            if (msgType == 7) {
                                msgType_S = "[语音]";
                            } else {
                                msgType_S = "[图片]";
                            }

                            String text = String.format(
                                    AppUtils.getStringRes(R.string.live_room_private_chat_tip2),
                                    loginName, recUserName, msgType_S);

                            LiveRoomManager.getInstance().sendPrivateMessage(text,
                                    recUserId, recUserName, recUserLv, filePath, symbol, photoPath, audioDuration, msgType, msgId);

                        } else {
                            // The failure status goes to the message this upload was started
                            // for.
                            updateMessageStatus(msgId, 2);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    String errMsg = res.title;
                                    if (errMsg == null || errMsg.trim().length() == 0) {
                                        errMsg = "语音上传失败";
                                    }
                                    ToastDialogHelper.showFailToast(errMsg);
                                    refreshMessages();

                                }
                            });

                        }
                    } else {
                        // A null result marks the message as failed (status 2) and refreshes the
                        // list without a toast.
                        updateMessageStatus(msgId, 2);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshMessages();
                            }
                        });

                    }
                } catch (NetworkException e) {
                    // A NetworkException marks the message as failed and shows a fixed toast; no
                    // other exception type is caught here.
                    e.printStackTrace();
                    updateMessageStatus(msgId, 2);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastDialogHelper.showFailToast("语音上传失败");
                            refreshMessages();
                        }
                    });
                }
            }
        });
        sender.start();
    }

    /**
     * Show photo select menu.
     */
    private void showPhotoMenu() {

        // The menu dialog is created once and reused. Its items are rebuilt on every call with ids
        // 22 and 23, which onIndexSelected maps to camera and album.
        if (inputEdit != null) {
            KeyboardUtil.hideKeyboard(inputEdit, this);
        }

        if (photoMenu == null) {
            photoMenu = new IosListDialog(LivePrivateChatActivity.this, this);
        }

        ArrayList<ScanOptions> dialogList = new ArrayList<>();
        dialogList.add(new ScanOptions(22, "拍照"));
        dialogList.add(new ScanOptions(23, "从相册选择"));
        photoMenu.setItems(dialogList);
        photoMenu.show();
    }

    private void showKeyboard() {
        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        }
        // Focus is requested first so the soft input has a view to attach to.
        inputEdit.requestFocus();
        inputMethodManager.showSoftInput(inputEdit, 0);
    }

    /**
     * Scroll to last position.
     */
    private void scrollToBottom() {
        // Does nothing until at least one message exists.
        if (msgListView != null) {
            if (messages != null && messages.size() > 0) {
                msgListView.setSelection(messages.size() - 1);
            }
        }
    }

    private void showVoiceDialog() {
        // The isShowing check keeps repeated calls from ACTION_MOVE from showing the dialog again.
        if (voiceDialog != null && !voiceDialog.isShowing()) {
            voiceDialog.show();
        }
    }

    /**
     * Update one message status.
     *
     * @param sendReceiveStatus send or receive status
     */
    private void updateMessageStatus(String msgId, int sendReceiveStatus) {
        // Searches from the newest entry down and changes only the first entry whose url equals
        // msgId, so when two entries share an id the newer one changes. Any exception is swallowed
        // and leaves the list as it is.
        try {
            if (messages != null && messages.size() > 0) {
                for (int k = messages.size() - 1; k >= 0; k--) {
                    String urlUrl = messages.get(k).url;

                    if (urlUrl != null && urlUrl.equals(msgId)) {
                        messages.get(k).priority = sendReceiveStatus;
                        break;
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Copy the changed fields of a message into the stored one with the same id.
     *
     * @param audioChatFile changed message
     */
    private void updateMessage(BannerConfig audioChatFile) {
        // Matches by url in the same newest-first way and copies only desc, tag and priority; all
        // other fields of the stored entry stay as they are.
        try {
            if (messages != null && messages.size() > 0) {
                for (int k = messages.size() - 1; k >= 0; k--) {
                    String localImagePath = messages.get(k).url;
                    if (localImagePath != null && audioChatFile.url != null
                            && localImagePath.equals(audioChatFile.url)) {

                        messages.get(k).desc = audioChatFile.desc;
                        messages.get(k).tag = audioChatFile.tag;
                        messages.get(k).priority = audioChatFile.priority;
                        break;
                    }
                }
            }
        } catch (Exception e) {

        }

    }

    /**
     * Receive a new message from the chat peer.
     */
    @Override
    public void onItemPlay(BannerConfig msg) {

        // Accepts only messages with height 0, which are not local, that come from the current
        // recipient; anything else is ignored, although the list is still created. For images, the
        // local path is set from an MD5 of desc plus sender id under the current user's folder and
        // stored through addDanmaku before the message is shown.
        if (messages == null) {
            messages = new ArrayList<BannerConfig>();
        }

        if (msg != null && msg.height == 0 && msg.name != null && recUserId != null
                && msg.name.equals(recUserId)) {
            if (msg.style == 8 && msg.height == 0) {

                String imgFileNameMd5 = Md5Util
                        .stringMd5(msg.desc + msg.name);

                msg.color = AppUtils.getChatImagePath(imgFileNameMd5,
                        userId);
                LiveRoomManager
                        .getInstance().addDanmaku(msg);

            }

            messages.add(msg);
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    refreshMessages();
                }
            });
        }
    }

    // view large photo
    @Override
    public void onPictureClick(ImageView imgView, int index) {
        // Does nothing unless LivePrivateChatPhotoActivity.isVisibleToUser is true.
        if (!LivePrivateChatPhotoActivity.isVisibleToUser) {
            return;
        }

        ArrayList<BannerConfig> photoMsgs = new ArrayList<BannerConfig>();
        int photoIndex = 0;
        // With keepAutoScroll, every image message is passed and the tapped one's position among
        // them is computed. Example: [text, image, text, image] tapped at index 3 yields two
        // images and position 1. Otherwise only the tapped message is passed, with position 0.
        if (MsgContentActivity.keepAutoScroll) {

            for (int i = 0; i < messages.size(); i++) {
                BannerConfig msg = messages.get(i);
                if (msg.style == 8) {
                    if (i == index) {
                        photoIndex = photoMsgs.size();
                    }
                    photoMsgs.add(msg);

                }
            }
        } else {
            photoMsgs.add(messages.get(index));
        }

        Intent intent = new Intent(LivePrivateChatActivity.this,
                LivePrivateChatPhotoActivity.class);
        intent.putExtra("images", photoMsgs);
        intent.putExtra("position", photoIndex);
        // The thumbnail's screen position and size go to the viewer, and
        // overridePendingTransition(0, 0) turns off the default window animation.
        int[] location = new int[2];
        imgView.getLocationOnScreen(location);

        intent.putExtra("locationX", location[0]);
        intent.putExtra("locationY", location[1]);

        intent.putExtra("width", imgView.getWidth());
        intent.putExtra("height", imgView.getHeight());

        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    /**
     * Store a changed message and refresh the list.
     */
    @Override
    public void onItemRemove(BannerConfig msg) {
        // A non-null change is merged into the list and stored through addDanmaku. The list
        // refreshes even when msg is null.
        if (msg != null) {
            updateMessage(msg);
            LiveRoomManager.getInstance().addDanmaku(msg);
        }

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                refreshMessages();
            }
        });
    }

    @Override
    public void onVoicePlayClick(BannerConfig msg, int postion) {
        if (msg != null) {
            // The stored URL prefix defaults to an empty string, in which case desc alone forms
            // the URL.
            String chatRecVoiceHeader = PrefsHelper.getStringPref(
                    "CHAT_REC_VICOE_HEADER_URL", "");

            String voiceUrl = chatRecVoiceHeader + msg.desc;
            String voiceFilePath;

            // Local messages (height 1) play the file they were recorded to. Received ones use a
            // cache path derived from the URL for the current user.
            if (msg.height == 1) {
                voiceFilePath = msg.color;
            } else {
                boolean needUpdateTheMsg = false;

                voiceFilePath = AppUtils.getChatImagePath(voiceUrl,
                        AccountDbManager.getInstance().getCurrentUserId());

                // The stored message is rewritten only when this path differs from the one already
                // recorded.
                if (voiceFilePath != null && !voiceFilePath.equals(msg.color)) {
                    needUpdateTheMsg = true;
                }

                // The list entry at the given position and msg both receive the path and a
                // duration of 1. An out-of-range position throws before msg changes, and the
                // exception is ignored.
                try {
                    if (messages != null) {
                        messages.get(postion).color = voiceFilePath;
                        msg.color = voiceFilePath;
                    }
                    if (messages != null) {
                        messages.get(postion).duration = 1;
                        msg.duration = 1;
                    }
                } catch (Exception e) {

                }

                if (needUpdateTheMsg) {
                    LiveRoomManager
                            .getInstance().addDanmaku(msg);
                }
            }
            // Queued with both the URL and the path; onTaskFinished later marks the entry as
            // playing when the queue reports success.
            audioPlayer.enqueue(voiceUrl, voiceFilePath);

            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    refreshMessages();
                }
            });
        }
    }

    /**
     * Hide all volume bars.
     */
    private void hideVoiceBars() {
        // Called before each volume update, so only the bars for the current level end up visible.
        voiceBar2.setVisibility(View.INVISIBLE);
        voiceBar3.setVisibility(View.INVISIBLE);
        voiceBar4.setVisibility(View.INVISIBLE);
        voiceBar5.setVisibility(View.INVISIBLE);
        voiceBar6.setVisibility(View.INVISIBLE);
    }

    private void refreshMessages() {
        // Creates the adapter on first use; later calls only swap the data and notify. This must
        // run on the UI thread with messages non-null, since the final selection uses
        // messages.size() to jump to the end.
        if (msgAdapter == null) {
            msgAdapter = new ChatMessageAdapter(LivePrivateChatActivity.this,
                    msgListView, messages, this);
            msgAdapter.setUserAvatars(recUserHeadUrl, recUserId);
            msgListView.setAdapter(msgAdapter);
        } else {
            msgAdapter.setMessages(messages);
            msgAdapter.setUserAvatars(recUserHeadUrl, recUserId);
            msgAdapter.notifyDataSetChanged();
        }
        msgListView.setSelection(messages.size());
    }

    @Override
    public void onIndexSelected(int which) {
        // 22 and 23 match the ScanOptions ids built in showPhotoMenu.
        switch (which) {
            case 23:
                ImagePicker.pickFromAlbum(this, REQUEST_PICK_PHOTO);
                break;
            case 22:
                // The camera file name is an MD5 of the current date text plus the recipient id.
                // It is kept in tempFileName so that onActivityResult can rebuild the same path
                // for request 1111.
                String content = Md5Util.stringMd5((new Date()).toString() + recUserId);
                tempFileName = content;
                String path = AppUtils.getChatImagePath(content, recUserId);
                ImagePicker.pickFromCamera(this, path, 1111);
                break;
            default:
                break;
        }
    }

    /**
     * Send a photo picked from the album.
     */
    @Override
    public void onPhotoSelected(CachedImage bean, boolean isGif) {

        // The picked file is copied into the user's chat image folder, and the copy is shown and
        // uploaded. A GIF passes 1 as the last upload argument, and any other image passes 0.
        if (bean != null) {
            String sourcePath = bean.url;
            String imgFileNameMd5 = Md5Util.stringMd5((new Date()).toString() + recUserId);
            String destPath = AppUtils.getChatImagePath(imgFileNameMd5, userId);

            SongFileUtils.copyFileIfExists(sourcePath, destPath);
            addMessage("[图片]", destPath, 8, 0);
            sendMediaAsync(destPath, 0, 8, isGif ? 1 : 0);
        }
    }

    @Override
    protected void onChatUserUpdated(boolean isOnline, String nickName, String headUrl, int level) {
        // The tip view is looked up on first use and shown only while the peer is online.
        if (chatTips == null) {
            chatTips = findViewById(R.id.chat_tips);
        }

        androidx.core.view.ViewKt.setVisible(chatTips, isOnline);

        recUserLv = level;
        // The title and tip text are rebuilt only when the nickname changes. Avatars are reapplied
        // only when the head URL changes, and only once an adapter exists.
        if (!Objects.equals(recUserName, nickName)) {
            recUserName = nickName;

            TextView title = findViewById(R.id.titleTV);
            title.setText(recUserName);

            chatTips.setText(getString(R.string.live_room_private_chat_tip3, recUserName));
        }
        if (!Objects.equals(recUserHeadUrl, headUrl)) {
            recUserHeadUrl = headUrl;
            if (msgAdapter != null) {
                msgAdapter.setUserAvatars(recUserHeadUrl, recUserId);
                msgAdapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    public void onResendClick(int itemPostion) {

    }

    /**
     * Reads the EXIF orientation and returns true for the 90, 180 and 270 degree tags. A file that
     * cannot be read, or one with no tag, gives false.
     */
    public boolean isImageRotated(String fileName) {

        ExifInterface exif = null;

        int respInt = 0;
        try {
            exif = new ExifInterface(fileName);
        } catch (IOException e) {

        }

        if (exif != null) {

            respInt = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            if (respInt != -1) {
                if (respInt == ExifInterface.ORIENTATION_ROTATE_90) respInt = 90;
                else if (respInt == ExifInterface.ORIENTATION_ROTATE_180) respInt = 180;
                else if (respInt == ExifInterface.ORIENTATION_ROTATE_270) respInt = 270;
                else respInt = 0;
            }
        }

        if (respInt == 90 || respInt == 180 || respInt == 270) return true;


        return false;
    }

    @Override
    public void onLinkClick(String userId) {
        UserSpaceInfoActivity.launch(this, userId);
    }

    @Override
    public void onPaste(int start) {
        // The whole text is re-rendered so pasted emoji codes appear as images, and then the
        // cursor moves to the given start offset.
        inputEdit
                .setText(Emoji.replaceWithEmojis(context, inputEdit,
                        inputEdit.getText().toString()));
        inputEdit.setSelection(start);
    }

    @Override
    public void onError(final String existsFilePath) {

        // Drops the partial recording and resets the speak button through the shared reset.
        voiceRecorder.discardRecording();
        onMaxDurationReached();

    }

    /**
     * Voice message recorded finished.
     */
    @Override
    public void onFinished(final String fileWithPath, int audioDuration) {
        // A missing file or a duration of -1 counts as failure and resets the button, while a
        // duration of 0 means the recording was too short.
        if (new File(fileWithPath).exists() && audioDuration != -1) {
            // A positive duration shows the voice message locally, then uploads it under the id
            // that addMessage just set.
            if (audioDuration > 0) {
                addMessage("[语音]", fileWithPath, 7, audioDuration);
                sendMediaAsync(fileWithPath, audioDuration, 7, 0);

                dismissVoiceDialog();
            } else {
                // notify user and reset UI
                voiceLinear.setVisibility(View.GONE);
                // The too-short art shows for 500 ms. shortRecordHandler stays set during that
                // time, so no new recording can be armed.
                voiceChatLinear.setBackgroundResource(R.drawable.too_short);

                shortRecordHandler = new Handler(Looper.getMainLooper());
                shortRecordHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissVoiceDialog();
                        shortRecordHandler = null;
                    }
                }, 500);
            }
        } else {
            onMaxDurationReached();

        }
        // Swiping is re-enabled in every outcome, since onTouch turned it off when arming.
        setSwipeEnabled(true);
    }

    /**
     * Dismiss voice dialog.
     */
    private void dismissVoiceDialog() {
        if (voiceDialog != null && voiceDialog.isShowing()) {
            voiceDialog.dismiss();
        }
    }

    /**
     * Voice message volume changed.
     */
    @Override
    public void onVolumeChanged(final float volume) {

        // The level is the reported volume minus 10. Example: 62 gives 52, which falls in (45,
        // 55], so bars 2 and 3 show; 80 gives 70 and shows bars 2 to 5; any level at or below 45
        // shows none.
        final float volumeVal = volume - 10.0f;

        // While a cancel is pending, the dialog shows the cancel art, so the bars are not updated.
        if (!cancelSend) {

            runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    hideVoiceBars();

                    if (volumeVal > 45.0f && volumeVal <= 55.0f) {
                        voiceBar2.setVisibility(View.VISIBLE);
                        voiceBar3.setVisibility(View.VISIBLE);
                    } else if (volumeVal > 55.0f && volumeVal <= 65.0f) {
                        voiceBar2.setVisibility(View.VISIBLE);
                        voiceBar3.setVisibility(View.VISIBLE);
                        voiceBar4.setVisibility(View.VISIBLE);
                    } else if (volumeVal > 65.0f && volumeVal <= 75.0f) {
                        voiceBar2.setVisibility(View.VISIBLE);
                        voiceBar3.setVisibility(View.VISIBLE);
                        voiceBar4.setVisibility(View.VISIBLE);
                        voiceBar5.setVisibility(View.VISIBLE);
                    } else if (volumeVal > 75.0f) {
                        voiceBar2.setVisibility(View.VISIBLE);
                        voiceBar3.setVisibility(View.VISIBLE);
                        voiceBar4.setVisibility(View.VISIBLE);
                        voiceBar5.setVisibility(View.VISIBLE);
                        voiceBar6.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLog.logKlog("requestCode    " + requestCode);
        // Cancelled or failed results are ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_PICK_PHOTO:
                    // The album Uri is copied to a cache file, and that path is used for both the
                    // local message and the upload.
                    Uri uri = data.getData();
                    String photoPath = ContentPathResolver.getInstance()
                            .copyUriToCache(uri, false);
                    addMessage("[图片]", photoPath, 8, 0);
                    sendMediaAsync(photoPath, 0, 8, 0);
                    break;
                case 1111:
                    try {
                        // Rebuilds the camera path from tempFileName and compresses the image in
                        // place. Any failure, including a missing file, is swallowed and nothing
                        // is sent.
                        String pathf = AppUtils.getChatImagePath(tempFileName, recUserId);

                        ImageUtils.compressImageFile(pathf, pathf);
                        addMessage("[图片]", pathf, 8, 0);
                        sendMediaAsync(pathf, 0, 8, 0);
                    } catch (Exception ev) {

                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes a visible emoji panel first; only with the panel hidden does the default
        // back handling run.
        if (emojiShowing) {
            hideEmojiPanel();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Every click first passes AppUtils.canTriggerClick, and each chat action also needs
        // canChat.
        if (!AppUtils.canTriggerClick()) {
            return;
        }
        // Every branch except the default first calls checkSpeakPermission and returns without any
        // action when it fails.
        switch (v.getId()) {
            case R.id.emojiIv_layout:
                if (!LiveRoomManager.getInstance().checkSpeakPermission()) {
                    return;
                }
                // The emoji toggle has three cases. If the panel is visible, it switches back to
                // the keyboard. If the keyboard is shown, the panel replaces it while the list
                // stays pinned, and the posted steps run in order: panel, weight, relayout. If
                // neither is shown, the panel simply opens.
                if (emotionFragment != null && emojiShowing) {
                    resetListHeight();
                    hideEmojiPanel();
                    restoreListWeight();
                    showKeyboard();
                    break;
                }
                if (isKeyboardShown()) {
                    resetListHeight();
                    hideKeyboard();
                    showEmojiPanel();
                    restoreListWeight();
                    relayoutChatRoot();
                    break;
                }
                showEmojiPanel();
                break;
            case R.id.etInput:
                if (!LiveRoomManager.getInstance().checkSpeakPermission()) {
                    return;
                }
                // Tapping the input while the panel is open switches back to the keyboard using
                // the same pin-and-restore sequence.
                if (emotionFragment != null && emojiShowing) {
                    hideKeyboard();
                    resetListHeight();
                    hideEmojiPanel();
                    restoreListWeight();
                    showKeyboard();
                }
                break;
            case R.id.photo_chat_iv:
                if (!LiveRoomManager.getInstance().checkSpeakPermission()) {
                    return;
                }
                showPhotoMenu();
                break;
            case R.id.send_msg_btn:
                if (!LiveRoomManager.getInstance().checkSpeakPermission()) {
                    return;
                }
                sendText();
                break;
            case R.id.voice_chat_iv:
                if (!LiveRoomManager.getInstance().checkSpeakPermission()) {
                    return;
                }
                // switch between text input and voice recording
                if (inputEdit.getVisibility() == View.VISIBLE) {
                    // Voice mode hides the input and its keyboard and shows the speak button. The
                    // second branch below returns to text mode and opens the keyboard.
                    voiceChatIv.setImageResource(R.drawable.keyboard);
                    inputEdit.setVisibility(View.GONE);
                    pressSpeakButton.setVisibility(View.VISIBLE);
                    if (inputEdit != null) {
                        KeyboardUtil.hideKeyboard(inputEdit, this);
                    }
                    break;
                }
                voiceChatIv.setImageResource(R.drawable.voice);
                pressSpeakButton.setVisibility(View.GONE);
                inputEdit.setVisibility(View.VISIBLE);
                inputEdit.requestFocus();
                if (inputEdit != null) {
                    KeyboardUtil.showKeyboard(inputEdit, this);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.room_private_chat_layout);
        context = this;
        // The static listener points at the most recently created instance until it is destroyed,
        // and that instance receives photo selections.
        photoListener = this;

        // Results from the audio queue's downloads come back to onTaskFinished.
        audioPlayer.listener = this;

        ImmersionBar.with(this)
                .keyboardEnable(true)
                .init();

        // The sender id comes from the account store, and everything about the recipient comes
        // from the extras written by start.
        userId = AccountDbManager.getInstance().getCurrentUserId();
        showAudio = getIntent().getBooleanExtra("showAudio", false);
        loginName = getIntent().getStringExtra("loginName");
        loginLv = getIntent().getIntExtra("loginLv", 0);
        recUserId = getIntent().getStringExtra("recUserId");
        recUserHeadUrl = getIntent().getStringExtra("recUserHeadUrl");
        recUserLv = getIntent().getIntExtra("recUserLv", 0);
        recUserName = getIntent().getStringExtra("recUserName");

        // The top bar needs recUserName, and initViews must create the list before the history
        // task's result refreshes it. The emoji fragment is added last.
        initTopBar();

        initViews();

        initMessageLoader();

        initEmotionFragment();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (emotionFragment != null && emojiShowing) {
            hideEmojiPanel();
        }

        hideKeyboard();

        if (msgAdapter != null) {
            msgAdapter.pauseImageLoading();
        }
        if (voiceMediaPlayer != null) {
            voiceMediaPlayer.release();
            voiceMediaPlayer = null;
        }

        audioPlayer.stop();

        // Undoes the registration made in onResume.
        unregisterReceiver(headsetReceiver);

        // Cleared only if it still refers to this instance, so a newer chat screen keeps its hook.
        if (photoListener == this) {
            photoListener = null;
        }

        // Release unnecessary view resources.
        AppUtils.unbindLayout(findViewById(R.id.rootLayout));

        // remove pref

        PrefsHelper.removePref("isChatCreateImg");

    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Enter sends on key-up; returning false still lets the view process the key.
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
            sendText(); // if Enter pressed
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // if Back button pressed
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Closes the panel or finishes the activity, and the event still passes to the
            // superclass.
            exitChat();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onLongClick(View v) {

        // A long press starts recording only when ACTION_DOWN has armed pressing and the recorder
        // is idle.
        if (v.getId() == R.id.press_speak_btn
                && pressing
                && voiceRecorder.isStopped()) {

            Vibrator vib = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
            if (vib != null) {

                vib.vibrate(100);
            }
            // Voice messages are refused while LiveRoomManager reports the user as the current
            // singer.
            if (LiveRoomManager.getInstance().isCurrentSinger()) {
                ToastDialogHelper.showFailToast(
                        "演唱过程中不能发送语音");
            } else {
                showVoiceDialog();

                // The voice file name is an MD5 of the date text, the recipient id and ".spx",
                // stored under the recipient's chat folder.
                String content = Md5Util.stringMd5((new Date()).toString()
                        + recUserId
                        + ".spx");

                tempFileName = content;

                String voicePath = AppUtils.getChatImagePath(content,
                        recUserId);

                voiceRecorder.startRecording(voicePath, this);
            }

        }
        // Returns false so the touch sequence continues and ACTION_UP still reaches onTouch.
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registers this activity with LiveRoomManager as the session helper on every resume.
        LiveRoomManager.getInstance().setSessionHelper(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(headsetReceiver, filter);

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        // The adapter sees every scroll state change before the history checks.
        if (msgAdapter != null) {

            msgAdapter.handleScrollState(scrollState);
        }

        if (!this.hasMoreHistory) {
            return;
        }

        if (this.loadingMore) {
            return;
        }

        // when scroll to the top, load more messages.
        if (view.getFirstVisiblePosition() == 0 && !this.loadingMore) {
            // The flag is set before the thread starts, so further scroll events return early
            // until the worker clears it.
            this.loadingMore = true;

            new Thread() {
                @Override
                public void run() {

                    // Requests page pageIndex + 1. An empty result ends paging; otherwise the page
                    // goes through messageHandler to handleMessage, where pageIndex advances.
                    // Nothing is requested while the list is still empty.
                    if (messages != null && messages.size() > 0) {
                        ArrayList<BannerConfig> moreMsgs = LiveRoomManager
                                .getInstance()
                                .getDanmakuList(userId,
                                        recUserId, pageIndex + 1);
                        if (moreMsgs == null || moreMsgs.size() <= 0) {
                            hasMoreHistory = false;
                        } else {
                            Message message = Message.obtain();
                            message.what = MSG_LOAD_MORE;
                            message.arg1 = moreMsgs.size();
                            message.obj = moreMsgs;
                            messageHandler.sendMessage(message);
                        }

                        // Cleared on the worker thread once the request returns.
                        loadingMore = false;
                    }
                }
            }.start();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // While the emoji preview flag is stored as true, this handler ignores touches and leaves
        // them to the views.
        if (PrefsHelper.getBooleanPref("isEmojiPreiewShow", false)) {
            return false;
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            switch (v.getId()) {
                case R.id.etInput:
                    // press EditText

                    scrollToBottom();

                    if (emotionFragment != null && emojiShowing) {
                        hideKeyboard();
                        resetListHeight();

                        hideEmojiPanel();
                        restoreListWeight();
                        showKeyboard();
                    }

                    break;
                case R.id.lvMsg:
                    hideKeyboard();
                    hideEmojiPanel();
                    break;
                case R.id.emojiIv_layout:
                    scrollToBottom();
                    break;
                case R.id.press_speak_btn:
                    // press 'Press Speak' button
                    if (audioPlayer != null) {
                        // Any playing voice stops before a recording can be armed.
                        audioPlayer.stop();
                    }
                    // Arms only when no too-short notice is pending, voiceHandler is null and no
                    // dialog is showing. Swiping is turned off and the button switches to its
                    // release state; recording itself begins in onLongClick.
                    if ((shortRecordHandler == null && voiceHandler == null)
                            && ((voiceDialog != null && !voiceDialog.isShowing()) || voiceDialog == null)) {
                        if (!pressing && voiceRecorder.isStopped()) {
                            setSwipeEnabled(false);
                            pressing = true;
                            pressSpeakButton
                                    .setBackgroundResource(R.drawable.shape_loosen_cancle);
                            pressSpeakButton.setText("松开 结束");
                        }
                    }
                    break;
                default:
                    break;
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // moving
            if (pressing && !voiceRecorder.isStopped()) {
                // Moving into the cancel zone switches the dialog to the cancel art once, and
                // moving back out restores the recording look and the volume bars.
                if (event.getY() <= cancelThresholdY) {
                    if (!cancelSend) {
                        cancelSend = true;
                        voiceLinear.setVisibility(View.GONE);
                        voiceChatLinear
                                .setBackgroundResource(R.drawable.loosen_cancle_send);
                        pressSpeakButton.setText("松开手指，取消发送");
                        showVoiceDialog();
                    }
                } else {
                    cancelSend = false;
                    voiceLinear.setVisibility(View.VISIBLE);
                    voiceChatLinear.setBackgroundResource(R.drawable.send_voice_bg);
                    pressSpeakButton.setText("松开 结束");
                    showVoiceDialog();
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {

            // Finger lifted on the speak button while it is armed.
            if (v.getId() == R.id.press_speak_btn && pressing) {
                // when finger leaves the 'press speak' button
                if (voiceRecorder.isStopped()) {
                    // If recording never started because the finger lifted before the long press,
                    // the message sound plays when a player exists and any dialog closes.
                    if (voiceMediaPlayer != null) {
                        voiceMediaPlayer.playMessageSound();
                    }
                    dismissVoiceDialog();
                } else {
                    // stopRecording leads to onFinished, which sends the recording;
                    // discardRecording drops it, and the dialog is closed here.
                    if (!cancelSend) {
                        voiceRecorder.stopRecording();
                    } else {
                        voiceRecorder.discardRecording();
                        dismissVoiceDialog();
                    }
                }

                pressSpeakButton.setBackgroundResource(R.drawable.shape_press_speak);
                pressSpeakButton.setText("按住 说话");
                cancelSend = false;
                pressing = false;
            } else if (pressing) {

                // An ACTION_UP on another view while the button is armed discards the recording
                // and resets the button.
                AppLog.getInstance().logDebug(
                        "不是正常的离开屏幕。。。。。");
                voiceRecorder.discardRecording();
                onMaxDurationReached();

            }
            // Playback resumes after every ACTION_UP.
            if (audioPlayer != null) {
                audioPlayer.resume();
            }

        }
        // Returning false lets click and long-click handling still run, and onLongClick depends on
        // that to start recording.
        return false;
    }

    // load message history
    private static Message loadHistoryStatic(LivePrivateChatActivity activity) {

        // The async step of the history task: returns the page-1 load result.
        return activity.loadHistory();
    }

    private static void finishActivityStatic(LivePrivateChatActivity activity) {
        // The pre-execute step of the history task: shows the loading dialog that
        // handleMessageStatic dismisses.
        activity.showLoadingDialog(null);

    }

    // relayout message and emoji
    private void relayoutChatRoot() {
        // Posted with the same 70 ms delay as showEmojiPanel and restoreListWeight, so when called
        // after them it runs after them.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                LinearLayout chatRoot = (LinearLayout) findViewById(R.id.chat_root_Layout);
                chatRoot.requestLayout();
            }
        }, 70);
    }

    private int computeEmojiHeight() {
        // Grid height for three rows of seven cells plus 110 dp. Example: a 1080 px screen at 3 px
        // per dp gives (1080 - 60) / 7 = 145 with integer division, then 145 × 3 + 330 = 765.
        return (DimenUtils.getScreenWidth(this) - DimenUtils.dpToPx(this, 10.0f) * 2) / 7 * 3
                + DimenUtils.dpToPx(this, 110.0f);
    }

    private void showEmojiPanel() {
        // Applied after 70 ms. emojiShowing becomes true only if the fragment exists when the
        // runnable runs.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                int gvHeight = computeEmojiHeight();

                emojiIv.setImageResource(R.drawable.emojikeyboard);
                if (emotionFragment != null) {
                    emotionFragment.setGridHeight(gvHeight);
                    AppLog.logKlog("表情显示");
                    setSwipeEnabled(false);
                    emojiShowing = true;
                }
            }
        }, 70);
    }

    private void restoreListWeight() {
        // Undoes resetListHeight after 70 ms by giving the list its weight of 1 back.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) msgListView
                        .getLayoutParams();
                lp.weight = 1.0f;
            }
        }, 70);
    }

    /**
     * Handle messages.
     */
    private void handleMessage(Message msg) {
        // A null message is ignored.
        if (msg == null) {
            return;
        }
        switch (msg.what) {
            // MSG_REFRESH refreshes only when the history load produced a list.
            case MSG_REFRESH:
                if (messages != null) {
                    refreshMessages();
                }
                break;
            case MSG_LOAD_MORE:
                int loadCount = msg.arg1;
                // The worker put the page's size in arg1 and the page in obj.
                ArrayList<BannerConfig> moreMsgs = (ArrayList<BannerConfig>) msg.obj;
                if (moreMsgs != null && moreMsgs.size() > 0) {
                    if (messages == null) {
                        messages = new ArrayList<BannerConfig>();
                    }
                    // The older page is inserted at index 0, so its entries come before those
                    // already shown.
                    messages.addAll(0, moreMsgs);
                }
                if (msgAdapter == null) {
                    msgAdapter = new ChatMessageAdapter(
                            LivePrivateChatActivity.this, msgListView,
                            messages, this);
                    msgAdapter.setUserAvatars(recUserHeadUrl, recUserId);
                    msgListView.setAdapter(msgAdapter);
                } else {
                    msgAdapter.setMessages(messages);
                    msgAdapter.setUserAvatars(recUserHeadUrl, recUserId);
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            msgAdapter.notifyDataSetChanged();
                        }
                    });

                }

                // A page with fewer than 25 entries is taken as the last one. Example: 18 entries
                // sets hasMoreHistory to false, and pageIndex still increases by one.
                if (loadCount < 25) {
                    hasMoreHistory = false;
                }
                pageIndex++;
                break;
            default:
                break;
        }
    }

    public String getRecUserId(){
        // Returns "0" when no recipient id was passed in.
        if(this.recUserId != null){
             return recUserId;
        }else{
            return "0";
        }


    }

    @Override
    public void onTaskFinished(final String path, boolean success) {
        // Only successful downloads change anything: the finished path becomes the adapter's
        // playing id, and playback is allowed before the list refreshes.
        if (success) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (msgAdapter != null) {
                        msgAdapter.playingMessageId = path;
                        msgAdapter.playbackAllowed = true;
                    }
                    refreshMessages();
                }
            });
        }
    }
}
