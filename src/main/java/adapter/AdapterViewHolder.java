package adapter;

import android.util.SparseArray;
import android.view.View;

/**
 * Holds one list row and the views found in it, so each view is looked up once per row.
 */
public class AdapterViewHolder {
    private final View convertView;
    private final SparseArray<View> views = new SparseArray<>();

    AdapterViewHolder(View convertView) {
        this.convertView = convertView;
        convertView.setTag(this);
    }

    /** The row's view with this id, or null when the row has none. */
    public View getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return view;
    }

    public View getConvertView() {
        return convertView;
    }
}
