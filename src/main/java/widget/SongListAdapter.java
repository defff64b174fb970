package widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.hero.ui.R;

import java.util.List;

import app.order.Item;

/**
 * The songs of an album being made: each row shows the song and its singer, a handle to drag it
 * to another place and a button that takes it out of the album.
 */
public class SongListAdapter extends DragListAdapter {

    /** Told the position of a song whose remove button was tapped. */
    public interface SongRemoveListener {
        void onSongRemoved(int position);
    }

    private final Context context;
    private final List<Item> songs;
    private final SongRemoveListener listener;

    public SongListAdapter(Context context, List<Item> songs, SongRemoveListener listener) {
        this.context = context;
        this.songs = songs;
        this.listener = listener;
    }

    @Override
    public void exchange(int from, int to) {
        Item moved = songs.remove(from);
        songs.add(to, moved);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return songs != null ? songs.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return songs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.make_album_song_item, parent, false);
        }
        Item item = songs.get(position);
        ((TextView) convertView.findViewById(R.id.make_album_song_name)).setText(item.getProductName());
        ((TextView) convertView.findViewById(R.id.make_album_song_singer)).setText(item.getBrand());
        convertView.findViewById(R.id.make_album_song_remove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSongRemoved(position);
                }
            }
        });
        convertView.setVisibility(position == hiddenPosition ? View.INVISIBLE : View.VISIBLE);
        return convertView;
    }
}
