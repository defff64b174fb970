package com.app.hero.model

import serialization.SerializedName

abstract class BaseResponse : BaseModel() {

    @SerializedName("error_msg")
    private var errorMsg: String? = null

    /**
     * Subclasses that do not override this always report invalid.
     */
    override val isValid: Boolean
        get() {
            return false
        }
}
