/*
 * Lists RankedItem songs in a ListView with a cover, a title, a time and a count line whose
 * wording depends on chorusType. A cover with a relative URL is resolved against the configured
 * icon base before loading, and it is cached under a path built from the item's thumbnail name.
 * notifyDataSetChanged moves itself to the main thread when it is called elsewhere.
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
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;

import app.image.ImageLoader;
import app.model.RankedItem;
import app.net.UrlConfig;
import app.util2.AppUtils;
import app.util2.DataCacheUtil;

import java.util.List;

public class ChorusOfMyPartAdapter extends BaseAdapter {
	
	private List<RankedItem> items;
	private Context context;
	private ListView listView;
	/**
	 * 3 selects the "with … chorus_name" wording built from the play count; any other value,
	 * including the default -1, shows the position followed by chorus_num.
	 */
	public int chorusType=-1;

	public ChorusOfMyPartAdapter(List<RankedItem> records, Context ctx, ListView lv){
		items = records;
		context = ctx;
		listView = lv;
	}

	public class ChorusOfMyPartHolder{
		ImageView cover = null;
		TextView titleText = null;
		TextView totalText = null;
		TextView timeText = null;
	}

	
	private void loadSongCover(int i, ImageView imageView){
		String src = items.get(i).getCoverUrl();
		// Example: a relative cover "a.png" becomes iconBase followed by "a.png"; absolute URLs
		// are used as they are.
		if( !UrlConfig.isAbsoluteUrl(src) ){
			src = UrlConfig.getInstance().iconBase+src;
		}		
		
		String cacheFile = items.get(i).getThumbnail();
		// The on-disk cache location comes from the item's thumbnail name, not from the URL.
		String cacheLocation = DataCacheUtil.INSTANCE.getDataDirPath(cacheFile);
		ImageLoader.loader.loadWithPlaceholder(imageView, src, cacheLocation, R.drawable.song_default_icon);	
	}
	
	@Override
	public int getCount() {
		// A null or empty list gives zero rows.
		if(items!=null && items.size()>0){
			return items.size();
		}else{
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ChorusOfMyPartHolder h = null;
		if(convertView != null){
			h = (ChorusOfMyPartHolder)convertView.getTag();
		}else{
			h = new ChorusOfMyPartHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.chorus_of_my_part_item, null);
			h.cover = (ImageView)convertView.findViewById(R.id.songIcon);
			h.titleText = (TextView)convertView.findViewById(R.id.songName);
			h.totalText = (TextView)convertView.findViewById(R.id.total);
			h.timeText = (TextView)convertView.findViewById(R.id.time);
			convertView.setTag(h);
		}
		
		loadSongCover(position, h.cover);
		h.titleText.setText(items.get(position).getLargeImage());
		if(chorusType==3){
			h.totalText.setText(AppUtils.getStringRes(R.string.with)+items.get(position).getPlayCount()+AppUtils.getStringRes(R.string.chorus_name));
		}else{
			h.totalText.setText(items.get(position).getPosition()+AppUtils.getStringRes(R.string.chorus_num));
		}
		h.timeText.setText(items.get(position).getPublishTime());

		return convertView;
	}
	
	@Override
    public void notifyDataSetChanged(){
        // From a background thread the refresh is posted to the main thread, where notifyChanged
        // calls the base method so this override is not re-entered.
        if(Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.notifyDataSetChanged();
        } else {
            HeroApplication.postToMainThread(() -> ChorusOfMyPartAdapter.this .notifyChanged());
        }
    }
	
	private void notifyChanged(){
        super.notifyDataSetChanged();
    }
	
	/**
	 * Replaces the list reference only; call notifyDataSetChanged afterwards to redraw.
	 */
	public void setItems(List<RankedItem> records){
		items = records;
	}
	
	public void onPositionChanged(int position){

	}

}
