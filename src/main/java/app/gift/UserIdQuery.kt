package app.gift

import app.network.QueryParams

/**
 * 把 userId 写入 Query 参数。
 */
private class UserIdQuery(private val userId: String) : (QueryParams) -> Unit {
    override fun invoke(params: QueryParams) {
        // The key stays "userId", and the id is added as given.
        params.putParam("userId", userId)
    }
}
