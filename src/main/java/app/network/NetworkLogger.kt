/*
 * Routes OkHttp's HTTP logging and the module's own error and info messages to Android Log, gated
 * by one shared level. That level starts at NONE and changes only in createInterceptor, so until
 * an interceptor is created every method here discards its input.
 */
package app.network

import android.util.Log
import okhttp3.Interceptor
import okhttp3.logging.HttpLoggingInterceptor

/** 日志输出配置(HttpLoggingInterceptor) */
internal object NetworkLogger : HttpLoggingInterceptor.Logger {

    private var level = HttpLoggingInterceptor.Level.NONE

    fun logError(t: Throwable, msg: String = "") {
        if (level == HttpLoggingInterceptor.Level.NONE) return
        Log.e("NetworkLogger", msg, t)
    }

    /**
     * 创建日志拦截器
     */
    fun createInterceptor(
        level: HttpLoggingInterceptor.Level
    ): Interceptor {
        return HttpLoggingInterceptor(this).also {
            it.level = level
            this@NetworkLogger.level = level
        }
    }

    fun printInfo(text: String) {
        if (level == HttpLoggingInterceptor.Level.NONE) return
        Log.i("NetworkLogger", text)
    }

    fun logInfo(text: String) {
        if (level == HttpLoggingInterceptor.Level.NONE) return
        Log.i("NetworkLogger", text)
    }

    override fun log(message: String) {
        if (level == HttpLoggingInterceptor.Level.NONE) return
        // Uses OkHttp's default logger rather than Android Log.
        HttpLoggingInterceptor.Logger.DEFAULT.log(message)
    }
}
