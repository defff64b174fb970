package failure

/**
 * A failure handed to a [FailureHandler].
 */
class FailureException(message: String? = null, cause: Throwable? = null) : Exception(message, cause)
