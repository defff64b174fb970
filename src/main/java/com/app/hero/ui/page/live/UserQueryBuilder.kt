/*
 * Serves as a QueryParams lambda that adds user_id from the constructor, plus channel_id and
 * platform read from AppRemoteRepository anew on each invocation.
 */
package com.app.hero.ui.page.live

import app.binding.AppRemoteRepository
import app.network.QueryParams

internal class UserQueryBuilder(private val userId: String) : (QueryParams) -> Unit {
    fun buildQuery(query: QueryParams) {
        query.putParam("user_id", userId)
        query.putParam("channel_id", AppRemoteRepository.channelId)
        query.putParam("platform", AppRemoteRepository.platform)
    }

    override fun invoke(query: QueryParams) {
        buildQuery(query)
    }
}
