/*
 * Binds a list of BannerConfig chat entries to rows of a ListView, drawing each entry either on
 * the local user's side or the other party's side, as text (style 4), voice (style 7) or picture
 * (style 8). getView reuses a MessageViewHolder, resets its visibility, decides whether to show a
 * timestamp by comparing with the previous entry, then delegates to bindMyMessage or
 * bindOtherMessage. Click listeners forward taps to a ChatListener. Voice playback state
 * (playingPosition, playingMessageId, playbackAllowed) is shared between the click listener and
 * getView so recycled rows stop stale animations. Image loading is paused and resumed from scroll
 * state.
 */
package app.live.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.context.ScreenAdapter;
import com.app.hero.ui.customview.MyCircleImageView;

import java.util.ArrayList;

import app.chat.AudioQueue;
import app.download2.AccountDbManager;
import app.emoji.data.Emoji;
import app.gift2.BannerConfig;
import app.util2.ImageUtils;
import app.util2.AppUtils;
import app.util2.DataCacheUtil;
import app.util2.ImageLoader;
import app.util2.PrefsHelper;
import app.util2.TimeUtils;

/** 
 * 数据适配器
 */
public class ChatMessageAdapter extends BaseAdapter {
    /**
     * Unscaled size passed to ScreenAdapter.scaleIntToPx; a voice bubble's variable part never
     * grows beyond this scaled value.
     */
    private static final int MSG_HEIGHT_MAX = 200; // 语音消息最大宽度

    /**
     * Callbacks for row taps; every call is made from MessageClickListener and only when a
     * listener was supplied.
     */
    public interface ChatListener {
        /**
         * Receives the tapped ImageView so the caller can use it; position is the adapter row
         * index.
         */
        void onPictureClick(ImageView pictureView, int position);

        /**
         * Fired after the row's voice animation has been started and playback state recorded.
         */
        void onVoicePlayClick(BannerConfig msgInfo, int position);

        /**
         * Fired from the fail icon shown on the local user's entries whose priority is neither 0
         * nor 1.
         */
        void onResendClick(int position);

        /**
         * Avatar taps route here with info.name for the other party or myUserId for the local
         * user, not a web address.
         */
        void onLinkClick(String url);
    }

    /**
     * Not read anywhere in the adapter.
     */
    private final int viewTypeCount = 2;
    /**
     * Read once in the constructor from AccountDbManager; entries never reload it if the account
     * changes.
     */
    private String myUserId = null;
    private String myAvatarUrl = null;
    private String otherAvatarUrl = null;
    private String otherUserName = null;
    /**
     * Shared with the caller, not copied, so the caller must call notifyDataSetChanged after
     * editing it.
     */
    private ArrayList<BannerConfig> messages = null;
    private Context context = null;
    private ListView listView = null;
    private ChatListener listener = null;
    /**
     * Loads picture messages; paused while scrolling and given a visible range when idle by
     * handleScrollState.
     */
    private ImageLoader imageLoader = new ImageLoader();

    /**
     * Not read by this adapter.
     */
    public AudioQueue selectedItem = null;
    /**
     * Set to false by a voice tap; while false, getView does not stop an animation just because
     * playingMessageId matches the row.
     */
    public boolean playbackAllowed = true;
    /**
     * Compared against each voice entry's info.color; a match with playbackAllowed true resets
     * that row's animation to frame 0.
     */
    public String playingMessageId = null;
    /**
     * Records the animation started by the most recent voice tap.
     */
    private AnimationDrawable playingDrawable = null;
    /**
     * Row of the most recently tapped voice entry; -1 means none. getView uses it to stop
     * animations on rows that have been recycled to a different position.
     */
    private int playingPosition = -1;
    /**
     * Read from preferences in the constructor (empty string if unset) and prepended to every
     * picture path in info.desc.
     */
    private String imageUrlPrefix = null;

    /**
     * The ListView is kept so handleScrollState can read the visible range; the avatar URL of the
     * other party starts null until setUserAvatars is called.
     */
    public ChatMessageAdapter(Context context, ListView listView,
            ArrayList<BannerConfig> aryMsgList, ChatListener listener) {
        this.messages = aryMsgList;
        this.context = context;
        this.listView = listView;
        this.listener = listener;

        // Account lookups happen once here, so later account switches are not reflected in bubbles
        // already bound.
        myUserId = AccountDbManager.getInstance().getCurrentUserId();
        myAvatarUrl = AccountDbManager.getInstance().getHeadUrl(myUserId);

        // 实例化ImageLoader
        if (imageLoader == null) {
            // The field initializer already creates the loader, so this branch only matters if
            // that initializer changes.
            imageLoader = new ImageLoader();
        }

        // 图片URL前缀
        imageUrlPrefix = PrefsHelper.getStringPref("CHAT_REC_PHOTO_HEADER_URL", "");
    }

    // ==================== 消息发起人消息转换 ====================
    private void bindOtherMessage(BannerConfig info, MessageViewHolder holder, int position) {
        // Shows the other party's side of the row and hides the local side; the name label is
        // always hidden for incoming entries.
        holder.otherContainer.setVisibility(View.VISIBLE);
        holder.myContainer.setVisibility(View.GONE);
        
        holder.otherNameText.setVisibility(View.GONE);

        // 类型适配
        int messageType = info.style;
        // Text entries: hides icon, voice and picture views and shows the note inside the gift
        // layout.
        if (messageType == 4) {
            holder.otherGiftIcon.setVisibility(View.GONE);
            holder.otherVoiceLayout.setVisibility(View.GONE);
            holder.otherPictureView.setVisibility(View.GONE);
            holder.otherGiftLayout.setVisibility(View.VISIBLE);
            holder.otherNoteText.setVisibility(View.VISIBLE);
            holder.otherVoiceTimeText.setText("");
            String msgContent = info.iconUrl;
            // If the content contains the tip resource text after its first character, only what
            // follows it is kept; for "abcTIPxyz" with tip "TIP" the note shows "xyz". A match at
            // index 0 leaves the content untouched.
            if (msgContent != null && msgContent.trim().length() > 0) {
                String tipsExtend = AppUtils.getStringRes(R.string.live_room_private_chat_tip2_key);
                int extendIndex = msgContent.indexOf(tipsExtend);
                if (extendIndex > 0) {
                    msgContent = msgContent.substring(extendIndex + tipsExtend.length(), msgContent.length());
                }
            }
            // Emoji.replaceWithEmojis returns the text to display, with emoji handling applied for
            // the given TextView.
            holder.otherNoteText.setText(Emoji.replaceWithEmojis(context, holder.otherNoteText, msgContent));
        } else if (messageType == 7) {
            // Voice entries: only the gift layout and voice layout stay visible, and the voice
            // icon gets the incoming animation resource.
            holder.otherGiftIcon.setVisibility(View.GONE);
            holder.otherPictureView.setVisibility(View.GONE);
            holder.otherNoteText.setVisibility(View.GONE);
            holder.otherGiftLayout.setVisibility(View.VISIBLE);
            holder.otherVoiceLayout.setVisibility(View.VISIBLE);

            holder.otherVoiceIcon.setImageResource(R.drawable.anim_voice_other);
            // info.x is split into whole minutes and a remainder: 90 gives minuteValue 1 and shows
            // 1'30'', while 45 gives minuteValue 0 and shows 45''.
            int voiceDuration = info.x;
            int minuteValue = voiceDuration / 60;
            if (minuteValue > 0) {
                voiceDuration -= minuteValue * 60;
                holder.otherVoiceTimeText.setText(minuteValue + "\'" + voiceDuration
                        + "\'\'");
            } else {
                holder.otherVoiceTimeText.setText(voiceDuration + "\'\'");
            }

            float margin = ScreenAdapter.scaleIntToPx(55);
            float maxWidth = ScreenAdapter.scaleIntToPx(MSG_HEIGHT_MAX); // 语音消息最大宽度
            // Width scales linearly with info.x, reaching maxWidth at 60; 30 gives half of
            // maxWidth, and 90 computes 1.5 times maxWidth before being clamped.
            float intervalWidth = (minuteValue * 60 + voiceDuration) / 60f * maxWidth;
            if (intervalWidth > maxWidth) {
                intervalWidth = maxWidth;
            }
            ViewGroup.LayoutParams params = holder.otherVoiceLayout
                    .getLayoutParams();
            // The fixed 55-unit margin is added so even a zero-length entry has room for the icon
            // and time label.
            params.width = (int) (margin + intervalWidth);

            holder.otherVoiceLayout.setLayoutParams(params);

            // info.duration equal to 0 shows the unread marker; the voice click listener hides it
            // again on tap.
            if (info.duration == 0) {
                holder.otherUnreadText.setVisibility(View.VISIBLE);
            } else {
                holder.otherUnreadText.setVisibility(View.GONE);
            }
        } else if (messageType == 8) {
            // Picture entries: the gift layout (text and voice) is hidden and the picture view
            // sized before loading.
            holder.otherGiftLayout.setVisibility(View.GONE);
            holder.otherPictureView.setVisibility(View.VISIBLE);
            holder.otherVoiceTimeText.setText("");

            // scaleToFit receives {info.y, info.width}; element 0 of the result becomes the view
            // width and element 1 the height.
            float[] scaleSize = info.scaleToFit(new float[] { info.y,
                    info.width });
            ViewGroup.LayoutParams params = holder.otherPictureView
                    .getLayoutParams();
            params.height = (int) scaleSize[1];
            params.width = (int) scaleSize[0];
            holder.otherPictureView.setLayoutParams(params);
            String url = info.desc;
            // Row position is passed so the loader can match requests to the preload range set in
            // handleScrollState; info.color is forwarded as a loader argument.
            imageLoader.displayImageWithBorder(position,
                    R.drawable.app_chat_msg_no_img_bg,
                    info.color, imageUrlPrefix + url, holder.otherPictureView,
                    true, false);
        }

        // 点击事件
        holder.otherAvatar.setOnClickListener(new MessageClickListener(info,
                null, 0, info.name, null, position));
        // Each bind creates fresh listeners, so a recycled row never keeps the previous entry's
        // message or position.
        holder.otherPictureView.setOnClickListener(new MessageClickListener(
                info, holder.otherPictureView, 2, null, null, position));

        // Action 3 carries the icon's current drawable, cast to AnimationDrawable, so the tap can
        // start that exact animation.
        MessageClickListener voiceListener = new MessageClickListener(info,
                null, 3, null,
                (AnimationDrawable) holder.otherVoiceIcon.getDrawable(),
                position);
        // Only incoming voice rows get a status view, letting a tap hide the unread marker
        // immediately.
        voiceListener.statusView = holder.otherUnreadText;
        holder.otherVoiceLayout.setOnClickListener(voiceListener);

        // 设置头像和点击效果
        MyCircleImageView circleHead = holder.otherAvatar;
        // Uses otherAvatarUrl, which stays null until setUserAvatars is called; the default icon
        // is the placeholder.
        ImageUtils.loadWithPlaceholder(
                circleHead,
                otherAvatarUrl,
                DataCacheUtil.INSTANCE.getAppImagePath(otherAvatarUrl),
                R.drawable.user_default_icon);
        // The touch listener returns false, so the click listener above still fires after the
        // highlight change.
        holder.otherVoiceLayout
                .setOnTouchListener(new TouchHighlightListener(
                        holder.otherGiftLayout, false));
    }

    // ==================== 消息接收人消息转换 ====================
    private void bindMyMessage(BannerConfig info, MessageViewHolder holder, int position) {
        // Mirrors bindOtherMessage for the local user's entries, adding a send-status indicator
        // and a resend tap on the fail icon.
        holder.otherContainer.setVisibility(View.GONE);
        holder.myContainer.setVisibility(View.VISIBLE);

        // 类型转换
        int messageType = info.style;
        // Text handling matches the incoming side, including stripping everything up to and
        // including the tip resource text.
        if (messageType == 4) {
            holder.myGiftIcon.setVisibility(View.GONE);
            holder.myPictureView.setVisibility(View.GONE);
            holder.myVoiceLayout.setVisibility(View.GONE);
            holder.myGiftLayout.setVisibility(View.VISIBLE);
            holder.myNoteText.setVisibility(View.VISIBLE);
            holder.myVoiceTimeText.setText("");
            String msgContent = info.iconUrl;
            if (msgContent != null && msgContent.trim().length() > 0) {
                String tipsExtend = AppUtils.getStringRes(R.string.live_room_private_chat_tip2_key);
                int extendIndex = msgContent.indexOf(tipsExtend);
                if (extendIndex > 0) {
                    msgContent = msgContent.substring(extendIndex + tipsExtend.length(), msgContent.length());
                }
            }
            holder.myNoteText.setText(Emoji.replaceWithEmojis(context, holder.myNoteText, msgContent));
        } else if (messageType == 7) {
            holder.myPictureView.setVisibility(View.GONE);
            holder.myGiftIcon.setVisibility(View.GONE);
            holder.myNoteText.setVisibility(View.GONE);
            holder.myGiftLayout.setVisibility(View.VISIBLE);
            holder.myVoiceLayout.setVisibility(View.VISIBLE);

            holder.myVoiceIcon.setImageResource(R.drawable.anim_voice_me);
            // Same minute and remainder split as the incoming side, for example 125 shows 2'5''.
            int voiceDuration = info.x;
            int minuteValue = voiceDuration / 60;
            if (minuteValue > 0) {
                voiceDuration -= minuteValue * 60;
                holder.myVoiceTimeText.setText(minuteValue + "\'" + voiceDuration
                        + "\'\'");
            } else {
                holder.myVoiceTimeText.setText(voiceDuration + "\'\'");
            }

            float margin = ScreenAdapter.scaleIntToPx(55);
            float maxWidth = ScreenAdapter.scaleIntToPx(MSG_HEIGHT_MAX); // 语音消息最大宽度
            // Width uses the same linear rule clamped at maxWidth, so equal lengths give equal
            // bubble widths on both sides.
            float intervalWidth = (minuteValue * 60 + voiceDuration) / 60f * maxWidth;
            if (intervalWidth > maxWidth) {
                intervalWidth = maxWidth;
            }
            ViewGroup.LayoutParams params = holder.myVoiceLayout
                    .getLayoutParams();
            params.width = (int) (margin + intervalWidth);

            holder.myVoiceLayout.setLayoutParams(params);
        } else if (messageType == 8) {
            holder.myGiftLayout.setVisibility(View.GONE);
            holder.myPictureView.setVisibility(View.VISIBLE);
            holder.myVoiceTimeText.setText("");

            float[] scaleSize = info.scaleToFit(new float[] { info.y,
                    info.width });
            ViewGroup.LayoutParams params = holder.myPictureView
                    .getLayoutParams();
            params.height = (int) scaleSize[1];
            params.width = (int) scaleSize[0];
            holder.myPictureView.setLayoutParams(params);
            // Same loader call as the incoming side except the final flag, which is true here.
            imageLoader.displayImageWithBorder(position,
                    R.drawable.app_chat_msg_no_img_bg, info.color,
                    imageUrlPrefix + info.desc, holder.myPictureView, true,
                    true);
        }

        // 信息发送状态
        int msgStatus = info.priority;
        // priority 0 shows the status text, 1 hides it while keeping its space, and any other
        // value shows the fail icon instead.
        if (msgStatus == 0) {
            holder.myFailIcon.setVisibility(View.GONE);
            holder.myStatusText.setVisibility(View.VISIBLE);
        } else if (msgStatus == 1) {
            holder.myFailIcon.setVisibility(View.GONE);
            holder.myStatusText.setVisibility(View.INVISIBLE);
        } else {
            holder.myFailIcon.setVisibility(View.VISIBLE);
            holder.myStatusText.setVisibility(View.INVISIBLE);
        }

        // 点击事件
        holder.myAvatar.setOnClickListener(new MessageClickListener(info,
                null, 0, myUserId, null, position));
        holder.myPictureView.setOnClickListener(new MessageClickListener(info,
                holder.myPictureView, 2, null, null, position));
        holder.myVoiceLayout.setOnClickListener(new MessageClickListener(info,
                null, 3, null,
                (AnimationDrawable) holder.myVoiceIcon.getDrawable(), position));
        // Action 1 triggers onResendClick for this row; the icon is only visible for priorities
        // other than 0 and 1.
        holder.myFailIcon
                .setOnClickListener(new MessageClickListener(info, null, 1,
                        null, null, position));

        // 设置头像和点击效果
        MyCircleImageView circleHead = holder.myAvatar;
        // The local avatar URL comes from the constructor's account lookup.
        ImageUtils.loadWithPlaceholder(
                circleHead,
                myAvatarUrl,
                DataCacheUtil.INSTANCE.getAppImagePath(myAvatarUrl),
                R.drawable.user_default_icon);
        // Passing true selects the blue border drawables for the local user's bubble.
        holder.myVoiceLayout.setOnTouchListener(new TouchHighlightListener(
                holder.myGiftLayout, true));
    }

    @Override
    public int getCount() {
        // A null list reports zero rows instead of throwing.
        if (messages != null) {
            return messages.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Throws if messages is null or position is out of range; getCount guards only the size.
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    /** 
     * 消息列表
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 初始化或加载缓存
        MessageViewHolder holder = null;
        // Reuses the holder stored on a recycled view; a view tagged with something else leaves
        // holder null and triggers a new inflation.
        if (convertView != null) {
            holder = (MessageViewHolder) convertView.getTag();
        }

        // A holder whose timeText is null is treated as unusable and replaced by a fresh
        // inflation.
        if (convertView == null || holder == null
                || holder.timeText == null) {
            holder = new MessageViewHolder();
            // Inflated without a parent, so the root's layout parameters from the XML are not
            // applied.
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.msg_super_note_list_item, null);
            holder.bindViews(convertView);
            convertView.setTag(holder);
        }

        // 显示填充
        BannerConfig info;
        boolean isJson;
        String dateTime;
        try {
            // An exception here, such as an out-of-range position, returns the view unbound.
            info = messages.get(position);
            if (info == null)
                return convertView;

            // Makes every view visible and the system message hidden; the bind methods then hide
            // what their type does not use.
            holder.setContentHidden(false);
            holder.otherUnreadText.setVisibility(View.GONE);

            // 发送肯定是自己发送的，接收都是他人数据
            isJson = info.height == 1;
            dateTime = info.url;
        } catch (Exception e) {
            return convertView;
        }

        // If a timestamp fails to parse, the exception is swallowed and timeText is hidden.
        try {
            // Only rows after the first compare with a previous entry; row 0 shows its time
            // whenever it is not "0".
            if (position > 0) {
                // 需要隐藏2分钟以内的时间
                BannerConfig info2 = messages.get(position - 1);
                // The previous entry's url is parsed as a timestamp too; if it is null or not
                // numeric the time is hidden.
                long dateTime2 = Long.parseLong(info2.url);
                String dateTimeString2 = TimeUtils.formatTimestamp(
                        "yyyy-MM-dd HH:mm:ss", dateTime2);
                long dateTimeValue = Long.parseLong(dateTime);
                String dateTimeString = TimeUtils.formatTimestamp(
                        "yyyy-MM-dd HH:mm:ss", dateTimeValue);

                // The time shows only when the two entries are more than 2 minutes apart and the
                // current value is not "0"; entries at 10:00:00 and 10:01:30 hide the second time.
                if (!TimeUtils.isWithinMinutes(dateTimeString2, dateTimeString,
                        2) && !"0".equals(dateTime)) {
                    holder.timeText.setVisibility(View.VISIBLE);
                    holder.timeText.setText(TimeUtils
                            .formatRelativeTime(
                                    dateTimeString,
                                    TimeUtils.formatTimestamp(
                                            "yyyy-MM-dd HH:mm:ss",
                                            System.currentTimeMillis()), true));
                } else {
                    holder.timeText.setVisibility(View.GONE);
                }
            } else {
                // The first row shows its relative time against the current clock unless its
                // stored value is "0".
                if (!"0".equals(dateTime)) {
                    holder.timeText.setVisibility(View.VISIBLE);
                    holder.timeText
                            .setText(TimeUtils
                                    .formatRelativeTime(
                                            TimeUtils
                                                    .formatTimestamp(
                                                            "yyyy-MM-dd HH:mm:ss",
                                                            Long.parseLong(dateTime)),
                                            TimeUtils.formatTimestamp(
                                                    "yyyy-MM-dd HH:mm:ss",
                                                    System.currentTimeMillis()),
                                            true));
                } else {
                    holder.timeText.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            holder.timeText.setVisibility(View.GONE);
        }

        // 按发送方绑定消息内容
        try {
            // If binding throws, the view is returned without the voice animation check below.
            if (isJson == true) {
                bindMyMessage(info, holder, position);
            } else {
                bindOtherMessage(info, holder, position);
            }
        } catch (Exception e) {
            return convertView;
        }

        // 语音消息状态
        try {
            // Only voice entries carry an animation that may need resetting on a reused row.
            if (info.style == 7) {
                String pathward = info.color;

                // 控制语音消息动画
                AnimationDrawable animationDrawable = null;
                if (isJson == true) {
                    animationDrawable = (AnimationDrawable) holder.myVoiceIcon.getDrawable();
                } else {
                    animationDrawable = (AnimationDrawable) holder.otherVoiceIcon.getDrawable();
                }

                boolean clearContentVisible = false;
                // A running animation on a row whose position differs from playingPosition belongs
                // to another entry, so it is stopped; for example, playing row 3 recycled to show
                // row 12.
                if (animationDrawable.isRunning() && playingPosition != position) {
                    clearContentVisible = true;
                } else {
                    // Also stops when this entry's info.color equals playingMessageId and
                    // playbackAllowed is true.
                    if (playingMessageId != null
                            && playingMessageId.equals(pathward)
                            && playbackAllowed) {
                        clearContentVisible = true;
                    }
                }

                // Selecting frame 0 before stopping leaves the icon in its resting image rather
                // than a mid-animation frame.
                if (clearContentVisible) {
                    animationDrawable.selectDrawable(0);
                    animationDrawable.stop();
                }
            }
        } catch (Exception e) {
        }
        return convertView;
    }

    /** 
     * 设置对方的头像和名称
     */
    public void setUserAvatars(String avatar, String otherName) {
        // Only stored; rows pick up the new avatar on their next bind, so the caller must refresh
        // the list.
        otherAvatarUrl = avatar;
        otherUserName = otherName;
    }

    /** 
     * 暂停加载
     */
    public void pauseImageLoading() {
        // Calls shutdown rather than pause, unlike handleScrollState.
        if (imageLoader != null) {
            imageLoader.shutdown();
        }
    }

    /** 
     * 滚动暂停
     */
    public void handleScrollState(int scrollState) {
        // Meant to be called from the ListView's scroll listener with its scroll state value.
        switch (scrollState) {
            case OnScrollListener.SCROLL_STATE_IDLE:
                // When scrolling stops, loading resumes for the visible rows; the last index is
                // clamped so 10 entries never yield a range past 9.
                int first = listView.getFirstVisiblePosition();
                int count = listView.getLastVisiblePosition();
                if (count >= getCount()) {
                    count = getCount() - 1;
                }
                if (imageLoader != null) {
                    imageLoader.setPreloadRange(first, count);
                    imageLoader.resume();
                }
                break;
            case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                // Touch scrolling and flinging both pause the loader so images are not fetched for
                // rows passing by.
                if (imageLoader != null) {
                    imageLoader.pause();
                }
                break;
            case OnScrollListener.SCROLL_STATE_FLING:
                if (imageLoader != null) {
                    imageLoader.pause();
                }
                break;
        }
    }
    
    /**
     * 刷新数据
     */
    @Override
    public void notifyDataSetChanged() {
        // The base notification must run on the main thread; calls from other threads are posted
        // to it.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.notifyDataSetChanged();
        } else {
            // The posted task calls the base method directly through notifyDataSetChangedOnUi,
            // skipping a second thread check.
            HeroApplication.postToMainThread(this::notifyDataSetChangedOnUi);
        }
    }

    /**
     * Invoked only from the posted task; bypasses the overridden thread check.
     */
    private void notifyDataSetChangedOnUi() {
        super.notifyDataSetChanged();
    }

    // ==================== 数据结构 ====================
    private class MessageViewHolder {
        /**
         * Cached child views of one inflated row, stored as the row's tag and found once in
         * bindViews.
         */
        TextView timeText;

        RelativeLayout otherContainer;
        RelativeLayout myContainer;

        MyCircleImageView otherAvatar;
        MyCircleImageView myAvatar;
        TextView myStatusText;
        TextView otherNoteText;
        TextView myNoteText;
        ImageView myFailIcon;
        ImageView otherGiftIcon;
        ImageView myGiftIcon;
        LinearLayout myMsgLayout;
        LinearLayout otherMsgLayout;
        LinearLayout myGiftLayout;
        LinearLayout otherGiftLayout;
        ImageView myPictureView;
        ImageView otherPictureView;
        ImageView myVoiceIcon;
        ImageView otherVoiceIcon;
        RelativeLayout myVoiceLayout;
        RelativeLayout otherVoiceLayout;
        TextView myVoiceTimeText;
        TextView otherVoiceTimeText;
        TextView otherNameText;
        TextView otherUnreadText;
        TextView systemMsgText;

        /** 
         * 绑定视图信息
         */
        public void bindViews(View convertView) {
            // All lookups assume the row layout contains these ids; a missing id leaves its field
            // null, and a missing time view forces re-inflation in getView.
            timeText = (TextView) convertView
                    .findViewById(R.id.tvSuperTime);
            otherNameText = (TextView) convertView
                    .findViewById(R.id.other_user_nike_name_tv);

            otherContainer = (RelativeLayout) convertView
                    .findViewById(R.id.rlOther);
            myContainer = (RelativeLayout) convertView
                    .findViewById(R.id.rlMe);

            otherAvatar = (MyCircleImageView) convertView
                    .findViewById(R.id.ivHeadOther);
            myAvatar = (MyCircleImageView) convertView
                    .findViewById(R.id.ivHeadMe);

            myStatusText = (TextView) convertView
                    .findViewById(R.id.tvStatusMe);
            otherNoteText = (TextView) convertView
                    .findViewById(R.id.tvNoteOther);
            myNoteText = (TextView) convertView
                    .findViewById(R.id.tvNoteMe);

            myFailIcon = (ImageView) convertView
                    .findViewById(R.id.ivFailMe);
            myGiftIcon = (ImageView) convertView
                    .findViewById(R.id.ivGiftMe);
            otherGiftIcon = (ImageView) convertView
                    .findViewById(R.id.ivGiftOther);

            myMsgLayout = (LinearLayout) convertView
                    .findViewById(R.id.llMyMsg);
            otherMsgLayout = (LinearLayout) convertView
                    .findViewById(R.id.llOtherMsg);

            myPictureView = (ImageView) convertView
                    .findViewById(R.id.ivPictureMe);
            otherPictureView = (ImageView) convertView
                    .findViewById(R.id.ivPictureOther);
            myVoiceIcon = (ImageView) convertView
                    .findViewById(R.id.ivVoiceMe);
            otherVoiceIcon = (ImageView) convertView
                    .findViewById(R.id.ivVoiceOther);

            myVoiceLayout = (RelativeLayout) convertView
                    .findViewById(R.id.rel_voice_me);
            otherVoiceLayout = (RelativeLayout) convertView
                    .findViewById(R.id.rel_voice_other);
            myVoiceTimeText = (TextView) convertView
                    .findViewById(R.id.me_voice_time_tv);
            otherVoiceTimeText = (TextView) convertView
                    .findViewById(R.id.other_voice_time_tv);

            myGiftLayout = (LinearLayout) convertView
                    .findViewById(R.id.llMyGift);
            otherGiftLayout = (LinearLayout) convertView
                    .findViewById(R.id.llOtherGift);
            otherUnreadText = (TextView) convertView
                    .findViewById(R.id.other_voice_tv_no_read);
            systemMsgText = (TextView) convertView
                    .findViewById(R.id.tv_sys_msg_info);
        }

        /** 
         * 隐藏内容
         */
        public void setContentHidden(boolean ishidden) {
            // With false every content view turns visible; with true the row shows only the system
            // message view.
            timeText.setVisibility(ishidden ? View.GONE : View.VISIBLE);

            otherContainer.setVisibility(ishidden ? View.GONE : View.VISIBLE);
            myContainer.setVisibility(ishidden ? View.GONE : View.VISIBLE);

            otherAvatar.setVisibility(ishidden ? View.GONE : View.VISIBLE);
            myAvatar.setVisibility(ishidden ? View.GONE : View.VISIBLE);

            myStatusText.setVisibility(ishidden ? View.GONE : View.VISIBLE);
            otherNoteText.setVisibility(ishidden ? View.GONE : View.VISIBLE);
            myNoteText.setVisibility(ishidden ? View.GONE : View.VISIBLE);
            myFailIcon.setVisibility(ishidden ? View.GONE : View.VISIBLE);
            otherGiftIcon.setVisibility(ishidden ? View.GONE : View.VISIBLE);
            myGiftIcon.setVisibility(ishidden ? View.GONE : View.VISIBLE);

            myMsgLayout.setVisibility(ishidden ? View.GONE : View.VISIBLE);
            otherMsgLayout.setVisibility(ishidden ? View.GONE : View.VISIBLE);
            myGiftLayout.setVisibility(ishidden ? View.GONE : View.VISIBLE);
            otherGiftLayout.setVisibility(ishidden ? View.GONE : View.VISIBLE);

            myPictureView.setVisibility(ishidden ? View.GONE : View.VISIBLE);
            otherPictureView.setVisibility(ishidden ? View.GONE : View.VISIBLE);
            myVoiceIcon.setVisibility(ishidden ? View.GONE : View.VISIBLE);
            otherVoiceIcon.setVisibility(ishidden ? View.GONE : View.VISIBLE);

            myVoiceLayout.setVisibility(ishidden ? View.GONE : View.VISIBLE);
            otherVoiceLayout
                    .setVisibility(ishidden ? View.GONE : View.VISIBLE);
            myVoiceTimeText.setVisibility(ishidden ? View.GONE : View.VISIBLE);
            otherVoiceTimeText.setVisibility(ishidden ? View.GONE : View.VISIBLE);
            
            otherUnreadText.setVisibility(ishidden ? View.GONE : View.VISIBLE);
            // Inverse of the others: the system message is visible only when the rest of the
            // content is hidden.
            systemMsgText.setVisibility(ishidden ? View.VISIBLE : View.GONE);
        }
    }

    // 内部类：设置处理事件
    private class MessageClickListener implements View.OnClickListener {

        /**
         * Set only on incoming voice listeners, so the unread marker can be hidden when playback
         * starts.
         */
        public TextView statusView = null;

        private BannerConfig message;
        /**
         * Holds the otherParams argument; for avatar taps it is a name or user id.
         */
        private String url;
        private int action;
        private AnimationDrawable drawable;
        private ImageView imageView;
        private int position;

        public MessageClickListener(BannerConfig message, ImageView imageView, int action,
                String otherParams, AnimationDrawable animDrawable,
                int position) {
            this.message = message;
            this.imageView = imageView;
            this.action = action;
            this.url = otherParams;
            this.drawable = animDrawable;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // action selects the callback: 0 avatar, 1 resend, 2 picture, 3 voice; any other
                // value does nothing.
                switch (action) {
                    case 0:
                        // Exceptions from onLinkClick are swallowed so an avatar tap never crashes
                        // the list.
                        try {
                            listener.onLinkClick(url);
                        } catch (Exception e) {
                        }
                        break;
                    case 1:
                        listener.onResendClick(position);
                        break;
                    case 2:
                        listener.onPictureClick(imageView, position);
                        break;
                    case 3:
                        // Records the tapped row so later getView calls can stop this animation if
                        // its view is reused for another position.
                        playingDrawable = this.drawable;
                        playingPosition = position;
                        // Cleared so getView's playingMessageId match does not immediately stop
                        // the animation just started.
                        playbackAllowed = false;

                        if (statusView != null) {
                            statusView.setVisibility(View.GONE);
                        }

                        if (drawable != null) {
                            drawable.start();
                        }
                        listener.onVoicePlayClick(message, position);
                        break;
                }
            }
        }
    }

    // 内部类：Touch监听实现
    private class TouchHighlightListener implements View.OnTouchListener {

        /**
         * The bubble container whose background changes while the voice area is pressed.
         */
        private LinearLayout layout;
        private boolean isMine;

        public TouchHighlightListener(LinearLayout layout, boolean isMine) {
            this.layout = layout;
            this.isMine = isMine;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Press swaps in the pressed border drawable; release or cancel restores the normal
            // one, blue for the local user and white otherwise.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (layout != null) {
                    if (isMine) {
                        layout.setBackgroundResource(R.drawable.chat_border_blued);
                    } else {
                        layout.setBackgroundResource(R.drawable.chat_border_whited);
                    }
                }
            } else if ((event.getAction() == MotionEvent.ACTION_CANCEL)
                    || (event.getAction() == MotionEvent.ACTION_UP)) {
                if (layout != null) {
                    if (isMine) {
                        layout.setBackgroundResource(R.drawable.chat_border_blue);
                    } else {
                        layout.setBackgroundResource(R.drawable.chat_border_white);
                    }
                }
            }
            // Returning false leaves the event unconsumed so the view's click listener still
            // receives it.
            return false;
        }
    }

    public void setMessages(ArrayList<BannerConfig> aryMessages) {
        // Replaces the list reference without notifying; the caller must call
        // notifyDataSetChanged.
        this.messages = aryMessages;
    }
}
