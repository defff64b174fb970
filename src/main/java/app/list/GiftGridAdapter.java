/*
 * Lays out a flat list of GiftItem objects as rows of three gifts each. getCount turns the gift
 * count into a row count, and getView inflates or recycles a row with three gift slots. bindRow
 * fills each slot from the gift at row times three plus the slot's offset. A slot past the end of
 * the list is hidden. A filled slot shows name, price, currency icon and image, and a tap on its
 * image passes that gift to the OnGiftClickListener. notifyDataSetChanged may be called from any
 * thread; off the main thread the refresh is posted to it.
 */
package app.list;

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

import java.util.ArrayList;

import app.model3.GiftItem;

import app.image.ImageLoader;
import app.util2.DataCacheUtil;

public class GiftGridAdapter extends BaseAdapter {

	private Context context;

	/**
	 * Flat gift list in which row r covers indexes 3r, 3r+1 and 3r+2.
	 */
	private ArrayList<GiftItem> gifts;

	private ListView listView;

	private OnGiftClickListener listener;

	/**
	 * Slot numbers. They are compile-time constants, which is what lets bindColumn and
	 * loadGiftImage use them as case labels.
	 */
	private final int firstColumn = 1;

	private final int secondColumn = 2;

	private final int thirdColumn = 3;
	
	private final int fourthColumn = 4;

	public GiftGridAdapter(Context context, ArrayList<GiftItem> gifts,
			ListView listView, OnGiftClickListener listener) {
		this.context = context;
		this.listView = listView;
		this.gifts = gifts;
		this.listener = listener;
	}

	public interface OnGiftClickListener {
		void onGiftClick(GiftItem info);
	}

	@Override
	public int getCount() {
		if (gifts != null) {
			// Row count is the gift count divided by three and rounded up: 7 gifts give 2 full
			// rows plus 1 partial row, so 3, while 6 gifts give exactly 2.
			if (gifts.size() % 3 == 0) {
				return gifts.size() / 3;
			} else {
				return gifts.size() / 3 + 1;
			}
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		// Returns the first gift of the row, not the whole row.
		return gifts.get(position * 3);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GiftViewHolder holder = null;
		if (convertView != null) {
			holder = (GiftViewHolder) convertView.getTag();
		}
		// A new row is inflated without a parent, and its slot views are cached in the tag for
		// later reuse.
		if (convertView == null) {
			holder = new GiftViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.gift_send_list_item, null);
			holder.firstIcon = (ImageView) convertView
					.findViewById(R.id.ivGift1);
			holder.secondIcon = (ImageView) convertView
					.findViewById(R.id.ivGift2);
			holder.thirdIcon = (ImageView) convertView
					.findViewById(R.id.ivGift3);
			holder.firstTable = (ImageView) convertView
					.findViewById(R.id.table_iv1);
			holder.secondTable = (ImageView) convertView
					.findViewById(R.id.table_iv2);
			holder.thirdTable = (ImageView) convertView
					.findViewById(R.id.table_iv3);
			holder.firstTypeIcon = (ImageView) convertView
					.findViewById(R.id.ivType1);
			holder.secondTypeIcon = (ImageView) convertView
					.findViewById(R.id.ivType2);
			holder.thirdTypeIcon = (ImageView) convertView
					.findViewById(R.id.ivType3);
			holder.firstName = (TextView) convertView
					.findViewById(R.id.tvName1);
			holder.secondName = (TextView) convertView
					.findViewById(R.id.tvName2);
			holder.thirdName = (TextView) convertView
					.findViewById(R.id.tvName3);
			holder.firstPrice = (TextView) convertView
					.findViewById(R.id.tvPrice1);
			holder.secondPrice = (TextView) convertView
					.findViewById(R.id.tvPrice2);
			holder.thirdPrice = (TextView) convertView
					.findViewById(R.id.tvPrice3);
			holder.firstPriceLayout = (LinearLayout) convertView
					.findViewById(R.id.llPrice1);
			holder.secondPriceLayout = (LinearLayout) convertView
					.findViewById(R.id.llPrice2);
			holder.thirdPriceLayout = (LinearLayout) convertView
					.findViewById(R.id.llPrice3);
			convertView.setTag(holder);
		} else {
			holder = (GiftViewHolder) convertView.getTag();
		}
		bindRow(position, holder);
		return convertView;
	}

	/**
	 * Every slot is rebound on each call, so the slots of a recycled row are reset for the new
	 * position.
	 */
	private void bindRow(int rowIndex, GiftViewHolder holder) {
		bindColumn(rowIndex, holder, firstColumn);
		bindColumn(rowIndex, holder, secondColumn);
		bindColumn(rowIndex, holder, thirdColumn);
		bindColumn(rowIndex, holder, fourthColumn);
	}

	private void bindColumn(int rowIndex, GiftViewHolder holder, int column) {
		switch (column) {
		case firstColumn:
			// Index of this slot in the flat list. With 7 gifts, row 2 gives 6 here and 7 and 8 in
			// the other slots, so only this slot is shown.
			final int firstIndex = rowIndex * 3;
			if (firstIndex >= gifts.size()) {
				holder.firstPriceLayout.setVisibility(View.GONE);
				holder.firstIcon.setVisibility(View.GONE);
				holder.firstTable.setVisibility(View.GONE);
				holder.firstName.setVisibility(View.GONE);
			} else {
				// The name comes from getToken and the price text from getRetryCount.
				final GiftItem gift = gifts.get(firstIndex);
				holder.firstPriceLayout.setVisibility(View.VISIBLE);
				holder.firstIcon.setVisibility(View.VISIBLE);
				holder.firstTable.setVisibility(View.VISIBLE);
				holder.firstName.setVisibility(View.VISIBLE);
				holder.firstName.setText(gift.getToken());
				holder.firstPrice.setText(gift.getRetryCount() + "");
				// Version 1 selects the diamond icon; every other value falls back to gold.
				if (gift.getVersion() == 1) {
					holder.firstTypeIcon
							.setImageResource(R.drawable.diamond_small);
				} else {
					holder.firstTypeIcon.setImageResource(R.drawable.gold_small);
				}
				// The listener captures this slot's gift and is replaced on each rebind, so a tap
				// on a recycled row reports the gift it shows now.
				holder.firstIcon.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (listener != null)
							listener.onGiftClick(gift);
					}
				});
				loadGiftImage(rowIndex, holder, firstIndex, column);
			}
			break;
		case secondColumn:
			// Second slot at offset 1, handled like the first.
			final int secondIndex = rowIndex * 3 + 1;
			if (secondIndex >= gifts.size()) {
				holder.secondPriceLayout.setVisibility(View.GONE);
				holder.secondIcon.setVisibility(View.GONE);
				holder.secondTable.setVisibility(View.GONE);
				holder.secondName.setVisibility(View.GONE);
			} else {
				final GiftItem gift = gifts.get(secondIndex);
				holder.secondPriceLayout.setVisibility(View.VISIBLE);
				holder.secondIcon.setVisibility(View.VISIBLE);
				holder.secondTable.setVisibility(View.VISIBLE);
				holder.secondName.setVisibility(View.VISIBLE);
				holder.secondName.setText(gift.getToken());
				holder.secondPrice.setText(gift.getRetryCount() + "");
				if (gift.getVersion() == 1) {
					holder.secondTypeIcon
							.setImageResource(R.drawable.diamond_small);
				} else {
					holder.secondTypeIcon
							.setImageResource(R.drawable.gold_small);
				}
				holder.secondIcon.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (listener != null)
							listener.onGiftClick(gift);
					}
				});
				loadGiftImage(rowIndex, holder, secondIndex, column);
			}
			break;
		case thirdColumn:
			// Third slot at offset 2, the last gift a row can hold.
			final int thirdIndex = rowIndex * 3 + 2;
			if (thirdIndex >= gifts.size()) {
				holder.thirdPriceLayout.setVisibility(View.GONE);
				holder.thirdIcon.setVisibility(View.GONE);
				holder.thirdTable.setVisibility(View.GONE);
				holder.thirdName.setVisibility(View.GONE);
			} else {
				final GiftItem gift = gifts.get(thirdIndex);
				holder.thirdPriceLayout.setVisibility(View.VISIBLE);
				holder.thirdIcon.setVisibility(View.VISIBLE);
				holder.thirdTable.setVisibility(View.VISIBLE);
				holder.thirdName.setVisibility(View.VISIBLE);
				holder.thirdName.setText(gift.getToken());
				holder.thirdPrice.setText(gift.getRetryCount() + "");
				if (gift.getVersion() == 1) {
					holder.thirdTypeIcon
							.setImageResource(R.drawable.diamond_small);
				} else {
					holder.thirdTypeIcon
							.setImageResource(R.drawable.gold_small);
				}
				holder.thirdIcon.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (listener != null)
							listener.onGiftClick(gift);
					}
				});
				loadGiftImage(rowIndex, holder, thirdIndex, column);
			}
			break;
		case fourthColumn:

			break;
		default:
			break;
		}
	}

	/**
	 * Picks the image view for the slot and loads the gift's image, named by its region value,
	 * from the cached path DataCacheUtil gives for that value. Only slots 1 to 3 call this method,
	 * so iv is always set.
	 */
	private void loadGiftImage(int rowIndex, GiftViewHolder holder, int index,
			int column) {
		ImageView iv = null;
		switch (column) {
		case firstColumn:
			iv = holder.firstIcon;
			break;
		case secondColumn:
			iv = holder.secondIcon;
			break;
		case thirdColumn:
			iv = holder.thirdIcon;
			break;

		}
		String path = DataCacheUtil.INSTANCE.getGiftIconPath(gifts.get(index)
				.getRegion());
		ImageLoader.loadWithViewSize(iv,
				gifts.get(index).getRegion(), path, -1);
	}

	private class GiftViewHolder {
		ImageView firstIcon;
		ImageView secondIcon;
		ImageView thirdIcon;
		ImageView firstTypeIcon;
		ImageView secondTypeIcon;
		ImageView thirdTypeIcon;
		TextView firstName;
		TextView secondName;
		TextView thirdName;
		TextView firstPrice;
		TextView secondPrice;
		TextView thirdPrice;
		LinearLayout firstPriceLayout;
		LinearLayout secondPriceLayout;
		LinearLayout thirdPriceLayout;
		ImageView firstTable;
		ImageView secondTable;
		ImageView thirdTable;
	}

	@Override
	public void notifyDataSetChanged() {
		// Observers are notified directly only on the main thread; from other threads the refresh
		// is posted and runs later.
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			super.notifyDataSetChanged();
		} else {
			HeroApplication.postToMainThread(() -> {
				notifyDataSetChangedOnUi();
			});
		}
	}

	/**
	 * Goes straight to BaseAdapter so the posted task skips the thread check.
	 */
	private void notifyDataSetChangedOnUi() {
		super.notifyDataSetChanged();
	}

}
