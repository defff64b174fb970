package com.app.hero.ui.page.live

import com.app.hero.repository.RemoteRepository
import com.app.hero.repository.RemoteRepository.DataFormat
import okhttp3.ResponseBody
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Parses each upstream ResponseBody as a ResponseBody with requestConfig and emits it with its body left
 * open.
 */
internal class ResponseFlow(
    private val flow: Flow<ResponseBody>,
    private val repository: RemoteRepository,
    private val requestConfig: DataFormat
) : Flow<ResponseBody> {
    override suspend fun collect(collector: FlowCollector<ResponseBody>) {
        flow.collect(ResponseCollector(collector, repository, requestConfig))
    }
}
