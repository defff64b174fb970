package com.app.hero.ui.live.list

import com.app.hero.repository.RemoteRepository
import kotlinx.coroutines.flow.FlowCollector

/**
 * Every upstream value, null included, goes through the repository's ensureComplete before being forwarded.
 */
class MapCollector(
    private val downstream: FlowCollector<OnlineKTVRepository.CommonRoomList>,
    private val repository: RemoteRepository,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        val mapped: OnlineKTVRepository.CommonRoomList = with(repository) { value.ensureComplete() } as OnlineKTVRepository.CommonRoomList
        downstream.emit(mapped)
    }
}
