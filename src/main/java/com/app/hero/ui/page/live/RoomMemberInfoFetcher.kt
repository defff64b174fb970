/*
 * Requests one room member's details, sending the logged-in id, target user id and room id as
 * query parameters through the inherited client. The URL goes into a single-value flow whose
 * stages send the request, parse and close the body, and call ensureComplete. Every stage before
 * flowOn runs on the background dispatcher, and the last stage writes the requested userId into
 * each result.
 */
package com.app.hero.ui.page.live

import com.app.hero.model.BaseModel
import com.app.hero.repository.RemoteRepository
import dispatch.DispatcherProvider
import okhttp3.ResponseBody
import okhttp3.internal.closeQuietly
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import app.net.ApiEndpoint
import app.net.UrlConfig
import app.network.DelegatingResponseBody
import app.network.DurationConverter
import app.network.buildQueryParams
import app.binding.AppRemoteRepository

class RoomMemberInfoFetcher : AppRemoteRepository() {
    fun fetchRoomMemberInfo(
        roomId: Int,
        loginId: String,
        userId: String,
        forceNetwork: Boolean?,
    ): Flow<RoomMemberInfo> {
        val url = UrlConfig.resolveApiUrl(ApiEndpoint.GET_ROOM_MEMBER_INFO)
        val params = buildQueryParams {
            putParam("cur_user_id", loginId)
            putParam("user_id", userId)
            putParam("room_id", roomId)
        }
        val timeoutMillis: Int? = DurationConverter.instance.seconds(30L)
        val dataFormat =
            RemoteRepository.DataFormat.UNENCRYPTED
        return flowOf(url)
            .map { resolvedUrl ->
                val cleanState = (forceNetwork == true)
                // The first match wins: with both params and a timeout the retrying fetch is used,
                // so the later branches only run when one of them is null.
                when {
                    params != null && timeoutMillis != null ->
                        client.fetchWithRetry(resolvedUrl, params, timeoutMillis, cleanState)
                    params != null -> {
                        val method = resolveMethod(resolvedUrl)
                        // A Streaming method fetches with the params; any other method posts them.
                        if (method == RemoteRepository.Method.Streaming) {
                            client.fetchMap(resolvedUrl, params)
                        } else {
                            client.postMap(resolvedUrl, params)
                        }
                    }
                    timeoutMillis != null ->
                        client.deleteWithRetry(resolvedUrl, timeoutMillis, cleanState)
                    else -> client.deleteRequest(resolvedUrl)
                }
            }
            .map { res ->
                val value: RoomMemberInfo
                // The finally block closes the response even when mapping throws, except when the
                // target type is ResponseBody.
                try {
                    value = parseResponse(res, dataFormat, RoomMemberInfo::class.java)
                    // Models parsed from a delegating body get flagged as such
                    if (value is BaseModel && res is DelegatingResponseBody) value.setCache(true)
                } finally {
                    // The body is only left open when the raw body itself is the result
                    if (RoomMemberInfo::class.java != ResponseBody::class.java) res.closeQuietly()
                }
                // Reached only when parsing succeeded; a parse error propagates through the flow
                // after the body is closed.
                value
            }
            .map { it.ensureComplete() }
            .flowOn(DispatcherProvider.background())
            .onEach { it.userId = userId }
    }
}
