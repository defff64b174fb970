package com.app.hero.ui.page.live

import okhttp3.ResponseBody as Response2
import app.network.NetworkService

/**
 * Exposes NetworkService.get as a suspend (url, params) -> Response2 function.
 */
class GetFunctionRef(
    private val service:NetworkService
):suspend (String,Map<String,Any?>)->Response2{
    override suspend fun invoke(url:String,params:Map<String,Any?>):Response2=service.postMap(url, params)
}
