/*
 * Cold flow of ApiResponse over a response body flow. Each collect subscribes to the source with a
 * new ResultMapCollector, which converts bodies as they arrive.
 */
package com.app.hero.ui.page.live

import com.app.hero.model.ApiResponse
import com.app.hero.repository.RemoteRepository
import okhttp3.ResponseBody
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ResultMapFlow(
    private val source: Flow<ResponseBody>,
    private val repository: RemoteRepository
) : Flow<ApiResponse> {
    override suspend fun collect(collector: FlowCollector<ApiResponse>) {
        source.collect(ResultMapCollector(collector, repository))
    }
}
