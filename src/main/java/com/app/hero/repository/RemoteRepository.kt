package com.app.hero.repository

import com.app.hero.model.ApiResult
import com.app.hero.model.throwIfError
import com.app.hero.model.toThrowable
import app.download3.DownloadParam
import app.download3.DownloadResult
import app.download3.DownloadState
import okhttp3.ResponseBody
import kotlinx.coroutines.flow.SharedFlow
import app.network.ByteSink
import app.network.ByteSource
import app.network.DelegatingResponseBody
import app.network.NetworkService
import app.network.QueryParams
import com.app.hero.model.BaseModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import okhttp3.internal.closeQuietly

abstract class RemoteRepository {
    abstract fun process(bytes: ByteArray): ByteArray

    @JvmInline
    value class Method(
        val value: Int,
    ) {
        companion object {
            val Default: Method = Method(0)

            val Upload: Method = Method(1)

            val Streaming: Method = Method(2)
        }
    }

    abstract val client: NetworkService

    /**
     * Subclasses may choose per URL; the base always returns Default.
     */
    open fun resolveMethod(url: String): Method = Method.Default

    protected suspend fun fetch(param: DownloadParam): DownloadResult = client.fetchOnce(param)

    protected fun streamRequest(param: DownloadParam): SharedFlow<DownloadState> {
        return client.stream(param)
    }

    protected fun cancelByTag(tag: Any) {
        client.reset(tag)
    }

    protected fun ByteSource.toBytes(): ByteArray = this.toBytes()

    abstract fun <T> parseResponse(
        response: ResponseBody,
        format: DataFormat,
        type: Class<T>,
    ): T

    // Builds a {"o":code,"m":message} JSON string from the response body.
    fun ResponseBody.codeString(split: Boolean = false): String {
        // Split mode reads "code|message": "404|Not found" gives {"o":404,"m":"Not found"}.
        val parts = if (split) this.string().split("|") else listOf(this.string())

        // A non-numeric or empty code becomes -1.
        val status = parts.first().toIntOrNull() ?: -1

        // Unsplit, the message is always "error"; a missing message part gives an empty string.
        val message = if (split) parts.getOrNull(1).orEmpty() else "error"

        return """{"o":$status,"m":"$message"}"""
    }

    protected fun ByteSink.putStringOrDefault(value: String?) {
        // Null and empty both truncate the sink instead of writing.
        if (value.isNullOrEmpty()) {
            this.setLength(0)
        } else {
            this.writeString(value)
        }
    }

    fun <T> T.ensureComplete(): T {
        // Only a valid ApiResult is checked; other values pass through unchanged.
        if (this is ApiResult) {
            if (this.isValid) {
                this.throwIfError()
            }
        }
        return this
    }

    protected fun <T> T.asResult(): Result<T> {
        // Fails only when a valid ApiResult yields a throwable.
        if (this is ApiResult) {
            if (this.isValid) {
                val throwable = this.toThrowable()
                if (throwable != null) return Result.failure(throwable)
            }
        }
        return Result.success(this)
    }

    /**
     * Requests [url] and hands the body parsed into [T] by [config]. With [params] the query goes
     * to the method that [resolveMethod] picks; with [maxAge] the cache-controlled calls are used,
     * [forceNetwork] travelling with them. A valid ApiResult that reports an error is thrown.
     */
    inline fun <reified T> getData(
        url: String,
        params: QueryParams? = null,
        maxAge: Int? = null,
        forceNetwork: Boolean? = null,
        config: DataFormat = DataFormat.AUTO,
    ): Flow<T> = flowOf(url)
        .map { path ->
            when {
                params != null && maxAge != null ->
                    client.fetchWithRetry(path, params, maxAge, forceNetwork == true)
                params != null ->
                    if (resolveMethod(path) == Method.Streaming) client.fetchMap(path, params)
                    else client.postMap(path, params)
                maxAge != null -> client.deleteWithRetry(path, maxAge, forceNetwork == true)
                else -> client.deleteRequest(path)
            }
        }
        .map { body ->
            try {
                parseResponse(body, config, T::class.java).also {
                    if (it is BaseModel && body is DelegatingResponseBody) it.setCache(true)
                }
            } finally {
                if (T::class.java != ResponseBody::class.java) body.closeQuietly()
            }
        }
        .map { it.ensureComplete() }

    /**
     * Posts [data] to [url] and hands the body parsed into [T] by [config]. With [encrypt] the
     * bytes of [data] pass through [process] and go as the body (as an upload when [resolveMethod]
     * says so, or with [maxAge] and [forceNetwork] through the cache-controlled call); without it,
     * query params go as a form. A valid ApiResult that reports an error is thrown.
     */
    inline fun <reified T> postString(
        url: String,
        data: ByteSource,
        encrypt: Boolean = true,
        config: DataFormat = DataFormat.AUTO,
        maxAge: Int? = null,
        forceNetwork: Boolean? = null,
    ): Flow<T> = flowOf(data)
        .map { body ->
            if (!encrypt && body is QueryParams) {
                client.putMap(url, body)
            } else {
                val bytes = if (encrypt) process(body.toBytes()) else body.toBytes()
                when {
                    maxAge != null -> client.putBytesWithRetry(url, bytes, maxAge, forceNetwork == true)
                    resolveMethod(url) == Method.Upload -> client.putBytes(url, bytes)
                    else -> client.postBytes(url, bytes)
                }
            }
        }
        .map { body ->
            try {
                parseResponse(body, config, T::class.java).also {
                    if (it is BaseModel && body is DelegatingResponseBody) it.setCache(true)
                }
            } finally {
                if (T::class.java != ResponseBody::class.java) body.closeQuietly()
            }
        }
        .map { it.ensureComplete() }

    /**
     * Posts [data] to [url], its bytes passed through [process], and hands the body parsed into
     * [T] by [config]. A failed request, or a valid ApiResult that reports an error, is a failure.
     */
    protected suspend inline fun <reified T> post(
        url: String,
        data: ByteSource,
        config: DataFormat = DataFormat.AUTO,
    ): Result<T> = runCatching {
        val body = client.postBytes(url, process(data.toBytes()))
        try {
            parseResponse(body, config, T::class.java)
        } finally {
            if (T::class.java != ResponseBody::class.java) body.closeQuietly()
        }
    }.fold({ it.asResult() }, { Result.failure(it) })

    enum class DataFormat {
        AUTO,

        ENCRYPTED,

        UNENCRYPTED,

        SIMPLE_CODE,

        XML,

        SPLIT_CODE,
    }
}
