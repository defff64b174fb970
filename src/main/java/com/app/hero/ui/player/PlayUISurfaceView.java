/*
 * Paints a karaoke-style play and record screen on one SurfaceView by drawing a set of panel
 * objects (time bar, album line, pitch panel, score row, button panel, lyrics, seek bars, volume
 * slider and a skip overlay) onto a single canvas. initPlayUI must run first: it stores the play
 * mode and UI state, enables panels, creates the lyrics view and seek bar, and stacks everything
 * vertically using a shared gap. After that, setters feed time, score, pitch and lyric data into
 * the panels, and drawFrame locks the canvas and paints them in a fixed order. Drawing, seeking
 * and touch handling stay off until surfaceReady is set by surfaceCreated or enableDrawing. The
 * skip range comes from the parsed lyrics, and updateSkipState and tryShowSkip turn it into marks
 * on the pitch panel.
 */
package com.app.hero.ui.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.app.hero.ui.R;
import com.app.hero.ui.context.ScreenAdapter;

import app.emoji.bean.CacheRecInfo;

import app.pitch.RecordLineView;
import app.pitch.RecordControlBar;
import app.pitch.HelpTipOverlay;
import app.pitch.RecordBar;
import app.pitch.PitchView;
import app.pitch.ScoreOverlay;
import app.pitch.MagicProgressView;

import app.util2.AppLog;
import app.util2.PrefsHelper;
import app.util2.TextUtil;
import app.util2.AppUtils;

import app.karaoke.player.LyricTextParser;
import app.karaoke.player.VolumeSlider;
import app.karaoke.player.VolumeListener;
import app.karaoke.player.LyricSentence;
import app.karaoke.player.PlaybackSeekBar;
import app.karaoke.player.SeekListener;
import app.karaoke.player.PlaybackCallback;

import app.model5.PagedResult;
import app.error.OutOfMemoryException;
import api.NotifyManager;

import java.util.ArrayList;

public class PlayUISurfaceView extends SurfaceView implements SurfaceHolder.Callback, LyricsView.LyricSeekListener {
	/**
	 * Scaled through ScreenAdapter.scaleY and used only as the volume slider's vertical layout
	 * value.
	 */
	private final int baseSize = ScreenAdapter.scaleY(200);
	/**
	 * Gates drawFrame, setSeekProgress and onTouchEvent; surfaceCreated and enableDrawing set it,
	 * while surfaceDestroyed and setLrcData clear it.
	 */
	private boolean surfaceReady = false;
	/**
	 * When false, a touch that no panel consumes still triggers a redraw; the value is also passed
	 * to the score row's auto-hide and to the skip overlay.
	 */
	private boolean threadRunning = true;
	/**
	 * Set only in initPlayUI, when sourceType is 5 and the album view exists; it changes drawing,
	 * touch routing and setTimeDifference.
	 */
	private boolean isYtb = false;
	/**
	 * Modes 1, 2, 4 and 8 get a MagicProgressView, mode 5 gets a PlaybackSeekBar, and any other
	 * mode gets neither.
	 */
	private int playMode = 1;
	/**
	 * States 0 and 6 count as normal play (see isNormalPlay); states outside 0, 1, 4 and 6 get the
	 * large-text lyrics layout.
	 */
	private int uiState = 0;
	private boolean skipEnabled = false;
	private boolean hasLrc = false;
	private int lrcHeight = 0;
	private SurfaceHolder surfaceHolder = null;
	private RecordBar timeBar = null;
	private RecordLineView albumView = null;
	private LyricsView lrcView = null;
	private PitchView tonePanel = null;
	private ScoreOverlay bottomBar = null;
	private RecordControlBar buttonPanel = null;
	private HelpTipOverlay skipAccView = null;
	private MagicProgressView progressSeekBar = null;
	private PlaybackSeekBar magicEditSeekBar = null;
	private VolumeSlider volumeSeekBar = null;
	private VolumeListener seekBarListener = null;
	/**
	 * In seconds; every comparison against millisecond times multiplies it by 1000.
	 */
	private int totalTime = 0;
	/**
	 * Reused from a PagedResult: totalCount holds the skip start and offsetCount the skip end,
	 * both in ms, and items holds "start|end" strings.
	 */
	private PagedResult skipRange = null;
	private long skipEndTime = 0;
	/**
	 * State 2 blocks lyric line seeks and tryShowSkip, and in play mode 5 it is the only state
	 * that lets setCurrentTime run the skip checks.
	 */
	private int magicEditState = 1;
	private boolean isPortrait = true;
	private boolean transparent = false;
	private int rightBtnState = 0;
	private CacheRecInfo recordData;

	/**
	 * Guards the creation, refresh and release of skipAccView; showSkipReady does not take it.
	 */
	private final Object lock = new Object();
	/**
	 * In milliseconds, and nonzero only after setTimeDifference runs in isYtb mode; for example,
	 * 0.25 s becomes 250.
	 */
	private int timeDifference = 0;
	/**
	 * Only ever set to true, so tryShowSkip can notify the pitch panel at most once for each
	 * instance.
	 */
	private boolean skipShown = false;
	private Context context;

	/**
	 * Registers the surface callback before building the panels. initViews swallows any exception,
	 * so every panel after the one that failed stays null.
	 */
	public PlayUISurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initSurface();
		initViews();
	}

	private void initSkipAcc() throws OutOfMemoryException {
		synchronized (lock) {
			skipAccView = new HelpTipOverlay();
			skipAccView.setActive(false);
		}
	}

	private void initSurface() {
		// Starting layout params only; surfaceCreated reads the real size from getWidth and
		// getHeight.
		this.setLayoutParams(new ViewGroup.LayoutParams(480, 100));
		// Guarding on the holder keeps this view from being added as a callback twice.
		if (surfaceHolder == null) {
			surfaceHolder = this.getHolder();
			surfaceHolder.addCallback(this);
			// TRANSLUCENT gives the surface an alpha channel, so the landscape frame that
			// drawFrame clears to transparent shows whatever lies behind the view.
			surfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
		}
	}

	private void initViews() {
		// Construction order matters, because the first constructor that throws leaves it and all
		// later panels null. The progress bars, the volume slider and the lyrics view are created
		// later, not here.
		try {
			timeBar = new RecordBar();
			albumView = new RecordLineView();
			tonePanel = new PitchView();
			bottomBar = new ScoreOverlay();
			buttonPanel = new RecordControlBar();
			initSkipAcc();
		} catch (Exception e) {
		}
	}

	// items hold "start|end" pairs; remembers the end of the range that contains current
	private boolean isInSkipRange(int current) {
		// The caller must ensure skipRange is non-null; updateSkipState checks this before
		// calling.
		ArrayList<String> items = skipRange.items;
		if (items != null && items.size() > 0) {
			try {
				for (int i = 0; i < items.size(); i++) {
					String item = items.get(i);
					if (item == null) continue;
					// Splits on a literal pipe; an item without exactly two parts is skipped.
					String[] strItems = item.split("\\|");
					if (strItems == null || strItems.length != 2) continue;
					long start = 0;
					// A non-numeric part stays 0, and the check below then skips the whole item,
					// so 0 never acts as a range bound.
					if (AppUtils.isNumeric(strItems[0])) {
						start = Long.parseLong(strItems[0]);
					}
					long end = 0;
					if (AppUtils.isNumeric(strItems[1])) {
						end = Long.parseLong(strItems[1]);
					}
					if (start == 0 || end == 0) continue;
					// Needs more than 3500 ms left in the range. For "10000|20000", current 15000
					// gives 18500 < 20000, so skipEndTime becomes 20000; current 17000 gives
					// 20500, which fails.
					if (current >= start && current + 3500 < end) {
						skipEndTime = end;
						return true;
					}
				}
			} catch (Exception ce) {
			}
		}
		return false;
	}

	/**
	 * Under the lock, when skipping is enabled it shows the overlay with the time shifted forward
	 * by timeDifference and then passes 0 to updateTime; otherwise it deactivates the overlay.
	 * showSkipReady, by contrast, subtracts the difference.
	 */
	public void refreshSkip(int type, long time) throws OutOfMemoryException {
		synchronized (lock) {
			if (skipAccView != null) {
				if (skipEnabled) {
					AppLog.logKlog("skipAcc--->>> showSkipReady headTime:" + time + ", curr:" + getCurrTimeStr() + ",td:" + timeDifference);
					skipAccView.setState(type, time + timeDifference);
					skipAccView.setActive(true);
					skipAccView.updateTime(0);
				} else {
					skipAccView.setActive(false);
				}
			}
		}
	}

	/**
	 * totalTime and current are in seconds, and the seek bars take milliseconds, so 215 s becomes
	 * a maximum of 215000.
	 */
	public void setTotalTime(int time, int current) {
		this.totalTime = time;
		AppLog.getInstance().logDebug("totalTime=== " + time);
		if (timeBar != null) {
			timeBar.setTimes(current, time);
		}
		if (buttonPanel != null) {
			buttonPanel.setProgress(current, time);
		}
		// The progress bar is updated only while enabled; initPlayUI enables it for modes 1, 2, 4
		// and 8.
		if (progressSeekBar != null && progressSeekBar.isEnabled()) {
			progressSeekBar.setMaxValue(time * 1000);
			progressSeekBar.setValue(current * 1000);
		}
		if (magicEditSeekBar != null) {
			magicEditSeekBar.setDuration(time * 1000);
			magicEditSeekBar.setProgressByTime(current * 1000);
		}
	}

	/**
	 * Creates the overlay lazily and outside the lock. It anchors the overlay to the pitch panel
	 * center in state 0, and to the album view offset otherwise. The start time is headTime minus
	 * timeDifference, so 30000 with a 250 difference gives 29750.
	 */
	public void showSkipReady(long headTime) {
		if (skipAccView == null) {
			skipAccView = new HelpTipOverlay();
		}
		if (uiState == 0) {
			if (tonePanel != null) {
				skipAccView.setPositions(tonePanel.getCenter());
			}
		} else {
			if (albumView != null) {
				skipAccView.setPositions(albumView.getMagicEditOffset());
			}
		}
		AppLog.logKlog("skipAcc--->>> showSkipReady time:" + headTime + ", curr:" + getCurrTimeStr() + ",td:" + timeDifference);
		skipAccView.setActive(true);
		skipAccView.setStartTime(headTime - timeDifference);
	}

	/**
	 * The slider is built on first use with the listener stored at that moment and starts
	 * disabled; the last line then shows it.
	 */
	public void showVolumeBar() throws OutOfMemoryException {
		if (volumeSeekBar == null) {
			volumeSeekBar = new VolumeSlider(3);
			volumeSeekBar.setLayout(0, baseSize);
			volumeSeekBar.setListener(seekBarListener);
			volumeSeekBar.setEnabled(false);
		}
		volumeSeekBar.setEnabled(true);
	}

	/**
	 * Chooses at most one mark for the pitch panel: type 1 ahead of the skip start, type 2 inside
	 * the range, type 3 after its end. Each branch requires getLastType below its own number, so a
	 * mark is set only when the type moves upward.
	 */
	public void updateSkipState(long currTime) {
		if (null != skipRange) {
			// currTime is a local copy, so the shift does not reach the caller.
			currTime -= timeDifference;
			long start = skipRange.totalCount;
			long end = skipRange.offsetCount;
			long lastTime = totalTime * 1000;
			// a skip start at or past the song's end is ignored
			if (lastTime > 0 && start >= lastTime) {
				return;
			} else if (start != 0 && start > 3000 && currTime > 0 && currTime + 3500 < start && tonePanel != null && tonePanel.getLastType() < 1) {
				tonePanel.setRecording(true);
				tonePanel.setMark(1, start);
			} else if (start != 0 && currTime > start && currTime < end && tonePanel != null && tonePanel.getLastType() < 2) {
				if (isInSkipRange((int) currTime)) {
					tonePanel.setRecording(true);
					tonePanel.setMark(2, skipEndTime);
				} else {
					tonePanel.setRecording(false);
				}
			} else if (end != 0 && end <= (totalTime * 1000) && currTime > end && currTime + 3500 < totalTime * 1000 && tonePanel != null
					&& tonePanel.getLastType() < 3) {
				tonePanel.setRecording(true);
				tonePanel.setMark(3, totalTime * 1000 - 500);
			} else if (tonePanel != null) {
				tonePanel.setRecording(false);
			}
		}
	}

	/**
	 * Returns early until the surface is ready. The overlay is released once it reports inactive
	 * after updateTime.
	 */
	public void setSeekProgress(int progress) {
		if (surfaceHolder == null || !surfaceReady) return;
		if (lrcView != null) {
			lrcView.onTimeChanged(progress);
		}
		if (tonePanel != null && tonePanel != null) {
			tonePanel.setPlayPosition(progress);
		}
		if (skipAccView != null) {
			skipAccView.updateTime(progress);
			if (!skipAccView.isActive()) {
				releaseSkipAcc();
			}
		}
	}

	/**
	 * time is in milliseconds. The cast binds before the division, so 125999 gives 125 whole
	 * seconds for the time bar and the buttons.
	 */
	public void setCurrentTime(long time) {
		if (timeBar != null) {
			timeBar.updateProgress((int) time / 1000);
		}
		if (buttonPanel != null) {
			buttonPanel.setCurrentProgress((int) time / 1000);
		}
		if (progressSeekBar != null && progressSeekBar.isEnabled()) {
			progressSeekBar.setValue(time);
		}
		if (magicEditSeekBar != null) {
			magicEditSeekBar.setProgressByTime((int) time);
		}
		// Skip checks run in every mode except 1 and 8, and in mode 5 only when magicEditState is
		// 2; otherwise the pitch panel's recording flag is cleared.
		if (playMode != 8 && playMode != 1 && (playMode != 5 || magicEditState == 2)) {
			updateSkipState(time);
		} else if (tonePanel != null) {
			tonePanel.setRecording(false);
		}
	}

	public void setBottomLeftValue(int value) {
		if (bottomBar != null) {
			bottomBar.setTotalScore(value);
		}
	}

	public void setBottomRightValue(int value) {
		if (bottomBar != null) {
			bottomBar.setCombo(value);
		}
	}

	public void onStateChanged(int state) {
	}

	@Override
	public void onLineSeek(LyricSentence line) {
		// Ignored in edit state 2 or for a null line; otherwise it tells the pitch panel the line
		// start plus 3000 ms, so 45000 becomes 48000.
		if (magicEditState == 2) return;
		if (null == line) return;
		long start = line.startTime;
		if (tonePanel != null) tonePanel.notifyStop(start + 3000);
	}

	/**
	 * Cuts half the album bar height off the lyrics view and moves it down by the same amount, so
	 * its bottom edge stays put. With height 400, Y 100 and bar 60, the result is height 370 and Y
	 * 130, keeping the bottom at 500.
	 */
	public void adjustLyricPosition() {
		if ((uiState == 2 || uiState == 3 || uiState == 5) && lrcView != null) {
			if (albumView != null) {
				int lrcCutHeight = albumView.getBarHeight() / 2;
				// This local shadows the field, so getLrcHeight is not affected.
				int lrcHeight = lrcView.getViewHeight() - lrcCutHeight;
				int lrcY = lrcView.getViewY() + lrcCutHeight;
				lrcView.setViewHeight(lrcHeight);
				lrcView.setViewY(lrcY);
			}
		}
	}

	public void resetTone() {
		if (tonePanel != null) tonePanel.clearSegments();
	}

	/**
	 * Nulling the field under the lock makes the next showSkipReady build a fresh overlay.
	 */
	public void releaseSkipAcc() {
		synchronized (lock) {
			if (skipAccView != null) {
				skipAccView.release();
				skipAccView = null;
			}
		}
	}

	public void refreshMagicEdit() {
		if (magicEditSeekBar != null) {
			magicEditSeekBar.removeLastSegment();
		}
		drawFrame();
	}

	public void hideVolumeBar() {
		if (volumeSeekBar != null) volumeSeekBar.setEnabled(false);
	}

	/**
	 * Returns an empty string once release has dropped the time bar.
	 */
	public String getCurrTimeStr() {
		if (timeBar != null) {
			return timeBar.getDisplayTime();
		}
		return "";
	}

	/**
	 * Returns 0 whenever no PlaybackSeekBar exists, which is the case outside mode 5.
	 */
	public long getMagicEditStartTime() {
		if (magicEditSeekBar != null) {
			return magicEditSeekBar.getPosition();
		}
		return 0;
	}

	/**
	 * The pitch panel's height counts only in the normal play states 0 and 6.
	 */
	public int getTonePanelHeight() {
		int result = 0;
		if ((uiState == 6 || uiState == 0) && tonePanel != null) {
			result = tonePanel.getPanelHeight();
		}
		return result;
	}

	public String getTotalTimeStr() {
		if (timeBar != null) {
			return timeBar.getTotalTime();
		}
		return "";
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (surfaceReady) {
			drawFrame();
		}
	}

	/**
	 * Starts a HandlerThread and posts one redraw; quitSafely still lets that already-posted
	 * message run before the looper stops.
	 */
	public void renderOnThread(final int time, final boolean first) {
		HandlerThread thread = new HandlerThread("myThread");
		thread.start();
		Handler handler = new Handler(thread.getLooper());
		handler.post(this::redraw);
		thread.quitSafely();
	}

	private void redraw() {
		drawFrame();
	}

	/**
	 * Locks the canvas, paints panels back to front so later ones cover earlier ones, and posts
	 * the frame. A null canvas returns without an unlock, since nothing was locked.
	 */
	@SuppressLint("WrongCall")
	public void drawFrame() {
		if (surfaceHolder == null || !surfaceReady) return;
		Canvas canvas = surfaceHolder.lockCanvas();
		if (canvas == null) return;
		// In landscape, the whole frame is only cleared to transparent.
		if (isPortrait) {
			canvas.drawColor(Color.WHITE);
			if (timeBar != null) timeBar.draw(canvas);
			if (albumView != null) albumView.draw(canvas, uiState);
			// The score row is skipped in isYtb mode 5.
			if (!(isYtb && playMode == 5)) {
				if (bottomBar != null) bottomBar.draw(canvas, uiState, skipEnabled);
			}
			if (tonePanel != null) {
				// In isYtb mode the pitch panel is drawn only while skipping is enabled, and the
				// transparent flag is passed through; otherwise it is drawn with false.
				if (isYtb) {
					tonePanel.setEnabled(isNormalPlay(uiState));
					if (skipEnabled) {
						tonePanel.drawView(canvas, uiState, hasLrc, transparent, isNormalPlay(uiState));
					}
				} else {
					tonePanel.setEnabled(isNormalPlay(uiState));
					tonePanel.drawView(canvas, uiState, hasLrc, false, isNormalPlay(uiState));
				}
			}
			// Transparent mode leaves out every overlay control below, and only the base panels
			// are painted.
			if (!transparent) {
				if (lrcView != null && !isYtb) {
					// setColors receives the two entries in the reverse of the constructor's order
					// (second, then first).
					int[] colors = getLrcTextColor();
					int color1 = colors[0];
					int color2 = colors[1];
					lrcView.setColors(color2, color1);
					lrcView.draw(canvas);
				}
				if (buttonPanel != null && !isYtb) {
					buttonPanel.onDraw(canvas);
				}
				// The overlay is drawn outside isYtb mode, or in isYtb mode only while skipping is
				// enabled.
				if (skipAccView != null && (!isYtb || isYtb && skipEnabled)) {
					skipAccView.draw(canvas, uiState, hasLrc);
				}
				if (progressSeekBar != null && progressSeekBar.isEnabled()) {
					progressSeekBar.draw(canvas);
				}
				if (magicEditSeekBar != null && !isYtb) {
					magicEditSeekBar.draw(canvas);
				}
				if (volumeSeekBar != null && volumeSeekBar.isEnabled()) {
					volumeSeekBar.draw(canvas);
				}
			}
		} else {
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		}
		// Posting releases the canvas locked above; without it the surface would stay locked.
		if (surfaceHolder != null) {
			surfaceHolder.unlockCanvasAndPost(canvas);
		}
	}

	public boolean isPanelVisible() {
		if (buttonPanel == null) return false;
		return buttonPanel.saveRequested;
	}

	/**
	 * The key notification fires only in isYtb mode 5, with "1" for the right button and "0"
	 * otherwise.
	 */
	public void setMagicEditOperation(boolean isRight) {
		if (buttonPanel != null) {
			buttonPanel.setSaveRequested(isRight);
		}
		AppLog.logKlog("ytb--->>> isMagicEditOpeartion o:" + isRight + ",s:" + rightBtnState);
		if (!isYtb || playMode != 5) return;
		String status = "0";
		if (isRight) {
			status = "1";
		}
		NotifyManager.getInstance().notifyKey("ytb_playback_edit", status);
	}

	/**
	 * The time bar gets every touch first, even in transparent mode. In isYtb mode only the pitch
	 * panel is asked, and its result is returned. Every other path reports the event as consumed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!surfaceReady) return true;
		if (timeBar != null && timeBar.onTouch(event)) {
			return true;
		}
		if (transparent) {
			return true;
		}
		if (isYtb) {
			return tonePanel != null && tonePanel.handleTouch(event);
		} else {
			// Outside isYtb mode, the priority is buttons, progress bar, edit seek bar, pitch
			// panel, then volume. The first panel that consumes the event wins and triggers a
			// redraw, except volume, whose redraw comes from setVolProgress.
			if (buttonPanel != null && buttonPanel.onTouchEvent(event)) {
				drawFrame();
				return true;
			}
			if (progressSeekBar != null && progressSeekBar.isEnabled() && progressSeekBar.handleTouch(event)) {
				drawFrame();
				return true;
			}
			if (magicEditSeekBar != null && magicEditSeekBar.handleTouch(event)) {
				drawFrame();
				return true;
			}
			if (tonePanel != null) {
				if (tonePanel.handleTouch(event)) {
					drawFrame();
					return true;
				}
			}
			if (volumeSeekBar != null && volumeSeekBar.isEnabled()) {
				if (volumeSeekBar.handleTouch(event)) {
					return true;
				}
			}
		}
		// Lyrics take touches only in state 3, or in mode 5 state 0.
		if (uiState == 3 || (playMode == 5 && uiState == 0)) {
			if (lrcView != null && lrcView.handleTouch(event)) {
				drawFrame();
				return true;
			}
		}
		if (albumView != null && albumView.onTouchEvent(event)) {
			return true;
		}
		// An unconsumed touch redraws only when threadRunning is false.
		if (!threadRunning) {
			drawFrame();
		}
		return true;
	}

	public boolean isVolumeShown() {
		if (volumeSeekBar == null) return false;
		return volumeSeekBar.isEnabled();
	}

	public void setAlbumPic(Bitmap bitmap) {
		if (albumView != null) {
			albumView.setBackground(bitmap);
		}
	}

	public void setButtonPlayState(int state) throws OutOfMemoryException {
		if (buttonPanel != null) {
			buttonPanel.setState(state);
		}
	}

	/**
	 * The stored listener is handed to the volume slider when it is created later. The progress
	 * bar gets it only if it already exists, so this must follow initPlayUI.
	 */
	public void setCustomSeekBarListener(VolumeListener listener) {
		if (progressSeekBar != null)
			progressSeekBar.setListener(listener);
		if (volumeSeekBar != null)
			volumeSeekBar.setListener(listener);
		seekBarListener = listener;
	}

	/**
	 * The decibel value is passed to the pitch panel as its hit count.
	 */
	public void setDecibel(int decibel) {
		if (tonePanel != null) {
			tonePanel.setHitCount(decibel);
		}
	}

	public void setIsPlaying(boolean playing) {
		if (buttonPanel != null) {
			buttonPanel.setPlaying(playing);
		}
		if (albumView != null) {
			albumView.setPlaying(playing);
		}
		if (progressSeekBar != null) {
			progressSeekBar.setPlaying(playing);
		}
		drawFrame();
	}

	public void setIsSupportMagicEdit(boolean isSupport) {
		if (buttonPanel != null) {
			buttonPanel.setCanEdit(isSupport);
		}
		if (progressSeekBar != null) {
			progressSeekBar.layoutTrack(isSupport);
		}
	}

	public void setIsThreadRunning(boolean isRunning) {
		threadRunning = isRunning;
		if (bottomBar != null) {
			bottomBar.setAutoHide(isRunning);
		}
		if (skipAccView != null) {
			skipAccView.setEnabledFlag(isRunning);
		}
	}

	/**
	 * Clears surfaceReady, which stops drawing, seeking and touch until surfaceCreated or
	 * enableDrawing sets it again. In isYtb mode, skipEnabled is recomputed from whether lyrics
	 * and start times are present.
	 */
	public void setLrcData(LyricTextParser lp, String dialogue, long[] startTimes, long[] endTimes, String[] pitchTimes, boolean timeNormalizer) {
		surfaceReady = false;
		AppLog.logKlog("lrcHeight            " + lrcHeight);
		if (isYtb) {
			skipEnabled = (lp != null && startTimes != null);
		}
		// Lyrics are loaded here only for states other than 2, 3 and 5.
		if (uiState != 3 && uiState != 2 && uiState != 5 && lrcView != null) {
			AppLog.logKlog("no hide old lrc");
			if (null != context) lrcView.attachContext(context);
			lrcView.setLyrics(lp, dialogue, uiState);
		}
		if (tonePanel != null) tonePanel.setData(startTimes, endTimes, timeNormalizer);
		// skipRange is derived from the parsed lyrics only in states 0, 1 and 6; a null parser
		// keeps the previous range.
		if ((uiState == 0)
				|| (uiState == 1) || (uiState == 6)) {
			if (lp != null) {
				skipRange = AppUtils.convertRecordTimes(lp);
			}
			if (skipRange != null) {
				AppLog.logKlog("skipAcc--->>> setPlayerData skipAcc, start:" + skipRange.totalCount + ",end:" + skipRange.offsetCount);
			}
		}
	}

	public void setMagicEditSeekBarListener(SeekListener sbChangedListener) {
		if (magicEditSeekBar != null)
			magicEditSeekBar.setListener(sbChangedListener);
	}

	public void setMagicEditStartTime(long time) {
		if (magicEditSeekBar != null)
			magicEditSeekBar.setPosition(time);
	}

	/**
	 * Sends the edit state to five panels and redraws; this field also gates onLineSeek,
	 * setCurrentTime and tryShowSkip.
	 */
	public void setMagicEditState(int state) {
		magicEditState = state;
		if (albumView != null) {
			albumView.setMagicState(state);
		}
		if (magicEditSeekBar != null) {
			magicEditSeekBar.setMode(state);
		}
		if (buttonPanel != null) {
			buttonPanel.setRecordStage(state);
		}
		if (timeBar != null) {
			timeBar.setSubState(state);
		}
		if (lrcView != null) {
			lrcView.setDisplayMode(state);
		}
		drawFrame();
	}

	public void setPlayState(int state) {
		if (timeBar != null) {
			timeBar.setState(state);
		}
		if (magicEditSeekBar != null) {
			magicEditSeekBar.setTag(state);
		}
		if (progressSeekBar != null) {
			progressSeekBar.setRightInset(state);
		}
	}

	/**
	 * Panels created later by initPlayUI, such as a new progress bar, do not get this listener, so
	 * call this after initPlayUI.
	 */
	public void setPlayUIBtnAndTitleListener(PlaybackCallback listener) {
		if (buttonPanel != null) {
			buttonPanel.setListener(listener);
		}
		if (timeBar != null) {
			timeBar.setListener(listener);
		}
		if (albumView != null) {
			albumView.setListener(listener);
		}
		if (progressSeekBar != null) {
			progressSeekBar.setSeekListener(listener);
		}
		if (tonePanel != null) {
			tonePanel.setRecordListener(listener);
		}
	}

	public void setPortrait(boolean isPortrait) {
		AppLog.logKlog("ytb--->>> surfaceView isPortrait:" + isPortrait);
		this.isPortrait = isPortrait;
		drawFrame();
	}

	public void setRecordData(CacheRecInfo recInfo) {
		this.recordData = recInfo;
	}

	/**
	 * Registers this view for onLineSeek, which means the lyrics view from initPlayUI must already
	 * exist.
	 */
	public void setRecTimelen(int timelen) {
		lrcView.setSeekTimeLimit(timelen);
		lrcView.setSeekListener(this);
	}

	/**
	 * Recycles and nulls every panel and then releases the overlay under the lock. A later
	 * drawFrame paints only the background.
	 */
	public void release() {
		if (timeBar != null) {
			timeBar.recycleBitmaps();
			timeBar = null;
		}
		if (albumView != null) {
			albumView.release();
			albumView = null;
		}
		if (bottomBar != null) {
			bottomBar.release();
			bottomBar = null;
		}
		if (lrcView != null) {
			lrcView.clear();
			lrcView = null;
		}
		if (tonePanel != null) {
			tonePanel.release();
			tonePanel = null;
		}
		if (buttonPanel != null) {
			buttonPanel.recycleBitmaps();
			buttonPanel = null;
		}
		if (progressSeekBar != null) {
			progressSeekBar.recycleBitmaps();
			progressSeekBar = null;
		}
		if (magicEditSeekBar != null) {
			magicEditSeekBar.release();
			magicEditSeekBar = null;
		}
		if (volumeSeekBar != null) {
			volumeSeekBar.recycleBitmaps();
			volumeSeekBar = null;
		}
		releaseSkipAcc();
	}

	/**
	 * Unlike setSeekProgress, this does not check surfaceReady.
	 */
	public void setLrcTime(int time) {
		if (lrcView != null)
			lrcView.updatePlayTime(time);
		if (null != tonePanel) tonePanel.setPlayPosition(time);
	}

	public void resetTimeBar() {
		if (timeBar != null) {
			timeBar.resetTimer();
		}
	}

	/**
	 * Configures one playback session. It stores the modes, enables panels, builds the lyrics
	 * view, computes lrcHeight and the shared gap, places panels from the top down, and creates
	 * the seek bar for the mode. setLrcData and setRecTimelen depend on the lyrics view made here.
	 */
	public void initPlayUI(int playMode, int uiState, boolean skipEnabled, boolean hasLrc, int sourceType, int scoreFlag, String title) throws OutOfMemoryException {
		this.playMode = playMode;
		this.uiState = uiState;
		this.skipEnabled = skipEnabled;
		this.hasLrc = hasLrc;
		// Reset on each call, and set again only when sourceType is 5 and the album view exists.
		isYtb = false;
		if (timeBar != null) {
			timeBar.setType(sourceType, title, playMode);
		}
		if (albumView != null) {
			albumView.setMode(playMode);
			if (sourceType == 5) {
				albumView.setCompact(true);
				isYtb = true;
			}
		}
		if (bottomBar != null) {
			bottomBar.setMode(playMode);
		}
		if (isYtb) {
			if (uiState == 0) {
				tonePanel.setEnabled(true);
				tonePanel.setPlayState(playMode);
				bottomBar.setEnabled(true);
			} else {
				bottomBar.setEnabled(false);
				tonePanel.setEnabled(false);
			}
		} else {
			AppLog.logKlog("SurfaceUIView uiState " + uiState);
			if (uiState != 6 && uiState != 0) {
				tonePanel.setEnabled(false);
				bottomBar.setEnabled(false);
			} else {
				tonePanel.setEnabled(true);
				bottomBar.setEnabled(true);
				tonePanel.setPlayState(playMode);
			}
			// A sourceType of 0 in state 0 hides the score row.
			if (sourceType == 0 && uiState == 0) {
				bottomBar.setEnabled(false);
			}
		}
		// Mode 5 hides the score row unless scoreFlag is 1 in state 0, overriding the choices
		// above.
		if (playMode == 5) {
			bottomBar.setEnabled(false);
			if (scoreFlag == 1 && uiState == 0) {
				bottomBar.setEnabled(true);
			}
		}
		int[] colors = getLrcTextColor();
		int color1 = colors[0];
		int color2 = colors[1];
		// Large-text lyrics are used outside states 0, 1, 4 and 6. Each branch starts from two
		// medium text lines plus a line gap: text height 40, gap 10 and album bar 60 give 150 when
		// both panels are enabled.
		if (uiState != 0 && uiState != 4 && uiState != 1 && uiState != 6) {
			lrcView = new LyricsView(color1, color2, LyricsView.TEXT_SIZE_LARGE, false);
			if (playMode == 5) {
				lrcHeight = TextUtil.getTextHeight(LyricsView.TEXT_SIZE_MEDIUM) * 2 + LyricsView.LINE_GAP
						+ (tonePanel.getPanelHeight() + bottomBar.getTextHeight()) / 2;
			} else if (playMode != 4 && playMode != 2 && playMode != 1 && playMode != 8) {
				if (tonePanel.isEnabled() && bottomBar.isEnabled()) {
					lrcHeight = TextUtil.getTextHeight(LyricsView.TEXT_SIZE_MEDIUM) * 2 + LyricsView.LINE_GAP + albumView.getBarHeight();
				} else {
					lrcHeight = TextUtil.getTextHeight(LyricsView.TEXT_SIZE_MEDIUM) * 2 + LyricsView.LINE_GAP + albumView.getBarHeight()
							+ (tonePanel.getPanelHeight() + bottomBar.getTextHeight()) / 2;
				}
			} else if (tonePanel.isEnabled() && bottomBar.isEnabled()) {
				lrcHeight = TextUtil.getTextHeight(LyricsView.TEXT_SIZE_MEDIUM) * 2 + LyricsView.LINE_GAP + albumView.getBarHeight();
			} else {
				// When a panel is disabled in modes 1, 2, 4 and 8, the lyrics take the full pitch
				// and score heights less three time-bar bottoms.
				lrcHeight = TextUtil.getTextHeight(LyricsView.TEXT_SIZE_MEDIUM) * 2 + LyricsView.LINE_GAP + albumView.getBarHeight()
						+ tonePanel.getPanelHeight() + bottomBar.getTextHeight() - timeBar.getBarBottom() * 3;
			}
			lrcView.setLayoutSize(LyricsView.NARROW_TEXT_WIDTH, lrcHeight, LyricsView.SIDE_MARGIN);
		} else {
			// Medium text is two lines plus a gap by default. Mode 5 uses 42 dp rows instead: five
			// rows, or two when sourceType is 5, so at a density of 2 five rows make 420 px plus
			// the margin.
			int fontSize = LyricsView.TEXT_SIZE_MEDIUM;
			lrcView = new LyricsView(color1, color2, fontSize, false);
			int lineGap = LyricsView.LINE_GAP;
			lrcHeight = TextUtil.getTextHeight(fontSize) * 2 + lineGap;
			if (playMode == 5) {
				int lineHeight = AppUtils.dpToPxWithContext(context, 42.0F);
				if (sourceType != 5) {
					lrcHeight = lineHeight * 5 + LyricsView.SIDE_MARGIN;
					lrcView.setVisibleLineCount(5);
				} else {
					lrcHeight = lineHeight * 2 + LyricsView.SIDE_MARGIN;
					lrcView.setVisibleLineCount(2);
				}
			}
			// && binds tighter than ||, so a sourceType 0 without skipping, or state 6, gets one
			// extra line gap of height.
			if (sourceType == 0 && !this.skipEnabled || uiState == 6) {
				lrcView.setLayoutSize(LyricsView.WIDE_TEXT_WIDTH, lrcHeight + lineGap, LyricsView.SIDE_MARGIN);
			} else {
				lrcView.setLayoutSize(LyricsView.WIDE_TEXT_WIDTH, lrcHeight, LyricsView.SIDE_MARGIN);
			}
			// In mode 5 the view keeps its taller size, but lrcHeight drops back to two lines for
			// the layout math below.
			if (playMode == 5) {
				lrcHeight = TextUtil.getTextHeight(fontSize) * 2 + lineGap;
			}
		}
		lrcView.setPlayMode(playMode);
		// free vertical space shared out between the panels
		int gap;
		// gap is one sixth of the height left after stacking the panels. Surface 1600 minus time
		// bar 100, album 300, lyrics 150, pitch 200, score 50 and buttons 200 leaves 600, so gap
		// is 100. Mode 5 large states leave out pitch and score. Overflowing panels make gap
		// negative.
		if (playMode == 5 && (uiState == 2 || uiState == 5 || uiState == 3)) {
			if (timeBar != null && albumView != null && buttonPanel != null && tonePanel != null && bottomBar != null) {
				gap = (ScreenAdapter.surfaceHeight - timeBar.getBarBottom() - albumView.getLineHeight(uiState) - lrcHeight
						- buttonPanel.getPanelHeight()) / 6;
			} else {
				gap = 0;
			}
		} else {
			if (timeBar != null && albumView != null && tonePanel != null && bottomBar != null && buttonPanel != null) {
				gap = (ScreenAdapter.surfaceHeight - timeBar.getBarBottom() - albumView.getLineHeight(uiState) - lrcHeight
						- tonePanel.getPanelHeight() - bottomBar.getTextHeight() - buttonPanel.getPanelHeight()) / 6;
			} else {
				gap = 0;
			}
		}
		// The album view first sits directly under the time bar, and mode 5 moves it again below.
		if (timeBar != null) {
			if (albumView != null) {
				albumView.setOffset(ScreenAdapter.scaleX(0), timeBar.getBarBottom());
			}
		}
		if (uiState != 0 && uiState != 1 && uiState != 4 && uiState != 6) {
			if (timeBar != null && albumView != null) {
				if (playMode == 5) {
					// Mode 5 large layout: the lyrics grow by two gaps and start a gap below twice
					// the time-bar bottom, and the album view is moved under them.
					lrcView.setViewHeight(lrcHeight + gap * 2);
					lrcView.setViewOrigin((ScreenAdapter.screenWidth - lrcView.getViewWidth()) / 2, timeBar.getBarBottom() * 2 + gap);
					if (tonePanel != null && timeBar != null) {
						if (albumView != null) {
							if (lrcView != null) {
								albumView.setOffset(ScreenAdapter.scaleX(0), lrcView.getViewY() + lrcView.getViewHeight() + gap);
							}
						}
					}
				} else if (playMode != 4 && playMode != 2 && playMode != 1 && playMode != 8) {
					// Centered horizontally at (screenWidth minus view width) / 2.
					lrcView.setViewOrigin((ScreenAdapter.screenWidth - lrcView.getViewWidth()) / 2,
							timeBar.getBarBottom() + albumView.getLineHeight(uiState) + tonePanel.getPanelHeight() / 2 + gap * 2);
				} else {
					lrcView.setViewOrigin((ScreenAdapter.screenWidth - lrcView.getViewWidth()) / 2,
							timeBar.getBarBottom() * 3 + albumView.getLineHeight(uiState) + gap * 2);
				}
			}
		} else if (timeBar != null && albumView != null) {
			// Normal states place the lyrics one gap below the album view, and mode 5 then
			// overrides the position.
			lrcView.setViewOrigin(ScreenAdapter.scaleX(0), timeBar.getBarBottom() + albumView.getLineHeight(uiState) + gap);
			if (playMode == 5) {
				lrcView.setViewOrigin(ScreenAdapter.scaleX(0), timeBar.getBarBottom() * 3 + gap);
				lrcView.setTopMargin(timeBar.getBarBottom() * 2 + timeBar.getBarBottom() / 2);
				if (tonePanel != null && timeBar != null) {
					if (albumView != null) {
						if (lrcView != null) {
							if (tonePanel != null) {
								int screenHeight = ScreenAdapter.screenHeight;
								int textHeight = TextUtil.getTextHeight(AppUtils.getDimensionPixels(R.dimen.font_size_12));
								// The album view is lifted by one 12-size text height, and the
								// highlight margin is half the span to the time bar plus 30 dp.
								albumView.setOffset(ScreenAdapter.scaleX(0), timeBar.getBarBottom() + albumView.getLineHeight(uiState) + lrcHeight + gap - textHeight);
								int offset = AppUtils.dpToPxWithContext(context, 30.0F);
								int highlightY = (int) ((albumView.getLineHeight(uiState) + lrcHeight + gap - textHeight - timeBar.getBarBottom()) / 2.0F) + offset;
								lrcView.setTopMargin(highlightY);
								// Screens 900 px or shorter show three lines, and compact screens
								// also center the top margin on that area.
								if (screenHeight <= 900) {
									int padding = LyricsView.SIDE_MARGIN;
									int areaHeight = AppUtils.dpToPxWithContext(context, 42.0F) * 3 + padding - textHeight;
									lrcView.setLayoutSize(LyricsView.WIDE_TEXT_WIDTH, areaHeight, padding);
									lrcView.setVisibleLineCount(3);
									int compactY = (int) ((albumView.getLineHeight(uiState) + lrcHeight + gap - textHeight - timeBar.getBarBottom()) / 2.0F) + areaHeight / 2;
									if (AppUtils.isCompactScreen()) {
										lrcView.setTopMargin(compactY);
									}
								}
							} else {
								albumView.setOffset(ScreenAdapter.scaleX(0), lrcView.getViewY() + lrcView.getViewHeight() + gap);
							}
						}
					}
				}
			}
		}
		if (tonePanel != null) {
			if (timeBar != null && albumView != null) {
				// The skip button sits at the album view's bottom in isYtb mode, and otherwise two
				// gaps below the lyrics.
				tonePanel.setYOffset(timeBar.getBarBottom() + albumView.getLineHeight(uiState) + lrcHeight + tonePanel.getPanelHeight() + gap * 4);
				int toneY = timeBar.getBarBottom() + albumView.getLineHeight(uiState) + lrcHeight + gap * 2;
				int layoutY = isYtb ? timeBar.getBarBottom() + albumView.getLineHeight(uiState) : toneY;
				tonePanel.setupSkipButton(layoutY, isYtb);
			}
		}
		if (bottomBar != null) {
			if (timeBar != null && albumView != null && tonePanel != null) {
				// In isYtb mode the score row goes one pitch-panel height below the album view;
				// otherwise it goes four gaps below the lyrics.
				if (isYtb) {
					bottomBar.setPosition(0, timeBar.getBarBottom() + albumView.getLineHeight(uiState) + tonePanel.getPanelHeight() + gap);
				} else {
					bottomBar.setPosition(0, timeBar.getBarBottom() + albumView.getLineHeight(uiState) + lrcHeight + gap * 4);
				}
			}
		}
		if (skipAccView != null) {
			if (uiState == 0) {
				if (tonePanel != null) {
					skipAccView.setPositions(tonePanel.getCenter());
				}
			} else {
				if (albumView != null) {
					skipAccView.setPositions(albumView.getMagicEditOffset());
				}
			}
		}
		AppLog.logKlog("progressSeekBar   Out   +  PLAY-MODE    " + playMode);
		// Each call builds a new seek bar, so listeners must be set again afterwards. In mode 5
		// the bar's bottom sits at 1.5 times the time-bar bottom: 100 and a bar height of 40 give
		// a top of 110.
		if (playMode != 1 && playMode != 4 && playMode != 2 && playMode != 8) {
			if (playMode == 5) {
				magicEditSeekBar = new PlaybackSeekBar();
				if (albumView != null) {
					double barHeight = timeBar.getBarBottom();
					double seekBarHeight = magicEditSeekBar.getBarHeight();
					magicEditSeekBar.setTop((int) (barHeight * 1.5 - seekBarHeight));
				}
			} else {
				if (progressSeekBar != null) {
					progressSeekBar.setEnabled(false);
					progressSeekBar = null;
				}
			}
		} else {
			progressSeekBar = new MagicProgressView();
			AppLog.logKlog("progressSeekBar uiState " + uiState);
			if (uiState != 3 && uiState != 2 && uiState != 5) {
				if (timeBar != null && albumView != null) {
					// Normal states lift the progress bar by half the lyric height above the album
					// view's bottom; states 2, 3 and 5 place it one button height above the
					// time-bar bottom.
					progressSeekBar.setPosition(0, timeBar.getBarBottom() + albumView.getLineHeight(uiState) - lrcHeight / 2);
				}
			} else if (timeBar != null && progressSeekBar != null) {
				AppLog.logKlog("progressSeekBar   In");
				progressSeekBar.setPosition(0, timeBar.getBarBottom() - progressSeekBar.getButtonHeight());
			}
			progressSeekBar.setEnabled(true);
		}
	}

	/** Marks where the recorded part ends on the pitch panel (time in ms). */
	public void setRecordEndTime(int time) {
		if (tonePanel != null) {
			tonePanel.setMark(3, time);
		}
	}

	/**
	 * Mark type 0 at time 0 clears the end mark.
	 */
	public void clearRecordEndTime() {
		if (tonePanel != null) {
			tonePanel.setMark(0, 0);
		}
	}

	/** The last note score of a recorded take, shown as the score row's right value. */
	public void setLastPitchValue(int value) {
		setBottomRightValue(value);
	}

	public void setRecordTone(int pitch) {
		if (tonePanel != null) {
			tonePanel.setCursorValue(pitch);
		}
	}

	/**
	 * The stored value is read only by the log line in setMagicEditOperation.
	 */
	public void setRightBtnState(int state) {
		rightBtnState = state;
		if (buttonPanel != null) {
			buttonPanel.setSubState(state);
		}
	}

	public void setSongInfo(String info) {
		if (timeBar != null) {
			timeBar.setTitle(info);
		}
	}

	/**
	 * Converts seconds to milliseconds only in isYtb mode; otherwise it keeps the previous value,
	 * which is 0 by default. 1.5 becomes 1500, and the cast truncates toward zero.
	 */
	public void setTimeDifference(double time) {
		AppLog.logKlog("ytb--->>> setTimeDifference time:" + time + ",isYtb:" + isYtb);
		if (isYtb) {
			timeDifference = (int) (time * 1000);
			if (lrcView != null) {
				lrcView.setTimeOffset(timeDifference);
			}
			if (null != tonePanel) tonePanel.setLatency(timeDifference);
		}
	}

	public void setVolMax(int max) {
		if (volumeSeekBar != null) {
			volumeSeekBar.setMaxValue(max);
		}
	}

	/**
	 * Redraws only when the slider exists.
	 */
	public void setVolProgress(int progress) {
		if (volumeSeekBar != null) {
			volumeSeekBar.setValue(progress);
			drawFrame();
		}
	}

	public int getLrcHeight() {
		return lrcHeight;
	}

	/**
	 * Stores the surface size in portrait order, with the shorter side as the width, so 1920x1080
	 * becomes width 1080 and height 1920. It is saved as "width&height" only when it changed, and
	 * initPlayUI's gap uses this height.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceReady = true;
		if (ScreenAdapter.surfaceWidth != this.getWidth() || ScreenAdapter.surfaceHeight != this.getHeight()) {
			if (this.getWidth() < this.getHeight()) {
				ScreenAdapter.surfaceWidth = this.getWidth();
				ScreenAdapter.surfaceHeight = this.getHeight();
			} else {
				ScreenAdapter.surfaceWidth = this.getHeight();
				ScreenAdapter.surfaceHeight = this.getWidth();
			}
			PrefsHelper.putStringPref("KURO_OK_SURFACEVIEW_WIDTH_HEIGHT_V3", ScreenAdapter.surfaceWidth + "&" + ScreenAdapter.surfaceHeight);
		}
	}

	public boolean isSurfaceReady() {
		return surfaceReady;
	}

	/**
	 * Removing the callback means surfaceCreated will not fire again until enableDrawing adds it
	 * back.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceReady = false;
		if (surfaceHolder != null) surfaceHolder.removeCallback(this);
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Marks the view ready without waiting for surfaceCreated; drawFrame still returns early if
	 * lockCanvas yields null.
	 */
	public void enableDrawing() {
		if (!surfaceReady) {
			if (surfaceHolder != null) {
				surfaceReady = true;
				surfaceHolder.addCallback(this);
			}
		}
	}

	/**
	 * Returns a new array on each call: index 0 is the first lyric color and index 1 the second.
	 */
	private int[] getLrcTextColor() {
		return new int[]{Color.BLACK, 0xffe62929};
	}

	public void setTransparent(boolean enable) {
		transparent = enable;
		drawFrame();
	}

	private boolean isNormalPlay(int state) {
		return (state == 6) || (state == 0);
	}

	public void setMagicEditVisible(boolean visible) {
		if (magicEditSeekBar != null) magicEditSeekBar.commitSegment(visible);
		drawFrame();
	}

	/**
	 * time is in seconds. The notification needs a skip range and record data, a duration other
	 * than 5, and edit state other than 2. With time 10, start 20000 and channels 60, 13500 <
	 * 20000 < 60000, so notifyStart(20000) fires. skipShown is set only when the pitch panel
	 * exists, so a missing panel allows another try.
	 */
	public void tryShowSkip(int time) {

		if (null == skipRange || null == recordData || recordData.getDuration() == 5 || skipShown) return;

		if (magicEditState == 2) return;
		long start = skipRange.totalCount;

		if (start != 0 && start > 3500
				&& (time * 1000 + 3500) < start && start < (recordData.channels * 1000)) {
			if (null != tonePanel) {
				tonePanel.notifyStart(start);
				skipShown = true;
			}
		}
	}
}
