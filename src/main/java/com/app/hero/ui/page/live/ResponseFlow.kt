package com.app.hero.ui.page.live

import com.app.hero.repository.RemoteRepository
import com.app.hero.repository.RemoteRepository.DataFormat as RequestConfig
import okhttp3.ResponseBody as Response2
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Parses each upstream Response2 as a Response2 with requestConfig and emits it with its body left
 * open.
 */
internal class ResponseFlow(
    private val flow: Flow<Response2>,
    private val repository: RemoteRepository,
    private val requestConfig: RequestConfig
) : Flow<Response2> {
    override suspend fun collect(collector: FlowCollector<Response2>) {
        flow.collect(ResponseCollector(collector, repository, requestConfig))
    }
}
