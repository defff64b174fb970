/*
 * Turns each upstream string into a ResponseBody by calling one of the repository client's
 * requests and emits each body downstream in order. Which request is used depends on which of
 * queryMap and pagination are non-null. The collector keeps this configuration fixed for the whole
 * collection, and only the string changes from one emission to the next.
 */
package app.gift

import com.app.hero.repository.RemoteRepository
import okhttp3.ResponseBody
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import app.network.QueryParams

private class SearchFlow(
        private val upstream: Flow<String>,
        private val queryMap: QueryParams?,
        private val pagination: Int?,
        private val repository: RemoteRepository,
        private val isCacheData: Boolean?
) : Flow<ResponseBody> {
    override suspend fun collect(collector: FlowCollector<ResponseBody>) {
        upstream.collect(
            SearchCollector(
                collector,
                queryMap,
                pagination,
                repository,
                isCacheData
            )
        )
    }

    private class SearchCollector(
            private val downstream: FlowCollector<ResponseBody>,
            private val queryMap: QueryParams?,
            private val pagination: Int?,
            private val repository: RemoteRepository,
            private val isCacheData: Boolean?
    ) : FlowCollector<String> {
        override suspend fun emit(value: String) {
            // The branches are checked in order, so a set queryMap with a set pagination never
            // reaches the query-only branch.
            val result = when {

                // When both are set, the retrying fetch is used, and a null isCacheData counts as
                // false.
                queryMap != null && pagination != null -> {
                    repository.client.fetchWithRetry(value, queryMap, pagination, isCacheData == true)
                }

                // With only a query map, the call is picked by resolveMethod for this value.
                queryMap != null -> {
                    repository.client.let { service ->
                        // The repository's method for this value decides between the streaming and the get call
                        val requestFunction: suspend (String, QueryParams) -> ResponseBody =
                            when (repository.resolveMethod(value)) {

                                // Any method other than Streaming uses postMap.
                                RemoteRepository.Method.Streaming -> service::fetchMap
                                else -> service::postMap
                            }
                        // The chosen reference is called with the same value and query map in
                        // either case.
                        requestFunction(value, queryMap)
                    }
                }

                // With only pagination set, deleteWithRetry is used, and again a null isCacheData
                // counts as false.
                pagination != null -> {
                    repository.client.deleteWithRetry(value, pagination, isCacheData == true)
                }
                else -> {
                    // With neither set, a plain deleteRequest is made with the value alone.
                    repository.client.deleteRequest(value)
                }
            }

            // If a client call throws, collection ends and nothing is emitted for that value.
            downstream.emit(result)
        }
    }
}
