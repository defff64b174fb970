/*
 * Throwable carrying an integer code plus optional message and cause, with value equality over all
 * three.
 */
package com.app.hero.model

class LiveException(
    code: Int,
    message: String? = null,
    cause: Throwable? = null,
) : Throwable() {

    val code = code

    /**
     * message and cause override the Throwable getters, so they report the constructor values even
     * though the super constructor receives none.
     */
    override val message = message

    override val cause = cause

    /**
     * Equal only when code, message and cause all match; the cause is compared with its own
     * equals.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LiveException) return false
        if (code != other.code) return false
        if (message != other.message) return false
        if (cause != other.cause) return false
        return true
    }

    override fun hashCode(): Int {
        var result = code
        result = 31 * result + (message?.hashCode() ?: 0)
        result = 31 * result + (cause?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        // The printed label is OkeLiveException, not the class name.
        return "OkeLiveException(code=$code, message=$message, cause=$cause)"
    }

}
