/*
 * Uses the same request choice as SearchFetchFlow but is internal. Each upstream URL becomes
 * exactly one client call, and its body is emitted before the next URL is taken, because both
 * collect and emit suspend.
 */
package app.hero.decorate

import app.network.QueryParams
import com.app.hero.repository.RemoteRepository
import okhttp3.ResponseBody
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Requests each upstream URL through the repository's API and emits the response body.
 */
internal class SearchFlow(
    private val upstream: Flow<String>,
    private val params: QueryParams?,
    private val retryCount: Int?,
    private val repository: RemoteRepository,
    private val retry: Boolean?
) : Flow<ResponseBody> {
    override suspend fun collect(collector: FlowCollector<ResponseBody>) {
        upstream.collect {
            val body = when {
                // When params and retryCount are both set, this branch runs before the method
                // check below, so the URL's method is never resolved in that case.
                params != null && retryCount != null ->
                    repository.client.fetchWithRetry(it, params, retryCount, retry == true)
                params != null -> {
                    // The URL's method decides between the streaming and the plain request.
                    val request = if (repository.resolveMethod(it) == RemoteRepository.Method.Upload) {
                        repository.client::fetchMap
                    } else {
                        repository.client::postMap
                    }
                    // The bound reference lets one call site serve both choices, since both take
                    // the URL and the params.
                    request(it, params)
                }
                // Writing retry == true turns a null flag into false.
                retryCount != null ->
                    repository.client.deleteWithRetry(it, retryCount, retry == true)
                else ->
                    repository.client.deleteRequest(it)
            }
            collector.emit(body)
        }
    }
}
