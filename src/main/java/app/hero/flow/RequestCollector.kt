/*
 * Turns each emitted URL string into a ResponseBody by choosing one of four client calls,
 * depending on which of queryParams and retryCount are set. A null useCache counts as false.
 */
package app.hero.flow

import app.network.QueryParams
import okhttp3.ResponseBody
import com.app.hero.repository.RemoteRepository
import kotlinx.coroutines.flow.FlowCollector

class RequestCollector(
    private val collector: FlowCollector<ResponseBody>,
    private val queryParams: QueryParams?,
    private val retryCount: Int?,
    private val repository: RemoteRepository,
    private val useCache: Boolean?,
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        val item =
            if (queryParams != null && retryCount != null) {
                // Both parameters are set: fetchWithRetry, which takes priority over every other
                // branch.
                repository.client.fetchWithRetry(
                    value,
                    queryParams,
                    retryCount,
                    useCache == true,
                )
            } else if (queryParams != null) {
                // Example: with queryParams set, retryCount null and a URL that resolves to
                // Streaming, the call goes through fetchMap; any other method goes through
                // GetFunction's postMap.
                val block =
                    if (repository.resolveMethod(value) == RemoteRepository.Method.Streaming) {
                        StreamingFunction(repository.client)
                    } else {
                        GetFunction(repository.client)
                    }
                block(value, queryParams)
            } else if (retryCount != null) {
                repository.client
                    .deleteWithRetry(
                        value,
                        retryCount,
                        useCache == true,
                    )
            } else {
                // Neither parameter is set: a single deleteRequest with no retry and no cache
                // flag.
                repository.client.deleteRequest(value)
            }
        collector.emit(item)
    }
}
