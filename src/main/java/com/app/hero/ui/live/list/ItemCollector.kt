/*
 * Adapts an untyped collector to ApiResponse by running each value through the repository's
 * ensureComplete; a non-ApiResponse result throws ClassCastException.
 */
package com.app.hero.ui.live.list

import com.app.hero.model.ApiResponse
import com.app.hero.repository.RemoteRepository
import kotlinx.coroutines.flow.FlowCollector

class ItemCollector(
    private val collector: FlowCollector<ApiResponse>,
    private val repository: RemoteRepository
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        collector.emit(with(repository) { value.ensureComplete() as ApiResponse })
    }
}
