/*
 * Fills a list with purchase order records, reusing recycled rows through a ViewHolder kept in
 * each row's view tag. Each row shows the record's title and data, then either a success label or
 * a check button whose click reports the row position to the PurchaseCheckListener.
 * notifyDataSetChanged may be called from any thread; off the main thread it reposts the refresh
 * there.
 */
package app.ui.adapter2;

import android.content.Context;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;

import app.emoji.bean.OrderRecord;

import java.util.ArrayList;

public class PurchaseRecordAdapter extends BaseAdapter {
    private ArrayList<OrderRecord> purchases = null;
    private Context context = null;
    private ListView listView = null;
    private PurchaseCheckListener listener = null;

    public PurchaseRecordAdapter(Context context,
            ArrayList<OrderRecord> purchases,
            ListView listView, PurchaseCheckListener l) {
        this.context = context;
        this.listView = listView;
        this.purchases = purchases;
        this.listener = l;
    }

    /**
     * Reports 0 when no list was given, so the list never asks getView for a row and the unchecked
     * purchases.get there is not reached.
     */
    public int getCount() {
        return purchases == null ? 0 : purchases.size();
    }

    public Object getItem(int position) {
        return purchases == null ? null : purchases.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public class ViewHolder {
        TextView titleView;
        TextView dataView;
        TextView successView;
        Button checkBtn;
    }

    /**
     * Runs the base refresh at once on the main thread; from any other thread it posts
     * notifyChangedNow, which calls the base version directly, so the list is only told of changes
     * on the main thread.
     */
    public void notifyDataSetChanged() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.notifyDataSetChanged();
        } else {
            HeroApplication.postToMainThread(()->this.notifyChangedNow());
        }
    }

    private void notifyChangedNow() {
        super.notifyDataSetChanged();
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.purchase_record_item, null);
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            holder.dataView = (TextView) convertView.findViewById(R.id.data);

            holder.successView = (TextView) convertView.findViewById(R.id.isSuc);
            holder.checkBtn = (Button) convertView.findViewById(R.id.checkBtn);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The position must be below getCount(); ArrayList.get throws IndexOutOfBoundsException
        // otherwise.
        OrderRecord purchase = purchases.get(position);
        holder.titleView.setText(purchase.getTitle());
        holder.dataView.setText(purchase.getData());
        // Both visibilities are set in each branch because a recycled row may come from a record
        // in the other state; the click listener is only attached while the button is shown.
        if (purchase.isSuccess()) {
            holder.successView.setVisibility(View.VISIBLE);
            holder.checkBtn.setVisibility(View.GONE);
            holder.successView.setText(R.string.buy_succ);
        } else {
            holder.successView.setVisibility(View.GONE);
            holder.checkBtn.setVisibility(View.VISIBLE);
            holder.checkBtn.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCheckClick(position);
                    }
                }
            });
        }
        return convertView;
    }
}
