package app.hero.util

import android.view.View

import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

import com.app.hero.ui.R

/**
 * 获取导航栏的 [Insets].
 */
fun WindowInsetsCompat.getNavigationBarInsets(): Insets {
    return getInsets(WindowInsetsCompat.Type.navigationBars())
}

/**
 * 获取导航栏的高度.
 */
fun WindowInsetsCompat.getNavigationBarHeight(): Int {
    // Only the bottom inset counts, so a navigation bar placed at the side yields 0.
    return getNavigationBarInsets().bottom
}

/**
 * 获取状态栏的 Insets.
 */
fun WindowInsetsCompat.getStatusBarInsets(): Insets {
    return getInsets(WindowInsetsCompat.Type.statusBars())
}

/**
 * 获取状态栏的高度, 获取不到 WindowInsets 时使用 [R.dimen.status_bar_height].
 */
fun View.getViewStatusBarHeight(): Int {
    // Root insets are null while the view is detached, and then the status_bar_height dimension is
    // used instead.
    val insets = ViewCompat.getRootWindowInsets(this)
    if (null != insets) return insets.getInsetsStatusBarHeight()
    val resources = this.resources
    return resources.getDimensionPixelSize(R.dimen.status_bar_height)
}

/**
 * 获取状态栏的真实高度.
 */
fun WindowInsetsCompat.getInsetsStatusBarHeight(): Int {
    return getStatusBarInsets().top
}

/**
 * The navigation bar's bottom inset, as [getNavigationBarHeight] gives it.
 */
val WindowInsetsCompat.navigationBarsBottom: Int
    get() = getNavigationBarHeight()

/**
 * The soft keyboard's height: the IME's bottom inset, 0 while it is hidden.
 */
fun WindowInsetsCompat.keyboardHeight(): Int = getInsets(WindowInsetsCompat.Type.ime()).bottom
