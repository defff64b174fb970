/*
 * Shows up to three ranked songs in a RecyclerView, each row with a cover, text fields and two tap
 * areas that load the whole list into the player. Every row holder registers itself with
 * NotifyManager so that player state changes reach PLAYER_STATE_CHANGED_NOTIFICATION, which posts
 * to the main thread and switches the music button between play and stop drawables.
 * RankPagerAdapter gives each instance one page's songs through setSongs and then notifies it.
 */
package app.talent;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;

import java.util.ArrayList;

import api.NotifyManager;

import app.image.ImageLoader;

import app.model5.SongRequest;

import app.overlay.PlayerManager;

import app.talent.model.Song;

import app.util2.DataCacheUtil;

public class RankListAdapter extends RecyclerView.Adapter {
	private Context context;
	private Activity activity;
	private ArrayList<Song> songs = null;

	public RankListAdapter(Context context) {
		this.context = context;
		activity = ((Activity) context);
	}

	private void loadCover(ImageView imageView, final String url){
		DataCacheUtil data = DataCacheUtil.INSTANCE;
		String iconUrl = data.getTalentPathByUrl(url);
		ImageLoader.loadWithPlaceholder(imageView, url, iconUrl, R.drawable.user_default_icon);
	}

	private void bindItem(final RankItemHolder itemHolder, final int position) {
		final Song song = songs.get(position);
		// The song is stored on the holder so a later state notification checks the button against
		// this row's song.
		itemHolder.song = song;
		if (song != null) {
			loadCover(itemHolder.coverView, song.getArtist());
			// The divider is hidden above the first row and shown on every other row. A recycled
			// holder needs this reset on each bind.
			if (position == 0) {
				itemHolder.dividerView.setVisibility(View.GONE);
			} else {
				itemHolder.dividerView.setVisibility(View.VISIBLE);
			}
			itemHolder.singerView.setText(song.getAlbum());
			itemHolder.titleView.setText(song.getCover());
			itemHolder.thumbsView.setText(song.getDuration() + "");
			itemHolder.playCountView.setText(song.getPlays() + "");
			// Null songs are skipped when the requests are built, so startIndex drops by one for
			// each null before the tapped row. For [A, null, C] and a tap on position 2, the
			// requests are [A, C] and playback starts at index 1, which is C.
			itemHolder.playLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ArrayList<SongRequest> reqs = new ArrayList<>();
					int startIndex = position;
					for (int i = 0; i < songs.size(); i++) {
						SongRequest req = new SongRequest();
						if (songs.get(i) != null) {
							req.setCoverPath(songs.get(i).getLyrics());
							req.setCoverUrl(songs.get(i).getAlbum());
							req.setName(songs.get(i).getTitle());
							req.setAlbum(songs.get(i).getCover());
							req.setLabel(songs.get(i).getArtist());
							reqs.add(req);
						} else if (i < position) {
							startIndex--;
						}
					}
					// The player's list is cleared before the new list is handed over.
					PlayerManager.getInstance().clearPlaylist();
					PlayerManager.getInstance().playSongListAt(activity, reqs, startIndex);
				}
			});
			// Sets the button for the newly bound song right away, instead of waiting for the next
			// state broadcast.
			itemHolder.PLAYER_STATE_CHANGED_NOTIFICATION();
			// Builds the same request list as the row tap, but starts it with playSongListInline.
			itemHolder.musicLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ArrayList<SongRequest> reqs = new ArrayList<SongRequest>();
					int startIndex = position;
					for (int i = 0; i < songs.size(); i++) {
						SongRequest req = new SongRequest();
						if (songs.get(i) != null) {
							req.setCoverPath(songs.get(i).getLyrics());
							req.setCoverUrl(songs.get(i).getAlbum());
							req.setName(songs.get(i).getTitle());
							req.setAlbum(songs.get(i).getCover());
							req.setLabel(songs.get(i).getArtist());
							reqs.add(req);
						} else if (i < position) {
							startIndex--;
						}
					}
					PlayerManager.getInstance().clearPlaylist();
					PlayerManager.getInstance().playSongListInline(activity, reqs, startIndex);
				}
			});
		}
	}

	public class RankItemHolder extends RecyclerView.ViewHolder {
		Song song;
		ImageView coverView;
		TextView titleView;
		RelativeLayout playLayout;
		RelativeLayout musicLayout;
		ImageView dividerView;
		ImageView musicButton;
		TextView singerView, playCountView, thumbsView;

		public RankItemHolder(View view) {
			super(view);
			coverView = (ImageView) view.findViewById(R.id.imageBg);
			titleView = (TextView) view.findViewById(R.id.songNameTv);
			playLayout = (RelativeLayout) view.findViewById(R.id.rootLayout);
			musicLayout = (RelativeLayout) view.findViewById(R.id.musicConLayout);
			dividerView = (ImageView) view.findViewById(R.id.dividLine);
			musicButton = (ImageView) view.findViewById(R.id.musicConBtn);
			singerView = (TextView) view.findViewById(R.id.singerNameTv);
			playCountView = (TextView) view.findViewById(R.id.playVolume);
			thumbsView = (TextView) view.findViewById(R.id.thumbsNum);

			// The listener method is invoked by its name
			NotifyManager.getInstance().addListener(this, "PLAYER_STATE_CHANGED_NOTIFICATION", PlayerManager.STATE_CHANGED_ACTION);
		}

		/**
		 * The button shows the stop drawable only when the player's current song has the same name
		 * as this row's title and the play state is 2. Every other case, including no current
		 * song, shows play.
		 */
		private void updateButtonState(ImageView button, final String name) {
			SongRequest current = PlayerManager.getInstance().getCurrentSong();
			if (current != null && name != null) {
				if (name.equals(current.getName())) {
					if (PlayerManager.getInstance().getPlayState() == 2) {
						button.setBackgroundResource(R.drawable.music_button_stop);
					}
					else {
						button.setBackgroundResource(R.drawable.music_button_play);
					}
				}
				else {
					button.setBackgroundResource(R.drawable.music_button_play);
				}
			}
			else {
				button.setBackgroundResource(R.drawable.music_button_play);
			}
		}

		/**
		 * Nothing happens until a song with a title is bound. The drawable change is posted to the
		 * main thread.
		 */
		public void PLAYER_STATE_CHANGED_NOTIFICATION() {
			if (song != null && song.getTitle() != null && musicButton != null) {
				HeroApplication.postToMainThread(new Runnable() {
					@Override
					public void run() {
						updateButtonState(musicButton, song.getTitle());
					}
				});
			}
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Every row uses RankItemHolder, since onCreateViewHolder creates no other type. An empty
		// list binds nothing.
		RankItemHolder itemHolder = (RankItemHolder) holder;
		if (songs != null && songs.size() > 0) {
			bindItem(itemHolder, position);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.talent_pet_rank_item_layout, parent, false);
		return new RankItemHolder(view);
	}

	@Override
	public int getItemCount() {
		if (songs == null) return 0;
		// Returns at most three rows, matching the three songs per page that RankPagerAdapter puts
		// into each list.
		return songs.size() <= 3 ? songs.size() : 3;
	}

	public void setSongs(ArrayList<Song> songs) {
		// Keeps the caller's list and does not notify the RecyclerView.
		this.songs = songs;
	}
}
