/*
 * Forwards each untyped upstream value downstream as an ApiResponse, after the repository
 * completes it.
 */
package com.app.hero.ui.page.live

import com.app.hero.model.ApiResponse
import com.app.hero.repository.RemoteRepository
import kotlinx.coroutines.flow.FlowCollector

internal class ConvertingCollector(
    private val collector: FlowCollector<ApiResponse>,
    private val repository: RemoteRepository
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // with(repository) brings ensureComplete into scope; a result that is not an ApiResponse
        // throws ClassCastException.
        val converted = with(repository) { value.ensureComplete() as ApiResponse }
        collector.emit(converted)
    }
}
