/*
 * Turns an upstream flow of ByteSource values into a Flow<ResponseBody> by collecting it through a
 * RemoteFetchCollector built with this flow's cache, path, count and enabled settings. Nothing is
 * fetched until collect is called, and each collect starts a fresh upstream collection.
 */
package com.app.hero.ui.page.live

import app.network.ByteSource
import com.app.hero.repository.RemoteRepository
import okhttp3.ResponseBody
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class RemoteFetchFlow(
    private val flow: Flow<ByteSource>,
    private val cache: Boolean,
    private val repository: RemoteRepository,
    private val path: String,
    private val count: Int?,
    private val enabled: Boolean?
) : Flow<ResponseBody> {
    override suspend fun collect(collector: FlowCollector<ResponseBody>) {
        flow.collect(
            RemoteFetchCollector(
                collector,
                cache,
                repository,
                path,
                count,
                enabled
            )
        )
    }
}
