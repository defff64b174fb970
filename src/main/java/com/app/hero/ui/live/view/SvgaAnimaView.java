/*
 * SVGA image view that carries extra per-view state: a heart-type flag, an animation rectangle and
 * a public autoPlay flag. The flag and the rectangle are stored and returned exactly as set, with
 * no checks. stopAndHide only acts on a running animation.
 */
package com.app.hero.ui.live.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.opensource.svgaplayer.SVGAImageView;

/**
 * SVGA 动画视图，可记录动画区域与心形类型。
 */
public class SvgaAnimaView extends SVGAImageView {
    private boolean heartType = false;
    /**
     * Null until setAnRect is called; getAnRect returns the same reference that was set.
     */
    private Rect anRect = null;
    public boolean autoPlay = true;

    public SvgaAnimaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SvgaAnimaView(Context context) {
        super(context);
    }

    /**
     * Hides the view only when an animation is running. Otherwise visibility is left unchanged.
     */
    public void stopAndHide() {
        if (isAnimating()) {
            stopAnimation();
            setVisibility(GONE);
        }
    }

    public Rect getAnRect() {
        return anRect;
    }

    public void setAnRect(Rect anRect) {
        this.anRect = anRect;
    }

    public void setHeartType(boolean heartType) {
        this.heartType = heartType;
    }

    public boolean isHeartType() {
        return heartType;
    }
}
