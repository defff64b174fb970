/*
 * Builds the cells of a horizontal row of songs in the getCount/getView style of a list adapter,
 * reusing inflated cells through a ViewHolder kept in the view's tag. Each cell's width is set
 * from the screen width and its title shows the entry's song id. Its icon is either a bundled
 * drawable chosen from a fixed set of labels or an image loaded from the entry's title value.
 */
package app.talent;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.ScreenAdapter;

import app.emoji.bean.SongRank;

import app.image.ImageLoader;

import app.util2.DataCacheUtil;

import java.util.ArrayList;

public class HorizontalSongAdapter {
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<SongRank> songs = null;
	public boolean compact = false;
	public boolean threeColumns = false;

	public HorizontalSongAdapter(Context con, ArrayList<SongRank> list) {
		context = con;
		inflater = LayoutInflater.from(context);
		songs = list;
	}

	private class ViewHolder {
		LinearLayout rootLayout = null;
		ImageView iconView = null;
		ImageView newTagView = null;
		TextView titleView = null;
		TextView numTagView = null;
	}

	/**
	 * The raw value and its getTalentPathByUrl form are both passed to the loader. user_default_icon is
	 * shown as the placeholder.
	 */
	private void loadIcon(ViewHolder holder, final String url) {
		// The raw title value and the path DataCacheUtil maps it to are both handed to the loader.
		DataCacheUtil data=DataCacheUtil.INSTANCE;
		String iconUrl = data.getTalentPathByUrl(url);
		ImageLoader.loadWithPlaceholder(holder.iconView, url, iconUrl, R.drawable.user_default_icon);
	}

	public int getCount() {
		return songs == null ? 0 : songs.size();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View itemView = null;

		// A new cell is inflated and its views are looked up once. A recycled convertView carries
		// its holder in the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			itemView = inflater.inflate(R.layout.my_horizontal_adapter1_item, null);
			holder.rootLayout = (LinearLayout) itemView.findViewById(R.id.root_layout);
			holder.iconView = (ImageView) itemView.findViewById(R.id.iconView);
			holder.newTagView = (ImageView) itemView.findViewById(R.id.newTagView);
			holder.titleView = (TextView) itemView.findViewById(R.id.titleView);
			holder.numTagView = (TextView) itemView.findViewById(R.id.numTagView);
			itemView.setTag(holder);
		} else {
			itemView = convertView;
			holder = (ViewHolder) convertView.getTag();
		}

		// The width is recomputed on every call so recycled cells follow the current threeColumns
		// flag. On a 1080-pixel screen, three columns give (int)(1080 / 1.2) / 3 = 900 / 3 = 300
		// pixels, and the default gives 1080 / 5 = 216.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.rootLayout.getLayoutParams();
		if (threeColumns) {
			layoutParams.width = (int) ((float) ScreenAdapter.screenWidth
					/ 1.2F) / 3;
		}
		else {
			layoutParams.width = ScreenAdapter.screenWidth / 5;
		}
		holder.rootLayout.setLayoutParams(layoutParams);

		// The first entry's id picks the mode. When it equals the first fixed label, ids that
		// match a fixed label get a bundled drawable and any other id loads its title value.
		// Otherwise every icon is loaded from its title value.
		if(songs.get(0).getSongId().equals("已点唱"))
		{
			if(songs.get(position).getSongId().equals("已点唱"))
			{
				holder.iconView.setImageResource(R.drawable.downloadsing);
			}else if(songs.get(position).getSongId().equals("歌星点歌"))
			{
				holder.iconView.setImageResource(R.drawable.sing_icon_star);
			}else if(songs.get(position).getSongId().equals("手机伴奏"))
			{
				holder.iconView.setImageResource(R.drawable.sing_icon_accompaniment);
			}else if(songs.get(position).getSongId().equals("一起合唱"))
			{
				holder.iconView.setImageResource(R.drawable.sing_icon_chorus);
			}else if(songs.get(position).getSongId().equals("清唱歌曲"))
			{
				holder.iconView.setImageResource(R.drawable.sing_icon_withoutmusic);
			}else
			{
				loadIcon(holder, songs.get(position).getTitle());
			}
		}else {
			loadIcon(holder, songs.get(position).getTitle());
		}

		// The label always comes from the song id, whatever the icon source.
		holder.titleView.setText(songs.get(position).getSongId());
		return itemView;
	}

}
