/*
 * Wraps an untyped flow. On collection, each value passes through the repository's ensureComplete
 * and is re-emitted as an ApiResponse.
 */
package app.hero.decorate

import com.app.hero.model.ApiResponse
import com.app.hero.repository.RemoteRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class RemoteMappingFlow(private val flow: Flow<Any?>, private val repository: RemoteRepository) : Flow<ApiResponse> {
    override suspend fun collect(collector: FlowCollector<ApiResponse>) {
        flow.collect(RemoteMappingCollector(collector, repository))
    }

    class RemoteMappingCollector<T>(private val collector: FlowCollector<ApiResponse>, private val repository: RemoteRepository): FlowCollector<T> {
        override suspend fun emit(value: T) {
            // A null result, or one that is not an ApiResponse, fails the cast and throws, which
            // ends collection.
            collector.emit(with(repository) { value.ensureComplete() as ApiResponse })
        }
    }
}
