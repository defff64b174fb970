/*
 * Draws a horizontal seek track with a red filled part and a thumb, and in vertical layout also a
 * play/pause button on the left. setPosition must run before layoutTrack, because it decodes the
 * bitmaps that give buttonWidth and buttonHeight, and layoutTrack reads those to place the track.
 * layoutTrack creates trackRect, and draw does nothing until it exists. Playback moves the thumb
 * through setValue, which maps value/maxProgress to pixels. A drag moves it through handleTouch,
 * which converts pixels back to a progress value and reports it to volumeListener when the finger
 * lifts.
 */
package app.pitch;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.app.hero.ui.R;
import com.app.hero.ui.context.ScreenAdapter;

import app.util2.AppLog;
import app.util2.AppUtils;
import app.util2.ImageUtils;

import app.karaoke.player.PlaybackCallback;
import app.karaoke.player.VolumeListener;
import app.karaoke.player.VolumeSlider;

public class MagicProgressView extends VolumeSlider {
	private int startX = 0;
	private int leftMargin = 0;
	private int rightMargin = 0;
	private int gapMargin = 0;
	private int buttonHeight = 0;
	private int buttonWidth = 0;
	private int strokeWidth = 0;
	private int thumbWidth2 = 0;
	private int thumbHeight2 = 0;
	private int offsetX = 0;
	private int offsetY = 0;
	/**
	 * trackLength is the track's pixel width. clampedValue and draggedValue are pixel offsets from
	 * startX.
	 */
	private int trackLength = 0;
	private int lastTouchX = 0;
	private float progressValue = 0f, maxProgress = 0f;
	private Paint paint2 = null;
	private Rect trackRect = null;
	private boolean interactive = true;
	private boolean playing = false;
	private boolean verticalLayout = false;
	private boolean dragging2 = false;
	private VolumeListener volumeListener = null;
	private PlaybackCallback seekListener = null;
	private Bitmap thumbBitmap2 = null;
	private Bitmap playRedBitmap = null;
	private Bitmap playWhiteBitmap = null;
	private Bitmap pauseRedBitmap = null;
	private Bitmap pauseWhiteBitmap = null;
	private TouchButton playPauseButton = null;
	private int leftInset = 0, rightInset = 0;
	/**
	 * draggedValue keeps the last dragged offset after release. A value of 0 means there is no
	 * pending drag position.
	 */
	private int clampedValue = 0, draggedValue = 0;

	public MagicProgressView() {
		this.strokeWidth = AppUtils.getDimensionPixels(R.dimen.dimens_size_3);
		this.leftMargin = AppUtils.getDimensionPixels(R.dimen.dimens_size_20);
		this.rightMargin = AppUtils.getDimensionPixels(R.dimen.dimens_size_20);
		this.gapMargin = AppUtils.getDimensionPixels(R.dimen.dimens_size_15);

		if (this.paint2 == null) {
			this.paint2 = new Paint();
			this.paint2.setAntiAlias(true);
		}
	}

	/**
	 * After a drag, the thumb holds at the dragged position until playback reports a value within
	 * 100 px of it. At that point draggedValue is cleared and normal tracking resumes. For
	 * example, with trackLength 600 and dragged 400, a new position of 120 differs by 280, so the
	 * thumb stays at 400. A new position of 350 differs by only 50, so the thumb moves to 350.
	 */
	private void moveThumb(int newPos) {
		if (newPos < 0)
			newPos = 0;
		else if (newPos > this.trackLength)
			newPos = this.trackLength;

		this.clampedValue = newPos;
		if (this.draggedValue != 0 && this.draggedValue <= this.trackLength) {
			if (Math.abs(this.draggedValue - this.clampedValue) > 100) {
				this.clampedValue = this.draggedValue;
			} else {
				this.draggedValue = 0;
			}
		} else
			this.draggedValue = 0;
		this.trackRect.right = this.startX + this.clampedValue;
	}

	/**
	 * The offset is clamped to 0..trackLength, so dragging past either end pins the filled part to
	 * that end.
	 */
	private void moveThumbFromTouch(int touchX) {
		if (touchX < 0) {
			touchX = 0;
		} else if (touchX > this.trackLength) {
			touchX = this.trackLength;
		}
		this.draggedValue = touchX;
		this.trackRect.right = this.startX + touchX;
	}

	private void loadBitmaps() {
		this.thumbBitmap2 = ImageUtils.decodeResourceScaled(R.drawable.magic_progess_bar);
		this.thumbWidth2 = this.thumbBitmap2.getWidth();
		this.thumbHeight2 = this.thumbBitmap2.getHeight();

		this.playRedBitmap = ImageUtils.decodeResourceScaled(R.drawable.record_playback_play_red);
		this.playWhiteBitmap = ImageUtils.decodeResourceScaled(R.drawable.record_playback_play_white);
		this.pauseRedBitmap = ImageUtils.decodeResourceScaled(R.drawable.record_playback_pause_red);
		this.pauseWhiteBitmap = ImageUtils.decodeResourceScaled(R.drawable.record_playback_pause_white);

		this.buttonWidth = this.playRedBitmap.getWidth();
		this.buttonHeight = this.playRedBitmap.getHeight();

		// The button sits at leftMargin on the same row as the track. In vertical layout,
		// layoutTrack starts the track after it.
		this.playPauseButton = new TouchButton(this.leftMargin, this.offsetY, this.buttonWidth, this.buttonHeight, this.playRedBitmap, true);
	}

	@Override
	public void draw(Canvas canvas) {
		// trackRect is null before layoutTrack and again after recycleBitmaps, so nothing is drawn
		// in those states.
		if (this.trackRect == null) {
			return;
		}

		// draw play/pause button
		if (this.isVerticalLayout()) {
			if (playing) {
				this.playPauseButton.setBitmap(this.playWhiteBitmap);
			} else {
				this.playPauseButton.setBitmap(this.pauseWhiteBitmap);
			}
			this.playPauseButton.setEnabled(true);
			this.playPauseButton.draw(canvas, this.paint2);
		} else {
			this.playPauseButton.setEnabled(false);
		}

		// draw horizontal track bar
		this.paint2.setColor(0xfff1f0e0);
		// The track is strokeWidth tall and centered vertically within the button's height,
		// starting at offsetY.
		canvas.drawRect(this.startX, this.offsetY + (this.buttonHeight - this.strokeWidth) / 2, ScreenAdapter.screenWidth
				- this.rightMargin, this.offsetY + (this.buttonHeight - this.strokeWidth) / 2 + this.strokeWidth, this.paint2);

		// draw selected portion of track
		this.paint2.setColor(0xfff84242);
		canvas.drawRect(this.trackRect.left, this.trackRect.top, this.trackRect.right, this.trackRect.bottom, this.paint2);

		// draw seek bar thumb
		canvas.drawBitmap(this.thumbBitmap2, this.trackRect.right - (this.thumbWidth2 / 4), this.offsetY + (this.buttonHeight - this.thumbHeight2) / 2, this.paint2);
	}

	public int getButtonHeight() {
		return this.buttonHeight;
	}

	@Override
	public boolean handleTouch(MotionEvent event) {
		// handle play button
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (this.playPauseButton.onTouchDown(event)) {
				return this.playPauseButton.onTouchDown(event);
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			if (this.playPauseButton.onTouchUp(event)) {
				if (this.seekListener != null) {
					this.seekListener.onUnmute();
					return true;
				}
			}
		}

		int x = (int) event.getX();
		int y = (int) event.getY();

		this.lastTouchX = 0;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// hitsThumb accepts any point in the whole track band, so touching anywhere on the bar
			// jumps the thumb there and starts a drag.
			if (hitsThumb(x, y)) {
				this.lastTouchX = x;
				moveThumbFromTouch(x - this.startX);
				this.dragging2 = true;
				return true;
			}
			return false;

		case MotionEvent.ACTION_MOVE:
			if (isInTrackX(x) && this.dragging2) {
				this.lastTouchX = x;
				moveThumbFromTouch(x - this.startX);
				return true;
			}
			return false;

		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			AppLog.getInstance().logDebug("松开手指 === touchOpreate " + this.dragging2 + "+++" + this.volumeListener);
			if (this.dragging2) {
				this.dragging2 = false;
				// Pixels are converted back to progress units. For example, draggedValue 300 on a
				// 600 px track with maxProgress 240000 gives 120000. volumeListener must be set
				// before a drag ends.
				this.progressValue = this.draggedValue * 1.0f / this.trackLength * this.maxProgress;

				this.volumeListener.onFadeInProgress(this, this.progressValue);

			} else if (this.hitsThumb(x, y) && this.dragging2) {
				this.lastTouchX = x;
				moveThumbFromTouch(x - this.startX);

				this.progressValue = this.draggedValue * 1.0f / this.trackLength * this.maxProgress;
				this.volumeListener.onFadeInProgress(this, this.progressValue);
			}
			break;
		default:
			return false;
		}
		// Release events are handled but still return false.
		return false;
	}

	@Override
	public void recycleBitmaps() {
		AppUtils.recycleBitmap(this.thumbBitmap2);
		AppUtils.recycleBitmap(this.playRedBitmap);
		AppUtils.recycleBitmap(this.playWhiteBitmap);
		AppUtils.recycleBitmap(this.pauseRedBitmap);
		AppUtils.recycleBitmap(this.pauseWhiteBitmap);

		// Clearing trackRect stops drawing until layoutTrack runs again, and the drag state is
		// reset so that the next setValue is not held back.
		this.trackRect = null;
		this.draggedValue = 0;
		this.dragging2 = false;
	}

	@Override
	public void setValue(float value) {
		// Playback updates are ignored while the finger is down, so they do not move the thumb
		// away from it.
		if (this.dragging2) {
			return;
		}

		this.progressValue = value;
		// If maxProgress is still 0, a positive value becomes Infinity and casts to
		// Integer.MAX_VALUE, which moveThumb clamps to trackLength. A value of 0 gives NaN, which
		// casts to 0.
		int newPos = (int) ((1.0 * value / this.maxProgress) * this.trackLength);
		this.moveThumb(newPos);
	}

	/**
	 * For example, on a 1080 px screen with both margins 60, gap 45 and button width 120, vertical
	 * layout gives startX 225 and trackLength 795. The track therefore ends at 1020, which is
	 * screenWidth minus rightMargin in both layouts.
	 */
	public void layoutTrack(boolean verticalLayout) {
		this.verticalLayout = verticalLayout;

		if (this.isVerticalLayout() == false) {
			this.startX = this.leftMargin;
			this.trackLength = ScreenAdapter.screenWidth - this.startX - this.rightMargin;
		} else {
			this.startX = this.leftMargin + gapMargin + this.buttonWidth;
			this.trackLength = ScreenAdapter.screenWidth - this.leftMargin - this.rightMargin - gapMargin - this.buttonWidth;
		}

		// selected range starts empty at the track start
		this.trackRect = new Rect(this.startX, this.offsetY + (this.buttonHeight - this.strokeWidth) / 2, this.startX, this.offsetY
				+ (this.buttonHeight - this.strokeWidth) / 2 + this.strokeWidth);
	}

	/**
	 * Each call decodes all bitmaps again and rebuilds the button at the new offsetY.
	 */
	public void setPosition(int x, int y) {
		this.offsetX = x;
		this.offsetY = y;

		this.clampedValue = 0;

		loadBitmaps();
	}

	@Override
	public boolean hitsThumb(int x, int y) {
		if (x >= this.startX && x <= ScreenAdapter.screenWidth - this.rightMargin) {
			if (y >= this.offsetY && y <= (this.offsetY + this.buttonHeight)) {
				return true;
			}
		}
		return false;
	}

	public boolean isInTrackX(int x) {
		return (x >= this.startX && x <= ScreenAdapter.screenWidth - this.rightMargin);
	}

	@Override
	public boolean isEnabled() {
		return this.interactive;
	}

	@Override
	public void setMaxValue(float max) {
		this.maxProgress = max;
	}

	@Override
	public void setListener(VolumeListener listener) {
		this.volumeListener = listener;
	}

	@Override
	public void setEnabled(boolean enabled) {
		this.interactive = enabled;
	}

	public void setPlaying(boolean playing) {
		this.playing = playing;
	}

	private boolean isVerticalLayout() {
		if (this.verticalLayout)
			return true;
		return false;
	}

	public void setLeftInset(int leftInset) {
		this.leftInset = leftInset;
	}

	public void setRightInset(int rightInset) {
		this.rightInset = rightInset;
	}

	public void setSeekListener(PlaybackCallback listener) {
		this.seekListener = listener;
	}

}
