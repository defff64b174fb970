/*
 * Parses each downstream ResponseBody through the repository into a HostMusicApi.UrlResult using
 * the given DataFormat, then forwards it to the wrapped collector. If the parsed object is a
 * BaseModel and the body came through a DelegatingResponseBody, it is flagged as cached first. The
 * body is released in the finally block, so it is closed even when parsing throws.
 */
package app.hero.flow

import app.network.DelegatingResponseBody
import okhttp3.ResponseBody
import okhttp3.internal.closeQuietly
import com.app.hero.model.BaseModel
import com.app.hero.repository.RemoteRepository
import kotlinx.coroutines.flow.FlowCollector

class FetchAndMarkCollector(
    private val collector: FlowCollector<HostMusicApi.UrlResult>,
    private val repository: RemoteRepository,
    private val config: RemoteRepository.DataFormat,
) : FlowCollector<ResponseBody> {
    override suspend fun emit(value: ResponseBody) {
        val mapped =
            try {
                val result =
                    repository.parseResponse(
                        value,
                        config,
                        HostMusicApi.UrlResult::class.java,
                    )

                // Both checks must pass: a cached-path body parsed into something that is not a
                // BaseModel is left unflagged.
                if (result is BaseModel && value is DelegatingResponseBody) {
                    result.setCache(true)
                }
                result
            } finally {
                // The raw body is only kept when it is itself the requested type
                if (HostMusicApi.UrlResult::class.java != ResponseBody::class.java) value.closeQuietly()
            }
        // Emission runs after the finally block, so the body is already closed by the time
        // downstream sees the result; if parsing fails, nothing is emitted and the exception
        // propagates.
        collector.emit(mapped)
    }
}
