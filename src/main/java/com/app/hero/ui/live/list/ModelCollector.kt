/*
 * Parses each upstream response body into an ApiResponse using the repository's parseResponse and
 * the given data format, then passes the result downstream. The parse runs inside try/finally, so
 * the body is closed even when parsing throws.
 */
package com.app.hero.ui.live.list

import okhttp3.internal.closeQuietly
import com.app.hero.model.ApiResponse
import com.app.hero.model.BaseModel
import com.app.hero.repository.RemoteRepository
import okhttp3.ResponseBody
import kotlinx.coroutines.flow.FlowCollector
import app.network.DelegatingResponseBody

class ModelCollector(
    private val collector: FlowCollector<ApiResponse>,
    private val repository: RemoteRepository,
    private val config: RemoteRepository.DataFormat
) : FlowCollector<ResponseBody> {
    override suspend fun emit(value: ResponseBody) {
        val parsed = try {
            val result = repository.parseResponse(value, config, ApiResponse::class.java)
            // Only a BaseModel result read from a DelegatingResponseBody is marked as cached;
            // other combinations are passed on as parsed.
            if (result is BaseModel && value is DelegatingResponseBody) {
                result.setCache(true)
            }
            result
        } finally {
            // The body is only kept open when the raw body itself is requested.
            if ((ApiResponse::class.java as Class<*>) != ResponseBody::class.java) {
                // closeQuietly ignores checked exceptions from close, so a parse error is not
                // replaced by a close error.
                value.closeQuietly()
            }
        }
        // The emit is outside the try, so the body is already closed before downstream code runs.
        collector.emit(parsed)
    }
}
