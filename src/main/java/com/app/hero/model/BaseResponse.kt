/*
 * Abstract base for Gson-parsed responses with an error_msg field; its isValid override always
 * answers false, whatever that field holds.
 */
package com.app.hero.model

import com.google.gson.annotations.SerializedName

abstract class BaseResponse : BaseModel() {

    @SerializedName("error_msg")
    private var errorMsg: String? = null

    override val isValid: Boolean
        get() {
            return false
        }
}
