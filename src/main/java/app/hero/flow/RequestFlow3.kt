/*
 * Adapts a Flow of URLs into a Flow of ResponseBody, passing its stored options unchanged to a new
 * RequestCollector on each collect.
 */
package app.hero.flow

import app.network.QueryParams
import okhttp3.ResponseBody
import com.app.hero.repository.RemoteRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Turns each URL from source into exactly one request; the nullable options decide which call
 * RequestCollector makes.
 */
class RequestFlow3(
    private val source: Flow<String>,
    private val queryParams: QueryParams?,
    private val retryCount: Int?,
    private val repository: RemoteRepository,
    private val useCache: Boolean?,
) : Flow<ResponseBody> {
    /**
     * Nothing is requested until collect runs, and every collect re-runs source, so each collector
     * sends its own requests.
     */
    override suspend fun collect(collector: FlowCollector<ResponseBody>) {
        // Each emit from source suspends until the downstream collector has taken that URL's
        // response.
        source.collect(
            RequestCollector(
                collector = collector,
                queryParams = queryParams,
                retryCount = retryCount,
                repository = repository,
                useCache = useCache,
            ),
        )
    }
}
