package com.app.hero.ui.live.list

import com.app.hero.repository.RemoteRepository
import http.ResponseBody
import kotlinx.coroutines.flow.FlowCollector
import app.network.ByteSource
import app.network.QueryParams

class ParamRequestCollector(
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
            // Compression is applied to the serialized bytes, not to the map.
            val payload = if (compressed) repository.compress(bytes) else bytes
            // Without a retry count the method comes from resolveMethod(path); with one, even
            // zero, putBytesWithRetry is used.
            if (retryCount == null) {
                if (repository.resolveMethod(path) == RemoteRepository.Method.Upload) {
                    repository.client.putBytes(path, payload)
                } else {
                    repository.client.postBytes(path, payload)
                }
            } else {
                // A null retryEnabled counts as false.
                repository.client.putBytesWithRetry(path, payload, retryCount, retryEnabled == true)
            }
        } else {
            repository.client.putMap(path, value)
        }
        // The response is emitted only after the request call returns, one per value.
        collector.emit(response)
    }
}
