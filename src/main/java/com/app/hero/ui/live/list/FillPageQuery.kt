/*
 * Writes the stored page and pageSize, plus a constant newVersion of 1, into the QueryParams it
 * receives.
 */
package com.app.hero.ui.live.list

import app.network.QueryParams

internal class FillPageQuery(
    private val page: Int,
    private val pageSize: Int,
) : (QueryParams) -> Unit {
    override fun invoke(query: QueryParams) {
        query.putParam("page", page)
        query.putParam("pageSize", pageSize)
        query.putParam("newVersion", 1)
    }
}
