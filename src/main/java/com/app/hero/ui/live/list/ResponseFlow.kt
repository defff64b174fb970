/*
 * Adapts a flow of paths into a flow of ResponseBody. Requests start only when collect is called,
 * and each emitted path yields one response through a ResponseCollector built from the stored
 * settings.
 */
package com.app.hero.ui.live.list

import com.app.hero.repository.RemoteRepository
import okhttp3.ResponseBody
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import app.network.QueryParams

class ResponseFlow(
    private val source: Flow<String>,
    private val params: QueryParams?,
    private val retries: Int?,
    private val repository: RemoteRepository,
    private val useCache: Boolean?,
) : Flow<ResponseBody> {
    override suspend fun collect(collector: FlowCollector<ResponseBody>) {
        source.collect(
            ResponseCollector(collector, params, retries, repository, useCache),
        )
    }
}
