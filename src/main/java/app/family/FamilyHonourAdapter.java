/*
 * Lays out a flat list of Category honours three to a ListView row. getCount turns the item count
 * into a row count. getView inflates or reuses a row and caches its three cells in a RowViewHolder
 * tag, then bindRow fills the cells from flat indices 3·row, 3·row+1 and 3·row+2 and hides cells
 * past the end. Taps report the flat item index to the HonourClickListener. setItems only swaps
 * the list reference, and notifyDataSetChanged is routed to the main thread when it is called from
 * another thread.
 */
package app.family;

import android.content.Context;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;

import java.util.List;

import app.data.model.Category;
import app.image.ImageLoader;
import app.util2.DataCacheUtil;

/**
 * 功能描述：家庭荣誉列表适配器
 */
public class FamilyHonourAdapter extends BaseAdapter {

    private Context context;
    private ListView listView;
    private HonourClickListener listener;
    /**
     * Null until setItems is called; getCount treats null as zero rows.
     */
    private List<Category> items = null;
    /**
     * Holder of the row most recently created or reused in getView; it is overwritten on each call
     * and passed straight to bindRow.
     */
    private RowViewHolder rowHolder = null;

    public FamilyHonourAdapter(Context context, ListView listView, HonourClickListener listener) {
        this.context = context;
        this.listView = listView;
        this.listener = listener;
    }

    /**
     * Resolves a local cache path for the icon URL through DataCacheUtil, then lets ImageLoader
     * load from either the URL or that path.
     */
    private void loadImage(ImageView imageView, String iconPath, int position) {
        String localPath = DataCacheUtil.INSTANCE.getAppImagePath(iconPath);
        ImageLoader.loadUrlOrPath(imageView, iconPath, localPath);
    }

    /**
     * Fills the three cells of one row. A cell is shown and bound only when its flat index lies
     * inside the list. Otherwise it is set INVISIBLE, so it still takes its space and the visible
     * cells keep their columns. Example with 7 items: row 2 covers indices 6, 7 and 8, so only the
     * first cell is shown.
     */
    private void bindRow(final int firstPosition, RowViewHolder viewHolder) {
        final int index1 = 3 * firstPosition;
        //第一条数据
        if (index1 <= items.size() - 1) {
            viewHolder.layout1.setVisibility(View.VISIBLE);

            Category category1 = items.get(index1);
            loadImage(viewHolder.image1, category1.getPath(), index1);
            viewHolder.name1.setText(category1.getName());
            // The final index is captured and the listener is read at click time, so a recycled
            // row gets a fresh listener carrying its new index on every bind.
            viewHolder.layout1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != listener) {
                        listener.onHonourClick(index1);
                    }
                }
            });
        } else {
            viewHolder.layout1.setVisibility(View.INVISIBLE);
        }
        //第二条数据
        final int index2 = index1 + 1;
        if (index2 <= items.size() - 1) {
            viewHolder.layout2.setVisibility(View.VISIBLE);

            Category category2 = items.get(index2);
            loadImage(viewHolder.image2, category2.getPath(), index2);
            viewHolder.name2.setText(category2.getName());
            viewHolder.layout2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != listener) {
                        listener.onHonourClick(index2);
                    }
                }
            });
        } else {
            viewHolder.layout2.setVisibility(View.INVISIBLE);
        }
        //第三条数据
        final int index3 = index1 + 2;
        if (index3 <= items.size() - 1) {
            viewHolder.layout3.setVisibility(View.VISIBLE);

            Category category3 = items.get(index3);
            loadImage(viewHolder.image3, category3.getPath(), index3);
            viewHolder.name3.setText(category3.getName());
            viewHolder.layout3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != listener) {
                        listener.onHonourClick(index3);
                    }
                }
            });
        } else {
            viewHolder.layout3.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Rounds the row count up. With 7 items, 7/3 = 2, plus 1 for the remainder, gives 3 rows; 6
     * items give exactly 2.
     */
    @Override
    public int getCount() {
        if (null == items) {
            return 0;
        } else if (items.size() % 3 == 0) {
            return items.size() / 3;
        } else {
            return items.size() / 3 + 1;
        }
    }

    @Override
    public Object getItem(int position) {
        return (null == items ? null : items.get(position));
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Reuses convertView when one is given, reading its RowViewHolder from the tag. Otherwise it
     * inflates the row layout with no parent and looks up the nine cell views once.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            rowHolder = new RowViewHolder();
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.family_honour_list_item, null);

            rowHolder.layout1 = (LinearLayout) convertView
                    .findViewById(R.id.layout1);
            rowHolder.image1 = (ImageView) convertView
                    .findViewById(R.id.image1View);
            rowHolder.name1 = (TextView) convertView
                    .findViewById(R.id.name1View);

            rowHolder.layout2 = (LinearLayout) convertView
                    .findViewById(R.id.layout2);
            rowHolder.image2 = (ImageView) convertView
                    .findViewById(R.id.image2View);
            rowHolder.name2 = (TextView) convertView
                    .findViewById(R.id.name2View);

            rowHolder.layout3 = (LinearLayout) convertView
                    .findViewById(R.id.layout3);
            rowHolder.image3 = (ImageView) convertView
                    .findViewById(R.id.image3View);
            rowHolder.name3 = (TextView) convertView
                    .findViewById(R.id.name3View);

            // Storing the holder as the tag lets later reuse skip the findViewById lookups.
            convertView.setTag(rowHolder);
        } else {
            rowHolder = (RowViewHolder) convertView.getTag();
        }

        bindRow(position, rowHolder);

        return convertView;
    }

    /**
     * Change notices must reach the ListView on the UI thread, so calls made from other threads
     * are posted to the main thread through HeroApplication.
     */
    @Override
    public void notifyDataSetChanged() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.notifyDataSetChanged();
        } else {
            HeroApplication.postToMainThread(() -> notifyDataSetChangedOnUi());
        }
    }

    /**
     * Gives the posted lambda a path to the base BaseAdapter notification.
     */
    private void notifyDataSetChangedOnUi() {
        super.notifyDataSetChanged();
    }

    /**
     * Replaces the list reference without notifying; rows change only after the next
     * notifyDataSetChanged.
     */
    public void setItems(List<Category> items) {
        this.items = items;
    }

    public void clearItems() {
    }

    /**
     * Caches the layout, icon and name views of the three cells in one row.
     */
    public class RowViewHolder {
        LinearLayout layout1;
        ImageView image1;
        TextView name1;
        LinearLayout layout2;
        ImageView image2;
        TextView name2;
        LinearLayout layout3;
        ImageView image3;
        TextView name3;
    }
}
