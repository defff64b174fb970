package com.app.hero.ui.chat.photos;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view that grows from a thumbnail's place on screen to fill itself (transformIn) and
 * shrinks back there (transformOut), then tells its listener: mode 1 after the way in, mode 2
 * after the way out.
 */
public class SmoothImageView extends ImageView {

    public static final int STATE_TRANSFORM_IN = 1;
    public static final int STATE_TRANSFORM_OUT = 2;

    private static final long DURATION = 300L;

    public interface OnTransformListener {
        void onTransform(int mode);
    }

    private int originalWidth;
    private int originalHeight;
    private int originalLocationX;
    private int originalLocationY;
    private OnTransformListener transformListener;

    public SmoothImageView(Context context) {
        super(context);
    }

    public SmoothImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The thumbnail's size and its left-top corner on screen. */
    public void setOriginalInfo(int width, int height, int locationX, int locationY) {
        originalWidth = width;
        originalHeight = height;
        originalLocationX = locationX;
        originalLocationY = locationY;
    }

    public void setOnTransformListener(OnTransformListener listener) {
        transformListener = listener;
    }

    public void transformIn() {
        runWhenLaidOut(() -> {
            applyThumbnailState();
            animate().scaleX(1f).scaleY(1f).translationX(0f).translationY(0f)
                    .setDuration(DURATION)
                    .withEndAction(() -> notifyTransform(STATE_TRANSFORM_IN))
                    .start();
        });
    }

    public void transformOut() {
        runWhenLaidOut(() -> {
            float[] target = thumbnailState();
            animate().scaleX(target[0]).scaleY(target[1]).translationX(target[2]).translationY(target[3])
                    .setDuration(DURATION)
                    .withEndAction(() -> notifyTransform(STATE_TRANSFORM_OUT))
                    .start();
        });
    }

    /** Back to full size in place, with no animation running. */
    public void resetState() {
        animate().cancel();
        setScaleX(1f);
        setScaleY(1f);
        setTranslationX(0f);
        setTranslationY(0f);
    }

    private void notifyTransform(int mode) {
        if (transformListener != null) {
            transformListener.onTransform(mode);
        }
    }

    private void applyThumbnailState() {
        float[] state = thumbnailState();
        setScaleX(state[0]);
        setScaleY(state[1]);
        setTranslationX(state[2]);
        setTranslationY(state[3]);
    }

    /**
     * Scale x, scale y, translation x, translation y that put this view over the thumbnail. A
     * thumbnail with no size leaves the view at full size.
     */
    private float[] thumbnailState() {
        int width = getWidth();
        int height = getHeight();
        if (width == 0 || height == 0 || originalWidth <= 0 || originalHeight <= 0) {
            return new float[]{1f, 1f, 0f, 0f};
        }
        int[] location = new int[2];
        getLocationOnScreen(location);
        float scaleX = (float) originalWidth / width;
        float scaleY = (float) originalHeight / height;
        // Scaling is about the view's centre, so the centres are matched.
        float dx = originalLocationX + originalWidth / 2f - (location[0] + width / 2f);
        float dy = originalLocationY + originalHeight / 2f - (location[1] + height / 2f);
        return new float[]{scaleX, scaleY, dx, dy};
    }

    private void runWhenLaidOut(Runnable action) {
        if (getWidth() > 0 && getHeight() > 0) {
            action.run();
        } else {
            post(action);
        }
    }
}
