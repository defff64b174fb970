/*
 * Supplies the paging parameters to a QueryParams as a plain function value, usable wherever a
 * (QueryParams) -> Unit block is expected.
 */
package com.app.hero.ui.page.live

import app.network.QueryParams

// 填充查询参数：`b` 为页码，`a` 为关键字。

internal class PagingQueryLambda(
    private val page: Int,
    private val keyword: String,
) : Function1<QueryParams, Unit> {
    override fun invoke(queryMap: QueryParams) {
        queryMap.putParam("b", page)
        queryMap.putParam("a", keyword)
    }
}
