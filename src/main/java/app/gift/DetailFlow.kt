/*
 * Turns each upstream ResponseBody into a HonorInfo by parsing it through the repository with the
 * given DataFormat, then emits the result downstream. For each body, the collector parses it and
 * marks a BaseModel result as cached when the body is a DelegatingResponseBody. It then closes the
 * body before emitting, even when parsing throws.
 */
package app.gift

import com.app.hero.model.BaseModel
import com.app.hero.repository.RemoteRepository
import okhttp3.ResponseBody
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import app.network.DelegatingResponseBody
import okhttp3.internal.closeQuietly

private class DetailFlow(
        private val upstream: Flow<ResponseBody>,
        private val repository: RemoteRepository,
        private val requestConfig: RemoteRepository.DataFormat
) : Flow<HonorInfo> {
    override suspend fun collect(collector: FlowCollector<HonorInfo>) {
        upstream.collect(
            DetailCollector(
                collector,
                repository,
                requestConfig
            )
        )
    }

    private class DetailCollector(
            private val downstream: FlowCollector<HonorInfo>,
            private val repository: RemoteRepository,
            private val requestConfig: RemoteRepository.DataFormat
    ) : FlowCollector<ResponseBody> {
        override suspend fun emit(value: ResponseBody) {
            val result = try {

                // A parse exception goes through the finally block and propagates, so nothing is
                // emitted for that body.
                val response = repository.parseResponse(value, requestConfig, HonorInfo::class.java)

                when (response) {
                    is BaseModel -> {
                        // Only results parsed from a DelegatingResponseBody are flagged as cached.
                        // Non-BaseModel results pass through unchanged.
                        if (value is DelegatingResponseBody) {
                            response.setCache(true)
                        }
                    }
                }

                response
            } finally {
                // The body is only kept open when the raw response itself is the requested type
                if (HonorInfo::class.java != ResponseBody::class.java) {
                    value.close()
                }
            }

            // Emission comes after the finally block, so downstream only receives the result once
            // its source body has been closed.
            downstream.emit(result)
        }
    }
}
