/*
 * Adapts a list of ShareItem entries to grid cells, each an icon with a title, and reuses cells
 * through a view holder. Icon size and text size can change after construction and are applied on
 * each bind. Right padding is fixed at construction and applied only when a cell is first
 * inflated. notifyDataSetChanged may be called from any thread and is moved onto the main thread.
 */
package app.ui.dialog;

import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;

import app.emoji.bean.ShareItem;

import java.util.ArrayList;

public class ShareGridAdapter extends BaseAdapter {
    private float textSize = 13; // 缺省是13sp的大小
    private ArrayList<ShareItem> data; // 数据
    private int padding = 0;
    private int iconSize = 0; // 大小

    public ShareGridAdapter(GridView what, ArrayList<ShareItem> data, int padding) {
        this.data = data;
        this.padding = padding;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the grid shows no cells.
        return data != null ? data.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;

        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.share_horizonlistview_item, null);
            // Padding is applied only to newly inflated cells; zero keeps the layout's own
            // padding.
            if (padding != 0) {
                view.setPadding(0, 0, padding, 0);
            }
            viewHolder.icon = (ImageView) view.findViewById(R.id.iconView); // 图标
            viewHolder.title = (TextView) view.findViewById(R.id.titleView); // 标题
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        // A zero iconSize keeps the layout's size. A recycled cell keeps whatever size an earlier
        // bind gave it, so setting the size back to zero does not reset cells that were already
        // sized.
        if (iconSize != 0) {
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) viewHolder.icon.getLayoutParams();
            param.width = param.height = iconSize;
            viewHolder.icon.setLayoutParams(param);
        }

        viewHolder.icon.setImageResource(data.get(position).getIconResource());
        // TextView.setTextSize(float) takes sp, so the default 13 means 13sp.
        viewHolder.title.setTextSize(textSize);
        viewHolder.title.setText(data.get(position).getTitle());

        return view;
    }

    @Override
    public void notifyDataSetChanged() {
        // On the main thread the notify happens at once. From other threads it goes to
        // HeroApplication.postToMainThread, and notifyDataSetChangedOnUi then calls the base
        // method directly so it does not loop back here.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.notifyDataSetChanged();
            return;
        }
        HeroApplication.postToMainThread(() -> notifyDataSetChangedOnUi());
    }

    private void notifyDataSetChangedOnUi() {
        super.notifyDataSetChanged();
    }

    /**
     * 设置图标尺寸
     *
     * @param iconSize 大小
     */
    public void setIconSize(int iconSize) {
        this.iconSize = iconSize;
    }

    /**
     * 设置数据项目
     *
     * @param data
     */
    public void setData(ArrayList<ShareItem> data) {
        // Replacing the list does not notify; call notifyDataSetChanged afterwards.
        this.data = data;
    }

    /**
     * 文字的大小。注意：是sp，不是px
     *
     * @param size
     */
    public void setTextSize(float size) {
        textSize = size;
    }

    // 视图Holder
    private class ViewHolder {
        ImageView icon;
        TextView title;
    }
}
