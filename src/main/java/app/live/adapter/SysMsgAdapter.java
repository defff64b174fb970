/*
 * Lists system-message settings as rows of title, description and an on/off switch. A toggled
 * value is saved through PublicSysMsgSettings before the list is redrawn.
 */
package app.live.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.hero.ui.R;

import java.util.ArrayList;

import app.emoji.bean.OptionItem;
import app.live2.PublicSysMsgSettings;

/**
 * 系统消息设置页面适配器
 */
public class SysMsgAdapter extends BaseAdapter {
    private Activity activity;
    private ArrayList<OptionItem> items = new ArrayList<OptionItem>();

    public SysMsgAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Copies the given items into the adapter's own list and leaves it empty on null; callers must
     * call notifyDataSetChanged to redraw.
     */
    public void setItems(ArrayList data) {
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not reused: each call inflates a new row, so the tag is empty and a fresh
        // holder is built every time.
        View vi = LayoutInflater.from(activity).inflate(R.layout.activity_live_sys_msg_set_item_layout, null);
        SysMsgHolder holder = (SysMsgHolder) vi.getTag();
        if (holder == null) {
            holder = new SysMsgHolder();
            holder.nameView = (TextView) vi.findViewById(R.id.name_tv);
            holder.descView = (TextView) vi.findViewById(R.id.des_info_tv);
            holder.switchView = (ImageView) vi.findViewById(R.id.set_kg_iv);
            vi.setTag(holder);
        }

        final OptionItem message = items.get(position);
        holder.nameView.setText(message.title);
        holder.descView.setText(message.description);

        // A value of "1" means on; any other value shows the off image.
        if (message.value.equals("1")) {
            holder.switchView.setBackgroundResource(R.drawable.online_player_on);
        } else {
            holder.switchView.setBackgroundResource(R.drawable.online_player_off);
        }

        holder.switchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: value "1" becomes 0 and is stored as "0", while any other number
                // becomes 1. The value must parse as an integer, or parseInt throws.
                int flag = Integer.parseInt(message.value);
                flag = flag == 1 ? 0 : 1;
                message.value = "" + flag;
                PublicSysMsgSettings.saveOption(message.type, flag);
                // Redrawing rebuilds the rows, so the switch shows its new image.
                notifyDataSetChanged();
            }
        });

        return vi;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    class SysMsgHolder {
        TextView nameView;
        TextView descView;
        ImageView switchView;
    }
}
