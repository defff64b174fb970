/*
 * Fetches and updates room decoration data (gift previews, user decorations, room background
 * lists, stage backgrounds) and returns each result as a Flow that runs on the background
 * dispatcher. Most calls build query params, resolve an endpoint URL and pass both to the
 * inherited getData or to getUrlData, which posts the params and parses the body. Stage
 * backgrounds take a longer path: a URL and version are read from PreferenceStore, the remote
 * config is fetched with a one-day cache, and the entries are indexed by id into SCCfg.
 * loadRoomDecorateBg then hands that config flow to FileCacheFlow.
 */
package app.hero.decorate

import app.binding.ResourceDownloader
import com.app.hero.model.ApiResponse
import com.app.hero.model.Labeled
import com.app.hero.model.UrlResolver
import com.app.hero.repository.RemoteRepository
import com.app.hero.ui.page.live.RoomStageBG
import dispatch.DispatcherProvider
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import app.net.ApiEndpoint
import app.binding.PreferenceStore
import app.network.DelegatingResponseBody
import app.network.NetworkService
import app.network.QueryParams
import com.app.hero.model.BaseModel
import okhttp3.ResponseBody
import kotlinx.coroutines.flow.first
import okhttp3.internal.closeQuietly
import app.net.UrlConfig
import app.network.DurationConverter
import app.network.buildQueryParams
import com.google.gson.annotations.SerializedName

/**
 * 房间装饰资源仓库。
 *
 * 负责礼物预览、用户装饰、舞台背景和房间背景的查询与更新。
 */
open class RoomDecorateRepository : ResourceDownloader() {

    /**
     * 舞台背景配置。
     *
     * 以 [prefix] 拼接每个 [RoomStageBG.url]。
     */
    data class SCCfg(
        private val prefix: String = "",
        private val scMap: Map<Int, RoomStageBG> = emptyMap(),
    ) {
        /**
         * Returns null when the id is absent. Otherwise it returns a copy whose url is resolved
         * against prefix, so the stored map entry keeps its relative url and each lookup resolves
         * it again.
         */
        fun findSCById(id: Int): RoomStageBG? {
            return scMap[id]?.let { cfg ->
                cfg.copy(url = UrlResolver.resolveUrl(prefix, cfg.url))
            }
        }
    }

    /**
     * Wire form of the stage config, with prefix under JSON key "a" and the background list under
     * "b"; buildSCConfigFlow turns it into SCCfg.
     */
    data class RemoteSCCfg(
        @SerializedName("a") val prefix: String = "",
        @SerializedName("b") val scs: List<RoomStageBG> = emptyList(),
    )

    /**
     * Maps id, url and alpha to the JSON keys "a", "b" and "c".
     */
    data class RoomDecorateBgWithId(
        @SerializedName("a") val id: Int = 0,
        @SerializedName("b") val url: String = "",
        @SerializedName("c") val alpha: Int = 0,
    )

    /** 按地址与版本号拉取远端舞台背景配置（缓存一天），并按 id 建立 [SCCfg] */
    private val buildSCConfigFlow: Flow<SCCfg>
        get() = flow<Pair<String, Int>> { emit(loadUrlPair()) }
            .flatMapLatest { pairData ->
                val (scUrl, version) = pairData
                // The stored version is the only query param, so version 3 sends a=3 to the URL
                // read from preferences.
                val params = buildQueryParams {
                    putParam("a", version)
                }
                // The response is cached for one day and is parsed unencrypted. In the map below,
                // backgrounds with id 0 or less are dropped, and toMap keeps the last entry when
                // two share an id.
                getData<RemoteSCCfg>(
                    scUrl,
                    params,
                    DurationConverter.instance.days(1L),
                    config = RemoteRepository.DataFormat.UNENCRYPTED,
                ).flowOn(DispatcherProvider.background())
            }
            .map { remote ->
                SCCfg(
                    prefix = remote.prefix,
                    scMap = remote.scs.mapNotNull { background ->
                        background.id.takeIf { it > 0 }?.let { id -> id to background }
                    }.toMap()
                )
            }

    /**
     * 查询礼物预览信息。
     */
    fun fetchGiftPreview(userId: Long, giftId: Int): Flow<UserGiftPreview> {
        val url: String = UrlConfig.resolveUrl(ApiEndpoint.GET_GIFT_PREVIEW)
        // The user id goes under key "k" and the gift id under "n".
        val params = buildQueryParams {
            putParam("k", userId)
            putParam("n", giftId)
        }
        // Goes through getUrlData, so the answer is checked with ensureComplete after parsing.
        return getUrlData<UserGiftPreview>(url, params, RemoteRepository.DataFormat.ENCRYPTED)
            .flowOn(DispatcherProvider.background())
    }

    /**
     * 查询房间已配置的装饰背景列表。
     */
    fun fetchRoomDecorateBgList(
        roomId: Int,
        userId: String,
    ): Flow<RoomDecorateBgList> {
        val url: String = UrlConfig.resolveApiUrl(ApiEndpoint.GET_ROOM_DECORATE_BG_LIST)
        // Room id goes under "a" and user id under "b"; updateRoomDecorateBg uses the opposite
        // order.
        val params = buildQueryParams {
            putParam("a", roomId)
            putParam("b", userId)
        }
        // No cache duration is passed here, unlike the stage config request.
        return getData<RoomDecorateBgList>(url, params, config = RemoteRepository.DataFormat.ENCRYPTED)
            .flowOn(DispatcherProvider.background())
    }

    /**
     * 查询用户装饰信息。
     */
    fun fetchUserDecorate(userId: Long): Flow<UserDecorate> {
        val url: String = UrlConfig.resolveApiUrl(ApiEndpoint.GET_USER_DECORATE)
        val params = buildQueryParams {
            // The user id is the only param, under key "a".
            putParam("a", userId)
        }
        return getData<UserDecorate>(url, params, config = RemoteRepository.DataFormat.ENCRYPTED)
            .flowOn(DispatcherProvider.background())
    }

    /**
     * 读取舞台背景配置并按 id 查找对应背景。
     * id 无效或加载出错时返回 null。
     */
    fun loadRoomDecorateBg(id: Int): Flow<RoomStageBG?> {
        // A non-positive id returns one null without reading preferences or touching the network.
        if (id <= 0) return flowOf(null)
        // Load or parse errors become a single null instead of failing the flow. The config is a
        // getter, so every call builds a new flow and reads the address and version again.
        // Stages of type 4 and 1 are downloaded and decrypted to the cache on the way.
        return FileCacheFlow(buildSCConfigFlow, id, this).catch { emit(null) }
    }

    /**
     * 保存房间装饰背景配置。
     */
    fun updateRoomDecorateBg(
        roomId: Int,
        userId: String,
        bgId: Int,
    ): Flow<ApiResponse> {
        val url: String = UrlConfig.resolveApiUrl(ApiEndpoint.UPDATE_ROOM_DECORATE_BG)
        // Keys differ from fetchRoomDecorateBgList: user id is "a", room id is "b" and the chosen
        // background is "c".
        val params = buildQueryParams {
            putParam("a", userId)
            putParam("b", roomId)
            putParam("c", bgId)
        }
        return getUrlData<ApiResponse>(url, params, RemoteRepository.DataFormat.ENCRYPTED)
            .flowOn(DispatcherProvider.background())
    }

    /**
     * 礼物预览响应，包含用户装饰信息和礼物详情。
     */
    /** Sends [params] as the request body to [url] and parses the answer into [T]. */
    private inline fun <reified T> getUrlData(
        url: String,
        params: QueryParams,
        config: RemoteRepository.DataFormat,
    ): Flow<T> = RequestFlow(flowOf(params), true, this, url, null, null)
        .map { body ->
            try {
                // The body is closed in finally whether parsing succeeds or throws. The parsed
                // value then passes through ensureComplete in the next map.
                parseResponse(body, config, T::class.java)
            } finally {
                body.closeQuietly()
            }
        }
        .map { it.ensureComplete() }

    /**
     * The user part is read from JSON key "us" and the gift part from "res"; either can be null
     * when the key is missing.
     */
    data class UserGiftPreview(
        @SerializedName("us") val userInfo: UserGiftPreviewUser? = null,
        @SerializedName("res") val giftInfo: UserGiftPreviewGift? = null
    ) : ApiResponse() {

        /** 将 [userInfo] 转为统一的 [HeadDressDecor]，无用户信息时返回 null */
        val userDecorateInfo: HeadDressDecor?
            get() = userInfo?.toDecorateInfo()
    }

    /**
     * 礼物预览中的用户信息片段，包含等级图标和头像框装饰。
     */
    data class UserGiftPreviewUser(
        @SerializedName("hd") override var decorData: String? = null,
        @SerializedName("hdt") override var decorType: Int? = null,
        @SerializedName("ac") var levelIcon: String = "",
        @SerializedName("aw") var levelIconW: Int = 0,
        @SerializedName("ah") var levelIconH: Int = 0
    ) : Labeled {

        /** 转为统一的 [HeadDressDecor]，无头像框数据时返回 null */
        fun toDecorateInfo(): HeadDressDecor? =
            decorData?.let { data -> HeadDressDecor(decorType, data) }
    }

    /**
     * 礼物预览中的礼物片段，包含礼物资源地址、动画和音效信息。
     */
    data class UserGiftPreviewGift(
        @SerializedName("gw") val giftWidth: Int? = null,
        @SerializedName("gh") val giftHeight: Int? = null,
        @SerializedName("gi") val giftAnimId: Int? = null,
        @SerializedName("bt") val giftBuyType: Int? = null,
        @SerializedName("gn") val giftName: String? = null,
        @SerializedName("gp") val giftUrl: String? = null,
        @SerializedName("gt") val giftAnimType: Int? = null,
        @SerializedName("gu") val giftAnimDataUrl: String? = null,
        @SerializedName("gv") val giftAnimVersion: Int? = null,
        @SerializedName("ga") val giftSoundUrl: String = "",
        @SerializedName("gav") val giftSoundVersion: Int = 0
    )

    /**
     * Takes the single pair that loadScUrlPair emits.
     */
    private suspend fun loadUrlPair(): Pair<String, Int> = loadScUrlPair().first()

    private fun loadScUrlPair(): Flow<Pair<String, Int>> = flow {
        /**
         * first() reads the current stored value once. An unset key yields the default, so the
         * host is empty and the version is 0.
         */
        val urlHost = PreferenceStore.observe(key = "key_sc_url", defaultValue = "").first()
        val version = PreferenceStore.observe(key = "key_ktv_sc_version", defaultValue = 0).first()
        /**
         * The named arguments are written in swapped order but still build Pair(urlHost, version),
         * which loadUrlPair destructures as (url, version).
         */
        emit(Pair(second = version, first = urlHost))
    }

    /**
     * Puts the string under "a" and the number under "b".
     */
    private fun scQuery(a: String, b: Int) = buildQueryParams {
        putParam("a", a)
        putParam("b", b)
    }

    private fun versionQuery(version: Int) = buildQueryParams {
        // Unlike the other builders, this one uses the literal key "version".
        putParam("version", version)
    }

    /**
     * Returns a reference bound to the given service: fetchMap when streaming is true, postMap
     * otherwise.
     */
    private fun requestOf(service: NetworkService, streaming: Boolean) =
        if (streaming) service::fetchMap else service::postMap

    /**
     * Unlike buildSCConfigFlow, this keeps ids of 0 or less. Prefixes are not applied here;
     * findSCById applies them on lookup.
     */
    private val Flow<RemoteSCCfg>.readDataStore: Flow<SCCfg> get() = map {
        // If two entries share an id, associateBy keeps only the last one.
        SCCfg(prefix = it.prefix, scMap = it.scs.associateBy { it.id })
    }

    private fun Flow<ResponseBody>.fetchAndMark(
        repository: RemoteRepository,
        requestConfig: RemoteRepository.DataFormat,
    ): Flow<RoomDecorateBgList> {
        // Each emitted body is parsed into RoomDecorateBgList with the given format.
        return map { body ->
            val result: Any = try {
                repository.parseResponse(body, requestConfig, RoomDecorateBgList::class.java).also {
                    // The result is marked as cached only when it is a BaseModel and the body came
                    // wrapped in a DelegatingResponseBody.
                    if (it is BaseModel && body is DelegatingResponseBody) it.setCache(true)
                }
            } finally {
                // The body is left open only when it is itself the requested result type
                if ((RoomDecorateBgList::class.java as Class<*>) != ResponseBody::class.java) {
                    // RoomDecorateBgList is not ResponseBody, so this branch always runs and the
                    // body is always closed here.
                    body.closeQuietly()
                }
            }
            // The cast throws if parseResponse returned some other type.
            result as RoomDecorateBgList
        }
    }

    private fun Flow<Any?>.convert(repository: RemoteRepository): Flow<RoomDecorateBgList> {
        // ensureComplete is called in the repository's scope, and its result is cast to
        // RoomDecorateBgList.
        return map { with(repository) { it.ensureComplete() } as RoomDecorateBgList }
    }

    // --- Query param builder ---
    class GiftQueryBuilder(private val userId: Long, private val giftId: Int) : (QueryParams) -> Unit {
        override fun invoke(queryMap: QueryParams) {
            // Lets an instance be passed wherever a (QueryParams) -> Unit builder block is
            // expected.
            addQueryParams(queryMap)
        }

        fun addQueryParams(queryMap: QueryParams) {
            // Writes the keys "user_id" and "giftId", not the "k" and "n" keys that
            // fetchGiftPreview sends.
            queryMap.putParam("user_id", userId)
            queryMap.putParam("giftId", giftId)
        }
    }
}
