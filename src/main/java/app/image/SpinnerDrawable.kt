/*
 * Wraps another drawable and rotates it about the centre of its bounds in fixed angle steps,
 * rescheduling itself each frame through the host callback. The constructor turns the requested
 * spin duration into a frame count at a 25 ms frame interval. advanceFrame adds one step to the
 * angle, invalidates and schedules the next frame, while start, stop and setVisible begin or
 * cancel that chain. Alpha, colour filter, bounds and size queries go straight to the wrapped
 * drawable.
 */
package app.image

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Rect
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.os.SystemClock

internal class SpinnerDrawable(
    private val drawable: Drawable,
    durationMillis: Long
) : Drawable(), Drawable.Callback, Animatable {

    private val config = AnimationConfig()
    private var currentAngle = 0f
    private var angleStep = 0f
    private var running = false

    private val frameUpdater = Runnable { advanceFrame() }

    init {
        setFrameDuration(25)
        // Integer division drops the remainder, so 1000 ms and 1010 ms both give 40 frames and a
        // 9-degree angleStep.
        val calculatedFrames = (durationMillis / config.frameDuration.toLong()).toInt()
        setFramesCount(calculatedFrames)
    }

    private fun advanceFrame() {
        currentAngle += angleStep
        // Wraps before a full turn: with a 9-degree step the angle runs 0, 9, … 351, then 360
        // exceeds 351 and resets to 0, giving 40 positions.
        if (currentAngle > 360f - angleStep) {
            currentAngle = 0f
        }
        invalidateSelf()
        scheduleNextFrame()
    }

    private fun scheduleNextFrame() {
        // Removing any pending update first keeps only one frame callback queued.
        unscheduleSelf(frameUpdater)
        scheduleSelf(frameUpdater, SystemClock.uptimeMillis() + config.frameDuration)
    }

    private fun setFramesCount(framesCount: Int) {
        config.frameCount = framesCount
        angleStep = 360f / config.frameCount
    }

    override fun draw(canvas: Canvas) {
        val bounds = drawable.bounds
        val width = bounds.right - bounds.left
        val height = bounds.bottom - bounds.top

        // With both flags on and a scale of 0.5, the pivot is the centre of the bounds; for
        // example, bounds (10, 20, 50, 60) pivot at (30, 40).
        val sweep = if (config.sweepEnabled) width * config.sweepScale else config.sweepScale
        val size = if (config.sizeEnabled) height * config.sizeScale else config.sizeScale

        val saved = canvas.save()
        canvas.rotate(currentAngle, sweep + bounds.left, size + bounds.top)
        drawable.draw(canvas)
        canvas.restoreToCount(saved)
    }

    override fun setVisible(visible: Boolean, restart: Boolean): Boolean {
        val changed = super.setVisible(visible, restart)
        // Showing again, or a restart, resets the angle and resumes frames; hiding only cancels
        // the pending frame and leaves running unchanged.
        if (visible) {
            if (changed || restart) {
                currentAngle = 0f
                scheduleNextFrame()
            }
        } else {
            unscheduleSelf(frameUpdater)
        }
        return changed
    }

    override fun getAlpha(): Int = drawable.alpha

    override fun getIntrinsicHeight(): Int = drawable.intrinsicHeight

    override fun getIntrinsicWidth(): Int = drawable.intrinsicWidth

    override fun getOpacity(): Int = drawable.opacity

    /**
     * Requests from the wrapped drawable are forwarded with this wrapper as the source, so the
     * host sees a single drawable.
     */
    override fun invalidateDrawable(who: Drawable) {
        callback?.invalidateDrawable(this)
    }

    override fun isRunning(): Boolean = running

    override fun onBoundsChange(bounds: Rect) {
        drawable.bounds = bounds
    }

    override fun scheduleDrawable(who: Drawable, what: Runnable, `when`: Long) {
        callback?.scheduleDrawable(this, what, `when`)
    }

    override fun setAlpha(alpha: Int) {
        drawable.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        drawable.colorFilter = colorFilter
    }

    override fun start() {
        if (!running) {
            running = true
            scheduleNextFrame()
        }
    }

    override fun stop() {
        running = false
        unscheduleSelf(frameUpdater)
    }

    override fun unscheduleDrawable(who: Drawable, what: Runnable) {
        callback?.unscheduleDrawable(this, what)
    }

    private fun setFrameDuration(framesDuration: Int) {
        config.frameDuration = framesDuration
    }

    class AnimationConfig {
        val sweepEnabled = true
        val sweepScale = 0.5f
        val sizeEnabled = true
        val sizeScale = 0.5f
        var frameDuration: Int = 150
        var frameCount: Int = 12
    }
}
