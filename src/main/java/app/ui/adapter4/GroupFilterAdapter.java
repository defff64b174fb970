/*
 * Shows group names in a centered list, colouring the one equal to the "all" label red and the
 * rest dark grey. The label is read from the application resources when the adapter is created and
 * can be replaced through setAllText.
 */
package app.ui.adapter4;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.order.UserSelection;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;

import java.util.ArrayList;

/**
 * 分组列表的adapter
 */
public class GroupFilterAdapter extends BaseAdapter {
    private Context context = null;

    //所有的分组
    private ArrayList<UserSelection> groups = null;

    private String allText = HeroApplication.getInstance().getResources().getString(R.string.all_str);

    public GroupFilterAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        if(groups == null){
            return 0;
        }
        return groups.size();
    }

    @Override
    public Object getItem(int position) {
        if(groups==null){
            return null;
        }
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FilterHolder holder;
        if (convertView == null) {
            holder = new FilterHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.group_list_center_item, null);
            holder.nameView = (TextView)convertView.findViewById(R.id.tvGroupName);
            convertView.setTag(holder);
        } else {
            holder = (FilterHolder) convertView.getTag();
        }
        //设置名字
        holder.nameView.setText(groups.get(position).getGroupName().trim());

        // The match uses the untrimmed name while the shown text is trimmed, so a name with
        // surrounding spaces looks like the label but stays grey. A null allText makes every row
        // grey.
        if(allText!=null&& allText.equals(groups.get(position).getGroupName())){
            holder.nameView.setTextColor(0xffff0000);
        }else {
            holder.nameView.setTextColor(0xff333333);
        }

        return convertView;
    }

    /**
     * Visible rows only recolour after notifyDataSetChanged. This adapter does no thread handling
     * of its own, so that call belongs on the main thread.
     */
    public void setAllText(String allText) {
        this.allText = allText;
    }

    public void setGroups(ArrayList<UserSelection> groups) {
        this.groups = groups;
    }

    private class FilterHolder {
        TextView nameView;
    }

}
