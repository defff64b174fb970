/*
 * Fills a photo-picker grid from a list of image paths, where the sentinel path "PIC_ADD_BTN"
 * marks an add cell instead of a photo. getView picks one of two layouts by pickerType, sizes each
 * frame to thumbSize, loads photos through the shared BitmapCache and reports taps to a
 * PhotoGridListener. It also records which holder sits at each position so getItemRects can report
 * where each frame is on screen.
 */
package app.ui.adapter2;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.context.ScreenAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.util2.BitmapCache;
import app.util2.ImageUtils;

public class PhotoGridAdapter extends BaseAdapter
{
	/**
	 * Computed once when the class loads: a fifth of the screen width minus 12 scaled to pixels.
	 * With a width of 1080 and 12 scaling to 36, this is 216 - 36 = 180.
	 */
	public static final int thumbSize=(ScreenAdapter.screenWidth/5-ScreenAdapter.scaleIntToPx(12));
	private class ViewHolder
	{
		public ImageView image=null;
		public ImageView frame=null;

	}
	/**
	 * A scratch field reused by every getView call; it holds only the holder of the row being
	 * bound.
	 */
	private ViewHolder holder=null;
	private ArrayList<String> paths=null;
	/**
	 * Keeps the holder last bound at each position. A recycled holder is moved to its new position,
	 * so it appears under one position only.
	 */
	private Map<Integer, ViewHolder> holders=null;
	private Context context=null;
	private PhotoGridListener listener=null;
	private int pickerType;

	public PhotoGridAdapter(Context context, ArrayList<String> paths, int pickerType)
	{
		this.context=context;
		// The caller's list is kept by reference, so later changes to it show after
		// notifyDataSetChanged.
		this.paths=paths;
		this.pickerType=pickerType;
		this.holders=new HashMap<Integer, ViewHolder>();
		
	}

	private void loadImage(ImageView view, String path)
	{

		// Looks up the path in the shared cache first; on a miss the file is loaded and stored
		// under the same path, so later rows reuse it.
		Drawable drawable=BitmapCache.getInstance().getDrawable(path);
		if(drawable==null){
			
			drawable=ImageUtils.loadDrawableFile(path);					
			BitmapCache.getInstance().putDrawable(path, drawable);
		}
		view.setImageDrawable(drawable);
	}
	@Override
	public int getCount()
	{
		return paths!=null ? paths.size() : 0;
	}

	@Override
	public Object getItem(int position)
	{
		return paths.get(position);
	}

	@Override
	public long getItemId(int id)
	{
		// Every item reports id 0.
		return 0;
	}

	// Clicks within 500 ms of the previous one are ignored
	private long lastClickTime=0;
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		if(convertView == null){
			holder = new ViewHolder();
			// pickerType 1 selects the share layout and drawables; any other value selects the
			// family ones.
			if(pickerType==1)
				convertView=LayoutInflater.from(context).inflate(R.layout.share_add_pic_item, null);
			else
				convertView=LayoutInflater.from(context).inflate(R.layout.family_share_add_pic_item, null);
			
			holder.image=convertView.findViewById(R.id.ivPic);
			
			holder.frame=convertView.findViewById(R.id.ivPicFrame);
			ViewGroup.LayoutParams layoutParams=holder.frame.getLayoutParams();
			layoutParams.width=thumbSize;
			layoutParams.height=thumbSize;
		
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		
		// Removing first keeps a recycled holder from also staying under its old position, where
		// getItemRects would read a frame that now shows another cell.
		holders.values().remove(holder);
		holders.put(position, holder);
		
		if("PIC_ADD_BTN".equals(paths.get(position))){
			if(pickerType==1)
				holder.frame.setImageResource(R.drawable.share_pic_add);
			else
				holder.frame.setImageResource(R.drawable.family_add_image_able);
			holder.image.setVisibility(View.GONE);
			holder.frame.setOnClickListener(new View.OnClickListener()
			{			
				@Override
				public void onClick(View v)
				{
					// lastClickTime is shared by all cells and both click kinds. A click at 1000
					// ms sets it, one at 1400 ms is dropped without updating it, and one at 1600
					// ms passes.
					if (System.currentTimeMillis() - lastClickTime < 500) {
						return ;
					}
					lastClickTime = System.currentTimeMillis();
					
					// The path is read again at click time because the list may have changed since
					// this row was bound.
					if (listener!=null && "PIC_ADD_BTN".equals(paths.get(position))) {
						listener.onAddClicked();
					}
				}		
			});
		}else{
			holder.image.setVisibility(View.VISIBLE);
			if(pickerType!=1)
				holder.frame.setImageResource(R.drawable.family_share_image_rectangle_shape);
			loadImage(holder.image, paths.get(position));
			holder.image.setOnClickListener(new View.OnClickListener()
			{			
				@Override
				public void onClick(View v)
				{
					if (System.currentTimeMillis() - lastClickTime < 500) {
						return ;
					}
					lastClickTime = System.currentTimeMillis();
					
					if (listener!=null && !"PIC_ADD_BTN".equals(paths.get(position))) {
						listener.onImageClicked(position);
					}
				}
			});
		}
		return convertView;
	}
	
	/**
	 * Returns one rect per position from 0 to getCount() - 1; positions with no bound holder get an
	 * empty rect. Each rect is the frame's visible area in global screen coordinates.
	 */
	public ArrayList<Rect> getItemRects(){
		ArrayList<Rect> results=new ArrayList<>();
		for (int i = 0; i < getCount(); i++)
		{
			Rect rect=new Rect();
			ViewHolder itemHolder=holders.get(i);
			if(itemHolder!=null)
				itemHolder.frame.getGlobalVisibleRect(rect);
			results.add(rect);
		}
		
		return results;
		
	}
	// Notifies directly on the main thread, otherwise posts the notification to it
	@Override
	public void notifyDataSetChanged() {
		
		Thread current = Thread.currentThread();
		Looper mainLooper = Looper.getMainLooper();
		if( current == mainLooper.getThread() ) {
			super.notifyDataSetChanged();
		} else {
			HeroApplication.postToMainThread(()->this.notifyDataSetChangedOnUi());
		}
	}
	/**
	 * Calls BaseAdapter's notification directly, so the posted task does not repeat the thread
	 * check.
	 */
	private void notifyDataSetChangedOnUi() {
		super.notifyDataSetChanged();
	}
	public void clearImageCache()
	{

		// Delegates to init() on the same BitmapCache singleton that loadImage reads and fills.
		BitmapCache.getInstance().init();

	}
	
	public void setListener(PhotoGridListener listener)
	{
		this.listener=listener;
	}
	
	public interface PhotoGridListener
	{
		public void onAddClicked();
		public void onImageClicked(int position);
	}

}
