/*
 * ListView adapter for SongDraft entries, using the me_favorite_item row layout and a ViewHolder
 * kept in each view's tag. In edit mode each row shows a selection icon that reflects the draft's
 * explicit flag. Outside edit mode it shows a cache control whose icon and click handling depend
 * on the player state for the draft's title, and a click reports the row position to
 * SongActionListener. notifyDataSetChanged moves to the main thread when called from another
 * thread.
 */
package app.ui.adapter;

import android.content.Context;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;

import app.image.ImageLoader;
import app.overlay.PlayerManager;
import app.talent.model.SongDraft;
import app.util2.DataCacheUtil;

import java.util.List;

public class SongAdapter extends BaseAdapter {
    private Context context;
    private ListView listView;
    private SongActionListener callback;
    /**
     * Null until setSongs is called, and getCount reports 0 while it is null.
     */
    private List<SongDraft> songs = null;
    public boolean editMode = false;

    public SongAdapter(Context context, ListView listView, SongActionListener callback) {
        this.context = context;
        this.listView = listView;
        this.callback = callback;
    }

    public int getCount() {
        return this.songs == null ? 0 : this.songs.size();
    }

    public Object getItem(int position) {
        return this.songs == null ? null : this.songs.get(position);
    }

    /**
     * Every row reports id 0, so ids do not tell rows apart.
     */
    public long getItemId(int position) {
        return 0L;
    }

    /**
     * Visibility, icons and the cache listener are all set again on each bind, because a recycled
     * row keeps whatever the previous song set.
     */
    private void bindView(final int position, SongAdapter.ViewHolder holder) {
        SongDraft info = this.songs.get(position);
        if (this.editMode) {
            holder.cacheLayout.setVisibility(View.GONE);
            holder.selectIcon.setVisibility(View.VISIBLE);
        } else {
            holder.selectIcon.setVisibility(View.GONE);
            holder.cacheLayout.setVisibility(View.VISIBLE);
        }

        // explicit chooses the selected or unselected image even outside edit mode, where the icon
        // is hidden but keeps the right image for the next edit-mode bind.
        if (info.explicit) {
            holder.selectIcon.setImageResource(R.drawable.item_select);
        } else {
            holder.selectIcon.setImageResource(R.drawable.item_unselect);
        }

        ImageLoader.loadWithPlaceholder(holder.albumImg, info.getDescription(), DataCacheUtil.INSTANCE.getDefaultImagePath(R.drawable.song_default_icon, info.getDescription()), R.drawable.song_default_icon);
        holder.nameText.setText(info.getArtist());
        // Any version other than 1 overwrites the name just set with the artist plus a fixed
        // suffix. Version 1 keeps the plain artist.
        if (info.getVersion() != 1) {
            holder.nameText.setText(info.getArtist() + "（合唱）");
        }

        holder.singerText.setText(info.getAlbum());
        // State 4 means the song is already cached.
        if (PlayerManager.getInstance().getState(info.getTitle()) == 4) {
            holder.cacheLayout.setClickable(false);
            holder.cacheIcon.setImageResource(R.drawable.is_cache);
            // Clearing the listener stops a handler left by the row's previous song from firing on
            // a cached song.
            holder.cacheLayout.setOnClickListener(null);
        } else {
            holder.cacheLayout.setClickable(true);
            holder.cacheIcon.setImageResource(R.drawable.no_cache);
            // A new listener on each bind captures the current position, so a recycled row reports
            // the right index.
            holder.cacheLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // callback may be null, and then the click does nothing.
                    if (SongAdapter.this.callback != null) {
                        SongAdapter.this.callback.onCacheClick(position);
                    }

                }
            });
        }

    }

    /**
     * convertView is a row this method returned earlier, so its tag holds the ViewHolder set in
     * the branch below.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        SongAdapter.ViewHolder holder = null;
        if (convertView != null) {
            holder = (SongAdapter.ViewHolder)convertView.getTag();
        } else {
            holder = new SongAdapter.ViewHolder();
            convertView = LayoutInflater.from(this.context).inflate(R.layout.me_favorite_item, (ViewGroup)null);
            holder.nameText = convertView.findViewById(R.id.songNameTv);
            holder.singerText = (TextView)convertView.findViewById(R.id.singerNameTv);
            holder.cacheLayout = convertView.findViewById(R.id.cache_song_layout);
            holder.cacheIcon = convertView.findViewById(R.id.cache_song_iv);
            holder.selectIcon = convertView.findViewById(R.id.selImageView);
            holder.albumImg = convertView.findViewById(R.id.recordImg);
            holder.headLayout = convertView.findViewById(R.id.head_layout);
            holder.topLayout = convertView.findViewById(R.id.topLayout);
            convertView.setTag(holder);
        }

        this.bindView(position, holder);
        return convertView;
    }

    /**
     * Compares the calling thread with the main looper's thread. Calls from other threads are
     * posted to HeroApplication.postToMainThread.
     */
    public void notifyDataSetChanged() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.notifyDataSetChanged();
        } else {
            HeroApplication.postToMainThread(() -> {
                this.superNotify();
            });
        }
    }

    /**
     * Lets the posted lambda reach the BaseAdapter implementation without going through the thread
     * check again.
     */
    private void superNotify() {
        super.notifyDataSetChanged();
    }

    /**
     * Replaces the list reference. Rows change only after notifyDataSetChanged.
     */
    public void setSongs(List<SongDraft> songs, boolean reset) {
        this.songs = songs;
    }

    /**
     * Caches a row's child views so they are looked up once for each inflated row.
     */
    public class ViewHolder {
        TextView nameText;
        TextView singerText;
        RelativeLayout cacheLayout;
        ImageView cacheIcon;
        ImageView selectIcon;
        ImageView albumImg;
        RelativeLayout headLayout;
        RelativeLayout topLayout;

        public ViewHolder() {
        }
    }
}
