/*
 * Sets cache rules on each outgoing request from its m-max-stale and m-max-age headers and the
 * injected connectivity check. Online, a negative m-max-stale forces the cached copy; otherwise
 * offline requests accept only cached responses, and a POST with a nonzero m-max-age is turned
 * into a marked GET for CacheOnlineInterceptor to restore.
 */
package app.network

import okhttp3.internal.http.HttpMethod
import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.Response
import java.util.concurrent.TimeUnit

/**
 * 无网络时的缓存设置：对Post支持
 * @param maxStale 默认缓存时间，单位秒
 */
class CacheOfflineInterceptor(
    private val maxStale: Int = DurationConverter.instance.days(1L),
    private val isNetworkConnected: () -> Boolean,    // 网络检测
) : Interceptor {

    /**
     * A missing or non-numeric header gives 0.
     */
    private fun parseMaxStale(value: String?): Int {
        return try {
            value?.toIntOrNull() ?: 0
        } catch (e: Exception) {
            NetworkLogger.logError(e, "CacheOfflineInterceptor parseMaxStale")
            0
        }
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val maxStale = parseMaxStale(request.header("m-max-stale"))

        val builder = request.newBuilder()
        val networkConnected = isNetworkConnected()
        if (networkConnected && maxStale < 0) {
            // <0=不检查缓存强制使用缓存
            builder.cacheControl(CacheControl.FORCE_CACHE)
        } else {
            // Example: header "30" allows 30 s of staleness, while "0", "-1" or no header fall
            // back to the constructor default.
            if (!networkConnected) {
                builder.cacheControl(
                    CacheControl.Builder()
                        .maxStale(if (maxStale > 0) maxStale else this.maxStale, TimeUnit.SECONDS)
                        .onlyIfCached()
                        .build()
                )
            }
            // 可缓存的POST：添加标记并临时改为GET
            if (CacheUtils.isPostMethod(HttpMethod, request.method)
                && false == CacheUtils.isZeroMaxAge(request.header("m-max-age"))
            ) {
                CacheUtils.applyCachedPostMarker(builder)
            }
        }
        return chain.proceed(builder.build())
    }
}
