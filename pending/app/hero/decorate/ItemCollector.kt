package app.hero.decorate

import app.network.CachedResponse
import com.app.hero.model.BaseModel
import com.app.hero.repository.RemoteRepository
import http.Response2
import httputil.ResponseCloser
import kotlinx.coroutines.flow.FlowCollector

/**
 * Parses each response body into a [UserDecorate] and passes it on to [collector].
 */
internal class ItemCollector(
    private val collector: FlowCollector<UserDecorate>,
    private val repository: RemoteRepository,
    private val requestConfig: RemoteRepository.RequestConfig
) : FlowCollector<Response2> {
    override suspend fun emit(value: Response2) {
        // If parsing throws, the body is still closed and nothing reaches the collector.
        val item = try {
            val parsed = repository.parseResponse(value, requestConfig, UserDecorate::class.java)
            // Only a BaseModel parsed from a CachedResponse is marked cached.
            if (parsed is BaseModel && value is CachedResponse) parsed.setCache(true)
            parsed
        } finally {
            // The body is closed unless it is itself the result.
            if (UserDecorate::class.java != Response2::class.java) {
                ResponseCloser.closeQuietly(value)
            }
        }
        // The item is passed on only after its body has been handled.
        collector.emit(item)
    }
}
