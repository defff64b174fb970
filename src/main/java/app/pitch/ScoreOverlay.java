/*
 * Draws a one-line score readout at a settable position: two gray labels at the left and right,
 * the value from setTotalScore after the left label, and the combo near the right edge. The score
 * shows for a while after each update. A main-looper handler then hides it, unless autoHide is
 * off, in which case the handler re-checks every 1500 ms.
 */
package app.pitch;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.app.hero.ui.R;
import com.app.hero.ui.context.ScreenAdapter;

import app.util2.AppUtils;
import app.util2.TextUtil;

public class ScoreOverlay {
    private int textHeight = 0;
    private int margin = 0;
    private int left = 0;
    private int top = 0;
    private int mode = 0;
    private Paint paint = null;
    private int textSize = 0;
    private int totalScore = 0;
    private int combo = 0;
    private boolean enabled = false;
    private boolean visible = false;

    private boolean autoHide = true;
    
    public ScoreOverlay() {
        this.textSize = AppUtils.getDimensionPixels(R.dimen.font_size_14);
        this.textHeight = TextUtil.getTextHeight(this.textSize);
        this.margin = AppUtils.getDimensionPixels(R.dimen.dimens_size_15);
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setTextSize(this.textSize);
    }

    /**
     * Nothing is drawn unless enabled and AppUtils.isSupportedMode accepts both the stored and the
     * passed modes. w2 reserves a two-digit slot at the right edge, so the right label ends that
     * width plus a margin before the combo.
     */
    public void draw(Canvas canvas, int mode, boolean isPremiumSpecial) {
        if (!enabled) {
            return;
        }
        if(!AppUtils.isSupportedMode(this.mode, mode, isPremiumSpecial)) {
            return;
        }
        int w1 = TextUtil.measureTextWidth("综合得分", textSize);
        int w2 = TextUtil.measureTextWidth("00", textSize);
        paint.setColor(Color.GRAY);
        canvas.drawText("单句得分", left+margin, top+textHeight*3/4, paint);
        canvas.drawText("综合得分", ScreenAdapter.screenWidth-w1-w2-margin*2, top+textHeight*3/4, paint);

        paint.setColor(Color.GRAY);
        if (visible) {
            canvas.drawText(totalScore + "", left+margin*2+w1, top+textHeight*3/4, paint);
        }
        // A combo of zero or below is not drawn.
        if(combo>0) {
            canvas.drawText(combo + "", ScreenAdapter.screenWidth-margin-w2, top+textHeight*3/4, paint);
        }
    }

    /**
     * Each message hides the score, or re-posts itself after 1500 ms while autoHide is false.
     */
    Handler hideHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (autoHide) {
                visible = false;
            } else {
                hideHandler.sendEmptyMessageDelayed(0, 1500L);
            }
        }
    };
    
    /**
     * Afterwards the handler is null, so setTotalScore must not be called again.
     */
    public void release() {
        if (hideHandler != null) {
            hideHandler.removeCallbacksAndMessages(null);
            hideHandler = null;
        }
    }
    
    public void setPosition(int x, int y) {
        this.left = x;
        this.top = y;
    }
    
    /**
     * Each call posts its own hide message, so a pending message from an earlier call can hide a
     * newer score before 1500 ms have passed.
     */
    public void setTotalScore(int score) {
        this.totalScore = score;
        visible = true;
        hideHandler.sendEmptyMessageDelayed(0, 1500L);
    }

    public int getTextHeight() {
        return this.textHeight;
    }
    
    /**
     * Same baseline that draw uses for all its text.
     */
    public int getTextY() {
        return this.top + this.textHeight * 3 / 4;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setAutoHide(boolean autoHide) {
        this.autoHide = autoHide;
    }
    
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
    
    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setCombo(int combo) {
        this.combo = combo;
    }
}
