package com.app.hero.ui.page.live

import okhttp3.ResponseBody
import app.network.NetworkService

/**
 * Exposes NetworkService.streaming as a suspend (url, params) -> ResponseBody function.
 */
class AlternateStreamingFunctionRef(
    private val service:NetworkService
):suspend (String,Map<String,Any>)->ResponseBody{
    override suspend fun invoke(url:String,params:Map<String,Any>):ResponseBody=service.fetchMap(url, params)
}
