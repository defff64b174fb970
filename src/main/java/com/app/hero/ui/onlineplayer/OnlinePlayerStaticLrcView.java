/*
 * Shows untimed lyric text as a list with one row per line. setLyric stores the text and mode, and
 * only mode 3 with non-null text splits the text, refills the rows and attaches a new adapter. The
 * split uses the first line-break style found, and blank lines are dropped. The colour, shadow and
 * size setters only change fields that bindView reads, so they take effect on the next bind.
 */
package com.app.hero.ui.onlineplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.app.hero.ui.R;

import java.util.ArrayList;
import java.util.List;

import app.touch.ViewHolder;
import app.adapter2.BaseListAdapter;

import app.karaoke.player.LyricTextParser;

/**
 * 静态歌词显示器
 */
public class OnlinePlayerStaticLrcView extends ViewGroup {
	private Context context = null;
	/**
	 * Must be assigned before setLyric is called in mode 3, because refreshLines uses it without a
	 * null check.
	 */
	public OnlinePlayerLrcListView listView = null;
	private int lyricMode = 0;
	private String text = null;
	private List<String> lines = new ArrayList<String>();
	
	private BaseListAdapter<String> adapter = null;
	public OnlinePlayerStaticLrcView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		this.context = context;
	}
	public OnlinePlayerStaticLrcView(Context context, AttributeSet attrs, int defStyle) {
		 super(context, attrs, defStyle);
		 this.context = context;
	 }
	 public void refreshView() {
		 this.postInvalidate();
	 }
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}
	
	private void refreshLines() {
		if (lyricMode == 3) {
			if (text != null) {
				String split_str = null;
				// "\r\n" is tested first so Windows endings don't leave a trailing "\r" on each
				// line. Only one separator is used: "a\r\nb\nc" splits into "a" and "b\nc".
				if (text.trim().indexOf("\r\n") != -1) {
					split_str = "\r\n";
				} else if (text.trim().indexOf("\n") != -1) {
					split_str = "\n";
				} else if (text.trim().indexOf("\r") != -1) {
					split_str = "\r";
				}
				lines.clear();
				if (split_str != null) {
					// Trimming removes leading and trailing blank lines. Empty strings between two
					// breaks, as in "a\n\nb", are filtered below, but lines made only of spaces
					// are kept.
					String tempLines[] = text.trim().split(split_str);
					for (String line : tempLines) {
						if (!"".equals(line)) {
							lines.add(line);
						}
					}
				} else {
					// With no line break the untrimmed text becomes a single row.
					lines.add(text);
				}
				listView.setVisibility(View.VISIBLE);
				adapter = new BaseListAdapter<String>(context, lines, R.layout.static_lyric_listview_item) {
					@Override
					public void bindView(ViewHolder h,String item) {
						h.setText(R.id.static_lyric_tv, item);
						// An unset color or a size of -1 keeps the color, size or shadow from the
						// item layout.
						if (textColorSet) {
							h.setTextColor(R.id.static_lyric_tv, textColor);
						}
						if(clearShadow){
							h.clearShadow(R.id.static_lyric_tv);
						}
						if (textSize!=-1) {
							h.setTextSize(R.id.static_lyric_tv, textSize);
						}
					}
				};
				listView.setAdapter(adapter);
			}
		}
	}

	/**
	 * 歌词
	 * @param mode 歌词模式
	 */
	public void setLyric(LyricTextParser lyric, String text, int mode) {
		this.text = text;
		lyricMode = mode;
		refreshLines();
	}
	
	private boolean clearShadow = false;
	/**
	 * The value -1 is also opaque white, so textColorSet records whether a colour was given
	 * instead of relying on this value.
	 */
	private int textColor = -1;
	private boolean textColorSet = false;
	private float textSize = -1;
	/**
	 * Takes effect for rows bound after the call, where bindView clears the text shadow.
	 */
	public void setClearShodow(boolean clear){
		clearShadow = clear;
	}
	public void setTextColor(int color){
		textColor = color;
		textColorSet = true;
	}
	public void setTextSize(float size){
		textSize = size;
	}
}
