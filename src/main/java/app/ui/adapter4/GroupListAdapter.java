/*
 * Renders FilterOption entries as rows showing a trimmed label and an icon, and highlights the row
 * whose label matches the option passed to setSelectedGroup. A row's icon appears only when its
 * option reports itself selected. The highlighted row gets red text and one drawable, and the
 * other rows get dark gray text and another. A new selection is drawn only when rows are bound
 * again, so setSelectedGroup must be followed by notifyDataSetChanged, which checks the calling
 * thread before notifying.
 */
package app.ui.adapter4;

import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;

import app.emoji.bean.FilterOption;

import java.util.ArrayList;

/**
 * @Description:This is the adapter class of ListView
 */
public class  GroupListAdapter extends BaseAdapter {

    /**
     * May be null; getCount then reports 0, so the list asks for no rows.
     */
    private ArrayList<FilterOption> groups = null;
    /**
     * Rows are matched to this option by label text, not by identity, so every row with an equal
     * label is highlighted.
     */
    private FilterOption selectedGroup = null;
    private Context context;

    /**
     * @param context Application's Context Object
     * @param groups  List of FilterOption objects.
     */
    public GroupListAdapter(Context context, ArrayList<FilterOption> groups) {
        this.context = context;
        this.groups = groups;
    }

    @Override
    public int getCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public Object getItem(int position) {
        return groups == null ? null : groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GroupViewHolder holder = null;

        if (convertView == null) {
            holder = new GroupViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.group_list_left_item, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.tvGroupName);
            holder.iconView = (ImageView) convertView.findViewById(R.id.tvGroupIcon);
            // The holder is stored in the view's tag so that recycled rows skip the findViewById
            // lookups.
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        boolean showIcon = groups.get(position).isSelected();
        holder.nameView.setText(groups.get(position).getLabel().trim());
        holder.iconView.setVisibility(showIcon ? View.VISIBLE : View.GONE);
        // The labels are compared untrimmed. For example, a selected label "Pop" highlights a row
        // labelled "Pop" but not one labelled "Pop ", even though both display as "Pop".
        if (selectedGroup != null && selectedGroup.getLabel().equals(groups.get(position).getLabel())) {
            holder.nameView.setTextColor(Color.RED);
            if (showIcon) {
                holder.iconView.setBackgroundResource(R.drawable.app_ktvhall_didsongs_sorte_az_f);
            }
        } else {
            holder.nameView.setTextColor(0xFF333333);
            if (showIcon) {
                holder.iconView.setBackgroundResource(R.drawable.app_ktvhall_didsongs_sorte_az_d);
            }
        }
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        // On the main thread the base notification runs at once; from any other thread the helper
        // is handed to postToMainThread instead.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.notifyDataSetChanged();
        } else {
            HeroApplication.postToMainThread(this::doNotifyDataSetChanged);
        }
    }

    /**
     * Calls BaseAdapter's version directly, so the posted task does not go through the thread
     * check a second time.
     */
    private void doNotifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * @param group FilterOption
     * @Title: setSelectedGroup
     * @Description: This function sets the selected group of this Adapter.
     */
    public void setSelectedGroup(FilterOption group) {
        selectedGroup = group;
    }
    
    private class GroupViewHolder {
        TextView nameView;
        ImageView iconView;
    }
}
