/*
 * Turns each item of an upstream flow into a network call or a mapped model and emits the result
 * downstream. The two request flows take either string keys or byte sources and produce Response2
 * values, which is the input type that ResponseMappingFlow decodes into UserGiftPreview;
 * ConvertedFlow maps values through mapResult instead. Each flow builds a fresh collector on every
 * collect, so the only state shared between collections is the repository passed in.
 */
package app.hero.decorate

// A repeat of the request/response flows beside it (RequestFlow.kt, ResultFlow.kt, ...) under an
// older RoomDecorateRepository header, kept out of the build.

import android.app.Application
import app.network.ByteSource
import app.network.DelegatingResponseBody
import app.network.QueryParams
import com.app.hero.model.BaseModel
import com.app.hero.repository.RemoteRepository
import http.Response2
import httputil.ResponseCloser
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Remote repository with the flows that send requests and map their responses.
 */
class RoomDecorateRepository(
    application: Application,
    apiService: DecorateApiService,
    defaultDispatcher: CoroutineDispatcher
) : RemoteRepository(application, apiService, defaultDispatcher) {

    /**
     * Flow adapter whose collector hands each upstream value to repository.mapResult and emits the
     * returned UserGiftPreview.
     */
    class ConvertedFlow(
        private val upstream: Flow<Any?>,
        private val repository: RemoteRepository
    ) : Flow<UserGiftPreview> {
        override suspend fun collect(collector: FlowCollector<UserGiftPreview>) {
            upstream.collect(ConvertedCollector(collector, repository))
        }
    }

    class ConvertedCollector(
        private val collector: FlowCollector<UserGiftPreview>,
        private val repository: RemoteRepository
    ) : FlowCollector<Any?> {
        // Map the upstream value and emit it
        override suspend fun emit(value: Any?) { collector.emit(repository.mapResult(value)) }
    }



    /**
     * Emits one Response2 per upstream string, which is used as the request key; the nullable
     * parameters decide which networkService call is made.
     */
    class RouteRequestFlow(
        private val upstream: Flow<String>,
        private val queryParams: QueryParams?,
        private val retries: Int?,
        private val repository: RemoteRepository,
        private val flag: Boolean?
    ) : Flow<Response2> {
        override suspend fun collect(collector: FlowCollector<Response2>) {
            upstream.collect(RouteRequestCollector(collector, queryParams, retries, repository, flag))
        }
    }

    class RouteRequestCollector(
        private val collector: FlowCollector<Response2>,
        private val queryParams: QueryParams?,
        private val retries: Int?,
        private val repository: RemoteRepository,
        private val flag: Boolean?
    ) : FlowCollector<String> {
        // Execute HTTP request and emit response
        override suspend fun emit(value: String) {
            // Branch order matters: with both queryParams and retries set, the retry fetch wins.
            // For example, queryParams set with retries null falls to the second branch, while
            // both null ends in deleteRequest.
            val response = if (queryParams != null && retries != null) {
                // flag == true maps a null flag to false.
                repository.networkService.fetchWithRetry(value, queryParams, retries, flag == true)
            } else if (queryParams != null) {
                // resolveMethod on the key chooses streaming over a plain get.
                if (repository.resolveMethod(value) == Method.STREAMING) repository.networkService.streaming(value, queryParams) else repository.networkService.get(value, queryParams)
            } else if (retries != null) {
                repository.networkService.deleteWithRetry(value, retries, flag == true)
            } else {
                repository.networkService.deleteRequest(value)
            }
            collector.emit(response)
        }
    }

    /**
     * Like RouteRequestFlow, but the upstream supplies request bodies and the URL is fixed for the
     * whole flow.
     */
    class RemoteRequestFlow(
        private val upstream: Flow<ByteSource>,
        private val encodeBody: Boolean,
        private val repository: RemoteRepository,
        private val url: String,
        private val retries: Int?,
        private val flag: Boolean?
    ) : Flow<Response2> {
        override suspend fun collect(collector: FlowCollector<Response2>) {
            upstream.collect(RemoteRequestCollector(collector, encodeBody, repository, url, retries, flag))
        }
    }

    class RemoteRequestCollector(
        private val collector: FlowCollector<Response2>,
        private val encodeBody: Boolean,
        private val repository: RemoteRepository,
        private val url: String,
        private val retries: Int?,
        private val flag: Boolean?
    ) : FlowCollector<ByteSource> {
        // Build request body and emit response
        override suspend fun emit(value: ByteSource) {
            // A QueryParams source is sent as a map only when encoding is off; with encodeBody
            // true, it goes through bodyBytes like any other source.
            val response = if (!encodeBody && value is QueryParams) {
                repository.networkService.putMap(url, value)
            } else {
                val bytes = repository.bodyBytes(value)
                // encodeBytes is applied to the raw bytes only when encodeBody is true.
                val body = if (encodeBody) repository.encodeBytes(bytes) else bytes
                if (retries == null) {
                    // Without retries, resolveMethod on the URL picks PUT or POST; with retries,
                    // the else branch always uses putBytesWithRetry, whatever the resolved method.
                    if (repository.resolveMethod(url) == Method.PUT) repository.networkService.putBytes(url, body) else repository.networkService.postBytes(url, body)
                } else {
                    repository.networkService.putBytesWithRetry(url, body, retries, flag == true)
                }
            }
            collector.emit(response)
        }
    }

    /**
     * Decodes each upstream response into UserGiftPreview using the given RequestConfig.
     */
    class ResponseMappingFlow(
        private val upstream: Flow<Response2>,
        private val repository: RemoteRepository,
        private val config: RequestConfig
    ) : Flow<UserGiftPreview> {
        override suspend fun collect(collector: FlowCollector<UserGiftPreview>) {
            upstream.collect(ResponseMappingCollector(collector, repository, config))
        }
    }

    /**
     * The response is decoded and the model is marked as cached when the response is a
     * DelegatingResponseBody. Because UserGiftPreview is not Response2, the finally block closes
     * the response quietly even if decoding throws. Emitting happens after the close, so
     * downstream code never receives an open body.
     */
    class ResponseMappingCollector(
        private val collector: FlowCollector<UserGiftPreview>,
        private val repository: RemoteRepository,
        private val config: RequestConfig
    ) : FlowCollector<Response2> {
        // Decode response, close the body, then emit
        override suspend fun emit(value: Response2) { val r = try { val r = repository.decodeResponse(value, config, UserGiftPreview::class.java); if (r is BaseModel && value is DelegatingResponseBody) r.setCache(true); r } finally { if (UserGiftPreview::class.java != Response2::class.java) ResponseCloser.closeQuietly(value) }; collector.emit(r) }
    }

}
