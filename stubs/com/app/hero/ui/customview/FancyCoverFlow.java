// Stand-in for the cover flow widget (an outside open-source gallery that no registry serves): a
// plain Gallery that keeps the look settings the app sets; items are laid out as a Gallery does,
// without the unselected scaling, fading or rotation.
package com.app.hero.ui.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

@SuppressWarnings("deprecation")
public class FancyCoverFlow extends Gallery {
    private float unselectedAlpha = 1f;
    private float unselectedSaturation = 1f;
    private float unselectedScale = 1f;
    private int maxRotation;
    private float scaleDownGravity = 0.5f;
    private int actionDistance;

    public FancyCoverFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setUnselectedAlpha(float unselectedAlpha) {
        this.unselectedAlpha = unselectedAlpha;
    }

    public void setUnselectedSaturation(float saturation) {
        this.unselectedSaturation = saturation;
    }

    public void setUnselectedScale(float scale) {
        this.unselectedScale = scale;
    }

    public void setMaxRotation(int maxRotation) {
        this.maxRotation = maxRotation;
    }

    public void setScaleDownGravity(float gravity) {
        this.scaleDownGravity = gravity;
    }

    public void setActionDistance(int distance) {
        this.actionDistance = distance;
    }
}
