/*
 * Plays a short vote-success effect with a sound: a thumbnail above the screen center fades in and
 * pulses in scale, while a nine-frame sequence drawn below it stops on its last frame. play starts
 * a background HandlerThread whose frameTicker sends a message every 100 ms to uiHandler on the
 * constructing thread. uiHandler advances the scale, alpha and frame index and requests a redraw.
 * After scale peaks at 1.0 for the second time, the listener, if set, is notified and the loop
 * ends. release stops the loop and frees the thread, bitmaps and sound player.
 */
package app.talent.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;

import com.app.hero.ui.R;
import com.app.hero.ui.context.ScreenAdapter;

import java.lang.ref.WeakReference;

import app.util2.AppUtils;
import app.util2.ImageUtils;
import app.util2.SoundPlayer;

public class VoteSuccessView extends View {

    // Configuration parameters
    private final int animationDuration = 100;
    /**
     * Must match the nine decodes in loadFrames; release and the frame clamp both use
     * frames.length.
     */
    private final int frameCount = 9;
    private final int alphaStep = 28;
    private final float scaleStep = 0.05f;
    /**
     * Thumbnail alpha goes 170, 198, 226, 254, then 255, fully opaque from the fourth tick.
     */
    private final int startAlpha = 170;
    /**
     * Scale goes from 0.5 up to 1.0, down to 0.8 and back to 1.0, 0.05 per tick.
     */
    private final float startScale = 0.50f;

    private boolean animating = false;
    private boolean scalingUp = true;

    // Initial scale factor
    private float scale = startScale;

    private int alpha = startAlpha;
    private int frameIndex = 0;
    /**
     * Incremented each time scale reaches 1.0; the effect ends when it is 2.
     */
    private int cycleCount = 0;

    // Background thumbnail bitmap and its size
    private Bitmap thumbnail;
    private int imageWidth = 0;
    private int imageHeight = 0;

    // Animation frames and current draw position
    private Bitmap[] frames;
    private int drawX = 0;
    private int drawY = 0;

    // Screen center used to position the images
    private int centerX = ScreenAdapter.screenWidth / 2;
    /**
     * Read once at construction, so the positions use the screen size of that moment.
     */
    private int centerY = ScreenAdapter.screenHeight / 2;

    // Handlers and drawing helpers
    private Handler workerHandler;
    private Paint paint;
    private Matrix matrix;

    private VoteListener listener;
    private SoundPlayer helper;

    /**
     * Background loop triggered approximately every animationDuration ms
     */
    private Runnable frameTicker = new Runnable() {
        @Override
        public void run() {
            Handler handler = workerHandler;
            if (!animating || handler == null) {
                return;
            }
            uiHandler.sendEmptyMessage(0);
            handler.postDelayed(frameTicker, animationDuration);
        }
    };

    /**
     * Handler on the creating thread for updating animation state
     */
    private Handler uiHandler = new Handler((Handler.Callback) new WeakReference(
            (Handler.Callback) msg -> {
                // Field initializers run before the constructor body, so this Handler binds to the
                // constructing thread's Looper. Scale first reaches 1.0 after about ten ticks,
                // then 0.8 after four more and 1.0 again after four more, so this check fires near
                // the nineteenth tick, about 1.9 s in. Without a listener it falls through and the
                // pulse keeps running.
                if (cycleCount == 2) {
                    if (listener != null) {
                        animating = false;
                        listener.onVoteFinished();
                        return false;
                    }
                }

                postInvalidate();

                // Pulse scaling animation
                if (scalingUp) {
                    scale += scaleStep;
                    if (scale >= 1.0f) {
                        scale = 1.0f;
                        scalingUp = false;
                        cycleCount++;
                    }
                } else {
                    scale -= scaleStep;
                    if (scale <= 0.80f) {
                        scale = 0.80f;
                        scalingUp = true;
                    }
                }

                // Fade-in animation
                alpha += alphaStep;
                if (alpha >= 255) {
                    alpha = 255;
                }

                // Frame animation
                frameIndex++;
                // The index rises by one per tick and holds at 8, so after eight ticks the last
                // frame stays on screen.
                if (frameIndex >= frames.length - 1) {
                    frameIndex = frames.length - 1;
                }

                return false;
            }
    ).get());

    public VoteSuccessView(Context context) {
        super(context);
        loadFrames();
    }

    /**
     * Load the thumbnail bitmap and all animation frames
     */
    private void loadFrames() {
        try {
            // A failed decode is caught here, which leaves the fields assigned after it, such as
            // paint, matrix or frames, unset.
            thumbnail = ImageUtils.decodeResourceScaled(R.drawable.vote_thumb1);
            imageWidth = thumbnail.getWidth();
            imageHeight = thumbnail.getHeight();

            paint = new Paint();
            matrix = new Matrix();
            helper = new SoundPlayer(2);

            frames = new Bitmap[frameCount];
            frames[0] = ImageUtils.decodeResourceScaled(R.drawable.vote_succ1);
            frames[1] = ImageUtils.decodeResourceScaled(R.drawable.vote_succ2);
            frames[2] = ImageUtils.decodeResourceScaled(R.drawable.vote_succ3);
            frames[3] = ImageUtils.decodeResourceScaled(R.drawable.vote_succ4);
            frames[4] = ImageUtils.decodeResourceScaled(R.drawable.vote_succ5);
            frames[5] = ImageUtils.decodeResourceScaled(R.drawable.vote_succ6);
            frames[6] = ImageUtils.decodeResourceScaled(R.drawable.vote_succ7);
            frames[7] = ImageUtils.decodeResourceScaled(R.drawable.vote_succ8);
            frames[8] = ImageUtils.decodeResourceScaled(R.drawable.vote_succ9);

            // Frames are centered horizontally using frame 0's width, and their top sits half the
            // thumbnail height below the screen center.
            drawX = centerX - frames[0].getWidth() / 2;
            drawY = centerY + (imageHeight / 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Start the vote animation
     */
    private void startAnimation() {
        // Calls while animating are ignored, so play cannot start a second ticker chain.
        if (animating) {
            return;
        }

        animating = true;
        scale = startScale;
        alpha = startAlpha;
        cycleCount = 0;
        frameIndex = 0;
        scalingUp = true;

        if (workerHandler == null) {
            HandlerThread thread = new HandlerThread("myThread");
            thread.start();
            workerHandler = new Handler(thread.getLooper());
        }

        // Clears any repost left from a stopped run before posting a single fresh chain.
        workerHandler.removeCallbacks(frameTicker);
        workerHandler.post(frameTicker);

        // The sound plays on each accepted start.
        helper.playVoteSound();
    }

    /**
     * Stop the animation loop
     */
    private void stopAnimation() {
        animating = false;

        if (workerHandler != null) {
            workerHandler.removeCallbacks(frameTicker);
        }
    }

    /**
     * Draw background thumbnail (scaled + faded) and the current vote frame
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // preTranslate then preScale scales the bitmap first and then moves it: with imageWidth
        // 200 and scale 0.5 the left edge is centerX - 50, and the bitmap's center always sits
        // imageHeight / 4 above the screen center.
        matrix.reset();

        matrix.preTranslate(
                centerX - (imageWidth * scale) / 2,
                centerY - (imageHeight / 4) - (imageHeight * scale) / 2
        );

        matrix.preScale(scale, scale);

        paint.reset();
        paint.setAlpha(alpha);

        canvas.drawBitmap(thumbnail, matrix, paint);
        // Frames use a null paint, so they never take the thumbnail's alpha.
        canvas.drawBitmap(frames[frameIndex], drawX, drawY, null);
    }

    /**
     * Release all resources used by this view
     */
    public void release() {
        stopAnimation();

        if (workerHandler != null) {
            // quit drops pending messages and ends the thread; nulling the field makes the next
            // play create a new one.
            workerHandler.getLooper().quit();
            workerHandler = null;
        }

        AppUtils.recycleBitmap(thumbnail);

        // The fields keep the recycled bitmaps, so the view must not be drawn or played after
        // release.
        for (int i = 0; i < frames.length; i++) {
            AppUtils.recycleBitmap(frames[i]);
        }

        if (helper != null) {
            helper.release();
            helper = null;
        }
    }

    /**
     * The completion check stops the loop only when a listener is set, so the effect ends only
     * after this has been called.
     */
    public void setListener(VoteListener listener) {
        this.listener = listener;
    }

    public void play() {
        startAnimation();
    }
}
