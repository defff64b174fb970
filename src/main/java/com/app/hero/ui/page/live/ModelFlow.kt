/*
 * Parses each upstream ResponseBody into a RoomAdPointInfo through the repository, using the given
 * DataFormat, and emits one model per body. The collector wraps the downstream one, so parsing
 * happens lazily inside collect, body by body, and each body is consumed and closed before its
 * model moves on.
 */
package com.app.hero.ui.page.live

import okhttp3.internal.closeQuietly
import com.app.hero.model.BaseModel
import com.app.hero.repository.RemoteRepository
import okhttp3.ResponseBody
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import app.network.DelegatingResponseBody

// 把响应解析为 RoomAdPointInfo 模型，解析后关闭响应体，再向下游发送。

internal class ModelFlow(
    private val upstream: Flow<ResponseBody>,
    private val repository: RemoteRepository,
    private val requestConfig: RemoteRepository.DataFormat,
) : Flow<RoomAdPointInfo> {
    override suspend fun collect(collector: FlowCollector<RoomAdPointInfo>) {
        upstream.collect(ModelCollector(collector, repository, requestConfig))
    }

    private class ModelCollector(
        private val collector: FlowCollector<RoomAdPointInfo>,
        private val repository: RemoteRepository,
        private val requestConfig: RemoteRepository.DataFormat,
    ) : FlowCollector<ResponseBody> {
        override suspend fun emit(value: ResponseBody) {
            val parsed = try {
                // 把响应解析为模型；DelegatingResponseBody 的结果标记为缓存。
                val result = repository.parseResponse(value, requestConfig, RoomAdPointInfo::class.java)
                if (result is BaseModel && value is DelegatingResponseBody) {
                    result.setCache(true)
                }
                result
            } finally {
                // This runs in finally, so the body is closed whether parsing returns or throws; a
                // parse error still propagates out of collect and nothing is emitted for that
                // body.
                if (RoomAdPointInfo::class.java != ResponseBody::class.java) {
                    value.closeQuietly()
                }
            }
            // Emitting only after the finally block means downstream sees just the parsed model,
            // never an open body.
            collector.emit(parsed)
        }
    }
}
