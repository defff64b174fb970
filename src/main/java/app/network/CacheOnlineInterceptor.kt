package app.network

import okhttp3.Interceptor
import okhttp3.Response

class CacheOnlineInterceptor(maxAge: Int = 0) : Interceptor {

    private val maxAge = maxAge.toString()

    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        val convertedPost = CacheUtils.isMarkedCachedPost(request)
        if (convertedPost) {
            request = CacheUtils.setRequestMethod(request.newBuilder(), "POST").build()
        }
        val response = chain.proceed(request)

        val isSuccess = response.isSuccessful
        var origAge = request.header("m-max-age")
        // Example: with no m-max-age and a constructor maxAge of 60 the response gets max-age=60;
        // with maxAge 0, or on an unsuccessful response, it is returned untouched.
        if (!isSuccess || CacheUtils.isZeroMaxAge(origAge)) {
            if (isSuccess && false == CacheUtils.isZeroMaxAge(maxAge)) {
                // 成功且在允许添加缓存的情况下，使用默认的缓存时间
                origAge = maxAge
            } else {
                return response
            }
        }

        val cacheControl = "public, max-age=${origAge}"

        val builder = response.newBuilder()
        // Relabels the response's request as GET, the method the marked request carried before
        // this interceptor.
        if (convertedPost) {
            // 还原请求
            builder.request(CacheUtils.setRequestMethod(response.request.newBuilder(), "GET").build())
        }
        builder.removeHeader("Pragma")    // 清除Pragma头信息
            .header("Cache-Control", cacheControl)  // 设置缓存时间
            .header("M-Cache-Control", cacheControl)

        return builder.build()
    }
}
