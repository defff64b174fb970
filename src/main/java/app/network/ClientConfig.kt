package app.network

import okhttp3.Cache
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import java.util.concurrent.TimeUnit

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

    /**
     * Builds a Retrofit service of [service] from the settings as they stand now; later changes
     * to this config do not reach services already created. A timeout of -1 keeps OkHttp's
     * default, 0 means no timeout.
     */
    fun <T> create(service: Class<T>): T {
        HttpUtil.validateServiceInterface(service)
        val builder = OkHttpClient.Builder()
            .cache(cache)
            .retryOnConnectionFailure(retryOnFailure)
        if (connectTimeoutMs >= 0) builder.connectTimeout(connectTimeoutMs, TimeUnit.MILLISECONDS)
        if (readTimeoutMs >= 0) builder.readTimeout(readTimeoutMs, TimeUnit.MILLISECONDS)
        if (writeTimeoutMs >= 0) builder.writeTimeout(writeTimeoutMs, TimeUnit.MILLISECONDS)
        applicationInterceptors.forEach { builder.addInterceptor(it) }
        networkInterceptors.forEach { builder.addNetworkInterceptor(it) }
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(builder.build())
            .build()
            .create(service)
    }

    inline fun <reified T> create(): T = create(T::class.java)
}
