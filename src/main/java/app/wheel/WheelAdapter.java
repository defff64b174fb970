/*
 * Data source contract for a wheel: item count, item and empty views that may reuse a given view,
 * and observers of data changes.
 */
package app.wheel;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelAdapter {
    int getItemsCount();
    View getView(int index, View convertView, ViewGroup parent);
    View getEmptyView(View convertView, ViewGroup parent);
    void registerDataSetObserver(DataSetObserver observer);
    void unregisterDataSetObserver(DataSetObserver observer);
}
