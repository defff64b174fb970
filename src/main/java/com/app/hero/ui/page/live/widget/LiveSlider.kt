/*
 * A Material Slider that can draw its own tick marks as lines with a styled height, stroke width
 * and cap. The constructor reads these from the LiveSlider styleable and hides the built-in ticks
 * when a height is given. onDraw draws the custom ticks on top of the slider. Ticks between the
 * current value's step and the middle step get the active colour.
 */
package com.app.hero.ui.page.live.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import com.app.hero.ui.R
import com.google.android.material.slider.Slider

class LiveSlider @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = R.attr.sliderStyle
) : Slider(context, attrs, defStyleAttr) {
  private val tickPaint by lazy { Paint(Paint.ANTI_ALIAS_FLAG) }
  private var tickHeight = 0f

  init {
    context.obtainStyledAttributes(attrs, R.styleable.LiveSlider).apply {
      tickHeight = getDimension(1, 0f)
      tickPaint.strokeWidth = getDimension(2, 0f)
      tickPaint.strokeCap = when (getInt(0, 0)) {
        1 -> Paint.Cap.ROUND
        2 -> Paint.Cap.SQUARE
        else -> Paint.Cap.BUTT
      }
      if (tickHeight > 0f) {
        isTickVisible = false
      }
      recycle()
    }
  }


  private fun drawTicks(canvas: Canvas) {
    // Returns early when no height is set or the slider is continuous, which also avoids dividing
    // by a zero step size.
    if (tickHeight <= 0f || stepSize == 0f) return
    // num is the number of steps, so num + 1 ticks are drawn.
    val num = ((valueTo - valueFrom) / stepSize).toInt()
    val step = (width - trackSidePadding * 2).toFloat() / num
    // The active range runs between the value's step and the middle step, in either order.
    // Example: from 0 to 10 with step 1 and value 3 gives num 10 and range 3..5, so ticks 3 to 5
    // are active.
    val currentRange = listOf(((value - valueFrom) / stepSize).toInt(), num shr 1).sorted()
    val currentRangeProgression = IntRange(currentRange.first(), currentRange.last())
    val y1 = (height - tickHeight) * 0.5f
    val y2 = y1 + tickHeight
    val color = tickActiveTintList.getColorForState(drawableState, tickActiveTintList.defaultColor)
    val inactiveColor =
      tickInactiveTintList.getColorForState(drawableState, tickInactiveTintList.defaultColor)
    for (i in 0..num) {
      val inactive = i !in currentRangeProgression
      val x1 = trackSidePadding + i * step
      tickPaint.color = if (inactive) inactiveColor else color
      // Alpha is set after color because setting the color also replaces the alpha. Disabled
      // sliders draw their ticks at about 38% opacity.
      tickPaint.alpha = if (isEnabled) 255 else 96
      canvas.drawLine(
        x1,
        y1,
        x1,
        y2,
        tickPaint
      )
    }
  }

  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)
    drawTicks(canvas)
  }
}
