package app.gift

import app.network.QueryParams

private class UserIdQuery2(private val userId: String?) : (QueryParams) -> Unit {
        override fun invoke(query: QueryParams) {
            // Adds userId under the "userId" key; a null id adds no key, as the query holds no nulls.
            query.putParam("userId", userId ?: return)
        }
    }
