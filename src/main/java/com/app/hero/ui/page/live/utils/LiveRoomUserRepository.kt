/*
 * Fetches live-room user data from two endpoints: a check before a user begins singing, and a
 * user's base info. Both methods build keyed query parameters and push them through a one-element
 * flow. The flow serializes and processes the parameters, sends them, parses the body into the
 * target type, closes the body and checks the result on the IO dispatcher. Exceptions along the
 * way are logged with the URL and returned as a failed Result instead of being thrown.
 * RemoteRoomUserInfo is the parsed shape of the second call and converts to a RoomUser.
 */
package com.app.hero.ui.page.live.utils

import com.app.hero.repository.RemoteRepository
import com.app.hero.model.ApiResponse
import com.app.hero.model.BaseModel
import com.app.hero.model.UidUser
import app.net.ApiEndpoint
import app.net.UrlConfig
import app.network.QueryParams
import app.network.ByteSource
import app.network.buildQueryParams
import app.network.NetworkLogger
import app.network.DelegatingResponseBody
import app.binding.AppRemoteRepository
import dispatch.DispatcherProvider
import okhttp3.ResponseBody
import okhttp3.internal.closeQuietly
import com.google.gson.annotations.SerializedName
import app.hero.flow.HostMusicApi
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.first

/**
 * 直播间房间用户信息仓库。
 */
class LiveRoomUserRepository : HostMusicApi() {

    /**
     * Sends userId under key a, roomId under key b and a value from AppRemoteRepository under key
     * c, then parses the reply as a plain ApiResponse.
     */
    suspend fun checkBeginSingSong(roomId: Int, userId: Long): Result<ApiResponse> {
        val url = UrlConfig.resolveApiUrl(ApiEndpoint.CHECK_BEGIN_SING_SONG)
        val params = buildQueryParams {
            putParam("a", userId)
            putParam("b", roomId)
            putParam("c", AppRemoteRepository.instance.queryParamValue())
        }
        // These are fixed locals, not parameters. With encrypted true and option null, the map
        // below always serializes the parameters, runs the bytes through process, and sends them
        // with putBytes or postBytes as resolveMethod decides. postMap and putBytesWithRetry are
        // not reached from this method.
        val encrypted = true
        val option: Int? = null
        val flag: Boolean? = null
        val dataFormat = RemoteRepository.DataFormat.ENCRYPTED
        return try {
            // flowOf emits the single parameter set, so first() returns after one pass. flowOn
            // moves serialization, the request and parsing onto the IO dispatcher, while this
            // suspend function resumes in the caller's context.
            val response = flowOf<ByteSource>(params)
                .map { data ->
                    // 未加密的表单参数直接提交，其余请求体序列化为字节后发送
                    if (!encrypted && data is QueryParams) {
                        client.postMap(url, data)
                    } else {
                        var bytes = data.toBytes()
                        if (encrypted) {
                            bytes = process(bytes)
                        }
                        if (option == null) {
                            if (resolveMethod(url) == RemoteRepository.Method.Upload) {
                                client.putBytes(url, bytes)
                            } else {
                                client.postBytes(url, bytes)
                            }
                        } else {
                            client.putBytesWithRetry(url, bytes, option, flag == true)
                        }
                    }
                }
                .map { body ->
                    try {
                        val result = parseResponse(body, dataFormat, ApiResponse::class.java)
                        // The cache flag is set only when both conditions hold: the parsed value
                        // is a BaseModel and the body came wrapped as a DelegatingResponseBody.
                        if (result is BaseModel && body is DelegatingResponseBody) {
                            result.setCache(true)
                        }
                        result
                    } finally {
                        // The body is closed after parsing unless the target type is ResponseBody.
                        // ApiResponse is not ResponseBody, so here the body is always closed, even
                        // when parsing throws.
                        if (ApiResponse::class.java != ResponseBody::class.java) {
                            body.closeQuietly()
                        }
                    }
                }
                .map { it.ensureComplete() }
                .flowOn(DispatcherProvider.io())
                .first()
            response.asResult()
        } catch (e: Exception) {
            // Failures from serialization, the request, parsing or ensureComplete all end here.
            // The log label says post even when the request went out through putBytes.
            NetworkLogger.logError(e, "post $url")
            Result.failure(e)
        }
    }

    /**
     * Uses the same pipeline as checkBeginSingSong but sends only userId and roomId, with no third
     * parameter, and parses into RemoteRoomUserInfo.
     */
    suspend fun getRoomUserBaseInfo(roomId: Int, userId: Long): Result<RemoteRoomUserInfo> {
        val url = UrlConfig.resolveApiUrl(ApiEndpoint.GET_KTV_ROOM_USER_BASE_INFO)
        val params = buildQueryParams {
            putParam("a", userId)
            putParam("b", roomId)
        }
        val encrypted = true
        val option: Int? = null
        val flag: Boolean? = null
        val dataFormat = RemoteRepository.DataFormat.ENCRYPTED
        return try {
            val response = flowOf<ByteSource>(params)
                .map { data ->
                    // 未加密的表单参数直接提交，其余请求体序列化为字节后发送
                    if (!encrypted && data is QueryParams) {
                        client.postMap(url, data)
                    } else {
                        var bytes = data.toBytes()
                        if (encrypted) {
                            bytes = process(bytes)
                        }
                        if (option == null) {
                            if (resolveMethod(url) == RemoteRepository.Method.Upload) {
                                client.putBytes(url, bytes)
                            } else {
                                client.postBytes(url, bytes)
                            }
                        } else {
                            client.putBytesWithRetry(url, bytes, option, flag == true)
                        }
                    }
                }
                .map { body ->
                    try {
                        // The target class passed here decides both the parsed type and whether
                        // the finally block below closes the body.
                        val result = parseResponse(body, dataFormat, RemoteRoomUserInfo::class.java)
                        if (result is BaseModel && body is DelegatingResponseBody) {
                            result.setCache(true)
                        }
                        result
                    } finally {
                        // The same rule applies here. RemoteRoomUserInfo is not ResponseBody, so the
                        // body is always closed.
                        if (RemoteRoomUserInfo::class.java != ResponseBody::class.java) {
                            body.closeQuietly()
                        }
                    }
                }
                .map { it.ensureComplete() }
                .flowOn(DispatcherProvider.io())
                .first()
            response.asResult()
        } catch (e: Exception) {
            NetworkLogger.logError(e, "post $url")
            Result.failure(e)
        }
    }

    /**
     * Wire keys are single letters mapped through SerializedName, and q sits between e and f, so
     * the key order does not follow the field order. uid, userName and userAvatar satisfy UidUser.
     * userLevel defaults to 1 while the other numeric fields default to 0 or null.
     */
    data class RemoteRoomUserInfo(
        @SerializedName("a") override val uid: Long = 0,
        @SerializedName("b") override val userName: String = "",
        @SerializedName("c") override val userAvatar: String = "",
        @SerializedName("d") val userLevel: Int = 1,
        @SerializedName("e") val stageBgAnimId: Int = 0,
        @SerializedName("q") val hostMicStageBgAnimId: Int = 0,
        @SerializedName("f") val decorData: String? = null,
        @SerializedName("g") val decorType: Int? = null,
        @SerializedName("h") val carId: String? = null,
        @SerializedName("i") val carUrl: String? = null,
        @SerializedName("j") val platform: Int? = null,
        @SerializedName("k") val version: String? = null,
        /** 用户信息缓存版本。 */
        @SerializedName("l") val cacheVersion: Int = 0,
    ) : ApiResponse(),
        UidUser {

        /**
         * This type has no rank, hint, title3 or name3, so toRoomUser always passes 0 and nulls for
         * them.
         */
        val rank: Int
            get() = 0

        val hint: String?
            get() = null

        val title3: String?
            get() = null

        val name3: String?
            get() = null

        /**
         * Arguments are positional, so their order must match the RoomUser constructor exactly.
         * For example, name3 goes eighth, between version and decorType, and title3 goes
         * fourteenth, between carId and stageBgAnimId. Swapping two fields of the same type, such
         * as carUrl and carId, would compile but put the wrong values in place.
         */
        fun toRoomUser(): RoomUser {
            return RoomUser(
                uid,
                userName,
                userAvatar,
                rank,
                userLevel,
                platform,
                version,
                name3,
                decorType,
                decorData,
                carUrl,
                hint,
                carId,
                title3,
                stageBgAnimId,
                hostMicStageBgAnimId,
            )
        }
    }
}
