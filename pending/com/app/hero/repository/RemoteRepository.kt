package com.app.hero.repository

import com.app.hero.model.Result2
import com.app.hero.model.throwIfError
import com.app.hero.model.toThrowable
import app.download3.DownloadParam
import app.download3.DownloadResult
import app.download3.DownloadState
import http.Response2
import kotlinx.coroutines.flow.SharedFlow
import app.network.ByteSink
import app.network.ByteSource
import app.network.NetworkService

abstract class RemoteRepository {
    protected abstract fun process(bytes: ByteArray): ByteArray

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

    protected abstract fun getClient(): NetworkService

    /**
     * Subclasses may choose per URL; the base always returns Default.
     */
    protected open fun resolveMethod(url: String): Method = Method.Default

    protected suspend fun fetch(param: DownloadParam): DownloadResult = getClient().fetchOnce(param)

    protected fun streamRequest(param: DownloadParam): SharedFlow<DownloadState> {
        return getClient().stream(param)
    }

    protected fun cancelByTag(tag: Any) {
        getClient().cancel(tag)
    }

    protected fun ByteSource.toBytes(): ByteArray = this.toBytes()

    protected abstract fun <T> parseResponse(
        response: Response2,
        format: DataFormat,
        type: Class<T>,
    ): T

    // Builds a {"o":code,"m":message} JSON string from the response body.
    protected fun Response2.codeString(split: Boolean = false): String {
        // Split mode reads "code|message": "404|Not found" gives {"o":404,"m":"Not found"}.
        val parts = if (split) this.codeSix().split("|") else listOf(this.codeSix())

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

    protected fun <T> T.ensureComplete(): T {
        // Only a valid Result2 is checked; other values pass through unchanged.
        if (this is Result2) {
            if (this.isValid()) {
                throwIfError(this)
            }
        }
        return this
    }

    protected fun <T> T.asResult(): Result<T> {
        // Fails only when a valid Result2 yields a throwable.
        if (this is Result2) {
            if (this.isValid()) {
                val throwable = this.toThrowable()
                if (throwable != null) return Result.failure(throwable)
            }
        }
        return Result.success(this)
    }

    enum class DataFormat {
        AUTO,

        ENCRYPTED,

        UNENCRYPTED,

        SIMPLE_CODE,

        XML,

        SPLIT_CODE,
    }
}
