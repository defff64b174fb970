/*
 * Asks the server to judge a relation inside a live room, either around a song and its owner or
 * between two users, and returns the verdict as a single-item Flow of JudgeResult. Both methods
 * follow the same chain. They build query parameters and turn them into bytes passed through the
 * inherited process. They send the bytes with the inherited client, parse the reply as
 * JudgeResult, close the reply and then call ensureComplete. The flow is cold, so each collection
 * sends its own request and nothing is cached by this class between calls.
 */
package com.app.hero.ui.page.live.audience

import app.binding.AppRemoteRepository
import com.app.hero.model.ApiResponse
import com.app.hero.model.BaseModel
import com.app.hero.repository.RemoteRepository
import dispatch.DispatcherProvider
import okhttp3.ResponseBody
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import app.net.ApiEndpoint
import app.net.UrlConfig
import app.network.ByteSource
import app.network.DelegatingResponseBody
import app.network.QueryParams
import app.network.buildQueryParams
import com.google.gson.annotations.SerializedName
import okhttp3.internal.closeQuietly

class UserRelationChecker : AppRemoteRepository() {
    /**
     * Verdict whose only own field is read from the JSON key "a". isSuccess is true only when that
     * value is exactly 1, so 0, 2 or any other number reads as failure.
     */
    class JudgeResult : ApiResponse(){
        @SerializedName("a") private var judgeCode: Int = 0
        override val code: Int get() = judgeCode
        /**
         * Equality and the hash use code alone, so two results with the same code are equal
         * whatever else ApiResponse holds.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is JudgeResult) return false

            return code == other.code
        }

        override fun hashCode(): Int {
            return code
        }

        override fun toString(): String = "JudgeResult(code=$code)"
        override val isSuccess: Boolean get() = 1 == code
    }
    /**
     * Builds one request carrying the user, the song owner, the room and opType. The song id
     * travels under the key songId, not under the parameter name iid.
     */
    fun checkSongRelation(
        roomId: Int,
        userId: String,
        iid: Long,
        songUserId: String,
        opType: Int
    ): Flow<JudgeResult> {
        val url = UrlConfig.resolveApiUrl(ApiEndpoint.CHECK_USER_REL_SONG)
        // Values of three types (String, Long and Int) go through putParam, and all end up in one
        // QueryParams body that is later serialised by toBytes.
        val params = buildQueryParams {
            putParam("userId", userId)
            putParam("songId", iid)
            putParam("songUserId", songUserId)
            putParam("roomId", roomId)
            putParam("opType", opType)
        }
        val mode = RemoteRepository.DataFormat.AUTO
        // The body is sent encrypted, with no timeout or retry override
        val encryptBody = true
        val timeout: Int? = null
        val retry: Boolean? = null
        // This flow emits once; the request, the parse and ensureComplete all run on
        // DispatcherProvider.io() through flowOn.
        return flowOf<ByteSource>(params)
            .map { body ->
                if (!encryptBody && body is QueryParams) {
                    client.postMap(url, body)
                } else {
                    // Serialising happens before the method is chosen, because both the PUT and
                    // the POST paths send these processed bytes, not the parameter map.
                    var bytes = body.toBytes()
                    if (encryptBody) {
                        bytes = process(bytes)
                    }
                    // With no timeout, resolveMethod(url) chooses between PUT and POST for this
                    // endpoint.
                    if (timeout == null) {
                        if (resolveMethod(url) == RemoteRepository.Method.Upload) {
                            client.putBytes(url, bytes)
                        } else {
                            client.postBytes(url, bytes)
                        }
                    } else {
                        client.putBytesWithRetry(url, bytes, timeout, true == retry)
                    }
                }
            }
            .map { response ->
                try {
                    // mode AUTO leaves the decoding choice to parseResponse. If parsing throws,
                    // the finally still runs and the exception ends the flow for the collector.
                    val result = parseResponse(response, mode, JudgeResult::class.java)
                    if (result is BaseModel && response is DelegatingResponseBody) {
                        // A result parsed from a DelegatingResponseBody is flagged as cached.
                        result.setCache(true)
                    }
                    // The result is returned before the finally closes the response, so everything
                    // JudgeResult needs must already have been read from the body by
                    // parseResponse.
                    result
                } finally {
                    // The raw response is only kept open when it is the requested type itself
                    val resultType: Class<*> = JudgeResult::class.java
                    // JudgeResult is never ResponseBody, so the response is always closed here,
                    // also when parse throws.
                    if (resultType != ResponseBody::class.java) {
                        response.closeQuietly()
                    }
                }
            }
            .map { it.ensureComplete() }
            .flowOn(DispatcherProvider.io())
    }

    /**
     * The userId argument is sent under the key kickUserId, while kickedUserId keeps its own name.
     * Swapping the two arguments therefore swaps the roles the server judges.
     */
    fun checkUserRelation(
        roomId: Int,
        userId: String,
        kickedUserId: String
    ): Flow<JudgeResult> {
        val url = UrlConfig.resolveApiUrl(ApiEndpoint.CHECK_USER_REL_USER)
        val params = buildQueryParams {
            putParam("kickUserId", userId)
            putParam("kickedUserId", kickedUserId)
            putParam("roomId", roomId)
        }
        val mode = RemoteRepository.DataFormat.AUTO
        // The body is sent encrypted, with no timeout or retry override
        val encryptBody = true
        val timeout: Int? = null
        val retry: Boolean? = null
        // Same single-emission chain as checkSongRelation, run on DispatcherProvider.io() through
        // flowOn. Collecting the returned flow twice sends two requests.
        return flowOf<ByteSource>(params)
            .map { body ->
                if (!encryptBody && body is QueryParams) {
                    client.postMap(url, body)
                } else {
                    var bytes = body.toBytes()
                    if (encryptBody) {
                        bytes = process(bytes)
                    }
                    if (timeout == null) {
                        if (resolveMethod(url) == RemoteRepository.Method.Upload) {
                            client.putBytes(url, bytes)
                        } else {
                            client.postBytes(url, bytes)
                        }
                    } else {
                        client.putBytesWithRetry(url, bytes, timeout, true == retry)
                    }
                }
            }
            .map { response ->
                try {
                    // The same decoding rules apply as for the song check, and the same caching
                    // flag follows when the reply came through a DelegatingResponseBody.
                    val result = parseResponse(response, mode, JudgeResult::class.java)
                    if (result is BaseModel && response is DelegatingResponseBody) {
                        result.setCache(true)
                    }
                    result
                } finally {
                    // The raw response is only kept open when it is the requested type itself
                    val resultType: Class<*> = JudgeResult::class.java
                    if (resultType != ResponseBody::class.java) {
                        response.closeQuietly()
                    }
                }
            }
            .map { it.ensureComplete() }
            .flowOn(DispatcherProvider.io())
    }
}
