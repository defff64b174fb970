package com.app.hero.ui.page.live

import okhttp3.internal.closeQuietly
import com.app.hero.model.ApiResponse
import com.app.hero.model.BaseModel
import com.app.hero.repository.RemoteRepository
import com.app.hero.repository.RemoteRepository.DataFormat
import okhttp3.ResponseBody
import kotlinx.coroutines.flow.FlowCollector
import app.network.DelegatingResponseBody

internal class ModelMappingCollector(
    private val collector: FlowCollector<ApiResponse>,
    private val repository: RemoteRepository,
    private val requestConfig: DataFormat,
) : FlowCollector<Any?> {
    @Suppress("RESOURCE_LEAK")
    override suspend fun emit(value: Any?) {
        // A value that is not a ResponseBody throws ClassCastException before parsing starts.
        val response = value as ResponseBody
        // The finally block runs even when parse throws, so the failure propagates and nothing is
        // emitted.
        val result = try {
            repository.parseResponse(response, requestConfig, ApiResponse::class.java).also { model ->
                if (model is BaseModel && response is DelegatingResponseBody) {
                    model.setCache(true)
                }
            }
        } finally {
            // The body is only left open when it is emitted as the result itself
            if (ApiResponse::class.java != ResponseBody::class.java) {
                response.closeQuietly()
            }
        }

        // Emitted after the finally block, so any closing has already happened before downstream
        // receives the result.
        collector.emit(result)
    }
}
