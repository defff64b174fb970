// Stand-in for the SVGA player's image view (outside code that no registry serves): an ImageView
// that holds an SVGADrawable and its play state. A started animation runs its loops (none, as the
// stand-in entity has no frames) and then stops; loops of 0 run until stopAnimation. Stopping calls
// the callback's onFinished and clears the drawable when clearsAfterStop is set.
package com.opensource.svgaplayer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SVGAImageView extends ImageView {
    private boolean animating;
    private int loops;
    private boolean clearsAfterStop = true;
    private SVGACallback callback;
    private SVGAClickAreaListener clickAreaListener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finish = () -> stopAnimation(clearsAfterStop);

    public SVGAImageView(Context context) {
        super(context);
    }

    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SVGAImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isAnimating() {
        return animating;
    }

    public int getLoops() {
        return loops;
    }

    public void setLoops(int loops) {
        this.loops = loops;
    }

    public boolean getClearsAfterStop() {
        return clearsAfterStop;
    }

    public void setClearsAfterStop(boolean clearsAfterStop) {
        this.clearsAfterStop = clearsAfterStop;
    }

    public void setCallback(SVGACallback callback) {
        this.callback = callback;
    }

    /** The listener hears the key of a tapped click area; the stand-in's entities hold none. */
    public void setOnAnimKeyClickListener(SVGAClickAreaListener listener) {
        this.clickAreaListener = listener;
    }

    public void setVideoItem(SVGAVideoEntity videoItem) {
        setVideoItem(videoItem, new SVGADynamicEntity());
    }

    public void setVideoItem(SVGAVideoEntity videoItem, SVGADynamicEntity dynamicItem) {
        if (videoItem == null) {
            setImageDrawable(null);
            return;
        }
        SVGADrawable drawable = new SVGADrawable(videoItem, dynamicItem);
        drawable.setCleared(clearsAfterStop);
        setImageDrawable(drawable);
    }

    public void startAnimation() {
        Drawable drawable = getDrawable();
        if (!(drawable instanceof SVGADrawable)) {
            return;
        }
        SVGADrawable svgaDrawable = (SVGADrawable) drawable;
        svgaDrawable.setCleared(false);
        svgaDrawable.setScaleType(getScaleType());
        handler.removeCallbacks(finish);
        animating = true;
        if (loops > 0) {
            SVGAVideoEntity videoItem = svgaDrawable.getVideoItem();
            long duration = (long) loops * videoItem.getFrames() * 1000L / Math.max(1, videoItem.getFPS());
            handler.postDelayed(finish, duration);
        }
    }

    public void pauseAnimation() {
        handler.removeCallbacks(finish);
        if (animating) {
            animating = false;
            if (callback != null) {
                callback.onPause();
            }
        }
    }

    public void stopAnimation() {
        stopAnimation(clearsAfterStop);
    }

    public void stopAnimation(boolean clear) {
        handler.removeCallbacks(finish);
        Drawable drawable = getDrawable();
        if (drawable instanceof SVGADrawable) {
            ((SVGADrawable) drawable).setCleared(clear);
        }
        if (animating) {
            animating = false;
            if (callback != null) {
                callback.onFinished();
            }
        }
    }
}
