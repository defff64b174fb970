/*
 * Models a result as a numeric code and message, where code 0 means success and any other code
 * means failure; the companion factories build private local instances.
 */
package com.app.hero.model

interface ApiResult {
    val code: Int
    val message: String
    val isSuccess: Boolean get() = code == 0
    /**
     * Every implementer counts as valid unless it overrides isValid.
     */
    val isValid: Boolean get() = true
    /**
     * Uses the same rule as ApiResultHelper.isFailure, so the Kotlin default and the static helper
     * cannot drift apart.
     */
    val isFailure: Boolean get() = ApiResultHelper.isFailure(this)

    /** The defaults that Java implementers (BaseModel) call for isSuccess and isFailure. */
    object ApiResultHelper {
        @JvmStatic
        fun isSuccess(result: ApiResult): Boolean = result.code == 0

        @JvmStatic
        fun isFailure(result: ApiResult): Boolean = result.code != 0
    }

    companion object {
        fun success(message: String): ApiResult = LocalResult(message = message)

        /**
         * The code is stored as given, so failure(0, "x") yields a result whose isSuccess is true.
         */
        fun failure(code: Int, message: String): ApiResult = LocalResult(code, message)

        private data class LocalResult(
            override val code: Int = 0,
            override val message: String = ""
        ) : ApiResult
    }
}
