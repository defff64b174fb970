package app.hero.util

import android.view.View
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Holds a view's window insets as state: the current insets per type, and the IME animation's
 * source (where the keyboard starts) and target (where it ends). It registers a
 * [ComposeInsetsCallback] on [view], which feeds it on every insets pass and animation frame.
 *
 * @param insets the insets known at creation, or null when none are known yet.
 */
class InsetsHolder(insets: WindowInsetsCompat?, view: View) {
    val ime = WindowInsetsTracker(WindowInsetsCompat.Type.ime(), "ime")
    val systemBars = WindowInsetsTracker(WindowInsetsCompat.Type.systemBars(), "systemBars")

    val imeAnimationSource = MutableStateFlow(Insets.NONE)
    val imeAnimationTarget = MutableStateFlow(Insets.NONE)

    init {
        if (insets != null) {
            dispatchInsets(insets)
        }
        val callback = ComposeInsetsCallback(this)
        ViewCompat.setOnApplyWindowInsetsListener(view, callback)
        ViewCompat.setWindowInsetsAnimationCallback(view, callback)
    }

    /** Updates every tracked type from [insets]. */
    fun dispatchInsets(insets: WindowInsetsCompat) {
        ime.update(insets, 0)
        systemBars.update(insets, 0)
    }

    /** Takes the IME insets of [insets] as the animation's start. */
    fun applyInsets(insets: WindowInsetsCompat) {
        imeAnimationSource.value = insets.getInsets(WindowInsetsCompat.Type.ime())
    }

    /** Takes the IME insets of [insets] as the animation's end. */
    fun saveInsets(insets: WindowInsetsCompat) {
        imeAnimationTarget.value = insets.getInsets(WindowInsetsCompat.Type.ime())
    }
}
