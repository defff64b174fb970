/*
 * Exposes an untyped flow as a flow of CommonRoomList; each collect subscribes upstream through a
 * new MappedCollector, which completes and casts every value.
 */
package com.app.hero.ui.live.list

import com.app.hero.repository.RemoteRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class MappedFlow(
    private val flow: Flow<Any?>,
    private val repository: RemoteRepository
) : Flow<OnlineKTVRepository.CommonRoomList> {
    override suspend fun collect(collector: FlowCollector<OnlineKTVRepository.CommonRoomList>) {
        flow.collect(MappedCollector(collector, repository))
    }
}
