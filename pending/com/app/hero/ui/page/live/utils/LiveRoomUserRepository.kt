package com.app.hero.ui.page.live.utils

import com.app.hero.repository.RemoteRepository
import com.app.hero.model.ApiResponse
import com.app.hero.model.MarkableModel
import com.app.hero.model.UserInfo
import app.net.ApiEndpoint
import app.net.UrlConfig
import app.network.QueryParams
import app.network.RequestData
import app.network.buildQueryParams
import app.network.NetworkLogger
import app.network.DelegatingResponseBody
import app.binding.AppRemoteRepository
import ej.DispatcherProvider
import fk.Response2
import gk.ResponseCloser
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

    suspend fun checkBeginSingSong(roomId: Int, userId: Long): Result<ApiResponse> {
        val url = UrlConfig.resolveApiUrl(ApiEndpoint.CHECK_BEGIN_SING_SONG)
        val params = buildQueryParams {
            putParam("a", userId)
            putParam("b", roomId)
            // Unlike the base-info request, this one also sends the value from AppRemoteRepository
            // under "c".
            putParam("c", AppRemoteRepository.instance.queryParamValue())
        }
        // These settings are fixed: encryption is on and there is no option. Every call therefore
        // serializes, encrypts, then sends with put or post, and the form and option branches are
        // never taken.
        val encrypted = true
        val option: Int? = null
        val flag: Boolean? = null
        val dataFormat = RemoteRepository.DataFormat.ENCRYPTED
        return try {
            val response = flowOf<RequestData>(params)
                .map { data ->
                    // 未加密的表单参数直接提交，其余请求体序列化为字节后发送
                    if (!encrypted && data is QueryParams) {
                        networkService.postForm(url, data)
                    } else {
                        // Encryption works on the serialized bytes, so serialization has to come
                        // first.
                        var bytes = toRequestBytes(data)
                        if (encrypted) {
                            bytes = encryptBody(bytes)
                        }
                        if (option == null) {
                            // The HTTP method is derived from the URL. PUT endpoints get put, and
                            // all others get post.
                            if (requestMethod(url) == RemoteRepository.Method.PUT) {
                                networkService.put(url, bytes)
                            } else {
                                networkService.post(url, bytes)
                            }
                        } else {
                            networkService.postWithOptions(url, bytes, option, flag == true)
                        }
                    }
                }
                .map { body ->
                    try {
                        val result = parseResponse(body, dataFormat, ApiResponse::class.java)
                        // Only results parsed from a DelegatingResponseBody are marked. Results
                        // from other bodies keep their existing mark.
                        if (result is MarkableModel && body is DelegatingResponseBody) {
                            result.setMarked(true)
                        }
                        result
                    } finally {
                        // The body is closed after parsing unless the target type is Response2.
                        // ApiResponse is not Response2, so here the body is always closed, even
                        // when parsing throws.
                        if (ApiResponse::class.java != Response2::class.java) {
                            ResponseCloser.closeQuietly(body)
                        }
                    }
                }
                .map { postProcess(it) }
                .flowOn(DispatcherProvider.io())
                .first()
            toResult(response)
        } catch (e: Exception) {
            NetworkLogger.instance.logError(e, "post $url")
            Result.failure(e)
        }
    }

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
            val response = flowOf<RequestData>(params)
                .map { data ->
                    // 未加密的表单参数直接提交，其余请求体序列化为字节后发送
                    if (!encrypted && data is QueryParams) {
                        networkService.postForm(url, data)
                    } else {
                        var bytes = toRequestBytes(data)
                        if (encrypted) {
                            bytes = encryptBody(bytes)
                        }
                        if (option == null) {
                            if (requestMethod(url) == RemoteRepository.Method.PUT) {
                                networkService.put(url, bytes)
                            } else {
                                networkService.post(url, bytes)
                            }
                        } else {
                            networkService.postWithOptions(url, bytes, option, flag == true)
                        }
                    }
                }
                .map { body ->
                    try {
                        val result = parseResponse(body, dataFormat, RemoteRoomUserInfo::class.java)
                        if (result is MarkableModel && body is DelegatingResponseBody) {
                            result.setMarked(true)
                        }
                        result
                    } finally {
                        // The same rule applies here. RemoteRoomUserInfo is not Response2, so the
                        // body is always closed.
                        if (RemoteRoomUserInfo::class.java != Response2::class.java) {
                            ResponseCloser.closeQuietly(body)
                        }
                    }
                }
                .map { postProcess(it) }
                .flowOn(DispatcherProvider.io())
                .first()
            toResult(response)
        } catch (e: Exception) {
            NetworkLogger.instance.logError(e, "post $url")
            Result.failure(e)
        }
    }

    /**
     * Fields missing from the response take these defaults. Note that userLevel falls back to 1,
     * not 0.
     */
    data class RemoteRoomUserInfo(
        @SerializedName("a") override val uid: Long = 0,
        @SerializedName("b") override val userName: String = "",
        @SerializedName("c") override val userAvatar: String = "",
        @SerializedName("d") override val userLevel: Int = 1,
        @SerializedName("e") override val stageBgAnimId: Int = 0,
        @SerializedName("q") override val hostMicStageBgAnimId: Int = 0,
        @SerializedName("f") override val decorData: String? = null,
        @SerializedName("g") override val decorType: Int? = null,
        @SerializedName("h") override val carId: String? = null,
        @SerializedName("i") override val carUrl: String? = null,
        @SerializedName("j") val platform: Int? = null,
        @SerializedName("k") val version: String? = null,
        /** 用户信息缓存版本。 */
        @SerializedName("l") val cacheVersion: Int = 0,
    ) : ApiResponse(),
        UserInfo {

        /**
         * This type has no rank, hint or title3, so toRoomUser always passes 0, null and null for
         * them.
         */
        override val rank: Int
            get() = 0

        override val hint: String?
            get() = null

        override val title3: String?
            get() = null

        /**
         * The arguments are positional, so their order must match the RoomUser constructor.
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
