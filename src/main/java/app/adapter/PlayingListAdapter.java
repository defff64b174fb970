/*
 * Supplies rows for a song queue ListView from a List<Object> passed in at construction. The
 * adapter keeps that reference, so later changes to the list show after notifyDataSetChanged.
 * getView creates or reuses a row holding a SongHolder, posts to the main thread a step that sets
 * the playing indicator according to playerController, hides the last two positions, and binds the
 * other SongRequest entries. Binding passes the indicator to ViewCallback, loads the cover, and
 * sends cover taps to ViewCallback.openPage.
 */
package app.adapter;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.image.ImageLoader;
import app.karaoke.playlist.SongQueueView;
import app.model5.SongRequest;
import app.playerbridge.ViewCallback;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.customview.MyCircleImageView;

import app.util2.DataCacheUtil;

import java.util.List;

public class PlayingListAdapter extends BaseAdapter {

    /**
     * Public and assigned from outside. While it is null, getView skips the posted indicator
     * update.
     */
    public SongQueueView playerController = null;

    private class SongHolder {
        View itemLayout = null;
        ImageView playingIndicator = null;
        MyCircleImageView headImageView = null;
        TextView nameView = null;
        TextView singerView = null;
    }

    private Activity activity;
    private ViewCallback listener = null;
    private List<Object> songs;
    private ListView listView;

    public PlayingListAdapter(Activity activity, List<Object> songs, ListView listView, ViewCallback listener) {
        this.activity = activity;
        this.songs = songs;
        this.listView = listView;
        this.listener = listener;
    }

    /**
     * Prefers a non-empty cover path. Otherwise it opens getCoverUrl, the same value shown as the
     * singer text.
     */
    private void openSong(SongRequest song, View v) {
        String coverPath = song.getCoverPath();
        if (coverPath != null && coverPath.length() > 0)
            listener.openPage(activity, coverPath);
        else
            listener.openPage(activity, song.getCoverUrl());
    }

    /**
     * The entry has already been checked to be a SongRequest by getView before this cast.
     */
    private void bindSongItem(final SongHolder holder, final int position) {
        final SongRequest song = (SongRequest) songs.get(position);
        if (listener != null) {
            listener.bindPlayingIndicator(holder.playingIndicator, song);
        }

        // The cover's local cache path and its remote URL both derive from getLabel.
        String coverLocalPath = DataCacheUtil.INSTANCE.getAppImagePath(song.getLabel());
        loadCover(position, holder.headImageView, coverLocalPath, song.getLabel());
        // Reassigned on every bind, so a recycled row opens the song it currently shows.
        holder.headImageView.setOnClickListener(view -> openSong(song, view));

        holder.nameView.setText(song.getAlbum());
        holder.singerView.setText(song.getCoverUrl());
    }

    @Override
    public int getCount() {
        return (songs == null) ? 0 : songs.size();
    }

    @Override
    public Object getItem(int arg0) {
        // Returns null instead of indexing while no list is attached.
        return (songs == null) ? null : songs.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final SongHolder holder;
        // Assumes every recycled view was built below and carries a SongHolder as its untagged
        // tag.
        if (convertView != null)
            holder = (SongHolder) convertView.getTag();
        else {
            holder = new SongHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.online_playing_list_item_layout, null);

            holder.itemLayout = convertView.findViewById(R.id.itemLayout);
            holder.playingIndicator = (ImageView) convertView.findViewById(R.id.playingImg);
            holder.headImageView = (MyCircleImageView) convertView.findViewById(R.id.headImg);
            holder.nameView = (TextView) convertView.findViewById(R.id.nameTv);
            holder.singerView = (TextView) convertView.findViewById(R.id.singerTv);

            convertView.setTag(holder);
        }

        if (playerController != null && activity != null) {
            // The runnable captures this row's holder and sets the indicator drawable on the main
            // thread.
            HeroApplication.postToMainThread(new Runnable() {

                @Override
                public void run() {
                    // While the controller is enabled, the anim_song_play0 drawable is used as-is;
                    // otherwise anim_song_play is cast to AnimationDrawable. The temporary
                    // ImageView only resolves the drawable, and nothing here starts the animation.
                    if (playerController.isEnabled()) {
                        ImageView imageview0 = new ImageView(activity);
                        imageview0.setBackgroundResource(R.drawable.anim_song_play0);
                        Drawable anim = imageview0.getBackground();
                        if (anim != null) {
                            holder.playingIndicator.setImageDrawable(anim);
                        }
                    } else {
                        ImageView imageview = new ImageView(activity);
                        imageview.setBackgroundResource(R.drawable.anim_song_play);
                        AnimationDrawable anim = (AnimationDrawable) imageview.getBackground();
                        if (anim != null) {
                            holder.playingIndicator.setImageDrawable(anim);
                        }
                    }
                }
            });
        }

        // the last two rows are kept as invisible placeholders
        if (position == (songs.size() - 1) || position == (songs.size() - 2))
            holder.itemLayout.setVisibility(View.INVISIBLE);
        else if (songs.get(position) instanceof SongRequest) {
            // Visibility is reset because a recycled row may have been one of the hidden last two.
            // With 5 songs, positions 3 and 4 are hidden and positions 0 to 2 are bound.
            holder.itemLayout.setVisibility(View.VISIBLE);
            bindSongItem(holder, position);
        }

        return convertView;
    }

    public void refresh() {
    }

    public void onPositionChanged(int position) {
    }

    /**
     * Follows the same pattern: notifies directly on the main looper's thread, and otherwise posts
     * the private helper, which calls the base implementation.
     */
    @Override
    public void notifyDataSetChanged() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.notifyDataSetChanged();
        } else {
            HeroApplication.postToMainThread(() -> notifyDataSetChangedInternal());
        }
    }

    private void notifyDataSetChangedInternal() {
        super.notifyDataSetChanged();
    }

    /**
     * Passes the default user icon as the placeholder for the cover.
     */
    private void loadCover(int position, ImageView imageView, String localPath, String iconUrl) {
        ImageLoader.loadWithPlaceholder(imageView,iconUrl,localPath,R.drawable.user_default_icon);
    }
}
