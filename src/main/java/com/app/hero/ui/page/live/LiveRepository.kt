package com.app.hero.ui.page.live

import app.binding.AppRemoteRepository
import app.net.ApiEndpoint
import app.net.UrlConfig
import app.network.buildQueryParams
import com.app.hero.model.ApiResponse
import dispatch.DispatcherProvider
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map

/**
 * 直播间演唱相关请求。
 */
class LiveRepository : AppRemoteRepository() {

    /** Server answer of the sing checks: code and message only. */
    class LiveItem : ApiResponse()

    /**
     * Asks the server whether [userId] may start singing in [roomId]. A refusing code or a failed
     * request gives a failure.
     */
    suspend fun checkBeginSingSong(roomId: Int, userId: Long): Result<LiveItem> = try {
        val url = UrlConfig.resolveApiUrl(ApiEndpoint.CHECK_BEGIN_SING_SONG)
        val params = buildQueryParams {
            putParam(UrlConfig.PARAM_ROOM_ID, roomId)
            putParam(UrlConfig.PARAM_USER_ID, userId)
        }
        val responses = flowOf(url).map { client.postMap(it, params) }
        val item = TypedFetchFlow(responses, this, DataFormat.UNENCRYPTED)
            .map { it.ensureComplete() }
            .flowOn(DispatcherProvider.io())
            .first()
        Result.success(item)
    } catch (e: Exception) {
        Result.failure(e)
    }
}
