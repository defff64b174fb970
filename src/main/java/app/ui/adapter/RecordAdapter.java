/*
 * ListView adapter that renders Item records into rows of me_records_list_item. It reuses inflated
 * rows through a RecordViewHolder kept in each view's tag. Callers set the list with setRecords,
 * set the public editMode and showPriority flags, and then call notifyDataSetChanged, which moves
 * to the main thread when called from another thread. bindView maps Item fields onto the row's
 * widgets and wires the delete and priority buttons to ItemActionCallback with the row position.
 */
package app.ui.adapter;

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
import app.listener.ItemActionCallback;
import app.order.Item;
import app.util2.AppUtils;
import app.util2.DataCacheUtil;

import java.util.List;

public class RecordAdapter extends BaseAdapter {
    private Context context;
    private ListView listView;
    private ItemActionCallback callback;
    /**
     * Null until setRecords is called. getCount then reports 0, so no rows are built and bindView
     * is never reached.
     */
    private List<Item> records = null;
    /**
     * Read on each bind, so a change shows only after notifyDataSetChanged redraws the rows.
     */
    public boolean editMode = false;
    public boolean showPriority = false;

    public RecordAdapter(Context context, ListView listView, ItemActionCallback callback) {
        this.context = context;
        this.listView = listView;
        this.callback = callback;
    }

    public int getCount() {
        return this.records == null ? 0 : this.records.size();
    }

    public Object getItem(int position) {
        return this.records == null ? null : this.records.get(position);
    }

    /**
     * Every row reports id 0, so ids do not tell rows apart.
     */
    public long getItemId(int position) {
        return 0L;
    }

    /**
     * Each widget's visibility is set in both branches on every call, because the holder may come
     * from a recycled row that last showed a different record.
     */
    private void bindView(final int position, RecordAdapter.RecordViewHolder holder) {
        Item record = this.records.get(position);
        if (record != null) {
            // A sort key of 0 shows the lock icon. The same sort key is shown on the priority
            // button in edit mode.
            if (record.getSortKey() == 0) {
                holder.lockIcon.setVisibility(View.VISIBLE);
            } else {
                holder.lockIcon.setVisibility(View.GONE);
            }

            ImageLoader.loadWithPlaceholder(holder.coverImg, record.getDescription(), DataCacheUtil.INSTANCE.getDefaultImagePath(R.drawable.song_default_icon, record.getDescription()), R.drawable.song_default_icon);
            holder.titleText.setText(record.getProductName());
            // A null barcode or "0" hides the rank label. For example, barcode "12" shows the rank
            // string resource followed by 12.
            if (record.getBarcode() != null && !"0".equals(record.getBarcode())) {
                holder.rankText.setVisibility(View.VISIBLE);
                holder.rankText.setText(AppUtils.getStringRes(R.string.song_rank_name) + record.getBarcode());
            } else {
                holder.rankText.setVisibility(View.GONE);
            }

            // With pack size 1, the chorus icon is hidden and the score may appear. Any other pack
            // size shows the chorus icon and never the score.
            if (record.getPackSize() == 1) {
                // The null check must come first because equals and trim are called on the
                // category. A category of "  " trims to length 0 and is hidden, as is any category
                // while the record is active.
                if (record.getCategory() != null && !record.getCategory().equals("0") && record.getCategory().trim().length() > 0 && !record.isActive()) {
                    holder.scoreText.setVisibility(View.VISIBLE);
                    holder.scoreText.setText(record.getCategory());
                } else {
                    holder.scoreText.setVisibility(View.GONE);
                }

                holder.chorusBtn.setVisibility(View.GONE);
            } else {
                holder.chorusBtn.setVisibility(View.VISIBLE);
                holder.scoreText.setVisibility(View.GONE);
            }

            holder.shareTimeText.setText(record.getBrand());
            holder.supportText.setText(Integer.toString(record.getQuantity()));
            holder.playText.setText(Integer.toString(record.getStock()));
            holder.petCountText.setText("" + record.getSequence());
            // The on-sale flag only chooses the select icon's background; showPriority below
            // decides whether the icon is visible at all.
            if (record.isOnSale()) {
                holder.selectIcon.setBackgroundResource(R.drawable.item_select);
            } else {
                holder.selectIcon.setBackgroundResource(R.drawable.item_unselect);
            }

            // Here showPriority controls only the select icon. Both buttons are hidden in either
            // branch, and the editMode block below then decides them.
            if (this.showPriority) {
                holder.selectIcon.setVisibility(View.VISIBLE);
                holder.deleteBtn.setVisibility(View.GONE);
                holder.priorityBtn.setVisibility(View.GONE);
            } else {
                holder.selectIcon.setVisibility(View.GONE);
                holder.deleteBtn.setVisibility(View.GONE);
                holder.priorityBtn.setVisibility(View.GONE);
            }

            // Runs after the showPriority block, so editMode alone decides whether the delete and
            // priority buttons are visible.
            if (this.editMode) {
                holder.deleteBtn.setVisibility(View.VISIBLE);
                holder.priorityBtn.setVisibility(View.VISIBLE);
                holder.priorityBtn.setText("优先级" + record.getSortKey());
            } else {
                holder.deleteBtn.setVisibility(View.GONE);
                holder.priorityBtn.setVisibility(View.GONE);
            }

            // Listeners are replaced on every bind, so a recycled row reports its current position
            // rather than the one it was first bound to.
            holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    RecordAdapter.this.callback.onDeleteClick(position);
                }
            });
            holder.priorityBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    RecordAdapter.this.callback.onPriorityClick(position);
                }
            });
        }

    }

    /**
     * convertView is a row this method returned earlier, so its tag holds the RecordViewHolder set
     * in the branch below.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        RecordAdapter.RecordViewHolder holder = null;
        if (convertView != null) {
            holder = (RecordAdapter.RecordViewHolder)convertView.getTag();
        } else {
            holder = new RecordAdapter.RecordViewHolder();
            convertView = LayoutInflater.from(this.context).inflate(R.layout.me_records_list_item, (ViewGroup)null);
            holder.coverImg = convertView.findViewById(R.id.recordImg);
            holder.titleText = convertView.findViewById(R.id.recordNameTv);
            holder.rankText = (TextView)convertView.findViewById(R.id.rankNumTv);
            holder.scoreText = convertView.findViewById(R.id.scoreTv);
            holder.chorusBtn = convertView.findViewById(R.id.chorusBtn);
            holder.shareTimeText = convertView.findViewById(R.id.shareTimeTv);
            holder.supportText = convertView.findViewById(R.id.supportTv);
            holder.playText = convertView.findViewById(R.id.playTv);
            holder.petCountText = convertView.findViewById(R.id.tvSongPetCount);
            holder.deleteBtn = convertView.findViewById(R.id.delete_song_btn);
            holder.priorityBtn = convertView.findViewById(R.id.song_priority_btn);
            holder.selectIcon = convertView.findViewById(R.id.sel_song_iv);
            holder.lockIcon = convertView.findViewById(R.id.songLockIv);
            convertView.setTag(holder);
        }

        this.bindView(position, holder);
        return convertView;
    }

    /**
     * Compares the calling thread with the main looper's thread. Calls already on the main thread
     * notify at once, and calls from other threads are posted to HeroApplication.postToMainThread.
     */
    public void notifyDataSetChanged() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.notifyDataSetChanged();
        } else {
            HeroApplication.postToMainThread(() -> {
                this.superNotify();
            });
        }
    }

    /**
     * Lets the posted lambda call the BaseAdapter implementation directly, skipping the thread
     * check in the override.
     */
    private void superNotify() {
        super.notifyDataSetChanged();
    }

    /**
     * Only swaps the reference. The adapter keeps reading the caller's list, so later edits to it
     * show on the next bind after notifyDataSetChanged.
     */
    public void setRecords(List<Item> records) {
        this.records = records;
    }

    /**
     * Caches a row's child views so findViewById runs once for each inflated row rather than on
     * every bind.
     */
    public class RecordViewHolder {
        ImageView coverImg;
        TextView titleText;
        TextView rankText;
        ImageView chorusBtn;
        TextView scoreText;
        TextView shareTimeText;
        TextView supportText;
        TextView playText;
        TextView petCountText;
        Button deleteBtn;
        Button priorityBtn;
        ImageView selectIcon;
        ImageView lockIcon;

        public RecordViewHolder() {
        }
    }
}
