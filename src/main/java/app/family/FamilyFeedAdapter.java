/*
 * Renders a sticky-header list whose rows are either feed entries (SongDetail) or a single
 * placeholder message (String), with one shared header that shows three tabs and an unread count.
 * getView picks or inflates a ContentViewHolder and records it in holdersByPosition. bindItem then
 * sends tip entries to bindTipItem and all other entries to bindItemView, which picks either the
 * quoted-reply layout or the attachment layout. The holder field is shared: getView sets it, and
 * bindReplyContent and bindRecContent read it, so those two only work inside a getView pass. Every
 * tap is forwarded to FamilyEventListener by position or id, and setItems must be called before
 * the list asks for any row.
 */
package app.family;

import app.listener.TextCallback;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.data.model.SongDetail;
import app.data.model.TagItem;
import app.download2.AccountDbManager;
import app.image.ImageLoader;
import app.message2.MessageManager;
import app.model5.SongRequest;
import app.overlay.PlayerManager;
import app.room.callback.TextListener;
import app.util2.AppUtils;
import app.util2.BitmapCache;
import app.util2.DataCacheUtil;
import app.util2.ImageUtils;
import app.util2.RichTextBuilder;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Serves both the row views (BaseAdapter) and the single pinned header (StickyListHeadersAdapter)
 * from the same items list and tabType.
 */
public class FamilyFeedAdapter extends BaseAdapter implements StickyListHeadersAdapter {
    /**
     * Used only to get a LayoutInflater for rows and the header.
     */
    private Context context = null;
    private StickyListHeadersListView listView = null;
    private FamilyEventListener listener = null;
    /**
     * When false, updateBangHeader collapses the whole header to GONE instead of drawing the tabs.
     */
    private boolean bangVisible = false;
    /**
     * Selects the active tab (1, 2 or 3). It changes the header highlight, the empty-state image,
     * comment count visibility and the reply test in bindItemView and getImageRects. A new value
     * takes effect on the next bind.
     */
    private int tabType = 1;
    /**
     * Read once in the constructor, so later account changes are not reflected in this adapter's
     * delete buttons.
     */
    private String currentUserId = null;
    /**
     * Mixed list of SongDetail rows and String placeholder messages; getView branches on the
     * runtime type of each element.
     */
    private List<Object> items = null;
    /**
     * Holder bound by the current getView call; bindReplyContent and bindRecContent read this
     * field rather than taking a parameter.
     */
    private ContentViewHolder holder = null;
    /**
     * Position-to-holder index used only by getImageRects to find the on-screen image views of a
     * row.
     */
    private Map<Integer,ContentViewHolder> holdersByPosition = null;
    private BangHeaderHolder bangHolder = null;
    /**
     * Builds every SpannableString shown in rows, with the link and keyword callbacks given to the
     * constructor.
     */
    private RichTextBuilder textFormatter=null;

    /**
     * One holder type serves two inflated layouts: the feed item layout fills the views from
     * topLayout to replyRecSongLockView plus the footer group, and the no-data layout fills only
     * the error fields. getView checks headView or errorLayout for null to tell which layout a
     * recycled view holds.
     */
    public class ContentViewHolder{
        LinearLayout topLayout=null;
        TextView topContentView=null;
        LinearLayout normalLayout=null;
        LinearLayout contentLayout = null;
        ImageView headView = null;
        TextView nickNameView = null; //昵称
        TextView timeView = null; //时间
        TextView contentView = null; //正文，表态内容
        TextView commentView = null; //评论文本
        TextView delViewView = null; //删除按钮

        //表态原内容
        LinearLayout statusLayout = null;
        LinearLayout recLayout = null; //推荐播单
        ImageView recIconView = null; //播单封面
        ImageView recPlayStateView = null; //正在播放状态图标
        TextView recSongNameView = null; //歌曲名称
        TextView recZanCountView = null; //点赞数
        TextView recListenCountView = null; //试听数
        LinearLayout imageLayout=null;
        ImageView imageSingleView=null;
        /**
         * Fixed at nine slots by getView; grid binding hides every slot beyond the entry's tag
         * count.
         */
        ImageView[] imageViews=null; //多张图片
        ImageView recSongLockView=null;

        //回复评论的原评论内容
        LinearLayout replyLayout = null;
        TextView repostView = null;
        TextView handleStateView=null;
        Button handleButton=null;
        LinearLayout replyRecLayout = null; //推荐播单
        ImageView replyRecView = null; //播单封面
        ImageView replyRecPlayStateView = null; //正在播放状态图标
        TextView replyRecSongNameView = null; //歌曲名称
        TextView replyRecZanCountView = null; //点赞数
        TextView replyRecListenCountView = null; //试听数
        LinearLayout imageOrgLayout=null;
        ImageView imageOrgSingleView=null;
        ImageView[] imageOrgViews=null; //多张图片

        ImageView replyRecSongLockView=null;

        LinearLayout footerLayout = null;
        LinearLayout actionLayout = null;
        LinearLayout extraLayout = null;

        TextView footerTextView = null;
        TextView actionTextView = null;
        TextView extraTextView = null;

        View footerDivider = null;
        View actionDivider = null;
        View extraDivider = null;

        /**
         * Set only when the row was inflated from the no-data layout; null in feed-item holders.
         */
        LinearLayout errorLayout;
        TextView errorMsgView;
        ImageView errorImageView;

    }

    /**
     * Holder for the header's three tab areas, their labels, their underline views and the unread
     * badge; getHeaderView creates it once per inflated header and stores it as the view tag.
     */
    public class BangHeaderHolder{
        LinearLayout rootLayout = null;
        LinearLayout allStatusLayout = null; //动态
        LinearLayout myStatusLayout = null; //我的动态
        RelativeLayout myMsgLayout = null; //消息
        TextView allStatusView = null;
        TextView myStatusView = null;
        TextView myMsgView = null;
        View allStatusLine = null;
        View myStatusLine = null;
        View myMsgLine = null;
        TextView msgCountView = null;
    }

    /**
     * linkCallback and textListener are handed to the formatter, not kept here, so link and
     * keyword taps in row text reach them through RichTextBuilder.
     */
    public FamilyFeedAdapter(Context context, StickyListHeadersListView listView,TextCallback linkCallback,FamilyEventListener listener,TextListener textListener, boolean bangVisible) {
        super();
        this.context = context;
        this.listView = listView;
        this.listener = listener;

        this.bangVisible = bangVisible;
        holdersByPosition=new HashMap<>();

        textFormatter=new RichTextBuilder();
        textFormatter.setLinkListener(linkCallback);
        textFormatter.setKeywordListener(textListener);

        // The cached id is compared with each entry's title in bindItemView to decide whether the
        // delete control appears.
        currentUserId = AccountDbManager.getInstance().getCurrentUserId();
    }

    /**
     * Binds a normal (non-tip) entry. It shows normalLayout, loads the avatar from the sort key,
     * fills nickname and preformatted time, then sets the handle button, click routes, comment
     * count and delete control. It finishes by delegating the attachment area to bindReplyContent
     * or bindRecContent. Every view gets its visibility or listener set on every branch, because
     * recycled holders keep the state of whatever entry they showed last.
     */
    private void bindItemView(final SongDetail item, final int position, ContentViewHolder holder){
        holder.topLayout.setVisibility(View.GONE);
        holder.normalLayout.setVisibility(View.VISIBLE);

        //头像
        loadAvatar(position, holder.headView, item.getSortKey());
        //昵称
        holder.nickNameView.setText(item.getPlayUrl());
        //时间，已格式化好的
        holder.timeView.setText(item.getArtist());
        //正文
        if(item.getCover()==null || item.getCover().trim().length()<=0){
            // Blank means null or only whitespace; for example a cover of "  " hides the body
            // entirely.
            holder.contentView.setVisibility(View.GONE);
        }else{
            holder.contentView.setVisibility(View.VISIBLE);
            holder.contentView.setMovementMethod(LinkMovementMethod.getInstance());
            // LinkMovementMethod is installed before setText so links inside the span can receive
            // taps.
            holder.contentView.setText(textFormatter.buildMessageText( item.getCover(), false, item.getAlbum(), 5, item.getCategories(), 0, 0, item.getKeywords()));
        }

        //处理按钮
        if(item.getRating()==6){ //内容处理
            // Rating 6 entries carry a pending action: a like count of 0 shows the button, and any
            // other count shows a fixed result label instead.
            if(item.getLikeCount()==0){
                holder.handleStateView.setVisibility(View.GONE);
                holder.handleButton.setVisibility(View.VISIBLE);

                holder.handleButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(listener!=null){
                            listener.onMemberAction(position,item.getTitle());
                        }
                    }
                });
            }else{
                // Like count 1 and 2 get their own labels; every other nonzero value, for example
                // 3 or -1, falls through to the ignored label.
                holder.handleStateView.setVisibility(View.VISIBLE);
                if(item.getLikeCount()==1){ //同意
                    holder.handleStateView.setText(R.string.family_handle_agreeed);
                }else if(item.getLikeCount()==2){ //拒绝
                    holder.handleStateView.setText(R.string.family_handle_refused);
                }else{ //忽略
                    holder.handleStateView.setText(R.string.family_handle_ignored);
                }

                holder.handleButton.setVisibility(View.GONE);
                // Clearing the listener keeps a recycled button from firing the previous entry's
                // onMemberAction.
                holder.handleButton.setOnClickListener(null);
            }
        }else{
            // Any rating other than 6 hides both the button and the state label.
            holder.handleStateView.setVisibility(View.GONE);
            holder.handleButton.setVisibility(View.GONE);
            holder.handleButton.setOnClickListener(null);
        }

        // Taps anywhere on the content area report the row position to onCountAction.
        holder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.onCountAction(position);
                }
            }
        });
        // The same route is used for the body text, but a tap that a link inside the text already
        // handled must not also open the entry.
        holder.contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击已被文字中的链接处理
                if(RichTextBuilder.linkClicked){
                    // The static flag is reset before returning so the next plain tap on any row
                    // reaches the listener again.
                    RichTextBuilder.linkClicked = false;
                    return;
                }

                if(listener!=null){
                    listener.onCountAction(position);
                }
            }
        });

        // When isValidType accepts the rating, the avatar stays inert; otherwise tapping it passes
        // the entry's title to onTextAction.
        if(SongDetail.isValidType(item.getRating())==true){
            holder.headView.setOnClickListener(null);
        }else{
            holder.headView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener!=null){
                        listener.onTextAction(item.getTitle());
                    }
                }
            });
        }

        //评论数
        if(tabType != 3){
            holder.commentView.setVisibility(View.VISIBLE);
            // Outside tab 3 the count appears only when positive; for example quality 4 shows "4",
            // while quality 0 hides the view.
            if(item.getQuality()>0){
                holder.commentView.setVisibility(View.VISIBLE);
                holder.commentView.setText(item.getQuality()+"");
            }else{
                holder.commentView.setVisibility(View.GONE);
            }
        }else{
            // Tab 3 never shows the comment count.
            holder.commentView.setVisibility(View.GONE);
        }

        //删除
        if(currentUserId!=null && currentUserId.trim().length()>0 && currentUserId.equals(item.getTitle())){ //自己的才能删除
            // Shown only when the signed-in id is non-blank and equals the entry's title; the tap
            // reports the position to onStateAction.
            holder.delViewView.setVisibility(View.VISIBLE);

            holder.delViewView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener!=null){
                        listener.onStateAction(position);
                    }
                }
            });
        }else{
            // Hidden for everyone else's entries.
            holder.delViewView.setVisibility(View.GONE);
        }

        //布置表态内容
        if(item.lastIndex==5 || (item.getDescription() != null && item.getArtistAvatar() != null) ||
                (tabType==3 && item.getPreviewUrl() !=null && item.getDownloadUrl()!=null)){
            // The reply layout is chosen when lastIndex is 5, or when description and artist
            // avatar are both present, or on tab 3 when preview and download URLs are both
            // present. getImageRects repeats this exact test, so changing one without the other
            // breaks image measuring.
            bindReplyContent(position, item);
        }else{
            // Otherwise the entry's own attachment is drawn in statusLayout.
            bindRecContent(position, item);
        }
    }

    /**
     * Shows the pause drawable only when the player's current song name equals the given name and
     * the play state equals 2. Any other case, including no current song or a null name, shows the
     * play drawable, so recycled icons are always reset.
     */
    private void setPlayStateIcon(ImageView imageView, String name){
        SongRequest nowReq = PlayerManager.getInstance().getCurrentSong();
        if(nowReq != null && name != null && name.equals(nowReq.getName())){
            if(PlayerManager.getInstance().getPlayState() == 2){
                imageView.setBackgroundResource(R.drawable.song_pause);
            }else{
                imageView.setBackgroundResource(R.drawable.song_play);
            }
        }else{
            imageView.setBackgroundResource(R.drawable.song_play);
        }
    }

    /**
     * Draws the reply form: a quoted original text from the preview URL plus that original's
     * attachment in the Org views. It writes to the holder field, so it is valid only while
     * getView is binding this position.
     */
    private void bindReplyContent(final int position, final SongDetail item){
        final String nameText = item.getPreviewUrl();
        item.getPlayUrl();
        // Overwrites the body text bindItemView set, this time without categories or keywords.
        holder.contentView.setText(textFormatter.buildMessageText( item.getCover(), false, item.getAlbum(), 5, null, 0, 0, null));
        holder.statusLayout.setVisibility(View.GONE);
        holder.replyLayout.setVisibility(View.VISIBLE);

        //评论回复的原内容
        holder.repostView.setMovementMethod(LinkMovementMethod.getInstance());
        // The quoted original gets the same link and keyword styling as a normal body.
        SpannableString spannableString=textFormatter.buildMessageText(nameText,false,item.getAlbum(),5,item.getCategories(),0,0,item.getKeywords());
        holder.repostView.setText(spannableString);
        holder.repostView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same link-tap guard as the main body: a tap consumed by a link is swallowed
                // once.
                if(RichTextBuilder.linkClicked){
                    RichTextBuilder.linkClicked = false;
                    return;
                }

                if(listener!=null){
                    listener.onCountAction(position);
                }
            }
        });

        // The main attachment block stays hidden as well, even though statusLayout already hides
        // its parent.
        holder.recLayout.setVisibility(View.GONE);
        final String recSongId = item.getAlbum();
        String recSongName = item.getLyricUrl();
        // The song card needs both album and lyric URL non-blank. For example an album of "" with
        // two tags falls through to the image grid.
        if(recSongId!=null && recSongId.trim().length()>0 && recSongName!=null && recSongName.trim().length()>0) { //推荐帖子
            // A selectedIndex of 0 shows the lock overlay; any other value hides it.
            if (item.selectedIndex == 0) {
                holder.replyRecSongLockView.setVisibility(View.VISIBLE);
            } else {
                holder.replyRecSongLockView.setVisibility(View.GONE);
            }

            holder.replyRecLayout.setVisibility(View.VISIBLE);
            holder.imageOrgLayout.setVisibility(View.GONE);

            // The card image comes from the artist avatar URL, loaded through the same path as
            // user avatars.
            loadAvatar(position, holder.replyRecView, item.getArtistAvatar());
            setPlayStateIcon(holder.replyRecPlayStateView,recSongId);
            holder.replyRecSongNameView.setText(recSongName);
            // Bitrate and track number are shown as the two counters under the song name.
            holder.replyRecZanCountView.setText(item.getBitrate() + "");
            holder.replyRecListenCountView.setText(item.getTrackNo() + "");

            // The play icon and the rest of the card lead to different callbacks: onSelectAction
            // gets the row position, onNameAction gets the album id.
            holder.replyRecPlayStateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener!=null){
                        listener.onSelectAction(position);
                    }
                }
            });

            holder.replyRecLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener!=null){
                        listener.onNameAction(recSongId);
                    }
                }
            });
        }else if(item.getTags()!=null && item.getTags().size()>0){ //图片
            // The image branch runs only when tags is non-null and non-empty; each tag's name is
            // used as an image URL.
            holder.imageOrgLayout.setVisibility(View.VISIBLE);
            holder.replyRecLayout.setVisibility(View.GONE);

            // A single image uses the large view, whose size depends on the image's shape (see
            // setImageSize).
            if(item.getTags().size()==1){
                holder.imageOrgSingleView.setVisibility(View.VISIBLE);

                loadShareImage(position, holder.imageOrgSingleView, item.getTags().get(0).getTagName());
                holder.imageOrgSingleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onViewAction(view,position,0);
                    }
                });

                // All grid slots are hidden so a recycled holder cannot keep showing a previous
                // entry's thumbnails.
                for(int i=0;i<holder.imageOrgViews.length;i++){
                    holder.imageOrgViews[i].setVisibility(View.GONE);
                }
            }else{
                holder.imageOrgSingleView.setVisibility(View.GONE);

                // Slots below the tag count are filled and the rest hidden. For example 4 tags
                // show slots 0 to 3 and hide 4 to 8; with more than nine tags only the first nine
                // are drawn.
                for(int i=0;i<holder.imageOrgViews.length;i++){
                    if(i<=item.getTags().size()-1){
                        holder.imageOrgViews[i].setVisibility(View.VISIBLE);

                        String thumbUrl=item.getTags().get(i).getTagName();
                        // Grid thumbnails go through ImageLoader with a placeholder and keep their
                        // layout size, unlike the single image.
                        String thumbPath= DataCacheUtil.INSTANCE.getAlbumPath(thumbUrl,true);
                        ImageLoader.loadWithPlaceholder(holder.imageOrgViews[i], thumbUrl, thumbPath, R.drawable.family_share_image_rect_default_shape);

                        // The slot index is copied to a final local so each click listener reports
                        // its own index to onViewAction.
                        final int index=i;
                        holder.imageOrgViews[i].setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                listener.onViewAction(view,position,index);
                            }
                        });
                    }else{
                        holder.imageOrgViews[i].setVisibility(View.GONE);
                    }
                }
            }
        }else{
            // No song and no images: both attachment views are hidden.
            holder.replyRecLayout.setVisibility(View.GONE);
            holder.imageOrgLayout.setVisibility(View.GONE);
        }
    }
    /**
     * Dispatches by the sort key: "1" or "2" marks a tip row, and everything else is a normal
     * entry. The cast assumes getView has already checked the element is a SongDetail.
     */
    private void bindItem(int position, ContentViewHolder viewHolder) {
        SongDetail item =(SongDetail)items.get(position);

        // A normal entry uses this same sort key as its avatar URL in bindItemView.
        if("1".equals(item.getSortKey()) || "2".equals(item.getSortKey())){ //头部新消息
            bindTipItem(item, position, viewHolder);
        }else{
            bindItemView(item, position, viewHolder);
        }
    }

    /**
     * Mirror of bindReplyContent for the entry's own attachment, using the rec and image views
     * instead of the Org ones. It also depends on the holder field set by getView.
     */
    private void bindRecContent(final int position, final SongDetail item) {
        holder.statusLayout.setVisibility(View.VISIBLE);
        holder.replyLayout.setVisibility(View.GONE);

        final String recSongId=item.getAlbum();
        final String recSongName=item.getLyricUrl();
        // Same non-blank album and lyric URL test as the reply card.
        if(recSongId!=null && recSongId.trim().length()>0 && recSongName!=null && recSongName.trim().length()>0){ //推荐帖子
            // Lock overlay rule matches the reply card: selectedIndex 0 shows it.
            if (item.selectedIndex == 0) {
                holder.recSongLockView.setVisibility(View.VISIBLE);
            } else {
                holder.recSongLockView.setVisibility(View.GONE);
            }

            holder.recLayout.setVisibility(View.VISIBLE);
            holder.imageLayout.setVisibility(View.GONE);

            loadAvatar(position, holder.recIconView, item.getArtistAvatar());
            setPlayStateIcon(holder.recPlayStateView, recSongId);
            holder.recSongNameView.setText(recSongName);
            holder.recZanCountView.setText(item.getBitrate() + "");
            holder.recListenCountView.setText(item.getTrackNo() + "");

            holder.recPlayStateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener!=null){
                        listener.onSelectAction(position);
                    }
                }
            });

            holder.recLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener!=null){
                        listener.onNameAction(recSongId);
                    }
                }
            });
        }else if(item.getTags()!=null && item.getTags().size()>0){ //图片
            // Image branch is chosen only after the song test fails, so an entry with both a song
            // and images shows just the song.
            holder.imageLayout.setVisibility(View.VISIBLE);
            holder.recLayout.setVisibility(View.GONE);

            if(item.getTags().size()==1){
                holder.imageSingleView.setVisibility(View.VISIBLE);

                loadShareImage(position,holder.imageSingleView, item.getTags().get(0).getTagName());
                holder.imageSingleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onViewAction(view,position,0);
                    }
                });

                // Grid slots are cleared when the single view is used, for the same recycling
                // reason as the reply layout.
                for(int i=0;i<holder.imageViews.length;i++){
                    holder.imageViews[i].setVisibility(View.GONE);
                }
            }else{
                holder.imageSingleView.setVisibility(View.GONE);

                // Fills one slot per tag up to nine and hides the rest; for example 2 tags show
                // slots 0 and 1.
                for(int i=0;i<holder.imageViews.length;i++){
                    if(i<=item.getTags().size()-1){
                        holder.imageViews[i].setVisibility(View.VISIBLE);

                        String thumbUrl=item.getTags().get(i).getTagName();
                        String thumbPath= DataCacheUtil.INSTANCE.getAlbumPath(thumbUrl,true);
                        ImageLoader.loadWithPlaceholder(holder.imageViews[i], thumbUrl, thumbPath, R.drawable.family_share_image_rect_default_shape);

                        final int index=i;
                        holder.imageViews[i].setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                listener.onViewAction(view,position,index);
                            }
                        });
                    }else{
                        holder.imageViews[i].setVisibility(View.GONE);
                    }
                }
            }
        }else{
            // Neither song nor images: the attachment area stays empty.
            holder.recLayout.setVisibility(View.GONE);
            holder.imageLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Draws a tip row: normalLayout is hidden, and only the top text is shown and made clickable.
     */
    private void bindTipItem(final SongDetail item, final int position, ContentViewHolder viewHolder) {
        viewHolder.topLayout.setVisibility(View.VISIBLE);
        viewHolder.normalLayout.setVisibility(View.GONE);
        viewHolder.topContentView.setMovementMethod(LinkMovementMethod.getInstance());

        String title = item.getCover();
        // A song entry gets the song tip prefix, otherwise an entry with images gets the image tip
        // prefix, and anything else keeps the plain cover text. For example album "a1", lyric URL
        // "x" and three tags yields the song prefix only.
        if(item.getAlbum()!=null && item.getAlbum().trim().length()>0 && item.getLyricUrl()!=null && item.getLyricUrl().trim().length()>0){
            title = AppUtils.getStringRes(R.string.family_status_song_tip)+" "+title;
        }else if(item.getTags()!=null && item.getTags().size()>0){
            title = AppUtils.getStringRes(R.string.family_status_image_tip)+" "+title;
        }

        // The album, categories and keywords are passed so links in the tip behave like those in a
        // normal body.
        viewHolder.topContentView.setText(textFormatter.buildMessageText( title, false, item.getAlbum(), 5, item.getCategories(), 0, 0, item.getKeywords()));

        viewHolder.topContentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap already handled by a link in the tip is swallowed once; any other tap
                // reports the position to onCountAction.
                if(RichTextBuilder.linkClicked){
                    RichTextBuilder.linkClicked = false;
                    return;
                }

                if(listener!=null){
                    listener.onCountAction(position);
                }
            }
        });
    }

    // 给header设置内容和样式
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        // The header is inflated only on first use; after that the recycled view's tag gives back
        // the holder and only updateBangHeader runs.
        if (convertView == null) {
            bangHolder = new BangHeaderHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.family_info_listview_bang_layout, null);
            bangHolder.rootLayout = (LinearLayout)convertView.findViewById(R.id.layout);
            bangHolder.allStatusLayout = (LinearLayout)convertView.findViewById(R.id.allStatusBangLayout);
            bangHolder.myStatusLayout = (LinearLayout)convertView.findViewById(R.id.myStatusBangLayout);
            bangHolder.myMsgLayout = (RelativeLayout) convertView.findViewById(R.id.myMsgBangLayout);
            bangHolder.allStatusView = (TextView) convertView.findViewById(R.id.allStatusView);
            bangHolder.myStatusView = (TextView) convertView.findViewById(R.id.myStatusView);
            bangHolder.myMsgView = (TextView) convertView.findViewById(R.id.myMsgView);
            bangHolder.allStatusLine = convertView.findViewById(R.id.allStatusLine);
            bangHolder.myStatusLine = convertView.findViewById(R.id.myStatusLine);
            bangHolder.myMsgLine = convertView.findViewById(R.id.myMsgLine);
            bangHolder.msgCountView = (TextView) convertView.findViewById(R.id.msgCountView);
            // Storing the holder as the tag is what lets the else branch reuse it. The three tab
            // listeners are attached once and report tab numbers 1, 2 and 3 to onPositionAction.
            convertView.setTag(bangHolder);

            //监听点击事件
            bangHolder.allStatusLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener!=null){
                        listener.onPositionAction(1);
                    }
                }
            });
            bangHolder.myStatusLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener!=null){
                        listener.onPositionAction(2);
                    }
                }
            });
            bangHolder.myMsgLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener!=null){
                        listener.onPositionAction(3);
                    }
                }
            });
        } else {
            // The bangHolder field is overwritten on each call and always points at the header
            // last drawn.
            bangHolder = (BangHeaderHolder) convertView.getTag();
        }

        // Runs on both paths, so tab highlight and badge follow the current tabType and message
        // count every time the header is redrawn.
        updateBangHeader(bangHolder);
        return convertView;
    }

    /**
     * Restyles the header for the current tab. The active label uses the hex highlight color and
     * the other two use the gray resource. Only the active underline is visible.
     */
    private void updateBangHeader(BangHeaderHolder holder){
        if(bangVisible==true){
            holder.rootLayout.setVisibility(View.VISIBLE);
            // A tabType outside 1 to 3 matches no case and leaves the colors and lines as they
            // were last set.
            switch(tabType){
                case 1:
                    //改变文字颜色
                    holder.allStatusView.setTextColor(Color.parseColor("#fe0003"));
                    holder.myStatusView.setTextColor(AppUtils.getColorCompat(R.color.family_content_gray));
                    holder.myMsgView.setTextColor(AppUtils.getColorCompat(R.color.family_content_gray));

                    //设置底部线条
                    holder.allStatusLine.setVisibility(View.VISIBLE);
                    // INVISIBLE rather than GONE keeps each underline's space, so the tab row does
                    // not shift when the active tab changes.
                    holder.myStatusLine.setVisibility(View.INVISIBLE);
                    holder.myMsgLine.setVisibility(View.INVISIBLE);
                    break;
                case 2:
                    holder.allStatusView.setTextColor(AppUtils.getColorCompat(R.color.family_content_gray));
                    holder.myStatusView.setTextColor(Color.parseColor("#fe0003"));
                    holder.myMsgView.setTextColor(AppUtils.getColorCompat(R.color.family_content_gray));

                    holder.allStatusLine.setVisibility(View.INVISIBLE);
                    holder.myStatusLine.setVisibility(View.VISIBLE);
                    holder.myMsgLine.setVisibility(View.INVISIBLE);
                    break;
                case 3:
                    holder.allStatusView.setTextColor(AppUtils.getColorCompat(R.color.family_content_gray));
                    holder.myStatusView.setTextColor(AppUtils.getColorCompat(R.color.family_content_gray));
                    holder.myMsgView.setTextColor(Color.parseColor("#fe0003"));

                    holder.allStatusLine.setVisibility(View.INVISIBLE);
                    holder.myStatusLine.setVisibility(View.INVISIBLE);
                    holder.myMsgLine.setVisibility(View.VISIBLE);
                    break;
            }

            //消息数
            int myMsgCount= MessageManager.getNewFamilyMsgNum();
            // The badge is hidden at zero or below, shows the exact number from 1 to 99, and caps
            // larger values; for example 150 shows "99+".
            if(myMsgCount>0){
                if(myMsgCount>99){
                    holder.msgCountView.setText("99+");
                }else{
                    holder.msgCountView.setText(myMsgCount+"");
                }
                holder.msgCountView.setVisibility(View.VISIBLE);
            }else{
                holder.msgCountView.setVisibility(View.GONE);
            }
        }else{
            // With bangVisible false only the root is hidden; the header view itself is still
            // returned.
            holder.rootLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the list can be attached before setItems is called.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Unlike getCount this has no null guard and expects setItems to have run.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across changes to the list.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows come in two kinds by element type: SongDetail uses the feed item layout and String
        // uses the no-data layout.
        if(items.get(position) instanceof SongDetail){
            if(convertView != null) {
                // The recycled view's tag is read first so its holder can be reused when it
                // matches this row kind.
                holder = (ContentViewHolder)convertView.getTag();
            }

            // A new feed layout is inflated when there is nothing to recycle, or when the recycled
            // holder has no headView, which means it came from the no-data layout.
            if(null == convertView || (holder != null && holder.headView == null)){
                holder = new ContentViewHolder();

                convertView=LayoutInflater.from(context).inflate(R.layout.family_share_content_item,null);
                holder.topLayout = (LinearLayout)convertView.findViewById(R.id.topLayout);
                holder.topContentView = (TextView)convertView.findViewById(R.id.topContentView);
                holder.normalLayout = (LinearLayout)convertView.findViewById(R.id.normalLayout);
                holder.contentLayout = (LinearLayout)convertView.findViewById(R.id.contentLayout);
                holder.headView = (ImageView)convertView.findViewById(R.id.head);
                holder.nickNameView = (TextView)convertView.findViewById(R.id.nickName);
                holder.timeView = (TextView)convertView.findViewById(R.id.time);
                holder.contentView = (TextView)convertView.findViewById(R.id.content);
                holder.commentView = (TextView)convertView.findViewById(R.id.commentView);
                holder.delViewView = (TextView)convertView.findViewById(R.id.delViewView);

                //表态内容
                holder.statusLayout = (LinearLayout)convertView.findViewById(R.id.statusLayout);

                //推荐播单
                holder.recLayout = (LinearLayout)convertView.findViewById(R.id.recLayout);
                holder.recIconView = (ImageView)convertView.findViewById(R.id.recIconView);
                holder.recPlayStateView = (ImageView)convertView.findViewById(R.id.recPlayStateView);
                holder.recSongNameView = (TextView)convertView.findViewById(R.id.recSognNameView);
                holder.recZanCountView = (TextView)convertView.findViewById(R.id.recZanCountView);
                holder.recListenCountView = (TextView)convertView.findViewById(R.id.recListerenCountView);
                //单图原布局
                holder.imageLayout = (LinearLayout)convertView.findViewById(R.id.imageLayout);
                holder.imageSingleView = (ImageView)convertView.findViewById(R.id.imageSingleView);
                // Nine slots match the nine grid image ids in the layout; the reply grid below
                // uses the same count.
                holder.imageViews=new ImageView[9];
                holder.imageViews[0]=(ImageView)convertView.findViewById(R.id.image1View);
                holder.imageViews[1]=(ImageView)convertView.findViewById(R.id.image2View);
                holder.imageViews[2]=(ImageView)convertView.findViewById(R.id.image3View);
                holder.imageViews[3]=(ImageView)convertView.findViewById(R.id.image4View);
                holder.imageViews[4]=(ImageView)convertView.findViewById(R.id.image5View);
                holder.imageViews[5]=(ImageView)convertView.findViewById(R.id.image6View);
                holder.imageViews[6]=(ImageView)convertView.findViewById(R.id.image7View);
                holder.imageViews[7]=(ImageView)convertView.findViewById(R.id.image8View);
                holder.imageViews[8]=(ImageView)convertView.findViewById(R.id.image9View);
                holder.recSongLockView = (ImageView)convertView.findViewById(R.id.recSongLockIv);

                //回复内容
                holder.replyLayout = (LinearLayout)convertView.findViewById(R.id.replyLayout);
                holder.repostView = (TextView)convertView.findViewById(R.id.repost);
                holder.handleStateView = (TextView)convertView.findViewById(R.id.handleStateView);
                holder.handleButton = (Button)convertView.findViewById(R.id.handleBtn);
                //原推荐播单
                holder.replyRecLayout = (LinearLayout)convertView.findViewById(R.id.replyRecLayout);
                holder.replyRecView = (ImageView)convertView.findViewById(R.id.replyRecView);
                holder.replyRecPlayStateView = (ImageView)convertView.findViewById(R.id.replyRecPlayeStateView);
                holder.replyRecSongNameView = (TextView)convertView.findViewById(R.id.replyRecSognNameView);
                holder.replyRecZanCountView = (TextView)convertView.findViewById(R.id.replyRecZanCountView);
                holder.replyRecListenCountView = (TextView)convertView.findViewById(R.id.replyRecListerenCountView);
                //原图片
                holder.imageOrgLayout = (LinearLayout)convertView.findViewById(R.id.imageOrgLayout); //原图片布局
                holder.imageOrgSingleView = (ImageView)convertView.findViewById(R.id.imageOrgSingleView);
                holder.imageOrgViews=new ImageView[9];
                holder.imageOrgViews[0]=(ImageView)convertView.findViewById(R.id.image1OrgView);
                holder.imageOrgViews[1]=(ImageView)convertView.findViewById(R.id.image2OrgView);
                holder.imageOrgViews[2]=(ImageView)convertView.findViewById(R.id.image3OrgView);
                holder.imageOrgViews[3]=(ImageView)convertView.findViewById(R.id.image4OrgView);
                holder.imageOrgViews[4]=(ImageView)convertView.findViewById(R.id.image5OrgView);
                holder.imageOrgViews[5]=(ImageView)convertView.findViewById(R.id.image6OrgView);
                holder.imageOrgViews[6]=(ImageView)convertView.findViewById(R.id.image7OrgView);
                holder.imageOrgViews[7]=(ImageView)convertView.findViewById(R.id.image8OrgView);
                holder.imageOrgViews[8]=(ImageView)convertView.findViewById(R.id.image9OrgView);
                holder.replyRecSongLockView = (ImageView)convertView.findViewById(R.id.replyRecSongLockIv);

                // Tagging the view with its holder is what allows the lookup at the top of this
                // branch on later calls.
                convertView.setTag(holder);
            }

            // Each position maps to the holder that last bound it, and a holder stays recorded
            // under one position only. getImageRects reads image views from this map.
            holdersByPosition.values().remove(holder);
            holdersByPosition.put(position,holder);
            // The holder field now equals the holder being bound, which bindReplyContent and
            // bindRecContent depend on.
            bindItem(position, holder);
        }else if(items.get(position) instanceof String){
            if(convertView != null) {
                holder = (ContentViewHolder)convertView.getTag();
            }

            // A new no-data layout is needed when nothing is recycled or the recycled holder lacks
            // errorLayout, which means it was a feed item.
            if(null == convertView || (holder != null && holder.errorLayout==null)){
                holder = new ContentViewHolder();

                //清空列表Item
                convertView=LayoutInflater.from(context).inflate(R.layout.listview_no_data_item,null);
                holder.errorLayout = (LinearLayout)convertView.findViewById(R.id.errorLayout);
                holder.errorMsgView = (TextView)convertView.findViewById(R.id.errorMsgView);
                holder.errorImageView=(ImageView)convertView.findViewById(R.id.errorImageView);
                convertView.setTag(holder);
            }

            String message = (String)items.get(position);
            // Only a message equal to the no_data string gets the tab-specific image; for example
            // "Network error" goes to the text branch.
            if(AppUtils.getStringRes(R.string.no_data).equals(message)){
                holder.errorImageView.setVisibility(View.VISIBLE);
                holder.errorMsgView.setVisibility(View.GONE);

                // Tabs 1, 2 and 3 each have their own empty image; any other tabType leaves
                // whatever image the view last had.
                if(tabType == 1){
                    holder.errorImageView.setImageResource(R.drawable.family_no_add_post);
                }else if(tabType == 2){
                    holder.errorImageView.setImageResource(R.drawable.family_no_post);
                }else if(tabType == 3){
                    holder.errorImageView.setImageResource(R.drawable.family_no_comment);
                }
            }else{
                // Other messages are shown as text with the image hidden.
                holder.errorImageView.setVisibility(View.GONE);
                holder.errorMsgView.setVisibility(View.VISIBLE);
                holder.errorMsgView.setText(message);
            }
        }

        // For an element of any other type, convertView is returned unchanged.
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        // ListView adapters must be notified on the main thread, so calls from other threads are
        // posted there instead of running immediately.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.notifyDataSetChanged();
        } else {
            HeroApplication.postToMainThread(this::notifyDataSetChangedOnUi);
        }
    }

    /**
     * Calls the base implementation directly, so the posted task does not go through the thread
     * check again.
     */
    private void notifyDataSetChangedOnUi() {
        super.notifyDataSetChanged();
    }

    @Override
    public long getHeaderId(int position) {
        // Every row returns the same header id, so the list has one header that stays pinned above
        // all rows.
        return 0;
    }

    public void setBangVisible(boolean bangVisible) {
        // Takes effect the next time the header is drawn; nothing is redrawn here.
        this.bangVisible = bangVisible;
    }

    public void setItems(List<Object> items) {
        // Stores the caller's list reference, so later changes to that list show up after the next
        // notifyDataSetChanged.
        this.items = items;
    }

    public void setTabType(int tabType) {
        // Only stored; the header, empty image and reply test use it on their next bind.
        this.tabType = tabType;
    }

    /**
     * The position is not used; the image is loaded from the app image cache path or the URL, with
     * the default user icon shown meanwhile.
     */
    private void loadAvatar(int position, final ImageView view, String avatarUrl) {
        String filePath = DataCacheUtil.INSTANCE.getAppImagePath(avatarUrl);
        ImageLoader.loadWithPlaceholder(view, avatarUrl, filePath, R.drawable.user_default_icon);
    }

    /**
     * Loads the single large image in three steps: the in-memory BitmapCache by file path, then
     * the cached file on disk (which is added to memory on success), then the network through
     * ImageLoader with a placeholder. Only the first two steps resize the view through
     * setImageSize.
     */
    private void loadShareImage(int position, ImageView view, String imageUrl){
        String filePath= DataCacheUtil.INSTANCE.getAlbumPath(imageUrl,true);

        // The URL is stored under the imageid tag on the view before any loading starts.
        view.setTag(R.id.imageid,imageUrl);
        Drawable d = BitmapCache.getInstance().getDrawable(filePath);

        if(d!=null){
            setImageSize(view,d);
        }else{
            // A file decoded from disk is put into BitmapCache, so the next bind of the same URL
            // takes the memory path.
            Drawable drawable= ImageUtils.loadDrawableFile(filePath);
            if(drawable!=null){
                BitmapCache.getInstance().putDrawable(filePath,drawable);
                setImageSize(view,drawable);
            }else{
                // When neither cache has the image, the placeholder is shown and the view keeps
                // its current layout size while ImageLoader fetches it.
                view.setImageResource(R.drawable.family_share_image_rect_default_shape);
                ImageLoader.loadUrlOrPath(view,imageUrl,filePath);
            }
        }
    }

    /**
     * Sizes the single-image view from the drawable's orientation code, then sets the drawable.
     * Layout params are changed in place, so the view must already have them.
     */
    private void setImageSize(ImageView view, Drawable d){
        int orientation=ImageUtils.orientationOf(d);
        // Code 1 uses the w and h dimensions, code 2 swaps them, and any other code gives a w-by-w
        // square. For example, with w 200px and h 300px, code 2 gives 300 by 200.
        if(orientation==1){
            view.getLayoutParams().width = AppUtils.getDimensionPixels(R.dimen.family_share_sigle_image_w);;
            view.getLayoutParams().height = AppUtils.getDimensionPixels(R.dimen.family_share_sigle_image_h);
        }else if(orientation == 2){
            view.getLayoutParams().width=AppUtils.getDimensionPixels(R.dimen.family_share_sigle_image_h);
            view.getLayoutParams().height=AppUtils.getDimensionPixels(R.dimen.family_share_sigle_image_w);
        }else{
            view.getLayoutParams().width=AppUtils.getDimensionPixels(R.dimen.family_share_sigle_image_w);
            view.getLayoutParams().height=AppUtils.getDimensionPixels(R.dimen.family_share_sigle_image_w);
        }

        view.setImageDrawable(d);
    }

    /**
     * Returns the on-screen rectangles of a row's images in tag order, so index i matches the
     * index passed to onViewAction. The position must hold a SongDetail with tags that getView has
     * already bound, because the views come from holdersByPosition.
     */
    public ArrayList<Rect> getImageRects(final int position){
        SongDetail item=(SongDetail)items.get(position);
        ArrayList<Rect> rects=new ArrayList<Rect>();
        // lastIndex 5 means the images sit in the quoted original content, so the Org views are
        // measured. This uses the same reply test as bindItemView.
        if(item.lastIndex==5 || (item.getDescription() != null && item.getArtistAvatar() != null) ||
                (tabType==3 && item.getPreviewUrl() !=null && item.getDownloadUrl()!=null)){
            // One tag means the single quoted view was used, so one rectangle is returned.
            if(item.getTags().size()==1){ //回复内
                //位置信息
                Rect raw1 = new Rect();
                holdersByPosition.get(position).imageOrgSingleView.getGlobalVisibleRect(raw1);
                rects.add(raw1);
            }else{
                //位置信息
                for(int i=0;i<item.getTags().size();i++){
                    Rect raw1 = new Rect();
                    // getGlobalVisibleRect gives only the visible part in window coordinates; a
                    // partly scrolled-off image yields a clipped rectangle.
                    holdersByPosition.get(position).imageOrgViews[i].getGlobalVisibleRect(raw1);
                    rects.add(raw1);
                }
            }
        }else{
            // Same split for the entry's own images: the single view for one tag, otherwise one
            // grid slot per tag.
            if(item.getTags().size()==1){ //主内部
                //位置信息
                Rect raw1 = new Rect();
                holdersByPosition.get(position).imageSingleView.getGlobalVisibleRect(raw1);
                rects.add(raw1);
            }else{
                //位置信息
                for(int i=0;i<item.getTags().size();i++){
                    Rect raw1 = new Rect();
                    holdersByPosition.get(position).imageViews[i].getGlobalVisibleRect(raw1);
                    rects.add(raw1);
                }
            }
        }
        // The list can be shorter than expected only if tags were empty, in which case the loop
        // adds nothing.
        return rects;
    }
}
