package com.app.hero.ui.page.live

import com.app.hero.repository.RemoteRepository
import kotlinx.coroutines.flow.FlowCollector

/**
 * Inner collector that maps upstream values into [LiveInfo] through the repository.
 */
class UserFlowCollector(
    private val collector: FlowCollector<LiveInfo>,
    private val repository: RemoteRepository
) : FlowCollector<Any?> {

    /**
     * Any upstream value, null included, goes to mapUser unchecked.
     */
    override suspend fun emit(value: Any?) {
        collector.emit(with(repository) { value.ensureComplete() as LiveInfo })
    }
}
