/*
 * Lists Summary entries, each row showing a round cover and two text lines. Entries with a
 * non-blank phone value also get a play area with counts, a score or chorus icon and an optional
 * pet image. getView binds a recycled holder through bindItem, and a cover tap reports the row
 * position to the OnProgressListener given at construction. setSongs swaps the list without
 * refreshing. notifyDataSetChanged runs directly on the main thread or is posted there from any
 * other thread.
 */
package app.ui.adapter2;

import android.content.Context;
import android.graphics.Bitmap;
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
import com.app.hero.ui.customview.MyCircleImageView;

import java.util.List;

import app.download2.OnProgressListener;

import app.order.Summary;

import app.util2.AppUtils;
import app.util2.DataCacheUtil;

import app.image.ImageLoader;

public class SpaceSongBangAdapter extends BaseAdapter {

	private Context context = null;
	private ListView listView = null;
	private List<Summary> songs = null;
	private OnProgressListener listener;

	public SpaceSongBangAdapter(List<Summary> songs, Context activity, ListView listView, OnProgressListener listener) {
		this.songs = songs;
		this.context = activity;
		this.listView = listView;
		this.listener = listener;
	}

	/**
	 * A null entry leaves the recycled row's views unchanged.
	 */
	private void bindItem(final int position, SpaceSongViewHolder holder) {
		Summary info = songs.get(position);
		if (info != null) {
			// The nickname is used as the cover URL, and the phone value picks the placeholder.
			loadCover(position, holder.cover, info.getNickname(), info.getPhone());
			if (listener != null) {
				// The handler captures the position at bind time and reports it on tap.
				holder.cover.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (listener != null) {
							listener.onProgress(position);
						}
					}
				});
			}
			holder.nameText.setText(info.getCity());
			holder.timeText.setText(info.getLabel());
			// A non-blank phone value shows the play area. Example: level 1 with tag "85" shows 85
			// as the score, tag "0" hides it, and any other level shows the chorus icon instead.
			if (info.getPhone() != null && info.getPhone().trim().length() > 0) {
				holder.playLayout.setVisibility(View.VISIBLE);
				if (info.getLevel() == 1) {
					if ("0".equals(info.getTag())) {
						holder.scoreText.setVisibility(View.GONE);
					} else {
						holder.scoreText.setVisibility(View.VISIBLE);
						holder.scoreText.setText(info.getTag());
					}
					holder.chorusIcon.setVisibility(View.GONE);
				} else {
					holder.chorusIcon.setVisibility(View.VISIBLE);
					holder.scoreText.setVisibility(View.GONE);
				}

				holder.supportText.setText(Integer.toString(info.getTotal()));
				holder.playText.setText(Integer.toString(info.getDiscount()));
				// A positive min size asks AppUtils for a pet bitmap from the description. A null
				// result hides the icon, as does a size of zero or less.
				if (info.getMinSize() > 0) {
					Bitmap bm = AppUtils.loadPetBitmap(info.getDescription(), info.getMinSize());
					if (bm != null) {
						holder.petIcon.setVisibility(View.VISIBLE);
						holder.petIcon.setImageBitmap(bm);
					} else {
						holder.petIcon.setVisibility(View.GONE);
					}
				} else {
					holder.petIcon.setVisibility(View.GONE);

				}

				holder.petCountText.setText("" + info.getCount());
			} else {
				// Without a phone value, the score and chorus icon are hidden too, since a
				// recycled row may still show them.
				holder.chorusIcon.setVisibility(View.GONE);
				holder.scoreText.setVisibility(View.GONE);
				holder.playLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The cache path is the encoded cover URL under the image directory. The user placeholder is
	 * used when the phone value is non-blank, the song placeholder otherwise.
	 */
	private void loadCover(final int position, final ImageView iconView, String cover, String phone) {
		int defValue = R.drawable.song_default_icon;
		if (phone != null && phone.trim().length() > 0) {
			defValue = R.drawable.user_default_icon;
		}
		ImageLoader.loadWithPlaceholder(iconView, cover, DataCacheUtil.INSTANCE.getImagePath(DataCacheUtil.INSTANCE.encodeUrlName(cover)),
				defValue);
	}

	@Override
	public int getCount() {
		if (songs != null) {
			return songs.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		// With no list this returns the boxed position instead of null.
		if (songs != null) {
			return songs.get(position);
		}
		return position;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so no row has a distinct id.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SpaceSongViewHolder holder = null;
		if (convertView == null) {
			holder = new SpaceSongViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.space_song_bang_item_v5, null);
			holder.playLayout = (LinearLayout) convertView.findViewById(R.id.playAndSupportLayout);
			holder.cover = (MyCircleImageView) convertView.findViewById(R.id.recordImg);
			holder.nameText = (TextView) convertView.findViewById(R.id.recordNameTv);
			holder.scoreText = (TextView) convertView.findViewById(R.id.scoreTv);
			holder.chorusIcon = (ImageView) convertView.findViewById(R.id.chorusImg);
			holder.timeText = (TextView) convertView.findViewById(R.id.shareTimeTv);
			holder.playText = (TextView) convertView.findViewById(R.id.playTv);
			holder.supportText = (TextView) convertView.findViewById(R.id.supportTv);
			holder.petIcon = (ImageView) convertView.findViewById(R.id.petView);
			holder.petCountText = (TextView) convertView.findViewById(R.id.songPetCoutTv);
			convertView.setTag(holder);
		} else {
			holder = (SpaceSongViewHolder) convertView.getTag();
		}
		bindItem(position, holder);
		return convertView;
	}

	private class SpaceSongViewHolder {
		LinearLayout playLayout;
		MyCircleImageView cover;
		TextView nameText;
		TextView timeText;
		ImageView chorusIcon;
		TextView scoreText;
		TextView playText;
		TextView supportText;
		ImageView petIcon;
		TextView petCountText;

	}

	/**
	 * No refresh happens here; call notifyDataSetChanged afterwards.
	 */
	public void setSongs(List<Summary> songs) {
		this.songs = songs;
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
}
