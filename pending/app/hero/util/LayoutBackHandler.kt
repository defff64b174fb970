package app.hero.util

import androidx.activity.OnBackPressedCallback

import widget.Layout

/**
 * 重写当前 [Layout] 的返回逻辑
 */
class LayoutBackHandler(private val layout: Layout) : OnBackPressedCallback(layout.isOpen()) {
    /**
     * Receives back presses only while enabled; the starting enabled state is isOpen at
     * construction.
     */
    override fun handleOnBackPressed() {
        layout.close()
    }
}
