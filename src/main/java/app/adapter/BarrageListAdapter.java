/*
 * Feeds a ListView with barrage rows, each showing a formatted start time, the sender, the content
 * and a check box. getView inflates a row once and keeps its child views in a holder stored as the
 * view's tag, then bindView fills that holder from the entry at the row's position. Checking a box
 * reports the position and new state to the listener set through setOnCheckedListener, and the
 * adapter itself never writes item.checked back. notifyDataSetChanged may be called from any
 * thread and runs the base notification on the main thread.
 */
package app.adapter;

import android.content.Context;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;

import app.emoji.bean.BarrageItem;

import java.util.ArrayList;

import app.util2.TimeUtils;

public class BarrageListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<BarrageItem> items;

    public BarrageListAdapter(Context context, ArrayList<BarrageItem> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Only swaps the reference, so the list is not redrawn until notifyDataSetChanged is called.
     */
    public void setItems(ArrayList<BarrageItem> items) {
        this.items = items;
    }

    private class BarrageViewHolder {
        RelativeLayout rootLayout;
        TextView startTimeText;
        CheckBox checkBox;
        TextView userNameText;
        TextView contentText;
    }

    @Override
    public int getCount() {
        // A null list is shown as zero rows rather than failing.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as the id, so ids are not stable when entries move.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        BarrageViewHolder holder;
        if (convertView == null) {
            holder = new BarrageViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.barrage_list_item_layout, null);

            holder.rootLayout = (RelativeLayout) view.findViewById(R.id.cb_rel);
            holder.checkBox = (CheckBox) view.findViewById(R.id.sel_barrage_cb);
            holder.startTimeText = (TextView) view.findViewById(R.id.barrage_start_time_tv);
            holder.userNameText = (TextView) view.findViewById(R.id.user_name_tv);
            holder.contentText = (TextView) view.findViewById(R.id.barrage_content_tv);
            // The holder is kept as the tag so a recycled view can reuse its looked-up children
            // instead of searching again.
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (BarrageViewHolder) view.getTag();
        }

        this.bindView(holder, position);
        return view;
    }

    private void bindView(BarrageViewHolder holder, final int position) {
        BarrageItem item = this.items.get(position);
        // A null entry skips binding entirely, so a recycled row keeps the text, listener and
        // check state it last showed.
        if (item != null) {
            String startTime = TimeUtils.formatMmSsMillis(item.position);
            holder.startTimeText.setText(startTime);
            holder.contentText.setText(item.content);
            holder.userNameText.setText(item.sender);
            // A new listener is attached on every bind so a recycled box reports this row's
            // position, not the one it was first bound to.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    if (checkedListener != null) {
                        checkedListener.onBarrageChecked(position, checked);
                    }
                }
            });

            // The listener is set before the state is restored, so when a recycled box changes
            // state here the new listener fires with this position and the stored value.
            if (item.checked) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // On the main thread the base notification runs at once; from any other thread it is
        // posted to the main thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.notifyDataSetChanged();
        } else {
            HeroApplication.postToMainThread(() -> {
                notifyDataSetChangedInternal();
            });
        }
    }

    /**
     * Calls the base implementation directly, because calling the overridden method would pass
     * through the thread check again.
     */
    private void notifyDataSetChangedInternal() {
        super.notifyDataSetChanged();
    }

    /**
     * Stays null until setOnCheckedListener is called, and check changes are dropped while it is
     * null.
     */
    private OnBarrageCheckedListener checkedListener = null;

    public interface OnBarrageCheckedListener {
        void onBarrageChecked(int position, boolean isChecked);
    }

    public void setOnCheckedListener(OnBarrageCheckedListener l) {
        this.checkedListener = l;
    }
}
