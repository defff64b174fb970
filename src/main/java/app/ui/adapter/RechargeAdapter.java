/*
 * RecyclerView adapter listing recharge options from GridCell entries, each row showing an amount
 * and a price formatted from string resources. setItems replaces the list without notifying.
 * setListener installs the RechargeListener that receives the tapped cell; until it is set, taps
 * do nothing.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.hero.ui.R;

import app.emoji.bean.GridCell;
import app.util2.AppUtils;

import java.util.ArrayList;

public class RechargeAdapter extends RecyclerView.Adapter<RechargeAdapter.RechargeHolder> {

    private ArrayList<GridCell> items = null;
    private Context context;
    private RechargeListener listener;
    
    public interface RechargeListener{
        void onRechargeSelected(GridCell cell);
    }

    class RechargeHolder extends RecyclerView.ViewHolder {

        TextView scarpNumText;
        TextView priceText;
        RelativeLayout rootLayout;
        /**
         * Holds the bound cell's getLabel() value; set to null when the holder is created.
         */
        String productCode;

        public RechargeHolder(@NonNull View itemView) {
            super(itemView);
            scarpNumText = itemView.findViewById(R.id.scarpNumTv);
            rootLayout = itemView.findViewById(R.id.rootLayout);
            priceText = itemView.findViewById(R.id.priceRMBNumTv);
            productCode = null;
        }
    }


    public RechargeAdapter(Context ctx) {
        context = ctx;
    }

    @Override
    public void onBindViewHolder(@NonNull RechargeHolder holder, int position) {
        GridCell cell = items.get(position);
        // A null cell leaves the recycled row's text and click listener from its previous binding.
        if (cell != null) {
            // getWidth() fills the amount format and getHeight() fills the price format, each
            // through String.format on the resource string.
            holder.scarpNumText.setText(String.format(AppUtils.getStringRes(R.string.figure_draw_recharge_scarp_num), cell.getWidth()));
            holder.productCode = cell.getLabel();
            holder.priceText.setText(String.format(AppUtils.getStringRes(R.string.figure_draw_recharge_monney_num), cell.getHeight()));
            // The click passes the cell captured at bind time, not one looked up from the holder's
            // current position.
            holder.rootLayout.setOnClickListener((v)->onRechargeClick(cell, v));
        }
    }

    @NonNull
    @Override
    public RechargeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.my_figure_draw_recharge_listview_item_layout, parent, false);
        return new RechargeHolder(view);
    }


    private void onRechargeClick(GridCell cell, View view) {
        if (listener != null)
            listener.onRechargeSelected(cell);
    }

    @Override
    public int getItemCount() {
        // A null list, the state before setItems, counts as empty.
        return items == null ? 0 : items.size();
    }

    public void setItems(ArrayList<GridCell> itemList) {
        this.items = itemList;
    }

    public void setListener(RechargeListener l){
        listener = l;
    }
}
