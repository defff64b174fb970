/*
 * Binds a list of LyricSentence rows to MulLrcItemView items in a RecyclerView and shades every
 * row against one shared play time. setLines and setPlayTime only store values, and rows read them
 * when they are next bound, so the caller must trigger a rebind for a change to show. The nested
 * abstract touch listener feeds the list's touch stream to a gesture detector. It reports each
 * single tap as the holder of the row under the finger and leaves scrolling to the RecyclerView.
 */
package com.app.hero.ui.player;

import android.content.Context;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.app.hero.ui.R;

import app.karaoke.player.LyricSentence;

import java.util.ArrayList;
import java.util.List;

/**
 * 歌词视图适配器
 */
public class LyricAdapter extends RecyclerView.Adapter {
	private List<LyricSentence> lines = new ArrayList<LyricSentence>();
	private int playTime = 0;
	/**
	 * Overwritten on every onCreateViewHolder call, so it refers only to the most recently created
	 * holder.
	 */
	private LyricViewHolder holder = null;
	private Context context;

	public LyricAdapter(Context context) {
		this.context = context;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mullrcitem_layout, parent, false);

		holder = new LyricViewHolder(itemView);

		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (lines == null) {
			return;
		} else {
			View v = holder.itemView;
			MulLrcItemView lyricItemView = (MulLrcItemView) v.findViewById(R.id.mulItemView);
			// The row's sentence is also stored as the view tag, so code holding only the view can
			// get it back through getTag.
			lyricItemView.setTag(lines.get(position));
			
			lyricItemView.setLyricLine(lines.get(position));
			// Every bound row is shaded against the same stored play time.
			lyricItemView.setCurrentTime(playTime);
		}
	}

	public void setLines(List<LyricSentence> lineList) {
		this.lines = lineList;
	}

	public void setPlayTime(int time) {
		this.playTime = time;
	}

	@Override
	public int getItemCount() {
		return lines.size();
	}

	@Override
	public long getItemId(int position) {
		// Ids equal positions, so an id follows the slot rather than the sentence shown in it.
		return position;
	}

	public class LyricViewHolder extends RecyclerView.ViewHolder {
		public MulLrcItemView lyricView;

		public LyricSentence getLyricLine() {
			return lyricView.getCurLyricLine();
		}

		public LyricViewHolder(View itemView) {
			super(itemView);
			lyricView = (MulLrcItemView) itemView.findViewById(R.id.mulItemView);
		}
	}

	public abstract static class TapAwareViewHolder extends RecyclerView.SimpleOnItemTouchListener {
		private RecyclerView recyclerView;
		private GestureDetectorCompat gestureDetector;

		public TapAwareViewHolder(RecyclerView recyclerView) {
			this.recyclerView = recyclerView;
			this.gestureDetector = new GestureDetectorCompat(recyclerView.getContext(), new TapGestureListener());

		}

		@Override
		public void onTouchEvent(RecyclerView rv, MotionEvent e) {
			gestureDetector.onTouchEvent(e);
		}

		@Override
		public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
		}

		@Override
		public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

			gestureDetector.onTouchEvent(e);
			// RecyclerView passes later events to onTouchEvent only for a listener that
			// intercepts, so the detector is fed here. Returning false leaves scrolling and child
			// touches to the list.
			return false; // Don't intercept events.
		}

		private class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// The coordinates are relative to the RecyclerView, and the lookup returns null
				// when the tap lands outside every child, so no tap is reported then.
				View touchedView = recyclerView.findChildViewUnder(e.getX(), e.getY());
				if (touchedView != null) {
					RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(touchedView);
					onItemTap(viewHolder);
				}
				return true;
			}
		}

		public abstract void onItemTap(RecyclerView.ViewHolder itemHolder);
	}
}
