package com.app.hero.ui.page.live

import app.network.DelegatingResponseBody
import app.network.QueryParams
import com.app.hero.model.BaseModel
import com.app.hero.repository.RemoteRepository
import fk.Response2
import gk.ResponseCloser
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class LiveRoomRepository {

class SummaryCollector(
    private val collector: FlowCollector<LevelConfig>
) : FlowCollector<RemoteLevelCfg> {

    override suspend fun emit(value: RemoteLevelCfg) {
        // associateBy keeps the last entry when two items share a level, so cfgMap holds one
        // config per level.
        collector.emit(
            LevelConfig(
                code = value.code,
                message = value.message,
                cfgMap = value.list.associateBy { it.level },
            )
        )
    }
}

   private class LiveStreamFlow(
        private val flow: Flow<String>,
        private val params: QueryParams?,
        private val retries: Int?,
        private val repository: RemoteRepository,
        private val flag: Boolean?,
    ) : Flow<Response2> {
        override suspend fun collect(collector: FlowCollector<Response2>) {
            // Each url from upstream makes one request, and the next url waits until the
            // downstream collector has handled this response.
            flow.collect(RequestCollector(collector, params, retries, repository, flag))
        }

        class RequestCollector(
            private val collector: FlowCollector<Response2>,
            private val params: QueryParams?,
            private val retries: Int?,
            private val repository: RemoteRepository,
            private val flag: Boolean?
        ) : FlowCollector<String> {
            override suspend fun emit(value: String) {
                val url = value
                val result: Response2 = when {
                    // Branch order matters. Params with retries uses fetchWithRetry. Params alone
                    // streams or gets. Retries alone uses deleteWithRetry. Neither uses
                    // deleteRequest. A null flag counts as false.
                    params != null && retries != null ->
                        repository.networkService.fetchWithRetry(url, params, retries, flag ?: false)
                    // Urls using the default method are streamed, the rest are plain gets
                    params != null ->
                        if (repository.methodFor(url) == RemoteRepository.Method.defaultMethod())
                            repository.networkService.streaming(url, params)
                        else
                            repository.networkService.get(url, params)
                    retries != null ->
                        repository.networkService.deleteWithRetry(url, retries, flag ?: false)
                    else ->
                        repository.networkService.deleteRequest(url)
                }
                collector.emit(result)
            }
        }
    }

    private class MappedFlow(
        private val flow: Flow<Any?>,
        private val repository: RemoteRepository
    ) : Flow<RemoteLevelCfg> {
        override suspend fun collect(collector: FlowCollector<RemoteLevelCfg>) {
            flow.collect(MappedCollector(collector, repository))
        }

        class MappedCollector(
            private val collector: FlowCollector<RemoteLevelCfg>,
            private val repository: RemoteRepository
        ) : FlowCollector<Any?> {
            override suspend fun emit(value: Any?) {
                // The cast throws if map yields null or a value of another type, which ends the
                // collection.
                collector.emit(repository.map(value) as RemoteLevelCfg)
            }
        }
    }

    private class DetailFlow(
        private val flow: Flow<Response2>,
        private val repository: RemoteRepository,
        private val format: RemoteRepository.DataFormat
    ) : Flow<RemoteLevelCfg> {
        override suspend fun collect(collector: FlowCollector<RemoteLevelCfg>) {
            // Every response is parsed and then closed by DetailCollector, so downstream never
            // receives a Response2.
            flow.collect(DetailCollector(collector, repository, format))
        }

        class DetailCollector(
            private val collector: FlowCollector<RemoteLevelCfg>,
            private val repository: RemoteRepository,
            private val format: RemoteRepository.DataFormat
        ) : FlowCollector<Response2> {
            override suspend fun emit(value: Response2) {
                collector.emit(
                    try {
                        repository.parse<RemoteLevelCfg>(value, format = format).also {
                            // The cache mark is set only when the parsed model is a BaseModel and
                            // the response came through a DelegatingResponseBody.
                            if (it is BaseModel && value is DelegatingResponseBody) {
                                it.setCache(true)
                            }
                        }
                    } finally {
                        // The two classes always differ, so the response is closed once parsing
                        // ends, whether parse returns or throws, and before the parsed value
                        // reaches the collector.
                        if (RemoteLevelCfg::class.java != Response2::class.java) {
                            ResponseCloser.closeQuietly(value)
                        }
                    }
                )
            }
        }
    }

    private class PageFlow(
        private val flow: Flow<String>,
        private val params: QueryParams?,
        private val retries: Int?,
        private val repository: RemoteRepository,
        private val flag: Boolean?,
    ) : Flow<Response2> {
        override suspend fun collect(collector: FlowCollector<Response2>) {
            // Each url makes one request, and the next url waits until the downstream collector
            // has handled the response.
            flow.collect(PageCollector(collector, params, retries, repository, flag))
        }

        class PageCollector(
            private val collector: FlowCollector<Response2>,
            private val params: QueryParams?,
            private val retries: Int?,
            private val repository: RemoteRepository,
            private val flag: Boolean?
        ) : FlowCollector<String> {
            override suspend fun emit(value: String) {
                val url = value
                val result: Response2 = when {
                    // Same dispatch as RequestCollector: params and retries, then params alone,
                    // then retries alone, then a plain delete. A null flag counts as false.
                    params != null && retries != null ->
                        repository.networkService.fetchWithRetry(url, params, retries, flag ?: false)
                    // Urls using the default method are streamed, the rest are plain gets
                    params != null ->
                        if (repository.methodFor(url) == RemoteRepository.Method.defaultMethod())
                            repository.networkService.streaming(url, params)
                        else
                            repository.networkService.get(url, params)
                    retries != null ->
                        repository.networkService.deleteWithRetry(url, retries, flag ?: false)
                    else ->
                        repository.networkService.deleteRequest(url)
                }
                collector.emit(result)
            }
        }
    }

    private class ItemFlow(
        private val flow: Flow<Response2>,
        private val repository: RemoteRepository,
        private val format: RemoteRepository.DataFormat
    ) : Flow<EnterRoomResult> {
        override suspend fun collect(collector: FlowCollector<EnterRoomResult>) {
            // Every response is parsed and then closed by ItemCollector, so downstream never
            // receives a Response2.
            flow.collect(ItemCollector(collector, repository, format))
        }

        class ItemCollector(
            private val collector: FlowCollector<EnterRoomResult>,
            private val repository: RemoteRepository,
            private val format: RemoteRepository.DataFormat
        ) : FlowCollector<Response2> {
            override suspend fun emit(value: Response2) {
                collector.emit(
                    try {
                        repository.parse<EnterRoomResult>(value, format = format).also {
                            // The cache mark is set only when the result is a BaseModel and the
                            // response came through a DelegatingResponseBody.
                            if (it is BaseModel && value is DelegatingResponseBody) {
                                it.setCache(true)
                            }
                        }
                    } finally {
                        // The two classes always differ, so the response is closed once parsing
                        // ends, whether parse returns or throws, and before the result reaches the
                        // collector.
                        if (EnterRoomResult::class.java != Response2::class.java) {
                            ResponseCloser.closeQuietly(value)
                        }
                    }
                )
            }
        }
    }

}
