/*
 * Writes only the userId parameter into the QueryParams it is invoked on.
 */
package com.app.hero.ui.live.list

import app.network.QueryParams

internal class UserIdQuery(
    private val userId: String
) : (QueryParams) -> Unit {
    override fun invoke(params: QueryParams) {
        params.putParam("userId", userId)
    }
}
