/*
 * Lists favorite songs from a list of objects and binds only SongRequest entries into rows that
 * show a title, a second line, a cover image and a selection icon. isEditing is a public field
 * read during binding to show or hide the selection icons, and each item's ready flag picks which
 * icon is drawn. listType chooses the image source: 1 uses getLabel and any other value uses url.
 * Change notifications may be sent from any thread and are run on the main thread.
 */
package app.adapter;

import android.content.Context;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.playerbridge.ViewCallback;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;

import java.util.List;

import app.model5.SongRequest;

import app.util2.DataCacheUtil;

import app.image.ImageLoader;

/**
 * 收藏列表适配器
 */
public class FavoriteSongAdapter extends BaseAdapter {

    /**
     * Chooses the image field in bindView: 1 reads getLabel and every other value reads url.
     */
    private int listType;
    /**
     * Read during binding, so a change shows only after notifyDataSetChanged.
     */
    public boolean isEditing = false;
    private List<Object> items;
    private Context context;
    private ViewCallback listener;
    private ListView listView;

    public FavoriteSongAdapter(Context context, ListView listView, List<Object> items,
                               ViewCallback l, int listType) {
        this.context = context;
        this.listView = listView;
        this.items = items;
        this.listener = l;
        this.listType = listType;
    }

    private class FavoriteViewHolder {
        TextView nameText;
        TextView singerText;
        ImageView songIcon;
        ImageView selectIcon;
    }

    @Override
    public int getCount() {
        // The list must be non-null, since its size is read with no check.
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled view's holder is read up front so the check below can inspect its singer
        // view.
        FavoriteViewHolder holder = convertView != null ? (FavoriteViewHolder) convertView.getTag() : null;
        // 复用视图的歌手栏被隐藏时重新创建
        if (convertView == null || (holder != null && holder.singerText.getVisibility() == View.GONE)) {
            holder = new FavoriteViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.online_myfavorite_item_layout, null);

            holder.nameText = (TextView) convertView.findViewById(R.id.nameTv);
            holder.singerText = (TextView) convertView.findViewById(R.id.singerTv);
            holder.songIcon = (ImageView) convertView.findViewById(R.id.song_icon_iv);
            holder.selectIcon = (ImageView) convertView.findViewById(R.id.selImageView);

            convertView.setTag(holder);

        }
        // The holder is either the recycled one or the fresh one built above, and binding always
        // targets the view that is returned.
        this.bindView(position, holder);
        return convertView;
    }

    private void bindView(final int position, FavoriteViewHolder holder) {
        // Entries that are not SongRequest are skipped, so their recycled rows keep their previous
        // contents.
        if (this.items.get(position) instanceof SongRequest) {
            SongRequest item = (SongRequest) items.get(position);

            if (isEditing) {
                holder.selectIcon.setVisibility(View.VISIBLE);
            } else {
                holder.selectIcon.setVisibility(View.GONE);
            }

            // The ready flag sets the icon image even while the icon is hidden outside editing
            // mode.
            if (item.ready) {
                holder.selectIcon.setImageResource(R.drawable.item_select);
            } else {
                holder.selectIcon.setImageResource(R.drawable.item_unselect);
            }
            holder.nameText.setText(item.getAlbum());
            // The singer view is made visible on every bind, which undoes any hiding that would
            // otherwise force a rebuild above.
            holder.singerText.setVisibility(View.VISIBLE);
            holder.singerText.setText(item.getCoverUrl());

            // For example, listType 2 takes item.url, while listType 1 takes getLabel.
            String icon = "";
            if (listType == 1) {
                icon = item.getLabel();
            } else {
                icon = item.url;
            }
            // The fallback path is derived from the same icon string and the default song
            // drawable, and that drawable is also the placeholder.
            String imgPath = DataCacheUtil.INSTANCE.getDefaultImagePath(R.drawable.song_default_icon, icon);
            ImageLoader.loadWithPlaceholder(holder.songIcon, icon, imgPath, R.drawable.song_default_icon);
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // Main-thread calls notify at once; others are posted to the main thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.notifyDataSetChanged();
        } else {
            HeroApplication.postToMainThread(() -> {
                notifyDataSetChangedInternal();
            });
        }
    }

    private void notifyDataSetChangedInternal() {
        super.notifyDataSetChanged();
    }
}
