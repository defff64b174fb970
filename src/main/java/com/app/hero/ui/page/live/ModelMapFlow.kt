/*
 * Cold flow of LiveItem over a response body flow. Each collect wraps the downstream collector in
 * a new ModelMapCollector, so bodies are converted one at a time as the source emits them.
 */
package com.app.hero.ui.page.live

import com.app.hero.repository.RemoteRepository
import okhttp3.ResponseBody
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ModelMapFlow(
    private val source: Flow<ResponseBody>,
    private val repository: RemoteRepository
) : Flow<LiveRepository.LiveItem> {
    override suspend fun collect(collector: FlowCollector<LiveRepository.LiveItem>) {
        source.collect(ModelMapCollector(collector, repository))
    }
}
