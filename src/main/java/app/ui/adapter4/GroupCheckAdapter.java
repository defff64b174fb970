/*
 * Shows UserSelection groups as rows of a name and a check mark image. getView reuses or inflates
 * a row with a GroupHolder in its tag and reads the name and isSelected flag from the group on
 * every bind. Toggling a group's flag and then calling notifyDataSetChanged therefore redraws its
 * mark. The refresh is moved to the main thread when it is called from elsewhere.
 */
package app.ui.adapter4;

import android.content.Context;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.order.UserSelection;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;

import java.util.ArrayList;

/*
** 分组选择的adapter
** */
public class GroupCheckAdapter extends BaseAdapter {
    //所有的分组
    private ArrayList<UserSelection> groups = null;
    private Context context;

    private class GroupHolder {
        TextView nameView;
        ImageView checkView;
    }

    public GroupCheckAdapter(Context context) {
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
         // Ids are positions, so they shift when groups are inserted or removed.
         return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GroupHolder holder;
        if (convertView == null) {
            holder = new GroupHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.group_list_item, null);
            holder.nameView = (TextView)convertView.findViewById(R.id.tvGroupName);
            holder.checkView = (ImageView)convertView.findViewById(R.id.ivCheckGroup);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }
        // 设置名字
        holder.nameView.setText(groups.get(position).getGroupName());

        // Position 0 never shows a mark, whatever its flag; from position 1 on, the image switches
        // between the checked and unchecked drawables.
        if(position==0){
            //列表第一项没有选中状态
            holder.checkView.setVisibility(View.GONE);
        }else {
            holder.checkView.setVisibility(View.VISIBLE);
            if(groups.get(position).isSelected()){
                holder.checkView.setImageResource(R.drawable.group_ischecked);
            }else {
                holder.checkView.setImageResource(R.drawable.group_no_check);
            }
        }
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.notifyDataSetChanged();
        } else {
            HeroApplication.postToMainThread(() -> refreshGroups());
        }
    }

    /**
     * Base refresh without the thread check, run from the posted task.
     */
    private void refreshGroups() {
        super.notifyDataSetChanged();
    }

    /**
     * Stores the list reference without copying; call notifyDataSetChanged afterwards to redraw.
     */
    public void setGroups(ArrayList<UserSelection> groups) {
        this.groups = groups;
    }
}
