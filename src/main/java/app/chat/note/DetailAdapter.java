/*
 * Adapts one emoticon pack's detail grid to a RecyclerView. Position 0 is a caller-supplied head
 * view that spans the full row. Every later position is an 80dp image loaded from an item's
 * description url, using a local cache path derived from that url. The head view must be set
 * before the list first lays out.
 */
package app.chat.note;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.emoji.entity.MessageHeader;
import app.image.ImageLoader;
import app.util2.DataCacheUtil;

import com.app.hero.ui.R;

import java.util.ArrayList;

/**
 * Grid adapter of one emoticon pack's detail screen: position 0 is the head view (a whole row),
 * each later position shows the emoticon image of item position - 1 (its url in description).
 */
public class DetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private static final int TYPE_HEAD = 0;
	private static final int TYPE_ITEM = 1;

	private final Context context;
	private final ArrayList<MessageHeader> items;
	/**
	 * onCreateViewHolder uses this view directly as the head holder's view, so it must be set
	 * before then; a null value would throw there.
	 */
	private View headView = null;

	public DetailAdapter(Context context, ArrayList<MessageHeader> items) {
		this.context = context;
		this.items = items;
	}

	public void setHeadView(View headView) {
		this.headView = headView;
	}

	@Override
	public int getItemViewType(int position) {
		return position == 0 ? TYPE_HEAD : TYPE_ITEM;
	}

	@Override
	public int getItemCount() {
		// The count is one extra for the head, so 3 items give positions 0 to 3, and a null or
		// empty list still shows the head.
		return (items == null ? 0 : items.size()) + 1;
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
		RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
		// The head spans the full row only when a GridLayoutManager is already attached; any other
		// manager gets no span lookup.
		if (manager instanceof GridLayoutManager) {
			final GridLayoutManager grid = (GridLayoutManager) manager;
			grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
				@Override
				public int getSpanSize(int position) {
					return position == 0 ? grid.getSpanCount() : 1;
				}
			});
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view;
		if (viewType == TYPE_HEAD) {
			view = headView;
			// The head's own layout params are replaced so it fills the row width and wraps its
			// height.
			view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		} else {
			ImageView image = new ImageView(context);
			// 80dp is converted to pixels; at density 2.0 this gives 160px tall cells.
			int size = (int) (80 * context.getResources().getDisplayMetrics().density);
			image.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			view = image;
		}
		// RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the view.
		return new RecyclerView.ViewHolder(view) { };
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (position == 0) {
			return;
		}
		// The head takes position 0, so position n shows item n - 1; for example, position 3 shows
		// items.get(2).
		String url = items.get(position - 1).description;
		// The cache path is derived from the same url, and song_default_icon is shown until the
		// image loads.
		ImageLoader.loadWithPlaceholder((ImageView) holder.itemView, url, DataCacheUtil.INSTANCE.getDataDirPath(url), R.drawable.song_default_icon);
	}
}
