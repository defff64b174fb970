/*
 * Feeds a list view from one mixed list, where each Item entry becomes a song record row and every
 * other entry becomes a comment-style row: either a SongDetail comment or a header with the
 * discussion count. getView asks getItemViewType for the row kind, inflates a layout and tags it
 * with a holder of its child views the first time, and reuses the tagged holder on recycled views.
 * It then fills the row through bindRecord, bindComment or the inline header branch. The header
 * reads discussEnabled and discussCount, which setDiscussState sets. Avatar and comment-button
 * clicks go to the SongActionListener given at construction.
 */
package com.app.hero.ui.album.song;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.hero.ui.R;

import java.util.List;

import app.model5.SongRequest;
import app.order.Item;
import app.order.SongDetail;
import app.image.ImageLoader;
import app.overlay.PlayerManager;
import app.util2.AppUtils;
import app.util2.DataCacheUtil;

public class SongListAdapter extends BaseAdapter {
    /**
     * Row kind codes returned by getItemViewType; they must stay within 0 to getViewTypeCount() -
     * 1, as BaseAdapter requires.
     */
    private final int recordType = 0;
    private final int commentType = 1;

    private Context context;
    /**
     * The caller's list is kept as given, so later changes to it show up in the adapter without a
     * copy step.
     */
    private List<Object> items;
    /**
     * Prepended to each record's description to build its cover image URL.
     */
    private String urlPrefix;

    private boolean discussEnabled = false;
    private int discussCount = 0;

    private SongActionListener listener;

    public SongListAdapter(Context context, List<Object> items, SongActionListener listener, String urlPrefix) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.urlPrefix = urlPrefix;
    }

    /**
     * Picks the stop drawable only when the row's product code equals the current song's name and
     * the player state is 2; with no current song or any other state it shows play. The background
     * is set on every bind because recycled views keep the previous row's drawable.
     */
    private void setPlayIcon(ImageView playButton, String productCode) {
        SongRequest currentSongModel = PlayerManager.getInstance().getCurrentSong();
        if (currentSongModel != null && productCode != null &&
                productCode.equals(currentSongModel.getName())) {
            int playState = PlayerManager.getInstance().getPlayState();
            if (playState == 2) {
                playButton.setBackgroundResource(R.drawable.album_song_stop);
            } else {
                playButton.setBackgroundResource(R.drawable.album_song_play);
            }
        } else {
            playButton.setBackgroundResource(R.drawable.album_song_play);
        }
    }

    /**
     * Fills a comment row from SongDetail fields. The avatar uses the cover URL, the name uses the
     * album name, the date uses the lyric URL and the body uses the file URL; clicks pass the
     * singer name, or the song id, album name and file URL, to the listener.
     */
    private void bindComment(CommentViewHolder holder, final SongDetail song, int position) {
        String iconUrl = song.getCoverUrl();
        // The placeholder path is derived from the default drawable and the URL, and is handed to
        // the loader together with the same drawable resource.
        String defImagePath = DataCacheUtil.INSTANCE.getDefaultImagePath(R.drawable.song_default_icon, iconUrl);
        ImageLoader.loadWithPlaceholder(holder.iconView, iconUrl, defImagePath, R.drawable.song_default_icon);
        holder.iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onUserClick(song.getSingerName());
            }
        });
        holder.userNameView.setText(song.getAlbumName());
        holder.dateView.setText(song.getLrcUrl());
        holder.contentView.setText(song.getFileUrl());
        holder.commentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCommentClick(song.getSongId(), song.getAlbumName(), song.getFileUrl());
            }
        });
        // The bottom spacer shows only on the final list position; for example, with 5 items only
        // position 4 gets it. Other rows hide it explicitly, since a recycled view may still be
        // showing it.
        if (position == items.size() - 1) {
            holder.emptySpaceView.setVisibility(View.VISIBLE);
        } else {
            holder.emptySpaceView.setVisibility(View.GONE);
        }
    }

    private void bindRecord(RecordViewHolder holder, Item item, int position) {
        holder.playButton.setVisibility(View.VISIBLE);
        setPlayIcon(holder.playButton, item.getProductCode());
        // Cover URL is the adapter-wide prefix plus this item's description.
        String iconUrl = urlPrefix + item.getDescription();
        String defImagePath = DataCacheUtil.INSTANCE.getDefaultImagePath(R.drawable.song_default_icon, iconUrl);
        ImageLoader.loadWithPlaceholder(holder.recordImage, iconUrl, defImagePath, R.drawable.song_default_icon);
        holder.recordName.setText(item.getProductName());
        String barcode = item.getBarcode();
        // The rank label is hidden for a null or "0" barcode. Otherwise it shows the rank string
        // resource followed by the barcode; for example, barcode "3" gives that text with "3"
        // appended.
        if (barcode == null || "0".equals(barcode)) {
            holder.rankNumTv.setVisibility(View.GONE);
        } else {
            holder.rankNumTv.setVisibility(View.VISIBLE);
            holder.rankNumTv.setText(AppUtils.getStringRes(R.string.song_rank_name) + item.getBarcode());
        }
        // A pack size of 1 may show a score and always hides the chorus button. The score needs a
        // category that is non-null, not "0", not blank, and an inactive item. Any other pack size
        // shows the chorus button and hides the score.
        if (item.getPackSize() == 1) {
            String score = item.getCategory();
            if (score != null && !score.equals("0") && score.trim().length() > 0 && !item.isActive()) {
                holder.scoreTv.setVisibility(View.VISIBLE);
                holder.scoreTv.setText(item.getCategory());
            } else {
                holder.scoreTv.setVisibility(View.GONE);
            }
            holder.chorusBtn.setVisibility((View.GONE));
        } else {
            holder.chorusBtn.setVisibility((View.VISIBLE));
            holder.scoreTv.setVisibility(View.GONE);
        }
        holder.shareTimeTv.setText(item.getBrand());
        // Counts are turned into strings first because TextView.setText(int) would treat the
        // number as a resource id.
        holder.supportTv.setText(Integer.toString(item.getQuantity()));
        holder.playTv.setText(Integer.toString(item.getStock()));
        holder.petCountTv.setText("" + item.getSequence());
    }

    /**
     * Only stores the header state; it does not notify the list, so the header changes when it is
     * next bound.
     */
    public void setDiscussState(boolean discussEnabled, int discussCount) {
        this.discussEnabled = discussEnabled;
        this.discussCount = discussCount;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so ids are not stable across list changes.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Everything that is not an Item, whether a SongDetail or a header object, maps to the
        // comment type.
        Object item = items.get(position);
        if (item instanceof Item) {
            return recordType;
        }
        return commentType;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the number of distinct codes used by getItemViewType.
        return 2;
    }

    /**
     * Caches a record row's child views so rebinding skips findViewById.
     */
    public class RecordViewHolder {
        ImageView playButton;
        ImageView recordImage;
        TextView recordName;
        TextView rankNumTv;
        TextView scoreTv;
        ImageView chorusBtn;
        TextView shareTimeTv;
        TextView supportTv;
        TextView playTv;
        TextView petCountTv;
    }

    /**
     * One layout serves both comment rows and the header, with the layout groups toggled per row.
     */
    private class CommentViewHolder {
        LinearLayout discussCountLayout, discussContentLayout, noDiscussLayout;
        ImageView iconView;
        TextView discussCountTv;
        TextView userNameView;
        TextView dateView;
        TextView contentView;
        ImageView commentBtn;
        TextView msgView;
        View emptySpaceView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CommentViewHolder commentViewHolder = null;
        RecordViewHolder recordViewHolder = null;
        View itemview = convertView;
        // The list recycles views per view type, so a convertView for this position carries the
        // holder kind that the casts below expect.
        final int type = getItemViewType(position);
        if (itemview == null) {
            if (type == recordType) {
                recordViewHolder = new RecordViewHolder();
                itemview = LayoutInflater.from(context).inflate(R.layout.album_detail_record_list_item, null);
                recordViewHolder.playButton = (ImageView) itemview.findViewById(R.id.song_play_iv);
                recordViewHolder.recordImage = (ImageView) itemview.findViewById(R.id.recordImg);
                recordViewHolder.recordName = (TextView) itemview.findViewById(R.id.recordNameTv);
                recordViewHolder.rankNumTv = (TextView) itemview.findViewById(R.id.rankNumTv);
                recordViewHolder.scoreTv = (TextView) itemview.findViewById(R.id.scoreTv);
                recordViewHolder.chorusBtn = (ImageView) itemview.findViewById(R.id.chorusBtn);
                recordViewHolder.shareTimeTv = (TextView) itemview.findViewById(R.id.shareTimeTv);
                recordViewHolder.supportTv = (TextView) itemview.findViewById(R.id.supportTv);
                recordViewHolder.playTv = (TextView) itemview.findViewById(R.id.playTv);
                recordViewHolder.petCountTv = (TextView) itemview.findViewById(R.id.tvSongPetCount);
                itemview.setTag(recordViewHolder);
            } else if (type == commentType) {
                commentViewHolder = new CommentViewHolder();
                itemview = LayoutInflater.from(context).inflate(R.layout.talent_space_content_item, null);
                commentViewHolder.discussCountLayout = (LinearLayout) itemview.findViewById(R.id.discuss_count_layout);
                commentViewHolder.discussContentLayout = (LinearLayout) itemview.findViewById(R.id.discuss_content_layout);
                commentViewHolder.noDiscussLayout = (LinearLayout) itemview.findViewById(R.id.no_discuss_layout);
                commentViewHolder.iconView = (ImageView) itemview.findViewById(R.id.iconView);
                commentViewHolder.discussCountTv = (TextView) itemview.findViewById(R.id.discuss_count_tv);
                commentViewHolder.userNameView = (TextView) itemview.findViewById(R.id.userNameView);
                commentViewHolder.dateView = (TextView) itemview.findViewById(R.id.dateView);
                commentViewHolder.contentView = (TextView) itemview.findViewById(R.id.contentView);
                commentViewHolder.commentBtn = (ImageView) itemview.findViewById(R.id.commentBtn);
                commentViewHolder.emptySpaceView = itemview.findViewById(R.id.empty_space_view);
                commentViewHolder.msgView = (TextView) itemview.findViewById(R.id.msgView);
                // The comment button is made visible once, at creation; binding never hides it.
                commentViewHolder.commentBtn.setVisibility(View.VISIBLE);
                itemview.setTag(commentViewHolder);
            }
        } else {
            if (type == recordType) {
                recordViewHolder = (RecordViewHolder) itemview.getTag();
            } else if (type == commentType) {
                commentViewHolder = (CommentViewHolder) itemview.getTag();
            }
        }

        // Records go to bindRecord, and comment-type rows split on whether the entry is a
        // SongDetail.
        if (type != recordType) {
            if (type == commentType) {
                // Each branch sets both layout groups, so a recycled header can become a comment
                // row and back again.
                if (items.get(position) instanceof SongDetail) {
                    commentViewHolder.discussCountLayout.setVisibility(View.GONE);
                    commentViewHolder.discussContentLayout.setVisibility(View.VISIBLE);
                    bindComment(commentViewHolder, (SongDetail) items.get(position), position);
                } else {
                    commentViewHolder.discussContentLayout.setVisibility(View.GONE);
                    commentViewHolder.discussCountLayout.setVisibility(View.VISIBLE);
                    // The header label embeds discussCount; for example, a count of 7 shows 7
                    // inside the label's brackets.
                    commentViewHolder.discussCountTv.setText("评论（" + discussCount + "）");
                    // When discussion is disabled, the empty-state layout shows with a fixed
                    // message instead of being hidden.
                    if (discussEnabled) {
                        commentViewHolder.noDiscussLayout.setVisibility(View.GONE);
                    } else {
                        commentViewHolder.noDiscussLayout.setVisibility(View.VISIBLE);
                        commentViewHolder.msgView.setText("暂无评论");
                    }
                }
            }
        } else {
            bindRecord(recordViewHolder, (Item) items.get(position), position);
        }
        return itemview;
    }

    /**
     * Callback for row clicks; the adapter passes raw string fields from the bound SongDetail.
     */
    public interface SongActionListener {

        void onCommentClick(String songId, String songName, String lyric);

        void onUserClick(String userId);
    }
}
