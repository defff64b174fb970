/*
 * A slide-to-verify captcha widget that reads image and slider-label attributes, inflates its
 * layout, and connects a CaptchaImage and a CaptchaSeekBar to itself. Moving the slider goes
 * through onProgressChanged into the image's captchaOffset, and starting or stopping a touch
 * toggles the image's tracking flag. The image reports back through onResult, which notifies the
 * outer captchaCallback, counts failures, regenerates the captcha after five, and moves the slider
 * back to zero.
 */
package com.daldatia.utils.ui.captcha

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.SeekBar
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import com.app.hero.ui.R

class CaptchaView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ConstraintLayout(context, attrs, defStyleAttr), SeekBar.OnSeekBarChangeListener, CaptchaImage.CaptchaCallback {

    private val captchaImage: CaptchaImage
    private val seekBar: CaptchaSeekBar
    /**
     * Failures since the last reset; reaching 5 triggers reset().
     */
    private var failCount = 0
    var captchaCallback: CaptchaCallback? = null
    
    init {
        val array = context.obtainStyledAttributes(attrs, R.styleable.CaptchaView)
        val imageSrc = array.getDrawable(R.styleable.CaptchaView_image)
        val backgroundText = array.getString(R.styleable.CaptchaView_backgroundText)
        // Falls back to 20 pixels when the attribute is not set.
        val backgroundTextSize =
            array.getDimensionPixelSize(R.styleable.CaptchaView_backgroundTextSize, 20).toFloat()
        array.recycle()

        LayoutInflater.from(context).inflate(R.layout.layout_captcha_view, this)
        captchaImage = findViewById(R.id.captcha_image)
        captchaImage.captchaCallback = this
        captchaImage.setImageDrawable(imageSrc)

        seekBar = findViewById(R.id.captcha_seek_bar)
        seekBar.backgroundText = backgroundText
        seekBar.backgroundTextSize = backgroundTextSize
        // Posted so it runs after layout, when the width is known; max then equals the slider's
        // pixel width, so progress passes straight through as the image offset.
        seekBar.post { seekBar.max = seekBar.width }
        seekBar.setOnSeekBarChangeListener(this)
    }

    private fun reset() {
        failCount = 0
        captchaImage.updateCaptcha()
    }
    
    override fun onResult(access: Boolean?, time: Long) {
        // The slider stays enabled only after a failed attempt; true or null disables it.
        seekBar.isEnabled = false == access

        when (access) {
            true -> {
                captchaCallback?.onVerified(time)

            }
            false -> {
                failCount++
                captchaCallback?.onFailed(failCount)

            }
            // Null leaves the slider disabled and its position unchanged.
            null -> return
        }
        // For example, the fifth failure first reports onFailed(5), then reset sets the count to 0
        // and requests a new captcha.
        if (5 <= failCount) {
            reset()
        }
        seekBar.progress = 0
    }

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        captchaImage.captchaOffset = progress
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
        captchaImage.trackingTouch = true
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        captchaImage.trackingTouch = false
    }

    fun setImageResource(@DrawableRes resId: Int) {
        captchaImage.setImageResource(resId)
    }
    
    interface CaptchaCallback {
        fun onVerified(time: Long)
        
        fun onFailed(failCount: Int)
    }
}
