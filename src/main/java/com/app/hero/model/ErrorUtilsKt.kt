/*
 * Turns a failed ApiResult into an AppException built from its code and message, and can throw it.
 */
package com.app.hero.model

fun ApiResult.toThrowable(): Throwable? {
    return if (isSuccess) null else AppException(code, message)
}

fun ApiResult.throwIfError() {
    val throwable = toThrowable() ?: return
    throw throwable
}

val ApiResult.isError: Boolean
    get() {
        return !isSuccess
    }
