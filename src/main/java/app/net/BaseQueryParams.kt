package app.net

/**
 * A request's query written as a class: each of its fields goes into the query params under its
 * SerializedName key, or under its own name where it has none (see app.network.query).
 */
interface BaseQueryParams

/**
 * A query that names the user it is sent for.
 */
abstract class BaseUserQueryParams : BaseQueryParams {
    abstract val userId: String
}
