/*
 * Turns a stream of endpoint strings into network responses and then into parsed MusicList or
 * UrlResult models, as flow stages that are chained together. ParamFlow picks a network call for
 * each string. DetailFlow and MappedFlow parse each Response2 through the repository. ListFlow and
 * RepoFlow pass each raw value to repository.toResult. Each stage is cold: it does nothing until
 * collect is called, and then it emits one item downstream for each upstream item that is handled
 * without an exception.
 */
package app.hero.flow

// A repeat of HostMusicApi (HostMusicApi.kt): its request flows and query blocks in compiled form,
// kept out of the build.

import com.app.hero.model.BaseModel
import com.app.hero.repository.RemoteRepository
import http.Response2
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import app.network.DelegatingResponseBody
import app.network.QueryParams
import util.ResponseCloser

class HostMusicApi : BaseModel(){
    class UrlResult : BaseModel()
    class MusicList : BaseModel()
    private class DetailFlow(
        private val upstream: Flow<Response2>,
        private val repository: RemoteRepository,
        private val typeInfo: RemoteRepository.RequestConfig
    ) : Flow<MusicList> {
        override suspend fun collect(collector: FlowCollector<MusicList>) {
            upstream.collect(object : FlowCollector<Response2> {
                override suspend fun emit(value: Response2) {
                    val result = try {
                        // The result is marked as cached only when it is a BaseModel and the
                        // response it came from is a DelegatingResponseBody; any other parsed
                        // result passes through unchanged.
                        repository.parseResponse(value, typeInfo, MusicList::class.java).also { parsed ->
                            if (parsed is BaseModel && value is DelegatingResponseBody) {
                                parsed.setCache(true)
                            }
                        }
                    } finally {
                        // The body is closed unless it is handed on as the result itself
                        if (MusicList::class.java != Response2::class.java) {
                            ResponseCloser.closeQuietly(value)
                        }
                    }
                    // The emit comes after the finally block, so the response is already closed
                    // when downstream receives the parsed result. If parseResponse throws, nothing
                    // is emitted and the exception reaches whoever collects this flow.
                    collector.emit(result)
                }
            })
        }
    }

    private class ListFlow(
        private val upstream: Flow<Any?>,
        private val repository: RemoteRepository
    ) : Flow<MusicList> {
        override suspend fun collect(collector: FlowCollector<MusicList>) {
            upstream.collect(object : FlowCollector<Any?> {
                override suspend fun emit(value: Any?) {
                    // No parsing or closing happens here; the value returned by toResult is
                    // emitted as it is.
                    collector.emit(repository.toResult(value))
                }
            })
        }
    }

    private class RepoFlow(
        private val upstream: Flow<Any?>,
        private val repository: RemoteRepository,

        ) : Flow<UrlResult> {
        override suspend fun collect(collector: FlowCollector<UrlResult>) {
            upstream.collect(object : FlowCollector<Any?> {
                override suspend fun emit(value: Any?) {
                    // Works like ListFlow, except that the value returned by toResult is emitted
                    // to a UrlResult collector.
                    collector.emit(repository.toResult(value))
                }
            })
        }
    }

    private class ParamFlow(
        private val upstream: Flow<String>,
        private val params: QueryParams?,
        private val maxRetries: Int?,
        private val repository: RemoteRepository,
        private val cache: Boolean?

        ) : Flow<Response2> {
        override suspend fun collect(collector: FlowCollector<Response2>) {
            upstream.collect(object : FlowCollector<String> {
                override suspend fun emit(value: String) {
                    collector.emit(
                        if (params != null && maxRetries != null) {
                            repository.networkService.fetchWithRetry(
                                endpoint = value,
                                params = params,
                                maxRetries = maxRetries,
                                cache = cache == true
                            )
                        } else if (params != null) {
                            // The function reference lets both HTTP styles share the single call
                            // below. For example, with params set and maxRetries null, a value
                            // that requestMethod reports as Streaming goes to streaming(value,
                            // params).
                            val function = if (repository.requestMethod(value) == RemoteRepository.Method.Streaming) {
                                repository.networkService::streaming
                            } else {
                                repository.networkService::get
                            }
                            function(value, params)
                        } else if (maxRetries != null) {
                            repository.networkService.deleteWithRetry(
                                url = value,
                                maxRetries = maxRetries,
                                cache = cache == true
                            )
                        } else {
                            // Reached only when both params and maxRetries are null, so the
                            // endpoint string is the only argument.
                            repository.networkService.deleteRequest(value)
                        }
                    )
                }
            })
        }
    }

    private class MappedFlow(
        private val upstream: Flow<Response2>,
        private val repository: RemoteRepository,
        private val typeInfo: RemoteRepository.RequestConfig
    ) : Flow<UrlResult> {
        override suspend fun collect(collector: FlowCollector<UrlResult>) {
            upstream.collect(object : FlowCollector<Response2> {

                override suspend fun emit(value: Response2) {
                    // Same parse-mark-close sequence as DetailFlow, but the target class is
                    // UrlResult.
                    val result = try {
                        repository.parseResponse(value, typeInfo, UrlResult::class.java).also { parsed ->
                            if (parsed is BaseModel && value is DelegatingResponseBody) {
                                parsed.setCache(true)
                            }
                        }
                    } finally {
                        // The body is closed unless it is handed on as the result itself
                        if (UrlResult::class.java != Response2::class.java) {
                            ResponseCloser.closeQuietly(value)
                        }
                    }
                    collector.emit(result)
                }
            })
        }
    }

}
