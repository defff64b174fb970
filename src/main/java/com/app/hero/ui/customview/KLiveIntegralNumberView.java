/*
 * A TextView that animates a single digit toward a target by counting upward and wrapping from 9
 * to 0. setTargetValue starts a run from the previous target, and each stepAnimation call posts
 * one digit to the main thread until the target is reached.
 */
package com.app.hero.ui.customview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.app.hero.ui.context.HeroApplication;

@SuppressLint("AppCompatCustomView")
public class KLiveIntegralNumberView extends TextView {
    private int displayValue = 0;
    private int currValue = 0;
    private boolean animating = false;

    public KLiveIntegralNumberView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    /**
     * Returns false while digits remain to be shown, and true once the target is reached or when
     * no run is active.
     */
    public boolean stepAnimation() {
        if (! animating) {
            return true;
        }

        // The wrap keeps the shown digit in 0 to 9: going from 3 to target 1, the steps show 3, 4
        // and so on up to 9, then 0, and then the final 1.
        if (displayValue > 9){
            displayValue = 0;
        }

        if (displayValue == currValue) {
            animating = false;
            HeroApplication.postToMainThread(this :: updateTextFinal);

            return true;
        }
        // Copied because displayValue is incremented before the posted setText runs.
        final int shownValue = displayValue;
        HeroApplication.postToMainThread(() -> setText(String.valueOf(shownValue)));
        displayValue++;

        return false;
    }

    public void setTargetValue(int value) {
        displayValue = currValue;
        currValue = value;
        animating = true;
    }

    private void updateTextFinal() {
        KLiveIntegralNumberView.this.setText(String.valueOf(displayValue));
    }

    private void updateTextStep() {
        KLiveIntegralNumberView.this.setText(String.valueOf(displayValue));
    }

    public int getCurrValue(){
        return currValue;
    }
}
