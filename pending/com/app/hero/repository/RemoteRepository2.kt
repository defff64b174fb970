package com.app.hero.repository

import app.binding.AppRemoteRepository
import app.binding.PaySecret
import dispatch.DispatcherProvider
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOn
import app.net.ApiEndpoint
import app.net.UrlConfig
import app.network.buildQueryParams

open class RemoteRepository2 : AppRemoteRepository() {

    fun fetchPaySecret(userId: Long): Flow<PaySecret?> {
        // Sends the decimal form of the id, so both overloads build the same request.
        return fetchPaySecret(userId.toString())
    }

    fun fetchPaySecret(userId: String): Flow<PaySecret?> {
        val url = UrlConfig.resolveUrl(ApiEndpoint.GET_PAY_SECRET)
        val params = buildQueryParams {
            putParam("platform", AppRemoteRepository.platform())
            putParam("channel_id", AppRemoteRepository.channelId())
            putParam("user_id", userId)
        }
        // flowOn moves only the upstream request onto the IO dispatcher; collectors keep their own
        // context.
        return getData<PaySecret>(
            url = url,
            params = params,
            config = RemoteRepository.DataFormat.UNENCRYPTED
        ).flowOn(DispatcherProvider.io())
    }
}
