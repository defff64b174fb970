/*
 * Runs ensureComplete on each response body within the repository's scope, casts the result to
 * ApiResponse and emits it; a result of another type makes the cast throw.
 */
package com.app.hero.ui.page.live

import com.app.hero.model.ApiResponse
import com.app.hero.repository.RemoteRepository
import okhttp3.ResponseBody
import kotlinx.coroutines.flow.FlowCollector

internal class ResultMapCollector(
    private val collector: FlowCollector<ApiResponse>,
    private val repository: RemoteRepository
) : FlowCollector<ResponseBody> {
    override suspend fun emit(value: ResponseBody) {
        collector.emit(with(repository) { value.ensureComplete() as ApiResponse })
    }
}
