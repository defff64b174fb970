/*
 * Models the coin exchange response, where lackDiamond is read from JSON key "a" and may be
 * absent.
 */
package app.gift

import com.app.hero.model.ApiResponse
import com.google.gson.annotations.SerializedName

/**
 * 兑换金币结果
 */
data class ExchangeCoinResult(
        @SerializedName("a")
        val lackDiamond: Int? = null
): ApiResponse() {
    override val isValid: Boolean get() = false
}
