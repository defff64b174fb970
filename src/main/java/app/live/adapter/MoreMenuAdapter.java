/*
 * Fills a GridView with menu cells from a list of TagEntry items. Each cell shows the entry's key
 * as its label and loads an icon through ImageLoader from a cache path built from the entry's
 * label. Tapping the icon passes the entry's value to MoreMenuListener. The constructor also
 * builds a MoreMenuDialog over the same items and listener, which requires the context to be a
 * FragmentActivity.
 */
package app.live.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.hero.ui.R;

import app.dialog2.MoreMenuListener;
import app.dialog2.MoreMenuDialog;
import app.gift2.TagEntry;
import app.image.ImageLoader;
import app.scoreboard.Scoreboard;
import app.util2.DataCacheUtil;

import java.util.ArrayList;

/**
 * Description: 直播间更多菜单
 *
 */
public class MoreMenuAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held by reference; getCount treats null as an empty grid.
     */
    private ArrayList<TagEntry> items;

    private GridView gridView;
    private MoreMenuListener menuListener;
    private MoreMenuDialog helper = null;

    public MoreMenuAdapter(Context context, ArrayList<TagEntry> items, GridView gridView,
                           MoreMenuListener listener) {
        this.context = context;
        this.items = items;
        this.gridView = gridView;
        menuListener = listener;
        // context must be an instance of androidx.fragment.app.FragmentActivity. Any other Context fails this
        // cast with a ClassCastException.
        helper = new MoreMenuDialog((androidx.fragment.app.FragmentActivity) context, listener, items);
    }

    private void bindItem(MenuItemHolder holder, final int index) {
        final TagEntry entry = items.get(index);
        holder.labelView.setText(entry.getKey());
        String iconUrl = DataCacheUtil.INSTANCE.getLiveMorePath(entry.getLabel());
        ImageLoader.loadWithViewSize(holder.iconView, entry.getLabel(), iconUrl, -1);
        // The new tag is hidden first on every bind so a recycled cell never keeps it. It is shown
        // only for an entry whose value starts with the scoreboard prefix, and only on a bind
        // where isScoreboardShown reports false; that same bind calls markScoreboardShown.
        holder.newTagView.setVisibility(View.GONE);
        if (entry.getValue().startsWith("http://ktv_room_scoreboard")) {
            Scoreboard.Companion companion = Scoreboard.Companion;
            if (!companion.getInstance().isScoreboardShown()) {
                companion.getInstance().markScoreboardShown();
                holder.newTagView.setVisibility(View.VISIBLE);
            }
        }

        // Only the icon reports the tap, not the whole cell, and the value comes from the entry
        // captured at this bind.
        holder.iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuListener != null) {
                    menuListener.onMoreMenuItemClick(entry.getValue());
                }
            }
        });
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every cell reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MenuItemHolder holder = null;

        // Views are built once per new cell and found again later through the holder kept in the
        // view tag.
        if (convertView == null) {
            holder = new MenuItemHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.live_more_menu_gridview_item, null);
            holder.iconView = (ImageView) convertView.findViewById(R.id.ivLiveMore);
            holder.labelView = (TextView) convertView.findViewById(R.id.tvLiveMore);
            holder.newTagView = (ImageView) convertView.findViewById(R.id.ivLiveMoreNewTag);
            convertView.setTag(holder);
        } else {
            holder = (MenuItemHolder) convertView.getTag();
        }

        bindItem(holder, position);

        return convertView;
    }

    private class MenuItemHolder {
        ImageView iconView;
        TextView labelView;
        ImageView newTagView;
    }
}
