/*
 * Binds a list of Order records to feed rows. Each row has an avatar, nickname, time line,
 * link-aware rich text, optional reply and comment counts, an optional delete button and a song
 * card. The card sits in the row itself or, when the order has a non-empty state string, inside a
 * second text block built from that string. All text goes through one RichTextBuilder, wired at
 * construction to the link and keyword callbacks, and taps reach the ListEventListener with the
 * row position. Several click handlers share the static RichTextBuilder.linkClicked flag, clearing
 * it and skipping their own action, so a tap on a link span does not also count as a row tap.
 */
package app.ui.adapter4;

import app.listener.TextCallback;

import android.content.Context;
import android.os.Looper;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;

import java.util.List;

import app.download2.AccountDbManager;
import app.http.ListEventListener;
import app.image.ImageLoader;
import app.model5.SongRequest;
import app.order.Order;
import app.overlay.PlayerManager;
import app.room.callback.TextListener;
import app.util2.AppLog;
import app.util2.AppUtils;
import app.util2.DataCacheUtil;
import app.util2.RichTextBuilder;

public class HomeContentAdapter extends BaseAdapter {

    private Context context;
    private List<Order> items;
    /**
     * Read once in the constructor; the delete-button rule in getView compares each row's
     * getAddressLine1() against this cached value.
     */
    private String currentUserId = null;
    private ListEventListener listener;
    /**
     * Built in the constructor and shared by every row; it carries the link and keyword listeners
     * given to the constructor.
     */
    private RichTextBuilder textFormatter = null;
    /**
     * Passed back as the list argument of the ListEventListener callbacks.
     */
    private ListView listView;
    /**
     * When false, the reply and comment count layouts are hidden at inflation and getView never
     * shows them again.
     */
    private boolean showInteraction;
    /**
     * True shows the separator line as the layout defines it; false gives the line a bottom margin
     * instead and also keeps the delete button hidden on every row.
     */
    private boolean lineVisible;

    public HomeContentAdapter(Context context, ListView listView, List<Order> items, TextCallback onLinkClickCallback,
                              ListEventListener listener, TextListener onTextChangedListener, boolean showInteraction,
                              boolean lineVisible) {
        this.context = context;
        this.listView = listView;
        this.items = items;
        this.listener = listener;
        this.showInteraction = showInteraction;
        this.lineVisible = lineVisible;

        textFormatter = new RichTextBuilder();
        textFormatter.setLinkListener(onLinkClickCallback);
        textFormatter.setKeywordListener(onTextChangedListener);
        currentUserId = AccountDbManager.getInstance().getCurrentUserId();


    }

    @Override
    public int getCount() {
        // A null list yields 0 rows.
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ContentHolder holder = null;
        if (convertView != null) {
            holder = (ContentHolder) convertView.getTag();
        }
        View view = null;
        // A recycled view is reused only when its tag holder already has headView set. Otherwise a
        // fresh row is inflated with a new holder, and the method returns that new view rather
        // than convertView.
        if ((convertView == null) || //
                (holder != null && holder.headView == null)) {
            holder = new ContentHolder();
            view = LayoutInflater.from(context).inflate( //
                    R.layout.my_homepage_content_item, null);
            holder.rootLayout = view.findViewById(R.id.rootLayout);
            holder.headView = (ImageView) view.findViewById(R.id.head);
            holder.nickNameView = (TextView) view.findViewById(R.id.nickName);
            holder.timeView = (TextView) view.findViewById(R.id.time);
            holder.contentView = (TextView) view.findViewById(R.id.content);
            holder.replyCountLayout = view.findViewById(R.id.replyCountLayout);
            holder.commentCountLayout = view.findViewById(R.id.commentCountLayout);
            holder.replyView = (TextView) view.findViewById(R.id.replyView);
            holder.commentView = (TextView) view.findViewById(R.id.commentView);
            holder.delView = (LinearLayout) view.findViewById(R.id.delViewView);
            // Sets the starting visibility of the counts once per inflation. When showInteraction
            // is true, the per-row checks further down then hide each layout whose count is zero.
            if (showInteraction) {
                holder.replyCountLayout.setVisibility(View.VISIBLE);
                holder.commentCountLayout.setVisibility(View.VISIBLE);
            } else {
                holder.replyCountLayout.setVisibility(View.GONE);
                holder.commentCountLayout.setVisibility(View.GONE);
            }

            holder.recLayout = (LinearLayout) view.findViewById(R.id.recLayout);
            holder.recIconView = (ImageView) view.findViewById(R.id.recIconView);
            holder.recPlayStateView = (ImageView) view.findViewById(R.id.recPlayStateView);
            holder.recSongNameView = (TextView) view.findViewById(R.id.recSognNameView);
            holder.recSongNumView = (TextView) view.findViewById(R.id.recSongNumView);
            holder.recZanCountView = (TextView) view.findViewById(R.id.recZanCountView);
            holder.recListenCountView = (TextView) view.findViewById(R.id.recListerenCountView);
            holder.recPetCountView = (TextView) view.findViewById(R.id.recPetCountView);
            holder.recPetIv = (ImageView) view.findViewById(R.id.recPetIv);
            holder.recSongLockIv = (ImageView) view.findViewById(R.id.recSongLockIv);

            holder.replyLayout = (LinearLayout) view.findViewById(R.id.replyLayout);
            holder.repostView = (TextView) view.findViewById(R.id.repost);

            holder.replyRecLayout = (LinearLayout) view.findViewById(R.id.replyRecLayout);
            holder.replyRecView = (ImageView) view.findViewById(R.id.replyRecView);
            holder.replyRecPlayStateView = (ImageView) view.findViewById(R.id.replyRecPlayeStateView);
            holder.replyRecSongNameView = (TextView) view.findViewById(R.id.replyRecSognNameView);
            holder.replyRecSongNumView = (TextView) view.findViewById(R.id.replyRecSongNumView);
            holder.replyRecZanCountView = (TextView) view.findViewById(R.id.replyRecZanCountView);
            holder.replyRecListenCountView = (TextView) view.findViewById(R.id.replyRecListerenCountView);
            holder.replyRecPetCountView = (TextView) view.findViewById(R.id.replyRecPetCountView);
            holder.replyPetIv = (ImageView) view.findViewById(R.id.replyPetIv);
            holder.replyRecSongLockIv = (ImageView) view.findViewById(R.id.replyRecSongLockIv);

            holder.madAdLayout = (FrameLayout) view.findViewById(R.id.madAdLayout);
            holder.madAdLayoutSecond = (FrameLayout) view.findViewById(R.id.madAdLayout);
            holder.adRelativeLayout = (RelativeLayout) view.findViewById(R.id.rl_ad1);

            // Rebuilding the params from the old ones keeps only width and height, so the line
            // ends with margins 0, 0, 0 and the list_sp_line_h pixel size at the bottom. It keeps
            // whatever visibility the layout gave it.
            if (lineVisible) {
                view.findViewById(R.id.lineView).setVisibility(View.VISIBLE);
            } else {
                View line = view.findViewById(R.id.lineView);
                LinearLayout.LayoutParams linLayoutP = new LinearLayout.LayoutParams(line.getLayoutParams());
                linLayoutP.setMargins(0, 0, 0, AppUtils.getDimensionPixels(R.dimen.list_sp_line_h));
                line.setLayoutParams(linLayoutP);

            }
            view.setTag(holder);
            // Logs only on inflation, so the log shows how often rows are created rather than how
            // often they are rebound.
            AppLog.getInstance().logDebug("创建view....." + "===" + position);
        } else {
            view = convertView;
        }
        // Positions 0, 5, 10 and so on show the ad layout. Every other position hides it.
        if (position != 0 && position % 5 != 0) {
            holder.adRelativeLayout.setVisibility(View.GONE);
        } else {
            holder.adRelativeLayout.setVisibility(View.VISIBLE);
        }
        // Verified rows use 12 sp song titles in both cards and other rows 14 sp. Both branches
        // set a size because a recycled view may carry the other one.
        if (items.get(position).isVerified()) {
            holder.recSongNameView.setTextSize(12f);
            holder.replyRecSongNameView.setTextSize(12f);
        } else {
            holder.recSongNameView.setTextSize(14f);
            holder.replyRecSongNameView.setTextSize(14f);
        }
        // Verified rows show a song-count label that wraps getType() in fixed text, plus the
        // getStatus() value in both pet count views. Unverified rows hide all six views instead.
        if (items.get(position).isVerified()) {
            holder.recSongNumView.setVisibility(View.VISIBLE);
            holder.recPetIv.setVisibility(View.VISIBLE);
            holder.recPetCountView.setVisibility(View.VISIBLE);
            holder.replyRecSongNumView.setVisibility(View.VISIBLE);
            holder.replyPetIv.setVisibility(View.VISIBLE);
            holder.replyRecPetCountView.setVisibility(View.VISIBLE);
            holder.recSongNumView.setText("共" + items.get(position).getType() + "歌曲");
            holder.replyRecSongNumView.setText("共" + items.get(position).getType() + "歌曲");
            holder.recPetCountView.setText(String.valueOf(items.get(position).getStatus()));
            holder.replyRecPetCountView.setText(String.valueOf(items.get(position).getStatus()));
        } else {
            holder.recSongNumView.setVisibility(View.GONE);
            holder.recPetIv.setVisibility(View.GONE);
            holder.recPetCountView.setVisibility(View.GONE);
            holder.replyRecSongNumView.setVisibility(View.GONE);
            holder.replyPetIv.setVisibility(View.GONE);
            holder.replyRecPetCountView.setVisibility(View.GONE);
        }
        // getCompany() serves as the avatar image name.
        loadAvatar(position, holder.headView, items.get(position).getCompany());
        holder.nickNameView.setText(items.get(position).getAddressLine2());
        holder.timeView.setText(items.get(position).getNotes());

        // LinkMovementMethod lets clickable spans produced by textFormatter react to taps.
        holder.contentView.setMovementMethod(LinkMovementMethod.getInstance());
        try {
            // The 6 variant without options or items is used only when the state string is
            // non-empty and quantity is not 3. For example, state "x" with quantity 3 falls to the
            // 2 variant with getOptions() and getItems(). Any exception while building leaves the
            // content view's text unchanged.
            if (items.get(position).getState() != null && items.get(position).getState().length() > 0
                    && items.get(position).getQuantity() != 3) {
                holder.contentView.setText(textFormatter.buildMessageText(items.get(position).getPhone(), false,
                        items.get(position).getMemo(), 6, null, 0, 0, null));
            } else {
                holder.contentView.setText(
                        textFormatter.buildMessageText(items.get(position).getPhone(), false, items.get(position).getMemo(),
                                2, items.get(position).getOptions(), 0, 0, items.get(position).getItems()));
            }
        } catch (Exception ex) {

        }

        // Listeners are set again on every bind because they capture position; without that, a
        // recycled row would report its old position. A tap that first hit a link span finds
        // linkClicked set, clears it and stops, so only the link reacts.
        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (RichTextBuilder.linkClicked) {
                    RichTextBuilder.linkClicked = false;
                    return;
                }

                if (listener != null) {
                    listener.onItemLongClick(listView, position);
                }
            }
        });
        holder.contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (RichTextBuilder.linkClicked) {
                    RichTextBuilder.linkClicked = false;
                    return;
                }

                if (listener != null) {
                    listener.onItemLongClick(listView, position);
                }
            }
        });
        // Standard-mode rows get a null listener so that a recycled head view does not keep a
        // previous row's handler. Other rows report the avatar tap together with
        // getAddressLine1().
        if (Order.isStandardMode(items.get(position).getQuantity())) {
            holder.headView.setOnClickListener(null);
        } else {
            holder.headView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onViewAction(v,items.get(position).getAddressLine1());
                    }
                }
            });
        }

        // Each count shows only when it is above zero. For example, rank 0 hides the reply layout
        // and rank 3 shows "3".
        if (showInteraction) {
            if (items.get(position).getRank() > 0) {
                holder.replyCountLayout.setVisibility(View.VISIBLE);
                holder.replyView.setText("" + items.get(position).getRank());
            } else {
                holder.replyCountLayout.setVisibility(View.GONE);
            }

            if (items.get(position).getPieces() > 0) {
                holder.commentCountLayout.setVisibility(View.VISIBLE);
                holder.commentView.setText("" + items.get(position).getPieces());
            } else {
                holder.commentCountLayout.setVisibility(View.GONE);
            }
        }
        // The delete button appears only when lineVisible is false, the cached user id is not
        // blank, and that id equals the row's getAddressLine1(). For example, id "u1" with
        // addressLine1 "u1" shows it, while a blank id hides it on every row.
        if (!lineVisible && //
                (currentUserId != null && currentUserId.trim().length() > 0) && //
                (currentUserId.equals(items.get(position).getAddressLine1()))) {

            holder.delView.setVisibility(View.VISIBLE);
            holder.delView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onDeleteClick(listView, position);
                    }
                }
            });
        } else {
            holder.delView.setVisibility(View.GONE);
        }

        // A non-empty state string selects the second text block and places the song card inside
        // it. Otherwise the block is hidden and the card goes in the row itself.
        String promotion = items.get(position).getState();

        items.get(position).getZipCode();
        items.get(position).getShippingNote();
        if (promotion != null && promotion.length() > 0) {
            // 显示转发的帖子
            holder.replyLayout.setVisibility(View.VISIBLE);

            holder.repostView.setMovementMethod(LinkMovementMethod.getInstance());
            // Uses the 2 variant with the same memo, options and items as the content fallback,
            // but starts from the state string instead of getPhone().
            SpannableString ss = textFormatter.buildMessageText( //
                    promotion, false, items.get(position).getMemo(), 2, //
                    items.get(position).getOptions(), 0, 0, items.get(position).getItems());
            holder.repostView.setText(ss);

            holder.repostView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (RichTextBuilder.linkClicked) {
                        RichTextBuilder.linkClicked = false;
                        return;
                    }
                    if (listener != null) {
                        listener.onItemLongClick(listView, position);
                    }
                }
            });

            // Hiding the direct card keeps only one card per row in this branch.
            holder.recLayout.setVisibility(View.GONE);

            String songId = items.get(position).getDeliveryName();
            String songName = items.get(position).getDeliveryTo();
            // A card needs a song id with non-blank text and a non-empty name. For example, an id
            // of " " hides the card even when a name is present.
            if (songId != null && songId.trim().length() > 0 //
                    && songName != null && songName.length() > 0) {

                holder.replyRecLayout.setVisibility(View.VISIBLE);
                // lineNumber 0 shows the lock icon; any other value hides it.
                if (items.get(position).lineNumber == 0) {
                    holder.replyRecSongLockIv.setVisibility(View.VISIBLE);
                } else {
                    holder.replyRecSongLockIv.setVisibility(View.GONE);
                }

                String img;
                // Verified rows take the card image from getTag(), other rows from
                // getDeliveryNote().
                if (items.get(position).isVerified()) {
                    img = items.get(position).getTag();
                } else {
                    img = items.get(position).getDeliveryNote();
                }
                loadAvatar(position, holder.replyRecView, img);
                // Chooses the play or pause image from the player state at bind time for this song
                // id.
                setPlayIcon(holder.replyRecPlayStateView, songId);
                holder.replyRecSongNameView.setText(songName);
                holder.replyRecZanCountView.setText("" + items.get(position).getFlags());

                holder.replyRecListenCountView.setText("" + items.get(position).getCountry());

                // The play icon and the rest of the card lead to different callbacks:
                // onItemSelected for the icon and onReplyClick for the card.
                holder.replyRecPlayStateView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onItemSelected(listView, position);
                        }
                    }
                });
                holder.replyRecLayout.setOnClickListener((v) -> {
                    onReplyClick(position, songId, v);
                });
            } else {
                holder.replyRecLayout.setVisibility(View.GONE);
            }
        } else {
            holder.replyLayout.setVisibility(View.GONE);
            String songId = items.get(position).getDeliveryName();
            String songName = items.get(position).getDeliveryTo();
            // Applies the same card rules as the second-block branch, but to the direct card
            // views, and routes card taps to onCommentClick.
            if (songId != null && songId.trim().length() > 0 //
                    && songName != null && songName.length() > 0) {

                holder.recLayout.setVisibility(View.VISIBLE);
                if (items.get(position).lineNumber == 0) {
                    holder.recSongLockIv.setVisibility(View.VISIBLE);
                } else {
                    holder.recSongLockIv.setVisibility(View.GONE);
                }

                String img;
                if (items.get(position).isVerified()) {
                    img = items.get(position).getTag();
                } else {
                    img = items.get(position).getDeliveryNote();
                }
                loadAvatar(position, holder.recIconView, img);
                setPlayIcon(holder.recPlayStateView, songId);
                holder.recSongNameView.setText(songName);
                holder.recZanCountView.setText("" + items.get(position).getFlags());

                holder.recListenCountView.setText("" + items.get(position).getCountry());

                holder.recPlayStateView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onItemSelected(listView, position);
                        }
                    }
                });
                holder.recLayout.setOnClickListener((v) -> {
                    onCommentClick(position, songId, v);
                });
            } else {
                holder.recLayout.setVisibility(View.GONE);
            }
        }

        return view;
    }

    /**
     * Shows pause only when this song is the one the player refers to and the play state is 2. For
     * example, songId "a" with pendingPlaylistId "a" and state 2 gives song_pause, while state 1
     * gives song_play. When the pending id differs, the current song's getName() is checked the
     * same way. A null songId always gives song_play.
     */
    private void setPlayIcon(ImageView playIcon, String songId) {

        String curPlayId = PlayerManager.getInstance().pendingPlaylistId;

        if (songId != null && songId.equals(curPlayId)) {
            // 正在播放给歌曲
            if (PlayerManager.getInstance().getPlayState() == 2) {
                playIcon.setBackgroundResource(R.drawable.song_pause);
            } else {
                playIcon.setBackgroundResource(R.drawable.song_play);
            }
        } else {
            SongRequest player = PlayerManager.getInstance().getCurrentSong();
            if (player != null && songId != null && songId.equals(player.getName())) {
                // 说明歌曲在播放列表中
                if (PlayerManager.getInstance().getPlayState() == 2) {
                    playIcon.setBackgroundResource(R.drawable.song_pause);
                } else {
                    playIcon.setBackgroundResource(R.drawable.song_play);
                }
            } else {
                // 没有正在播放歌曲
                playIcon.setBackgroundResource(R.drawable.song_play);
            }
        }
    }

    /**
     * Looks up the cached image path for the name and passes both the name and that path to
     * ImageLoader, with the default user icon as placeholder.
     */
    private void loadAvatar(int position, ImageView headView, String picFileName) {
        String bestQuality = DataCacheUtil.INSTANCE.getAppImagePath(picFileName);

        ImageLoader.loader.loadWithPlaceholder(headView, picFileName, bestQuality, //
                R.drawable.user_default_icon);
    }

    @Override
    public void notifyDataSetChanged() {
        // On the main thread the base notification runs at once; other threads hand
        // doNotifyDataSetChanged to postToMainThread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.notifyDataSetChanged();
        } else {
            HeroApplication.postToMainThread(this::doNotifyDataSetChanged);
        }

    }

    /**
     * Goes straight to BaseAdapter's version, so the posted task skips the thread check.
     */
    private void doNotifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public void reset() {
    }

    public void onPageSelected(int index) {

    }


    /**
     * Verified rows go to onAlbumClick with the position, and other rows to onMessage with the
     * song id. Nothing happens when no listener is set.
     */
    private void onReplyClick(int postition, String songId, View v) {
        if (listener != null) {
            if(items.get(postition).isVerified()) {
                listener.onAlbumClick(listView, postition);
            }else {
                listener.onMessage(songId);
            }
        }
    }

    /**
     * Uses the same routing as onReplyClick, for taps on the direct card.
     */
    private void onCommentClick(int postition, String songId, View v) {
        if (listener != null) {
            if(items.get(postition).isVerified()) {
                listener.onAlbumClick(listView, postition);
            }else {
                listener.onMessage(songId);
            }

        }
    }


    /**
     * Only swaps the list; rows change after notifyDataSetChanged. A null list gives zero rows.
     */
    public void setItems(List<Order> items) {
        this.items = items;
    }

    /**
     * Caches one row's views in its tag. getView checks that headView is set before it reuses a
     * recycled row.
     */
    public class ContentHolder {
        View rootLayout = null;
        ImageView headView = null;
        TextView nickNameView = null;
        TextView timeView = null;
        TextView contentView = null;
        View replyCountLayout = null;
        View commentCountLayout = null;
        TextView replyView = null;
        TextView commentView = null;
        LinearLayout delView = null;

        LinearLayout recLayout = null;
        ImageView recIconView = null;
        ImageView recPlayStateView = null;
        TextView recSongNameView = null;
        TextView recSongNumView = null;
        TextView recZanCountView = null;
        TextView recListenCountView = null;
        TextView recPetCountView = null;
        ImageView recPetIv = null;
        ImageView recSongLockIv = null;

        LinearLayout replyLayout;
        TextView repostView;

        LinearLayout replyRecLayout;
        ImageView replyRecView;
        ImageView replyRecPlayStateView;
        TextView replyRecSongNameView;
        TextView replyRecSongNumView;
        TextView replyRecZanCountView;
        TextView replyRecListenCountView;
        TextView replyRecPetCountView;
        ImageView replyPetIv;
        ImageView replyRecSongLockIv;

        FrameLayout madAdLayout;
        FrameLayout madAdLayoutSecond;

        RelativeLayout adRelativeLayout = null;
    }
}
