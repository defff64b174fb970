package com.app.hero.ui.page.live

import com.app.hero.repository.RemoteRepository
import okhttp3.ResponseBody as Response2
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import app.network.QueryParams

/**
 * Turns each upstream path into one Response2, in order; a failing request ends the whole
 * collection.
 */
internal class RequestFlow(
    private val flow: Flow<String>,
    private val queryParams: QueryParams?,
    private val retryCount: Int?,
    private val repository: RemoteRepository,
    private val flag: Boolean?
) : Flow<Response2> {
    override suspend fun collect(collector: FlowCollector<Response2>) {
        flow.collect(RequestCollector(collector, queryParams, retryCount, repository, flag))
    }
}
