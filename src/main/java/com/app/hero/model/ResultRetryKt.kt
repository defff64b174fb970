/*
 * Turns a successful Result whose BaseResponse reports failure into a failed Result, with
 * ServerErrorHandler choosing the exception.
 */
package com.app.hero.model

import app.error2.ServerErrorHandler

fun <T : BaseResponse> Result<T>.toResultWithRetry(url: String): Result<T> {
    // An already failed Result is returned unchanged.
    if (!this.isSuccess) return this

    return runCatching {
        val originResult = getOrThrow()
        val finalResult = when (originResult.isSuccess) {
            true -> originResult
            false -> {
                // A true answer throws the response's own toThrowable() result, or a plain
                // RuntimeException if that is null; false throws an AppException with the
                // handler's errorMessage; runCatching wraps either into a failure.
                when (ServerErrorHandler.getInstance().parseErrorResponse(url, originResult.toJsonString())) {
                    true -> throw originResult.toThrowable() ?: RuntimeException()
                    false -> throw AppException(originResult.code, ServerErrorHandler.getInstance().errorMessage)
                }
            }
        }

        return@runCatching finalResult
    }
}
