package com.app.hero.ui.page.live

import com.app.hero.model.ApiResponse
import com.app.hero.model.toResultWithRetry
import app.hero.decorate.RoomDecorateRepository
import dispatch.DispatcherProvider
import kd.c_2
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge
import net.HeroUrlEnum
import app.net.UrlConfig
import app.network.DurationConverter
import app.network.NetworkLogger
import network.buildQueryParams

/**
 * 直播间仓库
 */
class LiveRoomRepository : RoomDecorateRepository() {

    private data class RemoteLevelCfg(
        @c_2("a")
        val list: List<LevelInfo> = emptyList()
    ) : ApiResponse()

    /**
     * blackUser is a single string that defaults to empty, not a list.
     */
    data class BlackUserIdList(
        val blackUser: String = ""
    ) : ApiResponse()

    suspend fun getRoomInfo(roomId: Int, userId: String?): Result<LiveInfo> {
        val url = UrlConfig.getOptimisedUrl(HeroUrlEnum.GET_ROOM_INFO)
        val params = buildQueryParams {
            put(UrlConfig.PARAM_USER_ID, userId)
            put(UrlConfig.PARAM_ROOM_ID, roomId)
        }
        /**
         * Both outcomes go through toResultWithRetry, including a failure caught below, so the
         * retry handling sees errors as well as successes.
         */
        return try {
            // Only the first emission is used. If the flow ends without emitting, first() throws,
            // and the catch below turns that into a failure.
            toResult(
                requestModel<LiveInfo>(url, params, RequestConfig.AUTO)
                    .flowOn(DispatcherProvider.io())
                    .first()
            )
        } catch (e: Exception) {
            NetworkLogger.instance.logError(e, "get $url")
            Result.failure(e)
        }.toResultWithRetry(url)
    }

    fun getUserLevelInfo(userId: String, forceNetwork: Boolean): Flow<LevelConfig> {
        val url = UrlConfig.getOptimisedUrl(HeroUrlEnum.GET_USER_LEVEL_INFO)
        val params = buildQueryParams {
            put(UrlConfig.PARAM_USER_ID, userId)
        }
        // flowOn moves only the request upstream onto the IO dispatcher. Collectors keep their own
        // context, and the map below runs there.
        return requestModel<RemoteLevelCfg>(
            url,
            params,
            RequestConfig.UNENCRYPTED,
            cacheTime = DurationConverter.instance.seconds(),
            forceNetwork = forceNetwork
        ).flowOn(DispatcherProvider.io()).map {
            // The remote wrapper is not exposed. Callers receive only its list, wrapped in a
            // LevelConfig.
            LevelConfig(list = it.list)
        }
    }

    fun acceptLiveAgreement(userId: String, version: String?): Flow<ApiResponse> {
        val url = UrlConfig.getUrl(HeroUrlEnum.ACCEPT_LIVE_AGREEMENT)
        val params = buildQueryParams {
            put(UrlConfig.PARAM_USER_ID, userId)
            put(UrlConfig.PARAM_VERSION, version)
        }
        return requestModel<ApiResponse>(url, params, RequestConfig.UNENCRYPTED).flowOn(DispatcherProvider.io())
    }

    suspend fun saveRoomEnterHistory(userId: String?, roomId: Int): Result<ApiResponse> {
        val url = UrlConfig.getOptimisedUrl(HeroUrlEnum.SAVE_ROOM_ENTER_HISTORY)
        val params = buildQueryParams {
            put(UrlConfig.PARAM_USER_ID, userId)
            put(UrlConfig.PARAM_ROOM_ID, roomId)
        }
        // This call has no toResultWithRetry step, so a failed save is only logged and returned as
        // a failure.
        return try {
            toResult(
                postModel<ApiResponse>(url, params, RequestConfig.UNENCRYPTED, responseIsEncrypted = false)
                    .flowOn(DispatcherProvider.io())
                    .first()
            )
        } catch (e: Exception) {
            NetworkLogger.instance.logError(e, "post $url")
            Result.failure(e)
        }
    }

    fun enterRoom(userId: String, roomId: Int): Flow<EnterRoomResult> {
        val url = UrlConfig.getOptimisedUrl(HeroUrlEnum.ENTER_ROOM)
        val params = buildQueryParams {
            put(UrlConfig.PARAM_USER_ID, userId)
            put(UrlConfig.PARAM_ROOM_ID, roomId)
        }
        return requestModel<EnterRoomResult>(url, params, RequestConfig.UNENCRYPTED).flowOn(DispatcherProvider.io())
    }

    fun getCurrentUserBlacklist(userId: String): Flow<BlackUserIdList> {
        val url = UrlConfig.getUrl(HeroUrlEnum.GET_CURRENT_USER_BLACKLIST)
        val params = buildQueryParams {
            put(UrlConfig.PARAM_USER_ID, userId)
        }
        return requestModel<BlackUserIdList>(url, params, RequestConfig.AUTO).flowOn(DispatcherProvider.io())
    }

    /**
     * Returns an empty string when neither service gives a non-blank answer. Each request catches
     * its own error and emits an empty string, so one failing service does not stop the other.
     * firstOrNull cancels the slower request once an answer is accepted.
     */
    suspend fun getPublicIp(): String {
        val urls = arrayOf(
            "http://checkip.amazonaws.com",
            "https://ipinfo.io/ip"
        )
        // Query all services at once and take the first non-empty answer
        return urls.map { url ->
            requestModel<String>(url, null, RequestConfig.UNENCRYPTED).flowOn(DispatcherProvider.io())
                .map { it.trim() }.catch { emit("") }
        }.merge().firstOrNull { it.isNotEmpty() } ?: ""
    }

    fun getKtvRoomAdPoint(roomId: Int, userId: String): Flow<RoomAdPointInfo> {
        val url = UrlConfig.getOptimisedUrl(HeroUrlEnum.KTV_ROOM_AD_POINT)
        val params = buildQueryParams {
            put(UrlConfig.PARAM_ROOM_ID, roomId)
            put(UrlConfig.PARAM_USER_ID, userId)
        }
        return postModel<RoomAdPointInfo>(url, params, RequestConfig.ENCRYPTED, responseIsEncrypted = true)
            .flowOn(DispatcherProvider.io())
    }
}
