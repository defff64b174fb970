package app.network

import okhttp3.Cache
import okhttp3.Interceptor

class ClientConfig(
    val baseUrl: String,
    cache: Cache? = null,
    connectTimeoutMs: Long = -1L,
    readTimeoutMs: Long = -1L,
    writeTimeoutMs: Long = -1L,
    retryOnFailure: Boolean = true) {

    /**
     * Adding the same interceptor instance twice keeps one entry. Insertion order is kept.
     */
    val applicationInterceptors = mutableSetOf<Interceptor>()
    val networkInterceptors = mutableSetOf<Interceptor>()

    /** HTTP response cache, or null for none. */
    var cache: Cache? = cache

    /** Connect timeout in milliseconds; -1 when unset. */
    var connectTimeoutMs = connectTimeoutMs

    /** Read timeout in milliseconds; -1 when unset. */
    var readTimeoutMs = readTimeoutMs

    /** Write timeout in milliseconds; -1 when unset. */
    var writeTimeoutMs = writeTimeoutMs

    /**
     * Fixed at construction, unlike the cache and timeouts, which can be reassigned later.
     */
    val retryOnFailure = retryOnFailure

    fun addApplicationInterceptor(interceptor: Interceptor) {
        applicationInterceptors.add(interceptor)
    }

    fun addNetworkInterceptor(interceptor: Interceptor) {
        networkInterceptors.add(interceptor)
    }
}
