package com.app.hero.ui.page.live

import com.app.hero.repository.RemoteRepository
import okhttp3.ResponseBody as Response2
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// 用仓库的结果映射转换上游的每个值。

internal class RepositoryMapFlow(
    private val upstream: Flow<Response2>,
    private val repository: RemoteRepository,
) : Flow<Response2> {
    override suspend fun collect(collector: FlowCollector<Response2>) {
        // Each upstream value is mapped and emitted before the next one is collected, so mapping
        // runs one at a time in the collecting coroutine.
        upstream.collect(RepositoryMapCollector(collector, repository))
    }

    private class RepositoryMapCollector(
        private val collector: FlowCollector<Response2>,
        private val repository: RemoteRepository,
    ) : FlowCollector<Response2> {
        override suspend fun emit(value: Response2) {
            val mapped = with(repository) { value.ensureComplete() }
            collector.emit(mapped)
        }
    }
}
