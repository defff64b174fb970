/*
 * Turns any Throwable into an AppException with a numeric code, and reads that code back from a
 * throwable that already is one.
 */
package com.app.hero.model

import retrofit2.HttpException
import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * Gives null for a null receiver or for any throwable that is not an AppException.
 */
fun Throwable?.getErrorCode(): Int? {
    return (this as? AppException)?.code
}

fun Throwable.toLiveException(): AppException {
    val result: AppException

    // Branch order matters: ConnectException is a SocketException, so it is checked first and gets
    // 4003 rather than 4008; an HTTP failure keeps the server status, e.g. a 404 response yields
    // code 404.
    result = if (this is AppException) {
        this
    } else if (this is HttpException) {
        AppException(
            code = this.code(),
            message = "HttpException",
            cause = this
        )
    } else if (this is ConnectException) {
        AppException(
            4003,
            "ConnectException",
            cause = this
        )
    } else if (this is SocketException) {
        AppException(
            4008,
            "SocketException", this
        )
    } else if (this is SocketTimeoutException) {
        AppException(
            4001,
            "SocketTimeoutException", this
        )
    } else if (this is UnknownHostException) {
        AppException(
            4002,
            "UnknownHostException", this
        )
    } else if (this is LiveException) {
        // A LiveException keeps its code and message, but its cause is not carried over.
        AppException(
            this.code,
            this.message
        )
    } else {
        // Any other throwable gets code 4005 with its localized message.
        AppException(
            4005,
            this.localizedMessage, this
        )
    }

    return result
}
