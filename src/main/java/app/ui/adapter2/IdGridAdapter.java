/*
 * Shows NickItem names in a grid and paints each cell's background and text color from its
 * selected flag. Callers change those flags on the list given to the constructor or to setItems,
 * then call notifyDataSetChanged. That call runs directly on the main thread and is posted to it
 * from any other thread.
 */
package app.ui.adapter2;

import android.content.Context;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;

import java.util.ArrayList;

import app.emoji.bean.NickItem;

/**
 * Grid of NickItem. The selected look comes from each item's selected flag and is read again
 * on every bind.
 */
public  class IdGridAdapter extends BaseAdapter {
	private Context context;
	private  ArrayList<NickItem> items;
	/**
	 * Keeps the caller's list reference, so changes made to that list appear on the next refresh.
	 */
	public IdGridAdapter(Context context, ArrayList<NickItem> items) {
		super();
		this.context = context;
		this.items = items;
	}

	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		IdGridViewHolder holder = null;
		// A recycled cell reuses the holder stored in its tag; only a new cell is inflated and
		// looked up.
		if (convertView == null) {
			holder = new IdGridViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.id_gridview_item, null);
			holder.numberText = (TextView) convertView
					.findViewById(R.id.idItem_num);
			holder.itemLayout = (LinearLayout) convertView
					.findViewById(R.id.id_item);
			convertView.setTag(holder);
		} else {
			holder = (IdGridViewHolder) convertView.getTag();
		}
		holder.numberText.setText(items.get(position).name);
		if (items.get(position).selected) {
			holder.itemLayout
					.setBackgroundResource(R.drawable.shape_id_number_selectionl);
			holder.numberText.setTextColor(context.getResources()
					.getColorStateList(R.color.id_select));

		} else {
			holder.itemLayout
					.setBackgroundResource(R.drawable.shape_id_number_normal);
			holder.numberText.setTextColor(context.getResources()
					.getColorStateList(R.color.id_normal));
		}
		return convertView;
	}

	@Override
	public void notifyDataSetChanged() {
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			super.notifyDataSetChanged();
		} else {
			HeroApplication.postToMainThread(() -> notifyOnMainThread());
		}
	}
	
	private void notifyOnMainThread() {
		// Calls BaseAdapter's notify directly, so the posted call does not recheck the thread.
		super.notifyDataSetChanged();
	}
	
	public class IdGridViewHolder {
		public TextView numberText;
		public LinearLayout itemLayout;
	}



	@Override
	public int getCount() {
		// The list must be set before the grid asks for its size; unlike the other adapters, null
		// is not treated as empty.
		return items.size();
	}



	@Override
	public NickItem getItem(int position) {
		return items.get(position);
	}



	@Override
	public long getItemId(int position) {
		return position;
	}



	/**
	 * Swaps the list without refreshing; follow it with notifyDataSetChanged.
	 */
	public void setItems(ArrayList<NickItem> items) {
		this.items = items;
	}
}
