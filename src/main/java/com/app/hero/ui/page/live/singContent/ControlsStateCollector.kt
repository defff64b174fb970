/*
 * Watches the optional link-microphone state flow and hands each state to a fresh
 * LiveControlsCollector.
 */
package com.app.hero.ui.page.live.singContent

import com.app.hero.ui.page.live.LiveSingContent
import kotlinx.coroutines.flow.collectLatest

internal class ControlsStateCollector(
    private val songContent: LiveSingContent.SongContent,
    private val fragment: AbstractLiveSingFragment,
) {
    suspend fun collect() {
        // With no lmState flow, nothing is collected and collect returns at once.
        val flow = songContent.lmState ?: return
        // collectLatest cancels an unfinished update when a newer state arrives.
        flow.collectLatest { state ->
            LiveControlsCollector(fragment).collect(state)
        }
    }
}
