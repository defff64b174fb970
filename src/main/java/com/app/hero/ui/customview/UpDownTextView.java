package com.app.hero.ui.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * One line that rolls through a list of texts: every SHOW_TIME ms the next text moves up into
 * place, and after the last the first comes again.
 */
public class UpDownTextView extends TextView {

    private static final long SHOW_TIME = 3000L;

    private final ArrayList<String> texts = new ArrayList<>();
    private int index = -1;

    private final Runnable rollNext = new Runnable() {
        @Override
        public void run() {
            if (texts.isEmpty()) {
                return;
            }
            index = (index + 1) % texts.size();
            setText(texts.get(index));
            Animation moveUp = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
            moveUp.setDuration(300);
            startAnimation(moveUp);
            postDelayed(this, SHOW_TIME);
        }
    };

    public UpDownTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The texts to roll through; rolling starts again from the first one. */
    public void setTextList(List<String> list) {
        texts.clear();
        texts.addAll(list);
        index = -1;
    }

    /** Shows the next text now and then one every SHOW_TIME ms. */
    public void startAutoScroll() {
        stopAutoScroll();
        if (!texts.isEmpty()) {
            rollNext.run();
        }
    }

    public void stopAutoScroll() {
        removeCallbacks(rollNext);
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAutoScroll();
        super.onDetachedFromWindow();
    }
}
