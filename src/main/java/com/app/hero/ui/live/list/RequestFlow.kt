/*
 * Turns a flow of request sources into a flow of response bodies; each collect creates a
 * RequestCollector with the same path, compression and retry settings, so every upstream value
 * issues one request.
 */
package com.app.hero.ui.live.list

import com.app.hero.repository.RemoteRepository
import okhttp3.ResponseBody
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import app.network.ByteSource

class RequestFlow(
    private val flow: Flow<ByteSource>,
    private val compressed: Boolean,
    private val repository: RemoteRepository,
    private val path: String,
    private val retryCount: Int?,
    private val retryEnabled: Boolean?
) : Flow<ResponseBody> {
    override suspend fun collect(collector: FlowCollector<ResponseBody>) {
        flow.collect(RequestCollector(collector, compressed, repository, path, retryCount, retryEnabled))
    }
}
