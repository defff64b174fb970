/*
 * Exposes a flow of raw response bodies as a flow of ApiResponse; each collect creates a
 * ModelCollector bound to one repository and data format.
 */
package com.app.hero.ui.live.list

import com.app.hero.model.ApiResponse
import com.app.hero.repository.RemoteRepository
import okhttp3.ResponseBody
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ModelFlow(
    private val flow: Flow<ResponseBody>,
    private val repository: RemoteRepository,
    private val config: RemoteRepository.DataFormat
) : Flow<ApiResponse> {
    override suspend fun collect(collector: FlowCollector<ApiResponse>) {
        flow.collect(ModelCollector(collector, repository, config))
    }
}
