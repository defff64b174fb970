/*
 * Turns each response body into a LiveRepository.LiveItem by calling ensureComplete on it inside
 * the repository's scope, then emits the result; a result of another type makes the cast throw.
 */
package com.app.hero.ui.page.live

import com.app.hero.repository.RemoteRepository
import okhttp3.ResponseBody
import kotlinx.coroutines.flow.FlowCollector

internal class ModelMapCollector(
    private val collector: FlowCollector<LiveRepository.LiveItem>,
    private val repository: RemoteRepository
) : FlowCollector<ResponseBody> {
    override suspend fun emit(value: ResponseBody) {
        collector.emit(with(repository) { value.ensureComplete() as LiveRepository.LiveItem })
    }
}
