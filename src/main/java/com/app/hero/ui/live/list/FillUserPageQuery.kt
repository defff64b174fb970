/*
 * Works like the page filler but writes userId first, so applying it adds userId, page, pageSize
 * and a constant newVersion of 1.
 */
package com.app.hero.ui.live.list

import app.network.QueryParams

internal class FillUserPageQuery(
    private val userId: String,
    private val page: Int,
    private val pageSize: Int,
) : (QueryParams) -> Unit {
    override fun invoke(query: QueryParams) {
        query.putParam("userId", userId)
        query.putParam("page", page)
        query.putParam("pageSize", pageSize)
        query.putParam("newVersion", 1)
    }
}
