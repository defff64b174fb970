/*
 * Wraps a flow of response bodies as a cold flow of ApiResponse. Each collect subscribes to the
 * source through a fresh ModelFetchCollector, which parses and closes every body.
 */
package com.app.hero.ui.page.live

import com.app.hero.model.ApiResponse
import com.app.hero.repository.RemoteRepository
import okhttp3.ResponseBody
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ModelFetchFlow(
    private val source: Flow<ResponseBody>,
    private val repository: RemoteRepository,
    private val config: RemoteRepository.DataFormat
) : Flow<ApiResponse> {
    override suspend fun collect(collector: FlowCollector<ApiResponse>) {
        source.collect(ModelFetchCollector(collector, repository, config))
    }
}
