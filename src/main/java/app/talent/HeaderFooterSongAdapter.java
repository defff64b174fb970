/*
 * Feeds a RecyclerView with rows built from a list of chart entries, with an optional header row
 * first and an optional footer row after the data. getItemCount, getItemViewType and
 * onCreateViewHolder all use headerCount, footerCount and getDataCount to agree on the layout:
 * type 0 is the header, 1 a data row and 2 the footer. Each data row loads two images through
 * DataCacheUtil and ImageLoader, and a tap hands the entry's album value to a WebViewController.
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
import com.app.hero.ui.webview.WebViewController;

import app.image.ImageLoader;

import app.talent.model.ChartEntry;

import app.util2.DataCacheUtil;

import java.util.ArrayList;

public class HeaderFooterSongAdapter extends RecyclerView.Adapter {
	private Context context;
	private Activity activity;
	private WebViewController webHelper;
	/**
	 * When nonzero, position 0 is the header row.
	 */
	private int headerCount = 0;
	/**
	 * Either 0 or 1. It is set by setFootView and addFooterView, and getItemCount adds it to the
	 * row count.
	 */
	private int footerCount = 0;
	private View headView = null;
	private View footView = null;
	private ArrayList<ChartEntry> items = null;

	public HeaderFooterSongAdapter(Context con) {
		context = con;
		activity = ((Activity) context);
		webHelper = new WebViewController(activity);
	}

	/**
	 * One controller is reused for every tap and is created again if it is null. The entry's album
	 * value goes to handleOrder with null as the second argument.
	 */
	private void onItemClick(ChartEntry song, View view) {
		if (webHelper == null) {
			webHelper = new WebViewController(activity);
		}
		webHelper.handleOrder(song.getAlbum(), null);
	}

	/**
	 * Unlike loadCoverOrDefault, this gives no placeholder drawable. Both the raw path and the
	 * path that DataCacheUtil maps it to are passed to the loader.
	 */
	private void loadCover(ImageView imageView, final String localPath, final int type) {
		DataCacheUtil data = DataCacheUtil.INSTANCE;
		String iconUrl = data.getTalentPathByUrl(localPath);
		ImageLoader.loadUrlOrPath(imageView, localPath, iconUrl);
	}

	private void loadCoverOrDefault(ImageView imageView, final String url, final int type) {
		DataCacheUtil data = DataCacheUtil.INSTANCE;
		String iconUrl = data.getTalentPathByUrl(url);
		ImageLoader.loadWithPlaceholder(imageView, url, iconUrl, R.drawable.user_default_icon);
	}

	private class HeadHolder extends RecyclerView.ViewHolder {
		public HeadHolder(View v) {
			super(v);
		}
	}

	private class FootHolder extends RecyclerView.ViewHolder {
		public FootHolder(View v) {
			super(v);
		}
	}

	private class ItemHolder extends RecyclerView.ViewHolder {
		TextView titleView;
		RelativeLayout rootLayout;
		ImageView coverView, iconView, frameView;
		TextView nameView;

		public ItemHolder(View view) {
			super(view);
			titleView = (TextView) view.findViewById(R.id.titTv);
			rootLayout = (RelativeLayout) view.findViewById(R.id.showRootLayout);
			coverView = (ImageView) view.findViewById(R.id.imageBg);
			iconView = (ImageView) view.findViewById(R.id.titImg);
			frameView = (ImageView) view.findViewById(R.id.titFlame);
			nameView = (TextView) view.findViewById(R.id.nameTv);
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Header and footer holders need no binding, so only item holders are filled in. The
		// position is used directly as the index into items, with no headerCount offset.
		if (!(holder instanceof HeadHolder) && holder instanceof ItemHolder) {
			final ItemHolder itemHolder = (ItemHolder) holder;
			if (items != null && items.size() > position) {
				final ChartEntry item = items.get(position);
				// A null entry or rank 0 marks an empty slot. The listener, the name and both
				// images are cleared so a recycled row keeps none of its earlier content, but the
				// title and frame views are left as they were.
				if (item == null || item.getRank() == 0) {
					itemHolder.rootLayout.setOnClickListener(null);
					itemHolder.nameView.setText("");
					itemHolder.coverView.setImageDrawable(null);
					itemHolder.iconView.setImageDrawable(null);
					return;
				}
				itemHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						onItemClick(item, view);
					}
				});
				itemHolder.nameView.setText(item.getDuration());
				// The title value goes to the cover view with the default icon as placeholder. The
				// artist value goes to the icon view with no placeholder.
				loadCoverOrDefault(itemHolder.coverView, item.getTitle(), position);
				loadCover(itemHolder.iconView, item.getArtist(), position);
			}
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = null;
		RecyclerView.ViewHolder holder = null;
		LayoutInflater inflater = LayoutInflater.from(context);
		// Types come from getItemViewType. A header or footer view supplied earlier is wrapped as
		// it is; otherwise a default layout is inflated.
		if (viewType == 0) {
			if (headView != null) {
				holder = new HeadHolder(headView);
			}
			else {
				view = inflater.inflate(R.layout.head_for_recyclerview, parent, false);
				holder = new HeadHolder(view);
			}
		}
		else if (viewType == 1) {
			view = inflater.inflate(R.layout.item_for_recycler_view, parent, false);
			holder = new ItemHolder(view);
		}
		else {
			if (footView != null) {
				holder = new FootHolder(footView);
			}
			else {
				view = inflater.inflate(R.layout.footer_more_view, parent, false);
				holder = new FootHolder(view);
			}
		}
		return holder;
	}

	/**
	 * Ignores null and does not notify the RecyclerView, unlike addFooterView.
	 */
	public void setFootView(View view) {
		if (view != null) {
			footView = view;
			footerCount = 1;
		}
	}

	// Only an even number of items is shown
	public int getDataCount() {
		// An odd size is rounded down by one, so 7 entries give 6 rows. Null or empty gives 0.
		int count = 0;
		if (items != null && items.size() > 0) {
			count = items.size();
			if (count % 2 != 0) {
				count -= 1;
			}
		}
		return count;
	}

	@Override
	public int getItemCount() {
		// For 7 entries with a footer and no header: 6 + 0 + 1 = 7 rows.
		int count = 0;
		count += getDataCount();
		count += headerCount;
		count += footerCount;
		return count;
	}

	public void setItems(ArrayList<ChartEntry> items) {
		// The first list is kept by reference. Later calls clear that list and copy the new
		// entries into it, so the caller's first list changes too. Nothing is notified here.
		if (this.items == null) {
			this.items = items;
		}
		else {
			this.items.clear();
			this.items.addAll(items);
		}
	}

	@Override
	public int getItemViewType(int position) {
		// Anything that is not the header or footer is a data row. With no header, 6 data rows and
		// a footer, position 6 is the footer.
		int type = 1;
		int count = getDataCount();
		if (headerCount != 0 && position == 0) {
			type = 0;
		}
		else if (footerCount != 0 && position == headerCount + count) {
			type = 2;
		}
		return type;
	}

	/**
	 * Shows the view as the footer, after the data rows.
	 */
	public void addFooterView(View view) {
		footView = view;
		// A null view removes the footer row.
		footerCount = view == null ? 0 : 1;
		notifyDataSetChanged();
	}

	public boolean isFooter(int position) {
		return footerCount != 0 && position == getDataCount() + headerCount;
	}

	public boolean isHeader(int position) {
		return headerCount != 0 && position == 0;
	}
}
