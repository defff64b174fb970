/*
 * Combines the duration and position flows of a LiveViewState and forwards each difference to the
 * given collector.
 */
package com.app.hero.ui.page.live.singContent

import com.app.hero.ui.page.live.LiveViewState
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll

// Emits the duration minus the position whenever either changes.
internal class CombineProgressCollector {
    suspend operator fun invoke(
        collector: FlowCollector<Float>,
        state: LiveViewState
    ) {
        // combine waits until both flows have a value. Example: duration 180f and position 45.5f
        // give 134.5f.
        val flow = combine(
            state.liveDuration,
            state.livePosition
        ) { duration, position ->
            val value = FloatDifferenceMapper().invoke(duration, position)
            value
        }

        // Suspends for as long as the combined flow runs; livePosition is a StateFlow and never
        // completes, so this ends only on cancellation.
        collector.emitAll(flow)
    }
}
