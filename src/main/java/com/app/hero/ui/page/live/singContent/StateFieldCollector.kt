/*
 * Forwards every position value of a LiveViewState to the given collector.
 */
package com.app.hero.ui.page.live.singContent

import com.app.hero.ui.page.live.LiveViewState
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

internal class StateFieldCollector {
    suspend operator fun invoke(
        collector: FlowCollector<Float>,
        state: LiveViewState
    ) {
        // The StateFlow never completes, so this suspends until cancelled, and an equal position
        // is not sent twice in a row.
        collector.emitAll(state.livePosition)
    }
}
