package com.app.hero.ui.live.list

import com.app.hero.repository.RemoteRepository
import http.ResponseBody
import kotlinx.coroutines.flow.FlowCollector
import app.network.ByteSource
import app.network.QueryParams

class RequestCollector(
    private val collector: FlowCollector<ResponseBody>,
    private val compressed: Boolean,
    private val repository: RemoteRepository,
    private val path: String,
    private val retryCount: Int?,
    private val retryEnabled: Boolean?
) : FlowCollector<ByteSource> {
    override suspend fun emit(value: ByteSource) {
        // Uncompressed query maps are sent as a map; anything else is serialized to bytes.
        val response = if (compressed || value !is QueryParams) {
            val bytes = repository.toBodyBytes(value)
            // Compression runs after serialization, so the compressed bytes are what is sent.
            val payload = if (compressed) repository.compress(bytes) else bytes
            // A null retryCount picks PUT or POST from resolveMethod(path); any non-null count,
            // zero included, goes through putBytesWithRetry.
            if (retryCount == null) {
                if (repository.resolveMethod(path) == RemoteRepository.Method.Upload) {
                    repository.client.putBytes(path, payload)
                } else {
                    repository.client.postBytes(path, payload)
                }
            } else {
                // A null retryEnabled is treated as false.
                repository.client.putBytesWithRetry(path, payload, retryCount, retryEnabled == true)
            }
        } else {
            repository.client.putMap(path, value)
        }
        // One response is emitted per upstream value.
        collector.emit(response)
    }
}
