/*
 * Shows a list of Item records as rows in a ListView, reusing each inflated row through the
 * StarAddSongHolder kept in its tag. getView only inflates and looks up views; bindRecord then
 * fills them from the record at that position and attaches the add tap, which reports the position
 * to OnAddSongListener. setRecords supplies the list, a null list counts as empty, and
 * notifyDataSetChanged moves itself to the main thread when called from elsewhere.
 */
package app.list;

import android.content.Context;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;

import java.util.List;

import app.image.ImageLoader;
import app.order.Item;
import app.util2.DataCacheUtil;

public class StarAddSongAdapter extends BaseAdapter {
	private Context context;
	private ListView listView = null;
	private OnAddSongListener listener = null;
	private List<Item> records = null;

	/**
	 * Single callback for the add area, receiving the tapped row's position.
	 */
	public interface OnAddSongListener {
		public abstract void onAddSongClick(int position);
	}

	public StarAddSongAdapter(Context context, ListView listView, OnAddSongListener listener) {
		this.context = context;
		this.listView = listView;
		this.listener = listener;
	}

	private void bindRecord(final int position, StarAddSongHolder newItemHolder) {
		Item item = records.get(position);
		// A null record is skipped entirely.
		if (item != null) {
			// The cover image URL comes from getDescription. A default path derived from it and
			// song_default_icon is passed as the placeholder.
			ImageLoader.loadWithPlaceholder(newItemHolder.recordImg, item.getDescription(),
			        DataCacheUtil.INSTANCE.getDefaultImagePath(R.drawable.song_default_icon, item.getDescription()),
			        R.drawable.song_default_icon);
			newItemHolder.recordName.setText(item.getProductName());

			// The category is shown only when it is non-null, not "0" and not blank after
			// trimming, and the item is not active. The null test comes first so that equals and
			// trim are safe. Example: "85" on an inactive item is shown, while " " or "0" hide the
			// view.
			if (item.getCategory() != null
					&& !item.getCategory().equals("0")
					&& item.getCategory().trim().length() > 0
					&& !item.isActive()) {
				newItemHolder.scoreText.setVisibility(View.VISIBLE);
				newItemHolder.scoreText.setText(item.getCategory());
			} else {
				newItemHolder.scoreText.setVisibility(View.GONE);
			}
			newItemHolder.shareTime.setText(item.getBrand());

			// 点赞、收听
			newItemHolder.supportText.setText(Integer.toString(item.getQuantity()));
			// Integer.toString gives text; an int passed directly to setText would be taken as a
			// resource id.
			newItemHolder.playText.setText(Integer.toString(item.getStock()));
			// 认养人数和排名
			newItemHolder.petCountText.setText(String.valueOf(item.getSequence()));
			// The rank follows the same rules as the category but without the active check. Null,
			// "0" or blank hides it, while "3" is shown.
			if(item.getBarcode() == null
					  || item.getBarcode().equals("0")
					  || item.getBarcode().trim().length() <= 0) {
				newItemHolder.rankNumText.setVisibility(View.GONE);
			} else {
				newItemHolder.rankNumText.setVisibility(View.VISIBLE);
				newItemHolder.rankNumText.setText(item.getBarcode());
			}
			
			newItemHolder.addIcon.setImageResource(R.drawable.star_add_song);

			// The listener captures this bind's position, so it is replaced each time a recycled
			// row is bound again.
			newItemHolder.addLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(listener != null) {
						listener.onAddSongClick(position);
					}
				}
			});
		}
	}

	public class StarAddSongHolder {
		ImageView recordImg;
		TextView recordName;
		TextView scoreText;
		TextView shareTime;
		TextView supportText;
		TextView playText;
		ImageView topLine;
		ImageView addIcon;
		RelativeLayout addLayout;
		TextView petCountText;
		TextView rankNumText;
	}

	@Override
	public int getCount() {
		if (records == null) {
			return 0;
		}
		return records.size();
	}

	@Override
	public Object getItem(int position) {
		if (records == null) {
			return null;
		}
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		StarAddSongHolder newItemHolder = null;
		if (convertView != null) {
			newItemHolder = (StarAddSongHolder) convertView.getTag();
		} else {
			newItemHolder = new StarAddSongHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.star_add_song_list_item, null);
			newItemHolder.recordImg = (ImageView) convertView.findViewById(R.id.recordImg);
			newItemHolder.recordName = (TextView) convertView.findViewById(R.id.recordNameTv);
			newItemHolder.scoreText = (TextView) convertView.findViewById(R.id.scoreTv);
			newItemHolder.shareTime = (TextView) convertView.findViewById(R.id.shareTimeTv);
			newItemHolder.supportText = (TextView) convertView.findViewById(R.id.supportTv);
			newItemHolder.playText = (TextView) convertView.findViewById(R.id.playTv);
			newItemHolder.topLine = (ImageView) convertView.findViewById(R.id.topLine);
			newItemHolder.addIcon = (ImageView) convertView.findViewById(R.id.ivAdd);
			newItemHolder.addLayout = (RelativeLayout) convertView.findViewById(R.id.rel_add);
			newItemHolder.petCountText = (TextView)convertView.findViewById(R.id.staraddsong_SongPetCount_tv);
			newItemHolder.rankNumText = (TextView)convertView.findViewById(R.id.staraddsong_ranknum);
			convertView.setTag(newItemHolder);
		}

		// All content and listeners come from bindRecord, for fresh and recycled rows alike.
		bindRecord(position, newItemHolder);

		return convertView;
	}
	
	@Override
    public void notifyDataSetChanged() {
        // Notifies at once on the main looper's thread; otherwise the notification is posted
        // through HeroApplication.postToMainThread.
        Thread currentThread = Thread.currentThread();
        if (currentThread == Looper.getMainLooper().getThread()) {
            super.notifyDataSetChanged();
        } else {
            Runnable runnable = () -> notifyDataSetChangedOnUi();
            HeroApplication.postToMainThread(runnable);
        }
    }

    private void notifyDataSetChangedOnUi() {
        super.notifyDataSetChanged();
    }

	/**
	 * Replaces the reference only; call notifyDataSetChanged for the ListView to redraw.
	 */
	public void setRecords(List<Item> records) {
		this.records = records;
	}
}
