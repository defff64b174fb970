/*
 * Passes each upstream ResponseBody through the repository's ensureComplete step and emits
 * whatever it returns. Input and output are both ResponseBody, so its output can feed
 * BodyStringFlow or ModelFlow.
 */
package com.app.hero.ui.page.live

import com.app.hero.repository.RemoteRepository
import okhttp3.ResponseBody
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// 用仓库的结果映射转换上游的每个值。

internal class RepositoryMapFlow(
    private val upstream: Flow<ResponseBody>,
    private val repository: RemoteRepository,
) : Flow<ResponseBody> {
    override suspend fun collect(collector: FlowCollector<ResponseBody>) {
        upstream.collect(RepositoryMapCollector(collector, repository))
    }

    private class RepositoryMapCollector(
        private val collector: FlowCollector<ResponseBody>,
        private val repository: RemoteRepository,
    ) : FlowCollector<ResponseBody> {
        override suspend fun emit(value: ResponseBody) {
            // ensureComplete is resolved in the repository's scope, hence with(repository);
            // downstream receives the body it returns, not necessarily the original value.
            val mapped = with(repository) { value.ensureComplete() }
            collector.emit(mapped)
        }
    }
}
