package com.app.hero.model

fun Result2.toThrowable(): Throwable? {
    return if (isSuccess) null else AppException(code, message)
}

/**
 * Does nothing on success; otherwise throws the AppException from toThrowable.
 */
fun Result2.throwIfError() {
    val throwable = toThrowable() ?: return
    throw throwable
}

val Result2.isError: Boolean
    get() {
        return !isSuccess
    }
