/*
 * Each collect collects the source with a fresh ApiRequestCollector, so requests run one after
 * another in the collecting coroutine, and any failing request ends that collection.
 */
package com.app.hero.ui.page.live

import com.app.hero.repository.RemoteRepository
import okhttp3.ResponseBody
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import app.network.QueryParams

class ApiRequestFlow(
    private val source:Flow<Any?>,
    private val params:QueryParams?,
    private val id:Int?,
    private val repository:RemoteRepository,
    private val flag:Boolean?
):Flow<ResponseBody>{
    override suspend fun collect(collector:FlowCollector<ResponseBody>){
        source.collect(ApiRequestCollector(collector,params,id,repository,flag))
    }
}
