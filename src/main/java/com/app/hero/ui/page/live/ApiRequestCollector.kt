/*
 * Maps each upstream URL to one request on the repository's client and emits the ResponseBody to
 * target, suspending until downstream accepts it. The constructor's params, id and flag decide
 * which call runs.
 */
package com.app.hero.ui.page.live

import com.app.hero.repository.RemoteRepository
import okhttp3.ResponseBody
import kotlinx.coroutines.flow.FlowCollector
import app.network.QueryParams

class ApiRequestCollector(
    private val target:FlowCollector<ResponseBody>,
    private val params:QueryParams?,
    private val id:Int?,
    private val repository:RemoteRepository,
    private val flag:Boolean?
):FlowCollector<Any?>{
    override suspend fun emit(value:Any?){
        val url=value as String
        // The request form depends on which of params and id are given.
        val result=when{
            params!=null&&id!=null->repository.client.fetchWithRetry(url,params,id,flag==true)
            params!=null->{
                // The URL's resolved method matters only when params come without an id: Streaming
                // goes through fetchMap, and anything else goes through postMap.
                when(repository.resolveMethod(url)){
                    RemoteRepository.Method.Streaming->StreamingFunctionRef(repository.client).invoke(url,params)
                    else->GetFunctionRef(repository.client).invoke(url,params)
                }
            }
            id!=null->repository.client.deleteWithRetry(url,id,flag==true)
            else->repository.client.deleteRequest(url)
        }
        target.emit(result)
    }
}
