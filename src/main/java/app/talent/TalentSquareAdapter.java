/*
 * Shows Song records in a list using one of two row layouts, fixed when the adapter is built: type
 * 0 gives a square row with four counters, and type 1 gives a rank row with a rank number,
 * counters and a share time. Both layouts share one holder class and are recycled through the row
 * tag. Each bind hides the ad area and wires the cover image to pass the song's lyrics value to
 * the ItemClickListener. The first row's cover gets a different stroke colour from all the others.
 * notifyDataSetChanged forwards itself to the main thread when needed.
 */
package app.talent;

import android.app.Activity;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.customview.MyCircleImageView;

import java.util.ArrayList;

import app.image.ImageLoader;
import app.talent.model.Song;
import app.util2.DataCacheUtil;

public class TalentSquareAdapter extends BaseAdapter {
    private Activity activity;
    /**
     * A null list counts as empty in getCount, but getItem and the bind methods need it to be
     * non-null.
     */
    private ArrayList<Song> items; //用于展示Square和Rank
    /**
     * 0 and 1 select a layout; any other value makes getView return the convertView as given,
     * without binding it.
     */
    private int viewType;
    /**
     * May be null; cover taps then do nothing.
     */
    private ItemClickListener listener;

    public TalentSquareAdapter(Activity context, ArrayList<Song> items, int type, ItemClickListener listener) {
        this.activity = context;
        this.items = items;
        this.viewType = type;
        this.listener = listener;
    }
    /**
     * Square fields and rank fields are filled by separate layouts. Since viewType never changes,
     * a recycled view always carries the holder that its own layout filled.
     */
    private class ItemViewHolder {
        //use for two view
        //for square
        MyCircleImageView coverImage;
        TextView nameText;
        TextView songNameText;
        TextView zanText;
        TextView favorText;
        TextView playNumText;
        TextView commentText;
        FrameLayout madAdLayout;
        FrameLayout mobAdLayout;
        FrameLayout removeAdLayout;
        RelativeLayout adLayout = null;

        //for rank
        TextView rankNumText;
        MyCircleImageView rankCoverImage;

        TextView singerNameText;
        TextView rankSongNameText;
        TextView rankPlayText;
        TextView rankSupportText;
        TextView rankPetCountText;
        TextView shareTimeText;
        FrameLayout rankMadAdLayout;
        FrameLayout rankMobAdLayout;
        FrameLayout rankRemoveAdLayout;
        RelativeLayout rankAdLayout = null;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (this.viewType == 0) {
            return getSquareView(position, convertView);
        } else if (this.viewType == 1) {
            return getRankView(position, convertView);
        }
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        // Off-thread callers are posted to the UI thread, which is where adapter notifications
        // have to run.
        if (Thread.currentThread() == Looper.getMainLooper().getThread())
            super.notifyDataSetChanged();
        else
            HeroApplication.postToMainThread(() -> notifyDataSetChangedOnUi());
    }

    private void notifyDataSetChangedOnUi() {
        super.notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    /**
     * Only swaps the reference; the list redraws after notifyDataSetChanged.
     */
    public void setItems(ArrayList<Song> items) {
        this.items = items;
    }

    private View getSquareView(int position, View convertView) {
        ItemViewHolder holder;
        View targetView = null;
        // Inflated once per new row; the holder is kept in the tag so recycled rows skip the view
        // lookups.
        if (convertView == null) {
            holder = new ItemViewHolder();
            targetView = LayoutInflater.from(activity).inflate(R.layout.talent_square_selection_item_layout, null);
            holder.coverImage = (MyCircleImageView) targetView.findViewById(R.id.recordImg);
            holder.nameText = (TextView) targetView.findViewById(R.id.recordNameTv);
            holder.songNameText = (TextView) targetView.findViewById(R.id.tv_songName);
            holder.zanText = (TextView) targetView.findViewById(R.id.tv_zan);
            holder.favorText = (TextView) targetView.findViewById(R.id.tv_favor);
            holder.playNumText = (TextView) targetView.findViewById(R.id.tv_playnum);
            holder.commentText = (TextView) targetView.findViewById(R.id.tv_comment);
            holder.madAdLayout = (FrameLayout) targetView.findViewById(R.id.madAdLayout);
            holder.mobAdLayout = (FrameLayout) targetView.findViewById(R.id.mobAdLayout);
            holder.removeAdLayout = (FrameLayout) targetView.findViewById(R.id.removeAdBtnLayout);
            holder.adLayout = (RelativeLayout) targetView.findViewById(R.id.rl_ad);
            targetView.setTag(holder);
        } else {
            targetView = convertView;
            holder = (ItemViewHolder) convertView.getTag();
        }
        // Binding runs for both new and recycled rows, so every view must be set here and not only
        // at inflation.
        bindSquareItem(holder, position);
        return targetView;
    }

    private View getRankView(int position, View convertView) {
        ItemViewHolder holder;
        View targetView = null;
        if (convertView == null) {
            holder = new ItemViewHolder();
            targetView = LayoutInflater.from(activity).inflate(R.layout.talent_square_home_pet_rank_item_layout, null);
            holder.rankCoverImage = (MyCircleImageView) targetView.findViewById(R.id.recordImg);
            holder.rankNumText = (TextView) targetView.findViewById(R.id.tv_rankNum);
            holder.singerNameText = (TextView) targetView.findViewById(R.id.tv_singerName);
            holder.rankSongNameText = (TextView) targetView.findViewById(R.id.tv_songName);
            holder.rankPlayText = (TextView) targetView.findViewById(R.id.playTv);
            holder.rankSupportText = (TextView) targetView.findViewById(R.id.supportTv);
            holder.rankPetCountText = (TextView) targetView.findViewById(R.id.songPetCoutTv);
            holder.shareTimeText = (TextView) targetView.findViewById(R.id.shareTimeTv);
            holder.rankMadAdLayout = (FrameLayout) targetView.findViewById(R.id.madAdLayout);
            holder.rankMobAdLayout = (FrameLayout) targetView.findViewById(R.id.mobAdLayout);
            holder.rankRemoveAdLayout = (FrameLayout) targetView.findViewById(R.id.removeAdBtnLayout);
            holder.rankAdLayout = (RelativeLayout) targetView.findViewById(R.id.rl_ad);
            targetView.setTag(holder);
        } else {
            targetView = convertView;
            holder = (ItemViewHolder) convertView.getTag();
        }
        bindRankItem(holder, position);
        return targetView;
    }

    private void bindSquareItem(ItemViewHolder holder, int position) {
        final Song songItem = items.get(position);
        // A null song returns early, so a recycled row keeps whatever it showed for its previous
        // item.
        if (songItem == null) {
            return;
        }
        // The artist value is both the image address and the key for its app cache path, with the
        // user icon as the placeholder.
        ImageLoader.loadWithPlaceholder(holder.coverImage,
                songItem.getArtist(),
                DataCacheUtil.INSTANCE.getAppImagePath(songItem.getArtist()),
                R.drawable.user_default_icon);
        // Captures this row's song; each bind replaces the handler, so a recycled row reports the
        // song it now shows.
        holder.coverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCoverClick(songItem.getLyrics());
                }
            }
        });
        // Row 0 gets its own stroke colour and every other row gets the second value. Both
        // branches set a colour, so a recycled row never keeps the first row's stroke.
        if (position == 0) {
            holder.coverImage.setStrokeColor(-134182);
        } else {
            holder.coverImage.setStrokeColor(-2631721);
        }
        holder.nameText.setText(songItem.getAlbum());
        holder.songNameText.setText(songItem.getCover());
        // Appending "" turns each counter into text before it reaches setText.
        holder.zanText.setText(songItem.getDuration() + "");
        holder.favorText.setText(songItem.getRank() + "");
        holder.playNumText.setText(songItem.getPlays() + "");
        holder.commentText.setText(songItem.getRating() + "");
        // The ad area is hidden on every bound square row.
        holder.adLayout.setVisibility(View.GONE);
    }

    private void bindRankItem(ItemViewHolder holder, int position) {
        final Song songItem = items.get(position);
        if (songItem == null) {
            return;
        }
        // Same image loading as the square row, applied to the rank layout's cover view.
        ImageLoader.loadWithPlaceholder(holder.rankCoverImage,
                songItem.getArtist(),
                DataCacheUtil.INSTANCE.getAppImagePath(songItem.getArtist()),
                R.drawable.user_default_icon);
        holder.rankCoverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCoverClick(songItem.getLyrics());
                }
            }
        });
        if (position == 0) {
            holder.rankCoverImage.setStrokeColor(-134182);
        } else {
            holder.rankCoverImage.setStrokeColor(-2631721);
        }
        // A track number of 0 hides the rank badge, and any other value shows it. The text is
        // still set in both cases, so a recycled row is correct once the badge is visible again.
        if (songItem.getTrackNumber() == 0) {
            holder.rankNumText.setVisibility(View.GONE);
        } else {
            holder.rankNumText.setVisibility(View.VISIBLE);
        }
        holder.rankNumText.setText(songItem.getTrackNumber() + "");
        holder.singerNameText.setText(songItem.getAlbum());
        holder.rankSongNameText.setText(songItem.getCover());
        holder.rankPlayText.setText(songItem.getPlays() + "");
        holder.rankSupportText.setText(songItem.getDuration() + "");
        holder.rankPetCountText.setText(songItem.getLikes() + "");
        // The share time view shows the song's url value as given.
        holder.shareTimeText.setText(songItem.getUrl());
        // As in square rows, the ad area is hidden on every bound rank row.
        holder.rankAdLayout.setVisibility(View.GONE);
    }
}
