package util

/**
 * The null that fields start from until they are set; its type is the caller's.
 */
@Suppress("UNCHECKED_CAST")
fun <T> getNullSentinel(): T = null as T
