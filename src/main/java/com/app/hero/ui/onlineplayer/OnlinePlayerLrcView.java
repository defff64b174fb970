/*
 * A View that hands all lyric layout and drawing to a LyricsView renderer. setLrc stores the lyric
 * data and lays it out only once the view has a size, and onSizeChanged lays it out only once data
 * exists. Because of this, either order of size and data works. Playback time, the scroll reset
 * and redraw requests are forwarded to the renderer.
 */
package com.app.hero.ui.onlineplayer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import app.karaoke.player.LyricTextParser;

import com.app.hero.ui.player.LyricsView;

public class OnlinePlayerLrcView extends View {
	private int viewWidth = 0;
	private int viewHeight = 0;
	private int displayMode = 0;
	private LyricTextParser lrcData = null;
	private String lrcText = null;
	private LyricsView renderer = null;
	private Context context;

	public void recycle() {
		if (this.renderer != null) {
			renderer.clear();
		}
	}

	public void setLrc(LyricTextParser lrc, String text, int mode) {
		lrcData = lrc;
		lrcText = text;
		displayMode = mode;

		// Rewinds the renderer's play time to 0 for the new lyrics.
		renderer.updatePlayTime(0);

		// Layout is deferred until onSizeChanged has reported a non-zero size.
		if (this.viewWidth > 0 && this.viewHeight > 0) {
			layoutLrc();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		viewWidth = w;
		viewHeight = h;

		if (lrcData != null || lrcText != null) {
			layoutLrc();
		}
	}

	private void initRenderer() {
		renderer = new LyricsView(Color.WHITE, 0xFFE6F31E, LyricsView.TEXT_SIZE_SMALL, true);
		renderer.setViewOrigin(0, 0);
		renderer.setCenterAligned(true);
	}

	private void layoutLrc() {
		int mode = displayMode;
		LyricsView renderer = this.renderer;
		// 模式0和1时左右各留出边距
		if (mode == 0 || mode == 1) {
			// Modes 0 and 1 narrow the layout width by LINE_PADDING on each side; other modes use
			// the full width.
			renderer.setLayoutSize(viewWidth - LyricsView.LINE_PADDING * 2, viewHeight, LyricsView.LINE_PADDING);
		} else {
			renderer.setLayoutSize(viewWidth, viewHeight, LyricsView.LINE_PADDING);
		}

		renderer.setLyrics(lrcData, lrcText, displayMode);
	}

	public OnlinePlayerLrcView(Context context, AttributeSet attrs) {
		// Delegates with a default style of 0.
		this(context, attrs, 0);

		this.context = context;
		initRenderer();
	}

	public OnlinePlayerLrcView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		this.context = context;
		initRenderer();
	}

	public void setScrollPosition(int startPosition) {
		renderer.updatePlayTime(startPosition);
	}

	public void setTextSize(int textSize) {
		// Forwards the value to the renderer's onTimeChanged.
		renderer.onTimeChanged(textSize);
	}

	public void refresh() {
		// postInvalidate may be called off the UI thread; the redraw happens later in onDraw.
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (canvas == null) {
			return;
		}

		renderer.draw(canvas);
	}

	public void setStaticLrcStartY(boolean reset) {
		// Passes the reset flag to the renderer's scrollBy with the fixed arguments false and 0.
		renderer.scrollBy(reset, false, 0);
	}
}
