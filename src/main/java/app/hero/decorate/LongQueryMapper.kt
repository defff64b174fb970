/*
 * Function object that puts its Long into query params under key "a", for use as a (QueryParams)
 * -> Unit.
 */
package app.hero.decorate

import app.network.QueryParams

class LongQueryMapper(private val value: Long) : (QueryParams) -> Unit {

    fun applyQuery(queryMap: QueryParams) {
        queryMap.putParam("a", value)
    }

    override fun invoke(queryMap: QueryParams) {
        applyQuery(queryMap)
    }
}
