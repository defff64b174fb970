/*
 * Feeds an adapter-backed list with one row per TalentItem, showing the item's name and hiding an
 * arrow when the display mode is the double mode. Rows are recycled through a ViewHolder kept in
 * each row view's tag, so layout inflation and view lookup happen once per row view.
 * notifyDataSetChanged can be called from any thread; off the main thread it is posted to the main
 * thread.
 */
package app.ui.adapter4;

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

import java.util.ArrayList;

import app.talent.model.TalentItem;
import app.util2.AppUtils;

public class ProvinceAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<TalentItem> provinces = null;
	private int selectedType;

	private class ViewHolder {
		TextView provinceName;
		ImageView arrow;
	}

	public ProvinceAdapter(Context context, ArrayList<TalentItem> province, int selectedType) {
		this.context = context;
		this.provinces = province;
		this.selectedType = selectedType;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows; getItem and getView index the list directly, which only
		// happens for positions below this count.
		return provinces != null ? provinces.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return provinces.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			// Inflated with a null parent, so this row view is attached only by the list itself.
			convertView = LayoutInflater.from(context).inflate(R.layout.talent_select_area_province_item, null);
			holder = new ViewHolder();
			holder.provinceName = (TextView) convertView.findViewById(R.id.provinceStr);
			holder.arrow = (ImageView) convertView.findViewById(R.id.provinceArrow);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A null entry leaves the name text untouched, so a recycled row keeps its previous text.
		if (provinces.get(position) != null)
			holder.provinceName.setText(provinces.get(position).getName());
		
		// selectedType is fixed at construction, so every row gets the same arrow state and a
		// recycled row never needs the arrow shown again.
		if (selectedType == AppUtils.displayModeDouble) {
			holder.arrow.setVisibility(View.GONE);
		}

		return convertView;
	}

	@Override
	public void notifyDataSetChanged() {
		if (Thread.currentThread() == Looper.getMainLooper().getThread())
			super.notifyDataSetChanged();
		else {
			HeroApplication.postToMainThread(() -> {
				ProvinceAdapter.this.superNotifyDataSetChanged();
			});
		}
	}
	
	/**
	 * Lets the posted lambda reach BaseAdapter's notification directly instead of re-entering the
	 * thread check above.
	 */
	private void superNotifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
}
