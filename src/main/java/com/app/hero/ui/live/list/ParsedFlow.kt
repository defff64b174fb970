/*
 * Lazily adapts a ResponseBody flow into a CommonRoomList flow. Collecting it collects the source
 * and routes every body through a ParseCollector that uses the stored repository and DataFormat.
 */
package com.app.hero.ui.live.list

import com.app.hero.repository.RemoteRepository
import okhttp3.ResponseBody
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ParsedFlow(
    private val source: Flow<ResponseBody>,
    private val repository: RemoteRepository,
    private val config: RemoteRepository.DataFormat,
) : Flow<OnlineKTVRepository.CommonRoomList> {
    override suspend fun collect(collector: FlowCollector<OnlineKTVRepository.CommonRoomList>) {
        source.collect(ParseCollector(collector, repository, config))
    }
}
