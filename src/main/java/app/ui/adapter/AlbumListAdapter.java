package app.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.app.hero.ui.R;

import java.util.ArrayList;

import app.adapter2.BaseListAdapter;
import app.emoji.bean.LocalSong;
import app.touch.ViewHolder;
import app.ui.adapter2.SongItemCallback;

/**
 * The album rows of a user's album list: cover (the url prefix joined with the album's cover
 * path), name (the parsers put it in artist, the album id in title) and song count. In edit mode each row shows a check box that mirrors the album's
 * mark (LocalSong.isDownloaded, which the screens set when an album is picked); the arrow at the
 * end shows only while options are enabled.
 */
public class AlbumListAdapter extends BaseListAdapter<LocalSong> {

    private final ListView listView;
    private final SongItemCallback callback;
    private final String urlPrefix;
    private final int mode;
    private boolean editMode = false;
    private boolean optionEnabled = true;
    private boolean selectable = false;

    public AlbumListAdapter(Context context, ArrayList<LocalSong> albums, ListView listView,
                            SongItemCallback callback, String urlPrefix, int mode) {
        super(context, albums == null ? new ArrayList<LocalSong>() : albums, R.layout.album_list_item);
        this.listView = listView;
        this.callback = callback;
        this.urlPrefix = urlPrefix;
        this.mode = mode;
    }

    public void setData(ArrayList<LocalSong> albums) {
        this.items = albums == null ? new ArrayList<LocalSong>() : albums;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void setOptionEnabled(boolean optionEnabled) {
        this.optionEnabled = optionEnabled;
    }

    /** Rows can be picked (the check box shows) without the list being in edit mode. */
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    @Override
    public void bindView(ViewHolder holder, LocalSong album) {
        holder.setText(R.id.album_item_title, album.getArtist());
        holder.setText(R.id.album_item_count, String.valueOf(album.getSize()));
        String cover = album.getCoverUrl();
        if (cover != null && cover.length() > 0) {
            holder.loadImage(R.id.album_item_cover, urlPrefix != null && !cover.startsWith("http") ? urlPrefix + cover : cover);
        }
        CheckBox check = holder.getView(R.id.album_item_check);
        check.setVisibility(editMode || selectable ? View.VISIBLE : View.GONE);
        check.setChecked(album.isDownloaded());
        holder.getView(R.id.album_item_more).setVisibility(optionEnabled && !editMode ? View.VISIBLE : View.GONE);
        final int position = holder.getPosition();
        if (callback != null) {
            holder.getRootView().setOnClickListener(v -> callback.onRowClick(position));
            holder.getRootView().setOnLongClickListener(v -> {
                callback.onRowLongClick(position);
                return true;
            });
        }
    }
}
