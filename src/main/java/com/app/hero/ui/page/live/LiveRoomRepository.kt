/*
 * Builds live-room network requests and turns their responses into flows or Results. Each public
 * method resolves an endpoint, packs user and room ids into QueryParams, and hands them to
 * requestModel or postModel, which forward to getData with a DataFormat. The resulting flow is
 * moved onto the IO dispatcher with flowOn. Suspend callers take the first emission and wrap it,
 * or a caught exception, in a Result. Nested Flow and FlowCollector classes spell out the same
 * pipeline step by step: urls become ResponseBody values, and each body is parsed into a model and
 * closed.
 */
package com.app.hero.ui.page.live

import app.hero.decorate.RoomDecorateRepository
import app.net.UrlConfig
import app.network.DelegatingResponseBody
import app.network.DurationConverter
import app.network.NetworkLogger
import app.network.QueryParams
import com.app.hero.model.ApiResponse
import com.app.hero.model.BaseModel
import com.app.hero.model.toResultWithRetry
import com.app.hero.repository.RemoteRepository
import dispatch.DispatcherProvider
import okhttp3.ResponseBody
import okhttp3.internal.closeQuietly
import com.google.gson.annotations.SerializedName
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.transform
import app.net.ApiEndpoint
import com.app.hero.repository.RemoteRepository.DataFormat
import app.network.buildQueryParams

/**
 * 直播间仓库
 */
class LiveRoomRepository : RoomDecorateRepository() {

/**
 * Adapts a RemoteLevelCfg collector to a downstream LevelConfig collector, emitting one
 * LevelConfig for each value it receives; getUserLevelInfo wraps the transform's own collector in
 * one.
 */
internal class SummaryCollector(
    private val collector: FlowCollector<LevelConfig>
) : FlowCollector<RemoteLevelCfg> {

    override suspend fun emit(value: RemoteLevelCfg) {
        // cfg is keyed by LevelInfo.level through associateBy, and when two entries share a level
        // the later one wins. A list with levels 1, 2, 2 therefore yields a map with two keys,
        // where key 2 holds the last entry. An empty list gives an empty map, and code and message
        // are copied across unchanged.
        collector.emit(
            LevelConfig(
                code = value.code,
                message = value.message,
                cfg = value.list.associateBy { it.level },
            )
        )
    }
}

   /**
    * Turns each url from the upstream flow into one network request and emits the raw
    * ResponseBody. RequestCollector chooses the kind of request for each url from which of params
    * and retries are set.
    */
   private class LiveStreamFlow(
        private val flow: Flow<String>,
        private val params: QueryParams?,
        private val retries: Int?,
        private val repository: RemoteRepository,
        private val flag: Boolean?,
    ) : Flow<ResponseBody> {
        /**
         * The flow is cold, so no request is made until something collects it, and each url is
         * handled inside the upstream's collect as it arrives.
         */
        override suspend fun collect(collector: FlowCollector<ResponseBody>) {
            flow.collect(RequestCollector(collector, params, retries, repository, flag))
        }

        class RequestCollector(
            private val collector: FlowCollector<ResponseBody>,
            private val params: QueryParams?,
            private val retries: Int?,
            private val repository: RemoteRepository,
            private val flag: Boolean?
        ) : FlowCollector<String> {
            override suspend fun emit(value: String) {
                val url = value
                // Branches are checked in order. Params with retries use fetchWithRetry. Params
                // alone depend on resolveMethod: a Streaming url uses fetchMap and any other uses
                // postMap. Retries alone use deleteWithRetry, and neither uses deleteRequest. A
                // null flag counts as false, so params set, retries = 3 and flag = null call
                // fetchWithRetry(url, params, 3, false).
                val result: ResponseBody = when {
                    params != null && retries != null ->
                        repository.client.fetchWithRetry(url, params, retries, flag ?: false)
                    // Urls using the default method are streamed, the rest are plain gets
                    params != null ->
                        if (repository.resolveMethod(url) == RemoteRepository.Method.Streaming)
                            repository.client.fetchMap(url, params)
                        else
                            repository.client.postMap(url, params)
                    retries != null ->
                        repository.client.deleteWithRetry(url, retries, flag ?: false)
                    else ->
                        repository.client.deleteRequest(url)
                }
                // The body is passed on unread and unclosed; whoever collects it, such as
                // DetailCollector or ItemCollector, must close it.
                collector.emit(result)
            }
        }
    }

    /**
     * Passes every upstream value through the repository's ensureComplete extension and casts the
     * result to RemoteLevelCfg before emitting it.
     */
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
                // with(repository) brings the repository into scope so its member extension
                // ensureComplete can be called. The cast throws, ending collection, if the result
                // is null or of any other type.
                collector.emit(with(repository) { value.ensureComplete() } as RemoteLevelCfg)
            }
        }
    }

    /**
     * Parses each ResponseBody from the upstream into a RemoteLevelCfg using the given DataFormat.
     */
    private class DetailFlow(
        private val flow: Flow<ResponseBody>,
        private val repository: RemoteRepository,
        private val format: RemoteRepository.DataFormat
    ) : Flow<RemoteLevelCfg> {
        override suspend fun collect(collector: FlowCollector<RemoteLevelCfg>) {
            // Every response is parsed and then closed by DetailCollector, so downstream never
            // receives a ResponseBody.
            flow.collect(DetailCollector(collector, repository, format))
        }

        class DetailCollector(
            private val collector: FlowCollector<RemoteLevelCfg>,
            private val repository: RemoteRepository,
            private val format: RemoteRepository.DataFormat
        ) : FlowCollector<ResponseBody> {
            override suspend fun emit(value: ResponseBody) {
                collector.emit(
                    try {
                        // A parsed BaseModel is marked as cached only when the body is a
                        // DelegatingResponseBody; any other body leaves the cache flag untouched.
                        repository.parseResponse(value, format, RemoteLevelCfg::class.java).also {
                            if (it is BaseModel && value is DelegatingResponseBody) {
                                it.setCache(true)
                            }
                        }
                    } finally {
                        // The try/finally is the argument of emit, so the body is closed before
                        // the parsed value reaches downstream. It is also closed when
                        // parseResponse throws, and in that case the exception goes to the
                        // collector instead of a value.
                        if (RemoteLevelCfg::class.java != ResponseBody::class.java) {
                            value.closeQuietly()
                        }
                    }
                )
            }
        }
    }

    /**
     * Uses the same request selection as LiveStreamFlow: each url becomes one ResponseBody through
     * fetchWithRetry, fetchMap, postMap, deleteWithRetry or deleteRequest, depending on params,
     * retries and resolveMethod.
     */
    private class PageFlow(
        private val flow: Flow<String>,
        private val params: QueryParams?,
        private val retries: Int?,
        private val repository: RemoteRepository,
        private val flag: Boolean?,
    ) : Flow<ResponseBody> {
        override suspend fun collect(collector: FlowCollector<ResponseBody>) {
            flow.collect(PageCollector(collector, params, retries, repository, flag))
        }

        class PageCollector(
            private val collector: FlowCollector<ResponseBody>,
            private val params: QueryParams?,
            private val retries: Int?,
            private val repository: RemoteRepository,
            private val flag: Boolean?
        ) : FlowCollector<String> {
            override suspend fun emit(value: String) {
                val url = value
                // flag matters only in the two retry branches, where a null value is passed as
                // false.
                val result: ResponseBody = when {
                    params != null && retries != null ->
                        repository.client.fetchWithRetry(url, params, retries, flag ?: false)
                    // Urls using the default method are streamed, the rest are plain gets
                    params != null ->
                        if (repository.resolveMethod(url) == RemoteRepository.Method.Streaming)
                            repository.client.fetchMap(url, params)
                        else
                            repository.client.postMap(url, params)
                    retries != null ->
                        repository.client.deleteWithRetry(url, retries, flag ?: false)
                    else ->
                        repository.client.deleteRequest(url)
                }
                collector.emit(result)
            }
        }
    }

    /**
     * Counterpart of DetailFlow for EnterRoomResult. Each body is parsed with the given
     * DataFormat, flagged as cached when it came through a DelegatingResponseBody, and closed
     * before the result is emitted.
     */
    private class ItemFlow(
        private val flow: Flow<ResponseBody>,
        private val repository: RemoteRepository,
        private val format: RemoteRepository.DataFormat
    ) : Flow<EnterRoomResult> {
        override suspend fun collect(collector: FlowCollector<EnterRoomResult>) {
            // Every response is parsed and then closed by ItemCollector, so downstream never
            // receives a ResponseBody.
            flow.collect(ItemCollector(collector, repository, format))
        }

        class ItemCollector(
            private val collector: FlowCollector<EnterRoomResult>,
            private val repository: RemoteRepository,
            private val format: RemoteRepository.DataFormat
        ) : FlowCollector<ResponseBody> {
            override suspend fun emit(value: ResponseBody) {
                collector.emit(
                    try {
                        repository.parseResponse(value, format, EnterRoomResult::class.java).also {
                            if (it is BaseModel && value is DelegatingResponseBody) {
                                it.setCache(true)
                            }
                        }
                    } finally {
                        // Because closing happens in finally, a parse failure still releases the
                        // body before the exception reaches the collector.
                        if (EnterRoomResult::class.java != ResponseBody::class.java) {
                            value.closeQuietly()
                        }
                    }
                )
            }
        }
    }

    /**
     * The server sends the level list under the JSON key "a". The code and message fields that
     * SummaryCollector reads are inherited from ApiResponse.
     */
    internal data class RemoteLevelCfg(
        @SerializedName("a")
        val list: List<LevelInfo> = emptyList()
    ) : ApiResponse()

    /**
     * Response model for getCurrentUserBlacklist; blackUser holds the list as one string.
     */
    data class BlackUserIdList(
        val blackUser: String = ""
    ) : ApiResponse()

    /**
     * Forwards to getData with T as the reified model type. cacheTime and forceNetwork are passed
     * through as given and are null when the caller leaves them out.
     */
    private inline fun <reified T> requestModel(
        url: String,
        params: QueryParams?,
        config: DataFormat,
        cacheTime: Int? = null,
        forceNetwork: Boolean? = null,
    ): Flow<T> = getData(url, params, cacheTime, forceNetwork, config)

    /**
     * responseIsEncrypted = true forces DataFormat.ENCRYPTED whatever config is, and false keeps
     * config. No cacheTime or forceNetwork is passed, so getData's default values apply for those.
     */
    private inline fun <reified T> postModel(
        url: String,
        params: QueryParams?,
        config: DataFormat,
        responseIsEncrypted: Boolean,
    ): Flow<T> = getData(url, params, config = if (responseIsEncrypted) DataFormat.ENCRYPTED else config)

    private fun <T> toResult(value: T): Result<T> = value.asResult()

    suspend fun getRoomInfo(roomId: Int, userId: String?): Result<LiveInfo> {
        val url = UrlConfig.resolveApiUrl(ApiEndpoint.GET_ROOM_INFO)
        val params = buildQueryParams {
            // A null userId is sent as an empty string.
            putParam(UrlConfig.PARAM_USER_ID, userId.orEmpty())
            putParam(UrlConfig.PARAM_ROOM_ID, roomId)
        }
        /**
         * Any exception from building or collecting the flow is logged with the url and turned
         * into a failure. This includes first() throwing NoSuchElementException when the flow
         * completes empty. toResultWithRetry(url) is then applied to the success and the failure
         * alike.
         */
        return try {
            toResult(
                requestModel<LiveInfo>(url, params, DataFormat.AUTO)
                    .flowOn(DispatcherProvider.io())
                    .first()
            )
        } catch (e: Exception) {
            NetworkLogger.logError(e, "get $url")
            Result.failure(e)
        }.toResultWithRetry(url)
    }

    fun getUserLevelInfo(userId: String, forceNetwork: Boolean): Flow<LevelConfig> {
        val url = UrlConfig.resolveApiUrl(ApiEndpoint.GET_USER_LEVEL_INFO)
        val params = buildQueryParams {
            putParam(UrlConfig.PARAM_USER_ID, userId)
        }
        // cacheTime is one day as DurationConverter counts it, and forceNetwork is passed to
        // getData unchanged.
        return requestModel<RemoteLevelCfg>(
            url,
            params,
            DataFormat.UNENCRYPTED,
            cacheTime = DurationConverter.instance.days(1),
            forceNetwork = forceNetwork
        ).flowOn(DispatcherProvider.io()).transform {
            // Wrapping the transform's collector in SummaryCollector emits exactly one LevelConfig
            // per RemoteLevelCfg. The transform sits after flowOn, so this mapping runs in the
            // collector's context, not on IO.
            SummaryCollector(this).emit(it)
        }
    }

    fun acceptLiveAgreement(userId: String, version: String?): Flow<ApiResponse> {
        // This call resolves through resolveUrl rather than resolveApiUrl. A null version is sent
        // as an empty string.
        val url = UrlConfig.resolveUrl(ApiEndpoint.ACCEPT_LIVE_AGREEMENT)
        val params = buildQueryParams {
            putParam(UrlConfig.PARAM_USER_ID, userId)
            putParam(UrlConfig.PARAM_VERSION, version.orEmpty())
        }
        return requestModel<ApiResponse>(url, params, DataFormat.UNENCRYPTED).flowOn(DispatcherProvider.io())
    }

    suspend fun saveRoomEnterHistory(userId: String?, roomId: Int): Result<ApiResponse> {
        val url = UrlConfig.resolveApiUrl(ApiEndpoint.SAVE_ROOM_ENTER_HISTORY)
        val params = buildQueryParams {
            putParam(UrlConfig.PARAM_USER_ID, userId.orEmpty())
            putParam(UrlConfig.PARAM_ROOM_ID, roomId)
        }
        // Failures are logged and returned as Result.failure, but no toResultWithRetry step
        // follows, unlike getRoomInfo.
        return try {
            toResult(
                postModel<ApiResponse>(url, params, DataFormat.UNENCRYPTED, responseIsEncrypted = false)
                    .flowOn(DispatcherProvider.io())
                    .first()
            )
        } catch (e: Exception) {
            NetworkLogger.logError(e, "post $url")
            Result.failure(e)
        }
    }

    fun enterRoom(userId: String, roomId: Int): Flow<EnterRoomResult> {
        val url = UrlConfig.resolveApiUrl(ApiEndpoint.ENTER_ROOM)
        val params = buildQueryParams {
            putParam(UrlConfig.PARAM_USER_ID, userId)
            putParam(UrlConfig.PARAM_ROOM_ID, roomId)
        }
        return requestModel<EnterRoomResult>(url, params, DataFormat.UNENCRYPTED).flowOn(DispatcherProvider.io())
    }

    fun getCurrentUserBlacklist(userId: String): Flow<BlackUserIdList> {
        val url = UrlConfig.resolveUrl(ApiEndpoint.GET_CURRENT_USER_BLACKLIST)
        val params = buildQueryParams {
            putParam(UrlConfig.PARAM_USER_ID, userId)
        }
        return requestModel<BlackUserIdList>(url, params, DataFormat.AUTO).flowOn(DispatcherProvider.io())
    }

    suspend fun getPublicIp(): String {
        // Each service gets its own flow whose answer is trimmed, and catch turns a failure into
        // an empty string so one broken service cannot fail the merge. merge collects all the
        // flows concurrently, and firstOrNull stops at the first non-empty text and cancels the
        // rest. If one service fails and the other returns an address, the address is returned. If
        // every service fails or answers blank, the result is an empty string.
        val urls = arrayOf(
            "http://checkip.amazonaws.com",
            "https://ipinfo.io/ip"
        )
        // Query all services at once and take the first non-empty answer
        return urls.map { url ->
            requestModel<String>(url, null, DataFormat.UNENCRYPTED).flowOn(DispatcherProvider.io())
                .map { it.trim() }.catch { emit("") }
        }.merge().firstOrNull { it.isNotEmpty() } ?: ""
    }

    fun getKtvRoomAdPoint(roomId: Int, userId: String): Flow<RoomADPointInfo> {
        val url = UrlConfig.resolveApiUrl(ApiEndpoint.KTV_ROOM_AD_POINT)
        val params = buildQueryParams {
            putParam(UrlConfig.PARAM_ROOM_ID, roomId)
            putParam(UrlConfig.PARAM_USER_ID, userId)
        }
        // Both the request format and responseIsEncrypted select ENCRYPTED, so this response is
        // always read as encrypted.
        return postModel<RoomADPointInfo>(url, params, DataFormat.ENCRYPTED, responseIsEncrypted = true)
            .flowOn(DispatcherProvider.io())
    }
}
