/*
 * Serves as a QueryParams configuration lambda: invoking it writes user_id and room_id into the
 * given query through buildQuery.
 */
package com.app.hero.ui.page.live

import app.network.QueryParams

internal class RoomQueryBuilder(private val userId: String, private val roomId: Int) : (QueryParams) -> Unit {
    fun buildQuery(query: QueryParams) {
        query.putParam("user_id", userId)
        query.putParam("room_id", roomId)
    }

    override fun invoke(query: QueryParams) {
        buildQuery(query)
    }
}
