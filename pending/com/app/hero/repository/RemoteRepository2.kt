package com.app.hero.repository

import app.binding.AppRemoteRepository
import app.binding.PaySecret
import dispatch.DispatcherProvider
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOn
import net.HeroUrlEnum
import net.getUrl
import network.QueryMap

class RemoteRepository2 : AppRemoteRepository() {

    fun fetchPaySecret(userId: Long): Flow<PaySecret?> {
        // Sends the decimal form of the id, so both overloads build the same request.
        return fetchPaySecret(userId.toString())
    }

    fun fetchPaySecret(userId: String): Flow<PaySecret?> {
        val url = getUrl(HeroUrlEnum.GET_PAY_SECRET)
        val params = QueryMap {
            put("platform", AppRemoteRepository.platform())
            put("channel_id", AppRemoteRepository.channelId())
            put("user_id", userId)
        }
        // flowOn moves only the upstream request onto the IO dispatcher; collectors keep their own
        // context.
        return getData<PaySecret>(
            url = url,
            params = params,
            config = RemoteRepository.RequestConfig.UNENCRYPTED
        ).flowOn(DispatcherProvider.io())
    }
}
