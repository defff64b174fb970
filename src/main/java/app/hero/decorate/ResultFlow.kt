package app.hero.decorate

import app.network.DelegatingResponseBody
import com.app.hero.model.BaseModel
import com.app.hero.repository.RemoteRepository
import okhttp3.ResponseBody
import okhttp3.internal.closeQuietly
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Parses each upstream response body into a [RoomDecorateRepository.RemoteSCCfg].
 */
internal class ResultFlow(
    private val upstream: Flow<ResponseBody>,
    private val repository: RemoteRepository,
    private val requestConfig: RemoteRepository.DataFormat
) : Flow<RoomDecorateRepository.RemoteSCCfg> {
    override suspend fun collect(collector: FlowCollector<RoomDecorateRepository.RemoteSCCfg>) {
        val flow: FlowCollector<ResponseBody> = object : FlowCollector<ResponseBody> {
            override suspend fun emit(value: ResponseBody) {
                // If parsing throws, the finally block still runs and the exception ends
                // collection with nothing emitted.
                val r = try {
                    val parsed = repository.parseResponse(value, requestConfig, RoomDecorateRepository.RemoteSCCfg::class.java)
                    // Only a BaseModel parsed from a DelegatingResponseBody is marked cached; other
                    // results pass on unchanged.
                    if (parsed is BaseModel && value is DelegatingResponseBody) {
                        parsed.setCache(true)
                    }
                    parsed
                } finally {
                    // The body is closed unless it is itself the result.
                    if (RoomDecorateRepository.RemoteSCCfg::class.java != ResponseBody::class.java) {
                        value.closeQuietly()
                    }
                }
                // Emitting after the finally block means downstream never waits on an open body.
                collector.emit(r)
            }
        }
        // Nothing is requested or parsed until this collection starts.
        upstream.collect(flow)
    }
}
