/*
 * Serves one of three lists through a single adapter. mode decides which list getCount, getItem,
 * icon loading and binding read from. All modes share one row layout and ViewHolder, and each bind
 * method sets texts, icons, visibility and click handlers for the fields it uses. Rank rows get a
 * 1-based rank number and two digit icons from the level string; upload rows route taps on line3
 * to onSongClick; my-song rows clear that tap. The setters replace mode or a list without
 * refreshing, so callers follow with notifyDataSetChanged, which is posted to the main thread when
 * called elsewhere.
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
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;

import java.util.ArrayList;

import app.image.ImageLoader;
import app.talent.model.RankCard;
import app.talent.model.TalentCard;
import app.talent.model.TopSongCard;
import app.util2.DataCacheUtil;

public class TalentListAdapter extends BaseAdapter {

	private class ViewHolder
	{
		ImageView songIcon, sexIcon;
		ImageView levelIcon1,levelIcon2;
		TextView rankNumber, titleView, line0, line1, line2, line3, line4;
	}
	private Context context;
	private RankItemListener listener;
	
	// 1: bangItems, 2: uploadItems, 3: mySongs
	private int mode;
	private ListView listView;
	private ArrayList<TopSongCard> bangItems = null;
	private ArrayList<TalentCard> uploadItems = null;
	private ArrayList<RankCard> mySongs = null;

	public TalentListAdapter(Context context, ListView listView, RankItemListener listener, int mode) {
		this.context = context;
		this.listView = listView;
		this.listener = listener;
		this.mode = mode;
	}
	
	/**
	 * Upload rows: the subtitle is the title, line0 and line2 are hidden, line1 and line3 hold
	 * descriptions, and the rank number, line4 and both level icons are cleared so recycled rank
	 * rows show none.
	 */
	private void bindUploadItem(ViewHolder holder, final int position) {
		
		loadSongIcon(holder.songIcon, position);
		
		holder.titleView.setText(uploadItems.get(position).getSubtitle());
		
		// 性别icon
		if ("0".equals(uploadItems.get(position).getCover())) 
			holder.sexIcon.setImageResource(R.drawable.talent_m_ico);
		else 
			holder.sexIcon.setImageResource(R.drawable.talent_f_ico);
		
		holder.line0.setVisibility(View.GONE);
		holder.line1.setText(uploadItems.get(position).describeNewPeople());
		holder.line2.setVisibility(View.GONE);
		holder.line3.setText(uploadItems.get(position).describeTopSong());
		holder.rankNumber.setText("");
		holder.line4.setText("");
		holder.levelIcon1.setImageDrawable(null);
		holder.levelIcon2.setImageDrawable(null);
		
		holder.line3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is checked at tap time and receives the position captured when the
				// row was bound.
				if (TalentListAdapter.this.listener != null)
					TalentListAdapter.this.listener.onSongClick(position);
			}
		});
	}

	/**
	 * My-song rows use the same layout as upload rows but a different pair of sex drawables and
	 * the rank-rise text on line3.
	 */
	private void bindMySongItem(ViewHolder holder, int position) {
		
		loadSongIcon(holder.songIcon, position);
		
		holder.titleView.setText(mySongs.get(position).getArtist());
		
		// 性别icon
		if ("0".equals(mySongs.get(position).getCover()))
			holder.sexIcon.setImageResource(R.drawable.sex_boy);
		else 
			holder.sexIcon.setImageResource(R.drawable.sex_girl);
		
		holder.line0.setVisibility(View.GONE);
		holder.line1.setText(mySongs.get(position).describeNewPeople());
		holder.line2.setVisibility(View.GONE);
		holder.line3.setText(mySongs.get(position).describeRankRise());
		// Removes the tap handler an upload binding may have left on a recycled row, and makes
		// line3 non-clickable.
		holder.line3.setOnClickListener(null);
		holder.line3.setClickable(false);
		holder.rankNumber.setText("");
		holder.line4.setText("");
		holder.levelIcon1.setImageDrawable(null);
		holder.levelIcon2.setImageDrawable(null);
	}

	private void bindBangItem(ViewHolder holder, int position) {
		
		loadSongIcon(holder.songIcon, position);

		// 榜单标号
		holder.rankNumber.setText("" + (position + 1));
		
		holder.titleView.setText(bangItems.get(position).getSubtitle());
		
		// 性别icon
		if ("0".equals(bangItems.get(position).getCover())) 
			holder.sexIcon.setImageResource(R.drawable.talent_m_ico);
		else 
			holder.sexIcon.setImageResource(R.drawable.talent_f_ico);
		
		holder.line0.setVisibility(View.GONE);
		holder.line1.setVisibility(View.VISIBLE);
		holder.line3.setVisibility(View.VISIBLE);
		holder.line3.setOnClickListener(null);
		holder.line3.setClickable(false);
		holder.line1.setText(bangItems.get(position).describeNewPeopleSong());
		// The date is shown after a leading space.
		holder.line3.setText(" " + bangItems.get(position).getDate());
		holder.line4.setText(bangItems.get(position).describeNewPeopleRank());

		bindLevelIcons(holder, position);
	}

	/**
	 * Picks the icon URL per mode: the artist for modes 1 and 2, the subtitle for mode 3; any
	 * other mode passes a null URL, leaving the default user icon.
	 */
	private void loadSongIcon(ImageView songIcon, int position) {
		String url = null;
		switch (mode) {
		case 1:
			url = bangItems.get(position).getArtist();
			break;
		case 2:
			url = uploadItems.get(position).getArtist();
			break;
		case 3:
			// 我的歌曲
			url = mySongs.get(position).getSubtitle();
			break;
		}

		ImageLoader.loadWithPlaceholder(songIcon, url, DataCacheUtil.INSTANCE.getAppImagePath(url), R.drawable.user_default_icon);
	}

	/**
	 * Turns the level string into two digit icons. One character is padded with a leading zero
	 * icon, e.g. "7" gives level_0 then level_7. Otherwise the first two characters are used, e.g.
	 * "12" gives level_1 then level_2, and any further characters are ignored.
	 */
	private void bindLevelIcons(ViewHolder holder, int position) {
		String level = bangItems.get(position).getTopSong();
		int level1;
		int level2;

		if (level.length() == 1) {
			level1 = R.drawable.talent_level_0;
			level2 = levelDrawable(level.charAt(0));
		} else {
			level1 = levelDrawable(level.charAt(0));
			level2 = levelDrawable(level.charAt(1));
		}
		
		holder.levelIcon1.setImageResource(level1);
		holder.levelIcon2.setImageResource(level2);
	}

	@Override
	public int getCount() {
		// A null list for the current mode, or an unknown mode, yields zero rows.
		switch (mode) {
		case 1:
			return bangItems != null ? bangItems.size() : 0;
		case 2:
			return uploadItems != null ? uploadItems.size() : 0;
		case 3:
			return mySongs != null ? mySongs.size() : 0;
		}
		return 0;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		// Modes 2 and 3 return null when their list is null; unknown modes return null.
		switch (mode) {
		case 1:
			return bangItems.get(position);
		case 2:
			return uploadItems != null ? uploadItems.get(position) : null;
		case 3:
			return mySongs != null ? mySongs.get(position) : null;
		}
		return null;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			// One layout serves all three modes, so every binder must reset what another mode may
			// have set on a recycled row.
			convertView = LayoutInflater.from(context).inflate(R.layout.talent_more_bang_list_item2, null);
			
			holder.rankNumber = (TextView) convertView.findViewById(R.id.rankNumble);
			holder.songIcon = (ImageView) convertView.findViewById(R.id.songIcon);
			holder.titleView = (TextView) convertView.findViewById(R.id.title);
			holder.sexIcon = (ImageView) convertView.findViewById(R.id.sexIcon);
			holder.line0 = (TextView)convertView.findViewById(R.id.line0);
			holder.line1 = (TextView) convertView.findViewById(R.id.line1);
			holder.line2 = (TextView) convertView.findViewById(R.id.line2);
			holder.line3 = (TextView)convertView.findViewById(R.id.line3);
			holder.line4 = (TextView)convertView.findViewById(R.id.line4);
			holder.levelIcon1 = (ImageView) convertView.findViewById(R.id.ImageView01);
			holder.levelIcon2 = (ImageView) convertView.findViewById(R.id.imageView2);
			
			convertView.setTag(holder);
		}

		// mode is read on every bind, so after setMode a recycled row is rebound with the new
		// mode's binder.
		switch (mode) {
		case 1:
			bindBangItem(holder, position);
			break;
		case 2:
			bindUploadItem(holder, position);
			break;
		case 3:
			bindMySongItem(holder, position);
			break;
		}
		
		return convertView;
	}

	@Override
	public void notifyDataSetChanged() {
		if (Thread.currentThread() == Looper.getMainLooper().getThread())
			super.notifyDataSetChanged();
		else {
			HeroApplication.postToMainThread(() -> {
				TalentListAdapter.this.superNotifyDataSetChanged();
			});
		}
	}
	
	/**
	 * Maps a digit character to its level drawable, e.g. '5' gives level_5; any non-digit falls
	 * back to level_0.
	 */
	private int levelDrawable(char l) {
		switch (l) {
		case '0':
			return R.drawable.talent_level_0;
		case '1':
			return R.drawable.talent_level_1;
		case '2':
			return R.drawable.talent_level_2;
		case '3':
			return R.drawable.talent_level_3;
		case '4':
			return R.drawable.talent_level_4;
		case '5':
			return R.drawable.talent_level_5;
		case '6':
			return R.drawable.talent_level_6;
		case '7':
			return R.drawable.talent_level_7;
		case '8':
			return R.drawable.talent_level_8;
		case '9':
			return R.drawable.talent_level_9;
		}
		return R.drawable.talent_level_0;
	}
	
	private void superNotifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	
	/**
	 * Does not refresh; rows switch to the new mode's list only after notifyDataSetChanged, and
	 * that list must be set for the new mode.
	 */
	public void setMode(int mode) { 
		this.mode = mode; 
	}
	
	/**
	 * Like the other list setters, this only stores the reference; call notifyDataSetChanged to
	 * redraw.
	 */
	public void setUploadItems(ArrayList<TalentCard> uploadItems) {
		this.uploadItems = uploadItems;
	}

	public void setMySongs(ArrayList<RankCard> mySongs) { 
		this.mySongs = mySongs; 
	}
	
	public void setBangItems(ArrayList<TopSongCard> bangItems) { 
		this.bangItems = bangItems; 
	}
}
