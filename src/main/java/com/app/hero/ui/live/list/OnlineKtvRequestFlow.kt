/*
 * Adapts a flow of ByteSource values into a flow of ResponseBody by collecting upstream through
 * ParamRequestCollector. That collector gets the encryption flag, repository, path and retry
 * settings, and a new one is built for each collection.
 */
package com.app.hero.ui.live.list

import app.network.ByteSource
import com.app.hero.repository.RemoteRepository
import okhttp3.ResponseBody
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class OnlineKtvRequestFlow(
    private val flow: Flow<ByteSource>,
    private val encrypt: Boolean,
    private val repository: RemoteRepository,
    private val path: String,
    private val retryTimes: Int?,
    private val retryOnError: Boolean?,
) : Flow<ResponseBody> {

    override suspend fun collect(collector: FlowCollector<ResponseBody>) {
        flow.collect(ParamRequestCollector(collector, encrypt, repository, path, retryTimes, retryOnError))
    }
}
