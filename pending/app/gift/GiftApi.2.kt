/*
 * Adapts cold flows between request bodies, network calls and decoded gift models. RequestFlow2
 * turns each ByteSource into one call through the repository's network service and emits the raw
 * Response2. FetchFlow and DetailFlow2 decode each Response2 into LiveGiftList or GiveGiftResult,
 * mark results served from the cache, and close the response. UserFlow and QueryFlow pass each
 * value through convertValue. Nothing runs until collect is called, each upstream item gives one
 * downstream emission in order, and the types fit a chain from RequestFlow2 into FetchFlow or
 * DetailFlow2.
 */
package app.gift

// A repeat of GiftApi's request/response flows (RequestFlow, ResponseFlow, ResultFlow in GiftApi.kt),
// kept out of the build.

import app.binding.AppRemoteRepository
import com.app.hero.model.BaseModel
import com.app.hero.repository.RemoteRepository
import app.crypto.toIntOrZero
import http.Response2
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import app.network.ByteSink
import app.network.ByteSource
import app.network.DelegatingResponseBody
import app.network.QueryParams
import util.ResponseCloser

class GiftApi {

    /**
     * Emits convertValue's result for every upstream value with no filtering, and takes that
     * result as a GiveGiftResult.
     */
    class UserFlow(
        private val source: Flow<Any?>,
        private val remoteRepository: RemoteRepository
    ) : Flow<GiveGiftResult> {
        override suspend fun collect(collector: FlowCollector<GiveGiftResult>) {
            source.collect(object : FlowCollector<Any?> {
                override suspend fun emit(value: Any?) {
                    collector.emit(RemoteRepository.convertValue(remoteRepository, value))
                }
            })
        }
    }

    /**
     * Decodes each response body as LiveGiftList in the given dataFormat and releases the response
     * before anything is emitted.
     */
    class FetchFlow(
        private val source: Flow<Response2>,
        private val remoteRepository: RemoteRepository,
        private val dataFormat: RemoteRepository.DataFormat
    ) : Flow<LiveGiftList> {
        override suspend fun collect(collector: FlowCollector<LiveGiftList>) {
            source.collect(object : FlowCollector<Response2> {
                override suspend fun emit(value: Response2) {
                    var result: Any? = null
                    try {
                        result = RemoteRepository.decodeResponse(
                            remoteRepository,
                            value,
                            dataFormat,
                            LiveGiftList::class.java
                        )
                        // Responses served from the cache mark the decoded model as cached
                        if (result is BaseModel && value is DelegatingResponseBody) {
                            // Only BaseModel results can carry the flag; other decoded types are
                            // emitted without it.
                            result.setCache(true)
                        }
                    } finally {
                        // LiveGiftList is never Response2, so this test always holds and every
                        // response is closed, even when decodeResponse throws; in that case the
                        // exception leaves collect and nothing is emitted.
                        if (LiveGiftList::class.java != Response2::class.java) {
                            ResponseCloser.close(value)
                        }
                    }
                    // The cast lets the untyped result be emitted without a checked cast to
                    // LiveGiftList.
                    @Suppress("UNCHECKED_CAST")
                    (collector as FlowCollector<Any?>).emit(result)
                }
            })
        }
    }

    /**
     * Same mapping as UserFlow, but the result is typed as LiveGiftList.
     */
    class QueryFlow(
        private val source: Flow<Any?>,
        private val remoteRepository: RemoteRepository
    ) : Flow<LiveGiftList> {
        override suspend fun collect(collector: FlowCollector<LiveGiftList>) {
            source.collect(object : FlowCollector<Any?> {
                override suspend fun emit(value: Any?) {
                    collector.emit(RemoteRepository.convertValue(remoteRepository, value))
                }
            })
        }
    }

    /**
     * Sends each ByteSource to host. compress runs compressBody on the encoded bytes, extra
     * selects the retrying call, and args sets that call's cache flag.
     */
    class RequestFlow2(
        private val source: Flow<ByteSource>,
        private val compress: Boolean,
        private val remoteRepository: RemoteRepository,
        private val host: String,
        private val extra: Int?,
        private val args: Boolean?
    ) : Flow<Response2> {
        override suspend fun collect(collector: FlowCollector<Response2>) {
            source.collect(object : FlowCollector<ByteSource> {
                override suspend fun emit(value: ByteSource) {
                    var result: Any? = null
                    // Uncompressed query maps are sent as-is, everything else is encoded to bytes
                    if (!compress && value is QueryParams) {
                        // This path skips encodeBody and compressBody, so the map is handed
                        // directly to putMap.
                        result = RemoteRepository.networkService(
                            remoteRepository
                        ).putMap(host, value)
                    } else {
                        val encodedData =
                            RemoteRepository.encodeBody(remoteRepository, value)
                        // Compression runs on the encoded bytes, never on the raw source.
                        val payload = if (compress) {
                            RemoteRepository.compressBody(remoteRepository, encodedData)
                        } else {
                            encodedData
                        }
                        val service = RemoteRepository.networkService(remoteRepository)
                        if (extra == null) {
                            // Without extra, the method resolved for host decides between putBytes
                            // and postBytes.
                            result =
                                if (RemoteRepository.resolveMethod(remoteRepository, host)
                                    == RemoteRepository.Method.Companion.post
                                ) service.putBytes(host, payload) else service.postBytes(
                                    host,
                                    payload
                                )
                        } else {
                            // Null args counts as false: args = null gives useCache = false, and
                            // only args = true gives true.
                            val useCache = true == args
                            // extra is known to be non-null here, so it is passed as a plain Int.
                            result = service.putBytesWithRetry(host, payload, extra, useCache)
                        }
                    }
                    @Suppress("UNCHECKED_CAST")
                    (collector as FlowCollector<Any?>).emit(result)
                }
            })
        }
    }

    /**
     * Works like FetchFlow but decodes to GiveGiftResult.
     */
    class DetailFlow2(
        private val source: Flow<Response2>,
        private val remoteRepository: RemoteRepository,
        private val dataFormat: RemoteRepository.DataFormat
    ) : Flow<GiveGiftResult> {
        override suspend fun collect(collector: FlowCollector<GiveGiftResult>) {
            source.collect(object : FlowCollector<Response2> {
                override suspend fun emit(value: Response2) {
                    var result: Any? = null
                    try {
                        result = RemoteRepository.decodeResponse(
                            remoteRepository,
                            value,
                            dataFormat,
                            GiveGiftResult::class.java
                        )
                        // Responses served from the cache mark the decoded model as cached
                        if (result is BaseModel && value is DelegatingResponseBody) {
                            result.setCache(true)
                        }
                    } finally {
                        // As in FetchFlow, this test always holds, so the response is closed
                        // whether decoding succeeds or throws.
                        if (GiveGiftResult::class.java != Response2::class.java) {
                            ResponseCloser.close(value)
                        }
                    }
                    @Suppress("UNCHECKED_CAST")
                    (collector as FlowCollector<Any?>).emit(result)
                }
            })
        }
    }
}
