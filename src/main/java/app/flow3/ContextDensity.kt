/*
 * Builds contexts whose configuration makes the screen report a fixed width in dp, and converts dp
 * and sp values to whole pixels. scaledConfiguration computes the override, and the two factory
 * functions apply it, either as a configuration context or on a themed wrapper.
 */
package app.flow3

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.util.DisplayMetrics
import android.util.TypedValue
import androidx.appcompat.view.ContextThemeWrapper
import androidx.fragment.app.Fragment
import kotlin.math.roundToInt

fun Context.scaledConfiguration(
    widthDp: Float,
): Configuration {
    val realMetrics = resources.displayMetrics
    val realWidth = realMetrics.widthPixels
    val realHeight = realMetrics.heightPixels

    return Configuration(resources.configuration).apply {
        // Picks the density at which the real pixel width equals widthDp, e.g. 1080 px at widthDp
        // 360 gives 1080 / 360 * 160 = 480 dpi.
        densityDpi = (realWidth / widthDp * DisplayMetrics.DENSITY_DEFAULT).roundToInt()
        fontScale = 1f
        screenWidthDp = widthDp.roundToInt()
        // Keeps the real aspect ratio, e.g. 1080x1920 px at 360 dp wide gives 360 * 1920 / 1080 =
        // 640 dp tall.
        screenHeightDp = (widthDp * realHeight / realWidth).roundToInt()
    }
}

fun Context.createScaledContext(widthDp: Float = 392.72727f): Context =
    createConfigurationContext(scaledConfiguration(widthDp))

fun Context.createScaledThemedContext(themeResId: Int = 0, widthDp: Float = 392.72727f): Context =
    ContextThemeWrapper(this, themeResId).apply {
        // ContextThemeWrapper rejects an override once its resources have been read, so it is
        // applied during construction.
        applyOverrideConfiguration(this@createScaledThemedContext.scaledConfiguration(widthDp))
    }

fun Context.dpToPx(value: Float): Int = resources.dpToPx(value)

fun Resources.dpToPx(value: Float): Int = TypedValue
    .applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, displayMetrics)
    .roundToInt()

fun Fragment.dpToPx(value: Float): Int = resources.dpToPx(value)

fun Context.spToPx(value: Float): Int = resources.spToPx(value)

fun Resources.spToPx(value: Float): Int = TypedValue
    .applyDimension(TypedValue.COMPLEX_UNIT_SP, value, displayMetrics)
    .roundToInt()
