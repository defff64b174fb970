/*
 * Exception that carries an integer code, 4007 unless given.
 */
package com.app.hero.model

open class AppException(
    val code: Int = 4007,
    message: String? = null,
    cause: Throwable? = null
) : Exception(message, cause) {
    companion object
}
