/*
 * List adapter for order options held as ErrorInfo objects. Each row shows the entry's message, an
 * optional direction arrow, and a check mark when its code equals the selectedIndex given at
 * construction. getView inflates each row once and reuses it through its tag. notifyDataSetChanged
 * reaches the base adapter on the main looper thread.
 */
package app.ui.adapter;

import android.content.Context;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;

import app.emoji.bean.ErrorInfo;

import java.util.ArrayList;

public class SongOrderAdapter extends BaseAdapter {
    private int selectedIndex;
    private Context context;
    private ArrayList<ErrorInfo> items;

    private class OrderHolder {
        TextView     orderText;
        ImageView    arrowIcon;
        ImageView    selectedIcon;
    }

    public SongOrderAdapter(Context ctx, ArrayList<ErrorInfo> list, int index) {
        context = ctx;
        items = list;
        selectedIndex = index;
    }

    @Override
    public int getCount() {
        if(items == null)
            return 0;
        else
            return items.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem returns the position and getItemId is always 0, so callers must use the position
        // to look up the entry.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    private void bindOrderItem(OrderHolder holder, int position) {
        ErrorInfo item = items.get(position);
        // A null entry leaves the recycled row unchanged.
        if(null != item && null != holder){
            holder.orderText.setText(item.message);
            // The arrow is made visible first, so a row that hid it for an earlier entry shows it
            // again. Then retry 0 hides it, 1 shows the up arrow and any other value shows the
            // down arrow.
            holder.arrowIcon.setVisibility(View.VISIBLE);
            if(item.retry == 0){
                holder.arrowIcon.setVisibility(View.GONE);
            }else if(1 == item.retry){
                holder.arrowIcon.setImageResource(R.drawable.order_up);
            }else{
                holder.arrowIcon.setImageResource(R.drawable.order_down);
            }
            
            // Selection compares the entry's code with selectedIndex, not the row position: an
            // entry with code 2 at position 0 shows the mark when selectedIndex is 2.
            if(item.code == selectedIndex)
                holder.selectedIcon.setVisibility(View.VISIBLE);
            else
                holder.selectedIcon.setVisibility(View.GONE);
        }
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        OrderHolder holder;
        // A recycled view is assumed to carry the OrderHolder set when it was inflated here.
        if(null == convertView){
            holder = new OrderHolder();

            LayoutInflater flater  = LayoutInflater.from(context);
            convertView = flater.inflate(R.layout.song_order_list_item_layout, null);
            holder.orderText = convertView.findViewById(R.id.order_Text_Tv);
            holder.arrowIcon = convertView.findViewById(R.id.arrow_Iv);
            holder.selectedIcon = convertView.findViewById(R.id.sel_IV);
            convertView.setTag(holder);
        }else{
            holder = (OrderHolder)convertView.getTag();
        }
        
        bindOrderItem(holder, position);
        
        return convertView;
    }
    
    @Override
    public void notifyDataSetChanged() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread())
            super.notifyDataSetChanged();
        else
            HeroApplication.postToMainThread(this::notifyDataSetChangedInternal);
    }

    private void notifyDataSetChangedInternal(){
        super.notifyDataSetChanged();
    }
}
