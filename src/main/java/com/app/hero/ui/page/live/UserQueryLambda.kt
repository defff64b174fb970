/*
 * Fills a QueryParams with user, room and client fields when invoked as a (QueryParams) -> Unit
 * block.
 */
package com.app.hero.ui.page.live

import app.binding.AppRemoteRepository
import app.network.QueryParams

internal class UserQueryLambda(
    private val userId: String,
    private val roomId: Int,
) : Function1<QueryParams, Unit> {
    override fun invoke(queryMap: QueryParams) {
        queryMap.putParam("user_id", userId)
        // A roomId of -1 sends isPrivate instead of room_id.
        if (-1 == roomId) {
            queryMap.putParam("isPrivate", 1)
        } else {
            queryMap.putParam("room_id", roomId)
        }
        // Version and platform are read from AppRemoteRepository on every invocation, so each
        // request carries their current values; inType is always 0.
        queryMap.putParam("version", AppRemoteRepository.clientVersion)
        queryMap.putParam("platform", AppRemoteRepository.platform)
        queryMap.putParam("inType", 0)
    }
}
