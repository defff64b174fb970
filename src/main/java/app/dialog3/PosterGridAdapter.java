/*
 * Binds a list of poster items into a grid, one reused cell per item, showing each poster's image,
 * price, available count and selected count. getView inflates or reuses a cell with its cached
 * view holder and passes it to bindItem, which fills the views and wires the add and subtract
 * areas to the ItemActionListener given at construction. The adapter never changes item counts
 * itself. The listener updates the list and then calls setPosters and notifyDataSetChanged, which
 * is moved onto the main thread when called from another thread.
 */
package app.dialog3;

import android.content.Context;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;

import java.util.ArrayList;

import app.image.ImageLoader;

import app.list.ItemActionListener;

import app.model3.Item;

import app.util2.CacheKeys;
import app.util2.DataCacheUtil;

public class PosterGridAdapter extends BaseAdapter {

    private Context context = null;
    private ArrayList<Item> posters = null;
    private ItemActionListener listener;

    public PosterGridAdapter(Context context, ArrayList<Item> posterInfo, ItemActionListener listener) {
        super();
        this.context = context;
        this.posters = posterInfo;
        this.listener = listener;
    }

    /**
     * Leaves the cell untouched when position is past the end of the list or the entry is null.
     * Otherwise the holder's views are rewritten, since a reused cell still carries the previous
     * item's values.
     */
    private void bindItem(PosterGridAdapter.ViewHolder holder, int position) {
        Item poster = null;
        String posterUrl = null;
        String localPath = null;
        if (position < posters.size()) {
            poster = posters.get(position);
        }

        if (poster == null) {
            return;
        }
        posterUrl = poster.getPath();
        // The local file name is the poster image directory plus the encoded URL, so ImageLoader
        // gets both the remote URL and a per-URL local path.
        localPath = CacheKeys.getPosterImageDir() + "/"
                + DataCacheUtil.INSTANCE.encodeUrlName(posterUrl);
        ImageLoader.loadUrlOrPath(holder.icon, posterUrl, localPath);
        holder.payTypeIcon.setVisibility(View.VISIBLE);
        holder.priceText.setVisibility(View.VISIBLE);
        // The type field is shown as the available count and the priority field as the number
        // currently selected.
        holder.canUseNumText.setText(String.valueOf(poster.getType()));
        holder.posterNumText.setText(String.valueOf(poster.getPriority()));
        // The subtract icon is green when at least one is selected and gray at zero. A negative
        // priority sets neither, leaving whatever image the reused cell had.
        if (poster.getPriority() > 0) {
            holder.subIcon.setImageResource(R.drawable.sub_green);
        } else if (poster.getPriority() == 0) {
            holder.subIcon.setImageResource(R.drawable.sub_gray);
        }

        int price = poster.getIndex();
        // An index of 1 marks a diamond-priced poster and any other value shows the gold icon, the
        // same split countCosts uses for diamond and coin totals.
        if (price == 1) {
            holder.payTypeIcon.setImageResource(R.drawable.poster_diamond);
        } else {
            holder.payTypeIcon.setImageResource(R.drawable.poster_gold);
        }
        holder.priceText.setText(String.valueOf(poster.getCount()));

        // Listeners are reassigned on every bind so a reused cell reports its current position and
        // item, not those it was first created for.
        Item finalPoi01 = poster;
        holder.addLayout.setOnClickListener((View v) -> {
            PosterGridAdapter.this.onAddClick(position, finalPoi01, v);
        });
        holder.subLayout.setOnClickListener((View v) -> {
            PosterGridAdapter.this.onSubClick(position, finalPoi01, v);
        });
    }

    @Override
    public int getCount() {
        int count = 0;
        if (posters != null) {
            count = posters.size();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        return posters.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflating with a null parent means the layout root's parameters are not resolved
            // against the grid.
            convertView = LayoutInflater.from(context).inflate(R.layout.star_poster_gridview_item, null);
            holder.background = (RelativeLayout) convertView.findViewById(R.id.rlBg);
            holder.icon = (ImageView) convertView.findViewById(R.id.rlImgIcon);
            holder.payTypeIcon = (ImageView) convertView.findViewById(R.id.ivPayType);
            holder.priceText = (TextView) convertView.findViewById(R.id.ivPrice);
            holder.canUseNumText = (TextView) convertView.findViewById(R.id.can_use_poster_num_tv);
            holder.addLayout = (RelativeLayout) convertView.findViewById(R.id.add_poster_layout);
            holder.subLayout = (RelativeLayout) convertView.findViewById(R.id.sub_poster_layout);
            holder.subIcon = (ImageView) convertView.findViewById(R.id.sub_poster_iv);
            holder.posterNumText = (TextView) convertView.findViewById(R.id.poster_num_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        bindItem(holder, position);
        return convertView;
    }


    private class ViewHolder {
        RelativeLayout background;
        ImageView icon;
        ImageView payTypeIcon;
        TextView priceText;
        TextView canUseNumText;
        RelativeLayout addLayout;
        RelativeLayout subLayout;
        ImageView subIcon;
        TextView posterNumText;
    }

    /**
     * Reaches BaseAdapter's notifyDataSetChanged directly, so the task posted from a background
     * thread does not go through the thread check again.
     */
    private void notifySuper() {
        super.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        // Observers are notified only on the main thread. A call made there notifies at once, and
        // a call from any other thread posts the notification to run later on the main thread.
        Thread current = Thread.currentThread();
        Looper mainLooper = Looper.getMainLooper();

        Thread mainThread = mainLooper.getThread();
        boolean sameThread = current == mainThread;

        if (sameThread) {
            super.notifyDataSetChanged();
            return;
        } else {
            HeroApplication.postToMainThread(() -> notifySuper());
            return;
        }
    }

    /**
     * Only swaps the list reference; the grid reflects it after notifyDataSetChanged.
     */
    public void setPosters(ArrayList<Item> posterList) {
        this.posters = posterList;
    }

    /**
     * Passes the item's current selected count to the long-action callback, which the dialog
     * treats as an increment. The subtract area below uses onItemAction, which the dialog treats
     * as a decrement.
     */
    private void onAddClick(int position, Item value, View view) {
        int price = value.getPriority();
        listener.onItemLongAction(position, price);
    }

    private void onSubClick(int position, Item value, View view) {
        int price = value.getPriority();
        listener.onItemAction(position, price);
    }
}
