/*
 * Binds a list of NamedItem entries to checkbox rows. Each item's weight is its checked flag (0
 * means unchecked, anything else checked), and its url text is the row label. Toggling a box
 * writes the weight back into the caller's list in place and calls SignChangeListener. Items are
 * laid out three to a row, and items in the last row hide their divider. notifyDataSetChanged can
 * be called from any thread; off the main thread it posts the refresh there.
 */
package com.app.hero.ui.webview;

import android.content.Context;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;

import app.emoji.bean.NamedItem;

import java.util.ArrayList;

public class SignTipAdapter extends BaseAdapter {
    /**
     * The caller's list, held by reference; checkbox toggles change its items directly.
     */
    private ArrayList<NamedItem> signItems = null;
    private Context context = null;
    private SignChangeListener listener;

    public SignTipAdapter(Context ctx, ArrayList<NamedItem> list, SignChangeListener listener) {
        context = ctx;
        signItems = list;
        this.listener = listener;
    }

    public interface SignChangeListener {
        void onSignChanged();
    }

    @Override
    public int getCount() {
        if (signItems != null) {
            return signItems.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the NamedItem; getItemId is always 0.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        }
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(com.app.hero.ui.R.layout.sign_tip_list_item_layout, null);
            holder.checkBox = convertView.findViewById(com.app.hero.ui.R.id.sign_tip_cb);
            holder.timeText = convertView.findViewById(com.app.hero.ui.R.id.sign_time_tv);
            holder.divider = convertView.findViewById(com.app.hero.ui.R.id.line_view);
            convertView.setTag(holder);
        }
        // The listener is set before setChecked. Binding a recycled view whose box state differs
        // therefore fires it for this position: the weight is rewritten (any nonzero value becomes
        // 1) and onSignChanged is called.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    signItems.get(position).weight = 1;
                } else {
                    signItems.get(position).weight = 0;
                }
                if (listener != null) {
                    listener.onSignChanged();
                }
            }
        });

        // Weight 0 unchecks the box; any other value checks it.
        if (signItems.get(position).weight == 0) {
            holder.checkBox.setChecked(false);
        } else {
            holder.checkBox.setChecked(true);
        }
        if (signItems != null && signItems.size() > 0) {
            // The row count is the size divided by three, rounded up, with at least one row. For 7
            // items, 7 / 3 + 1 = 3 rows; the last row starts at (3 - 1) * 3 = 6, so only position
            // 6 hides its divider.
            int nLine = 0;
            if (signItems.size() <= 3) {
                nLine = 1;
            } else if (signItems.size() % 3 == 0) {

                nLine = signItems.size() / 3;
            } else {
                nLine = signItems.size() / 3 + 1;
            }
            if (nLine == 1) {
                // 一行 最后一行没有分割线
                holder.divider.setVisibility(View.GONE);
            } else {

                if (position >= (nLine - 1) * 3) {
                    holder.divider.setVisibility(View.GONE);
                } else {
                    holder.divider.setVisibility(View.VISIBLE);
                }
            }
        }

        // The item's url field supplies the text shown in the row.
        holder.timeText.setText(signItems.get(position).url);
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        // Off the main thread the refresh is posted; the posted refreshList calls the base
        // implementation directly rather than re-entering this check.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            // 主线程
            super.notifyDataSetChanged();
        } else {
            HeroApplication.postToMainThread(() -> refreshList());
        }
    }

    private void refreshList() {
        super.notifyDataSetChanged();
    }

    private class ViewHolder {
        CheckBox checkBox;
        TextView timeText;
        View divider;
    }
}
