/*
 * Binds ProfileInfo records to rows of the me_fans_item layout, with an optional checkbox per row
 * for selection. Data comes in through setItems. The public selectMode flag and checkedStates list
 * are read on every getView, so changing them takes effect on the next refresh. A row's id block
 * is shown only when the profile has a phone value. notifyDataSetChanged may be called from any
 * thread and ends up in BaseAdapter on the main thread.
 */
package app.ui.adapter;

import android.content.Context;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;

import app.image.ImageLoader;
import app.talent.model.ProfileInfo;
import app.util2.DataCacheUtil;

import java.util.ArrayList;
import java.util.List;

public class FansListAdapter extends BaseAdapter {
    private Context context;
    private List<ProfileInfo> items = null;
    private ListView listView;
    public boolean selectMode = false;
    /**
     * Checked flag per position. It is ignored while null or empty; otherwise it needs an entry
     * for each bound position.
     */
    public ArrayList<Boolean> checkedStates = null;


    public FansListAdapter(Context context, ListView listView) {
        this.context = context;
        this.listView = listView;
    }

    public void setItems(List<ProfileInfo> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int arg0) {
        return items == null ? null : items.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FansViewHolder holder = null;

        // The holder is stored as the view's tag, so recycled rows skip inflation and view
        // lookups.
        if (convertView != null) {
            holder = (FansViewHolder) convertView.getTag();
        } else {
            holder = new FansViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.me_fans_item, null);
            holder.idView = (TextView) convertView.findViewById(R.id.idNum);
            holder.icon = (ImageView) convertView.findViewById(R.id.songIcon);
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            holder.singerView = (TextView) convertView.findViewById(R.id.singer);
            holder.fansIdLayout = (RelativeLayout) convertView.findViewById(R.id.fansId_layout);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.fans_cb);
            // Taps are left to the list row; the checkbox only displays what checkedStates says.
            holder.checkBox.setClickable(false);
            convertView.setTag(holder);
        }

        ProfileInfo profileInfo = items.get(position);
        ImageLoader.loadWithPlaceholder(holder.icon, profileInfo.getSignature(), DataCacheUtil.INSTANCE.getDefaultImagePath(R.drawable.user_default_icon, profileInfo.getSignature()), R.drawable.user_default_icon);

        holder.titleView.setText(profileInfo.getRegion());
        holder.singerView.setText(profileInfo.getSchool());
        // When there is no phone the whole id layout is hidden rather than emptied, so a recycled
        // row cannot show a stale id.
        if (profileInfo.getPhone() != null) {//有唯一id
            holder.fansIdLayout.setVisibility(View.VISIBLE);
            holder.idView.setText(profileInfo.getPhone());
        } else {
            holder.fansIdLayout.setVisibility(View.GONE);
        }

        if (selectMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
        } else {
            holder.checkBox.setVisibility(View.GONE);

        }

        // For example, with checkedStates holding false and then true, position 1 is shown checked
        // and position 0 unchecked.
        if (checkedStates != null && checkedStates.size() > 0) {
            if (checkedStates.get(position)) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
        }

        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        // Only the main thread refreshes directly; other threads post the refresh through
        // HeroApplication.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.notifyDataSetChanged();
        } else {
            HeroApplication.postToMainThread(() -> notifyDataSetChangedInternal());
        }

    }

    /**
     * Calls BaseAdapter's version so the posted task does not loop back through the thread check.
     */
    private void notifyDataSetChangedInternal() {
        super.notifyDataSetChanged();
    }

    public class FansViewHolder {
        ImageView icon;
        TextView idView;
        TextView titleView;
        TextView singerView;
        CheckBox checkBox;
        RelativeLayout fansIdLayout;
    }


}
