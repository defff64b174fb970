package com.app.hero.ui.page.live

import com.app.hero.repository.RemoteRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow adapter that maps upstream payloads into [LiveInfo] before forwarding them downstream.
 */
class UserFlow(
    private val flow: Flow<Any?>,
    private val repository: RemoteRepository
) : Flow<LiveInfo> {

    /**
     * Nothing is mapped until collect runs; every collect maps the upstream items again, in order.
     */
    override suspend fun collect(collector: FlowCollector<LiveInfo>) {
        flow.collect(
            UserFlowCollector(
                collector = collector,
                repository = repository
            )
        )
    }
}
