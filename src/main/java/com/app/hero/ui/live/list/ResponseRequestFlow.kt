/*
 * Sends each upstream payload to the repository's client at a fixed path and emits the returned
 * ResponseBody downstream. Unencrypted QueryParams go out as a map through putMap. Any other
 * payload is turned into bytes and optionally passed through repository.process. It is then sent
 * once by putBytes or postBytes, or through putBytesWithRetry when a retry count is set.
 */
package com.app.hero.ui.live.list

import com.app.hero.repository.RemoteRepository
import okhttp3.ResponseBody
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import app.network.ByteSource
import app.network.QueryParams

internal class ResponseRequestFlow(
    private val flow: Flow<Any?>,
    private val encrypt: Boolean,
    private val repository: RemoteRepository,
    private val path: String,
    private val retryTimes: Int?,
    private val retryOnError: Boolean?
) : Flow<ResponseBody> {

    override suspend fun collect(collector: FlowCollector<ResponseBody>) {
        flow.collect(Collector(collector, encrypt, repository, path, retryTimes, retryOnError))
    }

    private class Collector<T>(
        private val downstream: FlowCollector<T>,
        private val encrypt: Boolean,
        private val repository: RemoteRepository,
        private val path: String,
        private val retryTimes: Int?,
        private val retryOnError: Boolean?
    ) : FlowCollector<Any?> {
        override suspend fun emit(value: Any?) {
            // Upstream values must be ByteSource; anything else fails here with
            // ClassCastException.
            val loaded = value as ByteSource
            // Plain query maps are sent directly; everything else goes as an encoded body
            val response = if (!encrypt && loaded is QueryParams) {
                // When encrypt is true, even QueryParams skip this branch and are sent as bytes.
                val params = loaded as Map<String, Any>
                val networkService = repository.client
                networkService.putMap(path, params)
            } else {
                val body = loaded.toBytes()
                val encryptedBody = if (encrypt) repository.process(body) else body
                if (retryTimes == null) {
                    if (repository.resolveMethod(path) == RemoteRepository.Method.Upload) {
                        repository.client.putBytes(path, encryptedBody)
                    } else {
                        repository.client.postBytes(path, encryptedBody)
                    }
                } else {
                    // A null retryOnError counts as false: retryTimes 3 with retryOnError null
                    // calls putBytesWithRetry(path, body, 3, false), and this branch never
                    // consults resolveMethod.
                    val retryRequest = java.lang.Boolean.TRUE == retryOnError
                    repository.client.putBytesWithRetry(path, encryptedBody, retryTimes, retryRequest)
                }
            }
            downstream.emit(response as T)
        }
    }
}
