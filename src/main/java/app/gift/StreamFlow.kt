/*
 * Makes the same per-value request choice as SearchFlow: the client call for each upstream string
 * depends on which of queryMap and pagination are non-null. The choice lives in a private helper,
 * and emit calls it and then forwards the resulting ResponseBody downstream. Values are handled
 * one at a time in upstream order, with the configuration fixed for the whole collection.
 */
package app.gift

import com.app.hero.repository.RemoteRepository
import okhttp3.ResponseBody
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import app.network.QueryParams

private class StreamFlow(
        private val upstream: Flow<String>,
        private val queryMap: QueryParams?,
        private val pagination: Int?,
        private val repository: RemoteRepository,
        private val isCacheData: Boolean?
) : Flow<ResponseBody> {
    override suspend fun collect(collector: FlowCollector<ResponseBody>) {
        upstream.collect(
            StreamCollector(
                collector,
                queryMap,
                pagination,
                repository,
                isCacheData
            )
        )
    }

    private class StreamCollector(
            private val downstream: FlowCollector<ResponseBody>,
            private val queryMap: QueryParams?,
            private val pagination: Int?,
            private val repository: RemoteRepository,
            private val isCacheData: Boolean?
    ) : FlowCollector<String> {
        override suspend fun emit(value: String) {
            // This resolves to the collector's own private let, which takes a String. Any
            // exception from the chosen call propagates before anything is emitted.
            val result = let(value)
            downstream.emit(result)
        }

        private suspend fun let(value: String): ResponseBody {
            return when {

                // When both are set, the retrying fetch is used, and a null isCacheData counts as
                // false.
                queryMap != null && pagination != null -> {
                    repository.client.fetchWithRetry(value, queryMap, pagination, isCacheData == true)
                }

                // With only a query map, resolveMethod for this value picks between the two query
                // calls.
                queryMap != null -> {
                    repository.client.let { service ->
                        // The repository's method for this value decides between the streaming and the get call
                        when (repository.resolveMethod(value)) {

                            // Any method other than Streaming uses postMap. The function reference
                            // that the when yields is invoked immediately with the value and the
                            // query map.
                            RemoteRepository.Method.Streaming -> service::fetchMap
                            else -> service::postMap
                        }(value, queryMap)
                    }
                }

                // With only pagination set, deleteWithRetry is used, again with a null isCacheData
                // counting as false.
                pagination != null -> {
                    repository.client.deleteWithRetry(value, pagination, isCacheData == true)
                }
                else -> {
                    // With neither set, a plain deleteRequest is made with the value alone.
                    repository.client.deleteRequest(value)
                }
            }
        }
    }
}
