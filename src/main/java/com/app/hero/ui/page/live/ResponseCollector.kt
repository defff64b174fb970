/*
 * Parses each upstream ResponseBody through the repository into a ResponseBody using
 * requestConfig, then emits the result. A parse failure propagates out of emit, so nothing is
 * emitted for that value.
 */
package com.app.hero.ui.page.live

import okhttp3.internal.closeQuietly
import com.app.hero.model.BaseModel
import com.app.hero.repository.RemoteRepository
import com.app.hero.repository.RemoteRepository.DataFormat
import okhttp3.ResponseBody
import kotlinx.coroutines.flow.FlowCollector
import app.network.DelegatingResponseBody

internal class ResponseCollector(
    private val collector: FlowCollector<ResponseBody>,
    private val repository: RemoteRepository,
    private val requestConfig: DataFormat
) : FlowCollector<Any?> {
    @Suppress("RESOURCE_LEAK")
    override suspend fun emit(value: Any?) {
        // A value that is not a ResponseBody throws ClassCastException.
        val response = value as ResponseBody

        val result = try {
            repository.parseResponse(response, requestConfig, ResponseBody::class.java).also { model ->
                if (model is BaseModel && response is DelegatingResponseBody) {
                    // Only a BaseModel parsed from a DelegatingResponseBody is marked as cached.
                    model.setCache(true)
                }
            }
        } finally {
            // The body is only left open when it is emitted as the result itself
            if (ResponseBody::class.java != ResponseBody::class.java) {
                response.closeQuietly()
            }
        }

        // Emit runs after the finally block, so downstream receives the result only once parsing
        // has finished.
        collector.emit(result)
    }
}
