/*
 * Fills a QueryParams with userId, page and pageSize, plus a fixed newVersion of 1, each time it
 * is invoked.
 */
package com.app.hero.ui.live.list

import app.network.QueryParams

internal class PagedQuery(
    private val userId: String,
    private val page: Int,
    private val pageSize: Int
) : (QueryParams) -> Unit {
    override fun invoke(params: QueryParams) {
        params.putParam("userId", userId)
        params.putParam("page", page)
        params.putParam("pageSize", pageSize)
        params.putParam("newVersion", 1)
    }
}
