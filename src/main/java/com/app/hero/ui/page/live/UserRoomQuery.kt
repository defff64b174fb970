/*
 * Writes the stored userId and roomId into the given QueryParams, each under its own name; roomId
 * is passed as an Int.
 */
package com.app.hero.ui.page.live

import app.network.QueryParams
import kotlin.jvm.functions.Function1

internal class UserRoomQuery(
    private val userId: String,
    private val roomId: Int
) : Function1<QueryParams, Unit> {
    override operator fun invoke(params: QueryParams) {
        params.putParam("userId", userId)
        params.putParam("roomId", roomId)
    }
}
