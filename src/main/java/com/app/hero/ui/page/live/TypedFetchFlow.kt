/*
 * Cold flow of LiveItem. Each collect subscribes to the response body source through a fresh
 * TypedFetchCollector, which parses every body with the stored format and closes it.
 */
package com.app.hero.ui.page.live

import com.app.hero.repository.RemoteRepository
import okhttp3.ResponseBody
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class TypedFetchFlow(
    private val source: Flow<ResponseBody>,
    private val repository: RemoteRepository,
    private val config: RemoteRepository.DataFormat
) : Flow<LiveRepository.LiveItem> {
    override suspend fun collect(collector: FlowCollector<LiveRepository.LiveItem>) {
        source.collect(TypedFetchCollector(collector, repository, config))
    }
}
