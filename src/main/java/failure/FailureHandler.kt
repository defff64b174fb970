package failure

/**
 * Decides what a failed call yields: by default nothing (null); a handler may rethrow or return a
 * fallback value instead.
 */
interface FailureHandler<T> {
    suspend fun handle(ex: FailureException): T? = null
}
