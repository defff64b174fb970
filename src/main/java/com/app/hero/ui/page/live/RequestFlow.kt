package com.app.hero.ui.page.live

import com.app.hero.repository.RemoteRepository
import okhttp3.ResponseBody
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import app.network.QueryParams

/**
 * Turns each upstream path into one ResponseBody, in order; a failing request ends the whole
 * collection.
 */
internal class RequestFlow(
    private val flow: Flow<String>,
    private val queryParams: QueryParams?,
    private val retryCount: Int?,
    private val repository: RemoteRepository,
    private val flag: Boolean?
) : Flow<ResponseBody> {
    override suspend fun collect(collector: FlowCollector<ResponseBody>) {
        flow.collect(RequestCollector(collector, queryParams, retryCount, repository, flag))
    }
}
