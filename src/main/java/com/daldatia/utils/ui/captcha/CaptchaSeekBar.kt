/*
 * Seek bar used as the captcha's drag handle. Its track background is replaced by a
 * TextTrackDrawable, whose text and text size are exposed as properties, and a gesture is accepted
 * only when it starts on the thumb.
 */
package com.daldatia.utils.ui.captcha

import android.content.Context
import android.graphics.drawable.LayerDrawable
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.appcompat.widget.AppCompatSeekBar

import app.flow3.dpToPx
import widget.TextTrackDrawable

import kotlin.jvm.JvmOverloads

class CaptchaSeekBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAr: Int = 0) : AppCompatSeekBar(context, attrs, defStyleAr) {
    private val backgroundDrawable = TextTrackDrawable(context.dpToPx(6f))

    /**
     * Takes effect only when the progress drawable is a LayerDrawable with a background layer;
     * otherwise the default track stays.
     */
    init {
        (progressDrawable as? LayerDrawable)?.apply { setDrawableByLayerId(android.R.id.background, backgroundDrawable) }
    }

    // A drag may only start when the touch lands on the thumb.
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            val thumbBounds = thumb.bounds
            // The thumb is drawn shifted by the left padding minus the thumb offset.
            val shift = paddingLeft - thumbOffset
            // E.g. paddingLeft 16 and thumbOffset 8 give a shift of 8, so thumb bounds 0..40
            // accept x in 8..48. Returning false on the down event keeps the rest of that gesture
            // away from this view.
            if (thumbBounds.left + shift > event.x.toInt() || event.x.toInt() > thumbBounds.right + shift) return false
        }
        return super.dispatchTouchEvent(event)
    }

    var backgroundText: String?
        get() = backgroundDrawable.getText()
        set(value) { backgroundDrawable.setText(value) }
    var backgroundTextSize: Float
        get() = backgroundDrawable.getTextSize()
        set(value) { backgroundDrawable.setTextSize(value)  }
}
