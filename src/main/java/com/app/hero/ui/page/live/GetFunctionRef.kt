package com.app.hero.ui.page.live

import okhttp3.ResponseBody
import app.network.NetworkService

/**
 * Exposes NetworkService.get as a suspend (url, params) -> ResponseBody function.
 */
class GetFunctionRef(
    private val service:NetworkService
):suspend (String,Map<String,Any>)->ResponseBody{
    override suspend fun invoke(url:String,params:Map<String,Any>):ResponseBody=service.postMap(url, params)
}
