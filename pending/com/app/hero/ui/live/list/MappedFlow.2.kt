package com.app.hero.ui.live.list

import com.app.hero.repository.RemoteRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Lazy wrapper; each collect maps the source values again.
 */
class MappedFlow(
    private val source: Flow<Any?>,
    private val repository: RemoteRepository,
) : Flow<OnlineKTVRepository.CommonRoomList> {
    override suspend fun collect(collector: FlowCollector<OnlineKTVRepository.CommonRoomList>) {
        source.collect(MapCollector(collector, repository))
    }
}
