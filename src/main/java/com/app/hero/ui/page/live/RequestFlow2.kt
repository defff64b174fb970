/*
 * Turns each upstream ByteSource into exactly one network call on the fixed path and emits the
 * ResponseBody of that call. All settings are captured at construction and handed to the
 * collector, so every source in one collection is sent the same way.
 */
package com.app.hero.ui.page.live

import com.app.hero.repository.RemoteRepository
import okhttp3.ResponseBody
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import app.network.ByteSource
import app.network.QueryParams

// 发送上游的请求数据：未压缩的查询参数直接提交；其余先编码（可选 gzip），
// 再按请求方式或重试参数选择调用。

internal class RequestFlow2(
    private val upstream: Flow<ByteSource>,
    private val compress: Boolean,
    private val repository: RemoteRepository,
    private val path: String,
    private val retryCount: Int?,
    private val retryFlag: Boolean?,
) : Flow<ResponseBody> {
    override suspend fun collect(collector: FlowCollector<ResponseBody>) {
        upstream.collect(RequestCollector(collector, compress, repository, path, retryCount, retryFlag))
    }

    private class RequestCollector(
        private val collector: FlowCollector<ResponseBody>,
        private val compress: Boolean,
        private val repository: RemoteRepository,
        private val path: String,
        private val retryCount: Int?,
        private val retryFlag: Boolean?,
    ) : FlowCollector<ByteSource> {
        override suspend fun emit(value: ByteSource) {
            // Example: compress=false with a QueryParams goes to putMap; compress=true with the
            // same QueryParams falls to the else branch and is serialized with toBytes first.
            val response = if (!compress && value is QueryParams) {
                repository.client
                    .putMap(path, value as Map<String, Any>)
            } else {
                var payload = value.toBytes()
                if (compress) {
                    // Compression applies only on the byte path, replacing the payload with the
                    // repository's processed bytes before any send.
                    payload = repository.process(payload)
                }
                // With a null retryCount the call follows the path's method: Upload uses putBytes,
                // every other method uses postBytes; a non-null count uses putBytesWithRetry.
                if (retryCount == null) {
                    if (repository.resolveMethod(path) == RemoteRepository.Method.Upload) {
                        repository.client.putBytes(path, payload)
                    } else {
                        repository.client.postBytes(path, payload)
                    }
                } else {
                    // A null retryFlag is passed as false, because only an explicit true satisfies
                    // true == retryFlag.
                    repository.client
                        .putBytesWithRetry(path, payload, retryCount, true == retryFlag)
                }
            }
            collector.emit(response)
        }
    }
}
