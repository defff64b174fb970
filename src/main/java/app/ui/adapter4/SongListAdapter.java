/*
 * Binds a list of SongDraft objects into rows whose layout depends on mode, filling an icon, a
 * title, an album line, a lyrics line and a score label. Chorus drafts (version 2 or 3) get a
 * suffixed title and no score; other drafts show a score only when not ready. Taps on the icon and
 * on the row go to a RankItemListener with the row position. setSongs only swaps the list
 * reference; the list redraws after notifyDataSetChanged, which off the main thread is posted
 * there.
 */
package app.ui.adapter4;

import app.listener.RankItemListener;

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

import java.util.ArrayList;

import app.talent.model.SongDraft;
import app.util2.AppUtils;
import app.util2.DataCacheUtil;

import app.image.ImageLoader;

public class SongListAdapter extends BaseAdapter {
	
	private class ViewHolder {		
		ImageView iconView;
		TextView titleView, singerView, timeView, scoreView;
		RelativeLayout songLayout;
	}
	private Context context;
	private ListView listView;
	/**
	 * Read only when a new row view is inflated; 1 selects the my-song layout and 2 the
	 * upload-rank layout, and these are the only values handled.
	 */
	private int mode;
	private RankItemListener listener;
	
	private ArrayList<SongDraft> songs;

	public SongListAdapter(Context context, int mode, ArrayList<SongDraft> songs, ListView listView, RankItemListener listener) {
		this.context = context;
		this.mode = mode;
		this.listView = listView;
		this.songs = songs;
		this.listener = listener;
	}
	
	@Override
	public int getCount() {
		// A null list shows as an empty list rather than failing.
		return (songs != null ? songs.size() : 0);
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			
			switch (mode) {
			case 1:
				convertView = LayoutInflater.from(context).inflate(R.layout.talent_my_song_list_item, null);
				break;
			case 2:
				convertView = LayoutInflater.from(context).inflate(R.layout.talent_top_upload_bang_list_item, null);
				break;
			}

			// Both layouts are looked up with the same ids, so each must contain all six views.
			holder.iconView = (ImageView) convertView.findViewById(R.id.songIcon);
			holder.titleView = (TextView) convertView.findViewById(R.id.title);
			holder.singerView = (TextView) convertView.findViewById(R.id.singer);
			holder.timeView = (TextView) convertView.findViewById(R.id.time);
			holder.scoreView = (TextView) convertView.findViewById(R.id.score);
			holder.songLayout = (RelativeLayout) convertView.findViewById(R.id.songLayout);
			
			convertView.setTag(holder);
		}
		// The draft's description is used both as the image address and to derive its local cache
		// path; the default user icon shows until the image loads.
		ImageLoader.loadWithPlaceholder(holder.iconView, songs.get(position).getDescription(), DataCacheUtil.INSTANCE.getAppImagePath(songs.get(position).getDescription()), R.drawable.user_default_icon);

		if (songs.get(position).getVersion() == 2 || songs.get(position).getVersion() == 3) {
			// 合唱
			holder.titleView.setText(songs.get(position).getArtist() + AppUtils.getStringRes(R.string.chorus));
			// Cleared explicitly because a recycled row may still show the score of a previous
			// non-chorus draft.
			holder.scoreView.setText("");
		} else {
			// The title is the artist. Ready drafts show no score; otherwise the score is the
			// genre plus the score suffix.
			if (songs.get(position).isReady()) {
				holder.titleView.setText(songs.get(position).getArtist());
				holder.scoreView.setText("");
			} else {
				holder.titleView.setText(songs.get(position).getArtist());
				holder.scoreView.setText(songs.get(position).getGenre() + AppUtils.getStringRes(R.string.score));
			}
		}
		
		// The album goes into the singer view and the lyrics into the time view.
		holder.singerView.setText(songs.get(position).getAlbum());
		holder.timeView.setText(songs.get(position).getLyrics());
		// Listeners are attached only if a listener exists at bind time. Tapping the icon sends
		// onUserClick and tapping the row sends onSongClick, both with this position.
		if (listener != null)
			holder.iconView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// position is captured at bind time; when a recycled view is rebound its
					// listeners are replaced, so a click reports the position currently shown.
					if (SongListAdapter.this.listener != null)
						SongListAdapter.this.listener.onUserClick(position);			
				}
			});
		if (listener != null)
			holder.songLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (SongListAdapter.this.listener != null)
						SongListAdapter.this.listener.onSongClick(position);		
				}
			});
		
		return convertView;
	}

	@Override
	public void notifyDataSetChanged() {
		// Comparing against the main looper's thread decides whether the refresh can run now or
		// must be posted.
		if (Thread.currentThread() == Looper.getMainLooper().getThread())
			super.notifyDataSetChanged();
		else {
			HeroApplication.postToMainThread(() -> {
				SongListAdapter.this.superNotifyDataSetChanged();
			});
		}
	}
	
	private void superNotifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	/**
	 * Does not refresh the list; call notifyDataSetChanged afterwards so getCount and getView see
	 * the new list.
	 */
	public void setSongs(ArrayList<SongDraft> songs) {
		this.songs = songs;
	}
}
