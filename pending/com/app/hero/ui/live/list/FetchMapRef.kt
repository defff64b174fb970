package com.app.hero.ui.live.list

import okhttp3.ResponseBody
import app.network.NetworkService

/**
 * Exposes NetworkService.streaming as a suspend function of path and params.
 */
class FetchMapRef(
    private val service: NetworkService,
) : suspend (String, Map<String, Any?>) -> ResponseBody {
    override suspend fun invoke(path: String, params: Map<String, Any?>): ResponseBody =
        service.fetchMap(path, params)
}
