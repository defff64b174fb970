/*
 * Turns an untyped upstream flow into RemoteSCCfg values by passing each value through the
 * repository's ensureComplete extension, one at a time and in upstream order.
 */
package app.hero.decorate

import com.app.hero.repository.RemoteRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps each upstream value through the repository.
 */
internal class MappedFlow(
    private val upstream: Flow<Any?>,
    private val repository: RemoteRepository
) : Flow<RoomDecorateRepository.RemoteSCCfg> {
    override suspend fun collect(collector: FlowCollector<RoomDecorateRepository.RemoteSCCfg>) {
        // A new adapter is built on each collect call, so every collector drives its own upstream
        // collection.
        val flow = object : FlowCollector<Any?> {
            override suspend fun emit(value: Any?) {
                // Every value, null included, goes through ensureComplete.
                val mapped = with(repository) { value.ensureComplete() } as RoomDecorateRepository.RemoteSCCfg
                // The cast above throws if ensureComplete returns null or another type, which ends
                // the collection.
                collector.emit(mapped)
            }
        }
        upstream.collect(flow)
    }
}
