/*
 * Shows a slider-puzzle captcha over its image: a random puzzle-piece path is cut out of the
 * displayed drawable, the hole is painted white, and the cut piece is drawn shifted sideways by
 * captchaOffset. A host moves the piece by setting captchaOffset, and marks the drag by setting
 * trackingTouch to true and then false. On release the offset is compared with the hole's left
 * edge, the callback first gets onResult(null, 0), and then a shimmer (match) or blinking (miss)
 * animation runs. The end of that animation reports true or false with the drag time.
 * updateCaptcha rebuilds the path and cutout when the drawable or size changes.
 */
package com.daldatia.utils.ui.captcha

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.Path
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.util.AttributeSet
import android.util.TypedValue

import android.view.animation.AccelerateDecelerateInterpolator
import app.util2.ImageUtils

import kotlin.jvm.JvmOverloads
import kotlin.math.abs
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sqrt
import kotlin.random.Random

class CaptchaImage @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAr: Int = 0) :
    androidx.appcompat.widget.AppCompatImageView(context, attrs, defStyleAr), Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {
    private val random: Random by lazy { Random(System.nanoTime()) }
    private val captchaPath: Path by lazy { Path() }
    /**
     * Top-left corner of the piece's bounding square in view pixels; captchaLeft is also the
     * offset the drag must reach.
     */
    private var captchaTop: Float = 0f
    private var captchaLeft: Float = 0f
    /**
     * Overwritten by generateCaptchaPath with 27.5% of the shorter side before any path is built.
     */
    private var captchaSize: Int = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, resources.displayMetrics).toInt()
    /**
     * Pieces are square, so the height always equals the size.
     */
    private val captchaHeight: Int get() = captchaSize
    private val paint: Paint by lazy { Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG) }
    private val maskPaint: Paint by lazy { Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG) }
    /**
     * SRC_IN keeps source pixels only where the destination already has pixels, which here is
     * inside the piece path.
     */
    private val xfermode: PorterDuffXfermode by lazy { PorterDuffXfermode(PorterDuff.Mode.SRC_IN) }
    /**
     * View-sized bitmap that is transparent except for the piece, which sits at its own position
     * captchaLeft.
     */
    private var cutoutBitmap: Bitmap? = null
    /**
     * X of the piece's left edge as drawn; the setter invalidates so every drag step redraws.
     */
    var captchaOffset: Int = 0
        set(value) {
            field = value
            invalidate()
        }
    /**
     * Allowed miss is 10% of the piece size, e.g. 5.5 px for a size of 55.
     */
    private val accessDeviation: Double
        get() = min(captchaSize, captchaHeight).toDouble() * 0.1

    var captchaCallback: CaptchaCallback? = null
    /**
     * Holds the start uptime while tracking, then the drag length in milliseconds after
     * finishTracking.
     */
    private var touchDuration: Long = 0

    private var showCaptcha: Boolean = true
    private var showCutout: Boolean = true
    /**
     * Null does nothing, true stamps the start time, false ends the drag and grades it.
     */
    var trackingTouch: Boolean? = null
        set(value) {
            field = value
            if(value == true)
                touchDuration = SystemClock.uptimeMillis()
            else if(value == false)
                finishTracking()
        }

    private fun finishTracking() {
        touchDuration = SystemClock.uptimeMillis() - touchDuration
        // E.g. captchaLeft 120, offset 124, deviation 5.5: |4| < 5.5, so it counts as a match.
        val access = abs(captchaOffset - captchaLeft) < accessDeviation
        // A null result tells the host the drag ended and the verdict is pending until the
        // animation finishes.
        captchaCallback?.onResult(null, 0)
        startAnimation(access)
    }

    private fun generateCaptchaPath() {
        // The piece is 27.5% of the shorter side, and edge is a third of it. For 400x200: size 55,
        // edge 18, left drawn from [9, 336), top from [9, 136).
        captchaSize = (min(width, height) * 0.275).toInt()
        // Each side is split into thirds, and the middle third carries a tab of radius edge/2.
        val edge = captchaSize / 3
        // nextInt needs a positive bound, so the width must exceed captchaSize + edge (the height
        // likewise). The edge/2 offset keeps an outward tab inside the view: the leftmost bulge
        // reaches captchaLeft - edge/2 >= 0, and the rightmost reaches at most width - 1.
        captchaLeft = edge / 2f + random.nextInt((width - captchaSize - edge))
        captchaTop = edge / 2f + random.nextInt((height - captchaHeight - edge))
        // Traced clockwise: top, right, bottom, left. Each side has a straight third, a tab, then
        // a straight third, and a random boolean per side picks a bulge or a notch.
        captchaPath.apply {
            reset()
            moveTo(captchaLeft, captchaTop)
            lineTo(captchaLeft + edge, captchaTop)
            addPuzzleEdge(PointF(captchaLeft + edge, captchaTop), PointF(captchaLeft + edge * 2f, captchaTop), this, random.nextBoolean())
            lineTo(captchaLeft + captchaSize, captchaTop)
            lineTo(captchaLeft + captchaSize, captchaTop + edge)
            addPuzzleEdge(PointF(captchaLeft + captchaSize, captchaTop + edge), PointF(captchaLeft + captchaSize, captchaTop + edge * 2f), this, random.nextBoolean())
            lineTo(captchaLeft + captchaSize, captchaTop + captchaHeight)
            lineTo(captchaLeft + captchaSize - edge, captchaTop + captchaHeight)
            addPuzzleEdge(
                PointF(captchaLeft + captchaSize - edge, captchaTop + captchaHeight),
                PointF(captchaLeft + captchaSize - edge * 2f, captchaTop + captchaHeight),
                this,
                random.nextBoolean()
            )
            lineTo(captchaLeft, captchaTop + captchaHeight)
            lineTo(captchaLeft, captchaTop + captchaHeight - edge)
            addPuzzleEdge(
                PointF(captchaLeft, captchaTop + captchaHeight - edge),
                PointF(captchaLeft, captchaTop + captchaHeight - edge * 2f),
                this,
                random.nextBoolean()
            )
            close()
        }
    }

    private fun createCutoutBitmap() {
        // If a later step returns early or throws, cutoutBitmap stays null and onDraw draws only
        // the white hole.
        cutoutBitmap?.recycle()
        cutoutBitmap = null
        try {
            // Only BitmapDrawable images produce a cutout.
            val source = (drawable as? BitmapDrawable)?.bitmap ?: return
            val result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val srcCanvas = Canvas(bitmap)
            srcCanvas.apply {
                drawFilter = PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
                // Applying imageMatrix makes the copy match where the image appears on screen, so
                // the cut piece lines up with the hole.
                concat(imageMatrix)
                drawable.draw(this)
            }
            Canvas(result).apply {
                drawFilter = PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
                // The opaque mask path becomes the destination that SRC_IN keeps.
                drawPath(captchaPath, maskPaint)
                maskPaint.xfermode = xfermode
                drawBitmap(bitmap, 0f, 0f, maskPaint)
                // Cleared so the next call draws the mask path without a transfer mode.
                maskPaint.xfermode = null
            }
            if(!ImageUtils.keepBitmaps) bitmap.recycle()
            cutoutBitmap = result
            // Restores visibility in case an earlier error blink left the piece hidden.
            showCutout = true
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Draws a half-circle tab between begin and end; 0.5519... is the cubic Bézier circle approximation factor.
    private fun addPuzzleEdge(begin: PointF, end: PointF, path: Path, outer: Boolean) {
        val baseEdge = 2f
        // Midpoint of the middle third; the half-length is the tab radius, e.g. edge 18 gives
        // radius 9 and control distance about 4.97.
        val center = PointF(begin.x + ((end.x - begin.x) / baseEdge), (begin.y + (end.y - begin.y) / baseEdge))
        val baseEdgHl = sqrt(((center.x - begin.x).toDouble().pow(2) + (center.y - begin.y).toDouble().pow(2))).toFloat()
        val bendR = baseEdgHl * 0.551915024494f
        // Vertical side: the tab sticks out along x. Each branch draws two quarter-circle cubics,
        // from begin to the apex and from the apex to end.
        if (begin.x == end.x) {
            // The sign flips the offsets so that outer always points out of the clockwise path:
            // the right side (going down) bulges to +x, and the left side (going up) bulges to -x.
            val pn = if ((end.y - begin.y) > 0) 1 else -1
            if (outer)
                path.cubicTo(begin.x + (bendR * pn), begin.y, center.x + (baseEdgHl * pn), center.y - (bendR * pn), center.x + (baseEdgHl * pn), center.y)
            else
                path.cubicTo(begin.x - (bendR * pn), begin.y, center.x - (baseEdgHl * pn), center.y - (bendR * pn), center.x - (baseEdgHl * pn), center.y)
            if (outer)
                path.cubicTo(center.x + (baseEdgHl * pn), center.y + (bendR * pn), end.x + (bendR * pn), end.y, end.x, end.y)
            else
                path.cubicTo(center.x - (baseEdgHl * pn), center.y + (bendR * pn), end.x - (bendR * pn), end.y, end.x, end.y)
        } else {
            // Horizontal side: the top (going right) bulges to -y when outer, and the bottom
            // (going left) bulges to +y.
            val pn = if ((end.x - begin.x) > 0) 1 else -1
            if (outer) path.cubicTo(begin.x, begin.y - (bendR * pn), center.x - (bendR * pn), center.y - (baseEdgHl * pn), center.x, center.y - (baseEdgHl * pn))
            else path.cubicTo(begin.x, begin.y + (bendR * pn), center.x - (bendR * pn), center.y + (baseEdgHl * pn), center.x, center.y + (baseEdgHl * pn))
            if (outer) path.cubicTo(center.x + (bendR * pn), center.y - (baseEdgHl * pn), end.x, end.y - (bendR * pn), end.x, end.y)
            else path.cubicTo(center.x + (bendR * pn), center.y + (baseEdgHl * pn), end.x, end.y + (bendR * pn), end.x, end.y)
        }
    }

    private var errorAnimator: Animator? = null
    private var shimmerAnimator: Animator? = null
    private var shimmerOffset: Float = 0f
    private var shimmering = false
    private var shimmerPaint: Paint? = null
    private var shimmerPath: Path? = null
    private fun startAnimation(access: Boolean) {
        if(access) {
            // Created once and reused; the gradient and band are sized from the width and height
            // at that first use.
            if (shimmerAnimator == null) {
                shimmerAnimator =
                    ValueAnimator.ofFloat(1f * 2f, 0f).setDuration(500).also {
                        it.interpolator = AccelerateDecelerateInterpolator()
                        it.addListener(this)
                        it.addUpdateListener(this)
                    }
                shimmerPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG).apply {
                    // Mirrored gradient between transparent white and semi-transparent white along
                    // a slanted axis.
                    shader = LinearGradient(0f, 0f, 150f, height.toFloat(), intArrayOf(0xffffff, 0x88ffffff.toInt()), floatArrayOf(0f, 0.5f), Shader.TileMode.MIRROR)
                }
                // Parallelogram band 100 px wide, slanting from the top-left corner to the
                // bottom-right.
                shimmerPath = Path().apply {
                    moveTo(0f, 0f)
                    rLineTo(100f, 0f)
                    rLineTo(width.toFloat(), height.toFloat())
                    rLineTo(-100f, 0f)
                    close()
                }
            }
            shimmerAnimator?.start()
        } else {
            // 100 ms per run, with 4 repeats in reverse mode: five runs, about 500 ms of blinking.
            if (errorAnimator == null) errorAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(100).also {
                it.repeatCount = 4; it.repeatMode = ValueAnimator.REVERSE
                it.addListener(this)
                it.addUpdateListener(this)
            }
            errorAnimator?.start()
        }
    }

    fun updateCaptcha() {
        // Does nothing until there is a drawable, the view is attached and it has a positive size.
        drawable ?: return
        if (!isAttachedToWindow) return
        if (width > 0 && height > 0) {
            generateCaptchaPath()
            createCutoutBitmap()
            // The setter also invalidates, so the new piece is drawn at x = 0.
            captchaOffset = 0
            shimmering = false
            showCaptcha = true
        }
    }

    override fun onAnimationEnd(animation: Animator) {
        // Both animators share this listener, so the animator's identity picks the branch.
        if (animation == shimmerAnimator) {
            shimmering = false
            // After a match, both the hole and the piece are hidden.
            showCaptcha = false
            captchaCallback?.onResult(true, touchDuration)
        } else if (animation == errorAnimator) {
            // After a miss, the piece is shown again and sent back to the start.
            showCutout = true
            captchaOffset = 0
            captchaCallback?.onResult(false, touchDuration)
        }
    }

    override fun onAnimationStart(animation: Animator) {
        if (animation == shimmerAnimator) {
            shimmering = true
        }
    }

    override fun onAnimationUpdate(animation: ValueAnimator) {
        if (animation == shimmerAnimator) {
            val v = animation.animatedValue as Float
            // E.g. v = 2 gives +width (band off to the right), v = 1 gives 0, v = 0 gives -width.
            shimmerOffset = (v - 1) * width
            invalidate()
        } else if (animation == errorAnimator) {
            val v = animation.animatedValue as Float
            // The piece is hidden for the upper half of each run, which makes it blink.
            showCutout = v < 0.5f
            invalidate()
        }
    }

    override fun onAnimationCancel(animation: Animator) {}
    override fun onAnimationRepeat(animation: Animator) {}

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (!showCaptcha) return
        paint.color = Color.WHITE
        // The hole is painted white at the target position first, so the piece is drawn on top of
        // it.
        canvas.drawPath(captchaPath, paint)
        if (showCutout) cutoutBitmap?.let {
            // The bitmap holds the piece at captchaLeft, so drawing at captchaOffset - captchaLeft
            // puts it at x = captchaOffset; it covers the hole when the offset equals captchaLeft.
            canvas.drawBitmap(it, captchaOffset - captchaLeft, 0f, null)
        }
        if (shimmering) {
            val sh = shimmerPath ?: return
            val sp = shimmerPaint ?: return
            // The canvas is translated without being restored, and the band is the last thing this
            // method draws.
            canvas.translate(shimmerOffset, 0f)
            canvas.drawPath(sh, sp)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Posting moves the rebuild to after the current layout step, when the size and image
        // placement are in place.
        post { updateCaptcha() }
    }

    override fun setImageDrawable(drawable: Drawable?) {
        super.setImageDrawable(drawable)
        // May run before attachment and then return; the later size change rebuilds the piece.
        updateCaptcha()
    }

    interface CaptchaCallback {
        /**
         * Access is null when a drag ends with the verdict pending. Otherwise it is true or false,
         * with the drag time in milliseconds.
         */
        fun onResult(access: Boolean?, time: Long)
    }
}
