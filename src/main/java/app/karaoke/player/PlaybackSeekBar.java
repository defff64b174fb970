/*
 * Draws a horizontal seek bar on a Canvas and turns touches on it into seek requests. In modes 1
 * and 3 a thumb bitmap follows progress. Playback sets that progress through setProgressByTime,
 * and in mode 1 the finger sets it through handleTouch, which reports the final position in
 * milliseconds to the SeekListener. In mode 2 touches are ignored: setPosition plants a flag and
 * opens a live segment whose right edge follows playback, and commitSegment stores it among the
 * segments drawn on the bar. Pixel offsets are measured from barLeft and converted to time through
 * duration, so setDuration and setTop must be called before progress or drawing make sense.
 */
package app.karaoke.player;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.app.hero.ui.R;
import com.app.hero.ui.context.ScreenAdapter;

import java.util.ArrayList;

import app.error.OutOfMemoryException;
import app.util2.AppUtils;
import app.util2.ImageUtils;
import app.util2.TextUtil;
import app.util2.TimeUtils;

public class PlaybackSeekBar {
    private int fontSize = 0;
    private int barLeft = 0;
    private int barTop = 0;
    private int progressX;
    /**
     * Offset the finger last set, kept as the displayed progress until playback reports a position
     * within 100 px of it; 0 means nothing is pending.
     */
    private int pendingProgress;
    /**
     * 1 and 3 draw the thumb, 2 draws the flag and live segment; 2 and 3 ignore touches.
     */
    private int mode = 1;
    /**
     * Track length in ms, used by every conversion between time and pixels.
     */
    private int duration;
    private int flagX;
    private int flagY;
    private int timeTextX;
    private int timeTextY;
    private int barWidth;
    private int barHeight;
    private int progressBitmapWidth;
    private int progressBitmapHeight;
    private boolean dragging;
    /**
     * Time at which the current flag was planted; it is what the flag's label shows.
     */
    private long positionMs;
    private int lastTouchX;
    private String label;
    private Bitmap progressBitmap;
    private Bitmap flagBitmap;
    private Paint paint;
    private SeekListener listener;
    /**
     * Live segment in mode 2: its left edge stays at the flag and its right edge follows playback;
     * null when no segment is open.
     */
    private Rect flagRect;
    private ArrayList<Segment> segments;
    private int tag;

    public PlaybackSeekBar() throws OutOfMemoryException {
        init();
    }

    /**
     * Clamps a playback offset to 0..barWidth and shows it, unless a recent drag is still pending.
     * For example, with pendingProgress 500 a reported 200 differs by 300, so the thumb stays at
     * 500; a reported 450 differs by only 50, so the hold is cleared and the thumb shows 450. This
     * stops the thumb from snapping back while the player catches up to a seek.
     */
    private void applyProgress(int progress) {
        if (progress < 0) {
            progress = 0;
        } else if (progress > barWidth) {
            progress = barWidth;
        }

        progressX = progress;

        if (pendingProgress == 0 || pendingProgress > barWidth
                || Math.abs(pendingProgress - progress) <= 100) {
            pendingProgress = 0;
        } else {
            progressX = pendingProgress;
        }

        // The live segment grows with the clamped playback offset, not with the held thumb
        // position.
        if (mode == 2 && flagRect != null) {
            flagRect.right = barLeft + progress;
        }
    }

    /**
     * Used for touches: clamps the same way as applyProgress, but moves the thumb at once and
     * records the offset as pending.
     */
    private void setDragProgress(int progress) {
        if (progress < 0) {
            progress = 0;
        } else if (progress > barWidth) {
            progress = barWidth;
        }
        pendingProgress = progress;
        progressX = progress;
    }

    /**
     * The bar spans the screen minus a margin on each side and is centred; a 1080 px screen with a
     * 45 px margin gives barWidth 990 and barLeft 45. Bitmaps and the paint load only when absent,
     * and the constructor passes on the OutOfMemoryException declared here.
     */
    private void init() throws OutOfMemoryException {
        fontSize = AppUtils.getDimensionPixels(R.dimen.font_size_14);
        barWidth = ScreenAdapter.screenWidth
                - AppUtils.getDimensionPixels(R.dimen.dimens_size_15) * 2;
        barHeight = AppUtils.getDimensionPixels(R.dimen.dimens_size_3);
        barLeft = (ScreenAdapter.screenWidth - barWidth) / 2;
        if (progressBitmap == null) {
            progressBitmap = ImageUtils.decodeResourceScaled(R.drawable.magic_progess_bar);
            progressBitmapHeight = progressBitmap.getHeight();
            progressBitmapWidth = progressBitmap.getWidth();
        }
        if (flagBitmap == null) {
            flagBitmap = ImageUtils.loadDensityScaledResource(R.drawable.magic_flag);
        }
        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(Color.WHITE);
            paint.setTextSize(fontSize);
        }
        segments = new ArrayList<Segment>();
    }

    /**
     * Drops the most recently committed segment; does nothing when there are none.
     */
    public void removeLastSegment() {
        if (segments != null && segments.size() > 0) {
            segments.remove(segments.size() - 1);
        }
    }

    /**
     * Hit test for starting a drag: x must lie within the bar, and y within the bar height plus a
     * dimension-based padding above and below.
     */
    public boolean hitsBar(int x, int y) {
        int hitPadding = AppUtils.getDimensionPixels(R.dimen.dimens_size_20);
        if (x < barLeft || x > barLeft + barWidth) {
            return false;
        }
        if (y < barTop - hitPadding || y > barTop + barHeight + hitPadding) {
            return false;
        }
        return true;
    }

    /**
     * During a drag only the horizontal range is checked, so the finger can drift vertically
     * without losing the drag.
     */
    public boolean isDraggingAt(int x) {
        int hitPadding = AppUtils.getDimensionPixels(R.dimen.dimens_size_20);
        if (!dragging) {
            return false;
        }
        if (x < barLeft || x > barLeft + barWidth) {
            return false;
        }
        return true;
    }

    /**
     * Layers are drawn in order: the background bar, the committed segments, then either the mode
     * 2 flag with its live segment and time, or the thumb with a time label while dragging. One
     * Paint is shared, so its colour is set again before each layer.
     */
    public void draw(Canvas canvas) {
        paint.setColor(-921376);
        canvas.drawRect(barLeft, barTop, barLeft + barWidth, barTop + barHeight, paint);

        // Only each segment's horizontal extent is used; the bar supplies the top and bottom.
        if (segments != null && segments.size() > 0) {
            for (int i = 0; i < segments.size(); i++) {
                if (segments.get(i).getRect() != null) {
                    paint.setColor(-81827);
                    canvas.drawRect(segments.get(i).getRect().left, barTop,
                            segments.get(i).getRect().right, barTop + barHeight, paint);
                }
            }
        }

        if (mode == 2) {
            canvas.drawBitmap(flagBitmap, flagX, flagY, paint);
            // The live segment is drawn from flagX only while its right edge has not fallen left
            // of its start.
            if (flagRect != null && flagRect.right >= flagRect.left) {
                paint.setColor(-507326);
                canvas.drawRect(flagX, barTop, flagRect.right, barTop + barHeight, paint);
            }
            paint.setColor(Color.BLACK);
            // Shows the flag's planted time in whole seconds, not the current playback time.
            String timeLabel = TimeUtils.formatMmSs((int) (positionMs / 1000L));
            canvas.drawText(timeLabel, timeTextX, timeTextY, paint);
        } else if (mode == 1 || mode == 3) {
            if (dragging) {
                // Turns the thumb offset back into ms: progressX 250 on a 1000 px bar with
                // duration 200000 gives 50000, which is formatted as 50 seconds. The label is
                // centred on the thumb using half the width of a sample time string.
                int progressMs = (int) (1.0F * progressX / barWidth * duration);
                label = TimeUtils.formatMmSs(progressMs / 1000);
                int timeX = barLeft + (int) (1.0 * progressMs / duration * barWidth)
                        - TextUtil.measureTextWidth("00:00", fontSize) / 2;
                int timeY = flagY - TextUtil.getTextHeight(fontSize)
                        + TextUtil.getTextBaselineY(TextUtil.getTextHeight(fontSize), fontSize);
                paint.setColor(Color.BLACK);
                canvas.drawText(label, timeX, timeY, paint);
            }

            // The thumb bitmap is centred horizontally on the progress point and vertically on the
            // bar.
            canvas.drawBitmap(progressBitmap,
                    barLeft + progressX - progressBitmapWidth / 2,
                    barTop - (progressBitmapHeight - barHeight) / 2,
                    paint);
        }
    }

    /**
     * Closes the live segment, keeping it in segments only when asked. Clearing flagRect stops
     * applyProgress from extending it further.
     */
    public void commitSegment(boolean keepSegment) {
        if (keepSegment && flagRect != null) {
            segments.add(new Segment(flagRect));
        }
        flagRect = null;
    }

    /**
     * Returns true for a DOWN on the bar and for a MOVE during a drag, so the caller keeps sending
     * events. UP or CANCEL ends the drag, reports the seek and returns false. lastTouchX is reset
     * at the start of each event.
     */
    public boolean handleTouch(MotionEvent event) {
        if (mode == 2 || mode == 3) {
            return false;
        }

        int touchX = (int) event.getX();
        int touchY = (int) event.getY();
        lastTouchX = 0;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!hitsBar(touchX, touchY)) {
                    return false;
                }
                lastTouchX = touchX;
                setDragProgress(touchX - barLeft);
                dragging = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isDraggingAt(touchX)) {
                    return false;
                }
                lastTouchX = touchX;
                setDragProgress(touchX - barLeft);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only an active drag reaches the seek report; any other release returns false
                // without notifying.
                if (dragging) {
                    dragging = false;
                } else if (hitsBar(touchX, touchY) && dragging) {
                    lastTouchX = touchX;
                    setDragProgress(touchX - barLeft);
                } else {
                    return false;
                }

                // Offset to ms: progressX 495 on a 990 px bar with duration 240000 gives 120000.
                int seekMs = (int) (1.0F * progressX / barWidth * duration);
                if (listener != null) {
                    listener.onSeekStop(this, seekMs);
                }
                return false;
            default:
                return false;
        }
        return true;
    }

    /**
     * Recycles both bitmaps; the bar must not be drawn or positioned with setTop after this.
     */
    public void release() {
        AppUtils.recycleBitmap(progressBitmap);
        AppUtils.recycleBitmap(flagBitmap);
        flagRect = null;
    }

    /**
     * Moves the bar vertically and resets the thumb to the start. The flag is placed so that its
     * bottom lines up with the bar's bottom edge.
     */
    public void setTop(int top) {
        barTop = top;
        progressX = 0;
        flagY = barTop + barHeight - flagBitmap.getHeight();
    }

    /**
     * Plants a flag at a time, converted to a clamped offset: 50000 of 200000 ms on a 1000 px bar
     * gives 250. A zero-width live segment opens there. The time text is centred over the flag
     * bitmap, just above its top; flagY comes from setTop, which must run first.
     */
    public void setPosition(long positionMs) {
        this.positionMs = positionMs;
        int progress = (int) (1.0 * positionMs / duration * barWidth);

        if (progress < 0) {
            progress = 0;
        } else if (progress > barWidth) {
            progress = barWidth;
        }

        flagRect = new Rect(barLeft + progress, barTop, barLeft + progress, barTop + barHeight);
        flagX = flagRect.right;
        timeTextX = flagX + (flagBitmap.getWidth() - TextUtil.measureTextWidth("00:00", fontSize))
                / 2;
        timeTextY = flagY - TextUtil.getTextHeight(fontSize)
                + TextUtil.getTextBaselineY(TextUtil.getTextHeight(fontSize), fontSize);
    }

    /**
     * Ignored during a drag so playback does not fight the finger; otherwise maps the time to
     * pixels and passes it through applyProgress.
     */
    public void setProgressByTime(int timeMs) {
        if (dragging) {
            return;
        }
        int progress = (int) (1.0 * timeMs / duration * barWidth);
        applyProgress(progress);
    }

    public long getPosition() {
        return positionMs;
    }

    public int getBarHeight() {
        return barHeight;
    }

    public void setListener(SeekListener listener) {
        this.listener = listener;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * A committed recorded stretch. It holds the Rect it was given, which commitSegment has
     * already detached from live updates.
     */
    public class Segment {
        private Rect rect;

        public Segment(Rect rect) {
            this.rect = rect;
        }

        public Rect getRect() {
            return rect;
        }
    }
}
