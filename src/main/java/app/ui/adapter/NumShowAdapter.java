/*
 * Adapter for a row of totalCount indicator icons, where the first selectedCount icons are drawn
 * selected. updateCounts changes both numbers without notifying, so the caller then calls
 * notifyDataSetChanged. That call reaches the base adapter on the main looper thread, directly or
 * through HeroApplication.postToMainThread.
 */
package app.ui.adapter;

import android.content.Context;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;

public class NumShowAdapter extends BaseAdapter {
    private Context context;
    private int selectedCount;
    private int totalCount;

    private class NumHolder {
        ImageView stateIcon;
    }

    public NumShowAdapter(Context ctx, int select, int count) {
        context = ctx;
        selectedCount = select;
        totalCount = count;
    }

    @Override
    public int getCount() {
        // The row count is totalCount itself; items and ids are just their positions.
        return totalCount;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void updateCounts(int selected, int total){
        selectedCount = selected;
        totalCount = total;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        NumHolder holder = null;

        if (convertView != null) {
            holder = (NumHolder) convertView.getTag();
        }

        // A recycled view without a NumHolder tag is replaced; a null context yields a null view.
        if (convertView == null || holder == null) {
            if (null == context)
                return null;

            holder = new NumHolder();
            LayoutInflater flater = LayoutInflater.from(context);
            convertView = flater.inflate(R.layout.my_figure_horilist_num_show_item_layout, null);
            holder.stateIcon = convertView.findViewById(R.id.itemState);
            convertView.setTag(holder);
        }

        // Selection state is set on every bind, so recycled icons do not keep an old state. With 3
        // selected of 5, positions 0 to 2 are selected and 3 and 4 are not.
        if (position < selectedCount)
            holder.stateIcon.setSelected(true);
        else
            holder.stateIcon.setSelected(false);

        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {

        if (Thread.currentThread() == Looper.getMainLooper().getThread())
            super.notifyDataSetChanged();
        else
            HeroApplication.postToMainThread(this::notifyDataSetChangedInternal);
    }

    private void notifyDataSetChangedInternal(){
        super.notifyDataSetChanged();
    }
}
