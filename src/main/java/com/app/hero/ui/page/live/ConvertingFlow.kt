/*
 * Wraps an untyped flow as a Flow<ApiResponse>; collecting it collects upstream through a
 * ConvertingCollector, so each emission is converted as it arrives.
 */
package com.app.hero.ui.page.live

import com.app.hero.model.ApiResponse
import com.app.hero.repository.RemoteRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ConvertingFlow(
    private val flow: Flow<Any?>,
    private val repository: RemoteRepository
) : Flow<ApiResponse> {
    override suspend fun collect(collector: FlowCollector<ApiResponse>) {
        flow.collect(ConvertingCollector(collector, repository))
    }
}
