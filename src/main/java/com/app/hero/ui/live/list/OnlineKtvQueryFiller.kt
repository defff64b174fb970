/*
 * Fills a QueryParams map with the user id, page, page size and a fixed newVersion of 1; as a
 * function type, an instance can be passed directly as a (QueryParams) -> Unit.
 */
package com.app.hero.ui.live.list

import app.network.QueryParams

internal class OnlineKtvQueryFiller(
    private val userId: String,
    private val page: Int,
    private val pageSize: Int,
) : (QueryParams) -> Unit {

    override fun invoke(params: QueryParams) {
        fillQueryMap(params)
    }

    fun fillQueryMap(queryMap: QueryParams) {
        queryMap.putParam("c_user_id", userId)
        queryMap.putParam("page", page)
        queryMap.putParam("pageSize", pageSize)
        queryMap.putParam("newVersion", 1)
    }
}
