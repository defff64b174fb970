/*
 * Cold flow that turns upstream URLs into network responses. Collecting it subscribes upstream
 * through a LiveRoomFlowCollector that carries these params, retries, repository and enabled flag.
 * No request runs before collection, and each new collection repeats the requests.
 */
package com.app.hero.ui.page.live

import com.app.hero.repository.RemoteRepository
import okhttp3.ResponseBody
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import app.network.QueryParams

/**
 * Flow adapter that executes a repository request only when the upstream URL item is collected.
 */
class LiveRoomFlow(
    private val flow: Flow<Any?>,
    private val params: QueryParams?,
    private val retries: Int?,
    private val repository: RemoteRepository,
    private val enabled: Boolean?
) : Flow<ResponseBody> {

    /**
     * A fresh collector wraps the downstream collector for each collect call, so separate
     * collections share no state.
     */
    override suspend fun collect(collector: FlowCollector<ResponseBody>) {
        flow.collect(
            LiveRoomFlowCollector(
                collector = collector,
                params = params,
                retries = retries,
                repository = repository,
                enabled = enabled
            )
        )
    }
}
