/*
 * Draws a top bar over a recording or playback screen and handles touches on it, placed below the
 * status bar whose height becomes topOffset. The constructor loads sizes and bitmaps. setType must
 * run before draw or onTouch, because only it creates backButton and, for some type and mode
 * combinations, scoreButton. Type 5 draws a full-width white bar with centered text. Other types
 * draw a narrow left strip with the back button, a left-aligned title, a blinking state icon with
 * a label and a right-aligned time. setTimes and updateProgress feed the time strings and the
 * blink phase that draw reads, and button taps are forwarded to the PlaybackCallback.
 */
package app.pitch;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.MotionEvent;

import com.app.hero.ui.R;
import com.app.hero.ui.context.ActivityStackManager;
import com.app.hero.ui.context.ScreenAdapter;

import app.karaoke.player.PlaybackCallback;
import app.music.download.FeedbackManager;
import app.util2.AppUtils;
import app.util2.DeviceInfo;
import app.util2.ImageUtils;
import app.util2.TextUtil;
import app.util2.TimeUtils;

public class RecordBar {
    private Paint paint = null;
    private int barHeight = 0;
    private int padding = 0;
    /**
     * Width of the left back-button area, set in loadBitmaps; the title and state icon start just
     * right of it.
     */
    private int width = 0;
    /**
     * Layout selector from setType: 5 picks the full-width white layout, and any other value picks
     * the left-strip layout.
     */
    private int type = 0;
    /**
     * Modes 3, 6 and 7 count as recording (see isRecording) and hide the time readout; modes 2, 4
     * and 5 get the score button.
     */
    private int mode = 3;
    /**
     * Drives the icon and label: 1 is paused, 2 is playing back and 3 is recording; other values
     * fall back to a mode-dependent label.
     */
    private int state = 4;
    private PlaybackCallback listener = null;
    private String title = null;
    private String currentTime = "00:00";
    private String totalTime = "00:00";
    /**
     * Progress value at the last blink toggle; updateProgress flips blinkPhase once progress is at
     * least 1 past it.
     */
    private long lastSeconds = 0;

    private TouchButton scoreButton = null;
    private TouchButton backButton = null;
    private Bitmap backBitmap = null;
    private Bitmap redButtonBitmap = null;
    private Bitmap moreBitmap = null;
    private Bitmap recordRedBitmap = null;
    private Bitmap recordYellowBitmap = null;
    private Bitmap recordBackBitmap = null;
    private int bitmapWidth = 0;
    private int bitmapHeight = 0;

    /**
     * Either 0 or 1, selecting the red or the yellow state icon.
     */
    private int blinkPhase = 0;
    /**
     * Status bar height; the bar is drawn this far below the top of the canvas.
     */
    private int topOffset = 0;
    /**
     * Total from setTimes; getDisplayTime clamps the readout to totalTime once position passes it.
     */
    private int limit = 0;
    private int position = 0;
    /**
     * When 2, the time is hidden; in mode 5 the score button is also hidden and ignored.
     */
    private int subState = 1;

    /**
     * Reads the status bar height from the current top activity, so one must exist when this runs.
     * setType may later replace barHeight for type 5.
     */
    public RecordBar() {
        this.barHeight = AppUtils.getDimensionPixels(R.dimen.dimens_size_54);
        this.padding = AppUtils.getDimensionPixels(R.dimen.dimens_size_8);
        this.topOffset = DeviceInfo.getStatusBarHeight(ActivityStackManager.getInstance().getTopActivity());
        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);
        }
        loadBitmaps();
    }

    /**
     * While playing back (state 2) the fixed back icon is shown; otherwise the red and yellow
     * icons alternate with blinkPhase, so the icon blinks as updateProgress toggles it.
     */
    private Bitmap currentIcon() {
        return state == 2 ? recordBackBitmap : (blinkPhase == 0 ? recordRedBitmap : recordYellowBitmap);
    }

    /**
     * State 1 gives the paused text, 3 the recording text and 2 the playback text; any other state
     * shows the record label when AppUtils.isSpecialMode accepts the mode, and the paused text
     * otherwise.
     */
    private String stateLabel() {
        if (state == 1) {
            return "暂停中";
        }
        if (state == 3) {
            return "正在录音";
        }
        if (state == 2) {
            return "正在回放";
        }
        return AppUtils.isSpecialMode(mode) ? "录音" : "暂停中";
    }

    /**
     * The red icon's size is cached here, and draw positions the yellow and back icons with that
     * same size.
     */
    private void loadBitmaps() {
        this.width = AppUtils.getDimensionPixels(R.dimen.dimens_size_40);
        recordRedBitmap = ImageUtils.decodeResourceScaled(R.drawable.record_state_red);
        recordYellowBitmap = ImageUtils.decodeResourceScaled(R.drawable.record_state_yellow);
        recordBackBitmap = ImageUtils.decodeResourceScaled(R.drawable.record_state_back);
        bitmapWidth = recordRedBitmap.getWidth();
        bitmapHeight = recordRedBitmap.getHeight();
        redButtonBitmap = ImageUtils.decodeResourceScaled(R.drawable.red_button_back);
        backBitmap = ImageUtils.decodeResourceScaled(R.drawable.record_back_white);
    }

    /**
     * Draws in a fixed order: status bar backing, bar background, buttons, then text. Each text
     * block sets its own size, color and typeface on the shared paint, because earlier blocks
     * leave it changed.
     */
    public void draw(Canvas canvas) {
        int titleSize = AppUtils.getDimensionPixels(R.dimen.font_size_15);
        int stateSize = AppUtils.getDimensionPixels(R.dimen.font_size_12);
        int timeSize = AppUtils.getDimensionPixels(R.dimen.font_size_12);

        // The status bar strip is painted white only when a positive status bar height was found.
        if (topOffset > 0) {
            paint.setColor(Color.WHITE);
            canvas.drawRect(0, 0, ScreenAdapter.screenWidth, topOffset, paint);
        }
        // Full-width white layout: the red button at left, optional score button and centered
        // text.
        if (type == 5) {
            int bottom = getBarBottom();
            paint.setColor(Color.WHITE);
            canvas.drawRect(0, topOffset, ScreenAdapter.screenWidth, bottom, paint);
            backButton.setBitmap(redButtonBitmap);
            backButton.draw(canvas, paint);
            if (scoreButton != null) {
                // The score button is skipped in mode 5 with subState 2, matching onTouch, which
                // ignores it then.
                if (mode != 5 || subState != 2) {
                    scoreButton.setBitmap(moreBitmap);
                    scoreButton.draw(canvas, paint);
                }
            }
            paint.setTextSize(titleSize);
            paint.setColor(0xff010101);
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            int titleHeight = TextUtil.getTextHeight(titleSize);
            int titleWidth = TextUtil.measureTextWidth(title, titleSize);
            // Recording modes and subState 2 show no time, so the title is vertically centered;
            // for example, barHeight 150 and titleHeight 40 put the baseline at topOffset + 55.
            if (mode == 3
                    || mode == 6
                    || mode == 7
                    || subState == 2) {
                canvas.drawText(title, (ScreenAdapter.screenWidth - titleWidth) / 2,
                        topOffset + (barHeight - titleHeight) / 2, paint);
                return;
            }
            // Otherwise the title sits one text height above the time line, whose baseline is
            // padding above the bar bottom.
            canvas.drawText(title, (ScreenAdapter.screenWidth - titleWidth) / 2,
                    topOffset + barHeight - padding - titleHeight, paint);
            paint.setTextSize(timeSize);
            paint.setColor(0xff757575);
            paint.setTypeface(Typeface.DEFAULT);
            int timeWidth = TextUtil.measureTextWidth(currentTime + "/" + totalTime, timeSize);
            canvas.drawText(currentTime + "/" + totalTime, (ScreenAdapter.screenWidth - timeWidth) / 2,
                    topOffset + barHeight - padding, paint);
            return;
        }

        // Only the left strip, which is width pixels wide, gets the beige fill.
        paint.setColor(0xfff1f0e0);
        canvas.drawRect(0, topOffset, width, topOffset + barHeight, paint);
        backButton.setBitmap(backBitmap);
        backButton.draw(canvas, paint);
        if (scoreButton != null) {
            if (mode != 5 || subState != 2) {
                scoreButton.setBitmap(moreBitmap);
                scoreButton.draw(canvas, paint);
            }
        }
        int smallGap = AppUtils.getDimensionPixels(R.dimen.dimens_size_12);
        paint.setTextSize(titleSize);
        paint.setColor(0xff010101);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        int titleHeight = TextUtil.getTextHeight(titleSize);
        // The title baseline is smallGap plus half a text height below the status bar.
        canvas.drawText(title, width + padding, topOffset + smallGap + titleHeight / 2, paint);
        paint.setTextSize(stateSize);
        paint.setColor(0xff7f7f7f);
        paint.setTypeface(Typeface.DEFAULT);

        // Icon and label share a bottom line smallGap above the bar bottom, with the label half a
        // padding right of the icon; width 120, padding 24 and bitmapWidth 30 put the label at x =
        // 120 + 36 + 30 = 186.
        canvas.drawBitmap(currentIcon(), width + padding,
                topOffset + barHeight - smallGap - bitmapHeight, paint);
        canvas.drawText(stateLabel(), width + padding * 3 / 2 + bitmapWidth,
                topOffset + barHeight - smallGap, paint);
        paint.setTextSize(timeSize);
        paint.setColor(0xff757575);
        int timeWidth = TextUtil.measureTextWidth(currentTime + "/" + totalTime, timeSize);

        // The time is right-aligned, padding from the screen edge, and only outside recording
        // modes and subState 2.
        if (mode != 3
                && mode != 6
                && mode != 7
                && subState != 2) {
            canvas.drawText(currentTime + "/" + totalTime, ScreenAdapter.screenWidth - timeWidth - padding,
                    topOffset + barHeight - padding, paint);
        }
    }

    /**
     * Returns true when the event is consumed. A down on the back button always consumes, and a
     * down on the score button consumes except in mode 5 with subState 2. On up, a back-button tap
     * fires onBackClick and a score-button tap fires onSeekEnd; other actions and misses return
     * false.
     */
    public boolean onTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN -> {
                if (backButton.onTouchDown(event)) {
                    return true;
                }
                if (scoreButton != null && scoreButton.onTouchDown(event)) {
                    return mode != 5 || subState != 2;
                }
            }
            case MotionEvent.ACTION_UP -> {
                // With no listener set, a back-button up is not consumed and falls through to the
                // score-button check.
                if (backButton.onTouchUp(event) && this.listener != null) {
                    this.listener.onBackClick();
                    return true;
                }
                if (scoreButton != null && scoreButton.onTouchUp(event)) {
                    if (mode == 5 && subState == 2) {
                        return false;
                    }
                    if (this.listener != null) {
                        this.listener.onSeekEnd();
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Call only once the bar will no longer be drawn, since draw still hands these bitmaps to the
     * canvas and buttons.
     */
    public void recycleBitmaps() {
        AppUtils.recycleBitmap(redButtonBitmap);
        AppUtils.recycleBitmap(backBitmap);
        AppUtils.recycleBitmap(moreBitmap);
        AppUtils.recycleBitmap(recordRedBitmap);
        AppUtils.recycleBitmap(recordYellowBitmap);
        AppUtils.recycleBitmap(recordBackBitmap);
    }

    /**
     * Picks the layout and builds the buttons; must run before draw and onTouch. breathTolerance
     * is parsed only when AppUtils.isNumeric accepts it and otherwise stays -1, so types 2 and 4
     * get a button only for a positive value.
     */
    public void setType(int type, String breathTolerance, int mode) {
        this.type = type;
        this.mode = mode;
        // Type 5 gets its own bar height, set before any button below is sized from barHeight.
        if (type == 5) {
            this.barHeight = AppUtils.getDimensionPixels(R.dimen.dimens_size_50);
        }
        // This local value is separate from the limit field that setTimes sets.
        int limit = -1;
        try {
            if (AppUtils.isNumeric(breathTolerance)) {
                limit = Integer.parseInt(breathTolerance);
            }
        } catch (Exception e) {
        }
        // Modes 2, 4 and 5 get the score button at the top right, padding in from the edge and
        // padding below the status bar.
        if (this.mode == 4
                || this.mode == 2
                || this.mode == 5) {
            moreBitmap = ImageUtils.decodeResourceScaled(R.drawable.kuroktv_playback_score_btn);
            this.scoreButton = new TouchButton(ScreenAdapter.screenWidth - moreBitmap.getWidth() - padding,
                    padding + topOffset, moreBitmap.getWidth(), moreBitmap.getHeight(), moreBitmap, true);
        } else if (this.type == 0
                || ((this.type == 2
                || this.type == 4) && limit > 0)) {
            int w;
            int h;
            boolean fillBounds;
            // With feedback available, the more button spans the full bar height and is at least
            // that wide; otherwise the lead-song icon keeps its own size.
            if (FeedbackManager.Companion.getInstance().getCanFeedback()) {
                moreBitmap = ImageUtils.decodeResourceScaled(R.drawable.navi_button_more);
                h = barHeight;
                w = barHeight > moreBitmap.getWidth() ? barHeight : moreBitmap.getWidth();
                fillBounds = true;
            } else {
                moreBitmap = ImageUtils.decodeResourceScaled(R.drawable.record_lead_song_white);
                w = moreBitmap.getWidth();
                h = moreBitmap.getHeight();
                fillBounds = false;
            }
            // Only recording modes build this button; in other modes scoreButton keeps whatever an
            // earlier call set, possibly null.
            if (isRecording(mode)) {
                // Centers the button vertically, and a zero gap (a full-height button) uses a 5 px
                // right margin instead; barHeight 150 with a 60 px icon gives 45, placing the icon
                // 45 px from the right edge and 45 px below topOffset.
                int padding = (barHeight - h) / 2;
                this.scoreButton = new TouchButton(
                        ScreenAdapter.screenWidth - w - (padding == 0 ? 5 : padding),
                        padding + topOffset, w, h, moreBitmap, fillBounds);
            }
        }
        // The back button starts at the screen top, and its height adds twice topOffset, so
        // touches over the status bar area also hit it.
        if (type == 5) {
            backButton = new TouchButton(0, 0, width, barHeight + topOffset * 2, redButtonBitmap, true);
        } else {
            backButton = new TouchButton(0, 0, width, barHeight + topOffset * 2, backBitmap, true);
        }
    }

    /**
     * Ellipsizes at the 15 title font size to the width left after the back strip, the padding and
     * 80 scaled pixels.
     */
    public void setTitle(String title) {
        this.title = TextUtil.ellipsize(title, AppUtils.getDimensionPixels(R.dimen.font_size_15),
                ScreenAdapter.screenWidth - width - padding - ScreenAdapter.scaleIntToPx(80), "...");
    }

    /**
     * Sets both strings plus the raw position and total that updateProgress and getDisplayTime
     * compare against.
     */
    public void setTimes(int current, int total) {
        this.currentTime = TimeUtils.formatMmSs(current);
        this.totalTime = TimeUtils.formatMmSs(total);
        this.position = current;
        this.limit = total;
    }

    /**
     * In recording modes a value below the current position is ignored, so the readout never runs
     * backwards. The blink toggles once progress is at least 1 past lastSeconds: with lastSeconds
     * 10, a call with 11 flips the phase and stores 11, while a second call with 11 changes
     * nothing.
     */
    public void updateProgress(int current) {
        if (isRecording(mode) && current < position) {
            return;
        }
        this.currentTime = TimeUtils.formatMmSs(current);
        this.position = current;
        if (current - lastSeconds >= 1) {
            lastSeconds = current;
            blinkPhase = blinkPhase == 0 ? 1 : 0;
        }
    }

    private boolean isRecording(int mode) {
        return mode == 3 || mode == 6
                || mode == 7;
    }

    /**
     * For example, position 185 with limit 180 returns totalTime instead of currentTime.
     */
    public String getDisplayTime() {
        return position > limit ? totalTime : currentTime;
    }

    /**
     * Bottom y of the bar, including the status bar strip above it.
     */
    public int getBarBottom() {
        return barHeight + topOffset;
    }

    public String getTotalTime() {
        return totalTime;
    }

    /**
     * Needed when progress restarts lower, since blinking would otherwise stall until progress
     * passed the old lastSeconds.
     */
    public void resetTimer() {
        lastSeconds = 0;
    }

    public void setSubState(int subState) {
        this.subState = subState;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setListener(PlaybackCallback listener) {
        this.listener = listener;
    }
}
