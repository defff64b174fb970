/*
 * Shows a floating "+score" or "-score" label beside a gold or diamond icon that slides vertically
 * and fades, drawn directly on the canvas. show or showWithBonus decodes the bitmaps and computes
 * start and end positions. start then spins up a background HandlerThread whose ticker sends a
 * message every 10 ms to a Handler on the constructing thread. Each message moves the positions,
 * lowers the shared alpha and requests a redraw. When the end position is reached it stops ticking
 * and calls the weakly held OnAnimationEndListener; release stops the loop, quits the thread and
 * recycles the bitmaps.
 */
package app.talent.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import androidx.appcompat.widget.AppCompatTextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.ScreenAdapter;

import java.lang.ref.WeakReference;

import app.util2.AppUtils;
import app.util2.ImageUtils;
import app.util2.TextUtil;

public class FloatingScoreView extends AppCompatTextView {

    // Animation step parameters
    private final int moveSpeed = 2;        // vertical movement speed (pixels)
    private final int fadeSpeed = 1;
    /**
     * startTicking restores this on each run; handleTick then lowers alpha by 2 per tick down to a
     * floor of 10.
     */
    private final int maxAlpha = 255;       // initial alpha

    // Spacing and style parameters
    private final int lineSpacing = 10;
    private final int strokeWidth = 2;                      // text stroke width
    private final int textSize = ScreenAdapter.scaleIntToPx(30);
    private final int bitmapPadding = 10;

    // Animation runtime state
    private boolean running = false;
    /**
     * With moveSpeed 2 the 160 px trip takes 80 ticks, about 800 ms at the 10 ms period, by which
     * time alpha has fallen from 255 to 95.
     */
    private final int travelDistance = 160;   // how far the text should travel

    /**
     * Types 2, 4 and 5 rise and show "+"; every other value descends and shows "-".
     */
    private int iconType = 2;           // icon type: 1/2-diamond, 3/4-gold, 5-diamond and gold
    /**
     * Every assignment sets 1, so the state == 1 guards in handleTick and onDraw always pass.
     */
    private int state = 1;              // animation state
    private int score = 0;
    /**
     * Only showWithBonus sets this, and onDraw draws it only for type 5.
     */
    private int bonus = 0;

    // Drawing positions
    private int iconX = 0;
    /**
     * Top of the main icon; the label baseline is textY + textOffsetY.
     */
    private int textY = 0;
    private int bonusY = 0;
    private int textOffsetX = 0;
    private int textOffsetY = 0;
    /**
     * End value of textY: the upper limit for rising types, the lower limit for descending ones.
     */
    private int minY = 0;
    private int bonusMinY = 0;          // 金币跟钻石两个icon同时出现的时候，金币的y坐标限定

    // Alpha value shared for stroke & fill
    private int alpha = maxAlpha;

    // Bitmaps for icons
    private Bitmap iconBitmap = null;       // main icon
    private Bitmap bonusIconBitmap = null;  // gold icon (bonus)

    // Paints
    private Paint strokePaint = null;
    private Paint fillPaint = null;

    // Handlers
    private Handler workerHandler = null;
    /**
     * Bound to the constructing thread's Looper; all position, alpha and listener work runs there,
     * while workerHandler only times the ticks.
     */
    private Handler uiHandler;

    // Listener for animation end
    private WeakReference<OnAnimationEndListener> listenerRef = null;

    /**
     * @param context
     */
    public FloatingScoreView(Context context) {
        super(context);
        // Handler(Callback) with no Looper argument takes the current thread's Looper, so the view
        // must be constructed on a thread that has one.
        uiHandler = new Handler(new WeakReference<Handler.Callback>(msg -> handleTick(msg)).get());
    }

    /**
     * Initialize Paint objects & icon bitmaps based on icon type
     */
    private void setup() {
        // The black stroke paint draws an outline under the white fill paint; both get the same
        // alpha so they fade together.
        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(0xFF000000);       // black stroke
        strokePaint.setTextSize(textSize);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setFakeBoldText(true);
        strokePaint.setAlpha(maxAlpha);

        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(0xFFFFFFFF);         // white fill
        fillPaint.setTextSize(textSize);
        fillPaint.setAlpha(maxAlpha);

        try {
            switch (iconType) {
                // iconX centers the icon plus the measured "+score" text as one row: screen width
                // 1080, icon 100 and text 80 give (1080 - 100 - 80) / 2 = 450.
                case 1:
                case 2:
                    iconBitmap = ImageUtils.decodeResourceScaled(R.drawable.diamond_big);
                    /**
                     * 让 钻石加数值居中
                     */
                    iconX = (ScreenAdapter.screenWidth - iconBitmap.getWidth() - TextUtil.measureTextWidth("+" + score, textSize)) / 2;
                    break;

                case 3:
                case 4:
                    iconBitmap = ImageUtils.decodeResourceScaled(R.drawable.gold_big);
                    iconX = (ScreenAdapter.screenWidth - iconBitmap.getWidth() - TextUtil.measureTextWidth("+" + score, textSize)) / 2;
                    break;

                case 5:
                    iconBitmap = ImageUtils.decodeResourceScaled(R.drawable.diamond_big);
                    bonusIconBitmap = ImageUtils.decodeResourceScaled(R.drawable.gold_big);
                    // Type 5 centers only the main icon and score; the bonus row reuses the same
                    // iconX.
                    iconX = (ScreenAdapter.screenWidth - iconBitmap.getWidth() - TextUtil.measureTextWidth("+" + score, textSize)) / 2;
                    break;
            }

            // Example with screen height 1920 and a 100 px icon: textY 910, minY 750, bonusY 810,
            // bonusMinY 650, so the gold row stays one icon height above the diamond row and both
            // travel 160 px.
            if (iconType == 2 || iconType == 4 || iconType == 5) {
                // gains start at the screen center and move up
                textY = (ScreenAdapter.screenHeight - iconBitmap.getHeight()) / 2;
                bonusY = ((ScreenAdapter.screenHeight - iconBitmap.getHeight()) / 2) - iconBitmap.getHeight();
                minY = textY - travelDistance;
                bonusMinY = bonusY - travelDistance;
            } else {
                // costs start above the screen center and move down to it
                minY = (ScreenAdapter.screenHeight - iconBitmap.getHeight()) / 2;
                textY = minY - travelDistance;
            }
            // Both offsets are relative to the icon's top-left corner, so the label follows the
            // icon as textY changes; the text starts at the icon's right edge, overlapping it by
            // the stroke width.
            textOffsetX = iconBitmap.getWidth() - (strokeWidth);
            textOffsetY = TextUtil.getTextBaselineY(iconBitmap.getHeight(), textSize);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Handles each animation tick (on UI thread)
     */
    private boolean handleTick(Message msg) {
        // Messages that arrive after stopTicking are dropped here.
        if (!running) {
            return false;
        }
        if (state == 1) {
            if (iconType == 2 || iconType == 4 || iconType == 5) {
                // Clamping to minY makes the end test below pass on the tick that arrives there:
                // from 910 down to 750 that is the 80th tick.
                textY -= moveSpeed;
                bonusY -= moveSpeed;
                if (textY <= minY) {
                    textY = minY;
                }
                if (bonusY <= bonusMinY) {
                    bonusY = bonusMinY;
                }
            } else {
                textY += moveSpeed;
                if (textY >= minY) {
                    textY = minY;
                }
            }

            // The new alpha goes on both paints, since onDraw draws the icon and the text with
            // them.
            alpha -= 2;
            if (alpha <= 10) {
                alpha = 10;
            }
            fillPaint.setAlpha(alpha);
            strokePaint.setAlpha(alpha);
        }

        // The end test runs after the move, so the tick that reaches minY stops the loop and
        // notifies the listener instead of requesting a redraw.
        if (iconType == 2 || iconType == 4 || iconType == 5) {
            if (textY <= minY) {
                finish();
                if (listenerRef != null) {
                    OnAnimationEndListener listener = listenerRef.get();
                    if (listener != null) {
                        listener.onAnimationEnd();
                    }
                }
                return false;
            }
        } else {
            if (textY >= minY) {
                finish();
                if (listenerRef != null) {
                    OnAnimationEndListener listener = listenerRef.get();
                    if (listener != null) {
                        listener.onAnimationEnd();
                    }
                }
                return false;
            }
        }

        // postInvalidate schedules onDraw for the new positions.
        postInvalidate();
        return false;
    }


    /**
     * Runs on the worker thread: it forwards one tick to uiHandler and reposts itself 10 ms later,
     * stopping once running is false or workerHandler is null. The field is read once into a local
     * so a concurrent release nulling it cannot slip between the check and postDelayed.
     */
    private Runnable ticker = new Runnable() {
        @Override
        public void run() {
            Handler handler = workerHandler;
            if (!running || handler == null) {
                return;
            }
            uiHandler.sendEmptyMessage(0);
            handler.postDelayed(ticker, 10);
        }
    };

    /**
     * Start the ticking animation
     */
    private void startTicking() {
        running = true;
        state = 1;

        // The paints must already exist, so show or showWithBonus has to be called before start;
        // positions are not reset here, so replaying needs another show call.
        alpha = maxAlpha;
        strokePaint.setAlpha(maxAlpha);
        fillPaint.setAlpha(maxAlpha);

        // The thread is created once and reused by later starts until release quits it.
        if (workerHandler == null) {
            HandlerThread thread = new HandlerThread("myThread");
            thread.start();
            workerHandler = new Handler(thread.getLooper());
        }

        workerHandler.post(ticker);
    }

    /**
     * Stop ticking
     */
    private void stopTicking() {
        running = false;
        state = 1;

        if (workerHandler != null) {
            // removeCallbacks drops a pending repost and removeMessages drops queued ticks, so no
            // move is applied after stopping.
            workerHandler.removeCallbacks(ticker);
        }
        uiHandler.removeMessages(0);
    }

    /**
     * Release Bitmap resources
     */
    public void release() {
        stopTicking();
        if (workerHandler != null) {
            // quitSafely lets messages already due finish before the thread ends; nulling the
            // field makes the next start create a new thread.
            workerHandler.getLooper().quitSafely();
            workerHandler = null;
        }
        // A later show decodes fresh bitmaps before anything is drawn again.
        AppUtils.recycleBitmap(iconBitmap);
        AppUtils.recycleBitmap(bonusIconBitmap);
    }

    /**
     * Prepare score animation for the given icon type
     */
    public void show(int score, int iconType) {
        // score is set before setup because setup measures "+score" to center the row; this only
        // positions the view, start begins the motion.
        this.score = score;
        this.iconType = iconType;
        this.state = 1;
        setup();
    }

    /**
     * Draw animation content
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The icon is drawn with fillPaint, so it fades along with the label.
        if (state == 1) {
            if (iconBitmap != null) {
                canvas.drawBitmap(iconBitmap, iconX, textY, fillPaint);
            }
            if (iconType == 2 || iconType == 4 || iconType == 5) {
                // Stroke first, then fill at the same spot, so the white text sits on a black
                // outline.
                canvas.drawText("+" + score, iconX + textOffsetX, textY + textOffsetY, strokePaint);
                canvas.drawText("+" + score, iconX + textOffsetX, textY + textOffsetY, fillPaint);

                // The bonus row reuses iconX and textOffsetX, so it lines up directly above the
                // main row.
                if (iconType == 5) {
                    if (bonusIconBitmap != null) {
                        canvas.drawBitmap(bonusIconBitmap, iconX, bonusY, fillPaint);
                    }
                    canvas.drawText("+" + bonus, iconX + textOffsetX, bonusY + textOffsetY, strokePaint);
                    canvas.drawText("+" + bonus, iconX + textOffsetX, bonusY + textOffsetY, fillPaint);
                }
            } else {
                // Descending types show the score with a minus sign.
                canvas.drawText("-" + score, iconX + textOffsetX, textY + textOffsetY, strokePaint);
                canvas.drawText("-" + score, iconX + textOffsetX, textY + textOffsetY, fillPaint);
            }
        }
    }

    /**
     * Prepare combined score + bonus animation
     */
    public void showWithBonus(int score, int bonus, int iconType) {
        // bonus is drawn only when iconType is 5.
        this.score = score;
        this.bonus = bonus;
        this.iconType = iconType;
        this.state = 1;
        setup();
    }

    /**
     * Return the end-listener
     */
    public OnAnimationEndListener getListener() {
        // Returns null both when no listener was set and when it has been garbage-collected.
        return listenerRef == null ? null : listenerRef.get();
    }

    /**
     * Finish animation
     */
    public void finish() {
        // This only stops the loop; unlike reaching the end in handleTick, it does not notify the
        // listener.
        stopTicking();
    }

    /**
     * Start animation
     */
    public void start() {
        startTicking();
    }

    /**
     * The listener is held through a WeakReference.
     * @param listener
     */
    public void setListener(OnAnimationEndListener listener) {
        // Only a weak reference is kept, so the caller must hold the listener strongly, or
        // onAnimationEnd may never be called.
        this.listenerRef = new WeakReference<>(listener);
    }
}
