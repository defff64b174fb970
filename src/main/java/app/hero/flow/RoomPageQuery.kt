/*
 * Writes roomId, cateId, page and pageSize into a QueryParams in that order. The class is private,
 * so only this file can create it.
 */
package app.hero.flow

import app.network.QueryParams

private class RoomPageQuery(
    private val roomId: Int,
    private val cateId: Int,
    private val page: Int,
    private val pageSize: Int,
) : (QueryParams) -> Unit {
    override fun invoke(queryMap: QueryParams) {
        queryMap.putParam("roomId", roomId)
        queryMap.putParam("cateId", cateId)
        queryMap.putParam("page", page)
        queryMap.putParam("pageSize", pageSize)
    }
}
