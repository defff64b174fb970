/*
 * Generic list adapter base that keeps a caller-supplied list and one layout resource, leaving
 * only item binding to subclasses. For each position, getView gets a holder from ViewHolder.get
 * using the recycled view and the layout id. It then passes that holder and the item at the
 * position to the subclass's bindView, and returns the holder's root view.
 */
package app.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import app.touch.ViewHolder;

public abstract class BaseListAdapter<T> extends BaseAdapter {
	protected List<T> items;
	protected LayoutInflater inflater;
	protected Context context;
	protected final int  layoutResId;

	public BaseListAdapter(Context context, List<T> items, int layoutResId) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.items = items;
		this.layoutResId = layoutResId;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = createHolder(position, convertView, parent);
		bindView(holder, getItem(position));
		return holder.getRootView();
	}

	private ViewHolder createHolder(int position, View convertView,
			ViewGroup parent) {
		return ViewHolder.get(context, convertView, parent, layoutResId,
				position);
	}

	public abstract void bindView(ViewHolder holder, T obj);

	public int getCount() {
		return items.size();
	}

	public T getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The item id is simply the position.
		return position;
	}

}
