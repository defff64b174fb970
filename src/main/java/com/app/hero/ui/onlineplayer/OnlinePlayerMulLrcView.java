/*
 * Shows timed lyric sentences in a scrolling list and colours the sentence whose time window
 * contains the playback position. setLyric stores the parser and mode, resets two shared
 * preference values and rebuilds the rows. Only modes 2 and 5 with a non-empty parser result get a
 * new adapter. updateCurrentLine is then called with each new position. It skips all work while
 * the "listViewBeMoved" or "chatMoving" preference is true, and otherwise scrolls to the matching
 * row and rebinds the rows. The public listView must be assigned before setLyric runs, because
 * refreshLines uses it without a null check.
 */
package com.app.hero.ui.onlineplayer;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.ScreenAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.touch.ViewHolder;
import app.adapter2.BaseListAdapter;
import app.prefs.PreferenceUtils;

import app.karaoke.player.LyricTextParser;
import app.karaoke.player.LyricSentence;

/**
 * 多殚歌词显示器
 */
public class OnlinePlayerMulLrcView extends ViewGroup {
	private Context context = null;
	public ListView listView = null;
	private int normalColor = Color.WHITE;
	/**
	 * Default highlight colour; setColors replaces both this and normalColor, and the new colours
	 * show on the next bind.
	 */
	private int highlightColor = Color.parseColor("#E6F31E");;
	/**
	 * Only values 2 and 5 make refreshLines load the parser's sentences.
	 */
	private int lyricMode = 0;
	private LyricTextParser lyricSource = null;
	/**
	 * Compared against each sentence's startTime and endTime, both in bindView and in
	 * updateCurrentLine.
	 */
	private int currentPosition;
	private final List<LyricSentence> lines = new ArrayList<LyricSentence>();
	private BaseListAdapter<LyricSentence> adapter = null;
	private boolean clearShadow = false;
	/**
	 * The value -1 means the text size from the item layout is kept.
	 */
	private float textSize = -1;
	public OnlinePlayerMulLrcView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		this.context = context;
	}
	public OnlinePlayerMulLrcView(Context context, AttributeSet attrs, int defStyle) {
		 super(context, attrs, defStyle);
		 this.context = context;
	 }
	 public void refreshView() {
		 this.postInvalidate();
	 }
	/**
	 * Lays out no children, so only the ListView that is assigned from outside displays anything.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}
	private void refreshLines() {
		listView.setVisibility(View.VISIBLE);
		lines.clear();
		//加入两行空行，使歌词居中显示
		lines.add(new LyricSentence());
		lines.add(new LyricSentence());
		// In any other mode the list holds only the two blank padding sentences and no adapter is
		// created.
		if (lyricMode==2 || lyricMode==5) {
			if (lyricSource != null) {
				LyricSentence[] temp = lyricSource.getLines();
				if (temp != null && temp.length != 0) {
					List<LyricSentence> list = Arrays.asList(temp);
					lines.addAll(list);
					// Two blank sentences after the lyrics match the two leading ones, so the last
					// real line can also scroll away from the bottom edge.
					lines.add(new LyricSentence());
					lines.add(new LyricSentence());
					adapter = new BaseListAdapter<LyricSentence>(context, lines, R.layout.static_lyric_listview_item) {
						@Override
						public void bindView(ViewHolder h, LyricSentence item) {
							TextView tv = (TextView) h.getView(R.id.static_lyric_tv);
							if(clearShadow){
								tv.setShadowLayer(0, 0, 0, 0);
							}
							if (textSize!=-1) {
								tv.setTextSize(textSize);
							}
							// Sentences with zero duration are drawn blank and keep whatever
							// colour the recycled row had.
							if(item.duration==0){
								h.setText(R.id.static_lyric_tv, "");
							}else{
								// The window is inclusive at both ends: startTime 1000 with
								// duration 2500 gives endTime 3500, so position 3500 is
								// highlighted and 3501 is not.
								item.endTime = item.startTime + item.duration;
								if (currentPosition >= item.startTime && currentPosition <= item.endTime) {
									tv.setTextColor(highlightColor);
								} else {
									tv.setTextColor(normalColor);
								}
								h.setText(R.id.static_lyric_tv, item.text);
							}
						}
					};
					listView.setAdapter(adapter);
				}
			}
		}
		
	}

	/**
	 * 歌词
	 * @param mode 歌词模式
	 */
	public void setLyric(LyricTextParser lyric, int mode) {
		lyricSource = lyric;
		lyricMode = mode;
		// Writing -1 as the stored index means the first match in updateCurrentLine, even index 0,
		// differs from it and triggers a scroll.
		PreferenceUtils.put(context, "chatMoving", false);
		PreferenceUtils.put(context, "currPosition", -1);
		currentPosition = 0;
		refreshLines();
	}

	public void setColors(int normal, int highlight) {
		normalColor = normal;
		highlightColor = highlight;
	}
	
	/**
	 * 
	 * @param position
	 *            歌曲的播放进度
	 */
	public void updateCurrentLine(int position) {
		currentPosition = position;
		// Both flags are preference values written outside this view; either one being true
		// freezes the lyric sync.
		boolean listViewBeMoved = (Boolean)PreferenceUtils.get(context, "listViewBeMoved", false);
		boolean chatMoving = (Boolean)PreferenceUtils.get(context, "chatMoving", false);
		if (listViewBeMoved || chatMoving) {//歌词布局或消息列表正在滚动的时候，就不要动歌词同步了
			return;
		}
		if (adapter==null || listView==null) {
			return;
		}
		if (lines == null || lines.size() == 0) {
			return;
		}
		for (int i = 0; i < lines.size(); i++) {
			LyricSentence item = lines.get(i);
			item.endTime = item.startTime + item.duration;
			// The stored index of the last scrolled row is read again on every pass, so a row is
			// scrolled to only once while it stays current.
			Integer currPosition = (Integer)PreferenceUtils.get(this.context, "currPosition", 0);
			// If the current row also matches, the loop goes on to later rows. With a shared
			// boundary (one ends at 3500, the next starts at 3500), position 3500 therefore moves
			// to the later row.
			if (currentPosition >= item.startTime && currentPosition <= item.endTime && currPosition != i) {
				PreferenceUtils.put(this.context, "currPosition", i);
				try {
					// Puts the row one fifth of the screen height below the top; any exception is
					// swallowed so the rebind below still runs.
					listView.smoothScrollToPositionFromTop(i, ScreenAdapter.screenHeight / 5);
				} catch (Exception e) {
				}
				// Rebinding reruns bindView, which recolours every visible row against the new
				// position.
				adapter.notifyDataSetChanged();
				return;
			}
		}
	}

	public void setClearShadow(boolean clear){
		clearShadow = clear;
	}
	public void setTextSize(float size){
		textSize = size;
	}

}
