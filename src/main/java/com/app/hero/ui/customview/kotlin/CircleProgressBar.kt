/*
 * Draws a circular progress indicator made of a translucent ring, an arc that starts at a chosen
 * direction and sweeps in proportion to progress/maxProgress, and a small white dot at the arc's
 * end. Styled attributes set the colours, radius, stroke width, starting progress, maximum and
 * start direction. setProgress clamps its value, then either sets progress at once or runs a
 * linear animator from 0 whose updates write progress and post a redraw. onDraw reads the current
 * fields on every frame, and the nested Direction enum turns the integer direction code into a
 * start angle in degrees.
 */
package com.app.hero.ui.customview.kotlin

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.core.content.ContextCompat
import com.app.hero.ui.R

class CircleProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(
    context, attrs, defStyleAttr
) {
    /**
     * outside circle color
     */
    var outsideColor = 0
    /**
     * outside circle radius
     */
    var outsideRadius = 0f
    /**
     * inside circle color
     */
    var insideColor = 0

    /**
     * progress wide
     */
    var progressWidth = 0f

    /**
     * progress animator
     */
    private var animator: ValueAnimator? = null

    private var matrix: Matrix? = null
    /**
     * This integer code is turned into an angle by Direction.getDegreeOf on each draw: codes 0 to
     * 3 map to LEFT, TOP, RIGHT and BOTTOM, and any other code maps to RIGHT (0°).
     */
    private val startDirection: Int
    /**
     * current progress
     */
    @get:Synchronized
    var progress = 0f
        /**
         * Only init, setProgress and the animator's update listener write this value; callers
         * outside the class go through setProgress.
         */
        private set
    /**
     * max progress
     */
    @get:Synchronized
    @set:Synchronized
    var maxProgress: Int = 0
        set(maxProgress) {
            // A negative value throws IllegalArgumentException, and this also happens when the
            // value comes from the attribute read in init.
            require(maxProgress >= 0) { "maxProgress should not be less than 0" }
            field = maxProgress
        }
    private lateinit var pos: FloatArray
    private lateinit var tangent: FloatArray
    private val insidePaint = Paint()
    private val outsidePaint = Paint()

    init {
        // The numbers passed to getColor, getDimension, getFloat and getInt are indexes into
        // R.styleable.ATTR_GROUP_033. Defaults are a 61.5px radius, a 3.6px stroke, progress 50
        // of 100, and direction 1 (TOP, 270°).
        val attributes = context.theme.obtainStyledAttributes(attrs, R.styleable.ATTR_GROUP_033, defStyleAttr, 0)
        outsideColor =
            attributes.getColor(3, ContextCompat.getColor(context, R.color.colorPrimary))
        outsideRadius = attributes.getDimension(4, 61.5f)
        insideColor =
            attributes.getColor(1, ContextCompat.getColor(context, R.color.white))
        progressWidth = attributes.getDimension(6, 3.6f)
        progress = attributes.getFloat(5, 50f)
        maxProgress = attributes.getInt(2, 100)
        startDirection = attributes.getInt(0, 1)
        attributes.recycle()
        outsidePaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP)
        outsidePaint.style = Paint.Style.FILL
        outsidePaint.isAntiAlias = true
        initMatrices()
    }

    private fun initMatrices() {
        matrix = Matrix()
        pos = FloatArray(2)
        tangent = FloatArray(2)
    }

    /**
     * The animation always starts from 0, not from the current value, and any running animation is
     * cancelled first; each update stores the animated value and requests a redraw with
     * postInvalidate.
     */
    private fun animateProgress(progress: Float, duration: Long) {
        animator?.cancel()
        animator = ObjectAnimator.ofFloat(0f, progress)
        animator!!.addUpdateListener {
            this.progress = it.getAnimatedValue() as Float
            postInvalidate()
        }
        animator!!.setDuration(duration)
        animator!!.setInterpolator(LinearInterpolator())
        animator!!.start()
    }

    /**
     * Example with maxProgress 100: setProgress(150) draws 100, setProgress(40, 300) animates from
     * 0 to 40 over 300 ms, and setProgress(-1) throws.
     */
    @Synchronized
    fun setProgress(progress: Int, duration: Long = 0L) {
        require(progress >= 0) { "progress should not be less than 0" }
        var progress = progress
        if (progress > maxProgress) {
            progress = maxProgress
        }
        if (duration > 0) {
            animateProgress(progress.toFloat(), duration)
        } else {
            this.progress = progress.toFloat()
            postInvalidate()
        }

    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Both centre x and centre y are taken as half the width. With the default attributes and
        // no exact specs, onMeasure gives (2*61.5+3.6).toInt() = 126, so the centre is at (63,
        // 63).
        val radius:Int = width / 2
        //白色圆环部分 inside circle
        insidePaint.color=insideColor
        insidePaint.style=Paint.Style.STROKE
        // 255*100/255 evaluates to 100, so the background ring is drawn at about 39% opacity.
        insidePaint.alpha=255*100/255
        insidePaint.strokeWidth=progressWidth
        insidePaint.isAntiAlias=true
        canvas.drawCircle(
            radius.toFloat(), radius.toFloat(), outsideRadius,
            insidePaint
        )
        // 圆弧  progress
        val sweepAngle = 360 * (progress / maxProgress)
        // The same paint is reused, so the stroke width and style carry over to the arc. Worked
        // example: progress 25 of 100 gives a 90° sweep, so an arc starting at TOP (270°) ends at
        // 360°, on the right of the ring.
        insidePaint.color = outsideColor
        insidePaint.isDither=true
        insidePaint.strokeCap = Paint.Cap.ROUND
        val oval=RectF(radius - outsideRadius, radius - outsideRadius,
            radius + outsideRadius, radius + outsideRadius)
        canvas.drawArc(
            oval,
            Direction.getDegreeOf(startDirection), sweepAngle,
            false, insidePaint
        )
        // 中心点   intermediate point
        val endAngle = Math.toRadians((Direction.getDegreeOf(startDirection) + sweepAngle).toDouble())
        // The canvas y axis points down, so angles grow clockwise and cos and sin of the end angle
        // land on the point where the arc stops. In the example above endAngle is 2π, which puts
        // the dot at (63+61.5, 63).
        pos[0] = (radius + outsideRadius * Math.cos(endAngle)).toFloat()
        pos[1] = (radius + outsideRadius * Math.sin(endAngle)).toFloat()
        outsidePaint.color = Color.WHITE
        canvas.drawCircle(
            pos.get(0),
            pos.get(1), 5f, outsidePaint
        )
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthSpecSize = MeasureSpec.getSize(widthMeasureSpec)
        // without an exact size, the view is as large as the circle plus its stroke
        val resultWidth = if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY)
            ((2 * outsideRadius) + progressWidth).toInt() else widthSpecSize
        val heightSpecSize = MeasureSpec.getSize(heightMeasureSpec)
        val resultHeight = if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY)
            ((2 * outsideRadius) + progressWidth).toInt() else heightSpecSize
        setMeasuredDimension(resultWidth, resultHeight)
    }

    enum class Direction(private val direction: Int, val degree: Float) {
        LEFT(0, 180f), TOP(1, 270f), RIGHT(2, 0f), BOTTOM(3, 90f);

        fun matchesDirection(direction: Int): Boolean {
            return this.direction == direction
        }

        companion object {
            fun getDegreeOf(direction: Int): Float {
                return findByDirection(direction).degree
            }

            /**
             * This is a linear scan over the four values, and an unmatched code falls back to
             * RIGHT, so drawing starts at 0° instead of failing.
             */
            fun findByDirection(direction: Int): Direction {
                for (d in values()) {
                    if (d.matchesDirection(direction)) {
                        return d
                    }
                }
                return RIGHT
            }
        }

    }
}
