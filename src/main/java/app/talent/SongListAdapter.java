/*
 * Drives a RecyclerView of song rows, with an optional header at position 0 and an optional footer
 * after the songs. getItemViewType maps each position to 0 (header), 2 (footer) or 1 (song);
 * onCreateViewHolder builds the matching holder, and onBindViewHolder fills only song rows. A tap
 * on a row or on its play control depends on the mode set through setMode. Mode 0 turns the whole
 * list into a SongRequest playlist and starts PlayerManager at the tapped song; mode 1 opens
 * AlbumDetailActivity for that song. Each song holder subscribes to player state changes and
 * updates its play button icon on the main thread.
 */
package app.talent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.hero.ui.R;
import com.app.hero.ui.R;
import com.app.hero.ui.album.song.AlbumDetailActivity;
import com.app.hero.ui.context.ActivityStackManager;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.webview.WebViewController;

import java.util.ArrayList;

import api.NotifyManager;

import app.image.ImageLoader;
import app.model5.SongRequest;
import app.overlay.PlayerManager;
import app.talent.model.Song;
import app.util2.DataCacheUtil;

public class SongListAdapter extends RecyclerView.Adapter {
    /**
     * Added to the item count, and checked by getItemViewType and isHeaderPosition to decide
     * whether position 0 is a header.
     */
    private int headerCount = 0;
    /**
     * Set to 1 by setFooterView and added once to getItemCount.
     */
    private int footerCount = 0;
    private View headerView = null;
    private View footerView = null;
    private ArrayList<Song> songs = null;
    private Context context;
    /**
     * 0 plays the list and 1 opens album details; any other value makes taps do nothing. It is set
     * together with sourceType through setMode.
     */
    private int mode;
    /**
     * When 0, a play action also stores the built playlist as PlayerManager's backup playlist.
     */
    private int sourceType;
    private Activity activity;
    private WebViewController activityHelper;

    public SongListAdapter(Context context) {
        this.context = context;
        // The context is cast to Activity, so passing a non-Activity context throws
        // ClassCastException here.
        activity = (Activity)context;
        activityHelper = new WebViewController(activity);
    }

    /**
     * Handles a tap on the row body. It must run only after setSongs, because it walks the songs
     * list directly.
     */
    private void handleItemClick(int position, View v) {
        if (mode == 0) {
            ArrayList<SongRequest> playlist = new ArrayList<>();
            int startIndex = position;
            // Null entries are left out of the playlist, and each null before the tapped position
            // moves the start index down by one so it still points at the tapped song. Example:
            // for songs [A, null, B, C] and a tap at 2 (B), the playlist is [A, B, C] and
            // startIndex is 1, which is B.
            for (int index = 0; index < songs.size(); index++) {
                SongRequest item = new SongRequest();
                if (songs.get(index) != null) {
                    item.setCoverPath(songs.get(index).getLyrics());
                    item.setCoverUrl(songs.get(index).getAlbum());
                    item.setName(songs.get(index).getTitle());
                    item.setArtistNameValue(songs.get(index).getCover());
                    item.setLabel(songs.get(index).getArtist());
                    playlist.add(item);
                } else if (index < position) {
                    startIndex--;
                }
            }
            // The backup playlist is stored only for sourceType 0; after that the current playlist
            // is cleared and the new one starts at startIndex.
            if (sourceType == 0) {
                PlayerManager.getInstance().setBackupPlaylist(playlist);
            }
            PlayerManager.getInstance().clearPlaylist();
            PlayerManager.getInstance().playSongListAt(activity, playlist, startIndex);
        } else if (mode == 1) {
            // No second album page is opened when AlbumDetailActivity is already the top activity.
            if (ActivityStackManager.getInstance().getTopActivity().getClass() != AlbumDetailActivity.class) {
                Song music = songs.get(position);
                // The song's title value is sent as albumId and its lyrics value as userId.
                String albumId = music.getTitle();
                String userId = music.getLyrics();
                Intent intent = new Intent(activity, AlbumDetailActivity.class);
                intent.putExtra("albumId", albumId);
                intent.putExtra("userId", userId);
                activity.startActivity(intent);
            }
        }
    }

    /**
     * Binds one song row. A null entry blanks every view and removes both click handlers, so a
     * recycled row does not keep another song's data or actions.
     */
    private void bindSongViewHolder(final SongViewHolder viewHolder, final int position) {
        Song song = songs.get(position);
        // Stored before the notification call below, because that call reads currentSong to choose
        // the button icon.
        viewHolder.currentSong = song;
        if (song != null) {
            String cachePath = DataCacheUtil.INSTANCE.getAppImagePath(song.getArtist());
            ImageLoader.loadWithPlaceholder(viewHolder.coverView, song.getArtist(), cachePath, R.drawable.user_default_icon);

            viewHolder.singerNameView.setText(song.getAlbum());
            viewHolder.songNameView.setText(song.getCover());
            viewHolder.thumbsView.setText(song.getDuration() + "");
            viewHolder.playVolumeView.setText(song.getPlays() + "");

            viewHolder.songRootLayout.setOnClickListener(v -> handleItemClick(position, v));
            // Called directly so the play button matches the player state right after binding,
            // without waiting for the next state-change broadcast.
            viewHolder.PLAYER_STATE_CHANGED_NOTIFICATION();
            // The play control builds the same playlist as a row tap but starts it with
            // playSongListInline. In mode 1 it also passes isPlay true to the album page.
            viewHolder.musicControlLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mode == 0) {
                        ArrayList<SongRequest> items = new ArrayList<>();
                        int startIndex = position;
                        for (int idx = 0; idx < songs.size(); idx++) {
                            SongRequest song = new SongRequest();
                            if (songs.get(idx) != null) {
                                song.setCoverPath(songs.get(idx).getLyrics());
                                song.setCoverUrl(songs.get(idx).getAlbum());
                                song.setName(songs.get(idx).getTitle());
                                song.setArtistNameValue(songs.get(idx).getCover());
                                song.setLabel(songs.get(idx).getArtist());
                                items.add(song);
                            } else if (idx < position) {
                                startIndex--;
                            }
                        }
                        if (sourceType == 0) {
                            PlayerManager.getInstance().setBackupPlaylist(items);
                        }
                        PlayerManager.getInstance().clearPlaylist();
                        PlayerManager.getInstance().playSongListInline(activity, items, startIndex);
                    } else if (mode == 1) {
                        if (ActivityStackManager.getInstance().getTopActivity().getClass() != AlbumDetailActivity.class) {
                            Song songItem = songs.get(position);
                            String albumKey = songItem.getTitle();
                            String artistKey = songItem.getLyrics();
                            Intent intent = new Intent(activity, AlbumDetailActivity.class);
                            intent.putExtra("albumId", albumKey);
                            intent.putExtra("userId", artistKey);
                            intent.putExtra("isPlay", true);
                            activity.startActivity(intent);
                        }
                    }
                }
            });
        } else {
            viewHolder.coverView.setImageDrawable(null);
            viewHolder.singerNameView.setText("");
            viewHolder.songNameView.setText("");
            viewHolder.thumbsView.setText("");
            viewHolder.playVolumeView.setText("");
            viewHolder.songRootLayout.setOnClickListener(null);
            viewHolder.musicControlLayout.setOnClickListener(null);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Types 0 and 2 reuse the header or footer view if one was supplied, and otherwise inflate
        // a default layout. Any type other than 0 or 1 produces a footer.
        if (viewType == 0) {
            if (headerView != null) {
                return new HeaderViewHolder(headerView);
            }
            // Inflating with the parent but attachToRoot false gives the row the right layout
            // params while leaving attachment to the RecyclerView.
            View header = LayoutInflater.from(context).inflate(R.layout.head_for_recyclerview, parent, false);
            return new HeaderViewHolder(header);
        } else if (viewType == 1) {
            View content = LayoutInflater.from(context).inflate(R.layout.home_item_for_recycler_view, parent, false);
            return new SongViewHolder(content);
        } else {
            if (footerView != null) {
                return new FooterViewHolder(footerView);
            }
            View footer = LayoutInflater.from(context).inflate(R.layout.footer_more_view, parent, false);
            return new FooterViewHolder(footer);
        }
    }

    public void setFooterView(View footer) {
        // A null footer is ignored, so this method never sets footerCount back to 0.
        if (footer != null) {
            this.footerView = footer;
            footerCount = 1;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        if (holder instanceof HeaderViewHolder) {
            // The header needs no binding
        } else if (holder instanceof SongViewHolder) {
            SongViewHolder songHolder = (SongViewHolder) holder;
            // The row is left unbound when the list is missing or has no entry at pos; the
            // position is used directly as the list index.
            if (songs == null || songs.size() <= pos) {
                return;
            }
            bindSongViewHolder(songHolder, pos);
        } else {
            FooterViewHolder footerHolder = (FooterViewHolder) holder;
        }
    }

    /**
     * Rounds the list size down to an even number: 7 songs give 6, and 6 give 6, so with an odd
     * count the last song gets no row. A null or empty list gives 0.
     */
    public int getSongCount() {
        if (songs == null) {
            return 0;
        }
        int total = songs.size();
        if (total <= 0) {
            return 0;
        }
        return total % 2 == 0 ? total : total - 1;
    }

    public void setMode(int mode, int songMode) {
        this.mode = mode;
        sourceType = songMode;
    }

    @Override
    public int getItemCount() {
        int size = 0;
        size += headerCount;
        size += getSongCount();
        size += footerCount;
        return size;
    }

    @Override
    public int getItemViewType(int position) {
        // Example with headerCount 0, footerCount 1 and 7 songs: getSongCount is 6, positions 0 to
        // 5 are songs, position 6 is the footer, and getItemCount is 7.
        int songCount = getSongCount();
        if (headerCount != 0 && position == 0) {
            return 0;
        }
        if (footerCount != 0 && position == (songCount + headerCount)) {
            return 2;
        }
        return 1;
    }

    public View getHeaderView() {
        if (footerCount == 0 || footerView == null) {
            return null;
        }
        return footerView;
    }

    public boolean isFooterPosition(int position) {
        // Uses the same footer position rule as getItemViewType: the first position after the
        // header and the even-rounded songs.
        if (footerCount == 0 || position != (getSongCount() + headerCount)) {
            return false;
        }
        return true;
    }

    public boolean isHeaderPosition(int position) {
        if (headerCount == 0 || position != 0) {
            return false;
        }
        return true;
    }

    /**
     * Only replaces the list reference; the RecyclerView is not notified here.
     */
    public void setSongs(ArrayList<Song> list) {
        songs = list;
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Holds the views of one song row and the song bound to it, and reacts to player state
     * broadcasts for as long as it is registered.
     */
    public class SongViewHolder extends RecyclerView.ViewHolder {
        ImageView musicButton;
        RelativeLayout songRootLayout;
        RelativeLayout musicControlLayout;
        TextView songNameView;
        TextView singerNameView;
        Song currentSong;
        TextView thumbsView;
        TextView playVolumeView;
        ImageView coverView;

        public SongViewHolder(View view) {
            super(view);
            musicButton = (ImageView) view.findViewById(R.id.musicConBtn);
            songRootLayout = (RelativeLayout) view.findViewById(R.id.song_root_layout);
            musicControlLayout = (RelativeLayout) view.findViewById(R.id.musicConLayout);
            songNameView = (TextView) view.findViewById(R.id.songNameTv);
            singerNameView = (TextView) view.findViewById(R.id.singerNameTv);
            coverView = (ImageView) view.findViewById(R.id.imageBg);
            playVolumeView = (TextView) view.findViewById(R.id.playVolume);
            thumbsView = (TextView) view.findViewById(R.id.thumbsNum);
            // Registers this holder with NotifyManager for PlayerManager's state-changed action;
            // the string passed matches the method name below.
            NotifyManager.getInstance().addListener(this, "PLAYER_STATE_CHANGED_NOTIFICATION", PlayerManager.STATE_CHANGED_ACTION);
        }

        private void updateButtonIcon(ImageView button, String songName) {
            SongRequest activeSong = PlayerManager.getInstance().getCurrentSong();
            // Shows the stop icon only when the player's current song has the same name as this
            // row and the play state is 2. Every other case, including no current song, shows the
            // play icon.
            if (activeSong != null && songName != null && songName.equals(activeSong.getName())) {
                if (PlayerManager.getInstance().getPlayState() == 2) {
                    button.setBackgroundResource(R.drawable.music_button_stop);
                } else {
                    button.setBackgroundResource(R.drawable.music_button_play);
                }
            } else {
                button.setBackgroundResource(R.drawable.music_button_play);
            }
        }

        public void PLAYER_STATE_CHANGED_NOTIFICATION() {
            // The icon update is posted to the main thread because it changes a view.
            HeroApplication.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    // Matches rows by title: handleItemClick sets each SongRequest name from
                    // getTitle, so the title is the value compared against the player's current
                    // song name.
                    if (currentSong != null && currentSong.getTitle() != null && musicButton != null) {
                        updateButtonIcon(musicButton, currentSong.getTitle());
                    }
                }
            });
        }
    }

    private class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View view) {
            super(view);
        }
    }
}
