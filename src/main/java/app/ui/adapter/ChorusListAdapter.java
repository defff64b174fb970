/*
 * Shows Item records as rows of the me_chorus_list_item layout and forwards row actions to an
 * ItemActionCallback by position. getView reuses or inflates a row and its ChorusViewHolder.
 * bindItem then fills the text and image views and sets listeners according to the public
 * selectMode flag. In select mode each row offers delete and priority buttons; otherwise it shows
 * the share-time text and a more-actions area. notifyDataSetChanged can be called from any thread
 * and reaches BaseAdapter on the main thread.
 */
package app.ui.adapter;

import app.listener.ItemActionCallback;

import android.content.Context;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;

import app.image.ImageLoader;
import app.order.Item;
import app.util2.DataCacheUtil;

import java.util.List;

public class ChorusListAdapter extends BaseAdapter {
    private Context context;
    private List<Item> items = null;
    private ListView listView;
    public boolean selectMode = false;
    /**
     * May be null. Every click handler checks it before calling, so rows built without a callback
     * simply ignore taps.
     */
    private ItemActionCallback callback;


    public ChorusListAdapter(Context context, ListView listView, ItemActionCallback callback) {
        this.context = context;
        this.listView = listView;
        this.callback = callback;
    }

    public void setItems(List<Item> items) {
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
        ChorusViewHolder holder = null;

        // Recycled rows keep their holder in the view tag, so the twelve view lookups happen only
        // when a row is first inflated.
        if (convertView != null) {
            holder = (ChorusViewHolder) convertView.getTag();
        } else {
            holder = new ChorusViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.me_chorus_list_item, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.recordImg);
            holder.nameView = (TextView) convertView.findViewById(R.id.recordNameTv);
            holder.shareTimeView = (TextView) convertView.findViewById(R.id.shareTimeTv);
            holder.supportView = (TextView) convertView.findViewById(R.id.supportTv);
            holder.playView = (TextView) convertView.findViewById(R.id.playTv);
            holder.petCountView = (TextView) convertView.findViewById(R.id.tvSongPetCount);
            holder.petView = (ImageView) convertView.findViewById(R.id.petView);
            holder.lockIcon = (ImageView) convertView.findViewById(R.id.songLockIv);
            holder.deleteButton = (Button) convertView.findViewById(R.id.delete_song_btn);
            holder.priorityButton = (Button) convertView.findViewById(R.id.song_priority_btn);
            holder.moreIcon = (ImageView) convertView.findViewById(R.id.more_opea_Iv);
            holder.moreView = convertView.findViewById(R.id.more_opea_View);
            convertView.setTag(holder);
        }

        bindItem(position, holder);

        return convertView;
    }

    /**
     * Fills one row from items at the given position. A null entry leaves the row's views and
     * listeners as they were from their last binding.
     */
    private void bindItem(final int position, ChorusViewHolder holder) {
        final Item record = items.get(position);

        if (record != null) {
            // A sort key of 0 shows the lock icon; any other value hides it.
            if (record.getSortKey() == 0) {
                holder.lockIcon.setVisibility(View.VISIBLE);
            } else {
                holder.lockIcon.setVisibility(View.GONE);
            }

            ImageLoader.loadWithPlaceholder(holder.icon, record.getDescription(), DataCacheUtil.INSTANCE.getDefaultImagePath(R.drawable.song_default_icon, record.getDescription()), R.drawable.song_default_icon);

            holder.nameView.setText(record.getProductName());
            holder.nameView.setText(record.getProductName());
            holder.shareTimeView.setText(record.getBrand());
            // Quantity and stock are ints, so they are turned into strings before setText, because
            // TextView.setText with an int argument treats it as a string resource id.
            holder.supportView.setText(Integer.toString(record.getQuantity()));
            holder.playView.setText(Integer.toString(record.getStock()));
            holder.petCountView.setText(record.getSequence() + "");

            if (selectMode) {
                holder.shareTimeView.setVisibility(View.GONE);
                holder.moreIcon.setVisibility(View.GONE);
                holder.deleteButton.setVisibility(View.VISIBLE);
                holder.priorityButton.setVisibility(View.VISIBLE);
                // The priority label is the fixed prefix followed by the sort key, so a sort key
                // of 3 gives the prefix with 3 appended.
                holder.priorityButton.setText("优先级" + record.getSortKey());
                // Clearing the listener stops a recycled row from keeping the more-actions handler
                // it was given in normal mode.
                holder.moreView.setOnClickListener(null);
            } else {
                holder.deleteButton.setVisibility(View.GONE);
                holder.priorityButton.setVisibility(View.GONE);
                holder.shareTimeView.setVisibility(View.VISIBLE);
                holder.moreIcon.setVisibility(View.VISIBLE);
                // A new listener is built on every bind so it captures this row's current
                // position, not the position the recycled view showed before.
                holder.moreView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (callback != null) {
                            callback.onMoreClick(position);
                        }
                    }
                });
            }

            // Delete and priority listeners are set in both modes, but the buttons are visible
            // only in select mode, so taps reach them only there.
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.onDeleteClick(position);
                    }
                }
            });
            holder.priorityButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.onPriorityClick(position);
                    }
                }
            });
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // Off the main thread the refresh is posted through HeroApplication instead of running in
        // place, so list observers are always notified on the main thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.notifyDataSetChanged();
        } else {
            HeroApplication.postToMainThread(() -> notifyDataSetChangedInternal());
        }

    }

    /**
     * Goes straight to BaseAdapter, so the posted task skips the thread check.
     */
    private void notifyDataSetChangedInternal() {
        super.notifyDataSetChanged();
    }


    public class ChorusViewHolder {
        ImageView icon;
        TextView nameView;
        TextView shareTimeView;
        TextView supportView;
        TextView petCountView;
        TextView playView;
        ImageView petView;
        ImageView lockIcon;
        Button deleteButton;
        Button priorityButton;
        ImageView moreIcon;
        View moreView;
    }


}
