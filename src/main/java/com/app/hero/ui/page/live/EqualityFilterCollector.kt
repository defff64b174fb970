/*
 * Wraps a downstream collector and forwards only PlayStatus.Playing values; every other status is
 * dropped before reaching it.
 */
package com.app.hero.ui.page.live

import com.app.hero.ui.page.live.utils.PlayStatus
import kotlinx.coroutines.flow.FlowCollector

class EqualityFilterCollector(
    private val collector: FlowCollector<PlayStatus>
) : FlowCollector<PlayStatus> {
    override suspend fun emit(value: PlayStatus) {
        if (value == PlayStatus.Playing) {
            collector.emit(value)
        }
    }
}
