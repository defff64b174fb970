package app.errors

import failure.FailureException
import failure.FailureHandler

/**
 * Rethrows the [FailureException] it is given.
 */
class ThrowingHandler<T> : FailureHandler<T> {
    /**
     * Kotlin has no checked exceptions; this annotation declares the throw for Java callers.
     */
    @Throws(FailureException::class)
    override suspend fun handle(ex: FailureException): T {
        throw ex
    }
}
