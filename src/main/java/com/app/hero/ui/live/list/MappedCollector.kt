package com.app.hero.ui.live.list

import com.app.hero.repository.RemoteRepository
import kotlinx.coroutines.flow.FlowCollector

class MappedCollector(
    private val collector: FlowCollector<OnlineKTVRepository.CommonRoomList>,
    private val repository: RemoteRepository
) : FlowCollector<Any?> {
    /**
     * Each upstream value goes through the repository's ensureComplete before reaching the downstream collector.
     */
    override suspend fun emit(value: Any?) {
        collector.emit(with(repository) { value.ensureComplete() } as OnlineKTVRepository.CommonRoomList)
    }
}
