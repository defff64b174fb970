// Stand-in for the rolling text view library (no registry here serves it): only the members that the
// app calls. It keeps its settings and shows a new text at once, with no rolling; an animated
// change runs an animator of the set duration and interpolator, so the listeners hear its start
// and end.
package com.yy.mobile.rollingtextview;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.TextView;

import java.util.ArrayList;

import strategy.CharStrategies;

public class RollingTextView extends TextView {
    private final ArrayList<Animator.AnimatorListener> listeners = new ArrayList<>();
    private final StringBuilder charOrder = new StringBuilder();
    private long animationDuration = 750L;
    private Interpolator interpolator = null;
    private CharStrategies charStrategy = null;
    private int letterSpacingExtra = 0;

    public RollingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAnimationDuration(long duration) {
        animationDuration = duration;
    }

    public void setCharStrategy(CharStrategies strategy) {
        charStrategy = strategy;
    }

    /** The characters, in order, that a character rolls through. */
    public void addCharOrder(CharSequence order) {
        charOrder.append(order);
    }

    public void setAnimationInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public void addAnimatorListener(Animator.AnimatorListener listener) {
        listeners.add(listener);
    }

    public void setLetterSpacingExtra(int extra) {
        letterSpacingExtra = extra;
    }

    public void setText(CharSequence text, boolean animate) {
        setText(text);
        if (!animate) {
            return;
        }
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(animationDuration);
        if (interpolator != null) {
            animator.setInterpolator(interpolator);
        }
        for (Animator.AnimatorListener listener : listeners) {
            animator.addListener(listener);
        }
        animator.start();
    }
}
