/*
 * Closes the drawer layout on back press; the callback starts enabled only if the layout is open
 * at construction.
 */
package app.hero.util

import androidx.activity.OnBackPressedCallback

import com.app.hero.ui.page.live.widget.LiveDrawerLayout

/**
 * 重写当前 [LiveDrawerLayout] 的返回逻辑
 */
class LayoutBackHandler(private val layout: LiveDrawerLayout) : OnBackPressedCallback(layout.isOpen()) {
    override fun handleOnBackPressed() {
        layout.close()
    }
}
