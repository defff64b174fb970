/*
 * Turns upstream paths or bodies into network responses, and responses into MusicList values, as
 * cold flows. RequestFlow and PostFlow choose a NetworkService call for each emitted path or body.
 * ProcessedFlow parses each Response2 into a MusicList. MappedFlow maps any value through the
 * repository. Each flow keeps only its constructor arguments and builds a new collector on every
 * collect call, so one collection shares no per-call state with another. QueryParamsBuilder
 * supplies the common query parameters as a block that a QueryParams map can be handed to.
 */
package app.hero.flow

// A repeat of HostMusicApi (HostMusicApi.kt): its request flows and query blocks in compiled form,
// kept out of the build.

import app.binding.AppRemoteRepository
import app.network.ByteSource
import app.network.DelegatingResponseBody
import app.network.NetworkService
import app.network.QueryParams
import com.app.hero.model.BaseModel
import com.app.hero.repository.RemoteRepository
import http.Response2
import httputil.ResponseCloser
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class HostMusicApi {

    class ProcessedFlow(
        private val upstream: Flow<Response2>,
        private val repository: RemoteRepository,
        private val requestConfig: RemoteRepository.RequestConfig,
    ) : Flow<HostMusicApi.MusicList> {

        override suspend fun collect(collector: FlowCollector<HostMusicApi.MusicList>) {
            // Wraps the downstream collector so each upstream response is parsed before it reaches
            // the downstream collector.
            val flowCollector = ProcessedCollector(collector, repository, requestConfig)
            upstream.collect(flowCollector)
        }
    }

    class ProcessedCollector(
        private val collector: FlowCollector<HostMusicApi.MusicList>,
        private val repository: RemoteRepository,
        private val requestConfig: RemoteRepository.RequestConfig
    ) : FlowCollector<Response2> {

        override suspend fun emit(value: Response2) {
            val response = value
            // The finally block runs whether parsing returns or throws. On a throw the response is
            // still closed, the exception propagates and nothing is emitted.
            val result = try {
                val parsed = RemoteRepository.parseResponse(
                    repository,
                    response,
                    requestConfig,
                    HostMusicApi.MusicList::class.java
                )
                // Only a BaseModel has the cache flag, and it is set only when the response came
                // through a DelegatingResponseBody.
                if (parsed is BaseModel && response is DelegatingResponseBody) {
                    parsed.setCache(true)
                }
                parsed
            } finally {
                // The raw response is released unless it is itself the requested result type
                if (HostMusicApi.MusicList::class.java != Response2::class.java) {
                    ResponseCloser.close(response)
                }
            }
            // Emission comes after the finally block, so downstream receives the result only once
            // the response has been closed.
            collector.emit(result)
        }
    }

    class MappedFlow(
        private val upstream: Flow<Any?>,
        private val repository: RemoteRepository,
    ) : Flow<HostMusicApi.MusicList> {

        override suspend fun collect(collector: FlowCollector<HostMusicApi.MusicList>) {
            val flowCollector = MappedCollector(collector, repository)
            upstream.collect(flowCollector)
        }
    }

    class MappedCollector(
        private val collector: FlowCollector<HostMusicApi.MusicList>,
        private val repository: RemoteRepository
    ) : FlowCollector<Any?> {

        override suspend fun emit(value: Any?) {
            // Each upstream value yields exactly one emission of whatever mapItems returns.
            val result = RemoteRepository.mapItems(repository, value)
            collector.emit(result)
        }
    }

    class MusicList {
    }

    /**
     * Implementing the function type lets an instance be passed wherever a QueryParams-configuring
     * block is expected. For example, userId 42, id "a" and roomId 7 add six entries: platform,
     * channel_id and client_version from AppRemoteRepository, then user_id=42, id=a and roomId=7.
     */
    class QueryParamsBuilder(
        private val userId: Long,
        private val id: String,
        private val roomId: Int
    ) : (QueryParams) -> Unit {

        fun addQueryParams(queryMap: QueryParams) {
            queryMap.putParam("platform", AppRemoteRepository.defaultLimit)
            queryMap.putParam("channel_id", AppRemoteRepository.defaultCode)
            queryMap.putParam("client_version", AppRemoteRepository.defaultLabel)
            queryMap.putParam("user_id", userId)
            queryMap.putParam("id", id)
            queryMap.putParam("roomId", roomId)
        }

        override fun invoke(queryMap: QueryParams) {
            addQueryParams(queryMap)
        }
    }

    class StreamingFunction(
        private val receiver: NetworkService
    ) : suspend (String, Map<String, Any?>) -> Response2 {

        /**
         * Binds a NetworkService so its streaming call can be passed around as a suspend function
         * value.
         */
        override suspend fun invoke(path: String, params: Map<String, Any?>): Response2 {
            return receiver.streaming(path, params)
        }
    }

    class GetFunction(
        private val receiver: NetworkService
    ) : suspend (String, Map<String, Any?>) -> Response2 {

        /**
         * Binds a NetworkService so its get call can be passed around as a suspend function value.
         */
        override suspend fun invoke(path: String, params: Map<String, Any?>): Response2 {
            return receiver.get(path, params)
        }
    }

    class RequestFlow(
        private val upstream: Flow<String>,
        private val params: QueryParams?,
        private val retries: Int?,
        private val repository: RemoteRepository,
        private val forceRefresh: Boolean?,
    ) : Flow<Response2> {

        override suspend fun collect(collector: FlowCollector<Response2>) {
            val flowCollector = RequestCollector(
                collector,
                params,
                retries,
                repository,
                forceRefresh
            )
            upstream.collect(flowCollector)
        }
    }

    class RequestCollector(
        private val collector: FlowCollector<Response2>,
        private val params: QueryParams?,
        private val retries: Int?,
        private val repository: RemoteRepository,
        private val forceRefresh: Boolean?
    ) : FlowCollector<String> {

        /**
         * Picks the call from which optional arguments are set. With params and retries it uses
         * fetchWithRetry. With params only it uses streaming or get, depending on the path's
         * method. With retries only it uses deleteWithRetry, and with neither it uses
         * deleteRequest. A null forceRefresh counts as false. Example: params set, retries null,
         * methodFor returns STREAMING, so streaming is used.
         */
        override suspend fun emit(value: String) {
            val receiver = RemoteRepository.networkService(repository)
            val response = if (params != null && retries != null) {
                receiver.fetchWithRetry(value, params, retries, forceRefresh == true)
            } else if (params != null) {
                // Streaming endpoints go through streaming, all others through get
                if (RemoteRepository.methodFor(
                        repository,
                        value
                    ) == RemoteRepository.Method.STREAMING
                ) {
                    // The QueryParams value is handed over as the plain map that streaming and get
                    // take.
                    StreamingFunction(receiver).invoke(value, params as Map<String, Any?>)
                } else {
                    GetFunction(receiver).invoke(value, params as Map<String, Any?>)
                }
            } else if (retries != null) {
                receiver.deleteWithRetry(value, retries, forceRefresh == true)
            } else {
                receiver.deleteRequest(value)
            }
            collector.emit(response)
        }
    }

    class PostFlow(
        private val upstream: Flow<ByteSource>,
        private val compressed: Boolean,
        private val repository: RemoteRepository,
        private val path: String,
        private val retries: Int?,
        private val forceRefresh: Boolean?,
    ) : Flow<Response2> {

        override suspend fun collect(collector: FlowCollector<Response2>) {
            val flowCollector = PostCollector(
                collector,
                compressed,
                repository,
                path,
                retries,
                forceRefresh
            )
            upstream.collect(flowCollector)
        }
    }

    class PostCollector(
        private val collector: FlowCollector<Response2>,
        private val compressed: Boolean,
        private val repository: RemoteRepository,
        private val path: String,
        private val retries: Int?,
        private val forceRefresh: Boolean?
    ) : FlowCollector<ByteSource> {

        /**
         * Only an uncompressed QueryParams value is sent as a map. Any other value, including a
         * QueryParams when compressed is true, is serialized and, if compressed, compressed before
         * being sent as bytes.
         */
        override suspend fun emit(value: ByteSource) {
            val receiver = RemoteRepository.networkService(repository)
            // Uncompressed query params are sent as a map, everything else as a serialized body
            val response = if (!compressed && value is QueryParams) {
                receiver.putMap(path, value as Map<String, Any?>)
            } else {
                var data = RemoteRepository.serialize(repository, value)
                if (compressed) {
                    data = RemoteRepository.compress(repository, data)
                }
                // Without retries, the method registered for the path decides between putBytes and
                // postBytes; any method other than PUT falls to postBytes.
                if (retries == null) {
                    if (RemoteRepository.methodFor(
                            repository,
                            path
                        ) == RemoteRepository.Method.PUT
                    ) {
                        receiver.putBytes(path, data)
                    } else {
                        receiver.postBytes(path, data)
                    }
                } else {
                    // With retries, the bytes always go through putBytesWithRetry, whatever
                    // methodFor reports for the path; a null forceRefresh counts as false.
                    receiver.putBytesWithRetry(path, data, retries, forceRefresh == true)
                }
            }
            collector.emit(response)
        }
    }
}
