package app.network

import android.content.Context
import app.download3.ApiService
import app.download3.DownloadDefaults
import app.download3.ResultStream
import okhttp3.Interceptor
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor

interface NetworkService : ResultStream {

    suspend fun fetchMap(
        url: String,
        params: Map<String, Any>,
    ): ResponseBody

    suspend fun postMap(
        url: String,
        params: Map<String, Any>,
    ): ResponseBody

    suspend fun putMap(
        url: String,
        params: Map<String, Any>,
    ): ResponseBody

    suspend fun deleteRequest(url: String): ResponseBody

    suspend fun fetchWithRetry(
        url: String,
        params: Map<String, Any>,
        maxRetries: Int,
        exponentialBackoff: Boolean
    ): ResponseBody

    suspend fun postBytes(
        url: String,
        body: ByteArray,
    ): ResponseBody

    suspend fun putBytesWithRetry(
        url: String,
        body: ByteArray,
        retries: Int,
        useExponentialBackoff: Boolean
    ): ResponseBody

    suspend fun putBytes(
        url: String,
        body: ByteArray,
    ): ResponseBody

    suspend fun deleteWithRetry(
        url: String,
        retries: Int,
        useExponentialBackoff: Boolean
    ): ResponseBody

    class Builder(
        private val context: Context,
        private val baseUrl: String
    ) {
        /**
         * Because these are sets, adding the same instance twice registers it once. Insertion
         * order is kept for the loops in build.
         */
        private val interceptors = mutableSetOf<Interceptor>()
        private val networkInterceptors = mutableSetOf<Interceptor>()
        private var loggingEnabled = false

        fun addInterceptor(interceptor: Interceptor) {
            interceptors.add(interceptor)
        }

        fun addNetworkInterceptor(interceptor: Interceptor) {
            networkInterceptors.add(interceptor)
        }

        fun setLoggingEnabled(enabled: Boolean) {
            loggingEnabled = enabled
        }

        fun build(): NetworkService {
            // One config is changed between create calls. Each service gets the settings applied
            // before its own create call, so reordering these lines changes its timeouts, cache
            // and interceptors.
            val config = ClientConfig(baseUrl, readTimeoutMs = 30000L, writeTimeoutMs = 90000L)
            val apiService = config.create<ApiService>()
            // 更新默认路径
            DownloadDefaults.DEFAULT_SAVE_PATH = context.cacheDir.canonicalPath

            // 下载服务：不限制读写超时，连接超时使用默认值
            config.readTimeoutMs = 0L
            config.writeTimeoutMs = 0L
            config.connectTimeoutMs = -1L
            val downloadService = config.create<HeaderCacheApi>()

            config.writeTimeoutMs = -1L
            config.readTimeoutMs = -1L
            // Only the CacheApi service gets the HTTP cache, logging and added interceptors.
            config.cache = HttpUtil.createCache(context)
            if (loggingEnabled) {
                // When enabled, the logging interceptor is added before any interceptor registered
                // through addInterceptor.
                config.addApplicationInterceptor(NetworkLogger.createInterceptor(HttpLoggingInterceptor.Level.BODY))
            }
            interceptors.forEach { config.addApplicationInterceptor(it) }
            networkInterceptors.forEach { config.addNetworkInterceptor(it) }
            val streamingService = config.create<CacheApi>()

            // The constructor takes the streaming, API and download services in that order.
            return NetworkClient(streamingService, apiService, downloadService)
        }
    }
}
