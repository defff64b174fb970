/*
 * Builds the app's gift-related server calls and downloads gift artwork. Each public request
 * method resolves an endpoint url and encodes its arguments either as positional binary query data
 * or as named query parameters. It then wraps them in a chain of cold flows: RequestFlow or
 * QueryFlow sends through the repository's client, ResponseFlow parses and closes the body, and
 * ResultFlow re-emits the result, with flowOn moving all of that onto the io dispatcher. Nothing
 * is sent until the returned flow is collected, and each new collection sends the request again.
 */
package app.gift

import app.binding.ResourceDownloader
import app.util2.DataCacheUtil
import com.app.hero.model.BaseModel
import com.app.hero.model.VersionedSource
import com.app.hero.repository.RemoteRepository
import com.app.hero.ui.page.live.LiveRoomMapper
import com.app.hero.ui.page.live.utils.LiveGift
import app.binding.AppRemoteRepository
import app.crypto.AppConfig
import app.crypto.toIntOrZero
import dispatch.DispatcherProvider
import app.download3.DownloadParam
import app.download3.isIdle
import okhttp3.ResponseBody
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.flowOn
import app.net.ApiEndpoint
import app.net.UrlConfig
import app.network.ByteSink
import app.gift2.UserEnjoyInfo
import app.network.DelegatingResponseBody
import app.network.QueryParams
import app.network.ByteSource
import app.network.buildQueryData
import app.network.buildQueryParams
import okhttp3.internal.closeQuietly

/**
 * The class acts as its own RemoteRepository: every request method passes this@GiftApi into the
 * flows, so client, process, resolveMethod and parseResponse all come from this instance or its
 * supertype.
 */
open class GiftApi : ResourceDownloader() {

    /**
     * Writes [data] (as text, or as a number when [asInt] is set);
     * writes 0 instead when [data] is empty or [predicate] holds.
     */
    private fun ByteSink.addQuerySafely(
        data: String?,
        predicate: () -> Boolean = { false },
        asInt: Boolean = false
    ) {
        // Both callers in this file pass only data, so predicate stays false and asInt stays off.
        // A null or empty string then becomes setLength(0) rather than nothing, which keeps every
        // later positional field in its slot.
        if (!predicate() && !data.isNullOrEmpty()) {
            if (asInt) {
                setLength(data.toIntOrZero())
            } else {
                writeString(data)
            }
        } else {
            setLength(0)
        }
    }

    /**
     * 赠送用户礼物
     *
     * 已加密
     */
    fun giveUserGift(
        roomId: Int,
        roomUserCount: Int,
        userId: String,
        recUserId: String,
        giftId: Int,
        source: Int,
        giftCount: Int,
        songType: Int,
        songIId: Int,
        songId: String? = null,
        songName: String? = null,
        singId: String = "0",
        honorIds: String? = null,
        familyId: String? = null,
        luckyStarUserIds: String? = null,
        isGiveSinger: Byte
    ): Flow<GiveGiftResult> {
        val url: String = UrlConfig.resolveApiUrl(ApiEndpoint.GIVE_USER_GIFT)
        // No field names are written, so this sequence is the whole wire format; moving, adding or
        // dropping one entry shifts every field after it.
        val query = buildQueryData {
            // Required strings go through putStringOrDefault, while optional ones use
            // addQuerySafely so that a null still occupies its position.
            putStringOrDefault(userId)
            putStringOrDefault(recUserId)
            setLength(giftId)
            setLength(source)
            setLength(giftCount)
            setLength(roomId)
            putStringOrDefault(singId)
            addQuerySafely(honorIds)
            setLength(songIId)
            addQuerySafely(songId)
            addQuerySafely(songName)
            setLength(songType)
            addQuerySafely(familyId)
            setLength(roomUserCount)
            addQuerySafely(luckyStarUserIds)
            // The Byte flag is widened to Int and written like the other integers, not as a single
            // byte.
            setLength(isGiveSinger.toInt())
        }
        val repository: RemoteRepository = this@GiftApi
        val format = RemoteRepository.DataFormat.UNENCRYPTED
        // With bytes true, RequestFlow passes the encoded body through repository.process before
        // sending. With retry null, resolveMethod then picks putBytes for Upload endpoints and
        // postBytes otherwise.
        val request = RequestFlow(flowOf(query), true, repository, url, null, null)
        // The format only tells parseResponse how to read the reply; it plays no part in preparing
        // the request body.
        val response = ResponseFlow(request, repository, format, GiveGiftResult::class.java)
        return ResultFlow(response, repository).flowOn(DispatcherProvider.io())
    }

    /**
     * 获取荣誉信息
     */
    fun getHonor(
        roomId: Int,
        userId: String,
        recUserId: String,
        songType: Int,
        songIId: Int,
        songId: String?,
        songName: String?,
        honorIds: String?,
        familyId: String?
    ):
     Flow<HonorInfo> {
        val url: String = UrlConfig.resolveApiUrl(ApiEndpoint.HONOR)
        // A subset of the giveUserGift fields in its own order: roomId follows userId directly,
        // and singId, the gift, source, count, user-count and singer fields are absent.
        val honorQd = buildQueryData {
            putStringOrDefault(userId)
            setLength(roomId)
            putStringOrDefault(recUserId)
            addQuerySafely(honorIds)
            setLength(songIId)
            addQuerySafely(songId)
            addQuerySafely(songName)
            setLength(songType)
            addQuerySafely(familyId)
        }
        val repository: RemoteRepository = this@GiftApi
        val format = RemoteRepository.DataFormat.UNENCRYPTED
        // With bytes false, the body skips repository.process. It goes through putMap only if the
        // built query data is itself a QueryParams; otherwise it takes the same byte path as
        // giveUserGift, just unprocessed.
        val request = RequestFlow(flowOf(honorQd), false, repository, url, null, null)
        val response = ResponseFlow(request, repository, format, HonorInfo::class.java)
        return ResultFlow(response, repository)
            .flowOn(DispatcherProvider.io())
    }

    /** 下载礼物动画 */
    suspend fun downloadGiftRes(gift: LiveGift, giftInfo: GiftInfo? = null):
     Boolean {
        // For id and animation type, giftInfo wins over the gift's own value. If both lack either
        // one, the call returns false without touching the network.
        val giftId = giftInfo?.id ?: gift.giftId ?: return false
        val giftAnimType = giftInfo?._giftAnimType ?: gift.giftAnimType ?: return false
        // Types 1, 3 and 4 carry animation data; any other type, say 2, downloads only the static
        // icon, while type 3 skips this block and needs both an animation url and a version.
        if (giftAnimType != 1 && giftAnimType != 3 && giftAnimType != 4){
            // Here the precedence is reversed: the gift's giftUrl is preferred over giftInfo.icon.
            val purl = gift.giftUrl ?: giftInfo?.icon ?: ""
            val (datacPath, loadPath) = LiveRoomMapper.run {
                DataCacheUtil.getGiftIconPath() to DataCacheUtil.resolveFileUrl(purl)
            }
            val param = DownloadParam(purl, loadPath, datacPath, null)
            return fetch(param).isIdle()
        }

        // A missing url or version on both sources returns false, so an animated gift never falls
        // back to the icon download.
        val aurl = giftInfo?.giftAnimDataUrl ?: gift.giftAnimDataUrl ?: return false
        val avsn = giftInfo?.giftAnimVersion ?: gift.giftAnimVersion ?: return false

        val (datacPath, loadPath) = LiveRoomMapper.run { DataCacheUtil.getSecondaryBasePath() to DataCacheUtil.resolveLocalUrl(aurl) }
        val cookie = VersionedSource.create(
            aurl,
            avsn,
            AppConfig.animDataKey(giftId)
        )
        // Returns true for any non-null result. saveName comes from resolveLocalUrl(aurl) and
        // savePath from getSecondaryBasePath, matching the destructured pair above.
        return loadRemoteResource(cookie, saveName = loadPath, savePath = datacPath) != null
    }

    /**
     * 兑换金币
     *
     * 已加密
     */
    fun exchangeGold(userId: String, coin: Int, diamond: Int):
     Flow<ExchangeCoinResult> {
        val url: String = UrlConfig.resolveApiUrl(ApiEndpoint.EXCH_GOLD)
        val exchangeGold = buildQueryData {
            // Goes straight to writeString instead of putStringOrDefault or addQuerySafely, so an
            // empty userId gets no special handling here.
            writeString(userId)
            setLength(coin)
            setLength(diamond)
        }
        val repository: RemoteRepository = this@GiftApi
        val format = RemoteRepository.DataFormat.UNENCRYPTED
        // With bytes true, as in giveUserGift, the three fields pass through repository.process
        // before sending.
        val request = RequestFlow(flowOf(exchangeGold), true, repository, url, null, null)
        val response = ResponseFlow(request, repository, format, ExchangeCoinResult::class.java)
        return ResultFlow(response, repository).flowOn(DispatcherProvider.io())
    }

    /**
     * 获取用户免费礼物规则数据
     */
    fun getFreeGiftCount(userId: String): Flow<FreeGiftCount> {
        val url: String = UrlConfig.resolveApiUrl(ApiEndpoint.GET_FREEGIFTCOUNT)
        // Unlike the positional query data above, these calls name each parameter, so QueryFlow
        // hands them to putMap as a map.
        val params = buildQueryParams { putParam("userId", userId) }
        val repository: RemoteRepository = this@GiftApi
        val format = RemoteRepository.DataFormat.UNENCRYPTED
        // Both retry and repeatable are null; flowOf(url) emits once, so each collection makes one
        // putMap call.
        val request = QueryFlow(flowOf(url), params, null, repository, null)
        val response = ResponseFlow(request, repository, format, FreeGiftCount::class.java)
        return ResultFlow(response, repository)
            .flowOn(DispatcherProvider.io())
    }

    /**
     * Asks the server to send count of the gift from the user, one after another.
     */
    fun autoGifts(userId: String, giftId: Int, count: Int): Flow<ResponseBody> {
        val url: String = UrlConfig.resolveApiUrl(ApiEndpoint.AUTO_GIFTS)
        val params = buildQueryParams {
            putParam("userId", userId)
            putParam("giftId", giftId)
            putParam("count", count)
        }
        val repository: RemoteRepository = this@GiftApi
        val format = RemoteRepository.DataFormat.UNENCRYPTED
        val request = QueryFlow(flowOf(url), params, null, repository, null)
        // Because ResponseBody is requested, ResponseFlow leaves the body open, so whoever
        // collects this flow owns the body and must close it.
        val response = ResponseFlow(request, repository, format, ResponseBody::class.java)
        return ResultFlow(response, repository)
            .flowOn(DispatcherProvider.io())
    }

    /**
     * 获取用户的荣誉信息（可用次数）
     */
    fun getHonorInfo(userId: String): Flow<HonorInfo> {
        val url: String = UrlConfig.resolveApiUrl(ApiEndpoint.GET_HONOR_INFO)
        val params = buildQueryParams { putParam("userId", userId) }
        val repository: RemoteRepository = this@GiftApi
        val format = RemoteRepository.DataFormat.UNENCRYPTED
        val request = QueryFlow(flowOf(url), params, null, repository, null)
        // Parses into the same HonorInfo type as getHonor, but it sends named parameters to a
        // different endpoint.
        val response = ResponseFlow(request, repository, format, HonorInfo::class.java)
        return ResultFlow(response, repository)
            .flowOn(DispatcherProvider.io())
    }

    /**
     * 获取用户的贵族、爵位等信息
     * @param userId 用户id
     */
    fun getUserEnjoyInfo(userId: String): Flow<UserEnjoyInfo> {
        val url: String = UrlConfig.resolveApiUrl(ApiEndpoint.GET_USER_ENJOY_INFO)
        val params = buildQueryParams { putParam("userId", userId) }
        val repository: RemoteRepository = this@GiftApi
        val format = RemoteRepository.DataFormat.UNENCRYPTED
        val request = QueryFlow(flowOf(url), params, null, repository, null)
        val response = ResponseFlow(request, repository, format, UserEnjoyInfo::class.java)
        return ResultFlow(response, repository)
            .flowOn(DispatcherProvider.io())
    }

    /**
     * 获取礼物列表（V2）
     *
     * @param userId 用户ID
     * @param roomId 房间ID
     */
    fun getGiftList(
        userId: String,
        roomId: Int
    ):
     Flow<LiveGiftList> {
        val url: String = UrlConfig.resolveApiUrl(ApiEndpoint.GET_GIFT_LIST_V2)
        val params = buildQueryParams {
            putParam("userId", userId)
            putParam("roomId", roomId)
        }
        val repository: RemoteRepository = this@GiftApi
        // The only call here that hands parseResponse the AUTO format; all the others pass
        // UNENCRYPTED.
        val format = RemoteRepository.DataFormat.AUTO
        val request = QueryFlow(flowOf(url), params, null, repository, null)
        val response = ResponseFlow(request, repository, format, LiveGiftList::class.java)
        return ResultFlow(response, repository)
            .flowOn(DispatcherProvider.io())
    }

    /** Sends each request body and emits the raw response. */
    private class RequestFlow(
        private val upstream: Flow<ByteSource>,
        private val bytes: Boolean,
        private val repository: RemoteRepository,
        private val method: String,
        private val retry: Int?,
        private val repeatable: Boolean?
    ) : Flow<ResponseBody> {
        /**
         * Sends one request per upstream item and emits the responses in order. Every caller here
         * supplies a single-item flowOf, so each collection sends exactly one request.
         */
        override suspend fun collect(collector: FlowCollector<ResponseBody>) {
            upstream.collect { param ->
                val network = repository.client
                // The named-parameter path needs both bytes false and a QueryParams item; any
                // other item is flattened with toBytes.
                val response: ResponseBody = if (!bytes && param is QueryParams) {
                    network.putMap(method, param)
                } else {
                    var body = param.toBytes()

                    if (bytes) {
                        // The processed bytes replace the encoded query data and are what actually
                        // gets sent.
                        body = repository.process(body)
                    }

                    // All callers in this file pass retry null, so this branch is the one used.
                    // resolveMethod is asked on every request to choose between putBytes and
                    // postBytes for that url.
                    if (retry == null) {
                        if (repository.resolveMethod(method) == RemoteRepository.Method.Upload) {
                            network.putBytes(method, body)
                        } else {
                            network.postBytes(method, body)
                        }
                    } else {
                        // A null repeatable counts as false.
                        network.putBytesWithRetry(
                            method,
                            body,
                            retry,
                            repeatable == true
                        )
                    }
                }
                collector.emit(response)
            }
        }
    }

    /** Sends the query parameters to each emitted url. */
    private class QueryFlow(
        private val upstream: Flow<String>,
        private val params: QueryParams,
        private val retry: Int?,
        private val repository: RemoteRepository,
        private val repeatable: Boolean?
    ) : Flow<ResponseBody> {
        /**
         * Sends the same params to every url the upstream emits, with one putMap call per url.
         */
        override suspend fun collect(collector: FlowCollector<ResponseBody>) {
            upstream.collect { url ->
                collector.emit(repository.client.putMap(url, params))
            }
        }
    }

    /** Parses each response into [type] and closes the body afterwards. */
    private class ResponseFlow<T>(
        private val upstream: Flow<ResponseBody>,
        private val repository: RemoteRepository,
        private val requestType: RemoteRepository.DataFormat,
        private val type: Class<T>
    ) : Flow<T> {
        override suspend fun collect(collector: FlowCollector<T>) {
            upstream.collect { response ->
                val model: T = try {
                    // If parsing throws, the finally block still closes the body and the exception
                    // leaves collect, so nothing is emitted for that response.
                    val parsed = repository.parseResponse(response, requestType, type)
                    // setCache(true) applies only to a BaseModel result read from a
                    // DelegatingResponseBody; any other body or result type skips it.
                    if (parsed is BaseModel && response is DelegatingResponseBody) {
                        parsed.setCache(true)
                    }
                    parsed
                } finally {
                    // The body stays open only when it is emitted as is.
                    if (type != ResponseBody::class.java) {
                        response.closeQuietly()
                    }
                }

                // The emit runs after the finally block, so downstream code receives the model
                // once the body is already closed, except when type is ResponseBody.
                collector.emit(model)
            }
        }
    }

    private class ResultFlow<T>(
        private val upstream: Flow<T>,
        private val repository: RemoteRepository
    ) : Flow<T> {
        /**
         * Passes every upstream value through unchanged; in each public request method it is the
         * last stage before flowOn.
         */
        override suspend fun collect(collector: FlowCollector<T>) {
            upstream.collect { collector.emit(it) }
        }
    }


    // Writes the legacy query fields in the order the server expects them.
    internal class QueryLegacyLambda(
        private val idString: String,
        private val typeId: Int,
        private val countString: String,
        private val api: GiftApi,
        private val nameValue: String,
        private val flagValue: Int,
        private val extraValue: String,
        private val labelValue: String,
        private val count: Int,
        private val footerValue: String
    ) : (ByteSink) -> Unit {
        /**
         * As a nested class it has no outer instance, so it takes the GiftApi as api to reach the
         * private writeParam and writeOptionalParam helpers.
         */
        override fun invoke(sink: ByteSink) {
            sink.setLength(idString.toIntOrZero())
            sink.setLength(typeId)
            sink.setLength(AppRemoteRepository.platform)
            sink.setLength(countString.toIntOrZero())
            api.writeParam(sink, nameValue)
            sink.setLength(flagValue)
            // Since force is true, the count != 0 condition is never evaluated, and extraValue is
            // always written length-first, even when empty.
            api.writeOptionalParam(sink, extraValue, { count != 0 }, true)
            api.writeParam(sink, labelValue)
            sink.setLength(count)
            api.writeParam(sink, footerValue)
        }
    }

    /**
     * Writes a byte-count prefix followed by the UTF-8 bytes. The prefix counts bytes, not
     * characters: "ab" gives 2, while the single character 礼 gives 3. A null or empty value writes
     * only a zero length.
     */
    private fun writeParam(sink: ByteSink, value: String?) {
        if (value.isNullOrEmpty()) {
            sink.setLength(0)
        } else {
            val bytes = value.toByteArray()
            sink.setLength(bytes.size)
            sink.writeBytes(bytes)
        }
    }

    /**
     * Unlike writeParam, when force is off and the value is empty or the condition fails, nothing
     * at all is written and the following fields move up one slot. The condition is evaluated only
     * for a non-empty value with force off.
     */
    private fun writeOptionalParam(sink: ByteSink, value: String, condition: () -> Boolean, force: Boolean) {
        if (force || (value.isNotEmpty() && condition())) {
            val bytes = value.toByteArray()
            sink.setLength(bytes.size)
            sink.writeBytes(bytes)
        }
    }

    internal class QueryParamsBuilder(
        private val userId: String,
        private val roomId: Int
    ) : Function1<QueryParams, Unit> {
        /**
         * platform and clientVersion are read from AppRemoteRepository each time this runs, not
         * captured at construction.
         */
        override fun invoke(params: QueryParams) {
            params.putParam("platform", AppRemoteRepository.platform)
            params.putParam("user_id", userId)
            params.putParam("version", AppRemoteRepository.clientVersion)
            params.putParam("room_id", roomId)
        }
    }

    internal class LegacyQueryBuilder2(
        private val userId: String,
        private val streamId: String,
        private val bucket: Int,
        private val scope: Int,
        private val filterStatus: Int,
        private val mergeStatus: Int,
        private val emceeId: String,
        private val gift: GiftApi,
        private val mediaUrl: String,
        private val broadcastId: Int,
        private val payChannel: String,
        private val usernameTemplate: String,
        private val gateType: Int,
        private val roomType: String,
        private val status: Int,
        private val coverId: String,
        private val showPendingStatus: Byte
    ) : Function1<ByteSink, Unit> {
        /**
         * Writes platform first, then the numeric ids and statuses, then a mix of raw and
         * length-prefixed strings, and ends with a single byte.
         */
        override fun invoke(sink: ByteSink) {
            sink.setLength(AppRemoteRepository.platform)
            sink.setLength(userId.toIntOrZero())
            sink.setLength(streamId.toIntOrZero())
            sink.setLength(bucket)
            sink.setLength(scope)
            sink.setLength(filterStatus)
            sink.setLength(mergeStatus)
            // Unlike the strings after it, emceeId goes straight to writeString rather than
            // through writeParam.
            sink.writeString(emceeId)
            gift.writeParam(sink, mediaUrl)
            sink.setLength(broadcastId)
            // Both writeOptionalParam calls here pass force true, so their conditions are skipped
            // and payChannel and roomType are always written.
            gift.writeOptionalParam(
                sink,
                payChannel,
                { gateType != 0 }, true
            )
            gift.writeParam(sink, usernameTemplate)
            sink.setLength(gateType)
            gift.writeOptionalParam(sink, roomType, { true }, true)
            sink.setLength(status)
            gift.writeParam(sink, coverId)
            // showPendingStatus stays a Byte and goes out through writeByte, whereas giveUserGift
            // widens its Byte flag to an Int.
            sink.writeByte(showPendingStatus)
        }
    }
}
