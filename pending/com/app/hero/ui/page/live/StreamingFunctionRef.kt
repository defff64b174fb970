package com.app.hero.ui.page.live

import okhttp3.ResponseBody as Response2
import app.network.NetworkService

/**
 * Exposes NetworkService.streaming as a suspend (url, params) -> Response2 function.
 */
class StreamingFunctionRef(
    private val service:NetworkService
):suspend (String,Map<String,Any?>)->Response2{
    override suspend fun invoke(url:String,params:Map<String,Any?>):Response2=service.fetchMap(url, params)
}
