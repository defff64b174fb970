/*
 * Shared helpers for the two cache interceptors: the M-Cache-Post marker, the POST and zero-age
 * tests, and a method switch that writes the private method field of Request.Builder by
 * reflection. Each public function forwards to one private one.
 */
package app.network

import okhttp3.internal.http.HttpMethod
import okhttp3.Request

internal object CacheUtils {

    private fun markAsCachedPost(builder: Request.Builder) {
        // The method is switched first; the header is then what lets the other interceptor spot
        // the request.
        setRequestMethod(builder, "GET")
        builder.header("M-Cache-Post", "1")    // 标记可缓存的POST
    }

    private fun setMethodField(builder: Request.Builder, method: String): Request.Builder {
        // Any reflection failure is caught and logged, and the builder comes back with its method
        // unchanged.
        try {
            builder.javaClass.getDeclaredField("method")?.also { field ->
                field.isAccessible = true
                field.set(builder, method)
            }
        } catch (e: Exception) {
            NetworkLogger.logError(e)
        }
        return builder
    }

    fun applyCachedPostMarker(builder: Request.Builder) {
        markAsCachedPost(builder)
    }

    fun isMarkedCachedPost(request: Request): Boolean {
        return hasCachePostHeader(request)
    }

    fun isPostMethod(whiteList: HttpMethod, method: String): Boolean {
        return isPostMethodName(whiteList, method)
    }

    fun isZeroMaxAge(value: String?): Boolean {
        return isNullOrZero(value)
    }

    fun setRequestMethod(builder: Request.Builder, method: String): Request.Builder {
        return setMethodField(builder, method)
    }

    private fun hasCachePostHeader(request: Request): Boolean {
        return request.header("M-Cache-Post") == "1"
    }

    private fun isPostMethodName(whiteList: HttpMethod, method: String): Boolean {
        return method == "POST"
    }

    /**
     * Only null and exactly "0" count, so "00" or " 0" are treated as nonzero.
     */
    private fun isNullOrZero(value: String?): Boolean {
        return value == null || value == "0"
    }
}
