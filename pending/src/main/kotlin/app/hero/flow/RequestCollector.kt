package app.hero.flow

import app.network.QueryParams
import app.network.response.Response2
import com.app.hero.repository.RemoteRepository
import kotlinx.coroutines.flow.FlowCollector

class RequestCollector(
    private val collector: FlowCollector<Response2>,
    private val queryParams: QueryParams?,
    private val retryCount: Int?,
    private val repository: RemoteRepository,
    private val useCache: Boolean?,
) : FlowCollector<String> {
    /**
     * Non-null queryParams selects a fetch, otherwise a delete; non-null retryCount selects the
     * retrying variant. A null useCache counts as false.
     */
    override suspend fun emit(value: String) {
        val item =
            if (queryParams != null && retryCount != null) {
                RemoteRepository.networkService(repository).fetchWithRetry(
                    value,
                    queryParams,
                    retryCount,
                    useCache == true,
                )
            } else if (queryParams != null) {
                // Only the non-retry fetch asks resolveMethod; the retry path uses fetchWithRetry
                // whatever the method.
                val block =
                    if (RemoteRepository.resolveMethod(repository, value) == RemoteRepository.Method.Streaming) {
                        StreamingFunction(RemoteRepository.networkService(repository))
                    } else {
                        GetFunction(RemoteRepository.networkService(repository))
                    }
                block(value, queryParams)
            } else if (retryCount != null) {
                RemoteRepository.networkService(repository)
                    .deleteWithRetry(
                        value,
                        retryCount,
                        useCache == true,
                    )
            } else {
                RemoteRepository.networkService(repository).deleteRequest(value)
            }
        collector.emit(item)
    }
}
