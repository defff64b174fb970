/*
 * Projection that picks the sing content out of a live view state.
 */
package com.app.hero.ui.page.live

object ContentSelector : (LiveViewState) -> LiveSingContent {
    override fun invoke(it: LiveViewState): LiveSingContent = it.singContent
}
