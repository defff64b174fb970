/*
 * Shows a mixed list where String entries become header rows and SongRequest entries become song
 * rows, both drawn from one layout whose two root sections are switched on and off. isEditing and
 * selectedCount are public fields read during binding, so callers change them and then call
 * notifyDataSetChanged. Each song row's progress bar is tagged with the song name plus
 * "progressBar", which lets updateProgress find the visible bar through the ListView and set its
 * value without rebinding the list. Clicks go to the PlayerCallback: the header's play-all area
 * calls notifyUpdated and a song's progress bar calls onSongSelected.
 */
package app.adapter;

import android.content.Context;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.playerbridge.PlayerCallback;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.customview.RoundProgressBar;

import java.util.List;

import app.model5.SongRequest;

import app.util2.DataCacheUtil;

import app.image.ImageLoader;

/**
 * 缓存列表适配器
 */
public class CachedSongAdapter extends BaseAdapter {

    /**
     * Holds String header entries and SongRequest entries; an entry of any other type is left
     * unbound, so its row keeps whatever it last showed.
     */
    private List<Object> items;
    private Context context;
    private ListView listView;
    /**
     * When true, song rows show the selection icon and hide the download area and progress bar.
     */
    public boolean isEditing = false;
    /**
     * Read only as the number in the header text; the adapter never changes it itself.
     */
    public int selectedCount = 0;
    private PlayerCallback callback;

    public CachedSongAdapter(Context context, List<Object> items, PlayerCallback callback,
                             ListView listView) {
        this.context = context;
        this.items = items;
        this.callback = callback;
        this.listView = listView;
    }

    private class CachedSongViewHolder {
        LinearLayout strRootLayout;

        TextView clearText;
        RelativeLayout playAllLayout;

        LinearLayout songRootLayout;
        LinearLayout downloadLayout;
        RoundProgressBar progressBar;
        TextView nameText;
        TextView singerText;
        ImageView songIcon;
        ImageView selectIcon;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int i) {
        return items == null ? null : items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CachedSongViewHolder holder;
        if (convertView != null) {
            holder = (CachedSongViewHolder) convertView.getTag();
        } else {
            holder = new CachedSongViewHolder();
            // Both row kinds share this layout, so any recycled view can serve either kind as long
            // as binding sets both sections' visibility.
            convertView = LayoutInflater.from(context).inflate(R.layout.online_cachesong_item_layout, null);

            holder.strRootLayout = (LinearLayout) convertView.findViewById(R.id.str_root_layout);
            holder.clearText = (TextView) convertView.findViewById(R.id.clear_tv);
            holder.playAllLayout = (RelativeLayout) convertView.findViewById(R.id.relPlayAll);

            holder.songRootLayout = (LinearLayout) convertView.findViewById(R.id.song_root_layout);
            holder.downloadLayout = (LinearLayout) convertView.findViewById(R.id.downLyaout);

            holder.progressBar = (RoundProgressBar) convertView.findViewById(R.id.roundProgressBar);
            holder.nameText = (TextView) convertView.findViewById(R.id.nameTv);
            holder.singerText = (TextView) convertView.findViewById(R.id.singerTv);
            holder.songIcon = (ImageView) convertView.findViewById(R.id.song_icon_iv);
            holder.selectIcon = (ImageView) convertView.findViewById(R.id.selImageView);
            convertView.setTag(holder);
        }
        this.bindView(position, holder);
        return convertView;
    }

    private void bindView(final int position, CachedSongViewHolder holder) {
        if (this.items.get(position) instanceof String) {
            holder.songRootLayout.setVisibility(View.GONE);
            holder.strRootLayout.setVisibility(View.VISIBLE);
            String clearTxt = (String) items.get(position);
            // Only the exact header text "正在缓存" is shown as given with play-all hidden; any other
            // string is replaced by a count, so selectedCount 5 shows "共5首歌曲".
            if (clearTxt != null && clearTxt.equals("正在缓存")) {
                holder.playAllLayout.setVisibility(View.GONE);
                holder.clearText.setText(clearTxt);
            } else {
                holder.playAllLayout.setVisibility(View.VISIBLE);
                holder.clearText.setText("共" + selectedCount + "首歌曲");
                // The play-all area calls notifyUpdated on the callback and passes no position or
                // item.
                holder.playAllLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (callback != null) {
                            callback.notifyUpdated();
                        }
                    }
                });
            }
        } else if (this.items.get(position) instanceof SongRequest) {
            holder.strRootLayout.setVisibility(View.GONE);
            holder.songRootLayout.setVisibility(View.VISIBLE);
            SongRequest item = (SongRequest) items.get(position);
            // Editing mode swaps the download area and progress bar for the selection icon.
            if (isEditing) {
                holder.selectIcon.setVisibility(View.VISIBLE);
                holder.downloadLayout.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
            } else {
                holder.selectIcon.setVisibility(View.GONE);
                holder.downloadLayout.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.VISIBLE);
            }
            // The ready flag picks the selected or unselected icon, whether or not the icon is
            // visible.
            if (item.ready) {
                holder.selectIcon.setImageResource(R.drawable.item_select);
            } else {
                holder.selectIcon.setImageResource(R.drawable.item_unselect);
            }
            holder.nameText.setTextColor(android.graphics.Color.BLACK);
            holder.nameText.setText(item.getAlbum());
            holder.singerText.setText(item.getCoverUrl());
            String icon = item.getLabel();
            // The getLabel value is the image address, and DataCacheUtil supplies a fallback path
            // built from it and the default song drawable.
            String imgPath = DataCacheUtil.INSTANCE.getDefaultImagePath(R.drawable.song_default_icon, icon);
            ImageLoader.loadWithPlaceholder(holder.songIcon, icon, imgPath, R.drawable.song_default_icon);
            holder.progressBar.setMax(100);
            holder.progressBar.setDowning(false);
            // The tag is rewritten on every bind so a recycled bar answers to the new song's name,
            // and it must match the name plus "progressBar" form that updateProgress searches for.
            holder.progressBar.setTag(null);
            holder.progressBar.setTag(item.getName() + "progressBar");
            holder.downloadLayout.setVisibility(View.VISIBLE);
            // getOffset picks the bar state: 3 sets progress from getPlays, for example 40 of the
            // max 100; 1 and 2 stop the downloading animation; 4 hides the download area; any
            // other value keeps the state set above.
            int downType = item.getOffset();
            switch (downType) {
                case 3:
                    if (!isEditing) {
                        holder.progressBar.setVisibility(View.VISIBLE);
                    }
                    holder.progressBar.setProgress(item.getPlays());
                    break;
                case 1:
                case 2:
                    holder.progressBar.stopDowning();
                    if (!isEditing) {
                        holder.progressBar.setVisibility(View.VISIBLE);
                    }
                    break;
                case 4:
                    holder.downloadLayout.setVisibility(View.GONE);
                    break;
            }
            holder.progressBar.invalidate();
            // The click handler reads the list again at click time, so it fires only if that
            // position still holds a SongRequest when tapped.
            holder.progressBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        if (items.get(position) instanceof SongRequest) {
                            SongRequest item = (SongRequest) items.get(position);
                            callback.onSongSelected(item);
                        }
                    }
                }
            });
        }
    }

    /**
     * Ignores null or blank names, stores the progress on the first SongRequest whose getName
     * equals name exactly, and stops there; the stored value is what offset 3 shows when the row
     * is bound again.
     */
    public void updateProgress(String name, int progress) {
        if (name == null || name.trim().length() == 0) return;
        for (int index = 0;index < items.size();index++) {
            if (items.get(index) instanceof SongRequest) {
                if (((SongRequest) items.get(index)).getName().equals(name)) {
                    ((SongRequest) items.get(index)).setPlays(progress);
                    // findViewWithTag searches only the list's current child views, so a
                    // scrolled-off row returns null and picks up the stored value when it is bound
                    // again.
                    RoundProgressBar rpb = (RoundProgressBar) listView.findViewWithTag(name + "progressBar");
                    if (rpb != null) {
                        rpb.setProgress(progress);
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // Main-thread calls notify at once; calls from other threads are posted to the main
        // thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.notifyDataSetChanged();
        } else {
            HeroApplication.postToMainThread(() -> {
                notifyDataSetChangedInternal();
            });
        }
    }

    /**
     * Goes straight to the base implementation so the posted call does not repeat the thread
     * check.
     */
    private void notifyDataSetChangedInternal() {
        super.notifyDataSetChanged();
    }
}
