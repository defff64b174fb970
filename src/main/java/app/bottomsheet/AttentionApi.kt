/*
 * Adds or cancels an attention link, sets or clears a room collection, and reads a family's room
 * extend time, each as a cold Flow that yields one parsed reply. Every method builds its
 * parameters and resolves an endpoint URL, then runs the same pipeline: send the request, parse
 * the body and close it, then call ensureComplete on the result. Because of
 * flowOn(DispatcherProvider.io()), the network and parsing stages run on that dispatcher, not on
 * the collector's. Nothing is sent until the returned Flow is collected, and each collection sends
 * the request again.
 */
package app.bottomsheet

import app.binding.AppRemoteRepository
import okhttp3.internal.closeQuietly
import app.crypto.toIntOrZero
import dispatch.DispatcherProvider
import app.network.DelegatingResponseBody
import app.network.ByteSource
import app.network.QueryParams
import app.network.buildQueryData
import app.network.buildQueryParams
import app.net.ApiEndpoint
import app.net.UrlConfig
import okhttp3.ResponseBody
import com.app.hero.model.ApiResponse
import com.app.hero.model.BaseModel
import com.app.hero.repository.RemoteRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map

/**
 * Declares no fields, and every method builds a new Flow, so calls share no state inside this
 * class and can be made in any order.
 */
class AttentionApi : AppRemoteRepository() {
    /**
     * 關注/取消關注
     */
    fun setAttention(
        loginId: String,
        userId: String,
        attention: Boolean
    ): Flow<ApiResponse> {
        // The flag only picks the endpoint. True goes to addAttention and false to delAttention,
        // and the chosen Flow is returned as it is, so callers get ApiResponse either way.
        return if (attention) {
            addAttention(loginId, userId)
        } else {
            delAttention(loginId, userId)
        }
    }

    /**
     * 添加關注
     */
    private fun addAttention(loginId: String, userId: String): Flow<ApiResponse> {
        // The resolved URL is used twice: as the request target, and as the key resolveMethod uses
        // to choose the HTTP verb below.
        val baseUrl = UrlConfig.resolveUrl(ApiEndpoint.ADD_ATTENTION)
        val params = buildQueryData {
            // loginId is converted with toIntOrZero and written through setLength before userId is
            // written as a string, so the two fields always go into the query in that order.
            setLength(loginId.toIntOrZero())
            writeString(userId)
        }
        // This format value reaches only parseResponse, so it governs how the reply is read, not
        // how the request is encoded.
        val channel = RemoteRepository.DataFormat.UNENCRYPTED
        // With isEncrypted fixed to true, the putMap branch never runs: the query is always
        // serialised, encrypted and sent as bytes.
        val isEncrypted = true
        val option: Int? = null
        val optionFlag: Boolean? = null
        // flowOf emits the single params value once per collection, so the request stays lazy
        // until a collector subscribes.
        return flowOf<ByteSource>(params)
            .map { query ->
                if (!isEncrypted && query is QueryParams) {
                    client.putMap(baseUrl, query)
                } else {
                    // toBytes serialises the built query, and process then transforms those bytes;
                    // the processed output, not the raw query, is what gets sent.
                    var bytes = query.toBytes()
                    if (isEncrypted) {
                        bytes = process(bytes)
                    }
                    if (option == null) {
                        // The HTTP verb comes from the configured method for this URL: PUT when it
                        // is marked Upload, otherwise POST.
                        if (resolveMethod(baseUrl) == RemoteRepository.Method.Upload) {
                            client.putBytes(baseUrl, bytes)
                        } else {
                            client.postBytes(baseUrl, bytes)
                        }
                    } else {
                        client.putBytesWithRetry(baseUrl, bytes, option, true == optionFlag)
                    }
                }
            }.map { body ->
                try {
                    // The parsed result is passed on unchanged, but a BaseModel read from a
                    // DelegatingResponseBody is first flagged as cached.
                    parseResponse(body, channel, ApiResponse::class.java).also { result ->
                        if (result is BaseModel && body is DelegatingResponseBody) {
                            result.setCache(true)
                        }
                    }
                } finally {
                    // The body stays open only when the raw body itself is the requested type
                    if (ApiResponse::class.java != ResponseBody::class.java) {
                        body.closeQuietly()
                    }
                }
            }.map { result ->
                result.ensureComplete()
            }.flowOn(DispatcherProvider.io())
    }

    /**
     * 取消關注
     */
    private fun delAttention(loginId: String, userId: String): Flow<ApiResponse> {
        // This follows the same pipeline as addAttention but uses the CANCEL_ATTENTION endpoint, a
        // longer query and a different reply format.
        val baseUrl = UrlConfig.resolveUrl(ApiEndpoint.CANCEL_ATTENTION)
        val params = buildQueryData {
            setLength(loginId.toIntOrZero())
            // An extra zero length is written between loginId and userId, so this query has one
            // more field than the add request. The setLength calls must stay in this order.
            setLength(0)
            writeString(userId)
        }
        // SIMPLE_CODE makes parseResponse read this reply in a different format from
        // addAttention's, though both results are typed as ApiResponse.
        val channel = RemoteRepository.DataFormat.SIMPLE_CODE
        val isEncrypted = true
        val option: Int? = null
        val optionFlag: Boolean? = null
        return flowOf<ByteSource>(params)
            .map { query ->
                if (!isEncrypted && query is QueryParams) {
                    client.putMap(baseUrl, query)
                } else {
                    // As in addAttention, the query is serialised and then processed before the
                    // verb is chosen from the URL's configured method.
                    var bytes = query.toBytes()
                    if (isEncrypted) {
                        bytes = process(bytes)
                    }
                    if (option == null) {
                        if (resolveMethod(baseUrl) == RemoteRepository.Method.Upload) {
                            client.putBytes(baseUrl, bytes)
                        } else {
                            client.postBytes(baseUrl, bytes)
                        }
                    } else {
                        client.putBytesWithRetry(baseUrl, bytes, option, true == optionFlag)
                    }
                }
            }.map { body ->
                try {
                    // The finally block below runs whether parseResponse returns or throws, so a
                    // failed parse still reaches the close step.
                    parseResponse(body, channel, ApiResponse::class.java).also { result ->
                        if (result is BaseModel && body is DelegatingResponseBody) {
                            result.setCache(true)
                        }
                    }
                } finally {
                    // The body stays open only when the raw body itself is the requested type
                    if (ApiResponse::class.java != ResponseBody::class.java) {
                        body.closeQuietly()
                    }
                }
            }.map { result ->
                result.ensureComplete()
            }.flowOn(DispatcherProvider.io())
    }

    /**
     * 設置房間收藏
     */
    fun setCollectionRoom(
        roomId: Int,
        userId: String,
        collect: Boolean
    ): Flow<ApiResponse> {
        // This endpoint is resolved through resolveApiUrl, unlike the attention calls, which use
        // resolveUrl.
        val baseUrl = UrlConfig.resolveApiUrl(ApiEndpoint.SET_COLLECTION_ROOM)
        // Unlike the attention queries, these are named key/value pairs. They are still turned
        // into bytes and processed, because isEncrypted is true.
        val params = buildQueryParams {
            putParam("roomId", roomId)
            putParam("userId", userId)
            // The value is inverted: collect = true sends type 0, and collect = false sends type
            // 1.
            putParam("type", if (collect) 0 else 1)
        }
        val channel = RemoteRepository.DataFormat.UNENCRYPTED
        val isEncrypted = true
        val option: Int? = null
        val optionFlag: Boolean? = null
        return flowOf<ByteSource>(params)
            .map { query ->
                if (!isEncrypted && query is QueryParams) {
                    client.putMap(baseUrl, query)
                } else {
                    // The map of roomId, userId and type is serialised as one byte array, so its
                    // keys only matter through toBytes.
                    var bytes = query.toBytes()
                    if (isEncrypted) {
                        bytes = process(bytes)
                    }
                    if (option == null) {
                        if (resolveMethod(baseUrl) == RemoteRepository.Method.Upload) {
                            client.putBytes(baseUrl, bytes)
                        } else {
                            client.postBytes(baseUrl, bytes)
                        }
                    } else {
                        client.putBytesWithRetry(baseUrl, bytes, option, true == optionFlag)
                    }
                }
            }.map { body ->
                try {
                    // The reply is read with the UNENCRYPTED format and typed as ApiResponse, the
                    // same as addAttention.
                    parseResponse(body, channel, ApiResponse::class.java).also { result ->
                        if (result is BaseModel && body is DelegatingResponseBody) {
                            result.setCache(true)
                        }
                    }
                } finally {
                    // The body stays open only when the raw body itself is the requested type
                    if (ApiResponse::class.java != ResponseBody::class.java) {
                        body.closeQuietly()
                    }
                }
            }.map { result ->
                result.ensureComplete()
            }.flowOn(DispatcherProvider.io())
    }

    /**
     * 獲取房間延期時間
     */
    fun getRoomExtendTime(familyId: String): Flow<RoomAdExpiredTime> {
        // Like setCollectionRoom, this endpoint is resolved through resolveApiUrl.
        val baseUrl = UrlConfig.resolveApiUrl(ApiEndpoint.GET_ROOM_EXTEND_TIME)
        // params is built before the Flow starts and is never null, so the null checks below
        // always find a map.
        val params = buildQueryParams {
            putParam("familyId", familyId)
        }
        // This method has no isEncrypted step: params are handed to the client as a map, and
        // nothing passes through process.
        val channel = RemoteRepository.DataFormat.UNENCRYPTED
        val option: Int? = null
        val optionFlag: Boolean? = null
        // The pipeline starts from the URL instead of the params. The first map takes the URL from
        // the stream and reads params from the enclosing scope.
        return flowOf(baseUrl)
            .map { url ->
                if (params != null && option != null) {
                    client.fetchWithRetry(url, params, option, true == optionFlag)
                } else if (params != null) {
                    // A URL configured as Streaming is fetched with client.fetchMap; any other method
                    // uses client.postMap with the same params.
                    val request = if (resolveMethod(url) == RemoteRepository.Method.Streaming) {
                        client::fetchMap
                    } else {
                        client::postMap
                    }
                    // request is a bound function reference, so whichever of fetchMap or postMap
                    // was picked is called with the same url and params.
                    request(url, params)
                } else if (option != null) {
                    client.deleteWithRetry(url, option, true == optionFlag)
                } else {
                    client.deleteRequest(url)
                }
            }.map { body ->
                try {
                    // The reply is parsed into RoomAdExpiredTime instead of ApiResponse, so
                    // ensureComplete runs on that model and the Flow emits it.
                    parseResponse(body, channel, RoomAdExpiredTime::class.java).also { result ->
                        if (result is BaseModel && body is DelegatingResponseBody) {
                            result.setCache(true)
                        }
                    }
                } finally {
                    // The body stays open only when the raw body itself is the requested type
                    if (RoomAdExpiredTime::class.java != ResponseBody::class.java) {
                        // The body is closed after parsing has read it, so the emitted
                        // RoomAdExpiredTime must not depend on the body still being open.
                        body.closeQuietly()
                    }
                }
            }.map { result ->
                result.ensureComplete()
            }.flowOn(DispatcherProvider.io())
    }
}
