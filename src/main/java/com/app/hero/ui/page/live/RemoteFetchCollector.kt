/*
 * Sends each outgoing ByteSource to the stored url and emits the response body downstream.
 * Uncompressed QueryParams go out as a map. Anything else is turned into bytes and optionally run
 * through repository.process. The bytes are then sent with putBytes, postBytes or the retrying
 * put, chosen by retryCount and by the method the repository resolves for the url.
 */
package com.app.hero.ui.page.live

import com.app.hero.repository.RemoteRepository
import okhttp3.ResponseBody
import kotlinx.coroutines.flow.FlowCollector
import app.network.ByteSource
import app.network.QueryParams

internal class RemoteFetchCollector(
    private val collector: FlowCollector<ResponseBody>,
    private val compress: Boolean,
    private val repository: RemoteRepository,
    private val url: String,
    private val retryCount: Int?,
    private val retryEnabled: Boolean?
) : FlowCollector<ByteSource> {
    override suspend fun emit(value: ByteSource) {
        val response = if (!compress && value is QueryParams) {
            // 不需要压缩且已经是 Map 的数据，直接发送
            repository.client.putMap(url, value)
        } else {
            // 需压缩或不是 Map 数据的，进行编码和可能的压缩
            var body = value.toBytes()
            if (compress) {
                body = repository.process(body)
            }

            // A null retryCount selects the plain calls; any non-null count, including zero, goes
            // through putBytesWithRetry.
            if (retryCount == null) {
                if (repository.resolveMethod(url) == RemoteRepository.Method.Upload) {
                    repository.client.putBytes(
                        url,
                        body
                    )
                } else {
                    repository.client.postBytes(
                        url,
                        body
                    )
                }
            } else {
                repository.client.putBytesWithRetry(
                    url,
                    body,
                    retryCount,
                    retryEnabled == true
                )
            }
        }

        // Exactly one response is emitted for each input value, in order.
        collector.emit(response)
    }
}
