package app.gift

import app.network.QueryParams

private class UserIdQuery2(private val userId: String?) : (QueryParams) -> Unit {
        override fun invoke(query: QueryParams) {
            // Adds userId under the "userId" key. A null id is passed through unchanged.
            query.putParam("userId", userId)
        }
    }
