/*
 * Lists chorus records in a ListView, one row per Record, each showing a cover, a nickname, a sex
 * icon, a song name and a chorus total. Taps go to a ChorusHallListener: the cover reports the
 * record's artist, the listen area reports a listen key, and the chorus area reports the whole
 * record. Records are looked up by position when the tap happens, not when the row is bound.
 * notifyDataSetChanged forwards itself to the main thread when it is called from elsewhere.
 */
package app.chorus.adapter;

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

import java.util.List;

import app.image.ImageLoader;
import app.model.Record;
import app.ui.callback.ChorusHallListener;
import app.util2.AppUtils;
import app.util2.DataCacheUtil;

public class ChorusHallAdapter extends BaseAdapter {
	
	private List<Record> songs;
	private Context context;
	private ListView listView;
	/**
	 * When true, rows hide the listen area; the change takes effect only as rows are rebound.
	 */
	public boolean hideListen = false;
	private ChorusHallListener callback;

	public ChorusHallAdapter(List<Record> records, Context ctx, ListView lv,ChorusHallListener callback){
		songs = records;
		context = ctx;
		listView = lv;
		this.callback=callback;
	}

	public class ChorusHallHolder{
		ImageView cover = null;
		TextView nickText = null;
		ImageView sexImage = null;
		
		TextView songNameText = null;
		TextView totalText = null;

		RelativeLayout listenLayout = null;
		RelativeLayout chorusLayout = null;
	}

	
	private void onChorusItemClick(int i,View v){
		callback.onJoinChorus(songs.get(i));
	}
	
	private void loadCover(int i, ImageView imageView){
		// The cover URL comes from the record's lyric field, and it is cached under a path that
		// DataCacheUtil derives from that URL.
		String src = songs.get(i).lyric;

		String cacheFile = DataCacheUtil.INSTANCE.getAppImagePath(src);
		ImageLoader.loader.load(imageView, cacheFile, src, R.drawable.user_default_icon);	
	}
	
	@Override
	public int getCount() {
		// A null or empty list gives zero rows.
		if(songs!=null && songs.size()>0){
			return songs.size();
		}else{
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		return songs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	private void onListenClick(int position,View eve){
		// Example: a blank lyricFormat or "0" sends title instead; any other value sends
		// lyricFormat itself.
		if((songs.get(position).lyricFormat!=null) && (songs.get(position).lyricFormat.trim().length()>0)&&(!songs.get(position).lyricFormat.equals("0"))){
			callback.onListen(songs.get(position).lyricFormat);
		}else{
			callback.onListen(songs.get(position).title);
		}
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ChorusHallHolder h = null;
		// Only one layout is used, so any recycled view already carries a ChorusHallHolder tag.
		if(convertView != null){
			h = (ChorusHallHolder)convertView.getTag();
		}else{
			h = new ChorusHallHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.chorus_hall_list_item, null);
			h.cover = (ImageView)convertView.findViewById(R.id.songIcon);
			h.nickText = (TextView)convertView.findViewById(R.id.nickName);
			h.songNameText = (TextView)convertView.findViewById(R.id.songName);
			h.sexImage = (ImageView)convertView.findViewById(R.id.sexIcon);
			h.totalText = (TextView)convertView.findViewById(R.id.total);
			h.chorusLayout = (RelativeLayout)convertView.findViewById(R.id.chorusSongLayout);
			h.listenLayout = (RelativeLayout)convertView.findViewById(R.id.listenSongLayout);
			convertView.setTag(h);
		}
		
		loadCover(position, h.cover);
		h.nickText.setText(songs.get(position).cover);
		// "0" picks the boy icon; any other value picks the girl icon.
		if(songs.get(position).url.equals("0")){
			h.sexImage.setImageResource(R.drawable.sex_boy);//0为男，1为女
		}else{
			h.sexImage.setImageResource(R.drawable.sex_girl);//0为男，1为女
		}
		h.songNameText.setText(songs.get(position).lyricUrl);
		// The total is the duration number followed by the chorus_num string.
		h.totalText.setText(songs.get(position).duration+AppUtils.getStringRes(R.string.chorus_num));
		h.cover.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				String identify=songs.get(position).artist;
				callback.onUserClick(v,identify);
			}
		});
		
		if(hideListen){
    		h.listenLayout.setVisibility(View.GONE);
		}else{
			h.listenLayout.setVisibility(View.VISIBLE);
			h.listenLayout.setOnClickListener(v->this.onListenClick(position, v));
		}
		h.chorusLayout.setOnClickListener(v -> ChorusHallAdapter.this.onChorusItemClick(position, v));
		return convertView;
	}
	
	@Override
    public void notifyDataSetChanged(){
        // From a background thread the refresh is posted to the main thread, where notifyChanged
        // calls the base method so this override is not re-entered.
        if(Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.notifyDataSetChanged();
        } else {
            HeroApplication.postToMainThread(() -> ChorusHallAdapter.this .notifyChanged());
        }
    }
	
	private void notifyChanged(){
        super.notifyDataSetChanged();
    }

	/**
	 * Swaps the list reference only; a notifyDataSetChanged call is needed to redraw.
	 */
	public void setSongs(List<Record> records){
		songs = records;
	}
	
	public void onPositionChanged(int position){

	}
}
