/*
 * Cold flow of LiveInfo over a ResponseBody flow. On collection it subscribes upstream with a
 * ParsedFlowCollector, which parses each body through the repository in the given DataFormat
 * before emitting it.
 */
package com.app.hero.ui.page.live

import com.app.hero.repository.RemoteRepository
import com.app.hero.repository.RemoteRepository.DataFormat
import okhttp3.ResponseBody
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow adapter that converts upstream response items into [LiveInfo] values.
 */
class ParsedFlow(
    private val flow: Flow<ResponseBody>,
    private val repository: RemoteRepository,
    private val config: DataFormat
) : Flow<LiveInfo> {

    override suspend fun collect(collector: FlowCollector<LiveInfo>) {
        flow.collect(
            ParsedFlowCollector(
                collector = collector,
                repository = repository,
                config = config
            )
        )
    }
}
