/*
 * Colour helpers that build ARGB ints from a 0..1 alpha fraction, and view helpers in which hidden
 * means GONE.
 */
package util

import android.graphics.Color
import android.view.View

fun argbColor(red: Int, green: Int, blue: Int, alpha: Float): Int =
    Color.argb((alpha * 255).toInt(), red, green, blue)

fun View.setHidden(value: Boolean) {
    this.visibility = if (value) View.GONE else View.VISIBLE
}

fun Int.withAlpha(alpha: Float): Int {
    // Truncates rather than rounds, so 0.5 gives 127; only this colour's red, green and blue are
    // kept.
    val a = (alpha * 255).toInt()
    val r = Color.red(this)
    val g = Color.green(this)
    val b = Color.blue(this)
    return Color.argb(a, r, g, b)
}

/**
 * Hidden means GONE; setting it goes through setHidden.
 */
@set:JvmName("setIsHidden")
var View.isHidden: Boolean
    get() = this.visibility == View.GONE
    set(value) = setHidden(value)
