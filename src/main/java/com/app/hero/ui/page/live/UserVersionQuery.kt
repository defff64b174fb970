/*
 * Fills the given QueryParams with userId and version. A null version is written as an empty
 * string, so the version key is always set.
 */
package com.app.hero.ui.page.live

import app.network.QueryParams
import kotlin.jvm.functions.Function1

internal class UserVersionQuery(
    private val userId: String,
    private val version: String?
) : Function1<QueryParams, Unit> {
    override operator fun invoke(params: QueryParams) {
        params.putParam("userId", userId)
        params.putParam("version", version ?: "")
    }
}
