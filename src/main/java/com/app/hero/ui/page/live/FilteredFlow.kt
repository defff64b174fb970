/*
 * On each collect, subscribes to source through EqualityFilterCollector, so collectors receive
 * only Playing statuses.
 */
package com.app.hero.ui.page.live

import com.app.hero.ui.page.live.utils.PlayStatus
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class FilteredFlow(private val source: Flow<PlayStatus>) : Flow<PlayStatus> {
    override suspend fun collect(collector: FlowCollector<PlayStatus>) {
        source.collect(EqualityFilterCollector(collector))
    }
}
