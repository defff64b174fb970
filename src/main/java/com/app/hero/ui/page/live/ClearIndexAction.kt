/*
 * Index callback that accepts a selected position and ignores it.
 */
package com.app.hero.ui.page.live

object ClearIndexAction : (Int) -> Unit {
    fun onSelected(index: Int) {
        // No-op.
    }

    override fun invoke(index: Int) = onSelected(index)
}
