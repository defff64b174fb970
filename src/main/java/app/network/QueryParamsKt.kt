package app.network

/**
 * build query params.
 *
 */
fun buildQueryParams(block: QueryParams.() -> Unit): QueryParams =
    QueryParamMap().also(block)
