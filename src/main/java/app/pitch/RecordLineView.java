/*
 * Draws a background band for a recording screen and reports taps on it. When mode is 5, it hands
 * drawing and touch to a PlaybackEditView that showMagic creates instead. The band is barHeight
 * tall at the offset from setOffset. It is painted from a supplied bitmap or from one of two
 * resized defaults chosen by AppUtils.getRecordStyle. A tap counts only after a draw has marked
 * the band drawn and some background exists; release clears that mark. Edit-view taps fire a
 * callback only when down and up report the same nonzero target.
 */
package app.pitch;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.app.hero.ui.R;
import com.app.hero.ui.context.ScreenAdapter;

import app.karaoke.player.PlaybackCallback;
import app.util2.AppLog;
import app.util2.AppUtils;
import app.util2.ImageUtils;

public class RecordLineView {
    private int offsetX = 0;
    private int offsetY = 0;
    private int barHeight = 0;
    private Paint paint = null;
    /**
     * Mode 5 switches drawing and touch to the edit view. AppUtils.isSpecialMode decides whether a
     * band tap starts playback.
     */
    private int mode = 3;
    private PlaybackCallback listener = null;
    /**
     * Compact still reports the full barHeight from getLineHeight and marks the band drawn, but
     * paints nothing.
     */
    private boolean compact = false;
    private boolean drawn = false;
    private Bitmap bgImage = null;
    private Bitmap bgWhite = null;
    private Bitmap bgRed = null;
    private Bitmap scoreLine = null;
    private Bitmap scoreShadow = null;
    private PlaybackEditView magicEdit = null;
    /**
     * Target returned on touch down. On touch up it must match the up target for a callback to
     * fire, and it is reset to 0 afterwards.
     */
    private int lastMagicResult = 0;

    public RecordLineView() {
        // Defaults to 42.6% of the surface height until setCompact replaces it.
        this.barHeight = (int) (ScreenAdapter.surfaceHeight * 0.426f);
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
    }

    /**
     * Builds the edit view only in mode 5, so setMode(5) has to come before showMagic. The view is
     * centered horizontally at the given y.
     */
    private void createMagicEdit(int centerY) {
        if (this.mode == 5) {
            this.magicEdit = new PlaybackEditView();
            this.magicEdit.setCenter(ScreenAdapter.screenWidth / 2, centerY);
            this.magicEdit.setEnabled(true);
        }
    }

    public int getLineHeight(int playerState) {
        if (this.compact) {
            return this.barHeight;
        }
        // Outside compact mode, player states 2, 3 and 5 reserve no height, and every other state
        // reserves the full barHeight.
        if (playerState == 3 || playerState == 2 || playerState == 5) return 0;
        return this.barHeight;
    }

    public int[] getMagicEditOffset() {
        if (this.magicEdit != null) {
            return this.magicEdit.getCenter();
        }
        return new int[]{0, 0};
    }

    public void draw(Canvas canvas, int playerState) {
        if (this.mode == 5) {
            if (!this.compact && this.magicEdit != null) {
                this.magicEdit.draw(canvas);
            }
            return;
        }
        // The band is painted only for player states 0, 1, 4 and 6. Both defaults are loaded once,
        // sized to screen width by barHeight, and reused.
        if (playerState == 0 || playerState == 4 || playerState == 1 || playerState == 6) {
            this.drawn = true;
            if (this.compact) return;
            if (this.bgImage != null) {
                canvas.drawBitmap(this.bgImage, this.offsetX, this.offsetY, this.paint);
            } else {
                if (this.bgWhite == null || this.bgRed == null) {
                    this.bgWhite = ImageUtils.loadResourceResized(R.drawable.record_default_bg_white, ScreenAdapter.screenWidth, this.barHeight);
                    this.bgRed = ImageUtils.loadResourceResized(R.drawable.record_default_bg_red, ScreenAdapter.screenWidth, this.barHeight);
                }
                if (AppUtils.getRecordStyle() == 0) {
                    canvas.drawBitmap(this.bgWhite, this.offsetX, this.offsetY, this.paint);
                } else {
                    canvas.drawBitmap(this.bgRed, this.offsetX, this.offsetY, this.paint);
                }
            }
        }
    }

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            // With an edit view present, the down event is consumed only if it hit one of the
            // view's targets.
            case 0:
                if (this.magicEdit != null) {
                    this.lastMagicResult = this.magicEdit.onTouchDown(event);
                    AppLog.logKlog("youtube --->>> onTouchEvent ACTION_DOWN magicEditBtn:" + this.lastMagicResult);
                    return this.lastMagicResult != 0;
                }
                return isInside((int) event.getY());

            case 1:
                if (this.magicEdit != null) {
                    if (this.listener != null) {
                        int result = this.magicEdit.onTouchUp(event);
                        AppLog.logKlog("youtube --->>> onTouchEvent ACTION_UP magicEditBtn:" + result);
                        if (this.lastMagicResult == result && this.lastMagicResult != 0) {
                            // Target 2 depends on the edit view's mode: mode 1 buffers and mode 2
                            // resumes. Target 1 pauses and target 3 seeks.
                            if (result == 2) {
                                if (this.magicEdit.getMode() == 1) {
                                    this.listener.onBuffer();
                                } else if (this.magicEdit.getMode() == 2) {
                                    this.listener.onResume2();
                                }
                            } else if (result == 1) {
                                this.listener.onPause2();
                            } else if (result == 3) {
                                this.listener.onSeekStart();
                            }
                        }
                    }
                    this.lastMagicResult = 0;
                    // The up event is never consumed when an edit view exists, even after a
                    // callback fires.
                    return false;
                }
                if (this.mode != 5 && isInside((int) event.getY())) {
                    if (AppUtils.isSpecialMode(this.mode)
                            && (this.bgImage != null || (this.bgWhite != null && this.bgRed != null))) {
                        this.listener.onStartPlayback();
                    }
                    return true;
                }
                return false;

            default:
                return false;
        }
    }

    /**
     * Clears drawn, so taps are ignored until the next draw. bgImage is not recycled here.
     */
    public void release() {
        this.drawn = false;
        AppUtils.recycleBitmap(this.scoreLine);
        AppUtils.recycleBitmap(this.scoreShadow);
        AppUtils.recycleBitmap(this.bgWhite);
        AppUtils.recycleBitmap(this.bgRed);
    }

    public void setMagicEnabled(boolean enabled) {
        if (this.magicEdit != null) {
            this.magicEdit.setEnabled(enabled);
        }
    }

    public void setPlaying(boolean playing) {
        if (this.magicEdit != null) {
            this.magicEdit.setPlaying(playing);
        }
    }

    public void setOffset(int x, int y) {
        this.offsetX = x;
        this.offsetY = y;
    }

    public void setMagicState(int state) {
        if (this.magicEdit != null) {
            this.magicEdit.setMode(state);
        }
    }

    public void setMode(int mode) {
        this.mode = mode;
        // Loads the score line images on every call. Only release frees them.
        this.scoreLine = ImageUtils.loadResourceResized(R.drawable.record_score_line,
                ScreenAdapter.scaleToPx(264.5f), ScreenAdapter.scaleIntToPx(15));
        this.scoreShadow = ImageUtils.loadResourceResized(R.drawable.record_score_shadow_line,
                ScreenAdapter.scaleToPx(264.5f), ScreenAdapter.scaleIntToPx(19));
    }

    public void setCompact(boolean compact) {
        this.compact = compact;
        // Replaces barHeight with a fixed dimension whatever the flag's value.
        this.barHeight = AppUtils.getDimensionPixels(R.dimen.dimens_size_300);
    }

    /**
     * Tests only y, inclusive at both edges, so the band covers the full width.
     */
    private boolean isInside(int y) {
        return y >= this.offsetY
                && y <= this.offsetY + this.barHeight
                && (this.bgImage != null || this.bgWhite != null || this.bgRed != null)
                && this.drawn;
    }

    public int getBarHeight() {
        return this.barHeight;
    }

    public void setBackground(Bitmap bitmap) {
        this.bgImage = bitmap;
    }

    public void showMagic(int centerY) {
        createMagicEdit(centerY);
    }

    public void setListener(PlaybackCallback callback) {
        this.listener = callback;
    }
}
