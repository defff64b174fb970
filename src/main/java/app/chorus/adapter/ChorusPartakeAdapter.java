/*
 * Fills a GridView with participants, each cell showing an avatar loaded from the item's label and
 * a name taken from its imageUrl. Avatars are sized once to a sixth of the screen width.
 * notifyDataSetChanged is moved to the main thread when it is called elsewhere.
 */
package app.chorus.adapter;

import android.content.Context;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.context.ScreenAdapter;

import app.image.ImageLoader;
import app.model.RankedItem;
import app.util2.DataCacheUtil;

import java.util.List;

public class ChorusPartakeAdapter extends BaseAdapter {
	
	private List<RankedItem> items;
	private Context context;
	private GridView gridView;
	
	/**
	 * Computed once when the class loads, so a screen width of 1080 gives 180-pixel avatars, and
	 * later changes to screenWidth are not seen.
	 */
	private final static int coverSize = ScreenAdapter.screenWidth / 6;

	public ChorusPartakeAdapter(List<RankedItem> records, Context ctx, GridView grid){
		items = records;
		context = ctx;
		gridView = grid;
	}

	public class ChorusPartakeHolder{
		ImageView avatar = null;
		TextView nameText = null;
	}


	@Override
	public int getCount() {
		// A null or empty list gives zero cells.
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
		ChorusPartakeHolder h = null;
		if(convertView != null){
			h = (ChorusPartakeHolder)convertView.getTag();
		}else{
			h = new ChorusPartakeHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.chorus_details_partake_item, null);
			h.avatar = (ImageView)convertView.findViewById(R.id.ivUserHead);
			h.nameText = (TextView)convertView.findViewById(R.id.tvUserName);
			// Sizes are set only when a cell is inflated, and recycled cells keep them.
			h.avatar.getLayoutParams().width = coverSize;
			h.avatar.getLayoutParams().height = coverSize;
			convertView.setTag(h);
		}
		
		String src = items.get(position).getLabel();
		String cacheFile = DataCacheUtil.INSTANCE.getAppImagePath(src);
		ImageLoader.loadWithPlaceholder(h.avatar, src, cacheFile, R.drawable.user_default_icon);
		h.nameText.setText(items.get(position).getImageUrl());

		return convertView;
	}
	
	@Override
    public void notifyDataSetChanged(){
        // From a background thread the refresh is posted to the main thread, where notifyChanged
        // calls the base method so this override is not re-entered.
        if(Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.notifyDataSetChanged();
        } else {
            HeroApplication.postToMainThread(() -> ChorusPartakeAdapter.this .notifyChanged());
        }
    }
	
	private void notifyChanged(){
        super.notifyDataSetChanged();
    }
}
