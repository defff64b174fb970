/*
 * Renders a list of tab labels as RecyclerView rows and highlights the row whose position equals
 * selectedIndex. A tap stores the position in selectedIndex and reports it through
 * OnTabSelectedListener, but only when a listener is set. Neither setSelectedIndex nor a tap calls
 * a notify method. The highlight therefore moves only after the caller triggers a rebind, for
 * example with notifyDataSetChanged.
 */
package app.live.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.hero.ui.R;

import app.util2.AppUtils;

import java.util.List;

public class GiftTabAdapter extends RecyclerView.Adapter<GiftTabAdapter.TabViewHolder> {
    /**
     * Null until setTabs is called; until then getItemCount reports 0 and no row is bound.
     */
    private List<String> tabs = null;

    public interface OnTabSelectedListener {
        void onTabSelected(int position);
    }

    private OnTabSelectedListener listener;
    private Context context;
    /**
     * Position of the highlighted tab; it is not bounds-checked, so a value outside the list
     * highlights no row.
     */
    private int selectedIndex = 0;

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }

    public void setTabs(List<String> tabs) {
        this.tabs = tabs;
    }

    public GiftTabAdapter(Context context) {
        this.context = context;
    }

    /**
     * With no listener set, the tap is ignored and selectedIndex keeps its old value.
     */
    private void onTabClick(int position, View v) {
        if (listener != null) {
            selectedIndex = position;
            listener.onTabSelected(position);
        }
    }

    @Override
    public void onBindViewHolder(TabViewHolder holder, int position) {
        // Captured once here and reused by the click lambda below, so a tap reports the position
        // the row had when it was bound.
        int pos = holder.getAdapterPosition();
        String text = null;
        if (tabs != null) {
            text = tabs.get(pos);
        }
        // A null label skips styling. Otherwise gray text and no background are applied first, so
        // a recycled row that was highlighted before is reset; only the row at selectedIndex then
        // gets black text and the gift_tab_select background.
        if (text != null) {
            holder.tabText.setTextColor(AppUtils.getColorCompat(R.color.gift_ltv_color_gray));
            holder.tabText.setText(text);
            holder.tabLayout.setBackground(null);
            if (selectedIndex == pos) {
                holder.tabText.setTextColor(AppUtils.getColorCompat(R.color.gift_ltv_color_black));
                holder.tabLayout.setBackgroundResource(R.drawable.gift_tab_select);
            }
        }
        holder.tabLayout.setOnClickListener(v -> onTabClick(pos, v));
    }

    @Override
    public TabViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.gift_seltable_recyclerview_item_layout, parent, false);
        return new TabViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return tabs != null ? tabs.size() : 0;
    }

    class TabViewHolder extends RecyclerView.ViewHolder {
        LinearLayout tabLayout;
        TextView tabText;

        public TabViewHolder(View itemView) {
            super(itemView);
            tabLayout = (LinearLayout) itemView.findViewById(R.id.gifttaball);
            tabText = (TextView) itemView.findViewById(R.id.gifttvall);
        }
    }
}
