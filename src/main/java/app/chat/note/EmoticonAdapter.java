/*
 * Backs a list of downloadable emoticon items, inflating one row per DownloadItem and binding its
 * icon, title, name and one action button. A row shows a remove action when delete mode is on.
 * Otherwise it shows a state driven by the item's status: a label, a progress bar, or a clickable
 * download button. Taps go to the DownloadListener with that row's item. setItems and
 * setDeleteMode only store values, so callers follow them with notifyDataSetChanged, which reposts
 * itself to the main thread when called from another thread.
 */
package app.chat.note;

import android.content.Context;
import android.os.Looper;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.emoji.entity.DownloadItem;
import app.image.ImageLoader;
import app.util2.DataCacheUtil;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;

import java.util.ArrayList;

public class EmoticonAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<DownloadItem> items;
	/**
	 * May be null; both click handlers check it before calling.
	 */
	private DownloadListener listener;

	/**
	 * Read on every bind, so a change shows only after the list redraws its rows.
	 */
	private boolean inDeleteMode = false;

	public interface DownloadListener {
		void onDownloadClick(DownloadItem item);
	}

	public EmoticonAdapter(Context context, DownloadListener listener, ArrayList<DownloadItem> items) {
		this.context = context;
		this.listener = listener;
		this.items = items;
	}

    @Override
    public int getCount() {
    	// A null list counts as empty, so the list view never asks for rows it cannot fetch.
    	if (items != null)
    		return items.size();
    		
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder holder;
    	
		// Only new rows are inflated and their child lookups cached; recycled rows reuse the
		// ViewHolder stored in the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.emoticons_list_adapter_item_layout, parent, false);
				
			holder.icon			  = view.findViewById(R.id.emocticonsIv);
			holder.titleView 	  = view.findViewById(R.id.titleTv);
			// Captures the layout's title size in pixels once, so a recycled row can be restored
			// after delete mode enlarged it.
			holder.titleTextSize  = holder.titleView.getTextSize();
			holder.characterView  = view.findViewById(R.id.characterTv);
			holder.downloadLayout = view.findViewById(R.id.download_layout); 			
			holder.downloadButton = view.findViewById(R.id.downloadBtn);
			holder.progressBar    = view.findViewById(R.id.download_progress);
				
	        view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder)view.getTag();			
		}
			
        final DownloadItem item = items.get(position);

		// A null entry skips binding and leaves the row as inflated or as last bound.
		if (item != null) {   		    		
			ImageLoader.loadWithPlaceholder(holder.icon, item.imageUrl, DataCacheUtil.INSTANCE.getDataDirPath(item.id), R.drawable.song_default_icon);			

			holder.titleView.setText(item.title);
			holder.characterView.setText(item.name);
			// Resets everything the branches below change, because a recycled row still has the
			// previous item's listener, visibility and text size. Only delete mode and the final
			// download branch install a listener again.
			holder.downloadLayout.setOnClickListener(null);

			holder.downloadButton.setVisibility(View.VISIBLE);
			holder.progressBar.setVisibility(View.GONE);
			holder.characterView.setVisibility(View.VISIBLE);
			// Uses COMPLEX_UNIT_PX because getTextSize reported pixels; the plain setTextSize call
			// in delete mode takes sp instead.
			holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.titleTextSize);
	        
			if (inDeleteMode) {
				holder.titleView.setTextSize(18);
				holder.characterView.setVisibility(View.GONE);
				holder.downloadButton.setText("移除");
				holder.downloadButton.setBackgroundResource(R.drawable.emoji_download);
				holder.downloadLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (listener != null)
							listener.onDownloadClick(item);
					}
				});
	       	} else {
                // 1: downloaded, 4: downloading, 3: waiting
                if (item.status == 1) {
                    holder.downloadButton.setText("已下载");
                    holder.downloadButton.setBackgroundResource(R.drawable.emoji_download);
                } else if (item.status == 4) {
                    // While downloading, the button is hidden and the bar shows item.progress; no
                    // listener is set, so the row ignores taps.
                    holder.downloadButton.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.progressBar.setProgress(item.progress);
                } else if (item.status == 3) {
                    holder.downloadButton.setText("等待下载");
                    holder.downloadButton.setBackgroundResource(R.drawable.emoji_download);
                } else {
                    holder.downloadButton.setText("下载");
                    holder.downloadButton.setBackgroundResource(R.drawable.song_sing_bg);

                    holder.downloadLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (listener != null)
                                listener.onDownloadClick(item);
                        }
                    });
                }
       	    }
		}
       		
        return view;
    }

    private void notifyAdapterChanged() {
		// Calls the base implementation directly, skipping the thread check in the override below.
		super.notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetChanged() {
		// Compares against the main looper's thread; from any other thread the notification is
		// posted there, since list views must be changed on the UI thread.
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			super.notifyDataSetChanged();
		} else {
			HeroApplication.postToMainThread(() -> notifyAdapterChanged());
		}
	}
	
	public void setItems(ArrayList<DownloadItem> items) {
		// Replaces the backing list without notifying; call notifyDataSetChanged afterwards.
		this.items = items;
	}

	public void setDeleteMode(boolean inDeleteMode) {
		this.inDeleteMode = inDeleteMode;
	}

	/**
	 * Caches a row's child views and its original title size, so recycled rows skip findViewById.
	 */
	class ViewHolder {  
		ImageView icon;
		TextView titleView;  
		float titleTextSize;
		TextView characterView;
		RelativeLayout downloadLayout;
        Button downloadButton;
        ProgressBar progressBar;
    }
}
