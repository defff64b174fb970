/*
 * Adapts a list to rows that share one layout. getView reuses a recycled row when its tag holds an
 * AdapterViewHolder and inflates a fresh row otherwise, then passes the holder and the row's item
 * to the subclass's convert.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list adapter over a list of items whose rows all use one layout; {@link #convert} fills a row
 * for its item.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
    protected final Context context;
    protected final List<T> items;
    private final int layoutId;

    public CommonAdapter(Context context, List<T> items, int layoutId) {
        this.context = context;
        this.items = items;
        this.layoutId = layoutId;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AdapterViewHolder holder;
        // A recycled row whose tag is not an AdapterViewHolder is replaced instead of cast, so
        // rows built without a holder cannot cause a ClassCastException.
        if (convertView == null || !(convertView.getTag() instanceof AdapterViewHolder)) {
            convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
            holder = new AdapterViewHolder(convertView);
        } else {
            holder = (AdapterViewHolder) convertView.getTag();
        }
        // A reused row still shows the previous item's values, so convert must set every view it
        // uses, not only the ones that differ.
        convert(holder, getItem(position));
        return convertView;
    }

    public abstract void convert(AdapterViewHolder holder, T item);
}
