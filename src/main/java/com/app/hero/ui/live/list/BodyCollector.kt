/*
 * Turns each upstream ByteSource into one network call through repository.client and forwards the
 * resulting ResponseBody downstream. Uncompressed QueryParams go out as a map, and everything else
 * is sent as bytes, first passed through repository.process when compress is set.
 */
package com.app.hero.ui.live.list

import com.app.hero.repository.RemoteRepository
import okhttp3.ResponseBody
import kotlinx.coroutines.flow.FlowCollector
import app.network.ByteSource
import app.network.QueryParams

class BodyCollector(
    private val downstream: FlowCollector<ResponseBody>,
    private val compress: Boolean,
    private val repository: RemoteRepository,
    private val path: String,
    private val retries: Int?,
    private val useCache: Boolean?,
) : FlowCollector<ByteSource> {
    override suspend fun emit(value: ByteSource) {
        // Query maps are sent as a map unless the body has to be compressed
        val result = if (!compress && value is QueryParams) {
            repository.client.putMap(path, value)
        } else {
            val raw = value.toBytes()
            val source = if (compress) {
                repository.process(raw)
            } else {
                raw
            }
            val service = repository.client
            // Without a retry count, resolveMethod picks the verb: Upload paths are put and all
            // other paths are posted.
            if (retries == null) {
                if (repository.resolveMethod(path) == com.app.hero.repository.RemoteRepository.Method.Upload) {
                    service.putBytes(path, source)
                } else {
                    service.postBytes(path, source)
                }
            } else {
                // A null useCache counts as false here, so only an explicit true turns it on.
                service.putBytesWithRetry(path, source, retries, useCache == true)
            }
        }
        downstream.emit(result)
    }
}
