package com.app.hero.ui.page.live

import com.app.hero.model.ApiResponse
import com.app.hero.repository.RemoteRepository
import com.app.hero.repository.RemoteRepository.DataFormat
import okhttp3.ResponseBody
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps each upstream ResponseBody to an ApiResponse parsed with requestConfig, one emission out per
 * emission in.
 */
internal class ModelMappingFlow(
    private val flow: Flow<ResponseBody>,
    private val repository: RemoteRepository,
    private val requestConfig: DataFormat
) : Flow<ApiResponse> {
    override suspend fun collect(collector: FlowCollector<ApiResponse>) {
        flow.collect(ModelMappingCollector(collector, repository, requestConfig))
    }
}
