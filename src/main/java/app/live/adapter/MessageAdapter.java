/*
 * Renders the live-room message list in a RecyclerView, using the same row layout for every
 * message. onBindViewHolder colors the text, builds and caches its rich text on the message, then
 * calls bindVoice for voice rows (types 6 and 7) and shows a gift, honor or car icon for types 2,
 * 1000 and 5. Voice playback state (playingPosition, playingKey, autoPlay) is shared by all rows
 * and decides which recycled icons get their animation reset. Two image loaders are paused while
 * the list scrolls and resumed with the visible range when it stops, and taps and touches go to
 * the GestureListener.
 */
package app.live.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.ScreenAdapter;

import java.util.ArrayList;

import app.gift2.GiftMessage;
import app.gift2.UserInfo2;

import app.util2.AppLog;
import app.util2.AppUtils;
import app.util2.DataCacheUtil;
import app.util2.ImageLoader2;
import app.util2.RichTextBuilder;
import app.util2.TextUtil;

import app.live2.LevelManager;

import app.room.callback.GestureListener;

import android.text.method.LinkMovementMethod;

public class MessageAdapter extends RecyclerView.Adapter
{
    private Context context = null;
    private RecyclerView recyclerView = null;
    /**
     * Held by reference, not copied; setMessages swaps it and getItemCount reports zero while it
     * is null.
     */
    private ArrayList<GiftMessage> messages = null;
    /**
     * Consulted only by isInUserList when a message's rich text is first built; stays null until
     * setUsers is called.
     */
    private ArrayList<UserInfo2> users = null;
    private RichTextBuilder textRenderer = null;
    private ImageLoader2 giftLoader = null;
    private ImageLoader2 carLoader = null;
    private GestureListener listener = null;
    /**
     * Content starting with this string is drawn in the system color (unless the type is 1000) and
     * is never checked against the admin list.
     */
    private final String systemMsgPrefix = AppUtils.getStringRes(R.string.system_msg);
    /**
     * Fixed part of every voice bar's width; the duration part and the measured time label are
     * added to it.
     */
    private final float baseWidth = ScreenAdapter.scaleIntToPx(55);
    /**
     * Cap for the duration part of a voice bar, reached at 60 seconds of audio.
     */
    private final float maxVoiceWidth = ScreenAdapter.scaleIntToPx(200);
    /**
     * Cleared by any voice-bar tap; while true, a row whose localPath equals playingKey gets its
     * icon animation reset on bind.
     */
    public boolean autoPlay = true;
    public String playingKey = null;
    private AnimationDrawable currentAnimation = null;
    /**
     * Position of the last tapped voice row, -1 before any tap; bindVoice stops animations running
     * on recycled views bound to other positions.
     */
    private int playingPosition = -1;

    /**
     * The rich-text builder gets the gesture listener for its link actions and the LevelManager as
     * emoticon provider; the gift loader is square, sized by the gift width dimension, while the
     * car loader uses separate width and height dimensions.
     */
    public MessageAdapter(final ArrayList<GiftMessage> messages,
                          final Context context,final RecyclerView list,
                          final GestureListener listener,
                          final LevelManager provider)
    {
        AppLog.logChunked("ktv_live_msg", "LiveMsgAdapter_list:", messages == null ? "msg is null" : messages.size());
        this.messages = messages;
        this.context = context;
        this.recyclerView = list;
        this.listener = listener;
        this.textRenderer = new RichTextBuilder();
        this.textRenderer.setActionListener(listener);
        this.textRenderer.setEmoticonProvider(provider);
        this.giftLoader = new ImageLoader2(
                AppUtils.getDimensionPixels(R.dimen.live_room_gift_width),
                AppUtils.getDimensionPixels(R.dimen.live_room_gift_width));
        this.carLoader = new ImageLoader2(
                AppUtils.getDimensionPixels(R.dimen.live_room_msg_car_width),
                AppUtils.getDimensionPixels(R.dimen.live_room_msg_car_height));
    }

    /**
     * There is only one view type, so every row carries both voice layouts and the icon view, and
     * binding toggles their visibility.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        final LayoutInflater layoutInflater = LayoutInflater.from(context);

        View view = layoutInflater.inflate(
                 R.layout.live_msg_item, parent, false);

        final MsgHolder holder = new MsgHolder(view);
        return holder;
    }

    @Override
    public void onViewRecycled(final RecyclerView.ViewHolder holder)
    {
        super.onViewRecycled(holder);
    }

    /**
     * Messages of type 6 or 7 are voice messages; any other type, or a null message, hides all
     * voice views and returns. Duration rMsgSize is in seconds: 75 gives min 1, sec 15, label
     * 1'15'' and width 75/60 of maxVoiceWidth, later capped to maxVoiceWidth; 30 gives label 30''
     * and half of maxVoiceWidth.
     */
    private void bindVoice(final MsgHolder holder,final GiftMessage msg, final int position){
        if(msg==null || !(msg.getType() ==6 || msg.getType()==7)){
            holder.firstVoiceTimeLayout.setVisibility(View.GONE);
            holder.firstVoiceLine.setVisibility(View.GONE);
            holder.secondVoiceRoot.setVisibility(View.GONE);
            return;
        }
        final int rMsgSize = msg.rMsgSize;
        int min =rMsgSize/60;
        float width = 0f;
        if(min>0){
            final int sec =rMsgSize - 60*min;
            holder.firstVoiceTimeText.setText(String.valueOf(min)+"'"+String.valueOf(sec)+"''");
            holder.secondVoiceTimeText.setText(String.valueOf(min)+"'"+String.valueOf(sec)+"''");
            width = (rMsgSize/60.f)*maxVoiceWidth;
        }else{
            holder.firstVoiceTimeText.setText(String.valueOf(rMsgSize)+"''");
            holder.secondVoiceTimeText.setText(String.valueOf(rMsgSize)+"''");
            width = (rMsgSize/60.f)*maxVoiceWidth;
        }

        // The label's text width at size 12 is added to the bar so the time text fits; both bars
        // get the same total, baseWidth plus duration width plus label width.
        float realWidth = TextUtil.measureTextWidth(holder.firstVoiceTimeText.getText().toString(),12f);
        // Clamps the duration part so audio longer than 60 seconds stops growing the bar.
        if(width>maxVoiceWidth)width=maxVoiceWidth;
        //判断一行可否显示。使用measure，measure会把变化体积重新算到getMeasuredWidth
        holder.firstVoiceTimeLayout.setVisibility(View.VISIBLE);
        holder.firstVoiceLine.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams params1 = holder.firstVoiceLine.getLayoutParams();
        params1.width = (int) (baseWidth + width + realWidth);
        holder.firstVoiceLine.setLayoutParams(params1);

        ViewGroup.LayoutParams params2 = holder.secondVoiceLine.getLayoutParams();
        params2.width = (int) (baseWidth + width + realWidth);
        holder.secondVoiceLine.setLayoutParams(params2);

        // measure(0,0) passes unspecified size specs, so msgRoot reports its natural width with
        // the first-line bar visible; that width decides below whether the bar fits on the text
        // line.
        holder.msgRoot.measure(0,0);
        final int msgRootW = holder.msgRoot.getMeasuredWidth();
        final int leftMargin = ScreenAdapter.scaleIntToPx(30);

        // Both casts require the icons' drawables to be AnimationDrawables; the drawable stays
        // with the view, so a recycled view may still be running another row's animation.
        final AnimationDrawable frameA = (AnimationDrawable) holder.firstVoiceIcon.getDrawable();
        final AnimationDrawable frameB = (AnimationDrawable) holder.secondVoiceIcon.getDrawable();

        // A running animation on a row other than playingPosition is rewound to frame 0 and
        // stopped; otherwise, while autoPlay is on, the row whose localPath matches playingKey is
        // reset too.
        if(frameA.isRunning() && playingPosition!=position){
            frameA.selectDrawable(0);
            frameA.stop();
        }else{
            if(playingKey!=null && playingKey.equals(msg.localPath) && autoPlay){
                frameA.selectDrawable(0);
                frameA.stop();
            }
        }

        // Same reset rule as the first-line icon, applied to the second-line icon.
        if(frameB.isRunning() && playingPosition!=position){
            frameB.selectDrawable(0);
            frameB.stop();
        }else{
            if(playingKey!=null && playingKey.equals(msg.localPath) && autoPlay ){
                frameB.selectDrawable(0);
                frameB.stop();
            }
        }

        // flagV hides both unread markers; a tap below hides only its own marker view and does not
        // touch flagV, so a rebind shows the marker again unless flagV has changed.
        if(msg.flagV){
            holder.firstUnreadText.setVisibility(View.GONE);
            holder.secondUnreadText.setVisibility(View.GONE);
        }else{
            //未读
            holder.firstUnreadText.setVisibility(View.VISIBLE);
            holder.secondUnreadText.setVisibility(View.VISIBLE);
        }

        // When the natural width reaches the screen width minus a scaled 30 margin, the bar moves
        // to its own second line; otherwise the second-line root is hidden and the first-line bar
        // and time are shown.
        if(msgRootW>=ScreenAdapter.screenWidth - leftMargin){
            holder.firstVoiceLine.setVisibility(View.GONE);
            holder.firstVoiceTimeLayout.setVisibility(View.GONE);
            holder.secondVoiceRoot.setVisibility(View.VISIBLE);
        }else{
            //一行显示
            holder.secondVoiceRoot.setVisibility(View.GONE);
            holder.firstVoiceTimeLayout.setVisibility(View.VISIBLE);
            holder.firstVoiceLine.setVisibility(View.VISIBLE);
        }

        // Captures msg and position from this bind: the tap records playingPosition, turns
        // autoPlay off, starts this icon's animation and reports the message through
        // onSeatSelected.
        holder.firstVoiceLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                playingPosition = position;
                holder.firstUnreadText.setVisibility(View.GONE);
                autoPlay = false;
                currentAnimation =(AnimationDrawable) holder.firstVoiceIcon.getDrawable();
                if (currentAnimation != null)
                    currentAnimation.start();
                if (listener != null)
                    listener.onSeatSelected(msg, position);
            }
        });

        // Same tap handling as the first-line bar, acting on the second-line marker and icon.
        holder.secondVoiceLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                playingPosition = position;
                holder.secondUnreadText.setVisibility(View.GONE);
                autoPlay = false;
                currentAnimation =(AnimationDrawable) holder.secondVoiceIcon.getDrawable();
                if (currentAnimation != null)
                    currentAnimation.start();
                if (listener != null)
                    listener.onSeatSelected(msg, position);
            }
        });

    }

    /**
     * Linear scan comparing the id with each user's getUserId; a null or blank id, or a null or
     * empty list, gives false.
     */
    private boolean  isInUserList(final String openid)
    {
        if (openid == null || openid.trim().length() <= 0) return false;
        if (this.users == null || this.users.size() <= 0)return false;
        for (int i = 0; i < this.users.size(); i++) {
            if (openid.equals(this.users.get(i).getUserId()))
                return true;

        }
        return false;
    }

    private void onAvatarTap(final int position,final View v){
        if (this.listener != null)
            this.listener.onPageChanged(position);
    }

    /**
     * RichTextBuilder.linkClicked is a static flag: when set, this one row click is swallowed and
     * the flag cleared; otherwise the click is reported as onIndexChanged.
     */
    private void onTextClick(final int position,final View v){
        if (RichTextBuilder.linkClicked)
        {
            RichTextBuilder.linkClicked = false;
        }
        else
        {
            if (this.listener != null)
                this.listener.onIndexChanged(position);
        }
    }

    /**
     * Returns false so the touch is not consumed and the link movement method and click listener
     * still run; listener must be non-null here, as it is not checked.
     */
    private boolean onTextTouch(final int position,final View v,final MotionEvent e){
        AppLog.logKlog("-------> tvMsg,pos="+position+", event:"+ e.getAction());
        this.listener.onMessageTouch(e);
        return false;
    }

    /**
     * Same pass-through for the whole row: the event is forwarded and left unconsumed.
     */
    private boolean onItemTouch(final int position,final View v,final MotionEvent e){
        AppLog.logKlog("-------> itemView ,pos="+position+", event:"+ e.getAction());
        this.listener.onMessageTouch(e);
        return false;
    }

    /**
     * A blank or null URL hides the view; otherwise the loader gets the row position, a cache path
     * derived from the URL and the URL. Visibility is not set here, so the caller makes the view
     * visible first.
     */
    private void loadCarImage(final int position,final ImageView imageView, final String carImgUrl) {

        if (carImgUrl != null && carImgUrl.trim().length() > 0) {
            String carKey = DataCacheUtil.INSTANCE.getCarImagesPath(carImgUrl);
            this.carLoader.displayImage(position,carKey, carImgUrl, imageView);
        }
        else{
            imageView.setVisibility(View.GONE);
        }
    }

    /**
     * Like loadCarImage but tolerates a null view and uses displayCachedFirst.
     */
    private void loadGiftImage(final int position,final ImageView imageView, final String giftImgUrl)
    {
        if (imageView == null) return;
        if (giftImgUrl != null && giftImgUrl.trim().length() > 0) {
            String giftKey = DataCacheUtil.INSTANCE.getGiftIconPath(giftImgUrl);
            this.giftLoader.displayCachedFirst(position,giftKey, giftImgUrl, imageView);
        }else{
            imageView.setVisibility(View.GONE);
        }
    }

    /**
     * The position guard returns early when the list shrank through setMessages before the view
     * was notified.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder2, final int position)
    {
        if(position >= this.messages.size())return;
        final MsgHolder holder = (MsgHolder) holder2;
        final GiftMessage message = this.messages.get(position);

        // 消息内容
        if(message.getMsgContent()!=null && message.getMsgContent().startsWith(this.systemMsgPrefix) && message.getType()!=1000){
            holder.messageView.setTextColor(AppUtils.getColorCompat(R.color.live_chat_system_msg_color));
        }else{
            holder.messageView.setTextColor(AppUtils.getColorCompat(R.color.live_chat_msg_color));
        }
        // Rich text is built once and stored on the message, so later changes to the user list do
        // not restyle messages already built.
        if(message.spannableText ==null){
            boolean isAdmin = false;
            // System-prefixed messages skip the admin lookup, so isAdmin stays false for them.
            if(message.getMsgContent()!=null && !message.getMsgContent().startsWith(this.systemMsgPrefix)){
                isAdmin = this.isInUserList(message.getSendUserId());
            }
            message.spannableText = this.textRenderer.buildStatusText(this.context, holder.messageView, message,isAdmin);
        }
        holder.messageView.setText(message.spannableText);
        //语音处理
        bindVoice(holder,message,position);

        //显示礼物、荣誉或座驾图标
        if(message.getType() ==2){
            // Type 2 restores the holder's original icon size, since a type 1000 bind on the same
            // recycled view overwrote the shared layout params.
            holder.giftView.setVisibility(View.VISIBLE);
            holder.giftView.getLayoutParams().width = holder.giftViewWidth;
            holder.giftView.getLayoutParams().height = holder.giftViewHeight;
            this.loadGiftImage(position,holder.giftView, message.getGiftUrl());
        }else if(message.getType() ==1000){
            holder.giftView.setVisibility(View.VISIBLE);
            holder.giftView.getLayoutParams().width = AppUtils.getDimensionPixels(R.dimen.live_room_honor_width);
            holder.giftView.getLayoutParams().height = AppUtils.getDimensionPixels(R.dimen.live_room_honor_width);
            holder.giftView.setImageResource(R.drawable.honor);
        }else if(message.getType() ==5){
            holder.giftView.setVisibility(View.VISIBLE);
            holder.giftView.getLayoutParams().width = holder.giftViewWidth;
            holder.giftView.getLayoutParams().height = holder.giftViewHeight;
            this.loadCarImage(position,holder.giftView, (message.getCurrUserCarInfo()!=null ? message.getCurrUserCarInfo().getAlbum() : null));
        }
        else{
            holder.giftView.setVisibility(View.GONE);
        }

        // Only icon rows get a tap handler; others clear it so a recycled view does not keep a
        // previous row's handler.
        if(message.getType() ==2 || message.getType() ==5 || message.getType() ==1000){
            holder.giftView.setOnClickListener(v ->this.onAvatarTap(position,v));
        }else{
            holder.giftView.setOnClickListener(null);
        }

        // These lambdas capture the position of this bind, so each rebind replaces them.
        holder.messageView.setOnClickListener(v->this.onTextClick(position,v));

        holder.messageView.setOnTouchListener((v, e) -> this.onTextTouch(position,v,e));

        holder.itemView.setOnTouchListener((v, e) -> this.onItemTouch(position,v,e));

    }

    @Override
    public int getItemCount()
    {
        return this.messages != null ? this.messages.size() : 0;
    }

    /**
     * Swaps the list and resets both loaders' ranges but does not notify; refresh must follow to
     * redraw.
     */
    public void setMessages(final ArrayList<GiftMessage> messages)
    {
        this.messages = messages;
        if (this.giftLoader != null)this.giftLoader.resetRange();
        if (this.carLoader != null)this.carLoader.resetRange();
    }

    /** Redraws every row from the current list. */
    public void refresh()
    {
        notifyDataSetChanged();
    }

    /**
     * Clears both image loaders.
     */
    public void startAnimations()
    {
        if (this.giftLoader != null)this.giftLoader.clear();
        if (this.carLoader != null)this.carLoader.clear();
    }

    /**
     * On idle the visible range is passed to both loaders and they resume; dragging or settling
     * pauses them. The last index is clamped to the list, so with 10 items a reported 10 becomes
     * 9. A layout manager that is not a LinearLayoutManager leaves the loaders paused.
     */
    public void onScrollStateChanged(int newState)
    {
        switch (newState)
        {
            case RecyclerView.SCROLL_STATE_IDLE:
                final RecyclerView.LayoutManager layoutManager = this.recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager)
                {
                    LinearLayoutManager llm = (LinearLayoutManager)layoutManager;
                    final int startRange = llm.findFirstVisibleItemPosition();
                    int endRange = llm.findLastVisibleItemPosition();
                    if (endRange >= getItemCount()) endRange = getItemCount() - 1;

                    if (this.giftLoader != null) {
                        this.giftLoader.setRange(startRange, endRange);
                        this.giftLoader.resume();
                    }
                    if (this.carLoader != null) {
                        this.carLoader.setRange(startRange, endRange);
                        this.carLoader.resume();
                    }
                }
                break;

            case RecyclerView.SCROLL_STATE_DRAGGING:
            case RecyclerView.SCROLL_STATE_SETTLING:
                if (this.giftLoader != null)this.giftLoader.pause();
                if (this.carLoader != null)this.carLoader.pause();
                break;
        }
    }

    /**
     * Affects only messages whose rich text has not been built yet.
     */
    public void setUsers(final ArrayList<UserInfo2> users)
    {
        this.users = users;
    }

    /**
     * giftViewWidth and giftViewHeight are read from the freshly inflated layout params, before
     * any bind changes them, and are used to restore the icon size for types 2 and 5.
     */
    private class MsgHolder extends RecyclerView.ViewHolder {
        TextView messageView;
        ImageView giftView;
        LinearLayout msgRoot;
        LinearLayout firstVoiceLine;
        RelativeLayout firstVoiceTimeLayout;
        LinearLayout secondVoiceRoot;
        LinearLayout secondVoiceLine;
        ImageView firstVoiceIcon;
        ImageView secondVoiceIcon;
        TextView firstVoiceTimeText;
        TextView secondVoiceTimeText;
        TextView firstUnreadText;
        TextView secondUnreadText;
        int giftViewWidth;
        int giftViewHeight;
        public MsgHolder(final View parent)
        {
            super(parent);
            this.messageView = (TextView) parent.findViewById(R.id.tvMsg);
            this.giftView = (ImageView)parent.findViewById(R.id.giftImageView);
            this.giftViewWidth = this.giftView.getLayoutParams().width;
            this.giftViewHeight = this.giftView.getLayoutParams().height;
            this.msgRoot = (LinearLayout)parent.findViewById(R.id.msg_rootLayout);
            this.firstVoiceLine = (LinearLayout)parent.findViewById(R.id.rel_voice_First_Line);
            this.firstVoiceTimeLayout = (RelativeLayout)parent.findViewById(R.id.rel_first_voice_time);
            this.secondVoiceRoot = (LinearLayout)parent.findViewById(R.id.voice_Second_Line_root_layout);
            this.secondVoiceLine = (LinearLayout)parent.findViewById(R.id.rel_voice_Second_Line);
            this.firstVoiceIcon = (ImageView)parent.findViewById(R.id.ivVoice_First_Line);
            this.secondVoiceIcon = (ImageView)parent.findViewById(R.id.ivVoice_Second_Line);
            this.firstVoiceTimeText = (TextView)parent.findViewById(R.id.first_voice_time_tv);
            this.secondVoiceTimeText = (TextView)parent.findViewById(R.id.second_voice_time_tv);
            this.firstUnreadText = (TextView)parent.findViewById(R.id.first_voice_tv_no_read);
            this.secondUnreadText = (TextView)parent.findViewById(R.id.second_voice_tv_no_read);
            // Lets clickable spans inside the message text respond to taps.
            this.messageView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

}
