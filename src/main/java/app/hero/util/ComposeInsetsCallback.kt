/*
 * Keeps an InsetsHolder in step with window insets, holding updates back while an insets animation
 * is pending. onApplyWindowInsets always saves incoming insets. It applies and dispatches them at
 * once only when no animation is pending; otherwise they wait in lastInsets. onProgress dispatches
 * each frame's insets, and onEnd or a posted run applies the held set and clears it. The flags
 * rely on the framework calling onPrepare, onStart, onProgress and onEnd in that order.
 */
package app.hero.util

import android.os.Build
import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsAnimationCompat
import androidx.core.view.WindowInsetsCompat

internal class ComposeInsetsCallback(
    private val composeInsets: InsetsHolder
) : WindowInsetsAnimationCompat.Callback(WindowInsetsAnimationCompat.Callback.DISPATCH_MODE_CONTINUE_ON_SUBTREE),
    Runnable, OnApplyWindowInsetsListener {
    private var lastInsets: WindowInsetsCompat? = null
    /**
     * Stays true from onPrepare until run or onEnd, so insets arriving after onStart has cleared
     * animating are still held.
     */
    private var pendingDispatch = false
    private var animating = false

    /**
     * Sets both flags so that onApplyWindowInsets only saves insets from here on, until onStart,
     * run or onEnd clears the flags.
     */
    override fun onPrepare(animation: WindowInsetsAnimationCompat) {
        pendingDispatch = true
        animating = true
        super.onPrepare(animation)
    }

    override fun onStart(
        animation: WindowInsetsAnimationCompat,
        bounds: WindowInsetsAnimationCompat.BoundsCompat
    ): WindowInsetsAnimationCompat.BoundsCompat {
        animating = false
        return super.onStart(animation, bounds)
    }

    /**
     * Acts only if onStart never ran after onPrepare, meaning no animation started, so the held insets
     * would otherwise never be applied.
     */
    override fun run() {
        if (animating) {
            animating = false
            pendingDispatch = false
            lastInsets?.let { insets ->
                composeInsets.applyInsets(insets)
                composeInsets.dispatchInsets(insets)
                lastInsets = null
            }
        }
    }

    override fun onEnd(animation: WindowInsetsAnimationCompat) {
        animating = false
        pendingDispatch = false
        val insets = lastInsets
        // With a zero duration the held insets are dropped here without being applied.
        if (animation.durationMillis != 0L && insets != null) {
            composeInsets.applyInsets(insets)
            composeInsets.saveInsets(insets)
            composeInsets.dispatchInsets(insets)
        }
        lastInsets = null
        super.onEnd(animation)
    }

    override fun onProgress(
        insets: WindowInsetsCompat,
        runningAnimations: List<WindowInsetsAnimationCompat>
    ): WindowInsetsCompat {
        // Each frame's insets are dispatched but neither applied nor saved.
        composeInsets.dispatchInsets(insets)
        return insets
    }

    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        lastInsets = insets
        composeInsets.saveInsets(insets)
        if (animating) {
            // Only on API level 30 is run queued on the view. If onStart has not cleared animating
            // by then, run applies the held insets.
            if (Build.VERSION.SDK_INT == 30) {
                view.post(this)
            }
        } else {
            if (!pendingDispatch) {
                composeInsets.applyInsets(insets)
                composeInsets.dispatchInsets(insets)
            }
        }
        return insets
    }
}
