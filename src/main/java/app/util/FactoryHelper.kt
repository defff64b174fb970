package app.util

/**
 * Static helpers that Java callers can reach directly through JvmStatic.
 */
object FactoryHelper {

    // Only checks the factory argument; the factory itself is never invoked.
    @JvmStatic
    fun <T> checkFactory(defaultFactory: () -> T) {
    }

}
