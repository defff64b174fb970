/*
 * Draws a recording countdown ("3", "2", "1", go) and then rotating tip text, both centered
 * horizontally on the screen and vertically on positions[1]. The caller turns the overlay on with
 * setActive and gives the target time through setState or setStartTime. It then feeds the current
 * play time to updateTime, which picks the countdown stage. draw renders the countdown and then
 * the tip, and only while active. All bitmaps are decoded once in the constructor and tracked in
 * bitmapList so that release can recycle them.
 */
package app.pitch;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.app.hero.ui.R;
import com.app.hero.ui.context.ScreenAdapter;

import java.util.ArrayList;
import java.util.Iterator;

import app.util2.PrefsHelper;
import app.util2.AppUtils;
import app.util2.TextUtil;
import app.util2.ImageUtils;

/**
 * Draws the countdown bitmaps and the rotating help tip texts.
 */
public class HelpTipOverlay {

	/**
	 * Stage codes written by updateTime and matched in drawCountdown. Stage two shows the "3"
	 * bitmap, three shows "2", four shows "1" and five shows the go bitmap. setState compares its
	 * argument against the same codes.
	 */
	private final int stageOne = 1;
	private final int stageTwo = 2;
	private final int stageThree = 3;
	private final int stageFour = 4;
	private final int stageFive = 5;

	// visibility conditions
	private boolean active = false, enabledFlag = true, showTips = true;

	// bitmaps
	private ArrayList<Bitmap> bitmapList = null;
	private Bitmap bgMode1Bitmap = null, bgMode0Bitmap = null;
	private Bitmap bgMode0Scaled = null, bgMode1Scaled = null;
	private Bitmap num1Red = null, num1White = null;
	private Bitmap num2Red = null, num2White = null;
	private Bitmap num3Red = null, num3White = null;
	private Bitmap goRed = null, goWhite = null;
	private Paint bitmapPaint = null, textPaint = null;

	// tip text
	private String[] tipTexts = null;
	/**
	 * currentTipIndex is recomputed by drawTip from elapsedTime on every frame, so it is an index
	 * into tipTexts only after the bounds check there.
	 */
	private int tipOffset = 0, lastTipIndex = -1, currentTipIndex= 0;
	public int textSize = 0;

	// state
	private int phase = 0, currentStage = 0;
	/**
	 * startTime is the play time at which the go bitmap appears. elapsedTime is the last playTime
	 * given to updateTime, and drawTip reads it as well.
	 */
	private long startTime = 0, elapsedTime = 0;

	/**
	 * setPositions stores the caller's array itself, so later writes to it by the caller move
	 * everything drawn here.
	 */
	private int[] positions = new int[]{0, 0}; // [1] = center y of the drawn bitmaps
	private int scale = 1;

	/**
	 * tipTexts stays null unless the earphone check and its preference both pass, and in that case
	 * drawTip draws nothing. showTips defaults to on when the preference has never been stored.
	 */
	public HelpTipOverlay() {
		this.bitmapPaint = new Paint();
		this.bitmapPaint.setAntiAlias(true);

		loadBitmaps();

		this.textSize = AppUtils.getDimensionPixels(R.dimen.font_size_12);
		this.textPaint = new Paint();
		this.textPaint.setColor(Color.argb(255, 81, 85, 70));
		this.textPaint.setTextSize(this.textSize);
		this.textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

		this.showTips = PrefsHelper.getIntPref("RECORD_HELP_TIP_SET", 1) == 1;

		if (AppUtils.isErPhoneSupported() && PrefsHelper.getIntPref("KURO_OK_ERPHONE_SET1", 0) == 1) {
			this.tipTexts = new String[]{"如果出现啸叫，请将人声音量调小", "用纸巾包住麦克风可以防止喷麦", "升降调会稍稍降低综合得分"};
		}
	}

	private void drawTip(Canvas canvas) {
		// One tip per 5-second cycle of elapsed time (index = elapsed / 5000), shown only
		// while elapsed time is before cycleStart. The tip is visible from 500 to 3500 ms
		// of each cycle and hidden otherwise. Background bitmap and text are centered.
		if (this.tipTexts != null && this.tipTexts.length != 0) {
			if (this.showTips) {
				// The start time is rounded down to a whole 5000 ms cycle, one cycle early. For
				// example, startTime 17000 gives (12000 / 5000) * 5000 = 10000.
				int cycleStart = (int) ((this.startTime - 5000L) / 5000L) * 5000;
				int cycleIndex = (int) this.elapsedTime / 5000;
				// cycleStart is a multiple of 5000, so this test means startTime is at least
				// 10000. Below that, cycleStart is 0, or 0 after truncation toward zero for small
				// values, and no tips appear.
				if (cycleStart >= 2000 && this.elapsedTime < cycleStart) {
					this.currentTipIndex = cycleIndex;
					// With three tips, elapsed 15000 gives index 3, so nothing is drawn from then
					// on.
					if (this.currentTipIndex >= this.tipTexts.length) {
						return;
					}

					// Elapsed 6200 gives index 1 and residual 1200, so alpha is 255 and tip 1 is
					// drawn. Elapsed 9000 gives residual 4000, so alpha is 0 and the tip is drawn
					// fully transparent.
					float residual = this.elapsedTime % 5000L;
					int alpha = 0;
					if (residual >= 0.0f && residual <= 500.0f) {
						alpha = 0;
					} else if (residual > 500.0f && residual <= 3500.0f) {
						alpha = 255;
					} else if (residual > 3500.0f && residual < 4500.0f) {
						alpha = 0;
					} else if (residual == 4500.0f) {
						alpha = 0;
					} else if (residual > 4500.0f) {
						alpha = 0;
					}

					// The background bitmap below is drawn with textPaint too, so it fades in and
					// out together with the text.
					this.textPaint.setAlpha(alpha);
					String tipText = this.tipTexts[this.currentTipIndex];
					int bgHeight = this.bgMode0Scaled.getHeight();
					int bgTop = this.positions[1] - bgHeight / 2;

					if (AppUtils.getRecordStyle() == 0) {
						int bgWidth = this.bgMode0Scaled.getWidth();
						int bgLeft = (ScreenAdapter.screenWidth - bgWidth) / 2;
						canvas.drawBitmap(this.bgMode0Scaled, bgLeft, bgTop, this.textPaint);
					} else {
						int bgWidth = this.bgMode1Scaled.getWidth();
						int bgLeft = (ScreenAdapter.screenWidth - bgWidth) / 2;
						canvas.drawBitmap(this.bgMode1Scaled, bgLeft, bgTop, this.textPaint);
					}


					float textHeight = TextUtil.getTextHeight(this.textSize);
					float textLeft = (ScreenAdapter.screenWidth - TextUtil.measureTextWidth(tipText, this.textSize)) / 2;
					// The baseline is placed at the vertical middle of the background plus a
					// quarter of the text height, which roughly centers the glyphs inside it.
					float textTop = bgTop + this.bgMode0Scaled.getHeight() / 2 + textHeight / 4.0f;
					canvas.drawText(tipText, textLeft, textTop, this.textPaint);
				}
			}
		}
	}

	private void drawCountdown(Canvas canvas) {
		Bitmap countdownBitmap = null;

		// Record style 0 uses the white bitmaps and any other style uses the red ones. Stages 0
		// and 1 leave countdownBitmap null, so nothing is drawn.
		if (this.currentStage == this.stageFour) {
			if (AppUtils.getRecordStyle() == 0) {
				countdownBitmap = this.num1White;
			} else {
				countdownBitmap = this.num1Red;
			}
		} else if (this.currentStage == this.stageThree) {
			if (AppUtils.getRecordStyle() == 0) {
				countdownBitmap = this.num2White;
			} else {
				countdownBitmap = this.num2Red;
			}
		} else if (this.currentStage == this.stageTwo) {
			if (AppUtils.getRecordStyle() == 0) {
				countdownBitmap = this.num3White;
			} else {
				countdownBitmap = this.num3Red;
			}
		} else if (this.currentStage == this.stageFive) {
			if (AppUtils.getRecordStyle() == 0) {
				countdownBitmap = this.goWhite;
			} else {
				countdownBitmap = this.goRed;
			}
		}

		if (countdownBitmap != null) {
			int bmpWidth = countdownBitmap.getWidth();
			int bmpHeight = countdownBitmap.getHeight();
			int left = (ScreenAdapter.screenWidth - bmpWidth) / 2;
			int top = this.positions[1] - bmpHeight / 2;
			canvas.drawBitmap(countdownBitmap, left, top, this.bitmapPaint);
		}
	}

	/**
	 * Every bitmap field is added to bitmapList, twelve in all, so that release can find each one.
	 */
	private void loadBitmaps() {
		this.bitmapList = new ArrayList<Bitmap>();

		this.bgMode1Bitmap = ImageUtils.decodeResourceScaled(R.drawable.ksong_help_bg_mode1);
		this.bgMode0Bitmap = ImageUtils.decodeResourceScaled(R.drawable.ksong_help_bg_mode0);

		this.bitmapList.add(this.bgMode1Bitmap);
		this.bitmapList.add(this.bgMode0Bitmap);

		this.num1Red = ImageUtils.decodeResourceScaled(R.drawable.record_num1_red);
		this.num1White = ImageUtils.decodeResourceScaled(R.drawable.record_num1_white);

		this.num2Red = ImageUtils.decodeResourceScaled(R.drawable.record_num2_red);
		this.num2White = ImageUtils.decodeResourceScaled(R.drawable.record_num2_white);

		this.num3Red = ImageUtils.decodeResourceScaled(R.drawable.record_num3_red);
		this.num3White = ImageUtils.decodeResourceScaled(R.drawable.record_num3_white);

		this.goRed = ImageUtils.decodeResourceScaled(R.drawable.record_go_red);
		this.goWhite = ImageUtils.decodeResourceScaled(R.drawable.record_go_white);

		// The two resized backgrounds are the ones drawTip draws. Both are sized to the record
		// song background width and height dimensions.
		this.bgMode0Scaled = ImageUtils.loadResourceResized(R.drawable.ksong_help_bg_mode0, AppUtils.getDimensionPixels(R.dimen.record_song_background_width), AppUtils.getDimensionPixels(R.dimen.record_song_background_height));
		this.bgMode1Scaled = ImageUtils.loadResourceResized(R.drawable.ksong_help_bg_mode1, AppUtils.getDimensionPixels(R.dimen.record_song_background_width), AppUtils.getDimensionPixels(R.dimen.record_song_background_height));

		this.bitmapList.add(this.num1Red);
		this.bitmapList.add(this.num1White);
		this.bitmapList.add(this.num2Red);
		this.bitmapList.add(this.num2White);
		this.bitmapList.add(this.num3Red);
		this.bitmapList.add(this.num3White);
		this.bitmapList.add(this.goRed);
		this.bitmapList.add(this.goWhite);

		this.bitmapList.add(this.bgMode0Scaled);
		this.bitmapList.add(this.bgMode1Scaled);
	}

	/**
	 * The countdown is drawn first, so the tip text and its background paint over it where they
	 * overlap.
	 */
	public void draw(Canvas canvas, int playTime, boolean isPlaying) {
		if (!this.active) {
			return;
		}

		drawCountdown(canvas);
		drawTip(canvas);
	}

	public void release() {
		try {
			if (this.bitmapList != null && this.bitmapList.size() > 0) {
				// When ImageUtils.keepBitmaps is set, the bitmaps are left alive but are still
				// dropped from the list.
				if (!ImageUtils.keepBitmaps) {
					Iterator iterator = this.bitmapList.iterator();
					while (iterator.hasNext()) {
						Bitmap bitmap = (Bitmap) iterator.next();
						if (bitmap != null && !bitmap.isRecycled()) {
							bitmap.recycle();
						}
					}
				}
				this.bitmapList.clear();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Because the list is nulled in finally, a second call to release does nothing. Any
			// exception is printed and not rethrown.
			this.bitmapList = null;
		}
	}

	/**
	 * This method can only turn the overlay off, for stages two, four and five. setActive is the
	 * only way to turn it on.
	 */
	public void setState(int stage, long startTime) {
		this.phase = stage;
		this.startTime = startTime;

		if (stage == this.stageFour || stage == this.stageFive || stage == this.stageTwo) {
			this.active = false;
		}
	}

	public void updateTime(int playTime) {
		if (this.active) {

		} else {
			return;
		}

		this.elapsedTime = playTime;
		// delta is the time left until startTime. With startTime 10000, play time 8500 gives delta
		// 1500, so stage three ("2") is shown. Play time 9500 gives stage four ("1") and 10400
		// gives stage five (go). From 11000 on the overlay turns itself off. A delta above 3000
		// keeps the previous stage.
		long delta = this.startTime - this.elapsedTime;
		if (delta <= -1000L) {
			this.active = false;
		} else if (delta <= 0L) {
			this.currentStage = this.stageFive;
		} else if (delta >= 0L && delta <= 1000L) {
			this.currentStage = this.stageFour;
		} else if (delta > 1000L && delta <= 2000L) {
			this.currentStage = this.stageThree;
		} else if (delta > 2000L && delta <= 3000L) {
			this.currentStage = this.stageTwo;
		}
	}

	public boolean isActive() {
		return this.active;
	}

	public void setStartTime(long time) {
		this.startTime = time;
	}

	public void setEnabledFlag(boolean flag) {
		this.enabledFlag = flag;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setPositions(int[] pos) {
		this.positions = pos;
	}
}
