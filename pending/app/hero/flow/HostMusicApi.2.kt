/*
 * Builds room music requests as hand-written Flow and FlowCollector pairs: each Flow wraps a
 * source flow and, when collected, collects that source through a matching collector that
 * transforms every element and passes the result to the downstream collector. RequestFlow2 turns
 * URL strings into Response2 objects through the repository's service. The fetching flows parse
 * each Response2 into an ApiResponse or UrlResult and close it. The mapping flows run each element
 * through RemoteRepository.convert. The query classes are function objects that write room, song,
 * op and paging fields into a QueryParams.
 */
package app.hero.flow

// A repeat of HostMusicApi (HostMusicApi.kt): its request flows and query blocks in compiled form,
// kept out of the build.

import com.app.hero.model.ApiResponse
import com.app.hero.model.BaseModel
import com.app.hero.repository.RemoteRepository
import http.Response2
import httputil.ResponseCloser
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import app.network.DelegatingResponseBody
import app.network.QueryParams

/**
 * 房间音乐请求用到的 Flow 与查询参数。
 */
object HostMusicApi {
    /** 数据类 */
    data class UrlResult(private val url: String = ""): Serializable

    /**
     * 房间号、歌曲和操作的查询参数
     */
    internal class RoomSongOpQuery(
        private val roomId: Int,
        private val songId: String,
        private val op: Int
    ) : (QueryParams) -> Unit {
        /**
         * Writes roomId, songId and op into the given map in that order; being a (QueryParams) ->
         * Unit, an instance can be passed wherever a map-filling block is expected.
         */
        override fun invoke(queryMap: QueryParams) {
            queryMap.putParam("roomId", roomId)
            queryMap.putParam("songId", songId)
            queryMap.putParam("op", op)
        }
    }

    /**
     * 房间号和歌曲的查询参数
     */
    internal class RoomSongQuery(
        private val roomId: Int,
        private val songId: String
    ) : (QueryParams) -> Unit {
        /**
         * Same as RoomSongOpQuery without the op field.
         */
        override fun invoke(queryMap: QueryParams) {
            queryMap.putParam("roomId", roomId)
            queryMap.putParam("songId", songId)
        }
    }

    /**
     * 房间号和分页的查询参数
     */
    internal class RoomPageQuery(private val roomId: Int, private val page: Int, private val pageSize: Int): (QueryParams) -> Unit {
        /**
         * Page and pageSize go into the map unchecked, so zero or negative values are passed on as
         * given.
         */
        override fun invoke(queryMap: QueryParams) {
            queryMap.putParam("roomId", roomId)
            queryMap.putParam("page", page)
            queryMap.putParam("pageSize", pageSize)
        }
    }

    /**
     * 把上游的地址按参数发出请求，并发出响应
     */
    class RequestFlow2(
        private val upstream: Flow<String>,
        private val params: QueryParams?,
        private val retries: Int?,
        private val repository: RemoteRepository,
        private val refresh: Boolean?
    ): Flow<Response2>{

        /**
         * Nothing runs until this flow is collected; each URL from upstream is requested inside
         * that element's emit, so requests run one after another in upstream order.
         */
        override suspend fun collect(collector: FlowCollector<Response2>) {
            upstream.collect(RequestCollector(collector, params, retries, repository, refresh))
        }
    }

    /**
     * Parses each source element into an ApiResponse; the collector's cast needs every element to
     * be a Response2, or it throws ClassCastException.
     */
    class ModelFetchingFlow(
    private val source: Flow<Any?>,
    private val repository: RemoteRepository,
    private val config: RemoteRepository.RequestConfig
    ): Flow<ApiResponse> {
        override suspend fun collect(collector: FlowCollector<ApiResponse>) {
            source.collect(ModelFetchingCollector(collector, repository, config))
        }
    }

    /**
     * 解析响应，关闭响应后再发出结果
     */
    class ModelFetchingCollector<T>(
        private val downstream: FlowCollector<ApiResponse>,
        private val repository: RemoteRepository,
        private val config: RemoteRepository.RequestConfig
    ): FlowCollector<T>{
        override suspend fun emit(value: T) {
            val res = value as Response2
            val data = try {
                val parsed = RemoteRepository.parseResponse(repository, res, config, ApiResponse::class.java)
                // A parsed BaseModel is marked as cached only when the response is a
                // DelegatingResponseBody; other results pass through unmarked.
                if(parsed is BaseModel && res is DelegatingResponseBody){
                    parsed.setCache(true)
                }
                parsed
            }finally {
                // The close sits in finally, so the response is released after a successful parse
                // and also when parseResponse throws; in that case the exception propagates and
                // nothing is emitted.
                if (ApiResponse::class.java != Response2::class.java){
                    ResponseCloser.close(res)
                }
            }
            // Emitting after the close means downstream receives only the parsed object, not an
            // open response.
            downstream.emit(data)
        }
    }

    /**
     * Same pattern as ModelFetchingFlow, but each response is parsed into a UrlResult.
     */
    class FetchingFlow(
        private val source: Flow<Any?>,
        private val repository: RemoteRepository,
        private val config: RemoteRepository.RequestConfig
    ): Flow<UrlResult> {
        override suspend fun collect(collector: FlowCollector<UrlResult>) {
            source.collect(FetchingCollector(collector, repository, config))
        }
    }

    /**
     * 解析响应，关闭响应后再发出结果
     */
    class FetchingCollector<T>(
        private val downstream: FlowCollector<UrlResult>,
        private val repository: RemoteRepository,
        private val config: RemoteRepository.RequestConfig
    ): FlowCollector<T>{
        /**
         * Works like ModelFetchingCollector, with UrlResult as the parse target.
         */
        override suspend fun emit(value: T) {
            val res = value as Response2
            val data = try {
                val parsed = RemoteRepository.parseResponse(repository, res, config, UrlResult::class.java)
                if(parsed is BaseModel && res is DelegatingResponseBody){
                    parsed.setCache(true)
                }
                parsed
            }finally {
                if (UrlResult::class.java != Response2::class.java){
                    ResponseCloser.close(res)
                }
            }
            downstream.emit(data)
        }
    }

    /**
     * Each element goes through RemoteRepository.convert; nothing is parsed or closed here.
     */
    class MappingFlow(
        private val source: Flow<Any?>,
        private val repository: RemoteRepository
    ): Flow<UrlResult> {
        override suspend fun collect(collector: FlowCollector<UrlResult>) {
            source.collect(MappingCollector(collector, repository))
        }
    }

    class MappingCollector<T>(
        private val downstream: FlowCollector<UrlResult>,
        private val repository: RemoteRepository
    ): FlowCollector<T>{
        /**
         * No cast is made, so any element type reaches convert, and its result is emitted
         * unchanged.
         */
        override suspend fun emit(value: T) {
            val data =  RemoteRepository.convert(repository, value)
            downstream.emit(data)
        }
    }

    class RequestCollector<T>(
        private val downstream: FlowCollector<Response2>,
        private val params: QueryParams?,
        private val retries: Int?,
        private val repository: RemoteRepository,
        private val refresh: Boolean?
    ): FlowCollector<T> {

        /**
         * The branch depends on which of params and retries are set: with both, a retried fetch;
         * with params only, a streaming or get call; with retries only, a retried delete; with
         * neither, a plain delete.
         */
        override suspend fun emit(value: T) {
            val url = value as String
            val res = if (params != null && retries != null){
                // A null refresh counts as false.
                RemoteRepository.service(repository).fetchWithRetry(url, params, retries, refresh?:false)
            }else if(params != null){
                // 按地址对应的请求方式选择 streaming 或 get
                val func = if(RemoteRepository.methodFor(repository, url) == RemoteRepository.Method.streamingMethod){
                    // For example, with params set and retries null, a URL whose method is
                    // streamingMethod goes to streaming, and any other URL goes to get.
                    RemoteRepository.service(repository)::streaming
                }else{
                    RemoteRepository.service(repository)::get
                }
                func.invoke(url, params)
            }else if (retries != null){
                // With params null and retries 3, the URL is sent as deleteWithRetry(url, 3,
                // false) when refresh is null.
                RemoteRepository.service(repository).deleteWithRetry(url, retries, refresh?:false)
            } else{
                RemoteRepository.service(repository).deleteRequest(url)
            }
            // Exactly one response is emitted per URL, in the same order as the URLs.
            downstream.emit(res)
        }
    }

    /**
     * ApiResponse counterpart of MappingFlow, collecting through ModelMappingCollector.
     */
    class ModelMappingFlow(
        private val source: Flow<Any?>,
        private val repository: RemoteRepository
    ): Flow<ApiResponse> {
        override suspend fun collect(collector: FlowCollector<ApiResponse>) {
            source.collect(ModelMappingCollector(collector, repository))
        }
    }

    class ModelMappingCollector<T>(
        private val downstream: FlowCollector<ApiResponse>,
        private val repository: RemoteRepository
    ): FlowCollector<T>{
        override suspend fun emit(value: T) {
            val data =  RemoteRepository.convert(repository, value)
            downstream.emit(data)
        }
    }
}
