/*
 * Turns a stream of request paths into responses, and responses into HostRecommCategory values,
 * through chained Flow adapters. Each Flow class holds its upstream flow plus settings. On
 * collect, it wraps the downstream collector in its nested collector, so work happens per upstream
 * value and only while the flow is collected. SongCallFlow and SongRequestFlow pick a
 * networkService call from which of query and retries are non-null. RemoteCallFlow parses each
 * Response2 and closes it, and ReadFlow passes each value through repository.convert.
 * RoomQueryLambda and RoomSongQueryLambda are function objects that write their constructor values
 * into a QueryParams.
 */
package app.hero.flow

// A repeat of HostMusicApi (HostMusicApi.kt): its request flows and query blocks in compiled form,
// kept out of the build.

import app.network.DelegatingResponseBody
import app.network.QueryParams
import com.app.hero.model.BaseModel
import com.app.hero.repository.RemoteRepository
import http.Response2
import httputil.ResponseCloser
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class HostMusicApi {
    class ReadFlow(
        private val upstream: Flow<Any?>,
        private val repository: RemoteRepository
    ) : Flow<HostRecommCategory> {
        override suspend fun collect(collector: FlowCollector<HostRecommCategory>) {
            // A new ReadCollector is built for every collect call, so separate collections of the
            // same ReadFlow share only the repository.
            upstream.collect(
                ReadCollector(collector, repository)
            )
        }

        class ReadCollector(
            private val collector: FlowCollector<HostRecommCategory>,
            private val repository: RemoteRepository
        ) : FlowCollector<Any?> {
            override suspend fun emit(value: Any?) {
                // Each upstream value, null included, goes to repository.convert, and results are
                // emitted in the order the values arrived.
                val result = repository.convert<HostRecommCategory>(value)
                collector.emit(result)
            }
        }
    }

    class RoomQueryLambda(
        private val roomId: Int
    ) : (QueryParams) -> Unit {
        /**
         * Implementing the function type lets an instance stand wherever a (QueryParams) -> Unit
         * is taken; each call writes roomId into the map it is given.
         */
        override fun invoke(queryMap: QueryParams) {
            queryMap.putParam("roomId", roomId)
        }
    }

    class RoomSongQueryLambda(
        private val roomId: Int,
        private val songId: String
    ) : (QueryParams) -> Unit {
        override fun invoke(queryMap: QueryParams) {
            // Both keys are written on every call, roomId first.
            queryMap.putParam("roomId", roomId)
            queryMap.putParam("songId", songId)
        }
    }

    class SongCallFlow(
        private val upstream: Flow<String>,
        private val query: QueryParams?,
        private val retries: Int?,
        private val repository: RemoteRepository,
        private val cache: Boolean?
    ) : Flow<Response2> {
        override suspend fun collect(collector: FlowCollector<Response2>) {
            upstream.collect(
                SongCallCollector(collector, query, retries, repository, cache)
            )
        }

        class SongCallCollector(
            private val collector: FlowCollector<Response2>,
            private val query: QueryParams?,
            private val retries: Int?,
            private val repository: RemoteRepository,
            private val cache: Boolean?
        ) : FlowCollector<String> {
            override suspend fun emit(value: String) {
                // Branch order matters: having both query and retries wins first. Example: query
                // set, retries = 3 and cache = null gives fetchWithRetry(value, query, 3, false),
                // since true == cache is false for null. Query and retries both null gives
                // deleteRequest(value).
                val flow = if (query != null && retries != null) {
                    repository.networkService.fetchWithRetry(value, query, retries, true == cache)
                } else if (query != null) {
                    // resolveMethod is consulted only in this branch, when query is set and
                    // retries is null.
                    if (repository.resolveMethod(value) == RemoteRepository.Method.STREAMING) {
                        repository.networkService.streaming(value, query)
                    } else {
                        repository.networkService.get(value, query)
                    }
                } else if (retries != null) {
                    repository.networkService.deleteWithRetry(value, retries, true == cache)
                } else {
                    repository.networkService.deleteRequest(value)
                }
                // Exactly one response is emitted per upstream path, and this emit completes
                // before the next path is handled.
                collector.emit(flow)
            }
        }
    }

    class SongRequestFlow(
        private val upstream: Flow<String>,
        private val query: QueryParams?,
        private val retries: Int?,
        private val repository: RemoteRepository,
        private val cache: Boolean?
    ) : Flow<Response2> {
        override suspend fun collect(collector: FlowCollector<Response2>) {
            upstream.collect(
                SongRequestCollector(collector, query, retries, repository, cache)
            )
        }

        class SongRequestCollector(
            private val collector: FlowCollector<Response2>,
            private val query: QueryParams?,
            private val retries: Int?,
            private val repository: RemoteRepository,
            private val cache: Boolean?
        ) : FlowCollector<String> {
            override suspend fun emit(value: String) {
                // Uses the same branch order and the same null-to-false cache rule as
                // SongCallCollector.emit.
                val flow = if (query != null && retries != null) {
                    repository.networkService.fetchWithRetry(value, query, retries, true == cache)
                } else if (query != null) {
                    if (repository.resolveMethod(value) == RemoteRepository.Method.STREAMING) {
                        repository.networkService.streaming(value, query)
                    } else {
                        repository.networkService.get(value, query)
                    }
                } else if (retries != null) {
                    repository.networkService.deleteWithRetry(value, retries, true == cache)
                } else {
                    repository.networkService.deleteRequest(value)
                }
                collector.emit(flow)
            }
        }
    }

    class RemoteCallFlow(
        private val upstream: Flow<Response2>,
        private val repository: RemoteRepository,
        private val config: RemoteRepository.RequestConfig
    ) : Flow<HostRecommCategory> {
        override suspend fun collect(collector: FlowCollector<HostRecommCategory>) {
            upstream.collect(
                RemoteCallCollector(collector, repository, config)
            )
        }

        class RemoteCallCollector(
            private val collector: FlowCollector<HostRecommCategory>,
            private val repository: RemoteRepository,
            private val config: RemoteRepository.RequestConfig
        ) : FlowCollector<Response2> {
            override suspend fun emit(value: Response2) {
                val result = try {
                    // parse receives the RequestConfig given to RemoteCallFlow, the same one for
                    // every response.
                    val converted = repository.parse<HostRecommCategory>(value, config)
                    // The cache flag is set only when the parsed value is a BaseModel and the
                    // response is a DelegatingResponseBody; otherwise the value passes through
                    // unchanged.
                    if (converted is BaseModel && value is DelegatingResponseBody) {
                        converted.setCache(true)
                    }
                    converted
                } finally {
                    // Closing is skipped only when the target class equals Response2.
                    if (HostRecommCategory::class != Response2::class) {
                        ResponseCloser.close(value)
                    }
                }
                // If parse throws, the exception propagates after the close and nothing is emitted
                // for that response.
                collector.emit(result)
            }
        }
    }
}
