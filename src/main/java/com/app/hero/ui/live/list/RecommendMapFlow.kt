/*
 * Passes every upstream value through the repository's ensureComplete extension and re-emits the
 * result downstream as a RecommendRoomList, building a new Collector for each collection.
 */
package com.app.hero.ui.live.list

import com.app.hero.repository.RemoteRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class RecommendMapFlow(
    private val flow: Flow<Any?>,
    private val repository: RemoteRepository
) : Flow<OnlineKTVRepository.RecommendRoomList> {

    override suspend fun collect(collector: FlowCollector<OnlineKTVRepository.RecommendRoomList>) {
        flow.collect(Collector(collector, repository))
    }

    private class Collector<T>(
        private val downstream: FlowCollector<T>,
        private val repository: RemoteRepository
    ) : FlowCollector<Any?> {
        override suspend fun emit(value: Any?) {
            // with(repository) brings the ensureComplete extension into scope; its result is then
            // cast to T without a runtime check.
            val mapped = with(repository) { value.ensureComplete() }
            downstream.emit(mapped as T)
        }
    }
}
