/*
 * Parses each response body from an upstream flow into an ApiResponse, using the repository and
 * the stored data format, then emits it downstream; ModelFetchFlow creates one of these per
 * collection. If parsing throws, nothing is emitted and the exception propagates once the body is
 * closed.
 */
package com.app.hero.ui.page.live

import okhttp3.internal.closeQuietly
import com.app.hero.model.ApiResponse
import com.app.hero.model.BaseModel
import com.app.hero.repository.RemoteRepository
import okhttp3.ResponseBody
import kotlinx.coroutines.flow.FlowCollector
import app.network.DelegatingResponseBody

internal class ModelFetchCollector(
    private val collector: FlowCollector<ApiResponse>,
    private val repository: RemoteRepository,
    private val config: RemoteRepository.DataFormat
) : FlowCollector<ResponseBody> {
    override suspend fun emit(value: ResponseBody) {
        val result = try {
            val parsed = repository.parseResponse(value, config, ApiResponse::class.java)
            // 对于是缓存响应的，进行标记
            if (parsed is BaseModel && value is DelegatingResponseBody) {
                parsed.setCache(true)
            }
            parsed
        }
        finally {
            // 目标类型不是原始响应体时关闭响应
            if (ApiResponse::class.java != ResponseBody::class.java) {
                // ApiResponse is not ResponseBody, so this branch always runs and the body is
                // closed on success and failure alike.
                value.closeQuietly()
            }
        }
        collector.emit(result)
    }
}
