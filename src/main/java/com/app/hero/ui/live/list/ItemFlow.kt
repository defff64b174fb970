/*
 * Exposes an untyped flow as a Flow of ApiResponse; each collect subscribes upstream through a new
 * ItemCollector, which completes and casts every value.
 */
package com.app.hero.ui.live.list

import com.app.hero.model.ApiResponse
import com.app.hero.repository.RemoteRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ItemFlow(
    private val flow: Flow<Any?>,
    private val repository: RemoteRepository
) : Flow<ApiResponse> {
    override suspend fun collect(collector: FlowCollector<ApiResponse>) {
        flow.collect(ItemCollector(collector, repository))
    }
}
