package app.hero.decorate

import app.network.DelegatingResponseBody
import com.app.hero.model.BaseModel
import com.app.hero.repository.RemoteRepository
import okhttp3.ResponseBody
import okhttp3.internal.closeQuietly
import kotlinx.coroutines.flow.FlowCollector

/**
 * Parses each response body into a [UserDecorate] and passes it on to [collector].
 */
internal class ItemCollector(
    private val collector: FlowCollector<UserDecorate>,
    private val repository: RemoteRepository,
    private val requestConfig: RemoteRepository.DataFormat
) : FlowCollector<ResponseBody> {
    override suspend fun emit(value: ResponseBody) {
        // If parsing throws, the body is still closed and nothing reaches the collector.
        val item = try {
            val parsed = repository.parseResponse(value, requestConfig, UserDecorate::class.java)
            // Only a BaseModel parsed from a DelegatingResponseBody is marked cached.
            if (parsed is BaseModel && value is DelegatingResponseBody) parsed.setCache(true)
            parsed
        } finally {
            // The body is closed unless it is itself the result.
            if (UserDecorate::class.java != ResponseBody::class.java) {
                value.closeQuietly()
            }
        }
        // The item is passed on only after its body has been handled.
        collector.emit(item)
    }
}
