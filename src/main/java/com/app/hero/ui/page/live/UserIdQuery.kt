/*
 * Adds the stored userId to the given QueryParams under the key userId when invoked.
 */
package com.app.hero.ui.page.live

import app.network.QueryParams
import kotlin.jvm.functions.Function1

internal class UserIdQuery(private val userId: String) : Function1<QueryParams, Unit> {
    override operator fun invoke(params: QueryParams) {
        params.putParam("userId", userId)
    }
}
