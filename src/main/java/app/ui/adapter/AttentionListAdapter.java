/*
 * Binds a list of ProfileInfo records to rows of the me_attent_item layout for a ListView, with an
 * optional checkbox per row for selection. Callers pass the list in through setItems and may set
 * the public selectMode flag and fill the public checkedStates list. getView reads all three each
 * time a row is bound, so changes show on the next refresh. notifyDataSetChanged can be called
 * from any thread and reaches BaseAdapter on the main thread.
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
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;

import app.image.ImageLoader;
import app.talent.model.ProfileInfo;
import app.util2.DataCacheUtil;

import java.util.ArrayList;
import java.util.List;

public class AttentionListAdapter extends BaseAdapter {
    private Context context;
    private List<ProfileInfo> items = null;
    private ListView listView;
    public boolean selectMode = false;
    /**
     * Checked flag for each position. getView reads it only while it is non-null and non-empty,
     * and then it must have an entry for every bound position or get throws.
     */
    public ArrayList<Boolean> checkedStates = null;


    public AttentionListAdapter(Context context, ListView listView) {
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
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AttentionViewHolder holder = null;

        // Recycled rows carry their holder in the view tag, so the findViewById lookups run only
        // when a row is first inflated.
        if (convertView != null) {
            holder = (AttentionViewHolder) convertView.getTag();
        } else {
            holder = new AttentionViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.me_attent_item, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.songIcon);
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            holder.singerView = (TextView) convertView.findViewById(R.id.singer);
            holder.idView = (TextView) convertView.findViewById(R.id.idNum);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.attent_cb);
            // The checkbox does not take taps itself, so its state comes only from checkedStates.
            holder.checkBox.setClickable(false);
            convertView.setTag(holder);
        }

        ProfileInfo profileInfo = items.get(position);
        ImageLoader.loadWithPlaceholder(holder.icon, profileInfo.getSignature(), DataCacheUtil.INSTANCE.getDefaultImagePath(R.drawable.user_default_icon, profileInfo.getSignature()), R.drawable.user_default_icon);
        holder.titleView.setText(profileInfo.getRegion());
        holder.singerView.setText(profileInfo.getSchool());
        if (profileInfo.getPhone() != null) {
            holder.idView.setText(profileInfo.getPhone());
        } else {
            // Cleared explicitly so a recycled row does not keep the previous profile's phone
            // text.
            holder.idView.setText("");
        }

        if (selectMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }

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
        // On the main thread the refresh runs at once; from any other thread it is posted to the
        // main thread through HeroApplication.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.notifyDataSetChanged();
        } else {
            HeroApplication.postToMainThread(() -> notifyDataSetChangedInternal());
        }

    }

    /**
     * Calls the BaseAdapter implementation directly, so the posted task does not repeat the thread
     * check.
     */
    private void notifyDataSetChangedInternal() {
        super.notifyDataSetChanged();
    }

    public class AttentionViewHolder {
        ImageView icon;
        TextView titleView;
        TextView singerView;
        TextView idView;
        CheckBox checkBox;
    }


}
